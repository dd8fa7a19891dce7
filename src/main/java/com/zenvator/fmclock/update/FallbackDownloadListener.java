/*
 * Update button handler below API 9: it starts UpdateTask's own threaded download with a progress
 * dialog instead of DownloadManager.
 */
package com.zenvator.fmclock.update;

import android.content.DialogInterface;

class FallbackDownloadListener implements DialogInterface.OnClickListener {
    final UpdateTask owner;

    FallbackDownloadListener(UpdateTask owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.owner.startDownload();
    }
}
