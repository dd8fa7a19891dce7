package com.zenvator.fmclock.activity.bedfriend;

/**
 * Started on its own thread after the first back press: waits 2 seconds, then clears
 * exitPending, so only a second press within that time exits.
 */
class ExitDelayRunnable implements Runnable {

	private final BedFriendAssistantInteractionActivity activity;

	ExitDelayRunnable(BedFriendAssistantInteractionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		activity.exitPending = false;
	}
}
