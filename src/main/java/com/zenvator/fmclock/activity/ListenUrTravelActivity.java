/*
 * A playback screen for a list of short audio items. It loads the item menu on a background
 * thread, reusing the copy stored today or else asking the server, and shows the items in a
 * ListView through ContentAdapter. Play, stop, next, seek and play-all taps become Intents sent to
 * PlayerService2, and two broadcast receivers registered in onStart pass the service's progress
 * and state back. Audio files are cached one at a time: the cache button starts the first uncached
 * item, and onFinish chains to the next. Worker threads, download callbacks and the UI share state
 * such as currentDownloadUrl, cacheProgress and items, and they post their results to the handler
 * as numbered messages.
 */
package com.zenvator.fmclock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.BitmapDrawableUtil;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.DailyPromptPrefs;
import com.zenvator.fmclock.widget.SwipeListView;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.cache2.WallpaperCache;
import com.zenvator.fmclock.widget.view.ProgessImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 随心听 播放界面
 */
public class ListenUrTravelActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, SimpleDownloader.Listener {
	/**
	 * Maps an image URL to two stored files: a primary file for the top area and a scaled
	 * secondary file for the bottom area. Both refreshBackground and ImageDownloader use it.
	 */
	private WallpaperCache imageCache;

	/**
	 * Static, so it spans all instances of this screen. It is set before an ImageDownloader thread
	 * starts and cleared at the end of that thread's run, so only one background image download
	 * runs at a time.
	 */
	private static boolean isBackgroundDownloading = false;
	/**
	 * Static and shared with the download callbacks. An empty value means no audio caching is
	 * running, and the cache button refuses to start a second chain while it is set. onData and
	 * onFinish set it; the end of the chain and onFail clear it.
	 */
	private static String currentDownloadUrl = "";

	/**
	 * One third of the screen width. A leftward fling longer than this closes the screen; for
	 * example, a 1080 px wide screen gives 360 px.
	 */
	public static int swipeDistance;

	private RelativeLayout topLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout midLayout;
	RelativeLayout progressScroller;
	/**
	 * The largest left margin of the seek handle, and the divisor that turns a handle position
	 * into a percentage. It equals the screen width minus 52 dp; for example, 1080 px minus 156 px
	 * at 3x density gives 924.
	 */
	int progressMaxWidth;
	TextView timeText;
	ProgessImageView progressImage;
	/**
	 * Track length in milliseconds. While it is zero, updateTimeDisplay leaves the time text
	 * unchanged.
	 */
	int durationMs;

	ImageView playButton;
	private ImageView rewindButton;
	private ImageView forwardButton;
	TextView cacheText;
	private ImageView playAllIcon;
	/**“连播模式”或“单一模式”*/
	private TextView playAllText;
	TextView playNameText;

	private ListView contentList;
	private LinearLayout optionsArea;
	private LinearLayout contentArea;
	private LinearLayout otherArea;

	private TextView backView;
	private TextView shareView;

	/**
	 * Shared by onClick and onItemClick, so a tap within 350 ms of any earlier tap on either one
	 * is ignored.
	 */
	private long lastClickTime = 0L;

	/**
	 * onFling compares the horizontal fling speed against this value.
	 */
	private int minFlingVelocity;
	private GestureDetector gestureDetector;
	/**
	 * Horizontal space in dp that is removed from the screen width to get progressMaxWidth.
	 */
	private final int extraOffsetDp = 0 + 52;

	/**存储 随心听 的 片段 类型数据*/
	String contentsPrefName = "on_the_way_contents";
	/**
	 * Stored in the same preferences file as the menu text. The stored menu is reused only when
	 * this value equals today's date in yyyy-MM-dd form.
	 */
	String datePrefKey = "on_the_way_date";
	/**存储 随心听 的模板背景 类型数据*/
	String backgroundPrefKey = "DOWNLOAD_BGI";
	/**
	 * The adapter's backing list. Index 0 is the item that playFromStart plays, and list positions
	 * are the indices sent to the service as the MIN and MAX extras.
	 */
	List<ContentItem> items = new ArrayList<ListenUrTravelActivity.ContentItem>();
	ContentAdapter contentAdapter;

	/**当前点击播放的 项  URL*/
	String currentPlayingUrl = "";
	/**
	 * onFinish checks this flag so that a download ending after the screen is gone does not start
	 * the next one.
	 */
	private boolean isDestroyed = false;

	/**
	 * Download percentage (0 to 100) of the item named by currentDownloadUrl. getView shows it in
	 * that item's row.
	 */
	private int cacheProgress = 0;
	/**
	 * Time of the last progress refresh. onData uses it to post at most one refresh every 333 ms.
	 */
	private long lastProgressTime = System.currentTimeMillis();

	/** 0=下载menu失败,界面显示重新下载;   1=下载menu成功，界面显示 items*/
	int listMode = 0;

	/**
	 * Set by fetchMenuIfNeeded before it starts a ListLoader, so a second call while a load is
	 * running starts no second thread.
	 */
	boolean isLoadingMenu = false;
	/**
	 * Message codes posted in this class: 0 when a background image is ready (its URL is
	 * attached), 1 with the menu text, 2 to refresh the list rows, and 3 with new text for the
	 * cache button.
	 */
	Handler handler = new MessageHandler(this);
	int touchStartX = 0;
	/**
	 * Both receivers are registered in onStart and unregistered in onStop, so they listen only
	 * while the screen is visible.
	 */
	private BroadcastReceiver playerReceiver = new ProgressReceiver(this);
	private BroadcastReceiver playbackStateReceiver = new PlaybackStateReceiver(this);
	private AudioManager audioManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroyed = false;
		setContentView(R.layout.activity_listen_ur_travel);
		gestureDetector = new GestureDetector(this, this);
		// Computed before any touch arrives, because onFling reads it.
		swipeDistance = getResources().getDisplayMetrics().widthPixels / 3;
		imageCache = WallpaperCache.getInstance(this);

