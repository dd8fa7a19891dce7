/*
 * Shows a full-screen alarm player over the lock screen while PlayerService2 plays an alarm, and
 * lets the user snooze it or stop it. onCreate wakes the device, cancels pending notices and
 * counts wake-up days at most once a day. onStart and onStop register and unregister the city,
 * weather, time and player-state receivers as a pair, and onResume closes the screen at once
 * unless the alarm owns the player. A horizontal drag past a threshold on the slide layout calls
 * stopPlayerAndExit, which resets shared application state, sends intents to the alarm and player
 * services and opens the end screen. The sleep button toggles snooze through PlayerService2
 * intents while handler message 0 is restarted or removed.
 */
package com.zenvator.fmclock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.notify.TempNotifyView;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.end_alarm_play.EndPlayTellHowToShow;
import com.zenvator.fmclock.db.alarm.RingoutDays;
import com.zenvator.fmclock.db.alarm.RingoutDaysDao;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.receiver.MyPushMessageReceiver;
import com.zenvator.fmclock.region.RegionDao;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.util.ClockHelper;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.ScrollRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("unused")
public class PlayerActivity2 extends Activity implements OnClickListener,
		OnTouchListener {
	private TextView slideText;
	private ScrollRelativeLayout slideLayout;
	private TextView contentText;
	Button sleepWhileButton;
	ImageView sleepWhileBg1;
	ImageView sleepWhileBg2;

	Animation fadeOutAnimation;
	Animation fadeOutAnimation2;

	/**
	 * Reset to 0 each time handler message 0 is removed or restarted, in onClick and onResume.
	 */
	int sleepCount = 0;
	/**
	 * Built with this activity; message 0 is sent or removed as sleep mode changes, and message 1
	 * is posted 5000 ms after onCreate.
	 */
	Handler handler = new Player2AnimHandler(this);

	/**
	 * These receivers hold this activity and are registered only between onStart and onStop;
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * each register call needs its matching unregister.
	 */
	private BroadcastReceiver cityChangeReceiver = new Player2CityLocateReceiver(
			this);
	private BroadcastReceiver weatherChangedReceiver = new Player2WeatherReceiver(
			this);
	private BroadcastReceiver timeReceiver = new Player2RefreshReceiver(this);
	private BroadcastReceiver playerStateReceiver = new Player2ActionReceiver(
			this);
	/**
	 * Set by acquireWakeLock and cleared by releaseWakeLock; the null check in acquireWakeLock
	 * keeps a second call from creating another lock.
	 */
	private WakeLock wakeLock = null;
	private KeyguardLock keyguardLock = null;
	private AudioManager audioManager = null;

	/**
	 * touchDownX is the raw X of the last ACTION_DOWN and is not updated on ACTION_MOVE, so each
	 * move scrolls by the total distance from that point; scrollOffset keeps the last such amount.
	 */
	float touchDownX;
	int scrollOffset;
	Weather weather;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 17) {
			getWindow().setFlags(128, 128);
		}
		// acquireWakeLock also disables the keyguard below API 21.
		if (Build.VERSION.SDK_INT >= 13) {
			// 锁屏时显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			// 解除锁屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		setContentView(R.layout.player2);
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_scale_bigger);
		// Fill-before is enabled on both fade animations so their starting transformation is
		// applied before they begin.
		fadeOutAnimation.setFillEnabled(true);
		fadeOutAnimation.setFillBefore(true);
		fadeOutAnimation2 = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_scale_bigger2);
		fadeOutAnimation2.setFillEnabled(true);
		fadeOutAnimation2.setFillBefore(true);
		slideText = (TextView) findViewById(R.id.play2_player_slide_tv);
		slideLayout = (ScrollRelativeLayout) findViewById(R.id.play2_player_slide_rl);
		slideLayout.setOnTouchListener(this);
		sleepWhileButton = (Button) findViewById(R.id.play2_player_sleep_while_btn);
		sleepWhileButton.setOnClickListener(this);
		sleepWhileBg1 = (ImageView) findViewById(R.id.play2_player_sleep_while_btn_bg1);
		sleepWhileBg2 = (ImageView) findViewById(R.id.play2_player_sleep_while_btn_bg2);
		contentText = (TextView) findViewById(R.id.play2_player_content);
		// Read once from PlayerService2.PlayerState.currentArtist; nothing in this class updates
		// the text later.
		contentText.setText(PlayerService2.PlayerState.currentArtist);
		NoticeMessageProcessor messageProcessor = (NoticeMessageProcessor) ProviderFactory
				.getProvider(ProviderFactory.TYPE_DEFAULT);
		messageProcessor.cancelNotices(this, new String[0]);
		new TempNotifyView(this);
		RingoutDays r = RingoutDaysDao.query(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(new Date());
		// needCount starts true and turns false only when the stored record is dated today and
		// already has a nonzero day count.
		boolean needCount = true;
		if (r.recordDate.equals(today) && r.days != 0) {
			needCount = false;
		}
		// checkNewWakeUpDay is evaluated first, so it always runs and stores today even when
		// needCount is already true. Example: a record dated today with days 3 but a stored
		// wake-up day of yesterday gives true, so days becomes 4; a second start the same day
		// finds both dates equal and counts nothing.
		needCount = checkNewWakeUpDay() || needCount;
		if (needCount) {
			r.days++;
			r.version++;
			r.recordDate = today;
			r.expand = "{}";
			// Only days and version are passed to insertOrUpdate; recordDate and expand change on
			// the in-memory record.
			RingoutDaysDao.insertOrUpdate(this, r.days, r.version);
			DebugLog.log(null,
					"记录闹钟天数," + r.fmId + "," + r.days,
					getClass());
		} else {
			DebugLog.log(null, "今日已经记过闹钟天数，不记录," + r.fmId, getClass());
		}
		// The wake lock stays held until releaseWakeLock in onDestroy; message 1 is posted after
		// the same 5000 ms.
		acquireWakeLock(5000);
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	/* 判斷是否為新的醒來天數 */
	private boolean checkNewWakeUpDay() {
		// Keeps the last wake-up date per user id in the RECORD_WAKE_UP_DAYS preferences, using
		// "0" when USERID is absent, and the 19700101 default makes the first call return true. It
		// returns true and writes today only when the stored date differs, so a second call on the
		// same day returns false.
		boolean result = false;
		Map<String, String> info = UserInfoUtil.loadUserInfo(this);
		String userId = info.get("USERID");
		if (userId == null) {
			userId = "0";
		}
		SharedPreferences sp = getSharedPreferences("RECORD_WAKE_UP_DAYS",
				MODE_PRIVATE);
		String lastDay = sp.getString(userId, "19700101");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(new Date());
		DebugLog.log(null,
				"~~~~~~~~~~~~~~~~~~~" + userId + " " + lastDay + " " + today,
				getClass());
		if (!lastDay.equals(today)) {
			result = true;
			sp.edit().putString(userId, today).commit();
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// 关闭天气服务
		Intent service = new Intent("com.zenvator.fmclock.action.GET_WEATHER");
		service.setPackage("com.zenvator.fmclock");
		stopService(service);

		// Each of the three ids names a preferences file made from lastMessageAction plus the id,
		// and lastMessageAction is also the key read inside it. A stored value other than the
		// string "null" is shown once through showNotice and then overwritten with "null", so a
		// later destroy does not show it again.
		String lastMessageAction = MyPushMessageReceiver.lastMessageAction;
		String[] ids = new String[] { "1", "10000", "20000" };
		for (int i = 0; i < ids.length; i++) {
			SharedPreferences sp = getSharedPreferences(lastMessageAction
					+ ids[i], Context.MODE_PRIVATE);
			String action = sp.getString(
					MyPushMessageReceiver.lastMessageAction, "null");
			String action2 = sp.getString(
					MyPushMessageReceiver.lastMessageAction, "null");
			if (!action2.equals("null")) {
				NoticeMessageProcessor messageProcessor = (NoticeMessageProcessor) ProviderFactory
						.getProvider(ProviderFactory.TYPE_DEFAULT);
				messageProcessor.showNotice(this, action);
				sp.edit()
						.putString(
								MyPushMessageReceiver.lastMessageAction,
								"null")
						.commit();
			}
		}
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Returns true for every event, so the slide layout consumes the whole gesture.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = e.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			// The threshold is 0.8 of the screen width minus the left offset of the centred slide
			// text: a 1080 px screen and 200 px text give 540 - 100 = 440, so the threshold is 864
			// - 440 = 424, truncated by intValue.
			int screenW = getResources().getDisplayMetrics().widthPixels;
			int slideTextWidth = screenW / 2 - slideText.getWidth() / 2;
			BigDecimal x = new BigDecimal(0.8 * screenW - slideTextWidth);
			// An offset past the threshold on either side leads to stopPlayerAndExit, with
			// scrollFromX given the current offset, -screenW or screenW, and 1500; a shorter drag
			// takes the else branch, which passes the negated offset and 1000.
			if (slideLayout.getCurrentX() < 0
					&& -slideLayout.getCurrentX() > x.intValue()) {
				slideLayout.scrollFromX(slideLayout.getCurrentX(), -screenW,
						1500);
				stopPlayerAndExit();
			} else if (slideLayout.getCurrentX() > 0
					&& slideLayout.getCurrentX() > x.intValue()) {
				slideLayout.scrollFromX(slideLayout.getCurrentX(), screenW,
						1500);
				stopPlayerAndExit();
			} else {
				slideLayout
						.scrollFromX(slideLayout.getCurrentX(),
								-slideLayout.getCurrentX(), 1000);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance from touchDownX is scaled by 1.1: a down at 500 and a move to 400
			// gives 100 * 1.1 = 110, and intValue truncates toward zero.
			x = new BigDecimal((touchDownX - e.getRawX()) * 1.1);
			scrollOffset = x.intValue();
			slideLayout.scrollByX(scrollOffset);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play2_player_sleep_while_btn:
			FMClock app = FMClock.class.cast(getApplicationContext());
			// The button acts only when pendingAlarmCount is 1 or 3 and no ad is playing; any
			// other count does nothing.
			if (app.pendingAlarmCount == 1 || app.pendingAlarmCount == 3) {
				if (PlayerService2.PlayerState.isPlayingAd) {
					// 在播放广告是，忽律点击了按钮
				} else {
					// forceSleepMode picks the toggle: when it is off, the label changes, both
					// background images hide, message 0 is removed and ACTION_SLEEP goes to the
					// service; when it is on, the label returns to the sleep text, message 0
					// restarts from a zero sleepCount and ACTION_SLEEP_CANCEL is sent. onResume
					// rebuilds the same two states.
					if (!PlayerService2.forceSleepMode) {
						sleepWhileButton.setText(R.string.in_sleeping_a_while);
						sleepWhileBg1.setVisibility(View.INVISIBLE);
						sleepWhileBg2.setVisibility(View.INVISIBLE);
						handler.removeMessages(0);
						sleepCount = 0;
						Intent intent = new Intent();
						intent.setAction(PlayerService2.ACTION_SLEEP);
						startService(intent);

					} else {
						sleepWhileButton.setText(R.string.sleep_5_mins);
						handler.removeMessages(0);
						sleepCount = 0;
						handler.sendEmptyMessage(0);
						Intent intent = new Intent();
						intent.setAction(PlayerService2.ACTION_SLEEP_CANCEL);
						startService(intent);
					}
				}
			}
			break;
		}
	}

	final void stopPlayerAndExit() {
		// Called from the slide gesture and from onResume when the alarm no longer owns the
		// player. The application fields are cleared before any intent is sent, and finish runs
		// last, after the end screen has been started with flag 1 and the extras that
		// EndPlayTellHowToShow adds.
		FMClock girl2App = FMClock.class
				.cast(this.getApplicationContext());
		girl2App.alarmEnabled = false;
		girl2App.currentAlarm = null;
		girl2App.soundEnabled = false;
		girl2App.debugMode = false;
		girl2App.pendingAlarmCount = 0;
		AlarmService.started = false;
		Intent intent = new Intent();
		intent.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
		startService(intent);
		Intent stopIntent = new Intent();
		stopIntent.setAction(PlayerService2.ACTION_STOP);
		stopIntent.setPackage("com.zenvator.fmclock");
		startService(stopIntent);
		Intent showClass = new Intent(this, PlayEndShowTodayActivity.class);
		showClass.putExtra("flag", 1);
		Intent showIntent = new EndPlayTellHowToShow().putShowExtras(showClass,
				this);
		startActivity(showIntent);
		finish();
	}

	private void loadCityWeather() {
		// A chosen city that is empty or equal to the default value falls back to CITY_LOCATE, and
		// if that is empty too no weather is requested. The name is turned into a weatherCode here
		// and passed as fallbackCityId with a null name.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String cityName = prefs.getString("CITY_CHOOSE", "自动定位");
		if (TextUtils.isEmpty(cityName)
				|| "自动定位".equals(cityName)) {
			cityName = prefs.getString("CITY_LOCATE", null);
			if (TextUtils.isEmpty(cityName)) {
				cityName = null;
			}
		}
		if (!TextUtils.isEmpty(cityName)) {
			requestWeather(null, RegionDao.queryCityByName(this, cityName).weatherCode);
		}
	}

	final void requestWeather(String cityName, String fallbackCityId) {
		// A non-empty fallbackCityId is used as it is; only an empty one makes this look up the
		// city by cityName.
		String cityId = (TextUtils.isEmpty(fallbackCityId) ? RegionDao
				.queryCityByName(this, cityName).weatherCode : fallbackCityId);
		// Uses the same action and package as the intent that onDestroy stops.
		Intent serviceIntent = new Intent("com.zenvator.fmclock.action.GET_WEATHER");
		serviceIntent.setPackage("com.zenvator.fmclock");
		serviceIntent.putExtra("WEATHER_ID", cityId);
		startService(serviceIntent);
	}

	private void registerCityReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvator.fmclock.action.CITY_CHANGE");
		filter.addAction("com.zenvator.fmclock.action.LOCATE_FAILED");
		registerReceiver(cityChangeReceiver, filter);
	}

	private void unregisterCityReceiver() {
		unregisterReceiver(cityChangeReceiver);
	}

	private void registerWeatherReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvator.fmclock.action.WEATHER_CHANGED");
		registerReceiver(weatherChangedReceiver, filter);
	}

	private void unregisterWeatherReceiver() {
		unregisterReceiver(weatherChangedReceiver);
	}

	private void registerTimeReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(timeReceiver, filter);
	}

	private void unregisterTimeReceivers() {
		unregisterReceiver(timeReceiver);
	}

	final void updateTimeAndDate() {
		TextView time = (TextView) findViewById(R.id.play2_player_time);
		time.setText(CommonUtils.getCurrentTime(this));
		TextView date = (TextView) findViewById(R.id.play2_player_date);
		date.setText(CommonUtils.getShortDate(this));
	}

	protected void clearSleepLabel() {
		sleepWhileButton.setText("");
	}

	@SuppressWarnings("deprecation")
	void updateWeatherViews(Weather weather) {
		// Nothing changes when weather is null or findDayIndex returns -1 for the current time;
		// otherwise todayIndex selects the entry in both temperatures and weathers, so both arrays
		// need an element at that index.
		if (weather != null) {
			long currentTimeMillis = System.currentTimeMillis();
			int todayIndex = weather.findDayIndex(currentTimeMillis);
			if (todayIndex != -1) {
				ImageView weatherImage = (ImageView) findViewById(R.id.play2_player_activity_weather);
				weatherImage.setImageResource(Weather.getWeatherIcon(weather,
						currentTimeMillis));
				TextView weatherCityText = (TextView) findViewById(R.id.play2_player_activity_weather_city);
				weatherCityText.setText(weather.cityName);
				TextView weatherTemperatureText = (TextView) findViewById(R.id.play2_player_activity_weather_temperature);
				weatherTemperatureText
						.setText(weather.temperatures[todayIndex]);
				TextView weatherContentText = (TextView) findViewById(R.id.play2_player_activity_weather_content);
				weatherContentText.setText(weather.weathers[todayIndex]);
			}
		}
	}

	@Override
	protected void onStart() {
		// Weather is requested and the time is shown before the receivers are registered; onStop
		// unregisters every receiver registered here.
		super.onStart();
		// 加载城市
		loadCityWeather();
		// 更新界面
		updateTimeAndDate();
		// 注册广播接收
		registerCityReceivers();
		registerWeatherReceiver();
		registerTimeReceivers();
		// 注册播放器消息接收
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayerService2.ACTION_STOP_PLAY);
		filter.addAction(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED);
		filter.addAction(PlayerService2.ACTION_SLEEP_CANCELLED);
		filter.addAction(PlayerService2.ACTION_FORCE_ALARM);
		registerReceiver(playerStateReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterCityReceiver();
		unregisterWeatherReceiver();
		unregisterTimeReceivers();
		unregisterReceiver(playerStateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClockHelper.refreshCalendar();
		// If the alarm no longer owns PlayerService2, the screen closes through stopPlayerAndExit
		// and the rest of onResume is skipped.
		if (!PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM)) {
			stopPlayerAndExit();
		} else {
			MobclickAgent.onResume(this);

			// The label and background images are set to match the service state, the same way the
			// sleep button sets them; while an ad plays the label is only cleared.
			if (PlayerService2.PlayerState.isPlayingAd) {
				clearSleepLabel();
			} else {
				if (!PlayerService2.forceSleepMode) {
					handler.removeMessages(0);
					sleepCount = 0;
					handler.sendEmptyMessage(0);
					sleepWhileButton.setText(R.string.sleep_5_mins);
				} else {
					handler.removeMessages(0);
					sleepCount = 0;
					sleepWhileBg1.setVisibility(View.INVISIBLE);
					sleepWhileBg2.setVisibility(View.INVISIBLE);
					sleepWhileButton.setText(R.string.in_sleeping_a_while);
				}
			}
			MarginLayoutParams sleepWhileLayout = (MarginLayoutParams) sleepWhileButton
					.getLayoutParams();
			// The button and both background images are made square with a side of half the screen
			// width, truncated by intValue: a 1080 px wide screen gives 540 x 540.
			sleepWhileLayout.height = new BigDecimal(
					0.5 * getResources().getDisplayMetrics().widthPixels)
					.intValue();
			sleepWhileLayout.width = sleepWhileLayout.height;
			sleepWhileButton.setLayoutParams(sleepWhileLayout);
			sleepWhileButton
					.setBackgroundResource(R.drawable.corner_circle_sleep_while_bg);
			MarginLayoutParams sleepWhileBg1Layout = (MarginLayoutParams) sleepWhileBg1
					.getLayoutParams();
			sleepWhileBg1Layout.height = new BigDecimal(
					0.5 * getResources().getDisplayMetrics().widthPixels)
					.intValue();
			sleepWhileBg1Layout.width = sleepWhileBg1Layout.height = sleepWhileBg1Layout.height;
			sleepWhileBg1.setLayoutParams(sleepWhileBg1Layout);
			sleepWhileBg1
					.setBackgroundResource(R.drawable.corner_circle_sleep_while_bg1);

			MarginLayoutParams sleepWhileBg2Layout = (MarginLayoutParams) sleepWhileBg2
					.getLayoutParams();
			sleepWhileBg2Layout.height = new BigDecimal(
					0.5 * getResources().getDisplayMetrics().widthPixels)
					.intValue();
			sleepWhileBg2Layout.width = sleepWhileBg2Layout.height = sleepWhileBg2Layout.height;
			sleepWhileBg2.setLayoutParams(sleepWhileBg2Layout);
			sleepWhileBg2
					.setBackgroundResource(R.drawable.corner_circle_sleep_while_bg2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 重写setBackPressed()不可使 按下返回键时失效，回到桌面
	 */
	@Override
	public void onBackPressed() {
		// Back starts the home screen instead of calling super, so pressing Back does not finish
		// this activity.
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_HOME);
		startActivity(it);

	}

	/**
	 * 获取屏幕唤醒控制
	 */
	public void acquireWakeLock(long timeout) {
		// Only the first call creates and acquires the lock, which stays held until
		// releaseWakeLock. Below API 21 the keyguard is also disabled through a KeyguardLock,
		// which releaseWakeLock re-enables.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			int flags = PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE;
			wakeLock = powerManager.newWakeLock(flags, "TAG");
			wakeLock.acquire();
			if (Build.VERSION.SDK_INT < 21) {
				KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				keyguardLock = mKeyguardManager
						.newKeyguardLock("Lock");
				keyguardLock.disableKeyguard();
			}
		}

	}

	/**
	 * 释放唤醒锁
	 */
	public void releaseWakeLock() {
		// Each lock is released and set to null, so a second call does nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume up and down return false without reaching super.onKeyDown; every other key gets
		// the default handling.
		boolean result = false;
		switch (keyCode) {
		// 屏蔽音量加减键
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
