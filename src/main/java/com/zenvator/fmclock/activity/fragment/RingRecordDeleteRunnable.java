/*
 * Runnable posted by the delete dialog handler; when run, it closes the record panel of that
 * handler's fragment.
 */
package com.zenvator.fmclock.activity.fragment;

final class RingRecordDeleteRunnable implements Runnable {
	final RingRecordDeleteClickListener deleteListener;

	RingRecordDeleteRunnable(RingRecordDeleteClickListener listener) {
		this.deleteListener = listener;
	}

	public void run() {
		deleteListener.fragment.closePanel();
	}
}
