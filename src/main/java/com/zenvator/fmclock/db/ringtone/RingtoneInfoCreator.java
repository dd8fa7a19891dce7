/*
 * Rebuilds RingtoneInfo objects from a Parcel through RingtoneInfo's Parcel constructor, and
 * allocates RingtoneInfo arrays for the raw Parcelable.Creator interface.
 */
package com.zenvator.fmclock.db.ringtone;

import android.os.Parcel;
import android.os.Parcelable;

class RingtoneInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return createRingtoneInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createRingtoneArray(size);
    }

    public RingtoneInfo createRingtoneInfo(Parcel in) {
        return new RingtoneInfo(in);
    }

    public RingtoneInfo[] createRingtoneArray(int size) {
        return new RingtoneInfo[size];
    }
}
