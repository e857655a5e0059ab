package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adpopcorn.cores.common.APConfiguration;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK;

import java.util.List;

/**
 * The Class AdPOPcornSDKVer2.
 */

public class AdPOPcornSDKVer2 extends AdPOPcornSDK implements IAdPOPcornSDK,
		IAdPOPcornEventListener, IAdPOPcornRewardItemCallbackListener {

	// Integer
	/** The global campaign version. */
	private static int globalCampaignVersion;
	/** The private camapign version. */
	private static int privateCamapignVersion;
	/** The popicon index. */
	private static int popiconIndex;

	// Object

	private boolean isChanged = false;

	/** The campaign list array. */
	private static List<ApListJsonArrayModel> campaignListArray = null;
	
	/** The full image. */
	private Bitmap fullImage;

	/** The param. */
	private String param;

	private boolean useDetailAdbrixTracking = false;
	
	/** The apLog. */
	private APLog apLog=new APLog();

	/**
	 * Instantiates a new AdPOPcornSDKVer2.
	 * 
	 * @param context
	 *            the context
	 * @param parameter
	 *            the parameter
	 */
	public AdPOPcornSDKVer2(Context context, IAdPOPcornParameter parameter) {
		super(context, parameter);
		popiconImageView = null;
		// The popicon animation slides the view from 10 px below into place over 1000 ms with a
		// bounce; it can be replaced later with setPopiconAnimation.
		Animation ani = new TranslateAnimation(0.0f, 0.0f, 10.0f, 0.0f);
		ani.setInterpolator(new BounceInterpolator());
		ani.setDuration((long) 1000);
		setPopiconAnimation(ani);
		// The campaign versions and the popicon index are static, so each new instance resets them
		// for every instance.
		initCampaignVersion();
		popiconIndex = 0;
	}

	/**
	 * Gets the param.
	 * 
	 * @return the param
	 */
	public String getParam() {
		return param;
	}

	/**
	 * Sets the param.
	 * 
	 * @param param
	 *            the new param
	 */
	public void setParam(String param) {
		this.param = param;
	}

	/**
	 * Sets the context.
	 * 
	 * @param context
	 *            the new context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Tracking.
	 * 
	 * @param category
	 *            the category
	 * @param track_code
	 *            the track_code
	 */
	public void tracking(String category, String track_code) {
		String log = "category=" + category + " track_code=" + track_code;
		
		apLog.logging("TRACKING", "tracking check, log = " + log, 2);

		adbrix_tracking(category, track_code);
	}

	/**
	 * category and track_code must not be null, because equals is called on them. Any category
	 * other than launch is sent as a custom event under "adpopcorn".
	 */
	public void adbrix_tracking(String category, String track_code){
		
		apLog.logging("TRACKING", "adbrix_tracking, useDetailAdbrixTracking = " + useDetailAdbrixTracking, 2);
		
		if (useDetailAdbrixTracking) {

			// With detail tracking on, launch codes send nothing; only other categories are
			// reported.
			if (category.equals("launch")) {
				if (track_code.equals("init")) {
					
				} else if (track_code.equals("login")) {
					
				}
			} else {
				ADBrixManager.custom("adpopcorn", category);
			}

		} else {
			if (category.equals("launch")) {
				if (track_code.equals("init")) {
					// The application context is used so the session does not hold on to an
					// activity context.
					ADBrixManager.startSession(context.getApplicationContext());
				} else if (track_code.equals("login")) {
					// nothing
				}
			} else {
				ADBrixManager.custom("adpopcorn", category);
			}
		}
	}
	
	/**
	 * Sets the popicon image view.
	 * 
	 * @param imageview
	 *            the imageview
	 * @param trackId
	 *            the track id
	 */
	public void setPopiconImageView(ImageView imageview, String trackId) {
		// imageview must not be null. The track id is kept in the view's tag for the click
		// listener.
		super.popiconImageView = imageview;
		super.popiconImageView.setOnClickListener(adPOPcornIamgeOnClickListener);
		super.popiconImageView.setClickable(true);
		super.popiconImageView.setTag(trackId);
	}

	/**
	 * Called when the popicon is clicked.
	 */
	public void OnClickedPopicon(){
		super.OnClickedPopicon();
	}

	/**
	 * Sets the popicon animation.
	 * 
	 * @param ani
	 *            the new popicon animation
	 */
	public void setPopiconAnimation(Animation ani) {
		customAnimation = ani;
	}

	/**
	 * Gets the popicon image view.
	 * 
	 * @return the popicon view
	 */
	public View getPopiconView() {
		return popiconImageView;
	}

	/**
	 * Gets the campaign list formatted json url.
	 * 
	 * @return the campaign list formatted json url
	 */
	public String getCampaignListFormattedJsonUrl() {
		// The route already ends in "?", so the HTTP parameters are appended directly.
		return APConfiguration.Route.GetCampaignListSrcUrl + parameter.getHttpParam(context, true);
	}

	/**
	 * Hide popicon.
	 */
	public void hidePopicon() {
		
		apLog.logging("[ADPOPCORN]", "HIDE POPICON", 2);
		
		if (popiconImageView != null) {
			popiconImageView.setVisibility(View.INVISIBLE);
		}
		// The hidden flag is set even when no view has been attached yet.
		isPopiconHide = true;
	}

	/**
	 * Begin adpopcorn.
	 * 
	 * @param trackId
	 *            the track id
	 */
	public void beginAdpopcorn(String trackId) {
		
		// Without a prior setPopiconImageView call, this only logs at level 0 and shows nothing.
		if (popiconImageView == null) {
			StackTraceElement Trace[] = new Throwable().getStackTrace();
			apLog.logging("POPICON", Trace,
					"Can't excute beginAdpopcorn. because setPopiconImageView is not calling",
					0);
		} else {
			showPopicon(trackId);
		}
	}

	/**
	 * End adpopcorn.
	 */
	public void endAdpopcorn() {
		hidePopicon();
		// The active flag is cleared after hiding, so a later getPopicon does not show the icon
		// again.
		isActiveAdPOPcorn = false;
	}

	/**
	 * Shows the popicon at its most recent position while AdPOPcorn is active.
	 */
	protected void getPopicon() {

		if (isActiveAdPOPcorn) {
			// The position call does nothing in this class; only showPopicon has an effect here.
			getPopiconRecentlyPosition(lastX, lastY, lastIsRelative);
			showPopicon();
		}
	}
	/**
	 * Sets the popicon position.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param isRelative
	 *            the is relative
	 */
	public void setPopiconPosition(float x, float y, boolean isRelative) {

	}

	/**
	 * Gets the popicon recently position.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param isRelative
	 *            the is relative
	 */
	public void getPopiconRecentlyPosition(float x, float y, boolean isRelative) {

	}

	/**
	 * Gets the campaign list array.
	 * 
	 * @return the campaign list array
	 */
	public List<ApListJsonArrayModel> getCampaignListArray() {
		return campaignListArray;
	}

	/**
	 * Sets the campaign list array.
	 * 
	 * @param campaignListArray
	 *            the new campaign list array
	 */
	public void setCampaignListArray(List<ApListJsonArrayModel> campaignListArray) {

		// Calls are ignored unless the changed flag is set. The stored list is static and shared
		// by all instances. A null list clears the stored list, a non-empty list replaces it, and
		// an empty list clears the stored one but does not replace it.
		if (getIsChanged()) {
			if (campaignListArray == null) {
				if (this.campaignListArray != null) {
					// The stored list is cleared rather than dropped, so anyone holding a
					// reference to it also sees it empty.
					this.campaignListArray.clear();
				}
				return;
			}else if (campaignListArray != null && campaignListArray.size() > 0) {
				// The list handed back may be the stored one itself, which must not be emptied.
				if (this.campaignListArray != null && this.campaignListArray != campaignListArray) {
					this.campaignListArray.clear();
				}
				
				this.campaignListArray = campaignListArray;
				return;
			}
			
			if (this.campaignListArray != null) {
				this.campaignListArray.clear();
			}
		}
	}

	/**
	 * Inits the campaign version.
	 */
	private static void initCampaignVersion() {
		globalCampaignVersion = 0;
		privateCamapignVersion = 0;
	}

	/**
	 * Gets the global campaign version.
	 * 
	 * @return the global campaign version
	 */
	public int getGlobalCampaignVersion() {
		return globalCampaignVersion;
	}

	/**
	 * Sets the global campaign version.
	 * 
	 * @param gVersion
	 *            the new global campaign version
	 */
	public void setGlobalCampaignVersion(int gVersion) {
		globalCampaignVersion = gVersion;
	}

	/**
	 * Gets the private camapign version.
	 * 
	 * @return the private camapign version
	 */
	public int getPrivateCamapignVersion() {
		return privateCamapignVersion;
	}
	/**
	 * Sets the private camapign version.
	 * 
	 * @param pVersion
	 *            the new private camapign version
	 */
	public void setPrivateCamapignVersion(int pVersion) {
		privateCamapignVersion = pVersion;
	}

	public boolean getIsChanged() {
		return isChanged;
	}

	public void setIsChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	public boolean isUseDetailAdbrixTracking() {
		return useDetailAdbrixTracking;
	}

	public void setUseDetailAdbrixTracking(
			boolean mUseDetailTracking) {
		this.useDetailAdbrixTracking = mUseDetailTracking;
	}

	/**
	 * Gets the full campaign image.
	 * 
	 * @return the full campaign image
	 */
	public Bitmap getFullCampaignImage() {
		return fullImage;
	}

	/**
	 * Sets the full campaign image.
	 * 
	 * @param fullImage
	 *            the new full campaign image
	 */
	public void setFullCampaignImage(Bitmap fullImage) {
		this.fullImage = fullImage;
	}

	/**
	 * Gets the popicon index.
	 * 
	 * @return the popicon index
	 */
	public int getPopiconIndex() {
		return popiconIndex;
	}

	/**
	 * Inits the popicon index.
	 */
	public void initPopiconIndex() {
		popiconIndex = 0;
	}

	/**
	 * Increase popicon index.
	 */
	public void increasePopiconIndex() {

		// No upper bound is applied; only initPopiconIndex brings the index back to 0.
		popiconIndex += 1;
	}

	/**
	 * Sets the sensor landscape enable.
	 * 
	 * @param flag
	 *            the new sensor landscape enable
	 */
	public void setSensorLandscapeEnable(boolean flag) {
		// Mode 0 is Context.MODE_PRIVATE. commit writes synchronously on the calling thread.
		SharedPreferences pref = context.getSharedPreferences("sensor_enable",
				0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("landscape_sensor", flag);
		editor.commit();
	}

	/**
	 * Checks if is sensor landscape enable.
	 * 
	 * @return true, if is sensor landscape enable
	 */
	public boolean isSensorLandscapeEnable() {
		// Returns false until setSensorLandscapeEnable has stored a value.
		boolean landscape_sensor = context.getSharedPreferences(
				"sensor_enable", 0).getBoolean("landscape_sensor", false);
		
		apLog.logging("[ADPOPCORN]","isSensorLandscapeEnable : "+landscape_sensor, 2);

		return landscape_sensor;
	}
}
