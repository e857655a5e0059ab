/*
 * Runs an offerwall screen whose whole layout is built in code: a top bar, a paged strip of social
 * campaigns with dot markers (hidden until it has data), and a list of the other campaigns with a
 * footer image. onResume starts an ApGetCampaignListTask, and CampaignListReceiver handles the
 * task's broadcasts: on success it reads the SDK's campaign list, splits it into the two arrays
 * the adapters already hold, and refreshes both views; on other actions it retries or shows a
 * dialog. Clicks on campaigns open a bridge activity for result, and a result carrying
 * offerWallFinish closes this screen. When Android recreates the activity from saved state,
 * onCreate skips all setup and onResume finishes it at once.
 */
package com.igaworks.adpopcorn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.cores.listview.APListViewAdapter;
import com.igaworks.adpopcorn.cores.listview.APSocialCPIAdapter;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.APConstant;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.util.ArrayList;
import java.util.List;

public class ApOfferWallActivity_NT extends Activity{
	
	private final String TAG = "ApOfferWallActivity_NT";

	//로컬 캠페인 처리 관련 변수
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Request code for both bridge launches; onActivityResult only acts on results for this code.
	 */
	private final int BRIDGE_ACTIVITY = 0;
	/**
	 * Static, and set to this instance only on a fresh create; nothing in this class clears it.
	 */
	public static Activity showAdListActivity;
	private APListViewAdapter mADListViewAdapter;
	private ListView mADListView;
	private APSocialCPIAdapter mSocialCPIAdapter;
	private ViewPager mViewPager;

	private LinearLayout OfferWallRootLayout;
	/**
	 * The adapters keep these exact list objects, so separateSocialCPI clears and refills them in
	 * place instead of replacing them.
	 */
	private ArrayList<ApListJsonArrayModel> socialCPIListArray = new ArrayList<ApListJsonArrayModel>();
	private ArrayList<ApListJsonArrayModel> normalCampaignListArray = new ArrayList<ApListJsonArrayModel>();

	/**
	 * Static page index of the social strip. onCreate resets it to 0, and so does makeCampaignView
	 * when the SDK reports a changed list; otherwise it survives refreshes so the filled dot stays
	 * on the page the user last selected.
	 */
	private static int curPosition = 0;
	private Bitmap dotFillImage, dotEmptyImage;
	private ImageView testImageButton;

	private int statusBarHeight;
	private List<ApListJsonArrayModel> campaignListArray;
	private APLog csLog = new APLog();

	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private Context context;
	/**
	 * Empty until onCreate reads the tracking-id extra; sent with the tracking call made before a
	 * web-view bridge opens.
	 */
	private String offerwallTrackingId = "";
	private Intent receivedIntent;

	//OfferwallSDK Instance
	private AdPOPcornSDKVer2 offerwallSDKInstance = null;
	private AdPOPcornParameter params;
	/**
	 * True only when the instance is rebuilt from a Bundle saved by onSaveInstanceState; it makes
	 * onCreate skip setup and onResume finish.
	 */
	private boolean app_restart;
	private String campaignJsonUrl;

	//전면 적용 관련 변수
	private boolean isLandscape;
	/**
	 * Usable content size in pixels: display size minus the styler paddings, and for height also
	 * minus the status bar height. It drives the top bar, pager, list and footer sizes.
	 */
	private int height, width;
	private ImageView refreshButton;
	private RelativeLayout topBarLayout;
	
	//JsonParser
	private APListJsonParser jsonParser;

	//Social CPI 관련
	private LinearLayout pageMarkLayout;
	private FrameLayout socialCPILayout;

	//local campaignList Broadcast special characters
	private String SUCCESS_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.SUCCESS";
	/**
	 * The receiver filter is built from these four actions, and onReceive compares the incoming
	 * action against each string.
	 */
	private String FAIL_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.FAIL";
	private String SHOW_ERROR_DIALOG = "com.IGAWorks.AdPOPcorn.ALERT";
	private String SERVER_RESPONSE_ERROR = "com.IGAWorks.AdPOPcorn.SERVER_ERROR";
	private CampaignListReceiver mCampaignListReceiver;
	private ProgressDialog mLoadingDialog;
	/**
	 * Each dialog kind has its own field so a second copy is not shown while one is up, and so
	 * onDestroy can dismiss any that are still showing.
	 */
	private AlertDialog mErrorAlertDialog, mNoCampaignAlertDialog, mNetworkErrorDialog, mCampaignIndexErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate() : offerWallActivity");
		// Start from false so a missing or absent saved Bundle always means a fresh launch.
		app_restart = false;
		//앱이 강제 종료후 다시 실행되었을 때의 예외 케이스인 경우
		if(savedInstanceState != null) {
			Log.d(TAG,"onCreate() : savedInstanceState : " + savedInstanceState);
			app_restart = savedInstanceState.getBoolean("app_restart",false);
			Log.d(TAG,"savedInstanceState >> app_restart : " + app_restart);
		}

		// Inner listeners, the receiver and the dialog builders all use this field, so it must be
		// set before any of them can run.
		context = this;

		csLog.write_cs_log("launch offerwall", context);
		
