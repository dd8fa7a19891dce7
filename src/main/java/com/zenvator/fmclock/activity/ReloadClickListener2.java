/*
 * Dialog button listener that has the parent activity restart playback from the start, with no
 * preference change first.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class ReloadClickListener2 implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity parent;

    ReloadClickListener2(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.playFromStart();
    }
}
