/*
 * Supplies the prebuilt page GridViews to a ViewPager and uses each view itself as its page key:
 * instantiateItem adds the view and returns it, isViewFromObject compares by identity, and
 * destroyItem removes the view again.
 */
package com.zenvator.fmclock.widget.ringtonselect;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter {
     private List<GridView> pages;
	public ViewPageAdapter(List<GridView> pages){
        this.pages=pages;
	}
	public int getCount() {
		return pages.size();
	}
	/**
	 * Defers to PagerAdapter, which by default reports every position as unchanged, so the page
	 * list is expected to stay fixed once set.
	 */
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(this.pages.get(position));
	}
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(this.pages.get(position), 0);
		return this.pages.get(position);

	}
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
