/*
 * Dialog button listener holding a ListenUrTravelActivity reference; its onClick does nothing, so
 * the press has no effect of its own.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity activity;

    DismissClickListener(ListenUrTravelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
