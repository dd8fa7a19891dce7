/*
 * Converts alarms shared between users to and from local records. An incoming share is a message
 * row whose main-data JSON createAlarmFromMessage turns into an alarm, a play-info content row and
 * an extra-detail row tagged "r". That path runs only through buildParams with action 1 and
 * reports through the callback, so setCallback must be called first. loadShareData and
 * loadShareDataFromDatabase read those three records back into a GeneralAlarmInfo.
 * buildMessageJson builds outgoing message JSON from a key=value&... string, and the helpers
 * translate between shared comma lists and local bit masks.
 */
package com.zenvator.fmclock.common_data_process.alarm_share;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm.AlarmDisplayText;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.db.message.MessageDao;
import com.zenvator.fmclock.db.message.model.Message2;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

public class ShareDataProcessor implements AlarmDataSource{

	/**
	 * Receives the result of createAlarmFromMessage; buildParams calls it without a null check.
	 */
	private ResultCallback callback;
	/**
	 * Passed to the message query in the position SQLite uses for the row limit, so at most one
	 * message is read per lookup.
	 */
	private String queryLimit = "1";

	public static interface ResultCallback {
		public void onResult(Map<String, String> result);
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns 0 when the resource has no stored key or the key is not a number.
	 */
	public int getRingtoneId(String ringtoneResource, Context c) {
		RingtoneDao ringtoneDao = new RingtoneDao();
		int ringId = 0;
		String ringtoneIdStr = ringtoneDao.getKeyByResource(ringtoneResource, c);
		if (ringtoneIdStr != null) {
			try {
				ringId = Integer.parseInt(ringtoneIdStr);
			} catch (Exception e) {

			}
		}
		return ringId;
	}

	/**
	 * Ids from 1000 up to 99999 skip the lookup and always yield "ring1"; other ids fall back to
	 * "ring1" when no resource is stored.
	 */
	public String getRingtoneName(int id, Context c) {
		String ringtoneName = "ring1";
		if (id < 1000 || id >= 100000) {
			RingtoneDao ringtoneDao = new RingtoneDao();
			String name = ringtoneDao.getResourceByKey(String.valueOf(id), c);
			if (name != null) {
				ringtoneName = name;
			}
		}
		return ringtoneName;
	}

	/**
	 * Turns a shared list of day numbers into a bit mask; "-1" means no repeat and yields 0.
	 */
	public int parseRepeatCycle(String sharedCycle) {
		int repeatCycleResult = 0;
		if (!sharedCycle.equals("-1")) {
			String[] repeatCycleStrings = sharedCycle.split(",");
			int[] repeatCycleInt = new int[repeatCycleStrings.length];
			// 1 对应第6位，2..7 对应第0..5位
			for (int i = 0; i < repeatCycleStrings.length; i++) {
				if (Integer.parseInt(repeatCycleStrings[i]) == 1) {
					repeatCycleInt[i] = 6;
				} else {
					repeatCycleInt[i] = Integer.parseInt(repeatCycleStrings[i]) - 2;
				}
			}
			Arrays.sort(repeatCycleInt);
			for (int j = 0; j < repeatCycleInt.length; j++) {
				// (2 << n) / 2 equals 1 << n. Example: "1,2,7" maps to bits 6, 0, 5, sorted to
				// [0,5,6], giving 1 + 32 + 64 = 97.
				repeatCycleResult = repeatCycleResult + ((2 << (repeatCycleInt[j])) / 2);
			}
		}
		return repeatCycleResult;
	}

	/**
	 * Inverse of parseRepeatCycle: 0 gives "-1", and only the low seven bits are read.
	 */
	public String formatRepeatCycle(int alarmRepeatCycle) {
		if (alarmRepeatCycle != 0) {
			String cycle = "";
			StringBuilder builder = new StringBuilder();
			String binaryRepeatCycle = Integer.toBinaryString(alarmRepeatCycle);
			for (int i = 0; i < 7; i++) {
				if (i <= binaryRepeatCycle.length() - 1 ) {
					// Reads the binary string from its right end, so i is the bit index. Example:
					// 97 is "1100001"; bits 0 and 5 append "2," and "7,", and bit 6 puts "1," in
					// front, giving "1,2,7,".
					if (binaryRepeatCycle.charAt(binaryRepeatCycle.length() - i - 1) == '1') {
						if(i != 6){
							builder.append(i+2).append(",");
						}else{
							builder.insert(0, "1,");
						}
					}
				}
			}
			cycle = builder.toString();
			// Drops the trailing comma, so 97 becomes "1,2,7".
			cycle = cycle.substring(0, cycle.length() - 1);
			return cycle;
		} else {
			return "-1";
		}
	}

