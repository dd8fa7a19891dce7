/*
 * On any broadcast it gets, releases the static musicPlayer if one exists, clears that static
 * reference, and finishes the activity.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FmclockEndReceiver extends BroadcastReceiver {

	final FmclockEndPlayActivity activity;

	FmclockEndReceiver(FmclockEndPlayActivity fmclockend_activity) {
		activity = fmclockend_activity;
	}

	public void onReceive(Context context, Intent intent) {
		if (FmclockEndPlayActivity.musicPlayer != null) {
			FmclockEndPlayActivity.musicPlayer.release();
			// With the field cleared, a second broadcast skips the release and only calls finish
			// again.
			FmclockEndPlayActivity.musicPlayer = null;
		}
		activity.finish();
	}
}
