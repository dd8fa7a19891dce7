/*
 * Offers a static window-setup entry point for an activity; its body is empty, so calling it has
 * no effect.
 */
package com.zenvator.fmclock.util;

import android.annotation.SuppressLint;
import android.app.Activity;

public class ActivityUtil {
	
	@SuppressLint("NewApi")
	public static void configureWindow(Activity activity) {
	}
}
