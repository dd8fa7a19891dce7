/*
 * For any message, hides the volume value area, saves its height as volumeLayoutTargetHeight, and
 * reapplies the volume mode from AUTO_VOLUME, which counts as true when unset.
 */
package com.zenvator.fmclock.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

class SettingsActivityHandler extends Handler {

	final SettingsActivity activity;

	SettingsActivityHandler(SettingsActivity settings_activity) {
		activity = settings_activity;
	}

	public void handleMessage(Message message) {
		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		activity.volumeValueLayout.setVisibility(4);
		// INVISIBLE still keeps the view's layout space, so getHeight still returns the last
		// laid-out height.
		activity.volumeLayoutTargetHeight = activity.volumeValueLayout
				.getHeight();
		activity.updateVolumeMode(sharedpreferences.getBoolean(
				"AUTO_VOLUME", true), true, new int[] { 0 });
	}
}
