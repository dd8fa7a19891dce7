/*
 * Runs on the handler after the recorder call; it hides the uploading area and clears the
 * uploading flag.
 */
package com.zenvator.fmclock.activity;

import android.view.View;

class RecordForFriendPostRunnable implements Runnable {
	final RecordForFriendRunnable task;

	RecordForFriendPostRunnable(RecordForFriendRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.uploadingArea.setVisibility(View.INVISIBLE);
		task.activity.uploading = false;
	}
}
