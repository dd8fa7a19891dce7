/*
 * Turns any received broadcast, whatever the intent carries, into message 0 on the activity's
 * resultHandler, so the buddy list reloads.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BuddyListRefreshReceiver extends BroadcastReceiver {

	final BedFriendBuddyListActivity2 activity;
	
	BuddyListRefreshReceiver(BedFriendBuddyListActivity2 activity) {
		this.activity=activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.resultHandler.sendEmptyMessage(0);
	}
}
