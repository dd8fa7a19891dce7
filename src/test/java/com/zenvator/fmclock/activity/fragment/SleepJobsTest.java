/*
 * Robolectric tests that drive the sleep page of MainActivity against the test server that Host
 * prepares. setUp brings the app's statics back to their starting values (Fresh) and fakes a Wi-Fi
 * phone with storage (Device). Each test then launches through the splash, opens the sleep page by
 * intent, and acts through page buttons, notification buttons or the dial. Every action is
 * followed by Host.runServices before the asserts, which read PlayerService2's static PlayerState,
 * the service's MediaPlayer and the page's text views.
 */
package com.zenvator.fmclock.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.widget.RoundProgressBar;

import fmhost.Host;
import fmserver.FmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepJobsTest {

	/**
	 * The phone's side the host leaves out: Wi-Fi that reports its type name (the app looks for
	 * "WIFI" among all networks) and a mounted external volume with free space, where downloads
	 * and caches go.
	 */
	public static class Device {
		/**
		 * Replaces whatever network and storage state the shadows hold, so it can run again in
		 * each test's setUp.
		 */
		public static void setUp() {
			Application app = RuntimeEnvironment.getApplication();
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			// ShadowNetworkInfo.newInstance takes no type name, so the private field is written
			// directly by reflection.
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi is registered both by type and as the active network, so a lookup of either
			// kind finds it.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			shadowOf(cm).setActiveNetworkInfo(wifi);
			// The parent of the external cache directory becomes the volume's root, so the app's
			// external cache path lies on the registered volume.
			File volume = app.getExternalCacheDir().getParentFile();
			StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
			// Clearing the list first leaves exactly one primary volume, however many times this
			// runs.
			shadowOf(sm).resetStorageVolumeList();
			shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", volume, "storage", Process.myUserHandle(),
					Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
			// Each path reports 100000 blocks, of which 50000 are free and 50000 available, so the
			// storage checks see half the space free.
			ShadowStatFs.registerStats(volume, 100000, 50000, 50000);
			ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		}

		/**
		 * Meant to be called after start(), so launch and the page's setup still saw Wi-Fi and
		 * only later plays see mobile data.
		 */
		public static void useMobileData() {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
			// The Wi-Fi entry is overwritten with a disconnected one, so a lookup by type no
			// longer finds a connected Wi-Fi.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
					NetworkInfo.State.DISCONNECTED));
			shadowOf(cm).setActiveNetworkInfo(mobile);
		}
	}

	/**
	 * Set in setUp for every test; main is set only by start(), so text() and the click helpers
	 * need start() first.
	 */
	FmServer server;
	Application app;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// Fresh.reset runs before Device.setUp and calls Host.stopAll itself, so the faked device
		// is set up with no service left from a prior test.
		Fresh.reset();
		Device.setUp();
	}

	@After
	public void tearDown() {
		Host.stopAll();
	}

	/**
	 * A new process: the app's static state as it starts, and no service running. Robolectric
	 * keeps a class's statics from one test to the next.
	 */
	public static class Fresh {
		/**
		 * Private statics are written through ReflectionHelpers; the public ones are assigned
		 * directly.
		 */
		public static void reset() {
			Host.stopAll();
			SleepFragment.contentPlaying = false;
			SleepFragment.playRequested = false;
			SleepFragment.alarmPlayPending = false;
			SleepFragment.alarmPanelShown = false;
			LeftNavigator.isMenuOpen = false;
			ReflectionHelpers.setStaticField(LeftNavigator.class, "lastToggleTime", 0L);
			// 20 × 60 = 1200 seconds, which the sleep page shows as the "20" expected once a play
			// starts and again after it stops.
			PlayerService2.defaultPlaySeconds = 20 * 60;
			ReflectionHelpers.setStaticField(PlayerService2.class, "sleepBlocked", 0);
			ReflectionHelpers.setStaticField(PlayerService2.class, "currentPlayOwner", 0);
			// Drops the comment cache instance an earlier test left in the static field.
			ReflectionHelpers.setStaticField(CommentCache.class, "instance", null);
			PlayContentActivity53.finishOnExit = true;
			PlayContentActivity53.playerIdle = true;
			PlayContentActivity53.playingTitle = "DEFAULT";
			PlayContentActivity53.playingSubject = "DEFAULT";
			PlayContentActivity53.selectedId = "";
			PlayContentChildLocActivity.backKeyEnabled = true;
			PlayContentChildStudentActivity.isBackEnabled = true;
			PlayContentChildStudentActivity.isRefreshing = true;
			PlayContentSubFragment.autoPlay = true;
			PlayContentSubFragment.selectedContentId = null;
			CustomPlayContentSubFragment.selectedContentId = null;
			MemberTypeCache.cachedTypes = null;
		}
	}

	/** Starts the app from the launcher: the splash loads the content list, then the wake page. */
	public static void launch() throws Exception {
		Host.splash(Host.launcher());
		// The empty loop drains the queue of started activities, so a later getNextStartedActivity
		// does not return one the splash started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Host.runServices();
	}

	/** The sleep page, as the left navigator's "sleep" entry opens it. */
	public static MainActivity openSleepPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MainActivity.class).setAction("com.zenvator.fmclock.action.SLEEP_PAGE");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Runs the main-looper tasks posted during setup, so the page's views hold their values
		// before Host.runServices.
		shadowOf(Looper.getMainLooper()).idle();
		Host.runServices();
		return main;
	}

	void start() throws Exception {
		launch();
		main = openSleepPage();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	PlayerService2 player() {
		// Host.running is keyed by class name; get(...) yields null when no player service is
		// running, so this throws if nothing plays.
		return (PlayerService2) Host.running.get(PlayerService2.class.getName()).get();
	}

	boolean playing() {
		// The service's MediaPlayer is private and is read by reflection.
		return ((MediaPlayer) ReflectionHelpers.getField(player(), "mediaPlayer")).isPlaying();
	}

	/** Taps a button of the player's notification. */
	void tapNotification(int id) throws Exception {
		Notification n = shadowOf(player()).getLastForegroundNotification();
		FrameLayout parent = new FrameLayout(app);
		// Inflates the notification's RemoteViews into a throwaway parent, so its buttons exist as
		// real views that can be clicked.
		View v = n.contentView.apply(app, parent);
		v.findViewById(id).performClick();
		Host.runServices();
	}

	@Test
	public void sleepPagePlaysTheChosenContentForTwentyMinutes() throws Exception {
		start();
		assertEquals("晚安电台", text(R.id.home_sleep_play_content_title));
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();

		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER));
		assertEquals("睡前故事", text(R.id.home_sleep_play_name));
		// The dial shows whole minutes: 1200 default seconds / 60 = "20".
		assertEquals("20", text(R.id.home_sleep_play_time_value));
		// More than 19 × 60 = 1140 seconds, leaving room for time spent before the check.
		assertTrue(PlayerService2.PlayerState.totalSeconds > 19 * 60);
		Notification n = shadowOf(player()).getLastForegroundNotification();
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("晚安电台 - 睡前故事", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
	}

	/** The user drags the play-time dial's handle round to the angle (0 at three o'clock, clockwise). */
	void dragDialTo(int degrees) {
		RoundProgressBar dial = main.findViewById(R.id.home_sleep_round_progressbar);
		// Half the drawable's width less the drag offset puts every touch on the ring the handle
		// moves along.
		float radius = dial.getDrawable().getBounds().width() / 2f
				- main.getResources().getDimensionPixelSize(R.dimen.round_progress_bar_drag_offset);
		// The current angle is shifted by 90 degrees so the start and the target are measured in
		// the same frame.
		int from = dial.getAngle() - 90;
		// Six events: i = 0 is DOWN at the start, i = 1..4 are MOVEs in quarter steps, and i = 5
		// is UP at the target because min(5, 4) = 4. From −90 to 43 the angles are −90, −56.75,
		// −23.5, 9.75, 43, 43.
		for (int i = 0; i <= 5; i++) {
			double a = Math.toRadians(from + (degrees - from) * Math.min(i, 4) / 4.0);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Screen y grows downward, so a positive angle turns clockwise from three o'clock;
			// event times go up in 20 ms steps.
			dial.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, dial.getWidth() / 2f
					+ radius * (float) Math.cos(a), dial.getHeight() / 2f + radius * (float) Math.sin(a), 0));
		}
	}

	@Test
	public void theSleepTimerStopsPlaybackAfterTheDraggedMinutes() throws Exception {
		start();
		dragDialTo(43);
		assertEquals("12", text(R.id.home_sleep_play_time_value));
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();
		// Between 660 and 720 seconds: twelve minutes minus whatever has elapsed since the click.
		assertTrue(PlayerService2.PlayerState.totalSeconds > 11 * 60 && PlayerService2.PlayerState.totalSeconds <= 12 * 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertFalse(PlayerService2.PlayerState.isStopped);
		// After 11 of the 12 minutes the dial shows the remaining "1".
		assertEquals("1", text(R.id.home_sleep_play_time_value));

		// One more minute plus 2 seconds passes the timer's end; Host.reap then removes the
		// stopped service so its absence can be checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(2));
		Host.reap();
		assertTrue(PlayerService2.PlayerState.isStopped);
		assertFalse(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER));
		assertFalse(Host.running.containsKey(PlayerService2.class.getName()));
		// Once the service ends, the page falls back to the default play time and shows the chosen
		// content's title again.
		assertEquals("20", text(R.id.home_sleep_play_time_value));
		assertEquals("晚安电台", text(R.id.home_sleep_play_name));
	}

	@Test
	public void pauseResumeNextAndStopFromThePageAndTheNotification() throws Exception {
		// Chosen earlier: the morning news, a play list of two parts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SLEEP_CONTENT_CHOOSE", "0101").commit();
		start();
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();
		assertEquals("早间新闻 第一段", text(R.id.home_sleep_play_name));

		// The notification's play button toggles: the first tap pauses, the second resumes.
		tapNotification(R.id.notification_play);
		assertTrue(PlayerService2.PlayerState.isPaused);
		assertFalse(playing());
		tapNotification(R.id.notification_play);
		assertFalse(PlayerService2.PlayerState.isPaused);
		assertTrue(playing());

		tapNotification(R.id.notification_next);
		assertEquals("早间新闻 第二段", text(R.id.home_sleep_play_name));
		// With a list of two parts, the page's next button after the second part comes back to the
		// first.
		main.findViewById(R.id.home_sleep_next).performClick();
		Host.runServices();
		assertEquals("早间新闻 第一段", text(R.id.home_sleep_play_name));

		// The page's play button also toggles pause and resume while a play runs.
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();
		assertTrue(PlayerService2.PlayerState.isPaused);
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();
		assertTrue(playing());

		tapNotification(R.id.notification_stop);
		assertTrue(PlayerService2.PlayerState.isStopped);
		assertFalse(Host.running.containsKey(PlayerService2.class.getName()));
		// After a stop the name line shows the content's title instead of the part.
		assertEquals("早间新闻", text(R.id.home_sleep_play_name));
	}

	@Test
	public void onMobileDataThePageAsksOncePerDay() throws Exception {
		start();
		// Mobile data is switched on only after start(), so just this play is asked about.
		Device.useMobileData();
		main.findViewById(R.id.home_sleep_play).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.network_mobile_ask), shadowOf(ask).getMessage().toString());
		// The negative answer starts nothing, so the player never becomes the owner.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.runServices();
		assertFalse(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER));

		main.findViewById(R.id.home_sleep_play).performClick();
		// The neutral answer starts the play.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.runServices();
		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER));
		main.findViewById(R.id.home_sleep_stop).performClick();
		Host.runServices();

		// Clearing the recorded dialogs means a non-null latest dialog could only come from the
		// next click.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();
		// No new question: the earlier answer still holds that day, and the play starts at once.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER));
	}
}
