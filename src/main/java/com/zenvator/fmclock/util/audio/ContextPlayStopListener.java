/*
 * Stop callback that keeps its BgmPlayer and does nothing when playback stops.
 */
package com.zenvator.fmclock.util.audio;

class ContextPlayStopListener implements BgmPlayer.PlayStopListener {
	final BgmPlayer audioPlayer;

	ContextPlayStopListener(BgmPlayer player) {
            this.audioPlayer = player;
	}

	@Override
	public void onStopped(long rid) {
	}
}
