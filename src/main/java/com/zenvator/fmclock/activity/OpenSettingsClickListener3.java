/*
 * Dialog button listener that marks the left navigation menu as closed through its static flag,
 * then launches SettingsActivity.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsClickListener3 implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity parent;

    OpenSettingsClickListener3(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LeftNavigator.isMenuOpen = false;
        Intent intent = new Intent(parent, SettingsActivity.class);
		// Pinning the package keeps the explicit intent resolved inside this application.
		intent.setPackage("com.zenvator.fmclock");
        parent.startActivity(intent);
    }
}
