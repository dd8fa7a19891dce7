/*
 * Rebuilds VoiceMessage objects from a Parcel through the VoiceMessage(Parcel) constructor, and
 * newArray returns an array of nulls of the requested size.
 */
package com.zenvator.fmclock.db.vocicemessage;

import android.os.Parcel;
import android.os.Parcelable;

class VoiceMessageCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return createMessage(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newMessageArray(size);
    }

    public VoiceMessage createMessage(Parcel source) {
        return new VoiceMessage(source);
    }

    public VoiceMessage[] newMessageArray(int size) {
        return new VoiceMessage[size];
    }
}
