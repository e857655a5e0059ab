package com.igaworks.adbrixtracersdk.cores;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The tracking protocol's encoding of a payload: AES-128/CBC/PKCS5 keyed by the app's hash key
 * (its first 16 bytes, zero-padded, serve as key and IV), then Base64 without line breaks.
 */
public class ATAESGetTrackParam {

	public static String encrypt(String payload, String hashkey) throws Exception {
		// Shorter hash keys leave the rest of the 16 bytes zero; longer ones are cut. A 10-byte
		// key fills bytes 0 to 9, and bytes 10 to 15 stay 0.
		byte[] key = new byte[16];
		byte[] hash = hashkey.getBytes("UTF-8");
		System.arraycopy(hash, 0, key, 0, Math.min(hash.length, key.length));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is the key itself, so equal payloads under one hash key give equal output.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return Base64.encodeToString(cipher.doFinal(payload.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * The same encoding, for the calls that also send the app key beside it.
	 */
	public static String encrypt_hashkey(String payload, String hashkey) throws Exception {
		// Delegates to encrypt; the output is the same.
		return encrypt(payload, hashkey);
	}
}
