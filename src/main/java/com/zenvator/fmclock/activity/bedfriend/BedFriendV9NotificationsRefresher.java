package com.zenvator.fmclock.activity.bedfriend;

class BedFriendV9NotificationsRefresher implements Runnable {
	BedFriendV9NotificationsActivity a;

	BedFriendV9NotificationsRefresher(BedFriendV9NotificationsActivity a) {
		this.a = a;
	}

	/**
	 * fetchFromServer runs on whatever thread runs this runnable.
	 */
	public void run() {
		a.fetchFromServer();
	}
}
