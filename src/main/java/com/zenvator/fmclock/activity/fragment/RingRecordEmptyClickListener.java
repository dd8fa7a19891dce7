/*
 * Dialog button handler tied to a record panel. Its click does nothing, so recording and panel
 * state stay as they were.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;

final class RingRecordEmptyClickListener implements DialogInterface.OnClickListener {
	final RingRecordFragment.RecordPanel panel;

	RingRecordEmptyClickListener(RingRecordFragment.RecordPanel panel) {
		this.panel = panel;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
