/*
 * Plays one audio source at a time, either an http URL or a local file path, through a reusable
 * MediaPlayer. Playback starts asynchronously once preparing finishes, and the end is reported to
 * a PlaybackListener. After release, the next play call recreates the player; pause calls stop,
 * which ends the current playback instead of holding its position.
 */
package com.zenvator.fmclock.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;

public class UrlAudioPlayer{
	private MediaPlayer player = null;

	public UrlAudioPlayer(PlaybackListener pl) {

		listener = pl;
		createPlayer();

	}

	private void createPlayer() {
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		player.setOnCompletionListener(new PlayerCompletionListener(this));
	}

	// 播放url音频
	public void play(final String fileUrl) {

		if (player == null) {
			createPlayer();
		}

		if (player.isPlaying()) {
			player.stop();
		}

		// Returns the player to its idle state so a new data source can be set.
		player.reset();
		try {
			// Any string containing "http" is streamed by URL; anything else is opened as a local
			// file and passed in by descriptor.
			if (fileUrl.contains("http")) {
				player.setDataSource(fileUrl);
			} else {
				FileInputStream fis = new FileInputStream(fileUrl);
				try {
					player.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			}

			player.prepareAsync();
			
			player.setOnPreparedListener(new PlayerPreparedListener(this));
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	public void pause() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}
	}

	public void release() {
		if (player != null) {

			if (player.isPlaying()) {
				player.stop();
			}

			player.release();
			// Setting player to null makes isPlaying report false and lets play build a new
			// player.
			player = null;

		}
	}

	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}

	/**
	 * Set in the constructor and read by PlayerCompletionListener.
	 */
	PlaybackListener listener = null;

	public interface PlaybackListener {
		public void onFinished();
	}

}
