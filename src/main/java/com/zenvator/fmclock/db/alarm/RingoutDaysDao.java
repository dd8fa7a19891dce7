/*
 * Keeps one alarm_ringout_days row per user, with the key taken from the USERID entry that
 * UserInfoUtil loads (0 when that entry is absent). query reads this row and, when it is missing,
 * inserts a default row with version 0, days 0 and today's date. insertOrUpdate only updates an
 * existing row, and only when its stored version is lower than the given one. Because an update
 * matches no rows when the row is missing, query has to have run for a user before insertOrUpdate
 * can change anything. Both methods swallow exceptions.
 */
package com.zenvator.fmclock.db.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class RingoutDaysDao {

	public static void createTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(RingoutDays.tableName).append(" ( ");
		// fmid is a plain primary key without autoincrement, so the user id itself is the key and
		// each user has at most one row.
		sql.append(RingoutDays.RingoutDaysColumns.columnFmId).append(" INTEGER PRIMARY KEY, ");
		sql.append(RingoutDays.RingoutDaysColumns.columnDays).append(" INTEGER , ");
		sql.append(RingoutDays.RingoutDaysColumns.columnVersion).append(" INTEGER , ");
		sql.append(RingoutDays.RingoutDaysColumns.columnRecordDate).append(" TEXT , ");
		sql.append(RingoutDays.RingoutDaysColumns.columnExpand).append(" TEXT ");
		sql.append(");");
		db.execSQL(sql.toString());
		
	}
	
	public static void insertOrUpdate(Context context, int days,int version){
		Cursor c = null;
		try {
			Map<String,String> userInfo = UserInfoUtil.loadUserInfo(context);
			// A missing USERID gives key 0. A non-numeric USERID throws NumberFormatException,
			// which is caught below, and nothing is written.
			int fmid = userInfo.get("USERID")!=null?Integer.parseInt((userInfo.get("USERID"))):0;
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			c = db.query(RingoutDays.tableName, null,RingoutDays.RingoutDaysColumns.columnFmId+"= ?" , new String[]{String.valueOf(fmid)}, null, null, null);
			// currentVersion stays 0 when no row exists. Any positive version then passes the
			// check, but the update that follows matches zero rows.
			int currentVersion = 0;
			while(c.moveToNext()){
				currentVersion = c.getInt(c.getColumnIndex(RingoutDays.RingoutDaysColumns.columnVersion));
				// This value is read and then discarded.
				c.getInt(c.getColumnIndex(RingoutDays.RingoutDaysColumns.columnDays));
			}
			RingoutDays cdi = new RingoutDays();
			// For example, with a stored version of 3, passing 5 writes the new days, version and
			// date, while passing 3 or 2 leaves the row untouched.
			if(currentVersion<version){//本地版本号小于传入的版本号，更新
				cdi.version  = version;
				cdi.days = days ; 
				// Keeping fmId at -1 leaves the key column out of the ContentValues, so the update
				// never rewrites fmid.
				cdi.fmId= -1;
				cdi.expand  ="{}";
				cdi.recordDate  = new SimpleDateFormat("yyyyMMdd").format(new Date());
				db.update(RingoutDays.tableName, cdi.toContentValues(), RingoutDays.RingoutDaysColumns.columnFmId+"= ?", new String[]{String.valueOf(fmid)});
			}
			
		} catch (Exception e) {
			DebugLog.log( null, "insertOrUpate error", RingoutDaysDao.class);
		}finally{
			if(c!=null){
				c.close();
			}
		}
		
	}
	
	/**
	 * Returns the current user's row, creating a default row first if none exists. If an exception
	 * occurs before the row is read, the returned object keeps -1 in every numeric field and null
	 * as its date.
	 */
	public static RingoutDays query(Context context){
		RingoutDays cdi = new RingoutDays();
		Cursor c = null;
		try {
			Map<String,String> userInfo = UserInfoUtil.loadUserInfo(context);
			int fmid = userInfo.get("USERID")!=null?Integer.parseInt((userInfo.get("USERID"))):0;
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			c = db.query(RingoutDays.tableName, null,RingoutDays.RingoutDaysColumns.columnFmId+"= ?" , new String[]{String.valueOf(fmid)}, null, null, null);
			while(c.moveToNext()){
				cdi.fmId=fmid;
				cdi.expand  ="{}";
				cdi.version = c.getInt(c.getColumnIndex(RingoutDays.RingoutDaysColumns.columnVersion));
				cdi.days = c.getInt(c.getColumnIndex(RingoutDays.RingoutDaysColumns.columnDays));
				cdi.recordDate  = c.getString(c.getColumnIndex(RingoutDays.RingoutDaysColumns.columnRecordDate));
			}
			
			// fmId is still -1 only when the cursor returned no row. In that case a zeroed row
			// with today's date is inserted and also returned.
			if(cdi.fmId==-1){
				cdi.fmId = fmid;
				cdi.expand  ="{}";
				cdi.version = 0;
				cdi.days = 0 ; 
				cdi.recordDate  = new SimpleDateFormat("yyyyMMdd").format(new Date());
				db.insert(RingoutDays.tableName, null, cdi.toContentValues());
			}
			
		} catch (Exception e) {
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return cdi;
		
	}
}
