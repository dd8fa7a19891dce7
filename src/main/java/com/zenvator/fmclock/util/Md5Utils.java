/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.zenvator.fmclock.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * 字串MD5加密
	 */
	public static String md5(String s) {
		String ret = null;
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes in that
			// encoding.
			algorithm.update(s.getBytes());
			byte[] digest = algorithm.digest();
			ret = toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 二进制转字串
	 */
	private static String toHex(byte[] bytes) {
		String ret = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte into 0..255, so -1 becomes ff; single digits
			// are zero-padded, so 10 becomes 0a.
			String temp = Integer.toHexString(bytes[i] & (0xFF));
			if (temp.length() == 1) {
				ret = ret + "0";
			}
			ret = ret + temp;
		}

		return ret;
	}
	
}
