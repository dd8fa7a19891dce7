/*
 * Reads and writes ContentInfo rows in one SQLite table whose columns are listed by the
 * ContentTable enum. The inserts use positional placeholders bound by bindValues at index
 * ordinal()+1, so they need the column order from createTable to match the enum order. The query
 * method builds an optional filter, and readCursor maps each row back, turning a null parent id or
 * icon into an empty string. The batch writers delete one group of rows and insert the new list in
 * a single transaction.
 */
package com.zenvator.fmclock.content;

import static com.zenvator.fmclock.content.ContentTable.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ContentDao {

	/**
	 * Looks up by id only, with no other filter. It returns null when nothing matches, and
	 * otherwise the row that sorts first by _ID.
	 */
	public static ContentInfo findFirst(Context context, String contentId) {
		List<ContentInfo> result = query(context, contentId, null, 0, 0);
		if (result.size() > 0)
			return result.get(0);
		return null;
	}

	/**
	 * An empty string or null id, or a zero level or period, skips that filter. With no filter at
	 * all, every row is returned in _ID order.
	 */
	public static List<ContentInfo> query(Context context, String contentId,
			String parentId, int currentLevel, int playPeriod) {

		List<ContentInfo> result = new ArrayList<ContentInfo>();

		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();

		// " AND " is only added once a clause already exists, so the first condition has no
		// leading operator.
		if (!TextUtils.isEmpty(contentId)) {
			sb.append(sb.length() > 0 ? " AND " : "");
			sb.append(_ID + "=?");
			args.add(contentId);
		}

		if (!TextUtils.isEmpty(parentId)) {
			sb.append(sb.length() > 0 ? " AND " : "");
			sb.append(PARENT_ID + "=?");
			args.add(parentId);
		}

		// The numbers are written into the SQL text, and only the two strings are bound as
		// arguments.
		if (currentLevel != 0) {
			sb.append(sb.length() > 0 ? " AND " : "");
			sb.append(CURRENT_LEVEL + "=" + currentLevel);
		}

		if (playPeriod != 0) {
			sb.append(sb.length() > 0 ? " AND " : "");
			// The period filter also accepts period 0. For example, query(ctx, null, "a", 2, 3)
			// builds PARENT_ID=? AND CURRENT_LEVEL=2 AND (PLAY_PERIOD=3 OR PLAY_PERIOD=0) with
			// args ["a"].
			sb.append("(" + PLAY_PERIOD + "=" + playPeriod + " OR "
					+ PLAY_PERIOD + "=0)");
		}

		String anOrderBy = _ID + " ASC";

		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();

		// When the selection is empty, the query string has no WHERE clause.
		String sql = SQLiteQueryBuilder.buildQueryString(false, TABLE_NAME,
				null, sb.toString(), null, null, anOrderBy, null);

		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
		if (cursor != null) {
			readCursor(result, cursor);
			cursor.close();
		}

		return result;
	}

	/**
	 * Columns are looked up by enum name. An empty cursor leaves the list unchanged.
	 */
	private static void readCursor(List<ContentInfo> result, Cursor cursor) {
		if (cursor.moveToFirst()) {
			do {
				ContentInfo c = new ContentInfo();
				c.id = cursor.getString(cursor.getColumnIndex(_ID.toString()));
				c.parentId = cursor.getString(cursor.getColumnIndex(PARENT_ID
						.toString()));
				c.name = cursor.getString(cursor.getColumnIndex(NAME.toString()));
				c.url = cursor.getString(cursor.getColumnIndex(URI.toString()));
				c.alarmUri = cursor.getString(cursor.getColumnIndex(ALARM_URI.toString()));
				c.cacheUri = cursor.getString(cursor.getColumnIndex(CACHE_URI.toString()));
				c.icon = cursor.getString(cursor.getColumnIndex(ICON_URI.toString()));
				c.level = cursor.getInt(cursor.getColumnIndex(CURRENT_LEVEL.toString()));
				c.totalLevel = cursor.getInt(cursor.getColumnIndex(TOTAL_LEVEL.toString()));
				c.top = cursor.getInt(cursor.getColumnIndex(IS_TOP.toString())) != 0;
				c.width = cursor.getInt(cursor.getColumnIndex(W_CELLS.toString()));
				c.height = cursor.getInt(cursor.getColumnIndex(H_CELLS.toString()));
				c.download = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_ENABLED.toString())) != 0;
				// The PLAY_PERIOD column fills contentType, and TYPE fills playType; bindValues
				// writes them back with the same pairing.
				c.contentType = cursor.getInt(cursor.getColumnIndex(PLAY_PERIOD.toString()));
				c.playType = cursor.getInt(cursor.getColumnIndex(TYPE.toString()));
				c.random = cursor.getInt(cursor.getColumnIndex(RANDOM.toString())) != 0;

				// Null parent id and icon become "", so a row read here can be passed to
				// bindValues, whose bindString does not accept null.
				if (c.parentId == null)
					c.parentId = "";
				if (c.icon == null)
					c.icon = "";
				result.add(c);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Deletes the single row whose primary key equals news.id. A missing id deletes nothing.
	 */
	public static void deleteById(Context context, ContentInfo news) {
		AppDatabaseHelper databaser = AppDatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaser.getWritableDatabase();
		db.delete(TABLE_NAME, _ID + "=?", new String[] { String.valueOf(news.id) });
	}
	
	/**
	 * INSERT OR REPLACE overwrites any existing row with the same _ID, so this works both for new
	 * content and for updates.
	 */
	public static void insertOrReplace(Context context, ContentInfo content) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();

		StringBuffer sb = new StringBuffer("INSERT OR REPLACE INTO ");
		sb.append(TABLE_NAME);
		sb.append(" values(");
		// One placeholder per enum constant. The 16 constants give sixteen "?", filled in by
		// bindValues.
		int len = ContentTable.values().length;
		for (int i = 0; i < len; i++) {
			sb.append(i > 0 ? ", ?" : "?");
		}
		sb.append(")");

		SQLiteStatement statement = db.compileStatement(sb.toString());
		try {
			bindValues(statement, content);
			statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	/**
	 * Replaces all rows whose id does not match 'LOCAL_%' with the given list, while matching rows
	 * are kept.
	 */
	public static void replaceAll(Context context, List<ContentInfo> contents) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(TABLE_NAME);
		sb.append(" values(");
		int len = ContentTable.values().length;
		for (int i = 0; i < len; i++) {
			sb.append(i > 0 ? ", ?" : "?");
		}
		sb.append(")");
		
		SQLiteStatement statement = db.compileStatement(sb.toString());
		
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so if any insert fails, the
			// deleted rows are restored.
			db.delete(TABLE_NAME, _ID + " NOT LIKE 'LOCAL_%'", null);
			
			for(ContentInfo content : contents) {
				bindValues(statement, content);
				long rowId = statement.executeInsert();
				// A failed insert throws; without setTransactionSuccessful, endTransaction rolls
				// back the whole batch.
				if (rowId == -1) {
					throw new RuntimeException(
							"Content " + content.id + " insert failed!");
				}
			}
			
			db.setTransactionSuccessful();
		} finally {
			// The transaction ends before the statement closes, and both happen on success or on
			// failure.
			db.endTransaction();
			statement.close();
		}
	}
	
	/**
	 * 方法 描述：<p>
	 * 插入本地新闻
	 */
	public static void insertLocalNews(Context context, List<ContentInfo> contents) {
		// Works like replaceAll, but only the rows matching the pattern below are removed before
		// the list is inserted.
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(TABLE_NAME);
		sb.append(" values(");
		int len = ContentTable.values().length;
		for (int i = 0; i < len; i++) {
			sb.append(i > 0 ? ", ?" : "?");
		}
		sb.append(")");
		
		SQLiteStatement statement = db.compileStatement(sb.toString());
		
		db.beginTransaction();
		try {
			// Only ids matching this LIKE pattern are deleted; other rows remain, so a new id that
			// clashes with them makes its insert fail and rolls back the batch.
			db.delete(TABLE_NAME, _ID + " LIKE 'LOCAL_NEWS_ID_PREFIX_%'", null);
						
			for(ContentInfo content : contents) {
				bindValues(statement, content);
				long rowId = statement.executeInsert();
				if (rowId == -1) {
					throw new RuntimeException(
							"Content " + content.id + " insert failed!");
				}
				DebugLog.log(null, "本地新闻插入成功", ContentDao.class);
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statement.close();
		}
	}

	/**
	 * The bind index is ordinal()+1 because SQLite parameters start at 1: _ID binds at 1 and
	 * RANDOM at 16. Booleans are stored as 1 or 0.
	 */
	private static void bindValues(SQLiteStatement statement, ContentInfo content) {
		statement.bindString(_ID.ordinal() + 1, content.id);
		statement.bindString(PARENT_ID.ordinal() + 1, content.parentId);
		statement.bindString(NAME.ordinal() + 1, content.name);
		statement.bindString(URI.ordinal() + 1, content.url);
		statement.bindString(ALARM_URI.ordinal() + 1, content.alarmUri);
		statement.bindString(CACHE_URI.ordinal() + 1, content.cacheUri);
		statement.bindString(ICON_URI.ordinal() + 1, content.icon);
		statement.bindLong(CURRENT_LEVEL.ordinal() + 1, content.level);
		statement.bindLong(TOTAL_LEVEL.ordinal() + 1, content.totalLevel);
		statement.bindLong(IS_TOP.ordinal() + 1, content.top ? 1 : 0);
		statement.bindLong(W_CELLS.ordinal() + 1, content.width);
		statement.bindLong(H_CELLS.ordinal() + 1, content.height);
		statement.bindLong(DOWNLOAD_ENABLED.ordinal() + 1, content.download ? 1 : 0);
		statement.bindLong(PLAY_PERIOD.ordinal() + 1, content.contentType);
		statement.bindLong(TYPE.ordinal() + 1, content.playType);
		statement.bindLong(RANDOM.ordinal() + 1, content.random ? 1 : 0);
		DebugLog.log(null, "statement:"+statement.toString()+","+content.id,ContentDao.class);
	}

	/**
	 * The columns are created in enum order, which the positional inserts depend on; _ID is the
	 * text primary key, and NAME and URI must not be null.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(_ID).append(" TEXT COLLATE UNICODE PRIMARY KEY, ");
		sb.append(PARENT_ID).append(" TEXT, ");
		sb.append(NAME).append(" TEXT NOT NULL, ");
		sb.append(URI).append(" TEXT NOT NULL, ");
		sb.append(ALARM_URI).append(" TEXT, ");
		sb.append(CACHE_URI).append(" TEXT, ");
		sb.append(ICON_URI).append(" TEXT, ");
		sb.append(CURRENT_LEVEL).append(" INTEGER, ");
		sb.append(TOTAL_LEVEL).append(" INTEGER, ");
		sb.append(IS_TOP).append(" INTEGER, ");
		sb.append(W_CELLS).append(" INTEGER, ");
		sb.append(H_CELLS).append(" INTEGER, ");
		sb.append(DOWNLOAD_ENABLED).append(" INTEGER, ");
		sb.append(PLAY_PERIOD).append(" INTEGER, ");
		sb.append(TYPE).append(" INTEGER, ");
		sb.append(RANDOM).append(" INTEGER);");
		db.execSQL(sb.toString());
	}
}
