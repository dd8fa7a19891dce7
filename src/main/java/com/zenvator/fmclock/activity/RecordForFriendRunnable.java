/*
 * Stores the result of the recorder's b() in recorded, then posts a follow-up that hides the
 * uploading area and clears uploading.
 */
package com.zenvator.fmclock.activity;

class RecordForFriendRunnable implements Runnable {
	final RecordForFriendActivity activity;

	RecordForFriendRunnable(RecordForFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.recorded = activity.recorder.b();
		activity.handler.post(new RecordForFriendPostRunnable(this));
	}
}
