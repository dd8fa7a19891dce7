/*
 * Creates and accesses the ONE_MINUTE_PLAY_STREAM table through the shared AppDatabaseHelper,
 * mapping rows to and from OneMinutePlayStream. The insert methods derive uid from the current
 * max(id) before writing, queries rebuild objects through fromCursor, and update and delete select
 * rows by id, uid or tempAlarmId. Each method catches any exception and prints it, so a failure
 * shows up only as a null result or unchanged rows.
 */
package com.zenvator.fmclock.db.one_minute_play_stream;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class OneMinutePlayStreamDao {

	/**
	 * Every column is NOT NULL, and toContentValues omits fields left at their defaults, so an
	 * object missing createTime, fmid, name, tempAlarmId, tags or uid cannot be inserted. uid has
	 * INTEGER affinity, but a value like "t_5" cannot be converted, so SQLite stores it as text.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE ").append(OneMinutePlayStream.tableName);
		sql.append(" (");
		sql.append(OneMinutePlayStream.columns.id.toString()).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sql.append(OneMinutePlayStream.columns.uid.toString()).append(" INTEGER NOT NULL UNIQUE, ");
		sql.append(OneMinutePlayStream.columns.createTime.toString()).append(" LONG NOT NULL, ");
		sql.append(OneMinutePlayStream.columns.fmid.toString()).append(" INTEGER NOT NULL, ");
		sql.append(OneMinutePlayStream.columns.name.toString()).append(" TEXT NOT NULL, ");
		sql.append(OneMinutePlayStream.columns.tempAlarmId.toString()).append(" LONG NOT NULL, ");
		sql.append(OneMinutePlayStream.columns.tags.toString()).append(" TEXT NOT NULL ");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	/**
	 * @return 新建的播放流的uid
	 */
	public String insertStream(OneMinutePlayStream stream, Context context) {

		String newUid = null;
		Cursor cursor = null;
		try {

			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			// max(id) yields one row, and on an empty table its value is NULL, which getInt reads
			// as 0, so the first uid is "t_1".
			int maxId = 0;

			cursor = db.rawQuery("select max(id) from " + OneMinutePlayStream.tableName, null);
			while (cursor.moveToNext()) {
				maxId = cursor.getInt(0);
			}
			// id为自增
			++maxId;
			stream.uid = OneMinutePlayStream.uidPrefix + maxId;
			stream.name = stream.name;
			
		
			
			DebugLog.log(null, "形成播放流   " + stream.uid + " " + stream.name+" "+stream.tags, this
					.getClass());
			// insert returns -1 when the row is rejected, for example by a NOT NULL or UNIQUE
			// constraint, and then null is returned instead of the uid.
			if (db.insert(OneMinutePlayStream.tableName, null, stream.toContentValues()) != -1) {
				newUid = stream.uid;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return newUid;
	}
	
	/**
	 * @return 新建的播放流的uid
	 */
	public String insertStreamWithUid(OneMinutePlayStream stream, Context context) {
		
		String newUid = null;
		Cursor cursor = null;
		try {
			
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			int maxId = 0;
			
			cursor = db.rawQuery("select max(id) from " + OneMinutePlayStream.tableName, null);
			while (cursor.moveToNext()) {
				maxId = cursor.getInt(0);
			}
			// id为自增
			++maxId;
			stream.uid = OneMinutePlayStream.uidPrefix + maxId;
			stream.name = stream.name;
			
			
			
			DebugLog.log(null, "形成播放流   " + stream.uid + " " + stream.name+" "+stream.tags, this
					.getClass());
			// The insert result is not checked here, so the generated uid is returned even if no
			// row was written; only an exception leaves it null.
			db.insert(OneMinutePlayStream.tableName, null, stream.toContentValues());
			newUid = stream.uid;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return newUid;
	}

	public void updateById(OneMinutePlayStream stream, Context context, int id) {
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();

			// Only non-default fields are written, so unset fields keep their stored values; a set
			// dbId also overwrites the id column.
			db.update(OneMinutePlayStream.tableName, stream.toContentValues(), OneMinutePlayStream.columns.id.toString()
					+ "=?", new String[] { String.valueOf(id) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteByUid(Context context, String uid) {
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			// Removes every row whose uid equals the argument; since uid is UNIQUE, that is at
			// most one row.
			db.delete(OneMinutePlayStream.tableName, OneMinutePlayStream.columns.uid.toString() + "=?",
					new String[] { uid });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void deleteOtherTemps(Context context) {
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			// Deletes every row whose tempAlarmId is not 1, keeping only rows with tempAlarmId 1,
			// and logs how many rows were removed.
			int nums = db.delete(OneMinutePlayStream.tableName,  OneMinutePlayStream.columns.tempAlarmId+" <> ?",
					new String[] { String.valueOf(1) });
			DebugLog.log(null, "delOtherTmps nums "+nums, this.getClass());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @param uid
	 *            ,为null表示查询所有
	 */
	public List<OneMinutePlayStream> queryByUid(Context context, String uid) {
		// The result stays null when no row matches, so callers receive null rather than an empty
		// list; on the first row the list is sized from getCount.
		List<OneMinutePlayStream> result = null;

		Cursor cursor = null;
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
			if (uid == null) {
				
			
				cursor = db.query(OneMinutePlayStream.tableName, null, null,
						null, null, null, null);
			} else {
				cursor = db.query(OneMinutePlayStream.tableName, null, OneMinutePlayStream.columns.uid + "= ?",
						new String[] { uid }, null, null, null);
			
			}

			while (cursor.moveToNext()) {
				if (result == null) {
					result = new ArrayList<OneMinutePlayStream>(cursor.getCount());
				}
				result.add(fromCursor(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Each column is looked up by name, so the column order in the table does not matter; active
	 * is not stored and stays false.
	 */
	private OneMinutePlayStream fromCursor(Cursor cursor) {
		OneMinutePlayStream item = new OneMinutePlayStream();

		item.createTime = cursor.getLong(cursor.getColumnIndex(OneMinutePlayStream.columns.createTime.toString()));
		item.fmid = cursor.getInt(cursor.getColumnIndex(OneMinutePlayStream.columns.fmid.toString()));
		item.dbId = cursor.getInt(cursor.getColumnIndex(OneMinutePlayStream.columns.id.toString()));
		item.name = cursor.getString(cursor.getColumnIndex(OneMinutePlayStream.columns.name.toString()));
		item.tags = cursor.getString(cursor.getColumnIndex(OneMinutePlayStream.columns.tags.toString()));
		item.uid = cursor.getString(cursor.getColumnIndex(OneMinutePlayStream.columns.uid.toString()));
		item.tempAlarmId = cursor.getLong(cursor.getColumnIndex(OneMinutePlayStream.columns.tempAlarmId.toString()));
		
		return item;
	}
	
	/**
	 * @param tempAlarmId	临时alarm的id
	 */
	public OneMinutePlayStream findByTempAlarmId(Context context, long tempAlarmId){
		OneMinutePlayStream result = null;
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();			
				cursor = db.query(OneMinutePlayStream.tableName, null, OneMinutePlayStream.columns.tempAlarmId + "= ?",
						new String[] { String.valueOf(tempAlarmId) }, null, null, null);

			// If several rows share this tempAlarmId, the last row the cursor returns wins; the
			// result is null when none match.
			while (cursor.moveToNext()) {
				result=(fromCursor(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return result;
	}
}
