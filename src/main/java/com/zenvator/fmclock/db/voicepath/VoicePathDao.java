/*
 * Creates and accesses the voice_path_message table, which keeps a count per stored path. Each
 * operation except delete comes in two forms: one takes a Context and fetches a database from
 * AppDatabaseHelper, the other uses a SQLiteDatabase the caller already holds, such as the one
 * passed to createTable. Lookups and deletes are keyed on the exact path text, and updates take a
 * caller-built where clause. Rows go in as VoicePathEntity.toContentValues output and come out as
 * VoicePathEntity objects carrying id, path and count.
 */
package com.zenvator.fmclock.db.voicepath;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

public class VoicePathDao {

	/**
	 * 建表
	 * 
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(VoicePathEntity.tableName).append(" ( ");
		// The eight future_ columns allow NULL, and VoicePathEntity neither writes nor reads them,
		// so inserts leave them empty.
		sb.append(VoicePathEntity.VoicePathColumns.idColumn).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sb.append(VoicePathEntity.VoicePathColumns.pathColumn).append(" TEXT NOT NULL, ");
		sb.append(VoicePathEntity.VoicePathColumns.countColumn).append(" INTEGER NOT NULL, ");
		sb.append(VoicePathEntity.VoicePathColumns.future1Column).append(" TEXT, ");
		sb.append(VoicePathEntity.VoicePathColumns.future2Column).append(" TEXT, ");
		sb.append(VoicePathEntity.VoicePathColumns.future3Column).append(" TEXT, ");
		sb.append(VoicePathEntity.VoicePathColumns.future4Column).append(" TEXT, ");
		sb.append(VoicePathEntity.VoicePathColumns.future5Column).append(" TEXT, ");
		sb.append(VoicePathEntity.VoicePathColumns.future6Column).append(" TEXT, ");
		sb.append(VoicePathEntity.VoicePathColumns.future7Column).append(" TEXT, ");
		sb.append(VoicePathEntity.VoicePathColumns.future8Column).append(" TEXT) ");
		db.execSQL(sb.toString());
	}

	/**
	 * 插入操作
	 * 
	 * @param mContext
	 * @param entity
	 * @return
	 */
	public static long insert(Context mContext, VoicePathEntity entity) {
		ContentValues cv = entity.toContentValues();
		// Returns the new row id, or -1 when the insert fails, for example when path is null and
		// the NOT NULL constraint rejects the row.
		return AppDatabaseHelper.getInstance(mContext).getWritableDatabase().insert(VoicePathEntity.tableName, null, cv);
	}

	/**
	 * 通过数据库连接插入
	 * 
	 * @param db
	 * @param entity
	 * @return
	 */
	public static long insert(SQLiteDatabase db, VoicePathEntity entity) {
		ContentValues cv = entity.toContentValues();
		// Same as the Context overload, but on the caller's connection.
		return db.insert(VoicePathEntity.tableName, null, cv);
	}

	/**
	 * 根据路径查询信息
	 * 
	 * @param mContext
	 * @param path
	 * @return
	 */
	public static VoicePathEntity queryByPath(Context mContext, String path) {
		VoicePathEntity entity = null;
		SQLiteDatabase db;
		try {
			// 优先 读写库
			db = AppDatabaseHelper.getInstance(mContext).getWritableDatabase();
		} catch (Exception e) {
			// Any failure opening the writable database falls back to the readable one, which is
			// enough because this method only reads.
			db = AppDatabaseHelper.getInstance(mContext).getReadableDatabase();// 没办法，只有只读模式了
		}
		// path is bound as an argument; String.valueOf turns a null path into the text "null", so
		// the lookup then matches that literal string.
		Cursor cur = db.rawQuery("select * from " + VoicePathEntity.tableName + " where " + VoicePathEntity.VoicePathColumns.pathColumn + " = ?",
				new String[] { String.valueOf(path) });
		// Only the first matching row is read; with no match the method returns null.
		if (cur.moveToNext()) {
			entity = new VoicePathEntity();
			entity.id = cur.getInt(cur.getColumnIndex(VoicePathEntity.VoicePathColumns.idColumn));
			entity.path = cur.getString(cur.getColumnIndex(VoicePathEntity.VoicePathColumns.pathColumn));
			entity.count = cur.getInt(cur.getColumnIndex(VoicePathEntity.VoicePathColumns.countColumn));
		}
		// The entity carries only id, path and count; the future columns are not read.
		cur.close();
		return entity;
	}

	/**
	 * 通过数据库连接根据路径查询信息
	 * 
	 * @param db
	 * @param path
	 * @return
	 */
	public static VoicePathEntity queryByPath(SQLiteDatabase db, String path) {
		VoicePathEntity entity = null;
		// Same lookup as the Context overload, on the caller's connection and with no read-only
		// fallback.
		Cursor cur = db.rawQuery("select * from " + VoicePathEntity.tableName + " where " + VoicePathEntity.VoicePathColumns.pathColumn + " = ?",
				new String[] { String.valueOf(path) });
		if (cur.moveToNext()) {
			entity = new VoicePathEntity();
			entity.id = cur.getInt(cur.getColumnIndex(VoicePathEntity.VoicePathColumns.idColumn));
			entity.path = cur.getString(cur.getColumnIndex(VoicePathEntity.VoicePathColumns.pathColumn));
			entity.count = cur.getInt(cur.getColumnIndex(VoicePathEntity.VoicePathColumns.countColumn));
		}
		cur.close();
		return entity;
	}

	/**
	 * 更新
	 * 
	 * @param context
	 * @param whereClause
	 * @param whereArgs
	 * @param values
	 * @return 是否更新成功
	 * 
	 */
	public static boolean update(Context context, String whereClause, String[] whereArgs, ContentValues values) {
		// whereClause and whereArgs pass straight to SQLite, where a null whereClause updates
		// every row; true means at least one row changed.
		if (AppDatabaseHelper.getInstance(context).getWritableDatabase()
				.update(VoicePathEntity.tableName, values, whereClause, whereArgs) > 0) {
			// Log lines are tagged with the caller's Context class rather than this class.
			DebugLog.log(null, "更新成功", context.getClass());
			return true;
		} else {
			DebugLog.log(null, "更新失败", context.getClass());
			return false;
		}
	}

	/**
	 * 通过数据库连接更新
	 * 
	 * @param db
	 * @param whereClause
	 * @param whereArgs
	 * @param values
	 * @return
	 */
	public static boolean update(SQLiteDatabase db, String whereClause, String[] whereArgs, ContentValues values) {
		// Returns true when at least one row changed; nothing is logged on this path.
		return db.update(VoicePathEntity.tableName, values, whereClause, whereArgs) > 0;
	}

	/**
	 * 通过路径值，删除地址
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static boolean deleteByPath(Context context, String path) {
		// Deletes every row whose path equals the given text exactly and returns true if any were
		// removed.
		if (AppDatabaseHelper.getInstance(context).getWritableDatabase()
				.delete(VoicePathEntity.tableName, VoicePathEntity.VoicePathColumns.pathColumn + "=?", new String[] { path }) > 0) {
			DebugLog.log(null, "删除成功", context.getClass());
			return true;
		}
		{
			// This plain block runs only when no row was deleted, because the branch above
			// returns.
			DebugLog.log(null, "删除失败", context.getClass());
			return false;
		}

	}

}
