/*
 * Reads and writes Buddy rows in the buddies table of the database opened through the
 * AppDatabaseHelper singleton. createTable defines the schema, and the table must exist before any
 * other method runs. Each query maps cursor rows to Buddy objects or string arrays by looking up
 * column names from Buddy.Columns, then closes its cursor. The queries treat flag 1 and 2 as
 * accepted friends or groups and flag 3 as pending. Only findByFlags, saveBuddy, isFriend and
 * getBuddyByFmNumber filter by owner; the other lookups match on fmNumber or id alone.
 */
package com.zenvator.fmclock.db.buddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.buddy.Buddy.Columns;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于存放好友信息
 * 
 */
public class BuddyDao {

	public static final String TABLE_NAME = "buddies";

	
	
	/**
	 * Every column is NOT NULL, so an insert must supply all columns except id, which
	 * AUTOINCREMENT assigns when it is omitted.
	 */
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
	
	/**
	 * 根据buddy的flag获得当前用户的buddy列表
	 * 
	 * @param flags
	 *            为空时查询1、2、3、4
	 */
	public List<Buddy> findByFlags(Context context, String... flags) {
		List<Buddy> buddyList = new ArrayList<Buddy>();
		SQLiteDatabase db = null;
		// Falls back to a readable database when opening for writing throws, so the read can still
		// go ahead.
		try{
			db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		}catch(Exception e){
			db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
		}
		
		StringBuilder whereClause = new StringBuilder(); 
		//默认
		if(flags.length == 0){
			flags = new String[]{"1","2","3","4"};
		}

    	// Builds one placeholder per flag. For example, flags {"1","2"} give "(flag=? or flag=?)".
    	// The flags array is then passed as the bind arguments in the same order.
    	whereClause.append("(");
        for(int i = 0; i < flags.length; ++i) {
            if(i != 0){
            	whereClause.append(" or ");
            }
            whereClause.append(Columns.columnFlag).append("=?");
        }
        whereClause.append(")");
        // The owner id is appended as literal text rather than bound. When no USERID is stored, 0
        // is used, which matches only rows whose owner is 0.
        whereClause.append(" and ").append(Columns.columnOwner).append("=").append(UserInfoUtil
				.loadUserInfo(context).get("USERID") == null ? "0": (String) UserInfoUtil
				.loadUserInfo(context).get("USERID"));
        
        
		Cursor cursor = db.query(TABLE_NAME, null, whereClause.toString(), flags, null, null, null);
		// Reads each column by name, so the mapping does not depend on column order; status and
		// extraFlag keep their defaults.
		while(cursor.moveToNext()) {
			Buddy buddy = new Buddy();
			buddy.id = cursor.getInt(cursor.getColumnIndex(Columns.columnId));
			buddy.flag = cursor.getInt(cursor.getColumnIndex(Columns.columnFlag));
			buddy.fmNumber = cursor.getInt(cursor.getColumnIndex(Columns.columnFmNumber));
			buddy.nickName = cursor.getString(cursor.getColumnIndex(Columns.columnNickName));
			buddy.remark = cursor.getString(cursor.getColumnIndex(Columns.columnRemark));
			buddy.avatar = cursor.getString(cursor.getColumnIndex(Columns.columnAvatar));
			buddy.minAvatar = cursor.getString(cursor.getColumnIndex(Columns.columnMinAvatar));
			buddy.members = cursor.getString(cursor.getColumnIndex(Columns.columnMembers));
			buddy.time = cursor.getLong(cursor.getColumnIndex(Columns.columnOptTime));
			buddy.owner = cursor.getInt(cursor.getColumnIndex(Columns.columnOwner));
			buddyList.add(buddy);
		}
		cursor.close();
		
		return buddyList;
	}

