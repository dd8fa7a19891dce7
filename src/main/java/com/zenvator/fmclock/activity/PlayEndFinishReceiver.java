/*
 * On any broadcast it releases the shared static player if one exists, clears the field and
 * finishes the activity.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayEndFinishReceiver extends BroadcastReceiver {
	final PlayEndShowTodayActivity activity;

	PlayEndFinishReceiver(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PlayEndShowTodayActivity.player != null) {
			PlayEndShowTodayActivity.player.release();
			// Clearing the field makes a later broadcast skip the release, so the same player is
			// not released twice.
			PlayEndShowTodayActivity.player = null;
		}
		
		activity.finish();
	}
}
