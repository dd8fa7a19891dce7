/*
 * A ListView that asks to be as tall as all its rows instead of scrolling inside a bounded height,
 * plus a helper that sizes a given list from its rows' measured heights.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FullHeightListView extends ListView {

	
	public FullHeightListView(Context context) {
		super(context);
	}

	public FullHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE >> 2 is the largest size
		// that fits alongside the AT_MOST mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	public void adjustHeightToContent(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			try {
				View mView = mAdapter.getView(i, null, listView);
				mView.measure(0, 0);
				totalHeight += mView.getMeasuredHeight();
			}
			catch (NullPointerException e) {
				continue;
			}

		}
		ViewGroup.LayoutParams mParams = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 4 = 124.
		// The list must already have layout params.
		int height = totalHeight + (listView.getDividerHeight() * Math.max(mAdapter.getCount() - 1, 0));
		mParams.height = height;
		listView.setLayoutParams(mParams);
	}
	
}
