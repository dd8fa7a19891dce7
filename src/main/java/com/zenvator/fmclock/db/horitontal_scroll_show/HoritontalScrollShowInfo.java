/*
 * Holds one row of the horizontal-scroll-show table as public fields and converts it to
 * ContentValues for SQLite, to and from an Android Parcel, and to a short debug string. Unset
 * fields carry a sentinel, -1 for numbers and null for strings, and toContentValues skips any
 * field still at its sentinel. ScrollShowDao fills instances through the four grouped setters.
 */
package com.zenvator.fmclock.db.horitontal_scroll_show;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class HoritontalScrollShowInfo implements Parcelable{

	/**
	 * Each constant's name() is used as the SQL column name, so renaming a constant renames the
	 * column.
	 */
	public static enum columns {
		id,
		id_on_server,
		name,
		image_url,
		link_url,
		s_time,
		e_time,
		is_valid,
		image_local_path,
		is_init_image,
		groud_id,
		__index
	}
	
	/**
	 * While left at -1, id is omitted on insert, so the AUTOINCREMENT key is assigned by the
	 * database.
	 */
	public int rowId = -1;
	public String idOnServer = null;
	public String name = null;
	public String imageUrl = null;
	public String linkUrl = null;
	public long startTime = -1;
	public long endTime = -1;
	public int valid = -1;
	public int initImage = -1;
	public int groupId = -1;
	public int index = -1;
	public String imageLocalPath = null;
	
	
	public HoritontalScrollShowInfo(){}
	
	/**
	 * Reads in exactly the order writeToParcel writes, because a Parcel has no field names, so
	 * both sides must change together.
	 */
	public HoritontalScrollShowInfo(Parcel in) {
		rowId = in.readInt();
		idOnServer = in.readString();
		name = in.readString();
		imageUrl = in.readString();
		linkUrl = in.readString();
		startTime = in.readLong();
		endTime = in.readLong();
		valid = in.readInt();
		initImage = in.readInt();
		groupId = in.readInt();
		index = in.readInt();
		imageLocalPath = in.readString();
	}
	
	/**
	 * Every column but id is NOT NULL in the table, so an insert needs all other fields set. A
	 * real value of -1, such as an endTime of -1, is dropped just like an unset one.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		if (rowId != -1) {
			cv.put(columns.id.name(), rowId);
		}
		
		if (name != null) {
			cv.put(columns.name.name(), name);
		}
		
		if (imageUrl != null) {
			cv.put(columns.image_url.name(), imageUrl);
		}	
		
		if (linkUrl != null) {
			cv.put(columns.link_url.name(), linkUrl);
		}	
		
		if (idOnServer != null) {
			cv.put(columns.id_on_server.name(), idOnServer);
		}	
		
		if (startTime != -1) {
			cv.put(columns.s_time.name(), startTime);
		}
		
		if (endTime != -1) {
			cv.put(columns.e_time.name(), endTime);
		}
		
		if (valid != -1) {
			cv.put(columns.is_valid.name(), valid);
		}
		
		if (imageLocalPath != null) {
			cv.put(columns.image_local_path.name(), imageLocalPath);
		}
		
		if (initImage != -1) {
			cv.put(columns.is_init_image.name(), initImage);
		}
		
		if (groupId != -1) {
			cv.put(columns.groud_id.name(), groupId);
		}
		
		if (index != -1) {
			cv.put(columns.__index.name(), index);
		}
		
		return cv;
	}
	
	
	public void setImages(String url, String localPath, String linkUrl, int imageType) {
		this.imageUrl = url;
		this.imageLocalPath = localPath;
		this.linkUrl = linkUrl;
		this.initImage = imageType;
	}
	
	public void setGroup(int groupId, int index) {
		this.groupId = groupId;
		this.index = index;
	}
	
	public void setServerIdAndName(String idOnServer, String name) {
		this.idOnServer = idOnServer;
		this.name = name;
	}
	
	public void setTimeRange(long startTime, long endTime, int valid) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.valid = valid;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(rowId);
		out.writeString(idOnServer);
		out.writeString(name);
		out.writeString(imageUrl);
		out.writeString(linkUrl);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeInt(valid);
		out.writeInt(initImage);
		out.writeInt(groupId);
		out.writeInt(index);
		out.writeString(imageLocalPath);
	}
	
	@Override
	public String toString() {
		// For example, id 5, group 0, index 1 and path card_1 print as 5,0,1,card_1.
		return rowId + "," + groupId + "," + index + "," + imageLocalPath;
	}
	
	public static final Parcelable.Creator<HoritontalScrollShowInfo> CREATOR = new InfoCreator();

}
