/*
 * Handles main-thread messages for the buddy list screen: 0 starts a load unless one is running, 1
 * records a successful add and asks for a reload, and 2 only closes the loading dialog.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;

class BuddyListHandler2 extends Handler {

	final BedFriendBuddyListActivity2 activity;

	BuddyListHandler2(BedFriendBuddyListActivity2 activity) {
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The static loading flag lets at most one BuddyLoadTask start from repeated message
			// 0; this handler sets it but never clears it.
			if (BedFriendBuddyListActivity2.loading)
				break;
			BedFriendBuddyListActivity2.loading = true;
			activity.new BuddyLoadTask().execute(new Void[0]);
			break;
		case 1:
			Toast.makeText(activity, activity.getString(R.string.add_buddy_suc),
					Toast.LENGTH_SHORT).show();
			
			// msg.obj must be the added Buddy; its row gets flag 2 and the current time as its
			// operation time.
			Buddy b = (Buddy) msg.obj;
			BuddyDao buddyDao = new BuddyDao();
			ContentValues cv = new ContentValues();
			cv.put(Buddy.Columns.columnFlag, 2);
			cv.put(Buddy.Columns.columnOptTime, System.currentTimeMillis());
			buddyDao.updateById(activity, b.id, cv);

			if (activity.loadingDialog != null)
				activity.loadingDialog.dismiss();
			// Message 0 on resultHandler asks the list to reload.
			activity.resultHandler.sendEmptyMessage(0);

			break;
		case 2:
			if (activity.loadingDialog != null)
				activity.loadingDialog.dismiss();
			break;
		}
	}
}
