/*
 * Rebuilds AssistantTodo objects from Parcels for AssistantTodo.CREATOR. It implements the raw
 * Parcelable.Creator, so the overridden methods return Object and pass the work to the typed
 * create and createArray.
 */
package com.zenvator.fmclock.db.assistant;

import android.os.Parcel;
import android.os.Parcelable;

class AssistantTodoCreator implements Parcelable.Creator{


	public AssistantTodoCreator() {
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return create(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public AssistantTodo create(Parcel source){
		return new AssistantTodo(source);
	}

	public AssistantTodo[] createArray(int size){
		return new AssistantTodo[size];
	}
	
	
}
