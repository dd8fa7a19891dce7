/*
 * Negative button of the update dialog below API 9; its onClick is empty, so declining only closes
 * the dialog.
 */
package com.zenvator.fmclock.update;

import android.content.DialogInterface;

class SkipClickListener implements DialogInterface.OnClickListener {
    final UpdateTask owner;

    SkipClickListener(UpdateTask owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
