/*
 * Reacts to a location broadcast, but only when no explicit city has been chosen in the default
 * shared preferences. It copies CITY_LOCATE into MainActivity.locatedCity and, if a WakeFragment
 * is showing, passes it the city name and starts CommonHttpService with extra value 2.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.WakeFragment;
import com.zenvator.fmclock.service.CommonHttpService;

class CityLocateReceiver extends BroadcastReceiver
{

	final MainActivity activity;
	CityLocateReceiver(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String cityChoose = sp.getString("CITY_CHOOSE", "\u81ea\u52a8\u5b9a\u4f4d");
		// An empty CITY_CHOOSE, or one equal to its own default value, counts as not chosen; any
		// other value wins over the located city, so the broadcast is ignored.
		if (!TextUtils.isEmpty(cityChoose) && !TextUtils.equals(cityChoose, "\u81ea\u52a8\u5b9a\u4f4d"))
		{
			return;
		}
		String locatedCity = sp.getString("CITY_LOCATE", null);
		// An empty or missing located city leaves the activity's previous locatedCity unchanged.
		if (TextUtils.isEmpty(locatedCity))
		{
			return;
		}
		activity.locatedCity = locatedCity;
		// locatedCity is stored even while the left menu is open, but the fragment and the service
		// are only touched when the menu is closed.
		if (LeftNavigator.isMenuOpen || activity.locatedCity == null)
		{
			return;
		}
		Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		if (currentFragment instanceof WakeFragment)
		{
			((WakeFragment) currentFragment).setCityName(activity.locatedCity);
			Intent service = new Intent(activity, CommonHttpService.class);
			service.putExtra(CommonHttpService.extraKey, 2);
			activity.startService(service);
		}
	}
}
