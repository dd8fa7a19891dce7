/*
 * Holds one alarm's play settings as a JSON-like string of "infos" entries, each with a type, an
 * on flag and an id, and maps it to the alarm_contens row values. fromAlarmItem builds that string
 * from an alarm item and the default shared preferences, and defaultContent supplies a fixed one.
 * findInfo parses playInfo back to look up one entry, and onStateSummary reads the on flags of
 * types 2, 4 and 5 through it. playInfo must hold the string before either reader is called.
 */
package com.zenvator.fmclock.db.alarm_content;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.util.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmContent {
	
	public static class AlarmContentColumns{
		public static String ID = "id";
		public static String PLAY_INFO = "play_info"; 
	}
	
	/**
	 * -1 marks the alarm id as unset, so toContentValues leaves the id column out.
	 */
	public int alarmId = -1;
	public String playInfo = null;
	
	@SuppressWarnings("unchecked")
	public Map<String, Object> findInfo(String type){
		HashMap<String, Object> map = new HashMap<String, Object>();
		JsonParser parser = new JsonParser();
		List<Object> list = (List<Object>)parser.parseJsonToObjectMap(playInfo, map).get("infos");
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> o = (Map<String, Object>)list.get(i);
			if (o.get("type").equals(type)) {
				return o;
			}
		}
		return null;
	}
	
	/**
	 * 根据当前的AlarmContent得出onState的字符串<br>
	 * 比如voiceMessage的开启状态为1，weather为0，内容中心为1则返回“101”
	 * @return String
	 */
	public String onStateSummary(){
		// Types 2 and 4 are read without a null check, while a missing type 5 appends 0. For
		// example, defaultContent gives "111", and fromAlarmItem with a LOCAL_MUSIC_ID_PREFIX_
		// content writes type 6 instead of 5, giving "110".
		StringBuilder sb = new StringBuilder(4);
		sb.append(findInfo("2").get("on")); //语音留言
		sb.append(findInfo("4").get("on")); //天气资讯
		if (findInfo("5") == null) {
			sb.append(0);
		}else {
			sb.append(findInfo("5").get("on")); //内容中心
		}
		return sb.toString();
	}
	
	/**
	 * Puts in only the fields that are set, and returns null rather than an empty set when neither
	 * field is set.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		boolean isAllNull = true;
		if (alarmId != -1) {
			cv.put(AlarmContentColumns.ID, alarmId);
			isAllNull = false;
		}
		if (playInfo != null) {
			cv.put(AlarmContentColumns.PLAY_INFO, playInfo);
			isAllNull = false;
		}
		if (isAllNull) {
			return null;
		}
		return cv;
	}
	
	
	/**
	 * 根据给定的AlarmItem查找对应的信息，并制造出它的playInfo字符串
	 * @param item
	 * @return AlarmContent
	 */
	public static AlarmContent fromAlarmItem(AlarmItem item , Context context){
		// Types 1 to 4 are always written with on set to 1, and the ringtone is the id of type 1.
		// Content ids with the local prefix become type 6 and all others type 5. The type 7 entry
		// closes the list.
		AlarmContent content = new AlarmContent();
		content.alarmId = item.rowId;
		StringBuilder sb = new StringBuilder();
		sb.append("{'infos':[");
		sb.append("{'type':'1','on':'1','id':'"+item.ringtone+"'}" + ",");
		sb.append("{'type':'2','on':'1','id':'voiceMessage'}" + ",");
		sb.append("{'type':'3','on':'1','id':'date'}" + ",");
		sb.append("{'type':'4','on':'1','id':'weather'}" + ",");
		
		if (item.contentId.startsWith("LOCAL_MUSIC_ID_PREFIX_")) {
			sb.append("{'type':'6','on':'1','id':'"+item.contentId+"'}"+",");
		}else {
			sb.append("{'type':'5','on':'1','id':'"+item.contentId+"'}"+",");
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Force wake defaults to on. When it is off, type 7 gets on 0 and id 0. When it is on, the
		// id follows FORCE_ALARM_LEVEL: 0 gives 0, 1 gives 1, and any other level, such as 5,
		// gives 2.
		if (!prefs.getBoolean("PREF_FORCE_WAKE_AUDIO", true)) {
			sb.append("{'type':'7','on':'0','id':'"+0+"'}");
		}else {
			int alarmLevel = prefs.getInt("FORCE_ALARM_LEVEL", 0);
			if(alarmLevel == 0){
				sb.append("{'type':'7','on':'1','id':'"+0+"'}");
			}else if(alarmLevel == 1){
				sb.append("{'type':'7','on':'1','id':'"+1+"'}");
			}else {
				sb.append("{'type':'7','on':'1','id':'"+2+"'}");
			}
		}
		
		sb.append("]}");
		content.playInfo = sb.toString();
		DebugLog.log(null, "updateAlarmCotent " + content.playInfo, content.getClass());

		return content;
	}
	
	/**
	 * 系统默认的playInfo字符串
	 */
	public static AlarmContent defaultContent(){
		AlarmContent content = new AlarmContent();
		content.alarmId = -1;
		// Has no type 3 or type 6 entry, and content type 5 carries id -1.
		content.playInfo = "{'infos':[{'type':'1','on':'1','id':'0'},{'type':'2','on':'1','id':'voiceMessage'},{'type':'4','on':'1','id':'weather'},{'type':'5','on':'1','id':'-1'},{'type':'7','on':'1','id':'0'}]}";
		return content;
	}
	
}