		//SDK 인스턴스 호출
		if(!app_restart){
			offerwallSDKInstance = AdPOPcornLauncher.getAdPOPcornSDKVer2(context);
			params = offerwallSDKInstance.getParameter();
			showAdListActivity = this;
			jsonParser = APListJsonParser.getAPListJsonParser();
			curPosition = 0;

			receivedIntent = getIntent();
			campaignJsonUrl = receivedIntent.getStringExtra("adpopcorn_json_list_url");
			statusBarHeight = receivedIntent.getIntExtra("adpopcorn_statusbar_h", 0);
			// Filled and empty page markers, loaded from classpath resources; markDotStyle reuses
			// these two bitmaps for every dot.
			dotFillImage = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/navi_circle_on.png"));
			dotEmptyImage = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/navi_circle_off.png"));

			// Must run after offerwallSDKInstance is set, because the landscape branch queries it,
			// and before the footer sizing below, which reads isLandscape.
			setConfiguration();

			offerwallTrackingId = receivedIntent.getStringExtra("adpopcorn_offerwall_tracking_id");

			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			//사용자 기기 orientation값 가져오기 
			if (display.getOrientation() == Surface.ROTATION_0) {
				height = display.getHeight();
				width = display.getWidth();
			}else {
				height = display.getHeight(); 
				width = display.getWidth();
			} 

			int topPadding = AdPOPcornStyler.offerwall.topPadding;
			int bottomPadding = AdPOPcornStyler.offerwall.bottomPadding;
			int leftPadding = AdPOPcornStyler.offerwall.leftPadding;
			int rightPadding = AdPOPcornStyler.offerwall.rightPadding;

			//offerwall backgroundcolor 투명값으로 변경
			getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
			getWindow().getDecorView().setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			// Example: a 1280 px tall display with top and bottom padding of 20 each and a 50 px
			// status bar gives height 1280 - 40 - 50 = 1190.
			height =  height - topPadding - bottomPadding;
			width = width - leftPadding - rightPadding;

			height = height - statusBarHeight; 

			// A status bar height of 0, which is also the result when the extra is missing, makes
			// the window full screen.
			if(statusBarHeight == 0){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			//campaignList BroadCast 리시버 등록
			mCampaignListReceiver = new CampaignListReceiver(); 
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(SUCCESS_TO_GET_CAMPAIGN);
			mFilter.addAction(FAIL_TO_GET_CAMPAIGN);
			mFilter.addAction(SHOW_ERROR_DIALOG);
			mFilter.addAction(SERVER_RESPONSE_ERROR);
			// Registered only on a fresh create, and unregistered in onDestroy only when this
			// field is set.
			registerReceiver(mCampaignListReceiver, mFilter);

			OfferWallRootLayout = new LinearLayout(this);
			LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			OfferWallRootLayout.setOrientation(LinearLayout.VERTICAL);
			OfferWallRootLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));
			OfferWallRootLayout.setLayoutParams(pParams);
			setContentView(OfferWallRootLayout);

			// Must come before makeTopBarView, which reads the AdPOPcornStyler values that
			// initCustomDesign fills in from preferences.
			initCustomDesign();
			
			//상단 layout 생성
			OfferWallRootLayout.addView(makeTopBarView());

			// Adds the social strip to the root between the top bar and the list. It starts as
			// GONE and only becomes visible once social campaigns arrive.
			makeViewPager();

			mADListView = new ListView(context);

			LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mADListView.setLayoutParams(listViewParams);
			LinearLayout bottomLayout = new LinearLayout(this);
			ImageView csImageView = new ImageView(this);
			Bitmap csImageBitmap;
			// The footer image height is a share of the usable height: 9.6% in landscape, 6% in
			// portrait. For example, a portrait height of 1190 gives (int)71.4 = 71 px.
			if(isLandscape) {
				LinearLayout.LayoutParams csDescriptionImageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(height *0.096));
				csImageView.setLayoutParams(csDescriptionImageParam);
				csImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				csImageBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CS_LINK_LAND));
			}else {
				LinearLayout.LayoutParams csDescriptionImageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(height * 0.06));
				csImageView.setLayoutParams(csDescriptionImageParam);
				csImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				csImageBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CS_LINK));
			}
			csImageView.setImageBitmap(csImageBitmap);
			bottomLayout.addView(csImageView);
			// The footer sits at list position normalCampaignListArray.size(), and the click
			// handler relies on that to open the CS screen.
			mADListView.addFooterView(bottomLayout);

			OfferWallRootLayout.addView(mADListView);

			// The adapter receives the same list object that separateSocialCPI later refills, so
			// notifyDataSetChanged is enough to show new data.
			mADListViewAdapter = new APListViewAdapter(context, width, height, normalCampaignListArray, jsonParser);

			mADListView.setAdapter(mADListViewAdapter);
			mADListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("NewApi")
				public void onItemClick(	 
						AdapterView<?> parent,
						View v, 
						int position,
						long id 
						) {			
					
					try {
						// Positions 0 to size-1 are campaigns and position size is the footer.
						// Example: with 5 campaigns, position 5 opens ApCSActivity_NT, and
						// anything above 5 asks the user to refresh.
						if(position > normalCampaignListArray.size() ){
							Log.e(TAG, "Out of index error : onItemClick, position : " + position + "normal campaignListArray.size() " +normalCampaignListArray.size());
							makeAlertDialogCampaignIndexError(jsonParser.error_need_to_refresh_campaignlist, jsonParser.refresh_string, jsonParser.error_alert_close_btn);
						}else if(position == normalCampaignListArray.size()) {

							Intent csActivity = new Intent(context, ApCSActivity_NT.class);
							startActivity(csActivity);
						}else {

							Log.d(TAG, "onItemClick >> position :  " + position + "badgeTypeNew : " +normalCampaignListArray.get(position).getBadgeTypeNew());
							// A completed campaign only shows a toast. Every other branch below
							// applies to campaigns that are not complete.
							if(normalCampaignListArray.get(position).getIsComplete()) {
								Toast.makeText(context, jsonParser.error_campaign_complete_msg, Toast.LENGTH_LONG).show();
							}else {

								int badgeType = normalCampaignListArray.get(position).getBadgeTypeNew();
								switch (badgeType) {
								case APConstant.PAGE_TYPE:
								case APConstant.REGISTER_TYPE:
								case APConstant.EXECUTE_TYPE:
								case APConstant.INSTALL_TYPE:
									if(!normalCampaignListArray.get(position).getIsComplete()) {
										// Native bridge types need a network connection; without
										// one, a dialog is shown that keeps the offerwall open.
										if(APConfigHelper.getNetworkState(context)) {
											requestOpenNativeBridge(normalCampaignListArray.get(position), statusBarHeight, true);
										}else {
											makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
										}
									}
									break;
								case APConstant.WATCH_TYPE:
								case APConstant.LIKE_TYPE:
								case APConstant.FOLLOW_TYPE:
								case APConstant.SOCIAL_CPI_TYPE:
									// These types open the web-view bridge only when
									// GetIsPointEnable returns false; when it returns true, the
									// click does nothing here.
									boolean isPointEnabled = jsonParser.GetIsPointEnable();

									if(APConfigHelper.getNetworkState(context)) {
										if(!normalCampaignListArray.get(position).getIsComplete()){
											if(!isPointEnabled) {
												requestOpenWebviewBridge(normalCampaignListArray.get(position).getCampaignName(), 
														normalCampaignListArray.get(position).getCampaignType(),
														normalCampaignListArray.get(position).getCampaignRewardInfo(),
														normalCampaignListArray.get(position).getCampaignInfo(), 
														normalCampaignListArray.get(position).getLinkedUrl(), 
														isPointEnabled, normalCampaignListArray.get(position).getBadgeTypeNew(),normalCampaignListArray.get(position).getIsSNSType(), normalCampaignListArray.get(position).getPopupMessage(), normalCampaignListArray.get(position).getRewardItem());
											}
										}else {
											Toast.makeText(context, jsonParser.error_campaign_complete_msg, Toast.LENGTH_SHORT).show();
										}
									}else {
										makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
									}break;
								default:
									break;
								}
							}

						}
					} catch (Exception e) {
						// Any exception while handling the click, such as a position that no
						// longer matches the refilled list, leads to the refresh-or-close dialog.
						e.printStackTrace();
						makeAlertDialogCampaignIndexError(jsonParser.error_need_to_refresh_campaignlist, jsonParser.refresh_string, jsonParser.error_alert_close_btn);
					}

				}
			});
		}
	}

	/**
	 * Locks the requested orientation to the current one, so later rotation does not recreate the
	 * activity. In landscape, the sensor-landscape mode is used only when the SDK allows it and
	 * the API level is at least 9; otherwise plain landscape is used. Any other orientation is not
	 * locked and leaves isLandscape false.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	private void setConfiguration () {
		Configuration config = getResources().getConfiguration();

		switch(config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isLandscape = false;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if(offerwallSDKInstance.isSensorLandscapeEnable()) {

				if(Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			isLandscape = true;
			break;
		default:
			break;
		}
	}


	//재시작 여부를 저장
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 
		Log.d(TAG, "onSaveInstanceState called!");
		// Any state save marks the next instance built from this Bundle as a restart, and that
		// instance closes itself in onResume.
		outState.putBoolean("app_restart" , true); 
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results for BRIDGE_ACTIVITY are checked, and the offerwall closes only if
		// the bridge set offerWallFinish to true.
		if(requestCode == BRIDGE_ACTIVITY && resultCode == Activity.RESULT_OK) {
			if (data.getExtras().getBoolean("offerWallFinish", false)) {
				finish();			
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume : offerwall activity");

		// A restored instance has no SDK instance, views or receiver, so it closes instead of
		// loading.
		if(app_restart){
			csLog.write_cs_log("app_restart : close native offerwall", context);
			finish();
		}
		else{
			// Every resume, including a return from a bridge activity, shows the loading dialog
			// and starts a new download unless one is already running. Completion arrives later
			// through CampaignListReceiver.
			makeLoadingDialog(context);
			campaignListArray = offerwallSDKInstance.getCampaignListArray();

			//캠페인 목록을 받아오는 중이 아닐 때만 요청
			if(!params.isCampaignListDownloading()){
				ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(campaignJsonUrl, true, context, null);
				mCampaignTask.execute();
			} 
		}
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart()");
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG,"onBackPressed : offerwall activity");
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		Log.d(TAG,"onDestroy() : offerwall activity");
		csLog.write_cs_log("close offerwall", context);

		// Each dialog still showing is dismissed before the window goes away. Dialogs that are not
		// showing are left as they are.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		if(mErrorAlertDialog != null && mErrorAlertDialog.isShowing()){
			mErrorAlertDialog.dismiss();
			mErrorAlertDialog = null;
		}

		if(mNoCampaignAlertDialog != null && mNoCampaignAlertDialog.isShowing()){
			mNoCampaignAlertDialog.dismiss();
			mNoCampaignAlertDialog = null;
		}

		if(mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()){
			mNetworkErrorDialog.dismiss();
			mNetworkErrorDialog = null;
		}

		if(mCampaignIndexErrorDialog != null && mCampaignIndexErrorDialog.isShowing()){
			mCampaignIndexErrorDialog.dismiss();
			mCampaignIndexErrorDialog = null;
		}

		// Null only when onCreate took the restart path, which never registered the receiver.
		if(mCampaignListReceiver != null){
			unregisterReceiver(mCampaignListReceiver);
		}
	}

	/**
	 * Runs after a success broadcast. It drops the loading dialog first, then handles a null or
	 * empty list with a dialog whose button closes the offerwall. Otherwise it splits the list,
	 * shows the social strip only when it has entries, and tells both adapters their data changed.
	 */
	private void makeCampaignView(){
		// SDK STORAGE로 부터 캠페인 데이터 배열 받아오기

		campaignListArray = offerwallSDKInstance.getCampaignListArray();
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		if(campaignListArray == null){
			makeAlertDialogForNoCampaign(jsonParser.error_cannotJoinInfo, jsonParser.error_alert_close_btn);
		}else if(campaignListArray != null && campaignListArray.size() == 0){
			makeAlertDialogForNoCampaign(jsonParser.error_cannotJoinInfo, jsonParser.error_alert_close_btn);
		}else{

			separateSocialCPI(campaignListArray);

			if(socialCPIListArray.size() > 0){
				Log.d(TAG,"social CPI is not null");
				socialCPILayout.setVisibility(View.VISIBLE);
				mSocialCPIAdapter.notifyDataSetChanged();

				// When the SDK reports a changed list, the adapter is set on the pager again and
				// the strip returns to page 0. Otherwise the dots are redrawn at the remembered
				// page.
				if(offerwallSDKInstance.getIsChanged()){
					mViewPager.setAdapter(mSocialCPIAdapter);
					curPosition = 0;
					markDotStyle(curPosition);

				}else{
					markDotStyle(curPosition);
				}

			}

			if(mADListViewAdapter != null)
				mADListViewAdapter.notifyDataSetChanged();
			
		}

	}

	/**
	 * Passes the chosen campaign's keys, reward items and layout values to ApBridgeActivity_NT. It
	 * starts with request code BRIDGE_ACTIVITY, so a finish request from the bridge comes back to
	 * onActivityResult.
	 */
	private void requestOpenNativeBridge(ApListJsonArrayModel selectCampaign,int statusBarHeight,boolean  isOfferWallExist){
		csLog.write_cs_log("requestOpenNativeBridge", context);
		
		Intent bridgeActivity = new Intent(context, ApBridgeActivity_NT.class)
		.putParcelableArrayListExtra("rewardItem", selectCampaign.getRewardItem())
		.putExtra("campaignKey", selectCampaign.getCampaignKey())
		.putExtra("auth", selectCampaign.getAuthKey())
		.putExtra("bridgeConstructor", selectCampaign.getBridgeConstructor())
		.putExtra("badgeType", selectCampaign.getBadgeTypeNew())
		.putExtra("packageName", selectCampaign.getPackageName())
		.putExtra("adpopcorn_statusbar_h", statusBarHeight)
		.putExtra("isInlineMode", params.getIsDisableListButton())
		.putExtra("isOfferWallExist",isOfferWallExist)
		.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(bridgeActivity,BRIDGE_ACTIVITY);
	}

	private void requestOpenWebviewBridge(String title,
			String cType,
			String rInfo,
			String message,
			String linkUrl,
			boolean isPoint,
			int badgetype,
			boolean isSnsType,
			String popDes,
			ArrayList<RewardItemInfo> reward) {
		// A null, empty or about:blank link opens nothing. A non-empty popup message replaces the
		// campaign info as the message shown in the bridge.
		if(linkUrl != null && !linkUrl.equals("") && !linkUrl.contains("about:blank")) {

			if(popDes != null && popDes.length() > 0){
				message = popDes;
			}

			Intent webViewIntent = null;
			csLog.write_cs_log("requestOpenWebviewBridge : isPoint :"+isPoint, context);


			// Both callers in this class pass isPoint as false. The title joins name and type with
			// a space, so "Quiz" and "Install" become "Quiz Install".
			if(!isPoint) {
				webViewIntent = new Intent(context, ApBridgeActivity.class)
				.putExtra("adpopcorn_link_url", linkUrl)
				.putExtra("adpopcorn_statusbar_h", statusBarHeight)
				.putExtra("message", message)
				.putExtra("title", title+" "+cType)
				.putExtra("isPopiconMode", false)
				.putExtra("isInlineMode", params.getIsDisableListButton())
				.putExtra("calledByOtherActivity", true)
				.putExtra("adpopcorn_bridge_trackingId", "")
				.putParcelableArrayListExtra("rewardItem", reward);

				// setFlags replaces any earlier flags with FLAG_FROM_BACKGROUND, and then
				// SINGLE_TOP is added on top of it.
				webViewIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
				webViewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
				
			// The tracking call goes out before the launch. Any exception from either step is
			// caught and dropped, so the click then has no visible effect.
			try {
				AdPOPcornSDKVer2 apInstance = AdPOPcornLauncher.getAdPOPcornSDKVer2(context);
				apInstance.tracking("open_bridge_from_offerwall", offerwallTrackingId);	
				
				startActivityForResult(webViewIntent, BRIDGE_ACTIVITY);
			} catch (Exception e) { }
		}
	}

	/**
	 * Builds the social strip as a FrameLayout that stacks the ViewPager and an equally sized dot
	 * row. Both are width by 130 times getInverseOfScale; for example, a factor of 1.5 gives 195
	 * px. The dots sit bottom-centre over the pages.
	 */
	private void makeViewPager(){
		socialCPILayout = new FrameLayout(context);
		FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(width , 
				(int) (130.0 * ApDisplaySetter.getInverseOfScale(context)) );

		socialCPILayout.setLayoutParams(rowParams);

		// Instantiate a ViewPager and a PagerAdapter.
		mViewPager = new ViewPager(context);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		mSocialCPIAdapter = new APSocialCPIAdapter(context, width, height, socialCPIListArray, jsonParser, socialHandler);
		mViewPager.setAdapter(mSocialCPIAdapter);
		socialCPILayout.addView(mViewPager);

		//Viewpager Listener 설정
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Saves the page in the static curPosition so makeCampaignView can restore the dot
			// after a refresh that did not change the list.
			public void onPageSelected(int position) {
				Log.d(TAG,"onPageSelected >> position : " + position);

				csLog.write_cs_log("viewPager Selected :"+position, context);

				curPosition = position;
				markDotStyle(curPosition);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		pageMarkLayout = new LinearLayout(context);
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(width, 			
				(int) (130.0 * ApDisplaySetter.getInverseOfScale(context)) );

		pageMarkLayout.setOrientation(LinearLayout.HORIZONTAL);
		pageMarkLayout.setBackgroundColor(Color.TRANSPARENT);
		pageMarkLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		pageMarkLayout.setLayoutParams(pageParams);

		socialCPILayout.addView(pageMarkLayout);

		OfferWallRootLayout.addView(socialCPILayout);
		socialCPILayout.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds one dot per social campaign and fills only the one at position. Example: with 3
	 * entries and position 1 the row reads empty, filled, empty. A position outside the range
	 * leaves every dot empty.
	 */
	private void markDotStyle(int position){
		pageMarkLayout.removeAllViewsInLayout();

		for(int i = 0; i < socialCPIListArray.size(); i++){
			ImageView dot = new ImageView(context);
			dot.setPadding(0, 0, 5, 5);

			if(i == position){
				dot.setImageBitmap(dotFillImage);
			}else{
				dot.setImageBitmap(dotEmptyImage);
			}
			// 목록에 추가
			pageMarkLayout.addView(dot);
		}
	}

	/**
	 * Splits by getBadgeType, not getBadgeTypeNew: SOCIAL_CPI_TYPE and 111 go to the pager list,
	 * and everything else goes to the main list. Both lists keep the source order.
	 */
	private void separateSocialCPI(List<ApListJsonArrayModel> campaignList){

		if(socialCPIListArray.size() != 0){
			socialCPIListArray.clear();
		}

		if(normalCampaignListArray.size() != 0){
			normalCampaignListArray.clear();
		}

		for(int i = 0; i < campaignList.size(); i++){
			ApListJsonArrayModel data = campaignList.get(i);

			int badgeType = data.getBadgeType();
			if( badgeType == APConstant.SOCIAL_CPI_TYPE || badgeType == 111){
				socialCPIListArray.add(data);
			}else{
				normalCampaignListArray.add(data);
			}

		}
	}

	/**
	 * Shrinks and fades pages as they slide. The scale is held between 0.85 and 1, and the alpha
	 * grows linearly from 0.5 at the minimum scale to 1 at full size.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private float MIN_SCALE = 0.85f;
		private float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);
			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// Example: position 0.1 gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) * 0.5 ≈
				// 0.667. For a 600×300 page, horzMargin is 30 and vertMargin is 15, so the
				// translation is -30 + 7.5 = -22.5.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA +
						(scaleFactor - MIN_SCALE) /
						(1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}
	//AlertDialog 관련
	private void makeLoadingDialog(Context context){

		// The loading dialog is reused only when it is already showing. Otherwise it is shown
		// again, cancelable and on a transparent background.
		if(mLoadingDialog == null){
			mLoadingDialog = new ProgressDialog(context);
		}

		// Without a network the dialog reference is dropped, and the error alert shown instead
		// closes the offerwall when its button is pressed.
		if (APConfigHelper.getNetworkState(context)) {
			Log.d(TAG,"makeLoadingDialog show");
			if( mLoadingDialog == null || !mLoadingDialog.isShowing()){
				mLoadingDialog.setCancelable(true);
				mLoadingDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				mLoadingDialog.setMessage(jsonParser.noti_list_loading);
				mLoadingDialog.show();
			}
		} else {
			mLoadingDialog = null;
			makeAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
		}
	}

	public void makeAlertDialog(String message, String btnText)
	{
		try
		{
			// Shown only when no error alert is already up and the activity is not finishing. It
			// cannot be cancelled, so the button, which also closes the offerwall, is the only way
			// out.
			if((mErrorAlertDialog == null || !mErrorAlertDialog.isShowing()) && !((Activity)context).isFinishing()){
				AlertDialog.Builder alert  = new AlertDialog.Builder(context).setTitle(jsonParser.error)
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(btnText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				mErrorAlertDialog = alert.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void makeNetworkAlertDialog(String message, String btnText)
	{
		try
		{
			// Unlike the other alerts, this button only dismisses the dialog, so the user stays on
			// the offerwall.
			if((mNetworkErrorDialog == null || !mNetworkErrorDialog.isShowing()) && !((Activity)context).isFinishing()){
				AlertDialog.Builder alert  = new AlertDialog.Builder(context).setTitle(jsonParser.error)
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(btnText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				mNetworkErrorDialog = alert.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void makeAlertDialogForNoCampaign(String message, String btnText)
	{
		try
		{
			// Used when the list is null or empty; its only button closes the offerwall.
			if((mNoCampaignAlertDialog == null || !mNoCampaignAlertDialog.isShowing()) && !((Activity)context).isFinishing()){
				AlertDialog.Builder alert  = new AlertDialog.Builder(context).setTitle(jsonParser.error)
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(btnText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				mNoCampaignAlertDialog = alert.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void makeAlertDialogCampaignIndexError(String message, String pos_btnText, String neg_btnText)
	{
		try
		{
			// The positive button downloads the list again, or shows the network alert when
			// offline; the negative button closes the offerwall.
			if((mCampaignIndexErrorDialog == null || !mCampaignIndexErrorDialog.isShowing()) && !((Activity)context).isFinishing()){
				AlertDialog.Builder alert  = new AlertDialog.Builder(context).setTitle(jsonParser.error)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(pos_btnText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (APConfigHelper.getNetworkState(context)) {
							makeLoadingDialog(context);
							ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(campaignJsonUrl, true, context, null);
							mCampaignTask.execute();
						} else {
							makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
						}
					}
				}).setNegativeButton(neg_btnText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				mCampaignIndexErrorDialog = alert.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	/**
	 * The bar height comes from the longer screen side: 8% of it times getInverseOfScale, capped
	 * at 60 times that factor. Example: 720×1190 with factor 1 gives (int)95.2 = 95, which the cap
	 * lowers to 60. The title, refresh and close views are added in that order.
	 */
	private RelativeLayout makeTopBarView(){
		int f_w = width;
		int f_h = height;

		if(width > height)
			f_h = width;
		else
			f_h = height;

		topBarLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
				f_w, (int)(f_h * 0.08 * ApDisplaySetter.getInverseOfScale(this) ) );

		if( rowParams.height >  60.0 * ApDisplaySetter.getInverseOfScale(this) ) {
			rowParams.height = (int)(60.0 * ApDisplaySetter.getInverseOfScale(this));
		}

		topBarLayout.setLayoutParams(rowParams);

		// Background priority: a styler color, then a styler image resource, then the bundled bar
		// image. A styler value of 0 means unset.
		if(AdPOPcornStyler.offerwall.BackgroundColor != 0 ) {
			topBarLayout.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		}else if(AdPOPcornStyler.offerwall.BackgroundImage != 0) {
			topBarLayout.setBackgroundResource(AdPOPcornStyler.offerwall.BackgroundImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.BackgroundImage));
		}else {
			Bitmap topBgBitmap =
					BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_bg.png"));
			Drawable d = new BitmapDrawable(topBgBitmap);
			topBarLayout.setBackgroundDrawable(d);
			bitmaps.add(topBgBitmap);
		}



		refreshButton = new ImageView(this);

		// A styler resource id of 0 means unset and falls back to the bundled refresh image. The
		// same 0 rule applies to the close button below.
		if(AdPOPcornStyler.offerwall.RefleshButtonImage != 0 ) {
			refreshButton.setImageResource(AdPOPcornStyler.offerwall.RefleshButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.RefleshButtonImage));
		}else {
			Bitmap refreshImage = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_refresh_bt_45.png"));
			refreshImage.setDensity(DisplayMetrics.DENSITY_HIGH);
			refreshButton.setImageBitmap(refreshImage);
			bitmaps.add(refreshImage);
		}

		RelativeLayout.LayoutParams refreshParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		refreshParam.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		refreshParam.leftMargin = 5;
		refreshButton.setLayoutParams(refreshParam);

		refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"click refresh Button");

				// The refresh reuses the onResume path of loading dialog plus download, with the
				// result again arriving through CampaignListReceiver.
				if (APConfigHelper.getNetworkState(context)) {
					makeLoadingDialog(context);
					ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(campaignJsonUrl, true, context, null);
					mCampaignTask.execute();
				} else {
					makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
				}

			}
		});

		ImageView adpopcornLogo = new ImageView(context);
		RelativeLayout.LayoutParams aIvParams =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		aIvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		aIvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		adpopcornLogo.setLayoutParams(aIvParams);
		adpopcornLogo.setMaxHeight((int)(f_h * 0.08));
		adpopcornLogo.setBackgroundColor(Color.TRANSPARENT);

		BitmapFactory.Options options = new BitmapFactory.Options();
		
		Bitmap logoImage = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_logo_g35.png"), null, options);
		logoImage.setDensity(DisplayMetrics.DENSITY_HIGH);

		adpopcornLogo.setImageBitmap(logoImage);
		adpopcornLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		bitmaps.add(logoImage);

		TextView listTitleTv = new TextView(context);
		
		if(AdPOPcornStyler.offerwall.BackgroundColor == 0)
			listTitleTv.setBackgroundColor(Color.TRANSPARENT);
		else
			listTitleTv.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		
		// OFFERWALL_NO_TITLE shows a blank title and an empty Title uses the parser's title; any
		// other value is shown as given. The title reuses the logo's centred layout params.
		if(AdPOPcornStyler.offerwall.Title.equals(AdPOPcornStyler.offerwall.OFFERWALL_NO_TITLE))
			listTitleTv.setText(" ");
		else if(AdPOPcornStyler.offerwall.Title.equals(""))
			listTitleTv.setText(jsonParser.offerWallTitle);
		else
			listTitleTv.setText(AdPOPcornStyler.offerwall.Title);	
		if(AdPOPcornStyler.offerwall.TitleColor == 0)
			listTitleTv.setTextColor(Color.WHITE);
		else
			listTitleTv.setTextColor(AdPOPcornStyler.offerwall.TitleColor);
		listTitleTv.setTextSize(22.0f);

		listTitleTv.setTypeface(null, Typeface.BOLD);
		listTitleTv.setLayoutParams(aIvParams);

		ImageView closeImageButton = new ImageView(this);

		if(AdPOPcornStyler.offerwall.CloseButtonImage != 0) {
			closeImageButton.setImageResource(AdPOPcornStyler.offerwall.CloseButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(),AdPOPcornStyler.offerwall.CloseButtonImage));
		}else{

			Bitmap closeImage = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_close_bt_45.png"));
			closeImage.setDensity(DisplayMetrics.DENSITY_HIGH);
			closeImageButton.setImageBitmap(closeImage);
			bitmaps.add(closeImage);
		}

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = 5;
		closeImageButton.setLayoutParams(closeParams);
		closeImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		topBarLayout.addView(listTitleTv);
		topBarLayout.addView(refreshButton);
		topBarLayout.addView(closeImageButton);

		return topBarLayout;

	}

	/**
	 * Reads before it clears. getCustomDesign first fills unset styler fields from the saved
	 * preferences; then the preferences are wiped and rewritten with the merged values, so a value
	 * set once is reused on later launches where the static field is 0 or empty.
	 */
	private void initCustomDesign(){
		getCustomDesign();	

		SharedPreferences stylerSP = getSharedPreferences("apStyler", Activity.MODE_PRIVATE);
		SharedPreferences.Editor styleEditor = stylerSP.edit();

		//ow:offerwall
		styleEditor.clear();
		styleEditor.commit();

		styleEditor.putInt("styler_ow_topbarBgColor", AdPOPcornStyler.offerwall.BackgroundColor);
		styleEditor.putInt("styler_ow_topBarBgImg", AdPOPcornStyler.offerwall.BackgroundImage);
		styleEditor.putString("styler_ow_topBarText", AdPOPcornStyler.offerwall.Title);
		styleEditor.putInt("styler_ow_topBarTextColor", AdPOPcornStyler.offerwall.TitleColor);	
		styleEditor.putInt("styler_ow_reflesh_btn_img", AdPOPcornStyler.offerwall.RefleshButtonImage);
		styleEditor.putInt("styler_ow_close_btn_img", AdPOPcornStyler.offerwall.CloseButtonImage);

		//ev:event view
		styleEditor.putInt("styler_ev_topbarBgColor", AdPOPcornStyler.eventView.BackgroundColor);
		styleEditor.putInt("styler_ev_topbarBgImg", AdPOPcornStyler.eventView.BackgroundImage);
		styleEditor.putInt("styler_ev_topbarLogoImg", AdPOPcornStyler.eventView.LogoImage);
		styleEditor.putInt("styler_ev_listButtonImg", AdPOPcornStyler.eventView.ListButtonImage);
		styleEditor.putInt("styler_ev_closeButtonImg", AdPOPcornStyler.eventView.CloseButtonImage);
		styleEditor.putInt("styler_ev_enableLogoImg", AdPOPcornStyler.eventView.EnableLogoImage);

		styleEditor.commit();
	}

	/**
	 * Only fields still at their unset value (0 or empty) are filled. A missing key keeps that
	 * unset value, except EnableLogoImage, which falls back to 100.
	 */
	private void getCustomDesign(){

		SharedPreferences stylerSP = getSharedPreferences("apStyler", Activity.MODE_PRIVATE);

		//ow:offerwall
		if(AdPOPcornStyler.offerwall.BackgroundColor == 0)
			AdPOPcornStyler.offerwall.BackgroundColor = stylerSP.getInt("styler_ow_topbarBgColor", 0);		

		if(AdPOPcornStyler.offerwall.BackgroundImage == 0)
			AdPOPcornStyler.offerwall.BackgroundImage = stylerSP.getInt("styler_ow_topBarBgImg", 0);

		if(AdPOPcornStyler.offerwall.TitleColor == 0)
			AdPOPcornStyler.offerwall.TitleColor = stylerSP.getInt("styler_ow_topBarTextColor", 0);
		
		if(AdPOPcornStyler.offerwall.Title.equals(""))
			AdPOPcornStyler.offerwall.Title = stylerSP.getString("styler_ow_topBarText", "");
			
		if(AdPOPcornStyler.offerwall.RefleshButtonImage == 0)
			AdPOPcornStyler.offerwall.RefleshButtonImage = stylerSP.getInt("styler_ow_reflesh_btn_img", 0);

		if(AdPOPcornStyler.offerwall.CloseButtonImage == 0)
			AdPOPcornStyler.offerwall.CloseButtonImage = stylerSP.getInt("styler_ow_close_btn_img", 0);	

		//ev:event view
		if(AdPOPcornStyler.eventView.BackgroundColor == 0)
			AdPOPcornStyler.eventView.BackgroundColor = stylerSP.getInt("styler_ev_topbarBgColor", 0);

		if(AdPOPcornStyler.eventView.BackgroundImage == 0)
			AdPOPcornStyler.eventView.BackgroundImage = stylerSP.getInt("styler_ev_topbarBgImg", 0);

		if(AdPOPcornStyler.eventView.LogoImage == 0)
			AdPOPcornStyler.eventView.LogoImage = stylerSP.getInt("styler_ev_topbarLogoImg", 0);

		if(AdPOPcornStyler.eventView.ListButtonImage == 0)
			AdPOPcornStyler.eventView.ListButtonImage = stylerSP.getInt("styler_ev_listButtonImg", 0);

		if(AdPOPcornStyler.eventView.CloseButtonImage == 0)
			AdPOPcornStyler.eventView.CloseButtonImage = stylerSP.getInt("styler_ev_closeButtonImg", 0);

		if(AdPOPcornStyler.eventView.EnableLogoImage == 0)
			AdPOPcornStyler.eventView.EnableLogoImage = stylerSP.getInt("styler_ev_enableLogoImg", 100);

	}

	/**
	 * Recycles the bitmap behind the view's drawable when it is a BitmapDrawable, then clears the
	 * drawable's callback.
	 */
	private static void recycleBitmap(ImageView iv) {
		Drawable d =  iv.getDrawable(); 
		if(d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable)d).getBitmap(); 
			b.recycle(); 
		} 
		d.setCallback(null); 
	}

	/**
	 * Runs on every success broadcast. It adds the test badge only when the parser reports test
	 * mode and no badge is currently shown, and tapping the badge hides it and removes it from the
	 * bar.
	 */
	private void addTestBadge() {

		//test campaign

		if(jsonParser != null) {

			if(jsonParser.isTest()) {
				Log.d(TAG,"isTEST!!");
				if(testImageButton == null || !testImageButton.isShown()) {
					testImageButton = new ImageView(this);
					Bitmap testImage = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/test_ad.png"));
					testImage.setDensity(DisplayMetrics.DENSITY_HIGH);
					testImageButton.setImageBitmap(testImage);

					bitmaps.add(testImage);

					RelativeLayout.LayoutParams testParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					testParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					testParams.addRule(RelativeLayout.CENTER_VERTICAL);
					testParams.leftMargin = 60;
					testImageButton.setLayoutParams(testParams);
					testImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
					testImageButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							v.setVisibility(View.GONE);
							topBarLayout.removeView(testImageButton);
						}
					});
					topBarLayout.addView(testImageButton);
				}
			}
		}

	}

	/**
	 * 캠페인 받아오는 작업Task 완료 후 응답을 확인할 Receiver
	 * **/
	private class CampaignListReceiver extends BroadcastReceiver {

		/**
		 * Success shows the test badge if needed and then fills the views. Each FAIL broadcast
		 * starts a new download with the same URL, and both error actions show the alert that
		 * closes the offerwall.
		 */
		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			String mAction = receivedIntent.getAction();
			Log.d(TAG,"onReceive : getAction >>" + mAction);

			if(mAction.equals(SUCCESS_TO_GET_CAMPAIGN)){
				addTestBadge();
				makeCampaignView();
			}else if(mAction.equals(FAIL_TO_GET_CAMPAIGN)){
				ApGetCampaignListTask mCampaignTask = new ApGetCampaignListTask(campaignJsonUrl, true, context, null);
				mCampaignTask.execute();
			}else if(mAction.equals(SHOW_ERROR_DIALOG)){
				makeAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
			}else if(mAction.equals(SERVER_RESPONSE_ERROR)){
				makeAlertDialog(jsonParser.error_default, jsonParser.error_alert_close_btn);
			}

		}

	}

	/**
	 * Passed to APSocialCPIAdapter in makeViewPager. A SOCIAL_CPI_LIST_CLICK message carries the
	 * page index in arg1, which is applied to the social list the same way the list click handles
	 * social types, except that no reward items are passed.
	 */
	public Handler socialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case APConstant.SOCIAL_CPI_LIST_CLICK:
				int social_position = msg.arg1;				

				boolean isPointEnabled = jsonParser.GetIsPointEnable();

				if(APConfigHelper.getNetworkState(context)) {

					if(!socialCPIListArray.get(social_position).getIsComplete()){
						if(!isPointEnabled) {
							requestOpenWebviewBridge(socialCPIListArray.get(social_position).getCampaignName(), 
									socialCPIListArray.get(social_position).getCampaignType(),
									socialCPIListArray.get(social_position).getCampaignRewardInfo(),
									socialCPIListArray.get(social_position).getCampaignInfo(), 
									socialCPIListArray.get(social_position).getLinkedUrl(), 
									isPointEnabled, socialCPIListArray.get(social_position).getBadgeTypeNew(), socialCPIListArray.get(social_position).getIsSNSType(), socialCPIListArray.get(social_position).getPopupMessage(), null);
						}
					}else {
						Toast.makeText(context, jsonParser.error_campaign_complete_msg, Toast.LENGTH_SHORT).show();
					}
				}else {
					makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
				}
				break;
			}
		}
	};
}
