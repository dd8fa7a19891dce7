/*
 * Hashes a string's default-charset bytes with SHA-1 and returns the 20-byte digest as 40
 * lowercase hex characters, or null if SHA-1 is unavailable.
 */
package com.zenvator.fmclock.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {

	public static String sha1(String id) {
		String secure_id = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(id.getBytes());
			secure_id = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return secure_id;
	}

	private static String bytesToHex(byte[] bytes) {
		String hash = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns byte -1 into 255, written "ff"; the value 10 gives "a", which is
			// padded to "0a".
			int value = (int) bytes[i] & 0xFF;
			String hexString = Integer.toHexString(value);
			if (hexString.length() == 1) {
				hash += "0";
			}
			hash += hexString;
		}
		return hash;
	}

}