		midLayout = (RelativeLayout) findViewById(R.id.listen_ur_travel_mid);
		progressScroller = (RelativeLayout) findViewById(R.id.listen_ur_travel_progess_scroller);
		topLayout = (RelativeLayout) findViewById(R.id.listen_ur_travel_top);
		bottomLayout = (LinearLayout) findViewById(R.id.listen_ur_travel_bottom);
		timeText = (TextView) findViewById(R.id.listen_ur_travel_time_tv);
		progressImage = (ProgessImageView) findViewById(R.id.listen_ur_travel_progessimageview);
		optionsArea = (LinearLayout) findViewById(R.id.listen_ur_travel_opt_area);
		contentArea = (LinearLayout) findViewById(R.id.listen_ur_travel_content_area);
		otherArea = (LinearLayout) findViewById(R.id.listen_ur_travel_other_area);
		contentList = (ListView) findViewById(R.id.listen_ur_travel_content_listview);
		playButton = (ImageView) findViewById(R.id.listen_ur_travel_play);
		rewindButton = (ImageView) findViewById(R.id.listen_ur_travel_rewind);
		forwardButton = (ImageView) findViewById(R.id.listen_ur_travel_forward);
		cacheText = (TextView) findViewById(R.id.listen_ur_travel_content_cache);
		playAllIcon = (ImageView) findViewById(R.id.listen_ur_travel_content_if_play_all);
		playAllText = (TextView) findViewById(R.id.listen_ur_travel_content_if_play_all_tv);
		playNameText = (TextView) findViewById(R.id.listen_ur_travel_play_name);

		this.backView = (TextView) this.findViewById(R.id.listen_ur_travel_back);
		this.shareView = (TextView) this.findViewById(R.id.listen_ur_travel_share);

		// 使下载字灰色
		ColorStateList colorStateList = getResources().getColorStateList(R.color.text_focus_gray_blur_white);
		cacheText.setTextColor(colorStateList);

		// Needs the density from the resources, so it is computed here rather than when the field
		// is declared.
		progressMaxWidth = getResources().getDisplayMetrics().widthPixels - SwipeListView.dpToPx(this, extraOffsetDp);

		//添加监听器
		progressScroller.setOnTouchListener(this);
		contentList.setOnTouchListener(this);
		playButton.setOnClickListener(this);
		rewindButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		cacheText.setOnClickListener(this);
		playAllIcon.setOnClickListener(this);
		playAllText.setOnClickListener(this);
		backView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		// The adapter is attached before fetchMenuIfNeeded starts the loader thread, so the list
		// is already wired when the menu arrives.
		contentAdapter = new ContentAdapter();
		contentList.setAdapter(contentAdapter);
		contentList.setOnItemClickListener(this);

		// 加载片段列表
		fetchMenuIfNeeded();

		//显示 “连播模式”或“单一模式”
		if (isPlayOneByOne()) {
			playAllIcon.setImageResource(R.drawable.on_the_way_play_all_2);
			playAllText.setTextColor(getResources().getColor(R.color.text_pink));
		} else {
			playAllIcon.setImageResource(R.drawable.on_the_way_play_all_1);
			playAllText.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		//根据当前屏幕高度 重新设置 各子控件的高度值
		Rect rect = new Rect();
		// Splits the usable height (screen height minus the status bar top) into the areas below.
		// For example, a height of 1920 with a top of 60 gives 1860: the top area gets 558, the
		// bottom area 1302, the options area 234 (18 %), the content area 1041 (80 %), the list
		// 911 (70 %) and the other area 26 (2 %).
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		int contentViewTop = getResources().getDisplayMetrics().heightPixels;
		int titleBarHeight = contentViewTop - statusBarHeight;

		ViewGroup.MarginLayoutParams topLp = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
		topLp.height = new BigDecimal(titleBarHeight * 0.3).intValue();
		topLayout.setLayoutParams(topLp);

		ViewGroup.MarginLayoutParams bottomLp = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
		double topPerctange2 = 0.7;
		bottomLp.height = new BigDecimal(titleBarHeight * topPerctange2).intValue();
		bottomLayout.setLayoutParams(bottomLp);

		//中间“播放控制面板”的上边距,从屏幕顶部开始
		ViewGroup.MarginLayoutParams midLp = (ViewGroup.MarginLayoutParams) midLayout.getLayoutParams();
		// The control panel starts 13 dp above the bottom edge of the top area, so it overlaps the
		// boundary between the top and bottom areas.
		midLp.topMargin = new BigDecimal(titleBarHeight * 0.3).intValue() - SwipeListView.dpToPx(this, 13);
		midLayout.setLayoutParams(midLp);

		ViewGroup.MarginLayoutParams distanceLp = (ViewGroup.MarginLayoutParams) optionsArea.getLayoutParams();
		distanceLp.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 1.8 / 10.0).intValue();
		optionsArea.setLayoutParams(distanceLp);

