/*
 * A ViewPager whose swiping can be turned off at runtime. While the flag is false, both touch
 * interception and touch handling return false, so the pager neither takes gestures from its
 * children nor moves pages by dragging.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlScrollViewPager extends ViewPager {
	
	/**
	 * Defaults to true, so the pager behaves like a plain ViewPager until setScrollEnabled(false)
	 * is called.
	 */
	private boolean scrollEnabled = true ;
	
	public ControlScrollViewPager(Context context) {
		super(context);
	}
	
	public ControlScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		
		this.scrollEnabled = scrollEnabled;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(scrollEnabled) 
			return super.onInterceptTouchEvent(ev);
		else
			return false ;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(scrollEnabled)
			return super.onTouchEvent(ev);
		else
			return false ;
	}
	
}
