/*
 * Relays download broadcasts to the fragment's progress display, keyed by EXTRA_ID. Progress
 * events pass EXTRA_PROGRESS (0 if absent), success sets 100 and failure resets to 0. Other
 * actions are ignored.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class CustomDownloadProgressReceiver extends BroadcastReceiver {
	final CustomPlayContentSubFragment fragment;

	CustomDownloadProgressReceiver(CustomPlayContentSubFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final String id = intent.getStringExtra("EXTRA_ID");
		// TextUtils.equals accepts a null action, which then matches none of the branches.
		if (TextUtils.equals(action, "com.zenvator.fmclock.action.DOWNLOAD_PROGRESS")) {
			fragment.updateProgress(id, intent.getIntExtra(
					"EXTRA_PROGRESS", 0));

		} else if (TextUtils.equals(action, "com.zenvator.fmclock.action.DOWNLOAD_SUCCESS")) {
			fragment.updateProgress(id, 100);

		} else if (TextUtils.equals(action, "com.zenvator.fmclock.action.DOWNLOAD_FAIL")) {
			fragment.updateProgress(id, 0);

		}
	}
}
