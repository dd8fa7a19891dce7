/*
 * Creates, fills, reads and empties the alarm_use_record table, using the names defined in
 * AlarmUseRecord. Every method except createTable gets its database from the shared
 * AppDatabaseHelper instance for the given Context. Failures inside insert, queryAll and deleteAll
 * are caught, logged through DebugLog and printed, so callers never see an exception and cannot
 * tell whether a write happened.
 */
package com.zenvator.fmclock.db.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmUseRecordDao {

	/**
	 * There is no IF NOT EXISTS clause, so this must run only when the table is absent; SQLite
	 * raises an error if the table already exists. Under SQLite affinity rules, the LONG type name
	 * gets NUMERIC affinity.
	 */
	public static void createTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(AlarmUseRecord.tableName).append(" ( ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnId).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnBeginTime).append(" LONG, ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnCid).append(" VARCHAR(100), ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnCname).append(" TEXT, ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnEndTime).append(" LONG, ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnExpand).append(" TEXT, ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnSetPlayTime).append(" INTEGER, ");
		sql.append(AlarmUseRecord.AlarmUseRecordColumns.columnShareClock).append(" INTEGER ");
		sql.append(");");
		db.execSQL(sql.toString());
		
	}
	
	public static void insert(Context context , AlarmUseRecord record){
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			// toContentValues leaves out recordId while it is -1, so SQLite assigns the next
			// autoincrement id.
			db.insert(AlarmUseRecord.tableName, null,record.toContentValues() );
		} catch (Exception e) {
			DebugLog.log(null, "插入出错", AlarmUseRecordDao.class);
			e.printStackTrace();
		}
		
	}
	
	public static List<AlarmUseRecord> queryAll(Context context){
		List<AlarmUseRecord> ret = new ArrayList<AlarmUseRecord>();
		Cursor c = null;
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(AlarmUseRecord.tableName);
			c = db.rawQuery(sql.toString(), null);
			// Each row becomes a new AlarmUseRecord, and every column is looked up by name because
			// select * does not fix the column order.
			while(c.moveToNext()){
				AlarmUseRecord record = new AlarmUseRecord();
				record.recordId = c.getInt(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnId));
				record.beginTime = c.getLong(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnBeginTime));
				record.clockId = c.getString(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnCid));
				record.clockName = c.getString(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnCname));
				record.endTime = c.getLong(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnEndTime));
				record.expand = c.getString(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnExpand));
				record.setPlayTime = c.getInt(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnSetPlayTime));
				record.shareClock = c.getInt(c.getColumnIndex(AlarmUseRecord.AlarmUseRecordColumns.columnShareClock));
				ret.add(record);
			}
		} catch (Exception e) {
			DebugLog.log(null, "查询出错", AlarmUseRecordDao.class);
			// The list is cleared on failure, so a caller gets either every row or an empty list,
			// never a partial result.
			ret.clear();
			e.printStackTrace();
		}finally{
			// The cursor is closed in finally, so it is released on both the normal path and the
			// error path.
			if(c!=null){
				c.close();
			}
		}
		return ret;
	}
	
	public static void deleteAll(Context context){
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			// A null where clause deletes every row in the table.
			db.delete(AlarmUseRecord.tableName, null, null);
			
		} catch (Exception e) {
			DebugLog.log(null, "删除出错", AlarmUseRecordDao.class);
			e.printStackTrace();
		}
	}
	
	
}