	/**
	 * 获取fm号对应的好友和群信息
	 * 
	 * @param fmNumber
	 */
	public List<Buddy> listByFmNumber(Context context, int fmNumber) {
		List<Buddy> buddyList = new ArrayList<Buddy>();
		SQLiteDatabase db;
		try {
			db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		} catch (Exception e) {
			db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
		}
		// Matches rows with this fmNumber and flag 1 or 2, for any owner; the number is placed
		// directly into the SQL text.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ Columns.columnFmNumber + " = '" + fmNumber + "'" + " and ("
				+ Columns.columnFlag +" = '2' or " + Columns.columnFlag +" = '1' )",
				null);
		while (cursor.moveToNext()) {
			Buddy buddy = new Buddy();
			buddy.id = cursor.getInt(cursor.getColumnIndex(Columns.columnId));
			buddy.flag = cursor.getInt(cursor.getColumnIndex(Columns.columnFlag));
			buddy.fmNumber = cursor.getInt(cursor
					.getColumnIndex(Columns.columnFmNumber));
			buddy.nickName = cursor.getString(cursor
					.getColumnIndex(Columns.columnNickName));
			buddy.remark = cursor.getString(cursor
					.getColumnIndex(Columns.columnRemark));
			buddy.avatar = cursor.getString(cursor
					.getColumnIndex(Columns.columnAvatar));
			buddy.minAvatar = cursor.getString(cursor
					.getColumnIndex(Columns.columnMinAvatar));
			buddy.members = cursor.getString(cursor
					.getColumnIndex(Columns.columnMembers));
			buddy.time = cursor.getLong(cursor
					.getColumnIndex(Columns.columnOptTime));
			buddy.owner = cursor.getInt(cursor
					.getColumnIndex(Columns.columnOwner));
			buddyList.add(buddy);
		}
		cursor.close();

