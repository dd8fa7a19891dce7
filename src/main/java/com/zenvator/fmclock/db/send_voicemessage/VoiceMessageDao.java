/*
 * Stores and reads S_VoiceMessage rows in SQLite through the database opened by AppDatabaseHelper.
 * Two static methods create the table with or without the type column; insert and update take
 * their values from toContentValues, so only fields set away from -1 are written. Each query
 * builds SQL text with the sender and paging values inlined, maps every cursor row to a fresh
 * S_VoiceMessage and closes the cursor before returning. queryPage pages one sender's messages
 * newest first, while queryPending and queryResendable pick rows by state and by how long ago they
 * were uploaded.
 */
package com.zenvator.fmclock.db.send_voicemessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class VoiceMessageDao {
	
	/**
	 * Schema without the type column; every column except id is NOT NULL, so an insert must set
	 * all of them.
	 */
	public static void createTable(SQLiteDatabase db){
		StringBuffer sql=new StringBuffer();
		sql.append("create table ").append(S_VoiceMessage.tableName).append(" ( ");
		sql.append(S_VoiceMessage.Columns.idColumn).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sql.append(S_VoiceMessage.Columns.toFmIdColumn).append(" INTEGER NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.senderColumn).append(" INTEGER NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.receiveDateColumn).append(" LONG NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.uploadTimeColumn).append(" LONG NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.pathColumn).append(" VARCHAR(200) NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.stateColumn).append(" INTEGER NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.durationTimeColumn).append(" INTEGER NOT NULL) ");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Same schema as createTable plus a NOT NULL type column, so rows inserted into this table
	 * need type set as well.
	 */
	public static void createTableWithType(SQLiteDatabase db){
		StringBuffer sql=new StringBuffer();
		sql.append("create table ").append(S_VoiceMessage.tableName).append(" ( ");
		sql.append(S_VoiceMessage.Columns.idColumn).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sql.append(S_VoiceMessage.Columns.toFmIdColumn).append(" INTEGER NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.senderColumn).append(" INTEGER NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.receiveDateColumn).append(" LONG NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.uploadTimeColumn).append(" LONG NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.pathColumn).append(" VARCHAR(200) NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.stateColumn).append(" INTEGER NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.typeColumn).append(" INTEGER NOT NULL, ");
		sql.append(S_VoiceMessage.Columns.durationTimeColumn).append(" INTEGER NOT NULL) ");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, as it does when a NOT NULL
	 * field was left at -1 or null and therefore omitted.
	 */
	public long insert(Context c,S_VoiceMessage v){
		ContentValues values=v.toContentValues();
		SQLiteDatabase db=AppDatabaseHelper.getInstance(c).getWritableDatabase();
		return db.insert(S_VoiceMessage.tableName, null, values);
	}
	
	/**
	 * Reads every row with no filter or ordering, using the database passed in rather than one
	 * opened through AppDatabaseHelper.
	 */
	public static List<S_VoiceMessage> queryAll(SQLiteDatabase db){
		List<S_VoiceMessage> list=new ArrayList<S_VoiceMessage>();
		// With null columns and no clauses this builds a plain select of all columns from the
		// table.
		String sql=SQLiteQueryBuilder.buildQueryString(false, S_VoiceMessage.tableName, null, null, null, null, null, null);
		Cursor cursor=db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			S_VoiceMessage m=new S_VoiceMessage();
			// Columns are looked up by name, so their position in the schema does not matter.
			m.id=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.idColumn));
			m.toFmId=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.toFmIdColumn));
			m.sender=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.senderColumn));		
			m.receiveDate=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.receiveDateColumn));
			m.uploadTime=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.uploadTimeColumn));
			m.path=cursor.getString(cursor.getColumnIndex(S_VoiceMessage.Columns.pathColumn));
			m.state=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.stateColumn));
			m.durationTime=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.durationTimeColumn));
			m.type=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.typeColumn));
			list.add(m);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * pageIndex counts from 1: pageSize 20 with pageIndex 1 gives offset 0, and pageIndex 3 gives
	 * offset 40. Only this sender's rows are returned, newest upload_time first.
	 */
	public List<S_VoiceMessage> queryPage(Context c,int pageIndex,int pageSize,int sender){
		SQLiteDatabase db=AppDatabaseHelper.getInstance(c).getWritableDatabase();
		List<S_VoiceMessage> list=new ArrayList<S_VoiceMessage>();
		StringBuffer sql=new StringBuffer(8);
		sql.append("select * from ").append(S_VoiceMessage.tableName).append(" where ").append(S_VoiceMessage.Columns.senderColumn).append("=").append(sender);
		sql.append(" order by ");
		sql.append(S_VoiceMessage.Columns.uploadTimeColumn).append(" desc limit ").append(pageSize);
		sql.append(" Offset ").append((pageIndex-1)*pageSize);
		String str=sql.toString();
		DebugLog.log(null, str, this.getClass());
		Cursor cursor=db.rawQuery(str,null);
		while(cursor.moveToNext()){
			S_VoiceMessage m=new S_VoiceMessage();
			m.id=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.idColumn));
			m.toFmId=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.toFmIdColumn));
			m.sender=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.senderColumn));		
			m.receiveDate=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.receiveDateColumn));
			m.uploadTime=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.uploadTimeColumn));
			m.path=cursor.getString(cursor.getColumnIndex(S_VoiceMessage.Columns.pathColumn));
			m.state=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.stateColumn));
			m.durationTime=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.durationTimeColumn));
			m.type=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.typeColumn));
			list.add(m);	
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Rows are matched by the id argument, not v.id; toContentValues also includes v.id when it is
	 * not -1, so that value is written to the id column. Returns true when at least one row
	 * changed.
	 */
	public boolean update(Context c,int id,S_VoiceMessage v){
		DebugLog.log(null, "update_id: "+id+" "+v, this.getClass());		
		SQLiteDatabase db=AppDatabaseHelper.getInstance(c).getWritableDatabase();
		ContentValues values=v.toContentValues();
		return db.update(S_VoiceMessage.tableName, values, S_VoiceMessage.Columns.idColumn+"=?", new String[]{id+""})>0;
	}
	
	/**
	 * Selects this sender's rows whose state is 2 or 3, or whose state is 0 with upload_time more
	 * than 60000 ms before now. With now at 1,000,000, a state-0 row uploaded at 930,000 qualifies
	 * (70,000 > 60,000) while one at 950,000 does not.
	 */
	public List<S_VoiceMessage> queryPending(Context c,int sender){
		List<S_VoiceMessage> list=new ArrayList<S_VoiceMessage>();
		StringBuffer buffer=new StringBuffer();
		buffer.append("select * from ").append(S_VoiceMessage.tableName).append(" where ");
		buffer.append("(").append(S_VoiceMessage.Columns.stateColumn).append("=2").append(" or ").append(S_VoiceMessage.Columns.stateColumn).append("=3").append(" or (");
		// The current time is read once while the text is built, so the one-minute cutoff is fixed
		// at that moment.
		buffer.append(S_VoiceMessage.Columns.stateColumn).append("=0 and ").append(System.currentTimeMillis()).append("-");
		// The parentheses group the state tests so the sender condition applies to all of them;
		// without them AND would bind tighter than OR.
		buffer.append(S_VoiceMessage.Columns.uploadTimeColumn).append(">60000)) and ").append(S_VoiceMessage.Columns.senderColumn).append("=").append(sender);
		DebugLog.log(null, buffer.toString(), this.getClass());
		SQLiteDatabase db=null;
		// If opening for write throws, the query falls back to a read-only handle, which is enough
		// for this select; an exception from that second call is not caught.
		try {
			db=AppDatabaseHelper.getInstance(c).getWritableDatabase();
		} catch (Exception e) {
			db=AppDatabaseHelper.getInstance(c).getReadableDatabase();
		}
		Cursor cursor=db.rawQuery(buffer.toString(), null);
		while(cursor.moveToNext()){
			S_VoiceMessage m=new S_VoiceMessage();
			m.id=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.idColumn));
			m.toFmId=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.toFmIdColumn));
			m.sender=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.senderColumn));		
			m.receiveDate=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.receiveDateColumn));
			m.uploadTime=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.uploadTimeColumn));
			m.path=cursor.getString(cursor.getColumnIndex(S_VoiceMessage.Columns.pathColumn));
			m.state=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.stateColumn));
			m.durationTime=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.durationTimeColumn));
			m.type=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.typeColumn));
			list.add(m);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Same as queryPending without state 3: only state 2, or state 0 uploaded more than 60000 ms
	 * ago, for this sender.
	 */
	public List<S_VoiceMessage> queryResendable(Context c,int sender){
		List<S_VoiceMessage> list=new ArrayList<S_VoiceMessage>();
		StringBuffer buffer=new StringBuffer();
		buffer.append("select * from ").append(S_VoiceMessage.tableName).append(" where ");
		buffer.append("(").append(S_VoiceMessage.Columns.stateColumn).append("=2").append(" or (");
		buffer.append(S_VoiceMessage.Columns.stateColumn).append("=0 and ").append(System.currentTimeMillis()).append("-");
		buffer.append(S_VoiceMessage.Columns.uploadTimeColumn).append(">60000)) and ").append(S_VoiceMessage.Columns.senderColumn).append("=").append(sender);
		DebugLog.log(null, buffer.toString(), this.getClass());
		SQLiteDatabase db=null;
		// Same write-then-read fallback as in queryPending.
		try {
			db=AppDatabaseHelper.getInstance(c).getWritableDatabase();
		} catch (Exception e) {
			db=AppDatabaseHelper.getInstance(c).getReadableDatabase();
		}
		Cursor cursor=db.rawQuery(buffer.toString(), null);
		while(cursor.moveToNext()){
			S_VoiceMessage m=new S_VoiceMessage();
			m.id=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.idColumn));
			m.toFmId=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.toFmIdColumn));
			m.sender=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.senderColumn));		
			m.receiveDate=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.receiveDateColumn));
			m.uploadTime=cursor.getLong(cursor.getColumnIndex(S_VoiceMessage.Columns.uploadTimeColumn));
			m.path=cursor.getString(cursor.getColumnIndex(S_VoiceMessage.Columns.pathColumn));
			m.state=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.stateColumn));
			m.durationTime=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.durationTimeColumn));
			m.type=cursor.getInt(cursor.getColumnIndex(S_VoiceMessage.Columns.typeColumn));
			list.add(m);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Deletes by primary key and returns true only if a row with that id existed and was removed.
	 */
	public boolean delete(Context c,int id){
		SQLiteDatabase db=AppDatabaseHelper.getInstance(c).getWritableDatabase();
		return db.delete(S_VoiceMessage.tableName, S_VoiceMessage.Columns.idColumn+"=?", new String[]{id+""})>0;
	}
}
