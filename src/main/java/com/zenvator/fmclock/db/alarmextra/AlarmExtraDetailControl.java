/*
 * AlarmExtraDetailControl stores and reads AlarmExtraDetail rows in the alarm_extra_detail table.
 * createTable must run on the database first, since every other method assumes the table exists.
 * Writes go through insert, which checks for a row with the same alarm id and then inserts or
 * updates. Reads map each cursor column back onto the object's fields by the Columns names. Most
 * methods get their database from AppDatabaseHelper.getInstance and catch their own exceptions.
 * Failures show up as -1, null or a log entry, never as a thrown exception.
 */
package com.zenvator.fmclock.db.alarmextra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

/**
 * Static helpers around one table, plus a single instance method, update.
 */
public class AlarmExtraDetailControl {
    //表名
    private static final String ALARM_EXTRA_DETAIL_TABLE = "alarm_extra_detail";
    /**
     * Builds the CREATE TABLE statement by hand. alarm_id is NOT NULL but has no UNIQUE
     * constraint, so one row per alarm is kept only by insert's check-then-write logic, not by the
     * schema.
     */
    public static void createTable(SQLiteDatabase db){
        // 封装SQL    
        StringBuilder sb = new StringBuilder();
        // The spaces and commas appended around each name are part of the SQL syntax; removing
        // them merges tokens.
        sb.append("CREATE TABLE ").append(ALARM_EXTRA_DETAIL_TABLE).append("(");
        sb.append(AlarmExtraDetail.Columns.idColumn).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sb.append(AlarmExtraDetail.Columns.alarmIdColumn).append(" INTEGER NOT NULL , ");
        
        sb.append(AlarmExtraDetail.Columns.extra1Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra2Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra3Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra4Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra5Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra6Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra7Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra8Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra9Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra10Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra11Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra12Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra13Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra14Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra15Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra16Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra17Column).append(" TEXT , "); 
        sb.append(AlarmExtraDetail.Columns.extra18Column).append(" TEXT , ");
        sb.append(AlarmExtraDetail.Columns.extra19Column).append(" TEXT , "); 
        // The last column has no trailing comma, so the closing parenthesis follows a complete
        // column list.
        sb.append(AlarmExtraDetail.Columns.extra20Column).append(" TEXT ");
        
        sb.append(");");
        // Plain CREATE TABLE with no IF NOT EXISTS, so SQLite raises an error if the table already
        // exists; call it only when creating the schema.
        db.execSQL(sb.toString());
    }
    
