/*
 * Negative-button listener of the notification delete dialog. Its onClick is empty, so choosing
 * cancel only closes the dialog and leaves the message and the list as they were.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	 final NotificationItemLongClickListener parent;

	 DeleteCancelListener(NotificationItemLongClickListener notificationitemlongclicklistener) {
		this.parent = notificationitemlongclicklistener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
