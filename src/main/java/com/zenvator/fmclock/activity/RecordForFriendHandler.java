/*
 * Ticks the recording timer once a second and resets it when told to stop.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.R;

class RecordForFriendHandler extends Handler {
	private static final int CMD_UPDATE_PROGRESS = 1;
	private static final int CMD_STOP_PROGRESS = 2;

	final RecordForFriendActivity activity;

	RecordForFriendHandler(RecordForFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CMD_UPDATE_PROGRESS:
			int prog = activity.progressBar.getProgress();
			int max = activity.progressBar.getMax();

			// Example: with max 60 and progress 59, recordSeconds becomes 60 and the counter shows
			// 0 remaining.
			if (prog < max) {
				activity.recordSeconds = ++prog;
				activity.updateTimeCounter(max - prog);
				sendEmptyMessageDelayed(CMD_UPDATE_PROGRESS, 1000L);
			} else {
				// At or past max, the mic image is reset and recording stops, and no further tick
				// is scheduled.
				activity.micImage.setImageResource(R.drawable.mic_selector);
				activity.stopRecording();
			}

			break;

		case CMD_STOP_PROGRESS:
			// Removing the queued ticks ends the loop; the counter then shows the full max again.
			removeMessages(CMD_UPDATE_PROGRESS);
			activity.updateTimeCounter(activity.progressBar.getMax());
			break;
		}
	}
}