    /**
     * (1对1,先查, 已存在则update否则insert),插入附加数据
     * @return insert时返回新行id, 否则返回-1
     */
    public static long insert(Context context,  AlarmExtraDetail alarmExtraDetail){
    	// Declared outside the try so the finally block can close the cursor on every path,
    	// including the early return from the insert branch.
    	Cursor cursor = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            
            // The alarm id goes in as a bound "?" argument, as a string, rather than being spliced
            // into the selection.
            cursor = db.query(ALARM_EXTRA_DETAIL_TABLE, null, AlarmExtraDetail.Columns.alarmIdColumn+"= ?", 
            		new String[]{String.valueOf(alarmExtraDetail.alarmId)}, null, null, null);
            boolean isExist = false;
            // Walks every matching row only to learn whether at least one exists; the row contents
            // are not read.
            while(cursor.moveToNext()){
            	isExist = true;	
            }
            if(!isExist){
            	// Returns the new row id from SQLiteDatabase.insert, which gives -1 when the
            	// insert fails, for example when alarmId is -1 and alarm_id is therefore missing.
            	return db.insert(ALARM_EXTRA_DETAIL_TABLE, null, alarmExtraDetail.toContentValues());
            }else{
            	// Updates every row with this alarm id, using only the non-marker fields. If rowId
            	// is set, the id column is written too. The updated-row count is dropped, so this
            	// branch always ends at the final return of -1.
            	db.update(ALARM_EXTRA_DETAIL_TABLE, alarmExtraDetail.toContentValues(), AlarmExtraDetail.Columns.alarmIdColumn+"= ?", 
                		new String[]{String.valueOf(alarmExtraDetail.alarmId)});
            }
        } catch (Exception e) {
            // Any exception, including one from opening the database, is logged with its stack
            // trace and turns into the -1 return.
            DebugLog.log(null, "AlarmExtraDetailControl insert Exception", AlarmExtraDetailControl.class);
            e.printStackTrace();
        }finally{
        	// Guards against a null cursor, when the query itself threw, and against closing it
        	// twice.
        	if(cursor != null && !cursor.isClosed()){
        		cursor.close();
        	}
        }
        // Reached after an update or any failure, so -1 alone does not tell the caller which one
        // happened.
        return -1;
    }
    
    /**
     * 修改附加详情表
     * @param db
     * @param id 闹钟id
     * @param values
     */
    public boolean update(SQLiteDatabase db, int id, ContentValues values){
        // Instance method that uses the caller's database. The id argument is matched against
        // alarm_id, not the primary key, so every row of that alarm gets the values. The result is
        // true when at least one row changed.
        int count = db.update(ALARM_EXTRA_DETAIL_TABLE, values, AlarmExtraDetail.Columns.alarmIdColumn + "=?", new String[]{String.valueOf(id)});
        return count > 0;
    }
    
    
    /**
     * 获取一个闹钟的附加详情
     * @param context
     * @param alarmId
     * @return 没有找到或出错时返回null
     */
    public static AlarmExtraDetail getByAlarmId(Context context, int alarmId){
        // Looks up the row for one alarm and returns a fully populated object, or null.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AlarmExtraDetail detail = null;
        try{
            try {
                // If opening the writable database throws, the method falls back to a read-only
                // handle, since it only reads.
                db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            } catch (Exception e) {
                db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            }
            // The bare exception jumps to the empty catch, so a missing database just yields null.
            if(db == null){
                throw  new Exception();
            }
            cursor = db.query(ALARM_EXTRA_DETAIL_TABLE, null, AlarmExtraDetail.Columns.alarmIdColumn+"= ?", new String[]{String.valueOf(alarmId)}, null, null, null);
            // A new object is created for each matching row, so with duplicate alarm_id rows the
            // last row returned wins.
            while(cursor.moveToNext()){
                detail = new AlarmExtraDetail();
                // Columns are found by name rather than position. getString returns null for SQL
                // NULL, which matches toContentValues' null marker, so a read-then-write round
                // trip keeps empty slots empty.
                detail.rowId = cursor.getInt(cursor.getColumnIndex(AlarmExtraDetail.Columns.idColumn));
                detail.alarmId = cursor.getInt(cursor.getColumnIndex(AlarmExtraDetail.Columns.alarmIdColumn));
                
                detail.extra1 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra1Column));
                detail.extra2 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra2Column));
                detail.extra3 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra3Column));
                detail.extra4 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra4Column));
                detail.extra5 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra5Column));
                detail.extra6 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra6Column));
                detail.extra7 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra7Column));
                detail.extra8 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra8Column));
                detail.extra9 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra9Column));
                detail.extra10 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra10Column));
                detail.extra11 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra11Column));
                detail.extra12 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra12Column));
                detail.extra13 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra13Column));
                detail.extra14 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra14Column));
                detail.extra15 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra15Column));
                detail.extra16 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra16Column));
                detail.extra17 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra17Column));
                detail.extra18 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra18Column));
                detail.extra19 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra19Column));
                detail.extra20 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra20Column));
            }
        }catch(Exception e){

        }finally{
            // The cursor is closed here, but the database handle is left open for other users of
            // the shared helper.
            if(cursor != null){
                cursor.close();
            }
        }
        // Null when no row matched or when anything in the try block threw; the empty catch hides
        // which case occurred.
        return detail;
    }
    
    
    /**
     * 获取一个闹钟的附加详情
     * @param db
     * @param alarmId
     * @return 没有找到或出错时返回null
     */
    public static AlarmExtraDetail getByAlarmId(SQLiteDatabase db, int alarmId){
        // Same mapping as the Context overload, but it uses the caller's database, so it can run
        // inside the caller's open handle or transaction. Only the cursor is closed here.
        Cursor cursor = null;
        AlarmExtraDetail detail = null;
        try{
           
            cursor = db.query(ALARM_EXTRA_DETAIL_TABLE, null, AlarmExtraDetail.Columns.alarmIdColumn+"= ?", 
            		new String[]{String.valueOf(alarmId)}, null, null, null);
            // Duplicate rows are handled the same way: the last one read overwrites the earlier
            // ones.
            while(cursor.moveToNext()){
                detail = new AlarmExtraDetail();
                detail.rowId = cursor.getInt(cursor.getColumnIndex(AlarmExtraDetail.Columns.idColumn));
                detail.alarmId = cursor.getInt(cursor.getColumnIndex(AlarmExtraDetail.Columns.alarmIdColumn));
                
                detail.extra1 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra1Column));
                detail.extra2 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra2Column));
                detail.extra3 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra3Column));
                detail.extra4 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra4Column));
                detail.extra5 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra5Column));
                detail.extra6 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra6Column));
                detail.extra7 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra7Column));
                detail.extra8 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra8Column));
                detail.extra9 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra9Column));
                detail.extra10 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra10Column));
                detail.extra11 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra11Column));
                detail.extra12 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra12Column));
                detail.extra13 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra13Column));
                detail.extra14 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra14Column));
                detail.extra15 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra15Column));
                detail.extra16 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra16Column));
                detail.extra17 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra17Column));
                detail.extra18 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra18Column));
                detail.extra19 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra19Column));
                detail.extra20 = cursor.getString(cursor.getColumnIndex(AlarmExtraDetail.Columns.extra20Column));
            }
        }catch(Exception e){

        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        // Returns null both for no match and for any failure during the query or the mapping.
        return detail;
    }
    
    /**
     * Returns nothing, so callers cannot tell whether a row was removed or the call failed.
     */
    public static void delete(Context context, int alarmId){
        try{
            SQLiteDatabase db = null;
            try {
                db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            } catch (Exception e) {
                // Same writable-then-readable fallback as getByAlarmId; a delete through a
                // read-only handle throws and ends in the catch below.
                db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            }
            if(db == null){
                throw  new Exception();
            }
            // The number of deleted rows that delete returns is ignored. The argument is turned
            // into a string by concatenation before binding.
            db.delete(ALARM_EXTRA_DETAIL_TABLE,  AlarmExtraDetail.Columns.idColumn + "=?", new String[]{alarmId + ""});
        }catch(Exception e){
            // Failures are only logged, without the stack trace, and never rethrown.
            DebugLog.log(null, "delete delete delete", AlarmExtraDetailControl.class);
        }
    }
}
