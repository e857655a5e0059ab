/*
 * Stores tracking state in the "adbrix_parameter" preferences and builds the tracking requests'
 * JSON bodies from it. Each setter commits, so the value is stored before the setter returns.
 * common() reads every field back and adds a device object; the public builders add activity
 * records, referral fields or demographics on top. getATRequestParameter keeps one instance per
 * process, built from the first context it receives. The constructor is also public, but any
 * instance reads and writes the same preferences file.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the tracking requests carry: the app's keys, the device, the launch count and the
 * referral data. One per process, kept in the app's preferences.
 */
public class ATRequestParameter {
	private static final String PREFS = "adbrix_parameter";
	private static ATRequestParameter instance;
	private final Context context;
	private final SharedPreferences prefs;

	public ATRequestParameter(Context context) {
		// Keeps only the application context, so the process-wide instance does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so two first calls on different threads cannot create two instances; the
	 * context given to any later call is ignored.
	 */
	public static synchronized ATRequestParameter getATRequestParameter(Context context) {
		if (instance == null) {
			instance = new ATRequestParameter(context);
		}
		return instance;
	}

	private void put(String key, String value) {
		// commit writes synchronously; its boolean result is ignored.
		prefs.edit().putString(key, value).commit();
	}

	private String get(String key, String orElse) {
		return prefs.getString(key, orElse);
	}

	public void setAppKey(String appkey) {
		put("appkey", appkey);
	}

	public String getAppkey() {
		return get("appkey", "");
	}

	public void setHashkey(String hashkey) {
		put("hashkey", hashkey);
	}

	public String getHashkey() {
		return get("hashkey", "");
	}

	public void setMc(String mc) {
		put("mc", mc);
	}

	public void setActivityName(String activityName) {
		put("activity_name", activityName);
	}

	public void setMarketPlace(String marketPlace) {
		put("market", marketPlace);
	}

	public void setSecurity_enable(boolean securityEnable) {
		prefs.edit().putBoolean("security_enable", securityEnable).commit();
	}

	public void increaseAppLaunchCount() {
		// Reads the stored count (0 if absent) and writes it back plus one, so the first launch
		// stores 1.
		prefs.edit().putInt("launch_count", prefs.getInt("launch_count", 0) + 1).commit();
	}

	/**
	 * The referral key that the server gave, or "unknown" until then.
	 */
	public String getReferralKey() {
		return get("referral_key", "unknown");
	}

	public void setADBrixUserInfo_ReferralKey(String referralKey) {
		put("referral_key", referralKey);
	}

	public void setADBrixUserInfo(String userNo, long time) {
		prefs.edit().putString("user_no", userNo).putLong("user_info_time", time).commit();
	}

	/**
	 * The conversion key and session number of the install referrer.
	 */
	public void setReferralInfo(String conversionKey, String sessionNo) {
		prefs.edit().putString("conversion_key", conversionKey).putString("session_no", sessionNo).commit();
	}

	public void setConversionCache(String conversionKey) {
		// Copies the stored set before adding to it, because Android forbids changing the set that
		// getStringSet returns; adding a key that is already present leaves the set unchanged.
		Set<String> cache = new HashSet<String>(prefs.getStringSet("conversion_cache", new HashSet<String>()));
		cache.add(conversionKey);
		prefs.edit().putStringSet("conversion_cache", cache).commit();
	}

	private JSONObject common() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appkey", getAppkey());
		// Values never set are sent as "" here; referral_key is sent as "unknown", launch_count as
		// 0 and security_enable as false.
		json.put("mc", get("mc", ""));
		json.put("market", get("market", ""));
		json.put("activity_name", get("activity_name", ""));
		json.put("security_enable", prefs.getBoolean("security_enable", false));
		json.put("launch_count", prefs.getInt("launch_count", 0));
		json.put("referral_key", getReferralKey());
		json.put("user_no", get("user_no", ""));
		// The set has no fixed order, so the order of conversion_cache in the JSON can vary
		// between calls.
		json.put("conversion_cache", new JSONArray(prefs.getStringSet("conversion_cache", new HashSet<String>())));
		JSONObject device = new JSONObject();
		// The device block is read again on every call, so each request carries the current
		// ANDROID_ID and OpenUDID.
		device.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		device.put("openudid", OpenUDID_manager.getOpenUDID());
		device.put("model", Build.MODEL);
		device.put("os", Build.VERSION.RELEASE);
		json.put("device", device);
		return json;
	}

	/**
	 * Each record is the inside of a JSON object, as ADBrixManager writes it.
	 */
	private static JSONArray records(ArrayList<String> activityInfoList) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; activityInfoList != null && i < activityInfoList.size(); i++) {
			// Wraps each record in braces, so "a":1,"b":"x" becomes {"a":1,"b":"x"}; a record that
			// is not valid JSON inside braces throws JSONException, and a null list gives an empty
			// array.
			array.put(new JSONObject("{" + activityInfoList.get(i) + "}"));
		}
		return array;
	}

	public String getTrackingParameterForADBrix(ArrayList<String> activityInfoList) throws JSONException {
		// common() builds a new object on every call, so the builders share no JSON state.
		return common().put("activity_info", records(activityInfoList)).toString();
	}

	public String getCompleteParameterForADBrix(ArrayList<String> activityInfoList) throws JSONException {
		// Gives exactly the same body as the tracking parameter.
		return getTrackingParameterForADBrix(activityInfoList);
	}

	public String getReferrerTrackingParameter(ArrayList<String> activityInfoList) throws JSONException {
		// Adds the conversion key and session number saved by setReferralInfo, or "" for each if
		// it was never called.
		return common().put("conversion_key", get("conversion_key", "")).put("session_no", get("session_no", ""))
				.put("activity_info", records(activityInfoList)).toString();
	}

	/**
	 * The demographic values waiting in "demoForTracking", each {"demo_key", "demo_value"}.
	 */
	public String getDemographicParameter() throws JSONException {
		JSONArray demographics = new JSONArray();
		// Each stored value is cast to String and parsed as JSON, so a non-string value throws
		// ClassCastException and malformed text throws JSONException; the order follows the map's
		// iteration order.
		for (Object demo : context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE).getAll().values()) {
			demographics.put(new JSONObject((String) demo));
		}
		return common().put("demographics", demographics).toString();
	}
}
