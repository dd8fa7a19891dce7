/*
 * When the media player reaches the end of its source, sets the service's startDeferred flag and
 * does nothing else.
 */
package com.zenvator.fmclock.player;

import android.media.MediaPlayer;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
	final PlayerService service;

	PlayCompletionListener(PlayerService service) {
		this.service = service;
	}

	public void onCompletion(MediaPlayer mp) {
		service.startDeferred = true;
	}
}
