/*
 * Backs ContentComment.CREATOR. createFromParcel and newArray pass to fromParcel and createArray,
 * which run the Parcel constructor or return an empty array of the given size.
 */
package com.zenvator.fmclock.db.content_comment;

import android.os.Parcel;
import android.os.Parcelable;

class ContentCommentCreator implements Parcelable.Creator<ContentComment>{

    @Override
    public ContentComment createFromParcel(Parcel source) {
            return fromParcel(source);
    }

    public ContentComment fromParcel(Parcel p){
            return new ContentComment(p);
    }

    @Override
    public ContentComment[] newArray(int size) {
            return createArray(size);
    }

    public ContentComment[] createArray(int size){
            return new ContentComment[size];
    }
}
