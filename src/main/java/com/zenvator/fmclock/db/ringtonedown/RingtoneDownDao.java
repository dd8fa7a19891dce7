/*
 * Stores and reads ringtone download records in one SQLite table reached through the app's shared
 * AppDatabaseHelper. createTable and insertDefaults work on a database handle passed in by the
 * caller, while the query, update and save methods open their own handle from a Context. save uses
 * queryOne to choose between updating existing rows through updateByRemoteId and inserting a new
 * row. Rows are written from RingtoneDownInfo.toContentValues, so only fields moved off their -1
 * or null defaults reach the table. Rows are read back by copying every column into a new
 * RingtoneDownInfo.
 */
package com.zenvator.fmclock.db.ringtonedown;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.ringtone.RingtoneInfo;

import java.util.ArrayList;
import java.util.List;

public class RingtoneDownDao {

    public static final String tableName = "ringtone_download_info";

    /**
     * Runs a plain CREATE TABLE with no IF NOT EXISTS, so it must run before any other method here
     * touches the table, and execSQL throws if the table already exists.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE ").append(tableName).append("(");
        // Every column definition except url ends with ", ", so a column added after url needs a
        // comma added to url's text or the statement is malformed.
        createTable.append(RingtoneDownInfo.Columns.id)
                .append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        // The nine columns from r_id through obtain_time are NOT NULL with no default, so a
        // RingtoneDownInfo still holding -1 or null in any of those fields cannot be inserted;
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing.
        createTable.append(RingtoneDownInfo.Columns.remoteId)
                .append(" TEXT NOT NULL, ");
        createTable.append(RingtoneDownInfo.Columns.remoteUuid)
                .append(" TEXT NOT NULL, ");
        // SQLite does not enforce the 30-character length, so longer names are stored in full.
        createTable.append(RingtoneDownInfo.Columns.name)
                .append(" varchar(30) NOT NULL, ");
        createTable.append(RingtoneDownInfo.Columns.type)
                .append(" INTEGER NOT NULL, ");
        createTable.append(RingtoneDownInfo.Columns.isAlreadyIn)
                .append(" INTEGER NOT NULL, ");
        createTable.append(RingtoneDownInfo.Columns.path)
                .append(" TEXT NOT NULL, ");
        createTable.append(RingtoneDownInfo.Columns.shareId)
                .append(" TEXT NOT NULL, ");
        createTable.append(RingtoneDownInfo.Columns.obtainType)
                .append(" INTEGER NOT NULL, ");
        createTable.append(RingtoneDownInfo.Columns.obtainTime)
                .append(" LONG NOT NULL, ");
        // The other_ columns and url accept NULL, which is what they hold when their fields were
        // never set.
        createTable.append(RingtoneDownInfo.Columns.other1).append(" TEXT, ");
        createTable.append(RingtoneDownInfo.Columns.other2).append(" TEXT, ");
        createTable.append(RingtoneDownInfo.Columns.other3).append(" TEXT, ");
        createTable.append(RingtoneDownInfo.Columns.other4).append(" TEXT, ");
        createTable.append(RingtoneDownInfo.Columns.other5).append(" TEXT, ");
        createTable.append(RingtoneDownInfo.Columns.url).append(" TEXT");

        createTable.append(");");

        db.execSQL(createTable.toString());
    }

    /**
     * 按备用字段1查询,按获取时间倒序排列
     */
    public List<RingtoneDownInfo> queryByUrl(String url, Context context) {

        Cursor cursor = null;
        List<RingtoneDownInfo> infoList = new ArrayList<RingtoneDownInfo>();
        try {
            SQLiteDatabase mDatabase;
            try {
                // Falls back to the writable handle if opening for reading throws; if that fails
                // too, the outer catch returns the still-empty list.
                mDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                mDatabase = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }

            // A null argument makes the selection binding throw, which the outer catch turns into
            // an empty list.
            cursor = mDatabase.query(tableName, null, RingtoneDownInfo.Columns.other1
                    + " = ?", new String[] { url }, null, null,
                    RingtoneDownInfo.Columns.obtainTime + " desc");
            // The list is empty when no row matches. An exception partway through returns the
            // rows read so far.
            while (cursor.moveToNext()) {
                if (infoList == null) {
                    infoList = new ArrayList<RingtoneDownInfo>(cursor.getCount());
                }
                RingtoneDownInfo info = new RingtoneDownInfo();
                // Columns are looked up by name on each row, so their order in createTable does
                // not matter here; a name the table lacks gives index -1 and the getter throws.
                info.dbId = cursor.getInt(cursor.getColumnIndex(RingtoneDownInfo.Columns.id));
                info.isAlreadyIn = cursor.getInt(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.isAlreadyIn));
                info.name = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.name));
                info.obtainTime = cursor.getLong(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.obtainTime));
                info.obtainType = cursor.getInt(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.obtainType));
                info.path = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.path));

                info.remoteId = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.remoteId));
                info.remoteUuid = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.remoteUuid));
                info.shareId = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.shareId));

                info.type = cursor.getInt(cursor.getColumnIndex(RingtoneDownInfo.Columns.type));
                info.other1 = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.other1));
                info.other2 = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.other2));
                info.other3 = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.other3));
                info.other4 = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.other4));
                info.other5 = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.other5));
                info.url = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.url));

                infoList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike; only the cursor is closed, and the database
            // handle stays open for the shared helper.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return infoList;
    }

    /**
     * type为-1时按远端Id查询,否则按备用字段1和类型查询;只取获取时间最新的一条
     */
    public RingtoneDownInfo queryOne(String remoteId, int type, Context context) {
        // The result is null both when no row matches and when any step throws, so a caller cannot
        // tell the two apart.
        SQLiteDatabase mDatabase;
        Cursor cursor = null;
        RingtoneDownInfo info = null;
        try {
            try {
                mDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                mDatabase = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }
            // For example queryOne("7", -1, ctx) selects rows whose r_id is "7" of any type, while
            // queryOne("7", 2, ctx) selects rows whose other_1 is "7" and whose type is 2.
            if (type == -1) {
                cursor = mDatabase.query(tableName, null,
                        RingtoneDownInfo.Columns.remoteId + " = ?", new String[] { remoteId },
                        null, null, RingtoneDownInfo.Columns.obtainTime + " desc");
            } else {
                // type is bound as text, but SQLite gives the bound value the INTEGER column's
                // numeric affinity before comparing, so "2" matches a stored 2.
                cursor = mDatabase.query(tableName, null,
                        RingtoneDownInfo.Columns.other1 + " = ? AND " + RingtoneDownInfo.Columns.type
                                + " = ? ", new String[] { remoteId, String.valueOf(type) }, null,
                        null, RingtoneDownInfo.Columns.obtainTime + " desc");
            }
            // Only the first row is read; when several rows share the newest obtain_time, ORDER BY
            // does not fix which of them comes first.
            if (cursor.moveToNext()) {
                if (info == null) {
                    new ArrayList<RingtoneDownInfo>(cursor.getCount());
                }
                info = new RingtoneDownInfo();
                info.dbId = cursor.getInt(cursor.getColumnIndex(RingtoneDownInfo.Columns.id));
                info.isAlreadyIn = cursor.getInt(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.isAlreadyIn));
                info.name = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.name));
                info.obtainTime = cursor.getLong(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.obtainTime));
                info.obtainType = cursor.getInt(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.obtainType));
                info.path = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.path));

                info.remoteId = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.remoteId));
                info.remoteUuid = cursor.getString(cursor
                        .getColumnIndex(RingtoneDownInfo.Columns.remoteUuid));
                info.shareId = cursor
                        .getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.shareId));

                info.type = cursor.getInt(cursor.getColumnIndex(RingtoneDownInfo.Columns.type));
                info.other1 = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.other1));
                info.other2 = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.other2));
                info.other3 = cursor
                        .getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.other3));
                info.other4 = cursor
                        .getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.other4));
                info.other5 = cursor
                        .getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.other5));
                info.url = cursor.getString(cursor.getColumnIndex(RingtoneDownInfo.Columns.url));

            }
        } catch (Exception e) {
            e.printStackTrace();
            // info is assigned before its columns are read, so clearing it here keeps a
            // half-filled record from being returned.
            info = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 插入预设的音铃下载信息
     */
    public static void insertDefaults(SQLiteDatabase mDatabase) {

        String[] ringTypeName = new String[] { "精选1铃声", "亲朋1好友", "趣味1搞怪" };
        // Seeds two groups: group 0 has 12 rings stored with type 0 and r_id "0" to "11", and
        // group 1 has 11 rings stored with type 2 and r_id "100000" to "100010", 23 rows in all.
        for (int i = 0; i < 2; i++) {
            String[] names = null;
            String[] remoteIds = null;
            String[] remoteUuids = null;
            // The loop runs to names.length, so a remoteIds or remoteUuids array shorter than
            // names throws ArrayIndexOutOfBoundsException.
            if (i == 0) {
                names = new String[] { "自然1", "lady2", "公鸡叫3", "风铃4", "军号5",
                        "口哨6", "good girl7", "晨露8", "春日阳光9",
                        "周末1", "旷野独欢2", "思绪3", };
                remoteIds = new String[] { "ring1", "ring2", "ring3", "ring4", "ring5",
                        "ring6", "ring23", "ring21", "ring18", "ring19",
                        "ring20", "ring22" };
                remoteUuids = new String[] { "ring1", "ring2", "ring3", "ring4", "ring5",
                        "ring6", "ring23", "ring21", "ring18", "ring19",
                        "ring20", "ring22" };
            } else {
                names = new String[] { "哥起床了1", "老娘发飙2", "小秘书3", "小羊妹妹4",
                        "老板起床嘛5", "SHE6", "捅母鸡7", "叫你不起8", "爷爷9",
                        "异国1", "金坷垃施肥2" };
                remoteIds = new String[] { "ring10", "ring11", "ring12", "ring13", "ring14",
                        "ring15", "ring16", "ring17", "ring8", "ring9",
                        "ring24" };
                remoteUuids = new String[] { "ring10", "ring11", "ring12", "ring13", "ring14",
                        "ring15", "ring16", "ring17", "ring8", "ring9",
                        "ring24" };
            }

            for (int j = 0; j < names.length; j++) {
                RingtoneDownInfo info = new RingtoneDownInfo();
                // The 100000 offset keeps the two groups' r_id values apart: j = 3 gives "3" in
                // group 0 and "100003" in group 1.
                if (i == 1) {
                    info.remoteId = String.valueOf(100000 + j);
                } else {
                    info.remoteId = String.valueOf(j);
                }
                info.isAlreadyIn = 1;
                info.name = names[j];
                // This is Long.MAX_VALUE minus one, so under the obtain_time desc order of
                // queryByUrl and queryOne these rows come before any row with a smaller time.
                info.obtainTime = 9223372036854775806L;
                info.obtainType = 1;
                // An empty string passes toContentValues' null check and satisfies the NOT NULL
                // path column, whereas null would drop the column and make the insert fail.
                info.path = "";
                info.type = i * 2;
                // Entries of the remoteIds array go into share_id, not r_id; r_id holds the
                // numeric string set above.
                info.shareId = remoteIds[j];
                info.remoteUuid = remoteUuids[j];
                info.url = "";
                // Not waiting for a download: these rows have no url yet. save gives a row its url
                // and other_1 "0" when its ring is asked for.
                info.other1 = "1";

                // A failed row makes insert return -1, which is not checked, so the loop goes on
                // to the next row.
                mDatabase.insert(tableName, null, info.toContentValues());
            }
        }

    }

    /**
     * Builds a RingtoneInfo from a download record, taking path from the argument instead of
     * info.path; dbId and other1 to other5 are not copied.
     */
    public RingtoneInfo toRingtoneInfo(RingtoneDownInfo info, String path) {
        RingtoneInfo ringtoneinfo = new RingtoneInfo();
        ringtoneinfo.isAlreadyIn = info.isAlreadyIn;
        ringtoneinfo.name = info.name;
        ringtoneinfo.obtainTime = info.obtainTime;
        ringtoneinfo.obtainType = info.obtainType;
        ringtoneinfo.path = path;
        ringtoneinfo.remoteId = info.remoteId;
        ringtoneinfo.remoteUuid = info.remoteUuid;
        ringtoneinfo.shareId = info.shareId;
        ringtoneinfo.type = info.type;
        ringtoneinfo.url = info.url;
        return ringtoneinfo;
    }

    /**
     * Changes every row whose r_id equals remoteId, touching only the columns present in values,
     * and returns true when at least one row changed. Errors opening the database or running the
     * update propagate to the caller, unlike in the query methods.
     */
    public static boolean updateByRemoteId(Context context, String remoteId, ContentValues values) {
        SQLiteDatabase mDatabase = AppDatabaseHelper.getInstance(context)
                .getWritableDatabase();
        int updateCount = mDatabase.update(tableName, values, RingtoneDownInfo.Columns.remoteId
                + "=?", new String[] { remoteId });
        if (updateCount > 0) {
            // context supplies the log tag, so a null context throws here after the update has
            // already been applied.
            DebugLog.log(null, "更新成功", context.getClass());
            return true;

        } else {
            DebugLog.log(null, "更新失败", context.getClass());
            return false;
        }
    }

    public void save(Context context, RingtoneDownInfo info) {
        // The lookup uses the record's own remoteId and type: with type -1 it matches r_id, and
        // otherwise it matches other_1 together with type.
        RingtoneDownInfo findRingDownInfo = queryOne(info.remoteId, info.type,
                context);
        // This handle is used only by the insert branch; updateByRemoteId opens its own.
        SQLiteDatabase mDatabase = AppDatabaseHelper.getInstance(context)
                .getWritableDatabase();
        if (null != findRingDownInfo) {
            // 更新
            ContentValues values = info.toContentValues();
            DebugLog.log(null, "UPDATE:" + info.toString(), context.getClass());
            // The update is keyed on the found row's r_id, which can differ from info.remoteId
            // when the match came through other_1, and it rewrites every row sharing that r_id.
            // Columns whose fields in info are still -1 or null keep their stored values, and a
            // set dbId is written into id as well.
            updateByRemoteId(context, findRingDownInfo.remoteId, values);

        } else {
            // 插入
            info.other1 = "0";
            ContentValues values = info.toContentValues();
            DebugLog.log(null, "ADDUPDATE:" + info.toString(), context.getClass());
            // info must have all nine NOT NULL fields set, or insert returns -1 and no row is
            // added, with nothing reported to the caller.
            mDatabase.insert(tableName, null, values);
        }
    }
}
