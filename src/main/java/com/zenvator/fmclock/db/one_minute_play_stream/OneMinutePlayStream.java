/*
 * Holds one row of the ONE_MINUTE_PLAY_STREAM table as public fields and converts it either into
 * ContentValues for SQLite writes or into a ContentInfo item for playback. Fields left at their -1
 * or null defaults act as "unset" markers, so the same object serves both inserts and partial
 * updates.
 */
package com.zenvator.fmclock.db.one_minute_play_stream;

import android.content.ContentValues;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.content.ContentInfo;

public class OneMinutePlayStream {
	/**
	 * The DAO prepends this to max(id) + 1 to build uid; for example, a largest id of 4 gives
	 * "t_5".
	 */
	public static String uidPrefix = "t_";
	public static String uidPrefixUpper = "T";
	public static String tableName = "ONE_MINUTE_PLAY_STREAM";

	public static enum columns {
		id, tags, createTime, name, fmid, uid,tempAlarmId;
	}

	public int dbId = -1;

	public String tags = null;
	public long createTime = -1L;
	public String name = null;
	public int fmid = -1;
	public String uid = null;
	public long tempAlarmId = -1L;
	public boolean active = false;

	/**
	 * Any column still at its -1 or null default is left out, so with dbId at -1 the id column is
	 * omitted and SQLite assigns it; active has no column and is never written.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		if (dbId != -1) {
			cv.put(columns.id.toString(), dbId);
		}

		if (tags != null) {
			cv.put(columns.tags.toString(), tags);
		}

		if (createTime != -1L) {
			cv.put(columns.createTime.toString(), createTime);
		}

		if (name != null) {
			cv.put(columns.name.toString(), name);
		}

		if (fmid != -1) {
			cv.put(columns.fmid.toString(), fmid);
		}
	
		if (uid != null) {
			cv.put(columns.uid.toString(), uid);
		}
		
		if (tempAlarmId != -1L) {
			cv.put(columns.tempAlarmId.toString(), tempAlarmId);
		}

		return cv;
	}
	
	public ContentInfo toPlayItem(){
		ContentInfo conni = new ContentInfo();
		// Both URLs append tags as the cid query value. url below copies alarmUri, so it must be
		// set after this line.
		conni.alarmUri = ServerUrls.playUrl + "?cid=" + tags;
		conni.cacheUri = ServerUrls.tryPlayUrl + "?cid=" + tags;
		conni.contentType = 1;
		conni.id = uid;
		conni.name = name;
		conni.url = conni.alarmUri;
		
		return conni;
	}
}
