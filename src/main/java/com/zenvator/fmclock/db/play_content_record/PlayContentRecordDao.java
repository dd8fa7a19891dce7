/*
 * Creates the play history table and reads, writes and deletes its rows through the app's shared
 * database helper. A play is recorded in two steps: setPendingPlay stores an item in a static
 * field shared by all callers, then a later saveRecord inserts it stamped with the current time
 * and clears it. Queries map each cursor row back to a PlayContentRecord through fromCursor. Each
 * database method catches and prints its own exceptions instead of passing them on.
 */
package com.zenvator.fmclock.db.play_content_record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.player.PlayerService2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 播放内容记录dao
 *
 */
public class PlayContentRecordDao {
    /**
     * Column names come from the enum constants, so renaming a constant changes the schema. Every
     * column except id is NOT NULL, so an insert that lacks name, type, url, tag or create_time is
     * refused.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ").append(PlayContentRecord.tableName)
                .append(" (");
        sql.append(PlayContentRecord.columns.id.toString())
                .append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sql.append(PlayContentRecord.columns.create_time.toString())
                .append(" LONG NOT NULL, ");
        sql.append(PlayContentRecord.columns.name.toString())
                .append(" TEXT NOT NULL, ");
        sql.append(PlayContentRecord.columns.type.toString())
                .append(" TEXT NOT NULL, ");
        sql.append(PlayContentRecord.columns.url.toString())
                .append(" TEXT NOT NULL, ");
        sql.append(PlayContentRecord.columns.tag.toString())
                .append(" TEXT NOT NULL ");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    /**
     * Returns the rows stamped before local midnight today. It returns null when no row matches or
     * the query fails before any row is read; a failure partway through the loop returns the rows
     * read so far.
     */
    public List<PlayContentRecord> queryBeforeToday(Context context) {
        SQLiteDatabase db = null;
        List<PlayContentRecord> datas = null;
        Cursor cursor = null;
        try {
            Calendar cal = Calendar.getInstance();
            // Zeroing hour, minute, second and millisecond gives today's 00:00:00.000 in local
            // time. At 15:30 the cutoff is that same day's midnight, so a record from 23:59
            // yesterday qualifies and one from 00:01 today does not.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long todayTime = cal.getTimeInMillis();
            db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            // The enum's toString is its name, create_time, and the strict less-than keeps a
            // record stamped exactly at midnight out.
            cursor = db.query(PlayContentRecord.tableName, null,
                    PlayContentRecord.columns.create_time + "< ?",
                    new String[]{String.valueOf(todayTime)}, null, null, null);
            while (cursor.moveToNext()) {
                // The list is created lazily, with the row count as its capacity, which is why an
                // empty result comes back as null rather than as an empty list.
                if (datas == null) {
                    datas = new ArrayList<>(cursor.getCount());
                }
                datas.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return datas;
    }


    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    public void deleteRecord(Context context, int recordId) {
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            db.delete(PlayContentRecord.tableName,
                    PlayContentRecord.columns.id + "=?", new String[]{String.valueOf(recordId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each column by name, so the cursor must include all six columns, as the null
     * projection in queryBeforeToday does.
     */
    private PlayContentRecord fromCursor(Cursor cursor) {
        PlayContentRecord record = new PlayContentRecord();
        record.createTime = cursor.getLong(cursor
                .getColumnIndex(PlayContentRecord.columns.create_time
                        .toString()));
        record.recordId = cursor.getInt(cursor
                .getColumnIndex(PlayContentRecord.columns.id.toString()));
        record.name = cursor.getString(cursor
                .getColumnIndex(PlayContentRecord.columns.name.toString()));
        record.tag = cursor.getString(cursor
                .getColumnIndex(PlayContentRecord.columns.tag.toString()));
        record.type = cursor.getString(cursor
                .getColumnIndex(PlayContentRecord.columns.type.toString()));
        record.url = cursor.getString(cursor
                .getColumnIndex(PlayContentRecord.columns.url.toString()));
        return record;
    }

    // 等待提交的播放项
    private static PlayerService2.PlayItem pendingPlay = null;

    public static void setPendingPlay(PlayerService2.PlayItem info) {
        DebugLog.log(null, "记录下一条播放记录", PlayContentRecordDao.class);
        pendingPlay = info;
    }

    /**
     * Does nothing when no item is pending or the item's tags are null, and in the second case the
     * item stays pending. The pending item is cleared after the attempt even if the insert throws,
     * so each item is written at most once.
     */
    public static void saveRecord(Context context) {
        DebugLog.log(null, "准备提交一条播放记录", PlayContentRecordDao.class);
        if (pendingPlay != null && pendingPlay.tags != null) {
            try {
                PlayContentRecord record = new PlayContentRecord();
                record.createTime = System.currentTimeMillis();
                record.name = pendingPlay.name;
                record.tag = pendingPlay.tags;
                record.type = pendingPlay.type;
                record.url = pendingPlay.url;
                SQLiteDatabase db = AppDatabaseHelper
                        .getInstance(context).getWritableDatabase();
                db.insert(PlayContentRecord.tableName, null, record.toContentValues());
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingPlay = null;
        }
    }


}
