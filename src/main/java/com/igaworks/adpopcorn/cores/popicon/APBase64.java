package com.igaworks.adpopcorn.cores.popicon;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The Base64 form in which the SDK puts its parameters into URLs: URL-safe, unwrapped.
 */
public class APBase64 {
	public static String encodeString(String plain) {
		try {
			// URL_SAFE uses '-' and '_', and NO_WRAP adds no line breaks. A null input throws.
			return Base64.encodeToString(plain.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
