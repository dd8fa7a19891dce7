/*
 * Logs at debug level only while debugEnabled is true. A null tag is replaced by the simple name
 * of cls, which must then be non-null, and a null msg prints as "null".
 */
package com.zenvator.fmclock;

import android.util.Log;

public class DebugLog {

	public static boolean debugEnabled = true;

	public static void log(String tag, String msg, Class<?> cls) {
		if (debugEnabled) {
			Log.d(tag != null ? tag : cls.getSimpleName(), String.valueOf(msg));
		}
	}
}
