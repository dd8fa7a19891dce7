package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

/**
 * Calls the activity's startPlayFirst on each click, ignoring which dialog and which button fired
 * it.
 */
class ReloadClickListener implements DialogInterface.OnClickListener {
    final NewPlayEndShowTodayActivity activity;

    ReloadClickListener(NewPlayEndShowTodayActivity naTodayActivity) {
        this.activity = naTodayActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.startPlayFirst();
    }
}
