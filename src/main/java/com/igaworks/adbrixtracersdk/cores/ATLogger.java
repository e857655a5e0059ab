package com.igaworks.adbrixtracersdk.cores;

import android.util.Log;

/**
 * The SDK's log. Level 0 is an error, with the place it came from; 3 is debug.
 */
public class ATLogger {

	public void Logging(String tag, StackTraceElement[] trace, String message, int level) {
		// Prefixes "method:line " of the first frame; a null or empty trace adds nothing.
		String where = trace != null && trace.length > 0 ? trace[0].getMethodName() + ":" + trace[0].getLineNumber() + " " : "";
		Logging(tag, where + message, level);
	}

	public void Logging(String tag, String message, int level) {
		// Every level other than 0, not only 3, logs as debug.
		if (level == 0) {
			Log.e(tag, String.valueOf(message));
		} else {
			Log.d(tag, String.valueOf(message));
		}
	}
}
