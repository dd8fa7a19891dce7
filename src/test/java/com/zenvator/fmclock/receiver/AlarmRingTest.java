/*
 * Robolectric tests of an alarm from arming to the morning page, run against the test server Host
 * prepares. storeAlarm writes an alarm and its content through the DAOs. armed finds the
 * PendingIntent intent left in ShadowAlarmManager, and fire hands it to AlarmReceiver directly.
 * The receiver registered in setUp records each item PlayerService2 announces into played, and
 * ring waits on that list. Tests then check the PlayerActivity2 alarm screen, snooze and
 * slide-to-stop, the PlayEndShowTodayActivity morning page, clock ticks, phone calls, once-a-day
 * ringing, and which items a list holds for local music, no network and shared alarms.
 */
package com.zenvator.fmclock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.PlayEndShowTodayActivity;
import com.zenvator.fmclock.activity.PlayerActivity2;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.end_alarm_play.EndPlayTellHowToShow;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneDownloader;
import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.db.ringtone.RingtoneInfo;
import com.zenvator.fmclock.db.ringtonedown.RingtoneDownDao;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.util.CommonUtils;

import fmhost.Host;
import fmserver.FmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The alarm goes off: it rings and plays, is snoozed and stopped, and the morning page follows. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

	/**
	 * One minute in milliseconds; alarms are stored 2 × MINUTE ahead and last 20 × MINUTE.
	 */
	static final long MINUTE = 60 * 1000L;

	FmServer server;
	Application app;
	/** What the alarm player played, in order: type and name (or url) of each item. */
	final List<String> played = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		Host.useWifi();
		// A fresh process: no alarm is playing or snoozed.
		AlarmService.started = false;
		// With 300 seconds the snooze lasts five minutes, which the snooze test checks at 290 and
		// 305 seconds.
		PlayerService2.forceSleepMode = false;
		PlayerService2.sleepSeconds = 300;
		PlayerService2.PlayerState.isPlayingAd = false;
		// A new receiver is registered on the application in each test's setUp, and it records
		// into this test's played list.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PlayerService2.PlayItem item = PlayerService2.PlayerState.currentItem;
				played.add(item.type + " " + (item.name.isEmpty() ? item.url : item.name));
			}
		}, new IntentFilter(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED));
	}

	@After
	public void tearDown() throws Exception {
		Host.stopAll();
		// What the app left running in the background finishes in this test, not the next.
		Host.settle();
	}

	// ---- the host

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	MainActivity launch() throws Exception {
		Host.splash(Host.launcher());
		// The splash's started MainActivity intent is taken and the activity is built from it, so
		// the page is set up as the splash requested.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.nextActivity(MainActivity.class)).setup().get();
		idle();
		Host.runServices();
		return main;
	}

	/** An alarm as the editor stores and arms it. */
	AlarmItem storeAlarm(long time, int repeatDays) {
		return storeAlarm(time, repeatDays, "0302");
	}

	/**
	 * Fields are written the same way whichever content id is given; an alarm with repeatDays 0
	 * rings once, while tests use 127 (all seven low bits) for a repeating one.
	 */
	AlarmItem storeAlarm(long time, int repeatDays, String contentId) {
		AlarmItem item = new AlarmItem();
		item.name = "";
		item.contentId = contentId;
		item.time = time;
		item.duration = 20 * MINUTE;
		item.repeatDays = repeatDays;
		// createTime comes from System.nanoTime and is the key used to read the row back; the
		// saved copy carries the rowId the insert assigned, which armed needs.
		item.createTime = System.nanoTime();
		item.lastModifiedTime = item.createTime;
		item.enabled = true;
		AlarmDao.insertAlarm(app, item);
		AlarmItem saved = AlarmDao.getAlarm(app, item.createTime);
		// The alarm's content row is built from the saved item, so it refers to that rowId.
		AlarmContentControl.insert(app, AlarmContent.fromAlarmItem(saved, app));
		return saved;
	}

	/** The next ALARM_RUN (or ALARM_CACHE) armed for an alarm. */
	Intent armed(AlarmItem alarm, String action) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm first = null;
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getAction().endsWith(action) && i.getDataString().startsWith("id://" + alarm.rowId + "_")
					&& (first == null || s.getTriggerAtMs() < first.getTriggerAtMs())) {
				first = s;
			}
		}
		return first == null ? null : shadowOf(first.operation).getSavedIntent();
	}

	/**
	 * AlarmManager's time comes: the receiver the manifest names for the intent gets it (Robolectric
	 * registers manifest receivers without their data filter, so it is called here), then the
	 * services it started run.
	 */
	void fire(Intent alarm) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(alarm, 0);
		// Fails, rather than calling the receiver by hand, if the manifest does not route this
		// intent to AlarmReceiver first; get(0) throws when no receiver matches.
		assertEquals(AlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new AlarmReceiver().onReceive(app, alarm);
		idle();
		Host.runServices();
	}

	/** Rings an alarm and waits until its play list is loaded and playing. */
	void ring(AlarmItem alarm) throws Exception {
		fire(armed(alarm, "ALARM_RUN"));
		// The item broadcasts reach the main looper only when it is idled, so each pass sleeps 100
		// ms of real time and then idles; at most 100 × 100 ms = 10 seconds before the assert.
		for (int i = 0; i < 100 && played.isEmpty(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertFalse("the alarm plays", played.isEmpty());
	}

	PlayerActivity2 alarmScreen() {
		// Built from the PlayerActivity2 intent that ringing started.
		PlayerActivity2 screen = Robolectric.buildActivity(PlayerActivity2.class, Host.nextActivity(PlayerActivity2.class)).setup().get();
		idle();
		return screen;
	}

	/** The user slides the alarm's slider from one edge to the other. */
	void slide(PlayerActivity2 screen) throws Exception {
		View slider = screen.findViewById(R.id.play2_player_slide_rl);
		// The finger goes down 5 pixels from the right edge and is lifted 5 pixels from the left,
		// so the slide spans the whole screen width at height 200.
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, 200, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 200, 0));
		// A frame is drawn: the slider scrolls where the finger went.
		slider.computeScroll();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 200, 0));
		idle();
		Host.runServices();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void chooseCity(String name) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CITY_CHOOSE", name).commit();
	}

	// ---- the alarm rings

	@Test
	public void alarmRingsItsRingWeatherAndContentOverTheLockScreen() throws Exception {
		// Every media source reports 1000 ms with no preparation delay, so each item ends quickly
		// and the list moves on during the 8-second idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		chooseCity("上海");
		launch();
		// A one-time alarm (repeatDays 0) set two minutes ahead.
		AlarmItem alarm = storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 0);

		ring(alarm);
		PlayerActivity2 screen = alarmScreen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

		assertEquals("早安新闻", text(screen, R.id.play2_player_content));
		int flags = screen.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
		// The ring plays three times, then the weather for the chosen city, then both parts of the
		// content.
		assertEquals("[ring assets://rings/1.mp3, ring assets://rings/1.mp3, ring assets://rings/1.mp3, "
				+ "head_weath 今日天气 上海 多云 12℃~6℃, body 早间新闻 第一段, body 早间新闻 第二段]", played.toString());
		// A one-time alarm is switched off once it rang.
		assertFalse(AlarmDao.getAlarm(app, alarm.createTime).enabled);
		assertNull(armed(alarm, "ALARM_RUN"));
		// On Wi-Fi the ring it played from the app's assets is fetched, for the next time.
		String ring = new RingtoneDao().getRingtoneByKey(app, "0").path;
		assertTrue(ring, ring.endsWith("/app_ringtone_download/20150313051341393.mp3"));
		assertTrue(new File(ring).length() > 0);
	}

	@Test
	public void ringWhoseDownloadFailsStaysQueuedAndTheDownloadEnds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launch();
		// Pointing ring "0" at a url the server does not serve makes the download fail.
		ContentValues url = new ContentValues();
		url.put(RingtoneInfo.Columns.URL, "http://media.example/missing.mp3");
		RingtoneDao.updateRingtoneByKey(app, "0", url);

		ring(storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 0));
		Host.settle();
		// No DownloadThread is left alive after the failure.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(RingtoneDownloader.DownloadThread.class::isInstance));
		// The failed url stays as one row in the download queue.
		assertEquals(1, new RingtoneDownDao().queryByUrl("0", app).size());
	}

	// ---- snooze and stop

	@Test
	public void snoozeSleepsFiveMinutesAndSlidingStopsTheAlarm() throws Exception {
		launch();
		AlarmItem alarm = storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 127);
		ring(alarm);
		PlayerActivity2 screen = alarmScreen();
		assertEquals("再睡5分钟", text(screen, R.id.play2_player_sleep_while_btn));

		screen.findViewById(R.id.play2_player_sleep_while_btn).performClick();
		Host.runServices();
		assertTrue(PlayerService2.forceSleepMode);
		assertEquals("小睡中…", text(screen, R.id.play2_player_sleep_while_btn));
		// 290 seconds is still inside the 300-second snooze; the next 15 bring the total to 305,
		// past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
		assertTrue(PlayerService2.forceSleepMode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(PlayerService2.forceSleepMode);
		assertEquals("再睡5分钟", text(screen, R.id.play2_player_sleep_while_btn));

		slide(screen);
		assertTrue(screen.isFinishing());
		assertFalse(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM));
		// The morning page is started with extra flag 1; getIntExtra's default 0 would fail the
		// assert if the extra were missing.
		Intent morning = Host.nextActivity(PlayEndShowTodayActivity.class);
		assertEquals(1, morning.getIntExtra("flag", 0));
		// The play is reported to the server (SyncAlarmClockRecord).
		assertEquals(1, server.syncedAlarms.size());
		JSONObject record = server.syncedAlarms.get(0);
		assertEquals("0302", record.getString("cid"));
		// The alarm's 20-minute duration is reported in minutes.
		assertEquals("20", record.getString("setplaytime"));
		assertEquals("10001", record.getString("fmnumber"));
		// A repeating alarm stays on.
		assertTrue(AlarmDao.getAlarm(app, alarm.createTime).enabled);
	}

	// ---- the morning page

	int image(Activity a, int id) {
		// Reads which drawable resource the image was created from, so icons are compared by
		// resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void morningPageFollowsTheStoppedAlarmAndPlaysTheChannelClips() throws Exception {
		launch();
		ring(storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 127));
		slide(alarmScreen());

		// The first morning: the first-day page.
		PlayEndShowTodayActivity page = Robolectric
				.buildActivity(PlayEndShowTodayActivity.class, Host.nextActivity(PlayEndShowTodayActivity.class)).setup().get();
		idle();
		assertTrue(page.findViewById(R.id.wake_up_success_colose_date1).isShown());
		// A channel plays the clips the server lists for it.
		page.findViewById(R.id.yinyuebofang_iv).performClick();
		Host.settle();
		// The pause icon on the play button shows the channel is playing.
		assertEquals(R.drawable.xiezi_pasue, image(page, R.id.yinyuebofang_iv));
		page.findViewById(R.id.play_end_colse_iv).performClick();
		assertTrue(page.isFinishing());
		// Closing the morning page starts MainActivity with fromLaunch set to true.
		assertTrue(Host.nextActivity(MainActivity.class).getBooleanExtra("fromLaunch", false));

		// Another morning page the same day is the default one, which closes itself.
		Intent again = new EndPlayTellHowToShow().putShowExtras(new Intent(app, PlayEndShowTodayActivity.class), app);
		page = Robolectric.buildActivity(PlayEndShowTodayActivity.class, again).setup().get();
		idle();
		assertTrue(page.findViewById(R.id.wake_up_success_colose_default).isShown());
		page.findViewById(R.id.wake_up_success_colose_default).performClick();
		assertTrue(page.isFinishing());
	}

	// ---- time ticks, calls

	MediaPlayer alarmPlayer() throws Exception {
		// The service's MediaPlayer is private and is read by reflection; this throws if no player
		// service is running.
		Field f = PlayerService2.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(Host.running.get(PlayerService2.class.getName()).get());
	}

	@Test
	public void clockFollowsTheTimeAndACallPausesTheAlarm() throws Exception {
		MainActivity main = launch();
		TextView clock = (TextView) main.findViewById(R.id.home_wake_time_tv);
		// A placeholder is written first, so the equality shows the tick broadcast rewrote the
		// clock.
		clock.setText("--:--");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(CommonUtils.getCurrentTime(app), clock.getText().toString());

		ring(storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 127));
		PlayerActivity2 screen = alarmScreen();
		((TextView) screen.findViewById(R.id.play2_player_time)).setText("--:--");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(CommonUtils.getCurrentTime(app), text(screen, R.id.play2_player_time));

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertTrue(alarmPlayer().isPlaying());
		// A ringing call pauses the alarm's player, and going back to idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		idle();
		assertFalse(alarmPlayer().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		idle();
		assertTrue(alarmPlayer().isPlaying());
	}

	// ---- the rules of ringing

	@Test
	public void anAlarmRingsOnceADayAndItsCacheCallStartsNothing() throws Exception {
		launch();
		AlarmItem alarm = storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 127);

		// The cache intent runs without starting the player service.
		fire(armed(alarm, "ALARM_CACHE"));
		assertFalse(Host.running.containsKey(PlayerService2.class.getName()));

		fire(armed(alarm, "ALARM_RUN"));
		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM));
		// Destroying the service clears the alarm's ownership, so the check after the second fire
		// tests ringing again rather than a player still running.
		Host.running.remove(PlayerService2.class.getName()).destroy();
		assertFalse(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM));

		// The same alarm again the same day (AlarmManager and AlarmService may both fire it).
		fire(armed(alarm, "ALARM_RUN"));
		// The second ALARM_RUN on the same day starts no player.
		assertFalse(Host.running.containsKey(PlayerService2.class.getName()));
	}

	@Test
	public void localMusicAlarmTakesItsHeadersFromTheAdListAndPlaysItsSongs() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		chooseCity("上海");
		launch();
		// A play list of the user's own music, as the local music screen keeps it.
		File song = new File(app.getFilesDir(), "song.mp3");
		// A few bytes, so the song file exists and is not empty.
		Files.write(song.toPath(), new byte[] { 'I', 'D', '3' });
		File list = new File(app.getFilesDir(), "mine.url");
		// The list file is a JSON array holding one entry with the song's name and absolute path.
		Files.write(list.toPath(), new JSONArray().put(new JSONObject().put("name", "我的歌")
				.put("url", song.getAbsolutePath())).toString().getBytes("UTF-8"));
		ContentInfo mine = new ContentInfo();
		// The content id and parentId use the LOCAL_MUSIC_ID_PREFIX_ form, and its url is a file:
		// URI of the list file.
		mine.id = "LOCAL_MUSIC_ID_PREFIX_1";
		mine.parentId = "LOCAL_MUSIC_ID_PREFIX_";
		mine.name = "我的歌单";
		mine.url = Uri.fromFile(list).toString();
		ContentDao.insertOrReplace(app, mine);

		ring(storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 127, mine.id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

		// For local music an ad header follows the weather, and the body is the song named in the
		// list file.
		assertEquals("[ring assets://rings/1.mp3, ring assets://rings/1.mp3, ring assets://rings/1.mp3, "
				+ "head_weath 今日天气 上海 多云 12℃~6℃, head_ad 起床20分 广告, body 我的歌]", played.toString());
	}

	@Test
	public void withoutNetworkTheAlarmPlaysItsRingAndTheNoNetworkHint() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launch();
		// With no active network the list gets no weather or content items.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ring(storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 127));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

		// The ring plays three times, then a single body item from the app's assets.
		assertEquals("[ring assets://rings/1.mp3, ring assets://rings/1.mp3, ring assets://rings/1.mp3, "
				+ "body assets://third.mp3]", played.toString());
	}

	@Test
	public void sharedMemberAlarmPlaysTheSharersMemberContent() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launch();
		// An alarm a friend shared: his own ("M") content, received here.
		AlarmItem alarm = storeAlarm(System.currentTimeMillis() + 2 * MINUTE, 127, "M101");
		AlarmExtraDetail shared = new AlarmExtraDetail();
		shared.alarmId = alarm.rowId;
		shared.extra3 = "我的晨间音乐";
		shared.extra4 = "android-friend";
		shared.extra5 = "10002";
		shared.extra6 = "1_10001";
		shared.extra7 = "r";
		AlarmExtraDetailControl.insert(app, shared);

		ring(alarm);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

		// The artist shown is the text stored in extra3 of the shared row.
		assertEquals("我的晨间音乐", PlayerService2.PlayerState.currentArtist);
		// No city is chosen in this test, yet the weather header still names one; the body is the
		// shared content.
		assertEquals("[ring assets://rings/1.mp3, ring assets://rings/1.mp3, ring assets://rings/1.mp3, "
				+ "head_weath 今日天气 北京 晴 5℃~-4℃, body 晨间音乐]", played.toString());
	}
}
