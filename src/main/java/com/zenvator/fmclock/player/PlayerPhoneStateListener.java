/*
 * Gives up audio focus and pauses playback while a call rings or is active, then takes focus back
 * and resumes once the phone is idle.
 */
package com.zenvator.fmclock.player;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 播放器电话状态 映射类
 */
class PlayerPhoneStateListener extends PhoneStateListener {
	final PlayerService2 service;

	PlayerPhoneStateListener(PlayerService2 service) {
		super();
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state != TelephonyManager.CALL_STATE_IDLE)// 非空闲 接电话时 静音
		{
			service.audioManager
					.abandonAudioFocus(service);

			// Pausing and resuming are both skipped in forced-sleep mode, during an ad or when
			// already paused; resuming also needs isAlarmActive.
			if (!PlayerService2.forceSleepMode
					&& !PlayerService2.PlayerState.isPlayingAd
					&& !PlayerService2.PlayerState.isPaused) {
				service.pausePlayback();
			}
		} else { // 空闲 挂电话时 恢复
			service.audioManager
			.requestAudioFocus(service,
					service.streamType,
					AudioManager.AUDIOFOCUS_GAIN);

			if (PlayerService2.PlayerState.isAlarmActive && !PlayerService2.forceSleepMode
					&& !PlayerService2.PlayerState.isPlayingAd && !PlayerService2.PlayerState.isPaused) {
				service.resumePlayback();
			}

		}

	}
}
