/*
 * Runs on the looper thread that created it, once for each post from PlayerProgressTask. It scales
 * the owner's position to the SeekBar range and mirrors that value on the progress image view.
 */
package com.zenvator.fmclock.util;

import android.os.Handler;
import android.os.Message;

/*UI操作，Handler处理*/
class PlayerProgressHandler extends Handler {

	final AudioPlayer owner;

	PlayerProgressHandler(AudioPlayer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		android.media.MediaPlayer player = owner.mediaPlayer;
		if (player == null) {
			return;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (duration > 0) {
			// 30000 of 120000 ms with max 100 gives 25; the long product avoids int overflow.
			long progress = ((long) position * owner.seekBar.getMax()) / duration;
			owner.seekBar.setProgress((int) progress);
			owner.progressImageView.setProgress((int) progress);
			owner.progressImageView.postInvalidate();
		}
	}
}
