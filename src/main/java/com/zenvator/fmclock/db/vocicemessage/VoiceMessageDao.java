/*
 * Creates the voice_message table and inserts, deletes, updates and queries its rows through the
 * shared writable database from AppDatabaseHelper. Insert refuses a message whose resourceId
 * already exists, delete matches on resourceId, update passes the caller's clause through, and
 * queryByFmId turns each matching row back into a VoiceMessage. createTable must have run before
 * the other methods, since their SQL needs the table to exist.
 */
package com.zenvator.fmclock.db.vocicemessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class VoiceMessageDao {

	/**
	 * Every column except id is NOT NULL; id autoincrements, so a message with rowId -1 gets a new
	 * id on insert.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE ").append(VoiceMessage.tableName)
				.append(" ( ");
		sql.append(VoiceMessage.Columns.ID)
				.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sql.append(VoiceMessage.Columns.CREATE_TIME)
				.append("  LONG NOT NULL, ");
		sql.append(VoiceMessage.Columns.FM_ID)
				.append(" INTEGER NOT NULL, ");
		sql.append(VoiceMessage.Columns.FM_NUMBER)
				.append(" INTEGER NOT NULL, ");
		sql.append(VoiceMessage.Columns.NICK_NAME)
				.append(" NVARCHAR(30) NOT NULL, ");
		sql.append(VoiceMessage.Columns.PATH).append(" TEXT NOT NULL, ");
		sql.append(VoiceMessage.Columns.PLAY_STATE)
				.append(" INTEGER NOT NULL, ");
		sql.append(VoiceMessage.Columns.RESOURCE_ID).append(
				" VARCHAR(100) NOT NULL, ");
		sql.append(VoiceMessage.Columns.RING_TIME).append(" LONG NOT NULL) ");

		db.execSQL(sql.toString());
	}
	
	/**
	 * Returns the new row id, or -1 when a row with the same resourceId already exists. Because
	 * toContentValues drops unset fields and every column but id is NOT NULL, a message with any
	 * other unset field fails the insert, and SQLiteDatabase.insert then returns -1 as well.
	 */
	public long insert(Context context,VoiceMessage message){
		
		long inserId=-1;

		AppDatabaseHelper helper = AppDatabaseHelper
				.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		int id=-1;
		String selection=VoiceMessage.Columns.RESOURCE_ID+"=?";
		Cursor cursor = db.query(VoiceMessage.tableName,new String[]{VoiceMessage.Columns.ID}, selection,new String[]{message.resourceId}, null, null,
				null);
		// The loop keeps the last matching id; any match at all is enough to block the insert.
		while (cursor.moveToNext()) {
			id=cursor.getInt(cursor
					.getColumnIndex(VoiceMessage.Columns.ID));
		}
		cursor.close();
		
		if(id!=-1){
			return -1;
		}else{
			
			inserId = db.insert(VoiceMessage.tableName, null,
					message.toContentValues());
		}
		return inserId;
	}
	
	/**
	 * Removes every row with this resourceId; returns true when at least one row was removed and
	 * false when none matched.
	 */
	public boolean delete(Context context,String resId){
		boolean succ = false;
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		int cnt = db.delete(VoiceMessage.tableName, VoiceMessage.Columns.RESOURCE_ID+"=?", new String[]{resId});
		succ = cnt > 0 ? true : false;
		return succ;
	}

	/**
	 * whereClause and whereArgs go straight to SQLiteDatabase.update, where a null whereClause
	 * updates every row; returns true when at least one row changed.
	 */
	public boolean update(Context context,String whereClause,String[] whereArgs,ContentValues contentValues){
		boolean succ = false;
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		int cnt = db.update(VoiceMessage.tableName, contentValues, whereClause, whereArgs);
		succ = cnt > 0 ? true : false;
		return succ;
	}
	
	/**
	 * Returns the messages of one station, highest row id first; an fmId with no rows yields an
	 * empty list.
	 */
	public List<VoiceMessage> queryByFmId(Context context,int fmId){
		
		SQLiteDatabase sqlLite=AppDatabaseHelper.getInstance(context).getWritableDatabase();
		List<VoiceMessage> voiceMsgs = new ArrayList<VoiceMessage>();
		StringBuffer strBf = new StringBuffer(8);
	    // fmId is an int, so it is appended into the SQL text instead of being bound as an
	    // argument.
	    strBf.append("select * from ").append(VoiceMessage.tableName).append(" where ")
	    	.append(VoiceMessage.Columns.FM_ID).append(" = ").append(fmId).append(" order by ");
	    strBf.append(VoiceMessage.Columns.ID).append(" desc ");
	    DebugLog.log(null,strBf.toString(),getClass());
		Cursor cursor=sqlLite.rawQuery(strBf.toString(), null);
		
		while(cursor.moveToNext()){
			// Each field is filled from its column by name, so the column order of the table does
			// not matter.
			VoiceMessage voiceMsg=new VoiceMessage();
			voiceMsg.rowId=cursor.getInt(cursor.getColumnIndex(VoiceMessage.Columns.ID));
			voiceMsg.fmId=cursor.getInt(cursor.getColumnIndex(VoiceMessage.Columns.FM_ID));
			voiceMsg.fmNumber=cursor.getInt(cursor.getColumnIndex(VoiceMessage.Columns.FM_NUMBER));
			voiceMsg.playState=cursor.getInt(cursor.getColumnIndex(VoiceMessage.Columns.PLAY_STATE));
			voiceMsg.ringTime=cursor.getInt(cursor.getColumnIndex(VoiceMessage.Columns.RING_TIME));
			voiceMsg.createTime=cursor.getLong(cursor.getColumnIndex(VoiceMessage.Columns.CREATE_TIME));
			voiceMsg.nickName=cursor.getString(cursor.getColumnIndex(VoiceMessage.Columns.NICK_NAME));
			voiceMsg.path=cursor.getString(cursor.getColumnIndex(VoiceMessage.Columns.PATH));
			voiceMsg.resourceId=cursor.getString(cursor.getColumnIndex(VoiceMessage.Columns.RESOURCE_ID));
			voiceMsgs.add(voiceMsg);
		}
		cursor.close();
		return voiceMsgs;
	}
}
