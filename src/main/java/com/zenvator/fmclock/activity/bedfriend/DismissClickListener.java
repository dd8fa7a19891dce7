/*
 * Dialog button handler that only closes the dialog; the stored activity is not used in the click.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final BedFriendGroupActivity activity;
	
	DismissClickListener(BedFriendGroupActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
