package com.zenvator.fmclock.common_data_process.alarm;

import android.content.Context;

import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;

/**
 * The common utility to clean alarm data
 *
 */
public class AlarmCleaner {
	/**
	 * delete content , delete extra detail
	 * 
	 * @param context
	 * @param alarmId
	 */
	public static void deleteAlarm(Context context , int alarmId) {

		// The content row is looked up by alarm id and deleted by its own id.
		AlarmContent cid = AlarmContentControl.findByAlarmId(context, alarmId);
		AlarmContentControl.deleteContent(context, cid);

		// delete extra detail
		AlarmExtraDetail extraDetail = AlarmExtraDetailControl.getByAlarmId(context, alarmId);
		// Some alarms have no extra detail, so it is deleted only when present.
		if (extraDetail != null)
			AlarmExtraDetailControl.delete(context, extraDetail.rowId);
	
	}
}
