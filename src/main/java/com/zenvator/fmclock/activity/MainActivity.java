/*
 * Runs the app's two-page main screen: a wake page (WakeFragment, index 0) and a sleep page
 * (SleepFragment, index 1) that take turns in main_fragment_container. The page is chosen by the
 * intent action, by whether the player owns playback, or by horizontal flings. onCreate loads and
 * sorts the alarms, reschedules enabled alarms at most once an hour, resolves a city, starts
 * background services and registers an AlarmDao observer and four receivers, all of which
 * onDestroy unregisters. currentPage and the two indicator images track the visible page. The
 * static LeftNavigator.isMenuOpen flag changes how back keys, flings and city refreshes behave.
 */
package com.zenvator.fmclock.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.AlarmSettingsFragment;
import com.zenvator.fmclock.activity.fragment.RingRecordFragment;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.activity.fragment.WakeFragment;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.region.RegionDao;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.service.CheckLaunchBgImageService;
import com.zenvator.fmclock.service.CommonHttpService;
import com.zenvator.fmclock.service.LocateService;
import com.zenvator.fmclock.service.SimpleDownloadService;
import com.zenvator.fmclock.update.UpdateTask;
import com.zenvator.fmclock.util.ActivityUtil;
import com.zenvator.fmclock.util.ClockHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as its own gesture listener, so every touch that reaches onTouchEvent goes to
 * onFling. It also acts as the host that RingRecordFragment registers itself with.
 */
