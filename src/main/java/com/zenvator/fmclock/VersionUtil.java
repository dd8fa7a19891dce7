/*
 * Prepends a capital V by string concatenation, so a null version gives "Vnull".
 */
package com.zenvator.fmclock;

public class VersionUtil {

	/**
	 * "1.2" becomes "V1.2".
	 */
	public static String format(String version) {
		return "V" + version;
	}
}
