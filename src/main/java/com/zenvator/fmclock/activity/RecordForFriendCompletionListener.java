/*
 * When the MediaPlayer finishes, posts a runnable to the activity's handler, so stopPlayback(0)
 * runs on that handler's thread.
 */
package com.zenvator.fmclock.activity;

import android.media.MediaPlayer;

class RecordForFriendCompletionListener implements MediaPlayer.OnCompletionListener {
	final RecordForFriendActivity activity;

	RecordForFriendCompletionListener(RecordForFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.handler.post(new RecordForFriendCompletionRunnable(this));
	}
}
