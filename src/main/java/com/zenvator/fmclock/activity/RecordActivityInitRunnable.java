/*
 * Stops the recorder, calls convert(1) on it, and then sends message 3 so the handler can measure
 * and show the result. This order makes sure the conversion has returned before the handler reads
 * the file.
 */
package com.zenvator.fmclock.activity;

class RecordActivityInitRunnable implements Runnable {

	final RecordForFriendActivity3_8 activity;

	RecordActivityInitRunnable(RecordForFriendActivity3_8 record_for_friend_3_8) {
		activity = record_for_friend_3_8;
	}

	public void run() {
		activity.recorder.stop();
		activity.recorder.convert(1);
		activity.handler.sendEmptyMessage(3);
	}
}
