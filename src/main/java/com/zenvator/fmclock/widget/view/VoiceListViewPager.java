/*
 * ViewPager shared by two voice message activities; whichever of voiceActivity and voiceActivity2
 * is set decides the behaviour. While LeftNavigator.isMenuOpen is set, it takes every touch and,
 * if voiceActivity is set, turns a leftward swipe into returnToCurrentPage. With the menu closed,
 * a rightward swipe calls returnToCurrentPage when voiceActivity is on page 0, or exitActivity
 * when voiceActivity2 is on tab 0, and ViewPager still pages normally. The down point comes from
 * onInterceptTouchEvent, and each swipe must be longer than a fifth of the screen width and more
 * horizontal than vertical. The context is cast to the activity class of the matching field.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity2;

public class VoiceListViewPager extends ViewPager{
	
	public BedFriendVoiceMessageListActivity voiceActivity;
	public BedFriendVoiceMessageListActivity2 voiceActivity2;
	
	float downX = 0;
	float downY = 0;
	
	private Context context;

	public VoiceListViewPager(Context context) {
		super(context);
		
		this.context = context;
	}
	
	public VoiceListViewPager(Context context, AttributeSet attrs) {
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
			
			// Claiming the gesture sends the rest of it to onTouchEvent and none of it to the
			// pages.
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
				
				float moveX = (float) (width * 0.2);
				//菜单打开时向左滑动
				if(LeftNavigator.isMenuOpen){
					
					// The null check keeps the cast below from running when the pager belongs to
					// the second activity.
					if(voiceActivity != null&&(downX - ev.getRawX()) >moveX&&Math.abs(downX-ev.getRawX())>Math.abs(downY-ev.getRawY())){
						
						((BedFriendVoiceMessageListActivity)context).returnToCurrentPage();
					}
				}
				
				break;

			default:
				break;
			}
			
			returnValue = true;
		}else{
			
			//BedFriendVoiceMessageListActivity的滑动返回事件监听
			if(voiceActivity != null){
				
				if(voiceActivity.currentPage==0){
					
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Only downX is refreshed here; downY keeps the value stored by
						// onInterceptTouchEvent.
						downX = ev.getRawX();
						
						break;
					case MotionEvent.ACTION_UP:
						
						DisplayMetrics dm = this.getResources().getDisplayMetrics();
						int width = dm.widthPixels;
						
						float moveX = (float) (width * 0.2);
						
						if(!LeftNavigator.isMenuOpen){
							if((ev.getRawX() - downX) >moveX&&Math.abs(downX-ev.getRawX())>Math.abs(downY-ev.getRawY())){
								
								((BedFriendVoiceMessageListActivity)context).returnToCurrentPage();
							}
						}
						
						break;

					default:
						break;
					}
				}
			}
			
			//BedFriendVoiceMessageListActivity2的滑动返回事件监听
			if(voiceActivity2!=null&&voiceActivity2.currentTab==0){
				
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getRawX();
					
					break;
				case MotionEvent.ACTION_UP:
					
					DisplayMetrics dm = this.getResources().getDisplayMetrics();
					int width = dm.widthPixels;
					
					float moveX = (float) (width * 0.2);
					
					if(!LeftNavigator.isMenuOpen){
						// The swipe must be rightward: on a 720 px screen the threshold is 144 px,
						// so moving from x 100 to x 300 with little vertical drift exits.
						if((ev.getRawX() - downX) >moveX&&Math.abs(downX-ev.getRawX())>Math.abs(downY-ev.getRawY())){
							
							((BedFriendVoiceMessageListActivity2)context).exitActivity();
						}
					}
					
					break;

				default:
					break;
				}
			}
			
			// Both blocks above can run for one event if both fields are set; ViewPager handles
			// the event afterwards either way.
			returnValue = super.onTouchEvent(ev);
		}
		return returnValue;
	}
}
