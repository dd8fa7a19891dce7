/*
 * Creates, seeds and reads the SQLite table of horizontal-scroll-show rows. createTable builds the
 * CREATE TABLE statement from the column enum and inserts three rows whose local paths are card_1
 * to card_3. The two query methods select rows by is_init_image through the shared
 * AppDatabaseHelper instance. Each matching row then passes through fromCursor, which reads its
 * columns with getColumnValue into a fresh info object.
 */
package com.zenvator.fmclock.db.horitontal_scroll_show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;

public class ScrollShowDao {
	
	public static void createTable(SQLiteDatabase db) {
		StringBuilder createTbSql = new StringBuilder();
		// The two queries repeat this table name as a literal, so all three strings must match.
		String tbName = "honritontal_scroll_show_info";
		createTbSql.append("CREATE TABLE ").append(tbName).append("(");
		createTbSql.append(HoritontalScrollShowInfo.columns.id.name()).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.name.name()).append(" VARCHAR(200) NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.e_time.name()).append(" LONG NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.image_local_path.name()).append(" TEXT NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.image_url.name()).append(" TEXT NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.is_valid.name()).append(" INTEGER NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.is_init_image.name()).append(" INTEGER NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.groud_id.name()).append(" INTEGER NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.__index.name()).append(" INTEGER NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.link_url.name()).append(" TEXT NOT NULL, ");
		createTbSql.append(HoritontalScrollShowInfo.columns.id_on_server.name()).append(" TEXT NOT NULL, ");
		// The last column has no trailing comma, so a new column must go before it or add one.
		createTbSql.append(HoritontalScrollShowInfo.columns.s_time.name()).append(" LONG NOT NULL ");
		createTbSql.append(");");
		db.execSQL(createTbSql.toString());
		
		// Seed rows use group 0 with indexes 1 to 3, is_init_image 1 and is_valid 1. Every NOT
		// NULL column gets a value, and id stays -1 so the database assigns it.
		HoritontalScrollShowInfo hssInfo = new HoritontalScrollShowInfo();
		hssInfo.setGroup(0, 1);
		hssInfo.setImages("0", "card_1", "0", 1);
		hssInfo.setServerIdAndName("0", "0");
		hssInfo.setTimeRange(0, 0, 1);
		db.insert(tbName, null, hssInfo.toContentValues());
		
		hssInfo = new HoritontalScrollShowInfo();
		hssInfo.setGroup(0, 2);
		hssInfo.setImages("0", "card_2", "0", 1);
		hssInfo.setServerIdAndName("0", "0");
		hssInfo.setTimeRange(0, 0, 1);
		db.insert(tbName, null, hssInfo.toContentValues());
		
		hssInfo = new HoritontalScrollShowInfo();
		hssInfo.setGroup(0, 3);
		hssInfo.setImages("0", "card_3", "0", 1);
		hssInfo.setServerIdAndName("0", "0");
		hssInfo.setTimeRange(0, 0, 1);
		db.insert(tbName, null, hssInfo.toContentValues());
		
	}
	
	/**
	 * Returns rows with is_init_image 0. It returns null, not an empty list, when no row matches
	 * or the query throws, so callers must check for null.
	 */
	public ArrayList<HoritontalScrollShowInfo> getNotInitImages(Context context) {
		ArrayList<HoritontalScrollShowInfo> list = null;
		Cursor c = null;
		try {
			c = AppDatabaseHelper
					.getInstance(context)
					.getReadableDatabase()
					.query("honritontal_scroll_show_info", null,
						HoritontalScrollShowInfo.columns.is_init_image.name() + " = ?", new String[]{"0"}, null, null, null);
			while (c.moveToNext()) {
				if (list == null) {
					// The list is created on the first row and sized by getCount, so zero rows
					// leave the result null.
					list = new ArrayList<HoritontalScrollShowInfo>(c.getCount());
				}
				list.add(fromCursor(c));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closes the cursor both after success and after a caught exception.
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Works like getNotInitImages but selects is_init_image 1, which matches the three seeded
	 * rows.
	 */
	public ArrayList<HoritontalScrollShowInfo> getInitImages(Context context) {
		ArrayList<HoritontalScrollShowInfo> list = null;
		Cursor c = null;
		try{
			c = AppDatabaseHelper
					.getInstance(context)
					.getReadableDatabase()
					.query("honritontal_scroll_show_info", null, 
							HoritontalScrollShowInfo.columns.is_init_image.name() + " = ?", new String[]{"1"}, null, null, null);
			while (c.moveToNext()) {
				if (list == null) {
					list = new ArrayList<HoritontalScrollShowInfo>(c.getCount());
				}
				list.add(fromCursor(c));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * The id column is not read, so the result keeps rowId -1 and toContentValues on it omits id.
	 * Each getColumnValue result type is inferred from the setter parameter: int, String or long.
	 */
	public HoritontalScrollShowInfo fromCursor(Cursor c) {
		HoritontalScrollShowInfo info = new HoritontalScrollShowInfo();
		info.setGroup(getColumnValue(c,HoritontalScrollShowInfo.columns.groud_id.name(),"int"), 
				getColumnValue(c,HoritontalScrollShowInfo.columns.__index.name(),"int"));
		info.setImages(getColumnValue(c,HoritontalScrollShowInfo.columns.image_url.name(),"String"), 
				getColumnValue(c,HoritontalScrollShowInfo.columns.image_local_path.name(),"String"), 
				getColumnValue(c,HoritontalScrollShowInfo.columns.link_url.name(),"String"), 
				getColumnValue(c,HoritontalScrollShowInfo.columns.is_init_image.name(),"int"));
		info.setServerIdAndName(getColumnValue(c,HoritontalScrollShowInfo.columns.id_on_server.name(),"String"), 
				getColumnValue(c,HoritontalScrollShowInfo.columns.name.name(),"String"));
		info.setTimeRange(getColumnValue(c,HoritontalScrollShowInfo.columns.s_time.name(),"long"), 
				getColumnValue(c,HoritontalScrollShowInfo.columns.e_time.name(),"long"), 
				getColumnValue(c,HoritontalScrollShowInfo.columns.is_valid.name(),"int"));
		return info;
	}

	// Reads a column as the type named by the last argument: "int", "String" or "long"
	public <T> T getColumnValue(Cursor c, String columnName, String T) {
		Object ret = null;
		// Looks the column index up by name on every call, then boxes the value and casts it
		// unchecked to T. The type name must therefore match the receiving type, and any other
		// type name returns null.
		if(T.equals("int")){
			ret = c.getInt(c.getColumnIndex(columnName));
		}else if(T.equals("String")){
			ret = c.getString(c.getColumnIndex(columnName));
		}else if(T.equals("long")){
			ret = c.getLong(c.getColumnIndex(columnName));
		}
		return (T) ret;
	}
	
}
