/*
 * A ScrollView whose scrolling can be switched off through setScrollEnabled; every constructor
 * starts it enabled.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class AlarmSetting54ScrollView extends ScrollView {

	private boolean scrollEnabled;
	
	public AlarmSetting54ScrollView(Context context) {
		super(context);
		scrollEnabled = true;
	}
	
	public AlarmSetting54ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollEnabled = true;
	}
	
	public AlarmSetting54ScrollView(Context context, AttributeSet attrs,
									int defStyle) {
		super(context, attrs, defStyle);
		scrollEnabled = true;
	}
	
	public void setScrollEnabled(boolean enabled)
	{
		scrollEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// When disabled, returning false from both touch hooks means the view neither takes its
		// own touches nor intercepts gestures from its children, so no drag scrolls it.
		if(scrollEnabled)
			return super.onTouchEvent(ev);
		else
			return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(scrollEnabled)
        	return super.onInterceptTouchEvent(ev);
        else
        	return false;
    }
}
