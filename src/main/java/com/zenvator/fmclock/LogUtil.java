/*
 * A plain pass-through to DebugLog.log, like AppLogger, so debugEnabled gates it as well.
 */
package com.zenvator.fmclock;

public class LogUtil {

	public static void log(String tag, String msg, Class<?> cls) {
		DebugLog.log(tag, msg, cls);
	}
}
