/*
 * Handles the buddy list loaded for sharing a sent voice message from
 * BedFriendSentVoiceMessageFragment, and acts only on what 1000. It always dismisses the loading
 * dialog first. A null result shows a toast. Otherwise it saves each buddy, starts
 * BuddyModifyService with the list, and opens BedFriendShardCallVoiceToFriend with the fragment's
 * currentMessage; an empty list shows a no-friend toast instead.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShardCallVoiceToFriend;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.service.BuddyModifyService;

import java.util.ArrayList;

class SentVoiceMessageHandler extends Handler {

	final BedFriendSentVoiceMessageFragment fragment;

	SentVoiceMessageHandler(BedFriendSentVoiceMessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			if (fragment.loadingDialog != null) {
				fragment.loadingDialog.dismiss();
			}
			// A null obj is the failure case and shows the shard_ring_net_chaoshi_text toast;
			// nothing is saved.
			if (msg.obj == null) {
				Toast.makeText(
						fragment.getActivity(),
						fragment.getResources().getString(
								R.string.shard_ring_net_chaoshi_text),
						Toast.LENGTH_SHORT).show();
			} else {
				BuddyDao buddyDao = new BuddyDao();
				ArrayList<Buddy> buddies = (ArrayList<Buddy>) msg.obj;
				// Each buddy is saved locally before the list is checked, so an empty list saves
				// nothing.
				for (int i = 0; i < buddies.size(); i++) {
					buddyDao.saveBuddy(fragment.getActivity(), buddies.get(i));
				}
				if (buddies.size() > 0) {
					Intent intent = new Intent(fragment.getActivity(),
							BuddyModifyService.class);
					intent.putParcelableArrayListExtra(
							"BUDDIES", buddies);
					fragment.getActivity().startService(intent);
					S_VoiceMessage sentVoiceMessage = fragment.currentMessage;
					Intent sharedCallIntent = new Intent(fragment
							.getActivity(),
							BedFriendShardCallVoiceToFriend.class);
					sharedCallIntent.putExtra("flag_input", 2);
					sharedCallIntent.putExtra(
							S_VoiceMessage.tableName, sentVoiceMessage);
					// The shared loading flag is cleared only on this path; the toast paths leave
					// it unchanged.
					BedFriendVoiceMessageListActivity.isLoadingBuddies = false;
					// Request code 2 lets the activity's onActivityResult recognise the return
					// from the sharing screen.
					fragment.getActivity().startActivityForResult(
							sharedCallIntent, 2);
					fragment.getActivity().overridePendingTransition(
							R.anim.right_in, R.anim.left_out);
				} else {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getResources().getString(
									R.string.shard_ring_to_send_friend_no_friend_text),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
