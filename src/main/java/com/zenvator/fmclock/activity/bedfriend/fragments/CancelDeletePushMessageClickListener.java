/*
 * Negative-button handler for the delete-push-message dialog; clicking it leaves the message and
 * the list untouched, and the dialog closes itself as usual.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.DialogInterface;

class CancelDeletePushMessageClickListener implements DialogInterface.OnClickListener {
    final DeletePushMessageLongClickListener parent; // 内部类需要访问外部类实例

    CancelDeletePushMessageClickListener(DeletePushMessageLongClickListener listener) {
        parent = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
