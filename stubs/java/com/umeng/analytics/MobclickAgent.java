// Stand-in for the Umeng analytics SDK (the registry's artifact lacks onError): page sessions,
// events and the error-reporting switch are written to the Android log instead of being uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		// The SDK drops an event without a context (a fragment's left its activity) and logs it.
		if (context == null) {
			Log.e(TAG, "unexpected null context in onEvent " + eventId);
			return;
		}
		Log.i(TAG, "event " + eventId + " in " + context.getClass().getName());
	}

	public static void onError(Context context) {
		Log.i(TAG, "error reporting on for " + context.getPackageName());
	}
}
