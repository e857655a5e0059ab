package com.igaworks.adbrixtracersdk.cores;

/**
 * SDK version string
 */
public class ATUpdateLog {
	/**
	 * Public and not final, so any code can reassign it at run time.
	 */
	public static String VERSION = "3.0.3a";
}
