/*
 * Hosts a rotating two-image banner above a four-page content pager, and works out which page
 * holds the content id passed in by the caller. onCreate sets up the banner, reads the intent
 * extras, stores the selected id in preferences and wires the tabs. It then fixes which page index
 * each child list uses and calls loadContent. loadContent searches the cached catalog JSON, local
 * music and member data for that id, then calls showLoading, which opens a dialog and posts a
 * PlayContentInitTask for the matching page. Static fields are shared with the child activities
 * and fragments, and the back key finishes with a RESULT_OK carrying the stored id and the
 * temporary alarm id.
 */
package com.zenvator.fmclock.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.GlobalFlags;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.CustomPlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PointEnterFragment;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.activity.selectchild.ChildListController;
import com.zenvator.fmclock.activity.selectchild.ContentRefreshable;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildFeteActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildMoreActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.content.ContentItem;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;
import com.zenvator.fmclock.util.ControlScrollViewPager;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.widget.DurationScroller;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also receives PointEnterFragment results through onResult, which sets the activity result
 * without finishing.
 */
public class PlayContentActivity53 extends FragmentActivity implements PointEnterFragment.ResultCallback{
	/**
	 * When false, the next back press sets the result but skips finish(), and then resets this
	 * flag to true.
	 */
	public static boolean finishOnExit = true;
	public static String pendingTitle = "";
	public static String pendingIcon = "";
	
	/**
	 * Checked with SleepFragment.playRequested in finishWithResult to decide whether to send a
	 * pause to the player service.
	 */
	public static boolean playerIdle = true;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static PlayContentActivity53 instance = null;

	public static boolean bannerAutoPlay = true;

	/**
	 * The four-tab pager; the back key and the page listener re-enable its scrolling.
	 */
	public static ControlScrollViewPager contentPager = null;
	public static LinearLayout topBar;
	public static LoadingDialog config;

	/**
	 * These key names are used both as intent extra names and as preference keys.
	 */
	public static String selectedIdKey = "SELECTED_CONTENT_ID";
	public static String currAlarmIdKey = "CURR_ALARM_ID";
	public static String tempAlarmIdKey = "TEMP_ALARM_ID";
	
	public static String playingTitle ="DEFAULT";
	public static String playingSubject = "DEFAULT"; 
	/**
	 * Never null after readIntent; loadContent may replace it with a default id and store that in
	 * preferences.
	 */
	public static String selectedId = "";
	public static int currAlarmId = -1;
	/**
	 * Passed back unchanged in every result intent built by onResult and finishWithResult.
	 */
	public static long tempAlarmId = -1;
	/**
	 * Read from the PERIOD extra, default 1; 0 and 1 select the radio and student catalogs, and
	 * any other value selects the sleep catalogs.
	 */
	public static int period;
	
	
	LinearLayout backButton;
	
	SharedPreferences prefs;
	
	MyOnPageChangeListener pageListener;
	
	final ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Indexed by pager page; the tab and page listeners call get(0) to get(3), so four entries
	 * must be present before a tab is clicked or a page is selected.
	 */
	final ArrayList<ContentRefreshable> tabPages = new ArrayList<ContentRefreshable>();
	
	private int pageMargin;

	/**
	 * One indicator per banner image; the entry at the current banner index is drawn red and the
	 * others white.
	 */
	private ImageView[] bullets = null;
	private ImageView bullet = null;//轮播图标志
	ViewPager viewPager = null;
	/**
	 * Atomic because the banner thread started in initBanner and the UI listener both update it.
	 */
	AtomicInteger pageIndex = new AtomicInteger(0);
	boolean ready = true;
	Context context = null;
	LocalActivityManager activityManager = null;

	TabSwitcher tabSwitcher;

	TextView festivalTab, moreFestivalTab, meFestivalTab, meStudentTab;

	private ImageView tabCursor0, tabCursor1, tabCursor2, tabCursor3;

	TabHost tabHost = null;
	private int pageGap = 0;

	int currentPage = 0;
	/**
	 * Runs the delayed PlayContentInitTask posted by showLoading.
	 */
	private Handler delayHandler = new EmptyHandler(this);
	final Handler updateHandler = new PageSwitchHandler(this);
	LoadingDialog loadingDialog = null;
	
