/*
 * Deletes each selected cache item and every download record whose extraNumber equals that item's
 * id, then sends message 0 to the activity's handler.
 */
package com.zenvator.fmclock.activity;

import com.zenvator.fmclock.download.DownloadDao;

class CacheCleanRunnable implements Runnable {

	final CacheCleanActivity activity;

	CacheCleanRunnable(CacheCleanActivity cache_clean_activity) {
		activity = cache_clean_activity;
	}

	public void run() {
		int i = 0;
		// 删除选中项及其对应的下载记录
		do {
			if (i >= activity.items.size()) {
				// The index has passed the end, so every item has been checked.
				activity.handler.sendEmptyMessage(0);
				return;
			}
			if (activity.items.get(i).selected) {
				int s = activity.items.get(i).id;
				int j = 0;
				while (j < activity.downloadItems.size()) {
					if (s == activity.downloadItems.get(j).extraNumber) {
						DownloadDao.delete(activity,
								activity.downloadItems.get(j),
								true);
						activity.downloadItems.remove(j);
						// Removing shifts later entries down one place, so the index steps back to
						// revisit the same slot: removing at 2 makes the old entry 3 the new 2.
						j--;
					}
					j++;
				}
				activity.items.remove(i);
				// Same step-back for the item list, so the entry after a removed item is still
				// checked.
				i--;
			}
			i++;
		} while (true);
	}
}
