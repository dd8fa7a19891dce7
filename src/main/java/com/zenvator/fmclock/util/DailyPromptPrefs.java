/*
 * Remembers, per prompt number, the day a prompt was last recorded and whether it should keep
 * showing that day, in a private SharedPreferences file. savePromptState stamps today's date
 * together with the flag. isPromptDue is true unless the stored date is today and the stored flag
 * is false, so a prompt turned off for the day shows again the next day.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyPromptPrefs {
	
	/**
	 * All three are 1, so each of them maps to the same pair of keys.
	 */
	public static int PREFS_COUNT_A=1;
	public static int PREFS_COUNT_B=1;
	public static int PREFS_COUNT_C=1;
	
	private static String PREFS_NAME="no_wifi_play_need_promt_shared_preferences";
	
	/**
	 * 判断今天是否需要显示提示
	 * @param context
	 * @param prefs_count
	 * @return
	 */
	public static boolean isPromptDue(Context context,int prefs_count) {
		// For prefs_count 1 the keys are timekey_typeKey_1 and booleankey_typeKey_1;
		// savePromptState builds the same ones.
		String typeKey="typeKey_"+prefs_count;
		String timekey = "timekey_" + typeKey;
		String booleankey = "booleankey_" + typeKey;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		
		// A missing entry defaults to a 1970 date, so on any later day a prompt that was never
		// saved is due.
		String last_time_string = prefs.getString(timekey, "1970-01-01");
		
		// Dates compare as yyyy-MM-dd strings in the default time zone, so the day rolls over at
		// local midnight.
		SimpleDateFormat sdfyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdfyyyyMMdd.format(new Date());

		boolean has_prompt = last_time_string.equals(dateString) ? true
				: false;
		// Reduces to: not recorded today, or recorded today with the flag true, where a missing
		// flag counts as true.
		if (!has_prompt || (has_prompt && prefs.getBoolean(booleankey, true))) {
			return true;
		} else {
			return false;
		}
	}
		
	/**
	 * 设置当天使用过无wifi播放提示
	 * @param context
	 * @param prefs_count
	 * @param dailysome 当天是否仍然提示
	 */
	public static void savePromptState(Context context, int prefs_count,
			boolean dailysome) {
		String typeKey="typeKey_"+prefs_count;
		String timekey = "timekey_" + typeKey;
		String booleankey = "booleankey_" + typeKey;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		
		SimpleDateFormat sdfyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdfyyyyMMdd.format(new Date());
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putString(timekey, dateString);
		edit.putBoolean(booleankey, dailysome);
		// commit writes synchronously, so an isPromptDue call right after sees the new values.
		edit.commit();
	}

}
