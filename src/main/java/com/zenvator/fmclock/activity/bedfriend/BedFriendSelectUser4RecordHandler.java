/*
 * Handler for the buddy selection activity that reloads the buddy list on a background task
 * whenever it receives message 0.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.os.Handler;
import android.os.Message;

class BedFriendSelectUser4RecordHandler extends Handler {
	BedFriendSelectUser4RecordActivity activity;

	BedFriendSelectUser4RecordHandler(BedFriendSelectUser4RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Each message 0 starts a new LoadBuddiesTask. Other codes are ignored.
		switch (msg.what) {
		case 0:
			// A new task object is built for each message because an AsyncTask instance can be
			// executed only once.
			activity.new LoadBuddiesTask().execute();
			break;
		default:
			break;
		}
	};
}
