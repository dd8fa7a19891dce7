/*
 * Dialog button listener whose click handler is empty, so choosing its button runs no code of its
 * own; the stored parent is never read.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class CancelClickListener2 implements android.content.DialogInterface.OnClickListener {
    final ListenUrTravelActivity parent;

    CancelClickListener2(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
