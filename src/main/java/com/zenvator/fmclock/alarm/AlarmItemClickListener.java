/*
 * Opens the alarm settings screen to edit the tapped row. It reads the row's AlarmItem from the
 * view tag set by AlarmListAdapter.bindView, and passes the adapter's settingsRequest and
 * settingsMode along.
 */
package com.zenvator.fmclock.alarm;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.AlarmSettingsFragment;

class AlarmItemClickListener implements View.OnClickListener {
	final AlarmListAdapter adapter;

	AlarmItemClickListener(AlarmListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is stored under R.id.alarm_tag; the untagged slot holds the ViewHolder.
		AlarmItem item = (AlarmItem) v.getTag(R.id.alarm_tag);
		AlarmSettingsFragment.openEditAlarm((FragmentActivity) v.getContext(),
				v, item,
				this.adapter.settingsRequest,
				this.adapter.settingsMode,
				null);
	}
}
