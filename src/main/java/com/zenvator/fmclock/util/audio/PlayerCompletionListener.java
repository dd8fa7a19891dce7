/*
 * Tells the owning UrlAudioPlayer's PlaybackListener that the audio has finished; that listener
 * must not be null.
 */
package com.zenvator.fmclock.util.audio;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
  final UrlAudioPlayer owner;

  PlayerCompletionListener(UrlAudioPlayer owner) {
        this.owner = owner;
  }

	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.listener.onFinished();
	}
}
