/*
 * Deprecated alarm list that repeats its parent's tap, swipe and item-slide logic with parallel
 * fields and an OnPullListener, then adds an elastic header and footer. Scroll callbacks record
 * the visible range. A move while position 0 or the last position is on screen enters head- or
 * foot-pull state, and the drag distance sets the height of a transparent spacer view. On release
 * a single-thread scheduler runs HeaderCollapseTask or FooterCollapseTask at a fixed period. The
 * final super.onTouchEvent call runs ListViewForWakeAlarms.onTouchEvent too, so the parent's own
 * handling also sees every event this method does not consume.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.alarm.AlarmItem;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 1.当点开左侧菜单时，屏蔽触发滑动删除事件和点击事件 2.支持左右滑动手势移动左侧菜单
 * 
 */
@Deprecated
public class ListViewForWakeAlarmsAndCanPullBack extends ListViewForWakeAlarms implements AbsListView.OnScrollListener{ 
	/**
	 * Tap limit in ms for this class, half the parent's clickTimeout; down-to-up of 80 ms is a
	 * tap, 120 ms is not.
	 */
	public static int clickTimeout2 = 100;

	int downX2;
	int downY2;
	int startX2 = 0;
	int startY2 = 0;
	long downTime2 = 0L;
	long upTime2 = 0L;
	public OnPullListener listener2;

	int swipeThreshold2 = getResources().getDisplayMetrics().widthPixels / 4;

	// 上一次触碰的view，只会是ItemView
	private SlideView slideView2;
	/**
	 * Public flag; while true, taps are not reported and a rightward drag on an item goes to that
	 * item's SlideView.
	 */
	public boolean slideEnabled = false;
	public boolean moved2 = false;

	/* 下拉刷新变量 */
	private boolean headPulling;
	/**
	 * setPullState sets at most one of headPulling and footPulling; the move handler reads them to
	 * pick which spacer to stretch.
	 */
	private boolean footPulling;
	private int headStartY;
	private int footStartY;
	View headerView, footerView;
	private int scrollState;
	private int firstVisibleItem;
	/**
	 * One past the last visible adapter position, header and footer included; compared with
	 * getCount to detect the list end.
	 */
	private int visibleEnd;
	/**
	 * Replaced on each release that ends a pull; the previous one is shut down first.
	 */
	ScheduledExecutorService scheduler;
	Handler pullHandler = new CollapseHandler(this);

	public interface OnPullListener {

		void onItemClick(AlarmItem item);

		void onSwipeRight();

		void onSwipeLeft();
	}

	public ListViewForWakeAlarmsAndCanPullBack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor adds the spacer views and registers the scroll listener; the
	 * three-argument one does neither.
	 */
	public ListViewForWakeAlarmsAndCanPullBack(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置下拉刷新所需的头和尾的View
		addPullViews(true, true);
	}

