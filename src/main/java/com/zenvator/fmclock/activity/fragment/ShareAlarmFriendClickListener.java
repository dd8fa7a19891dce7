/*
 * Click handler for one friend cell in the share grid that toggles whether that friend is
 * selected. The delete icon's visibility stands for the selected state, and each change is
 * reported to the fragment by the cell's position.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

final class ShareAlarmFriendClickListener implements View.OnClickListener {
	final ShareAlarmSelectFriendFragment.BuddyGridAdapter friendAdapter;
	private final ShareAlarmSelectFriendFragment.BuddyViewHolder holder;
	private final int position;

	ShareAlarmFriendClickListener(ShareAlarmSelectFriendFragment.BuddyGridAdapter friendAdapter,
			ShareAlarmSelectFriendFragment.BuddyViewHolder holder, int position) {
		this.friendAdapter = friendAdapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		try {
			// A GONE icon means unselected, so the click selects the friend; otherwise it
			// deselects. Any exception thrown in here is caught and dropped.
			if (holder.deleteIcon.getVisibility() == View.GONE) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				friendAdapter.fragment.updateSelection(position, true);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
				friendAdapter.fragment.updateSelection(position, false);
				for (int i = 0; i < friendAdapter.fragment.selectedFlags.size(); i++) {
					if (friendAdapter.fragment.selectedFlags.get(i)) {
					}
				}
			}
		} catch (Exception ex) {
		}

	}
}
