/*
 * Dialog button listener for LocalMusicSeletedActivity whose click handler takes no action, so the
 * press has no effect of its own.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class LocalMusicCancelListener implements DialogInterface.OnClickListener {
    final LocalMusicSeletedActivity activity;

    LocalMusicCancelListener(LocalMusicSeletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
