/*
 * Stores download records in the DownloadTable SQLite table through AppDatabaseHelper and maps
 * rows to and from DownloadItem objects. Queries are built as raw SQL: each ContentValues in a
 * list becomes an AND-joined group of equality or range conditions, the groups are OR-joined, and
 * matching rows come back in ascending CREATE_TIME order. Writes turn an item into ContentValues,
 * with or without _ID, and delete removes a row by _ID and can also remove the item's files.
 * createTable has to have run on the database before the other methods can find the table, and the
 * row readers expect exactly the columns it defines.
 */
package com.zenvator.fmclock.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
	/**
	 * Matches rows whose URL equals url exactly; because queryByValues sorts by CREATE_TIME
	 * ascending, the last element is the most recently created match, and null means no row
	 * matched.
	 */
	public static DownloadItem queryByUrl(Context context, String url)
	{
		ContentValues values = new ContentValues();
		values.put(DownloadTable.URL.toString(), url);
		List<DownloadItem> items = queryByValues(context, new ContentValues[] { values });
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}

	/**
	 * Each ContentValues becomes one parenthesized group and the groups are joined with OR, so two
	 * entries holding URL a and URL b give (URL='a') OR (URL='b'); with a null array the where
	 * text stays empty, buildQueryString leaves out the WHERE clause, and every row is returned.
	 */
	public static List<DownloadItem> queryByValues(Context context, ContentValues[] valuesList)
	{
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		StringBuffer sb = new StringBuffer();
		if (valuesList != null)
		{
			int i = valuesList.length;
			for (int j = 0; j < i; j++)
			{
				ContentValues values = valuesList[j];
				// The separator goes before every group except the first.
				if (sb.length() > 0) sb.append(" OR ");
				sb.append("(" + buildSelection(values) + ")");
			}
		}
		// Ascending order is what lets queryByUrl take the last element as the newest row.
		String orderBy = DownloadTable.CREATE_TIME + " ASC";
		String sql = SQLiteQueryBuilder.buildQueryString(false, "DownloadTable", null, sb.toString(), null, null, orderBy, null);
		// No bound arguments are passed because buildSelection has already inlined every value
		// into the SQL text.
		Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, null);
		if (cursor != null)
		{
			fillItems(cursor, items);
			cursor.close();
		}
		return items;
	}

	/**
	 * Reads every row from the first onward, so an empty cursor adds nothing; the integer columns
	 * HAS_DOWNLOAD and IS_CACHE become true for any nonzero value.
	 */
	private static void fillItems(Cursor cursor, ArrayList<DownloadItem> items)
	{
		if (cursor.moveToFirst())
			do
			{
				DownloadItem item = new DownloadItem();
				item.id = cursor.getInt(cursor.getColumnIndex(DownloadTable._ID.toString()));
				item.url = cursor.getString(cursor.getColumnIndex(DownloadTable.URL.toString()));
				item.path = cursor.getString(cursor.getColumnIndex(DownloadTable.PATH.toString()));
				item.tempPath = cursor.getString(cursor.getColumnIndex(DownloadTable.TEMP_PATH.toString()));
				item.length = cursor.getLong(cursor.getColumnIndex(DownloadTable.LENGTH.toString()));
				item.current = cursor.getLong(cursor.getColumnIndex(DownloadTable.CURRENT.toString()));
				item.mimeType = cursor.getString(cursor.getColumnIndex(DownloadTable.MIMETYPE.toString()));
				item.etag = cursor.getString(cursor.getColumnIndex(DownloadTable.ETAG.toString()));
				item.createTime = cursor.getLong(cursor.getColumnIndex(DownloadTable.CREATE_TIME.toString()));
				item.hasDownload = (0 != cursor.getInt(cursor.getColumnIndex(DownloadTable.HAS_DOWNLOAD.toString())));
				item.downloadTime = cursor.getLong(cursor.getColumnIndex(DownloadTable.DOWNLOAD_TIME.toString()));
				item.isCache = (0 != cursor.getInt(cursor.getColumnIndex(DownloadTable.IS_CACHE.toString())));
				items.add(item);
			}
			while (cursor.moveToNext());
	}

	/**
	 * Adds one condition for each recognized key in a fixed order, joined by AND, and ignores
	 * other keys, so values holding none of them yield an empty string. Besides real columns it
	 * accepts FROM_ and TO_ keys that form a half-open range, e.g. FROM_CREATE_TIME 100 with
	 * TO_CREATE_TIME 200 gives CREATE_TIME>=100 AND CREATE_TIME<200.
	 */
	private static String buildSelection(ContentValues values)
	{
		StringBuffer sb = new StringBuffer();
		if (values.containsKey(DownloadTable._ID.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			// Numeric values are unboxed here and written unquoted by buildCondition.
			int id = values.getAsInteger(DownloadTable._ID.toString()).intValue();
			sb.append(buildCondition(DownloadTable._ID.toString(), Integer.valueOf(id), false));
		}
		if (values.containsKey(DownloadTable.URL.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			String value = values.getAsString(DownloadTable.URL.toString());
			sb.append(buildCondition(DownloadTable.URL.toString(), value, true));
		}
		if (values.containsKey(DownloadTable.PATH.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			String value = values.getAsString(DownloadTable.PATH.toString());
			sb.append(buildCondition(DownloadTable.PATH.toString(), value, true));
		}
		if (values.containsKey(DownloadTable.TEMP_PATH.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			String value = values.getAsString(DownloadTable.TEMP_PATH.toString());
			sb.append(buildCondition(DownloadTable.TEMP_PATH.toString(), value, true));
		}
		if (values.containsKey(DownloadTable.CREATE_TIME.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			long time = values.getAsLong(DownloadTable.CREATE_TIME.toString());
			sb.append(buildCondition(DownloadTable.CREATE_TIME.toString(), Long.valueOf(time), false));
		}
		if (values.containsKey("FROM_CREATE_TIME"))
		{
			if (sb.length() > 0) sb.append(" AND ");
			long from = values.getAsLong("FROM_CREATE_TIME");
			sb.append(DownloadTable.CREATE_TIME.toString() + ">=" + from);
		}
		if (values.containsKey("TO_CREATE_TIME"))
		{
			if (sb.length() > 0) sb.append(" AND ");
			long to = values.getAsLong("TO_CREATE_TIME");
			sb.append(DownloadTable.CREATE_TIME.toString() + "<" + to);
		}
		if (values.containsKey(DownloadTable.HAS_DOWNLOAD.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			// Compared as 1 or 0, the same encoding toContentValues uses when storing booleans.
			boolean hasDownload = values.getAsBoolean(DownloadTable.HAS_DOWNLOAD.toString()).booleanValue();
			sb.append(buildCondition(DownloadTable.HAS_DOWNLOAD.toString(), Integer.valueOf(hasDownload ? 1 : 0), false));
		}
		if (values.containsKey(DownloadTable.DOWNLOAD_TIME.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			long time = values.getAsLong(DownloadTable.DOWNLOAD_TIME.toString());
			sb.append(buildCondition(DownloadTable.DOWNLOAD_TIME.toString(), Long.valueOf(time), false));
		}
		if (values.containsKey("FROM_DOWNLAD_TIME"))
		{
			if (sb.length() > 0) sb.append(" AND ");
			long from = values.getAsLong("FROM_DOWNLAD_TIME");
			sb.append(DownloadTable.DOWNLOAD_TIME.toString() + ">=" + from);
		}
		if (values.containsKey("TO_DOWNLAD_TIME"))
		{
			if (sb.length() > 0) sb.append(" AND ");
			long to = values.getAsLong("TO_DOWNLAD_TIME");
			sb.append(DownloadTable.DOWNLOAD_TIME.toString() + "<" + to);
		}
		if (values.containsKey(DownloadTable.IS_CACHE.toString()))
		{
			if (sb.length() > 0) sb.append(" AND ");
			boolean isCache = values.getAsBoolean(DownloadTable.IS_CACHE.toString()).booleanValue();
			// Uses the same 1 or 0 encoding as HAS_DOWNLOAD above.
			sb.append(buildCondition(DownloadTable.IS_CACHE.toString(), Integer.valueOf(!isCache ? 0 : 1), false));
		}
		return sb.toString();
	}

	/**
	 * With quoted set, the value is quoted as an SQL string literal with single quotes
	 * doubled, so O'Neil becomes 'O''Neil'. Otherwise it is appended through toString, which is
	 * used here only for numbers.
	 */
	private static String buildCondition(String column, Object value, boolean quoted)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(column + "=");
		if (quoted)
		{
			sb.append("'");
			sb.append(value.toString().replace("'", "''"));
			sb.append("'");
		}
		else
		{
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Leaves _ID out so that AUTOINCREMENT assigns it. The new id is not written back to
	 * item. A null item is ignored.
	 */
	public static void insert(Context context, DownloadItem item)
	{
		if (item != null) {
			AppDatabaseHelper.getInstance(context).getWritableDatabase().insert("DownloadTable", null, toContentValues(item, false));
		}
	}

	/**
	 * Includes _ID, so SQLite's REPLACE first removes any existing row with that _ID and then
	 * inserts this one; when no such row exists it simply inserts with the given id.
	 */
	public static void replace(Context context, DownloadItem item)
	{
		if (item != null) {
			AppDatabaseHelper.getInstance(context). getWritableDatabase().replace("DownloadTable", null, toContentValues(item, true));
		}
	}

	/**
	 * includeId adds _ID. Booleans are stored as 1 or 0, which fillItems reads back as nonzero
	 * for true.
	 */
	private static ContentValues toContentValues(DownloadItem item, boolean includeId)
	{
		ContentValues values = new ContentValues();
		if (includeId) values.put(DownloadTable._ID.toString(), Integer.valueOf(item.id));
		values.put(DownloadTable.URL.toString(), item.url);
		values.put(DownloadTable.PATH.toString(), item.path);
		values.put(DownloadTable.TEMP_PATH.toString(), item.tempPath);
		values.put(DownloadTable.LENGTH.toString(), Long.valueOf(item.length));
		values.put(DownloadTable.CURRENT.toString(), Long.valueOf(item.current));
		values.put(DownloadTable.MIMETYPE.toString(), item.mimeType);
		values.put(DownloadTable.ETAG.toString(), item.etag);
		values.put(DownloadTable.CREATE_TIME.toString(), Long.valueOf(item.createTime));
		values.put(DownloadTable.HAS_DOWNLOAD.toString(), Boolean.valueOf(item.hasDownload));
		values.put(DownloadTable.DOWNLOAD_TIME.toString(), Long.valueOf(item.downloadTime));
		values.put(DownloadTable.IS_CACHE.toString(), Boolean.valueOf(item.isCache));
		return values;
	}

	/**
	 * Deletes the row by _ID with a bound argument. Files are removed only when deleteFiles is
	 * set and a row was actually deleted. The final file goes before the temp file, empty paths
	 * are skipped, and failed file deletes are ignored.
	 */
	public static void delete(Context context, DownloadItem item, boolean deleteFiles)
	{
		if ((item != null) && 
				AppDatabaseHelper.getInstance(context).getWritableDatabase().delete("DownloadTable", DownloadTable._ID + "=?", new String[] { item.id + "" }) > 0)
		{
			if (deleteFiles)
			{
				if (!TextUtils.isEmpty(item.path)) new File(item.path).delete();
				if (TextUtils.isEmpty(item.tempPath)) return;
				new File(item.tempPath).delete();
			}
		}
	}

	/**
	 * The column names and types here must stay in step with fillItems, queryAll and
	 * toContentValues. LONG is not a built-in SQLite type name, so those columns get numeric
	 * affinity, which keeps whole numbers as integers.
	 */
	public static void createTable(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE DownloadTable (" + DownloadTable._ID + 
				" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + 
				DownloadTable.URL + " TEXT, " +
				DownloadTable.PATH + " TEXT, " +
				DownloadTable.TEMP_PATH + " TEXT, " +
				DownloadTable.LENGTH + " LONG, " +
				DownloadTable.CURRENT + " LONG, " +
				DownloadTable.MIMETYPE + " TEXT, " +
				DownloadTable.ETAG + " TEXT, " +
				DownloadTable.CREATE_TIME + " LONG, " + 
				DownloadTable.HAS_DOWNLOAD + " INTEGER, " + 
				DownloadTable.DOWNLOAD_TIME + " LONG, " + 
				DownloadTable.IS_CACHE + " INTEGER);";
		db.execSQL(sql);
	}

	/**
	 * Maps rows the same way fillItems does, but with no where clause and no ORDER BY, so row
	 * order is whatever SQLite returns; the loop starts with moveToNext because a fresh cursor
	 * sits before the first row.
	 */
	public static ArrayList<DownloadItem> queryAll(Context context)
	{
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.query("DownloadTable", null, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			DownloadItem item = new DownloadItem();
			item.id = cursor.getInt(cursor.getColumnIndex(DownloadTable._ID.toString()));
			item.url = cursor.getString(cursor.getColumnIndex(DownloadTable.URL.toString()));
			item.path = cursor.getString(cursor.getColumnIndex(DownloadTable.PATH.toString()));
			item.tempPath = cursor.getString(cursor.getColumnIndex(DownloadTable.TEMP_PATH.toString()));
			item.length = cursor.getLong(cursor.getColumnIndex(DownloadTable.LENGTH.toString()));
			item.current = cursor.getLong(cursor.getColumnIndex(DownloadTable.CURRENT.toString()));
			item.mimeType = cursor.getString(cursor.getColumnIndex(DownloadTable.MIMETYPE.toString()));
			item.etag = cursor.getString(cursor.getColumnIndex(DownloadTable.ETAG.toString()));
			item.createTime = cursor.getLong(cursor.getColumnIndex(DownloadTable.CREATE_TIME.toString()));
			item.hasDownload = (0 != cursor.getInt(cursor.getColumnIndex(DownloadTable.HAS_DOWNLOAD.toString())));
			item.downloadTime = cursor.getLong(cursor.getColumnIndex(DownloadTable.DOWNLOAD_TIME.toString()));
			item.isCache = (0 != cursor.getInt(cursor.getColumnIndex(DownloadTable.IS_CACHE.toString())));
			items.add(item);
		}
		cursor.close();
		return items;
	}
}
