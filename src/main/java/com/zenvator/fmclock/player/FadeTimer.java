/*
 * Lowers the player service's userVolume by about one sixtieth on each tick, so 60 one-second
 * ticks take a volume of 1.0 down to about zero. Once the volume is at or below one step, it
 * cancels and clears the service's sleepTimer.
 */
package com.zenvator.fmclock.player;

import android.os.CountDownTimer;

class FadeTimer extends CountDownTimer {
	final PlayerHandler handler;

	FadeTimer(PlayerHandler handler, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		float vol = handler.service.userVolume;
		if (vol > 0.016666668F) {
			handler.service.userVolume -= 0.016666668F;
			handler.service.applyVolume();
		} else {
			handler.service.sleepTimer.cancel();
			handler.service.sleepTimer = null;
		}
	}

	@Override
	public void onFinish() {
		handler.service.sleepTimer = null;
	}
}
