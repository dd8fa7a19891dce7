/*
 * Serves as a dialog button listener for the Loc activity that performs no action of its own when
 * pressed.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.DialogInterface;

class LocEmptyDialogListener implements DialogInterface.OnClickListener {

    final PlayContentChildLocActivity activity;

    LocEmptyDialogListener(final PlayContentChildLocActivity activity) {

        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {

    }
}
