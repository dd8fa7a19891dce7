/*
 * Creates and seeds two SQLite tables, one of ringtone categories and one of ringtones, then reads
 * and updates their rows through the database that AppDatabaseHelper.getInstance(context)
 * supplies. createTables must run before insertDefaults and before any query, because every other
 * method names the same literal table names. Read methods open a readable database and fall back
 * to a writable one. Each turns cursor rows into RingtoneType or RingtoneInfo objects (ringtone
 * rows go through readRingtone) and closes the cursor in finally. They return null rather than an
 * empty result when no row matches, and they catch exceptions instead of throwing them. The insert
 * and update methods catch nothing.
 */
package com.zenvator.fmclock.db.ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class has no fields, so instances keep no state between calls; each method gets the database
 * again from the helper for the given context.
 */
public class RingtoneDao {

    /**
     * Builds each CREATE TABLE statement by joining column-name constants with their SQL types.
     * There is no IF NOT EXISTS, so running this on a database that already has these tables makes
     * execSQL throw.
     */
    public static void createTables(SQLiteDatabase db) {
        StringBuilder ringtoneTypeTableSQL = new StringBuilder();
        ringtoneTypeTableSQL.append("CREATE TABLE ").append("ringtone_type_info").append("(");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.idColumn).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        // LONG and varchar(n) are not SQLite storage classes. By SQLite's affinity rules LONG gets
        // NUMERIC affinity, which still stores whole numbers as integers, and varchar(n) gets TEXT
        // affinity without enforcing the length.
        ringtoneTypeTableSQL.append(RingtoneType.Columns.addTimeColumn).append(" LONG NOT NULL, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.idOnServerColumn).append(" varchar(100) NOT NULL, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.nameColumn).append(" varchar(30) NOT NULL, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.orderTypeColumn).append(" INTEGER NOT NULL, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.typeIdColumn).append(" INTEGER NOT NULL, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.other1Column).append(" TEXT, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.other2Column).append(" TEXT, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.other3Column).append(" TEXT, ");
        ringtoneTypeTableSQL.append(RingtoneType.Columns.other4Column).append(" TEXT, ");
        // The last column carries the closing ");" instead of a trailing comma, so a column added
        // after it must take over that closing.
        ringtoneTypeTableSQL.append(RingtoneType.Columns.other5Column).append(" TEXT").append(");");

        db.execSQL(ringtoneTypeTableSQL.toString());


        StringBuilder ringtoneTableSQL = new StringBuilder();
        ringtoneTableSQL.append("CREATE TABLE ").append("ringtone_info").append("(");
        // Only the id column is unique; remote_id, share_id and the rest may repeat, and the
        // single-value lookups below settle repeats by keeping the last row read.
        ringtoneTableSQL.append(RingtoneInfo.Columns.ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.REMOTE_ID).append(" TEXT NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.REMOTE_UUID).append(" TEXT NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.NAME).append(" varchar(30) NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.TYPE).append(" INTEGER NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.IS_ALREADY_IN).append(" INTEGER NOT NULL, ");
        // NOT NULL here and on the other flagged columns means every inserted ContentValues must
        // supply them; insertDefaults stores an empty string for path to meet this.
        ringtoneTableSQL.append(RingtoneInfo.Columns.PATH).append(" TEXT NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.SHARE_ID).append(" TEXT NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.OBTAIN_TYPE).append(" INTEGER NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.OBTAIN_TIME).append(" LONG NOT NULL, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.OTHER_1).append(" TEXT, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.OTHER_2).append(" TEXT, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.OTHER_3).append(" TEXT, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.OTHER_4).append(" TEXT, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.OTHER_5).append(" TEXT, ");
        ringtoneTableSQL.append(RingtoneInfo.Columns.URL).append(" TEXT").append(");");

        db.execSQL(ringtoneTableSQL.toString());
    }

