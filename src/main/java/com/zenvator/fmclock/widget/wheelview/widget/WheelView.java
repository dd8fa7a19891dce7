/*
 * Implements a wheel picker whose state is currentItem plus scrollingOffset, the pixel shift from
 * rest. Drags feed doScroll directly. Flings and programmatic scrolls drive a Scroller that
 * computeScroll steps each animation frame, converting its Y movement into doScroll deltas.
 * Whenever the offset crosses a whole item height, doScroll moves currentItem and tells the change
 * listeners. When the scroller stops, justify snaps to the nearest item; the scroll listeners hear
 * that a scroll finished only once the offset is back at 0.
 */
package com.zenvator.fmclock.widget.wheelview.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zenvator.fmclock.widget.wheelview.adapter.WheelViewAdapter;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;

/**
 * A vertical wheel picker: draws the adapter's items around the current one, scrolls by drag or
 * fling, snaps to the nearest item and tells its listeners.
 */
public class WheelView extends View {
	/**
	 * The number of rows used to measure the view's height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Snap animation time in ms; animated setCurrentItem uses twice this.
	 */
	private static final int SNAP_TIME = 200;

	private WheelViewAdapter adapter;
	/**
	 * Index into the adapter; it stays within 0..count-1 while items exist.
	 */
	private int currentItem;
	private boolean cyclic;
	private String label;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Two text heights per row: 44sp converted to pixels.
	 */
	private final int itemHeight;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * The scroller's Y at the previous step. Flings and scrolls reset it to 0 because they start
	 * their scroller at 0.
	 */
	private int lastScrollY;
	/** How far the items are drawn below their rest place, always less than one item. */
	private int scrollingOffset;
	/**
	 * True from the first movement until the snap ends; it guards the started/finished
	 * notifications so each is sent once per scroll.
	 */
	private boolean scrollingPerformed;
	/**
	 * True while the scroller is running a snap from justify.
	 */
	private boolean justifying;
	/**
	 * Set while a finger is down; computeScroll pauses during that time so the drag alone moves
	 * the wheel.
	 */
	private boolean touching;

	final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textPaint.getTextSize() * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching the wheel stops any fling or snap in progress.
				scroller.forceFinished(true);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is previous minus current, so negating it makes a downward drag a
				// positive delta, which moves toward earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 with no practical bounds; doScroll does the clamping for
				// non-cyclic wheels.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7fffffff, 0x7fffffff);
				animateScroll();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps out-of-range indexes: -1 with 12 items becomes 11.
			index = (index % count + count) % count;
		}
		if (index == currentItem && scrollingOffset == 0) {
			return;
		}
		if (animated) {
			// Scrolls by the index difference, so a cyclic wheel does not take the shorter way
			// round.
			scroll(index - currentItem, SNAP_TIME * 2);
		} else {
			scroller.forceFinished(true);
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChanged(old, currentItem);
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/**
	 * Scrolls by the given number of items in the given time, then snaps.
	 */
	public void scroll(int itemsToScroll, int time) {
		scroller.forceFinished(true);
		justifying = false;
		lastScrollY = 0;
		startScrolling();
		// The distance also cancels the current offset. For example, scrolling 2 items with
		// itemHeight 88 and offset 10 moves -186, which lands on currentItem + 2 with offset 0.
		scroller.startScroll(0, 0, 0, -itemsToScroll * itemHeight - scrollingOffset, time);
		animateScroll();
	}

	public boolean isScrolling() {
		return scrollingPerformed;
	}

	void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	int highlightColor() {
		return 0xff333333;
	}

	int dimColor() {
		return 0xff999999;
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			notifyScrollingStarted();
		}
	}

	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero. With itemHeight 88, currentItem 3 and an offset
		// of 100, steps is 1, pos becomes 2 and the offset left is 12.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0 || pos >= count) {
			// Stops at the first or last item.
			pos = pos < 0 ? 0 : count - 1;
			steps = currentItem - pos;
			// At an edge, the offset is reset to exactly the allowed steps, so the leftover below
			// becomes 0 and the wheel cannot be dragged past the first or last item.
			scrollingOffset = steps * itemHeight;
			scroller.forceFinished(true);
		}
		scrollingOffset -= steps * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChanged(old, currentItem);
		}
		invalidate();
	}

	/**
	 * Moves to the nearest item, or ends the scroll when the wheel is at rest on one.
	 */
	private void justify() {
		int count = itemsCount();
		int offset = scrollingOffset;
		int delta = -offset;
		// Past half an item, the wheel snaps on to the neighbour if one exists. With itemHeight 88
		// and an offset of -50, delta is -38, so the offset reaches -88 and doScroll moves to
		// currentItem + 1.
		if (Math.abs(offset) > itemHeight / 2) {
			boolean next = offset < 0;
			if (cyclic || (next ? currentItem < count - 1 : currentItem > 0)) {
				delta = next ? -(itemHeight + offset) : itemHeight - offset;
			}
		}
		if (delta != 0) {
			justifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, SNAP_TIME);
			animateScroll();
		} else {
			justifying = false;
			// Reached when the wheel already rests exactly on an item.
			if (scrollingPerformed) {
				scrollingPerformed = false;
				notifyScrollingFinished();
			}
		}
	}

	/**
	 * Redraws and steps the scroll on the next animation frame, as the wheel library this stands
	 * for does with its own handler: a scroll ends, and its listeners hear of it, whether or not
	 * the wheel is drawn.
	 */
	private void animateScroll() {
		invalidate();
		// Removing before posting keeps at most one step queued.
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			computeScroll();
		}
	};

	@Override
	public void computeScroll() {
		// Also runs from the view's draw pass, so this guard keeps it idle when no scroll is in
		// progress.
		if (!scrollingPerformed || touching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			// Only the change since the last step is applied, because doScroll adds to the offset.
			doScroll(currY - lastScrollY);
			lastScrollY = currY;
			if (!scroller.isFinished()) {
				animateScroll();
				return;
			}
		}
		if (scroller.isFinished()) {
			// A finished snap that left the offset at 0 ends the scroll; a finished fling, or a
			// snap cut short, goes through justify again.
			if (justifying && scrollingOffset == 0) {
				justifying = false;
				scrollingPerformed = false;
				notifyScrollingFinished();
			} else {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		int action = event.getAction();
		// Other actions such as DOWN and MOVE count as touching, so computeScroll waits until the
		// finger lifts.
		touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		// A lift with no fling (the detector does not consume it) snaps right away; a fling snaps
		// when its scroller stops.
		if (!gestureDetector.onTouchEvent(event) && !touching && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Baseline that centres the text on a line.
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		// Three rows each side of the centre, one more than half of VISIBLE_ITEMS, so rows sliding
		// in at the top and bottom are drawn.
		int range = VISIBLE_ITEMS / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// Only the row within half an item of the centre line is highlighted, and the
			// highlight moves as the offset changes.
			textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? highlightColor() : dimColor());
			canvas.drawText(adapter.getItemText(index), centerX, y + baseline, textPaint);
		}
		if (label != null) {
			String text = adapter.getItemText(currentItem);
			textPaint.setColor(highlightColor());
			textPaint.setTextAlign(Paint.Align.LEFT);
			// The label sits just right of the current item's text, a quarter row away, on the
			// centre line.
			canvas.drawText(label, centerX + textPaint.measureText(text) / 2 + itemHeight / 4f,
					centerY + baseline, textPaint);
			// The alignment is put back for the next draw, since the item loop relies on it.
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
