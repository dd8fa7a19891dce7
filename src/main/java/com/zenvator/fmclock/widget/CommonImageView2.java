/*
 * An image view that watches horizontal swipes. A rightward swipe longer than a fifth of the
 * screen width calls leaveWithAnimation on buddyList, which must be assigned before such a swipe
 * ends.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity2;

public class CommonImageView2 extends ImageView {
	float downX = 0;
	public BedFriendBuddyListActivity2 buddyList;

	public CommonImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommonImageView2(Context context) {
		super(context);
	}

	public CommonImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			// Consuming the down event keeps the rest of the gesture coming here, and the recorded
			// raw x is the start the up event is measured from.
			return true;
		case MotionEvent.ACTION_UP:
			float minMovex = (float) (getResources().getDisplayMetrics().widthPixels * 0.2);
			// a swipe to the left is ignored, a swipe to the right leaves
			if (!(downX - event.getRawX() > minMovex) && event.getRawX() - downX > minMovex) {
				buddyList.leaveWithAnimation();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
