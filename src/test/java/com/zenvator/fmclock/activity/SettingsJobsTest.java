/*
 * Drives the settings-related screens end to end under Robolectric: the weather city, settings
 * switches, cache cleaning, app update, feedback, sharing and the member-account screens. Every
 * test starts from a fresh launch against the FmServer that Host prepares. setUp resets that
 * server and the static flags that outlive a test in the same JVM, then gives the emulated device
 * storage. launch builds MainActivity through the splash, and openSettings goes on to the sleep
 * page's gear. next takes the intent the app last started, checks its target class and builds that
 * screen. Server answers are read and changed through reflection on FmServer's data field, and the
 * update tests restore them in finally blocks.
 */
package com.zenvator.fmclock.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.receiver.DownExceptionReciver;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.StorageUtil;
import com.umeng.fb.FeedbackActivity;

import fmhost.Host;
import fmserver.FmServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Weather city, settings, clearing the cache, update, feedback, sharing the app and the
 * member-account screens, each from the app's start (launcher, wake page, sleep page gear).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Account address used for registering, logging in, changing the password and deleting;
	 * memberFromAnotherPhone registers this same address so the taken-address cases collide with
	 * it.
	 */
	static final String USER = "reader@example.com";

	/**
	 * Obtained from Host.prepare in every setUp and reset there, so accounts and answers changed
	 * by one test are gone before the next.
	 */
	FmServer server;
	Application app;
	/** The main screen that opened Settings; it stays below it. */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The server must exist before anything is launched, because the screens reach it during
		// launch and later taps.
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// a fresh process of a new install
		setStatic(LaunchActivity.class, "firstRun", true);
		// Static fields keep their values across tests in one JVM, so each flag the screens read
		// is put back to its first-run value here.
		setStatic(MainActivity.class, "firstLaunch", true);
		// A zero last toggle time keeps the navigator from treating the first toggle in a test as
		// following closely on one from an earlier test.
		setStatic(LeftNavigator.class, "lastToggleTime", 0L);
		LeftNavigator.isMenuOpen = false;
		DownExceptionReciver.cleanActivityOpened = false;
		CacheCleanActivity.isShowing = false;
		AppConfig.isDownloading = false;
		AppConfig.userName = "";
		// Cached free-space figures from an earlier test are dropped, so the values giveStorage
		// registers are the ones read.
		StorageUtil.mountedStorageFreeMb.clear();
		StorageUtil.dataStorageFreeMb.clear();
		giveStorage();
	}

	/**
	 * The device's storage, which Robolectric leaves without volumes or free space: a mounted
	 * primary volume and a data partition with about 200 MB free each (the host's part; see the report).
	 */
	void giveStorage() {
		// The external storage root serves both as the volume's path and as the StatFs path
		// registered below.
		File root = Environment.getExternalStorageDirectory();
		StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		// Without an added volume the shadowed StorageManager reports none, so the primary mounted
		// volume is added explicitly.
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", root, "storage",
				android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		// With StatFs' default 4096-byte blocks, 50000 available blocks give 50000 × 4096 =
		// 204,800,000 bytes, about 195 MiB.
		ShadowStatFs.registerStats(root, 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app's own mounted flag is set as well as the shadowed environment state, so both
		// report the card as mounted.
		AppConfig.isSdCardMounted = true;
	}

	/**
	 * Works for private static fields because access is forced, and the receiver is null because
	 * the field is static; a renamed field throws NoSuchFieldException and fails setUp.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Returns the JSONObject the server itself holds, so a put on the result changes what later
	 * requests are answered with.
	 */
	JSONObject serverData() throws Exception {
		Field f = FmServer.class.getDeclaredField("data");
		f.setAccessible(true);
		return (JSONObject) f.get(server);
	}

	/**
	 * Runs the main-looper tasks that are due now; delayed tasks stay queued, which is why some
	 * steps use idleFor instead.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher starts the app; the splash forwards to the wake page. */
	MainActivity launch() throws Exception {
		// The launcher intent goes through the splash first, so the wake page is built from the
		// intent the splash forwarded, just as on a device.
		Host.splash(Host.launcher());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.nextActivity(MainActivity.class)).setup().get();
		idle();
		return main;
	}

	/** From the wake page: close the guide, fling to the sleep page and tap its settings gear. */
	SettingsActivity openSettings() throws Exception {
		// Stored in the field so tests can later reach the sleep-page views that stay below
		// Settings.
		main = launch();
		main.findViewById(R.id.horitzonal_scroll_show_close).performClick();
		Host.swipe(main, 900, 100);
		// One second of simulated time lets the scroll and other delayed tasks finish before the
		// gear on the sleep page is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.findViewById(R.id.home_sleep_settings).performClick();
		SettingsActivity settings = next(SettingsActivity.class);
		// Settings also posts delayed work, so a second is run again before the screen is handed
		// back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return settings;
	}

	/** The left navigator's wake entry: opens the menu, waits out its debounce, taps 起床. */
	MainActivity wakePage(SettingsActivity settings) throws Exception {
		// Back on Settings opens the left navigator; settle lets the menu and its debounce time
		// pass before the entry is tapped.
		settings.findViewById(R.id.settings_back).performClick();
		Host.settle();
		settings.findViewById(R.id.nav_start_wake).performClick();
		Host.settle();
		// The wake entry starts its page by action, not by component, so the action is checked
		// instead of a class name.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenvator.fmclock.action.WAKE_PAGE", intent.getAction());
		// Window focus is delivered because the wake page does part of its setup only once it has
		// focus.
		MainActivity wake = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
		idle();
		return wake;
	}

	/** Builds the screen the app started last, as Android would. */
	<T extends Activity> T next(Class<T> type) {
		// Each call removes one intent from the started queue; if the app started nothing the
		// intent is null and the assertion line throws.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the screen through create, start and resume with the intent that started it.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** A tap on the switch at the right end of a settings row. */
	static void tapSwitch(View row) {
		// x sits 10 pixels inside the right edge of the display, e.g. 1070 on a 1080-pixel-wide
		// screen, where the row's switch is drawn.
		float x = row.getResources().getDisplayMetrics().widthPixels - 10;
		// A single up event at time zero is sent, so the row has to react to the release alone.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		idle();
	}

	static void confirm() {
		// Only the newest dialog is pressed; idle then runs whatever that click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Scans every broadcast sent so far and keeps the last matching one, so a later weather update
	 * wins; returns null if none was sent.
	 */
	Weather lastWeather() {
		Weather weather = null;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			if ("com.zenvator.fmclock.action.WEATHER_CHANGED".equals(b.getAction())) {
				// The extras' class loader is set first so the Weather parcelable can be rebuilt
				// from the bundle.
				b.setExtrasClassLoader(Weather.class.getClassLoader());
				weather = b.getParcelableExtra("WEATHER");
			}
		}
		return weather;
	}

	String prefs(String key) {
		// Returns null when the key was never stored.
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	// ---- choose a city for the weather

	@Test
	public void choosingACityShowsItsWeatherOnTheSleepPageAndTheCityOnTheWakePage() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_choose_city).performClick();
		CitiesActivity cities = next(CitiesActivity.class);
		ExpandableListView list = cities.findViewById(R.id.settings_cities_list);
		list.expandGroup(2); // 广东
		idle();
		// After only group 2 is expanded, flat positions 0 to 2 are the three group headers, so
		// position 3 is the first child of group 2.
		list.performItemClick(list.getChildAt(3), 3, 0); // 广州
		assertEquals("广州", prefs("CITY_CHOOSE"));
		// Picking a city finishes the cities screen right away.
		assertTrue(cities.isFinishing());

		// Services are run only now, so the weather broadcast follows the stored choice.
		Host.runServices();
		Weather weather = lastWeather();
		assertEquals("广州", weather.cityName);
		assertEquals("24℃ - 17℃", weather.temperatures[0]);
		assertEquals("小雨", weather.weathers[0]);
		// main is the sleep page still below Settings; it shows the same weather it received in
		// the broadcast.
		assertEquals("广州", text(main, R.id.home_sleep_weather_city));
		assertEquals("24℃ - 17℃", text(main, R.id.home_sleep_weather_temperature));
		assertEquals("小雨", text(main, R.id.home_sleep_weather_content));

		// wakePage leaves Settings through the navigator, and the wake page reads the chosen city
		// on its own.
		assertEquals("广州", text(wakePage(settings), R.id.home_wake_city_tv));
	}

	@Test
	public void autoLocateUsesTheLocatedCityForTheWeather() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_choose_city).performClick();
		CitiesActivity cities = next(CitiesActivity.class);
		Host.runServices(); // the wake page started LocateService; the stand-in reports 北京市
		// The stored located name lacks the suffix the locator reported, so 北京市 becomes 北京.
		assertEquals("北京", prefs("CITY_LOCATE"));
		assertEquals("北京", text(cities, R.id.settings_locate_city));

		cities.findViewById(R.id.settings_locate_button).performClick();
		// Auto-locating stores a marker instead of a city, and the weather fetched next follows
		// CITY_LOCATE, as shown below.
		assertEquals("自动定位", prefs("CITY_CHOOSE"));
		Host.runServices();
		assertEquals("北京", lastWeather().cityName);
	}

	// ---- settings

	@Test
	public void settingsSwitchesAndVolumeAreKept() throws Exception {
		SettingsActivity settings = openSettings();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
		// The front-service and Wi-Fi-only switches ask for confirmation, so the preference
		// changes only after confirm; the volume switch changes it at once.
		tapSwitch(settings.findViewById(R.id.settings_start_front_service));
		confirm();
		assertFalse(p.getBoolean("START_FRONT_SERVICE", true));
		tapSwitch(settings.findViewById(R.id.settings_cache_wifi_only));
		confirm();
		assertFalse(p.getBoolean("PREF_CACHE_WIFI_ONLY_2", true));

		tapSwitch(settings.findViewById(R.id.settings_volume));
		assertFalse(p.getBoolean("AUTO_VOLUME", true));
		SeekBar volume = settings.findViewById(R.id.settings_volume_seek_bar);
		// The tracking callbacks surround setProgress the way a drag would, and the value is
		// stored when tracking stops.
		settings.onStartTrackingTouch(volume); // the user drags the volume bar
		volume.setProgress(30);
		settings.onStopTrackingTouch(volume);
		// The stored value is not the raw progress: the bar was set to 30 and the preference reads
		// 50.
		assertEquals(50, p.getInt("CUSTOM_VOLUME_PROGRESS", 0));

		// A second Settings built without an intent must read every value back from the
		// preferences, not from the first instance.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The switch state is kept as a boxed Boolean in the view tag, so it is compared with
		// false directly.
		assertEquals(false, again.findViewById(R.id.settings_start_front_service).getTag(R.id.switch_tag));
		assertEquals(false, again.findViewById(R.id.settings_volume).getTag(R.id.switch_tag));
		// Although the preference holds 50, the rebuilt bar shows 30 again.
		assertEquals(30, ((SeekBar) again.findViewById(R.id.settings_volume_seek_bar)).getProgress());
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_about).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertEquals("FM闹钟", text(about, R.id.about_name));
		// The version text must contain the installed package's versionName; other words around it
		// are allowed.
		assertTrue(text(about, R.id.about_version).contains(
				app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
	}

	// ---- clear the cache

	/** What the content downloader leaves: an audio file of content 0101 kept as an offline download. */
	DownloadItem download(String url, boolean isCache) {
		// The downloader writes the file and its record; the record is then read back by URL,
		// giving the file path the tests check.
		SimpleDownloader.getInstance().download(app, url, "audio/*", isCache, null, false, false,
				SimpleDownloader.DownloadType.DEFAULT);
		return DownloadDao.queryByUrl(app, url);
	}

	@Test
	public void clearingTheCacheDeletesTheChosenItems() throws Exception {
		// Two downloads under different content paths give two rows on the cleaning screen.
		DownloadItem news = download("http://radio.example/upload/0101/news1.mp3", false);
		DownloadItem music = download("http://radio.example/upload/0904/music1.mp3", false);
		assertTrue(new File(news.path).exists());
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_clear_cache).performClick();
		idle();
		CacheCleanActivity clean = next(CacheCleanActivity.class);
		ListView list = clean.findViewById(R.id.cache_listview);
		assertEquals(2, list.getAdapter().getCount());
		// The test files are tiny, so the size column shows 0M.
		assertEquals("0M", ((TextView) list.getChildAt(0).findViewById(R.id.clean_cache_list_item_size)).getText());

		clean.findViewById(R.id.clean_cache_clean).performClick(); // nothing chosen yet
		assertEquals(app.getString(R.string.clean_use_cache_need_select_tip), ShadowToast.getTextOfLatestToast());
		list.getChildAt(0).findViewById(R.id.clean_cache_selector).performClick(); // content 0101
		clean.findViewById(R.id.clean_cache_clean).performClick();
		// Deletion finishes on a later task, so settle runs it before the file and the record are
		// checked.
		Host.settle();
		assertFalse(new File(news.path).exists());
		assertNull(DownloadDao.queryByUrl(app, news.url));
		assertTrue(new File(music.path).exists());
		// The cleaned row leaves the adapter while the other download keeps its file.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void automaticCleaningRemovesOnlyCacheOlderThanAnHour() throws Exception {
		DownloadItem old = download("http://radio.example/upload/0101/old.mp3", true);
		// The record is pushed back two hours, 7,200,000 ms, past the one-hour limit; replace
		// writes it back because the item is only a read copy.
		old.downloadTime = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
		DownloadDao.replace(app, old);
		DownloadItem fresh = download("http://radio.example/upload/0101/fresh.mp3", true);
		// what the downloader sends when the storage runs short
		app.sendBroadcast(new Intent(app, DownExceptionReciver.class).putExtra("AUTO_CLEAN", true));
		// idle delivers the broadcast to the receiver before the services it starts are run.
		idle();
		Host.runServices(); // CleanAutoCacheService
		assertFalse(new File(old.path).exists());
		assertNull(DownloadDao.queryByUrl(app, old.url));
		assertTrue(new File(fresh.path).exists());
	}

	@Test
	public void startUpRemovesCachedFilesThatNoDownloadRecords() throws Exception {
		DownloadItem kept = download("http://radio.example/upload/0101/news1.mp3", false);
		// A file in the external cache directory with no download record.
		File stray = new File(app.getExternalCacheDir(), "stray.mp3");
		Files.write(stray.toPath(), new byte[] { 1, 2, 3 });
		launch(); // LaunchActivity starts CleanUnmatchDbCacheService
		assertFalse(stray.exists());
		// Files that have a download record survive the startup cleaning.
		assertTrue(new File(kept.path).exists());
	}

	// ---- update the app

	void serverVersion(String verCode) throws Exception {
		// Changes the live update answer the server gives; verCode is compared with the installed
		// app's version.
		serverData().getJSONObject("update").put("verCode", verCode).put("version", "9.9")
				.put("verMessage", "新版本: 更好的闹钟");
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// A deep copy made by a string round trip, put back in finally so other tests get the
		// original update answer.
		JSONObject saved = new JSONObject(serverData().getJSONObject("update").toString());
		try {
			serverVersion("99");
			SettingsActivity settings = openSettings();
			settings.findViewById(R.id.settings_update).performClick();
			Host.settle();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("新版本: 更好的闹钟", shadowOf(offer).getMessage());
			confirm(); // 更新: the system refuses the download folder (see the report), so the app fetches it itself
			Host.settle();

			// The app saves the package in the external storage root under this name.
			File apk = new File(Environment.getExternalStorageDirectory(), "fmclock.apk");
			// The saved file must match, byte for byte, the media file the server hands out.
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/update.apk").toPath()),
					Files.readAllBytes(apk.toPath()));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(apk), install.getData());
			// Settings finishes once the installer has been started.
			assertTrue(settings.isFinishing());
		} finally {
			serverData().put("update", saved);
		}
	}

	@Test
	public void aLowerVersionOffersNothing() throws Exception {
		JSONObject saved = new JSONObject(serverData().getJSONObject("update").toString());
		try {
			// A verCode of 0 is lower than any installed version, so nothing is offered.
			serverVersion("0");
			SettingsActivity settings = openSettings();
			settings.findViewById(R.id.settings_update).performClick();
			Host.settle();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("当前已是最新版本!", shadowOf(shown).getMessage());
			// The up-to-date message shows with only the positive button.
			assertEquals(View.GONE, shown.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			confirm();
			Host.settle();
			// Confirming starts no installer and writes no package file.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertFalse(new File(Environment.getExternalStorageDirectory(), "fmclock.apk").exists());
		} finally {
			serverData().put("update", saved);
		}
	}

	@Test
	public void anUpdateAnswerWithoutJsonOffersNothing() throws Exception {
		SettingsActivity settings = openSettings();
		// With the stored verjson emptied, pressing update still ends at the up-to-date message
		// rather than an offer.
		app.getSharedPreferences("update_info", 0).edit().putString("verjson", "").commit();
		settings.findViewById(R.id.settings_update).performClick();
		Host.settle();
		assertEquals("当前已是最新版本!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// ---- feedback

	@Test
	public void feedbackOpensTheFeedbackScreen() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_feedback).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Only the started screen's class is checked; the feedback screen itself is not built.
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
	}

	// ---- share the app

	@Test
	public void sharingTheAppHandsOnTheAppStoreLink() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which is read back from its extras.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ServerUrls.appStoreUrl));
	}

	// ---- the member account screens

	/** A member account made earlier on another phone, straight at the server (H2, H7). */
	void memberFromAnotherPhone() {
		String base = "http://radio.example/servlet/";
		// The account is registered under a different openid; the result is asserted so a broken
		// setup fails here and not later.
		assertEquals("注册成功", HttpUtil.postToUrl(app, base + "RegisterServlet?openid=android-other&username="
				+ USER + "&password=secret1&devicetoken=", "UTF-8"));
		// Removing that openid's link leaves the account on the server but linked to no device.
		HttpUtil.postToUrl(app, base + "UnionServlet?openid=android-other&operatetype=del", "UTF-8");
	}

	/** Settings' custom content with this device linked to no account (H6 "N") leads to registering. */
	void submitRegistration(SettingsActivity settings) throws Exception {
		// With this device linked to no account, custom content leads to the registering screen.
		settings.findViewById(R.id.settings_custom_content).performClick();
		Host.settle();
		UserRegisterActivity register = next(UserRegisterActivity.class);
		type(register, R.id.register_username, USER);
		type(register, R.id.register_user_password, "secret1");
		type(register, R.id.register_repeat_password, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		// settle lets the registration request and its answer finish before the caller checks the
		// result.
		Host.settle();
	}

	UserManageActivity register(SettingsActivity settings) throws Exception {
		submitRegistration(settings);
		// Registration that succeeds goes on to the manage screen.
		return next(UserManageActivity.class);
	}

	@Test
	public void registeringATakenAddressShowsTheServersMessage() throws Exception {
		memberFromAnotherPhone();
		submitRegistration(openSettings());
		assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());
		// The refused registration starts no other screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	@Config(shadows = ContentJobsTest.ShadowSdkSandboxActivityAuthority.class)
	public void registeringAfterTheContentPickerStillReachesTheServer() throws Exception {
		SettingsActivity settings = openSettings();
		// The sleep page's content area opens the picker for a result, which
		// ContentJobsTest.startPicker then runs.
		main.findViewById(R.id.home_sleep_play_content_area).performClick();
		ContentJobsTest.startPicker(shadowOf(main).getNextStartedActivityForResult().intent);
		// Registration after the picker must still reach the server and succeed.
		register(settings);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customContentRegistersAMemberAccount() throws Exception {
		SettingsActivity settings = openSettings();
		register(settings);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The account name is kept under USERNAME in the fm_configur preferences.
		assertEquals(USER, app.getSharedPreferences("fm_configur", Context.MODE_PRIVATE).getString("USERNAME", null));

		settings.findViewById(R.id.settings_custom_content).performClick();
		Host.settle(); // H6: now linked
		// Now linked, custom content goes straight to the manage screen.
		next(UserManageActivity.class);
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		memberFromAnotherPhone();
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_custom_content).performClick();
		Host.settle();
		// Login is reached through the registering screen's login button.
		next(UserRegisterActivity.class).findViewById(R.id.btn_login).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);

		type(login, R.id.register_username, USER);
		// The empty password is refused before any request, so no settle is needed before the
		// toast is read.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(app.getString(R.string.error_password_is_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.register_user_password, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		Host.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Failed logins start no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		type(login, R.id.register_user_password, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		Host.settle();
		next(UserManageActivity.class);
		assertEquals(USER, app.getSharedPreferences("fm_configur", Context.MODE_PRIVATE).getString("USERNAME", null));
		// isUnion answers Y once this device's openid is linked to the account.
		assertEquals("Y", new AccountService(app).isUnion(AppConfig.openId));
	}

	/**
	 * The row index is passed as both position and id; the tests use row 0 for the password, 1 for
	 * deleting and 2 for logging out.
	 */
	static void choose(UserManageActivity manage, int item) {
		ListView list = manage.findViewById(R.id.user_manage_list);
		list.performItemClick(list.getChildAt(item), item, item);
		idle();
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndLogOutUnlinks() throws Exception {
		UserManageActivity manage = register(openSettings());
		choose(manage, 0);
		EditPwdActivity edit = next(EditPwdActivity.class);
		assertEquals(USER, text(edit, R.id.register_username));
		type(edit, R.id.old_password, "wrong1");
		type(edit, R.id.register_user_password, "secret2");
		type(edit, R.id.register_repeat_password, "secret2");
		edit.findViewById(R.id.btn_edit_pwd).performClick();
		Host.settle();
		// A wrong old password is refused by the server, and the new one is not stored.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.old_password, "secret1");
		edit.findViewById(R.id.btn_edit_pwd).performClick();
		Host.settle();
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		choose(manage, 2);
		// Logging out asks for confirmation first.
		confirm();
		Host.settle();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertNull(app.getSharedPreferences("fm_configur", Context.MODE_PRIVATE).getString("USERNAME", null));
		assertTrue(manage.isFinishing());
		// Logging out also removes the device's link on the server.
		assertEquals("N", new AccountService(app).isUnion(AppConfig.openId));
		// The account itself remains and accepts the changed password; SUCCRESS is the key as the
		// service writes it.
		assertTrue(new AccountService(app).login(USER, "secret2").getBoolean("SUCCRESS"));
	}

	@Test
	public void deletingTheAccountNeedsItsPassword() throws Exception {
		UserManageActivity manage = register(openSettings());
		choose(manage, 1);
		DelUserActivity delete = next(DelUserActivity.class);
		// An empty password is refused before any request.
		delete.findViewById(R.id.btn_del_user).performClick();
		assertEquals(app.getString(R.string.error_password_is_null), ShadowToast.getTextOfLatestToast());
		type(delete, R.id.user_password, "wrong1");
		delete.findViewById(R.id.btn_del_user).performClick();
		Host.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		type(delete, R.id.user_password, "secret1");
		delete.findViewById(R.id.btn_del_user).performClick();
		Host.settle();
		assertEquals("账户已删除", ShadowToast.getTextOfLatestToast());
		assertEquals("N", new AccountService(app).isUnion(AppConfig.openId));
		// After deletion the server no longer knows the account and says so on login.
		assertEquals("该用户不存在", new AccountService(app).login(USER, "secret1").getString("MESSAGE"));
	}

	@Test
	public void aForgottenPasswordIsMailedOnlyToAMemberAddress() throws Exception {
		memberFromAnotherPhone();
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_custom_content).performClick();
		Host.settle();
		next(UserRegisterActivity.class).findViewById(R.id.btn_login).performClick();
		next(UserLoginActivity.class).findViewById(R.id.btn_forget_pwd).performClick();
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		// An address that was never registered is refused with the server's message.
		type(forget, R.id.register_username, "stranger@example.com");
		forget.findViewById(R.id.btn_find_pwd).performClick();
		Host.settle();
		assertEquals("该邮箱尚未注册", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.register_username, USER);
		forget.findViewById(R.id.btn_find_pwd).performClick();
		Host.settle();
		// For a registered address the server answers that the reset mail was sent.
		assertEquals("重置密码邮件已发送，请去邮件中操作", ShadowToast.getTextOfLatestToast());
	}
}
