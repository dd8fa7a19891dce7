/*
 * One reply to a question, linked to it by a shared syncId. Its fields travel through a Parcel in
 * a fixed order and map onto contentResponce columns for insertion.
 */
package com.zenvator.fmclock.db.content_comment;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class CommentResponce implements Parcelable{
	
	public static class CommentResponceColumns {
		public static String ID = "id" ; //主键
		public static String SID = "sid"; //平台上的id
		public static String RESPONCE_DATE_TIME = "responceDateTime"; //回复的时间
		public static String CONTENT = "content" ; //回复的内容
		public static String SYNC_ID = "syncId" ; //和请求回复的提问内容相同的syncid，因此，该字段和提问内容表中的syncid相同
		public static String AUTHOR = "author" ; //回复的作者
	}
	/**
	 * -1 means unassigned, so toContentValues omits it and the AUTOINCREMENT column picks the
	 * value.
	 */
	public int id = -1; //主键 自动增长
	public String syncId = null ; //和之前发送的syncid相同，用作和提问的content进行一一对应
	public String sid = null ; //平台上id
	public String content = null; //回复的内容
	public long responceDateTime = -1 ; //回复的时间
	public String author = null; //回复的作者
	
	public CommentResponce(){}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (id, author, content, time, sid, syncId) must match the read order
		// in the Parcel constructor. Any mismatch shifts every later field.
		dest.writeInt(id);
		dest.writeString(author);
		dest.writeString(content);
		dest.writeLong(responceDateTime);
		dest.writeString(sid);
		dest.writeString(syncId);
	}
	
	public static final Parcelable.Creator<CommentResponce> CREATOR = new CommentResponceCreator();
	
	public CommentResponce(Parcel p){
		id = p.readInt();
		author = p.readString();
		content = p.readString();
		responceDateTime = p.readLong();
		sid = p.readString();
		syncId = p.readString();
	}
	
	/**
	 * Skips each field still at its -1 or null default. An unset object gives an empty
	 * ContentValues, not null. Because every contentResponce column but id is NOT NULL, a missing
	 * sid, content, time, syncId or author makes the insert fail.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		if (id != -1) {
			cv.put(CommentResponceColumns.ID, id);
		}
		if (sid != null) {
			cv.put(CommentResponceColumns.SID, sid);
		}
		if (responceDateTime != -1) {
			cv.put(CommentResponceColumns.RESPONCE_DATE_TIME, responceDateTime);
		}
		if (content != null) {
			cv.put(CommentResponceColumns.CONTENT, content);
		}
		if (syncId != null) {
			cv.put(CommentResponceColumns.SYNC_ID, syncId);
		}
		if (author != null) {
			cv.put(CommentResponceColumns.AUTHOR,author);
		}
		return cv;
	}
}
