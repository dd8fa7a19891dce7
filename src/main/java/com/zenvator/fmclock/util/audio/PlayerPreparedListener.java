/*
 * Starts playback once the asynchronous prepare begun by UrlAudioPlayer.play completes.
 */
package com.zenvator.fmclock.util.audio;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
  final UrlAudioPlayer owner;

  PlayerPreparedListener(UrlAudioPlayer owner) {
            this.owner = owner;
  }

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
}
