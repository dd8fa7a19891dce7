/*
 * SQLite helper for launch background images: it creates the lauch_bgi table, inserts and deletes
 * records, checks keys, and picks one currently valid image at random by weight. All calls go
 * through AppDatabaseHelper's shared instance. Only createTable lets exceptions escape; the others
 * log, print or drop them and return -1, false, null or nothing.
 */
package com.zenvator.fmclock.db.launchbgi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.launchbgi.LaunchBgi.LaunchBgiColumns;
import com.zenvator.fmclock.util.weighted.ChancePicker;

import java.util.HashMap;
import java.util.Map;

public class LaunchBgiDb {
	
	/**
	 * key is unique and every column is NOT NULL, so a record needs all fields set and an unused
	 * key, or its insert stores nothing.
	 */
	public static void createTable(SQLiteDatabase db){
		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE ").append(LaunchBgi.TABLE_NAME).append("( ");
		ddl.append(LaunchBgiColumns.idColumn).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		ddl.append(LaunchBgiColumns.keyColumn).append(" INTEGER NOT NULL unique, ");
		ddl.append(LaunchBgiColumns.beginColumn).append(" LONG NOT NULL, ");
		ddl.append(LaunchBgiColumns.endColumn).append(" LONG NOT NULL, ");
		ddl.append(LaunchBgiColumns.linkColumn).append(" TEXT NOT NULL, ");
		ddl.append(LaunchBgiColumns.locationColumn).append(" TEXT NOT NULL, ");
		ddl.append(LaunchBgiColumns.urlColumn).append(" TEXT NOT NULL, ");
		ddl.append(LaunchBgiColumns.extraColumn).append(" TEXT NOT NULL, ");
		ddl.append(LaunchBgiColumns.rightColumn).append(" INTEGER NOT NULL); ");
		db.execSQL(ddl.toString());
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails, including on a repeated key.
	 */
	public static long insertRecord(Context cxt, LaunchBgi record){
		long rowId = -1;
		try{
			rowId = AppDatabaseHelper.getInstance(cxt).getWritableDatabase().insert(LaunchBgi.TABLE_NAME, null, record.toContentValues());
		}catch(Exception e){
			DebugLog.log(null, "LauchBgiImageControl insert Exception", LaunchBgiDb.class);
			e.printStackTrace();
		}
		return rowId;
	}
	
	/**
	 * 根据 key 查找启播图像。
	 * @param cxt android Application Context 实例。
	 * @param key 要查找的 key 值。
	 * @return 找到返回 true, 否则返回 false。
	 */
	public static boolean existsByKey(Context cxt, String key){
		boolean ret = false;
		Cursor c = null;
		try{			
			c = AppDatabaseHelper.getInstance(cxt).getReadableDatabase().query(
					LaunchBgi.TABLE_NAME, 
					null, 
					LaunchBgiColumns.keyColumn + "=?", 
					new String[]{key}, null, null, null);
			// At least one matching row makes the result true.
			while(c.moveToNext()){
				ret = true;
			}
		}catch(Exception e){
			ret = false;
		}
		finally{
			if(c != null) c.close();
		}
		return ret;
	}
	
	/**
	 * 获取启播图像中还在显示期内的根据权重随机选择一条记录返回。
	 * @param cxt android Application Context 实例。
	 * @return 满足条件的记录或者null
	 */
	public static LaunchBgi queryCurrent(Context cxt){		
		LaunchBgi ret = null;
		Cursor c = null;
		try{			
			SQLiteDatabase db = AppDatabaseHelper.getInstance(cxt).getReadableDatabase();
			long current = System.currentTimeMillis();
			// Selects rows whose begin and end times include the current time in milliseconds;
			// BETWEEN includes both ends.
			c = db.query(
					LaunchBgi.TABLE_NAME, 
					null, 
					"? between " + LaunchBgiColumns.beginColumn + " and " + LaunchBgiColumns.endColumn, 
					new String[]{current+""}, null, null, null);
			// Rows are kept by rowId so the id returned by the picker can be mapped back to its
			// record.
			Map<Integer, LaunchBgi> lbs = new HashMap<Integer, LaunchBgi> ();
			StringBuilder lbids = new StringBuilder();
			StringBuilder lbrights = new StringBuilder();
			StringBuilder lbnexts = new StringBuilder();
			for(; c.moveToNext() ;){				
				LaunchBgi lb = new LaunchBgi();				
				lb.rowId = c.getInt(c.getColumnIndex(LaunchBgiColumns.idColumn));
				lb.beginTime = c.getLong(c.getColumnIndex(LaunchBgiColumns.beginColumn));
				lb.endTime = c.getLong(c.getColumnIndex(LaunchBgiColumns.endColumn));
				lb.key = c.getString(c.getColumnIndex(LaunchBgiColumns.keyColumn));
				lb.link = c.getString(c.getColumnIndex(LaunchBgiColumns.linkColumn));
				lb.location = c.getString(c.getColumnIndex(LaunchBgiColumns.locationColumn));
				lb.right = c.getInt(c.getColumnIndex(LaunchBgiColumns.rightColumn));
				lb.url = c.getString(c.getColumnIndex(LaunchBgiColumns.urlColumn));
				lb.extra = c.getString(c.getColumnIndex(LaunchBgiColumns.extraColumn));
				lbs.put(lb.rowId, lb);
				// Three parallel comma-separated strings are built: row ids, their weights from
				// the right column, and a 1 for each row. For rows 5 and 8 with weights 30 and 70,
				// they read "5,8,", "30,70," and "1,1,".
				lbids.append(lb.rowId).append(",");
				lbrights.append(lb.right).append(",");
				lbnexts.append("1").append(",");
			}
			
			// With no current row, the picker is skipped and null is returned.
			if(lbs.size() > 0) {
				lbids.substring(0, lbids.length()-1);
				lbrights.substring(0, lbrights.length()-1);
				lbnexts.substring(0, lbnexts.length()-1);
				// The picker gets these strings and 100; its result is split on commas and the
				// first part is parsed as the chosen rowId.
				ChancePicker picker = new ChancePicker(lbids.toString(), lbrights.toString(), lbnexts.toString(), 100);
				String pickId = picker.pick();
				String lbid = pickId.split(",")[0];	
				ret = lbs.get(Integer.parseInt(lbid));
			}			
			
		}catch(Exception e){
			// Any failure, such as a parse error on the picked id, is printed and leaves the
			// result null.
			e.printStackTrace();
		}
		finally{
			if(c != null) c.close();
		}
		
		return ret;
	}
	
	/**
	 * 根据ID删除启播图像
	 * @param cxt
	 * @param rowId 要删除的记录id值。
	 */
	public static void deleteById(Context cxt, int rowId){
		// Deleting an id that does not exist changes nothing, and any error is dropped silently.
		try{
			SQLiteDatabase db = AppDatabaseHelper.getInstance(cxt).getWritableDatabase();
			db.delete(LaunchBgi.TABLE_NAME, LaunchBgiColumns.idColumn + "= ? ", new String[]{String.valueOf(rowId)});
		}catch(Exception e){
		}
	}
}
