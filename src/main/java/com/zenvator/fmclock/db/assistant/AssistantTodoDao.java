package com.zenvator.fmclock.db.assistant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AssistantTodoDao {
	
	/**
	 * Every column is NOT NULL, so inserted rows must carry all four value columns.
	 */
	public static void createTable(SQLiteDatabase db){
		StringBuffer createTableSql = new StringBuffer();
		createTableSql.append("create table ").append(AssistantTodo.tableName);
		createTableSql.append(" ( ").append(AssistantTodo.AssistantTodoColumns.columnId ).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		createTableSql.append(AssistantTodo.AssistantTodoColumns.columnPath).append(" TEXT NOT NULL, ");
		createTableSql.append(AssistantTodo.AssistantTodoColumns.columnTime).append(" LONG NOT NULL, ");
		createTableSql.append(AssistantTodo.AssistantTodoColumns.columnExpandable).append(" TEXT NOT NULL, ");
		createTableSql.append(AssistantTodo.AssistantTodoColumns.columnActive).append(" INTEGER NOT NULL);");
		db.execSQL(createTableSql.toString());
	}
	
	public long insert(Context context, AssistantTodo todo){
		ContentValues values = todo.toContentValues();
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(AssistantTodo.tableName, null, values);
	}
	
	public AssistantTodo queryActive(Context context){
		SQLiteDatabase db =AppDatabaseHelper.getInstance(context).getReadableDatabase();
		AssistantTodo ret = null;
		Cursor c = db.query(
				AssistantTodo.tableName,
				null,
				AssistantTodo.AssistantTodoColumns.columnActive+" =?", new String[]{"1"},
				null,
				null,
				AssistantTodo.AssistantTodoColumns.columnTime,
				"1");
		// With limit 1 this loop runs at most once.
		while(c.moveToNext()){
			ret = new AssistantTodo();
			ret.todoId = c.getInt(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnId));
			ret.active = c.getInt(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnActive));
			ret.expandableColumn = c.getString(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnExpandable));
			ret.path = c.getString(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnPath));
			ret.alarmTime = c.getLong(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnTime));
		}
		c.close();
		
		if(ret!=null){
		DebugLog.log(null, ret.toString(), this.getClass());
		}else{
			DebugLog.log(null, "ret istance of AssistantTodo is null", this.getClass());
		}
		return ret;
		
		
	}

	/**根据页号和页大小返回一个AssistantTodo列表
	 */
	public List<AssistantTodo> queryPage(Context context,int pageNo, int pageSize){
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		List<AssistantTodo> ret = new ArrayList<AssistantTodo>();
		StringBuffer sql = new StringBuffer(8);
		sql.append("select * from ").append(AssistantTodo.tableName).append(" order by ");
		sql.append(AssistantTodo.AssistantTodoColumns.columnId).append(" desc limit ").append(pageSize);
		// pageNo is counted from 1. For example, pageNo 3 with pageSize 10 gives LIMIT 10 OFFSET
		// 20, which is rows 21 to 30 with the highest id first.
		sql.append(" Offset ").append((pageNo-1)*pageSize) ;
		Cursor c = db.rawQuery(sql.toString(), null);
		while(c.moveToNext()){
			AssistantTodo todo = new AssistantTodo();
			todo.todoId = c.getInt(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnId));
			todo.active = c.getInt(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnActive));
			todo.expandableColumn = c.getString(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnExpandable));
			todo.path = c.getString(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnPath));
			todo.alarmTime = c.getLong(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnTime));
			ret.add(todo);
		}
		c.close();
		return ret;
	}
	
	/**根据 指定的闹钟时间判断是否存在该时间的闹钟
	 */
	public boolean existsByTime(Context context,long timeInMillis) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(AssistantTodo.tableName).append(" where ");
		// The time is appended as a number literal, so it only matches rows whose time is exactly
		// this value.
		sql.append(AssistantTodo.AssistantTodoColumns.columnTime).append("=").append(timeInMillis);
		Cursor c = db.rawQuery(sql.toString(),null);
		int  todoId =-1;
		while(c.moveToNext()){
			todoId = c.getInt(c.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnId));
		}
		c.close();
		// true when at least one row has this exact time.
		return todoId!=-1;
	}
	
	/**
	 * Sorts by time descending, unlike queryPage, which sorts by id. The limit string "offset ,
	 * count" uses SQLite's LIMIT a, b form: page 2 of size 10 becomes "10 , 10". The caller must
	 * close the returned cursor.
	 */
	public Cursor queryPageCursor(Context context,int pageNo, int pageSize){
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		Cursor c = db.query(AssistantTodo.tableName,
				null, 
				null, 
				null, 
				null, 
				null, 
				AssistantTodo.AssistantTodoColumns.columnTime+" desc", 
				(pageNo-1)*pageSize+" , "+pageSize);
			return c;
	}
	
	/**
	 * 根据id字段 ，将active值置为0
	 */
	public boolean deactivate(Context context, int id){
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(AssistantTodo.AssistantTodoColumns.columnActive, 0);
		// The "id" literal matches AssistantTodoColumns.columnId. The method returns true only if
		// a row with that id was updated.
		int ret = db.update(AssistantTodo.tableName, cv, "id=?", new String[]{String.valueOf(id)});
		DebugLog.log(null, " unactiveAssistantTodo: "+ret+" id: "+id, getClass());
		return ret>0;
	}
	
	public boolean deleteById(Context context,int id){
		boolean ret  = false;
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(AssistantTodo.AssistantTodoColumns.columnActive, 0);
		//删除记录
		int ir = db.delete(AssistantTodo.tableName, AssistantTodo.AssistantTodoColumns.columnId+"=?", new String[]{String.valueOf(id)});
		// true when a row with that id was removed.
		ret = ir>0;
		return ret;
	}
	
}
