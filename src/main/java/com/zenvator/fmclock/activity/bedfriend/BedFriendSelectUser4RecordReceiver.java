/*
 * Broadcast receiver that turns every received intent, whatever its action, into an empty message
 * 0 on the activity's handler, so the reaction runs on that handler's thread.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BedFriendSelectUser4RecordReceiver extends BroadcastReceiver {
	BedFriendSelectUser4RecordActivity activity;

	BedFriendSelectUser4RecordReceiver(BedFriendSelectUser4RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent i) {
		activity.handler.sendEmptyMessage(0);
	}
}
