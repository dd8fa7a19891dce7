/*
 * Calls the activity's updateTime on every broadcast it receives, without reading the intent's
 * action or extras.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerUpdateReceiver extends BroadcastReceiver{
	final PlayerActivity activity;

	PlayerUpdateReceiver(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateTime();
	}
}
