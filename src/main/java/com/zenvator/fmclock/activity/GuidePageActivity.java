/*
 * Shows a full-screen guide made of three images stacked in a scrolling container, then hands over
 * to MainActivity. onCreate sizes each image to the display's pixel width and height so that one
 * image fills the screen. MyScrollView reports reaching the end through onPageEnd, which starts
 * MainActivity with fromLaunch set to true and closes the guide.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.widget.view.MyScrollView;
import com.zenvator.fmclock.widget.view.MyScrollView.PageEndListener;
import com.umeng.analytics.MobclickAgent;

public class GuidePageActivity extends Activity implements PageEndListener {
	private MyScrollView scrollView;
	private LinearLayout pageContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);

		pageContainer = (LinearLayout) findViewById(R.id.guide_container);
		scrollView = (MyScrollView) findViewById(R.id.guide_scroll_view);
		scrollView.setPageEndListener(this);
		// Read once and reused for all three pages; each getter fills a fresh DisplayMetrics from
		// the default display.
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();

		{
			// Each block adds one page; the three differ only in the drawable, guide_1 to guide_3,
			// and are added in that order.
			LayoutParams para = new LayoutParams(screenWidth, screenHeight);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(para);
			imageView.setImageResource(R.drawable.guide_1);
			// FIT_XY stretches the picture to exactly the screen size and ignores its aspect
			// ratio, so every page has identical bounds whatever the image's own proportions.
			imageView.setScaleType(ScaleType.FIT_XY);
			pageContainer.addView(imageView);
		}
		{
			LayoutParams para = new LayoutParams(screenWidth, screenHeight);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(para);
			imageView.setImageResource(R.drawable.guide_2);
			imageView.setScaleType(ScaleType.FIT_XY);
			pageContainer.addView(imageView);
		}
		{
			LayoutParams para = new LayoutParams(screenWidth, screenHeight);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(para);
			imageView.setImageResource(R.drawable.guide_3);
			imageView.setScaleType(ScaleType.FIT_XY);
			pageContainer.addView(imageView);
		}

	}

	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	@Override
	public void onPageEnd() {
		// start next page , and end this page
		Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
		intent.putExtra("fromLaunch", true);
		// Restricts the explicit intent to this app's own package.
		intent.setPackage("com.zenvator.fmclock");
		startActivity(intent);
		// The transition is overridden right after finish so the guide slides out as MainActivity
		// slides in.
		finish();
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
