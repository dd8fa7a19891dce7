/*
 * A Parcelable and Comparable type with no state. Parceling writes nothing, the Parcel constructor
 * reads nothing, and compareContent always returns 0, so all instances compare as equal.
 */
package com.zenvator.fmclock.db.content_center;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribableContent implements Parcelable ,Comparable {
        
	public static final Parcelable.Creator<SubscribableContent> CREATOR = new SubscribableContentCreator();
	
	@Override
	public int compareTo(Object another) {
		return this.compareContent((SubscribableContent)another);
	}
	
	public int compareContent(SubscribableContent content){
		return 0;// 这里不实现
	}
	
	public SubscribableContent(Parcel p){
		
	}
	
	public SubscribableContent(){
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}


}
