/*
 * Turns image sources in HTML text into drawables taken from the presenter's activity resources,
 * each sized to its natural dimensions.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.graphics.drawable.Drawable;
import android.text.Html;

class ResourceImageGetter implements Html.ImageGetter{

    final ShareBuddyPresenter fragment;
	
	ResourceImageGetter(final ShareBuddyPresenter fragment) {
        this.fragment = fragment;
    }
	
	/**
	 * The source is a drawable resource id written as a decimal string.
	 */
	@Override
	public Drawable getDrawable(String source) {
		// A non-numeric source makes parseInt throw NumberFormatException.
		int resourceId=Integer.parseInt(source);
        Drawable drawable = fragment.activity.getResources().getDrawable(resourceId); 
		// Drawables start with empty bounds, so without this the image would take no space.
		drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

}
