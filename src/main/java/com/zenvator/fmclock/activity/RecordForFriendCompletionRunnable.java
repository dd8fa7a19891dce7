/*
 * Runnable posted when playback completes; it calls stopPlayback(0) on the listener's activity.
 */
package com.zenvator.fmclock.activity;

class RecordForFriendCompletionRunnable implements Runnable {
	final RecordForFriendCompletionListener listener;

	RecordForFriendCompletionRunnable(RecordForFriendCompletionListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.stopPlayback(0);
	}
}
