/*
 * Runs the results that background friend operations post for a buddy details screen, chosen by
 * msg.what, on the handler's thread. Cases 0 and 6 delete the buddy locally and go back to the
 * buddy list. Case 2 writes a new flag to the local record and redraws. Case 4 marks a buddy as
 * added. Cases 1 and 3 only report failure. Every handled case dismisses the loading dialog if one
 * exists.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;

class BuddyDetailsHandler extends Handler {
	final BedFriendBuddyDetailsActivity activity;

	BuddyDetailsHandler(BedFriendBuddyDetailsActivity bedfriendbuddydetailsactivity) {
		this.activity = bedfriendbuddydetailsactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// What 0 is posted by FriendOperateRunnable when the server reports success, so the local
		// row is removed only after the server side succeeded.
		case 0:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			Toast.makeText(
					activity,
					activity.getString(R.string.delete_buddy_suc),
					Toast.LENGTH_SHORT).show();
			BuddyDao buddyDao4 = new BuddyDao();
			buddyDao4.deleteById(activity, activity.buddy.id);
			// After deletion the details screen has no buddy left to show, so it opens the list
			// screen and finishes itself.
			Intent intent = new Intent(activity,BedFriendBuddyListActivity2.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			activity.finish();
			break;
		
		// What 1 is posted by FriendOperateRunnable when the reply's status is not success;
		// nothing is changed locally.
		case 1:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			Toast.makeText(
					activity,
					"MSG_DELETE_FAILED",
					Toast.LENGTH_SHORT).show();
			break;
		// What 2 is posted by FriendOperateResultRunnable on success. The stored flag is
		// operateType minus 4, e.g. operateType 5 gives flag 1, which picks the blacklist toast
		// below; any other value picks the set-free toast.
		case 2:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			BuddyDao buddyDao6 = new BuddyDao();
			ContentValues contentValues = new ContentValues();
			contentValues.put(Buddy.Columns.columnFlag, activity.operateType-4);
			buddyDao6.updateByFmNumber(activity, activity.buddy.fmNumber, contentValues);
			// The in-memory buddy is updated as well, so refreshView shows the new flag without
			// reloading from the database.
			activity.buddy.flag = activity.operateType-4;
			activity.refreshView();
			if (activity.buddy.flag==1) {
				Toast.makeText(
						activity,
						activity.getString(R.string.black_buddy_suc),
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(
						activity,
						activity.getString(R.string.set_free_buddy_suc),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			Toast.makeText(
					activity,
					"MSG_BLACK_ROOM_FAILED",
					Toast.LENGTH_SHORT).show();
			break;
		// What 4 must carry the added Buddy in msg.obj; its row gets flag 2 and the current time
		// as operation time, and the screen's own buddy is set to flag 2 to match.
		case 4:
			Toast.makeText(
					activity,
					activity.getString(R.string.add_buddy_suc),
					Toast.LENGTH_SHORT).show();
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
			activity.buddy.flag=2;
			activity.refreshView();
			break;
		// Repeats the delete-and-return path of case 0 but shows no toast.
		case 6:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			BuddyDao buddyDao5 = new BuddyDao();
			buddyDao5.deleteById(activity, activity.buddy.id);
			Intent intent2 = new Intent(activity,BedFriendBuddyListActivity2.class);
			activity.startActivity(intent2);
			activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
