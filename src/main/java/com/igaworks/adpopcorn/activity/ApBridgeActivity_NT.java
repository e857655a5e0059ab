/*
 * Shows a native detail page for one reward campaign and takes the user through joining it and
 * claiming its reward. onCreate reads the intent extras, builds a portrait or landscape layout in
 * code, then asks the server for the user's participation state; that reply picks the main button
 * image and enables taps. A first tap calls the participate endpoint and opens the returned
 * redirect URL; a later tap asks for the reward, and install campaigns first check the installed
 * package list and report the install. A granted reward opens a popup that spins the reward images
 * in a ViewFlipper before showing the won item. The AsyncTasks share state through activity fields
 * such as ptid, userStatus, isJoined, the doing* flags and three progress dialogs; their
 * onPostExecute methods run on the UI thread.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;
import com.igaworks.adpopcorn.cores.listview.APListImageDownloader;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.cores.popicon.APBase64;
import com.igaworks.adpopcorn.interfaces.APConstant;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApBridgeActivity_NT extends Activity {
	private static DisplayMetrics dm;
	/**
	 * Multiplier applied to every fixed pixel size in this class, such as the 219x57 button, the
	 * 407x366 popup and most margins. initValue sets it from ApDisplaySetter.getInverseOfScale, so
	 * initValue must run before any layout or popup method.
	 */
	private double densityRate;
	private final String TAG = "ApBridgeActivity_NT";
	/**
	 * Request code for the support screen started by csImageClickListener; onActivityResult only
	 * acts on results carrying this code.
	 */
	private final int CS_ACTIVITY = 1;
	/**
	 * Mode passed to CheckPackageNameTask. PRE_CHECK runs right after the participation-info
	 * reply, before the user joins, and uses preCheckProgDialog. POST_CHECK runs after joining,
	 * when the user asks for an install reward, and uses postCheckProgDialog.
	 */
	private final int PRE_CHECK = 10;
	private final int POST_CHECK = 11;
	/**
	 * Message.what value that animationFinish sends to giftboxHandler to show the final reward
	 * state.
	 */
	private final int ANIMATION_FINISH = 50;
	/**
	 * Values compared with the integer "Status" field that the participation-info and participate
	 * replies return into userStatus; GetParticipationInfoTask branches on each of them.
	 */
	private final int STATUS_0 = 0;
	private final int STATUS_50 = 50;
	private final int STATUS_125 = 125;
	/**
	 * ANDROID_BUILD_GINGERBREAD is API level 9. SCREEN_ORIENTATION_SENSOR_LANDSCAPE repeats the
	 * platform's orientation value 6, which exists only from that level on, so setConfiguration
	 * requests it only when SDK_INT is at least 9.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	private Context mContext;
	private int width;
	private int height;
	/**
	 * Height in pixels that the caller reports for the status bar. The layout methods subtract it
	 * from the display height, and a value of 0 (the default when the extra is missing) makes them
	 * switch the window to fullscreen.
	 */
	private int statusBarHeight = 0;
	private boolean isLandscapeMode = false;;
	/**
	 * True only in an instance that was recreated from a bundle written by onSaveInstanceState.
	 * Such an instance finishes at once in onCreate and skips the closed-page callback in
	 * onDestroy.
	 */
	private boolean app_restart;
	/**
	 * Set on the first finishWithAnimation call so that later calls from back presses or popup
	 * buttons do not restart the slide-out animation.
	 */
	private boolean isFinishing = false;
	/**
	 * Set once InstallationSuccessTask has confirmed an install. After that, taps on an install
	 * campaign go straight to GetCampaignRewardTask instead of repeating the package check.
	 */
	private boolean isInstallCheckComplete = false;
	/**
	 * Changes what a tap does. While false, taps send the participate request; once the
	 * participation reply or the status-50 info reply sets it, taps ask for the reward.
	 */
	private boolean isJoined = false;;
	private List<RewardItemInfo> reward;
	/**
	 * Number of reward items from the intent, or 0 when the list extra is absent. It is the loop
	 * bound for the item row, the match search in rotateSlot and the flipper pages, and it picks
	 * the gap width between items.
	 */
	private int rewardSize;
	/**
	 * rewardUrl, rewardName, quantity and itemKey are filled from the "Item" object of the reward
	 * reply. rotateSlot may overwrite rewardUrl and rewardName with the matching list item, and
	 * afterAnimation shows rewardName.
	 */
	private String rewardUrl;
	private String auth;
	/**
	 * auth comes from the intent and is used only in the participation-info request. ptid is the
	 * "Auth" value from the server replies; it is appended to the participate and reward URLs and
	 * is part of the signed install report.
	 */
	private String ptid;
	private String rewardName;
	private String title;
	private String description;
	private String packageName;
	private String bannerURL;
	private String quantity;
	private String itemKey;
	private String bridgeConstructor;
	private String redirectURL;
	private String campaignKey;
	/**
	 * Each endpoint string ends in a query parameter with an empty value, so every request appends
	 * exactly one value, such as auth, ptid or the Base64 install payload, to the string that
	 * initValue picked.
	 */
	private String getParticipateUrl;
	private String getParticipationInfoUrl;
	private String getRewardUrl;
	private String getInstallationUrl;
	private ImageView campaignImageView;
	private ImageButton campaignButton;
	private Dialog dialog;
	private FrameLayout container;
	private ImageView rewardPopupBgImageView;
	private ImageView giftBoxImageView;
	private LinearLayout giftPopupBeforeClickButtonLayout;
	private LinearLayout BridgeRootLayout;
	private APListJsonParser jsonParser;
	private int selectedItemNum;
	/**
	 * Last "Status" from the server. CheckPackageNameTask's POST_CHECK branch sends the install
	 * report only when it equals STATUS_50.
	 */
	private int userStatus;
	private int badgeType;
	/**
	 * Set by onPause when the slot animation is running. onResume then rebuilds the success popup
	 * and replays the spin, and ShowSuccessPopup clears the flag again.
	 */
	private boolean onPauseWithAnimating;
	private boolean isInlineMode;
	private boolean isPopiconMode;
	private String logoUrl;
	private AdPOPcornSDKVer2 globalSDKInstance;
	private AdPOPcornParameter params;
	private APLog csLog = new APLog();
	/**
	 * Each flag is true from a task's onPreExecute until its onPostExecute, and every launch site
	 * checks it, so repeated taps while a request is pending do not start a second copy of the
	 * same task.
	 */
	private boolean doingParticipateCampaignTask;
	private boolean doingGetParticipationInfoTask;
	private boolean doingGetCampaignRewardTask;
	private boolean doingCheckPackageNameTask;
	private boolean doingInstallationSuccessTask;
	/**
	 * The dialogs are created lazily and reused. preCheckProgDialog is shared by
	 * GetParticipationInfoTask and the PRE_CHECK package check, and postCheckProgDialog by
	 * GetCampaignRewardTask, the POST_CHECK package check and InstallationSuccessTask, so one
	 * spinner can span a whole chain of tasks.
	 */
	private ProgressDialog participateProgDailog;
	private ProgressDialog postCheckProgDialog;
	private ProgressDialog preCheckProgDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() : native bridge page activity");
		
		super.onCreate(savedInstanceState);		
		// Must be called before any setContentView, which the layout methods call later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		
		app_restart = false;
		if (savedInstanceState != null) {
			Log.d(TAG, "onCreate() : savedInstanceState : " + savedInstanceState);
			app_restart = savedInstanceState.getBoolean("app_restart", false);
			Log.d(TAG, "savedInstanceState >> app_restart : " + app_restart);
		}
		
		// When the system restores this activity from saved state, the activity closes instead of
		// rebuilding the page, because the runtime state (ptid, isJoined, the running tasks) is
		// not part of the saved bundle.
		if (app_restart) {
			csLog.write_cs_log("app_restart : close native bridge", mContext);
			finish();
		} else {
			// The order matters. initValue creates globalSDKInstance, which setConfiguration
			// reads. setConfiguration sets isLandscapeMode, which GetIntentParams uses to pick the
			// banner URL. The layout methods need width, height, the banner and the reward list
			// that the earlier steps provide.
			initValue();
			setConfiguration();
			GetIntentParams();
			if (isLandscapeMode) {
				InitLayout_landscape();
			} else {
				InitLayout();
			}
			
			csLog.write_cs_log("launch native bridge[title=" + title + "][campaignKey=" + campaignKey +"]", mContext);

			if (!doingGetParticipationInfoTask) {
				// Until this reply arrives, campaignButton and campaignImageView stay
				// non-clickable, as the layout methods left them, so the user cannot join before
				// the participation state is known.
				new GetParticipationInfoTask(mContext, getParticipationInfoUrl + auth).execute();
			}
			
			// Entrance slide: the root starts shifted right by the full screen width that the
			// layout method measured and moves to 0 over 300 ms. finishWithAnimation plays the
			// reverse movement.
			TranslateAnimation animIn = new TranslateAnimation(
			width, 0, 0, 0);
			animIn.setDuration(300);
			animIn.setFillAfter(false);
			
			BridgeRootLayout.startAnimation(animIn);			
		}
		
	}
	
    /**
     * Sets the shared helpers, the density multiplier, the SDK instance and its parameters, and
     * picks the staging or live set of endpoint URLs from AdPOPcornSDK.IS_DEV.
     * APListImageDownloader gets this activity as its context before any download starts.
     */
    private void initValue(){
    	mContext = this;
    	APListImageDownloader.setContext(mContext);
		jsonParser = APListJsonParser.getAPListJsonParser();
		
		userStatus = 0;
		dm = getResources().getDisplayMetrics();
		densityRate = ApDisplaySetter.getInverseOfScale(this);
		globalSDKInstance = AdPOPcornLauncher.getAdPOPcornSDKVer2(mContext);
		params = globalSDKInstance.getParameter();
		
		if (AdPOPcornSDK.IS_DEV) {
			getParticipationInfoUrl = "https://staging.ad-service.example/AdPOPcorn/2/api/Media/MediaService.svc/getparticipationinfo?authKey=";
			getParticipateUrl = "https://staging.ad-service.example/AdPOPcorn/2/api/Media/MediaService.svc/participateevent?authKey=";
			getInstallationUrl = "https://staging.ad-service.example/adpopcorn/2/api/Mobile/mobileservice.svc/RequestAppSchemeRewardEncode?q=";
			getRewardUrl = "https://staging.ad-service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetRewardedItem?tpid=";
		} else {
			getParticipationInfoUrl = "https://live.ad-service.example/AdPOPcorn/2/api/Media/MediaService.svc/getparticipationinfo?authKey=";
			getParticipateUrl = "https://live.ad-service.example/AdPOPcorn/2/api/Media/MediaService.svc/participateevent?authKey=";
			getInstallationUrl = "https://live.ad-service.example/adpopcorn/2/api/Mobile/mobileservice.svc/RequestAppSchemeRewardEncode?q=";
			getRewardUrl = "https://live.ad-service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetRewardedItem?tpid=";
		}
    }
    
    private void setConfiguration() {
    	Configuration config = getResources().getConfiguration();
    	
		// Locks the activity to the orientation it was opened in, so a later rotation does not
		// recreate it and drop the running tasks. In landscape, the sensor variant lets the device
		// flip between both landscape sides when the SDK enables it and the platform supports it.
		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			isLandscapeMode = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			isLandscapeMode = true;
			if (globalSDKInstance.isSensorLandscapeEnable()) {
				if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
					setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		}
    }
    
    
    /**
     * Copies the launch extras into fields. The "bridgeConstructor" extra is a JSON string with
     * CampaignTitle, CampaignDescription and a BannerImage object holding Landscape and Portrait
     * URLs. The URL matching the current orientation is used.
     */
    private void GetIntentParams(){
		isJoined = false;
		 		
		Intent intent = getIntent(); 
		reward = intent.getParcelableArrayListExtra("rewardItem");		
		campaignKey = intent.getStringExtra("campaignKey");
		auth = intent.getStringExtra("auth");
		bridgeConstructor = intent.getStringExtra("bridgeConstructor");
		badgeType = intent.getIntExtra("badgeType", 0);
    	packageName = intent.getStringExtra("packageName");
		statusBarHeight = intent.getIntExtra("adpopcorn_statusbar_h", 0);
		isInlineMode = intent.getBooleanExtra("isInlineMode", false);
		logoUrl = intent.getStringExtra("logo");
		isPopiconMode = intent.getBooleanExtra("isPopiconMode", false);
		
		// Without this guard, a missing "rewardItem" extra would leave reward null; rewardSize 0
		// makes every item loop run zero times.
		if(reward != null){
            rewardSize = reward.size();
		}
		else{
			rewardSize = 0;
		}
		
		try {
			// Both a null extra and the literal text "null" mean that no campaign data was passed,
			// so the page shows empty texts and no banner.
			if (bridgeConstructor != null && !bridgeConstructor.equalsIgnoreCase("null")) {
				JSONObject jsonObject = new JSONObject(bridgeConstructor);
				title = jsonObject.getString("CampaignTitle");
				description = jsonObject.getString("CampaignDescription");
				JSONObject cjsonObject = jsonObject.getJSONObject("BannerImage");
				if (isLandscapeMode) {
					bannerURL = cjsonObject.getString("Landscape");
				} else {
					bannerURL = cjsonObject.getString("Portrait");
				}
			} else {
				title = "";
				description = "";
				bannerURL = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		onPauseWithAnimating = false;
		
		Log.d(TAG, "PACKAGE_NAME = " + packageName);
	}
	
	/**
	 * Builds the portrait page as one vertical column. Each block's height is a fixed share of the
	 * usable height: banner 39.38%, title 9.98%, description 7.30%, button 10.20%, notice 4.73%,
	 * items 14.97%, support link 6.00%. Together that is 92.56%, and the rest goes to the
	 * navigation bar and the 1-pixel line.
	 */
	private void InitLayout(){
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		// Usable height excludes the status bar. For example, a 1280-pixel display with a 50-pixel
		// status bar gives height 1230, so the banner is (int)(1230 * 0.3938) = 484 pixels tall.
		height = height - statusBarHeight;

		// A height of 0 means the caller reported no status bar, so the window hides it and the
		// full display height is used.
		if (statusBarHeight == 0) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		BridgeRootLayout = new LinearLayout(this);
		ViewGroup.LayoutParams BridgeRootParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		BridgeRootLayout.setOrientation(LinearLayout.VERTICAL);
		BridgeRootLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
		BridgeRootLayout.setLayoutParams(BridgeRootParams);
		setContentView(BridgeRootLayout);
		
		BridgeRootLayout.addView(makeTopNaviBar());
		
		campaignImageView = new ImageView(this);
		ViewGroup.LayoutParams campaignImageParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.3938));
		campaignImageView.setLayoutParams(campaignImageParam);
		campaignImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		BridgeRootLayout.addView(campaignImageView);
		
		if (bannerURL != null) {
			APListImageDownloader.download(bannerURL, campaignImageView, false);
		}
		
		// The banner shares the main button's listener but stays disabled until
		// GetParticipationInfoTask or CheckPackageNameTask enables both views together.
		campaignImageView.setOnClickListener(campaignButtonClickListener);
		campaignImageView.setClickable(false);
		
		LinearLayout LineLayout = new LinearLayout(this);
		ViewGroup.LayoutParams LineParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1);
		LineLayout.setBackgroundColor(Color.parseColor("#373b36"));
        LineLayout.setLayoutParams(LineParams);
        BridgeRootLayout.addView(LineLayout);
		
        TextView campaignTitle = makeTextView(title, 18, 0, Color.parseColor("#685859"), null, Typeface.BOLD, false, TruncateAt.END);
        ViewGroup.LayoutParams campaignTitleParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.0998));
		campaignTitle.setLayoutParams(campaignTitleParam);
		campaignTitle.setGravity(Gravity.CENTER);
		campaignTitle.setPadding(5,(int)(11*densityRate),5,0);
		BridgeRootLayout.addView(campaignTitle);
	
        // The text goes through Html.fromHtml in makeTextView. Replacing each <div> opener with
        // <br> turns the server's div blocks into line breaks.
        if (description != null && description.length() > 0) {
        	Log.d(TAG, "description : "+ description);
            if (description.contains("<div>")) {
            	description = description.replace("<div>", "<br>");
            }          
            Log.d(TAG, "description : "+ description);
        }

        TextView campaignDescription = makeTextView(description, 12, 0, Color.parseColor("#847e7e"), null, Typeface.BOLD, false, TruncateAt.END);
		ViewGroup.LayoutParams campaignDescriptionParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.0730));
		campaignDescription.setLayoutParams(campaignDescriptionParam);
		campaignDescription.setGravity(Gravity.CENTER);
		campaignDescription.setPadding(5,(int)(5*densityRate),5,0);
		BridgeRootLayout.addView(campaignDescription);
		
		LinearLayout buttonLayout = new LinearLayout(this);
		ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.1020));
		buttonLayout.setLayoutParams(buttonParams);
		buttonLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
		buttonLayout.setGravity(Gravity.CENTER);

		campaignButton = new ImageButton(this);
		ViewGroup.LayoutParams imgBtnParam = new ViewGroup.LayoutParams((int)(219*densityRate),(int)(57*densityRate));		
		campaignButton.setLayoutParams(imgBtnParam);
		campaignButton.setScaleType(ImageView.ScaleType.FIT_XY);
		campaignButton.setOnClickListener(campaignButtonClickListener);
		campaignButton.setBackgroundColor(Color.TRANSPARENT);
		campaignButton.setPadding(0,(int)(5*densityRate),0,0);

		Bitmap campaignButtonBitmap;
		// Picks the button image shown before the participation state is known: event campaigns
		// (page, register and unknown types) use one image, execute and install campaigns use
		// another.
		switch (badgeType) {
		case APConstant.PAGE_TYPE:
		case APConstant.REGISTER_TYPE:
			campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_BEFORE_JOIN_BTN));
			break;
		case APConstant.EXECUTE_TYPE:
		case APConstant.INSTALL_TYPE:
			campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_BEFORE_JOIN_BTN));
			break;
		default:
			campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_BEFORE_JOIN_BTN));
			break;
		}
		campaignButton.setImageBitmap(campaignButtonBitmap);
		campaignButton.setClickable(false);
		buttonLayout.addView(campaignButton);
		BridgeRootLayout.addView(buttonLayout);
		
		//Reward Item Notice
		ImageView rewardDescriptionImageView = new ImageView(this);
		ViewGroup.LayoutParams rewardImageParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.0473));
		rewardDescriptionImageView.setLayoutParams(rewardImageParam);
		rewardDescriptionImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		Bitmap rewardImageBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.ITEM_NOTICE));
		rewardDescriptionImageView.setImageBitmap(rewardImageBitmap);
		BridgeRootLayout.addView(rewardDescriptionImageView);
		
		//Reward Items
		LinearLayout rewardItemsLayout = new LinearLayout(this);
		ViewGroup.LayoutParams rewardItemsLayoutParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.1497));
		rewardItemsLayout.setLayoutParams(rewardItemsLayoutParam);
		rewardItemsLayout.setGravity(Gravity.CENTER);
		rewardItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		Bitmap bmImg = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.ITEM_BG));
		BitmapDrawable background = new BitmapDrawable(bmImg);
		rewardItemsLayout.setBackgroundDrawable(background);
				
		int itemPadding;
		// Gap in density units after each reward item except the last. For three items and a
		// densityRate of 1, the row is 3 * 90 + 2 * 44 = 358 pixels wide, centred in the strip.
		// One item, or six and more, use the default 20.
		switch(rewardSize) {
		case 2:
			itemPadding = 41;
			break;
		case 3:
			itemPadding = 44;
			break;
		case 4:
			itemPadding = 18;
			break;
		case 5:
			itemPadding = 10;
			break;
		default:
			itemPadding = 20;
			break;
		}
		
		for(int i=0; i<rewardSize; i++){
			LinearLayout rewardOneLayout = new LinearLayout(this);
			LinearLayout.LayoutParams rewardOneLayoutParam = new LinearLayout.LayoutParams((int)(90*densityRate), LayoutParams.FILL_PARENT);
			if(i != rewardSize - 1){
				rewardOneLayoutParam.setMargins(0,0,(int)(itemPadding*densityRate),0);
			}
			rewardOneLayout.setLayoutParams(rewardOneLayoutParam);
			rewardOneLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			rewardOneLayout.setOrientation(LinearLayout.VERTICAL);
			
			ImageView tempImgView = new ImageView(mContext);
			// The icon is a square half the row's height, with a top margin of a tenth of it. For
			// height 1230 the row is 184 pixels, the icon 92 and the margin 18.
			LinearLayout.LayoutParams tempImgParam = new LinearLayout.LayoutParams((int)(height * 0.1497 * 0.5), (int)(height * 0.1497 * 0.5));
			tempImgParam.setMargins(0,(int)(height * 0.1497 * 0.1),0,0);
			tempImgView.setLayoutParams(tempImgParam);
			// View ids equal the item index, 0 to rewardSize - 1.
			tempImgView.setId(i);
			tempImgView.setScaleType(ImageView.ScaleType.FIT_XY);
			APListImageDownloader.download(reward.get(i).getImageUrl(), tempImgView, false);
			
			TextView tempTextView = makeTextView(reward.get(i).getName(), 10, 0, Color.parseColor("#322c29"), null, Typeface.BOLD, false, TruncateAt.END);
			LinearLayout.LayoutParams tempTextViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tempTextView.setLayoutParams(tempTextViewParam);
			tempTextView.setGravity(Gravity.CENTER);
			tempTextView.setPadding(0,(int)(height * 0.1497 * 0.061),0,0);
			
			rewardOneLayout.addView(tempImgView);
			rewardOneLayout.addView(tempTextView);
			
			rewardItemsLayout.addView(rewardOneLayout);
		}
		
		BridgeRootLayout.addView(rewardItemsLayout);
		
		//CS
		ImageView csDescriptionImageView = new ImageView(this);
		ViewGroup.LayoutParams csDescriptionImageParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.0600));
		csDescriptionImageView.setLayoutParams(csDescriptionImageParam);
		csDescriptionImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		Bitmap csImageBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CS_LINK));
		csDescriptionImageView.setImageBitmap(csImageBitmap);
		BridgeRootLayout.addView(csDescriptionImageView);

		csDescriptionImageView.setOnClickListener(csImageClickListener);
	}
	
	/**
	 * Landscape version of the page. Below the navigation bar, a row holds the banner on the left
	 * (38.9% of the width), a 1-pixel divider, and on the right (61.3%) a column with the title,
	 * description, button, notice, items and support link. The column's heights are shares of the
	 * usable height: 18%, 10.6%, 16.1%, 7.3%, 25.1% and 9.6%.
	 */
	private void InitLayout_landscape(){
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		height = height - statusBarHeight;
		
		if (statusBarHeight == 0) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	
		BridgeRootLayout = new LinearLayout(this);
		// The root takes the measured width and the usable height in pixels rather than filling
		// the parent, so the layout follows the numbers taken from the display.
		ViewGroup.LayoutParams pParams = new ViewGroup.LayoutParams(width, height);
		BridgeRootLayout.setOrientation(LinearLayout.VERTICAL);
		BridgeRootLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
		BridgeRootLayout.setLayoutParams(pParams);
		setContentView(BridgeRootLayout);
		
		BridgeRootLayout.addView(makeTopNaviBar());
		
		// LEFT
		LinearLayout contentsLayout = new LinearLayout(this);
		ViewGroup.LayoutParams cParams = new ViewGroup.LayoutParams(width, LayoutParams.FILL_PARENT);
		contentsLayout.setLayoutParams(cParams);
		contentsLayout.setOrientation(LinearLayout.HORIZONTAL);
		BridgeRootLayout.addView(contentsLayout);
		
		LinearLayout leftScreenLayout = new LinearLayout(this);
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams((int)(width*0.389), LayoutParams.FILL_PARENT);
		leftScreenLayout.setLayoutParams(lParams);
		contentsLayout.addView(leftScreenLayout);
		
		campaignImageView = new ImageView(this);
		// The banner reuses the left column's parameters, so it fills that column's width and
		// height.
		campaignImageView.setLayoutParams(lParams);
		campaignImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		leftScreenLayout.addView(campaignImageView);
		
		if (bannerURL != null) {
			APListImageDownloader.download(bannerURL, campaignImageView, false);
		}
		
		campaignImageView.setOnClickListener(campaignButtonClickListener);
		campaignImageView.setClickable(false);
		
		ImageView divider = new ImageView(this);
		ViewGroup.LayoutParams dParams = new ViewGroup.LayoutParams(1, LayoutParams.FILL_PARENT);
		divider.setLayoutParams(dParams);
		divider.setBackgroundColor(Color.parseColor("#473b36"));
		contentsLayout.addView(divider);
		
		LinearLayout RightScreenLayout = new LinearLayout(this);
		RightScreenLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams rParams = new ViewGroup.LayoutParams((int)(width*0.613), LayoutParams.FILL_PARENT);
		RightScreenLayout.setLayoutParams(rParams);
		RightScreenLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
		contentsLayout.addView(RightScreenLayout);

		TextView campaignTitle = makeTextView(title, 18, 0, Color.parseColor("#685859"), null, Typeface.BOLD, false, TruncateAt.END);
		campaignTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.18)));
		campaignTitle.setGravity(Gravity.CENTER);
		campaignTitle.setPadding(5,(int)(15*densityRate),5,0);
		RightScreenLayout.addView(campaignTitle);
		
        if (description != null && description.length() > 0) {
        	Log.d(TAG, "description : "+ description);
            if (description.contains("<div>")) {
            	description = description.replace("<div>", "<br>");
            }          
            Log.d(TAG, "description : "+ description);
        }
		
        TextView campaignDescription = makeTextView(description, 12, 0, Color.parseColor("#847e7e"), null, Typeface.BOLD, false, TruncateAt.END);
		campaignDescription.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.106)));
		campaignDescription.setGravity(Gravity.CENTER);
		campaignDescription.setPadding(5,(int)(3*densityRate),5,0);
		RightScreenLayout.addView(campaignDescription);

		LinearLayout buttonLayout = new LinearLayout(this);
		ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.161));
		buttonLayout.setLayoutParams(buttonParams);
		buttonLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		campaignButton = new ImageButton(this);
		ViewGroup.LayoutParams imgBtnParam = new ViewGroup.LayoutParams((int)(219*densityRate),(int)(57*densityRate));		
		campaignButton.setLayoutParams(imgBtnParam);
		campaignButton.setScaleType(ImageView.ScaleType.FIT_XY);
		campaignButton.setOnClickListener(campaignButtonClickListener);
		campaignButton.setBackgroundColor(Color.TRANSPARENT);
		campaignButton.setPadding(0,(int)(5*densityRate),0,0);
		
		Bitmap campaignButtonBitmap;
		switch (badgeType) {
		case APConstant.PAGE_TYPE:
		case APConstant.REGISTER_TYPE:
			campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_BEFORE_JOIN_BTN));
			break;
		case APConstant.EXECUTE_TYPE:
		case APConstant.INSTALL_TYPE:
			campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_BEFORE_JOIN_BTN));
			break;
		default:
			campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_BEFORE_JOIN_BTN));
			break;
		}
		campaignButton.setImageBitmap(campaignButtonBitmap);
		campaignButton.setClickable(false);
		buttonLayout.addView(campaignButton);
		RightScreenLayout.addView(buttonLayout);
		
		//Reward Item Notice
		ImageView rewardDescriptionImageView = new ImageView(this);
		ViewGroup.LayoutParams rewardImageParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.0730));
		rewardDescriptionImageView.setLayoutParams(rewardImageParam);
		rewardDescriptionImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		Bitmap rewardImageBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.ITEM_NOTICE));
		rewardDescriptionImageView.setImageBitmap(rewardImageBitmap);
		RightScreenLayout.addView(rewardDescriptionImageView);
		
		//Reward Items
		LinearLayout rewardItemsLayout = new LinearLayout(this);
		ViewGroup.LayoutParams rewardItemsLayoutParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.2510));
		rewardItemsLayout.setLayoutParams(rewardItemsLayoutParam);
		rewardItemsLayout.setGravity(Gravity.CENTER);
		rewardItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		Bitmap bmImg = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.ITEM_BG));
		BitmapDrawable background = new BitmapDrawable(bmImg);
		rewardItemsLayout.setBackgroundDrawable(background);
		
		int itemPadding;
		switch(rewardSize) {
		case 2:
			itemPadding = 41;
			break;
		case 3:
			itemPadding = 44;
			break;
		case 4:
			itemPadding = 18;
			break;
		case 5:
			itemPadding = 10;
			break;
		default:
			itemPadding = 20;
			break;
		}
		
		for(int i=0; i<rewardSize; i++){
			LinearLayout rewardOneLayout = new LinearLayout(this);
			LinearLayout.LayoutParams rewardOneLayoutParam = new LinearLayout.LayoutParams((int)(90*densityRate), LayoutParams.FILL_PARENT);
			if(i != rewardSize - 1){
				rewardOneLayoutParam.setMargins(0,0,(int)(itemPadding*densityRate),0);
			}
			rewardOneLayout.setLayoutParams(rewardOneLayoutParam);
			rewardOneLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			rewardOneLayout.setOrientation(LinearLayout.VERTICAL);
			
			ImageView tempImgView = new ImageView(mContext);
			// Same icon rule as in portrait, taken from the taller 25.1% row. For a usable height
			// of 700 the row is 175 pixels, the icon 87 and its top margin 17.
			LinearLayout.LayoutParams tempImgParam = new LinearLayout.LayoutParams((int)(height * 0.2510* 0.5), (int)(height * 0.2510 * 0.5));
			tempImgParam.setMargins(0,(int)(height * 0.2510 *0.1),0,0);
			tempImgView.setLayoutParams(tempImgParam);
			tempImgView.setId(i);
			tempImgView.setScaleType(ImageView.ScaleType.FIT_XY);
			APListImageDownloader.download(reward.get(i).getImageUrl(), tempImgView, false);
			
			TextView tempTextView = makeTextView(reward.get(i).getName(), 10, 0, Color.parseColor("#322c29"), null, Typeface.BOLD, false, TruncateAt.END);
			LinearLayout.LayoutParams tempTextViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tempTextView.setLayoutParams(tempTextViewParam);
			tempTextView.setGravity(Gravity.CENTER);
			tempTextView.setPadding(0,(int)(height * 0.2510 * 0.057),0,0);
			
			rewardOneLayout.addView(tempImgView);
			rewardOneLayout.addView(tempTextView);
			
			rewardItemsLayout.addView(rewardOneLayout);
		}
		
		RightScreenLayout.addView(rewardItemsLayout);
		
		//CS
		ImageView csDescriptionImageView = new ImageView(this);
		ViewGroup.LayoutParams csDescriptionImageParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.096));
		csDescriptionImageView.setLayoutParams(csDescriptionImageParam);
		csDescriptionImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		Bitmap csImageBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CS_LINK));		
		csDescriptionImageView.setImageBitmap(csImageBitmap);
		RightScreenLayout.addView(csDescriptionImageView);

		csDescriptionImageView.setOnClickListener(csImageClickListener);
	}
	
	/**
	 * Builds the top bar with a list button on the left, an optional logo in the centre and a
	 * close button on the right, plus a test badge when the parsed list data is flagged as test.
	 * Each image comes from an AdPOPcornStyler resource id when that id is non-zero, else from a
	 * PNG bundled on the class path.
	 */
	private LinearLayout makeTopNaviBar() {
		int f_w = width;
		int f_h = height;

		// f_h becomes the longer screen side in both orientations, so the bar's height share is
		// taken from the same length.
		if( width > height ) {
			f_h = width;
		}

		LinearLayout topNaviBar = new LinearLayout(mContext);		
		ViewGroup.LayoutParams naviParams;

		if (isLandscapeMode) {
			naviParams = new ViewGroup.LayoutParams(f_w, (int)(f_h * 0.0787 * densityRate));
		} else {
			naviParams = new ViewGroup.LayoutParams(f_w, (int)(f_h * 0.137 * densityRate));
		}
			
		// The share-based height is capped at 60 units. For example, in portrait with height 1230
		// and densityRate 1, 1230 * 0.137 = 168 is cut to 60; in landscape with width 1280, 1280 *
		// 0.0787 = 100 is also cut to 60.
		if( naviParams.height > 60 * densityRate ) {
			naviParams.height = (int)( 60 * densityRate );
		}
		topNaviBar.setLayoutParams(naviParams);

		RelativeLayout topNaviLayout = new RelativeLayout(mContext);
		Bitmap topBgBitmap = null;
		
		if(AdPOPcornStyler.eventView.BackgroundImage != 0x0)
		{
			topNaviLayout.setBackgroundResource(AdPOPcornStyler.eventView.BackgroundImage);
		}
		else{
			topBgBitmap = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_bg.png"));
		}
		
		if(topBgBitmap != null)
		{
			Drawable d = new BitmapDrawable(topBgBitmap);
			topNaviLayout.setBackgroundDrawable(d);
		}
		
		topNaviLayout.setLayoutParams(new ViewGroup.LayoutParams(f_w, (int)(60*densityRate)));
		topNaviLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView listImageButton = new ImageView(mContext);
		Bitmap listImage = null;
		if(AdPOPcornStyler.eventView.ListButtonImage != 0x0)
		{
			listImageButton.setBackgroundResource(AdPOPcornStyler.eventView.ListButtonImage);
		}
		else{
			listImage = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_adlist_bt_45.png"));
		}
		
		if(listImage != null)
		{
			// Marking the decoded bitmap as high density makes the view scale it as an hdpi image
			// instead of drawing it at raw pixel size.
			listImage.setDensity(DisplayMetrics.DENSITY_HIGH);
			listImageButton.setImageBitmap(listImage);
		}
		
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		listParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		listParams.addRule(RelativeLayout.CENTER_VERTICAL);
		listParams.leftMargin = 5;		
		listImageButton.setLayoutParams(listParams);
		listImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		listImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In popicon mode no list screen is below this page, so a list screen is started
				// (SINGLE_TOP reuses it if it is already on top) and this page closes at once;
				// otherwise the page slides out to reveal the caller.
				if (isPopiconMode) {
					Intent listIntent = new Intent(mContext, ApOfferWallActivity_NT.class).putExtra("adpopcorn_statusbar_h", statusBarHeight)
							.putExtra("adpopcorn_json_list_url", params.getCampaignJsonListUrl())
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(listIntent);
					finish();
				} else {
					finishWithAnimation();
				}
			}
		});
		
		if (!isInlineMode) {
			listImageButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the button and stops its taps, but it keeps its place in the layout.
			listImageButton.setVisibility(View.INVISIBLE);
		}
		
		ImageView adpopcornLogo = new ImageView(mContext);
		// When the styler enables the logo, a null logoUrl falls back to the styler resource or
		// the bundled image, an empty one leaves the view blank, and any other value is
		// downloaded. When the logo is disabled, the empty view is still added to the bar.
		if(AdPOPcornStyler.eventView.EnableLogoImage == AdPOPcornStyler.eventView.ENABLE_LOGO_IMAGE)
		{
			if(logoUrl == null) {
				Bitmap logoImage = null;
				if(AdPOPcornStyler.eventView.LogoImage != 0x0)
				{
					adpopcornLogo.setBackgroundResource(AdPOPcornStyler.eventView.LogoImage);
				}
				else{
					logoImage = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_logo_g35.png"));
				}
				
				if(logoImage != null)
				{		
					adpopcornLogo.setImageBitmap(logoImage);
				}
			} else if (!logoUrl.isEmpty()) {
				APListImageDownloader.download(logoUrl, adpopcornLogo);
			}
			
			adpopcornLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			
			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
			adpopcornLogo.setLayoutParams(logoParams);			
		}
		
		ImageView closeImageButton = new ImageView(mContext);
		Bitmap closeImage = null;
		if(AdPOPcornStyler.eventView.CloseButtonImage != 0x0)
		{
			closeImageButton.setBackgroundResource(AdPOPcornStyler.eventView.CloseButtonImage);
		}
		else{
			closeImage = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_close_bt_45.png"));
		}
		
		if(closeImage != null)
		{
			closeImage.setDensity(DisplayMetrics.DENSITY_HIGH);
			closeImageButton.setImageBitmap(closeImage);
		}
		
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = 5;
		closeImageButton.setLayoutParams(closeParams);
		closeImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing through the top bar tells the caller, through the offerWallFinish flag
				// with RESULT_OK, that its list screen should close too, and ends this page
				// without the slide animation.
				Intent intent = new Intent();
				Bundle extra = new Bundle();
        		extra.putBoolean("offerWallFinish", true);
        		intent.putExtras(extra);
        		
        		setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// ad test image registration
		if (jsonParser != null && jsonParser.isTest()) {
			Log.d(TAG, "isTEST!!");
			
			ImageView testImageButton = new ImageView(this);
			Bitmap testImage = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/test_ad.png"));

			testImage.setDensity(DisplayMetrics.DENSITY_HIGH);
			testImageButton.setImageBitmap(testImage);
			
			RelativeLayout.LayoutParams testParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			testParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			testParams.addRule(RelativeLayout.CENTER_VERTICAL);
			testParams.leftMargin = 30;
			testImageButton.setLayoutParams(testParams);
			testImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
			
			testImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				arg0.setVisibility(View.GONE);
				}
			});		
			topNaviLayout.addView(testImageButton);
		}
		// Children of a RelativeLayout are drawn in the order they are added, so where they
		// overlap the buttons and logo draw above the test badge.
		topNaviLayout.addView(listImageButton);
		topNaviLayout.addView(adpopcornLogo);
		topNaviLayout.addView(closeImageButton);

		topNaviBar.addView(topNaviLayout);
		
		return topNaviBar;
	}
	
	/**
	 * Creates a centred TextView. A null or empty name leaves the text unset, and any other name
	 * is rendered as HTML. The size is in scaled pixels, a maxWidth of 0 means no limit, and a
	 * null typeface with a style asks the platform for the default family in that style.
	 */
	private TextView makeTextView(String name, int size, int maxWidth, int color, Typeface tf, int style, boolean isSingleLine, TruncateAt ellipsize) {
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		if (name != null && name.length() > 0) {
			textView.setText(Html.fromHtml(name));
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		if( maxWidth != 0 ) {
			textView.setMaxWidth(maxWidth);
		}
		textView.setTextColor(color);
		textView.setTypeface(tf, style);
		textView.setSingleLine(isSingleLine);
		textView.setEllipsize(ellipsize);
		return textView;
	}
	
	/**
	 * Opens the support screen for this campaign. Its result comes back in onActivityResult with
	 * request code CS_ACTIVITY and may close this page.
	 */
	OnClickListener csImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent csActivity = new Intent(mContext, ApCSActivity_NT.class);
			csActivity.putExtra("campaignKey", campaignKey);
    		startActivityForResult(csActivity, CS_ACTIVITY);
		}
	};
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch ( requestCode ) {
	        case CS_ACTIVITY:
	        	// The support screen asks this page to close by returning RESULT_OK with
	        	// bridgeFinish set. In popicon mode the list screen is started again so the user
	        	// returns to a list instead of the caller.
	        	if ( resultCode == RESULT_OK ) {
					Bundle extra = data.getExtras();
					boolean bridgeFinish = extra.getBoolean("bridgeFinish", false);
	        		if ( bridgeFinish ) {
	        			finish();
	        			
						if (isPopiconMode) {
							Log.d(TAG, "isPopiconMode : "+ isPopiconMode);
							// offer wall update
							Intent listIntent = new Intent(mContext, ApOfferWallActivity_NT.class).putExtra("adpopcorn_statusbar_h", statusBarHeight)
									.putExtra("adpopcorn_json_list_url", params.getCampaignJsonListUrl())
									.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mContext.startActivity(listIntent);
						}
	        		}
	        		
	        	}
				break;
        }
    }
	
	/**
	 * Shared by the main button and the banner. Before joining, all four known badge types send
	 * the participate request. After joining, event and execute types ask for the reward at once,
	 * while install types first run the POST_CHECK package check until an install has been
	 * confirmed. Unknown badge types do nothing.
	 */
	OnClickListener campaignButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "badgeType = " + badgeType);
			
			if (!isJoined) {
				switch (badgeType) {
				case APConstant.PAGE_TYPE:
				case APConstant.REGISTER_TYPE:
				case APConstant.EXECUTE_TYPE:
				case APConstant.INSTALL_TYPE:
					if (!doingParticipateCampaignTask) {
						new ParticipateCampaignTask(mContext, getParticipateUrl + ptid).execute();
					}
					Log.d(TAG, "campaignJoinButton was clicked.");
					break;
				}
			} else {
				switch (badgeType) {
				case APConstant.PAGE_TYPE:
				case APConstant.REGISTER_TYPE:
				case APConstant.EXECUTE_TYPE:
					if (!doingGetCampaignRewardTask) {
						new GetCampaignRewardTask(mContext, getRewardUrl + ptid).execute();
					}
					Log.d(TAG, "ConfirmRewardButton was clicked.");
					break;
				case APConstant.INSTALL_TYPE:
					if (!isInstallCheckComplete) {
						if (!doingCheckPackageNameTask) {
							new CheckPackageNameTask(mContext, POST_CHECK).execute();
						}
					} else {
						if (!doingGetCampaignRewardTask) {
							new GetCampaignRewardTask(mContext, getRewardUrl + ptid).execute();
						}						
					}
					break;
				}
			}
		}
	};
	
	/**
	 * First request of the page. It fetches the participation state for auth and sets ptid,
	 * userStatus and the button. Every failure path ends in a popup that closes the page, since
	 * without ptid no later request can be built.
	 */
	private class GetParticipationInfoTask extends AsyncTask <String, Object, Void> {		
    	private final String TAG = "GetParticipationInfoTask";
    	private String httpResponseString = "";
    	private String httpurl = "";
    	private Context mContext;
    	private boolean serverTimeout;
    	
    	private GetParticipationInfoTask(Context context, String url) {
    		this.mContext = context;
    		this.httpurl = url;
    		this.serverTimeout = false;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
    		// The same dialog object is reused across runs; its message and style are set again
    		// each time before it is shown.
    		if (preCheckProgDialog == null) {
    			preCheckProgDialog = new ProgressDialog(mContext);
    		}
			preCheckProgDialog.setMessage(jsonParser.loading);
			preCheckProgDialog.setIndeterminate(false);
			preCheckProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			preCheckProgDialog.setCancelable(false);

			try {
				// show() can throw when the activity window is already gone, so the exception is
				// caught to keep the task running.
				preCheckProgDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    	
    	@Override
		protected Void doInBackground(String... strs) {
			try {
				Log.d(TAG, "GetParticipationInfoTask doInBackground");
				Log.d(TAG, "GetParticipationInfoTask url = "+httpurl);
				
		    	HttpClient httpClient = new DefaultHttpClient();
			    HttpGet httpGet = new HttpGet(httpurl);
			    
				HttpParams params = httpClient.getParams();
			    // Connect and read timeouts are both 3000 ms. Only those two timeouts set
			    // serverTimeout; any other failure leaves httpResponseString empty and reaches the
			    // empty-response branch in onPostExecute.
			    HttpConnectionParams.setConnectionTimeout(params, 3000);	
			    HttpConnectionParams.setSoTimeout(params, 3000);
			    
			    HttpResponse httpResponse = httpClient.execute(httpGet);
			    HttpEntity httpEntity = httpResponse.getEntity();
			    
			    httpResponseString = EntityUtils.toString(httpEntity);
			} catch(SocketTimeoutException e) {
				serverTimeout = true;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				serverTimeout = true;
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		    return null;
		}
    	
		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "GetParticipationInfoTask onPostExecute");
			
			if (serverTimeout) {
				if (preCheckProgDialog != null) {
                	preCheckProgDialog.dismiss();
                }				
				csLog.write_cs_log("GetParticipationInfoTask onPost serverTimeout", mContext);
				ShowFailurePopup(jsonParser.error, jsonParser.error_default, true);
			} else {
				if (httpResponseString.length() > 0) {
					try {
						Log.d(TAG, "return string = "+httpResponseString);
						JSONObject jsonObject = new JSONObject(httpResponseString);
						String resultMsg = jsonObject.getString("ResultMsg");
						int resultCode = jsonObject.getInt("ResultCode");
						boolean join_result = jsonObject.getBoolean("Result");
						
						csLog.write_cs_log("GetParticipationInfoTask onPost [result=" + join_result + 
								"][resultCode=" + resultCode +
								"][resultMsg=" + resultMsg + "]", mContext);
						// When Result is true the reply also carries Auth (kept as ptid for later
						// URLs) and Status, which picks the button state below.
						if (join_result == true) {
							ptid = jsonObject.getString("Auth");
							userStatus = jsonObject.getInt("Status");
							
							Bitmap campaignButtonBitmap;
							switch (userStatus) {
							// Status 0: for event campaigns the join image is shown and enabled at
							// once. Execute and install campaigns leave the spinner up and let the
							// PRE_CHECK package check decide, because an app that is already
							// installed cannot join.
							case STATUS_0:
								switch (badgeType) {
								case APConstant.PAGE_TYPE:
								case APConstant.REGISTER_TYPE:
									if (preCheckProgDialog != null) {
					                	preCheckProgDialog.dismiss();
					                }
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_JOIN_BTN));
									campaignButton.setImageBitmap(campaignButtonBitmap);
									campaignButton.setClickable(true);
									campaignImageView.setClickable(true);
									break;
								case APConstant.EXECUTE_TYPE:
								case APConstant.INSTALL_TYPE:
									// If a package check is already running, none is started here,
									// and the spinner and the disabled button stay as they are.
									if (!doingCheckPackageNameTask) {
										new CheckPackageNameTask(mContext, PRE_CHECK).execute();
									}
									break;
								default:
									if (preCheckProgDialog != null) {
					                	preCheckProgDialog.dismiss();
					                }
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_JOIN_BTN));
									campaignButton.setImageBitmap(campaignButtonBitmap);
									campaignButton.setClickable(true);
									campaignImageView.setClickable(true);
									break;
								}
								break;
							// Status 50 marks the user as joined, so taps go to the reward path.
							// The check-state image differs for event, execute and install
							// campaigns.
							case STATUS_50:
								if (preCheckProgDialog != null) {
				                	preCheckProgDialog.dismiss();
				                }
								isJoined = true;
								switch (badgeType) {
								case APConstant.PAGE_TYPE:
								case APConstant.REGISTER_TYPE:
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_CHECK_BTN));
									break;
								case APConstant.EXECUTE_TYPE:
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_EXECUTE_CHECK_BTN));
									break;
								case APConstant.INSTALL_TYPE:
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_INSTALL_CHECK_BTN));
									break;
								default:
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_CHECK_BTN));
									break;
								}
								campaignButton.setImageBitmap(campaignButtonBitmap);
								campaignButton.setClickable(true);
								campaignImageView.setClickable(true);
								break;
							// Status 125 shows the join image again and leaves isJoined false, so
							// the next tap sends a new participate request.
							case STATUS_125:
								if (preCheckProgDialog != null) {
				                	preCheckProgDialog.dismiss();
				                }
								switch (badgeType) {
								case APConstant.PAGE_TYPE:
								case APConstant.REGISTER_TYPE:
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_JOIN_BTN));
									break;
								case APConstant.EXECUTE_TYPE:
								case APConstant.INSTALL_TYPE:
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_JOIN_BTN));
									break;
								default:
									campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_JOIN_BTN));
									break;
								}
								campaignButton.setImageBitmap(campaignButtonBitmap);
								campaignButton.setClickable(true);
								campaignImageView.setClickable(true);
								break;
							// Any other status only removes the spinner; the button and banner
							// stay disabled, so the page cannot start a join or a claim.
							default:
								if (preCheckProgDialog != null) {
				                	preCheckProgDialog.dismiss();
				                }
								break;
							}								
						} else {
							if (preCheckProgDialog != null) {
			                	preCheckProgDialog.dismiss();
			                }
							
                        	// Result code 2000 gets a dedicated message; every other refusal shows
                        	// the generic server error. Both close the page when dismissed.
                        	if (resultCode == 2000) {
                        		ShowFailurePopup(jsonParser.error, jsonParser.error_campaign_complete_msg, true); // campaign complete
                        	} else {
                        		ShowFailurePopup(jsonParser.error, jsonParser.server_error_has_occurred, true);
                        	}
						}
						
					} catch (JSONException e) {
						if (preCheckProgDialog != null) {
		                	preCheckProgDialog.dismiss();
		                }
						ShowFailurePopup(jsonParser.checking, jsonParser.error, true);
						e.printStackTrace();
					}
					
				} else { // empty response
					if (preCheckProgDialog != null) {
	                	preCheckProgDialog.dismiss();
	                }
					csLog.write_cs_log("GetParticipationInfoTask onPost httpResponseString's length is zero", mContext);
					ShowFailurePopup(jsonParser.checking, jsonParser.error_network_connection, true);
				}
			}
		}
	}
	
	/**
	 * Shows an alert whose only button, or the back key, dismisses it; activityFinish decides
	 * whether the page then slides out. The key listener returns true for every key, so other keys
	 * are consumed without closing the alert.
	 */
	private void ShowFailurePopup(String title, String description, final boolean activityFinish){
		AlertDialog.Builder showMessageAlert = new AlertDialog.Builder(mContext);
		showMessageAlert.setTitle(title);
		showMessageAlert.setMessage(description);
		showMessageAlert.setCancelable(true);
		showMessageAlert.setNegativeButton(jsonParser.error_alert_close_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (activityFinish) {
					finishWithAnimation();
				}
			}
		});
		
		showMessageAlert.setOnKeyListener(new OnKeyListener () {
			@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			if (keyCode == KeyEvent.KEYCODE_BACK) {
    				dialog.dismiss();
    				if (activityFinish) {
						finishWithAnimation();
					}
    			}
    			return true;
        	}        	
        });
		// Building and showing the alert can throw when the activity window is gone; the exception
		// is caught so the calling task does not crash.
		try{
			showMessageAlert.show();
		}catch(Exception e){e.printStackTrace();};
	}
	
	/**
	 * Offered when the server or the package check finds no completed participation. The negative
	 * button repeats the participate request (reopening the campaign), and the positive button
	 * repeats the same reward or install check that campaignButtonClickListener runs after
	 * joining.
	 */
	private void ShowRetryPopup(){		
		AlertDialog.Builder showMessageAlert = new AlertDialog.Builder(mContext);		
		showMessageAlert.setTitle(jsonParser.participate_check);
		showMessageAlert.setMessage(jsonParser.no_history_about_participation);
		showMessageAlert.setCancelable(true);
		showMessageAlert.setNegativeButton(jsonParser.go_to_campaign_page, new DialogInterface.OnClickListener() {
			@Override
    		public void onClick(DialogInterface dialog, int which) {
    			switch (badgeType) {
				case APConstant.PAGE_TYPE:
				case APConstant.REGISTER_TYPE:
				case APConstant.EXECUTE_TYPE:
				case APConstant.INSTALL_TYPE:
					if (!doingParticipateCampaignTask) {
						new ParticipateCampaignTask(mContext, getParticipateUrl + ptid).execute();
					}					
					Log.d(TAG, "campaignJoinButton was clicked.");
					break;
				}
    		}
    	});
		
		showMessageAlert.setPositiveButton(jsonParser.check_again, new DialogInterface.OnClickListener() {
			@Override
    		public void onClick(DialogInterface dialog, int which) {
    			switch (badgeType) {
				case APConstant.PAGE_TYPE:
				case APConstant.REGISTER_TYPE:
				case APConstant.EXECUTE_TYPE:
					if (!doingGetCampaignRewardTask) {
						new GetCampaignRewardTask(mContext, getRewardUrl + ptid).execute();
					}					
					Log.d(TAG, "ConfirmRewardButton was clicked.");
					break;
				case APConstant.INSTALL_TYPE:
					if (!isInstallCheckComplete) {
						if (!doingCheckPackageNameTask) {
							new CheckPackageNameTask(mContext, POST_CHECK).execute();
						}
					} else {
						if (!doingGetCampaignRewardTask) {
							new GetCampaignRewardTask(mContext, getRewardUrl + ptid).execute();
						}						
					}
					break;
				}
    			dialog.dismiss();
    		}
    	});		
		try{
			showMessageAlert.show();
		}catch(Exception e){e.printStackTrace();};
	}
	
	/**
	 * Builds the reward popup: a background, a pulsing gift box and a button that starts the spin.
	 * It is called after a granted reward and again from onResume when the spin was interrupted.
	 * In that second case the old dialog is dismissed and the spin restarts at once, without
	 * waiting for a tap.
	 */
	public void ShowSuccessPopup(){
		if(dialog != null && onPauseWithAnimating)
			dialog.dismiss();
		
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		
		if (isLandscapeMode) {
			wmlp.y = 0;
		} else {
			// In portrait the popup is pushed down from the top by 8% of the usable height times
			// densityRate; for height 1230 and densityRate 1 that is 98 pixels.
			wmlp.y = (int)(height*0.08*densityRate);
		}
		
		dialog.getWindow().setAttributes(wmlp);
		
		container = new FrameLayout(this);
		FrameLayout.LayoutParams containerParam = 
				new FrameLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,	
						LinearLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER
				);
		container.setLayoutParams(containerParam);
		container.setBackgroundColor(Color.TRANSPARENT);
		
		rewardPopupBgImageView = new ImageView(this);
		ViewGroup.LayoutParams rewardPopupBgImageParam = new ViewGroup.LayoutParams((int)(407*densityRate), (int)(366*densityRate));
		rewardPopupBgImageView.setLayoutParams(rewardPopupBgImageParam);
		rewardPopupBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		Bitmap rewardPopupBgBeforeClickBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.RWD_POPUP_BG_01));
		rewardPopupBgImageView.setImageBitmap(rewardPopupBgBeforeClickBitmap);
		container.addView(rewardPopupBgImageView);
		
		giftBoxImageView = new ImageView(this);
		FrameLayout.LayoutParams imgViewParam;
		imgViewParam = new FrameLayout.LayoutParams((int)(100*densityRate), (int)(100*densityRate), Gravity.CENTER_HORIZONTAL);
		imgViewParam.setMargins(0,(int)(105*densityRate),0,0);				
		giftBoxImageView.setLayoutParams(imgViewParam);
		giftBoxImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		Bitmap giftBoxBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.GIFT_BOX));
		giftBoxImageView.setImageBitmap(giftBoxBitmap);
		
		// Pulses the gift box between 100% and 150% around its centre, 300 ms per cycle, until the
		// spin button cancels it.
		final Animation giftBoxAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		giftBoxAnimation.setDuration(300);
		giftBoxAnimation.setRepeatCount(Animation.INFINITE);
		giftBoxImageView.startAnimation(giftBoxAnimation);		
		container.addView(giftBoxImageView);
		
		giftPopupBeforeClickButtonLayout = new LinearLayout(mContext);
		FrameLayout.LayoutParams giftPopupBeforeClickLayoutParam = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,	
				LinearLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL
		);
		giftPopupBeforeClickButtonLayout.setLayoutParams(giftPopupBeforeClickLayoutParam);
		giftPopupBeforeClickButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		giftPopupBeforeClickButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		// Each popup layer is a full-width FrameLayout child, so top padding places it vertically:
		// the button row starts 261 units down, below the gift box at 105.
		giftPopupBeforeClickButtonLayout.setPadding(0, (int)(261*densityRate), 0, 0);
		
		ImageButton giftPopupBeforeClickButton = new ImageButton(this);
		LinearLayout.LayoutParams giftPopupBeforeClickParam = new LinearLayout.LayoutParams(
				(int)(346*densityRate),
				(int)(59*densityRate),
				1.0f
		);
		giftPopupBeforeClickButton.setLayoutParams(giftPopupBeforeClickParam);
		giftPopupBeforeClickButton.setScaleType(ImageView.ScaleType.FIT_XY);
		giftPopupBeforeClickButton.setBackgroundColor(Color.TRANSPARENT);
		giftPopupBeforeClickButton.setPadding(0, 0, 0, 0);		
		Bitmap giftPopupBeforeClickButtonBitmap;
		giftPopupBeforeClickButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.RWD_LOT_BTN));
		giftPopupBeforeClickButton.setImageBitmap(giftPopupBeforeClickButtonBitmap);
		giftPopupBeforeClickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				giftBoxAnimation.cancel();
				rotateSlot();				
			}
		});

		giftPopupBeforeClickButtonLayout.addView(giftPopupBeforeClickButton);
		container.addView(giftPopupBeforeClickButtonLayout);
		
		dialog.setContentView(container);
		dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new OnKeyListener () {
				@Override
	    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			if (keyCode == KeyEvent.KEYCODE_BACK) {
	    				dialog.dismiss();
	    				finishWithAnimation();
	    			}
	    			return true;
	        	}        	
	        });
		try{
			// When returning from an interrupted spin, the popup skips the tap and runs rotateSlot
			// straight away, then clears the flag so the next onResume does not repeat it.
			if(onPauseWithAnimating){
				dialog.show();
				
				giftBoxAnimation.cancel();
				rotateSlot();
				onPauseWithAnimating = false;
			}
			else
				dialog.show();
		}catch(Exception e){
			// When the dialog cannot be shown, the reward is still reported with a short toast.
			Toast.makeText(this, jsonParser.reward_obatain_success , Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Spin state. mCount is the number of flips left, mFactor the per-flip slow-down in ms, mSpeed
	 * the current flip duration and delay, and mAnimating is true from the spin's start until
	 * animationFinish runs.
	 */
	private int mCount, mFactor, mSpeed;
	private boolean mAnimating;
	private ViewFlipper mViewFlipper;
	
	/**
	 * One spin step. It flips once, then reschedules itself after the new mSpeed; after the last
	 * flip it posts animationFinish with one more mFactor of delay, which lets the last slide end
	 * first.
	 */
	private Runnable slot = new Runnable() {
		@Override
		public void run() {
			up();
			if (mCount < 1) {
				Handler h = new Handler();
				h.postDelayed(animationFinish, mSpeed+mFactor);
			} else {
				Handler h = new Handler();
				h.postDelayed(slot, mSpeed);
			}
		}
	};
	
	/**
	 * Finds the won item in the reward list and either shows it at once or spins through all items
	 * and stops on it. Integration version 7 and above match the granted Quantity; older versions
	 * match the ItemKey. A match replaces rewardUrl and rewardName with that list item's values.
	 */
	private void rotateSlot() {
		// Removing the spin button first means the popup cannot start a second spin.
		container.removeView( giftPopupBeforeClickButtonLayout );
		
		selectedItemNum = -1;

		for(int i = 0;  i < rewardSize; i++){
			if(jsonParser.getIntegrationVersion() >= 7){
				if(reward.get(i).getQuantity().equals(quantity)){
					selectedItemNum = i;
					rewardUrl = reward.get(i).getImageUrl();
					rewardName = reward.get(i).getName();
					break;
				}
			}
			else{
				if(reward.get(i).getItemKey().equals(itemKey)){
					selectedItemNum = i;
					rewardUrl = reward.get(i).getImageUrl();
					rewardName = reward.get(i).getName();
					break;
				}
			}
		}
		
		// With no match, the image URL from the reward reply is shown directly without spinning;
		// the same happens for a single item, where there is nothing to spin through.
		if(selectedItemNum == -1){
			APListImageDownloader.download(rewardUrl, giftBoxImageView, false);
			afterAnimation();
		}		
		else if(rewardSize == 1) {
			APListImageDownloader.download(rewardUrl, giftBoxImageView, false);
			afterAnimation();
		} else {
			// The gift box is cleared so that only the flipper, placed at the same 100x100 spot
			// and 105-unit margin, is visible during the spin.
			giftBoxImageView.setImageBitmap(null);
			
			mViewFlipper = new ViewFlipper(mContext);
			FrameLayout.LayoutParams mViewFlipperParam;
			mViewFlipperParam = new FrameLayout.LayoutParams((int)(100*densityRate), (int)(100*densityRate), Gravity.CENTER_HORIZONTAL);
			mViewFlipperParam.setMargins(0,(int)(105*densityRate),0,0);
			mViewFlipper.setLayoutParams(mViewFlipperParam);
			
			for(int i = 0; i < rewardSize; i++){
				LinearLayout tempLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams tempLayoutParam = new LinearLayout.LayoutParams((int)(100*densityRate), (int)(100*densityRate));
				tempLayout.setLayoutParams(tempLayoutParam);
				
				ImageView tempImgView = new ImageView(mContext);
				LinearLayout.LayoutParams tempImgParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				tempImgView.setLayoutParams(tempImgParam);
				tempImgView.setScaleType(ImageView.ScaleType.FIT_XY);
				APListImageDownloader.download(reward.get(i).getImageUrl(), tempImgView, false);

				tempLayout.addView(tempImgView);
				mViewFlipper.addView(tempLayout);
			}
			
			container.addView(mViewFlipper);
			
			try {
				if (mAnimating == false) {
					mAnimating = true;
					// The flip count ends on the won item: two full rounds plus its index,
					// starting from page 0. For three items with index 1, mCount is 7 and mFactor
					// 180 / 7 = 25. Each flip adds 25 ms, so the flips take 50, 75 and so on up to
					// 200 ms, stopping on page 7 mod 3 = 1, and the finish is posted 225 ms after
					// the last step.
					mCount = selectedItemNum + rewardSize*2;
					mFactor = 180 / mCount;
					mSpeed = mFactor;				
					Handler h = new Handler();
					h.postDelayed(slot, mSpeed);				
				}
			} catch (ArithmeticException e) {
				mAnimating = false;
			}
		}
	}
	
	/**
	 * Runs on the main looper after the last flip and hands the final step to giftboxHandler,
	 * which calls afterAnimation.
	 */
	private Runnable animationFinish = new Runnable() {
		@Override
		public void run() {
			mAnimating = false;
			giftboxHandler.sendMessage(Message.obtain(giftboxHandler, ANIMATION_FINISH));
		}
	};
	
	private Handler giftboxHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATION_FINISH:
				afterAnimation();
				break;
			}
		}
	};

	/**
	 * Advances the flipper one page with a slide-up, after lengthening this step's duration by
	 * mFactor so that each flip is slower than the one before.
	 */
	private void up() {
		mCount--;
		mSpeed = mSpeed + mFactor;
		
		Animation inFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		inFromBottom.setDuration(mSpeed);
		Animation outToTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1f);
		outToTop.setInterpolator(new AccelerateInterpolator());
		outToTop.setDuration(mSpeed);
		
		mViewFlipper.clearAnimation();
		mViewFlipper.setInAnimation(inFromBottom);
		mViewFlipper.setOutAnimation(outToTop);

		// After the last page, the flipper jumps back to page 0 instead of calling showNext,
		// keeping the page index equal to the flip count modulo rewardSize, which the count in
		// rotateSlot depends on.
		if(mViewFlipper.getDisplayedChild() == rewardSize - 1){
			mViewFlipper.setDisplayedChild(0);
		}else
		mViewFlipper.showNext();
	}
	
	/**
	 * Turns the popup into its result state. It moves the window, enlarges the background from 366
	 * to 465 units with the second image, lowers the gift box to 118 units and adds the won-item
	 * text, the info line and a row with the close and more buttons.
	 */
	private void afterAnimation() {
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		
		if(isLandscapeMode){
			// In landscape the window sits at y -1, right at the top; in portrait it moves to 7.5%
			// of the usable height times densityRate, slightly higher than the 8% used before the
			// spin.
			wmlp.y = -1;
		}else{
			wmlp.y = (int)(height*0.075*densityRate);
		}
		
		dialog.getWindow().setAttributes(wmlp);
		
		FrameLayout.LayoutParams imgViewParam = (FrameLayout.LayoutParams) giftBoxImageView.getLayoutParams();
		imgViewParam.setMargins(0,(int)(118*densityRate),0,0);
		giftBoxImageView.setLayoutParams(imgViewParam);
		
		ViewGroup.LayoutParams rewardPopupBgImageParam = rewardPopupBgImageView.getLayoutParams();
		rewardPopupBgImageParam.width = (int)(407*densityRate);
		rewardPopupBgImageParam.height = (int)(465*densityRate);
		
		rewardPopupBgImageView.setLayoutParams(rewardPopupBgImageParam);
		
		Bitmap rewardPopupBgAfterClickBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.RWD_POPUP_BG_02));
		rewardPopupBgImageView.setImageBitmap(rewardPopupBgAfterClickBitmap);
		
		// The localized item_obtain text is a format pattern that receives the won item's name.
		String getItemText = String.format(jsonParser.item_obtain, rewardName);
		TextView getItemDescriptionTextView = makeTextView(getItemText, 18, 0, Color.parseColor("#41332a"), null, Typeface.NORMAL, false, TruncateAt.END);
		FrameLayout.LayoutParams getItemDescriptionParam = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL
		);
		getItemDescriptionTextView.setLayoutParams(getItemDescriptionParam);
		getItemDescriptionTextView.setGravity(Gravity.CENTER);
		getItemDescriptionTextView.setPadding(0, (int)(280*densityRate), 0, 0);
		container.addView(getItemDescriptionTextView);
		
		String networkInfoText = jsonParser.get_reward_info_text;
		TextView networkInfoTextView = makeTextView(networkInfoText, 11, 0, Color.parseColor("#6f3f45"), null, Typeface.NORMAL, false, TruncateAt.END);
		FrameLayout.LayoutParams networkInfoParam = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL
		);
		networkInfoTextView.setLayoutParams(networkInfoParam);
		networkInfoTextView.setGravity(Gravity.CENTER);
		networkInfoTextView.setPadding(0, (int)(322*densityRate), 0, 0);
		container.addView(networkInfoTextView);
		
		LinearLayout giftPopupAfterClickButtonLayout = new LinearLayout(mContext);
		FrameLayout.LayoutParams giftPopupAfterClickParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				Gravity.CENTER_HORIZONTAL
		);
		giftPopupAfterClickButtonLayout.setLayoutParams(giftPopupAfterClickParams);
		giftPopupAfterClickButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		giftPopupAfterClickButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		giftPopupAfterClickButtonLayout.setPadding(0, (int)(375*densityRate), 0, 0);
		
		ImageButton giftPopupAfterClickCloseButton = new ImageButton(mContext);
		LinearLayout.LayoutParams giftPopupAfterClickCloseParam = new LinearLayout.LayoutParams(
				(int)(116*densityRate),
				(int)(54*densityRate),
				1.0f
		);
		giftPopupAfterClickCloseButton.setLayoutParams(giftPopupAfterClickCloseParam);
		giftPopupAfterClickCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
		giftPopupAfterClickCloseButton.setBackgroundColor(Color.TRANSPARENT);
		giftPopupAfterClickCloseButton.setPadding(0, 0, (int)(2*densityRate), 0);
		
		Bitmap giftPopupAfterClickCloseButtonBitmap;
		giftPopupAfterClickCloseButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.RWD_CLOSE_BTN));
		giftPopupAfterClickCloseButton.setImageBitmap(giftPopupAfterClickCloseButtonBitmap);
		// Closing the result popup returns RESULT_OK with offerWallFinish to the caller and ends
		// this page without the slide.
		giftPopupAfterClickCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent();
				Bundle extra = new Bundle();
        		extra.putBoolean("offerWallFinish", true);
        		intent.putExtras(extra);
				
        		setResult(Activity.RESULT_OK, intent);
        		finish();
			}
		});

		giftPopupAfterClickButtonLayout.addView(giftPopupAfterClickCloseButton);
		
		ImageButton giftPopupAfterClickMoreButton = new ImageButton(mContext);
		LinearLayout.LayoutParams giftPopupAfterClickMoreParam = new LinearLayout.LayoutParams(
				(int)(217*densityRate),
				(int)(54*densityRate),
				1.0f
		);
		giftPopupAfterClickMoreButton.setLayoutParams(giftPopupAfterClickMoreParam);
		giftPopupAfterClickMoreButton.setScaleType(ImageView.ScaleType.FIT_XY);
		giftPopupAfterClickMoreButton.setBackgroundColor(Color.TRANSPARENT);
		giftPopupAfterClickMoreButton.setPadding(0, 0, 0, 0);
		
		Bitmap giftPopupAfterClickMoreButtonBitmap;
		giftPopupAfterClickMoreButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.RWD_MORE_BTN));
		giftPopupAfterClickMoreButton.setImageBitmap(giftPopupAfterClickMoreButtonBitmap);
		// The more button leads back to the campaign list: in popicon mode it starts a new list
		// screen and passes the orientation, otherwise the page slides out to reveal the caller's
		// list.
		giftPopupAfterClickMoreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (isPopiconMode) {
					// offer wall update
					Intent listIntent = new Intent(mContext, ApOfferWallActivity_NT.class)
							.putExtra("adpopcorn_statusbar_h", statusBarHeight)
							.putExtra("adpopcorn_json_list_url", params.getCampaignJsonListUrl())
							.putExtra("isLandscapeMode", isLandscapeMode)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(listIntent);
					
					finish();
				} else {
					finishWithAnimation();
				}
			}
		});

		giftPopupAfterClickButtonLayout.addView(giftPopupAfterClickMoreButton);
		container.addView(giftPopupAfterClickButtonLayout);
	}
	
	/**
	 * Slides the root right by the screen width over 500 ms and finishes the activity when the
	 * animation ends. The isFinishing guard makes a second call do nothing while the first slide
	 * is still running.
	 */
	public void finishWithAnimation(){
		if (!isFinishing) {
			isFinishing = true;
			
			TranslateAnimation animOut = new TranslateAnimation(
			0, width, 0, 0);
			animOut.setDuration(500);
			animOut.setFillAfter(false);
			animOut.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
				}
			});
			
			BridgeRootLayout.startAnimation(animOut);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the slide-out instead of finishing at once.
		Log.d(TAG, "onBackPressed : native bridge page activity");
		finishWithAnimation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy : native bridge page activity");
		
		// The closed-page callback is skipped in an instance recreated from saved state, which
		// finished in onCreate without showing a page.
		csLog.write_cs_log("close native bridge", mContext);
		
		if (!app_restart) {			
			AdPOPcornSDK.onClosedAdPage();
		}
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		Log.d(TAG, "onPause, mAnimating = " + mAnimating);
		
		// Only a running spin is recorded; a pause at any other time leaves the page as it is on
		// resume.
		if(mAnimating) {
			onPauseWithAnimating = true;
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		Log.d(TAG, "onResume, onPauseWithAnimating = " + onPauseWithAnimating);
		
		if (onPauseWithAnimating) {
			ShowSuccessPopup();
		}
	}

	/**
	 * Asks the server for the reward of ptid. A granted reward fills the reward fields, shows the
	 * popup and reports completion; a refusal offers a retry; a network failure shows an error but
	 * leaves the page open so the user can tap again.
	 */
	public class GetCampaignRewardTask extends AsyncTask <String, Object, Void> {
    	private final String TAG = "GetCampaignRewardTask";
    	private String httpResponseString = "";
    	private String httpurl = "";
    	private Context mContext;
    	private boolean serverTimeout;
    	
    	public GetCampaignRewardTask(Context context, String url) {
    		this.mContext = context;
    		this.httpurl = url;
    		this.serverTimeout = false;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            doingGetCampaignRewardTask = true;
    		// Install campaigns reach this task through the package check and
    		// InstallationSuccessTask, which already show postCheckProgDialog, so no spinner is
    		// shown here; onPostExecute still dismisses that shared dialog and ends the whole
    		// chain.
    		if (badgeType != APConstant.INSTALL_TYPE) {
    			if (postCheckProgDialog == null) {
        			postCheckProgDialog = new ProgressDialog(mContext);
        		}
    			postCheckProgDialog.setMessage(jsonParser.loading);
    			postCheckProgDialog.setIndeterminate(false);
    			postCheckProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    			postCheckProgDialog.setCancelable(false);
    			
    			try {
    				postCheckProgDialog.show();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
        }
    	
		@Override
		protected Void doInBackground(String... strs) {
			try {
				Log.d(TAG, "GetCampaignRewardTask doInBackground");
				Log.d(TAG, "GetCampaignRewardTask url = "+httpurl);
				
		    	HttpClient httpClient = new DefaultHttpClient();
			    HttpGet httpGet = new HttpGet(httpurl);
			    
				HttpParams params = httpClient.getParams();
			    HttpConnectionParams.setConnectionTimeout(params, 3000);	
			    HttpConnectionParams.setSoTimeout(params, 3000);
			    
			    HttpResponse httpResponse = httpClient.execute(httpGet);
			    HttpEntity httpEntity = httpResponse.getEntity();
			    
			    httpResponseString = EntityUtils.toString(httpEntity);
			}catch(SocketTimeoutException e){
				serverTimeout = true;
				e.printStackTrace();
			}
			catch (ConnectTimeoutException e) {
				serverTimeout = true;
				e.printStackTrace();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		    return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			doingGetCampaignRewardTask = false;
			Log.d(TAG, "GetCampaignRewardTask onPostExecute");
			if (postCheckProgDialog != null) {
            	postCheckProgDialog.dismiss();
            }
			
			if (serverTimeout) {
				csLog.write_cs_log("GetCampaignRewardTask onPost serverTimeout", mContext);
				// A timeout leaves the page open (false) so the user can tap again; only malformed
				// JSON closes it.
				ShowFailurePopup(jsonParser.error, jsonParser.error_default, false);
			} else {
				if (httpResponseString.length() > 0) {
					try {
						Log.d(TAG, "return string = "+httpResponseString);
						JSONObject jsonObject = new JSONObject(httpResponseString);
						boolean confirm_result = jsonObject.getBoolean("Result");
						String resultCode = jsonObject.getString("ResultCode");
						String resultMsg = jsonObject.getString("ResultMsg");
						
						csLog.write_cs_log("GetCampaignRewardTask onPost [result=" + confirm_result + 
								"][resultCode=" + resultCode +
								"][resultMsg=" + resultMsg + "]", mContext);
						
						if(confirm_result){
							JSONObject cObject = jsonObject.getJSONObject("Item");
							rewardUrl = cObject.getString("ImageURL");
							rewardName = cObject.getString("ItemName");
							itemKey = cObject.getString("ItemKey");
							quantity = cObject.getString("Quantity");
							csLog.write_cs_log("GetCampaignRewardTask Result=true [rewardName="+rewardName+"]", mContext);
							
							// The popup is built before the completion callback, so the reward
							// fields it reads are already set from this reply.
							ShowSuccessPopup();
							AdPOPcornSDK.onCompletedEvent();
						} else {
							ShowRetryPopup();
						}
					} catch (JSONException e) {
						csLog.write_cs_log("GetCampaignRewardTask onPost httpResponseString's length is zero", mContext);
						ShowFailurePopup(jsonParser.checking, jsonParser.error, true);
						e.printStackTrace();
					}					
				} else { // if httpResponseString.length() is zero. invalid response
					ShowFailurePopup(jsonParser.checking, jsonParser.error_network_connection, false);
				}
			}			
		}
	}
	
	/**
	 * Registers the user for the campaign. On success it stores ptid and userStatus, sets
	 * isJoined, opens RedirectURL with ACTION_VIEW and switches the button to the check-state
	 * image; a refusal shows the server's message and closes the page.
	 */
	public class ParticipateCampaignTask extends AsyncTask <String, Object, Void> {
    	private final String TAG = "ParticipateCampaignTask";
    	private String httpResponseString = "";
    	private String httpurl = "";
    	private Context mContext;
    	private boolean serverTimeout;
    	
    	public ParticipateCampaignTask(Context context, String url) {
    		this.mContext = context;
    		this.httpurl = url;
    		this.serverTimeout = false;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            doingParticipateCampaignTask = true;
    		if (participateProgDailog == null) {
    			participateProgDailog = new ProgressDialog(mContext);
    		}
			participateProgDailog.setMessage(jsonParser.loading);
			participateProgDailog.setIndeterminate(false);
			participateProgDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			participateProgDailog.setCancelable(false);
			
			try {
				participateProgDailog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    	
		@Override
		protected Void doInBackground(String... strs) {
			try {
				Log.d(TAG, "ParticipateCampaignTask doInBackground");
				Log.d(TAG, "ParticipateCampaignTask url = "+httpurl);
				
		    	HttpClient httpClient = new DefaultHttpClient();
			    HttpGet httpGet = new HttpGet(httpurl);
			    
				HttpParams params = httpClient.getParams();
			    HttpConnectionParams.setConnectionTimeout(params, 3000);	
			    HttpConnectionParams.setSoTimeout(params, 3000);
			    
			    HttpResponse httpResponse = httpClient.execute(httpGet);
			    HttpEntity httpEntity = httpResponse.getEntity();
			    
			    httpResponseString = EntityUtils.toString(httpEntity);
			} catch(SocketTimeoutException e){
				serverTimeout = true;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				serverTimeout = true;
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		    return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			doingParticipateCampaignTask = false;
			Log.d(TAG, "ParticipateCampaignTask onPostExecute");			
			Handler h = new Handler();
			// The spinner stays up for another 500 ms after the reply, while the redirect target
			// is being opened.
			h.postDelayed(dismaissParticipateProgDailog, 500);
			
			if (serverTimeout) {
				csLog.write_cs_log("ParticipateCampaignTask onPost serverTimout", mContext);
				ShowFailurePopup(jsonParser.error, jsonParser.error_default, false);
			} else {
				if (httpResponseString.length() > 0) {
					try {
						Log.d(TAG, "return string = "+httpResponseString);
						JSONObject jsonObject = new JSONObject(httpResponseString);
						boolean join_result = jsonObject.getBoolean("Result");
						String resultCode = jsonObject.getString("ResultCode");
						String resultMsg = jsonObject.getString("ResultMsg");
						redirectURL = jsonObject.getString("RedirectURL");
						
						csLog.write_cs_log("ParticipateCampaignTask onPost [result=" + join_result + 
								"][resultCode=" + resultCode +
								"][resultMsg=" + resultMsg + "]", mContext);
						
						if (join_result) {
							Log.d(TAG, "join successfully, redirectURL = "+redirectURL);
							isJoined = true;
							ptid = jsonObject.getString("Auth");
							userStatus = jsonObject.getInt("Status");

							Intent joinCampaign = new Intent(Intent.ACTION_VIEW);
							Uri redirectUri = Uri.parse(redirectURL);
							joinCampaign.setData(redirectUri);
							
							try {
								mContext.startActivity(joinCampaign);								
							} catch (Exception e) {
								ShowFailurePopup(jsonParser.participate_check, jsonParser.ivalid_redirect_url, true);
								e.printStackTrace();
							}								

							Bitmap campaignButtonBitmap;
							switch (badgeType) {
							case APConstant.PAGE_TYPE:
							case APConstant.REGISTER_TYPE:
								campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_CHECK_BTN));
								break;
							case APConstant.EXECUTE_TYPE:
								campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_EXECUTE_CHECK_BTN));
								break;
							case APConstant.INSTALL_TYPE:
								campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_INSTALL_CHECK_BTN));
								break;
							default:
								campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_CHECK_BTN));
								break;
							}
							// The new image is set on an already enabled button, so the next tap
							// follows the joined path in campaignButtonClickListener.
							campaignButton.setImageBitmap(campaignButtonBitmap);
						} else {
							ShowFailurePopup(jsonParser.participate_check, resultMsg, true);
						}												
					} catch (JSONException e) {
						ShowFailurePopup(jsonParser.checking, jsonParser.error, true);
						e.printStackTrace();
					}					
				} else { // empty response
					csLog.write_cs_log("ParticipateCampaignTask onPost httpResponseString's length is zero ", mContext);
					ShowFailurePopup(jsonParser.checking, jsonParser.error_network_connection, false);						
				}
			}
		}
	}
	
	private Runnable dismaissParticipateProgDailog = new Runnable(){
		@Override
		public void run(){
			if(participateProgDailog != null)
				participateProgDailog.dismiss();
		}
	};

	/**
	 * Checks whether the campaign's packageName is among the installed non-system apps. A null
	 * name or "default_schema" counts as not installed, and a failure to read the package list
	 * goes to the error path. PRE_CHECK decides whether joining is allowed; POST_CHECK decides
	 * whether the install can be reported.
	 */
	public class CheckPackageNameTask extends AsyncTask <String, Object, Void> {
    	private Context mContext;
    	private boolean packageCheckException;
    	private boolean retVal;
    	private int type;
    	
    	public CheckPackageNameTask(Context context, int type) {
    		this.mContext = context;
    		this.retVal = false;
    		this.type = type;
    		this.packageCheckException = false;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            doingCheckPackageNameTask = true;
    		if (type == POST_CHECK) {
		    	if (postCheckProgDialog == null) {
	    			postCheckProgDialog = new ProgressDialog(mContext);
	    		}
				postCheckProgDialog.setMessage(jsonParser.loading);
				postCheckProgDialog.setIndeterminate(false);
				postCheckProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				postCheckProgDialog.setCancelable(false);
				
				try {
					postCheckProgDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    	
		@Override
		protected Void doInBackground(String... strs) {
			Log.d(TAG, "PACKAGE_NAME =" + packageName);
			
			if ( packageName == null || packageName.equals("default_schema") ) {
				return null;
			}
			
			List<ApplicationInfo> installedAppList;
			
			try{
				// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their
				// data, so such a package can count as installed here.
				installedAppList = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				if ( installedAppList == null ) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				packageCheckException = true;
				return null;
			}
			
			// only non-system apps count as installed
			for (ApplicationInfo appInfo : installedAppList) {
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
				if ( appInfo.packageName.equals(packageName) ) {
					retVal = true;
					break;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			doingCheckPackageNameTask = false;
			// When reading the package list failed, the type is not consulted, so both shared
			// spinners are dismissed before the error popup closes the page.
			if (packageCheckException) {
				if (preCheckProgDialog != null) {
                	preCheckProgDialog.dismiss();
                }
				if (postCheckProgDialog != null) {
                	postCheckProgDialog.dismiss();
                }				
				ShowFailurePopup(jsonParser.error, jsonParser.error_default, true);
			} else {
			    switch (type) {
				    case PRE_CHECK:
				    	if (preCheckProgDialog != null) {
		                	preCheckProgDialog.dismiss();
		                }
			    		// An app that is already installed cannot join this campaign, so the page
			    		// closes after the notice; otherwise the install-campaign join image is
			    		// shown and the button and banner are enabled.
			    		if (retVal) {
							ShowFailurePopup(jsonParser.participate_check, jsonParser.error_already_install, true);
						} else {
							Bitmap campaignButtonBitmap = null;
							switch (badgeType) {
							case APConstant.PAGE_TYPE:
							case APConstant.REGISTER_TYPE:
								campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_JOIN_BTN));
								break;
							case APConstant.EXECUTE_TYPE:
							case APConstant.INSTALL_TYPE:
								campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CPI_JOIN_BTN));
								break;
							default:
								campaignButtonBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(APConstant.BRG_IMG.EVENT_JOIN_BTN));
								break;
							}
							campaignButton.setImageBitmap(campaignButtonBitmap);
							campaignButton.setClickable(true);
							campaignImageView.setClickable(true);
						}
				    	break;
				    case POST_CHECK:
				    	if (retVal) {
				    		// An install is reported only when the server already holds the user
				    		// as joined (status 50). The payload is
				    		// "puid=<puid>&ptid=<ptid>&sign=<hmac>", where the HMAC of puid
				    		// followed by ptid is keyed with the campaign key; the whole string is
				    		// Base64-encoded and appended to the installation URL.
				    		if (userStatus == STATUS_50) {
				    			String parameterFormat = "puid=%s&ptid=%s&sign=%s";
				    			String puid = APConfigHelper.getAESPuid(mContext);
						        String plainText = puid + ptid;
						        String campaignKeyValue = campaignKey;
						        String signedValue;
						        
								try {
									signedValue = APConfigHelper.getHmacParam(campaignKeyValue, plainText);
									String parameterUrl = APBase64.encodeString(String.format(parameterFormat, puid, ptid, signedValue));
									
									// On this path postCheckProgDialog stays visible;
									// InstallationSuccessTask and then GetCampaignRewardTask
									// dismiss it when the chain ends.
									if (!doingInstallationSuccessTask) {
										new InstallationSuccessTask(getInstallationUrl + parameterUrl).execute();
									}					
									Log.d(TAG, "ConfirmRewardButton was clicked.");
									
								} catch (Exception e) {
									e.printStackTrace();
									if (postCheckProgDialog != null) {
										postCheckProgDialog.dismiss();
									}
									// A signing failure falls back to the retry popup, whose
									// check-again button runs this package check again.
									ShowRetryPopup();
								}
				    		} else {
				    			if (postCheckProgDialog != null) {
				                	postCheckProgDialog.dismiss();
				                }
				    			ShowFailurePopup(jsonParser.participate_check, jsonParser.no_history_about_participation, true);
				    			
				    		}						
						} else {
							if (postCheckProgDialog != null) {
			                	postCheckProgDialog.dismiss();
			                }
							ShowRetryPopup();
						}	
				    	break;
			    }		    
			}
		}       
	}
	
	/**
	 * Reports a confirmed install to the server. It has no context of its own and uses the
	 * activity's mContext. A confirmed report sets isInstallCheckComplete and goes on to the
	 * reward request.
	 */
	public class InstallationSuccessTask extends AsyncTask <String, Object, Void> {
    	private final String TAG = "InstallationSuccessTask";
    	private String httpResponseString = "";
    	private String httpurl = "";
    	private boolean serverTimeout;
    	
    	public InstallationSuccessTask(String url) {
    		this.httpurl = url;
    		this.serverTimeout = false;
    	}
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            doingInstallationSuccessTask = true;
        }
    	
		@Override
		protected Void doInBackground(String... strs) {
			try {
		    	HttpClient httpClient = new DefaultHttpClient();
			    HttpGet httpGet = new HttpGet(httpurl);
			    
				HttpParams params = httpClient.getParams();
			    HttpConnectionParams.setConnectionTimeout(params, 3000);	
			    HttpConnectionParams.setSoTimeout(params, 3000);
			    
			    HttpResponse httpResponse = httpClient.execute(httpGet);
			    HttpEntity httpEntity = httpResponse.getEntity();
			    
			    httpResponseString = EntityUtils.toString(httpEntity);
			}catch(SocketTimeoutException e){
				serverTimeout = true;
				e.printStackTrace();
			}
			catch (ConnectTimeoutException e) {
				serverTimeout = true;
				e.printStackTrace();
			}
			catch(Exception e) {
				e.printStackTrace();
			}			
		    return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			doingInstallationSuccessTask = false;
			Log.d(TAG, "InstallationSuccessTask onPostExecute");
			
			if (serverTimeout) {
				if (postCheckProgDialog != null) {
                	postCheckProgDialog.dismiss();
                }
				csLog.write_cs_log("InstallationSuccessTask onPost serverTimeout", mContext);
				ShowFailurePopup(jsonParser.error, jsonParser.error_default, false);
			} else {
				if (httpResponseString.length() > 0) {
					try {
						Log.d(TAG, "InstallationSuccessTask url = "+httpurl);
						Log.d(TAG, "return string = "+httpResponseString);
						JSONObject jsonObject = new JSONObject(httpResponseString);
						boolean confirm_result = jsonObject.getBoolean("Result");
						String resultCode = jsonObject.getString("ResultCode");
						String resultMsg = jsonObject.getString("ResultMsg");
						
						csLog.write_cs_log("InstallationSuccessTask onPost [result=" + confirm_result + 
								"][resultCode=" + resultCode +
								"][resultMsg=" + resultMsg + "]", mContext);
						
						// On success postCheckProgDialog is left up, since the reward request
						// started next reuses it without showing it again and dismisses it when
						// done.
						if (confirm_result) {
							isInstallCheckComplete = true;
							if (!doingGetCampaignRewardTask) {
								new GetCampaignRewardTask(mContext, getRewardUrl + ptid).execute();
							}
						} else {
							if (postCheckProgDialog != null) {
			                	postCheckProgDialog.dismiss();
			                }
							// A refused report shows the server's own message and closes the page.
							ShowFailurePopup(jsonParser.participate_check, resultMsg, true);
						}						
					} catch (JSONException e) {
						if (postCheckProgDialog != null) {
		                	postCheckProgDialog.dismiss();
		                }
						ShowFailurePopup(jsonParser.checking, jsonParser.error, true);
						e.printStackTrace();
					}					
				} else { // if httpResponseString.length() is zero. invalid response
					if (postCheckProgDialog != null) {
	                	postCheckProgDialog.dismiss();
	                }
					csLog.write_cs_log("InstallationSuccessTask onPost httpResponseString's length is zero", mContext);
					ShowFailurePopup(jsonParser.checking, jsonParser.error_network_connection, false);
				}
			}
		}       
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState called!");
		// Marks the saved state so that a recreated instance closes itself in onCreate instead of
		// rebuilding the page without its runtime state.
		outState.putBoolean("app_restart", true);
	}
	
}