	public String parseContentSwitch(String contentSwitch) {
		// Play-info templates are stored with single quotes, which the JSON parser would not
		// accept, so they are turned into double quotes first.
		contentSwitch = contentSwitch.replace("'", "\"");
		JsonParser jsonParser = new JsonParser();
		Map<String, Object> playInfoObject = jsonParser.parseJsonToObjectMap(contentSwitch, new HashMap<String, Object>());
		List<Map<String, String>> infos = (List<Map<String, String>>) playInfoObject.get("infos");
		contentSwitch = "";
		for (int i = 0; i < infos.size(); i++) {
			if (i < infos.size() - 1) {
				// Index 3 is skipped unless it is the last entry. With five entries whose "on"
				// values are 1,0,1,1,0 the result is "1,0,1,0".
				if (i != 3) {
					contentSwitch += infos.get(i).get("on") + ",";
				}
			} else {
				contentSwitch += infos.get(i).get("on");
			}
		}
		return contentSwitch;
	}

	@Override
	public List<Message2> queryAlarms(Context c, String[] projection, String selection, String[] selectionArgs) {
		MessageDao dao = new MessageDao();
		// The table name and queryLimit are fixed here, so callers supply only the columns and the
		// where clause.
		return dao.query(c, "all_messages", projection, selection, selectionArgs, null, null, null, queryLimit);
	}

	@Override
	public boolean updateAlarm(Context c, Message2 queryItem, int id) {
		MessageDao dao = new MessageDao();
		return dao.update(c, queryItem.toContentValues(), id);

	}

	@Override
	public Map<String, String> buildParams(int action, Object... values) {
		// Action 1 expects values[0] to be a Context and values[1] an Integer message id. Other
		// actions do nothing, and the method always returns null; results go only through the
		// callback.
		switch (action) {
		case 1:
			Map<String, String> result = createAlarmFromMessage((Context) values[0], (Integer) values[1]);
			callback.onResult(result);
			break;

		default:
			break;
		}
		return null;
	}

	/**
	 * Every failure, including a missing message or key, is caught and reported as ret=failed.
	 * Rows inserted before the failure are not removed.
	 */
	private Map<String, String> createAlarmFromMessage(Context c, int messageId) {
		Map<String, String> result = new HashMap<String, String>();
		try {

			// 通过messageId来找到message
			List<Message2> queryList = queryAlarms(c, null, Message2.MessageColumns.idColumn + "= ? ", new String[] { String.valueOf(messageId) });

			// 提取message 中的 main data field
			String mainData = queryList.get(0).getMainData();

			// 将mainData formatted with a json parser
			JsonParser parser = new JsonParser();
			// Keys read below: cid, start_ring, time, playtime, repeat_cycle, content_switch,
			// end_ring_level, alarmid, cname, openid, send_userid, usertype and userid.
			Map<String, String> mainDataMap = parser.parseJsonToStringMap(mainData, new HashMap<String, String>());

			// 创建一个新的AlarmItem
			AlarmItem newAlarmItem2 = new AlarmItem();

			newAlarmItem2.name = "";
			
			String uid = null;
			newAlarmItem2.contentId = mainDataMap.get("cid");
			// Content ids with this prefix get a new play-stream row, and the alarm then points at
			// the uid returned for that row instead of the shared id.
			if (newAlarmItem2.contentId.startsWith(OneMinutePlayStream.uidPrefixUpper)) {
				OneMinutePlayStream playStream = new OneMinutePlayStream();
				playStream.createTime = System.currentTimeMillis();
				playStream.fmid = 0;
				playStream.tags = newAlarmItem2.contentId;
				playStream.name = c.getResources().getString(R.string.shared_one_minu_play_stream_name_prefix);
				playStream.tempAlarmId = 1L;
				uid = new OneMinutePlayStreamDao().insertStreamWithUid(playStream, c);
				newAlarmItem2.contentId = uid;
			}
			newAlarmItem2.ringtone = getRingtoneId(mainDataMap.get("start_ring"), c);
			Calendar calendar2 = Calendar.getInstance();
			// "time" is "HH:MM" and is applied to today's date, and getNextTriggerTime then turns
			// it into the trigger time that is stored.
			calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mainDataMap.get("time").split(":")[0]));
			calendar2.set(Calendar.MINUTE, Integer.parseInt(mainDataMap.get("time").split(":")[1]));
			newAlarmItem2.time = AlarmDao.getNextTriggerTime(calendar2.getTimeInMillis(), false);
			// "playtime" is in minutes, so "5" becomes 300000 ms.
			newAlarmItem2.duration = 60000L * Integer.parseInt(mainDataMap.get("playtime"));
			newAlarmItem2.repeatDays = parseRepeatCycle(mainDataMap.get("repeat_cycle"));
			// Both timestamps get the same value, because createTime is the key used to read the
			// inserted alarm back.
			newAlarmItem2.lastModifiedTime = newAlarmItem2.createTime = System.currentTimeMillis();
			newAlarmItem2.enabled = true;
			newAlarmItem2.isTemp = false;
			AlarmDao.insertAlarm(c, newAlarmItem2);

