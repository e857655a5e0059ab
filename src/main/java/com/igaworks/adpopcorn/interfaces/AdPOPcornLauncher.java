/*
 * Connects an Android host app to the ad SDK through static calls. initAdPOPcorn reads the
 * manifest meta-data, builds one shared AdPOPcornSDKVer2 through createAdPOPcornInstance, and
 * starts an ApGetCampaignListTask that reports back to mHandler. When a popicon request is
 * pending, a successful load starts GetPopiconImageTask, which picks the next open campaign,
 * downloads its image in the background, and either shows it in the registered ImageView or hands
 * the link and bitmap to the event listener. Clicks go through showADPageForNativieBridge to a
 * bridge activity, the offer wall or a browser, depending on the "adPOPcorn_reward_server_type"
 * meta-data. All state lives in static fields shared by every call, and the user number and market
 * are kept in the "adpopcorn_parameter" shared preferences.
 */
package com.igaworks.adpopcorn.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.ApBridgeActivity_NT;
import com.igaworks.adpopcorn.activity.ApFullScreenActivity;
import com.igaworks.adpopcorn.activity.ApGetCampaignListTask;
import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.cores.popicon.APGetPopiconResult;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class AdPOPcornLauncher {
	private static String TAG = AdPOPcornLauncher.class.getSimpleName();
	/**
	 * Set by the showPopicon overloads and cleared by mHandler when the campaign load ends. While
	 * it is true, further showPopicon calls are ignored, and a finished load starts the popicon
	 * image task only when it is true.
	 */
	private static boolean isShowPopiconCalled;
	/**
	 * The single shared SDK object. createAdPOPcornInstance builds it on first use and later only
	 * rebinds its context, while initAdPOPcorn sets it to null to force a rebuild.
	 */
	private static AdPOPcornSDKVer2 global_sdkInstance = null;
	private static APLog logger = new APLog();  
    /**
     * The view registered by showPopicon(Context, ImageView, ...). When it is null,
     * GetPopiconImageTask passes the image to the event listener instead of displaying it.
     */
    private static ImageView popiconImageView;
    private static boolean isFullScreenClicked;
    private static boolean isLandscapeMode;
    /**
     * The wrapper listener set by setAdEventListener. Every callback site checks it for null, so
     * events are dropped until it is set.
     */
    private static IAdPOPcornEventListener adPOPcornEventListener;
    /**
     * Read only in showADPageForNativieBridge: null or "bridge" opens the bridge page, and any
     * other value opens the offer wall instead.
     */
    private static String popiconClickAction = null;
    
    /**
     * Context from the last initAdPOPcorn call. The click path and the image tasks have no context
     * of their own and use this one, casting it to Activity where a window is needed.
     */
    static Context mContext;
    /**
     * Tracking ID of the latest showPopicon call, reused for the tracking event and the bridge URL
     * when the popicon is clicked.
     */
    static String trackingId = null;
    /**
     * Campaign currently chosen for the popicon or full-screen ad. The image tasks write it on a
     * background thread, and the click path reads it on the UI thread.
     */
    static ApListJsonArrayModel selectCampaign;
    /**
     * Parameters taken from the shared SDK instance; createAdPOPcornInstance refreshes them on
     * each call once the instance exists.
     */
    private static AdPOPcornParameter params;
    
    /**
     * Created during class initialization, so this Handler binds to the looper of the thread that
     * first touches the class. ApGetCampaignListTask posts its outcome here as APConstant message
     * codes.
     */
    public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The campaign list has loaded. Fetch the popicon image only if a showPopicon call is
			// waiting, then clear the flag so the next showPopicon can run.
			case APConstant.SUCCESS_TO_GET_CAMPAIGN_INT:
				if(isShowPopiconCalled){
					new GetPopiconImageTask().execute();
					isShowPopiconCalled = false;
				}
				break;
			// Both failure codes clear the pending flag and report a failed APGetPopiconResult to
			// the listener. Loads that finish with no pending showPopicon are ignored.
			case APConstant.FAIL_TO_GET_CAMPAIGN_INT:
				if(isShowPopiconCalled){
					isShowPopiconCalled = false;
					if(adPOPcornEventListener != null){
						adPOPcornEventListener.OnRequestedGetPopicon(new APGetPopiconResult(false, "fail to get campaign", 0));
					}
				}
				break;
			case APConstant.SHOW_ERROR_DIALOG_INT:
				if(isShowPopiconCalled){
					isShowPopiconCalled = false;
					if(adPOPcornEventListener != null){
						adPOPcornEventListener.OnRequestedGetPopicon(new APGetPopiconResult(false, "network error", 0));
					}
				}
			}
		}
	};
    
	/**
	 * initialize the SDK and start loading the campaign list
	 * @param context
	 */
	public static void initAdPOPcorn(Context context) {
		// Must run before the other entry points, since it sets mContext, the orientation flag and
		// params, which the popicon and full-screen paths read without building them.
		Log.d(TAG, "initAdPOPcorn");
		isShowPopiconCalled = false;
		// Clearing the shared instance here makes initAdPOPcorn_GU rebuild it from the manifest
		// meta-data for this context.
		global_sdkInstance = null;
		// mContext must be set before setConfiguration, which reads the orientation from it.
		mContext = context;
		initAdPOPcorn_GU(context);
		setConfiguration();
		APConstant.BRG_IMG.setIMGFilePATH();
		// The instance already exists after initAdPOPcorn_GU, so this call only rebinds the
		// context and refreshes params.
		global_sdkInstance = createAdPOPcornInstance(context);
		
		params = global_sdkInstance.getParameter();
		// The second argument is false here and true in the showPopicon paths. The task reports to
		// mHandler, which starts the image task only if a showPopicon request is pending.
		ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(params.getCampaignJsonListUrl() , false, mContext, mHandler);
		mCampaignTask.execute();
	}

	/**
	 * @param context
	 */
	public static void openOfferWall(Context context) {
		openOfferWall(context, "default", false);
	}
	
	/**
	 * @param context
	 * @param trackId
	 */
	public static void openOfferWall(Context context, String trackId) {
		openOfferWall(context, trackId, false);
	}
	
	/**
	 * The context must be an Activity, because its window supplies the status bar height passed to
	 * the offer wall. With reward server type "point", the ad list URL opens in a browser instead.
	 * Any exception, including a parameter URL of "ERROR" or a failed client reward check, is
	 * logged and swallowed, not rethrown.
	 */
	public static void openOfferWall(Context context, String offerwallTrackId, boolean isFromPopicon) {
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		Activity a = (Activity)context;
		Rect r = new Rect();
		Window w = a.getWindow();
		// The top of the visible display frame gives the status bar height; for example, a frame
		// starting at y=63 yields 63.
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		int statusBarHeight = r.top;
		try {
			// params is still null if createAdPOPcornInstance had to build the instance just now,
			// so it is filled from the shared instance.
			if(params == null){
				params = global_sdkInstance.getParameter();
			}
			// A base64 URL of "ERROR" stops the call before any tracking or activity start, and
			// the catch below only logs it.
			if(params.getBase64HttpUrl(context).equals("ERROR")){
				throw new Exception("Parameter Error");
			}
			isClientRewardValidate(context);
			if(isFromPopicon){
				sdkInstance.tracking("open_offerwall_from_popicon", offerwallTrackId);
			}else{
				sdkInstance.tracking("open_offerwall", offerwallTrackId);
			}
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String reward_server_type = ai.metaData.getString("adPOPcorn_reward_server_type");
			Boolean isPointServer = false;
			// Only the exact value "point" selects the browser path; a missing or different value
			// opens the in-app offer wall.
			if(reward_server_type !=null && reward_server_type.equals("point"))
				isPointServer = true;
			if(!isPointServer){
				Intent showOfferWallAdListVer2 = new Intent(context, ApOfferWallActivity_NT.class)
						.putExtra("adpopcorn_statusbar_h", statusBarHeight)
						.putExtra("adpopcorn_json_list_url", params.getCampaignJsonListUrl());
				context.startActivity(showOfferWallAdListVer2);
			}else{
				String httpUrl = params.getBase64HttpUrl(context);
				httpUrl = params.getAdListUrl();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl+"&android=true"));
				context.startActivity(browserIntent);
			}
			sdkInstance.popiconImpression();
		} catch (Exception e) {
			logger.logging("[ADPOPCORN]", "ShowAdList Error : " + e, 0);
		}
	}
	
	/**
	 * @param context
	 * @param imageView
	 */
	public static void showPopicon(Context context, ImageView imageView) {
		showPopicon(context, imageView, "default");
	}	
	
	/**
	 * @param context
	 * @param imageView
	 * @param trackId	:clicklog tracking ID
	 */
	public static void showPopicon(Context context, ImageView imageView, String trackId) {
		if(!isShowPopiconCalled){
			isShowPopiconCalled = true;
			// Hides the previously registered view before replacing it, so the old popicon stays
			// hidden until a new image arrives.
			hidePopicon(mContext);
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			try {
				isClientRewardValidate(context);
				sdkInstance.tracking("show_popicon", trackId);
				popiconImageView = imageView;
				popiconImageView.setTag(trackId);
				trackingId = trackId;
				// If a campaign load is already running, no second task starts. Its result still
				// reaches mHandler and serves this pending request.
				if(!params.isCampaignListDownloading()){
					ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(params.getCampaignJsonListUrl() , true, context, mHandler);
					mCampaignTask.execute();
				}
			} catch (Exception e) {
				// Unlike openOfferWall, failures here, including the client reward check, are
				// rethrown unchecked to the caller.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * @param context
	 */
	public static void showPopicon(Context context) {
		showPopicon(context, "default_custom_api");
	}
	
	/**
	 * @param context
	 * @param trackId : clicklog tracking ID
	 */
	public static void showPopicon(Context context, String trackId) {
		// Same request as the ImageView overload, but popiconImageView keeps whatever was
		// registered before. When that is null, the loaded image goes to the listener's
		// Onpopicon_info.
		if(!isShowPopiconCalled){
			isShowPopiconCalled = true;
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			try {
				isClientRewardValidate(context);
				sdkInstance.tracking("show_popicon", trackId);
				trackingId = trackId;
				if(!params.isCampaignListDownloading()){
					ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(params.getCampaignJsonListUrl() , true, context, mHandler);
					mCampaignTask.execute();
				}
			} catch(Exception e){
				throw new RuntimeException(e);
			}
		}
	}
	
	
	/**
	 * Handles a popicon click or an openEventViewForNativeBridge call. It reads selectCampaign,
	 * which must already be set, and mContext, which must be an Activity. For non-point reward
	 * servers, page, register, execute and install badge types open ApBridgeActivity_NT with the
	 * campaign's keys and reward items. Watch, like, follow and social CPI types open
	 * ApBridgeActivity on the linked URL, and other badge types start nothing. Point servers open
	 * linkUrl in a browser.
	 */
	static void showADPageForNativieBridge(String linkUrl, String logoUrl, String trackingId, boolean isFromOpenEventView){
		if(popiconClickAction != null && !popiconClickAction.equals("bridge")){
			openOfferWall(mContext, "default", true);
		}else{
			Log.v(TAG, "popicon clicked. jump to brigeActivity.");
			try{
				Activity a = (Activity)mContext;
				Rect r = new Rect();
				Window w = a.getWindow();
				w.getDecorView().getWindowVisibleDisplayFrame(r);
				int statusBarHeight = r.top;
				
				AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(mContext);
				// isFromOpenEventView only changes which tracking category is logged.
				if(isFromOpenEventView){
					sdkInstance.tracking("open_bridge_from_custom", trackingId);
				}else{
					sdkInstance.tracking("open_bridge_from_popicon", trackingId);
				}
				ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				String reward_server_type = ai.metaData.getString("adPOPcorn_reward_server_type");
				Boolean isPointServer = false;
				if(reward_server_type !=null && reward_server_type.equals("point"))
					isPointServer = true;
				if(!isPointServer){
					switch(selectCampaign.getBadgeTypeNew()){
						case APConstant.PAGE_TYPE:
						case APConstant.REGISTER_TYPE:
						case APConstant.EXECUTE_TYPE:
						case APConstant.INSTALL_TYPE:
							Intent bridgeActivity = new Intent(mContext, ApBridgeActivity_NT.class)
							.putParcelableArrayListExtra("rewardItem", selectCampaign.getRewardItem())
							.putExtra("campaignKey", selectCampaign.getCampaignKey())
							.putExtra("auth", selectCampaign.getAuthKey())
							.putExtra("bridgeConstructor", selectCampaign.getBridgeConstructor())
							.putExtra("badgeType", selectCampaign.getBadgeTypeNew())
							.putExtra("packageName", selectCampaign.getPackageName())
							.putExtra("adpopcorn_statusbar_h", statusBarHeight)
							.putExtra("isInlineMode", params.getIsDisableListButton())
							.putExtra("isPopiconMode", true)
							.putExtra("logo", logoUrl)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mContext.startActivity(bridgeActivity);
							break;
						case APConstant.WATCH_TYPE:
						case APConstant.LIKE_TYPE:
						case APConstant.FOLLOW_TYPE:
						case APConstant.SOCIAL_CPI_TYPE:
							// Extra query parameters are joined with '&'. For example, tracking ID
							// "default" appends
							// "&category=open_bridge_from_popicon&trackid=default" to the
							// campaign's linked URL.
							Intent webViewIntent = new Intent(mContext, ApBridgeActivity.class)
							.putExtra("adpopcorn_link_url", selectCampaign.getLinkedUrl()+"&category=open_bridge_from_popicon&trackid="+trackingId)
							.putExtra("adpopcorn_statusbar_h", statusBarHeight) 
							.putExtra("adpopcorn_json_list_url", params.getCampaignJsonListUrl())
							.putExtra("isPopiconMode", true)
							.putExtra("calledByOtherActivity", true)
							.putExtra("isInlineMode", params.getIsDisableListButton())
							.putExtra("logo", logoUrl)
							.putExtra("adpopocorn_bridge_tracking_id", trackingId)
							.putParcelableArrayListExtra("rewardItem", selectCampaign.getRewardItem())
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mContext.startActivity(webViewIntent);
							break;
					}
				}else{
					// "&android=true" is joined with '&', so the link URL is expected to carry a
					// query string already.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl+"&android=true"));
					mContext.startActivity(browserIntent);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The listener is told of the click whichever target was chosen, even if starting it
		// failed.
		if(adPOPcornEventListener != null){
			adPOPcornEventListener.OnClickedPopicon();
		}
		
		// load the next popicon campaign
		new GetPopiconImageTask().execute();
	}	
	
	
	/**
	 * internal use only
	 * @param context
	 */
	private static AdPOPcornSDKVer2 createAdPOPcornInstance(Context context) {
		
		// The first call builds the SDK from the manifest meta-data and restores the saved user
		// number and market. Later calls only point the instance at the newest context and refresh
		// params. A failure while reading the meta-data is rethrown unchecked before the instance
		// is assigned, so the next call tries again.
		if (global_sdkInstance != null) {
			global_sdkInstance.setContext(context);
			params = global_sdkInstance.getParameter();
		} else {
			try {
				AdPOPcornParameter param = new AdPOPcornParameter();
				ApplicationInfo ai = context
						.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				param.setMc((String) ai.metaData.get("adPOPcorn_media_key"));
				param.setHashKey((String) ai.metaData.get("adPOPcorn_hash_key"));
				param.setMarketPlace((String) ai.metaData.get("adPOPcorn_market_info"));
				// getBoolean yields false when the key is absent.
				param.setDisableListButton(ai.metaData.getBoolean("adPOPcorn_disable_list_button"));
				
				
				// Read as a raw object and checked for null below, so an absent key leaves
				// detailed logging off. A non-Boolean value would fail the cast.
				Boolean isUseTestLog = (Boolean) ai.metaData.get("adPOPcorn_enable_detail_log");
				
				Boolean isUseDetailAdbrixTracking = false;
				
				// Read only when present, so the tracking flag defaults to false.
				if(ai.metaData.containsKey("adPOPcorn_enable_adbrix_tracking")){
					isUseDetailAdbrixTracking = (Boolean)ai.metaData.get("adPOPcorn_enable_adbrix_tracking");
				}	
				
				if (isUseTestLog != null && isUseTestLog == true){
					APLog.EnableDetailLog();
				}
				
				global_sdkInstance = new AdPOPcornSDKVer2(context,param);
				// A wrapper listener is installed at once, so the instance has one before
				// setAdEventListener replaces it.
				global_sdkInstance.setEventListener(new ADPOPcornEventListenerWrapper(global_sdkInstance));
				// Restoring here applies a user number and market saved in an earlier session
				// before any tracking call uses the instance.
				restoreUsn(context, global_sdkInstance);
				restoreMarketPlace(context, global_sdkInstance);
				
				OpenUDID_manager.sync(context);
				
				if(isUseDetailAdbrixTracking == true ){
					global_sdkInstance.setUseDetailAdbrixTracking(true);
				}
				else{
					global_sdkInstance.setUseDetailAdbrixTracking(false);
				}
				
				Log.d("IGAW_QA", "adbrix enable? " + isUseDetailAdbrixTracking);
				
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return global_sdkInstance;
	}

	
	
	/**
	 * internal use only
	 * @param context
	 * @throws PackageManager.NameNotFoundException
	 */
	private static void isClientRewardValidate(Context context) throws PackageManager.NameNotFoundException {
		
		// Throws a RuntimeException, after logging and showing a toast, when the reward server
		// type is "client" but no reward item callback listener is registered. Any other type
		// passes. In client mode, callers therefore need setClientRewardListener first.
		ApplicationInfo ai = context
				.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		Boolean isUseClientReward = false;
		String reward_server_type = ai.metaData.getString("adPOPcorn_reward_server_type");
		if(reward_server_type !=null && reward_server_type.equals("client"))
			isUseClientReward = true;
		
		if (isUseClientReward != null && isUseClientReward == true) {
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);

			if (!sdkInstance.isSetRewardItemCallbackListner()) {
				StackTraceElement[] Trace = (new Throwable()).getStackTrace();
				String message = "you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'";
				logger.logging("Environment setting fail", Trace, message, 0);
				APLog.ToastLog(message, context);
				throw new RuntimeException(message);
			}

		}
	}
	
	/**
	 * @param context
	 * @param clientRewardListener
	 */
	public static void setClientRewardListener(Context context, IAdPOPcornRewardItemCallbackListener clientRewardListener){
		// In client reward mode, a non-null listener turns on client rewards, is registered, and
		// triggers an immediate request for pending reward items. A null listener fails with a
		// toast and an unchecked exception. In other modes the listener is ignored.
		try{
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			
			ApplicationInfo ai = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Boolean isUseClientReward = false;
			String reward_server_type = ai.metaData.getString("adPOPcorn_reward_server_type");
			if(reward_server_type !=null && reward_server_type.equals("client"))
				isUseClientReward = true;
			
			if (isUseClientReward) {
				if(clientRewardListener != null){ 
					sdkInstance.activeClientReward(true);
					sdkInstance.setRewardItemCallbackListener(clientRewardListener);
					sdkInstance.tryToGetRewardItem();
				}
				else{
					StackTraceElement[] Trace = (new Throwable()).getStackTrace();
					String message = "you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'";
					logger.logging("Environment setting fail", Trace, message, 0);
					APLog.ToastLog(message, context);
					throw new RuntimeException(message);
				}
			}
			
			
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @param context
	 * @param adPOPcornListener
	 */
	public static void setAdEventListener(Context context, IAdPOPcornEventListener adPOPcornListener){
		try{
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			// The app's listener is wrapped together with the SDK instance. The same wrapper is
			// kept in adPOPcornEventListener, so the popicon callbacks in this class reach it too.
			adPOPcornEventListener = new ADPOPcornEventListenerWrapper(sdkInstance, adPOPcornListener);
			sdkInstance.setEventListener(adPOPcornEventListener);
			
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	

	/**
	 * internal use only
	 * @param context
	 */
	private static void initAdPOPcorn_GU(Context context) {
		// Builds the shared instance and logs a "launch" tracking event. In client reward mode it
		// turns on client rewards before the popicon impression. If "adPOPcorn_use_app_marketing"
		// is true, it also calls adpopcornConnect. Any failure is rethrown unchecked.
		try {

			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			Boolean isUseTracer = (Boolean) ai.metaData.get("adPOPcorn_use_app_marketing");

			Boolean isUseClientReward = false;
			String reward_server_type = ai.metaData
					.getString("adPOPcorn_reward_server_type");
			if (reward_server_type != null
					&& reward_server_type.equals("client")) {
				isUseClientReward = true;
				Log.d("IGAW_QA", "reward server type : client");
			} else {
				isUseClientReward = false;
				Log.d("IGAW_QA", "reward server type : server");
			}
			
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);

			sdkInstance.tracking("launch", "init");
			// Runs in every mode, and runs again in client mode once client rewards are active.
			sdkInstance.showNotificationMessage();

			if (isUseClientReward) { 
				sdkInstance.activeClientReward(true);
				sdkInstance.popiconImpression();
				sdkInstance.showNotificationMessage();
			}

			if (isUseTracer != null && isUseTracer)
				sdkInstance.adpopcornConnect();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param context
	 */
	public static void onResume(Context context) {
		// Re-reads the saved user number on each resume, so a value stored through setUsn reaches
		// the instance before its own onResume. The sentinel written by onDestroy is skipped, so
		// the instance keeps its current user number.
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		restoreUsn(context, sdkInstance);
		sdkInstance.onResume();
	}


	public static void onDestroy(Context context) {
		// Resets only the stored user number to the "__UNDEFINED__USN__" sentinel. The in-memory
		// instance is left as it is, and restoreUsn skips the sentinel on the next start.
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("adpopcorn_sdk_usn", "__UNDEFINED__USN__");
		editor.commit();
	}
	
	/**
	 * Restore pre-registered USN
	 * @param context
	 */
	private static void restoreUsn(Context context, AdPOPcornSDKVer2 sdkInstance) {	
		// The sentinel default stands for "never set". For example, after onDestroy the stored
		// value equals the sentinel, so setUsn on the instance is not called.
		String usn = "";
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		usn = pref.getString("adpopcorn_sdk_usn",
				"__UNDEFINED__USN__");

		if (!usn.equals("__UNDEFINED__USN__"))
		{
			sdkInstance.setUsn(usn);
		}
	}

	/**
	 * register USN to SharedPreference.
	 * @param context
	 * @param usn
	 */
	public static void setUsn(Context context, String usn) {
		// createAdPOPcornInstance runs first, so a first-time call also initializes the SDK. The
		// user number is then saved with a synchronous commit, applied to the instance, and
		// followed by a popicon impression and a "login" launch event.
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);

			SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("adpopcorn_sdk_usn", usn);
			editor.commit();
			sdkInstance.setUsn(usn);
			sdkInstance.popiconImpression();
			sdkInstance.tracking("launch", "login");
	}
	
	public static void setMarketPlace(Context context, String market){

		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Saved under "adpopcorn_sdk_market" so that restoreMarketPlace applies it whenever the
		// instance is rebuilt, for example in a new process.
		editor.putString("adpopcorn_sdk_market", market);
		editor.commit();
		
		sdkInstance.setMarket(market);
	} 

	private static void restoreMarketPlace(Context context, AdPOPcornSDKVer2 sdkInstance){
		String market = "";
		
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		// "__UNDEFINED__MARKET__" marks a market that was never saved, which leaves the instance's
		// own market from the manifest in place.
		market = pref.getString("adpopcorn_sdk_market", "__UNDEFINED__MARKET__");
		
		if(!market.equals("__UNDEFINED__MARKET__")){
			sdkInstance.setMarket(market);
		}
	}
	
	/**
	 * @param context
	 * @return the AdPOPcorn identifier
	 */
	public static String getAdPOPcornIdentifier(Context context){
		// Each getter goes through createAdPOPcornInstance, so calling one before initAdPOPcorn
		// builds the SDK from the manifest as a side effect.
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		return sdkInstance.getAdpopcornIdentifier();
	}
	
	public static String getCampaignListAPIUrl(Context context){
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		return sdkInstance.getCampaignListJsonUrl();
	}
	
	public static String getFormattedCampaignListAPIUrl(Context context){
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		return sdkInstance.getCampaignListFormattedJsonUrl();
	}
	
	/**
	 * show custom AD Page
	 * @param context
	 * @param linkUrl : WebURL that wants to open web browser or webview
	 * @param customLogoImageUrl : Custom logo image URL
	 */
	public static void openEventView(Context context, String linkUrl, String customLogoImageUrl){
		openEventView(context, linkUrl, customLogoImageUrl, "default");
	}
	
	/**
	 * show custom AD Page
	 * @param context
	 * @param linkUrl : WebURL that wants to open web browser or webview
	 * @param customLogoImageUrl : Custom logo image URL
	 * @param track_code : clicklog tracking ID
	 */
	public static void openEventView(Context context, String linkUrl, String customLogoImageUrl, String track_code , int[] customView){
		// The custom view codes are summed into one value; for example, {1, 4} appends
		// "&customView=5". A null or empty array, or a sum of zero or less, adds nothing.
		if(customView != null){
			if(customView.length > 0){
				int intArg = 0;
					for(int i = 0; i < customView.length; i++){
						intArg += customView[i];
					}
				
				if(intArg > 0) {
					linkUrl = linkUrl + "&customView=" + String.valueOf(intArg);
				}
			}
		}
		
		// A null or empty tracking code falls back to "default" before delegating.
		if(track_code == null || track_code.equals(""))
			track_code = "default";
		
		openEventView(context, linkUrl, customLogoImageUrl, track_code);
	}
	
	public static void openEventView(Context context, String linkUrl, String customLogoImageUrl, String track_code){
		
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		// Delegates to the SDK's own showADPage, not the bridge path used by
		// openEventViewForNativeBridge.
		sdkInstance.showADPage(linkUrl, customLogoImageUrl, track_code, true);
	}
	
	
	public static void openEventViewForNativeBridge(Context context, String linkUrl, String customLogoImageUrl, String track_code){
		// The context argument is not passed on. The bridge path uses mContext and selectCampaign
		// from the last popicon load, so initAdPOPcorn and a loaded campaign must come first.
		showADPageForNativieBridge(linkUrl, customLogoImageUrl, track_code, true);
	}
	

	/**
	 * load Free banner
	 * @param context
	 * @param campaignKey
	 */
	public static void openBanner(Context context, String campaignKey){
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		sdkInstance.openBanner(context, campaignKey);
	}
	
	/**
	 * get interface class AdPOPcornSDK
	 * @param context	context
	 * @return			com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK
	 */
	public static IAdPOPcornSDK getAdPOPcorn(Context context){
		// Returns the shared instance typed as the IAdPOPcornSDK interface; getAdPOPcornSDKVer2
		// returns the same object.
		return createAdPOPcornInstance(context);
	}
	
	
	/**
	 * get concrete class AdPOPcornSDKVer2
	 * @param context	context
	 * @return			com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2
	 */
	public static AdPOPcornSDKVer2 getAdPOPcornSDKVer2(Context context){
		return createAdPOPcornInstance(context);
	}
	
	/*##############################################################################################################################
	 * Internal methods
	 *##############################################################################################################################*/
	
	private static void openOfferWall_GU(Context context) {

		openOfferWall_GU(context, "default");
	}
	
	private static void openOfferWall_GU(Context context, String offerwallTrackId) {
		
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		try {
			isClientRewardValidate(context);
			sdkInstance.tracking("open_offerwall", offerwallTrackId);
			// Unlike openOfferWall, this path lets the SDK show the list itself and rethrows
			// failures unchecked.
			sdkInstance.showAdList(false, offerwallTrackId);
			logger.logging("[ADPOPCORN]", "openOfferwall",
					2);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	

	private static void showPopicon_GU(Context context, ImageView imageView) {
		showPopicon_GU(context, imageView, "default");
	}	
	
	private static void showPopicon_GU(Context context, ImageView imageView, String trackId) {

		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		try {
			isClientRewardValidate(context);
			// Hands the view and tracking ID to the SDK, which runs its own popicon flow through
			// beginAdpopcorn and bypasses mHandler and GetPopiconImageTask.
			sdkInstance.setPopiconImageView(imageView, trackId);
			sdkInstance.tracking("show_popicon", trackId);
			sdkInstance.beginAdpopcorn(trackId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void hidePopicon(Context context) {
		// Only hides the view registered through showPopicon. The context is unused and the view
		// stays registered, so the next image load can make it visible again.
		if (popiconImageView != null) {
			logger.logging("[ADPOPCORN]", "hidePopicon",
					2);
			popiconImageView.setVisibility(View.GONE);
		}
	}
	private static void hidePopicon_GU(Context context) {
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		// Hides through the SDK instead of through the view held in this class.
		sdkInstance.hidePopicon();
	}
	
	
	private static void showFullScreenAD(Context context) {
		// Starts a campaign load through mHandler unless one is already running. params must
		// already be set, as initAdPOPcorn does.
		isFullScreenClicked = true;
		if(!params.isCampaignListDownloading()){
			ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(params.getCampaignJsonListUrl() , true, context, mHandler);
	    	mCampaignTask.execute();
		}
	}
	
	//##############Asynchronous Task##############
	private static class GetFullImageTask extends AsyncTask<String, Object, Bitmap> {
		private Bitmap bmImg;
		
		public GetFullImageTask() {
			// Picks a random campaign up front. Math.random() times the size, truncated, gives an
			// index from 0 to size-1; for example, 0.75 with 4 campaigns gives index 3.
			List<ApListJsonArrayModel> campaignListArray = global_sdkInstance.getCampaignListArray();
			if (campaignListArray != null) {
	        	int listSize = campaignListArray.size();
	        	selectCampaign = campaignListArray.get((int) (Math.random() * listSize));
	        }
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(String... strs) {
			Log.d(TAG, "GetFullImageTask doInBackground");
			URL fullscreenImgUrl = null;
			String bridgeConstructor = selectCampaign.getBridgeConstructor();
	        // Keeps drawing random campaigns until one has a bridge constructor, since the banner
	        // URLs are read from that JSON. Both null and the literal string "null" count as
	        // missing.
	        while(bridgeConstructor == null || bridgeConstructor.equalsIgnoreCase("null")){
	        	List<ApListJsonArrayModel> campaignListArray = global_sdkInstance.getCampaignListArray();
	        	int listSize = campaignListArray.size();
	        	selectCampaign = campaignListArray.get((int) (Math.random() * listSize));
	        	bridgeConstructor = selectCampaign.getBridgeConstructor();
	        }
			
			try {  
				JSONObject cjsonObject = new JSONObject(bridgeConstructor);
				// The bridge constructor JSON holds a "BannerImage" object with "Landscape" and
				// "Portrait" URLs. The one matching the orientation recorded by setConfiguration
				// is used.
				JSONObject bimgJsonObject = cjsonObject.getJSONObject("BannerImage");
				
				String bannerURL;
				if(isLandscapeMode){
					bannerURL = bimgJsonObject.getString("Landscape");
				} else {
					bannerURL = bimgJsonObject.getString("Portrait");
				}
				Log.d(TAG, "GetFullImageTask >> bannerURL : " + bannerURL);
				
				// An empty URL ends the task with no image, so onPostExecute starts nothing.
				if (bannerURL == null || bannerURL.length() <= 0) {
					return null;
				}
				
				fullscreenImgUrl = new URL(bannerURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				HttpURLConnection conn = (HttpURLConnection) fullscreenImgUrl.openConnection();
				// Three-second connect and read timeouts bound the background work. An IOException
				// yields null, and no activity is started.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bmImg = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return bmImg;
		}
		
		@Override
		protected void onPostExecute(Bitmap img) {
			Log.d(TAG, "GetFullImageTask onPostExecute");
			
			if (img != null) {
				// The bitmap is handed to the SDK instance, not the intent. The full-screen
				// activity gets the campaign's keys and URLs as extras, with a status bar height
				// of 0.
				AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(mContext);
				sdkInstance.setFullCampaignImage(img);
				
				Intent fullscreenActivity = new Intent(mContext, ApFullScreenActivity.class)
				.putExtra("adpopcorn_statusbar_h", 0)
				.putExtra("campaignKey", selectCampaign.getCampaignKey())
				.putExtra("auth", selectCampaign.getAuthKey())
				.putExtra("bannerURL", selectCampaign.getBannerImageURL())
				.putExtra("bridgeConstructor", selectCampaign.getBridgeConstructor())
				.putExtra("page_description", selectCampaign.getEventPageDescription())
				.putExtra("redirectURL", selectCampaign.getRedirectURL())
				.putExtra("badgeType", selectCampaign.getBadgeTypeNew());
                mContext.startActivity(fullscreenActivity);
			}
		}
	}
	
	
	/**
	 * Chooses the next popicon campaign and downloads its image in the background. Results reach
	 * the listener through onPostExecute when a campaign is chosen, or through onCancelled when
	 * none qualifies. It shares selectCampaign and popiconImageView with the click path.
	 */
	static class GetPopiconImageTask extends
			AsyncTask<String, Object, Void> {
		private Bitmap bmImg;
		private APGetPopiconResult getPopiconresult;
		private String failMessage;

		/**
		 * Private, so only this class starts the task: from mHandler after a load and after each
		 * click.
		 */
		private GetPopiconImageTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... strs) {
			List<ApListJsonArrayModel> campaignListArray = global_sdkInstance.getCampaignListArray();
			selectCampaign = null;
			boolean isAvailableCampaign = false;

			if(campaignListArray == null){
				isAvailableCampaign = false;
				failMessage = "campaignList is null";
			} else if(campaignListArray.size() > 0) {
				// Walks at most one full cycle of the list, starting at the SDK's popicon index,
				// and advances the index on every check so the rotation resumes after the chosen
				// campaign. For example, with 3 campaigns and index 4 it tries positions 1, 2 and
				// then 0.
				for (int i = 0; i < campaignListArray.size(); i++) {
					Log.d(TAG, "GetPopiconImageTask doInBackground popicon index = " + global_sdkInstance.getPopiconIndex() + ", popiconindex % campaignsize = " + global_sdkInstance.getPopiconIndex()%campaignListArray.size());
					selectCampaign = campaignListArray.get(global_sdkInstance.getPopiconIndex() % campaignListArray.size());
				
					if (selectCampaign.getIsComplete() == false && selectCampaign.getDisplayType() != 2) { // skip completed campaigns and display type 2
						isAvailableCampaign = true;
						global_sdkInstance.increasePopiconIndex();
						break;
					} else {
						global_sdkInstance.increasePopiconIndex();
					}
				}
			} else {
				isAvailableCampaign = false;
				failMessage = "campaignList size is zero";
			}
				
			// A failed pick cancels the task, so onPostExecute does not run; onCancelled hands the
			// failure result built here to the listener.
			if(!isAvailableCampaign){
				Log.d(TAG, "There is no available campaign.");
				getPopiconresult = new APGetPopiconResult(false, failMessage, 0);
				this.cancel(false);
			} else if (selectCampaign != null){
				Log.d(TAG, "GetPopiconImageTask doInBackground campaign name = " + selectCampaign.getCampaignName());
				Log.d(TAG, "GetPopiconImageTask doInBackground campaign url = " + selectCampaign.getPopiconImageUrl());
				URL popiconImgUrl = null;
			
				// A malformed URL leaves popiconImgUrl null. The connection attempt below then
				// fails inside the broad catch, leaving bmImg null.
				try {
					popiconImgUrl = new URL(selectCampaign.getPopiconImageUrl());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
		
				try {
					java.net.HttpURLConnection conn = (java.net.HttpURLConnection) popiconImgUrl
							.openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bmImg = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Marks success once a campaign is chosen; the download outcome shows only in
				// bmImg.
				getPopiconresult = new APGetPopiconResult(true,"", 0);
			} else {
				getPopiconresult = new APGetPopiconResult(false, "selectCampaign is null", 0);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Runs on the UI thread after cancel(false) and carries the failure result built in
			// doInBackground.
			if(adPOPcornEventListener != null){
				adPOPcornEventListener.OnRequestedGetPopicon(getPopiconresult);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "GetPopiconImageTask onPostExecute");
			
			if(adPOPcornEventListener != null){
				adPOPcornEventListener.OnRequestedGetPopicon(getPopiconresult);
			}
			
			// Without a registered view, the listener gets the campaign's linked URL and the
			// bitmap, which may be null, so it can draw its own popicon.
			if (popiconImageView == null) {
				if (adPOPcornEventListener != null) {
					adPOPcornEventListener.Onpopicon_info(
							selectCampaign.getLinkedUrl(), bmImg);
				}
			} else {
				// The view becomes visible only when a bitmap arrived, but the click listener is
				// installed either way.
				if (bmImg != null) {
					popiconImageView.setImageBitmap(bmImg);
					popiconImageView.setVisibility(View.VISIBLE);
					popiconImageView.setClickable(true);
				}
				// The click listener keeps the campaign picked for this image, since a later image
				// task clears and changes selectCampaign in the background.
				final ApListJsonArrayModel campaign = selectCampaign;
				popiconImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// open the selected campaign's bridge page
						selectCampaign = campaign;
						showADPageForNativieBridge(campaign.getLinkedUrl(), null, trackingId, false);
					}
				});
	
			}
		}
	}
	
	private static void setConfiguration(){
		// Records the orientation of mContext once, during initAdPOPcorn. Values other than
		// landscape or portrait leave the previous flag unchanged. GetFullImageTask picks the
		// landscape or portrait banner from this flag.
		Configuration config = mContext.getResources().getConfiguration();
		switch (config.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			isLandscapeMode = true;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			isLandscapeMode = false;
			break;
		}	
	}
	
	
	public static void setSensorLandscapeEnable(Context context, boolean flag){
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		// Passes the flag straight to the shared instance, building it first if needed.
		sdkInstance.setSensorLandscapeEnable(flag);
	}
}
