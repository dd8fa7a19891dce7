/*
 * Callback for SwipeHelper's settle animation: on each frame it refreshes the view's fade when
 * flag bit 2 is set and saves its bounds, so alpha follows the offset back. Start, cancel and end
 * do nothing.
 */
package com.zenvator.fmclock.widget;

import android.view.View;

class SwipeSettleListener implements ViewAnimator.AnimatorCallback {
  final SwipeHelper owner;
  private final int flags;
  private final View view;

  SwipeSettleListener(SwipeHelper owner, int flags, View view)
  {
    this.owner = owner;
    this.flags = flags;
    this.view = view;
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
  public void onAnimationStart()
  {
  }

  @Override
  public void onAnimationCancel()
  {
  }

  @Override
  public void onAnimationEnd()
  {
  }
}
