/*
 * Carries one row of the path-count table and turns it into ContentValues for VoicePathDao,
 * skipping fields left at -1 or null.
 */
package com.zenvator.fmclock.db.voicepath;

import android.content.ContentValues;

/**
 * 中间存储实体 （包括：路径保存、计数）
 */
public class VoicePathEntity {

	/**
	 * Public and non-final, so reassigning it redirects the DDL and every statement in
	 * VoicePathDao.
	 */
	public static String tableName = "voice_path_message"; //路径计数表
	public int id;
	public String path;
	public int count;

	/**
	 * 只放入值不为初始值(-1/null)的字段
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// A new object holds id 0 and count 0, not -1, so both are put unless the caller first
		// sets them to -1.
		if (-1 != id) {
			cv.put(VoicePathColumns.idColumn, id);
		}
		if (null != path) {
			cv.put(VoicePathColumns.pathColumn, path);
		}
		if (-1 != count) {
			cv.put(VoicePathColumns.countColumn, count);
		}
		// An object with nothing set gives empty values here, not null as Message2 does.
		return cv;
	}

	@Override
	public String toString() {
		return "中间存储实体： [id=" + id + ", path=" + path + ", count=" + count + "]";
	}

	public static class VoicePathColumns {
		public static String idColumn = "id";
		public static String pathColumn = "path";
		public static String countColumn = "count";
		public static String future1Column = "future_1";
		public static String future2Column = "future_2";
		public static String future3Column = "future_3";
		public static String future4Column = "future_4";
		public static String future5Column = "future_5";
		public static String future6Column = "future_6";
		public static String future7Column = "future_7";
		public static String future8Column = "future_8";
	}

}
