/*
 * Timer-thread tick that posts a UI update only while the player is playing and the SeekBar is not
 * pressed, so a drag is not overwritten. Exceptions are ignored.
 */
package com.zenvator.fmclock.util;

import java.util.TimerTask;

/*TimerTask 任务*/
class ButtonPlayerProgressTask extends TimerTask {

	final AudioPlayerWithButton owner;

	ButtonPlayerProgressTask(AudioPlayerWithButton owner) {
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
