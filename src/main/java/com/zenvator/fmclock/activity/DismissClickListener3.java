package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener for NewPlayEndShowTodayActivity whose onClick body is empty, so a click
 * runs no code of its own.
 */
class DismissClickListener3 implements DialogInterface.OnClickListener {
    final NewPlayEndShowTodayActivity activity;

    DismissClickListener3(NewPlayEndShowTodayActivity naTodayActivity) {
        this.activity = naTodayActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }
}
