package com.zenvator.fmclock.activity.bedfriend;

/**
 * Started on its own thread after the first back press: waits 2 seconds, then clears the
 * screen's exitPending flag, so only a second press within that time exits.
 */
class ExitRunnable implements Runnable {

	private BedFriendMainActivity mainActivity;
	private BedFriendBuddyListActivity buddyListActivity;

	ExitRunnable(BedFriendMainActivity activity) {
		this.mainActivity = activity;
	}

	ExitRunnable(BedFriendBuddyListActivity activity) {
		this.buddyListActivity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		if (mainActivity != null) {
			mainActivity.exitPending = false;
		}
		if (buddyListActivity != null) {
			buddyListActivity.exitPending = false;
		}
	}
}
