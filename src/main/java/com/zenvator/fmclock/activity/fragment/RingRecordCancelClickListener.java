/*
 * Dialog button handler that keeps the record fragment from being left by clearing its canLeave
 * flag when clicked.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;

final class RingRecordCancelClickListener implements DialogInterface.OnClickListener {
	final RingRecordFragment fragment;

	RingRecordCancelClickListener(RingRecordFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.canLeave = false;
	}
}
