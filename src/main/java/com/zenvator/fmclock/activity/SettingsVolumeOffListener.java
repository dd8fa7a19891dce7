/*
 * On a dialog button click, whichever button it is, calls updateCacheWifiOnly(false) on the
 * settings activity.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class SettingsVolumeOffListener implements
		android.content.DialogInterface.OnClickListener {

	final SettingsActivity activity;

	SettingsVolumeOffListener(SettingsActivity settings_activity) {
		activity = settings_activity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		activity.updateCacheWifiOnly(false);
	}
}
