/*
 * AlarmExtraDetail holds one row of the alarm_extra_detail table: a row id, an alarm id and twenty
 * optional text slots, whose SQL column names sit in the nested Columns class. The fields start at
 * unset markers, -1 for the two ints and null for the strings. toContentValues copies only the
 * fields that differ from those markers into a ContentValues, so one object can describe a whole
 * row or just the columns to change. AlarmExtraDetailControl builds the table from these same
 * Columns strings and fills instances from query results.
 */
package com.zenvator.fmclock.db.alarmextra;

import android.content.ContentValues;

/**
 * Plain mutable holder with public fields; the Columns strings are the real column names used by
 * createTable and every query, so changing one changes the schema for newly created tables and the
 * names queried.
 */
public class AlarmExtraDetail {
    /**
     * 属性名
     */
    public static class Columns{
        /**
         * 主键id
         */
        public static String idColumn = "id";
        /**
         * 闹钟id
         */
        public static String alarmIdColumn = "alarm_id";
        
        /**
         * 扩展1
         */
        public static String extra1Column = "extrea_1";
        /**
         * 扩展2
         */
        public static String extra2Column = "extrea_2";
        /**
         * 扩展3
         */
        public static String extra3Column = "extrea_3";
        /**
         * 扩展4
         */
        public static String extra4Column = "extrea_4";
        /**
         * 扩展5
         */
        public static String extra5Column = "extrea_5";
        /**
         * 扩展6
         */
        public static String extra6Column = "extrea_6";
        /**
         * 扩展7
         */
        public static String extra7Column = "extrea_7";
        /**
         * 扩展8
         */
        public static String extra8Column = "extrea_8";
        /**
         * 扩展9
         */
        public static String extra9Column = "extrea_9";
        /**
         * 扩展10
         */
        public static String extra10Column = "extrea_10";
        /**
         * 扩展11
         */
        public static String extra11Column = "extrea_11";
        /**
         * 扩展12
         */
        public static String extra12Column = "extrea_12";
        /**
         * 扩展13
         */
        public static String extra13Column = "extrea_13";
        /**
         * 扩展14
         */
        public static String extra14Column = "extrea_14";
        /**
         * 扩展15
         */
        public static String extra15Column = "extrea_15";
        /**
         * 扩展16
         */
        public static String extra16Column = "extrea_16";
        /**
         * 扩展17
         */
        public static String extra17Column = "extrea_17";
        /**
         * 扩展18
         */
        public static String extra18Column = "extrea_18";
        /**
         * 扩展19
         */
        public static String extra19Column = "extrea_19";
        /**
         * 扩展20
         */
        public static String extra20Column = "extrea_20";
    }


    /**
     * 主键id
     */
    public int rowId =-1;
    /**
     * 闹钟
     */
    public int alarmId = -1;
    
    /**
     * 扩展1
     */
    public String extra1;
    /**
     * 扩展2
     */
    public String extra2;
    /**
     * 扩展3
     */
    public String extra3;
    /**
     * 扩展4
     */
    public String extra4;
    /**
     * 扩展5
     */
    public String extra5;
    /**
     * 扩展6
     */
    public String extra6;
    /**
     * 扩展7
     */
    public String extra7;
    /**
     * 扩展8
     */
    public String extra8;
    /**
     * 扩展9
     */
    public String extra9;
    /**
     * 扩展10
     */
    public String extra10;
    /**
     * 扩展11
     */
    public String extra11;
    /**
     * 扩展12
     */
    public String extra12;
    /**
     * 扩展13
     */
    public String extra13;
    /**
     * 扩展14
     */
    public String extra14;
    /**
     * 扩展15
     */
    public String extra15;
    /**
     * 扩展16
     */
    public String extra16;
    /**
     * 扩展17
     */
    public String extra17;
    /**
     * 扩展18
     */
    public String extra18;
    /**
     * 扩展19
     */
    public String extra19;
    /**
     * 扩展20
     */
    public String extra20;
    
