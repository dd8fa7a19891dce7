/*
 * Negative-button handler of the no-Wi-Fi download dialog; its onClick starts no download, so the
 * dialog just closes.
 */
package com.zenvator.fmclock.common_data_process.ringtone;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RingtoneDownloader.DownloadThread task;

    CancelClickListener(RingtoneDownloader.DownloadThread task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
    
}
