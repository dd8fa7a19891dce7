/*
 * Callback for SwipeHelper's dismiss animation. On each frame it refreshes the view's fade when
 * flag bit 2 is set, and it saves the view's bounds. When the animation ends, it asks the
 * Swipeable container to dismiss the parent view.
 */
package com.zenvator.fmclock.widget;

import android.view.View;

class SwipeAnimationListener implements ViewAnimator.AnimatorCallback {
  final SwipeHelper owner;
  private final int flags;
  private final View view;
  private final View parentView;

  SwipeAnimationListener(SwipeHelper owner, int flags, View view, View parentView)
  {
    this.owner = owner;
    this.flags = flags;
    this.view = view;
    this.parentView = parentView;
  }

  @Override
  public void onAnimationStart()
  {
  }

  @Override
  public void onAnimationUpdate()
  {
    if ((flags & 2) == 2)
    {
      owner.viewAnimator.setAlpha(view, owner.getFadeFactor(view));
    }
    owner.saveBounds(view);
  }

  @Override
  public void onAnimationCancel()
  {

  }

  @Override
  public void onAnimationEnd()
  {
    // animateDismiss passes the animated view as both view and parentView, so the swiped child
    // itself is removed.
    owner.listener.dismissView(parentView);
  }
}
