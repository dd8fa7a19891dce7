/*
 * GridView that turns a horizontal swipe longer than a quarter of the screen width into a
 * WakeFragment call: a rightward swipe calls openHomePanel, and a leftward one calls onNaviSwiped
 * with an empty array. onInterceptTouchEvent records the raw down x, and the up x is checked both
 * there and in onTouchEvent, whichever receives the release. fragment must be non-null when a long
 * enough swipe ends.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.GridView;

import com.zenvator.fmclock.activity.fragment.WakeFragment;

public class WakeFragmentGridView extends GridView {
	
	int downX;
	
	int upX;
	
	private Context context;
	
	private WakeFragment fragment;

	public WakeFragmentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
	}
	
	public WakeFragmentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}

	public WakeFragmentGridView(Context context) {
		super(context);
		
		this.context = context;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) ev.getRawX();
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// This is integer division: a 1080 px wide screen gives 270, so the finger must travel
			// at least 271 px.
			int swipeXLength = (int) (width / 4 );
			
			// Equal down and up x triggers nothing, and vertical movement is not checked.
			if(downX < upX){
				if((upX - downX) > swipeXLength){
					fragment.openHomePanel();
				}
			}else if(downX > upX){
				if((downX - upX) > swipeXLength){
					fragment.onNaviSwiped(new int[]{});
				}
			}
			
			break;

		default:
			break;
		}
		
		// The grid's normal interception still decides where the event goes.
		return super.onInterceptTouchEvent(ev);
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			upX = (int) ev.getRawX();
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int swipeXLength = (int) (width / 4);
			
			
			if(downX < upX){
				if((upX - downX) > swipeXLength){
					
					fragment.openHomePanel();
				}
			}else if(downX > upX){
				if((downX - upX) > swipeXLength){
					fragment.onNaviSwiped(new int[]{});
				}
			}
			
			break;

		default:
			break;
		}
		
		return super.onTouchEvent(ev);
	}

}
