package com.zenvator.fmclock.common_data_process.ringtone;

import android.content.DialogInterface;

/**
 * Runs downloadAll on the thread that delivers the dialog click, not on the download thread.
 */
class RetryClickListener implements DialogInterface.OnClickListener {
    final RingtoneDownloader.DownloadThread task;
    
    RetryClickListener(RingtoneDownloader.DownloadThread task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The downloads run off the main thread that calls this listener.
        new Thread() {
            public void run() {
                task.downloadAll();
            }
        }.start();
    }
    
}
