/*
 * Stores questions in contentComment and replies in contentResponce, and rebuilds the conversation
 * as one ordered list of CommentItem. createTables has to run first. The insert methods write
 * ContentComment or CommentResponce rows. loadComments joins the two tables in code through the
 * shared syncId, and deleteCommentsBySyncId removes questions. None of these methods catch
 * exceptions.
 */
package com.zenvator.fmclock.db.content_comment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.content_comment.CommentResponce.CommentResponceColumns;
import com.zenvator.fmclock.db.content_comment.ContentComment.ContentCommentColumns;

import java.util.ArrayList;
import java.util.List;

public class ContentCommentDao {
	
	/**
	 * Creates both tables in one call. The link between them is only the matching syncId column,
	 * with no foreign key.
	 */
	public static void createTables(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("contentComment").append(" ( ");
		sb.append(ContentCommentColumns.ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sb.append(ContentCommentColumns.CALL_ID).append(" INTEGER NOT NULL, ");
		sb.append(ContentCommentColumns.CONTENT).append(" nvarchar(500) NOT NULL, ");
		sb.append(ContentCommentColumns.SEND_DATE_TIME).append(" LONG NOT NULL, ");
		sb.append(ContentCommentColumns.SYNC_ID).append(" nvarchar(100) NOT NULL ); ");
		db.execSQL(sb.toString());
		
		// Clears the builder so the second statement can reuse it.
		sb.setLength(0);
		sb.append("CREATE TABLE ").append("contentResponce").append(" ( ");
		sb.append(CommentResponceColumns.ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sb.append(CommentResponceColumns.SID).append(" nvarchar(100) NOT NULL, ");
		sb.append(CommentResponceColumns.CONTENT).append(" nvarchar(500) NOT NULL, ");
		sb.append(CommentResponceColumns.RESPONCE_DATE_TIME).append(" LONG NOT NULL, ");
		sb.append(CommentResponceColumns.SYNC_ID).append(" nvarchar(100) NOT NULL , ");
		sb.append(CommentResponceColumns.AUTHOR).append(" nvarchar(30) NOT NULL ); ");
		db.execSQL(sb.toString());
	}
	
	/**
	 * The row id returned by db.insert is dropped, so a failed insert, such as one with an unset
	 * NOT NULL field, goes unnoticed by the caller.
	 */
	public static void insertComment(ContentComment model , Context context){
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		db.insert("contentComment", null, model.toContentValues());
	}
	
	public static void insertResponse(CommentResponce model , Context context){
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		db.insert("contentResponce", null, model.toContentValues());
	}
	
	/**
	 * Questions come newest first by sendDateTime, and each is followed at once by its own
	 * replies, also newest first. For example, a question sent at time 1000 with two replies
	 * yields the question (sequence 0), then the replies with sequences 1001 and 1002. The
	 * question author is always the default asker string resource.
	 */
	public static List<CommentItem> loadComments(Context context){
		List<CommentItem> list = new ArrayList<CommentItem>();
		SQLiteDatabase db = null;
		try{
			db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		}catch(Exception e){
			db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
		}
		StringBuilder sb = new StringBuilder(100);
		sb.append(ContentCommentColumns.SEND_DATE_TIME).append(" desc");
		Cursor cursor = db.query("contentComment", null, null, null, null, null, sb.toString());
		while (cursor.moveToNext()) {
			CommentItem question = new CommentItem();
			question.setType((short) 1); // 提问
			question.setAuthor(context.getResources().getString(R.string.content_comment_default_asker));
			question.setContent(cursor.getString(cursor.getColumnIndex(ContentCommentColumns.CONTENT)));
			question.setSyncId(cursor.getString(cursor.getColumnIndex(ContentCommentColumns.SYNC_ID)));
			question.setTime(cursor.getLong(cursor.getColumnIndex(ContentCommentColumns.SEND_DATE_TIME)));
			question.setSequence(0);
			list.add(question);
			
			// The builder is reused. The selection is copied to a String before it is cleared
			// again for the order clause.
			sb.setLength(0);
			sb.append(CommentResponceColumns.SYNC_ID).append("= ? ");
			String selection = sb.toString();
			sb.setLength(0);
			sb.append(CommentResponceColumns.RESPONCE_DATE_TIME).append(" desc");
			Cursor responceCursor = db.query("contentResponce", null, selection , 
					new String[]{question.getSyncId()} ,null, null,
					sb.toString()
					);
			// Counts the replies to this question, giving each reply its sequence offset.
			int i = 0 ;
			while(responceCursor.moveToNext()){
				i++;
				CommentItem reponce = new CommentItem();
				reponce.setType((short) 2); // 回复
				reponce.setAuthor(responceCursor.getString(responceCursor.getColumnIndex(CommentResponceColumns.AUTHOR)));
				reponce.setContent(responceCursor.getString(responceCursor.getColumnIndex(CommentResponceColumns.CONTENT)));
				reponce.setSyncId(responceCursor.getString(responceCursor.getColumnIndex(CommentResponceColumns.SYNC_ID)));
				reponce.setTime(responceCursor.getLong(responceCursor.getColumnIndex(CommentResponceColumns.RESPONCE_DATE_TIME)));
				reponce.setSequence(question.getTime()+i);
				list.add(reponce);
			}
			// Each reply cursor is closed inside the loop, so only one is open per question.
			responceCursor.close();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Deletes only contentComment rows whose syncId matches, one by one using the ids from the
	 * query. Replies in contentResponce with the same syncId are left in place.
	 */
	public static void deleteCommentsBySyncId(String syncId , Context context){
		SQLiteDatabase db = null;
		try{
			db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		}catch(Exception e){
			db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
		}
		int id = -1;
		Cursor cursor = db.query("contentComment", new String[]{ContentCommentColumns.ID}, ContentCommentColumns.SYNC_ID + "=?",
				new String[]{syncId}, null, null, null);
		while(cursor.moveToNext()){
			id = cursor.getInt(cursor.getColumnIndex(ContentCommentColumns.ID));
			db.delete("contentComment", ContentCommentColumns.ID+"=?", new String[]{String.valueOf(id)});
		}
		cursor.close();
	}
	
}
