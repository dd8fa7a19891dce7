/*
 * Passes every call unchanged to DebugLog.log, so debugEnabled and the tag fallback apply here
 * too.
 */
package com.zenvator.fmclock;

public class AppLogger {

	public static void log(String tag, String msg, Class<?> cls) {
		DebugLog.log(tag, msg, cls);
	}
}