	/**
	 * The order matters: prefs must exist before readIntent, which commits the selected id, and
	 * the page indexes must be set before loadContent passes them to showLoading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.play_list_level1_53);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);

		// Starts true, so finishWithResult sends no pause unless SleepFragment clears this flag.
		SleepFragment.playRequested = true;
		context = this;
		instance = this;
		// Hosts child activities whose windows become pager pages; see startTabActivity.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		prefs = getSharedPreferences(AppConfig.configPathKey, MODE_PRIVATE);
		config = new LoadingDialog(this);

		initBanner(); //初始化广告栏 

		readIntent();
		initTabs();
		// Stays RESULT_CANCELED unless onResult or finishWithResult replaces it.
		setResult(RESULT_CANCELED);

		// The two branches place the same four child lists at different pages; with the flag off
		// the order is fete 0, more 1, student 2, local 3, and with it on, local moves to page 0
		// and the rest shift up by one.
		if(GlobalFlags.debugFlag){
			PlayContentChildLocActivity.defaultFlag = 0;
			PlayContentChildFeteActivity.selectedIndex = 1;
			PlayContentChildMoreActivity.selectedIndex = 2;
			PlayContentChildStudentActivity.pageIndex = 3;
		}else{
			PlayContentChildFeteActivity.selectedIndex = 0;
			PlayContentChildMoreActivity.selectedIndex = 1;
			PlayContentChildStudentActivity.pageIndex = 2;
			PlayContentChildLocActivity.defaultFlag = 3;
		}

		loadContent();
	}

	/**
	 * Builds two banner images with one indicator dot each, then starts a background thread that
	 * drives the rotation.
	 */
	private void initBanner() {
		viewPager = (ViewPager) findViewById(R.id.adv_pager); 
		//ViewPager切换速度设置 
		try {
			// Replaces the pager's private scroller with a DurationScroller through reflection; if
			// the field is missing or not writable, the exception is swallowed and the default
			// scroller stays in place.
			Field mScroller; 
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true); 
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
			DurationScroller sScroller = new DurationScroller(viewPager.getContext(), sInterpolator); 
			mScroller.set(viewPager, sScroller); 
		}catch (NoSuchFieldException e){ 

		}
		catch (IllegalArgumentException e){ 

		}catch (IllegalAccessException e){ 

		}

