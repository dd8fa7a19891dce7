/*
 * Runnable that hides the record panel's progress layout by setting it to GONE when run.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

final class RingRecordHideRunnable implements Runnable {
	final RingRecordFragment.RecordPanel panel;

	RingRecordHideRunnable(RingRecordFragment.RecordPanel panel) {
		this.panel = panel;
	}

	public void run() {
		panel.progressLayout.setVisibility(View.GONE);
	}
}
