// Stand-in for the Umeng feedback SDK, which no registry serves: opening it shows the plain
// feedback screen FeedbackActivity, which keeps the text on the device.
package com.umeng.fb;

import android.app.Activity;
import android.content.Intent;

public class UMFeedbackService {

	static boolean goBackButtonVisible;

	/** The next feedback screen shows a back button. */
	public static void setGoBackButtonVisible() {
		goBackButtonVisible = true;
	}

	public static void openUmengFeedbackSDK(Activity activity) {
		activity.startActivity(new Intent(activity, FeedbackActivity.class));
	}
}
