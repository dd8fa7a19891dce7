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

/**
 * Static access to DownloadTable rows through AppDatabaseHelper. The table name "DownloadTable" is
 * written out in every query and must match createTable.
 */
public class DownloadDao {
	/**
	 * Returns the URL match that sorts last by CREATE_TIME (the newest when several rows share the
	 * URL), or null when none match.
	 */
	public static DownloadItem queryByUrl(Context paramContext, String paramString)
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(DownloadTable.URL.toString(), paramString);
		List<DownloadItem> localList = queryByValues(paramContext, new ContentValues[] { localContentValues });
		DownloadItem localDownloadItem = null;
		if (localList.size() > 0) localDownloadItem = (DownloadItem)localList.get(-1 + localList.size());
		return localDownloadItem;
	}

	/**
	 * Each ContentValues becomes one parenthesised AND group, and the groups are joined with OR,
	 * e.g. two values give "(A AND B) OR (C)". A null or empty array gives no WHERE clause, so
	 * every row comes back, oldest CREATE_TIME first.
	 */
	public static List<DownloadItem> queryByValues(Context paramContext, ContentValues[] paramArrayOfContentValues)
	{
		ArrayList<DownloadItem> localArrayList = new ArrayList<DownloadItem>();
		StringBuffer localStringBuffer = new StringBuffer();
		if (paramArrayOfContentValues != null)
		{
			int i = paramArrayOfContentValues.length;
			for (int j = 0; j < i; j++)
			{
				ContentValues localContentValues = paramArrayOfContentValues[j];
				if (localStringBuffer.length() > 0) localStringBuffer.append(" OR ");
				localStringBuffer.append("(" + buildSelection(localContentValues) + ")");
			}
		}
		String orderBy = DownloadTable.CREATE_TIME + " ASC";
		// buildCondition puts the values into the SQL text itself, so rawQuery is given no bind
		// arguments.
		String sql = SQLiteQueryBuilder.buildQueryString(false, "DownloadTable", null, localStringBuffer.toString(), null, null, orderBy, null);
		Cursor localCursor = AppDatabaseHelper.getInstance(paramContext).getReadableDatabase().rawQuery(sql, null);
		if (localCursor != null)
		{
			fillItems(localCursor, localArrayList);
			localCursor.close();
		}
		return localArrayList;
	}

	private static void fillItems(Cursor paramCursor, ArrayList<DownloadItem> paramArrayList)
	{
		// moveToFirst is false on an empty result, which leaves the list unchanged. Column reads
		// here must stay in step with queryAll and toContentValues.
		if (paramCursor.moveToFirst())
			do
			{
				DownloadItem localDownloadItem = new DownloadItem();
				localDownloadItem.id = paramCursor.getInt(paramCursor.getColumnIndex(DownloadTable._ID.toString()));
				localDownloadItem.url = paramCursor.getString(paramCursor.getColumnIndex(DownloadTable.URL.toString()));
				localDownloadItem.path = paramCursor.getString(paramCursor.getColumnIndex(DownloadTable.PATH.toString()));
				localDownloadItem.tempPath = paramCursor.getString(paramCursor.getColumnIndex(DownloadTable.TEMP_PATH.toString()));
				localDownloadItem.length = paramCursor.getLong(paramCursor.getColumnIndex(DownloadTable.LENGTH.toString()));
				localDownloadItem.current = paramCursor.getLong(paramCursor.getColumnIndex(DownloadTable.CURRENT.toString()));
				localDownloadItem.mimeType = paramCursor.getString(paramCursor.getColumnIndex(DownloadTable.MIMETYPE.toString()));
				localDownloadItem.etag = paramCursor.getString(paramCursor.getColumnIndex(DownloadTable.ETAG.toString()));
				localDownloadItem.createTime = paramCursor.getLong(paramCursor.getColumnIndex(DownloadTable.CREATE_TIME.toString()));
				// Flags are stored as integers; any nonzero value reads back as true.
				localDownloadItem.hasDownload = (0 != paramCursor.getInt(paramCursor.getColumnIndex(DownloadTable.HAS_DOWNLOAD.toString())));
				localDownloadItem.downloadTime = paramCursor.getLong(paramCursor.getColumnIndex(DownloadTable.DOWNLOAD_TIME.toString()));
				localDownloadItem.isCache = (0 != paramCursor.getInt(paramCursor.getColumnIndex(DownloadTable.IS_CACHE.toString())));
				paramArrayList.add(localDownloadItem);
			}
			while (paramCursor.moveToNext());
	}

	/**
	 * Builds one AND-joined condition from the recognised keys in this fixed order; other keys are
	 * ignored. Each key that is present needs a non-null value, or the unboxing throws. E.g. URL
	 * "a'b" plus FROM_CREATE_TIME 100 gives URL='a''b' AND CREATE_TIME>=100, with the
	 * DownloadTable column names.
	 */
	private static String buildSelection(ContentValues paramContentValues)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		if (paramContentValues.containsKey(DownloadTable._ID.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			int i = paramContentValues.getAsInteger(DownloadTable._ID.toString()).intValue();
			localStringBuffer.append(buildCondition(DownloadTable._ID.toString(), Integer.valueOf(i), false));
		}
		if (paramContentValues.containsKey(DownloadTable.URL.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			String str = paramContentValues.getAsString(DownloadTable.URL.toString());
			localStringBuffer.append(buildCondition(DownloadTable.URL.toString(), str, true));
		}
		if (paramContentValues.containsKey(DownloadTable.PATH.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			String str = paramContentValues.getAsString(DownloadTable.PATH.toString());
			localStringBuffer.append(buildCondition(DownloadTable.PATH.toString(), str, true));
		}
		if (paramContentValues.containsKey(DownloadTable.TEMP_PATH.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			String str = paramContentValues.getAsString(DownloadTable.TEMP_PATH.toString());
			localStringBuffer.append(buildCondition(DownloadTable.TEMP_PATH.toString(), str, true));
		}
		if (paramContentValues.containsKey(DownloadTable.CREATE_TIME.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			long localLong1 = paramContentValues.getAsLong(DownloadTable.CREATE_TIME.toString());
			localStringBuffer.append(buildCondition(DownloadTable.CREATE_TIME.toString(), Long.valueOf(localLong1), false));
		}
		// FROM_ and TO_ keys are not columns. FROM_ is inclusive (>=) and TO_ is exclusive (<), so
		// FROM 100 with TO 200 matches 100 through 199.
		if (paramContentValues.containsKey("FROM_CREATE_TIME"))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			long localLong2 = paramContentValues.getAsLong("FROM_CREATE_TIME");
			localStringBuffer.append(DownloadTable.CREATE_TIME.toString() + ">=" + localLong2);
		}
		if (paramContentValues.containsKey("TO_CREATE_TIME"))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			long localLong3 = paramContentValues.getAsLong("TO_CREATE_TIME");
			localStringBuffer.append(DownloadTable.CREATE_TIME.toString() + "<" + localLong3);
		}
		// The boolean is written as 1 or 0 so it can be compared with the INTEGER column.
		if (paramContentValues.containsKey(DownloadTable.HAS_DOWNLOAD.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			boolean bool1 = paramContentValues.getAsBoolean(DownloadTable.HAS_DOWNLOAD.toString()).booleanValue();
			localStringBuffer.append(buildCondition(DownloadTable.HAS_DOWNLOAD.toString(), Integer.valueOf(bool1 ? 1 : 0), false));
		}
		if (paramContentValues.containsKey(DownloadTable.DOWNLOAD_TIME.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			long localLong1 = paramContentValues.getAsLong(DownloadTable.DOWNLOAD_TIME.toString());
			localStringBuffer.append(buildCondition(DownloadTable.DOWNLOAD_TIME.toString(), Long.valueOf(localLong1), false));
		}
		// These keys are spelled DOWNLAD. A caller using any other spelling gets no range
		// condition and no error.
		if (paramContentValues.containsKey("FROM_DOWNLAD_TIME"))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			long localLong2 = paramContentValues.getAsLong("FROM_DOWNLAD_TIME");
			localStringBuffer.append(DownloadTable.DOWNLOAD_TIME.toString() + ">=" + localLong2);
		}
		if (paramContentValues.containsKey("TO_DOWNLAD_TIME"))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			long localLong3 = paramContentValues.getAsLong("TO_DOWNLAD_TIME");
			localStringBuffer.append(DownloadTable.DOWNLOAD_TIME.toString() + "<" + localLong3);
		}
		if (paramContentValues.containsKey(DownloadTable.IS_CACHE.toString()))
		{
			if (localStringBuffer.length() > 0) localStringBuffer.append(" AND ");
			boolean bool2 = paramContentValues.getAsBoolean(DownloadTable.IS_CACHE.toString()).booleanValue();
			localStringBuffer.append(buildCondition(DownloadTable.IS_CACHE.toString(), Integer.valueOf(!bool2 ? 0 : 1), false));
		}
		return localStringBuffer.toString();
	}

	/**
	 * With paramBoolean set, the value is quoted as an SQL string literal with single quotes
	 * doubled, so O'Neil becomes 'O''Neil'. Otherwise it is appended through toString, which is
	 * used here only for numbers.
	 */
	private static String buildCondition(String paramString, Object paramObject, boolean paramBoolean)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append(paramString + "=");
		if (paramBoolean)
		{
			localStringBuffer.append("'");
			localStringBuffer.append(paramObject.toString().replace("'", "''"));
			localStringBuffer.append("'");
		}
		else
		{
			localStringBuffer.append(paramObject);
		}
		return localStringBuffer.toString();
	}

	/**
	 * Leaves _ID out so that AUTOINCREMENT assigns it. The new id is not written back to
	 * paramDownloadItem. A null item is ignored.
	 */
	public static void insert(Context paramContext, DownloadItem paramDownloadItem)
	{
		if (paramDownloadItem != null) {
			AppDatabaseHelper.getInstance(paramContext).getWritableDatabase().insert("DownloadTable", null, toContentValues(paramDownloadItem, false));
		}
	}

	/**
	 * Includes _ID, so a row with the same id is replaced rather than duplicated.
	 */
	public static void replace(Context paramContext, DownloadItem paramDownloadItem)
	{
		if (paramDownloadItem != null) {
			AppDatabaseHelper.getInstance(paramContext). getWritableDatabase().replace("DownloadTable", null, toContentValues(paramDownloadItem, true));
		}
	}

	/**
	 * paramBoolean adds _ID. Booleans are stored as 1 or 0, which fillItems reads back as nonzero
	 * for true.
	 */
	private static ContentValues toContentValues(DownloadItem paramDownloadItem, boolean paramBoolean)
	{
		ContentValues localContentValues = new ContentValues();
		if (paramBoolean) localContentValues.put(DownloadTable._ID.toString(), Integer.valueOf(paramDownloadItem.id));
		localContentValues.put(DownloadTable.URL.toString(), paramDownloadItem.url);
		localContentValues.put(DownloadTable.PATH.toString(), paramDownloadItem.path);
		localContentValues.put(DownloadTable.TEMP_PATH.toString(), paramDownloadItem.tempPath);
		localContentValues.put(DownloadTable.LENGTH.toString(), Long.valueOf(paramDownloadItem.length));
		localContentValues.put(DownloadTable.CURRENT.toString(), Long.valueOf(paramDownloadItem.current));
		localContentValues.put(DownloadTable.MIMETYPE.toString(), paramDownloadItem.mimeType);
		localContentValues.put(DownloadTable.ETAG.toString(), paramDownloadItem.etag);
		localContentValues.put(DownloadTable.CREATE_TIME.toString(), Long.valueOf(paramDownloadItem.createTime));
		localContentValues.put(DownloadTable.HAS_DOWNLOAD.toString(), Boolean.valueOf(paramDownloadItem.hasDownload));
		localContentValues.put(DownloadTable.DOWNLOAD_TIME.toString(), Long.valueOf(paramDownloadItem.downloadTime));
		localContentValues.put(DownloadTable.IS_CACHE.toString(), Boolean.valueOf(paramDownloadItem.isCache));
		return localContentValues;
	}

	/**
	 * Deletes the row by _ID with a bound argument. Files are removed only when paramBoolean is
	 * set and a row was actually deleted. The final file goes before the temp file, empty paths
	 * are skipped, and failed file deletes are ignored.
	 */
	public static void delete(Context paramContext, DownloadItem paramDownloadItem, boolean paramBoolean)
	{
		if ((paramDownloadItem != null) && 
				AppDatabaseHelper.getInstance(paramContext).getWritableDatabase().delete("DownloadTable", DownloadTable._ID + "=?", new String[] { paramDownloadItem.id + "" }) > 0)
		{
			if (paramBoolean)
			{
				if (!TextUtils.isEmpty(paramDownloadItem.path)) new File(paramDownloadItem.path).delete();
				if (TextUtils.isEmpty(paramDownloadItem.tempPath)) return;
				new File(paramDownloadItem.tempPath).delete();
			}
		}
	}

	public static void createTable(SQLiteDatabase paramSQLiteDatabase)
	{
		// LONG is not an SQLite type name. Under SQLite's affinity rules it gets NUMERIC, which
		// still stores these whole numbers as integers.
		String str = "CREATE TABLE DownloadTable (" + DownloadTable._ID + 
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
		paramSQLiteDatabase.execSQL(str);
	}

	/**
	 * No ordering is requested here, so rows come in whatever order SQLite returns. The cursor
	 * starts before the first row, so moveToNext visits every row.
	 */
	public static ArrayList<DownloadItem> queryAll(Context paramContext)
	{
		ArrayList<DownloadItem> localArrayList = new ArrayList<DownloadItem>();
		SQLiteDatabase localSQLiteDatabase = AppDatabaseHelper.getInstance(paramContext).getReadableDatabase();
		Cursor localCursor = localSQLiteDatabase.query("DownloadTable", null, null, null, null, null, null);
		while (localCursor.moveToNext())
		{
			DownloadItem localDownloadItem = new DownloadItem();
			localDownloadItem.id = localCursor.getInt(localCursor.getColumnIndex(DownloadTable._ID.toString()));
			localDownloadItem.url = localCursor.getString(localCursor.getColumnIndex(DownloadTable.URL.toString()));
			localDownloadItem.path = localCursor.getString(localCursor.getColumnIndex(DownloadTable.PATH.toString()));
			localDownloadItem.tempPath = localCursor.getString(localCursor.getColumnIndex(DownloadTable.TEMP_PATH.toString()));
			localDownloadItem.length = localCursor.getLong(localCursor.getColumnIndex(DownloadTable.LENGTH.toString()));
			localDownloadItem.current = localCursor.getLong(localCursor.getColumnIndex(DownloadTable.CURRENT.toString()));
			localDownloadItem.mimeType = localCursor.getString(localCursor.getColumnIndex(DownloadTable.MIMETYPE.toString()));
			localDownloadItem.etag = localCursor.getString(localCursor.getColumnIndex(DownloadTable.ETAG.toString()));
			localDownloadItem.createTime = localCursor.getLong(localCursor.getColumnIndex(DownloadTable.CREATE_TIME.toString()));
			localDownloadItem.hasDownload = (0 != localCursor.getInt(localCursor.getColumnIndex(DownloadTable.HAS_DOWNLOAD.toString())));
			localDownloadItem.downloadTime = localCursor.getLong(localCursor.getColumnIndex(DownloadTable.DOWNLOAD_TIME.toString()));
			localDownloadItem.isCache = (0 != localCursor.getInt(localCursor.getColumnIndex(DownloadTable.IS_CACHE.toString())));
			localArrayList.add(localDownloadItem);
		}
		localCursor.close();
		return localArrayList;
	}
}
