/*
 * Defines a second table, groups, with the same columns and constraints as buddies. Both tables
 * take their column names from Buddy.Columns, so the two schemas stay in step with Buddy's field
 * mapping. createTable must run only while the table is absent, because a plain CREATE TABLE fails
 * if the table already exists.
 */
package com.zenvator.fmclock.db.buddy;

import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.db.buddy.Buddy.Columns;

public class GroupTable {

	public static final String TABLE_NAME = "groups";

	public static void createTable(final SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ");
		sql.append(Columns.columnId).append(
				" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sql.append(Columns.columnFmNumber).append("  INTEGER NOT NULL, ");
		sql.append(Columns.columnFlag).append("  INTEGER NOT NULL, ");
		sql.append(Columns.columnNickName).append("  nvarchar(30) NOT NULL, ");
		sql.append(Columns.columnRemark).append("  nvarchar(30) NOT NULL, ");
		sql.append(Columns.columnAvatar).append("  TEXT NOT NULL, ");
		sql.append(Columns.columnMinAvatar).append("  TEXT NOT NULL, ");
		sql.append(Columns.columnMembers).append("  TEXT NOT NULL, ");
		sql.append(Columns.columnOptTime).append("  LONG NOT NULL, ");
		sql.append(Columns.columnOwner).append("  INTEGER NOT NULL");
		sql.append(");");
		db.execSQL(sql.toString());
	}

}
