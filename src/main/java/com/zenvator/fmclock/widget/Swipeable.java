/*
 * Contract SwipeHelper uses to reach its container: hit-testing, adapter access, position lookup,
 * swipe start and end notices, and removal of dismissed views.
 */
package com.zenvator.fmclock.widget;

import android.view.View;

public interface Swipeable
{
	View findViewAt(int x, int y);
	
	/**
	 * Scroll hooks that the containers call from computeScroll and onScrollChanged.
	 */
	interface ScrollCallback
	{
		public void onScrollTick();
		public void onScrolled(int l, int t, int oldl, int oldt);
	}
	
	SwipeAdapter getSwipeAdapter();
	
	void dismissView(View view);
	
	void beginSwipe(View swipingView);
	
	void endSwipe(View swipingView);

	int findPositionForView(View view);
}
