/*
 * On a dialog button click, opens BedFriendLoginActivity from the Loc activity and then finishes
 * the Loc activity, so it is removed from the back stack.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginActivity;

class LocLoginDialogListener implements DialogInterface.OnClickListener {
    final PlayContentChildLocActivity activity;

    LocLoginDialogListener(final PlayContentChildLocActivity activity) {

        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {

        this.activity.startActivity(new Intent(this.activity, BedFriendLoginActivity.class));
        // This is called right after startActivity so the left-in/right-out animation applies to
        // this transition.
        this.activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        this.activity.finish();
    }
}
