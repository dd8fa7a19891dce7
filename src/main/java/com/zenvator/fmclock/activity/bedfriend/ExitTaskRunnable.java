package com.zenvator.fmclock.activity.bedfriend;

/**
 * Started on its own thread after the first back press: waits 2 seconds, then clears the
 * screen's exit flag, so only a second press within that time exits.
 */
class ExitTaskRunnable implements Runnable {

	private BedFriendUserInfoActivity6 userInfoActivity;
	private BedFriendAssistantTodoHistoryActivity todoHistoryActivity;

	ExitTaskRunnable(BedFriendUserInfoActivity6 activity) {
		this.userInfoActivity = activity;
	}

	ExitTaskRunnable(BedFriendAssistantTodoHistoryActivity activity) {
		this.todoHistoryActivity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		if (userInfoActivity != null) {
			userInfoActivity.exitPending = false;
		}
		if (todoHistoryActivity != null) {
			todoHistoryActivity.exitTipShown = false;
		}
	}
}
