/*
 * Stores the Weather parcelable from the WEATHER extra on the activity and redraws the weather
 * views with it; a missing extra passes null.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvator.fmclock.region.Weather;

class Player2WeatherReceiver extends BroadcastReceiver {
	final PlayerActivity2 activity;

	Player2WeatherReceiver(PlayerActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.weather = (Weather) intent.getParcelableExtra("WEATHER");
		activity.updateWeatherViews(activity.weather);
	}
}
