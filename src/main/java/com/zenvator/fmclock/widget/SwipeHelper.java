/*
 * Turns touch events into swipe-to-dismiss gestures along one axis for a Swipeable container. The
 * container forwards its interception and touch events here. onInterceptTouch records the touched
 * child on down and starts a swipe once movement passes the slop. After that, onTouch moves the
 * child with the finger and, on release, either animates it off-screen or back to its starting
 * offset. Decisions use the adapter's per-position flags, velocities from one VelocityTracker
 * reused across gestures, and the view's translation read through ViewAnimator. Fields such as
 * downView and downCoord are set by earlier events and read by later ones, so calls must follow
 * the event order.
 */
package com.zenvator.fmclock.widget;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class SwipeHelper
{

  static final String TAG = SwipeHelper.class.getSimpleName();

  /**
   * Minimum fling speed in density-independent units; it is multiplied by density on release.
   */
  private float swipeThreshold = 100f;

  /**
   * Dismiss animation length in milliseconds when no fling velocity is given, as from
   * removeViewInLayout.
   */
  private int defaultDuration = 200;
  
  /**
   * Upper bound in milliseconds on a fling-driven dismiss animation.
   */
  private int maxDuration = 400;
  
  /**
   * Velocity cap in density-independent units per second, scaled by density before it is passed to
   * the tracker.
   */
  private int maxVelocity = 2000;

  Swipeable listener;

  /**
   * Static, so shared by every helper: the fraction of the view size the offset must pass before
   * fading starts; at 0, fading starts at once.
   */
  public static float dimRatio = 0.0f;

  ViewAnimator viewAnimator;

  // 0 swipes along the x axis, any other value along the y axis
  private int orientation;

  private VelocityTracker velocityTracker;

  /**
   * Pointer coordinate at down, later rebased so that the pointer minus this value equals the view
   * offset to apply.
   */
  private float downCoord;

  private View swipingView;

  private boolean swiping;

  private View downView;

  /**
   * Offset at touch down; a swipe that is not dismissed settles back to it.
   */
  private float downOffset;

  private float density;

  private float slop;

  public SwipeHelper(int orientation, Swipeable listener, float density, float slop)
  {
    this.listener = listener;
    this.orientation = orientation;
    this.velocityTracker = VelocityTracker.obtain();
    this.density = density;
    this.slop = slop;
    viewAnimator = ViewAnimator.getInstance();
  }

  public void setDensity(float density)
  {
    this.density = density;
  }

  public void setSlop(float slop)
  {
    this.slop = slop;
  }

  private float getPointerCoord(MotionEvent ev)
  {
    return orientation == 0 ? ev.getX() : ev.getY();
  }

  private float getViewOffset(View v)
  {
    return orientation == 0 ? viewAnimator.getTranslationX(v) : viewAnimator.getTranslationY(v);
  }

  private float getVelocity(VelocityTracker vt)
  {
    return orientation == 0 ? vt.getXVelocity() : vt.getYVelocity();
  }

  private float getCrossVelocity(VelocityTracker vt)
  {
    // Velocity across the swipe axis, used to reject flings that are mostly perpendicular.
    return orientation == 0 ? vt.getYVelocity() : vt.getXVelocity();
  }

  private void setViewOffset(View v, float offset)
  {
    if (orientation == 0)
    {
      viewAnimator.setTranslationX(v, offset);
    }
    else
    {
      viewAnimator.setTranslationY(v, offset);
    }
  }

  private float getViewSize(View v)
  {
    return orientation == 0 ? v.getMeasuredWidth() : v.getMeasuredHeight();
  }

  /**
   * Alpha falls linearly with the distance past the dim point and reaches zero at half the view
   * size. For example, with size 400 and dimRatio 0, sizeFraction is 200, and an offset of 100 or
   * -100 gives 0.5. An offset of 200 gives 0, which is clamped to the 0.03 floor.
   */
  final float getFadeFactor(View view)
  {
    float result = 1f;
    float pixelSize = getViewSize(view);
    float sizeFraction = pixelSize * 0.5f;
    float pixelOffset = getViewOffset(view);
    if (pixelOffset >= dimRatio * pixelSize)
    {
      float pixelDimOffset = pixelOffset - (pixelSize * dimRatio);
      result = 1f - (pixelDimOffset / sizeFraction);
    }
    else if (pixelOffset < (1f - dimRatio) * pixelSize)
    {
      float pixelDimOffset = pixelOffset + (pixelSize * dimRatio);
      result = 1f + (pixelDimOffset / sizeFraction);
    }
    return Math.max(0.03f, result);
  }

  public void saveBounds(View view)
  {
    // Hands ViewAnimator the view's layout rectangle; it is called after each offset change and on
    // each animation frame.
    viewAnimator.setBounds(view, new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
  }

  public boolean onInterceptTouch(MotionEvent ev)
  {
    switch (ev.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        swiping = false;
        // findViewAt returns null when no visible child is hit, and then the rest of the gesture
        // is ignored here.
        downView = listener.findViewAt((int)ev.getX(), (int)ev.getY());
        // Cleared on every down so that samples from an earlier gesture do not affect this one.
        velocityTracker.clear();
        if (downView != null)
        {
          downOffset = getViewOffset(downView);
          swipingView = downView;
          velocityTracker.addMovement(ev);
          downCoord = getPointerCoord(ev);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (downView != null)
        {
          velocityTracker.addMovement(ev);
          float delta = getPointerCoord(ev) - downCoord;
          // Once movement passes the slop, the swipe begins and downCoord is rebased so that the
          // view moves from its current offset without a jump. For example, with offset 0 and the
          // pointer at 130, downCoord becomes 130, and a move to 140 gives a delta of 10.
          if (Math.abs(delta) > slop)
          {
            // Lets the container stop its ancestors from intercepting the rest of the gesture.
            listener.beginSwipe(downView);
            swiping = true;
            downCoord = getPointerCoord(ev) - getViewOffset(swipingView);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        swiping = false;
        downView = null;
        swipingView = null;
        break;
    }
    // True makes the container intercept, so later events of the gesture arrive in onTouch.
    return swiping;
  }

  /**
   * Slides the view fully off-screen along the axis, and SwipeAnimationListener has the container
   * dismiss it when the animation ends. It does nothing if the view is not a current child.
   */
  public void animateDismiss(View view, float velocity)
  {
    int position = listener.findPositionForView(view);
    if (position >= 0)
    {
      int flags = listener.getSwipeAdapter().getSwipeFlags(position);

      float endOffset;
      // Negative velocity, or zero velocity with a negative offset, goes to the negative side. A
      // view at rest goes negative only in the y orientation and positive in the x orientation.
      if (velocity < 0 || (velocity == 0 && getViewOffset(view) < 0) || (velocity == 0 && getViewOffset(view) == 0 && orientation == 1))
      {
        endOffset = -getViewSize(view);
      }
      else
      {
        endOffset = getViewSize(view);
      }
      int duration = maxDuration;
      if (velocity != 0)
      {
        // The time to cover the remaining distance at the fling speed, capped by maxDuration. For
        // example, with size 400, offset 100 and velocity 1500 px/s, the result is 1000*300/1500 =
        // 200 ms.
        duration = Math.min(duration, (int)(1000 * Math.abs(endOffset - getViewOffset(view)) / Math.abs(velocity)));
      }
      else
      {
        duration = defaultDuration;
      }
      String propertyName = orientation == 0 ? "translationX" : "translationY";
      viewAnimator.animate(view, duration, propertyName, Float.valueOf(endOffset), new SwipeAnimationListener(this, flags, view, view));
    }
  }

  /**
   * Animates the offset to the given value over a fixed 150 ms, and SwipeSettleListener updates
   * fade and bounds on each frame.
   */
  public void animateSettle(View view, float velocity, float offset)
  {
    int position = listener.findPositionForView(view);
    if (position >= 0)
    {
      int flags = listener.getSwipeAdapter().getSwipeFlags(position);
      String propertyName = orientation == 0 ? "translationX" : "translationY";
      viewAnimator.animate(view, 150, propertyName, Float.valueOf(offset), new SwipeSettleListener(this, flags, view));
    }
  }

  public boolean onTouch(MotionEvent ev)
  {
    boolean bool = false;
    // Without an active swipe, the event is left for the container's normal handling.
    if (!swiping)
    {
      bool = false;
    }
    else
    {
      velocityTracker.addMovement(ev);
      switch (ev.getAction())
      {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (downView != null)
          {
            // Velocities are in pixels per second, capped at maxVelocity converted to pixels.
            velocityTracker.computeCurrentVelocity(1000, maxVelocity * density);
            float velocityThreshold = swipeThreshold * density;
            float oldSwipe = getVelocity(velocityTracker);
            float drag = getCrossVelocity(velocityTracker);
            float offset = getViewOffset(swipingView);
            // A drag past 40% of the view size counts as a dismissal at any speed; for example, a
            // width of 400 needs more than 160 px.
            double offsetThreshold = 0.4 * getViewSize(swipingView);

            boolean pastProportionalThreshold = Math.abs(offset) > offsetThreshold;
            // A fling counts only if it is faster than the threshold, faster along the axis than
            // across it, and moving toward the side the view is already displaced to. For example,
            // at density 2 the threshold is 200 px/s.
            boolean pastVelocityThreshold = Math.abs(oldSwipe) > velocityThreshold && (Math.abs(oldSwipe) > Math.abs(drag)) && (oldSwipe > 0) == (getViewOffset(swipingView) > 0);

            int position = listener.findPositionForView(downView);
            if (position < 0)
            {
              // The view is no longer a current child, so the event is not consumed.
              return false;
            }
            // flag 2: the item may be dismissed by swiping
            boolean dismissable = ((listener.getSwipeAdapter().getSwipeFlags(position) & 2) == 2) && (pastVelocityThreshold || pastProportionalThreshold);

            if (dismissable)
            {
              // A fling passes its speed so that it sets direction and duration; a slow drag
              // passes 0, so the offset sign picks the direction and the default duration applies.
              animateDismiss(downView, pastVelocityThreshold ? oldSwipe : 0);
            }
            else
            {
              listener.endSwipe(downView);
              // Returns the view to the offset it had at touch down.
              animateSettle(downView, oldSwipe, downOffset);
            }
          }
          break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_OUTSIDE:
          if (downView != null)
          {
            int position = listener.findPositionForView(downView);
            if (position < 0)
            {
              return false;
            }
            int flags = listener.getSwipeAdapter().getSwipeFlags(position);

            // Because downCoord was rebased, delta is the full offset the view should now have.
            float delta = getPointerCoord(ev) - downCoord;
            // flag 1: the item follows the swipe at all
            boolean horizontalSwipe = (flags & 1) == 1;
            if (horizontalSwipe)
            {
              float newOffset;
              // With the dismiss flag the view tracks the finger exactly; without it, the view
              // resists, as below.
              if ((flags & 2) == 2)
              {
                newOffset = delta;
              }
              else
              {
                float size = getViewSize(swipingView);
                // The resisting offset follows a quarter sine wave up to 15% of the size. For
                // example, with size 400 and delta 200, it is 60*sin(π/4) ≈ 42.4 px; a delta of
                // 400 or more clamps to ±60.
                float swipeSize = 0.15f * size;
                if (Math.abs(delta) >= size)
                {
                  newOffset = delta > 0 ? swipeSize : -swipeSize;
                }
                else
                {
                  newOffset = swipeSize * (float)Math.sin((delta / size) * (Math.PI / 2));
                }
              }
              setViewOffset(swipingView, newOffset);
              if ((flags & 2) == 2)
              {
                // Only dismissable items fade while dragged.
                viewAnimator.setAlpha(swipingView, getFadeFactor(swipingView));
              }
              saveBounds(downView);
            }
          }
          break;
      }
      // Every event during an active swipe is consumed, so the container's own scrolling does not
      // react.
      bool = true;
    }
    return bool;
  }
}
