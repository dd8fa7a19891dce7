/*
 * Runnable that calls updateContent on its SwipeScrollView, which posts it whenever it becomes
 * visible.
 */
package com.zenvator.fmclock.widget;

class ContentUpdater implements Runnable {

  final SwipeScrollView scrollView;

  ContentUpdater(SwipeScrollView scrollView)
  {
    this.scrollView = scrollView;
  }

  @Override
  public void run()
  {
    scrollView.updateContent();
  }
}