   /**
    * 转换成ContentValues对象, 没有设置任何字段时返回null
    */
    public ContentValues toContentValues() {
        // A new ContentValues is built on every call, so the caller owns the returned object and
        // later field changes don't affect it.
        ContentValues values = new ContentValues();
        // Stays true only if all 22 fields still hold their unset markers, which decides the null
        // return at the end.
        boolean isEmpty = true;
        // -1 marks rowId as unset, so a fresh object omits the id column and the table's
        // AUTOINCREMENT assigns it on insert. Example: alarmId=5 and extra3="x" with everything
        // else untouched yields just {alarm_id=5, extrea_3="x"}.
        if(rowId != -1){
            values.put(Columns.idColumn, rowId);
            isEmpty = false;
        }
        
        // Same -1 marker as rowId. When alarm_id is left out, an insert breaks the table's NOT
        // NULL rule for that column.
        if(alarmId != - 1){
            values.put(Columns.alarmIdColumn, alarmId);
            isEmpty = false;
        }
        
        // Only non-null extras are written. So an update built from these values leaves a column
        // alone when its field is null, and this method has no way to set a column back to NULL.
        if(extra1 != null){
            values.put(Columns.extra1Column, extra1);
            isEmpty = false;
        }
        
        if(extra2 != null){
            values.put(Columns.extra2Column, extra2);
            isEmpty = false;
        }
        
        if(extra3 != null){
            values.put(Columns.extra3Column, extra3);
            isEmpty = false;
        }
        
        if(extra4 != null){
            values.put(Columns.extra4Column, extra4);
            isEmpty = false;
        }
        
        if(extra5 != null){
            values.put(Columns.extra5Column, extra5);
            isEmpty = false;
        }
        
        // Each extraN field maps to the Columns.extraNColumn of the same number; the twenty blocks
        // must stay paired that way.
        if(extra6 != null){
            values.put(Columns.extra6Column, extra6);
            isEmpty = false;
        }
        
        if(extra7 != null){
            values.put(Columns.extra7Column, extra7);
            isEmpty = false;
        }
        
        if(extra8 != null){
            values.put(Columns.extra8Column, extra8);
            isEmpty = false;
        }
        
        if(extra9 != null){
            values.put(Columns.extra9Column, extra9);
            isEmpty = false;
        }
        
        if(extra10 != null){
            values.put(Columns.extra10Column, extra10);
            isEmpty = false;
        }
        
        if(extra11 != null){
            values.put(Columns.extra11Column, extra11);
            isEmpty = false;
        }
        
        if(extra12 != null){
            values.put(Columns.extra12Column, extra12);
            isEmpty = false;
        }
        
        if(extra13 != null){
            values.put(Columns.extra13Column, extra13);
            isEmpty = false;
        }
        
        if(extra14 != null){
            values.put(Columns.extra14Column, extra14);
            isEmpty = false;
        }
        
        if(extra15 != null){
            values.put(Columns.extra15Column, extra15);
            isEmpty = false;
        }
        
        if(extra16 != null){
            values.put(Columns.extra16Column, extra16);
            isEmpty = false;
        }
        
        if(extra17 != null){
            values.put(Columns.extra17Column, extra17);
            isEmpty = false;
        }
        
        if(extra18 != null){
            values.put(Columns.extra18Column, extra18);
            isEmpty = false;
        }
        
        if(extra19 != null){
            values.put(Columns.extra19Column, extra19);
            isEmpty = false;
        }
        
        // Last optional field; any field added to the class needs its own block here, or it is
        // never persisted.
        if(extra20 != null){
            values.put(Columns.extra20Column, extra20);
            isEmpty = false;
        }
        
        // Returns null instead of an empty ContentValues, so callers that pass this straight to
        // insert or update must cope with a null argument.
        return isEmpty ? null : values;
    }
}
