/*
 * Shows ringtone items as swipeable pages of three-column grids with a row of page dots beneath.
 * setup must run first because it creates the pager and dot container that setItems and
 * populatePages use. setItems then counts the pages and builds the dots, and populatePages builds
 * one GridView per page and hands them to the pager, but only once an ItemSelectListener has been
 * set. Each page gets its own RingtoneAdapter over a slice of items, and swipes flow through
 * PageChangeListener into setCurrentPage, which moves the disabled dot that marks the current
 * page.
 */
package com.zenvator.fmclock.widget.ringtonselect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader.RingtoneItem;

import java.util.ArrayList;
import java.util.List;

public class FaceGridView extends LinearLayout {
	private int pageCount;
	private int currentPage;
	private ViewPager pager;
	private LinearLayout dotsContainer;
	private List<GridView> pageViews;
	private ImageView[] dots;
	/**
	 * Every page's adapter in creation order; ItemClickListener walks this list to refresh the
	 * pages other than the clicked one.
	 */
	public List<RingtoneAdapter> adapters=new ArrayList<RingtoneAdapter>();
	private double pageCapacity = 15;//仅用于除以items.length  一定是double类型 ，否则会得出 0
	/**
	 * Keep this equal to pageCapacity: pageCapacity decides how many pages there are, while this
	 * decides each page's slice bounds.
	 */
	private int itemsPerPage=15;
	private int columns=3;
	private int pagerHeight = 250;
	private int dotSize = 20;
	private String backgroundColor = "#00000000";
    public RingtoneItem[] items;
    private Context context;
    public  interface ItemSelectListener{
    	public void onItemSelected(RingtoneItem item,int pageNo,RingtoneAdapter adapter);
    }
	public  FaceGridView(Context context){
		super(context);
		this.context=context;

	}
	public FaceGridView(Context context,AttributeSet set){
		super(context,set);
		this.context=context;
	}
	public void setItems(RingtoneItem[] items) {
		this.dotsContainer.removeAllViews();
		try {
			this.items = items;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// Example: 16 items give ceil(16 / 15.0) = 2 pages, and no items give 0, which is raised
		// to 1 below so one empty page still shows.
		this.pageCount =(int) Math.ceil(this.items.length / this.pageCapacity);
		if (pageCount == 0) {
			pageCount = 1;
		}
		if (pageCount > 0) {
				if (pageCount == 1) {
				// A single page needs no indicator, so the dots array and the page listener are
				// only built below when there are two or more pages.
				this.dotsContainer.setVisibility(View.GONE);
			} else {
				this.dotsContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < pageCount; i++) {
					ImageView iv = new ImageView(context);
					iv.setTag(Integer.valueOf(i));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
					layoutParams.setMargins(3, 5, 3, 2);
					iv.setBackgroundResource(R.drawable.dots_set);
					iv.setEnabled(false);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					this.dotsContainer.addView(iv, layoutParams);
				}
			}
		}
		// Every dot is enabled except the current page's, so the one disabled dot marks the
		// visible page; the pager listener keeps it in step with swipes.
		if (1 != pageCount) {
			dots = new ImageView[pageCount];
			for (int i = 0; i < pageCount; i++) {
				dots[i] = (ImageView) this.dotsContainer.getChildAt(i);
				dots[i].setEnabled(true);
				dots[i].setTag(Integer.valueOf(i));
			}
			currentPage = 0;
			dots[currentPage].setEnabled(false);
			pager.setOnPageChangeListener(new PageChangeListener(this));
		}
	}
	/**
	 * Zero for either argument keeps the default, a 250 pixel pager height or 20 pixel dots.
	 */
	public void setup(int pagerHeight,int dotSize){
		if(pagerHeight!=0)
	    this.pagerHeight=pagerHeight;
		if(dotSize!=0)
		this.dotSize=dotSize;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor(backgroundColor));
		pager = new ViewPager(context);
		dotsContainer = new LinearLayout(context);
		pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.pagerHeight));
		dotsContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dotsContainer.setGravity(Gravity.CENTER);
		dotsContainer.setOrientation(HORIZONTAL);
		this.addView(pager);
		this.addView(dotsContainer);
	}
	void setCurrentPage(int page) {
		// Out-of-range or unchanged pages are ignored; otherwise the new page's dot is disabled
		// and the old one re-enabled.
		if (page >= 0 && page <= pageCount - 1 && this.currentPage != page) {
			dots[page].setEnabled(false);
			dots[currentPage].setEnabled(true);
			currentPage = page;
		}
	}
	ItemSelectListener itemSelectListener;
	/**
	 * Needs setItems first for pageCount and items, and builds nothing without a listener, so
	 * setOnItemSelectListener must come before this call.
	 */
	public void populatePages(){
		if(this.itemSelectListener!=null){
		pageViews = new ArrayList<GridView>();
		for (int i = 0; i < pageCount; i++) {
		    pageViews.add(createPageView(i));
        }
		pager.setAdapter(new ViewPageAdapter(pageViews));
		}
	}
	private RingtoneItem[] sliceItems(int page){
		RingtoneItem[] tmp;
		// Example with 15 per page and 16 items: page 1 spans indexes 15 to 30, capped to 16, so
		// it holds one item.
		int index = page+1;
		int startIndex = (index-1)*itemsPerPage;
		int endIndex = index*itemsPerPage;
		if(endIndex>this.items.length){
		endIndex = this.items.length;
		}
		tmp = new RingtoneItem[endIndex-startIndex];
		int i = 0;
		for(int j=startIndex;j<endIndex;j++){
			tmp[i] = this.items[j];
			i++;
		}
		return tmp;
	} 
	private GridView createPageView(int page) {
		GridView grid = new GridView(context);
		grid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		grid.setNumColumns(columns);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setVerticalScrollBarEnabled(false);
        grid.setHorizontalScrollBarEnabled(false);
        grid.setBackgroundColor(Color.parseColor(backgroundColor));
        // The page number goes to both the adapter and the click listener so each knows which page
        // it serves.
        RingtoneAdapter adapter= new RingtoneAdapter(context, sliceItems(page),page);
       grid.setAdapter(adapter);
		adapters.add(adapter);
		grid.setOnItemClickListener(new ItemClickListener(this,page,adapter));
		return grid;
	}

	public void setOnItemSelectListener(ItemSelectListener itemSelectListener){
     this.itemSelectListener=itemSelectListener;
	}
	private String  emptyLabel   = "";
	private String  backImageName = "back_normal.png";
	}
