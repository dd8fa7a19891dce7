/*
 * Turns a fetched buddy list, delivered to the main thread, into the alarm-sharing friend picker.
 * A message with what 1 carries the list in obj. Each entry is saved through BuddyDao, entries
 * with flag 1, 2 or 3 replace the fragment's buddies, and the full list goes to BuddyModifyService
 * before the share flow opens. Any other what value is ignored.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.service.BuddyModifyService;

import java.util.ArrayList;

class AlarmSettingsHandler2 extends Handler {

	/**
	 * The fragment whose buddy list, presenter selection and host activity this handler reads and
	 * writes when a message arrives.
	 */
	final AlarmSettingsFragment fragment;

	AlarmSettingsHandler2(AlarmSettingsFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void handleMessage(Message msg) {
		BuddyDao buddyDao2 = null;
		ArrayList<Buddy> newBuddies = null;
		switch (msg.what) {
		case 1:
			// A null obj is treated as a failed fetch. It stops the preview, shows a toast and
			// resets the share state to -1. ringPlayerHelper is assumed non-null here.
			if (msg.obj == null) {
				AlarmSettingsFragment.ringPlayerHelper.dismiss();
				Toast.makeText(
						fragment.getActivity(),
						fragment.getResources().getString(
								R.string.shard_ring_net_chaoshi_text),
						Toast.LENGTH_SHORT).show();
				fragment.buddyPresenter.selection.state = -1;
				break;
			}
			buddyDao2 = new BuddyDao();
			// Unchecked cast, so for what 1 the obj must be an ArrayList of Buddy.
			newBuddies = (ArrayList<Buddy>) msg.obj;

			// Every fetched buddy is persisted, including any that the flag filter below drops.
			for (int i = 0; i < newBuddies.size(); i++) {
				buddyDao2.saveBuddy(fragment.getActivity(),
						newBuddies.get(i));
			}

			// Cleared first so that buddies holds only this fetch's result and never entries left
			// from an earlier message.
			fragment.buddies.clear();
			// Only flags 1 to 3 are kept; for example, flags [0, 2, 3, 5] keep just the two middle
			// entries.
			for (int i = 0; i < newBuddies.size(); i++) {
				if (newBuddies.get(i).flag == 3
						|| newBuddies.get(i).flag == 2
						|| newBuddies.get(i).flag == 1) {
					fragment.buddies.add(newBuddies.get(i));
				}
			}

			// An empty list starts neither the service nor the picker. It shows the no-friend
			// toast and resets the share state.
			if (fragment.buddies.size() > 0) {
				Intent intent4 = new Intent(fragment.getActivity(),
						BuddyModifyService.class);
				// The service gets the unfiltered list, while the picker below gets only the
				// filtered buddies.
				intent4.putParcelableArrayListExtra("BUDDIES",
						newBuddies);
				fragment.getActivity().startService(intent4);

				if (AlarmSettingsFragment.ringPlayerHelper != null)
					AlarmSettingsFragment.ringPlayerHelper.dismiss();

				Intent intent3 = new Intent(fragment.getActivity(),
						BedFriendShareAlarmFlowActiviy.class);
				intent3.putExtra(
						"BedFriendShareAlarmFlowActiviy.FLOW_STEP",
						BedFriendShareAlarmFlowActiviy.FlowStatus.get_friend);
				intent3.putParcelableArrayListExtra("buddies",
						fragment.buddies);
				// Previously chosen buddies are passed along, and a null selection becomes an
				// empty list.
				intent3.putParcelableArrayListExtra("buddies_selected",
						fragment.buddyPresenter.selection.buddies == null ? new ArrayList<Buddy>()
						: fragment.buddyPresenter.selection.buddies);
				// Request code 533 sends the picker's result back to this fragment's
				// onActivityResult.
				fragment.startActivityForResult(intent3, 533);
				// This is called after starting the activity so that the slide animation applies
				// to this transition.
				fragment.getActivity().overridePendingTransition(
						R.anim.right_in, R.anim.left_out);
			} else {
				AlarmSettingsFragment.ringPlayerHelper.dismiss();
				Toast.makeText(
						fragment.getActivity(),
						fragment.getResources()
								.getString(
										R.string.shard_ring_to_send_friend_no_friend_text),
						Toast.LENGTH_SHORT).show();
				fragment.buddyPresenter.selection.state = -1;
			}
			break;
		}
	}
}
