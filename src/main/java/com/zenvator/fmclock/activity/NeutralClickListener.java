/*
 * Dialog button listener with an empty onClick, used where a neutral choice should trigger no
 * action.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity parent;

    NeutralClickListener(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
