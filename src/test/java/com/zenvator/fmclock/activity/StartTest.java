/*
 * Robolectric tests of the app's start, run against the fake server that Host.prepare returns,
 * covering the splash's handoff, server sync on start, wake and sleep pages, link handling and the
 * splash image. splash() shows LaunchActivity for an intent and returns the intent of the screen
 * it starts. main() builds MainActivity from that intent and idles the main looper. page() reports
 * which fragment fills the main container. setUp resets the server and two static flags before
 * every test, so each test starts with the update check due and the side menu closed.
 */
package com.zenvator.fmclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.activity.fragment.WakeFragment;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecord;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecordDao;

import fmhost.Host;
import fmserver.FmServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The start: LaunchActivity's splash hands on to MainActivity; the services it starts ask the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The fake server for this test; tests read what it recorded, such as syncedTags.
	 */
	FmServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		// Reset on every setUp, so each test starts from the server's reset state.
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// A new process: the update check runs on its first start, the menu is closed.
		Field firstRun = LaunchActivity.class.getDeclaredField("firstRun");
		firstRun.setAccessible(true);
		firstRun.set(null, true);
		LeftNavigator.isMenuOpen = false;
	}

	/** Shows the splash for the intent, runs the services it starts, and returns the screen it hands on to. */
	Intent splash(Intent intent) throws Exception {
		Host.splash(intent);
		// Pops the next intent the application started, or null if none was started; callers then
		// dereference it, so a missing handoff shows up as a failure there.
		return shadowOf(app).getNextStartedActivity();
	}

	MainActivity main(Intent intent) {
		// setup() drives the activity through create, start, resume and visible; idling afterwards
		// runs posted work, such as fragment transactions, before callers look at views.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	Fragment page(MainActivity main) {
		// Tests check the class of this fragment to tell the wake page from the sleep page.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	@Test
	public void launcherStartShowsWakePageWithNoAlarms() throws Exception {
		Intent next = splash(Host.launcher());

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = main(next);
		// With no alarms stored, the first page is the wake page, showing its empty label and the
		// no-alarms area while the alarms area stays hidden.
		assertTrue(page(main) instanceof WakeFragment);
		assertEquals("还没有设置闹钟", ((TextView) main.findViewById(R.id.home_cur_alarm_content)).getText().toString());
		assertTrue(main.findViewById(R.id.home_no_alarms_area).isShown());
		assertFalse(main.findViewById(R.id.home_alarms_area).isShown());
	}

	@Test
	public void startStoresWhatTheServerAnswers() throws Exception {
		// A play record from yesterday waits to be synced.
		PlayContentRecord record = new PlayContentRecord();
		// 24 × 3600 × 1000 = 86,400,000 ms, one day back, so the record counts as before today for
		// queryBeforeToday.
		record.createTime = System.currentTimeMillis() - 24 * 3600 * 1000L;
		record.name = "早间新闻";
		record.type = "body";
		record.url = "http://radio.example/upload/0101/news1.mp3";
		record.tag = "news,music";
		AppDatabaseHelper.getInstance(app).getWritableDatabase().insert(PlayContentRecord.tableName, null,
				record.toContentValues());

		splash(Host.launcher());

		// After start, the user id sits in two preference files, the update info holds verCode 1,
		// and the radio text holds the subject list.
		assertEquals("10001", app.getSharedPreferences("bed_friend_user_info_file", 0).getString("USERID", null));
		assertEquals("10001", app.getSharedPreferences("fm_configur", 0).getString("USERID", null));
		assertEquals("1", new JSONObject(app.getSharedPreferences("update_info", 0).getString("verjson", "{}"))
				.getString("verCode"));
		assertTrue(app.getSharedPreferences("fm_configur_path", 0).getString("PLAY_CONTENT_RADIO_TEXT", "")
				.contains("subjectlist"));
		assertEquals(1, server.syncedTags.size());
		assertEquals(2, server.syncedTags.get(0).getJSONArray("tags").length());
		// After the sync, no record from before today is expected to remain.
		assertNull(new PlayContentRecordDao().queryBeforeToday(app));
	}

	@Test
	public void flingShowsSleepPageAndNavigatorListsItsEntries() throws Exception {
		MainActivity main = main(splash(Host.launcher()));
		main.findViewById(R.id.horitzonal_scroll_show_close).performClick();

		// The test expects this fling, with the arguments 900 and 100, to move the main screen
		// from the wake page to the sleep page.
		Host.swipe(main, 900, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(main) instanceof SleepFragment);

		main.findViewById(R.id.home_sleep_show_navi).performClick();
		// Settled before the visibility checks so the menu's opening has finished.
		Host.settle();
		View nav = main.findViewById(R.id.left_navigation_area);
		assertTrue(nav.isShown());
		assertTrue(LeftNavigator.isMenuOpen);
		// Every one of these six entries must be shown once the menu is open.
		for (int id : new int[] { R.id.nav_start_wake, R.id.nav_start_sleep, R.id.nav_start_buddies,
				R.id.nav_start_voices, R.id.nav_start_assistant, R.id.nav_start_setting_tv }) {
			assertTrue(nav.findViewById(id).isShown());
		}
		assertEquals("睡觉", ((TextView) nav.findViewById(R.id.nav_start_sleep)).getText().toString());
	}

	@Test
	public void recordLinkGoesToMainActivityAndOnToTheRecorder() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio.example/intro/record.jsp?openid=android-42"))
				.setClassName(app, LaunchActivity.class.getName());

		Intent next = splash(link);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The whole query string is passed on in idFromUrl, not just the openid value.
		assertEquals("openid=android-42", next.getStringExtra("idFromUrl"));
		main(next);
		// Building MainActivity from that intent makes it start the recorder, passing the same
		// idFromUrl.
		Intent recorder = shadowOf(app).getNextStartedActivity();
		assertEquals(RecordForFriendActivity3_8.class.getName(), recorder.getComponent().getClassName());
		assertEquals("openid=android-42", recorder.getStringExtra("idFromUrl"));
	}

	@Test
	public void recordLinkWithoutAQueryStillGoesToMainActivity() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio.example/intro/record.jsp"))
				.setClassName(app, LaunchActivity.class.getName());

		Intent next = splash(link);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// With no query, idFromUrl is the empty string, not null.
		assertEquals("", next.getStringExtra("idFromUrl"));
	}

	@Test
	public void launchImageFromServerShowsOnNextStartFetchedOnlyOnWifi() throws Exception {
		// Without wifi, running the services leaves the splash on the bundled drawable. After
		// useWifi and another run, the splash shows the fetched file.
		main(new Intent(app, MainActivity.class));
		Host.runServices();
		assertEquals("drawable launch", splashImage());

		Host.useWifi();
		main(new Intent(app, MainActivity.class));
		Host.runServices();
		assertEquals("file app_launch/spring.png", splashImage());
	}

	String splashImage() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, Host.launcher()).setup().get();
		Drawable d = ((ImageView) launch.findViewById(R.id.launch_iv)).getDrawable();
		// Robolectric records the file a bitmap was decoded from; a drawable built from a resource
		// has no such path, so path stays null.
		String path = d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : null;
		if (path != null) {
			// Keeps the last two path segments. The inner lastIndexOf finds the final '/', and the
			// outer one finds the '/' before it. For example, "/x/app_launch/spring.png" yields
			// "app_launch/spring.png".
			return "file " + path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1);
		}
		// Otherwise the drawable came from a resource, reported by its entry name, such as
		// "launch".
		return "drawable " + app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}
}
