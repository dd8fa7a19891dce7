/*
 * One question sent from the app, tied by syncId to the replies stored as CommentResponce. It
 * moves through a Parcel in a fixed field order and maps onto the contentComment table's columns.
 * id, sendDateTime and the strings start at -1 or null, meaning unset.
 */
package com.zenvator.fmclock.db.content_comment;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class ContentComment implements Parcelable {

	public static class ContentCommentColumns {
		public static String ID = "id"; // 主键 自动增长
		public static String CALL_ID = "callId"; // 平台上id
		public static String SEND_DATE_TIME = "sendDateTime"; // 发送的时间
		public static String CONTENT = "content"; // 发送的内容
		public static String SYNC_ID = "syncId"; // 每一次输入输出的sync id都不一样
	}

	/**
	 * -1 leaves the key to the table's AUTOINCREMENT on insert.
	 */
	public int id = -1; // 主键，自动增长
	public String callId = null; // 平台上id
	public long sendDateTime = -1; // 发送的时间
	public String content = null; // 发送的内容
	public String syncId = null; // 每一次输入输出的sync id都不一样

	public ContentComment() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, callId, sendDateTime, content, syncId) must stay the same as the
		// reads in the Parcel constructor.
		dest.writeInt(id);
		dest.writeString(callId);
		dest.writeLong(sendDateTime);
		dest.writeString(content);
		dest.writeString(syncId);
	}

	public static final Parcelable.Creator<ContentComment> CREATOR = new ContentCommentCreator();

	public ContentComment(Parcel p) {
		id = p.readInt();
		callId = p.readString();
		sendDateTime = p.readLong();
		content = p.readString();
		syncId = p.readString();
	}

	/**
	 * Adds only the fields that are set and never returns null. callId, content, sendDateTime and
	 * syncId are NOT NULL columns, so leaving any of them unset makes the insert fail.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		if (id != -1) {
			cv.put(ContentCommentColumns.ID, id);
		}
		if (callId != null) {
			cv.put(ContentCommentColumns.CALL_ID, callId);
		}
		if (sendDateTime != -1) {
			cv.put(ContentCommentColumns.SEND_DATE_TIME, sendDateTime);
		}
		if (content != null) {
			cv.put(ContentCommentColumns.CONTENT, content);
		}
		if (syncId != null) {
			cv.put(ContentCommentColumns.SYNC_ID, syncId);
		}
		return cv;
	}
}