	/**
	 * 添加下拉和上拉所需要的View
	 * 
	 * @param isHeadViewNeed
	 *            是否需要下拉
	 * @param isTailViewNeed
	 *            是否需要上拉
	 */
	private void addPullViews(boolean isHeadViewNeed, boolean isTailViewNeed) {
		Log.d("ListViewCompat", "isHeadViewNeed=" + isHeadViewNeed);
		Log.d("ListViewCompat", "isTailViewNeed=" + isTailViewNeed);
		if (isHeadViewNeed) {
			setOnScrollListener(this);
			headerView = new View(getContext());
			headerView.setBackgroundColor(Color.parseColor("#00000000"));
			headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));// 默认是不显示的，下拉时再显示。
			addHeaderView(headerView);
		}
		if (isTailViewNeed) {
			setOnScrollListener(this);
			footerView = new View(getContext());
			footerView.setBackgroundColor(Color.parseColor("#00000000"));
			footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));// 默认是不显示的，下拉时才显示。
			addFooterView(footerView);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX2 = (int) ev.getX();
			startX2 = downX2;
			downY2 = (int) ev.getY();
			startY2 = downY2;
			downTime2 = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			upTime2 = System.currentTimeMillis();
			if (upTime2 - downTime2 < clickTimeout2) {
				int position = pointToPosition(downX2, downY2);
				if (position != AdapterView.INVALID_POSITION) {
					if (LeftNavigator.isMenuOpen) {
					} else {
						AlarmItem item = (AlarmItem) getItemAtPosition(position);
						// Unlike the parent, there is no distance check here; only moved2 and
						// slideEnabled can block the tap.
						if (listener2 != null && (!moved2 && !slideEnabled)) {
							listener2.onItemClick(item);
						}
					}
				}
			}
			// 手指放开屏幕后，收拢头和尾的View。
			if (headPulling || footPulling) {
				if (scheduler != null) {
					scheduler.shutdownNow();
				}
				// isHeadPulling is true here, so the toggle below clears the pull state; the task
				// runs at once and then every 500000 ns, i.e. every 0.5 ms.
				if (isHeadPulling()) {
					// 创建计时器
					scheduler = Executors.newScheduledThreadPool(1);
					scheduler.scheduleAtFixedRate(new HeaderCollapseTask(this), 0, 500000, TimeUnit.NANOSECONDS);
					setHeadPulling(!headPulling);
				} else if (isFootPulling()) {
					// 创建计时器
					scheduler = Executors.newScheduledThreadPool(1);
					scheduler.scheduleAtFixedRate(new FooterCollapseTask(this), 0, 500000, TimeUnit.NANOSECONDS);
					setFootPulling(!footPulling);
				}

				moved2 = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (slideView2 == null) {
				int moveX = (int) ev.getX() - startX2;
				int direction = moveX > 0 ? 0 : 1;// 0代表右滑,1代表左滑
				// 当左边菜单已打开
				if (LeftNavigator.isMenuOpen) {
					// 左滑
					if (Math.abs(moveX) > swipeThreshold2 && listener2 != null && direction != 0) {
						// 滑动比例达到阀值时
						this.listener2.onSwipeLeft();
						return true;
					}
				} else {
					// 当左边菜单未打开时
					int position = pointToPosition(downX2, downY2);
					if (direction != 0) {// 如果是左滑
						// 在闹钟条目上滑动时
						if (position != AdapterView.INVALID_POSITION) {
							AlarmItem item = (AlarmItem) getItemAtPosition(position);
							slideView2 = item.slideView;
						}
					} else if (position != AdapterView.INVALID_POSITION && slideEnabled) {
						// 右滑，在闹钟条目上滑动时
						AlarmItem item = (AlarmItem) getItemAtPosition(position);
						slideView2 = item.slideView;
					} else if (listener2 != null && Math.abs(moveX) > swipeThreshold2 && direction == 0) {
						// 在非条目上时，滑动比例达到阀值时
						this.listener2.onSwipeRight();
						return true;
					}
				}
			}

			// 根据手指移动距离去计算拉伸的headerView或footerView的长度
			if (!headPulling && firstVisibleItem == 0) {
				headStartY = (int) ev.getY();
				setPullState(1);
			} else if (!footPulling && visibleEnd == getCount()) {
				footStartY = (int) ev.getY();
				setPullState(2);
			}

			if (headPulling || footPulling) {
				if (headPulling) {
					// offsetY为正值则设置头部拉伸
					int offsetY = (int) ev.getY() - headStartY;
					// e.g. 200 pixels below headStartY gives a 100-pixel header; moving above the
					// origin ends the pull and leaves the spacer at its last height.
					if (offsetY < 0) {
						setHeadPulling(false);
						break;
					}
					// 拉伸高度为offsetY的0.5
					headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (offsetY * 0.5f)));
					headerView.invalidate();
				} else if (footPulling) {
					// 计算手指移动的距离
					int offsetY = footStartY - (int) ev.getY();
					if (offsetY < 0) {
						// 收回尾部拉伸
						setFootPulling(false);
						break;
					}
					// 拉伸高度为offsetY的0.5
					footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (offsetY * 0.5f)));
					footerView.invalidate();
				}
			}
		}
		// Forwarding happens for every action, including the move that just picked the SlideView.
		if (slideView2 != null) {
			slideView2.handleTouch(this, ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 滑动结束后清除slideView的引用
	 */
	@Override
	public void clearSlideView() {
		// SlideView calls this on release, so both the parent's reference and this class's are
		// cleared.
		super.clearSlideView();
		slideView2 = null;
	}

	/**
	 * 设置为滑动头部状态
	 * 
	 * @param headPulling
	 */
	private synchronized void setHeadPulling(boolean headPulling) {
		this.headPulling = headPulling;
	}

	public boolean isHeadPulling() {
		return this.headPulling;
	}

	/**
	 * 设置为滑动尾部状态
	 * 
	 * @param footPulling
	 */
	private synchronized void setFootPulling(boolean footPulling) {
		this.footPulling = footPulling;
	}

	public boolean isFootPulling() {
		return this.footPulling;
	}

	/**
	 * 设置拖拉状态
	 * 
	 * @param type
	 *            1为拉动头部状态，2为拉动尾部状态，其他值不处理
	 */
	private synchronized void setPullState(int type) {
		switch (type) {
		case 1:
			setHeadPulling(true);
			setFootPulling(false);
			break;
		case 2:
			setHeadPulling(false);
			setFootPulling(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 赋值第一个可见字段，一定要在这个方法赋，因为在onTouchEvent方法里要用
		this.firstVisibleItem = firstVisibleItem;
		// e.g. first visible 3 with 5 visible rows gives 8; if getCount is 8, the last position is
		// on screen and a foot pull can start.
		visibleEnd = firstVisibleItem + visibleItemCount;
	}
}