    /**
     * Seeds 3 category rows and 23 built-in ringtones, 12 of type 0 and 11 of type 2. Nothing
     * checks for existing rows, so each run inserts every row again.
     */
    public static void insertDefaults(SQLiteDatabase db) {

        String[] typeNames = new String[]{"精选铃声", "铃声DIY", "趣味搞怪"};
        for (int i = 0; i < typeNames.length; i++) {
            RingtoneType ringtoneType = new RingtoneType(false);
            // Descending add_time values keep categories in array order when getRingtoneTypes
            // sorts by add_time desc. For example, i = 0, 1, 2 give MAX, MAX-1 and MAX-2, and all
            // three sort above any category with a smaller add_time.
            ringtoneType.addTime = Long.MAX_VALUE - i;
            // idOnServer runs "1" to "3" while typeId runs 0 to 2 for the same three rows.
            ringtoneType.idOnServer = String.valueOf(i + 1);
            ringtoneType.name = typeNames[i];
            ringtoneType.orderType = 1;
            ringtoneType.typeId = i;
            db.insert("ringtone_type_info", null, ringtoneType.toContentValues());
        }

        // Pass 0 and pass 1 each supply four parallel arrays that the inner loop reads with the
        // same index i.
        for (int type = 0; type < 2; type++) {
            String[] names;
            String[] ids;
            String[] uuids;
            String[] urls;
            if (type == 0) {
                names = new String[]{"自然", "lady", "公鸡叫", "风铃", "军号", "口哨", "good girl", "晨露", "春日阳光", "周末", "旷野独欢", "思绪"};
                ids = new String[]{"ring1", "ring2", "ring3", "ring4", "ring5", "ring6", "ring23", "ring21", "ring18", "ring19", "ring20", "ring22"};
                uuids = new String[]{"ring1", "ring2", "ring3", "ring4", "ring5", "ring6", "ring23", "ring21", "ring18", "ring19", "ring20", "ring22"};
                urls = new String[]{"http://media.example/upload/ring/20150313/20150313051341393.mp3", "http://media.example/upload/ring/20150313/2015031305151067.mp3",
                        "http://media.example/upload/ring/20150313/20150313051550336.mp3", "http://media.example/upload/ring/20150318/20150318042426318.mp3",
                        "http://media.example/upload/ring/20150318/20150318045841280.mp3", "http://media.example/upload/ring/20150318/20150318045831388.mp3",
                        "http://media.example/upload/ring/20150318/20150318045815394.mp3", "http://media.example/upload/ring/20150318/2015031804574639.mp3",
                        "http://media.example/upload/ring/20150318/2015031804572768.mp3", "http://media.example/upload/ring/20150318/20150318045709806.mp3",
                        "http://media.example/upload/ring/20150318/20150318045652887.mp3", "http://media.example/upload/ring/20150318/20150318045637257.mp3",};
            } else {
                names = new String[]{"哥起床了", "老娘发飙", "小秘书", "小羊妹妹", "老板起床嘛", "SHE", "捅母鸡", "叫你不起", "爷爷", "异国", "金坷垃施肥"};
                ids = new String[]{"ring10", "ring11", "ring12", "ring13", "ring14", "ring15", "ring16", "ring17", "ring8", "ring9", "ring24"};
                uuids = new String[]{"ring10", "ring11", "ring12", "ring13", "ring14", "ring15", "ring16", "ring17", "ring8", "ring9", "ring24"};
                urls = new String[]{"http://media.example/upload/ring/20150318/20150318045530406.mp3", "http://media.example/upload/ring/20150318/20150318045508242.mp3",
                        "http://media.example/upload/ring/20150318/20150318045404770.mp3", "http://media.example/upload/ring/20150318/20150318045355191.mp3",
                        "http://media.example/upload/ring/20150318/20150318045340956.mp3", "http://media.example/upload/ring/20150318/20150318045047544.mp3",
                        "http://media.example/upload/ring/20150318/20150318044739197.mp3", "http://media.example/upload/ring/20150318/20150318044725314.mp3",
                        "http://media.example/upload/ring/20150318/20150318044644987.mp3", "http://media.example/upload/ring/20150318/20150318044615574.mp3",
                        "http://media.example/upload/ring/20150313/20150313054601130.mp3",};
            }
            // names drives the loop, so ids, uuids and urls must each have at least as many
            // entries as names. A shorter array throws ArrayIndexOutOfBoundsException after the
            // earlier rows are already inserted.
            for (int i = 0; i < names.length; i++) {
                RingtoneInfo ringtoneInfo = new RingtoneInfo();
                // remote_id is the key the by-key methods match. Pass 1 offsets it by 100000, so
                // the two passes never share a key: pass 0 gives "0" to "11" and pass 1 gives
                // "100000" to "100010".
                if (type == 1) {
                    ringtoneInfo.remoteId = String.valueOf(100000 + i);
                } else {
                    ringtoneInfo.remoteId = String.valueOf(i);
                }
                ringtoneInfo.isAlreadyIn = 1;
                ringtoneInfo.name = names[i];
                // Every default shares obtain_time MAX_VALUE - 1. getRingtonesByType therefore
                // lists them ahead of rows with a smaller obtain_time, with no defined order among
                // the defaults themselves.
                ringtoneInfo.obtainTime = Long.MAX_VALUE - 1;
                ringtoneInfo.obtainType = 1;
                ringtoneInfo.path = "";
                // type becomes 0 in pass 0 and 2 in pass 1, the two values getRingtoneMap selects;
                // the seeded category typeIds are 0, 1 and 2.
                ringtoneInfo.type = type * 2;
                // shareId and remoteUuid get the same string for each entry, and getKeyByResource
                // and getResourceByKey translate between shareId and remote_id.
                ringtoneInfo.shareId = ids[i];
                ringtoneInfo.remoteUuid = uuids[i];
                ringtoneInfo.url = urls[i];

                // insert reports a rejected row by returning -1 instead of throwing; the result is
                // not checked, so the loop goes on to the next row.
                db.insert("ringtone_info", null, ringtoneInfo.toContentValues());
            }
        }

    }

