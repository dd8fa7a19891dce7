/*
 * A horizontal row that reveals a hidden menu by scrolling its own contents left. Content views go
 * into the inflated view_content container. ListViewCompat forwards touches to handleTouch, which
 * follows horizontal moves clamped between 0 and the menu width. On release, the row snaps open or
 * shut with a Scroller animation driven through computeScroll, and states 0, 1 or 2 are reported
 * to the SlideListener.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zenvator.fmclock.R;

public class SlideView extends LinearLayout {

	private LinearLayout content;
	private Scroller scroller;
	private SlideListener listener;
	/**
	 * Starts at 100 in dp and is converted to pixels once in init; at density 2.0 it becomes 200.
	 */
	private int menuWidth = 100;
	/**
	 * Position of the previous event, used as the reference for each move's delta.
	 */
	private int lastX = 0, lastY = 0;
	private Context context;

	public SlideView(Context context) {
		super(context);
		init();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		context = getContext();
		scroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// The merge layout must be inflated into this view before findViewById can find the
		// content container.
		View.inflate(context, R.layout.slide_view_merge, this);
		content = (LinearLayout) findViewById(R.id.view_content);

		menuWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, menuWidth, getResources()
				.getDisplayMetrics()));
	}

	public void addContent(View contentView) {
		content.addView(contentView);
	}

	public void setOnSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	/**
	 * Animates back to the closed position; it does nothing if the scroll offset is already 0.
	 */
	public void close() {

		if (getScrollX() != 0)
			smoothScrollTo(0, 0);
	}

	/**
	 * Called by ListViewCompat.onTouchEvent with each event once this row has been captured.
	 */
	public void handleTouch(ListViewCompat compat, MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int scrollX = getScrollX();
		Log.d("SlideView", "x=" + x + "  y=" + y);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Stops any running snap so the finger takes over from the current offset; state 1 is
			// reported as the touch begins.
			if (!scroller.isFinished())
				scroller.abortAnimation();
			if (listener != null)
				listener.onSlideChanged(this, 1);

			break;
		case MotionEvent.ACTION_MOVE:

			int deltaX = x - lastX;
			int deltaY = y - lastY;

			// Counts as horizontal only when x moves at least twice as far as y; dx = -10 passes
			// with dy = 4 but not with dy = 6.
			if (Math.abs(deltaX) >= 2 * Math.abs(deltaY)) {

				// Dragging left (negative deltaX) raises scrollX and reveals the menu; scrollX 30
				// with deltaX -20 gives 50, then the value is clamped to 0..menuWidth.
				int scrollWanted = scrollX - deltaX;
				if (deltaX != 0) {

					if (scrollWanted < 0)
						scrollWanted = 0;
					else if (scrollWanted > menuWidth)
						scrollWanted = menuWidth;

					scrollTo(scrollWanted, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			int stateToChange = 0;
			int scrollWanted;
			compat.slideOpened = false;

			// With menuWidth 200, a scrollX above 150 snaps fully open to 200; any smaller value
			// snaps shut.
			if (scrollX - menuWidth * 0.75 > 0) { // 当list中item滑动的长度大于菜单宽度的0.75时完全展开
				scrollWanted = menuWidth;
				compat.slideOpened = true;
				stateToChange = 2;

			} else {
				scrollWanted = 0;
				stateToChange = 0;
			}

			smoothScrollTo(scrollWanted, 0);
			if (listener != null)
				listener.onSlideChanged(this, stateToChange);
			// Releases the capture so the list routes the next gesture afresh.
			compat.clearSlideView();
			break;
		}

		// Saved for every action, giving the next move its reference point.
		lastX = x;
		lastY = y;
	}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// Duration is 3 ms per pixel, so snapping 50 px takes 150 ms.
		scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	/**
	 * Called during drawing; while the Scroller runs, it applies the next offset and schedules
	 * another frame.
	 */
	@Override
	public void computeScroll() {

		if (scroller.computeScrollOffset()) {

			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public interface SlideListener {
		public abstract void onSlideChanged(View view, int state);
	}
}
