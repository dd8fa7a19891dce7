/*
 * Runs, under Robolectric, a set of app screens, services, broadcast receivers and one content
 * provider, each built directly from an intent and then driven through its views, the main looper
 * and Robolectric shadows. Before each test, setUp prepares the host, resets its fake server and
 * takes the application. After each test, tearDown clears the player service's static pause flag.
 * Small helpers carry most of the steps: idle drains the main looper, next pops the next started
 * activity, swipe fakes a three-event drag, marked reads a button's check mark, and field reads a
 * private field by reflection.
 */
package com.zenvator.fmclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.fmclock.activity.BroadMsgViewActivity;
import com.zenvator.fmclock.activity.DispathActivity;
import com.zenvator.fmclock.activity.FmclockEndPlayActivity;
import com.zenvator.fmclock.activity.FmclockSecretaryActivity;
import com.zenvator.fmclock.activity.GuidePageActivity;
import com.zenvator.fmclock.activity.HorizontalScrollShowActivity;
import com.zenvator.fmclock.activity.IndexAdBgActivity;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.PlayerActivity;
import com.zenvator.fmclock.activity.SettingsActivity;
import com.zenvator.fmclock.activity.UseUmengShareActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendAssistantInteractionActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendAssistantTodoHistoryActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendInviteFriendActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendMsgCenterActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendRecordActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendSelectUser4RecordActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserAgeSelectActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity;
import com.zenvator.fmclock.activity.bedfriend.NotLoginGuideActivity;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.assistant.AssistantTodo;
import com.zenvator.fmclock.db.assistant.AssistantTodoDao;
import com.zenvator.fmclock.db.horitontal_scroll_show.HoritontalScrollShowInfo;
import com.zenvator.fmclock.db.launchbgi.LaunchBgi;
import com.zenvator.fmclock.db.launchbgi.LaunchBgiDb;
import com.zenvator.fmclock.player.PlayerService;
import com.zenvator.fmclock.receiver.EndSoundKlaxon;
import com.zenvator.fmclock.receiver.LedServer;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.region.Province;
import com.zenvator.fmclock.region.RegionDao;
import com.zenvator.fmclock.util.AudioPlayerWithButton;
import com.zenvator.fmclock.util.HttpUtil;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The screens, services and receivers that nothing in the app routes to, each started as its host
 * starts it: an intent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnroutedComponentsTest {

	/**
	 * The fake server that Host.prepare returns; each setUp resets it, so every test starts from
	 * its reset state.
	 */
	FmServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The player service keeps its pause in a static field: the next test starts unpaused.
		PlayerService.ringPaused = false;
	}

	/**
	 * Runs the tasks already due on the paused main looper without moving its clock, so a post
	 * delayed into the future stays queued.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the next activity the application was asked to start, or null when none is left.
	 * Each call removes the intent it returns, so a test checks intents in the order they were
	 * started.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** A finger drawn across the screen (Robolectric's is 320 by 470 pixels) from x to x. */
	static void swipe(Activity activity, float fromX, float toX) {
		// All three events share the down time t. The move comes 50 ms after it and the up 100 ms
		// after it, all at y 100, with the move halfway; for example, 300 to 20 passes through x
		// 160.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void guidePagesEndInTheWakePage() {
		// setup() takes the activity through create, start, resume and visible, so its three guide
		// pages are already in the container.
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		LinearLayout pages = guide.findViewById(R.id.guide_container);
		assertEquals(3, pages.getChildCount());
		View scroller = guide.findViewById(R.id.guide_scroll_view);
		// Android lays the window out more than once; the scroll view learns its page offsets on a
		// measure pass after the pages have their widths.
		scroller.requestLayout();
		// Running 100 ms of looper time lets the requested layout pass finish before the first
		// swipe reads the page offsets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The test expects the first two right-to-left swipes of 280 pixels to leave the guide
		// open. It expects the third swipe to start the main screen with fromLaunch true and to
		// finish the guide.
		swipe(guide, 300, 20);
		swipe(guide, 300, 20);
		assertFalse(guide.isFinishing());
		swipe(guide, 300, 20);
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("fromLaunch", false));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void indexAdShowsTheCurrentLaunchImagesAndOpensTheirLinks() throws Exception {
		// With no launch image stored, the screen shows its no-activity view and hides the pager.
		IndexAdBgActivity none = Robolectric.buildActivity(IndexAdBgActivity.class).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.show_no_activity).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.viewpager).getVisibility());

		long now = System.currentTimeMillis();
		// Images 7 and 8 run from a minute ago to a minute ahead and image 9 only starts a minute
		// from now. So only the keys 7 and 8 should reach the pager and the saved string of keys
		// to show, "7,8".
		launchImage("7", now - 60000, now + 60000, "http://radio.example/ad7.html");
		launchImage("8", now - 60000, now + 60000, "http://radio.example/ad8.html");
		launchImage("9", now + 60000, now + 120000, "http://radio.example/ad9.html");
		IndexAdBgActivity ads = Robolectric.buildActivity(IndexAdBgActivity.class).setup().get();
		ViewPager pager = ads.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("7,8", app.getSharedPreferences("index_need_show_ad", 0).getString("index_need_show_aid", null));
		// Clicking the first page must open a link in BroadMsgViewActivity. Only the URL prefix is
		// checked, so either current image passes.
		pager.getChildAt(0).performClick();
		Intent link = next();
		assertEquals(BroadMsgViewActivity.class.getName(), link.getComponent().getClassName());
		assertTrue(link.getStringExtra("url").startsWith("http://radio.example/ad"));
		// The close button finishes the screen.
		ads.findViewById(R.id.show_close).performClick();
		assertTrue(ads.isFinishing());
	}

	/**
	 * Stores one launch image row and asserts that insertRecord returns a positive row id. The
	 * row's image is an empty file named ad<key>.png in the app's files dir, its location is that
	 * file's absolute path, and right is set to 1.
	 */
	void launchImage(String key, long begin, long end, String link) throws Exception {
		File image = new File(app.getFilesDir(), "ad" + key + ".png");
		new FileOutputStream(image).close();
		LaunchBgi row = new LaunchBgi();
		row.key = key;
		row.beginTime = begin;
		row.endTime = end;
		row.url = "http://radio.example/ad" + key + ".png";
		row.location = image.getAbsolutePath();
		row.link = link;
		row.right = 1;
		assertTrue(LaunchBgiDb.insertRecord(app, row) > 0);
	}

	@Test
	public void horizontalScrollShowShowsTheCardsItIsGiven() {
		// Two cards built from the names guide_1 and guide_2 travel to the screen as the dataList
		// parcelable list extra.
		ArrayList<HoritontalScrollShowInfo> cards = new ArrayList<HoritontalScrollShowInfo>();
		for (String name : new String[] { "guide_1", "guide_2" }) {
			HoritontalScrollShowInfo card = new HoritontalScrollShowInfo();
			card.setImages(null, name, null, 1);
			cards.add(card);
		}
		Intent intent = new Intent(app, HorizontalScrollShowActivity.class).putParcelableArrayListExtra("dataList", cards);
		ActivityController<HorizontalScrollShowActivity> c = Robolectric.buildActivity(HorizontalScrollShowActivity.class, intent).setup();
		// Drains what setup left queued, so the gallery has its adapter and the index pointer has
		// its text before either is read.
		idle();
		Gallery gallery = c.get().findViewById(R.id.horitzonal_scroll_show_top_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The first card's view must carry a drawable, and the pointer must read 1/2, which is
		// position one of two.
		assertNotNull(((ImageView) gallery.getAdapter().getView(0, null, gallery)).getDrawable());
		assertEquals("1/2", ((TextView) c.get().findViewById(R.id.horitzonal_scroll_show_index_pointer)).getText().toString());
		// Back must set RESULT_OK and finish the screen.
		c.get().onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void dispathOpensThePagesByActionAndTheSettings() {
		// Each hub button is clicked in turn and its started intent popped. Sleep and wake go by
		// action, and the sleep intent also carries forceDispath true. Settings goes by class.
		DispathActivity hub = Robolectric.buildActivity(DispathActivity.class).setup().get();
		hub.findViewById(R.id.dispather_sleep).performClick();
		Intent sleep = next();
		assertEquals("com.zenvator.fmclock.action.SLEEP_PAGE", sleep.getAction());
		assertTrue(sleep.getBooleanExtra("forceDispath", false));
		hub.findViewById(R.id.dispather_wake_up).performClick();
		assertEquals("com.zenvator.fmclock.action.WAKE_PAGE", next().getAction());
		hub.findViewById(R.id.dispather_setting).performClick();
		assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
		hub.findViewById(R.id.dispather_friend).performClick();
		// The friend button starts nothing, so next() returns null.
		assertNull(next());
		// A tap on the blank area finishes the hub.
		hub.findViewById(R.id.dispather_blank).performClick();
		assertTrue(hub.isFinishing());
	}

	@Test
	public void useUmengShareIsAnEmptyScreen() {
		// The screen only has to come through setup without finishing.
		UseUmengShareActivity share = Robolectric.buildActivity(UseUmengShareActivity.class).setup().get();
		assertFalse(share.isFinishing());
	}

	@Test
	public void notLoginGuideTellsWhereItCameFromAndOpensTheLogin() {
		// Opened with the from-main value, the guide hides its first text and shows the first
		// bottom string. Its login intent then carries the same value forward under openFromExtra.
		Intent fromMain = new Intent(app, NotLoginGuideActivity.class).putExtra(NotLoginGuideActivity.openFromExtra, NotLoginGuideActivity.fromMainValue);
		NotLoginGuideActivity guide = Robolectric.buildActivity(NotLoginGuideActivity.class, fromMain).setup().get();
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.not_login_guide_text1).getVisibility());
		assertEquals(app.getString(R.string.not_login_guide_bottom_string),
				((TextView) guide.findViewById(R.id.not_login_guide_text2)).getText().toString());
		guide.findViewById(R.id.not_login_guide_btn).performClick();
		Intent login = next();
		assertEquals(BedFriendLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(NotLoginGuideActivity.fromMainValue, login.getIntExtra(NotLoginGuideActivity.openFromExtra, 0));

		// Opened with no extra, the guide shows its first text and the other bottom string, and
		// its back button finishes it.
		NotLoginGuideActivity fromSettings = Robolectric.buildActivity(NotLoginGuideActivity.class).setup().get();
		assertEquals(View.VISIBLE, fromSettings.findViewById(R.id.not_login_guide_text1).getVisibility());
		assertEquals(app.getString(R.string.not_login_guide_bottom_string1),
				((TextView) fromSettings.findViewById(R.id.not_login_guide_text2)).getText().toString());
		fromSettings.findViewById(R.id.not_login_guide_back).performClick();
		assertTrue(fromSettings.isFinishing());
	}

	@Test
	public void ageSelectMarksTheChosenAgeAndHandsBackTheAgeItWasGiven() {
		// USER_SELECTED 13 marks the third age button at start. Choosing the fifth moves the mark
		// there, yet cancel still finishes with RESULT_OK and hands back the 13 it was given.
		Intent intent = new Intent(app, BedFriendUserAgeSelectActivity.class).putExtra("USER_SELECTED", 13);
		BedFriendUserAgeSelectActivity ages = Robolectric.buildActivity(BedFriendUserAgeSelectActivity.class, intent).setup().get();
		assertTrue(marked(ages, R.id.user_reg_age_select3));
		assertFalse(marked(ages, R.id.user_reg_age_select5));
		ages.findViewById(R.id.user_reg_age_select5).performClick();
		assertTrue(marked(ages, R.id.user_reg_age_select5));
		assertFalse(marked(ages, R.id.user_reg_age_select3));
		ages.findViewById(R.id.user_info_edit_age_cancel).performClick();
		assertTrue(ages.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ages).getResultCode());
		assertEquals(13, shadowOf(ages).getResultIntent().getIntExtra("USER_SELECTED", 0));
	}

	/**
	 * A button counts as marked when it has a right-hand compound drawable; getCompoundDrawables
	 * orders its entries left, top, right, bottom, so index 2 is the right one.
	 */
	static boolean marked(Activity a, int id) {
		return ((Button) a.findViewById(id)).getCompoundDrawables()[2] != null;
	}

	@Test
	public void messageCenterAndAssistantOpenTheirEntries() {
		BedFriendMsgCenterActivity center = Robolectric.buildActivity(BedFriendMsgCenterActivity.class).setup().get();
		// buttons and targets are parallel arrays: clicking the button at index i must start the
		// activity at index i.
		int[] buttons = { R.id.test_assistanttodo_in_2min, R.id.test_buddy_list, R.id.test_voice_message_list,
				R.id.test_invite_friend, R.id.test_select_friend_4_record };
		Class<?>[] targets = { BedFriendAssistantInteractionActivity.class, BedFriendBuddyListActivity.class,
				BedFriendVoiceMessageListActivity.class, BedFriendInviteFriendActivity.class,
				BedFriendSelectUser4RecordActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			center.findViewById(buttons[i]).performClick();
			assertEquals(targets[i].getName(), next().getComponent().getClassName());
		}

		ActivityController<BedFriendAssistantInteractionActivity> c =
				Robolectric.buildActivity(BedFriendAssistantInteractionActivity.class).setup();
		BedFriendAssistantInteractionActivity assistant = c.get();
		assistant.findViewById(R.id.bfr_assistant_interaction_enter_list).performClick();
		assertEquals(BedFriendAssistantTodoHistoryActivity.class.getName(), next().getComponent().getClassName());
		assistant.findViewById(R.id.bfr_assistant_interaction_enter_record).performClick();
		Intent record = next();
		assertEquals(BedFriendRecordActivity.class.getName(), record.getComponent().getClassName());
		// The record screen must be asked for with optTypeKey 1.
		assertEquals(1, record.getIntExtra(BedFriendRecordActivity.optTypeKey, 0));
		// The answer area stays invisible until the record screen's result comes back.
		// receiveResult replays that result with RESULT_OK and no data, and then the area must be
		// visible.
		View answer = assistant.findViewById(R.id.bfr_assistant_interaction_dialog_area_2);
		assertEquals(View.INVISIBLE, answer.getVisibility());
		shadowOf(assistant).receiveResult(record, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, answer.getVisibility());
	}

	@Test
	public void secretaryOpensTheSpokenWeatherAndTheLocalNews() throws Exception {
		// One province with a single city is saved, and that city's name is stored as CITY_CHOOSE.
		// The secretary screen must then title its local news with that city.
		Province beijing = new Province();
		beijing.provinceId = "11";
		beijing.provinceName = "北京";
		beijing.capital = "北京";
		City city = new City();
		city.cityId = "010";
		city.cityName = "北京";
		city.weatherCode = "101010100";
		city.provinceId = "11";
		beijing.cities.add(city);
		RegionDao.saveProvinces(app, Arrays.asList(beijing));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CITY_CHOOSE", "北京").commit();

		FmclockSecretaryActivity secretary = Robolectric.buildActivity(FmclockSecretaryActivity.class).setup().get();
		assertEquals("早安北京", ((TextView) secretary.findViewById(R.id.xinwenzaobo_tv)).getText().toString());
		assertEquals(View.VISIBLE, secretary.findViewById(R.id.xinwenzaobo_iv).getVisibility());

		// The weather button must open the end-play screen with a toast and a type extra. The test
		// itself fetches the type as a URL and expects the player to load the url of the returned
		// JSON object's item.
		secretary.findViewById(R.id.jinritianqi_iv).performClick();
		Intent weather = next();
		assertEquals(FmclockEndPlayActivity.class.getName(), weather.getComponent().getClassName());
		assertEquals("今日天气", weather.getStringExtra("toast"));
		String menu = HttpUtil.httpGet(weather.getStringExtra("type"), "UTF-8");
		// This player is taken through pause, stop and destroy before the news player is built.
		assertPlays(weather, new JSONObject(menu).getJSONObject("item").getString("url")).pause().stop().destroy();

		secretary.findViewById(R.id.xinwenzaobo_iv).performClick();
		Intent news = next();
		assertEquals("早安北京", news.getStringExtra("toast"));
		// For the news, the type URL returns a JSON array, and the url of its first entry must be
		// the one playing.
		String list = HttpUtil.httpGet(news.getStringExtra("type"), "UTF-8");
		FmclockEndPlayActivity newsPlayer = assertPlays(news, new JSONArray(list).getJSONObject(0).getString("url")).get();
		// Another player taking over the local play state closes this one.
		app.sendBroadcast(new Intent("com.fmclock.bedfriendplayactivity.PLAY_STATE_LOCAL"));
		idle();
		assertTrue(newsPlayer.isFinishing());
	}

	/**
	 * Builds the end-play screen from the intent and lets the host settle. It then checks the
	 * playing toast, the data source of the private musicPlayer's MediaPlayer, and that the player
	 * is playing. It returns the controller so the caller can drive the lifecycle.
	 */
	ActivityController<FmclockEndPlayActivity> assertPlays(Intent intent, String url) throws Exception {
		ActivityController<FmclockEndPlayActivity> c = Robolectric.buildActivity(FmclockEndPlayActivity.class, intent).setup();
		Host.settle();
		assertEquals("正在播放：" + intent.getStringExtra("toast") + "……",
				((TextView) c.get().findViewById(R.id.play_toast_tv)).getText().toString());
		MediaPlayer player = ((AudioPlayerWithButton) field(c.get(), "musicPlayer")).mediaPlayer;
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		return c;
	}

	@Test
	public void firstAlarmScreenRingsTheAlarmsRingAndSnoozes() throws Exception {
		// An alarm with ringtone 2 and contentId -1. The test expects its play list to be the
		// single asset notify_rings/1.mp3.
		AlarmItem alarm = new AlarmItem();
		alarm.name = "起床";
		alarm.ringtone = 2;
		alarm.contentId = "-1";
		// The app is put in debug mode and its pending alarm count zeroed; showing the alarm must
		// raise the count to 1.
		FMClock fmclock = (FMClock) app;
		fmclock.debugMode = true;
		fmclock.pendingAlarmCount = 0;
		Intent intent = new Intent(app, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("EXTRA_ALARM", alarm);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		idle();
		assertEquals("小助手提醒", ((TextView) player.findViewById(R.id.player_content)).getText().toString());
		// Runs the services started so far. The first recorded start must be the player-start
		// action with the one-entry play list, and the running PlayerService must report STARTED.
		Host.runServices();
		Intent ring = Host.started.get(0);
		assertEquals("com.zenvator.fmclock.action.PLAYER_START", ring.getAction());
		assertEquals(Arrays.asList("assets://notify_rings/1.mp3"), ring.getStringArrayListExtra("EXTRA_PLAY_LIST"));
		assertEquals(1, fmclock.pendingAlarmCount);
		PlayerService service = (PlayerService) Host.running.get(PlayerService.class.getName()).get();
		assertEquals(PlayerService.PlayState.STARTED, service.getPlayState());

		// The snooze button must set PlayerService's static ringPaused and change its own label;
		// tearDown resets that flag.
		player.findViewById(R.id.player_sleep_while_btn).performClick();
		assertTrue(PlayerService.ringPaused);
		assertEquals(app.getString(R.string.in_sleeping_a_while),
				((Button) player.findViewById(R.id.player_sleep_while_btn)).getText().toString());
	}

	@Test
	public void endSoundKlaxonPlaysTheWakeSoundUntilItEnds() {
		// The klaxon is started with its play action, limited to the app's package; startCommand
		// passes flags 0 and start id 1.
		ServiceController<EndSoundKlaxon> klaxon = Robolectric.buildService(EndSoundKlaxon.class,
				new Intent("com.zenvator.action_ENDSOUNDKLAXON_PLAY").setPackage(app.getPackageName())).create().startCommand(0, 1);
		MediaPlayer player = field(klaxon.get(), "player");
		assertTrue(player.isPlaying());
		// Firing the completion listener as if the sound ended must make the service broadcast its
		// finish action and stop itself.
		shadowOf(player).invokeCompletionListener();
		assertEquals("com.zenvator.action_ENDSOUNDKLAXON_FINSH", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());
	}

	@Test
	public void ledServerLightsTheTorchWhileItRuns() {
		// Starting the LED service must put its private camera in torch mode, and destroying the
		// service must turn the flash off.
		ServiceController<LedServer> led = Robolectric.buildService(LedServer.class).create().startCommand(0, 1);
		Camera camera = field(led.get(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		led.destroy();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void finishedUpdateDownloadOpensTheInstallerAndDropsOlderFiles() throws Exception {
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://radio.example/apk/fmclock.apk"));
		File dir = Environment.getExternalStoragePublicDirectory("fmclock_update");
		dir.mkdirs();
		File apk = new File(dir, "fmclock.apk");
		request.setDestinationUri(Uri.fromFile(apk));
		// The download id returned by enqueue is stored in the app's lastRefreshTime, and the test
		// expects the completion receiver to act only for that id.
		long id = downloads.enqueue(request);
		((FMClock) app).lastRefreshTime = id;
		File old = new File(dir, "fmclock-old.apk");
		new FileOutputStream(apk).close();
		new FileOutputStream(old).close();

		// A completion for id + 1 does not match, so nothing is started and the older file stays.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		idle();
		assertNull(next());
		assertTrue(old.exists());

		// The matching id must open the installer for the apk's file URI, delete the other file in
		// the folder, keep the apk and set lastRefreshTime to -1.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.exists());
		assertFalse(old.exists());
		assertEquals(-1, ((FMClock) app).lastRefreshTime);
	}

	/**
	 * Reads a field declared on the owner's own class, not a superclass, and casts it unchecked to
	 * the caller's type. Any reflection failure becomes an AssertionError, so the test fails at
	 * that point.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void wakePageTestPushButtonHandsItsSampleToThePushReceiver() {
		Intent intent = new Intent(app, MainActivity.class).putExtra("fromLaunch", true).setPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		// The test button is gone from view, yet performClick still runs its listener.
		View test = main.findViewById(R.id.main_test1);
		assertEquals(View.GONE, test.getVisibility());
		test.performClick();
		idle();
		// The sample carries its custom content inside the message and none beside it, and the
		// receiver reads only the latter: it stores no message and shows no notification.
		assertEquals(0, DatabaseUtils.queryNumEntries(AppDatabaseHelper.getInstance(app).getReadableDatabase(), "all_messages"));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void assistantTodoProviderPagesTheRemindersByTime() {
		for (int i = 1; i <= 12; i++) {
			AssistantTodo todo = new AssistantTodo();
			todo.alarmTime = i * 60000L;
			todo.path = "todo" + i + ".amr";
			todo.expandableColumn = "";
			todo.active = 1;
			new AssistantTodoDao().insert(app, todo);
		}
		Cursor page = app.getContentResolver().query(Uri.parse("content://com.fmclock.assistodo/records/2"), null, null, null, null);
		assertEquals(2, page.getCount());
		page.moveToFirst();
		assertEquals("todo2.amr", page.getString(page.getColumnIndex(AssistantTodo.AssistantTodoColumns.columnPath)));
		page.close();
		assertNull(app.getContentResolver().query(Uri.parse("content://com.fmclock.assistodo/records"), null, null, null, null));
	}
}
