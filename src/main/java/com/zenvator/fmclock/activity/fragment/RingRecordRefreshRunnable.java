/*
 * Runnable posted after an item recording is deleted. It toggles the panel held by the listener
 * that posted it.
 */
package com.zenvator.fmclock.activity.fragment;

final class RingRecordRefreshRunnable implements Runnable {
	final RingRecordItemDeleteClickListener clickListener;

	RingRecordRefreshRunnable(RingRecordItemDeleteClickListener listener) {
		clickListener = listener;
	}

	public void run() {
		clickListener.panel.togglePanel();
	}
}
