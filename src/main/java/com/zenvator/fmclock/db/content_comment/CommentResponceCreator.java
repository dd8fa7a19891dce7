/*
 * Backs CommentResponce.CREATOR. createFromParcel and newArray pass to fromParcel and createArray,
 * which call the Parcel constructor or allocate an empty array of the given size.
 */
package com.zenvator.fmclock.db.content_comment;

import android.os.Parcel;
import android.os.Parcelable;

class CommentResponceCreator implements Parcelable.Creator<CommentResponce>{

    @Override
    public CommentResponce createFromParcel(Parcel source) {
            return fromParcel(source);
    }

    public CommentResponce fromParcel(Parcel p){
            return new CommentResponce(p);
    }

    @Override
    public CommentResponce[] newArray(int size) {
            return createArray(size);
    }

    public CommentResponce[] createArray(int size){
            return new CommentResponce[size];
    }
}
