/*
 * Parcelable.Creator behind S_VoiceMessage.CREATOR: rebuilds a message by handing the Parcel to
 * its constructor and allocates typed arrays.
 */
package com.zenvator.fmclock.db.send_voicemessage;

import android.os.Parcel;
import android.os.Parcelable;

class VoiceMessageCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return readFromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
	
	public S_VoiceMessage[] createArray(int size){
		return new S_VoiceMessage[size];
	}
	
	public S_VoiceMessage readFromParcel(Parcel in){
		return new S_VoiceMessage(in);
	}
}
