/*
 * A RelativeLayout whose horizontal scroll is driven by a Scroller. The scroll methods start the
 * scroller and invalidate. Each redraw calls computeScroll, which applies the scroller's current x
 * with y held at 0, and posts another redraw until the scroller finishes.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ScrollRelativeLayout extends RelativeLayout{
	private Scroller scroller;
	
	public ScrollRelativeLayout(Context context)
	{
		super(context);
		scroller = new Scroller(context);
	}
	
	public ScrollRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}
	
	public ScrollRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}
	
	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
	
	public void scrollByX(int dx)
	{
		// Starting at 0 with zero duration makes dx an absolute x target reached on the next draw,
		// e.g. scrollByX(300) ends at x 300 whatever the current scroll.
		scroller.startScroll(0, 0, dx, 0, 0);
		invalidate();
	}
	
	public void scrollFromX(int sx, int dx, int duration)
	{
		scroller.startScroll(sx, 0, dx, 0, duration);
		invalidate();
	}
	
	public int getCurrentX() {
		return scroller.getCurrX();
	}
}