			// Reads the alarm back by createTime to get the rowId the content and extra rows need.
			AlarmItem sharedAlarmItem = AlarmDao.getAlarm(c, newAlarmItem2.createTime);
			// 插入content extension
			AlarmContent contentItem = new AlarmContent();
			contentItem.alarmId = sharedAlarmItem.rowId;
			// Commas are stripped so each character is one switch, for example "1,0,1,1,0" becomes
			// "10110".
			String newContentSwitch = mainDataMap.get("content_switch").replaceAll(",", "").toString();

			// 用 content_switch 的每一位依次填充播放信息模板
			String newPlayInfo = "{'infos':[{'type':'1','on':'${ring_on}','id':'${ring_id}'},{'type':'2','on':'${voiceMessage_on}','id':'voiceMessage'},{'type':'4','on':'${weather_on}','id':'weather'},{'type':'5','on':'${content_on}','id':'${content_id}'},{'type':'7','on':'${forceAlarm_on}','id':'${forceAlarm_id}'}]}";
			// Character i fills slot i of the template. If the string has fewer than five
			// characters, the later placeholders stay unreplaced in the stored play info.
			for (int i = 0; i < newContentSwitch.length(); i++) {
				switch (i) {
				case 0:
					newPlayInfo = newPlayInfo.replace("${ring_on}", new StringBuilder().append(newContentSwitch.charAt(i)).toString());
					newPlayInfo = newPlayInfo.replace("${ring_id}", new StringBuilder().append(newAlarmItem2.ringtone).toString());
					break;
				case 1:
					newPlayInfo = newPlayInfo.replace("${voiceMessage_on}", new StringBuilder().append(newContentSwitch.charAt(i)).toString());
					break;
				case 2:
					newPlayInfo = newPlayInfo.replace("${weather_on}", new StringBuilder().append(newContentSwitch.charAt(i)).toString());
					break;
				case 3:
					newPlayInfo = newPlayInfo.replace("${content_on}", new StringBuilder().append(newContentSwitch.charAt(i)).toString());
					newPlayInfo = newPlayInfo.replace("${content_id}", new StringBuilder().append(newAlarmItem2.contentId).toString());
					break;
				case 4:
					newPlayInfo = newPlayInfo.replace("${forceAlarm_on}", new StringBuilder().append(newContentSwitch.charAt(i)).toString());
					// Stored as the shared level minus one, so "3" becomes "2".
					newPlayInfo = newPlayInfo.replace("${forceAlarm_id}", new StringBuilder().append(Integer.parseInt(mainDataMap.get("end_ring_level")) - 1).toString());
					break;
				default:
					break;
				}
			}

			contentItem.playInfo = newPlayInfo;

			AlarmContentControl.insert(c, contentItem);

