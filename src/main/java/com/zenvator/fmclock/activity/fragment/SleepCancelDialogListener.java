/*
 * Negative button handler for a sleep fragment dialog. Its click does nothing, so choosing it
 * changes no sleep or playback state.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;

final class SleepCancelDialogListener implements DialogInterface.OnClickListener {
	final SleepFragment fragment;

	SleepCancelDialogListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dia, int which) {
	}
}
