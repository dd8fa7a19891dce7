/*
 * Parcelable creator for DownLoadItemType: it rebuilds an item through the item's Parcel
 * constructor and allocates typed arrays, so both overrides hand back DownLoadItemType objects.
 */
package com.zenvator.fmclock.db.downloadtype;

import android.os.Parcel;
import android.os.Parcelable;

class DownLoadItemCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return createItem(in);
	}

	@Override
	public Object[] newArray(int len) {
		return newItemArray(len);
	}

	public DownLoadItemType[] newItemArray(int len) {
		return new DownLoadItemType[len];
	}

	public DownLoadItemType createItem(Parcel in) {
		return new DownLoadItemType(in);
	}

}
