/*
 * Forwards download broadcasts to PlayContentSubFragment.updateDownloadProgress, keyed by
 * EXTRA_ID. Progress events pass EXTRA_PROGRESS with 0 as the default, success reports 100 and
 * failure reports 0. A failed download therefore shows the same value as one that has not started.
 * Unrecognised actions are dropped.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class PlayDownloadProgressReceiver extends BroadcastReceiver {
	final PlayContentSubFragment fragment;

	PlayDownloadProgressReceiver(PlayContentSubFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read before the action check, and it is null when the broadcast has no EXTRA_ID.
		final String id = intent.getStringExtra("EXTRA_ID");
		if (TextUtils.equals(action, "com.zenvator.fmclock.action.DOWNLOAD_PROGRESS")) {
			fragment.updateDownloadProgress(id,
					intent.getIntExtra("EXTRA_PROGRESS", 0));
		} else if (TextUtils.equals(action,
				"com.zenvator.fmclock.action.DOWNLOAD_SUCCESS")) {
			fragment.updateDownloadProgress(id, 100);
		} else if (TextUtils.equals(action,
				"com.zenvator.fmclock.action.DOWNLOAD_FAIL")) {
			fragment.updateDownloadProgress(id, 0);
		}
	}
}
