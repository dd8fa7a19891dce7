/*
 * ListView whose rows can be swiped sideways and dismissed, with a pull-to-refresh header on top.
 * Touch events go first to a SwipeHelper on the x axis. The helper calls back through Swipeable to
 * hit-test rows, map them to list positions and remove dismissed items from the SwipeAdapter. The
 * view is also its own touch and scroll listener: with a RefreshListener set, dragging down from
 * the top reveals the header and flips its arrow, and releasing after a far enough pull calls
 * onRefresh. setSwipeAdapter must be used so that the adapter field read for flags and removal is
 * set.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;

public class SwipeListView extends ListView
		implements View.OnTouchListener, AbsListView.OnScrollListener, Swipeable {

	private static final String TAG = SwipeScrollView.class.getSimpleName();

	private SwipeAdapter adapter;

	private com.zenvator.fmclock.widget.Swipeable.ScrollCallback scrollCallback;
	private LayoutInflater inflater;

	private boolean refreshing = false;
	private boolean pulling = false;
	private boolean arrowFlipped = false;
	private View headerView;
	private RefreshListener refreshListener;
	private float downY;
	private float downX;
	private ImageView arrowView;
	private TextView descriptionView;
	private int headerHeight;

	/**
	 * Updated from onScroll; pull-to-refresh activates only while it is 0.
	 */
	private int firstVisiblePosition;
	private ViewAnimator viewAnimator = ViewAnimator.getInstance();

	/**
	 * Returns the adapter field, so it stays null until setSwipeAdapter is called.
	 */
	@Override
	public ListAdapter getAdapter() {
		return getSwipeAdapter();
	}

	private SwipeHelper swipeHelper;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		float density = getResources().getDisplayMetrics().density;
		float pagingTouchSlop = viewAnimator.getPagingTouchSlop(getContext());
		// orientation 0: swipe along the x axis
		swipeHelper = new SwipeHelper(0, this, density, pagingTouchSlop);
		// The header must exist before touch events arrive, because onTouch adjusts its padding
		// and label.
		initLayout(context);
		// A touch listener runs before onTouchEvent; onTouch always returns false, so every event
		// continues to onTouchEvent and the swipe helper.
		setOnTouchListener(this);
		setOnScrollListener(this);
	}

	@Override
	public void computeScroll() {
		if (scrollCallback != null) {
			scrollCallback.onScrollTick();
		}
		super.computeScroll();
	}

	/**
	 * Removal requests made during layout become a dismiss animation; the item is removed from the
	 * adapter by dismissView when the animation ends, and only if the view is still a child.
	 */
	@Override
	public void removeViewInLayout(View view) {
		swipeHelper.animateDismiss(view, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw down coordinates are kept for pull-to-refresh, which compares later raw
			// positions against them in onTouch.
			downY = ev.getRawY();
			downX = ev.getRawX();
		}
		// Once the helper reports a swipe, the list's own interception is skipped.
		return swipeHelper.onInterceptTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeHelper.onTouch(event) || super.onTouchEvent(event);
	}

	@Override
	public void dismissView(View view)
	{
		// Alpha and translation are reset because the list reuses row views for other items after
		// the data changes.
		viewAnimator.setAlpha(view, 1.0f);
		viewAnimator.setTranslationX(view, 0);
		int position = this.findPositionForView(view);
		if (position >= 0)
		{
			// The item is removed and the list refreshed only if the view is still a child.
			adapter.removeItem(position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beginSwipe(View swipingView)
	{
		// Stops ancestors from intercepting, so a parent cannot take over the swipe.
		this.requestDisallowInterceptTouchEvent(true);
		viewAnimator.setSwiping(swipingView, true);
	}

	@Override
	public void endSwipe(View swipingView)
	{
		viewAnimator.setSwiping(swipingView, false);
	}

	@Override
	public int findPositionForView(View v)
	{
		// Linear search of the attached children. The child index plus the first visible position
		// gives the list position; for example, the third child with first visible position 10
		// gives 12. Views that are not attached give -1.
		for (int i = 0, childCount = getChildCount(); i < childCount; i++)
		{
			if (v == getChildAt(i))
			{
				return i + getFirstVisiblePosition();
			}
		}
		return -1;
	}

	@Override
	public View findViewAt(int x, int y)
	{
		// The scroll offset is added to the touch point, and the first visible child whose
		// rectangle contains it is returned, with right and bottom edges exclusive; null if none
		// contains it.
		float translatedX = getScrollX() + x;
		float translatedY = getScrollY() + y;
		for (int i = 0, childCount = getChildCount(); i < childCount; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE)
			{
				if (
					(translatedX >= child.getLeft()) &&
					(translatedX < child.getRight()) &&
					(translatedY >= child.getTop()) &&
					(translatedY < child.getBottom())
				)
				{
					return child;
				}
			}
		}
		return null;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollCallback != null)
		{
			scrollCallback.onScrolled(l, t, oldl, oldt);
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setScrollbarFadingEnabled(true);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Density and slop can change with configuration, so the helper is refreshed with both.
		float density = getResources().getDisplayMetrics().density;
		swipeHelper.setDensity(density);
		float pagingTouchSlop = viewAnimator.getPagingTouchSlop(getContext());
		swipeHelper.setSlop(pagingTouchSlop);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		if (viewAnimator.isLayoutAnimating(this))
		{
		}
		else
		{
		}
	}

	public void setSwipeAdapter(SwipeAdapter adapter)
	{
		this.adapter = adapter;
		super.setAdapter(this.adapter);
	}

	@Override
	public SwipeAdapter getSwipeAdapter()
	{
		return this.adapter;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing errors are logged instead of propagating out of the draw pass.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			Log.e(TAG, "dispatchDraw failed", e);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisiblePosition = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Pull-to-refresh runs only once a RefreshListener is set.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				pulling = false;
				// Moving the header up by its full height hides it again.
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				// Here refreshing means the pull reached the release threshold, so lifting the
				// finger triggers onRefresh.
				if (refreshing) {
					descriptionView.setText(R.string.pull_to_refresh);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}

				}
				refreshing = false;

				break;
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				// Cancel hides the header and resets the label without refreshing.
				descriptionView.setText(R.string.pull_to_refresh);
				refreshing = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float curY = event.getRawY();
				float curX = event.getRawX();
				int deltaY = (int) (curY - downY);
				int deltaX = (int) (curX - downX);
				// A pull counts only when the finger moved down more than half the header height
				// and less than 50 px sideways. For example, a 120 px header (60 dp at density 2)
				// needs deltaY > 60.
				if (deltaY > headerHeight / 2 && Math.abs(deltaX) < 50) {
					pulling = true;
					if (firstVisiblePosition == 0 && pulling && !refreshing) {
						// The header's top padding follows a quarter of the drag distance.
						headerView.setPadding(0, deltaY / 4, 0, 0);

						descriptionView.setText(R.string.pull_to_refresh);
						// arrowFlipped is set after the first rotation, so later moves below the
						// threshold do not restart it.
						if (!arrowFlipped) {
							rotateArrow(pulling);
							arrowFlipped = true;
						}
						// When the quarter drag reaches half the header height, padding is pinned
						// there and refreshing is set. For a 120 px header this takes deltaY ≥
						// 240, since integer 240/4 = 60 while 239/4 = 59.
						if (deltaY / 4 >= headerHeight / 2) {
							descriptionView.setText(R.string.release_to_refresh);
							rotateArrow(!pulling);
							arrowFlipped = false;
							headerView.setPadding(0, headerHeight / 2, 0, 0);
							refreshing = true;
						}
					}
				}
				break;
			default:
				break;
			}
		}
		// Never consumes the event, so list scrolling and the swipe helper still receive it.
		return false;
	}

	private void initLayout(Context context) {
		inflater = LayoutInflater.from(context);
		createHeader(context);
	}

	private void createHeader(Context context) {
		headerView = inflater.inflate(R.layout.pull_to_refresh, null, true);
		descriptionView = (TextView) headerView.findViewById(R.id.description);
		arrowView = (ImageView) headerView.findViewById(R.id.arrow);
		// Header height is 60 dp converted to pixels at the current density.
		headerHeight = dpToPx(context, 60);
		// Top padding of minus its height hides the header above the list until it is pulled.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header without data; list positions count it as position 0.
		addHeaderView(headerView, null, false);
	}

	public static int dpToPx(Context context, float px) {
		// Multiplies by display density and rounds to nearest by adding 0.5 before truncating; for
		// example, 25 at density 1.5 gives 37.5 + 0.5 = 38.
		int pixel = (int) (px
				* context.getResources().getDisplayMetrics().density + 0.5f);
		return pixel;
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public interface RefreshListener {
		public void onRefresh();
	}

	private void rotateArrow(boolean pulling) {

		float centerPctX, centerPctY;
		
		// RotateAnimation treats these absolute pivot values as pixels, so the arrow turns about
		// its center.
		centerPctX = arrowView.getWidth() / 2.0f;
		centerPctY = arrowView.getHeight() / 2.0f;
		
		// true rotates 180→360, and false rotates 0→180.
		float startDegrees = pulling ? 180f: 0f;
		float endDegrees = pulling ? 360f : 180f;
		
		RotateAnimation rotateAnimation = new RotateAnimation(startDegrees, endDegrees, centerPctX,centerPctY);
		rotateAnimation.setDuration(100);
		// fillAfter keeps the final angle once the 100 ms animation ends.
		rotateAnimation.setFillAfter(true);
		arrowView.startAnimation(rotateAnimation);
	}

}
