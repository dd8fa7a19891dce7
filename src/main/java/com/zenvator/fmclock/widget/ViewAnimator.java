package com.zenvator.fmclock.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The view property and animation calls of the swipe widgets, in one shared instance.
 */
public class ViewAnimator {

  private static final ViewAnimator INSTANCE = new ViewAnimator();

  public static ViewAnimator getInstance()
  {
    return INSTANCE;
  }

  public void setAlpha(View view, float alpha)
  {
    view.setAlpha(alpha);
  }

  public void setTranslationX(View view, float x)
  {
    view.setTranslationX(x);
  }

  public void setTranslationY(View view, float y)
  {
    view.setTranslationY(y);
  }

  public float getTranslationX(View view)
  {
    return view.getTranslationX();
  }

  public float getTranslationY(View view)
  {
    return view.getTranslationY();
  }

  /**
   * Animates the named float property of the view to value, telling callback each step.
   */
  public void animate(View view, int duration, String propertyName, Float value, final AnimatorCallback callback)
  {
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, value.floatValue());
    animator.setDuration(duration);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        callback.onAnimationUpdate();
      }
    });
    animator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationStart(Animator animation)
      {
        callback.onAnimationStart();
      }

      @Override
      public void onAnimationCancel(Animator animation)
      {
        callback.onAnimationCancel();
      }

      @Override
      public void onAnimationEnd(Animator animation)
      {
        callback.onAnimationEnd();
      }
    });
    animator.start();
  }

  /**
   * Redraws the area the view covers (bounds, in its parent's coordinates) in every parent up
   * the tree, so a moved or faded row leaves no trail.
   */
  public void setBounds(View view, RectF bounds)
  {
    RectF rect = new RectF(bounds);
    View child = view;
    while (child.getParent() instanceof View)
    {
      View parent = (View)child.getParent();
      parent.invalidate((int)Math.floor(rect.left), (int)Math.floor(rect.top),
          (int)Math.ceil(rect.right), (int)Math.ceil(rect.bottom));
      rect.offset(parent.getLeft() - parent.getScrollX(), parent.getTop() - parent.getScrollY());
      child = parent;
    }
  }

  /**
   * A swiping row is drawn from a hardware layer while it moves.
   */
  public void setSwiping(View view, boolean swiping)
  {
    view.setLayerType(swiping ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
  }

  public boolean isLayoutAnimating(ViewGroup layout)
  {
    LayoutTransition transition = layout.getLayoutTransition();
    return transition != null && transition.isRunning();
  }

  /**
   * Rows added to or removed from the layout are animated.
   */
  public void setupLayoutAnimation(LinearLayout layout)
  {
    layout.setLayoutTransition(new LayoutTransition());
  }

  public float getPagingTouchSlop(Context context)
  {
    return ViewConfiguration.get(context).getScaledPagingTouchSlop();
  }

  public interface AnimatorCallback
  {
    void onAnimationStart();

    void onAnimationUpdate();

    void onAnimationCancel();

    void onAnimationEnd();
  }
}