		ViewGroup viewGroup = (ViewGroup) this.findViewById(R.id.viewGroup);
		// 存放图片的列表
		List<View> advPics = new ArrayList<View>();

		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.select_banner);
		advPics.add(imageView);
		ImageView imageView2 = new ImageView(this);
		imageView2.setBackgroundResource(R.drawable.select_banner_2);
		advPics.add(imageView2);

		// The indicator array is sized from the image list, so adding an image adds a dot.
		bullets = new ImageView[advPics.size()]; 
		//小圆点的个数==图片的个数

		//页码的实例化
		for (int i = 0; i < advPics.size(); i++) {
			bullet = new ImageView(this);
			// The 20 by 20 size is in pixels, not density-independent units.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20); 
			layoutParams.setMargins(3, 3, 3, 3); 
			bullet.setLayoutParams(layoutParams);

			bullet.setPadding(5, 5, 5, 5); 
			bullets[i] = bullet;
			//初始值判断　圆点颜色
			if (i == 0) {
				// Dot 0 starts red to match the pager's first page.
				bullets[i].setBackgroundResource(R.drawable.bullet_red);
			} else {
				bullets[i].setBackgroundResource(R.drawable.bullet_white);
			}
			viewGroup.addView(bullets[i]); //把图片添加进容器里
		}

		//填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new BannerPagerAdapter(advPics);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new BannerPageListener());
		viewPager.setOnTouchListener(new PagerTouchListener(this));

		// The runnable receives this activity; rotateBanner sleeps, so the rotation work runs on
		// this thread and not the UI thread.
		Thread bannerThread = new Thread(new AutoScrollRunnable(this));
		bannerThread.start();
	}

	/**
	 * Advances the shared banner index, subtracts four once it passes the last dot, then blocks
	 * the calling thread for five seconds; an interrupt only cuts the sleep short.
	 */
	final void rotateBanner() {
		pageIndex.incrementAndGet();
		if (pageIndex.get() > bullets.length - 1) {
			pageIndex.getAndAdd(-4);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Copies the caller's extras into the static fields; the alarm ids default to -1 when absent.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (null != intent) {
			period = intent.getIntExtra("PERIOD", 1);
			String id = intent.getStringExtra(selectedIdKey);
			// Without an id, loadContent finds no match and falls back to the default content.
			selectedId = id != null ? id : "";
			currAlarmId = intent.getIntExtra(currAlarmIdKey, -1);
			tempAlarmId = intent.getLongExtra(tempAlarmIdKey, -1);
			DebugLog.log(null, "选择的ID：" + selectedId, PlayContentActivity53.class);
		}
		// Called even when there is no intent, so the selected id is still written to preferences.
		initTopBar(period);
	}

	private void initTopBar(int period) {
		topBar = (LinearLayout) findViewById(R.id.activity_list_top);
		findViewById(R.id.play_list_all);
		

		// Committing here makes prefs hold the caller's id, which onResult and finishWithResult
		// read back instead of the field.
		prefs.edit().putString(selectedIdKey, selectedId).commit();

	}

	/**
	 * Binds the tab labels and cursors and the shared pager; page views and adapter are not
	 * attached here.
	 */
	private void initTabs() {
		festivalTab = (TextView) findViewById(R.id.festival_tv);
		festivalTab.setTextColor(getResources().getColor(R.color.text_pink));
		moreFestivalTab = (TextView) findViewById(R.id.more_festival_tv);
		meStudentTab = (TextView) findViewById(R.id.me_student_tv);
		meFestivalTab = (TextView) findViewById(R.id.me_festival_tv);

		tabCursor0 = (ImageView) findViewById(R.id.cursor);
		tabCursor1 = (ImageView) findViewById(R.id.cursor_1);
		tabCursor2 = (ImageView) findViewById(R.id.cursor_2);
		tabCursor3 = (ImageView) findViewById(R.id.cursor_3);

		backButton = (LinearLayout) findViewById(R.id.play_list_back_iv);

		contentPager = (ControlScrollViewPager) findViewById(R.id.viewpage);

		// Each tab listener carries the page index it jumps to, from 0 to 3.
		festivalTab.setOnClickListener(new TabClickListener(0));
		moreFestivalTab.setOnClickListener(new TabClickListener(1));
		meStudentTab.setOnClickListener(new TabClickListener(2));
		meFestivalTab.setOnClickListener(new TabClickListener(3));

		backButton.setOnClickListener(new ActionClickListener(this));

	}
	
	/**
	 * Each call creates and shows a new dialog, then after 1200 ms runs PlayContentInitTask with
	 * the target page; loadContent can call this more than once when an id matches several
	 * entries.
	 */
	public void showLoading(int pageTo){
		loadingDialog = new LoadingDialog(PlayContentActivity53.this, "请稍候");
		loadingDialog.show();
		delayHandler.postDelayed(new PlayContentInitTask(this, pageTo), 1200);

	}


	/**
	 * Moves the pager to its tab and refreshes that page; tabs 0 and 3 also show or hide the top
	 * bar from the back-enabled flags of the local and student lists.
	 */
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View tagView) {

			contentPager.setCurrentItem(tabIndex);
			if (tabIndex == 0) {	
				tabPages.get(tabIndex).refresh();
				if(PlayContentChildLocActivity.backKeyEnabled){
					topBar.setVisibility(View.VISIBLE);	
				}else{
					topBar.setVisibility(View.GONE);
				}

			} else if (tabIndex == 1) {
				tabPages.get(tabIndex).refresh();
			} else if (tabIndex == 2) {
				tabPages.get(tabIndex).refresh();
			} else if (tabIndex == 3) {
				tabPages.get(tabIndex).refresh();
				if(PlayContentChildStudentActivity.isBackEnabled){
					topBar.setVisibility(View.VISIBLE);	
				}else{
					topBar.setVisibility(View.GONE);
				}

			}
		}
	}


	/**
	 * Highlights one of the four tabs on each ChildListController callback, each callback mapping
	 * to the page index of one child list.
	 */
	public class TabSwitcher implements ChildListController {

		private TextView[] tabTexts = null;
		private ImageView[] tabCursors = null;

		/**
		 * The label order follows the page layout chosen in onCreate, so the debug flag changes
		 * which text lands on which tab.
		 */
		public TabSwitcher() {
			if(GlobalFlags.debugFlag){
				festivalTab.setText(R.string.me_festival_text1);
				moreFestivalTab.setText(R.string.festival_text);
				meStudentTab.setText(R.string.more_festival_text);
				meFestivalTab.setText(R.string.me_student_text);
			}else{
				festivalTab.setText(R.string.festival_text);
				moreFestivalTab.setText(R.string.more_festival_text);
				meStudentTab.setText(R.string.me_student_text);
				meFestivalTab.setText(R.string.me_festival_text);
			}
			tabTexts = new TextView[] { festivalTab, moreFestivalTab,
					meStudentTab, meFestivalTab };
			tabCursors = new ImageView[] { tabCursor0, tabCursor1, tabCursor2,
					tabCursor3 };
		}

		@Override
		public void onLoad(Object... args) {
			highlightTab(PlayContentChildFeteActivity.selectedIndex);
		}

		@Override
		public void onError(Object... args) {
			highlightTab(PlayContentChildLocActivity.defaultFlag);
		}

		@Override
		public void onSelect(Object... args) {
			highlightTab(PlayContentChildMoreActivity.selectedIndex);
		}

		@Override
		public void reloadContent(Object... args) {
			highlightTab(PlayContentChildStudentActivity.pageIndex);
		}

		/**
		 * Colors the tab at the given index pink and gives it the cursor drawable, and resets
		 * every other tab to white with a transparent cursor; an index outside 0 to 3 clears all
		 * four.
		 */
		private void highlightTab(int index) {
			for (int i = 0; i < tabTexts.length; i++) {

				if (index != i) {
					tabTexts[i].setTextColor(getResources().getColor(
							R.color.white));
					tabCursors[i].setBackgroundColor(getResources().getColor(
							R.color.transparent));
				} else {
					tabTexts[i].setTextColor(getResources().getColor(
							R.color.text_pink));
					tabCursors[i]
							.setBackgroundResource(R.drawable.play_list_sec_settings_fg);
				}
			}

		}
	}

	/**
	 * Launches the intent inside the local activity manager under the given tag and returns its
	 * decor view, which can be used as a pager page.
	 */
	final View startTabActivity(String tabTag, Intent intent) {
		final Window w = activityManager.startActivity(tabTag, intent);
		return w.getDecorView();
	}

	@Override
	protected void onStart() {
		AppConfig.isDownloading = false;
		super.onStart();
	}
	
	
	/**
	 * Mirrors TabClickListener for swipes, refreshing the selected page and recording it in
	 * currentPage.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * These offsets are computed once, when the listener is created, from pageGap and
		 * pageMargin, so later changes to those fields do not affect them.
		 */
		int stepOne = pageGap * 2 + pageMargin;

		int stepTwo = stepOne * 2;

		int stepThree = stepOne * 3;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Pages 1 and 2 re-enable pager scrolling, while pages 0 and 3 instead toggle the top bar.
		 */
		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				tabPages.get(0).refresh();
				if(PlayContentChildLocActivity.backKeyEnabled){
					topBar.setVisibility(View.VISIBLE);	
				}else{
					topBar.setVisibility(View.GONE);
				}
				
				break;
			case 1:
				tabPages.get(1).refresh();
				contentPager.setScrollEnabled(true);
				break;
			case 2:
				tabPages.get(2).refresh();
				contentPager.setScrollEnabled(true);
				break;
			case 3:
				tabPages.get(3).refresh();
				if(PlayContentChildStudentActivity.isBackEnabled){
					topBar.setVisibility(View.VISIBLE);	
				}else{
					topBar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			currentPage = index;
		}
	}

	/**
	 * Serves a fixed list of page views, each of which is its own key for the pager.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> views = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * The pager container receives the view at this position, which is also returned as its
		 * key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);}
	


	/**
	 * Stops playback only when the default owner holds the player service, so playback owned by
	 * another screen keeps running.
	 */
	@Override
	protected void onDestroy() {
		instance = null;
		playingTitle = "DEFAULT";
		super.onDestroy();
		// The local activity manager destroys its child activities after the activity's own
		// teardown.
		activityManager.dispatchDestroy(isFinishing());
		boolean isDefaultPlayer = PlayerService2
				.isOwner(PlayerService2.PlayOwnerType.DEFAULT);
		if (isDefaultPlayer) {
			Intent stopIntent = new Intent(PlayerService2.ACTION_STOP);
			stopIntent.setPackage("com.zenvator.fmclock");	
			startService(stopIntent);
		}
	}

	/**
	 * Sets a RESULT_OK result without finishing; the stored id, or selectedId if none is stored,
	 * is included only when non-null.
	 */
	@Override
	public void onResult(Bundle result) {
		String contentId = prefs.getString(selectedIdKey, selectedId);
		if (null != contentId) {
			DebugLog.log(null, "1选择的ID：" + contentId, PlayContentActivity53.class);
			Intent data = new Intent();
			data.setPackage("com.zenvator.fmclock");
			data.putExtra(selectedIdKey, contentId);
			data.putExtra(tempAlarmIdKey, tempAlarmId);
			setResult(RESULT_OK, data);
		} else {
			DebugLog.log(null, "2选择的ID：" + contentId, PlayContentActivity53.class);
			Intent data = new Intent();
			data.setPackage("com.zenvator.fmclock");
			data.putExtra(tempAlarmIdKey, tempAlarmId);
			setResult(RESULT_OK, data);
		}
	}

	/**
	 * Back clears child selections, reloads lists, picks up the fragment's id, then finishes with
	 * a result; other keys return false and fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			contentPager.setScrollEnabled(true);
			// A false student back flag triggers a reset of the student and local lists, and
			// selectedId takes the sub-fragment's id.
			if(!PlayContentChildStudentActivity.isBackEnabled){
				PlayContentSubFragment.instance.clearSelection();
				PlayContentSubFragment.instance.reloadList();	
				PlayContentChildStudentActivity.instance.reload();
				PlayContentChildLocActivity.instance.reloadContents();
				selectedId =  PlayContentSubFragment.selectedContentId;
			}
			// For the local list, playType 1 resets the standard sub-fragment and playType 0
			// resets the custom one, and selectedId comes from whichever was reset.
			if(!PlayContentChildLocActivity.backKeyEnabled){
				if(PlayContentChildLocActivity.playType==1){
					PlayContentSubFragment.instance.clearSelection();
					PlayContentSubFragment.instance.reloadList();	
					selectedId =  PlayContentSubFragment.selectedContentId;
				}else if(PlayContentChildLocActivity.playType==0){
					CustomPlayContentSubFragment.instance.clearSelection();
					CustomPlayContentSubFragment.instance.reloadList();
					selectedId = CustomPlayContentSubFragment.selectedContentId;
				}
				PlayContentChildLocActivity.instance.reloadContents();
				PlayContentChildStudentActivity.instance.reload();
			}
			// Both branches finish with a result; the first also restores finishOnExit, so the
			// press that found it false keeps the activity open.
			if (!finishOnExit) {
				finishWithResult();
				finishOnExit = true;
			} else
				finishWithResult();
			processed = true;
		}
		return processed;
	}

	/**
	 * Builds the result like onResult, optionally pauses playback first, and finishes with a
	 * slide-back animation only when finishOnExit is true.
	 */
	public void finishWithResult() {
		String contentId = prefs.getString(selectedIdKey, selectedId);

		// Pauses only when the player is busy and SleepFragment has cleared playRequested.
		if (!playerIdle && SleepFragment.playRequested == false) {
			Intent iPause = new Intent(PlayerService2.ACTION_PAUSE);
			iPause.setPackage("com.zenvator.fmclock");
			PlayContentActivity53.this.startService(iPause);
		}
		if (null != contentId) {
			Intent data = new Intent();
			data.setPackage("com.zenvator.fmclock");
			data.putExtra(selectedIdKey, contentId);
			data.putExtra(tempAlarmIdKey, tempAlarmId);
			setResult(RESULT_OK, data);
		} else {
			Intent data = new Intent();
			data.setPackage("com.zenvator.fmclock");
			data.putExtra(tempAlarmIdKey, tempAlarmId);
			setResult(RESULT_OK, data);
		}

		if (finishOnExit) {
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
		}
	}

	/**
	 * Searches for selectedId in order: radio catalog, the two student catalog lists, local music,
	 * the one-minute stream, local news, then member content, stopping the fallbacks at the first
	 * match and opening the page that holds it.
	 */
	private void loadContent() {
		String radioCatalogJson = "";
		String studentCatalogJson;
		List<ContentItem> items = new ArrayList<ContentItem>();
		boolean toLocate = true;

		// Each catalog is read from preferences, with the CatalogData string as the default.
		if (period == 1 || period == 0) {
			radioCatalogJson = prefs.getString("PLAY_CONTENT_RADIO_TEXT",
					CatalogData.radioCatalogJson);

			studentCatalogJson = prefs.getString(
					"PLAY_CONTENT_MUSIC_STUDENT_TEXT",
					CatalogData.defaultCatalogJson);
		} else {
			radioCatalogJson = prefs.getString("PLAY_CONTENT_RADIO_SLEEP_TEXT",
					CatalogData.radioSleepCatalogJson);
			studentCatalogJson = prefs.getString(
					"PLAY_CONTENT_MUSIC_STUDENT__SLEEP_TEXT",
					CatalogData.catalogJson);
		}

		if (radioCatalogJson != null && !(radioCatalogJson.equals(""))) {
			Map<String, Object> infoMap = new HashMap<String, Object>();
			JsonParser parser = new JsonParser();
			Map<String, Object> resultsMap = parser.parseJsonToObjectMap(radioCatalogJson, infoMap);
			String status = (String) resultsMap.get("status");
			// Only a success status is parsed; any other status leaves items empty, so nothing
			// matches on the radio page.
			if (status.equals("success")) {
				List<Map<String, Object>> subjectGroups = (List<Map<String, Object>>) resultsMap.get("subjectlist");
				int itemIndex = 0;
				for (int i = 0; i < subjectGroups.size(); i++) {
					Map<String, Object> map = subjectGroups.get(i);
					List<Map<String, Object>> subjects = (List<Map<String, Object>>) map
							.get("subjects");
					for (int j = 0; j < subjects.size(); j++) {
						Map<String, Object> subject = subjects.get(j);
						ContentItem cInfo = new ContentItem();
						cInfo.iconUrl = (String) subject.get("icon");
						cInfo.remainTime = (String) subject.get("time");
						cInfo.subject = (String) subject.get("subject");
						cInfo.title = (String) subject.get("title");
						cInfo.lid = i;
						// Subjects starting with 早安 take their id and url from the local content
						// entry whose name matches; when none matches, both stay unset.
						if (cInfo.subject.substring(0, 2).equals("早安")) {
							List<ContentInfo> localContents = ContentDao.query(
									this, null, null, 0, 0);
							for (int k = 0; k < localContents.size(); k++) {
								if (cInfo.subject.equals(localContents.get(k).name)) {
									cInfo.itemId =  localContents.get(k).id;
									cInfo.subtitle =  localContents.get(k).url;
								}
							}
						} else {
							cInfo.itemId = (String) subject.get("cid");
							cInfo.subtitle = (String) subject.get("url");
						}

						// Items are appended in catalog order; lid records the index of the group
						// they came from.
						items.add(itemIndex, cInfo);
						itemIndex++;
					}
				}
			}
			
			// The loop does not stop at a match, so every item whose id equals selectedId
			// schedules its own showLoading.
			for(int i=0;i<items.size();i++){
				items.get(i).isVisible = false;
				if(selectedId.equals(items.get(i).itemId)){
					showLoading(PlayContentChildFeteActivity.selectedIndex);
					toLocate = false;
				}
			}
		}
		
		// Skipped once the radio catalog matched; toLocate stays true until some step finds the
		// id.
		if(toLocate && studentCatalogJson!=null && !(studentCatalogJson.equals(""))){
			List<ContentInfo> moreFestivalList = new ArrayList<ContentInfo>();
			List<ContentInfo> meStudentList = new ArrayList<ContentInfo>();
			List<String> resStr = new ArrayList<String>();
			try {
				// The array's Objects entries hold two nested JSON arrays: the first is parsed for
				// the more list and the second for the student list. A parse error leaves both
				// lists empty.
				JSONArray jsonArray = new JSONArray(studentCatalogJson);
				ContentInfo.optStringList(jsonArray, "tag");
				resStr = ContentInfo.optStringList(jsonArray, "Objects");
				JSONArray tagObj = new JSONArray(resStr.get(0));
				JSONArray resObj = new JSONArray(resStr.get(1));
				moreFestivalList = ContentInfo.parseSubjectItems(tagObj);
				meStudentList = ContentInfo.parseSubjectItems(resObj); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			for(int i=0;i<moreFestivalList.size();i++){
				if(selectedId.equals(moreFestivalList.get(i).id)){
					showLoading(PlayContentChildMoreActivity.selectedIndex);
					toLocate = false;
				}
			}
			// A student match also records the entry's parentId and name as the playing title and
			// subject.
			if(toLocate){
				for(int i=0;i<meStudentList.size();i++){

					if(selectedId.equals(meStudentList.get(i).id)){
						playingTitle = meStudentList.get(i).parentId;
						playingSubject = meStudentList.get(i).name;
						showLoading(PlayContentChildStudentActivity.pageIndex);
						toLocate = false;
					}
				}
				if(toLocate){
					// Ids with the one-minute stream prefix open the local page directly; any
					// other id is first searched among local music entries.
					if(!selectedId.startsWith(OneMinutePlayStream.uidPrefix)){
						List<ContentInfo> localMusics = new ArrayList<ContentInfo>();

						localMusics = ContentDao.query(this, null, "LOCAL_MUSIC_ID_PREFIX_", 0, 0);
						ContentDao.query(this, null, "M", 0, 0);

						for(int i=0;i<localMusics.size();i++){
							if(selectedId.equals(localMusics.get(i).id)){
								playingTitle = localMusics.get(i).parentId;
								playingSubject = localMusics.get(i).name;
								showLoading(PlayContentChildLocActivity.defaultFlag);
								
								toLocate = false;
								return ;
							}
						}
					}else{
						DebugLog.log(null, "一分钟播放流 ,uid="+selectedId, getClass());
						showLoading(PlayContentChildLocActivity.defaultFlag);
						toLocate = false;
					}
					
					if(toLocate){
						// A local news id is swapped for a default: "0302" for period 1 and "0602"
						// for period 2, while other periods keep the id. The result is stored and
						// the fete page opens.
						if(selectedId.startsWith("LOCAL_NEWS_ID_PREFIX_")){
							if (period == 1) {
								selectedId = "0302";
							} else if (period == 2) {
								selectedId = "0602";
							}
							prefs.edit()
							.putString(selectedIdKey, selectedId).commit();
							showLoading(PlayContentChildFeteActivity.selectedIndex);
							
							toLocate = false;
							return ;
						}else{
							// When the member lookup gives a content with an id, the local page
							// opens with playingTitle "M".
							ContentInfo c2 = MemberTypeCache.buildContentItem(selectedId, this);
							boolean isCustom = true;
							// A null content or a null id throws the NullPointerException caught
							// below, which leaves isCustom true.
							try{
								if(!(c2.equals(null)||c2.id.equals(null))){
									playingTitle = "M";
									playingSubject = c2.name;
									isCustom = false;
								}
							}catch(NullPointerException e){
								isCustom = true;
							}

							// A custom id gets the same period-based default as a news id, but
							// opens the more page.
							if(isCustom){
								if (period == 1) {
									selectedId = "0302";
								} else if (period == 2) {
									selectedId = "0602";
								}
								prefs.edit()
								.putString(selectedIdKey, selectedId).commit();
								showLoading(PlayContentChildMoreActivity.selectedIndex);
								
								toLocate = false;
								return ;
							}else{
								showLoading(PlayContentChildLocActivity.defaultFlag);
								
								toLocate = false;
								return ;
							}
						}
					}
				}			
			}
		}
	}

	/**
	 * Keeps the banner index and the indicator dots in step with the banner page shown.
	 */
	private final class BannerPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Stores the new page in the shared index so rotation continues from it, then redraws the
		 * dots.
		 */
		@Override
		public void onPageSelected(int position) {

			pageIndex.getAndSet(position);
			// The selected dot is set red on every pass, and each of the others is set white.
			for (int i = 0; i < bullets.length; i++) {
				bullets[position].setBackgroundResource(R.drawable.bullet_red);
				if (position != i) {
					bullets[i].setBackgroundResource(R.drawable.bullet_white);
				}
			}
		}
	}
	
	/**
	 * Results with request codes 1 and 2 are forwarded to the current PlayContentSubFragment
	 * instance; other codes are not forwarded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 || requestCode ==2){
			PlayContentSubFragment.instance.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Serves the banner images; each view is its own key.
	 */
	private final class BannerPagerAdapter extends PagerAdapter {

		private List<View> views = null;

		public BannerPagerAdapter(List<View> views) {

			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View container) {
		}

		// 初始化
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Views are added at child index 0, ahead of any views already present.
			return views.get(position);
		}

		// 删除
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
