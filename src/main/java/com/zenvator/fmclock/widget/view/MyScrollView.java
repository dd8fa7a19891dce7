/*
 * Horizontal pager over the single ViewGroup child. Each measure pass records the left edge of
 * every laid-out page. On release the view either steps one page or snaps back to the current one
 * by smooth-scrolling to the stored offset. Dragging itself is left to HorizontalScrollView, and
 * stepping past the last page calls the PageEndListener instead of scrolling.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class MyScrollView extends HorizontalScrollView {

	private PageEndListener pageEndListener;

	private int pageCount = 0;
	private ViewGroup content = null;
	private int downX = 0;
	/**
	 * Index into pageOffsets, kept within 0..pageCount-1 by the step methods.
	 */
	private int currentPage = 0;

	/**
	 * Built from child left edges in order; children with zero width are left out, so it can be
	 * shorter than pageCount.
	 */
	private ArrayList<Integer> pageOffsets = new ArrayList<Integer>();

	public MyScrollView(Context context) {
		super(context);
		hideScrollBar();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideScrollBar();
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hideScrollBar();
	}

	private void hideScrollBar() {
		this.setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		computePageOffsets();
	}

	public void computePageOffsets() {
		content = (ViewGroup) getChildAt(0);
		if (content != null) {
			pageCount = content.getChildCount();
			pageOffsets.clear();
			for (int i = 0; i < pageCount; i++) {
				if (content.getChildAt(i).getWidth() > 0) {
					pageOffsets.add(content.getChildAt(i).getLeft());
				}
			}
		} else {
			return;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// e.g. in a 1000-pixel view a 300-pixel drag right turns back a page, while 200 pixels
			// snaps back.
			if (Math.abs(ev.getX() - downX) > (this.getWidth() / 4)) {// 滑动距离大于四分之一宽度才有效果
				if (ev.getX() - downX > 0) {
					scrollToPrevious();
				} else {
					scrollToNext();
				}
			} else {
				snapToPage();
			}
			// Returning here keeps HorizontalScrollView from seeing the release, so only the page
			// scroll above runs.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void snapToPage() {
		smoothScrollTo(pageOffsets.get(currentPage), 0);
	}

	private void scrollToNext() {
		if (currentPage < pageCount - 1) {
			currentPage = currentPage + 1;
			smoothScrollTo(pageOffsets.get(currentPage), 0);
		} else if (pageEndListener != null) {
			pageEndListener.onPageEnd();
		}
	}

	private void scrollToPrevious() {
		if (currentPage > 0) {
			currentPage = currentPage - 1;
			smoothScrollTo(pageOffsets.get(currentPage), 0);
		}
	}

	public void setPageEndListener(PageEndListener pel) {
		this.pageEndListener = pel;
	}

	public interface PageEndListener {
		void onPageEnd();
	}

}
