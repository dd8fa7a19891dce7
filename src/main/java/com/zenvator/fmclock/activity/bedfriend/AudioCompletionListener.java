/*
 * When playback ends, the player's playing flag is cleared.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.media.MediaPlayer;

 class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	final BedFriendAssistantTodoHistoryActivity activity;

	AudioCompletionListener(BedFriendAssistantTodoHistoryActivity bedfriendassistanttodohistoryactivity) {
		this.activity = bedfriendassistanttodohistoryactivity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.playing = false;
		// The list is redrawn only if an item was marked as playing, so the row loses its playing
		// state without a needless redraw when playingItemId is already -1.
		if (activity.playingItemId != -1) {
			activity.playingItemId = -1;
			activity.adapter.notifyDataSetChanged();
		}
	}
}
