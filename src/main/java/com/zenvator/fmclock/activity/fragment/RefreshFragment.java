/*
 * Declares hooks through which a host pushes a general refresh, new Weather data or an updated
 * alarm list into subclass fragments.
 */
package com.zenvator.fmclock.activity.fragment;

import android.support.v4.app.Fragment;

import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.region.Weather;

import java.util.ArrayList;

public abstract class RefreshFragment extends Fragment{
	public abstract void refresh();
	public abstract void onWeatherUpdated(Weather weather);
	public abstract void onAlarmsUpdated(ArrayList<AlarmItem> alarmItemList);
}
