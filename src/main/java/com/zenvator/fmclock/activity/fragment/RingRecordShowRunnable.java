/*
 * Runnable that makes the record panel's progress layout visible when run; it is the counterpart
 * of the hide runnable.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

final class RingRecordShowRunnable implements Runnable {
	final RingRecordFragment.RecordPanel panel;

	RingRecordShowRunnable(RingRecordFragment.RecordPanel panel) {
		this.panel = panel;
	}

	public void run() {
		panel.progressLayout.setVisibility(View.VISIBLE);
	}
}
