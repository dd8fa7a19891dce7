/*
 * Keeps a reference to its BgmPlayer and ignores every stop notification.
 */
package com.zenvator.fmclock.util.audio;

class ListenerPlayStopListener implements BgmPlayer.PlayStopListener {
	final BgmPlayer audioPlayer;

	ListenerPlayStopListener(BgmPlayer player) {
		this.audioPlayer = player;
	}

	@Override
	public void onStopped(long rid) {
	}
}
