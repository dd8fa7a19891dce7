/*
 * Holds one friend, group or pending entry for the current user and moves it between three forms:
 * a ContentValues row for the buddies table, a Parcel, and a sort order. The column names live in
 * the nested Columns class, which BuddyDao and GroupTable also use. A field at its sentinel value
 * (-1 or null) counts as unset and is left out of toContentValues, so the same object can act as a
 * full row or a partial one. status and extraFlag go only through the Parcel and are never written
 * to the table.
 */
package com.zenvator.fmclock.db.buddy;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvator.fmclock.util.SortKeyUtil;

/**
 * 用于存放好友信息
 * 
 */
public class Buddy implements Parcelable, Comparable{
	
	/**
	 * Shared column names; BuddyDao builds its schema, its query clauses and its cursor lookups
	 * from these strings.
	 */
	public static class Columns {
		public static String columnId = "id";
		public static String columnFmNumber = "fmid";
		public static String columnNickName = "nickName";
		public static String columnAvatar = "avatar";
		///小头像的绝对路径
		public static String columnMinAvatar = "min_avatar";
		public static String columnFlag = "flag";
		///备注名
		public static String columnRemark = "remark";
		/**
		 * The members field is stored under this column name.
		 */
		public static String columnMembers = "expandable_column";
		public static String columnOptTime = "opt_time";
		public static String columnOwner = "owner";
		;
	}

	public int id = -1;
	
	public int fmNumber = -1;  //在flag为2群聊时，是群fmid
	
	public String nickName = null;
	
	public String avatar = null;
	//小头像的绝对路径
	public String minAvatar = null;
	
	//userid
	public int owner = -1;
	
	//1: 好友    2：群    3：待接受
	public int flag = -1; 
	
	//备注名
	public String remark = null;
	
	/**
	 * BuddyDao.saveBuddy matches on this together with fmNumber and owner to find an existing row.
	 */
	public String members = null;
	
	/**
	 * No table column exists for status or extraFlag; both are carried only through the Parcel.
	 */
	public int status = 0;
	
	public long time = -1;
	
	public int extraFlag = 0;

	public Buddy() {
		super();
	}
	
	public Buddy(int id, int fmNumber, String nickName, String avatar,String minAvatar, int flag, String remark,
			String members, int status,long time, int owner,int extraFlag) {
		super();
		this.id = id;
		this.fmNumber = fmNumber;
		this.nickName = nickName;
		this.avatar = avatar;
		this.minAvatar = minAvatar;		
		this.flag = flag;
		this.remark = remark;
		this.members = members;
		this.status = status;
		this.time = time;
		this.owner = owner;
		this.extraFlag = extraFlag;
	}




	/**
	 * Adds only the fields that differ from their sentinel. For example, a Buddy with only flag
	 * set to 1 yields a one-entry map holding flag. Returns null when every mapped field is unset;
	 * status and extraFlag are never added.
	 */
	public ContentValues toContentValues() {
		boolean isEmpty = true;
		ContentValues cv = new ContentValues();
		if (id != -1) {
			cv.put(Columns.columnId, id);
			isEmpty = false;
		}
		if (fmNumber != -1) {
			cv.put(Columns.columnFmNumber, fmNumber);
			isEmpty = false;
		}
		if (flag != -1) {
			cv.put(Columns.columnFlag, flag);
			isEmpty = false;
		}
		if (members != null) {
			cv.put(Columns.columnMembers, members);
			isEmpty = false;
		}
		if (avatar != null) {
			cv.put(Columns.columnAvatar, avatar);
			isEmpty = false;
		}
		if (minAvatar != null) {
			cv.put(Columns.columnMinAvatar, minAvatar);
			isEmpty = false;
		}
		if (nickName != null) {
			cv.put(Columns.columnNickName, nickName);
			isEmpty = false;
		}
		if (remark != null) {
			cv.put(Columns.columnRemark, remark);
			isEmpty = false;
		}
		if (time != -1) {
			cv.put(Columns.columnOptTime, time);
			isEmpty = false;
		}
		if (owner != -1) {
			cv.put(Columns.columnOwner, owner);
			isEmpty = false;
		}
		
		if (isEmpty) {
			return null;
		}
		return cv;
	}

	/**
	 * Lets the platform rebuild Buddy objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Buddy> CREATOR = new BuddyCreator();
	/**
	 * Fields are written in a fixed order that the Parcel constructor must read back in the same
	 * order, so adding a field means changing both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(fmNumber);
		dest.writeString(nickName);
		dest.writeString(avatar);
		dest.writeInt(flag);
		dest.writeString(remark);
		dest.writeString(members);
		dest.writeLong(time);
		dest.writeInt(status);
		dest.writeInt(owner);
		dest.writeString(minAvatar);
		dest.writeInt(extraFlag);
	}

	public Buddy(Parcel in) {
		id = in.readInt();
		fmNumber = in.readInt();
		nickName = in.readString();
		avatar = in.readString();
		flag = in.readInt();
		remark = in.readString();
		members = in.readString();
		time = in.readLong();
		status = in.readInt();
		owner = in.readInt();
		minAvatar = in.readString();
		extraFlag = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Orders by the first character of a display key. The key is remark if it is non-empty,
	 * otherwise nickName, and the fmNumber as text when the chosen key is null or blank. For
	 * example, remark "" with nickName "Bob" gives "B", and nickName null with fmNumber 123 gives
	 * "1". The result is the difference of SortKeyUtil.sortKey for the two characters, so entries
	 * sharing a first character compare equal and keep their order under Collections.sort. Any
	 * argument that is not a Buddy throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {

        String key = remark;
        if(this.remark == null || this.remark.equals("")){
        	key = nickName;
        	
        }
        String one = (key == null || key.trim().equals("")) ? fmNumber + "" :key;
        
        key = ((Buddy)another).remark;
        if(((Buddy)another).remark == null || ((Buddy)another).remark.equals("")){
        	key = ((Buddy)another).nickName;
        	
        }
        String another2 = (key == null || key.trim().equals("")) ? ((Buddy)another).fmNumber + "" :key;
        
        one = one.substring(0, 1);
        another2 = another2.substring(0,1);
		
        return SortKeyUtil.sortKey(one) - SortKeyUtil.sortKey(another2);
	}
	
	/**
	 * Multi-line dump of the fields; status and extraFlag are not included.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(id).append("\nowner ").append(owner);
        sb.append("\nfmNumber ").append(fmNumber);
        sb.append("\navatar ").append(avatar);
        sb.append("\nnickName ").append(nickName);
        sb.append("\nremark ").append(remark);
        sb.append("\nflag ").append(flag);
        sb.append("\ntime ").append(time);
        sb.append("\nminAvatar ").append(minAvatar);
        sb.append("\nmenbers").append(members);
		return sb.toString();
	}

}
