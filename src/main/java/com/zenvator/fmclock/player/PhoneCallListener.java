package com.zenvator.fmclock.player;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {
	final PlayerService service;

	PhoneCallListener(PlayerService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// When the phone goes idle, focus is requested again, and the volume fades back in only if
		// playback should be running and the ring is not paused. Any other call state gives up
		// focus and pauses.
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			service.audioManager.requestAudioFocus(service, service.streamType, AudioManager.AUDIOFOCUS_GAIN);
			if (service.getTargetState() == PlayerService.PlayState.STARTED
					&& !PlayerService.ringPaused) {
				service.resumePlayback(PlayerService.noStartId);
			}
		} else {
			service.audioManager.abandonAudioFocus(service);
			service.pausePlayback(PlayerService.noStartId);
		}
	}
}
