/*
 * Reads and writes the alarm_contens table, which keeps one playInfo text per alarm id, going
 * through the AppDatabaseHelper singleton or a database the caller passes in. Each operation
 * catches its exceptions, logs them and returns -1 or null instead of throwing. createTable has to
 * have run on the database before the other methods can find the table.
 */
package com.zenvator.fmclock.db.alarm_content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

public class AlarmContentControl {
	
	/**
	 * id is a plain INTEGER primary key without autoincrement, so the key is the alarm's own id
	 * and each alarm has at most one row. play_info is NOT NULL.
	 */
	public static void createTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("alarm_contens");
		sb.append("(");
		sb.append(AlarmContent.AlarmContentColumns.ID).append(" INTEGER NOT NULL PRIMARY KEY , ");
		sb.append(AlarmContent.AlarmContentColumns.PLAY_INFO).append(" TEXT NOT NULL");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	/**
	 * 插入新数据，会返回新数据的id
	 * @param context Context
	 * @param content AlarmContent
	 * @return long
	 */
	public static long insert(Context context, AlarmContent content){
		long result = -1;
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			result = db.insert("alarm_contens", null, content.toContentValues());
		} catch (Exception e) {
			DebugLog.log(null, "AlarmContentControl insert Exception", AlarmContentControl.class);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same insert, on a database handle the caller already holds, so the helper is not looked up.
	 */
	public static long insert(SQLiteDatabase db, AlarmContent content){
		long result = -1;
		try {
			result = db.insert("alarm_contens", null, content.toContentValues());
		} catch (Exception e) {
			DebugLog.log(null, "AlarmContentControl insert Exception", AlarmContentControl.class);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 *  根据对象的id(即alarmId)来更新数据
	 */
	public static int updateContent(Context context, AlarmContent vo){
		int result = -1;
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			result = db.update("alarm_contens", vo.toContentValues(), AlarmContent.AlarmContentColumns.ID+"= ?",
					new String[]{String.valueOf(vo.alarmId)});
		} catch (Exception e) {
			DebugLog.log(null, "AlarmContentControl updatePlayInfo Exception", AlarmContentControl.class);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据对象的id（即alarmId）来删除数据
	 */
	public static int deleteContent(Context context, AlarmContent vo){
		int result = -1;
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			result = db.delete("alarm_contens", AlarmContent.AlarmContentColumns.ID + "= ?", new String[]{String.valueOf(vo.alarmId)});
		} catch (Exception e) {
			DebugLog.log(null, "AlarmContentControl delete Exception", AlarmContentControl.class);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据alarmid来查找唯一的数据
	 */
	public static AlarmContent findByAlarmId(Context context, int alarmId){
		AlarmContent content = null;
		try {
			SQLiteDatabase db = null;
			try{
				// Falls back to a readable database if opening it writable throws.
				db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			}catch(Exception e){
				db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
			}
			if (db == null) {
				// Throwing here jumps to the outer catch, so a missing database yields null.
				throw new Exception();
			}
			Cursor cursor = db.query("alarm_contens", null, AlarmContent.AlarmContentColumns.ID + "= ?",
					new String[]{String.valueOf(alarmId)}, null, null, null);
			try {
				while (cursor.moveToNext()) {
					content = new AlarmContent();
					content.alarmId = cursor.getInt(cursor.getColumnIndex(AlarmContent.AlarmContentColumns.ID));
					content.playInfo = cursor.getString(cursor.getColumnIndex(AlarmContent.AlarmContentColumns.PLAY_INFO));
				}
			} finally {
				// Closed in finally, so the cursor is released even when reading a column throws.
				cursor.close();
			}
		} catch (Exception e) {
			DebugLog.log(null, "AlarmContentControl findByAlarmId Exception", AlarmContentControl.class);
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Same lookup on a database the caller supplies, with no writable or readable fallback.
	 */
	public static AlarmContent findByAlarmId(SQLiteDatabase db , int alarmId){
		AlarmContent content = null;
		try {
			Cursor cursor = db.query("alarm_contens", null, AlarmContent.AlarmContentColumns.ID + "= ?",
					new String[]{String.valueOf(alarmId)}, null, null, null);
			try {
				while (cursor.moveToNext()) {
					content = new AlarmContent();
					content.alarmId = cursor.getInt(cursor.getColumnIndex(AlarmContent.AlarmContentColumns.ID));
					content.playInfo = cursor.getString(cursor.getColumnIndex(AlarmContent.AlarmContentColumns.PLAY_INFO));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			DebugLog.log(null, "AlarmContentControl findByAlarmId Exception", AlarmContentControl.class);
			e.printStackTrace();
		}
		return content;
	}
	
}
