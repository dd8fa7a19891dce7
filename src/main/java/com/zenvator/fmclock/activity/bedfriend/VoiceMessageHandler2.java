/*
 * Handles what 1000 for BedFriendVoiceMessageListActivity2. The message carries a list of buddies
 * in obj, or null. After the loading dialog is dismissed, null shows an error toast. Otherwise
 * each buddy is saved locally; a non-empty list is handed to BuddyModifyService and friend
 * selection is opened, while an empty list shows a no-friends toast.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.service.BuddyModifyService;

import java.util.ArrayList;

class VoiceMessageHandler2 extends Handler {
	final BedFriendVoiceMessageListActivity2 activity;

	VoiceMessageHandler2(BedFriendVoiceMessageListActivity2 bedfriendvoicemessagelistactivity2) {
		this.activity = bedfriendvoicemessagelistactivity2;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1000:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}

			// A null obj is the failure case; any other obj must be an ArrayList of Buddy, or the
			// cast below fails.
			if (message.obj == null) {
				Toast.makeText(
						activity,
						this.activity.getResources().getString(
								R.string.shard_ring_net_chaoshi_text), Toast.LENGTH_SHORT)
						.show();
			} else {
				BuddyDao buddyDao = new BuddyDao();
				ArrayList<Buddy> buddies = (ArrayList<Buddy>) message.obj;

				// Each buddy is saved before the list size is checked; with an empty list the loop
				// simply does nothing.
				for (int i = 0; i < buddies.size(); i++) {
					buddyDao.saveBuddy(activity, buddies.get(i));
				}
				if (buddies.size() > 0) {
					// 更新通讯录
					Intent intent = new Intent(activity,
							BuddyModifyService.class);
					// The service gets the whole list under BUDDIES, which
					// putParcelableArrayListExtra accepts only because Buddy is Parcelable.
					intent.putParcelableArrayListExtra("BUDDIES", buddies);
					activity.startService(intent);

					// 选好友
					Intent toFriendIntent = new Intent(activity,
							BedFriendShardCallVoiceToFriend.class);
					toFriendIntent.putExtra("flag_input", 1);
					// The picker is opened with flag_input 1, and its result comes back to this
					// activity under request code 2.
					activity.startActivityForResult(toFriendIntent, 2);
					activity.overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
				} else {
					Toast.makeText(
							activity,
							this.activity
									.getResources()
									.getString(
											R.string.shard_ring_to_send_friend_no_friend_text),
							Toast.LENGTH_SHORT).show();
				}

			}

			break;
		default:
			break;
		}
	}
}
