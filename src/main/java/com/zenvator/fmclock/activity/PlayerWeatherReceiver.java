/*
 * Stores the Weather parcelable from the WEATHER extra on the activity and shows it through
 * showWeather; a missing extra passes null.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvator.fmclock.region.Weather;

class PlayerWeatherReceiver extends BroadcastReceiver {
	final PlayerActivity activity;

	PlayerWeatherReceiver(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.weather = (Weather) intent.getParcelableExtra("WEATHER");
		activity.showWeather(activity.weather);
	}
}
