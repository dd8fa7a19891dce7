/*
 * When a broadcast arrives, requests weather for the stored located city. It does so only if the
 * city choice preference is empty or still the default auto-locate value.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

class Player2CityLocateReceiver extends BroadcastReceiver {
	final PlayerActivity2 activity;

	Player2CityLocateReceiver(PlayerActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String choose = prefs.getString("CITY_CHOOSE", "自动定位");

		if (TextUtils.isEmpty(choose) || TextUtils.equals(choose, "自动定位")) {
			// No request is made while no located city has been stored.
			String city = prefs.getString("CITY_LOCATE", null);

			if (!TextUtils.isEmpty(city)) {
				activity.requestWeather(city, null);
			}
		}
	}
}
