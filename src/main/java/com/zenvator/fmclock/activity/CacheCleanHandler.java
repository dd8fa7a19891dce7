/*
 * For message 0, sent once cache cleaning ends, refreshes the cache list and closes the loading
 * dialog; other codes are ignored.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;

class CacheCleanHandler extends Handler {

	final CacheCleanActivity activity;

	CacheCleanHandler(CacheCleanActivity cache_clean_activity) {
		activity = cache_clean_activity;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			activity.refreshList();
			activity.loadingDialog.dismiss();
			break;
		}
	}
}
