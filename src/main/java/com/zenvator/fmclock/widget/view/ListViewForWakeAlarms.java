/*
 * Alarm ListView that sorts touches into three cases. A tap on an item is reported with its
 * AlarmItem. A horizontal drag on an item is handed to that item's SlideView. A drag beyond
 * swipeThreshold, off the items or while the left menu is open, is reported as a swipe. Once a
 * move picks a SlideView, every later event goes to its handleTouch until clearSlideView drops it.
 * SlideView writes moved and swipeEnabled back into this list, so the two classes share that
 * state.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.alarm.AlarmItem;

/**
 * 1.当点开左侧菜单时，屏蔽触发滑动删除事件和点击事件
 * 2.支持左右滑动手势移动左侧菜单
 */

public class ListViewForWakeAlarms extends ListView {
	/**
	 * Tap limit in ms between down and release; e.g. down at 1000 and up at 1150 is a tap, up at
	 * 1250 is not.
	 */
	public static int clickTimeout = 200;

	int downX;
	int downY;
	int startX = 0; 
	int startY = 0;
	long downTime = 0L;
	long upTime = 0L;
	public OnAlarmActionListener listener;

	/**
	 * A quarter of the screen width; on a 1080-pixel screen a swipe must exceed 270 pixels.
	 */
	int swipeThreshold = getResources().getDisplayMetrics().widthPixels / 4;

	// 上一次触碰的view，只会是ItemView
	private SlideView slideView;
	/**
	 * Set by SlideView when a row is left open; then a rightward drag on an item goes to its
	 * SlideView instead of firing onSwipeRight.
	 */
	public boolean swipeEnabled = false;
	public boolean moved = false;

	public interface OnAlarmActionListener {
		void onItemClick(AlarmItem item);

		void onSwipeRight();

		void onSwipeLeft();
	}

	public ListViewForWakeAlarms(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewForWakeAlarms(Context context, boolean isHeadViewNeed, boolean isTailViewNeed) {
		super(context);
	}

	public ListViewForWakeAlarms(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewForWakeAlarms(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			startX = downX;
			downY = (int) ev.getY();
			startY = downY;
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			upTime = System.currentTimeMillis();
			if (upTime - downTime < clickTimeout) {
				int position = pointToPosition(downX, downY);
				if (position != AdapterView.INVALID_POSITION) {
					if (LeftNavigator.isMenuOpen) {
					} else {
						AlarmItem item = (AlarmItem) getItemAtPosition(position);
						// A tap also needs no slide and a finger within 50 pixels of the press on
						// both axes.
						if (listener != null && (!moved && Math.abs(downX - ev.getX()) < 50 && Math.abs(downY - ev.getY()) < 50)) {
							listener.onItemClick(item);
						}
					}
				}
			}
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// With the menu open only a long leftward drag fires, and no SlideView is ever picked.
			if (slideView == null) {
				int moveX = (int) ev.getX() - startX;
				int direction = moveX > 0 ? 0 : 1;// 0代表右滑,1代表左滑
				// 当左边菜单已打开
				if (LeftNavigator.isMenuOpen) {
					// 左滑
					if (Math.abs(moveX) > swipeThreshold && listener != null && direction != 0) {
						// 滑动比例达到阀值时
						this.listener.onSwipeLeft();
						return true;
					}
					break;
				}
			}

			if (slideView == null) {
				int moveX = (int) ev.getX() - startX;
				int direction = moveX > 0 ? 0 : 1;// 0代表右滑,1代表左滑
				// 当左边菜单未打开时
				int position = pointToPosition(downX, downY);
				// The item is found from the press point, not the current finger; a leftward drag
				// off the items does nothing.
				if (direction != 0) {// 如果是左滑
					// 在闹钟条目上滑动时
					Log.e("ListViewCompat", "postion=" + position);
					if (position != AdapterView.INVALID_POSITION) {
						AlarmItem item = (AlarmItem) getItemAtPosition(position);
						slideView = item.slideView;
					}
					break;
				}
				// 右滑
				if (position != AdapterView.INVALID_POSITION && swipeEnabled) {
					// 在闹钟条目上滑动时
					AlarmItem item = (AlarmItem) getItemAtPosition(position);
					slideView = item.slideView;
					break;
				}
				// 在非条目上时
				if (listener != null && Math.abs(moveX) > swipeThreshold && direction == 0) {
					// 滑动比例达到阀值时
					this.listener.onSwipeRight();
					return true;
				}
			}
		}
		if (slideView != null) {
			slideView.handleTouch(this, ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 滑动结束后清除slideView的引用
	 */
	public void clearSlideView() {
		slideView = null;
	}
}
