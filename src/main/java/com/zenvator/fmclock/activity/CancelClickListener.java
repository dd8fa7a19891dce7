/*
 * Dialog button listener tied to a ListenUrTravelActivity whose click handler takes no action when
 * the button is chosen.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity activity;

    CancelClickListener(ListenUrTravelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
