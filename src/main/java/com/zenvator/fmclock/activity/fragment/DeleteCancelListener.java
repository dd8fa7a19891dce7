/*
 * Cancel handler for the delete-alarm dialog; it does no work, so pressing cancel leaves the alarm
 * in place.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

	final DeleteAlarmClickListener clickListener;

	DeleteCancelListener(DeleteAlarmClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
