/*
 * Record for one downloaded item. It mirrors a DOWNLOAD_ITEM_TYPE row, converts itself to
 * ContentValues for inserts, and is passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, because a
 * Parcel carries no field names; CREATOR sends unparcelling to that constructor.
 */
package com.zenvator.fmclock.db.downloadtype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class DownLoadItemType implements Parcelable {

    /**
     * Android finds this field by its exact name when unparcelling, so it must keep that name.
     */
    public static final Parcelable.Creator<DownLoadItemType> CREATOR = new DownLoadItemCreator();
    // 下载地址
    public String url = null;
    // 文件路径
    public String path = null;
    // 播放内容的类型1
    public String contentType1 = null;
    // 播放内容的类型2
    public String contentType2 = null;
    // 播放内容的类型3
    public String contentType3 = null;
    // 文件类型
    public int fileType = -1;
    // 下载后的播放类型
    public int playType = -1;
    // 下载的时间
    public long time = -1;
    // 文件名称
    public String name = null;
    // 是否已经播放过
    public int isPlayed = -1;
    // 数据库中的id编号
    public int id = -1;
    // 下载内容ID
    public int idInDownloadItem = -1;

    public DownLoadItemType() {

    }

    /**
     * Reads in the order writeToParcel writes: the three content types, url, path, fileType,
     * playType, time, id, isPlayed, idInDownloadItem, then name. Adding a field means changing
     * both methods the same way.
     */
    public DownLoadItemType(Parcel in) {
        super();
        this.contentType1 = in.readString();
        this.contentType2 = in.readString();
        this.contentType3 = in.readString();
        this.url = in.readString();
        this.path = in.readString();
        this.fileType = in.readInt();
        this.playType = in.readInt();
        this.time = in.readLong();
        this.id = in.readInt();
        this.isPlayed = in.readInt();
        this.idInDownloadItem = in.readInt();
        this.name = in.readString();

    }

    /**
     * Fields still at their -1 or null defaults are left out, so id can be omitted and
     * AUTOINCREMENT assigns it. String columns are trimmed, except name.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        if (this.id != -1) cv.put("id", this.id);
        if (this.fileType != -1) cv.put("fileType", this.fileType);
        if (this.contentType1 != null) cv.put("content_type1", this.contentType1.trim());
        if (this.contentType2 != null) cv.put("content_type2", this.contentType2.trim());
        if (this.contentType3 != null) cv.put("content_type3", this.contentType3.trim());
        if (this.url != null) cv.put("url", this.url.trim());
        if (this.path != null) cv.put("path", this.path.trim());
        if (this.playType != -1) cv.put("play_type", this.playType);
        if (this.time != -1) cv.put("time", this.time);
        if (this.isPlayed != -1) cv.put("is_played", this.isPlayed);
        if (this.idInDownloadItem != -1) cv.put("id_in_downloaditem", this.idInDownloadItem);
        if (this.name != null) cv.put("name", this.name);
        return cv;

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.contentType1);
        out.writeString(this.contentType2);
        out.writeString(this.contentType3);
        out.writeString(this.url);
        out.writeString(this.path);
        out.writeInt(this.fileType);
        out.writeInt(this.playType);
        out.writeLong(this.time);
        out.writeInt(this.id);
        out.writeInt(this.isPlayed);
        out.writeInt(this.idInDownloadItem);
        out.writeString(this.name);
    }

    // 播放状态
    public static class PlayStatus {
        public static int statusZero = 0;
        public static int statusOne = 1;
        public static int statusTwo = 2;
        public static int statusFour = 4;
    }

    // 条目种类
    public static class ItemKind {
        public static int kindZero = 0;
        public static int kindOne = 1;
        public static int kindTwo = 2;
        public static int kindThree = 3;
    }

    @Override
    public String toString() {
        // Debug text used in log lines; it leaves out contentType2, contentType3, name, time and
        // idInDownloadItem.
        StringBuffer info = new StringBuffer();
        info.append("id:").append(this.id).append("\n").append("url:").append(this.url).append("\n")
                .append("path").append(this.path);
        info.append("\n").append("fileType:").append(this.fileType).append("\n").append("playType:")
                .append(this.playType).append("\n").append("isPlayed:").append(this.isPlayed);
        info.append("\n").append("contentType1:").append(this.contentType1);
        return info.toString();
    }

}
