/*
 * Implements the alarm data source contract with no behavior: queries and parameter building
 * return null and updates return false, whatever the arguments.
 */
package com.zenvator.fmclock.common_data_process.alarm_share;

import android.content.Context;

import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.db.message.model.Message2;

import java.util.List;
import java.util.Map;

public class InteractionNoticeProcessor implements AlarmDataSource{
	private String typeValue = "10000";

	@Override
	public List<Message2> queryAlarms(Context context, String[] resultColums,
			String whereClause, String[] whereArgs) {
		
		// Callers receive null, not an empty list, so they must check before iterating.
		return null;		
	}

	@Override
	public boolean updateAlarm(Context context, Message2 alarmContent, int id) {
		
		return false;
	}


	@Override
	public Map<String, String> buildParams(int messageType, Object... expressionContent) {
		return null;
	}

}
