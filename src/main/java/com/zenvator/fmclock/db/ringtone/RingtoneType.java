/*
 * Holds one row of the ringtone category table and turns it into ContentValues for inserts.
 * Columns supplies the column names that RingtoneDao uses to create, fill and read that table.
 */
package com.zenvator.fmclock.db.ringtone;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class RingtoneType {
	/**
	 * -1 and null mark a field as unset. toContentValues leaves unset fields out, so an id of -1
	 * lets AUTOINCREMENT choose the key.
	 */
	public int id = -1;
	public int typeId = -1;
	public String name = null;
	public long addTime = -1;
	public String idOnServer = null;
	public int orderType = -1;
	public List<RingtoneInfo> ringtones = null;
	public String extra1, extra2, extra3, extra4, extra5;

	/**
	 * Only true creates the ringtones list; RingtoneDao passes false, which leaves it null.
	 */
	public RingtoneType(boolean showRingtone) {
		if (showRingtone) {
			ringtones = new ArrayList<RingtoneInfo>();
		}
	}

	/**
	 * Required columns are omitted when unset, so inserting a type whose typeId, name, addTime,
	 * idOnServer or orderType is unset breaks a NOT NULL constraint and the insert fails.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		if (id != -1) {
			values.put(Columns.idColumn, id);
		}
		if (typeId != -1) {
			values.put(Columns.typeIdColumn, typeId);
		}
		if (name != null) {
			values.put(Columns.nameColumn, name);
		}
		if (addTime != -1) {
			values.put(Columns.addTimeColumn, addTime);
		}
		if (idOnServer != null) {
			values.put(Columns.idOnServerColumn, idOnServer);
		}
		if (orderType != -1) {
			values.put(Columns.orderTypeColumn, orderType);
		}
		if (extra1 != null) {
			values.put(Columns.other1Column, extra1);
		}
		if (extra2 != null) {
			values.put(Columns.other2Column, extra2);
		}
		if (extra3 != null) {
			values.put(Columns.other3Column, extra3);
		}
		if (extra4 != null) {
			values.put(Columns.other4Column, extra4);
		}
		if (extra5 != null) {
			values.put(Columns.other5Column, extra5);
		}
		return values;
	}
	
	
	public static class Columns{
		public static String idColumn = "id";
		public static String typeIdColumn = "type_id";
		public static String nameColumn = "name";
		public static String addTimeColumn = "add_time";
		public static String idOnServerColumn = "id_on_server";
		public static String orderTypeColumn = "order_type";
		public static String other1Column = "other1";
		public static String other2Column = "other2";
		public static String other3Column = "other3";
		public static String other4Column = "other4";
		public static String other5Column = "other5";
	}
}
