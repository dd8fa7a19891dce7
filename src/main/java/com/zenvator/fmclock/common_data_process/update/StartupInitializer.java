/*
 * Runs startup work, which here is only uploading alarm clock sync records through a new
 * SyncRecordUploader.
 */
package com.zenvator.fmclock.common_data_process.update;

import android.content.Context;

import com.zenvator.fmclock.common_data_process.sync.SyncRecordUploader;

public class StartupInitializer {

	public void run(Context context) {
		
		SyncRecordUploader syncRecordUploader = new SyncRecordUploader();
		syncRecordUploader.syncAlarmClock(context);
	}
}