public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener, RingRecordFragment.RecordFragmentHost {
	private GestureDetector gestureDetector;
	public Handler handler;
	/**
	 * Static, so it is shared by every instance in the process: the update check runs on the first
	 * onCreate only, not again when the activity is recreated.
	 */
	private static boolean firstLaunch = true;
	/**
	 * 0 means the wake page and 1 the sleep page; it is also the index into indicatorIds.
	 */
	private int currentPage;
	/**
	 * Has exactly two entries, and its length is the modulus that flips currentPage between 0 and
	 * 1 in onFling.
	 */
	private final int[] indicatorIds = { R.id.main_switcher_indicator_first,
			R.id.main_switcher_indicator_last };
	ArrayList<AlarmItem> alarms;
	Weather weather;
	/**
	 * Set when the exit toast is shown; handler message 1 is sent two seconds later.
	 */
	boolean exitPending;
	/**
	 * Stays null until loadCityWeather resolves a city name; refreshLocatedCity and
	 * onWindowFocusChanged do nothing while it is null.
	 */
	String locatedCity = null;
	String pendingAction;
	private BroadcastReceiver playStateReceiver = new FinishReceiver(this);

	/** 这是闹钟更新的Observer */
	private DataSetObserver alarmObserver = new AlarmRefreshObserver(this);
	// 这是定位的城市
	private BroadcastReceiver cityReceiver = new CityLocateReceiver(this);
	// 这是拓展信息
	private BroadcastReceiver extraReceiver = new WeatherUpdateReceiver(this);
	// 这是Intent过来的时间信息，比如关机、冷热重启、跨时间线变动了，
	// 那么就要更新时间了
	private BroadcastReceiver timeReceiver = new RefreshFragmentReceiver(this);
	/**
	 * Set through register; onBackPressed checks it before alarmSettingsFragment.
	 */
	RingRecordFragment ringRecordFragment = null;

	public void setAlarmSettingsFragment(
			AlarmSettingsFragment alarmSettingsFragment) {
		this.alarmSettingsFragment = alarmSettingsFragment;
	}

	AlarmSettingsFragment alarmSettingsFragment = null;
	private AudioManager audioManager = null;

	/**
	 * Creating the handler in the constructor means it already exists before onCreate or any
	 * receiver runs.
	 */
	public MainActivity() {
		super();
		handler = new MainHandler(this);
	}

	private void readSdkVersion() {
		int SDK_INT = android.os.Build.VERSION.SDK_INT;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureWindow(this);
		setContentView(R.layout.main);

		readSdkVersion();

		Intent intent = getIntent();
		final String action = intent.getAction();
		gestureDetector = new GestureDetector(this, this);
		alarms = AlarmDao.getAllAlarms(this);
		// Sorting relies on AlarmItem's natural ordering, so WakeFragment gets the alarms in that
		// order.
		Collections.sort(alarms);

		FMClock fmclock = (FMClock) getApplicationContext();
		long nowSyncTime = System.currentTimeMillis();
		// 每小时重新安排一次已开启的闹钟
		if (nowSyncTime - fmclock.lastSyncTime >= 60 * 60 * 1000) {
			fmclock.lastSyncTime = nowSyncTime;
			for (AlarmItem alarmItem : alarms) {

				if (alarmItem.enabled) {
					AlarmDao.scheduleAlarm(this, alarmItem);
				}
			}
		}

		// If no WakeFragment is in the container yet, this only sets locatedCity and no weather
		// request is started.
		loadCityWeather();

		// 启动定位服务
		Intent i = new Intent(this, LocateService.class);
		i.setPackage("com.zenvator.fmclock");
		this.startService(i);

		// 如果是从睡眠状态激发的
		int oldPage = currentPage;
		if (TextUtils.equals(action, "com.zenvator.fmclock.action.SLEEP_PAGE")) {
			currentPage = 1;
			showSleepFragment(false, weather);
		} else if (TextUtils.equals(action, "com.zenvator.fmclock.action.WAKE_PAGE")) {
			currentPage = 0;
			showWakeFragment(false, alarms, weather);
		} else if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			currentPage = 1;
			showSleepFragment(false, weather);
		} else {
			currentPage = 0;
			showWakeFragment(false, alarms, weather);
		}

		updateIndicator(oldPage, currentPage);

		if (firstLaunch) {
			firstLaunch = false; // 自动更新程序直接去自动取更新
			new UpdateTask(this).execute(new Boolean[] { false });
		}

		// Paired with unregisterObserver in onDestroy; leaving out either call leaves the observer
		// attached to AlarmDao after the activity is gone.
		AlarmDao.registerObserver(alarmObserver);

		registerCityReceiver(); // 定位之后，直接刷新城市
		registerTimeReceiver(); // 时间发生变动的时候
		registerReceiver(extraReceiver, new IntentFilter(
				"com.zenvator.fmclock.action.WEATHER_CHANGED"));

		SleepFragment.AlarmSettings alarmSettings = SleepFragment
				.loadAlarmSettings(this);
		// Cancelling first means the schedule is rebuilt from the settings just loaded, rather
		// than added on top of what was already scheduled.
		if (alarmSettings.enabled) {
			SleepFragment.cancelAlarms(this);
			SleepFragment.scheduleAlarms(this);
		}

		registerReceiver(playStateReceiver, new IntentFilter(
				"com.fmclock.bedfriendplayactivity.PLAY_STATE_LOCALMAIN"));
		// 启动闹钟后台检查服务
		Intent alarmServiceON = new Intent(MainActivity.this,
				AlarmService.class);
		alarmServiceON
				.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
		startService(alarmServiceON);

		// 检查启动背景图
		Intent intent_ = new Intent();
		intent_.putExtra("version", "0");
		intent_.setAction(CheckLaunchBgImageService.LAUNCH_BGI_ACTION);
		startService(intent_);
		// Clears networkReady now and sets it again once the buddy count is known.
		new BuddyCountTask().execute(new Void[0]);
		ClockHelper.refreshCalendar();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent means later getIntent calls in onResume and
		// onWindowFocusChanged read this intent's extras.
		this.setIntent(intent);

		int oldPage = currentPage;

		final String action = intent.getAction();

		// Unlike onCreate, an intent with any other action leaves the current page as it is.
		if (TextUtils.equals(action, "com.zenvator.fmclock.action.SLEEP_PAGE")) {
			currentPage = 1;
			showSleepFragment(false, weather);
		} else if (TextUtils.equals(action, "com.zenvator.fmclock.action.WAKE_PAGE")) {
			currentPage = 0;
			showWakeFragment(false, alarms, weather);
		}

		updateIndicator(oldPage, currentPage);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Fragment android = getSupportFragmentManager().findFragmentById(
					R.id.main_other_fragment_container);
			// A null result means no overlay page is open, so back acts on the main page.
			if (android == null) {
				// With the menu open, the first back press only shows the toast and is consumed.
				// While exitPending is still true, a second press falls through to
				// super.onKeyDown.
				if (LeftNavigator.isMenuOpen == true) {

					// 再按一次才退出
					if (exitPending == false) {
						Toast.makeText(getApplicationContext(),
								R.string.exit_tips, Toast.LENGTH_SHORT).show();
						exitPending = true;
						handler.sendEmptyMessageDelayed(1, 2000L);
						return true;
					}
				} else {
					// With the menu closed, back goes to the page fragment and is always consumed
					// here, so the activity is not closed from this branch.
					android = getSupportFragmentManager().findFragmentById(
							R.id.main_fragment_container);
					if (android instanceof WakeFragment) {
						WakeFragment wakeFragment = (WakeFragment) android;
						wakeFragment.handleBackPressed();
					} else if (android instanceof SleepFragment) {
						SleepFragment sleepFragment = (SleepFragment) android;
						sleepFragment.handleBack();
					}
					return true;
				}

			} else {
				// 关闭可能还在显示的弹窗
				try {
					if (AlarmSettingsFragment.ringSelectPopup.isShowing()) {
						AlarmSettingsFragment.ringSelectPopup.dismiss();
						AlarmSettingsFragment.ringSelectPopup = null;
					}
				} catch (NullPointerException e) {
				}
				try {
					if (AlarmSettingsFragment.shareTipPopup.isShowing()) {
						AlarmSettingsFragment.shareTipPopup.dismiss();
						AlarmSettingsFragment.shareTipPopup = null;
					}
				} catch (NullPointerException e) {
				}
				// 有其他的页面
			}

			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Reported as unhandled and not passed to super.
			return false;

		// The menu key gets the same fragment handling as back on the main page, but then still
		// reaches super.
		case KeyEvent.KEYCODE_MENU:
			android = getSupportFragmentManager().findFragmentById(
					R.id.main_fragment_container);
			if (android instanceof WakeFragment) {
				WakeFragment wakeFragment = (WakeFragment) android;
				wakeFragment.handleBackPressed();
			} else if (android instanceof SleepFragment) {
				SleepFragment sleepFragment = (SleepFragment) android;
				sleepFragment.handleBack();
			}

			break;

		}
		return super.onKeyDown(keyCode, event);

	}

	private void loadCityWeather() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// CITY_CHOOSE falls back to a fixed placeholder that means "use the located city". In that
		// case, or when the value is empty, CITY_LOCATE is used. For example, with nothing saved
		// at all, city ends as null and the method does nothing.
		String city = settings.getString("CITY_CHOOSE",
				"自动定位");
		if (TextUtils.isEmpty(city)
				|| "自动定位".equals(city)) {
			city = settings.getString(
					"CITY_LOCATE", null);
			if (TextUtils.isEmpty(city))
				city = null;
		}

		if (!TextUtils.isEmpty(city)) {
			// The stored name is passed through RegionDao, and locatedCity takes the cityName of
			// the returned record.
			locatedCity = RegionDao.queryCityByName(this, city).cityName;
			// Skipped while the left menu is open, so the page under the menu is not updated.
			if (locatedCity != null && !LeftNavigator.isMenuOpen) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment_container);

				if (fragment instanceof WakeFragment) {
					((WakeFragment) fragment).setCityName(locatedCity);
					// This is the same CommonHttpService request, extraKey set to 2, that
					// onWindowFocusChanged and refreshLocatedCity send.
					Intent intent = new Intent(this, CommonHttpService.class);
					intent.putExtra(CommonHttpService.extraKey, 2);
					startService(intent);

				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// While the intent carries idFromUrl, resuming opens RecordForFriendActivity3_8 with that
		// id instead of checking forceDispath.
		if (getIntent().getStringExtra("idFromUrl") != null) {
			Intent intent = new Intent(MainActivity.this,
					RecordForFriendActivity3_8.class);
			intent.setPackage("com.zenvator.fmclock");
			intent.putExtra("idFromUrl",
					getIntent().getStringExtra("idFromUrl"));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else {
			// forceDispath is a one-shot flag. It is reset to false before the page switch, so
			// later resumes of the same intent do not switch pages again.
			if (getIntent().getBooleanExtra("forceDispath",
					false)) {
				final String action = getIntent().getAction();
				getIntent().putExtra("forceDispath", false);
				if (TextUtils.equals(action, "com.zenvator.fmclock.action.SLEEP_PAGE")) {
					currentPage = 1;
					showSleepFragment(false, weather);
				} else if (TextUtils.equals(action, "com.zenvator.fmclock.action.WAKE_PAGE")) {
					currentPage = 0;
					showWakeFragment(false, alarms, weather);
				}
			}
		}
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.main_fragment_container);

		// Every resume re-runs initViews on the visible page's controller.
		if (fragment instanceof WakeFragment) {

			((WakeFragment) fragment).homeController.initViews(this);
		} else {
			((SleepFragment) fragment).voiceMessageController.initViews(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent i = new Intent(this, LocateService.class);
		i.setPackage("com.zenvator.fmclock");
		this.stopService(i);

		Intent intent2 = new Intent(this, SimpleDownloadService.class);
		intent2.setPackage("com.zenvator.fmclock");
		this.stopService(intent2);

		AlarmDao.unregisterObserver(alarmObserver);
		unregisterCityReceiver();
		unregisterTimeReceiver();
		unregisterReceiver(extraReceiver);

		Intent alarmServiceOFF = new Intent();
		alarmServiceOFF
				.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
		startService(alarmServiceOFF);

		unregisterReceiver(playStateReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only onFling does any work; the other gesture callbacks return false or do nothing.
		return gestureDetector.onTouchEvent(event);
	}


	private void registerCityReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenvator.fmclock.action.CITY_CHANGE");
		intentFilter.addAction("com.zenvator.fmclock.action.LOCATE_FAILED");
		this.registerReceiver(cityReceiver, intentFilter);
	}

	private void unregisterCityReceiver() {
		this.unregisterReceiver(cityReceiver);
	}
	
	private void registerTimeReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);// 每分钟发生变化的时候
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		this.registerReceiver(timeReceiver, intentFilter);
	}

	private void unregisterTimeReceiver() {
		this.unregisterReceiver(timeReceiver);
	}

	@Override
	public boolean onDown(MotionEvent e) {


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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Either event may be null, so the fling is reported as unhandled.
		if (e1 == null || e2 == null) {
			return false;
		}

		// Start minus end: a positive distanceX means the finger moved left, a negative one means
		// it moved right.
		int distanceX = (int) (e1.getX() - e2.getX());
		int distanceY = (int) (e1.getY() - e2.getY());

		Resources resources = getResources();
		int minDiffX = resources
				.getDimensionPixelSize(R.dimen.main_switcher_dis);

		// With the menu closed, mostly vertical flings (Y larger in both velocity and distance)
		// and horizontal moves shorter than minDiffX are ignored. With the menu open, every fling
		// goes on.
		if (!LeftNavigator.isMenuOpen) {
			// 判断是否 No Fling
			if (Math.abs(velocityX) < Math.abs(velocityY)
					&& Math.abs(distanceX) < Math.abs(distanceY)) {
				return false;

			}
			// 判断横向Fling
			if (Math.abs(distanceX) < minDiffX)
				return false;

		}

		int oldPage = currentPage;
		// Tentatively flips the page: 0 becomes 1 and 1 becomes 0.
		currentPage = (currentPage + 1) % indicatorIds.length;

		// Right to left or Left to right
		boolean r2l = distanceX > minDiffX ? false : true;

		// The returns in this chain restore currentPage and skip updateIndicator.
		if (currentPage == 0 && !r2l) {
			currentPage = oldPage;
			return true;
		} else if (currentPage == 1 && r2l) {
			/**** 有没有主页面才可以进行下拉操作 ****/
			Fragment fragment = getSupportFragmentManager().findFragmentById(
					R.id.main_fragment_container);
			if (fragment instanceof WakeFragment) {
				WakeFragment wakeFragment = (WakeFragment) fragment;
				if (WakeFragment.guideHidden && (wakeFragment.noAlarmGuideView.getVisibility() != View.VISIBLE)) {
					((WakeFragment) fragment).homeController
							.toggleNav(new int[] { 0 });
				}
			}
			currentPage = oldPage;
			return true;

		} else if (currentPage == 0 && r2l && LeftNavigator.isMenuOpen) {
			currentPage = oldPage;
			return true;
		} else {
			// top
			if (currentPage == 1 && LeftNavigator.isMenuOpen && r2l == false
					&& LeftNavigator.isMenuOpen) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment_container);
				if (fragment instanceof SleepFragment) {
					((SleepFragment) fragment).handleBack();
					handler.postDelayed(new RefreshFragmentRunnable(this),
							350L);
				}
			}
			// Moving to page 0 does not replace the fragment here. It toggles the sleep page's
			// voice message controller navigation, and the indicator is still updated below.
			if (indicatorIds[currentPage] == R.id.main_switcher_indicator_first) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment_container);
				if (fragment instanceof SleepFragment) {
					((SleepFragment) fragment).voiceMessageController
							.toggleNav(new int[] { 1 });
				}
			} else if (LeftNavigator.isMenuOpen) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment_container);
				if (fragment instanceof WakeFragment) {
					((WakeFragment) fragment).handleBackPressed();
					handler.postDelayed(new DelayedRefreshFragmentRunnable(
							this), 350L);
				}
				
			}else{
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment_container);
				if (fragment instanceof WakeFragment) {
					WakeFragment wakeFragment = (WakeFragment) fragment;
					// A visible guide page blocks the switch, and the page and indicator stay
					// unchanged.
					if (wakeFragment.guidePage.getVisibility() == View.VISIBLE) {
						currentPage = oldPage;
						return true;
					}
					showSleepFragment(false, weather);
				}
			}

		}

		updateIndicator(oldPage, currentPage);
		return true;
	}

	/**
	 * Does nothing when the page is unchanged; both values must be valid indexes into
	 * indicatorIds.
	 */
	private void updateIndicator(int oldPage, int newPage) {
		if (oldPage != newPage) {
			ImageView oldIndicator = (ImageView) findViewById(indicatorIds[oldPage]);
			ImageView newIndicator = (ImageView) findViewById(indicatorIds[newPage]);
			oldIndicator.setImageResource(R.drawable.main_switcher_indicator);
			newIndicator
					.setImageResource(R.drawable.main_switcher_indicator_current);
		}
	}

	/**
	 * Replaces the container only if it does not already hold a WakeFragment, so repeated calls do
	 * nothing. Animations are set only when a fragment is being replaced, and reverse picks the
	 * exit animation.
	 */
	private void showWakeFragment(boolean reverse, ArrayList<AlarmItem> alarms,
			Weather weather) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment target = manager
				.findFragmentById(R.id.main_fragment_container);
		if (!(target instanceof WakeFragment)) {
			Bundle args = new Bundle();
			args.putParcelableArrayList("ARGUMENT_ALARMS", alarms);
			args.putParcelable("ARGUMENT_WEATHER", weather);
			Fragment f = Fragment.instantiate(this, WakeFragment.class
					.getName(), args);
			FragmentTransaction ft = manager.beginTransaction();
			if (target != null) {
				ft.setCustomAnimations(R.anim.right_in, reverse ? R.anim.right_out_no_effect: R.anim.left_out);
			}
			ft.replace(R.id.main_fragment_container, f, "WakeFragment");
			ft.commit();

		}

	}

	/**
	 * Same rule as showWakeFragment, but the sleep page receives only the weather.
	 */
	public void showSleepFragment(boolean reverse, Weather weather) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment target = manager
				.findFragmentById(R.id.main_fragment_container);
		if (!(target instanceof SleepFragment)) {

			Bundle args = new Bundle();
			args.putParcelable("ARGUMENT_WEATHER", weather);
			Fragment f = Fragment.instantiate(this, SleepFragment.class
					.getName(), args);
			FragmentTransaction ft = manager.beginTransaction();
			if (target != null) {
				ft.setCustomAnimations(R.anim.right_in, reverse ? R.anim.right_out_no_effect
						: R.anim.left_out);
			}
			ft.replace(R.id.main_fragment_container, f, "SleepFragment");
			ft.commit();
		}
	}

	@Override
	public void register(RingRecordFragment ringRecordFragment) {
		this.ringRecordFragment = ringRecordFragment;
	}

	/**
	 * onPreExecute clears networkReady on the UI thread, doInBackground counts the buddies
	 * BuddyDao finds by flags, and onPostExecute sets networkReady only for a non-zero count. For
	 * example, 0 buddies leaves it false.
	 */
	private class BuddyCountTask  extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			return countBuddies(params);//计算好友一共有几个
		}

		@Override
		protected void onPostExecute(Integer size) {	
			applyBuddyCount(size);
			
		};
		
		protected void applyBuddyCount(Integer size){
			//可以加入状态了
			if (size!= 0 ) {
				((FMClock)MainActivity.this.getApplicationContext()).networkReady = true;
			}
			super.onPostExecute(size);
		}
		
		protected Integer countBuddies(Void... params) {
			BuddyDao buddyDao = new BuddyDao();
			List<Buddy> buddys = buddyDao.findByFlags(MainActivity.this);
			return buddys.size();
		}

		@Override
		protected void onPreExecute() {			
			((FMClock)MainActivity.this.getApplicationContext()).networkReady = false;
			super.onPreExecute();
		}
		
		
	};

	/**
	 * A registered recording fragment takes priority: back goes ahead only if checkUnsaved returns
	 * true. Otherwise a settings fragment whose alarm is saveable swallows back entirely; one that
	 * is not saveable lets it through only if handleBackPress returns true.
	 */
	@Override
	public void onBackPressed() {
		if (ringRecordFragment != null) {
			if (ringRecordFragment.checkUnsaved() == true) {
				super.onBackPressed();
			}
		} else if (alarmSettingsFragment != null) {
			if (alarmSettingsFragment.isAlarmSaveable() == false) {
				if (alarmSettingsFragment.handleBackPress() == true) {
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//刚刚启动就不更新了
		if (getIntent().getBooleanExtra("fromLaunch", false)) {
			getIntent().putExtra("fromLaunch", false);
		}else{
			if (locatedCity != null) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment_container);

				if (fragment instanceof WakeFragment) {
					((WakeFragment) fragment).setCityName(locatedCity);
					Intent intent = new Intent(this, CommonHttpService.class);
					intent.putExtra(CommonHttpService.extraKey, 2);
					startService(intent);

				}
			}
		}
	
		
	}

	/**
	 * Same refresh as the non-launch branch of onWindowFocusChanged. It updates only a
	 * WakeFragment and only once locatedCity is known.
	 */
	public void refreshLocatedCity() {
		if (locatedCity != null) {
			Fragment fragment = getSupportFragmentManager()
					.findFragmentById(R.id.main_fragment_container);

			if (fragment instanceof WakeFragment) {
				((WakeFragment) fragment).setCityName(locatedCity);
				Intent intent = new Intent(this, CommonHttpService.class);
				intent.putExtra(CommonHttpService.extraKey, 2);
				startService(intent);

			}
		}

	}
}