			AlarmExtraDetail extra5Info = new AlarmExtraDetail();
			extra5Info.alarmId = sharedAlarmItem.rowId;
			extra5Info.extra1 = mainDataMap.get("alarmid");
			extra5Info.extra2 = String.valueOf(System.currentTimeMillis());
			extra5Info.extra3 = mainDataMap.get("cname");
			extra5Info.extra4 = mainDataMap.get("openid");
			extra5Info.extra5 = mainDataMap.get("send_userid");
			extra5Info.extra6 = (String) mainDataMap.get("usertype") + "_" + mainDataMap.get("userid");
			// "r" tags this record as a received share; loadShareData reads it as shared but not
			// flagged.
			extra5Info.extra7 = "r";
			// This checks uidPrefix, while the branch above checks uidPrefixUpper, and it also
			// needs uid to be set by that branch.
			if(newAlarmItem2.contentId.startsWith(OneMinutePlayStream.uidPrefix)){
				if(uid != null){
					extra5Info.extra8 = uid;
					extra5Info.extra3 = c.getResources().getString(R.string.shared_one_minu_play_stream_name_prefix);
				}
			}
			AlarmExtraDetailControl.insert(c, extra5Info);

			result.put("ret", "success");
			// The caller gets the new alarm's row id as text, together with ret=success.
			result.put("alarm_id", String.valueOf(newAlarmItem2.rowId));

		} catch (Exception e) {
			result.put("ret", "failed");
			e.printStackTrace();
		}

