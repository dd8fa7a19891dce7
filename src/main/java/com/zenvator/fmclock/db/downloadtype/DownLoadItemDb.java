/*
 * SQLite access for downloaded items in the DOWNLOAD_ITEM_TYPE table, reached through
 * AppDatabaseHelper's shared instance. createTable builds the schema, and insertIfAbsent adds a
 * row unless its url is already stored. queryRandomItems takes up to ten rows that have a
 * downloaded file on disk and turns them into player items.
 */
package com.zenvator.fmclock.db.downloadtype;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownLoadItemDb {

    private final static String TABLE_NAME = "DOWNLOAD_ITEM_TYPE";

    /**
     * Every column except id is NOT NULL, while DownLoadItemType.toContentValues leaves out fields
     * still at -1 or null, so an item must have all of them set for its insert to store a row.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(");
        sb.append("id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sb.append("fileType").append("  INTEGER NOT NULL, ");
        sb.append("play_type").append("  INTEGER NOT NULL, ");
        sb.append("content_type1").append("  VARCHAR(200) NOT NULL, ");
        sb.append("content_type2").append("  VARCHAR(200) NOT NULL, ");
        sb.append("content_type3").append("  VARCHAR(200) NOT NULL, ");
        sb.append("name").append("  VARCHAR(200) NOT NULL, ");
        sb.append("url").append("  VARCHAR(500) NOT NULL, ");
        sb.append("path").append("  VARCHAR(500) NOT NULL, ");
        sb.append("time").append("  LONG NOT NULL, ");
        sb.append("id_in_downloaditem").append("  INTEGER NOT NULL, ");
        sb.append("is_played").append("  INTEGER NOT NULL ");
        sb.append(")");
        db.execSQL(sb.toString());

    }

    /**
     * The url is matched after trimming, the same form toContentValues writes, so an item whose
     * url differs only by surrounding spaces counts as already present.
     */
    public static void insertIfAbsent(Context context, DownLoadItemType item) {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "url=?",
                new String[]{item.url.trim()}, null, null, null);
        boolean isInsertNew = true;
        // Any matching row, one or many, blocks the insert.
        while (cursor.moveToNext()) {
            DebugLog.log(null, "找到,不插入: " + item, DownLoadItemDb.class);
            isInsertNew = false;
        }
        cursor.close();
        if (isInsertNew) {
            DebugLog.log(null, "insertNew url: " + item, DownLoadItemDb.class);
            db.insert(TABLE_NAME, null, item.toContentValues());
        }
    }

    public static List<PlayerService2.PlayItem> queryRandomItems(Context context, String path_tts, String path_wav, String path_body) {

        List<DownLoadItemType> onLine = new ArrayList<DownLoadItemType>();
        // Rows are filtered on content_type1 equal to path_tts alone.
        Cursor cursor = AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .query(TABLE_NAME, null, "content_type1=?", new String[]{path_tts}, null, null,
                        null);
        while (cursor.moveToNext()) {
            // 只取已下载到本地的条目
            if (SimpleDownloader.getDownloadedFile(context, cursor.getString(cursor.getColumnIndex("url"))) != null) {
                // Every column is copied into the item, though only url and name reach the
                // returned play items.
                DownLoadItemType down = new DownLoadItemType();
                down.url = cursor.getString(cursor.getColumnIndex("url"));
                down.contentType1 = cursor.getString(cursor.getColumnIndex("content_type1"));
                down.contentType2 = cursor.getString(cursor.getColumnIndex("content_type2"));
                down.contentType3 = cursor.getString(cursor.getColumnIndex("content_type3"));
                down.path = cursor.getString(cursor.getColumnIndex("path"));
                down.name = cursor.getString(cursor.getColumnIndex("name"));
                down.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                down.id = cursor.getInt(cursor.getColumnIndex("id"));
                down.idInDownloadItem = cursor.getInt(cursor.getColumnIndex("id_in_downloaditem"));
                down.isPlayed = cursor.getInt(cursor.getColumnIndex("is_played"));
                down.playType = cursor.getInt(cursor.getColumnIndex("play_type"));
                down.time = cursor.getLong(cursor.getColumnIndex("time"));
                onLine.add(down);
            }

        }
        cursor.close();

        // Shuffling and then taking the first count entries gives a random pick without repeats:
        // 25 downloaded rows yield 10 items, 4 rows yield all 4, and none yields an empty list.
        Collections.shuffle(onLine);
        int count = onLine.size() < 10 ? onLine.size() : 10;
        List<PlayerService2.PlayItem> items = new ArrayList<PlayerService2.PlayItem>(count);
        for (int i = 0; i < count; i++) {
            DownLoadItemType item = onLine.get(i);
            // Each play item gets the row's url and name, with the fixed values 3, "body", false
            // and null for the other arguments.
            items.add(new PlayerService2.PlayItem(item.url, 3, "body", item.name, false, null));
        }
        return items;
    }

}
