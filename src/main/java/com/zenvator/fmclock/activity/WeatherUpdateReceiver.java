/*
 * Takes the Weather parcel from a broadcast and passes it to the visible RefreshFragment. The
 * update is skipped when the stored city equals pendingAction and was stored less than 2 × 60 × 60
 * × 1000 = 7,200,000 ms ago. After an accepted update it writes pendingAction and the current time
 * to LAST_CITY_N_WEATHER, and that record gates the next broadcast.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.RefreshFragment;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.activity.fragment.WakeFragment;
import com.zenvator.fmclock.region.Weather;

class WeatherUpdateReceiver extends BroadcastReceiver
{

	final MainActivity activity;

	WeatherUpdateReceiver(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences sp = activity.getSharedPreferences("LAST_CITY_N_WEATHER", Context.MODE_PRIVATE);
		String city = sp.getString("city", "");
		// A missing time defaults to 0, so the first broadcast always passes the age check.
		long time = sp.getLong("time", 0);
		//判断是否是同一个城市或者过期(2h)
		if (!city.equals(activity.pendingAction) || System.currentTimeMillis() - time > 2 * 60 * 60 * 1000)
		{
			// The weather is kept on the activity even while the menu is open, though in that case
			// no fragment is told.
			activity.weather = (Weather) intent.getParcelableExtra("WEATHER");
			if (!LeftNavigator.isMenuOpen)
			{
				Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
				if (currentFragment instanceof RefreshFragment)
				{
					((RefreshFragment) currentFragment).onWeatherUpdated(activity.weather);
					// Besides the weather callback, a WakeFragment has its controller enabled and
					// a SleepFragment its message area.
					if (currentFragment instanceof WakeFragment)
					{
						((WakeFragment) currentFragment).setControllerEnabled(true);
					}
					else if (currentFragment instanceof SleepFragment)
					{
						((SleepFragment) currentFragment).setMessageAreaEnabled(true);
					}
				}
			}
			// The record is written even when the menu was open and no fragment was notified, so a
			// repeat within two hours for the same city is skipped.
			sp.edit().putString("city", activity.pendingAction)
					.putLong("time", System.currentTimeMillis()).commit();
		}
	}
}
