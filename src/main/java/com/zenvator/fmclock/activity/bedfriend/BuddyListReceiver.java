/*
 * On every broadcast it receives, posts what 0 to the buddy list activity's uiHandler2, so the
 * follow-up work runs on that handler's thread instead of inside onReceive.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BuddyListReceiver extends BroadcastReceiver {
	 final BedFriendBuddyListActivity activity;

	BuddyListReceiver(BedFriendBuddyListActivity bedfriendbuddylistactivity) {
		activity = bedfriendbuddylistactivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.uiHandler2.sendEmptyMessage(0);
	}
}
