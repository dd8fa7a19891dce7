/*
 * Negative-button handler for a dialog of the message info fragment; the click runs no code, so
 * nothing changes beyond the dialog closing on its own.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.DialogInterface;

class CancelMessageInfoClickListener implements DialogInterface.OnClickListener {
    final BedFriendUserMessageInfoFragment fragment;  // 内部类需要访问外部类实例

    CancelMessageInfoClickListener(BedFriendUserMessageInfoFragment bedFriendUserMessageInfoFragment) {
        fragment = bedFriendUserMessageInfoFragment;

    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
