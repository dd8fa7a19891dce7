/*
 * An image view that turns long horizontal swipes into toggles of the side menu held by buddyList,
 * which must be assigned before such a swipe ends.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity;

public class CommonImageView extends ImageView{
	float downX = 0;
	public BedFriendBuddyListActivity buddyList;
	public CommonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CommonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			// Consuming the down event keeps the rest of the gesture coming to this view, so the
			// up event can be measured against the recorded raw x.
			return true;
		case MotionEvent.ACTION_UP:
			// A swipe must exceed a fifth of the screen width, e.g. 216 px on a 1080 px screen:
			// leftward while the menu is open, rightward while it is closed.
			float minMovex = (float) (getResources().getDisplayMetrics().widthPixels*0.2);
			if(LeftNavigator.isMenuOpen==true){//开启时
				if(downX - event.getRawX()>minMovex){
					buddyList.sideNav.toggleNav();
				}
			}else{
				if(!LeftNavigator.isMenuOpen && event.getRawX()-downX>minMovex){
					buddyList.sideNav.toggleNav();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
