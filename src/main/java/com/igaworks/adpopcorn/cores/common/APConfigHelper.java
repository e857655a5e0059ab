package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igaworks.adbrixtracersdk.cores.ATAESGetTrackParam;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's network state, and the signed and encrypted values that reward requests carry.
 */
public class APConfigHelper {

	@SuppressWarnings("deprecation")
	public static boolean getNetworkState(Context context) {
		// This is false when there is no active network at all.
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * The device's OpenUDID, AES-encoded with the app's adPOPcorn hash key.
	 */
	public static String getAESPuid(Context context) {
		try {
			OpenUDID_manager.sync(context);
			// metaData is null when the manifest has no meta-data. That NullPointerException and a
			// missing package end up in the catch below.
			String hashKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("adPOPcorn_hash_key");
			return ATAESGetTrackParam.encrypt(OpenUDID_manager.getOpenUDID(), hashKey);
		} catch (Exception e) {
			// Every failure comes out unchecked, as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The HMAC-SHA256 of the text under the key, in lowercase hex.
	 */
	public static String getHmacParam(String key, String plainText) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(plainText.getBytes("UTF-8"))) {
			// The & 0xff mask makes the byte unsigned, so -1 gives "ff". 32 MAC bytes give 64
			// characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
