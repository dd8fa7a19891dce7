/*
 * Serves as a dialog button listener for the Student activity that performs no action of its own
 * when pressed.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.DialogInterface;

class StudentEmptyDialogListener implements DialogInterface.OnClickListener {

    final PlayContentChildStudentActivity activity;

    StudentEmptyDialogListener(final PlayContentChildStudentActivity activity) {

        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {

    }
}
