/*
 * GridView that registers itself as its own touch listener and watches intercepted gestures,
 * recording where a press started and passing the horizontal distance moved to DebugLog. Both
 * hooks return what a plain GridView would, so scrolling and item clicks are unchanged.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.zenvator.fmclock.DebugLog;

public class LeftRightScrollGridView extends GridView implements View.OnTouchListener {

	public LeftRightScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	public LeftRightScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
	}

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, the origin for the logged move distances.
	 */
	float downX, downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DebugLog.log(null, "111111111", getClass());
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		DebugLog.log(null, "1111111111", getClass());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float threshold = (float) (getResources().getDisplayMetrics().widthPixels * 0.2);
			break;
		case MotionEvent.ACTION_MOVE:
			DebugLog.log(null, (downX - ev.getRawX()) + " " + (ev.getRawX() - downX), getClass());
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
