/*
 * Holds the state of one download, such as its url, final and temporary paths, total and current
 * byte counts and status, and passes it between components as a Parcelable. The Parcel constructor
 * and writeToParcel share one field order. isCache and hasDownload are not written but rebuilt
 * from downloadStatus on read. etag, mimeType and downloadTime are not written either, so a copy
 * read from a parcel has them at null or 0.
 */
package com.zenvator.fmclock.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {

    public int id=-1;
    public String url;
    public String path;
    public String tempPath;
    public long length;
    public long current;
    public long createTime;
    public String etag;
    public boolean hasDownload;
    public long downloadTime;
    public boolean isCache;
    public String extraText;
    public int extraFlag;
    public int downloadStatus;
    public int extraNumber;
    public String mimeType;

    public DownloadItem(){}

    public DownloadItem(Parcel source){
        id=source.readInt();
        url=source.readString();
        path=source.readString();
        tempPath=source.readString();
        length=source.readLong();
        current=source.readLong();
        createTime=source.readLong();
        extraText=source.readString();
        downloadStatus=source.readInt();
        // downloadStatus 0 sets isCache and 1 sets hasDownload; any other status, for example 2,
        // leaves both false.
        isCache=downloadStatus==0?true:false;
        extraFlag=source.readInt();
        hasDownload=downloadStatus==1?true:false;
        extraNumber=source.readInt();
    }

    @Override
    public String toString() {
        // Debug text with one labelled field per line; extraText, extraFlag, extraNumber and
        // downloadStatus are not included.
        return new StringBuffer()
                .append("id:")
                .append(id)
                .append("\n")
                .append("url:")
                .append(url)
                .append("\n")
                .append("path:")
                .append(path)
                .append("\n")
                .append("tempPath:")
                .append(tempPath)
                .append("\n")
                .append("length:")
                .append(length)
                .append("\n")
                .append("current:")
                .append(current)
                .append("\n")
                .append("mimeType:")
                .append(mimeType)
                .append("\n")
                .append("etag:")
                .append(etag)
                .append("\n")
                .append("createTime:")
                .append(createTime)
                .append("\n")
                .append("hasDownload:")
                .append(hasDownload)
                .append("\n")
                .append("downloadTime:")
                .append(downloadTime)
                .append("\n")
                .append("isCache:")
                .append(isCache)
                .append("\n")
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor exactly.
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(tempPath);
        dest.writeLong(length);
        dest.writeLong(current);
        dest.writeLong(createTime);
        dest.writeString(extraText);
        dest.writeInt(downloadStatus);
        dest.writeInt(extraFlag);
        dest.writeInt(extraNumber);
    }
    /**
     * Android looks up this CREATOR field by name when it rebuilds DownloadItem objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR=new DownloadItemCreator();
}
