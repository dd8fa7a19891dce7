/*
 * Cancel-button listener for a dialog on the buddy details screen. Its onClick is empty, so
 * choosing cancel starts no operation and changes no state.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final BedFriendBuddyDetailsActivity activity;

	 DialogCancelListener(BedFriendBuddyDetailsActivity bedfriendbuddydetailsactivity) {
		this.activity = bedfriendbuddydetailsactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel
	}
}
