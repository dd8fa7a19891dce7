/*
 * Uploads the local alarm ring-use records and the ring-day count to the server after login.
 * syncAlarmClock reads every use record and the RingoutDays row, builds a JSON body with
 * buildRequestJson and posts it to ServerUrls.apiUrl. Only a reply whose status is "success"
 * clears the records. Such a reply may also replace the local day count with the server's. Any
 * exception in the request or reply handling is caught and logged.
 */
package com.zenvator.fmclock.common_data_process.sync;

import android.content.Context;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.alarm.AlarmUseRecord;
import com.zenvator.fmclock.db.alarm.AlarmUseRecordDao;
import com.zenvator.fmclock.db.alarm.RingoutDays;
import com.zenvator.fmclock.db.alarm.RingoutDaysDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncRecordUploader {

	/**
	 * 登录后同步闹钟响铃信息
	 * 
	 * @param context
	 */
	public void syncAlarmClock(Context context){
		List<AlarmUseRecord> listRecord = AlarmUseRecordDao.queryAll(context);
		RingoutDays ringDays = RingoutDaysDao.query(context);
		String params = buildRequestJson(listRecord , ringDays , context);
		// 请求接口
		try {
			DebugLog.log(null,"parameter: "+params,this.getClass());
			// The hand-built JSON string is sent as the POST body.
			String result = HttpUtil.httpPostForm(ServerUrls.apiUrl, params);
			DebugLog.log(null,"ret: "+result,this.getClass());
			// Only a reply whose status is success clears the local use records.
			if(result != null){
				Map<String,String> maps = new HashMap<String,String>();
				maps = new JsonParser().parseJsonToStringMap(result, maps);
				if(maps != null && maps.get("status") !=null && maps.get("status").equals("success")){
					AlarmUseRecordDao.deleteAll(context);
					// 服务器版本较新时更新响铃天数
					int version = Integer.parseInt(maps.get("version"));
					// The server's days replace the local ones only when its version is strictly
					// greater: server 5 over local 4 updates the row, while equal versions keep
					// the local days.
					if(version > ringDays.version)
						RingoutDaysDao.insertOrUpdate(context, Integer.parseInt(maps.get("days")), version);
				}
			}
			DebugLog.log(null,"SUC:"+"登录与服务器同步闹钟响铃信息成功 ",this.getClass());
		} catch (Exception e) {
			DebugLog.log(null,"FAILED:"+"登录与服务器同步闹钟响铃信息失败",this.getClass());
			e.printStackTrace();
		}
	}
	/**
	 * Produces {"parameter":{fmnumber, openid, days, version[,
	 * clocklist]},"interfaceName":"SyncAlarmClockRecord"}, and the clocklist key appears only when
	 * the list is not empty.
	 */
	private String buildRequestJson(List<AlarmUseRecord> list , RingoutDays ringDays , Context context){
		StringBuilder builder = new StringBuilder();
		// fmnumber is the stored USERID, or an empty string when none is stored.
		String fmnumber = UserInfoUtil.loadUserInfo(context).get("USERID")==null?"":(String) UserInfoUtil.loadUserInfo(context).get("USERID");
		builder.append("{\"parameter\":{");
		builder.append("\"fmnumber\":\"").append(fmnumber).append("\"");
		builder.append(",\"openid\":\"").append(AppConfig.openId).append("\"");
		builder.append(",\"days\":\"").append(ringDays.days).append("\"");
		builder.append(",\"version\":\"").append(ringDays.version).append("\"");
		// Begin and end times are epoch milliseconds, formatted in the device's default time zone.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for(int i = 0 ; i < list.size(); i++){
			AlarmUseRecord record = list.get(i);
			if(i == 0){
				builder.append(",\"clocklist\":[");
			}
			builder.append("{\"setplaytime\":\"").append(record.setPlayTime).append("\",");
			builder.append("\"begin_time\":\"").append(fmt.format(new Date(record.beginTime))).append("\",");
			builder.append("\"end_time\":\"").append(fmt.format(new Date(record.endTime))).append("\",");
			builder.append("\"cid\":\"").append(record.clockId).append("\",");
			// Only the clock name is escaped; every other value is appended as is.
			builder.append("\"cname\":\"").append(escapeJson(record.clockName)).append("\",");
			builder.append("\"shareclock\":\"").append(record.shareClock).append("\"},");
			// After the last record, the trailing comma from "}," is cut before the array closes,
			// so two records give [{...},{...}].
			if(i == list.size() -1){
				//去掉最后一个逗号
				builder.setLength(builder.length()-1);
				builder.append("]");
			}
		}
		builder.append("},\"interfaceName\":\"SyncAlarmClockRecord\"");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again; a null name comes back null and is appended as the text "null".
	 */
	private static String escapeJson(String s){
		if(s == null) return null;
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
