/*
 * Parcelable creator for Buddy: createFromParcel delegates to the Parcel constructor and newArray
 * allocates a Buddy array of the requested size.
 */
package com.zenvator.fmclock.db.buddy;

import android.os.Parcel;
import android.os.Parcelable;

class BuddyCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return createBuddy(source);
	}

	public Buddy createBuddy(Parcel source) {
		return new Buddy(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createBuddyArray(size);
	}

	public Buddy[] createBuddyArray(int size) {
		return new Buddy[size];
	}
}
