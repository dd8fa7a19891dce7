/*
 * Carries one ringtone's data between the database, a download record and Android components.
 * toContentValues turns it into column values for a write, toRingtoneDownInfo copies it into a
 * RingtoneDownInfo, and the Parcelable methods flatten it into a Parcel and rebuild it. Fields
 * default to -1 or null, which toContentValues treats as unset.
 */
package com.zenvator.fmclock.db.ringtone;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvator.fmclock.db.ringtonedown.RingtoneDownInfo;

/**
 * 铃声信息
 * <p/>
 */
public class RingtoneInfo implements Parcelable {


    public RingtoneInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with the same int, String
     * and long types. Adding, removing or reordering a field on one side without the other shifts
     * every later value.
     */
    public RingtoneInfo(Parcel in) {
        this.ringtoneId = in.readInt();
        this.remoteId = in.readString();
        this.remoteUuid = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.isAlreadyIn = in.readInt();
        this.path = in.readString();
        this.shareId = in.readString();
        this.obtainType = in.readInt();
        this.obtainTime = in.readLong();
        this.other1 = in.readString();
        this.other2 = in.readString();
        this.other3 = in.readString();
        this.other4 = in.readString();
        this.other5 = in.readString();
        this.url = in.readString();
    }

    /**
     * 数据与ContentValues转换时，用到的字段名
     *
     */
    public static class Columns {
        /**
         * Keys under which toContentValues stores each field.
         */
        public static String ID = "id";
        public static String REMOTE_ID = "r_id";
        public static String REMOTE_UUID = "r_uuid";
        public static String NAME = "name";
        public static String TYPE = "type";
        public static String IS_ALREADY_IN = "is_already_in";
        public static String PATH = "path";
        public static String SHARE_ID = "share_id";
        public static String OBTAIN_TYPE = "obtain_type";
        public static String OBTAIN_TIME = "obtain_time";
        public static String OTHER_1 = "other_1";
        public static String OTHER_2 = "other_2";
        public static String OTHER_3 = "other_3";
        public static String OTHER_4 = "other_4";
        public static String OTHER_5 = "other_5";
        public static String URL = "url";// 音频文件地址
    }

    /**
     * -1 and null mean unset throughout, and toContentValues omits such fields, so a real value of
     * -1 cannot be written through it.
     */
    public int ringtoneId = -1;
    public String remoteId = null;
    public String remoteUuid = null;
    public String name = null;
    public int type = -1;
    public int isAlreadyIn = -1;
    public String path = null;// 铃声在本地手机的保存路径
    public String shareId = null;
    public int obtainType = -1;
    public long obtainTime = -1;
    public String other1 = null;
    public String other2 = null;
    public String other3 = null;
    public String other4 = null;
    public String other5 = null;
    public String url = null;// 音频文件地址


    /**
     * Copies every field except two: ringtoneId is not carried over, and other1 is set to the
     * fixed string "0" instead of being copied.
     */
    public RingtoneDownInfo toRingtoneDownInfo() {
        RingtoneDownInfo rdi = new RingtoneDownInfo();
        rdi.isAlreadyIn = isAlreadyIn;
        rdi.type = type;
        rdi.other1 = "0";
        rdi.name = name;
        rdi.obtainTime = obtainTime;
        rdi.obtainType = obtainType;
        rdi.remoteId = remoteId;
        rdi.path = path;
        rdi.remoteUuid = remoteUuid;
        rdi.shareId = shareId;
        rdi.url = url;
        rdi.other2 = other2;
        rdi.other3 = other3;
        rdi.other4 = other4;
        rdi.other5 = other5;
        return rdi;
    }

    /**
     * Each field is put only when it differs from its unset default. A new instance yields an
     * empty ContentValues, and setting only name and url yields exactly those two keys.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        // With ringtoneId at -1, the values carry no id key.
        if (ringtoneId != -1) {
            cv.put(RingtoneInfo.Columns.ID, ringtoneId);
        }

        if (remoteId != null) {
            cv.put(RingtoneInfo.Columns.REMOTE_ID, remoteId);
        }

        if (remoteUuid != null) {
            cv.put(RingtoneInfo.Columns.REMOTE_UUID, remoteUuid);
        }

        if (name != null) {
            cv.put(RingtoneInfo.Columns.NAME, name);
        }

        if (type != -1) {
            cv.put(RingtoneInfo.Columns.TYPE, type);
        }

        if (isAlreadyIn != -1) {
            cv.put(RingtoneInfo.Columns.IS_ALREADY_IN, isAlreadyIn);
        }

        if (path != null) {
            cv.put(RingtoneInfo.Columns.PATH, path);
        }

        if (shareId != null) {
            cv.put(RingtoneInfo.Columns.SHARE_ID, shareId);
        }

        if (obtainType != -1) {
            cv.put(RingtoneInfo.Columns.OBTAIN_TYPE, obtainType);
        }

        if (obtainTime != -1) {
            cv.put(RingtoneInfo.Columns.OBTAIN_TIME, obtainTime);
        }

        if (other1 != null) {
            cv.put(RingtoneInfo.Columns.OTHER_1, other1);
        }

        if (other2 != null) {
            cv.put(RingtoneInfo.Columns.OTHER_2, other2);
        }

        if (other3 != null) {
            cv.put(RingtoneInfo.Columns.OTHER_3, other3);
        }

        if (other4 != null) {
            cv.put(RingtoneInfo.Columns.OTHER_4, other4);
        }

        if (other5 != null) {
            cv.put(RingtoneInfo.Columns.OTHER_5, other5);
        }

        if (url != null) {
            cv.put(RingtoneInfo.Columns.URL, url);
        }

        return cv;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ringtoneId);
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
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel; here
     * it holds a RingtoneInfoCreator instance.
     */
    public static final Parcelable.Creator<RingtoneInfo> CREATOR = new RingtoneInfoCreator();

}
