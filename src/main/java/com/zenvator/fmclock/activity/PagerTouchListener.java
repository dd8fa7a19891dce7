package com.zenvator.fmclock.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pauses the automatic page rotation while a finger is on the pager by clearing the activity's
 * ready flag on down and move. It sets the flag again on release or on any other action.
 */
class PagerTouchListener implements View.OnTouchListener
{
	final PlayContentActivity53 activity;

	PagerTouchListener(PlayContentActivity53 playContentActivity53)
	{
		activity = playContentActivity53;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				activity.ready = false;
				// Keeps parent views from stealing the drag, so the pager itself receives the
				// whole swipe.
				activity.viewPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				activity.viewPager.requestDisallowInterceptTouchEvent(false);
				activity.ready = true;
				break;
			default:
				activity.ready = true;
				break;
		}
		// Returning false does not consume the event, so the pager still handles the touch
		// normally.
		return false;
	}
}
