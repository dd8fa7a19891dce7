// Stand-in for the Baidu push SDK's PushManager, which no registry serves. Push is a service and
// is not rebuilt: startWork hands the app's receiver its ids at once, in a package-local
// broadcast "com.baidu.android.pushservice.action.RECEIVE" (method "method_bind", error code 0,
// app id, user id and channel id made stably from the api key and the device's ANDROID_ID, a
// request id); a bind without an api key gets an error code and no ids, as the push service
// refuses it; stopWork sends "method_unbind" the same way. FrontiaPushMessageReceiver reads them.
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

	/** The error code of a bind whose parameters the push service refuses. */
	static final int PARAMS_NOT_VALID = 30602;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent bind = result(context, "method_bind");
		if (apiKey == null || apiKey.isEmpty()) {
			context.sendBroadcast(bind.putExtra("error_code", PARAMS_NOT_VALID));
			return;
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		bind.putExtra("appid", stableId("app:" + apiKey));
		bind.putExtra("user_id", stableId("user:" + apiKey + ":" + androidId));
		bind.putExtra("channel_id", stableId("channel:" + apiKey + ":" + androidId));
		context.sendBroadcast(bind);
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(result(context, "method_unbind"));
	}

	private static Intent result(Context context, String method) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_code", 0);
		intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
		return intent;
	}

	private static String stableId(String seed) {
		return String.valueOf(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
	}
}
