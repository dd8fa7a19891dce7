/*
 * Holds one row of the ring download table as public fields and carries it in two forms.
 * toContentValues turns it into the column map that RingtoneDownDao inserts and updates with. The
 * Parcelable methods write and read every field in a fixed order for passing the object between
 * Android components. The -1 and null defaults act as an unset mark: toContentValues leaves those
 * fields out, so a record built from a fresh object writes only the fields a caller assigned.
 */
package com.zenvator.fmclock.db.ringtonedown;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存音铃下载信息的表字段类
 * 
 */
public class RingtoneDownInfo implements Parcelable {
	/**
	 * 数据库内的自增主键
	 */
	public int dbId = -1;
	/**
	 * 远端数据库内的主键
	 */
	public String remoteId = null;
	/**
	 * 远端uuid
	 */
	public String remoteUuid = null;
	/**
	 * 音铃名子
	 */
	public String name = null;
	/**
	 * 音铃类型
	 */
	public int type = -1;
	/**
	 * 是否已经下载到本地
	 */
	public int isAlreadyIn = -1;
	/**
	 * 下载到本地的路径
	 */
	public String path = null;
	/**
	 * 上层分享Id
	 */
	public String shareId = null;
	/**
	 * 获取方式
	 */
	public int obtainType = -1;
	/**
	 * 获取的时间
	 */
	public long obtainTime = -1;
	/**
	 * 备用字段1
	 */
	public String other1 = null;
	/**
	 * 备用字段2
	 */
	public String other2 = null;
	/**
	 * 备用字段3
	 */
	public String other3 = null;
	/**
	 * 备用字段4
	 */
	public String other4 = null;
	/**
	 * 备用字段5
	 */
	public String other5 = null;

	/**
	 * Maps to the url column, which accepts NULL like the other_ columns.
	 */
	public String url = null;

	/**
	 * 数据库字段常量名
	 */
	public static class Columns {
		/**
		 * These names are used both by RingtoneDownDao.createTable and by every query and write,
		 * so renaming one here leaves an existing table with the old name and lookups under the
		 * new name fail.
		 */
		public static String id = "id";
		public static String remoteId = "r_id";
		public static String remoteUuid = "r_uuid";
		public static String name = "name";
		public static String type = "type";
		public static String isAlreadyIn = "is_already_in";
		public static String path = "path";
		public static String shareId = "share_id";
		public static String obtainType = "obtain_type";
		public static String obtainTime = "obtain_time";
		public static String other1 = "other_1";
		public static String other2 = "other_2";
		public static String other3 = "other_3";
		public static String other4 = "other_4";
		public static String other5 = "other_5";
		public static String url = "url";
	}

	/**
	 * 转换成ContentValues方法,只有非默认值的属性才会附加到ContentValues中
	 * 
	 * @return ContentValues对象
	 */
	public ContentValues toContentValues() {
		// For example an object with only name "a" and type 2 set yields {name=a, type=2}. A field
		// that truly equals -1, or a column that should be cleared to NULL, cannot be expressed,
		// because both look unset.
		ContentValues values = new ContentValues();

		// When dbId is set it goes into the id key, so a record read back from the table carries
		// its existing primary key into any write.
		if (dbId != -1) {
			values.put(Columns.id, dbId);
		}
		if (remoteId != null) {
			values.put(Columns.remoteId, remoteId);
		}
		if (remoteUuid != null) {
			values.put(Columns.remoteUuid, remoteUuid);
		}
		if (name != null) {
			values.put(Columns.name, name);
		}
		if (type != -1) {
			values.put(Columns.type, type);
		}
		if (isAlreadyIn != -1) {
			values.put(Columns.isAlreadyIn, isAlreadyIn);
		}
		if (path != null) {
			values.put(Columns.path, path);
		}
		if (shareId != null) {
			values.put(Columns.shareId, shareId);
		}
		if (obtainType != -1) {
			values.put(Columns.obtainType, obtainType);
		}
		if (obtainTime != -1) {
			values.put(Columns.obtainTime, obtainTime);
		}
		if (other1 != null) {
			values.put(Columns.other1, other1);
		}
		if (other2 != null) {
			values.put(Columns.other2, other2);
		}
		if (other3 != null) {
			values.put(Columns.other3, other3);
		}
		if (other4 != null) {
			values.put(Columns.other4, other4);
		}
		if (other5 != null) {
			values.put(Columns.other5, other5);
		}
		if (url != null) {
			values.put(Columns.url, url);
		}
		return values;
	}

	/**
	 * Zero because none of the fields holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all 16 fields in one fixed order; a new field must be added at the same position here
	 * and in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dbId);
		dest.writeString(remoteId);
		dest.writeString(remoteUuid);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeInt(isAlreadyIn);
		dest.writeString(path);
		dest.writeString(shareId);
		dest.writeInt(obtainType);
		dest.writeLong(obtainTime);
		dest.writeString(other1);
		dest.writeString(other2);
		dest.writeString(other3);
		dest.writeString(other4);
		dest.writeString(other5);
		dest.writeString(url);
	}

	/**
	 * RingtoneDownInfo构造方法
	 */
	public RingtoneDownInfo() {

	}

	/**
	 * RingtoneDownInfo构造方法
	 * 
	 * @param source
	 */
	public RingtoneDownInfo(Parcel source) {
		// Reads in exactly the order writeToParcel writes, with readInt for the four int fields
		// and readLong for obtainTime; any mismatch shifts every later value.
		dbId = source.readInt();
		remoteId = source.readString();
		remoteUuid = source.readString();
		name = source.readString();
		type = source.readInt();
		isAlreadyIn = source.readInt();
		path = source.readString();
		shareId = source.readString();
		obtainType = source.readInt();
		obtainTime = source.readLong();
		other1 = source.readString();
		other2 = source.readString();
		other3 = source.readString();
		other4 = source.readString();
		other5 = source.readString();
		url = source.readString();

	}

	/**
	 * Parcelable的CREATOR
	 * 
	 */
	public static final Parcelable.Creator<RingtoneDownInfo> CREATOR = new RingtoneDownInfoCreator();

}
