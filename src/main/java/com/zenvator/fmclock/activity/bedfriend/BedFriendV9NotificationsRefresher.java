/*
 * Runnable that calls the notifications activity's fetchFromServer on whichever thread runs it.
 */
package com.zenvator.fmclock.activity.bedfriend;

class BedFriendV9NotificationsRefresher implements Runnable {
	BedFriendV9NotificationsActivity activity;

	BedFriendV9NotificationsRefresher(BedFriendV9NotificationsActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.fetchFromServer();
	}
}
