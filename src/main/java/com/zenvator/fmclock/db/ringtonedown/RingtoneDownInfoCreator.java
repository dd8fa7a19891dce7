/*
 * Rebuilds RingtoneDownInfo objects and arrays from parcels on behalf of RingtoneDownInfo.CREATOR.
 * createFromParcel and newArray each pass the work to a helper, which calls the Parcel constructor
 * or allocates an array of null slots.
 */
package com.zenvator.fmclock.db.ringtonedown;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RingtoneDownInfo的Creator
 * 
 */
class RingtoneDownInfoCreator implements Parcelable.Creator<RingtoneDownInfo> {
	public RingtoneDownInfo createFromParcel(Parcel source) {
		return createInfo(source);
	}

	public RingtoneDownInfo createInfo(Parcel source) {
		RingtoneDownInfo info = new RingtoneDownInfo(source);
		return info;
	}

	public RingtoneDownInfo[] newArray(int size) {
		return createArray(size);
	}

	public RingtoneDownInfo[] createArray(int size) {
		return new RingtoneDownInfo[size];
	}

}
