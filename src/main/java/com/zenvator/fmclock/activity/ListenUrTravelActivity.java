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
import com.zenvator.fmclock.util.DensityUtil;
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
	private WallpaperCache imageCache;

	/**
	 * This is static so it spans activity instances. It is set true before the thread starts, so a
	 * second refresh cannot start a second download.
	 */
	private static boolean isBackgroundDownloading = false;
	private static String currentDownloadUrl = "";

	public static int swipeDistance;

	private RelativeLayout topLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout midLayout;
	RelativeLayout progressScroller;
	int progressMaxWidth;
	TextView timeText;
	ProgessImageView progressImage;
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

	private long lastClickTime = 0L;

	private int minFlingVelocity;
	private GestureDetector gestureDetector;
	private final int extraOffsetDp = 0 + 52;

	/**存储 随心听 的 片段 类型数据*/
	String contentsPrefName = "on_the_way_contents";
	String datePrefKey = "on_the_way_date";
	/**存储 随心听 的模板背景 类型数据*/
	String backgroundPrefKey = "DOWNLOAD_BGI";
	List<ContentItem> items = new ArrayList<ListenUrTravelActivity.ContentItem>();
	ContentAdapter contentAdapter;

	/**当前点击播放的 项  URL*/
	String currentPlayingUrl = "";
	private boolean isDestroyed = false;

	private int cacheProgress = 0;
	private long lastProgressTime = System.currentTimeMillis();

	/** 0=下载menu失败,界面显示重新下载;   1=下载menu成功，界面显示 items*/
	int listMode = 0;

	boolean isLoadingMenu = false;
	Handler handler = new MessageHandler(this);
	int touchStartX = 0;
	private BroadcastReceiver playerReceiver = new ProgressReceiver(this);
	private BroadcastReceiver playbackStateReceiver = new PlaybackStateReceiver(this);
	private AudioManager audioManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroyed = false;
		setContentView(R.layout.activity_listen_ur_travel);
		gestureDetector = new GestureDetector(this, this);
		// One third of the screen width. For example, 1080 px gives 360.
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

		// The seek track is the screen width minus 52 dp. For example, 1080 px at density 3 gives
		// 1080 - 156 = 924 px.
		progressMaxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(this, extraOffsetDp);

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
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The layout height is the full display height minus the status bar top from the visible
		// frame. For example, 1920 px with a 60 px status bar gives 1860 px: 558 px for the top
		// area and 1302 px for the bottom.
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
		// The control panel starts 13 dp above the top area's lower edge, so it overlaps the seam
		// between top and bottom.
		midLp.topMargin = new BigDecimal(titleBarHeight * 0.3).intValue() - DensityUtil.dpToPx(this, 13);
		midLayout.setLayoutParams(midLp);

		ViewGroup.MarginLayoutParams distanceLp = (ViewGroup.MarginLayoutParams) optionsArea.getLayoutParams();
		// The bottom area is split into option row 18%, content 80%, list 70% and other 2%. With a
		// 1302 px bottom this gives 234, 1041, 911 and 26 px. The 8/10 and 7/10 steps use int
		// division, so they truncate before the BigDecimal.
		distanceLp.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 1.8 / 10.0).intValue();
		optionsArea.setLayoutParams(distanceLp);

		ViewGroup.MarginLayoutParams contentLp = (ViewGroup.MarginLayoutParams) contentArea.getLayoutParams();
		contentLp.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 8 / 10).intValue();
		contentArea.setLayoutParams(contentLp);

		ViewGroup.MarginLayoutParams contentLp2 = (ViewGroup.MarginLayoutParams) contentList.getLayoutParams();
		contentLp2.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 7 / 10).intValue();
		contentList.setLayoutParams(contentLp2);

		ViewGroup.MarginLayoutParams otherLp = (ViewGroup.MarginLayoutParams) otherArea.getLayoutParams();
		otherLp.height = new BigDecimal(new BigDecimal(titleBarHeight * topPerctange2).intValue() * 0.2 / 10.0).intValue();
		otherArea.setLayoutParams(otherLp);

		ViewGroup.MarginLayoutParams playNameTextLp = (ViewGroup.MarginLayoutParams) playNameText.getLayoutParams();
		// The name label is one third of the screen width wide.
		playNameTextLp.width = new BigDecimal(getResources().getDisplayMetrics().widthPixels * 0.33).intValue();
		playNameText.setLayoutParams(playNameTextLp);

		// 刷新背景图片
		refreshBackground("");

		// 播放状态｜暂停状态
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)) {
			// The paused or playing icon is shown only while ON_THE_WAY owns the player. Otherwise
			// the whole panel is reset to zero.
			if (PlayerService2.playerState.isPaused) {
				playButton.setImageResource(R.drawable.on_the_way_play_play);
			} else {
				playButton.setImageResource(R.drawable.on_the_way_play_pause);
			}
		} else {
			playButton.setImageResource(R.drawable.on_the_way_play_play);
			// 归零
			ViewGroup.MarginLayoutParams progressScrollerLp = (ViewGroup.MarginLayoutParams) progressScroller.getLayoutParams();
			progressScrollerLp.leftMargin = 0;
			progressScroller.setLayoutParams(progressScrollerLp);
			progressImage.setProgress(0);
			progressImage.postInvalidate();
			timeText.setText("00:00");
			// Clearing this leaves no list item marked as current.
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
		// These registrations are paired with the unregisters in onStop. Unregistering a receiver
		// that was never registered throws.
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
		// List touches return the gesture detector's result. Scroller touches always return true,
		// so the scroller keeps receiving the move and up events after a down.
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
		finish();
		// The transition must be set right after finish to replace the default exit animation.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		currentPlayingUrl = "";
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void refreshBackground(String imageUrl) {
		// The last background URL is stored in a preferences file that shares its name with the
		// key.
		String urlCachedLast = getSharedPreferences(backgroundPrefKey, MODE_PRIVATE).getString(backgroundPrefKey, "");
		// 图片不同
		if (!imageUrl.equals(urlCachedLast) && !urlCachedLast.equals("")) {
			String file1 = imageCache.getPrimaryPath(this, urlCachedLast);
			String file2 = imageCache.getSecondaryPath(this, urlCachedLast);
			Drawable d_top = Drawable.createFromPath(file1);
			// setBackground needs API 16. Older releases only have setBackgroundDrawable.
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

			if (!isBackgroundDownloading && NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this) && !imageUrl.equals("")) {
				isBackgroundDownloading = true;
				BackgroundDownloadTask myDownloadTask = new BackgroundDownloadTask(imageUrl);   
				new Thread(myDownloadTask).start();
			}
		} else if (urlCachedLast.equals("")) {
			topLayout.setBackgroundResource(R.drawable.on_the_way_head);
			// An empty path means no scaled copy of the default head exists yet. The copy is
			// written once as a quality-100 JPEG, so later calls read the file instead of
			// rescaling the resource.
			String file = imageCache.getSecondaryPath(this, "/on_the_way_head");
			if (!file.equals("")) {
				Drawable d_bot = Drawable.createFromPath(file);
				if (Build.VERSION.SDK_INT >= 16) {
					bottomLayout.setBackground(d_bot);
				} else {
					bottomLayout.setBackgroundDrawable(d_bot);
				}
			} else {
				Bitmap sourceBitmap = imageCache.loadScaledResource(this, R.drawable.on_the_way_head);
				try {
					sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(imageCache.getSecondaryFilePath2(this, "/on_the_way_head")));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (Build.VERSION.SDK_INT >= 16) {
					bottomLayout.setBackground(BitmapDrawableUtil.toDrawable(this, sourceBitmap));
				} else {
					bottomLayout.setBackgroundDrawable(BitmapDrawableUtil.toDrawable(this, sourceBitmap));
				}
			}
			if (!isBackgroundDownloading && NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this) && !imageUrl.equals("")) {
				isBackgroundDownloading = true;
				BackgroundDownloadTask myDownloadTask = new BackgroundDownloadTask(imageUrl);    
				new Thread(myDownloadTask).start();
			}
		} else if (imageUrl.equals(urlCachedLast)) {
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
		switch (event.getAction()) {
		// 滑块左上角有一定的偏移
		case MotionEvent.ACTION_DOWN: {
			// The thumb's left margin is the raw touch X minus 26 dp, so the finger sits on the
			// thumb rather than at its left edge.
			int leftX = (int) event.getRawX() - DensityUtil.dpToPx(this, 26);
			touchStartX = leftX;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int leftX = (int) event.getRawX() - DensityUtil.dpToPx(this, 26);
			// Identical positions are skipped, so the thumb is not laid out again for no change.
			if (touchStartX == leftX) {
				break;
			}
			touchStartX = leftX;
			// Values below 1 snap to 0 and values past the track snap to its end, so the range
			// check below always passes.
			if (leftX < 1) {
				leftX = 0;
			} else if (leftX > progressMaxWidth) {
				leftX = progressMaxWidth;
			}
			if (leftX >= 0 && leftX <= progressMaxWidth) {
				// Progress is a whole percent from 0 to 100. For example, a margin of 462 on a 924
				// px track gives 50.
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
			int leftX = (int) event.getRawX() - DensityUtil.dpToPx(this, 26);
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
			// The seek target is sent as that percent, not as milliseconds.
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
		if (durationMs != 0) {
			// The text shows remaining time, not elapsed time. For example, 300000 ms at 40%
			// leaves 180 s, shown as "3:00". When durationMs is 0 the text is left unchanged.
			int currentPositionInMs = durationMs * progress / 100;
			int remainTime = (durationMs - currentPositionInMs) / 1000;
			int min = remainTime / 60;
			int sec = remainTime % 60;
			String secStr = sec < 10 ? "0" + sec : "" + sec;
			// Outside an active alarm, or with minutes above 600, the text falls back to 00:00.
			if (PlayerService2.playerState.isAlarmActive && min >= 0 && min <= 600 && sec >= 0 && sec < 60) {
				timeText.setText(min + ":" + secStr);
			} else {
				timeText.setText("00" + ":" + "00");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks within 350 ms of the previous one are ignored.
		if (System.currentTimeMillis() - lastClickTime < 350) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// 已下载到列表
		if (listMode == 1) {
			if (PlayerService2.isOwner(PlayerService2.PlayerService2OwnerPlaceholder.ON_THE_WAY_PLACEHOLDER)) {
			}
		}
	}
}
