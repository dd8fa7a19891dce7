/*
 * Holds one row of the alarm_use_record table in public fields and turns it into ContentValues for
 * SQLite writes. Every numeric field starts at -1 and the two clock strings start at null, which
 * mean "not set". toContentValues puts in only the fields that differ from those values, so an
 * insert leaves unset columns to the database; for example, the autoincrement id is assigned when
 * recordId stays -1. expand starts as "{}", so it is written unless a caller sets it to null.
 */
package com.zenvator.fmclock.db.alarm;

import android.content.ContentValues;

public class AlarmUseRecord {
	
	/**
	 * Table and column names are shared with AlarmUseRecordDao, which builds its CREATE TABLE
	 * statement and reads its cursors with them; renaming one here renames the column everywhere.
	 */
	public static  String tableName = "alarm_use_record";
	public static class AlarmUseRecordColumns{
		public static  String columnId = "id";
		public static  String columnSetPlayTime = "set_play_time";
		public static  String columnBeginTime = "begin_time";
		public static  String columnEndTime = "end_time";
		public static  String columnCid = "cid";
		public static  String columnCname = "cname";
		public static  String columnShareClock = "share_clock";
		public static  String columnExpand = "expand";
	}
	
	/**
	 * -1 marks "not set", so a real value of -1 can never be written through toContentValues.
	 */
	public int recordId = -1;
	public int setPlayTime = -1;
	public long beginTime = -1;
	public long endTime = -1;
	public String clockId = null;
	public String clockName = null;
	public int shareClock = -1;
	public String expand = "{}";
	
	/**
	 * Each field equal to its "not set" value (-1 or null) is skipped, so the map can hold
	 * anywhere from zero to eight entries.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		if(recordId!=-1){
			cv.put(AlarmUseRecordColumns.columnId, recordId);
		}
		if(setPlayTime!=-1){
			cv.put(AlarmUseRecordColumns.columnSetPlayTime, setPlayTime);
		}
		if(beginTime!=-1){
			cv.put(AlarmUseRecordColumns.columnBeginTime, beginTime);
		}
		if(endTime!=-1){
			cv.put(AlarmUseRecordColumns.columnEndTime, endTime);
		}
		if(clockId!=null){
			cv.put(AlarmUseRecordColumns.columnCid, clockId);
		}
		if(clockName!=null){
			cv.put(AlarmUseRecordColumns.columnCname, clockName);
		}
		if(shareClock!=-1){
			cv.put(AlarmUseRecordColumns.columnShareClock, shareClock);
		}
		if(expand!=null){
			cv.put(AlarmUseRecordColumns.columnExpand, expand);
		}
		return cv;
	}
	
}