        // Uses Buddy.compareTo, which sorts by the first character of the remark, the nickName or
        // the fmNumber.
        Collections.sort(buddyList);
		return buddyList;
	}
	
	/**
	 * 获得待接受信息
	 * 
	 * @param fmNumber
	 */
	public ArrayList<Buddy> listPendingByFmNumber(Context context, int fmNumber) {
		ArrayList<Buddy> buddyList = new ArrayList<Buddy>();
		SQLiteDatabase db;
		try {
			db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		} catch (Exception e) {
			db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
		}
		// Same mapping and sorting as listByFmNumber, but only for rows with flag 3.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ Columns.columnFmNumber + " = '" + fmNumber + "'"
				+ " and flag = '3'", null);
		while (cursor.moveToNext()) {
			Buddy buddy = new Buddy();
			buddy.id = cursor.getInt(cursor.getColumnIndex(Columns.columnId));
			buddy.flag = cursor.getInt(cursor.getColumnIndex(Columns.columnFlag));
			buddy.fmNumber = cursor.getInt(cursor
					.getColumnIndex(Columns.columnFmNumber));
			buddy.nickName = cursor.getString(cursor
					.getColumnIndex(Columns.columnNickName));
			buddy.remark = cursor.getString(cursor
					.getColumnIndex(Columns.columnRemark));
			buddy.avatar = cursor.getString(cursor
					.getColumnIndex(Columns.columnAvatar));
			buddy.minAvatar = cursor.getString(cursor
					.getColumnIndex(Columns.columnMinAvatar));
			buddy.members = cursor.getString(cursor
					.getColumnIndex(Columns.columnMembers));
			buddy.time = cursor.getLong(cursor
					.getColumnIndex(Columns.columnOptTime));
			buddy.owner = cursor.getInt(cursor
					.getColumnIndex(Columns.columnOwner));
			buddyList.add(buddy);
		}
		cursor.close();
        Collections.sort(buddyList);
		return buddyList;
	}


	/**
	 * 向数据库中保存基本信息
	 * 
	 * @param context
	 *            上下文
	 * @param buddy
	 *            待插入的对象
	 * @return 1表示成功 0表示失败
	 */
	public long saveBuddy(Context context, Buddy buddy) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			int flag = -1;
			int id = -1;
			// Looks for an existing row with the same fmNumber, owner and members, each bound as
			// its string form.
			cursor	= db.query(TABLE_NAME, new String[]{Columns.columnId,Columns.columnFlag}, Columns.columnFmNumber
					+ " = ? and " + Columns.columnOwner + " = ?  and "
					+ Columns.columnMembers + " = ? ", new String[]{
					buddy.fmNumber+"", buddy.owner+"", buddy.members+""}, null, null, null, null);
			
			// If several rows match, the last one read supplies id and flag.
			while(cursor.moveToNext()){
				id = cursor.getInt(cursor.getColumnIndex(Columns.columnId));
				flag = cursor.getInt(cursor.getColumnIndex(Columns.columnFlag));
			}
			// With no match, the whole Buddy is inserted. With a match whose stored flag is 0 or
			// 3, only the flag is overwritten with buddy.flag; for example, a stored 3 becomes 1.
			// A match with any other flag leaves the row unchanged.
			if(id == -1){
				db.insert(TABLE_NAME, null, buddy.toContentValues());
			}else if(id != -1 && (flag == 0 || flag ==3) ){
				ContentValues c = new ContentValues();
				c.put(Columns.columnFlag, buddy.flag);
				updateById(context, id, c);
			}
			
		} catch (Exception e) {
			// Any exception gives 0. Every other path returns 1, including a match that was left
			// unchanged.
			return 0;
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return 1;
	}

	/**
	 * 根据id删除数据
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            删除对象的id
	 */
	public boolean deleteById(Context context, int id) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
				.getWritableDatabase();
		String whereClause = Columns.columnId + "=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		// True when at least one row was removed; an unknown id gives false.
		return db.delete(TABLE_NAME, whereClause, whereArgs) > 0;
	}

	/**
	 * 根据id修改表中的某一项数据
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            待修改对象的id
	 * @param c
	 *            修改的内容
	 */
	public boolean updateById(Context context, int id, ContentValues c) {
		ContentValues values = c;
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
				.getWritableDatabase();
		String selection = Columns.columnId + "=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		// True when at least one row changed. Only the columns present in c are written.
		return db.update(TABLE_NAME, values, selection, selectionArgs) > 0;
	}

	/**
	 * 根据fmNUmber修改表中的某一项数据
	 * 
	 * @param context
	 *            上下文
	 * @param fmNumber
	 *            待修改对象的fm号
	 * @param c
	 *            修改的内容
	 */
	public boolean updateByFmNumber(Context context, int fmNumber,
			ContentValues c) {
		int id = -1;
		Cursor cursor = null;
		try{
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
			.getWritableDatabase();
			String selection = Columns.columnFmNumber + "=?";
			String[] selectionArgs = new String[] { String.valueOf(fmNumber) };
			// Matches on fmNumber for any owner. When several rows share it, only the id read last
			// is updated.
			cursor = db.query(TABLE_NAME, new String[]{Columns.columnId}, selection, selectionArgs, null, null, null);

	        while(cursor.moveToNext()){
	        	id = cursor.getInt(cursor.getColumnIndex(Columns.columnId));
	        }
	        
	        if(id != -1){
	        	String whereClause = ""+Columns.columnId + "=?";
				String[] whereArgs = new String[]{String.valueOf(id)};

	        	int num = db.update(TABLE_NAME, c, whereClause, whereArgs);
	        	return num > 0 ? true : false;
	        	
	        }
		}catch(Exception e){
			return false;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
    
		// Reached when no row has this fmNumber.
		return false;
	}
	

	/**
	 * 获得对象的昵称和小图标
	 * 
	 * @param context
	 * @param fmNumber
	 * @return String[0]为小图标的绝对路径，String[1]为昵称，String[2]为状态，1表示存在，0表示不存在
	 */
	public String[] getNonPendingInfo(Context context, int fmNumber) {
		
		String columns[] = {Columns.columnMinAvatar, Columns.columnNickName, Columns.columnRemark };
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
				.getWritableDatabase();
		// flag <> 3 excludes pending rows, so friend, group and any other flag values are all
		// included.
		String selection = Columns.columnFmNumber + "=? and "+Columns.columnFlag+" <> ?";
		String[] selectionArgs = new String[] { fmNumber + "", "3"};
		Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs,
				null, null, null);

		String status = "0";
		String minAvatar = "";
		String nickName = "";
		// When several rows match, the last one wins. status becomes "1" as soon as any row
		// exists.
		while (cursor.moveToNext()) {
			status = "1";
			minAvatar = cursor.getString(cursor.getColumnIndex(Columns.columnMinAvatar));
			// The remark is preferred; an empty remark falls back to nickName.
			nickName = cursor.getString(cursor.getColumnIndex(Columns.columnRemark));
			if(nickName.equals("")){
				nickName = cursor.getString(cursor.getColumnIndex(Columns.columnNickName));
			}
		}
		cursor.close();

		// When both names are empty, the fmNumber text is used, so 123 gives "123". With no
		// matching row, minAvatar is "" and status is "0".
		return new String[]{minAvatar, nickName.equals("") ? fmNumber+"" : nickName, status};
	}
	
	/**
	 * 获得待接收信息中该好友的信息
	 * 
	 * @param context
	 * @param fmNumber
	 * @return String[0]为小图标的绝对路径，String[1]为昵称，String[2]为状态，1表示存在，0表示不存在
	 */
	public String[] getPendingInfo(Context context, int fmNumber) {
		
		String columns[] = {Columns.columnMinAvatar, Columns.columnNickName, Columns.columnRemark };
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
				.getWritableDatabase();
		// Same result layout as getNonPendingInfo, restricted to rows with flag 3.
		String selection = Columns.columnFmNumber + "=? and "+Columns.columnFlag+" =?";
		String[] selectionArgs = new String[] { fmNumber + "", "3"};
		Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs,
				null, null, null);

		String status = "0";
		String minAvatar = "";
		String nickName = "";
		while (cursor.moveToNext()) {
			status = "1";
			minAvatar = cursor.getString(cursor.getColumnIndex(Columns.columnMinAvatar));
			nickName = cursor.getString(cursor.getColumnIndex(Columns.columnRemark));
			if(nickName.equals("")){
				nickName = cursor.getString(cursor.getColumnIndex(Columns.columnNickName));
			}
		}
		cursor.close();

		return new String[]{minAvatar, nickName.equals("") ? fmNumber+"" : nickName, status};
	}
	
	/**
	 * 当前用户和对应用户之间是否是好友关系
	 * 
	 * @param userId
	 * @param fmNumber
	 * @param c
	 */
	public boolean isFriend(String userId, String fmNumber, Context c) {
		
		SQLiteDatabase db = null;
		try{
			db = AppDatabaseHelper.getInstance(c).getWritableDatabase();
		}catch (Exception e) {
			db = AppDatabaseHelper.getInstance(c).getReadableDatabase();
		}
		int _id = -1;
		// Counts only flag 1 or 2 rows for this owner and fmNumber; both values are bound exactly
		// as passed in.
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { Columns.columnId },
				Columns.columnOwner + "=? and " + Columns.columnFmNumber
						+ "=? and " + Columns.columnFlag + " in (1,2)",
				new String[] { userId, fmNumber }, null, null, null);

		while (cursor.moveToNext()) {

			_id = cursor.getInt(cursor.getColumnIndex(Columns.columnId));
		}
		cursor.close();

		// AUTOINCREMENT ids start at 1, so any matching row makes _id positive.
		return _id > 0 ? true : false;
	}


	/**
	 * 获取好友的详细信息
	 * 
	 * @param fmNumber
	 */
	public Buddy getBuddyByFmNumber(Context context, int fmNumber) {
		// The current user's id, taken from stored user info, limits the lookup to rows this user
		// owns.
		String userId = (String) UserInfoUtil
				.loadUserInfo(context).get("USERID");
		// Returned as is when nothing matches, so callers get id -1 and the other sentinel values
		// rather than null.
		Buddy buddy = new Buddy();
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context)
				.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, Columns.columnFmNumber
				+ "= ? and " + Columns.columnOwner + " = ?", new String[] {
				fmNumber + "", userId }, null, null, null);
		// When several rows match, the fields of the last one read remain.
		while (cursor.moveToNext()) {
			buddy.id = cursor.getInt(cursor.getColumnIndex(Columns.columnId));
			buddy.flag = cursor.getInt(cursor.getColumnIndex(Columns.columnFlag));
			buddy.fmNumber = cursor.getInt(cursor
					.getColumnIndex(Columns.columnFmNumber));
			buddy.nickName = cursor.getString(cursor
					.getColumnIndex(Columns.columnNickName));
			buddy.remark = cursor.getString(cursor
					.getColumnIndex(Columns.columnRemark));
			buddy.avatar = cursor.getString(cursor
					.getColumnIndex(Columns.columnAvatar));
			buddy.minAvatar = cursor.getString(cursor
					.getColumnIndex(Columns.columnMinAvatar));
			buddy.members = cursor.getString(cursor
					.getColumnIndex(Columns.columnMembers));
			buddy.time = cursor.getLong(cursor
					.getColumnIndex(Columns.columnOptTime));
			buddy.owner = cursor.getInt(cursor
					.getColumnIndex(Columns.columnOwner));
		}
		cursor.close();

		return buddy;
	}

}
