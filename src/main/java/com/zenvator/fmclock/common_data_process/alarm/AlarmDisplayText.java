/*
 * Turns an alarm setting code and its stored value into a label the user can read. describeSetting
 * takes the value from an AlarmItem2's alarmId, while describeSettingValue takes it as a raw
 * string and returns an empty string on any exception. Both dispatch on the same codes: 4 for
 * city, 5 and 6 for play content, 1 for ringtone and 7 for force-alarm level. The play-content and
 * ringtone cases call private helpers. These consult the member-type cache, the one-minute stream
 * table, the content DAO, the ringtone loader and the record index.
 */
package com.zenvator.fmclock.common_data_process.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.alarmsetting.list.data.AlarmItem2;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.audio.RecordFileIndex;

import java.util.List;

/**
 * 将各个闹钟设置的数据用用户可读方式展示出来
 */
public class AlarmDisplayText {
	
	/**
	 * 将各个闹钟设置的数据用用户可读方式展示出来
	 * @param context
	 * @param when
	 * @param alarm
	 * @return
	 */
	public static String describeSetting(Context context, int when, AlarmItem2 alarm) {
		// Matched codes whose lookup finds nothing keep this "not set yet" label, while unknown
		// codes reach the default branch and get an empty string.
		String describe = context.getResources().getText(R.string.not_set_yet).toString();
		switch (when) {

		// Code 4 ignores the alarm value and shows the currently selected city, or a "not located
		// yet" label when none is chosen.
		case 4: // 城市
			describe = context.getResources().getText(R.string.not_get_city_loc_yet).toString();
			City city = CommonUtils.getSelectedCity(context);
			if (city != null) {
				describe = city.cityName;
			}
			break;
		// Code 5 falls through to code 6, so both describe the play content that the value names.
		case 5: // 播放内容

		case 6:
			describe = describePlayContent(alarm.alarmId, context);

			break;
		case 1: { // 铃声
			RingtoneLoader loader = new RingtoneLoader(context);
			// The value must be an integer ringtone id; this method has no catch, so a non-numeric
			// value throws NumberFormatException to the caller.
			int callId = Integer.parseInt(alarm.alarmId);
			describe = describeRadioStation(loader, callId, context);

		}
			break;
		case 7: { // 强制闹钟级别
			// Levels 0, 1 and 2 map to the three force-alarm labels; any other number keeps "not
			// set yet".
			switch (Integer.parseInt(alarm.alarmId)) {
			case 0:
				describe = context.getResources().getText(R.string.force_alarm_level1).toString();
				break;
			case 1:
				describe = context.getResources().getText(R.string.force_alarm_level2).toString();
				break;
			case 2:
				describe = context.getResources().getText(R.string.force_alarm_level3).toString();
				break;
			default:
				break;
			}
		}
			break;
		default:
			describe = "";
			break;
		}
		return describe;
	}

