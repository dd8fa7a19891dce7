/*
 * Backs SubscribableContent.CREATOR. The two Parcelable.Creator methods pass straight to
 * fromParcel and createArray, which build one instance from the parcel or an empty array of the
 * given size.
 */
package com.zenvator.fmclock.db.content_center;

import android.os.Parcel;
import android.os.Parcelable;

class SubscribableContentCreator implements Parcelable.Creator<SubscribableContent>{

    @Override
    public SubscribableContent createFromParcel(Parcel source) {
            return fromParcel(source);
    }

    public SubscribableContent fromParcel(Parcel p){
            return new SubscribableContent(p);
    }

    @Override
    public SubscribableContent[] newArray(int size) {
            return createArray(size);
    }

    public SubscribableContent[] createArray(int size){
            return new SubscribableContent[size];
    }
}
