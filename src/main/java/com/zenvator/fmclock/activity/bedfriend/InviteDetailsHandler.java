/*
 * Applies background results on the invite-details screen. what 0 shows the downloaded avatar
 * cropped to fill, and a null bitmap clears the view. what 1 saves the accepted buddy locally and
 * opens the buddy list, what 3 opens the buddy list without saving, and what 2 and 4 show the same
 * server-error toast.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;

class InviteDetailsHandler extends Handler {

	final BedFriendInviteFriendDetailsActivity activity;
	
	InviteDetailsHandler(BedFriendInviteFriendDetailsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			activity.avatarView.setImageBitmap((Bitmap) msg.obj);
			break;
		case 1:
			//同意添加
			Buddy buddy = (Buddy) msg.obj;
			// The buddy is saved before the buddy list is started, and this screen finishes after
			// the transition is set.
			new BuddyDao().saveBuddy(activity, buddy); 
			Toast.makeText(activity, activity.getString(R.string.opt_with_server_suc), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(activity, BedFriendBuddyListActivity2.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
			activity.finish();
			break;
			
		case 2:
			Toast.makeText(activity, activity.getString(R.string.opt_with_server_err), Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Intent intent1 = new Intent(activity, BedFriendBuddyListActivity2.class);
			activity.startActivity(intent1);
			activity.overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
			activity.finish();
			break;

		case 4:
			Toast.makeText(activity, activity.getString(R.string.opt_with_server_err), Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