	/**
	 * Same dispatch as describeSetting, but a failure such as a non-numeric value for code 1 or 7
	 * is caught and yields an empty string.
	 */
	public static String describeSettingValue(Context context, int when, String alarmValue) {
		String describe = "";
		try {
			describe = context.getResources().getText(R.string.not_set_yet).toString();
			switch (when) {

			case 4: // 城市
				describe = context.getResources().getText(R.string.not_get_city_loc_yet).toString();
				City city = CommonUtils.getSelectedCity(context);
				if (city != null) {
					describe = city.cityName;
				}
				break;
			case 5: // 播放内容
			case 6:
				describe = describePlayContent(alarmValue, context);

				break;
			case 1: { // 铃声
				RingtoneLoader loader = new RingtoneLoader(context);
				int callId = Integer.parseInt(alarmValue);
				describe = describeRadioStation(loader, callId, context);

			}
				break;
			case 7: { // 强制闹钟级别
				switch (Integer.parseInt(alarmValue)) {
				case 0:
					describe = context.getResources().getText(R.string.force_alarm_level1).toString();
					break;
				case 1:
					describe = context.getResources().getText(R.string.force_alarm_level2).toString();
					break;
				case 2:
					describe = context.getResources().getText(R.string.force_alarm_level3).toString();
					break;
				default:
					break;
				}
			}
				break;

			default:
				describe = "";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			describe = "";
		}
		return describe;
	}

	/**
	 * 描述播放的内容单元
	 * @param contentId
	 * @param context
	 * @return
	 */
	private static String describePlayContent(String contentId, Context context) {
		String describe = context.getResources().getText(R.string.not_set_yet).toString();
		if(contentId==null||context==null){
			return context.getString(R.string.alarm_setting_set_play_content);
			
		}
		
		
		// 会员类型内容
		
		if (contentId.startsWith("M")) {
			// Values starting with "M" are member-type content, whose label also depends on the
			// custom-content switch and the stored user name.
			ContentInfo mt = MemberTypeCache.buildContentItem(contentId , context);
			// 自定义播放内容开关与当前用户名
			SharedPreferences sp = context.getSharedPreferences("custom_play_content", 0);
			boolean customEnable = sp.getBoolean("custom_play_content", false);
			SharedPreferences sp2 = context.getSharedPreferences(AppConfig.configFileName, 0);
			String userName = sp2.getString("USERNAME", null);
			// With custom content off and no user name stored, the logged-out label wins even if
			// the cache built an item.
			if (!customEnable && userName == null) {
				describe = context.getString(R.string.custom_content_logout);
			} else if (mt != null)
				describe = mt.name;
			else
				describe = context.getString(R.string.alarm_setting_set_play_content);
		} else if (contentId.startsWith(OneMinutePlayStream.uidPrefix)) {
			//1分钟播放
			List<OneMinutePlayStream> list = new OneMinutePlayStreamDao().queryByUid(context, contentId);
			// An empty query result keeps the "not set yet" label.
			if (list == null || list.size() == 0) {

			} else {
				describe = list.get(0).name;
			}
		}
	 else {
		// 用户自己的内容单元或音频资源
		List<ContentInfo> list = ContentDao.query(context, contentId, null, 0, 0);
		// Any other value is looked up as the user's own content unit or audio resource, and the
		// first match's name is used.
		if (list.size() > 0)
			describe = list.get(0).name;
		else
			describe = context.getString(R.string.alarm_setting_set_play_content);

	}

		return describe;
	}

	/**
	 * 描述电台
	 * @param loader
	 * @param callId
	 * @param context
	 * @return
	 */
	private static String describeRadioStation(RingtoneLoader loader, int callId, Context context) {
		String describe = "";
		// The ringtone type chooses which list to read and how callId maps to an index in it.
		int ringType = loader.getRingtoneType(callId);
		// An id or type of -1 falls back to entry 0 of the type-0 list.
		if (callId == -1 || ringType == -1) {
			callId = 0;
			ringType = 0;
		}
		if (ringType == 0) {

			describe = loader.getRingtones(ringType)[callId].title;
		} else if (ringType == 2) {
			// Type-2 ids are offset by 100000, so callId 100003 reads index 3.
			describe = loader.getRingtones(ringType)[callId - 100000].title;
		} else if (ringType == 1) {
			// Custom ringtones match when the j-th record id plus 1000 equals callId. Here j
			// counts only real items and skips the "10000" add-recording entry. For example, a
			// record id of 5 at j = 2 matches callId 1005.
			RecordFileIndex.loadRecords(context);
			RingtoneLoader.RingtoneItem customeitems[] = loader.getRingtones(ringType);
			int j = 0;
			for (int i = 0; i < customeitems.length; i++) {
				RingtoneLoader.RingtoneItem item = customeitems[i];
				if (!item.id.equals("10000")) { // 不是增加录音项
					if (RecordFileIndex.getRecordIdAt(j) + 1000 == callId) {
						describe = item.title;
						break;
					}
					j++;
				}
			}
		}
		// A type other than 0, 1 or 2, or a custom id with no matching record, gives an empty
		// string.
		return describe;
	}
}
