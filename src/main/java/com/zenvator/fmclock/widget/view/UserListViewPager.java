/*
 * ViewPager that takes every touch away from its pages while LeftNavigator.isMenuOpen is set, and
 * turns a leftward swipe into a toggleVoiceList call on the hosting activity.
 * onInterceptTouchEvent records the raw down point in downX and downY, and onTouchEvent measures
 * the up point against it. With the menu closed, a rightward swipe on page 0 of activity also
 * toggles, and ViewPager keeps its normal paging. The context must be a
 * BedFriendUserInfoActivity6, and activity must be set before a touch arrives with the menu
 * closed.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;

public class UserListViewPager extends ViewPager {
	
	float downX = 0;
	float downY = 0;
	
	private Context context;
	
	public BedFriendUserInfoActivity6 activity;

	public UserListViewPager(Context context) {
		super(context);
		
		this.context = context;
	}
	
	public UserListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean returnValue;
		
		if(LeftNavigator.isMenuOpen){
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				
				break;

			default:
				break;
			}
			
			// Intercepting the whole gesture keeps the pages from seeing it and sends the later
			// events to onTouchEvent.
			returnValue = true;
		}else{
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				
				break;

			default:
				break;
			}
			
			returnValue = super.onInterceptTouchEvent(ev);
		}
		
		return returnValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue;
		
		if(LeftNavigator.isMenuOpen){
			
			switch (ev.getAction()) {
			
			case MotionEvent.ACTION_UP:
				
				DisplayMetrics dm = this.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				
				// The swipe must cover more than a fifth of the screen width, e.g. more than 216
				// px on a 1080 px screen.
				float moveX = (float) (width * 0.2);
				//菜单打开时向左滑动
				if(LeftNavigator.isMenuOpen){
					
					// The swipe must be leftward and mostly horizontal: from x 800 to x 500 with
					// 40 px of vertical drift gives 300 > 216 and 300 > 40, so the list toggles.
					if((downX - ev.getRawX()) >moveX&&Math.abs(downX-ev.getRawX())>Math.abs(downY-ev.getRawY())){
						
						((BedFriendUserInfoActivity6)context).toggleVoiceList();
					}
				}
				
				break;

			default:
				break;
			}
			
			// The event is consumed without calling ViewPager, so pages do not scroll while the
			// menu is open.
			returnValue = true;
		}else{
			
			if(activity.currentPage==0){
				
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = ev.getRawX();
						break;
					case MotionEvent.ACTION_UP:
						
						DisplayMetrics dm = this.getResources().getDisplayMetrics();
						int width = dm.widthPixels;
						
						float moveX = (float) (width * 0.2);
						
						if(!LeftNavigator.isMenuOpen){
							if((ev.getRawX() - downX) >moveX&&Math.abs(downX-ev.getRawX())>Math.abs(downY-ev.getRawY())){
								
								((BedFriendUserInfoActivity6)context).toggleVoiceList();
							}
						}
						
						break;
	
					default:
						break;
				}
			}


			// ViewPager still gets every event here, so a qualifying swipe both toggles and can
			// page.
			returnValue = super.onTouchEvent(ev);
		}
		
		return returnValue;
	}

}
