/*
 * Refreshes the activity's time and date on each broadcast it receives; the intent's contents are
 * not read.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Player2RefreshReceiver extends BroadcastReceiver {
	final PlayerActivity2 activity;

	Player2RefreshReceiver(PlayerActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateTimeAndDate();
	}
}
