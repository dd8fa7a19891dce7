/*
 * Click handler that dismisses the only-Wi-Fi tip. It hides the view, clears tipShowing and stores
 * false for only_wifi_on_play_alarm_content in a private preferences file.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class WakeOnlyWifiClickListener implements View.OnClickListener {
	final WakeFragment fragment;
	private final View view;

	WakeOnlyWifiClickListener(WakeFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	public void onClick(View v) {
		view.setVisibility(View.GONE);
		fragment.tipShowing = false;

		SharedPreferences sharedPref = fragment.getActivity().getSharedPreferences(
				"only_wifi_on_play_alarm_content_new", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("only_wifi_on_play_alarm_content", false);
		// commit writes the change synchronously, before the click returns.
		editor.commit();
	}
}
