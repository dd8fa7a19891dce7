/*
 * Cancels the progress dialog and then calls installApk, in that order.
 */
package com.zenvator.fmclock.activity;

class UpdateDismissRunnable implements Runnable {

	final UpdateActivity activity;

	UpdateDismissRunnable(UpdateActivity update_activity) {
		activity = update_activity;
	}

	public void run() {
		activity.progressDialog.cancel();
		activity.installApk();
	}
}
