/*
 * On any broadcast it gets, reads the city stored under CITY_LOCATE in the default shared
 * preferences. If that value is present and not empty, it shows it in the activity's locate text
 * view; otherwise the view is left as it was.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

class CitiesLocateReceiver extends BroadcastReceiver {

	final CitiesActivity activity;

	CitiesLocateReceiver(CitiesActivity cities_Activity) {
		activity = cities_Activity;
	}

	public void onReceive(Context context, Intent intent) {
		String s = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("CITY_LOCATE", null);
		if (!TextUtils.isEmpty(s))
			activity.locateCityText.setText(s);
	}
}
