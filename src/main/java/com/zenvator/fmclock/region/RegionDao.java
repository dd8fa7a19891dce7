/*
 * Reads and writes the province and city tables through the shared AppDatabaseHelper. createTables
 * builds both tables and a delete trigger; saveProvinces replaces every row with parsed Province
 * objects; the query methods look up one city by name or return cursors over provinces and over
 * the cities of one province. Insert column lists and placeholders are generated from the enum
 * constants, and values are bound by enum ordinal, so each enum must keep _id declared first.
 */
package com.zenvator.fmclock.region;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.List;

public class RegionDao {

    /**
     * Returns null when the cursor is null or no row has exactly this name; the limit "1" means
     * only the first match is read, and the given name is copied into cityName rather than read
     * back from the row.
     */
    public static City queryCityByName(Context context, String cityName) {
        City city = null;
        String sql = SQLiteQueryBuilder.buildQueryString(false, CityTable.TABLE_NAME,
                new String[]{CityTable.REAL_ID.toString(), CityTable.WEATHER_CODE.toString(),
                        CityTable.PROVINCE_ID.toString()}, CityTable.NAME + " = ?", null, null, null, "1");
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, new String[]{cityName});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                city = new City();
                city.cityId = cursor.getString(cursor.getColumnIndex(CityTable.REAL_ID.toString()));
                city.weatherCode = cursor.getString(cursor.getColumnIndex(CityTable.WEATHER_CODE.toString()));
                city.provinceId = cursor.getString(cursor.getColumnIndex(CityTable.PROVINCE_ID.toString()));
                city.cityName = cityName;
            }
            // The cursor is closed here because only the built City leaves the method.
            cursor.close();
        }
        return city;
    }

    /**
     * Returns every province row with no ordering clause; the caller owns the returned cursor and
     * must close it.
     */
    public static Cursor queryProvinces(Context context) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, ProvinceTable.TABLE_NAME,
                new String[]{ProvinceTable._id.toString(), ProvinceTable.REAL_ID.toString(),
                        ProvinceTable.NAME.toString(), ProvinceTable.CAPITAL.toString()}, null, null, null, null, null);
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, null);
        return cursor;
    }

    /**
     * Matches PROVINCE_ID against the province's REAL_ID text, not its _id; the caller must close
     * the returned cursor.
     */
    public static Cursor queryCitiesByProvince(Context context, String provinceId) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, CityTable.TABLE_NAME,
                new String[]{CityTable._id.toString(), CityTable.REAL_ID.toString(), CityTable.NAME.toString()}, CityTable.PROVINCE_ID + " = ?", null, null, null, null);
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, new String[]{provinceId});
        return cursor;
    }


    /**
     * Replaces all region data inside one transaction: if any insert fails, a RuntimeException is
     * thrown, endTransaction rolls back both the delete and the inserts, and the previous rows
     * remain.
     */
    public static void saveProvinces(Context context, List<Province> provinces) {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();

        StringBuffer sql_insert_province = new StringBuffer("INSERT INTO ProvinceTable");
        final ProvinceTable[] provinceTables = ProvinceTable.values();
        final int provinceEnumsLen = provinceTables.length;
        int placeholdersLen = 0;
        sql_insert_province.append("(");
        // Builds the column list "(REAL_ID, NAME, CAPITAL)"; the counter decides whether a comma
        // goes before each name.
        for (int i = 0; i < provinceEnumsLen; i++) {
            if (provinceTables[i] == ProvinceTable._id) //ignore _id
                continue;
            if (placeholdersLen <= 0)
                sql_insert_province.append(provinceTables[i]);
            else
                sql_insert_province.append(", " + provinceTables[i]);
            placeholdersLen++;
        }
        sql_insert_province.append(")");

        sql_insert_province.append(" values(");
        placeholdersLen = 0;
        // Walks the enum again to emit one placeholder per named column, giving " values(?, ?,
        // ?)".
        for (int i = 0; i < provinceEnumsLen; i++) {
            if (provinceTables[i] == ProvinceTable._id) //ignore _id
                continue;
            if (placeholdersLen <= 0)
                sql_insert_province.append("?");
            else
                sql_insert_province.append(", ?");
            placeholdersLen++;
        }
        sql_insert_province.append(")");
        // Compiled once and re-bound for each province, so that every insert reuses the same
        // statement.
        SQLiteStatement stmt_province = db.compileStatement(sql_insert_province.toString());

        StringBuffer sql_insert_city = new StringBuffer("INSERT INTO CityTable");
        final CityTable[] cityTables = CityTable.values();
        final int cityEnumsLen = cityTables.length;
        int placeholdersLen_city = 0;
        sql_insert_city.append("(");
        // The same two walks for cities produce "(REAL_ID, NAME, WEATHER_CODE, PROVINCE_ID)
        // values(?, ?, ?, ?)".
        for (int i = 0; i < cityEnumsLen; i++) {
            if (cityTables[i] == CityTable._id)   //ignore _id
                continue;
            if (placeholdersLen_city <= 0)
                sql_insert_city.append(cityTables[i]);
            else
                sql_insert_city.append(", " + cityTables[i]);
            placeholdersLen_city++;
        }
        sql_insert_city.append(")");

        sql_insert_city.append(" values(");
        placeholdersLen_city = 0;
        for (int i = 0; i < cityEnumsLen; i++) {
            if (cityTables[i] == CityTable._id)   //ignore _id
                continue;
            if (placeholdersLen_city <= 0)
                sql_insert_city.append("?");
            else
                sql_insert_city.append(", ?");
            placeholdersLen_city++;
        }
        sql_insert_city.append(")");

        SQLiteStatement stmt_city = db.compileStatement(sql_insert_city.toString());

        // The statements are compiled before the transaction begins, so a compile failure leaves
        // the tables untouched.
        db.beginTransaction();
        try {
            // Deleting every province fires the delete trigger, which removes the cities whose
            // PROVINCE_ID equals a deleted province's REAL_ID, so the inserts start from empty
            // tables.
            db.delete(ProvinceTable.TABLE_NAME, null, null);
            for (Province province : provinces) {
                // Bind indexes are 1-based and _id has ordinal 0, so REAL_ID (ordinal 1) fills the
                // first ? and CAPITAL (ordinal 3) the third. bindString rejects null, so every
                // field must be non-null; parseProvinces supplies empty strings for missing ones.
                stmt_province.bindString(ProvinceTable.REAL_ID.ordinal(), province.provinceId);
                stmt_province.bindString(ProvinceTable.NAME.ordinal(), province.provinceName);
                stmt_province.bindString(ProvinceTable.CAPITAL.ordinal(), province.capital);
                // executeInsert returns -1 on failure; cities are written only after their
                // province row has been inserted.
                if (stmt_province.executeInsert() != -1) {
                    //succeeded
                    for (City city : province.cities) {
                        // The same ordinal scheme applies here: REAL_ID binds to 1 and PROVINCE_ID
                        // to 4.
                        stmt_city.bindString(CityTable.REAL_ID.ordinal(), city.cityId);
                        stmt_city.bindString(CityTable.NAME.ordinal(), city.cityName);
                        stmt_city.bindString(CityTable.WEATHER_CODE.ordinal(), city.weatherCode);
                        stmt_city.bindString(CityTable.PROVINCE_ID.ordinal(), city.provinceId);
                        if (stmt_city.executeInsert() == -1) {
                            throw new RuntimeException("Province " + province.provinceId + " City " + city.cityId + " insert failed!");
                        }
                    }
                } else {
                    //failed
                    throw new RuntimeException("Province " + province.provinceId + " insert failed!");
                }

            }
            // Without this mark, endTransaction rolls back the delete and every insert.
            db.setTransactionSuccessful();

        } finally {
            // Runs on both success and exception; the statements are closed only after the
            // transaction has ended.
            db.endTransaction();
            stmt_province.close();
            stmt_city.close();
        }

    }

    /**
     * Runs on the handle the caller passes in; the plain CREATE TABLE statements fail if the
     * tables already exist.
     */
    public static void createTables(SQLiteDatabase db) {
        StringBuffer sql_create_province = new StringBuffer("CREATE TABLE ");
        sql_create_province.append(ProvinceTable.TABLE_NAME);
        sql_create_province.append(" (");
        sql_create_province.append(ProvinceTable._id);
        sql_create_province.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sql_create_province.append(ProvinceTable.REAL_ID);
        sql_create_province.append(" TEXT, ");
        sql_create_province.append(ProvinceTable.NAME);
        sql_create_province.append(" TEXT NOT NULL, ");
        sql_create_province.append(ProvinceTable.CAPITAL);
        sql_create_province.append(" TEXT NOT NULL");
        sql_create_province.append(");");

        StringBuffer sql_create_city = new StringBuffer("CREATE TABLE ");
        sql_create_city.append(CityTable.TABLE_NAME);
        sql_create_city.append(" (");
        sql_create_city.append(CityTable._id);
        sql_create_city.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sql_create_city.append(CityTable.REAL_ID);
        sql_create_city.append(" TEXT, ");
        sql_create_city.append(CityTable.NAME);
        sql_create_city.append(" TEXT NOT NULL, ");
        sql_create_city.append(CityTable.WEATHER_CODE);
        sql_create_city.append(" TEXT NOT NULL, ");
        sql_create_city.append(CityTable.PROVINCE_ID);
        // The city table's PROVINCE_ID refers to ProvinceTable(REAL_ID), the text id, not the
        // autoincrement _id, giving "PROVINCE_ID TEXT NOT NULL REFERENCES ProvinceTable(REAL_ID)".
        sql_create_city.append(" TEXT NOT NULL REFERENCES ");
        sql_create_city.append(ProvinceTable.TABLE_NAME);
        sql_create_city.append("(");
        sql_create_city.append(ProvinceTable.REAL_ID);

        sql_create_city.append(")");

        sql_create_city.append(");");

        // The statements run in a fixed order: the province table, then the city table, then the
        // trigger.
        db.execSQL(sql_create_province.toString());
        db.execSQL(sql_create_city.toString());

        // deleting a province also deletes its cities
        db.execSQL("CREATE TRIGGER ProvinceTable_DELETE_TRIGGER AFTER DELETE ON " + ProvinceTable.TABLE_NAME + " BEGIN DELETE FROM " + CityTable.TABLE_NAME + " WHERE " + CityTable.PROVINCE_ID + " = OLD." + ProvinceTable.REAL_ID + "; END");
    }
}
