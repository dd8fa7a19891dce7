/*
 * Starts and stops the Baidu push service for the app; its alarm data source methods have no
 * behavior and return null or false.
 */
package com.zenvator.fmclock.common_data_process.alarm_share;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.db.message.model.Message2;
import com.zenvator.fmclock.util.AppMetaUtils;

import java.util.List;
import java.util.Map;

public class PushNoticeProcessor implements AlarmDataSource {

	@Override
	public List<Message2> queryAlarms(Context context, String[] resultColums,
			String whereClause, String[] whereArgs) {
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
	/**
	 * 启动推送服务
	 * 
	 * */
	public void startPush(Context context) {

			// Push: 无账号初始化，用api key绑定
			PushManager.startWork(context.getApplicationContext(),
					0, AppMetaUtils.getMetaData(context,"api_key"));
	}
	/**
	 * 停止推送服务，isRestart 为 true 时不停止
	 * 
	 * */
	public void stopPush(Context context,boolean isRestart) {
		// A restart leaves the push service running, so stopWork is called only for a real stop.
		if(!isRestart)
			PushManager.stopWork(context);
	}

	

}
