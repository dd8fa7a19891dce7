/*
 * Builds the four tab pages of PlayContentActivity53 and connects them to its pager. run() first
 * records the starting page. It then starts one child activity per tab through startTabActivity,
 * collects their views into viewList, and installs the adapter, current item and page listener.
 * Next it takes each child's static instance, loads that child's content for the selected id, and
 * adds the children to tabPages in the same order as the views. It connects every child to a
 * single TabSwitcher, refreshes the starting page and dismisses the loading dialog.
 * GlobalFlags.debugFlag decides the tab order.
 */
package com.zenvator.fmclock.activity;

import android.content.Intent;
import android.view.View;

import com.zenvator.fmclock.GlobalFlags;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildFeteActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildMoreActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;

class PlayContentInitTask implements Runnable{
	/**
	 * Index of the first page to show; it is used both as the pager item and as the index into
	 * tabPages.
	 */
	private final int position;
	final PlayContentActivity53 activity;
	
	PlayContentInitTask(PlayContentActivity53 activity,int pos){
		this.activity = activity;
		position=pos;
	}

	@Override
	public void run() {
		Intent intent;
		View localView;

		// Set before any page is built, so the listeners created below start from this page.
		activity.currentPage = position;

		// Debug builds put the location page first, and other builds put it last. viewList and
		// tabPages must follow the same order, or a pager index would refresh the wrong child.
		if (GlobalFlags.debugFlag) {
			intent = new Intent(activity.context, PlayContentChildLocActivity.class);
			localView = activity.startTabActivity("A", intent);
			activity.viewList.add(localView);

			intent = new Intent(activity.context, PlayContentChildFeteActivity.class);
			localView = activity.startTabActivity("B", intent);
			activity.viewList.add(localView);

			intent = new Intent(activity.context, PlayContentChildMoreActivity.class);
			localView = activity.startTabActivity("C", intent);
			activity.viewList.add(localView);

			intent = new Intent(activity.context, PlayContentChildStudentActivity.class);
			localView = activity.startTabActivity("D", intent);
			activity.viewList.add(localView);
		} else {
			intent = new Intent(activity.context, PlayContentChildFeteActivity.class);
			localView = activity.startTabActivity("A", intent);
			activity.viewList.add(localView);

			intent = new Intent(activity.context, PlayContentChildMoreActivity.class);
			localView = activity.startTabActivity("B", intent);
			activity.viewList.add(localView);

			intent = new Intent(activity.context, PlayContentChildStudentActivity.class);
			localView = activity.startTabActivity("C", intent);
			activity.viewList.add(localView);
			
			intent = new Intent(activity.context, PlayContentChildLocActivity.class);
			localView = activity.startTabActivity("D", intent);
			activity.viewList.add(localView);
		}

		// The adapter is built only after all four views are in viewList.
		PlayContentActivity53.contentPager.setAdapter(activity.new MyPagerAdapter(activity.viewList));
		try {
			PlayContentActivity53.contentPager.setCurrentItem(position);
		} catch (NullPointerException e) {
		}

		activity.pageListener = activity.new MyOnPageChangeListener();
		PlayContentActivity53.contentPager.setOnPageChangeListener(activity.pageListener);

		try {
			// Each child's static instance must already be set when this runs; a null one ends the
			// block here through the catch below.
			PlayContentChildFeteActivity.instance.loadContent(PlayContentActivity53.selectedId);
			PlayContentChildMoreActivity.instance.setCurrentId(PlayContentActivity53.selectedId);
			PlayContentChildLocActivity.instance.reloadContents();
			PlayContentChildStudentActivity.instance.reload();
			
			if (GlobalFlags.debugFlag) {
				activity.tabPages.add(PlayContentChildLocActivity.instance);
				activity.tabPages.add(PlayContentChildFeteActivity.instance);
				activity.tabPages.add(PlayContentChildMoreActivity.instance);
				activity.tabPages.add(PlayContentChildStudentActivity.instance);
			} else {
				activity.tabPages.add(PlayContentChildFeteActivity.instance);
				activity.tabPages.add(PlayContentChildMoreActivity.instance);
				activity.tabPages.add(PlayContentChildStudentActivity.instance);
				activity.tabPages.add(PlayContentChildLocActivity.instance);
			}
			
			// One TabSwitcher is shared by all four children, each through its own callback field.
			activity.tabSwitcher = activity.new TabSwitcher();
			PlayContentChildFeteActivity.instance.playCallback = activity.tabSwitcher;
			PlayContentChildMoreActivity.instance.controller = activity.tabSwitcher;
			PlayContentChildLocActivity.instance.childController = activity.tabSwitcher;
			PlayContentChildStudentActivity.instance.controller = activity.tabSwitcher;
			// Example: with position 1 and debugFlag off, this refreshes the More page, which is
			// second in tabPages; with debugFlag on, it refreshes the Fete page.
			activity.tabPages.get(position).refresh();
			activity.loadingDialog.dismiss();
		} catch (NullPointerException e) {
		}
	}
}