    /**
     * Returns every category with the largest add_time first, or null when the table is empty or
     * the query fails before the first row. An exception during the loop is printed, and the rows
     * read so far are returned.
     */
    public List<RingtoneType> getRingtoneTypes(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<RingtoneType> ringtoneTypeList = null;
        try {
            // Fall back to a writable database if a readable one cannot be opened.
            try {
                db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }

            cursor = db.query("ringtone_type_info", null, null, null, null, null, RingtoneType.Columns.addTimeColumn + " desc");

            while (cursor.moveToNext()) {
                // The list is created on the first row and sized from getCount, which is why an
                // empty cursor leaves the result null rather than an empty list.
                if (ringtoneTypeList == null) {
                    ringtoneTypeList = new ArrayList<RingtoneType>(cursor.getCount());
                }
                // false leaves the ringtones list null; this method does not load a category's
                // ringtones.
                RingtoneType ringtoneType = new RingtoneType(false);
                // Each value is found by column name, so the column order in createTables does not
                // matter here.
                ringtoneType.addTime = cursor.getLong(cursor.getColumnIndex(RingtoneType.Columns.addTimeColumn));
                ringtoneType.id = cursor.getInt(cursor.getColumnIndex(RingtoneType.Columns.idColumn));
                ringtoneType.idOnServer = cursor.getString(cursor.getColumnIndex(RingtoneType.Columns.idOnServerColumn));
                ringtoneType.name = cursor.getString(cursor.getColumnIndex(RingtoneType.Columns.nameColumn));
                ringtoneType.orderType = cursor.getInt(cursor.getColumnIndex(RingtoneType.Columns.orderTypeColumn));
                ringtoneType.typeId = cursor.getInt(cursor.getColumnIndex(RingtoneType.Columns.typeIdColumn));
                ringtoneType.extra1 = cursor.getString(cursor.getColumnIndex(RingtoneType.Columns.other1Column));
                ringtoneType.extra2 = cursor.getString(cursor.getColumnIndex(RingtoneType.Columns.other2Column));
                ringtoneType.extra3 = cursor.getString(cursor.getColumnIndex(RingtoneType.Columns.other3Column));
                ringtoneType.extra4 = cursor.getString(cursor.getColumnIndex(RingtoneType.Columns.other4Column));
                ringtoneType.extra5 = cursor.getString(cursor.getColumnIndex(RingtoneType.Columns.other5Column));

                ringtoneTypeList.add(ringtoneType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed; the database handle from the helper is left as it is.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ringtoneTypeList;
    }

    /**
     * Returns the ringtones whose type equals the argument, largest obtain_time first, or null
     * when none match or the query fails early. The int is bound as a string, and the INTEGER
     * affinity of the type column makes "2" match a stored 2.
     */
    public List<RingtoneInfo> getRingtonesByType(int type, Context context) {
        List<RingtoneInfo> ringtonesList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            try {
                db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }

            cursor = db.query("ringtone_info", null, RingtoneInfo.Columns.TYPE + " = ?", new String[]{String.valueOf(type)}, null, null, RingtoneInfo.Columns.OBTAIN_TIME + " desc");


            while (cursor.moveToNext()) {
                if (ringtonesList == null) {
                    ringtonesList = new ArrayList<RingtoneInfo>(cursor.getCount());
                }

                RingtoneInfo ringtoneInfo = new RingtoneInfo();

                // readRingtone needs every column, which the null projection in the query
                // provides.
                readRingtone(cursor, ringtoneInfo);

                ringtonesList.add(ringtoneInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ringtonesList;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example when a NOT NULL
     * column is missing from toContentValues. Unlike the read methods, it lets an exception from
     * opening the database reach the caller.
     */
    public static long insertRingtone(Context context, RingtoneInfo ringtoneInfo) {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        return db.insert("ringtone_info", null, ringtoneInfo.toContentValues());
    }

    /**
     * Writes only the columns present in contentValues, to every row whose remote_id equals key.
     * Returns true when at least one row changed and false when no row has that key.
     */
    public static boolean updateRingtoneByKey(Context context, String key, ContentValues contentValues) {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();


        return db.update("ringtone_info", contentValues, RingtoneInfo.Columns.REMOTE_ID + "=?", new String[]{key}) > 0;
    }

    /**
     * Reads every row with the given remote_id and keeps the last one, because each pass of the
     * loop replaces ringtoneInfo. With no match the result is null, and exceptions are discarded
     * without printing.
     */
    public RingtoneInfo getRingtoneByKey(Context context, String key) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        RingtoneInfo ringtoneInfo = null;
        try {
            try {
                database = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }
            cursor = database.query("ringtone_info", null, RingtoneInfo.Columns.REMOTE_ID + " = ?", new String[]{key}, null, null, null);
            while (cursor.moveToNext()) {
                ringtoneInfo = new RingtoneInfo();
                readRingtone(cursor, ringtoneInfo);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ringtoneInfo;
    }

    /**
     * Maps remote_id to ringtone for rows of type 0 or 2, the two types insertDefaults seeds, and
     * returns null when no such row exists. A repeated remote_id keeps only the row read last, so
     * the map can hold fewer entries than the cursor has rows.
     */
    public Map<String, RingtoneInfo> getRingtoneMap(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Map<String, RingtoneInfo> ringtoneInfoMap = null;
        try {
            try {
                database = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }

            cursor = database.query("ringtone_info", null, RingtoneInfo.Columns.TYPE + " = ? or " + RingtoneInfo.Columns.TYPE + " = ?", new String[]{"0", "2"}, null, null, null);

            while (cursor.moveToNext()) {
                if (ringtoneInfoMap == null) {
                    ringtoneInfoMap = new HashMap<String, RingtoneInfo>(cursor.getCount());
                }
                RingtoneInfo ringtoneInfo = new RingtoneInfo();
                readRingtone(cursor, ringtoneInfo);
                ringtoneInfoMap.put(ringtoneInfo.remoteId, ringtoneInfo);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return ringtoneInfoMap;
    }

    /**
     * Overwrites the row whose primary key equals id with the columns that toContentValues yields.
     * The count of changed rows is not returned, so the caller cannot tell whether any row
     * matched.
     */
    public void updateRingtoneById(Context context, RingtoneInfo ringtoneInfo, int id) {
        SQLiteDatabase sqLiteDatabase = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        sqLiteDatabase.update("ringtone_info", ringtoneInfo.toContentValues(), RingtoneInfo.Columns.ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Copies all 16 columns of the current row into ringtoneInfo. The cursor must be on a row and
     * must include every column: getColumnIndex returns -1 for a missing column, and reading index
     * -1 throws.
     */
    private void readRingtone(Cursor cursor, RingtoneInfo ringtoneInfo) {
        // The primary key goes into ringtoneId, the value updateRingtoneById matches against the
        // id column.
        ringtoneInfo.ringtoneId = cursor.getInt(cursor.getColumnIndex(RingtoneInfo.Columns.ID));
        ringtoneInfo.isAlreadyIn = cursor.getInt(cursor.getColumnIndex(RingtoneInfo.Columns.IS_ALREADY_IN));
        ringtoneInfo.name = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.NAME));
        ringtoneInfo.obtainTime = cursor.getLong(cursor.getColumnIndex(RingtoneInfo.Columns.OBTAIN_TIME));
        ringtoneInfo.obtainType = cursor.getInt(cursor.getColumnIndex(RingtoneInfo.Columns.OBTAIN_TYPE));
        ringtoneInfo.path = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.PATH));
        ringtoneInfo.remoteId = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.REMOTE_ID));
        ringtoneInfo.remoteUuid = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.REMOTE_UUID));
        ringtoneInfo.shareId = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.SHARE_ID));
        ringtoneInfo.type = cursor.getInt(cursor.getColumnIndex(RingtoneInfo.Columns.TYPE));
        ringtoneInfo.url = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.URL));
        ringtoneInfo.other1 = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.OTHER_1));
        ringtoneInfo.other2 = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.OTHER_2));
        ringtoneInfo.other3 = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.OTHER_3));
        ringtoneInfo.other4 = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.OTHER_4));
        ringtoneInfo.other5 = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.OTHER_5));
    }

    /**
     * Looks up share_id by remote_id, fetching only that column. With several matches the last row
     * read wins; null means no match or a discarded exception.
     */
    public String getResourceByKey(String key, Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String shareId = null;
        try {
            try {
                database = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }
            cursor = database.query("ringtone_info", new String[]{RingtoneInfo.Columns.SHARE_ID}, RingtoneInfo.Columns.REMOTE_ID + " = ?", new String[]{key}, null, null, null);
            while (cursor.moveToNext()) {
                shareId = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.SHARE_ID));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return shareId;
    }

    /**
     * Works in the opposite direction to getResourceByKey, finding remote_id from share_id. For a
     * seeded ringtone, "ring23" is entry 6 of pass 0, so it maps back to key "6", and
     * getResourceByKey("6") returns "ring23".
     */
    public String getKeyByResource(String resource, Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String key = null;
        try {
            try {
                database = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            } catch (Exception e) {
                database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            }
            cursor = database.query("ringtone_info", new String[]{RingtoneInfo.Columns.REMOTE_ID}, RingtoneInfo.Columns.SHARE_ID + " = ?", new String[]{resource}, null, null, null);
            while (cursor.moveToNext()) {
                key = cursor.getString(cursor.getColumnIndex(RingtoneInfo.Columns.REMOTE_ID));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return key;
    }
}
