package com.zenvator.fmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Clears the shared LeftNavigator.isMenuOpen flag and starts SettingsActivity when the dialog
 * button is clicked.
 */
class OpenSettingsClickListener22 implements DialogInterface.OnClickListener {
    final NewPlayEndShowTodayActivity activity;

    OpenSettingsClickListener22(NewPlayEndShowTodayActivity naTodayActivity) {
        this.activity = naTodayActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        LeftNavigator.isMenuOpen = false;
        Intent intent = new Intent(activity, SettingsActivity.class);
        // The explicit package keeps the intent resolving only inside this application.
        intent.setPackage("com.zenvator.fmclock");
        activity.startActivity(intent);
    }
}
