package com.zenvator.fmclock.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for DownloadItem. The raw-typed overrides return Object and delegate to the
 * typed helpers below.
 */
class DownloadItemCreator
        implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel paramParcel) {
        return createItem(paramParcel);
    }

    @Override
    public Object[] newArray(int paramInt) {
        return newItemArray(paramInt);
    }

    public DownloadItem[] newItemArray(int paramInt) {
        return new DownloadItem[paramInt];
    }

    public DownloadItem createItem(Parcel paramParcel) {
        return new DownloadItem(paramParcel);
    }
}
