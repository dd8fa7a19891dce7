/*
 * Holds one row of alarm_ringout_days, keyed by fmid, with version, days, a record date and expand
 * text. toContentValues leaves out fields that are still -1 or null, so a value object can drive a
 * partial update.
 */
package com.zenvator.fmclock.db.alarm;

import android.content.ContentValues;

public class RingoutDays {

	public static String tableName = "alarm_ringout_days";
	public static class RingoutDaysColumns{
		public static String columnFmId = "fmid";
		public static String columnVersion = "version";
		public static String columnDays = "days";
		public static String columnExpand= "expand";
		public static String columnRecordDate = "record_date";
	}
	public int fmId = -1;
	public int version = -1;
	public int days = -1;
	/**
	 * RingoutDaysDao fills this with the current date formatted as yyyyMMdd.
	 */
	public String recordDate = null;
	public String expand = "{}";
	
	
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		if(fmId!=-1){
			cv.put(RingoutDaysColumns.columnFmId, fmId);
		}
		if(version!=-1){
			cv.put(RingoutDaysColumns.columnVersion, version);
		}
		if(days!=-1){
			cv.put(RingoutDaysColumns.columnDays, days);
		}
		if(expand!=null){
			cv.put(RingoutDaysColumns.columnExpand, expand);
		}
		if(recordDate!=null){
			cv.put(RingoutDaysColumns.columnRecordDate, recordDate);
		}
		return cv;
	}
}