		return result;
	}

	public GeneralAlarmInfo loadShareData(Context c, long alarmRowId) {

		GeneralAlarmInfo generalAlarmInfo = new GeneralAlarmInfo();
		// The alarm row must exist; a null result fails on the next line.
		AlarmItem ai = AlarmDao.getAlarm(c, alarmRowId);
		
		generalAlarmInfo.alarmId = ai.rowId;
		generalAlarmInfo.ring = ai.ringtone;
		generalAlarmInfo.cid = ai.contentId;
		generalAlarmInfo.duration = ai.duration;
		generalAlarmInfo.repeat = ai.repeatDays;
		generalAlarmInfo.time = ai.time;
		generalAlarmInfo.createTime = ai.createTime;
		AlarmContent ac = AlarmContentControl.findByAlarmId(c, generalAlarmInfo.alarmId);
		if (ac != null) {
			generalAlarmInfo.playInfo = ac.playInfo;
		}
		AlarmExtraDetail acd = AlarmExtraDetailControl.getByAlarmId(c, generalAlarmInfo.alarmId);
		// Only extra rows tagged "s" or "r" count as shared. "s" sets flagged and "r" clears it.
		if (acd != null && acd.extra7 != null && (acd.extra7.equals("s") || acd.extra7.equals("r"))) {
			generalAlarmInfo.uuid = acd.extra1;
			generalAlarmInfo.openId = acd.extra4;
			generalAlarmInfo.sender = acd.extra5;
			generalAlarmInfo.sendee = acd.extra6;
			generalAlarmInfo.remark = acd.extra7;
			if (acd.extra7 != null && acd.extra7.equals("s")) {
				generalAlarmInfo.flagged = true;
			} else if (acd.extra7 != null && acd.extra7.equals("r")){
				generalAlarmInfo.flagged = false;
			}else{
				generalAlarmInfo.flagged = false;
			}
			generalAlarmInfo.isShared = true;
			generalAlarmInfo.cname = acd.extra3;
		} else {

			generalAlarmInfo.uuid = "";
			generalAlarmInfo.sender = "";
			generalAlarmInfo.sendee = "";
			generalAlarmInfo.openId = AppConfig.openId;
			generalAlarmInfo.cname = AlarmDisplayText.describeSettingValue(c, 6, ai.contentId);
			generalAlarmInfo.isShared = false;
			generalAlarmInfo.flagged = true;
			generalAlarmInfo.remark= "";
		}
		return generalAlarmInfo;
	}
	
	/**
	 * Same as loadShareData but runs on an open database. Any extra-detail row counts as shared
	 * whatever its extra7, and remark and flagged are never set. cname is set only when a row
	 * exists.
	 */
	public GeneralAlarmInfo loadShareDataFromDatabase(SQLiteDatabase db , long alarmRowId ){

		GeneralAlarmInfo generalAlarmInfo = new GeneralAlarmInfo();
		AlarmItem ai = AlarmDao.getAlarm(db, alarmRowId);
		generalAlarmInfo.alarmId = ai.rowId;
		generalAlarmInfo.ring = ai.ringtone;
		generalAlarmInfo.cid = ai.contentId;
		generalAlarmInfo.duration = ai.duration;
		generalAlarmInfo.repeat = ai.repeatDays;
		generalAlarmInfo.time = ai.time;
		generalAlarmInfo.createTime = ai.createTime;
		AlarmContent ac = AlarmContentControl.findByAlarmId(db, generalAlarmInfo.alarmId);
		if (ac != null) {
			generalAlarmInfo.playInfo = ac.playInfo;
		}
				
		AlarmExtraDetail acd = AlarmExtraDetailControl.getByAlarmId(db, generalAlarmInfo.alarmId);
		if (acd != null) {
			generalAlarmInfo.uuid = acd.extra1;
			generalAlarmInfo.openId = acd.extra4;
			generalAlarmInfo.sender = acd.extra5;
			generalAlarmInfo.sendee = acd.extra6;
			generalAlarmInfo.isShared = true;
			generalAlarmInfo.cname = acd.extra3;
		} else {

			generalAlarmInfo.uuid = "";
			generalAlarmInfo.sender = "";
			generalAlarmInfo.sendee = "";
			generalAlarmInfo.openId = AppConfig.openId;
			generalAlarmInfo.isShared = false;
		}

		return generalAlarmInfo;
	}

	/**
	 * mainData is a key=value&key=value string, and each pair becomes a string member of the
	 * "info" object.
	 */
	public String buildMessageJson(String userId, String userType,String sendUserid, String noticeId,String mainData) {
		StringTokenizer st = new StringTokenizer(mainData, "&");
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		while(st.hasMoreElements()){
			// The -1 limit keeps empty values, so "a=" gives ["a", ""].
			String[] item = ((String) st.nextElement()).split("=", -1);
			if(item[0].equals("cname")||item[0].equals("nick_name")){
				// cname 与 nick_name 以 Base64 编码传输，解码失败时使用默认值
				String temp = null;
				try{
					if(item[0].equals("nick_name")){
						// nick_name is Base64-decoded and then URL-decoded, and cname is only
						// Base64-decoded. If either step throws, a fixed default text is used
						// instead.
						temp = new String(Base64.decode(item[1], Base64.DEFAULT));
						temp = URLDecoder.decode(temp, "utf-8");
					}else if(item[0].equals("cname")){
						temp = new String(Base64.decode(item[1], Base64.DEFAULT));
					}
				}catch(Exception e){
					if(item[0].equals("cname")){
						temp = "分享内容";
					}else if(item[0].equals("nick_name")){
						temp = "微信好友";
					}
				}
				builder.append("\"").append(item[0]).append("\"").append(":");
				// Backslashes are escaped before quotes so the escapes added for quotes are not
				// doubled.
				builder.append("\"").append(temp.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",");
			}else if(item[0].equals("repeat_cycle")||item[0].equals("content_switch")||item[0].equals("time")){
				builder.append("\"").append(item[0]).append("\"").append(":");
				try {
					// These values arrive URL-encoded, for example "07%3A30" becomes "07:30".
					builder.append("\"").append(URLDecoder.decode(item[1],"utf-8")).append("\",");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else
			{
				builder.append("\"").append(item[0]).append("\"").append(":");
				builder.append("\"").append(item[1]).append("\",");
			}
			
			// A send_userid in mainData overrides the sendUserid argument in the envelope.
			if(item[0].equals("send_userid")){
				sendUserid = item[1];
			}
		}
		// Removes the comma left by the last pair.
		builder.setLength(builder.length() -1 );
		builder.append("}");
		
		String infoStr = builder.toString();

		if(noticeId == null){
			// A missing noticeId is replaced with "am-" plus a random UUID, so each such call gets
			// a new id.
			noticeId = "am-" + UUID.randomUUID();
		}
		builder = new StringBuilder();
		builder.append("{");
		builder.append("\"userid\":").append("\"").append(userId).append("\",");
		builder.append("\"usertype\":").append("\"").append(userType).append("\",");
		builder.append("\"send_userid\":").append("\"").append(sendUserid).append("\",");
		builder.append("\"notice_type\":").append("\"").append(1).append("\",");
		builder.append("\"noticeid\":").append("\"").append(noticeId).append("\",");
		builder.append("\"system_type\":").append("\"1\",");
		// info is put in as an object, not as a quoted string.
		builder.append("\"info\":").append(infoStr.toString());
		builder.append("}"); 
		return builder.toString();
	}

}
