/*
 * Shows stored ads as a swipeable pager of full-size images. onCreate loads the ads through
 * AdDao.loadAds and turns each one into an ImageView decoded from its imagePath, with a click
 * listener built from its linkUrl. The inner ViewPagerAdapter serves these prebuilt views by
 * position. A null or empty list shows the "no activity" text instead. The ids of the loaded ads
 * are saved in shared preferences, and both the close button and the back key finish with the same
 * slide animation.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.ad.AdDao;
import com.zenvator.fmclock.db.ad.AdItem;

import java.util.ArrayList;
import java.util.List;

public class IndexAdBgActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;

	private ViewPagerAdapter pagerAdapter;

	private List<View> pageViews;

	private TextView noActivityView;

	ArrayList<AdItem> adList = new ArrayList<AdItem>();

	/**
	 * Serves a fixed list of prebuilt views. instantiateItem adds the view at that position to the
	 * pager and returns it as the key, which is why isViewFromObject compares by identity.
	 * destroyItem removes the same view.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public ViewPagerAdapter(List<View> viewList) {
			views = viewList;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of an exception.
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_ad);

		adList = AdDao.loadAds(this);

		noActivityView = (TextView) findViewById(R.id.show_no_activity);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// A null list and an empty list both end in the same layout: the text view is visible and
		// the pager is gone.
		if (adList == null) {
			noActivityView.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		} else {

			if (adList.size() > 0) {
				// 记录查看了广告
				String showedAdIds = "";
				SharedPreferences settingsSp = getSharedPreferences("index_need_show_ad", 0);
				// Joins the ad ids with commas and no trailing separator, for example ids 3, 7 and
				// 9 become "3,7,9". The string overwrites any previous value under
				// "index_need_show_aid".
				for (int it = 0; it < adList.size(); it++) {
					showedAdIds += adList.get(it).adId;
					if (it != adList.size() - 1) {
						showedAdIds += ",";
					}
				}
				settingsSp.edit().putString("index_need_show_aid", showedAdIds).commit();

				// show view page
				pageViews = new ArrayList<View>();
				LinearLayout.LayoutParams para;
				para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				for (int i = 0; i < adList.size(); i++) {
					ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(para);
					// Each image is decoded from its file when the activity is created, before any
					// page is viewed.
					imageView.setImageBitmap(BitmapFactory.decodeFile(adList.get(i).imagePath));

					// 设置scale type
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The link is copied per ad so that each listener keeps the URL of its own
					// image.
					final String url = adList.get(i).linkUrl;
					imageView.setOnClickListener(new AdImageClickListener(this, url));
					pageViews.add(imageView);// 添加图片
				}

				viewPager.setVisibility(View.VISIBLE);
				noActivityView.setVisibility(View.GONE);

				pagerAdapter = new ViewPagerAdapter(pageViews);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setOnPageChangeListener(this);

			} else {
				noActivityView.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);

			}
		}
		findViewById(R.id.show_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. For other keys the method returns false without calling
		// super.
		boolean hadLisened = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			hadLisened = true;
		}
		return hadLisened;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onClick(View v) {

	}
}
