/*
 * A ListView that sends horizontal drags either to a row's SlideView or to a navigation drawer
 * through SwipeListener. On a move with no row captured, it first checks LeftNavigator.isMenuOpen.
 * If the menu is open, a long enough drag closes it. Otherwise a leftward drag captures the
 * SlideView of the AssistantTodo item under the touch-down point, and a rightward drag either
 * captures that row when a slide is open or opens navigation. Once a row is captured, each event
 * goes to SlideView.handleTouch, which clears the capture on release.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.db.assistant.AssistantTodo;

public class ListViewCompat extends ListView {

	/**
	 * The row now receiving touches. It is null until a move captures one and is reset by
	 * clearSlideView.
	 */
	private SlideView slideView;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * lastX and lastY are set only on ACTION_DOWN here, so xd measures the drag from the
	 * touch-down point.
	 */
	int touchDownX, touchDownY, lastX = 0, lastY = 0;

	public void clearSlideView() {
		slideView = null;
	}

	/**
	 * Set by SlideView when a release leaves a row fully open. While it is true, a rightward drag
	 * captures a row instead of opening navigation.
	 */
	public boolean slideOpened = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Drag-distance threshold in pixels, read from a dimension resource on every event.
		int offset = getResources().getDimensionPixelSize(R.dimen.main_switcher_dis);

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			touchDownX = lastX = (int) ev.getX();
			touchDownY = lastY = (int) ev.getY();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (slideView == null) {

				int xd = (int) ev.getX() - lastX;
				// d is 1 for leftward or zero movement and 0 for rightward; for example, xd = -5
				// gives 1 and xd = 0 also gives 1.
				int d = xd > 0 ? 0 : 1;

				if (LeftNavigator.isMenuOpen) {
					if (Math.abs(xd) > offset) {
						DebugLog.log(null, "应该关闭导航", getClass());
						if (swipeListener != null)
							swipeListener.onCloseNavigation();
						// Returning true consumes the move, so the list does not scroll while
						// navigation closes.
						return true;

					} else {
						return super.onTouchEvent(ev);
					}
				} else {

					// Uses the touch-down point rather than the current point, so the row first
					// touched is the one that slides.
					int position = pointToPosition(touchDownX, touchDownY);
					if (d != 0) { // 向左滑

						Log.e("ListViewCompat", "postion=" + position);
						if (position != ListView.INVALID_POSITION)
							slideView = ((AssistantTodo) this.getItemAtPosition(position)).slideView;

					} else { // 向右
						if (position != ListView.INVALID_POSITION && slideOpened) { // 向右滑，首先关闭已展开的滑动项

							slideView = ((AssistantTodo) this.getItemAtPosition(position)).slideView;

						} else if (Math.abs(xd) > offset) {
							DebugLog.log(null, "应该打开导航", getClass());
							if (swipeListener != null)
								swipeListener.onOpenNavigation();
							return true;
						}
					}
				}
			}
			break;
		}
		}

		// Runs for the move that captured the row and for every later event, before the list's own
		// handling.
		if (slideView != null) {
			slideView.handleTouch(this, ev);
		}

		return super.onTouchEvent(ev);
	}

	public SwipeListener swipeListener;

	public interface SwipeListener {
		public abstract void onOpenNavigation();

		public abstract void onCloseNavigation();
	}
}
