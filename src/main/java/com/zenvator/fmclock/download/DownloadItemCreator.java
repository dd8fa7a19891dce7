/*
 * Rebuilds DownloadItem objects from a Parcel for Android's Parcelable mechanism; the untyped
 * Creator methods delegate to typed ones that call DownloadItem's Parcel constructor and allocate
 * DownloadItem arrays.
 */
package com.zenvator.fmclock.download;

import android.os.Parcel;
import android.os.Parcelable;

class DownloadItemCreator
        implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return createItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newItemArray(size);
    }

    public DownloadItem[] newItemArray(int size) {
        return new DownloadItem[size];
    }

    public DownloadItem createItem(Parcel source) {
        return new DownloadItem(source);
    }
}
