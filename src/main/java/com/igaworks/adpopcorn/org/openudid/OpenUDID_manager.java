package com.igaworks.adpopcorn.org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * OpenUDID: a random 64-digit hex id, made on the first sync and kept in the app's preferences.
 */
public class OpenUDID_manager {
	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";
	/**
	 * This static cache is null in a new process until sync runs.
	 */
	private static String openUDID;

	/**
	 * The lock keeps two first syncs in one process from making two different ids.
	 */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		// The id is made once. Later syncs, even in new processes, reuse the stored one.
		if (id == null) {
			// 32 random bytes give 64 hex digits.
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b & 0xff));
			}
			id = hex.toString();
			prefs.edit().putString(KEY, id).commit();
		}
		openUDID = id;
	}

	/**
	 * The id of the last sync, or null before it.
	 */
	public static String getOpenUDID() {
		return openUDID;
	}
}
