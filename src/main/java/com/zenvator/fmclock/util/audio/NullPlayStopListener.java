/*
 * Empty stop callback: it stores the owning player and ignores the record id.
 */
package com.zenvator.fmclock.util.audio;

class NullPlayStopListener implements BgmPlayer.PlayStopListener {
	final BgmPlayer audioPlayer;

	NullPlayStopListener(BgmPlayer player) {
            this.audioPlayer = player;
	}

	@Override
	public void onStopped(long rid) {
	}
}
