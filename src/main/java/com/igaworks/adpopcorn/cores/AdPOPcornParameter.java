package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.net.Uri;

import com.igaworks.adpopcorn.cores.common.APConfiguration;
import com.igaworks.adpopcorn.cores.popicon.APBase64;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.util.Locale;

/**
 * What the adPOPcorn requests carry: the media key, the market, the user's number and the
 * device's OpenUDID, as a query string that the URLs hold in Base64.
 */
public class AdPOPcornParameter implements IAdPOPcornParameter {
	private String mc;
	private String hashKey;
	private String marketPlace;
	/**
	 * Starts as "" so the query never carries "null"; value() also maps null to "".
	 */
	private String usn = "";
	private boolean disableListButton;
	/**
	 * Volatile, so a flag set on one thread is seen on the others.
	 */
	private volatile boolean campaignListDownloading;

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public void setMarketPlace(String marketPlace) {
		this.marketPlace = marketPlace;
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}

	public void setDisableListButton(boolean disableListButton) {
		this.disableListButton = disableListButton;
	}

	public boolean getIsDisableListButton() {
		return disableListButton;
	}

	public boolean isCampaignListDownloading() {
		return campaignListDownloading;
	}

	public void setCampaignListDownloading(boolean campaignListDownloading) {
		this.campaignListDownloading = campaignListDownloading;
	}

	private static String value(String value, boolean urlEncode) {
		String v = value != null ? value : "";
		return urlEncode ? Uri.encode(v) : v;
	}

	/**
	 * The query string: mc, market, usn, puid (the OpenUDID), os and lang; its values URL-encoded
	 * when asked.
	 */
	public String getHttpParam(Context context, boolean urlEncode) {
		// os and lang are never URL-encoded. With urlEncode false, a usn of "a b" goes into the
		// string as is, before Base64.
		return "mc=" + value(mc, urlEncode) + "&market=" + value(marketPlace, urlEncode) + "&usn=" + value(usn, urlEncode)
				+ "&puid=" + value(OpenUDID_manager.getOpenUDID(), urlEncode) + "&os=android&lang=" + Locale.getDefault().getLanguage();
	}

	private String getBase64Param() {
		return APBase64.encodeString(getHttpParam(null, false));
	}

	/**
	 * The parameters in Base64, or "ERROR" when the media key or the hash key is missing.
	 */
	public String getBase64HttpUrl(Context context) {
		// Callers must check for "ERROR"; the other URL builders below do not check the keys.
		if (mc == null || mc.length() == 0 || hashKey == null || hashKey.length() == 0) {
			return "ERROR";
		}
		return getBase64Param();
	}

	public String getPostBase64HttpParam(Context context) {
		return getBase64Param();
	}

	public String getCampaignJsonListUrl() {
		return (AdPOPcornSDK.IS_DEV ? APConfiguration.Route.GetCampaignListUrl_dev : APConfiguration.Route.GetCampaignListUrl) + getBase64Param();
	}

	public String getGetCampaignJsonListUrlForPost() {
		return AdPOPcornSDK.IS_DEV ? APConfiguration.Route.POST_CAMPAIGN_LIST_URL_DEV : APConfiguration.Route.POST_CAMPAIGN_LIST_URL_LIVE;
	}

	public String getAdListUrl() {
		return APConfiguration.Route.GetAdListURL + getBase64Param();
	}

	/**
	 * A request's URL: the route, then the parameters with the extra ones appended, in Base64.
	 */
	public String getUrl(String route, String extra) {
		// The extra parameters are appended before encoding, so they must begin with "&" to stay
		// separate fields.
		return route + APBase64.encodeString(getHttpParam(null, false) + extra);
	}
}
