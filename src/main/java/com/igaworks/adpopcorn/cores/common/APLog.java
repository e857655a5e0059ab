package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: level 0 is an error, 1 a warning, 2 information and 3 detail, written only after
 * EnableDetailLog. It also keeps the support log that the support form sends.
 */
public class APLog {
	private static final String CS_LOG_PREFS = "adpopcorn_cs_log";
	private static final int CS_LOG_MAX = 4000;
	/**
	 * This is static, so enabling it affects every APLog, and nothing here turns it off again.
	 */
	private static boolean detailLog = false;

	public static void EnableDetailLog() {
		detailLog = true;
	}

	public static void ToastLog(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void logging(String tag, String message, int level) {
		// Levels above 2 and negative levels both fall to default, which logs only with the detail
		// log.
		switch (level) {
			case 0:
				// String.valueOf passes a null message as "null", since Log does not accept null.
				Log.e(tag, String.valueOf(message));
				break;
			case 1:
				Log.w(tag, String.valueOf(message));
				break;
			case 2:
				Log.i(tag, String.valueOf(message));
				break;
			default:
				if (detailLog) {
					Log.d(tag, String.valueOf(message));
				}
		}
	}

	public void logging(String tag, StackTraceElement[] trace, String message, int level) {
		// The first stack element prefixes the message as "Class.method ". A null or empty trace
		// adds nothing.
		String where = trace != null && trace.length > 0 ? trace[0].getClassName() + "." + trace[0].getMethodName() + " " : "";
		logging(tag, where + message, level);
	}

	/**
	 * Adds a timestamped line to the support log, which keeps its last 4000 characters.
	 */
	public synchronized void write_cs_log(String message, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CS_LOG_PREFS, Context.MODE_PRIVATE);
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + message + "\n";
		String log = prefs.getString("log", "") + line;
		// For example, a stored 3990 characters plus a 30-character line make 4020, so the first
		// 20 are dropped, possibly mid-line.
		if (log.length() > CS_LOG_MAX) {
			log = log.substring(log.length() - CS_LOG_MAX);
		}
		// commit writes synchronously before the method returns.
		prefs.edit().putString("log", log).commit();
	}

	/**
	 * The support log kept so far.
	 */
	public static String read_cs_log(Context context) {
		return context.getSharedPreferences(CS_LOG_PREFS, Context.MODE_PRIVATE).getString("log", "");
	}
}
