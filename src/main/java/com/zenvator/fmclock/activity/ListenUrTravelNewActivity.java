/*
 * Runs a travel-audio player screen that shows one track list page, a circular cover, text labels
 * and wave backgrounds. It switches between a large layout and a small bottom bar by interpolating
 * between geometry lists computed from screen size. Playback goes to PlayerService2 as
 * startService intents (play list, pause, resume, next, stop), usually after a network and cache
 * check that may show a dialog. Broadcast receivers registered in onStart and the messages posted
 * to progressHandler keep the controls in step with the player. The static trackList, currentIndex
 * and currentPlayingUrl hold the selection, and caching a whole list runs one track at a time
 * through the SimpleDownloader callbacks.
 */
package com.zenvator.fmclock.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.AppLogger;
import com.zenvator.fmclock.EventIds;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.OnTheWayFragment;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.DateFormatter;
import com.zenvator.fmclock.util.DisplayUtil;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.PlayPromptUtil;
import com.zenvator.fmclock.widget.FixedSpeedScroller;
import com.zenvator.fmclock.widget.ScrollRelativeLayout;
import com.zenvator.fmclock.widget.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SimpleDownloader.DownloadListener, so cover and audio cache downloads requested with
 * this as listener report back through the on* callbacks below.
 */
public class ListenUrTravelNewActivity extends FragmentActivity implements
		View.OnClickListener, SimpleDownloader.DownloadListener {

	/**
	 * Last created activity, assigned in onCreate.
	 */
	public static ListenUrTravelNewActivity instance;

	/**
	 * Tracks shown and played; currentIndex, the share lookup and the start index sent to the
	 * player are all positions in this list.
	 */
	public static List<OnTheWayFragment.OnTheWayItem> trackList = new ArrayList<OnTheWayFragment.OnTheWayItem>();
	/**
	 * Audio URL currently being cached by the one-at-a-time chain; reset to empty when the chain
	 * finishes, fails or outlives the screen.
	 */
	private static String cachingUrl = "";
	/**
	 * Cover icon URL requested by showTrack when no cached file existed; set just before
	 * coverRefreshTask starts on a new thread.
	 */
	String pendingCoverUrl;
	/**
	 * Created lazily by startExpandAnimation, collapsePlayer and initRotation respectively, then
	 * kept and reused on later calls.
	 */
	com.b.a.k expandAnimator;
	com.b.a.k collapseAnimator;
	com.b.a.k rotateAnimator;

	public CircleImageView coverImage;
	CircleImageView topCoverImage;
	TextView nowPlayingLabel;
	TextView titleText;
	TextView nameText;

	private ImageView showMainImage;
	private ImageView toMainImage;
	private ImageView toSmallRightImage;
	private ImageView playerStopImage;
	ImageView playPauseImage;
	ImageView smallPlayerImage;
	private ImageView nextImage;
	ImageView waveBg1;
	ImageView waveBg2;
	ImageView waveBgWhite;
	private TextView showTimeText;
	private TextView showDataText;
	private TextView shareText;
	Bitmap coverBitmap;

	/**
	 * Track length in milliseconds as used by updateTimeText; zero makes that method return
	 * without touching the label.
	 */
	int duration = 0;

	SeekBar progressSeekBar;
	ProgressBar progressBar;
	TextView playTimeText;
	TextView allTimeText;
	private Animation fadeOutAnim;

	private Animation fadeOutAnim2;

	/**
	 * Pixel size of the display, read in onCreate before any layout list is built, because every
	 * geometry value below is derived from these two numbers.
	 */
	int screenHeight;
	int screenWidth;

	TextView tabOne;
	TextView tabTwo;
	float touchStartX = 0;
	float touchStartY = 0;
	float touchEndX = 0;
	float touchEndY = 0;
	View bgClickView = null;
	/**
	 * 1 after showSmallLayout (small bar); expandPlayer moves 1 to 2 while expanding. Swipe
	 * gestures act only in 0, onBackPressed finishes only in 1, and the cover taps toggle playback
	 * only in 1.
	 */
	int playerState = 0;
	/**
	 * Each list holds eight ints: entries 0-3 are left, top, width and height in the large layout,
	 * entries 4-7 the same in the small bar; -2 is RelativeLayout WRAP_CONTENT.
	 */
	List<Integer> coverLayoutParams = null;
	List<Integer> nowPlayingLayoutParams = null;
	List<Integer> titleLayoutParams = null;
	List<Integer> nameLayoutParams = null;
	ViewPager pager;
	List<Fragment> fragments;
	/**
	 * Starts at -1 so the first finishUpdate of the pager adapter always differs and calls
	 * selectTab once.
	 */
	int lastPageIndex = -1;
	LinearLayout showTimeLayout;
	LinearLayout downloadAllLayout;
	TextView downloadAllText;
	LinearLayout shareLayout;
	int showTimeHeight = 0;
	/**
	 * Natural height of the root view in dp, measured in initViews; only logged afterwards.
	 */
	int contentHeight = 0;
	boolean started = false;

	private static final String SHARE_URL = "http://radio.example/intro/shortcutPlay.html";
	private static final String PREF_CACHE_WIFI_ONLY_2 = "PREF_CACHE_WIFI_ONLY_2";
	/**
	 * Message ids for progressHandler; id 0 is the repeating progress tick, restarted and removed
	 * throughout the class.
	 */
	private static final int MSG_DOWNLOAD_PROGRESS = 2;
	private static final int MSG_SET_CACHE_COMPLETE = 3;

	@Override
	protected void onCreate(Bundle arg0) {
		// Instance state is reset here because currentIndex and the flags can carry over only as
		// fields of a new object, while trackList and cachingUrl are static and survive.
		super.onCreate(arg0);
		destroyed = false;
		currentIndex = 0;
		// Must come before any findViewById below.
		setContentView(R.layout.activity_main_ontheway);
		skipCellularPrompt = false;
		instance = this;

		// Screen size is needed before initViews and initLayouts, which size the wave backgrounds
		// and build every geometry list from it.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		progressSeekBar = (SeekBar) findViewById(R.id.listen_ur_travel_progessimageview_new);

		playTimeText = (TextView) findViewById(R.id.play_now_time_tv);
		allTimeText = (TextView) findViewById(R.id.play_now_all_time_tv);
		progressBar = (ProgressBar) findViewById(R.id.show_progress_pbr);

		// initViews must run first: initLayouts sets params on smallPlayerImage and the waves
		// found there, and overwrites the wave sizes initViews set; layoutSeekBar then shows
		// toSmallRightImage and shareText.
		initViews();
		initLayouts();
		layoutSeekBar(true);

		fadeOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_scale_bigger);
		// Fill-before applies the animation's starting transformation before it begins, so the
		// view does not flash its untransformed state.
		fadeOutAnim.setFillEnabled(true);
		fadeOutAnim.setFillBefore(true);

		fadeOutAnim2 = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_scale_bigger2);
		fadeOutAnim2.setFillEnabled(true);
		fadeOutAnim2.setFillBefore(true);

		initRotation();

		progressSeekBar.setOnSeekBarChangeListener(new TravelSeekBarListener(this));

		// Three start states: this screen owns a paused session, giving the large layout with a
		// play icon; it owns an active session, giving the small bar with a pause icon; or another
		// owner or none, giving the small bar with a play icon.
		if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {
			if (PlayerService2.status.isPaused) {
				playPauseImage
						.setImageResource(R.drawable.btn_play_big_ontheway);

			} else {
				showSmallLayout(true);

			}
		} else {
			showSmallLayout(false);

		}

	}

	/**
	 * Snaps the screen straight into the small bar without animation. playerState becomes 1 and
	 * applyCollapseFrame(1.0f) puts the cover, label, title and name exactly at their entries 4-7.
	 * It then hides the large-layout controls and shows smallPlayerImage in place of both cover
	 * images, which share its layout params. flag picks the pause icon (true) or the play icon
	 * (false).
	 */
	private void showSmallLayout(boolean flag) {
		playerState = 1;
		applyCollapseFrame(1.0f);
		bgClickView.setBackgroundResource(R.drawable.ontheway_bg_shape10);


		progressSeekBar.setVisibility(View.GONE);
		playTimeText.setVisibility(View.GONE);
		allTimeText.setVisibility(View.GONE);

		// hideSmallControls also hides smallPlayerImage, so it is made visible again further down,
		// after its icon is chosen.
		hideSmallControls();
	
		
		findViewById(R.id.bg_for_click_top).setVisibility(View.VISIBLE);
		nowPlayingLabel.setTextColor(Color.parseColor(""));
		titleText.setTextColor(Color.parseColor(""));
		nameText.setTextColor(Color.parseColor(""));
		// The name shrinks to 12sp in the bar; initLayouts sets 18sp for the large layout.
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
				.getLayoutParams();
		titleParams.height = titleLayoutParams.get(7);
		titleParams.width = titleLayoutParams.get(6);
		titleParams.topMargin = titleLayoutParams.get(5);
		titleParams.leftMargin = nameLayoutParams.get(4);
		titleText.setLayoutParams(titleParams);
		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameText
				.getLayoutParams();
		nameParams.height = nameLayoutParams.get(7);
		nameParams.width = nameLayoutParams.get(6);
		nameParams.topMargin = nameLayoutParams.get(5);
		nameParams.leftMargin = nameLayoutParams.get(4);
		nameText.setLayoutParams(nameParams);
		smallPlayerImage.setVisibility(View.VISIBLE);

		if (flag) {
			smallPlayerImage
					.setImageResource(R.drawable.btn_pause_2_small);

		} else {
			smallPlayerImage
					.setImageResource(R.drawable.btn_play_samll);

		}
		smallPlayerImage.invalidate();
		topCoverImage.setVisibility(View.INVISIBLE);
		coverImage.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Static bridge that lets helper classes in this package reach the private updateTimeText.
	 */
	static void callUpdateTimeText(ListenUrTravelNewActivity activity, int p) {
		activity.updateTimeText(p);
	}

	/**
	 * Converts a seek position in percent into elapsed m:ss. Example: duration 245000 ms at 50
	 * gives 245000*50/100/1000 = 122 s, minutes 2, seconds 2, shown as "2:02". Any result outside
	 * the checked ranges, a negative one for instance, shows "00:00", as does any call while the
	 * player is not playing.
	 */
	private void updateTimeText(int heheDuration) {

		if (duration == 0) {
			return;
		}
		int second = duration * heheDuration / 100 / 1000;
		int minutes = second / 60;
		int seconds = second % 60;
		String second2 = seconds < 10 ? "0" + seconds : "" + seconds;
		if (PlayerService2.status.isPlaying && minutes >= 0
				&& minutes <= 600 && seconds >= 0
				&& seconds < 60) {
			playTimeText.setText(minutes + ":" + second2);
		} else {
			playTimeText.setText("00:00");
		}
	}

	public void refreshDateText() {
		// Called from onResume so the date label is current each time the screen returns.
		showDataText.setText(DateFormatter.getDateText(this));
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		tabOne = (TextView) findViewById(R.id.item_1);
		tabTwo = (TextView) findViewById(R.id.item_2);
		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);
		showTimeLayout = (LinearLayout) findViewById(R.id.show_time_ly);
		showTimeHeight = ((RelativeLayout.LayoutParams)showTimeLayout.getLayoutParams()).height;

		// Only one fragment is added, so the size check hides the tab strip and the pager shows a
		// single page.
		fragments = new ArrayList<Fragment>();
		fragments.add(new OnTheWayFragment());
		if (fragments.size() == 1) {
			findViewById(R.id.title_3_ly).setVisibility(View.GONE);
		}
		tabTwo.measure(0, 0);

		// The adapter reads the fragments list through the outer instance, so the list must be
		// filled before this call.
		pager.setAdapter(new PlayerPagerAdapter(getSupportFragmentManager()));
		// swap the pager's scroller through reflection to change the paging animation
		try {
			Field mScroller;
			// If the private field is missing or inaccessible, the exceptions are swallowed and
			// the pager keeps its default scroller and paging speed.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					pager.getContext(), sInterpolator);
			mScroller.set(pager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}

		showMainImage = (ImageView) findViewById(R.id.show_main_iv);
		toMainImage = (ImageView) findViewById(R.id.to_main_activity_iv);
		toSmallRightImage = (ImageView) findViewById(R.id.to_small_right_iv);
		playerStopImage = (ImageView) findViewById(R.id.player_stop_iv);
		playPauseImage = (ImageView) findViewById(R.id.player_start_or_pause_iv);
		smallPlayerImage = (ImageView) findViewById(R.id.player_small_iv);
		nextImage = (ImageView) findViewById(R.id.player_next_iv);

		waveBg1 = (ImageView) findViewById(R.id.play2_player_sleep_while_btn_bg1);
		waveBg2 = (ImageView) findViewById(R.id.play2_player_sleep_while_btn_bg2);
		waveBgWhite = (ImageView) findViewById(R.id.play2_player_sleep_while_btn_bg_white);

		showTimeText = (TextView) findViewById(R.id.show_time_tv);
		showDataText = (TextView) findViewById(R.id.show_data_tv);
		shareText = (TextView) findViewById(R.id.player_share_tv);

		downloadAllLayout = (LinearLayout) findViewById(R.id.donwload_all_ly);
		downloadAllText= (TextView) findViewById(R.id.donwload_all_tv);

		shareLayout = (LinearLayout) findViewById(R.id.share_item_ly);
		shareLayout.setOnClickListener(this);
		downloadAllLayout.setOnClickListener(this);
		showMainImage.setOnClickListener(this);
		toMainImage.setOnClickListener(this);
		toSmallRightImage.setOnClickListener(this);
		playerStopImage.setOnClickListener(this);
		playPauseImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		smallPlayerImage.setOnClickListener(this);
		shareText.setOnClickListener(this);
		// Measures the root with unspecified specs to get its natural height, which is converted
		// to dp with pxToDp.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		findViewById(R.id.main).measure(w, h);
		contentHeight = findViewById(R.id.main).getMeasuredHeight();
		contentHeight = pxToDp(contentHeight);
		AppLogger.log(null, "" + screenHeight + "；大布局高度：" + contentHeight, ListenUrTravelNewActivity.class);

		// Sets the first wave sizes from the screen width: waveBg2 is 3/4 of it, waveBg1 and
		// waveBgWhite 5/8. On a 1080 px width that gives 810 and 1080-540+135 = 675. initLayouts
		// later resizes all three around the cover.
		RelativeLayout.LayoutParams levelParams = (RelativeLayout.LayoutParams) waveBg2
				.getLayoutParams();
		levelParams.height = screenWidth - screenWidth / 4;
		levelParams.width = screenWidth - screenWidth / 4;
		waveBg2.setLayoutParams(levelParams);

		RelativeLayout.LayoutParams levelParams1 = (RelativeLayout.LayoutParams) waveBg1
				.getLayoutParams();
		levelParams1.height = screenWidth - screenWidth / 2 + screenWidth / 8;
		levelParams1.width = screenWidth - screenWidth / 2 + screenWidth / 8;
		waveBg1.setLayoutParams(levelParams1);

		RelativeLayout.LayoutParams levelParams2 = (RelativeLayout.LayoutParams) waveBgWhite
				.getLayoutParams();
		levelParams2.height = screenWidth - screenWidth / 2 + screenWidth / 8;
		levelParams2.width = screenWidth - screenWidth / 2 + screenWidth / 8;
		waveBgWhite.setLayoutParams(levelParams2);

	}

	/**
	 * Divides by display density and rounds half up. Example: 900 px at density 3.0 gives 300.5
	 * truncated to 300.
	 */
	public int pxToDp(int px) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	@Override
	public void onDownloadStart(String url) {
	}

	@Override
	public void onCacheProgress(String url, long cached) {
		if (url.contains("")) {
			progressHandler.obtainMessage(MSG_SET_CACHE_COMPLETE,
					getString(R.string.in_cacheing)).sendToTarget();
		}
	}

	@Override
	public boolean onDownloadProgress(String url, long downloaded,
			long totalSize, byte[] data, int length) {
		// Throttled to one update per 333 ms through lastProgressTime; since that field is set
		// when the object is constructed, reports in the first 333 ms after creation are skipped.
		if (url.contains("") && System.currentTimeMillis() - lastProgressTime > 333) {
			AppLogger.log(null, "onProgressChanged??",
					getClass());
			cachingUrl = url;

			// Percentage in long arithmetic, so large byte counts do not overflow: 3,000,000 of
			// 12,000,000 gives 25. A totalSize of 0 would throw ArithmeticException from the
			// division.
			this.progressPercent = new BigDecimal(
					100L * downloaded / totalSize).intValue();
			this.progressHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
			this.progressHandler.obtainMessage(MSG_SET_CACHE_COMPLETE,
					getString(R.string.in_cacheing));
			lastProgressTime = System.currentTimeMillis();
		}
		return false;
	}

	/**
	 * Drives the cache-all chain. When the check passes and the screen is gone, the chain stops
	 * and the button text is reset. Otherwise the first uncached track in list order is downloaded
	 * with this as listener, so its completion comes back here and picks the next one. When no
	 * uncached track remains, cachingUrl is cleared and the button text is reset. Completions that
	 * fail the check only post MSG_DOWNLOAD_PROGRESS.
	 */
	@Override
	public void onDownloadComplete(String url, File cacheFile) {

		if (url.contains("") && cacheFile.getAbsolutePath().contains("")) {
			if (destroyed) {
				cachingUrl = "";
				progressHandler.obtainMessage(MSG_SET_CACHE_COMPLETE,
						getString(R.string.on_click_cache_all)).sendToTarget();
				return;
			}
			// Wi-Fi-only preference, false when never written; it is passed to each download in
			// the chain.
			boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(
					ListenUrTravelNewActivity.this).getBoolean(
					PREF_CACHE_WIFI_ONLY_2, false);
			boolean notDownloadedFound = false;
			for (int i = 0; i < trackList.size(); i++) {
				File cachedFile = SimpleDownloader.getCachedFile(
						ListenUrTravelNewActivity.this,
						trackList.get(i).audioUrl);
				if (cachedFile == null) {
					cachingUrl = trackList.get(i).audioUrl;
					// continue caching with the next track that is not cached yet
					SimpleDownloader.getInstance().download(this,
							trackList.get(i).audioUrl, "audio/*", true, this,
							true, wifiOnly, SimpleDownloader.DownloadType.PLAY);
					notDownloadedFound = true;
					break;
				}

			}
			if (notDownloadedFound) {
				progressHandler.obtainMessage(MSG_SET_CACHE_COMPLETE,
						getString(R.string.in_cacheing)).sendToTarget();
			} else {
				cachingUrl = "";
				progressHandler.obtainMessage(MSG_SET_CACHE_COMPLETE,
						getString(R.string.on_click_cache_all)).sendToTarget();

			}

		} else {
			progressHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
		}
	}

	@Override
	public void onDownloadFailed(String url) {
		AppLogger.log(null, "cache failed " + url,
				getClass());
		if (url.contains("")) {
			cachingUrl = "";
			progressHandler.obtainMessage(MSG_SET_CACHE_COMPLETE,
					getString(R.string.on_click_cache_all)).sendToTarget();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both receivers are registered here and unregistered in onStop; the pairs must stay
		// symmetric, since unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		registerReceiver(playerReceiver, new IntentFilter(
				PlayerService2.BROADCAST_PROGRESS_UPDATE));
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayerService2.BROADCAST_BUFFERING);
		filter.addAction(PlayerService2.BROADCAST_PLAYING);
		filter.addAction(PlayerService2.BROADCAST_START);
		filter.addAction(PlayerService2.BROADCAST_STOPPED);
		filter.addAction(PlayerService2.BROADCAST_RAW_PLAYER);
		registerReceiver(uiReceiver, filter);
	}

	@Override
	protected void onResume() {
		refreshDateText();
		super.onResume();
		// When this screen owns playback, the service's current URL is matched against trackList
		// to restore currentIndex and currentPlayingUrl; if no track matches, both keep their old
		// values.
		if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {

			AppLogger.log(null, "#1", getClass());
			for (int i = 0; i < trackList.size(); i++) {
				if (PlayerService2.status.currentItem.url
						.equals(trackList.get(i).audioUrl)) {
					showTrack(trackList.get(i));
					AppLogger.log(null, "#2", getClass());
					currentIndex = i;
					currentPlayingUrl = PlayerService2.status.currentItem.url;
					OnTheWayFragment.instance.refreshList();
					break;
				}
			}
			// A paused session gets the idle visuals: ACTION_PAUSE is sent again, icons switch to
			// play, the waves hide, the message-0 tick is removed, rotation pauses and the tick
			// counter resets.
			if (PlayerService2.status.isPaused) {
				AppLogger.log(null, "#3", getClass());
				updatePlayerUi();
				Intent intent = new Intent();
				intent.setAction(PlayerService2.ACTION_PAUSE);
				this.startService(intent);
				userPaused = false;
				nowPlayingLabel.setVisibility(View.GONE);
				playPauseImage
						.setImageResource(R.drawable.btn_play_big_ontheway);

				smallPlayerImage
						.setImageResource(R.drawable.btn_play_samll);
		
				smallPlayerImage.invalidate();

				waveBg1.setVisibility(View.INVISIBLE);
				waveBg2.setVisibility(View.INVISIBLE);

				// Pending message-0 ticks are removed before any new one is posted, so no earlier
				// tick stays queued beside a new one.
				progressHandler.removeMessages(0);

				pauseRotation();

				progressTick = 0;

			} else {
				AppLogger.log(null, "#4", getClass());
				playPauseImage.setImageResource(R.drawable.btn_pause_big_ontheway);
				smallPlayerImage.setImageResource(R.drawable.btn_pause_2_small);
		
				smallPlayerImage.invalidate();

				nowPlayingLabel.setVisibility(View.VISIBLE);
			
				// An active session restarts the message-0 tick from count 0.
				progressHandler.removeMessages(0);

				progressTick = 0;
				progressHandler.sendEmptyMessage(0);
			}
		} else {
			// With another owner or none, the screen shows idle controls, posts
			// MSG_DOWNLOAD_PROGRESS and selects the first track.
			AppLogger.log(null, "#5", getClass());
			playPauseImage.setImageResource(R.drawable.btn_play_big_ontheway);

			smallPlayerImage
					.setImageResource(R.drawable.btn_play_samll);
		
			smallPlayerImage.invalidate();

			waveBg1.setVisibility(View.INVISIBLE);
			waveBg2.setVisibility(View.INVISIBLE);
			nowPlayingLabel.setVisibility(View.GONE);
			progressHandler.removeMessages(0);

			pauseRotation();

			progressTick = 0;

			progressHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);

			currentIndex = 0;

		}

		// The fragment instance is static and can be absent before the pager has created it, hence
		// the null check.
		if (OnTheWayFragment.instance != null) {
			OnTheWayFragment.instance.refreshList();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Mirrors the two registerReceiver calls in onStart.
		unregisterReceiver(uiReceiver);
		unregisterReceiver(playerReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by onDownloadComplete to stop the cache chain once the activity is gone.
		destroyed = true;
	}

	/**
	 * Selected position in trackList; prev, next and the play paths update it, and onCreate and
	 * the not-owner branch of onResume reset it to 0.
	 */
	public int currentIndex = 0;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.to_main_activity_iv: {
			onBackPressed();
			break;
		}
		case R.id.donwload_all_ly: {
			downloadAll();
			break;
		}
		case R.id.share_item_ly: {
			shareShortcut();
			break;
		}
		case R.id.item_1: {
			selectTab(0);
			break;
		}
		case R.id.item_2: {
			selectTab(1);
			break;
		}
		case R.id.show_main_iv: {
			if (playerState == 1) {
				togglePlayPause();
			} else {
				onBackPressed();
			}
			break;
		}

		case R.id.to_small_right_iv: {
			fadeOutWave();
			break;
		}

		case R.id.player_stop_iv: {
			// The button with the stop id steps to the previous track.
			playPrevious();
			break;
		}

		case R.id.player_start_or_pause_iv: {
			togglePlayPause();
			break;
		}

		case R.id.player_next_iv: {
			playNext();
			break;
		}
		case R.id.player_share_tv: {


			// The share target is the track whose URL equals currentPlayingUrl; an empty URL or no
			// match falls back to index 0, and an empty list shares nothing.
			int currenPlayIndex = 0;
			if (!currentPlayingUrl.equals("")) {
				for (int i = 0; i < trackList.size(); i++) {
					if (trackList.get(i).audioUrl.equals(currentPlayingUrl)) {
						currenPlayIndex = i;

						break;
					}
				}

			}
			if (trackList.size() != 0) {
				shareTrack(trackList.get(currenPlayIndex));
			}
			break;
		}

		case R.id.v7dot3_playing_ico_top :
		case R.id.v7dot3_playing_ico : {
			// A cover tap toggles playback only in the small bar; in other states it is ignored
			// here.
			if (playerState == 1) {
				togglePlayPause();
			}
			break;
		}
		case R.id.player_small_iv: {
			AppLogger.log(null, "", ListenUrTravelNewActivity.class);
			togglePlayPause();
			break;
		}

		}

	}

	/**
	 * Fades the white wave from opaque to transparent over 200 ms; the next step is left to
	 * TravelWaveFadeOutListener, attached to the alpha animation.
	 */
	private void fadeOutWave() {

		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.f);
		alphaAnimation.setDuration(200);
		animationSet.addAnimation(alphaAnimation);
		waveBgWhite.startAnimation(animationSet);
		alphaAnimation.setAnimationListener(new TravelWaveFadeOutListener(this));
	}

	/**
	 * Whether the now-playing label is shown. updatePlayerUi acts only when this flag disagrees
	 * with the player state, and the expand and collapse frames use it to choose where the title
	 * starts or ends.
	 */
	boolean smallLayoutShown = false;

	/**
	 * Shows or hides the now-playing label when the player state changes. In the small bar (state
	 * 1), starting play moves the title and label to their entries 4-7; pausing hides the label
	 * and moves the title into the label's small slot. In state 0 only visibility changes. State 2
	 * is left alone.
	 */
	final void updatePlayerUi() {
		if (playerState == 1) {
			AppLogger.log(null, "initToSHowOrNoShow 2", getClass());
			if ((PlayerService2.status.isPlaying || PlayerService2.status.isBuffering)
					&& !PlayerService2.status.isPaused && smallLayoutShown == false) {
				smallLayoutShown = true;
				RelativeLayout.LayoutParams coverImageParams = (RelativeLayout.LayoutParams) coverImage
						.getLayoutParams();

				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
						.getLayoutParams();
				titleParams.height = titleLayoutParams.get(7);
				titleParams.width = titleLayoutParams.get(6);
				titleParams.topMargin = titleLayoutParams.get(5);
				titleParams.leftMargin = titleLayoutParams.get(4);
				titleText.setLayoutParams(titleParams);

				RelativeLayout.LayoutParams nowPlayParams = (RelativeLayout.LayoutParams) nowPlayingLabel
						.getLayoutParams();
				nowPlayParams.height = nowPlayingLayoutParams.get(7);
				nowPlayParams.width = nowPlayingLayoutParams.get(6);
				nowPlayParams.topMargin = nowPlayingLayoutParams.get(5);
				nowPlayParams.leftMargin = nowPlayingLayoutParams.get(4);

				nowPlayingLabel.setLayoutParams(nowPlayParams);
				nowPlayingLabel.setVisibility(View.VISIBLE);
			} else if (PlayerService2.status.isPaused && smallLayoutShown == true) {
				smallLayoutShown = false;
				nowPlayingLabel.setVisibility(View.GONE);

				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
						.getLayoutParams();
				titleParams.height = nowPlayingLayoutParams.get(7);
				titleParams.width = nowPlayingLayoutParams.get(6);
				titleParams.topMargin = nowPlayingLayoutParams.get(5);
				titleParams.leftMargin = nowPlayingLayoutParams.get(4);
				titleText.setLayoutParams(titleParams);

			}
		} else if (playerState == 0) {
			if ((PlayerService2.status.isPlaying || PlayerService2.status.isBuffering)
					&& !PlayerService2.status.isPaused && smallLayoutShown == false) {
				nowPlayingLabel.setVisibility(View.VISIBLE);
				smallLayoutShown = true;
			} else if (PlayerService2.status.isPaused && smallLayoutShown == true) {
				nowPlayingLabel.setVisibility(View.GONE);
				smallLayoutShown = false;

			}
		}
	}

	/**
	 * Starts caching every track. With no network it toasts and stops, and an empty list does
	 * nothing. On Wi-Fi it downloads the first uncached track, and onDownloadComplete carries the
	 * chain on. On other networks it first asks through a dialog whose buttons are handled by the
	 * Travel listener classes.
	 */
	private void downloadAll() {


		if (NetworkType.NONE == NetworkType.getType(this)) {
			Toast.makeText(this, R.string.network_is_not_geilivable,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (trackList.size() != 0) {
			// NONE has already returned above, so in practice only Wi-Fi takes this branch.
			if (NetworkType.NONE == NetworkType.getType(this)
					|| NetworkType.WIFI == NetworkType.getType(this)) {
				// 下载
				boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(
						this).getBoolean(PREF_CACHE_WIFI_ONLY_2, false);
				boolean notDownloadedFound = false;

					for (int i = 0; i < trackList.size(); i++) {

						File cachedFile = SimpleDownloader.getCachedFile(
								ListenUrTravelNewActivity.this,
								trackList.get(i).audioUrl);
						if (cachedFile == null) {

							AppLogger.log(null, "" + trackList.get(i).audioUrl,
									getClass());
							SimpleDownloader
									.getInstance()
									.download(ListenUrTravelNewActivity.this,
											trackList.get(i).audioUrl, "audio/*",
											true, ListenUrTravelNewActivity.this, true,
											wifiOnly, SimpleDownloader.DownloadType.PLAY);
							notDownloadedFound = true;

							break;
						}

					}

				if (notDownloadedFound) {

				} else {
					// Reached only when every track already has a cached file, so nothing is
					// started.
					AppLogger.log(null, "没有遍历到需要下载的文件", getClass());
				}
			} else {
				// 提示不是wifi，
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(getString(R.string.system_alert_title));
				ab.setMessage(getString(R.string.network_mobile_ask1));
				ab.setPositiveButton(R.string.btn_confirm, new TravelDownloadAllConfirmListener(this));
				ab.setNegativeButton(R.string.btn_cancel,
						new TravelDownloadAllCancelListener(this));
				ab.show();
			}
		}
	}

	/**
	 * Play/pause for the selected track. If this screen owns a stopped session, the list restarts
	 * at index 0. If it owns an active session, the current track is resumed or paused, or
	 * playback switches when the service holds a different URL. Otherwise the selected track
	 * starts. The start paths go through the network check, and an empty list is ignored on the
	 * stopped and not-owner paths.
	 */
	private void togglePlayPause() {
		if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {
			if (PlayerService2.status.isStopped) {
				if (trackList.size() == 0) {

				} else {
					currentIndex = 0;
					playCurrentWithNetworkCheck();
				}
			} else {
				if (PlayerService2.status.currentItem.url
						.equals(trackList.get(currentIndex).audioUrl)) {
					// 播放器已经开启，播放当前索引
					if (PlayerService2.status.isPaused) {
						Intent intent = new Intent();
						intent.setAction(PlayerService2.ACTION_RESUME);
						ListenUrTravelNewActivity.this.startService(intent);
						// userPaused is set true when playback resumes or starts here and false
						// when it pauses, matching playTrack, playCurrent and onResume.
						userPaused = true;
						playPauseImage
								.setImageResource(R.drawable.btn_pause_big_ontheway);
						smallPlayerImage
								.setImageResource(R.drawable.btn_pause_2_small);
				
						smallPlayerImage.invalidate();

						progressHandler.removeMessages(0);

						progressTick = 0;

						progressHandler.sendEmptyMessage(0);

					} else {

						Intent intent = new Intent();
						intent.setAction(PlayerService2.ACTION_PAUSE);
						ListenUrTravelNewActivity.this.startService(intent);
						userPaused = false;
						playPauseImage
								.setImageResource(R.drawable.btn_play_big_ontheway);
						smallPlayerImage
								.setImageResource(R.drawable.btn_play_samll);
		
						smallPlayerImage.invalidate();

						waveBg1.setVisibility(View.INVISIBLE);
						waveBg2.setVisibility(View.INVISIBLE);

						progressHandler.removeMessages(0);

						pauseRotation();

						progressTick = 0;
					}
				} else {
					playCurrentWithNetworkCheck();
				}
			}
		} else {
			if (trackList.size() == 0) {

			} else {
				playCurrentWithNetworkCheck();
			}
		}

	}

	/**
	 * Puts the controls in the playing state and restarts the message-0 tick from count 0.
	 */
	public void onPlayingBroadcast() {
		AppLogger.log(null, "广播进来的正在播放",
				ListenUrTravelNewActivity.class);
		playPauseImage.setImageResource(R.drawable.btn_pause_big_ontheway);

		smallPlayerImage.setImageResource(R.drawable.btn_pause_2_small);

		smallPlayerImage.invalidate();
		progressHandler.removeMessages(0);

		progressTick = 0;
		progressHandler.sendEmptyMessage(0);
	}

	/**
	 * Puts the controls in the paused state, stops the tick, pauses the cover rotation and
	 * refreshes the list if the fragment exists.
	 */
	public void onPausedBroadcast() {
		AppLogger.log(null, "广播进来的正在暂停",
				ListenUrTravelNewActivity.class);
		playPauseImage.setImageResource(R.drawable.btn_play_big_ontheway);
	
		smallPlayerImage.setImageResource(R.drawable.btn_play_samll);
	
		smallPlayerImage.invalidate();
		waveBg1.setVisibility(View.INVISIBLE);
		waveBg2.setVisibility(View.INVISIBLE);
		progressHandler.removeMessages(0);

		pauseRotation();
		progressTick = 0;
		if (OnTheWayFragment.instance != null) {
			OnTheWayFragment.instance.refreshList();
		}
	}

	/**
	 * Steps back with wrap-around: index 0 of a 5-track list becomes 4. Only an owner that is not
	 * paused starts playback, through the network check; otherwise only the selection and display
	 * change.
	 */
	final void playPrevious() {
		if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {
			if (currentIndex > 0) {
				currentIndex--;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			} else {

				currentIndex = trackList.size() - 1;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			}
			if (!PlayerService2.status.isPaused)
				playWithNetworkCheck(currentIndex);
		} else {
			if (currentIndex > 0) {
				currentIndex--;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			} else {

				currentIndex = trackList.size() - 1;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			}
		}
	}

	/**
	 * Steps forward with wrap-around: index 2 of a 3-track list becomes 0. As owner, it acts only
	 * in one-by-one mode. If not paused, a non-zero index sends ACTION_NEXT to the service, while
	 * wrapping to 0 starts a new play list through playWithNetworkCheck. Without ownership only
	 * the selection and display move.
	 */
	final void playNext() {
		if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {
			AppLogger.log(null, "Next走了切换播放",
					ListenUrTravelNewActivity.class);
			if (isPlayOneByOne()) {
			if (currentIndex < trackList.size() - 1) {
				currentIndex++;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			} else {
				currentIndex = 0;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			}
			if (!PlayerService2.status.isPaused) {
				if (currentIndex != 0) {
					autoPlayCountdown = 5;
					playPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_big_ontheway));
					Intent intent = new Intent();
					intent.setAction(PlayerService2.ACTION_NEXT);
					startService(intent);
				} else {
					playWithNetworkCheck(currentIndex);
				}
			}
		}
		} else {
			if (currentIndex < trackList.size() - 1) {
				currentIndex++;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			} else {
				currentIndex = 0;
				currentPlayingUrl = trackList.get(currentIndex).audioUrl;
				showTrack(trackList.get(currentIndex));
			}

		}
	}

	private void shareShortcut() {
		// Shares the fixed SHARE_URL page with fixed texts and the app logo.
		new ShareHelper().shareWebPage(this, SHARE_URL,
				"起床后，在路上，不管拥堵还是畅行，一路都是美好时光！",
				"起床后，在路上，不管拥堵还是畅行，一路都是美好时光！",
				"“起床20分”让你一路好听",
				R.drawable.share_logo_fmclock);
	}

	private void shareTrack(final OnTheWayFragment.OnTheWayItem track) {
		// Shares the track's audio URL with its title and subject; both link parameters are
		// SHARE_URL.
		new ShareHelper().shareAudio(R.drawable.share_logo_fmclock, "",
				SHARE_URL, track.audioUrl, "",
				SHARE_URL, track.title, track.subject, this);
	}

	/**
	 * Scrolls the pager with animation and colours the chosen tab. The adapter's finishUpdate also
	 * calls it, so swipes keep the colours in step.
	 */
	private void selectTab(int index) {
		pager.setCurrentItem(index, true);
		if (index == 0) {
			tabOne.setTextColor(getResources().getColor(R.color.tab_text_color));
			tabTwo.setTextColor(getResources().getColor(
					R.color.tab_text_no_color));
		} else {
			tabTwo.setTextColor(getResources().getColor(R.color.tab_text_color));
			tabOne.setTextColor(getResources().getColor(
					R.color.tab_text_no_color));
		}
	}

	/**
	 * true places the seek bar for the large layout and shows its side controls. The bar's top
	 * margin is screenHeight*2/3.4, and the time labels sit 7 px lower with 16 px side insets: at
	 * 1920 px height that is 1129 and 1136. false puts the bar after the small cover's width
	 * (entry 6), 60 px above the bottom edge.
	 */
	protected void layoutSeekBar(boolean v) {
		if (v) {
			RelativeLayout.LayoutParams seekLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			seekLayoutParams.setMargins(10, (int) (screenHeight * 2.0 / 3.4),
					10, 0);
			progressSeekBar.setLayoutParams(seekLayoutParams);

			RelativeLayout.LayoutParams displayParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			displayParams.setMargins(16,
					(int) (screenHeight * 2.0 / 3.4) + 7, 0, 0);
			playTimeText.setLayoutParams(displayParams);

			displayParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			displayParams.setMargins(0, (int) (screenHeight * 2.0 / 3.4) + 7,
					16, 0);
			allTimeText.setLayoutParams(displayParams);
			toSmallRightImage.setVisibility(View.VISIBLE);
			shareText.setVisibility(View.VISIBLE);


		} else {

			RelativeLayout.LayoutParams seekLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			seekLayoutParams.setMargins(coverLayoutParams.get(6), screenHeight
					- 60, 0, 0);
			progressSeekBar.setLayoutParams(seekLayoutParams);


		}

	}

	/**
	 * In the small bar the screen closes with a slide transition. If this screen owns a paused
	 * session, ACTION_STOP is sent first, while an active session keeps playing. In other states,
	 * back only runs fadeOutWave.
	 */
	@Override
	public void onBackPressed() {
		if (playerState == 1) {
			AppLogger.log(null, "PlayerService2.PlayOwner:" + 
					PlayerService2.playOwner, getClass());
			if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {
				if (PlayerService2.status.isPaused) {
					Intent intent = new Intent();
					intent.setAction(PlayerService2.ACTION_STOP);
					this.startService(intent);
				}
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_top,
					R.anim.slide_out_to_bottom);
		} else {
			fadeOutWave();
		}

	}

	/**
	 * Hides the large-layout side controls and smallPlayerImage. As owner it also hides the waves
	 * and stops the message-0 tick.
	 */
	protected void hideSmallControls() {
		toSmallRightImage.setVisibility(View.INVISIBLE);
		shareText.setVisibility(View.INVISIBLE);
		smallPlayerImage.setVisibility(View.INVISIBLE);

		if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {

			waveBg1.setVisibility(View.INVISIBLE);
			waveBg2.setVisibility(View.INVISIBLE);

			progressHandler.removeMessages(0);

			progressTick = 0;

		}
	}

	/**
	 * Shows a track's texts and cover, and records currentTrackUrl. A cached cover file is decoded
	 * directly. Without one, a placeholder is shown, the icon is downloaded with Wi-Fi-only false,
	 * pendingCoverUrl is set and a new thread runs coverRefreshTask, so each uncached call starts
	 * another thread.
	 */
	public void showTrack(OnTheWayFragment.OnTheWayItem track) {


		titleText.setText(track.subject);
		nameText.setText(track.title);
		currentTrackUrl = track.audioUrl;
		AppLogger.log(null, "刷新实际上：" + track.subject + "" + track.title,
				ListenUrTravelNewActivity.class);
		File cachedCoverFile = SimpleDownloader.getCachedFile(this, track.squareIcon);
		if (cachedCoverFile == null) {
			coverImage.setImageResource(R.drawable.no_cover_ontheway);
			SimpleDownloader.getInstance().download(this, track.squareIcon,
					"audio/*", true, this, true, false, SimpleDownloader.DownloadType.PLAY);
			pendingCoverUrl = track.squareIcon;
			new Thread(coverRefreshTask).start();
		} else {
			coverImage.setImageBitmap(BitmapFactory
					.decodeFile(cachedCoverFile.getAbsolutePath()));

		}
		coverImage.invalidate();
		if (OnTheWayFragment.instance != null) {
			// A failure while refreshing the list is caught and logged, so it cannot abort the
			// track display that already happened.
			try {
				OnTheWayFragment.instance.refreshList();
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.log(null,
						"" + e.getMessage(), ListenUrTravelNewActivity.class);
			}
		}
    }

	/**
	 * Fetches a URL body with GET and a 5 s connect timeout. getInputStream throws IOException for
	 * HTTP error statuses before the status check runs, so null comes back only for other non-200
	 * codes.
	 */
	public byte[] downloadBytes(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readFully(inStream);
		}
		return null;
	}

	/**
	 * Copies the stream to its end in 1024-byte chunks, then closes both streams and returns the
	 * collected bytes.
	 */
	public static byte[] readFully(InputStream in) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		in.close();
		return outStream.toByteArray();
	}

	/**
	 * Serves the fragments list. finishUpdate re-colours the tabs whenever the current page
	 * differs from lastPageIndex, which covers swipes as well as tab taps.
	 */
	class PlayerPagerAdapter extends FragmentStatePagerAdapter {

		public PlayerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ListenUrTravelNewActivity.this.fragments
					.get(position);
		}

		@Override
		public int getCount() {
			return ListenUrTravelNewActivity.this.fragments.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			if (pager.getCurrentItem() != lastPageIndex) {
				lastPageIndex = pager.getCurrentItem();
				selectTab(lastPageIndex);

			}
		}
	}

	/**
	 * Plays a given index after checking the network. On Wi-Fi it plays at once. On mobile data
	 * without Wi-Fi-only, a cached file plays at once; an uncached one plays when no prompt is due
	 * today or skipCellularPrompt is set, and otherwise asks via dialog. With Wi-Fi-only, only a
	 * cached file plays, else a settings dialog. Offline, a cached file plays, else a toast. Other
	 * network values do nothing.
	 */
	public void playWithNetworkCheck(int currentIndex) {
		// The countdown is reset to 5 before every play request.
		autoPlayCountdown = 5;
		boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(PREF_CACHE_WIFI_ONLY_2, false);
		byte networkType = NetworkType.getType(this);
		if (networkType == NetworkType.WIFI) {
			playTrack(currentIndex);
		} else if (networkType == NetworkType.MOBILE && !wifiOnly) {
			if (SimpleDownloader
					.getCachedFile(this, trackList.get(currentIndex).audioUrl) == null) {
				if (!PlayPromptUtil.shouldAsk(this,
						PlayPromptUtil.KEY_MOBILE_PLAY)
						|| skipCellularPrompt) {
					playTrack(currentIndex);
				} else {

					AlertDialog.Builder ab = new AlertDialog.Builder(
							ListenUrTravelNewActivity.this);
					ab.setTitle(getString(R.string.system_alert_title));
					ab.setMessage(getString(R.string.using_3_4g_will_cost_your_data_flow));
					ab.setPositiveButton(
							getString(R.string.continue_play),
							new TravelPlayIndexConfirmListener(this, currentIndex));
					ab.setNegativeButton(
							getString(R.string.cancel_play),
							new TravelPlayIndexCancelListener(this));

					ab.setNeutralButton(R.string.btn_do_not_ask_again_today,
							new TravelPlayIndexNoAskListener(this, currentIndex));
					ab.show();
				}
			} else {
				playTrack(currentIndex);
			}

		} else if (networkType == NetworkType.MOBILE && wifiOnly) {
			if (SimpleDownloader
					.getCachedFile(this, trackList.get(currentIndex).audioUrl) != null) {
				playTrack(currentIndex);
			} else {

				AlertDialog.Builder ab = new AlertDialog.Builder(
						ListenUrTravelNewActivity.this);
				ab.setTitle(getString(R.string.system_alert_title));
				ab.setMessage(getString(R.string.play_content_needs_network_support_please_keep_wifi_connected_or_on_use_3_4g));
				ab.setPositiveButton(
						getString(R.string.go_to_setting_page),
						new TravelPlayIndexSettingsListener(this));
				ab.setNegativeButton(
						getString(R.string.btn_confirm),
						new TravelPlayIndexDismissListener(this));
				ab.show();
			}
		} else if (networkType == NetworkType.NONE) {
			if (SimpleDownloader
					.getCachedFile(this, trackList.get(currentIndex).audioUrl) != null) {

				playTrack(currentIndex);
			} else {
				Toast.makeText(
						this,
						R.string.network_is_not_geilivable,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Starts a play list at the given index, after selecting it and restarting the tick. The list
	 * contents are a string kept under contentsPrefKey, which is both the preferences file name
	 * and the key. The play count is the whole list in one-by-one mode, else index+1: a 6-track
	 * list at index 2 gives 6 or 3.
	 */
	final void playTrack(int currentIndex) {

		userPaused = true;

		currentPlayingUrl = trackList.get(currentIndex).audioUrl;

		this.currentIndex = currentIndex;
		started = true;
		playPauseImage.setImageResource(R.drawable.btn_pause_big_ontheway);
		smallPlayerImage.setImageResource(R.drawable.btn_pause_2_small);


		progressHandler.removeMessages(0);

		progressTick = 0;
		progressHandler.sendEmptyMessage(0);
		// showTrack runs before the service intent, so title, name and cover change at once.
		showTrack(trackList.get(currentIndex));

		SharedPreferences preferences = getSharedPreferences(
				contentsPrefKey, Context.MODE_PRIVATE);

		String pool = preferences.getString(contentsPrefKey, "");
		Intent intent = new Intent();
		intent.setAction(PlayerService2.ACTION_PLAY_LIST);
		intent.putExtra(PlayerService2.EXTRA_START_INDEX,
				currentIndex);

		if (isPlayOneByOne()) {
			intent.putExtra(PlayerService2.EXTRA_PLAY_COUNT,
					trackList.size());
		} else {
			intent.putExtra(PlayerService2.EXTRA_PLAY_COUNT,
					currentIndex + 1);
		}
		intent.putExtra(PlayerService2.EXTRA_CONTENTS, pool);

		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY, true);

		ListenUrTravelNewActivity.this
				.startService(intent);

		if (OnTheWayFragment.instance != null) {
			OnTheWayFragment.instance.refreshList();
		}
		MobclickAgent.onEvent(ListenUrTravelNewActivity.this, EventIds.ON_THE_WAY_PLAY);

	}

	/**
	 * Reads the play mode from a preferences file and key of the same name; true when never
	 * written.
	 */
	private boolean isPlayOneByOne() {
		SharedPreferences sp = getSharedPreferences(
				"ON_THE_WAYPLAY_ONE_BY_ONE",
				Context.MODE_PRIVATE);

		boolean isPlayOneByOne = sp.getBoolean(
				"ON_THE_WAYPLAY_ONE_BY_ONE",
				true);
		return isPlayOneByOne;
	}

	/**
	 * Same network decision table as playWithNetworkCheck, but it plays currentIndex through
	 * playCurrent. If this screen owns playback and the service's current URL is the last track's,
	 * currentIndex is first reset to 0, so a finished list restarts at the top.
	 */
	private void playCurrentWithNetworkCheck() {
		if (PlayerService2.isOwner(PlayerService2.PlayOwner.ON_THE_WAY)) {
			if (PlayerService2.status.currentItem.url
					.equals(trackList.get(trackList.size() - 1).audioUrl)) {
				currentIndex = 0;
			}
		}
		autoPlayCountdown = 5;
		boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(PREF_CACHE_WIFI_ONLY_2, false);
		byte networkType = NetworkType.getType(this);
		if (networkType == NetworkType.WIFI) {
			playCurrent();
		} else if (networkType == NetworkType.MOBILE && !wifiOnly) {
			if (SimpleDownloader
					.getCachedFile(this, trackList.get(currentIndex).audioUrl) == null) {
				if (!PlayPromptUtil.shouldAsk(this,
						PlayPromptUtil.KEY_MOBILE_PLAY)
						|| skipCellularPrompt) {
					playCurrent();
				} else {

					AlertDialog.Builder ab = new AlertDialog.Builder(
							ListenUrTravelNewActivity.this);
					ab.setTitle(getString(R.string.system_alert_title));
					ab.setMessage(getString(R.string.using_3_4g_will_cost_your_data_flow));
					ab.setPositiveButton(
							getString(R.string.continue_play),
							new TravelPlayCurrentConfirmListener(this));
					ab.setNeutralButton(R.string.btn_do_not_ask_again_today,
							new TravelPlayCurrentNoAskListener(this));
					ab.setNegativeButton(
							getString(R.string.cancel_play),
							new TravelPlayCurrentCancelListener(this));
					ab.show();
				}
			} else {
				playCurrent();
			}

		} else if (networkType == NetworkType.MOBILE && wifiOnly) {
			if (SimpleDownloader
					.getCachedFile(this, trackList.get(currentIndex).audioUrl) != null) {
				playCurrent();
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(getString(R.string.system_alert_title));
				ab.setMessage(getString(R.string.play_content_needs_network_support_please_keep_wifi_connected_or_on_use_3_4g));
				ab.setPositiveButton(
						R.string.go_to_setting_page,
						new TravelPlayCurrentSettingsListener(this));
				ab.setNegativeButton(
						R.string.btn_confirm,
						new TravelPlayCurrentDismissListener(this));
				ab.show();
			}
		} else if (networkType == NetworkType.NONE) {
			if (SimpleDownloader
					.getCachedFile(this, trackList.get(currentIndex).audioUrl) != null) {
				playCurrent();
			} else {
				Toast.makeText(
						this,
						R.string.network_is_not_geilivable,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Like playTrack, but for currentIndex without calling showTrack. Outside one-by-one mode it
	 * asks the service for exactly one track, where playTrack asks for index+1.
	 */
	final void playCurrent() {

		userPaused = true;

		currentPlayingUrl = trackList.get(currentIndex).audioUrl;

		started = true;
		playPauseImage.setImageResource(R.drawable.btn_pause_big_ontheway);
		smallPlayerImage.setImageResource(R.drawable.btn_pause_2_small);
		progressHandler.removeMessages(0);
		progressTick = 0;
		progressHandler.sendEmptyMessage(0);
		SharedPreferences preferences = getSharedPreferences(
				contentsPrefKey, Context.MODE_PRIVATE);

		String pool = preferences.getString(contentsPrefKey, "");

		Intent intent = new Intent();
		intent.setAction(PlayerService2.ACTION_PLAY_LIST);
		intent.putExtra(PlayerService2.EXTRA_START_INDEX,
				currentIndex);
		if (isPlayOneByOne()) {
			intent.putExtra(PlayerService2.EXTRA_PLAY_COUNT,
					trackList.size());
		} else {
			intent.putExtra(PlayerService2.EXTRA_PLAY_COUNT,
					1);
		}
		intent.putExtra(PlayerService2.EXTRA_CONTENTS, pool);

		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY, true);

		ListenUrTravelNewActivity.this.startService(intent);

		if (OnTheWayFragment.instance != null) {
			OnTheWayFragment.instance.refreshList();
		}

		MobclickAgent.onEvent(ListenUrTravelNewActivity.this, EventIds.ON_THE_WAY_PLAY);

	}

	/**
	 * Finds the cover, label, title and name views and places them at their large-layout entries.
	 * It builds coverLayoutParams first, because the other three lists read its entry 6. It also
	 * attaches the click and swipe listeners to the background view.
	 */
	private void initLayouts() {
		coverImage = (CircleImageView) findViewById(R.id.v7dot3_playing_ico);
		topCoverImage = (CircleImageView) findViewById(R.id.v7dot3_playing_ico_top);
		coverLayoutParams = buildCoverLayoutParams();
		RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage
				.getLayoutParams();
		coverParams.height = coverLayoutParams.get(3);
		coverParams.width = coverLayoutParams.get(2);
		coverParams.topMargin = coverLayoutParams.get(1);
		coverParams.leftMargin = coverLayoutParams.get(0);
		// The same params object is set on coverImage, topCoverImage and smallPlayerImage, so all
		// three always share one position and size.
		coverImage.setLayoutParams(coverParams);
		topCoverImage.setLayoutParams(coverParams);
		smallPlayerImage.setLayoutParams(coverParams);
		topCoverImage.centerText = "";
		topCoverImage.invalidate();

		RelativeLayout.LayoutParams wave1Params = (RelativeLayout.LayoutParams) waveBg1
				.getLayoutParams();
		// The waves are centred on the cover. waveBg1 and waveBgWhite grow by a quarter of the
		// cover width, shifted an eighth up and left; waveBg2 grows by half, shifted a quarter.
		// With a 432 px cover, the first two are 540 px wide, 54 px out, and waveBg2 is 648 px
		// wide, 108 px out.
		wave1Params.height = coverLayoutParams.get(2) / 4 + coverLayoutParams.get(3);
		wave1Params.width = coverLayoutParams.get(2) / 4 + coverLayoutParams.get(2);
		wave1Params.topMargin = coverLayoutParams.get(1) - coverLayoutParams.get(2) / 8;
		wave1Params.leftMargin = coverLayoutParams.get(0) - coverLayoutParams.get(2) / 8;
		waveBg1.setLayoutParams(wave1Params);

		RelativeLayout.LayoutParams wave2Params = (RelativeLayout.LayoutParams) waveBg2
				.getLayoutParams();
		wave2Params.height = coverLayoutParams.get(2) / 2 + coverLayoutParams.get(3);
		wave2Params.width = coverLayoutParams.get(2) / 2 + coverLayoutParams.get(2);
		wave2Params.topMargin = coverLayoutParams.get(1) - coverLayoutParams.get(2) / 4;
		wave2Params.leftMargin = coverLayoutParams.get(0) - coverLayoutParams.get(2) / 4;
		waveBg2.setLayoutParams(wave2Params);

		RelativeLayout.LayoutParams waveWhiteParams = (RelativeLayout.LayoutParams) waveBgWhite
				.getLayoutParams();
		waveWhiteParams.height = coverLayoutParams.get(2) / 4 + coverLayoutParams.get(3);
		waveWhiteParams.width = coverLayoutParams.get(2) / 4 + coverLayoutParams.get(2);
		waveWhiteParams.topMargin = coverLayoutParams.get(1) - coverLayoutParams.get(2) / 8;
		waveWhiteParams.leftMargin = coverLayoutParams.get(0) - coverLayoutParams.get(2) / 8;
		waveBgWhite.setLayoutParams(waveWhiteParams);

		nowPlayingLabel = (TextView) findViewById(R.id.v7dot3_now_playing);
		nowPlayingLayoutParams = buildNowPlayingLayoutParams();
		RelativeLayout.LayoutParams nowPlayParams = (RelativeLayout.LayoutParams) nowPlayingLabel
				.getLayoutParams();
		nowPlayParams.height = nowPlayingLayoutParams.get(3);
		nowPlayParams.width = nowPlayingLayoutParams.get(2);
		// Label, title and name tops in the large layout are lowered by a sixteenth of the cover
		// height.
		nowPlayParams.topMargin = coverLayoutParams.get(3) / 16 + nowPlayingLayoutParams.get(1);
		nowPlayParams.leftMargin = nowPlayingLayoutParams.get(0);
		nowPlayingLabel.setLayoutParams(nowPlayParams);

		titleText = (TextView) findViewById(R.id.v7dot3_now_playing_title);
		titleLayoutParams = buildTitleLayoutParams();
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
				.getLayoutParams();
		titleParams.height = titleLayoutParams.get(3);
		titleParams.width = titleLayoutParams.get(2);
		titleParams.topMargin = coverLayoutParams.get(3) / 16 + titleLayoutParams.get(1);
		titleParams.leftMargin = titleLayoutParams.get(0);
		titleText.setLayoutParams(titleParams);

		nameText = (TextView) findViewById(R.id.v7dot3_now_playing_name);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		nameLayoutParams = buildNameLayoutParams();
		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameText
				.getLayoutParams();
		nameParams.height = nameLayoutParams.get(3);
		nameParams.width = nameLayoutParams.get(2);
		nameParams.topMargin = coverLayoutParams.get(3) / 16 + nameLayoutParams.get(1);
		nameParams.leftMargin = nameLayoutParams.get(0);
		nameText.setLayoutParams(nameParams);

		bgClickView = findViewById(R.id.bg_for_click);
		bgClickView.setOnClickListener(new TravelCoverClickListener(this));
		bgClickView.setOnTouchListener(new TouchSwipeListener());
	}

	/**
	 * Name geometry. Large: width is screenWidth*0.75/3*1.3, centred; top is halfWidth*3.5/7 plus
	 * the cover top. Small: width and height are WRAP_CONTENT, left is the small cover width plus
	 * 12dp, top is screenHeight/25 + barTop + 20. At 1080x1920: width 351, left 365, top 270+441 =
	 * 711, barTop 1728-88 = 1640, small top 76+1640+20 = 1736.
	 */
	private List<Integer> buildNameLayoutParams() {
		List<Integer> list = new ArrayList<Integer>();
		int width = new BigDecimal(screenWidth * 0.75F / 3.0F * 1.3).intValue();
		int halfWidth = new BigDecimal(screenWidth / 2.0F).intValue();
		int coverTop = new BigDecimal(screenHeight * 3.0F / 10.0F).intValue() - halfWidth / 4;
		int top = new BigDecimal(halfWidth * 3.5F / 7.0F).intValue() + coverTop;
		list.add(new BigDecimal(screenWidth / 2 - width / 2).intValue());
		list.add(top);
		list.add(width);
		list.add(-2);
		int barHeight = new BigDecimal(screenHeight * 1.1F / 12.0F).intValue();
		int barTop = new BigDecimal(screenHeight * 9.0F / 10.0F).intValue() - barHeight / 2;
		list.add(coverLayoutParams.get(6) + DisplayUtil.dpToPx(this, 12.0F));
		list.add(new BigDecimal(screenHeight * 1.0F / 25.0F).intValue() + barTop + 20);
		list.add(-2);
		list.add(-2);
		return list;
	}

	/**
	 * Title geometry. Large: a third of the screen width, centred, with top halfWidth*2.5/7 plus
	 * the cover top. Small: left is the small cover width plus barHeight plus 16dp, top is
	 * screenHeight/100 + barTop. At 1080x1920: width 360, left 360, top 192+441 = 633, small top
	 * 19+1640 = 1659.
	 */
	private List<Integer> buildTitleLayoutParams() {
		List<Integer> list = new ArrayList<Integer>();
		int width = new BigDecimal(screenWidth * 1.0F / 3.0F).intValue();
		int halfWidth = new BigDecimal(screenWidth / 2.0F).intValue();
		int coverTop = new BigDecimal(screenHeight * 3.0F / 10.0F).intValue() - halfWidth / 4;
		int top = new BigDecimal(halfWidth * 2.5F / 7.0F).intValue() + coverTop;
		list.add(new BigDecimal(screenWidth / 2 - width / 2).intValue());
		list.add(top);
		list.add(width);
		list.add(-2);
		int barHeight = new BigDecimal(screenHeight * 1.1F / 12.0F).intValue();
		int barTop = new BigDecimal(screenHeight * 9.0F / 10.0F).intValue() - barHeight / 2;
		list.add(coverLayoutParams.get(6) + barHeight + DisplayUtil.dpToPx(this, 16.0F));
		list.add(new BigDecimal(screenHeight * 1.0F / 100.0F).intValue() + barTop);
		list.add(-2);
		list.add(-2);
		return list;
	}

	/**
	 * Now-playing geometry. Both sizes are WRAP_CONTENT; a sixth of the screen width only centres
	 * the left edge. Large top is halfWidth*1.5/7 plus the cover top. At 1080x1920: left 450, top
	 * 115+441 = 556, small top 1659, matching the title's small top.
	 */
	private List<Integer> buildNowPlayingLayoutParams() {
		List<Integer> list = new ArrayList<Integer>();
		int halfWidth = new BigDecimal(screenWidth / 2.0F).intValue();
		new BigDecimal(screenHeight * 1.0F / 6.0F).intValue();
		int coverTop = new BigDecimal(screenHeight * 3.0F / 10.0F).intValue() - halfWidth / 4;
		int top = new BigDecimal(halfWidth * 1.5F / 7.0F).intValue() + coverTop;
		int width = new BigDecimal(screenWidth * 1.0F / 6.0F).intValue();
		list.add(new BigDecimal(screenWidth / 2 - width / 2).intValue());
		list.add(top);
		list.add(-2);
		list.add(-2);
		int barHeight = new BigDecimal(screenHeight * 1.1F / 12.0F).intValue();
		int barTop = new BigDecimal(screenHeight * 9.0F / 10.0F).intValue() - barHeight / 2;
		list.add(coverLayoutParams.get(6) + DisplayUtil.dpToPx(this, 12.0F));
		list.add(new BigDecimal(screenHeight * 1.0F / 100.0F).intValue() + barTop);
		list.add(-2);
		list.add(-2);
		return list;
	}

	// entries 0-3: left, top, width, height of the large layout; 4-7: the same for the small bar
	private List<Integer> buildCoverLayoutParams() {
		// Worked for 1080x1920: size 432, top 576-108 = 468, left 540-216 = 324, barHeight 192,
		// barTop 1728-96 = 1632. The small entries are left 8, top 1632, width (1920-1632)*4/6 =
		// 192, height 288. The cover's bar uses screenHeight*1.1/11, while the text lists use /12.
		int size = new BigDecimal(screenWidth * 2.0F / 5.0F).intValue();
		AppLogger.log(null, "" + (screenHeight - contentHeight), ListenUrTravelNewActivity.class);
		int top = new BigDecimal(screenHeight * 3.0F / 10.0F).intValue() - size / 4;
		int left = new BigDecimal(screenWidth / 2.0F).intValue() - size / 2;
		int barHeight = new BigDecimal(screenHeight * 1.1F / 11.0F).intValue();
		int barTop = new BigDecimal(screenHeight * 9.0F / 10.0F).intValue() - barHeight / 2;
		List<Integer> list = new ArrayList<Integer>();
		list.add(left);
		list.add(top);
		list.add(size);
		list.add(size);
		list.add(8);
		list.add(barTop);
		list.add(new BigDecimal((screenHeight - barTop) * 4.0F / 6.0F).intValue());
		list.add(screenHeight - barTop);
		return list;
	}

	/**
	 * Acts only from the small bar; moving to state 2 before the animation starts keeps a second
	 * call from restarting it.
	 */
	final void expandPlayer() {
		if (playerState == 1) {
			playerState = 2;
			startExpandAnimation();
		}
	}

	private void startExpandAnimation() {
		// Built once with listeners that feed applyExpandFrame, then reused on each expand.
		if (expandAnimator == null) {
			expandAnimator = com.b.a.k.a(new float[]{0.0F, 1.0F});
			expandAnimator.a(600L);
			expandAnimator.a(new TravelExpandUpdateListener(this));
			expandAnimator.a(new TravelExpandEndListener(this));
		}
		expandAnimator.a();
	}

	/**
	 * Static bridge for the expand listener classes to reach the private frame method.
	 */
	static void callApplyExpandFrame(ListenUrTravelNewActivity activity, float fraction) {
		activity.applyExpandFrame(fraction);
	}

	/**
	 * Moves every element from small to large by linear interpolation, value = (large -
	 * small)*fraction + small, so 0 gives entries 4-7 and 1 gives entries 0-3. Example: cover
	 * width 192 to 432 at 0.5 gives 312. The background's top margin shrinks from barTop to 0.
	 * Title and name sizes jump to their large values once the fraction passes 0.6.
	 */
	private void applyExpandFrame(float fraction) {
		RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage
				.getLayoutParams();
		float smallHeight = coverLayoutParams.get(7);
		coverParams.height = (int) ((coverLayoutParams.get(3) - coverLayoutParams.get(7)) * fraction + smallHeight);
		float smallWidth = coverLayoutParams.get(6);
		coverParams.width = (int) ((coverLayoutParams.get(2) - coverLayoutParams.get(6)) * fraction + smallWidth);
		float smallTop = coverLayoutParams.get(5);
		coverParams.topMargin = (int) ((coverLayoutParams.get(1) - coverLayoutParams.get(5)) * fraction + smallTop);
		float smallLeft = coverLayoutParams.get(4);
		coverParams.leftMargin = (int) ((coverLayoutParams.get(0) - coverLayoutParams.get(4)) * fraction + smallLeft);
		coverImage.setLayoutParams(coverParams);
		topCoverImage.setLayoutParams(coverParams);
		smallPlayerImage.setLayoutParams(coverParams);

		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgClickView
				.getLayoutParams();
		bgParams.topMargin = coverLayoutParams.get(5) - (int) (coverLayoutParams.get(5) * fraction);
		bgClickView.setLayoutParams(bgParams);

		RelativeLayout.LayoutParams nowPlayParams = (RelativeLayout.LayoutParams) nowPlayingLabel
				.getLayoutParams();
		float labelHeight = nowPlayingLayoutParams.get(7);
		nowPlayParams.height = (int) ((nowPlayingLayoutParams.get(3) - nowPlayingLayoutParams.get(7)) * fraction + labelHeight);
		float labelWidth = nowPlayingLayoutParams.get(6);
		nowPlayParams.width = (int) ((nowPlayingLayoutParams.get(2) - nowPlayingLayoutParams.get(6)) * fraction + labelWidth);
		float labelTop = nowPlayingLayoutParams.get(5);
		nowPlayParams.topMargin = (int) ((nowPlayingLayoutParams.get(1) - nowPlayingLayoutParams.get(5)) * fraction + labelTop);
		float labelLeft = nowPlayingLayoutParams.get(4);
		nowPlayParams.leftMargin = (int) ((nowPlayingLayoutParams.get(0) - nowPlayingLayoutParams.get(4)) * fraction + labelLeft);
		nowPlayingLabel.setLayoutParams(nowPlayParams);

		// The title starts from its own small slot when the label was shown, and from the label's
		// small slot otherwise; these are the two places updatePlayerUi can leave it.
		if (smallLayoutShown) {
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
					.getLayoutParams();
			if (fraction > 0.6F) {
				titleParams.height = titleLayoutParams.get(3);
				titleParams.width = titleLayoutParams.get(2);
			}
			float titleTop = titleLayoutParams.get(5);
			titleParams.topMargin = (int) ((titleLayoutParams.get(1) - titleLayoutParams.get(5)) * fraction + titleTop);
			float titleLeft = titleLayoutParams.get(4);
			titleParams.leftMargin = (int) ((titleLayoutParams.get(0) - titleLayoutParams.get(4)) * fraction + titleLeft);
			titleText.setLayoutParams(titleParams);
		} else {
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
					.getLayoutParams();
			if (fraction > 0.6F) {
				titleParams.height = titleLayoutParams.get(3);
				titleParams.width = titleLayoutParams.get(2);
			}
			float titleTop = nowPlayingLayoutParams.get(5);
			titleParams.topMargin = (int) ((titleLayoutParams.get(1) - nowPlayingLayoutParams.get(5)) * fraction + titleTop);
			float titleLeft = nowPlayingLayoutParams.get(4);
			titleParams.leftMargin = (int) ((titleLayoutParams.get(0) - nowPlayingLayoutParams.get(4)) * fraction + titleLeft);
			titleText.setLayoutParams(titleParams);
		}

		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameText
				.getLayoutParams();
		if (fraction > 0.6F) {
			nameParams.height = nameLayoutParams.get(3);
			nameParams.width = nameLayoutParams.get(2);
		}
		float nameTop = nameLayoutParams.get(5);
		nameParams.topMargin = (int) ((nameLayoutParams.get(1) - nameLayoutParams.get(5)) * fraction + nameTop);
		float nameLeft = nameLayoutParams.get(4);
		nameParams.leftMargin = (int) ((nameLayoutParams.get(0) - nameLayoutParams.get(4)) * fraction + nameLeft);
		nameText.setLayoutParams(nameParams);
	}

	/**
	 * Builds its object once with listeners that feed applyCollapseFrame and reuses it; unlike
	 * expandPlayer it does not check or change playerState.
	 */
	final void collapsePlayer() {
		if (collapseAnimator == null) {
			collapseAnimator = com.b.a.k.a(new float[]{0.0F, 1.0F});
			collapseAnimator.a(600L);
			collapseAnimator.a(new TravelCollapseUpdateListener(this));
			collapseAnimator.a(new TravelCollapseEndListener(this));
		}
		collapseAnimator.a();
	}

	/**
	 * Static bridge for the collapse listener classes to reach the private frame method.
	 */
	static void callApplyCollapseFrame(ListenUrTravelNewActivity activity, float fraction) {
		activity.applyCollapseFrame(fraction);
	}

	/**
	 * Moves every element from large to small, value = large - (large - small)*fraction, so
	 * fraction 1 lands exactly on entries 4-7, which showSmallLayout relies on. Example: cover
	 * left 324 to 8 at 0.25 gives 324 - 316*0.25 = 245. The background's top margin grows from 0
	 * to barTop, and text sizes switch to small values past 0.6.
	 */
	private void applyCollapseFrame(float fraction) {
		RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage
				.getLayoutParams();
		coverParams.height = (int) (coverLayoutParams.get(3) - (coverLayoutParams.get(3) - coverLayoutParams.get(7)) * fraction);
		coverParams.width = (int) (coverLayoutParams.get(2) - (coverLayoutParams.get(2) - coverLayoutParams.get(6)) * fraction);
		coverParams.topMargin = (int) (coverLayoutParams.get(1) - (coverLayoutParams.get(1) - coverLayoutParams.get(5)) * fraction);
		coverParams.leftMargin = (int) (coverLayoutParams.get(0) - (coverLayoutParams.get(0) - coverLayoutParams.get(4)) * fraction);
		coverImage.setLayoutParams(coverParams);
		topCoverImage.setLayoutParams(coverParams);
		smallPlayerImage.setLayoutParams(coverParams);

		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgClickView
				.getLayoutParams();
		bgParams.topMargin = (int) (coverLayoutParams.get(5) * fraction);
		bgClickView.setLayoutParams(bgParams);

		RelativeLayout.LayoutParams nowPlayParams = (RelativeLayout.LayoutParams) nowPlayingLabel
				.getLayoutParams();
		nowPlayParams.height = (int) (nowPlayingLayoutParams.get(3) - (nowPlayingLayoutParams.get(3) - nowPlayingLayoutParams.get(7)) * fraction);
		nowPlayParams.width = (int) (nowPlayingLayoutParams.get(2) - (nowPlayingLayoutParams.get(2) - nowPlayingLayoutParams.get(6)) * fraction);
		nowPlayParams.topMargin = (int) (nowPlayingLayoutParams.get(1) - (nowPlayingLayoutParams.get(1) - nowPlayingLayoutParams.get(5)) * fraction);
		nowPlayParams.leftMargin = (int) (nowPlayingLayoutParams.get(0) - (nowPlayingLayoutParams.get(0) - nowPlayingLayoutParams.get(4)) * fraction);
		nowPlayingLabel.setLayoutParams(nowPlayParams);

		if (smallLayoutShown) {
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
					.getLayoutParams();
			if (fraction > 0.6F) {
				titleParams.height = titleLayoutParams.get(7);
				titleParams.width = titleLayoutParams.get(6);
			}
			titleParams.topMargin = (int) (titleLayoutParams.get(1) - (titleLayoutParams.get(1) - titleLayoutParams.get(5)) * fraction);
			titleParams.leftMargin = (int) (titleLayoutParams.get(0)
					- (titleLayoutParams.get(0) - titleLayoutParams.get(4)) * fraction);
			titleText.setLayoutParams(titleParams);
		} else {
			if (fraction > 0.6F) {
				nowPlayParams.height = titleLayoutParams.get(7);
				nowPlayParams.width = titleLayoutParams.get(6);
			}
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
					.getLayoutParams();
			titleParams.topMargin = (int) (titleLayoutParams.get(1) - (titleLayoutParams.get(1) - nowPlayingLayoutParams.get(5)) * fraction);
			titleParams.leftMargin = (int) (titleLayoutParams.get(0) - (titleLayoutParams.get(0) - nowPlayingLayoutParams.get(4)) * fraction);
			titleText.setLayoutParams(titleParams);
		}

		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameText
				.getLayoutParams();
		if (fraction > 0.6F) {
			nameParams.height = nameLayoutParams.get(7);
			nameParams.width = nameLayoutParams.get(6);
		}
		nameParams.topMargin = (int) (nameLayoutParams.get(1) - (nameLayoutParams.get(1) - nameLayoutParams.get(5)) * fraction);
		nameParams.leftMargin = (int) (nameLayoutParams.get(0) - (nameLayoutParams.get(0) - nameLayoutParams.get(4)) * fraction);
		nameText.setLayoutParams(nameParams);
	}

	/**
	 * Registered in onStart for PlayerService2 progress broadcasts.
	 */
	private BroadcastReceiver playerReceiver = new TravelProgressReceiver(this);
	private boolean destroyed = false;
	/**
	 * When true, uncached playback on mobile data skips the data-cost dialog; onCreate resets it
	 * to false.
	 */
	boolean skipCellularPrompt = false;

	/**
	 * Horizontal swipe on the cover area in the large layout. Returning true in state 0 consumes
	 * the touch, so the background's click listener does not fire then; in other states returning
	 * false lets clicks through.
	 */
	private class TouchSwipeListener implements View.OnTouchListener {

		/**
		 * Separate from the activity's touchStartX field; only this listener's copy is written and
		 * read.
		 */
		float touchStartX = 0;
		private ScrollRelativeLayout swipeLayout = null;
		int deltaX;

		public TouchSwipeListener() {
			swipeLayout = (ScrollRelativeLayout) findViewById(R.id.v7dot3_playing_ico_scroll_father);
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if (playerState == 0) {
				switch (arg1.getAction()) {

					case MotionEvent.ACTION_DOWN: {
						touchStartX = arg1.getRawX();
						break;
					}

					// Release decides between a page swipe and a spring-back. The threshold is
					// 0.65 of the screen width minus the centred cover's left edge: 1080 px with a
					// 432 px cover gives 702-324 = 378. Beyond it the content scrolls off toward
					// -width or +width and message 102 or 101 is scheduled; otherwise it springs
					// back to 0 over 500 ms.
					case MotionEvent.ACTION_UP: {
						int wid = getResources().getDisplayMetrics().widthPixels;
						int offset = (wid / 2) - coverImage.getWidth() / 2;
						int asyncTime = new BigDecimal(wid * 0.65f - offset).intValue();
						if (swipeLayout.getOffset() < 0
								&& (-swipeLayout.getOffset() > asyncTime)) {
							swipeLayout.startScroll(swipeLayout.getOffset(),
									-wid, 500);
							scheduleSnapBack(102);
						} else if (swipeLayout.getOffset() > 0
								&& (swipeLayout.getOffset() > asyncTime)) {

							swipeLayout.startScroll(swipeLayout
									.getOffset(), wid, 500);
							scheduleSnapBack(101);
						} else {
							swipeLayout
									.startScroll(swipeLayout.getOffset(),
											-swipeLayout.getOffset(), 500);

						}

						break;
					}

					case MotionEvent.ACTION_MOVE:
						// The finger's raw distance from the press point, scaled by 1.1: a 100 px
						// drag left gives +110.
						deltaX = new BigDecimal((touchStartX
								- arg1.getRawX()) * 1.1).intValue();
						swipeLayout.scrollToOffset(deltaX);
						break;
				}
				return true;
			}
			return false;
		}

		/**
		 * Posts what to progressHandler after 450 ms, then starts a 500 ms scroll from the current
		 * offset back to zero.
		 */
		private void scheduleSnapBack(int what) {
			progressHandler.sendEmptyMessageDelayed(what, 350 + 100);
			swipeLayout.startScroll(swipeLayout.getOffset(),
					-swipeLayout.getOffset(), 500);
		}
	}

	/**
	 * True when playback is started or resumed from this screen, false when it is paused here.
	 */
	public boolean userPaused = false;

	public String lastBroadcastText = "";

	private BroadcastReceiver uiReceiver = new TravelPlayerStateReceiver(this);

	/**
	 * Reset to 0 whenever the message-0 tick is started again or stopped.
	 */
	int progressTick = 0;
	/**
	 * Starts at construction time, which throttles even the first download progress report.
	 */
	private long lastProgressTime = System.currentTimeMillis();
	private int progressPercent = 0;

	/**
	 * One Runnable instance; each uncached cover in showTrack runs it on a new thread.
	 */
	private Runnable coverRefreshTask = new TravelCoverLoadTask(this);
	public Handler progressHandler = new TravelUiHandler(this);

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initRotation() {
		// Below Honeycomb the object stays null; resumeRotation and pauseRotation return early on
		// those versions, so it is never used there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		if (rotateAnimator == null) {
			rotateAnimator = com.b.a.k.a(new float[]{0.0F, 360.0F});
			rotateAnimator.a(new LinearInterpolator());
			rotateAnimator.a(10000L);

			rotateAnimator.a(new TravelRotateUpdateListener(this));
			rotateAnimator.b(1);
			rotateAnimator.a(-1);
		}
	}

	/**
	 * Set to 5 before every play request in this class.
	 */
	int autoPlayCountdown = 0;

	/**
	 * Guards resumeRotation and pauseRotation so each acts once per transition and repeated calls
	 * are ignored.
	 */
	boolean rotating = false;

	final void resumeRotation() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		if (rotating) {
			return;
		}
		rotating = true;
		rotateAnimator.a();
	}

	final void pauseRotation() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		if (!rotating) {
			return;
		}
		rotating = false;
		rotateAnimator.b();
	}

	/**
	 * URL of the track last displayed by showTrack, whether or not it is playing.
	 */
	public String currentTrackUrl = "";
	

	/**
	 * URL of the track last started or selected by prev, next, onResume or the play methods; the
	 * share button looks it up in trackList.
	 */
	public String currentPlayingUrl = "";

	/**
	 * Used as both the preferences file name and the key for the list contents string sent to the
	 * player.
	 */
	String contentsPrefKey = "on_the_way_contents";
	String dateKey = "on_the_way_date";

}
