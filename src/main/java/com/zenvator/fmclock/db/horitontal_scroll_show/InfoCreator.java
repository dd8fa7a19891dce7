/*
 * Raw Parcelable.Creator for HoritontalScrollShowInfo: createFromParcel and newArray only forward
 * to the typed createInfo and createArray, which call the Parcel constructor and allocate a typed
 * array.
 */
package com.zenvator.fmclock.db.horitontal_scroll_show;

import android.os.Parcel;
import android.os.Parcelable;

class InfoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public HoritontalScrollShowInfo createInfo(Parcel in) {
		return new HoritontalScrollShowInfo(in);
	}

	public HoritontalScrollShowInfo[] createArray(int size) {
		return new HoritontalScrollShowInfo[size];
	}
	
}