		ViewGroup.MarginLayoutParams contentLp = (ViewGroup.MarginLayoutParams) contentArea.getLayoutParams();
		// This one uses integer arithmetic (bottom height times 8, divided by 10), so the fraction
		// is dropped before the BigDecimal step.
		contentLp.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 8 / 10).intValue();
		contentArea.setLayoutParams(contentLp);

		ViewGroup.MarginLayoutParams contentLp2 = (ViewGroup.MarginLayoutParams) contentList.getLayoutParams();
		contentLp2.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 7 / 10).intValue();
		contentList.setLayoutParams(contentLp2);

		ViewGroup.MarginLayoutParams otherLp = (ViewGroup.MarginLayoutParams) otherArea.getLayoutParams();
		otherLp.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 0.2 / 10.0).intValue();
		otherArea.setLayoutParams(otherLp);

		ViewGroup.MarginLayoutParams playNameTextLp = (ViewGroup.MarginLayoutParams) playNameText.getLayoutParams();
		// Limits the playing-title text to one third of the screen width.
		playNameTextLp.width = new BigDecimal(getResources().getDisplayMetrics().widthPixels * 0.33).intValue();
		playNameText.setLayoutParams(playNameTextLp);

		// 刷新背景图片
		refreshBackground("");

		// 播放状态｜暂停状态
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)) {
			// When this screen owns the player, the button follows the pause state: the play icon
			// when paused, the pause icon while playing.
			if (PlayerService2.PlayerState.isPaused) {
				playButton.setImageResource(R.drawable.on_the_way_play_play);
			} else {
				playButton.setImageResource(R.drawable.on_the_way_play_pause);
			}
		} else {
			// When another feature owns the player, the handle, progress, time, title and
			// highlight are reset, and message 2 redraws the rows without a highlight.
			playButton.setImageResource(R.drawable.on_the_way_play_play);
			// 归零
			ViewGroup.MarginLayoutParams progressScrollerLp = (ViewGroup.MarginLayoutParams) progressScroller.getLayoutParams();
			progressScrollerLp.leftMargin = 0;
			progressScroller.setLayoutParams(progressScrollerLp);
			progressImage.setProgress(0);
			progressImage.postInvalidate();
			timeText.setText("00:00");
			currentPlayingUrl = "";
			playNameText.setText("");

			// 刷新“列表清单”
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Progress broadcasts go to one receiver, and all playback-state actions share the other
		// receiver's filter.
		registerReceiver(playerReceiver, new IntentFilter(PlayerService2.ACTION_ON_THE_WAY_PROGRESS));
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayerService2.ACTION_SLEEP_BUFFERING);
		filter.addAction(PlayerService2.ACTION_SLEEP_NO_BUFFERING);
		filter.addAction(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED);
		filter.addAction(PlayerService2.ACTION_STOP_PLAY);
		filter.addAction(PlayerService2.ACTION_SLEEP_PLAY_COUNTING); 
		filter.addAction(PlayerService2.ACTION_PAUSE_OR_NOT);
		registerReceiver(playbackStateReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(playerReceiver);
		unregisterReceiver(playbackStateReceiver);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the list go through the gesture detector, whose result is returned. The
		// progress scroller always returns true, which keeps the MOVE and UP events of its gesture
		// coming to onSeekTouch.
		boolean flag = true;
		switch (v.getId()) {
		case R.id.listen_ur_travel_content_listview:
			flag = gestureDetector.onTouchEvent(event);
			break;
		case R.id.listen_ur_travel_progess_scroller:
			onSeekTouch(event);
			break;
		default:
			break;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the swipe-to-close in onFling.
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	protected void onDestroy() {
		// Clearing currentPlayingUrl leaves no highlighted row. The flag stops onFinish from
		// chaining further downloads.
		isDestroyed = true;
		currentPlayingUrl = "";
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	void refreshBackground(String imageUrl) {
		// Three cases, based on the last background URL stored in preferences. If a URL is stored
		// and differs from imageUrl, the stored images are shown and imageUrl is fetched in the
		// background. If nothing is stored, the built-in header image is shown. If the URLs match,
		// the cached files are shown. With an empty imageUrl, as onResume passes, no download ever
		// starts.
		String urlCachedLast = getSharedPreferences(backgroundPrefKey, MODE_PRIVATE).getString(backgroundPrefKey, "");
		// 图片不同
		if (!imageUrl.equals(urlCachedLast) && !urlCachedLast.equals("")) {
			// The top and bottom areas use different stored files for the same URL: the primary
			// and the secondary (scaled) copy.
			String file1 = imageCache.getPrimaryPath(this, urlCachedLast);
			String file2 = imageCache.getSecondaryPath(this, urlCachedLast);
			Drawable d_top = Drawable.createFromPath(file1);
			if (Build.VERSION.SDK_INT >= 16) {
				topLayout.setBackground(d_top);
			} else {
				topLayout.setBackgroundDrawable(d_top);
			}
			Drawable d_bot = Drawable.createFromPath(file2);
			if (Build.VERSION.SDK_INT >= 16) {
				bottomLayout.setBackground(d_bot);
			} else {
				bottomLayout.setBackgroundDrawable(d_bot);
			}

			// Starts a download only when no other image download is running, some network is
			// present and the URL is not empty. When the thread finishes it posts message 0 with
			// the URL.
			if (!isBackgroundDownloading && NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this) && !imageUrl.equals("")) {
				isBackgroundDownloading = true;
				ImageDownloader myDownloadTask = new ImageDownloader(imageUrl);   
				new Thread(myDownloadTask).start();
			}
		} else if (urlCachedLast.equals("")) {
			// With no stored background, the bottom area uses a scaled copy of the header image
			// saved under a fixed key. The first run creates that copy and later runs reuse it.
			topLayout.setBackgroundResource(R.drawable.on_the_way_head);
			// An empty path is taken to mean the scaled copy has not been saved yet.
			String file = imageCache.getSecondaryPath(this, "/on_the_way_head");
			if (!file.equals("")) {
				Drawable d_bot = Drawable.createFromPath(file);
				if (Build.VERSION.SDK_INT >= 16) {
					bottomLayout.setBackground(d_bot);
				} else {
					bottomLayout.setBackgroundDrawable(d_bot);
				}
			} else {
				// If opening the output file fails, the trace is printed and the in-memory bitmap
				// is still used as the background.
				Bitmap sourceBitmap = imageCache.loadScaledResource(this, R.drawable.on_the_way_head);
				FileOutputStream headOut = null;
				try {
					headOut = new FileOutputStream(imageCache.getSecondaryFilePath(this, "/on_the_way_head"));
					sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, headOut);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					CommonUtils.closeQuietly(headOut);
				}
				if (Build.VERSION.SDK_INT >= 16) {
					bottomLayout.setBackground(BitmapDrawableUtil.toDrawable(this, sourceBitmap));
				} else {
					bottomLayout.setBackgroundDrawable(BitmapDrawableUtil.toDrawable(this, sourceBitmap));
				}
			}
			if (!isBackgroundDownloading && NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this) && !imageUrl.equals("")) {
				isBackgroundDownloading = true;
				ImageDownloader myDownloadTask = new ImageDownloader(imageUrl);    
				new Thread(myDownloadTask).start();
			}
		} else if (imageUrl.equals(urlCachedLast)) {
			// The image is already in the cache, so it is shown directly and nothing is
			// downloaded.
			String file1 = imageCache.getPrimaryPath(this, imageUrl);
			String file2 = imageCache.getSecondaryPath(this, imageUrl);
			Drawable d_top = Drawable.createFromPath(file1);
			if (Build.VERSION.SDK_INT >= 16) {
				topLayout.setBackground(d_top);
			} else {
				topLayout.setBackgroundDrawable(d_top);
			}
			Drawable d_bot = Drawable.createFromPath(file2);
			if (Build.VERSION.SDK_INT >= 16) {
				bottomLayout.setBackground(d_bot);
			} else {
				bottomLayout.setBackgroundDrawable(d_bot);
			}
		}
	}

	private void onSeekTouch(MotionEvent event) {
		// DOWN records the finger position, MOVE drags the handle and updates the time preview,
		// and UP places the handle and sends the seek request to the service.
		switch (event.getAction()) {
		// 滑块左上角有一定的偏移
		case MotionEvent.ACTION_DOWN: {
			// The 26 dp subtraction lines the finger up with the handle's left edge, which sits
			// that far to the right of the touch point.
			int leftX = (int) event.getRawX() - SwipeListView.dpToPx(this, 26);
			touchStartX = leftX;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int leftX = (int) event.getRawX() - SwipeListView.dpToPx(this, 26);
			// An unchanged position is skipped, which avoids redundant layout passes.
			if (touchStartX == leftX) {
				break;
			}
			touchStartX = leftX;
			// Clamps the position to 0..progressMaxWidth; any value below 1 becomes 0.
			if (leftX < 1) {
				leftX = 0;
			} else if (leftX > progressMaxWidth) {
				leftX = progressMaxWidth;
			}
			if (leftX >= 0 && leftX <= progressMaxWidth) {
				// Integer percentage of the track. For example, with progressMaxWidth 924, a
				// position of 462 gives 50.
				int newProgress = (leftX * 100) / progressMaxWidth;
				progressImage.setProgress(newProgress);
				progressImage.postInvalidate();
				updateTimeDisplay(newProgress);
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressScroller.getLayoutParams();
				layoutParams.leftMargin = leftX;
				progressScroller.setLayoutParams(layoutParams);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Repeats the clamping from MOVE, because the finger can lift at a position that MOVE
			// never reported.
			int leftX = (int) event.getRawX() - SwipeListView.dpToPx(this, 26);
			if (leftX < 1) {
				leftX = 0;
			} else if (leftX > progressMaxWidth) {
				leftX = progressMaxWidth;
			}
			if (leftX >= 0 && leftX <= progressMaxWidth) {
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressScroller.getLayoutParams();
				layoutParams.leftMargin = leftX;
				progressScroller.setLayoutParams(layoutParams);
			}
			int newProgress = (leftX * 100) / progressMaxWidth;
			progressImage.setProgress(newProgress);
			progressImage.postInvalidate();
			updateTimeDisplay(newProgress);
			// The seek target is a percentage from 0 to 100, not a time in milliseconds.
			int seekTo = newProgress;

			//松开后，“跳转到”指定进度的播放位置
			Intent intent2 = new Intent();
			intent2.setAction(PlayerService2.ACTION_SEEK_TO);
			intent2.putExtra(PlayerService2.EXTRA_SEEK_TO, seekTo);
			startService(intent2);
			break;
		}
		default:
			break;
		}
	}

	/**“横向进度” 同步显示 “中间时间”*/
	private void updateTimeDisplay(int progress) {
		// Shows the remaining time at the given percentage. For example, durationMs 200000 at
		// progress 50 gives a position of 100000 ms and 100 s remaining, shown as 1:40.
		if (durationMs != 0) {
			int currentPositionInMs = durationMs * progress / 100;
			int remainTime = (durationMs - currentPositionInMs) / 1000;
			int min = remainTime / 60;
			int sec = remainTime % 60;
			String secStr = sec < 10 ? "0" + sec : "" + sec;
			// Shows 00:00 unless an alarm playback is active and the minutes are within 0 to 600.
			if (PlayerService2.PlayerState.isAlarmActive && min >= 0 && min <= 600 && sec >= 0 && sec < 60) {
				timeText.setText(min + ":" + secStr);
			} else {
				timeText.setText("00" + ":" + "00");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same 350 ms debounce as onClick, sharing lastClickTime.
		if (System.currentTimeMillis() - lastClickTime < 350) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// 已下载到列表
		if (listMode == 1) {
			if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)) {
			}
		}
	}

	/**
	 * audioUrl is the identity of an item: it is compared with currentPlayingUrl, with the service's
	 * current item URL and with the download being cached.
	 */
	public static class ContentItem{
		/**
		 * remainTime holds a number of seconds as text, and getView parses it. icon is a URL
		 * fetched through SimpleDownloader.
		 */
		public String id,title,subject,remainTime,icon,audioUrl;
		/**
		 * Returned by the adapter as the row id.
		 */
		public long lid;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("id:").append(id)
			       .append(",title:").append(title)
			       .append(",subject:").append(subject)
				   .append(",remainTime:").append(remainTime)
					.append(",lid:").append(lid)
					.append(",icon:").append(icon);
			return builder.toString();
		}
	}
	/**
	 * Holds a row's child views. It is stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ItemViewHolder{
		public TextView titleView,subtitleView,timeView;
		public ImageView icon;
		public LinearLayout itemLayout;
		public ProgressBar cacheProgressBar;
	}
	/**
	 * Rows show full details, cache progress and the playing highlight only in listMode 1; modes 0
	 * and 2 show title text with the default logo.
	 */
	class ContentAdapter extends BaseAdapter{

		private ContentAdapter(){
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// A position out of range returns a new placeholder Object instead of throwing.
			return position<items.size() ? items.get(position) : new Object();
		}

		@Override
		public long getItemId(int position) {
			// A position out of range gets the fixed id 9999.
			return position<items.size() ? items.get(position).lid : 9999;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list recycles a row. Every branch below therefore sets
			// each field that can differ between items, except where noted.
			ItemViewHolder holder=null;
			if(convertView==null){
				holder=new ItemViewHolder();
				convertView=LayoutInflater.from(ListenUrTravelActivity.this).inflate(
						R.layout.on_the_way_list_content, null);
				holder.titleView=(TextView)convertView.findViewById(R.id.on_the_way_list_content_name);
				holder.subtitleView=(TextView)convertView.findViewById(R.id.on_the_way_list_content_name2);
				holder.timeView=(TextView)convertView.findViewById(R.id.on_the_way_list_content_time);
				holder.icon=(ImageView)convertView.findViewById(R.id.on_the_way_list_content_icon);
				holder.cacheProgressBar=(ProgressBar)convertView.findViewById(R.id.sub_caching_progress);
				holder.itemLayout=(LinearLayout)convertView.findViewById(R.id.on_the_way_item_top_father);
				convertView.setTag(holder);
			}else{
				holder=(ItemViewHolder)convertView.getTag();
			}
			
			if(listMode==1){
				ContentItem item=items.get(position);
				holder.titleView.setText(item.subject);
				holder.subtitleView.setTextColor(Color.parseColor("#99DDDDDD"));
				holder.timeView.setTextColor(Color.parseColor("#AAEFEFEF"));
				holder.subtitleView.setText(item.title);
				
				try {
					// Formats seconds as m:ss; for example, "125" gives 2:05. If the text does not
					// parse, the time view keeps whatever the recycled row showed before.
					int totalTime=Integer.parseInt(item.remainTime);
					int minute=totalTime/60;
					int second=totalTime%60;
					String secondStr=""+second;
					if(second<10){
						secondStr="0"+secondStr;
					}else{
						secondStr=""+second;
					}
					holder.timeView.setVisibility(View.VISIBLE);
				    holder.timeView.setText(minute+":"+secondStr);
				} catch (Exception e) {
				}
				// A missing icon shows the default logo and starts a download with this activity
				// as the listener. When that download finishes, onFinish posts message 2, and the
				// row is drawn again with the file.
				File iconFile=SimpleDownloader.getDownloadedFile(ListenUrTravelActivity.this, item.icon);
				if(iconFile==null){
					holder.icon.setImageResource(R.drawable.rl_logo);
					SimpleDownloader.getInstance().download(ListenUrTravelActivity.this, item.icon, "audio/*", true, ListenUrTravelActivity.this,
			                true,false,SimpleDownloader.DownloadType.PLAY);
				}else{
					holder.icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
				}
				// The cache bar is full for a cached file, shows the live cacheProgress for the
				// item now downloading, and is hidden for any other item.
				File downloadedFile=SimpleDownloader.getDownloadedFile(ListenUrTravelActivity.this, items.get(position).audioUrl);
				if(downloadedFile!=null){
					holder.cacheProgressBar.setVisibility(View.VISIBLE);
					holder.cacheProgressBar.setProgress(100);
				}else{
					if(currentDownloadUrl.equals(items.get(position).audioUrl)){
						holder.cacheProgressBar.setVisibility(View.VISIBLE);
						holder.cacheProgressBar.setProgress(cacheProgress);
					}else{
						holder.cacheProgressBar.setVisibility(View.INVISIBLE);
					}
				}
			
				
				//更新播放节目
				if(currentPlayingUrl.equals(item.audioUrl)){//正在播放的节目
					// Besides highlighting the row, drawing the playing row also copies the
					// service's current title into the title text above the list.
					if(PlayerService2.PlayerState.isAlarmActive&&PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
					    playNameText.setText(PlayerService2.PlayerState.currentTitle);
					}
					holder.itemLayout.setBackgroundColor(Color.parseColor("#40D5AB71"));
				}else{
					holder.itemLayout.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}else if(listMode==2){
				// Modes 2 and 0 draw the same way: subject and title in pink, with no time and the
				// default logo.
				ContentItem item=items.get(position);
				holder.titleView.setText(item.subject);
				holder.subtitleView.setTextColor(getResources().getColor(R.color.text_pink));
				holder.subtitleView.setText(item.title);
				holder.timeView.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.rl_logo);
			}else if(listMode==0){
				ContentItem item=items.get(position);
				holder.titleView.setText(item.subject);
				holder.subtitleView.setTextColor(getResources().getColor(R.color.text_pink));
				holder.subtitleView.setText(item.title);
				holder.timeView.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.rl_logo);
			}
			
			return convertView;
		}
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive e1 minus e2 means the finger moved left. The swipe must be longer than
		// swipeDistance and faster than minFlingVelocity.
		if(e1.getX()-e2.getX()>swipeDistance&&Math.abs(velocityX)>minFlingVelocity){
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// A tap within 350 ms of the previous tap, on this listener or on onItemClick, is ignored.
		if(System.currentTimeMillis()-lastClickTime<350){
			return;
		}
		lastClickTime=System.currentTimeMillis();
		switch(v.getId()){
		case R.id.listen_ur_travel_back:
			onBackPressed();
			break;
		case R.id.listen_ur_travel_share://分享功能不做了
			break;
		case R.id.listen_ur_travel_play:
			// Play works only after the menu has loaded. When this screen owns the player it acts
			// on the state: stopped starts from the first item, paused resumes, and playing
			// pauses. Otherwise it starts from the first item.
			if(listMode==1){
				if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
					// playFirst reads items.get(0), so it is called only when the list has items.
					if(PlayerService2.PlayerState.isStopped){//从第一个开始播放
						if(items.size()!=0){
							playFirst();
						}
					}else if(PlayerService2.PlayerState.isPaused){
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_CONTINUE);
						startService(intent);
						playButton.setImageResource(R.drawable.on_the_way_play_pause);
					}else{
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_PAUSE);
						startService(intent);
						playButton.setImageResource(R.drawable.on_the_way_play_play);
					}
				}else{//从第一个开始播放
					if(items.size()!=0){
						playFirst();
					}
				}
				// Redraws the rows so the highlight follows the new currentPlayingUrl.
				contentAdapter.notifyDataSetChanged();
			}  

			break;
		case R.id.listen_ur_travel_rewind:
			//stop
			if(listMode==1&&PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
				// The rewind button sends a stop, then resets the handle, the progress, the time
				// text and the row highlight.
				Intent intent=new Intent();
				intent.setAction(PlayerService2.ACTION_STOP);
				startService(intent);
				
				playButton.setImageResource(R.drawable.on_the_way_play_play);
				
				ViewGroup.MarginLayoutParams progressParams=(ViewGroup.MarginLayoutParams)progressScroller.getLayoutParams();
				progressParams.leftMargin=0;
				progressScroller.setLayoutParams(progressParams);
				progressImage.setProgress(0);
				progressImage.postInvalidate();
				timeText.setText("00:00");

				currentPlayingUrl="";
				contentAdapter.notifyDataSetChanged();
			}
			
			break;
		case R.id.listen_ur_travel_forward:
			// Next in play-all mode is left to the service. Otherwise the activity finds the
			// current item by URL and asks the service for just the item after it. For example,
			// with 5 items and the current one at index 2, MIN is 3 and MAX is 4. At index 4, or
			// when the URL is not found (the loop ends at items.size()), playback stops.
			if(listMode==1&&PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
				//若选择按顺序播放（播放全部），直接发送指令路由给PlayerService进行处理
				if(isPlayOneByOne()){
					Intent intent=new Intent();
					intent.setAction(PlayerService2.ACTION_NEXT);
					startService(intent);
				}else{ //否则(非播放全部)，请求PlayerService播放本节目列表中的下一项
					int i=-1;
					currentPlayingUrl=PlayerService2.PlayerState.currentItem.url;
					for(i=0;i<items.size();++i){
						if(items.get(i).audioUrl.equals(currentPlayingUrl)){
							break;
						}
					}
					if(i>=items.size()-1||i<0){//已经是最后一条，不继续播放
						//停止播放
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_STOP);
						startService(intent);
					}else{
						// The service receives the stored menu text together with the index range
						// into it.
						String content=getSharedPreferences(contentsPrefName, MODE_PRIVATE).getString(contentsPrefName, "");
						
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_INIT);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, i+1);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, i+2);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS, content);
						intent.putExtra(PlayerService2.EXTRA_IS_ON_THE_WAY, true);
						startService(intent);
					}
				}
			}
			break;
		case R.id.listen_ur_travel_content_cache:
			// Caching needs a network. Only one caching chain may run, and it is tracked through
			// currentDownloadUrl.
			if(NetworkType.NETWORK_NONE==NetworkType.getNetworkType(this)){
				Toast.makeText(this, R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
				break;
			}
			if(listMode==1){
				//所有节目只能单个下载
				if(!currentDownloadUrl.equals("")){
					// A chain is already running; its onFinish callbacks will continue through the
					// rest of the list.
					DebugLog.log(null, "不进入下载,当前currentDownloadUrl不为空字符串 "+currentDownloadUrl, getClass());
					break;
				}
				//检查网络情况
				if(NetworkType.NETWORK_NONE!=NetworkType.getNetworkType(this)&&NetworkType.NETWORK_WIFI!=NetworkType.getNetworkType(this)){//非WIFI且网络存在
					// On mobile data the user must confirm first; the confirm button's listener
					// handles the rest of the start.
					AlertDialog.Builder builder=new AlertDialog.Builder(ListenUrTravelActivity.this);
					builder.setTitle(getString(R.string.system_alert_title));
					builder.setMessage(getString(R.string.network_mobile_ask1));
					builder.setPositiveButton(R.string.btn_confirm, new DownloadClickListener(ListenUrTravelActivity.this));
					builder.setNegativeButton(R.string.btn_cancel, new DismissClickListener(ListenUrTravelActivity.this));
					builder.show();
					break;
				}
				// Defaults to true when the preference has never been set. It is passed to the
				// downloader as the Wi-Fi-only flag.
				boolean downloadWifiOnly=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
				boolean flag=true;
				// Starts only the first uncached item; onFinish starts the next one.
				for(int i=0;i<items.size();++i){
					File file=SimpleDownloader.getDownloadedFile(this, items.get(i).audioUrl);
					if(file==null){
						DebugLog.log(null, "下载 "+items.get(i).audioUrl, getClass());
						SimpleDownloader.getInstance().download(this, items.get(i).audioUrl, "audio/*", true, this,
				                true,downloadWifiOnly,SimpleDownloader.DownloadType.PLAY);
						flag=false;
						break;
					}
				}
				if(flag){
					DebugLog.log(null, "没有遍历到需要下载的文件", getClass());
				}
			}
			break;
		case R.id.listen_ur_travel_content_if_play_all:
		case R.id.listen_ur_travel_content_if_play_all_tv:
			// The mode is saved before the icon and text are updated, so the UI reads back the
			// stored value.
			if(listMode==1){
				//改变播放所有顺序播放的标志
				togglePlayOneByOne();
				//重置UI状态
				if(isPlayOneByOne()){
					this.playAllIcon.setImageResource(R.drawable.on_the_way_play_all_2);
					this.playAllText.setTextColor(getResources().getColor(R.color.text_pink));
				}else{
					this.playAllIcon.setImageResource(R.drawable.on_the_way_play_all_1);
					this.playAllText.setTextColor(getResources().getColor(R.color.white));
				}
				//发送状态切换请求
				if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
					// Turning play-all on queues the items after the current one; for example, 5
					// items with the current one at index 1 gives MIN 2 and MAX 5. When the
					// current item is last or not found, nothing is sent. Turning play-all off
					// sends -1 for both bounds and no menu text.
					if(isPlayOneByOne()){
						//查找当前播放条目的位置
						int i=-1;
						for(i=0;i<items.size();++i){
							if(PlayerService2.PlayerState.currentItem.url.equals(items.get(i).audioUrl)){
								break;
							}
						}
						if(i>=items.size()-1||i<0){
							break;//最后一条或未找到时不作处理
						}
						int min=i+1;
						int max=items.size();
				
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_UPDATE_PLAYLIST);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, min);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, max);
						String content=getSharedPreferences(contentsPrefName, MODE_PRIVATE).getString(contentsPrefName, "");
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS, content);
						startService(intent);
					}else{
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_UPDATE_PLAYLIST);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, -1);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, -1);
						startService(intent);
					}
				}
			}
			break;
		}
		
	}

	@Override
	public void onStart(String url) {
	}

	@Override
	public void onLengthKnown(String url, long length) {
		// Only mp3 URLs change the cache text, so icon downloads that report to the same listener
		// leave it alone.
		if(url.contains("mp3")){
			handler.obtainMessage(3, getString(R.string.in_cacheing)).sendToTarget();
		}
	}

	@Override
	public boolean onData(String url, long downloaded, long total, byte[] data, int length) {
		// Limits UI refreshes to one every 333 ms. The percentage uses long arithmetic; for
		// example, 3,000,000 of 6,000,000 bytes gives 50.
		if(url.contains("mp3")&&System.currentTimeMillis()-lastProgressTime>333){
			currentDownloadUrl=url;
			cacheProgress=new BigDecimal(100L*downloaded/total).intValue();
			handler.sendEmptyMessage(2);
			lastProgressTime=System.currentTimeMillis();
		}
		return false;
	}

	@Override
	public void onFinish(String url, File file) {
		// A finished mp3 continues the chain with the next uncached item. If none is left, or the
		// screen was destroyed, the chain ends and the cache text is restored. Any other finished
		// file, such as an icon, only redraws the rows.
		if(url.contains("mp3")&&file.getAbsolutePath().contains("mp3")){
			if(!isDestroyed){
				//继续缓存下一个未下载的节目
				boolean wifiOnly=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
				// Starts at most one download per finished file, which keeps caching one item at a
				// time.
				boolean started=false;
				for(int i=0;i<items.size();++i){
					if(SimpleDownloader.getDownloadedFile(this, items.get(i).audioUrl)==null){
						currentDownloadUrl=items.get(i).audioUrl;
						SimpleDownloader.getInstance().download(this, items.get(i).audioUrl, "audio/*", true, this,
				                true,wifiOnly,SimpleDownloader.DownloadType.PLAY);
						started=true;
						break;
					}
				}
				if(started){
					handler.obtainMessage(3, getString(R.string.in_cacheing)).sendToTarget();
					return;
				}
			}
			currentDownloadUrl="";
			handler.obtainMessage(3, getString(R.string.on_click_cache_all)).sendToTarget();
		}else{
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onFail(String url) {
		DebugLog.log(null, "cache failed "+url, getClass());
		// A failed mp3 ends the chain: currentDownloadUrl is cleared and no next item is started.
		if(url.contains("mp3")){
			currentDownloadUrl="";
			handler.obtainMessage(3, getString(R.string.on_click_cache_all)).sendToTarget();
		}
	}

	/**
	 * 按网络情况确认后从第一个条目开始播放
	 */
	private void playFirst(){
		// A cached first item always plays. Otherwise it plays directly on Wi-Fi, asks first on
		// mobile data, points to settings when the Wi-Fi-only option is set, and shows a toast
		// with no network.
		boolean wifiOnly=PreferenceManager.getDefaultSharedPreferences(ListenUrTravelActivity.this).getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
		// Network types other than Wi-Fi, mobile and none fall through every branch, and then
		// nothing happens.
		byte networkType=NetworkType.getNetworkType(this);
		if(networkType==NetworkType.NETWORK_WIFI||SimpleDownloader.getDownloadedFile(ListenUrTravelActivity.this,items.get(0).audioUrl)!=null){
			playFromStart();
		}else if(networkType==NetworkType.NETWORK_MOBILE&&!wifiOnly){//移动网络
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.system_alert_title));
			builder.setMessage(getString(R.string.using_3_4g_will_cost_your_data_flow));
			// Playback starts only if the user accepts the mobile-data prompt.
			builder.setPositiveButton(getString(R.string.continue_play),new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					playFromStart();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel_play), new CancelClickListener(ListenUrTravelActivity.this));
			builder.show();
		}else if(networkType==NetworkType.NETWORK_MOBILE&&wifiOnly){
			// With the Wi-Fi-only option set, the dialog offers the settings page instead of
			// playing.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.system_alert_title));
			builder.setMessage(getString(R.string.play_content_needs_network_support_please_keep_wifi_connected_or_on_use_3_4g));
			builder.setPositiveButton(R.string.go_to_setting_page, new OpenSettingsClickListener(ListenUrTravelActivity.this));
			builder.setNegativeButton(R.string.btn_confirm, new DismissClickListener(ListenUrTravelActivity.this));
			builder.show();
		}else if(networkType==NetworkType.NETWORK_NONE){
			Toast.makeText(this, R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送播放信息给PlayerService,从第一个条目开始播放
	 */
	final void playFromStart(){
		// Setting currentPlayingUrl before the service reports back lets the first row be
		// highlighted at once.
		currentPlayingUrl=items.get(0).audioUrl;
		playButton.setImageResource(R.drawable.on_the_way_play_pause);
		
       //更新播放列表
		String content=getSharedPreferences(contentsPrefName, MODE_PRIVATE).getString(contentsPrefName, "");
		
		Intent intent=new Intent();
		intent.setAction(PlayerService2.ACTION_INIT);
		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, 0);
		// MAX is items.size() in play-all mode and 1 otherwise, matching the single-item range of
		// i+1 to i+2 that the forward button sends.
		if(isPlayOneByOne())intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, items.size());
		else intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, 1);
		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS, content);
		intent.putExtra(PlayerService2.EXTRA_IS_ON_THE_WAY, true);
		startService(intent);
	}

	/**
     * 图片下载线程
     *
     */
    private class ImageDownloader implements Runnable{

    	/**
    	 * The URL doubles as the cache key for both stored files.
    	 */
    	private String imageUrl;
    	public ImageDownloader(String url){
    	    imageUrl=url;
    	}
		@Override
		public void run() {
			InputStream input=null;
			OutputStream out=null;
			OutputStream scaledOut=null;
			try{
				
				// Downloads only when either stored copy is missing. It writes the original to the
				// primary directory, then saves a scaled JPEG to the secondary path. Message 0 is
				// posted even when both copies already exist.
				String path=imageCache.getPrimaryPath(ListenUrTravelActivity.this,imageUrl);
				String secondPath=imageCache.getSecondaryPath(ListenUrTravelActivity.this,imageUrl);
				if(path.equals("")||secondPath.equals("")){//尝试去下载此图片
					URL url=new URL(imageUrl);
		            URLConnection connection = url.openConnection();
		            input=new BufferedInputStream(connection.getInputStream());
		            File file=new File(imageCache.getPrimaryDir(),imageCache.baseName(imageUrl));
		            out=new FileOutputStream(file);
		            byte[] data=new byte[1024];
		            int count=0;
		            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
		            while((count=input.read(data, 0, data.length))>-1){
		            	out.write(data,0 , count);
		            }
		            out.flush();
		            // The streams are closed before decoding so the file is complete on disk. The
		            // closeQuietly calls in finally cover early exits.
		            out.close();
		            input.close();
		            
		            Bitmap secondScaledBitmap=imageCache.loadScaledFile(ListenUrTravelActivity.this,file.getAbsolutePath());
					
					scaledOut=new FileOutputStream(imageCache.getSecondaryFilePath(ListenUrTravelActivity.this,imageUrl));
					secondScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledOut);
				}
				//发出通知，处理至UI线程
				handler.obtainMessage(0, imageUrl).sendToTarget();
			}catch(Exception e){
				// After any Exception, the flag below is still cleared, so a later
				// refreshBackground call can try again.
				DebugLog.log(null, "下载图片出现问题", getClass());
				e.printStackTrace();
			}finally{
				CommonUtils.closeQuietly(input);
				CommonUtils.closeQuietly(out);
				CommonUtils.closeQuietly(scaledOut);
			}
			isBackgroundDownloading=false;
		}
    	
    }
	
    /**
     * Loads the menu off the UI thread (from the server when extra is empty), then posts message 1
     * with it to the handler.
     */
    private class ListLoader implements Runnable{
    	/**
    	 * Starts as the menu text stored today, or empty. When empty, the server response replaces
    	 * it.
    	 */
    	private String extra;
    	/**
    	 * 构造函数
    	 * @param extra 随消息发送给handler的参数
    	 */
    	public ListLoader(String extra){
    		this.extra=extra;
    	}
    	
		@Override
		public void run() {
			// Without a network the empty text is posted unchanged.
			if(extra.equals("")&&NetworkType.NETWORK_NONE!=NetworkType.getNetworkType(ListenUrTravelActivity.this)){
				City city=CommonUtils.getSelectedCity(ListenUrTravelActivity.this);
				// These default IDs are used when no city has been selected.
				String provinceId="31";
				String cityId="021";
				if(city!=null){
					provinceId=city.provinceId;
					cityId=city.cityId;
				}
				// Posts a JSON body with the openid, the province and city IDs, and the interface
				// name.
				extra=HttpUtil.httpPostForm(ServerUrls.apiUrl, "{\"parameter\":{\"openid\":\""+AppConfig.openId
						+"\",\"provinceid\":\""+provinceId+"\",\"cityid\":\""+cityId+"\"},\"interfaceName\":\"ShortcutPlayMenu\"}");
			}
			// Message 1 carries the menu text, which may still be empty.
			handler.obtainMessage(1, extra).sendToTarget();
		}
    	
    }
	
	/**
	 * 加载片段列表: 今天已缓存的列表直接显示, 否则在后台向服务器获取
	 */
	private void fetchMenuIfNeeded(){
			SharedPreferences contentPref=getSharedPreferences(contentsPrefName, MODE_PRIVATE);
			// A date stored on an earlier day gives an empty string, which makes ListLoader fetch
			// from the server.
			String today=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String cached=today.equals(contentPref.getString(datePrefKey, "")) ? contentPref.getString(contentsPrefName, "") : "";
			// Skips the call while a load is running, so taps or lifecycle calls cannot start
			// duplicate loader threads.
			if(!isLoadingMenu){
				isLoadingMenu=true;
				new Thread(new ListLoader(cached)).start();
			}
	}
	/**
	 * 根据用户选择判断是否顺序播放
	 * @return true,按顺序播放;false,不按顺序播放
	 */
	private boolean isPlayOneByOne(){
		// Defaults to false, which is single mode, when the preference has never been set.
		return this.getSharedPreferences("ON_THE_WAYPLAY_ONE_BY_ONE", MODE_PRIVATE)
				.getBoolean("ON_THE_WAYPLAY_ONE_BY_ONE", false);
	}
	
	/**
	 * 切换顺序播放的标志并保存
	 */
	private void togglePlayOneByOne(){
		// commit writes before it returns, and the isPlayOneByOne call that follows in onClick
		// already sees the new value.
		this.getSharedPreferences("ON_THE_WAYPLAY_ONE_BY_ONE", MODE_PRIVATE).edit()
			.putBoolean("ON_THE_WAYPLAY_ONE_BY_ONE", !isPlayOneByOne()).commit();
	}
}
