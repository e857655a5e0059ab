/*
 * Handles the install-referrer broadcast. It URL-decodes the referrer extra, splits it on &, takes
 * the values after ck= and sn=, and passes both to the shared ATRequestParameter through
 * setReferralInfo. Other actions are ignored, and a missing referrer extra is only logged.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;

/**
 * 광고유입 추적을 위한 수신부
 */
public class ADBrixReceiver extends BroadcastReceiver {
	
	private String TAG = "ADBrixReceiver";
	
	private final String REFERRER = "referrer";
	/**
	 * Both values start empty, so a referrer without ck= or sn= passes an empty string for that
	 * value. If a key appears twice, the last occurrence wins.
	 */
	private String conversion_key = "";
	private String session_no = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		Log.d(TAG, "onReceive() >> action : " + action);

		if (action.equals("com.android.vending.INSTALL_REFERRER")) {
			ATRequestParameter params = ATRequestParameter.getATRequestParameter(context);
			
			Bundle parameter = intent.getExtras();
			if (parameter!= null && parameter.containsKey(REFERRER)) {
				String referrer = parameter.getString(REFERRER);
				Log.d(TAG, REFERRER + " : " + referrer);
								
				String decodedReferrer;
				try {
					// After URL decoding, any %3D and %26 still left become = and &, which covers
					// a referrer encoded twice. For example, "ck%253Dabc" decodes to "ck%3Dabc"
					// and then becomes "ck=abc".
					decodedReferrer = URLDecoder.decode(referrer, "utf-8").replace("%3D", "=").replace("%26", "&");
					Log.d(TAG, "decodedReferrer : " + decodedReferrer);
					
					String[] info_array = decodedReferrer.split("&");

					for (int i = 0; i < info_array.length; i++) {
						Log.d(TAG, "info : " + info_array[i]);
						if (info_array[i].startsWith("ck=")) {
							// substring(3) drops the three-character prefix, so "sn=42" yields
							// "42".
							conversion_key = info_array[i].substring(3);
						} else if (info_array[i].startsWith("sn=")) {
							session_no = info_array[i].substring(3);
						}
					}

					params.setReferralInfo(conversion_key, session_no);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, "referrer paramter is null");
			}
		}
	}

}
