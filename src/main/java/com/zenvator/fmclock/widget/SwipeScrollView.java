/*
 * ScrollView that shows one child per SwipeAdapter item inside a LinearLayout looked up by id
 * after inflation, and lets those children be swiped along x and dismissed. Touch events go first
 * to a SwipeHelper, which calls back through Swipeable; a position here is simply a child index in
 * the content layout. updateContent, posted through ContentUpdater whenever this view becomes
 * visible, reuses existing children as convert views, appends new ones and hides extra ones.
 * Dismissing a child removes it from the layout and the adapter, and may insert a replacement at
 * the index the adapter returns.
 */
package com.zenvator.fmclock.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvator.fmclock.R;

public class SwipeScrollView extends ScrollView implements Swipeable
{

  private static final String TAG = SwipeScrollView.class.getSimpleName();

  private SwipeAdapter adapter;

  private LinearLayout contentLayout;

  private com.zenvator.fmclock.widget.Swipeable.ScrollCallback scrollCallback;

  private ViewAnimator viewAnimator = ViewAnimator.getInstance();

  private SwipeHelper swipeHelper;

  protected int scrollRange;

  public SwipeScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs, 0);
    float density = getResources().getDisplayMetrics().density;
    float pagingTouchSlop = viewAnimator.getPagingTouchSlop(getContext());
    // orientation 0: swipe along the x axis
    swipeHelper = new SwipeHelper(0, this, density, pagingTouchSlop);
  }

  private int getScrollRange()
  {
    // How far the content extends below the viewport; negative when the content is shorter.
    return contentLayout.getHeight() - getHeight();
  }

  final void updateContent()
  {
    // Without an adapter, the existing children are left untouched.
    if (adapter == null)
    {
      return;
    }
    for (int i = 0; i < adapter.getCount(); i++)
    {
      View convertView = null;
      // Existing children are passed as convert views and made visible again in case an earlier
      // pass hid them.
      if (i < contentLayout.getChildCount())
      {
        convertView = contentLayout.getChildAt(i);
        convertView.setVisibility(View.VISIBLE);
      }
      View newView = adapter.getView(i, convertView, contentLayout);
      // Only when no convert view existed is the returned view appended, with click sounds turned
      // off.
      if (convertView == null)
      {
        newView.setSoundEffectsEnabled(false);
        contentLayout.addView(newView);
      }
    }
    // Children beyond the item count are hidden rather than removed, so they can be reused later;
    // for example, 5 children and 3 items hide children 3 and 4.
    for (int i = adapter.getCount(); i < contentLayout.getChildCount(); i++)
    {
      contentLayout.getChildAt(i).setVisibility(View.GONE);
    }

  }

  @Override
  public void draw(Canvas canvas)
  {
    try
    {
      super.draw(canvas);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void computeScroll()
  {
    if (scrollCallback != null)
    {
      scrollCallback.onScrollTick();
    }
    super.computeScroll();
  }

  @Override
  public void removeViewInLayout(View view)
  {
    // Removal requests during layout become a dismiss animation, and dismissView does the removal
    // at the end.
    swipeHelper.animateDismiss(view, 0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    return swipeHelper.onInterceptTouch(ev) || super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return swipeHelper.onTouch(event) || super.onTouchEvent(event);
  }

  @Override
  public void dismissView(View view)
  {
    // The position is read before removal, because it is the child's index.
    int position = this.findPositionForView(view);
    contentLayout.removeView(view);
    if (position >= 0)
    {
      // A non-negative return is used both as the adapter position for a fresh view and as the
      // child index to insert it at; for example, 2 places a new view at index 2.
      int add = adapter.removeItem(position);
      if (add >= 0)
      {
        View newView = adapter.getView(add, null, contentLayout);
        contentLayout.addView(newView, add);
      }
    }
  }

  @Override
  public void beginSwipe(View view)
  {
    // Stops ancestors from intercepting, so a parent cannot take over the swipe.
    this.requestDisallowInterceptTouchEvent(true);
    viewAnimator.setSwiping(view, true);
  }

  @Override
  public void endSwipe(View swipingView)
  {
    viewAnimator.setSwiping(swipingView, false);
  }

  @Override
  public int findPositionForView(View v)
  {
    // The position equals the child index in the content layout, or -1 if the view is absent.
    for (int i = 0, childCount = contentLayout.getChildCount(); i < childCount; i++)
    {
      if (v == contentLayout.getChildAt(i))
      {
        return i;
      }
    }
    return -1;
  }

  @Override
  public View findViewAt(int x, int y)
  {
    // The scroll offset is added to the touch point, and the first visible child whose rectangle
    // contains it is returned, with right and bottom edges exclusive.
    float translatedX = getScrollX() + x;
    float translatedY = getScrollY() + y;
    for (int i = 0, childCount = contentLayout.getChildCount(); i < childCount; i++)
    {
      View child = contentLayout.getChildAt(i);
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
    // The content layout exists only after inflation, and updateContent and the touch lookups
    // depend on it.
    contentLayout = (LinearLayout)this.findViewById(R.id.content_linear_layout);
    viewAnimator.setupLayoutAnimation(contentLayout);
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    float density = getResources().getDisplayMetrics().density;
    swipeHelper.setDensity(density);
    float pagingTouchSlop = viewAnimator.getPagingTouchSlop(getContext());
    swipeHelper.setSlop(pagingTouchSlop);
  }

  @Override
  protected void onSizeChanged(int w, int h, int ow, int oh)
  {
    super.onSizeChanged(w, h, ow, oh);
    // scrollRange is recomputed only while the content layout is not running a layout animation.
    if (viewAnimator.isLayoutAnimating(contentLayout))
    {
    }
    else
    {
      scrollRange = getScrollRange();
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility)
  {
    super.onVisibilityChanged(changedView, visibility);

    // Only this view's own change to visible triggers a rebuild, and posting defers it to the
    // message queue.
    if ((visibility == View.VISIBLE) && changedView == this)
    {
      post(new ContentUpdater(this));
    }
  }

  @Override
  public SwipeAdapter getSwipeAdapter()
  {
    return this.adapter;
  }
}
