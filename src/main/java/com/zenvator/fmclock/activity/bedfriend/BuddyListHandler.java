/*
 * Handles messages for the buddy list screen. What 0 starts a buddy reload unless one is already
 * under way. What 1 marks a just-added buddy with flag 2 and a fresh operation time. What 2 only
 * dismisses the loading dialog.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;

class BuddyListHandler extends Handler {
	final BedFriendBuddyListActivity activity;

	BuddyListHandler(
	BedFriendBuddyListActivity bedfriendbuddylistactivity) {
		activity = bedfriendbuddylistactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// loadingBuddies is static, so no new LoadBuddiesTask starts in any instance while the
			// flag is set.
			if (!BedFriendBuddyListActivity.loadingBuddies) {
				BedFriendBuddyListActivity.loadingBuddies = true;
				activity.new LoadBuddiesTask().execute();
			}
			break;
		case 1:
			Toast.makeText(
					activity,
					activity.getString(R.string.add_buddy_suc),
					Toast.LENGTH_SHORT).show();
			// msg.obj must hold the added Buddy; only its id is used to pick the row to update.
			Buddy buddy2 = (Buddy) msg.obj;
			BuddyDao buddyDao2 = new BuddyDao();
			ContentValues contentValues2 = new ContentValues();
			contentValues2.put(Buddy.Columns.columnFlag, 2);
			contentValues2.put(Buddy.Columns.columnOptTime,
					System.currentTimeMillis());
			buddyDao2.updateById(activity, buddy2.id, contentValues2);
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			// Posts what 0 to the activity's uiHandler2, the same message the list's broadcast
			// receiver sends.
			activity.uiHandler2.sendEmptyMessage(0);
			break;
		case 2:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}
}
