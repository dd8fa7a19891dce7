/*
 * On a data-set change, reloads all alarms into MainActivity's shared alarms field and sorts them
 * by their natural order. It then pushes the list to the fragment in the main container, but only
 * when that fragment is a RefreshFragment; other fragments get no update.
 */
package com.zenvator.fmclock.activity;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.RefreshFragment;
import com.zenvator.fmclock.alarm.AlarmDao;

import java.util.Collections;

class AlarmRefreshObserver extends DataSetObserver {
	final MainActivity activity;

	AlarmRefreshObserver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		activity.alarms = AlarmDao.getAllAlarms(activity);
		Collections.sort(activity.alarms);

		final Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentById(R.id.main_fragment_container);
        if(fragment instanceof RefreshFragment) {
            ((RefreshFragment)fragment).onAlarmsUpdated(activity.alarms);
        }
	}
}
