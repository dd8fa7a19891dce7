/*
 * Timer-thread tick that posts only while the player is playing and the SeekBar is not pressed, so
 * a drag stays; exceptions are ignored.
 */
package com.zenvator.fmclock.util;

import java.util.TimerTask;

/*TimerTask 任务*/
class PlayerProgressTask extends TimerTask {

	final AudioPlayer owner;

	PlayerProgressTask(AudioPlayer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.mediaPlayer != null) {
			try {
				if (owner.mediaPlayer.isPlaying() && !owner.seekBar.isPressed()) {
					owner.progressHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {

			}
		}
	}
}
