/*
 * Forwards the pager's selected page to FaceGridView.setCurrentPage so the page dots follow
 * swipes; the scroll callbacks do nothing.
 */
package com.zenvator.fmclock.widget.ringtonselect;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
final FaceGridView owner;

PageChangeListener(FaceGridView owner) {
	this.owner = owner;
}
public void onPageSelected(int pageIndex) {
	owner.setCurrentPage(pageIndex);
}

@Override
public void onPageScrollStateChanged(int state) {
	
}

@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
}


}
