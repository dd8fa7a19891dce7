/*
 * Dialog button handler for the user info fragment whose click does nothing, so pressing it only
 * closes the dialog through the standard button behavior.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.DialogInterface;

class DismissUserInfoClickListener implements DialogInterface.OnClickListener {
    final BedFriendUserInfoMainVersion9Fragment fragment; // 内部类需要访问外部类实例

    DismissUserInfoClickListener(BedFriendUserInfoMainVersion9Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
