package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener storing a NewPlayEndShowTodayActivity in naTodayActivity; its onClick
 * ignores the dialog and button and does nothing.
 */
class DismissClickListener5 implements DialogInterface.OnClickListener {
    final NewPlayEndShowTodayActivity naTodayActivity;

    DismissClickListener5(NewPlayEndShowTodayActivity naTodayActivity) {
        this.naTodayActivity = naTodayActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }
}
