/*
 * Rebuilds AlarmItem objects, and arrays of them, from a Parcel for Android's Parcelable
 * mechanism.
 */
package com.zenvator.fmclock.alarm;

import android.os.Parcel;
import android.os.Parcelable;

class AlarmItemCreator implements Parcelable.Creator<AlarmItem> {

    @Override
    public AlarmItem createFromParcel(Parcel source) {
        return readAlarmItem(source);
    }

    @Override
    public AlarmItem[] newArray(int size) {
        return newAlarmItemArray(size);
    }

    /**
     * Reads fields in a fixed sequence, so the parcel must have been written with the same types
     * in the same order. Booleans travel as ints, with nonzero meaning true.
     */
    public AlarmItem readAlarmItem(Parcel source) {
        AlarmItem radio = new AlarmItem();
        radio.rowId = source.readInt();
        radio.name = source.readString();
        radio.ringtone = source.readInt();
        radio.contentId = source.readString();
        radio.time = source.readLong();
        radio.duration = source.readLong();
        radio.repeatDays = source.readInt();
        radio.createTime = source.readLong();
        radio.lastModifiedTime = source.readLong();
        radio.enabled = source.readInt() != 0;
        radio.isTemp = source.readInt() != 0;
        return radio;
    }

    public AlarmItem[] newAlarmItemArray(int size) {
        return new AlarmItem[size];
    }
}
