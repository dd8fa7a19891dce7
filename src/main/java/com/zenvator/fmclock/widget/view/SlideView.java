/*
 * List row that inflates its layout into itself, puts row content in an inner container, and
 * slides that content left by up to deleteWidth pixels. ListViewForWakeAlarms feeds it touches
 * through handleTouch, where moves drag the row. On release the row animates fully open or closed
 * with a Scroller driven from computeScroll, the state goes to a SwipeStateListener, and the list
 * is told to drop its reference.
 */
package com.zenvator.fmclock.widget.view;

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

	/**
	 * Given in dp and turned into pixels in init; at density 2 it becomes 200.
	 */
	private int deleteWidth = 100;
	private Scroller scroller;
	private int lastX = 0;
	private int lastY = 0;
	private Context context;
	/**
	 * 显示Item内容的可滑动window
	 */
	private LinearLayout contentView;

	public void addContentView(View view) {
		contentView.addView(view);
	}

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
		inflate(context, R.layout.slide_view_merge_wake_alarm_listview, this);
		contentView = (LinearLayout) findViewById(R.id.wake_listview_del_view_content);
		// resize deleteWidth
		deleteWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deleteWidth, getResources().getDisplayMetrics()));
	}

	/**
	 * 滑动状态变化监听器
	 */
	private SwipeStateListener listener;

	public void setListener(SwipeStateListener listener) {
		this.listener = listener;
	}

	/**
	 * 关闭滑动
	 */
	public void closeSlide() {
		if (getScrollX() != 0) {
			animateScrollTo(0, 0);
		}
	}

	/**
	 * 处理touch事件
	 * 
	 * @param listView
	 * @param event
	 */
	public void handleTouch(ListViewForWakeAlarms listView, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int oldScrollX;
		Log.d("SlideView", "x=" + x + "  y=" + y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			if (listener != null) {
				listener.onSwipeStateChanged(this, 1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动明显大于纵向移动时才滑动
			int dx = x - lastX;
			int dy = y - lastY;
			// e.g. dx 10, dy 4 slides; dx 10, dy 6 does not. The result is clamped to
			// 0..deleteWidth.
			if (Math.abs(dx) >= 2 * Math.abs(dy)) {
				oldScrollX = getScrollX();
				int newScrollX = oldScrollX - dx;
				if (dx != 0) {
					if (newScrollX < 0) {
						newScrollX = 0;
					} else if (newScrollX > deleteWidth) {
						newScrollX = deleteWidth;
					}
					listView.moved = true;
					this.scrollTo(newScrollX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// 滑动放开时调用的方法
			listView.swipeEnabled = false;
			oldScrollX = getScrollX();
			int scrollTo = 0;
			int swipeState = 0;
			// e.g. with deleteWidth 200, scrollX 160 opens fully and 140 closes.
			if (oldScrollX - (deleteWidth * 0.75) > 0) {
				listView.swipeEnabled = true;
				scrollTo = deleteWidth;
			}
			animateScrollTo(scrollTo, 0);
			if (listener != null) {
				if (scrollTo != 0) {
					swipeState = 2;
				}
				listener.onSwipeStateChanged(this, swipeState);
			}
			listView.clearSlideView();
			break;
		}
		// Updated after every event, down included, so each move is measured from the previous
		// event.
		lastX = x;
		lastY = y;

	}

	private void animateScrollTo(int destX, int destY) {
		int oldScrollX = this.getScrollX();
		int dx = destX - oldScrollX;
		// 3 ms per pixel; closing from 200 pixels takes 600 ms.
		scroller.startScroll(oldScrollX, 0, dx, 0, 3 * Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called during drawing; while the Scroller runs it applies the next position and asks for
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public interface SwipeStateListener {
		/**
		 * 滑动状态发生变化时
		 * 
		 * @param slideView
		 *            状态变化的那个slideView
		 * @param swipeState
		 *            0默认,1滑动,2滑动结束还停留在右侧
		 */
		void onSwipeStateChanged(View slideView, int swipeState);
	}
}
