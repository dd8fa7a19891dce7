package com.zenvator.fmclock.activity.selectchild;

import android.content.DialogInterface;

class StudentEmptyDialogListener implements DialogInterface.OnClickListener {

    final PlayContentChildStudentActivity activity;

    StudentEmptyDialogListener(final PlayContentChildStudentActivity paramPlayContentActivity53) {

        this.activity = paramPlayContentActivity53;
    }

    /**
     * The body is empty, so the button only closes the dialog, as AlertDialog buttons do by
     * default.
     */
    public void onClick(final DialogInterface paramDialogInterface, final int paramInt) {

    }
}
