/*
 * Reacts to a data-set change by reloading every alarm from AlarmDao on the calling thread. It
 * then hands that list to a ListItemsRemovalRunnable run on the activity's UI thread.
 */
package com.zenvator.fmclock.activity;

import android.database.DataSetObserver;

import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;

import java.util.ArrayList;

class AlarmListObserver extends DataSetObserver {
	final AlarmListActivity activity;

	AlarmListObserver(AlarmListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		ArrayList<AlarmItem> alarms = AlarmDao.getAllAlarms(activity);
		activity.runOnUiThread(new ListItemsRemovalRunnable(this, alarms));
	}
}
