/*
 * ListView with a pull-to-refresh header, a load-more callback at the bottom and horizontal swipe
 * detection. init hides the 60 dp header with a negative top padding of its own height and
 * registers the list as its own scroll and touch listener. onInterceptTouchEvent stores the down
 * point, and onTouch compares each move to it to pull the header open, set releaseReady, and fire
 * swipeListener. On release the header is hidden again, and refreshListener runs if releaseReady
 * was reached. onScroll calls loadMoreListener when the end of the list is visible, and records
 * firstVisibleItem so a pull only opens the header at the top.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;

/**
 * 消息列表，支持下拉刷新、加载更多和横向滑动
 */
public class VoiceMessageList extends ListView implements View.OnTouchListener,			
AbsListView.OnScrollListener{

	/**
	 * Last first-visible index from onScroll; the pulled header only follows the finger while this
	 * is 0.
	 */
	private int firstVisibleItem;
	/**
	 * Footer height in pixels, also used as the negative bottom margin of the footer text.
	 */
	private int footerHeight;
	private boolean footerShown;
	private boolean headerShown;
	private int headerHeight;
	private int screenHeight;
	private TextView footerText;
	private View footerView;
	private View headerView;
	
	private LayoutInflater inflater;
	private boolean dragging;
	/**
	 * Set once the header has been pulled far enough; it freezes further header updates and makes
	 * ACTION_UP call onRefresh.
	 */
	private boolean releaseReady;
	private boolean pulling;
	private boolean loadingMore;
	private ImageView arrowView;
	private TextView headerText;
	/**
	 * Raw screen coordinates of the latest ACTION_DOWN, stored in onInterceptTouchEvent and read
	 * by onTouch.
	 */
	private float touchStartY,touchStartX;
    /************************** interface *******************************************/
	
	private RefreshListener refreshListener;
	
	private LoadMoreListener loadMoreListener;
	
	private SwipeListener swipeListener;
	

	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}
	
	/**
	 * 刷新列表方法
	 * 
	 */
	public interface RefreshListener {
		void onRefresh();
	}
	
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	/**
	 * 滚动到底部回调
	 * 
	 */
	public interface LoadMoreListener {
		void onLoadMore();
	}
	
	/**
	 * 滑动回调
	 * 
	 */
	public interface SwipeListener{
		void onSwipe();
	}

	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}
    


	/*************************************************************************************/
	

	public VoiceMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceMessageList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VoiceMessageList(Context context) {
		super(context);
		init(context);
	}
    
	
	/**
	 * 初始化列表
	 * 
	 */
	private void init(Context context) {
		this.setDivider(null);
		this.setBackgroundColor(this.getResources().getColor(
							R.color.bg_color_ededed));
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		this.setOnScrollListener(this);
		this.setOnTouchListener(this);  
		this.initFooter(context);
		this.initHeader(context);
	}

	/**
	 * 初始化页脚
	 * 
	 */
	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.voice_message_list_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.voice_message_list_view_footer_tv);
		LinearLayout.LayoutParams params_Footer = (LinearLayout.LayoutParams) footerText
				.getLayoutParams();
		footerHeight = dpToPx(context, 60);
		// The bottom margin is minus the footer height, e.g. -120 px for 60 dp at density 2.
		params_Footer.bottomMargin = -footerHeight;
		footerText.setLayoutParams(params_Footer);
		this.addFooterView(footerView, null, true);
	}


	/**
	 * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before the int cast: 60
	 * dp at density 2.625 gives 157.5 + 0.5 = 158.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last item, with header and footer counted, e.g.
		// first 5 + visible 10 == total 15. The firstVisibleItem > 0 test keeps it from firing
		// while the list is at the top, and it fires again on each scroll callback while the
		// condition holds.
		if (firstVisibleItem + visibleItemCount  == totalItemCount
				&& loadMoreListener != null && !loadingMore && firstVisibleItem>0) {
			loadMoreListener.onLoadMore();
		}
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 // The down point is taken here because the list's own touch listener reads it on later
		 // moves.
		 switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = ev.getRawY();
			touchStartX = ev.getRawX();
			break;

		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v,
			android.view.MotionEvent ev) {
		switch (ev.getAction()) {
		
		case MotionEvent.ACTION_MOVE:
			float y = ev.getRawY();
			float x = ev.getRawX();
			// A positive paddingY means the finger moved down; paddingX is the sideways drift.
			int paddingY = (int) (y - touchStartY);
			int paddingX = (int) (x - touchStartX);
			//在下拉
			if(paddingY > headerHeight /2 && Math.abs(paddingX) < 50){
				if(refreshListener == null||LeftNavigator.isMenuOpen){
					break;
				}
				pulling = true;
				if (firstVisibleItem == 0 && pulling && !releaseReady) {
					// The header opens by a quarter of the drag, e.g. 200 px of drag shows 50 px.
					headerView.setPadding(0, paddingY / 4, 0, 0);
					headerText.setText(R.string.pull_to_refresh);
					
					// arrowRotated makes the pull animation start once per stage rather than on
					// every move.
					if(!arrowRotated){
						rotateArrow(pulling);
						arrowRotated = true;
					}
					
					//拉下距离到达一定才松开刷新
					if (paddingY / 4 >= headerHeight / 2) {
						headerText.setText(R.string.release_to_refresh);
						rotateArrow(!pulling);
						arrowRotated = false;
						// This pins the padding at half the header height; with a 120 px header it
						// happens after 240 px of drag.
						headerView.setPadding(0, headerHeight / 2, 0, 0);
						releaseReady = true;
					}
				}
				
			}
			
			if(swipeListener!=null){
				
				DisplayMetrics dm = this.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				
				// A swipe must cover a quarter of the screen width, e.g. 270 px on a 1080 px
				// screen, and be more horizontal than vertical.
				float moveX = (float) (width * 0.25);
				//菜单打开时向左滑动
				if(LeftNavigator.isMenuOpen){
					
					if((touchStartX - ev.getRawX()) >moveX&&Math.abs(paddingX)>Math.abs(paddingY)){
						
						swipeListener.onSwipe();
					}
				}else{
					//菜单关闭时向右滑动
					if((ev.getRawX() - touchStartX) >moveX&&Math.abs(paddingX)>Math.abs(paddingY)){
						
						swipeListener.onSwipe();
					}
				}
				
			}
			break;

		case MotionEvent.ACTION_UP:
			pulling = false;
			// The header is hidden on every release, whether or not a refresh starts.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			if (releaseReady) {
				headerText.setText(R.string.pull_to_refresh);
				if(refreshListener!=null)
					refreshListener.onRefresh();
			}
			
			releaseReady = false;
			break;

		default:
			break;
		}

		// Returning false leaves the event to ListView's own handling, so normal scrolling
		// continues.
		return false;
	}
	
	private boolean arrowRotated = false;
	
	/**
	 * 箭头旋转动画
	 */
	private void rotateArrow(boolean pullingDown) {
        // The rotation pivots on the arrow's centre in its own pixels, and fillAfter keeps the
        // final angle once the 100 ms animation ends.
        float pivotX = arrowView.getWidth() / 2f;
        float pivotY = arrowView.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        // Pulling turns the arrow from 180 to 360 degrees, otherwise from 0 to 180, so alternating
        // calls flip it back and forth.
        if (pullingDown) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else {
            fromDegrees = 0f;
            toDegrees = 180f;
        }

        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

	
	
	/**
	 * 初始化头部下拉刷新部分
	 */
	private void initHeader(Context context) {
		inflater = LayoutInflater.from(context);
		this.createHeaderView(context);
	}

	/**
	 * 创建头部刷新下拉View
	 */
	private void createHeaderView(Context context) {
		headerView = inflater.inflate(R.layout.pull_to_refresh, null,true);
		headerText = (TextView) headerView.findViewById(R.id.description);
		arrowView = (ImageView) headerView.findViewById(R.id.arrow);

		//初始化头部高度并隐藏头部
		headerHeight = dpToPx(context, 60);
		// A top padding of minus the header height hides the header above the list until a pull
		// changes it.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		// The header is added as non-selectable, so it occupies position 0 of the list.
		this.addHeaderView(headerView, null, false);
	}


}
