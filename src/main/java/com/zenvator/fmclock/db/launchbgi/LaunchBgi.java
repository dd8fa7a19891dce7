/*
 * Model for one launch background image record in the lauch_bgi table. toContentValues turns it
 * into insert values keyed by the LaunchBgiColumns names.
 */
package com.zenvator.fmclock.db.launchbgi;

import android.content.ContentValues;

/**
 * 启播图像模型类。
 */
public class LaunchBgi {
	public static String TABLE_NAME = "lauch_bgi";
	
	public int rowId = -1;//main key index自增长。
	public String key = null;//唯一识别的key值。
	public long beginTime = -1;//可以展示图片的开始时间。
	public long endTime = -1;//可以展示图片的结束时间。
	public String url = null;//图片路径地址。
	public String location = null;//保存到文件系统的位置
	public String link = null;//图片被点击打开的url链接地址。
	public int right = -1;//权重，对根据权重产生启播图像起作用。
	public String extra = "{}";//扩展数据。
	
	/**
	 * Fields at -1 or null are skipped so the table can assign id. extra starts as "{}" and so is
	 * always written unless it is set to null.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		if(rowId != (-1)) cv.put(LaunchBgiColumns.idColumn, rowId);
		if(key != null) cv.put(LaunchBgiColumns.keyColumn, key);
		if(beginTime != (-1)) cv.put(LaunchBgiColumns.beginColumn, beginTime);
		if(endTime != (-1)) cv.put(LaunchBgiColumns.endColumn, endTime);
		if(url != null) cv.put(LaunchBgiColumns.urlColumn, url);
		if(location != null) cv.put(LaunchBgiColumns.locationColumn, location);	
		if(link != null) cv.put(LaunchBgiColumns.linkColumn, link);	
		if(right != -1) cv.put(LaunchBgiColumns.rightColumn, right);
		if(extra != null) cv.put(LaunchBgiColumns.extraColumn, extra);		
		return cv;
	}
	
	
	/**
	 * 数据库表中用到的列名。
	 */
	public static class LaunchBgiColumns{
		/**
		 * Column names shared by toContentValues, the table definition and the queries in
		 * LaunchBgiDb; the extra field maps to the column named expanda.
		 */
		public static String idColumn = "id";
		public static String keyColumn = "key";
		public static String beginColumn = "begin";
		public static String endColumn = "end";
		public static String urlColumn = "url";
		public static String locationColumn = "location";		
		public static String linkColumn = "link";
		public static String rightColumn = "right";		
		public static String extraColumn = "expanda";
	}
}
