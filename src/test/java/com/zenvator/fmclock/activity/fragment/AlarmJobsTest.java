/*
 * Drives the alarm features of the clock app end to end under Robolectric: the wake page list, the
 * alarm editor, ring picking and recording, switching and deleting alarms, and the bedtime
 * reminder. Each test starts from a server that Host prepares and resets. It either stores alarms
 * directly through AlarmDao or walks the UI from a launch that passes through the splash into
 * MainActivity. It then checks the shown rows, the database rows and the alarms left in the shadow
 * AlarmManager. Helpers compute expected trigger times from the current clock and the default time
 * zone, so the assertions hold on whatever day the suite runs.
 */
package com.zenvator.fmclock.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.ContentJobsTest;
import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.RecordForFriendActivity3_8;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.player.PlayerService;
import com.zenvator.fmclock.receiver.SleepAlarmReciver;
import com.zenvator.fmclock.util.audio.RecordFileIndex;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

import fmhost.Host;
import fmserver.FmServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The alarm jobs on the wake page: list, add and edit, switch and delete, rings, recordings, bedtime reminder. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	/**
	 * The action of the alarm that starts an alarm's play. CACHE is the other action armed per
	 * alarm, always expected 30 minutes before the matching RUN. armed() matches scheduled alarms
	 * against either one.
	 */
	static final String RUN = "com.zenvator.fmclock.action.ALARM_RUN";
	static final String CACHE = "com.zenvator.fmclock.action.ALARM_CACHE";
	/**
	 * Millisecond units. WEEK is 7 × 24 × 60 minutes = 604,800,000 ms, the repeat interval
	 * expected for weekly alarms and bedtime reminders.
	 */
	static final long MINUTE = 60 * 1000L;
	static final long WEEK = 7 * 24 * 60 * MINUTE;

	/**
	 * The handle Host.prepare returns. It is reset before every test, so rings stored on it by one
	 * test do not show up in the next.
	 */
	FmServer server;
	Application app;
	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		WakeFragment.guideHidden = true;
	}

	@After
	public void tearDown() throws Exception {
		Host.stopAll();
		// What the app left running in the background finishes in this test, not the next.
		Host.settle();
	}

	// ---- the host: the launcher, services and alarms as Android runs them

	void idle() {
		// Runs the tasks already due on the paused main looper without moving its clock. Delayed
		// tasks need idleFor, which several tests call explicitly.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's start: the splash hands on to MainActivity. */
	MainActivity launch() throws Exception {
		return launch(Host.launcher());
	}

	/**
	 * The splash consumes the launch intent, and Host returns the intent it started for
	 * MainActivity. setup() takes MainActivity through create, start and resume. The looper is
	 * drained before Host.runServices, so work posted during creation has run by the time started
	 * services are processed.
	 */
	MainActivity launch(Intent launch) throws Exception {
		Host.splash(launch);
		Intent next = Host.nextActivity(MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		Host.runServices();
		return main;
	}

	/** The alarms armed for an alarm row and action, by trigger time. */
	List<ShadowAlarmManager.ScheduledAlarm> armed(int rowId, String action) {
		List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (action.equals(i.getAction()) && i.getDataString().startsWith("id://" + rowId + "_")) {
				result.add(s);
			}
		}
		result.sort((a, b) -> Long.compare(a.getTriggerAtMs(), b.getTriggerAtMs()));
		return result;
	}

	// ---- the user's steps

	void click(MainActivity main, int id) {
		// Each click drains the main looper afterwards, so any fragment change or view update the
		// click posts is visible to the next assertion.
		main.findViewById(id).performClick();
		idle();
	}

	/** Closes the first-run guide that covers the wake page. */
	void closeGuide(MainActivity main) {
		click(main, R.id.horitzonal_scroll_show_close);
	}

	AlarmSettingsFragment editor(MainActivity main) {
		// Returns null when the container is empty, which the add test uses to check that saving
		// closed the editor. The cast fails if a different fragment type occupies the container.
		return (AlarmSettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_other_fragment_container);
	}

	void setTime(MainActivity main, int hour, int minute) {
		TimePicker picker = (TimePicker) main.findViewById(R.id.alarm_settings_time_picker);
		// The picker values are set without idling; they are only read when save clicks OK.
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	void save(MainActivity main) throws Exception {
		click(main, R.id.alarm_settings_title_ok);
		Host.runServices();
	}

	ListView alarmList(MainActivity main) {
		// A ListView creates its child rows only during layout, so the list is measured and laid
		// out at a fixed 1080×1920 before getChildAt is used. The call repeats on every use so the
		// rows reflect the adapter's current data.
		ListView list = (ListView) main.findViewById(R.id.home_alarms_lv_6_8);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The weekdays a row's repeat line lights (in #68E8FF; the others are white). */
	String litDays(View row) {
		// Day labels sit at even indexes with one separator between them, as in 一 二 三, so the loop
		// steps by two. A label counts as lit when any colour span over it is 0xFF68E8FF. For
		// repeat 31 the result is 一二三四五.
		Spanned days = (Spanned) ((TextView) row.findViewById(R.id.alarms_item_day_tv)).getText();
		StringBuilder lit = new StringBuilder();
		for (int i = 0; i < days.length(); i += 2) {
			for (ForegroundColorSpan span : days.getSpans(i, i + 1, ForegroundColorSpan.class)) {
				if (span.getForegroundColor() == 0xFF68E8FF) {
					lit.append(days.charAt(i));
				}
			}
		}
		return lit.toString();
	}

	static String hhmm(long time) {
		// Formats in the JVM default time zone, so expectations follow the TimeZone.setDefault in
		// the clocks-forward test.
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/** The next time at hour:minute on a weekday (Calendar.MONDAY...), after now. */
	static long next(int dayOfWeek, int hour, int minute) {
		// Starts from today at the given time and walks forward one day at a time until the
		// weekday matches and the time is not before now. On a Wednesday, next(MONDAY, 6, 30)
		// advances five days. On a Monday at 07:00, that day's 06:30 has passed, so it advances
		// seven days. Adding by DAY_OF_YEAR keeps the wall-clock hour across an offset change.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek || c.getTimeInMillis() < System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c.getTimeInMillis();
	}

	/** Calendar's day of week some days from today. */
	static int dayAfter(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** The repeat bit of a Calendar day of week: Monday 1 ... Sunday 64. */
	static int bit(int dayOfWeek) {
		// (dayOfWeek + 5) % 7 maps Calendar.MONDAY (2) to 0 and Calendar.SUNDAY (1) to 6. So
		// Monday is 1, Saturday 32 and Sunday 64. The values in the tests follow from this: 31 is
		// Monday to Friday, 127 every day, 2 Tuesday only.
		return 1 << ((dayOfWeek + 5) % 7);
	}

	/** An alarm as the editor stores it: its row and its play settings. */
	AlarmItem storeAlarm(long time, int repeatDays, String contentId) {
		// createTime from nanoTime serves as a unique key: the row is read back by it to learn the
		// rowId the database assigned. The content row is built from the saved item, so it carries
		// that rowId. Tests read armed alarms right after this returns, without any launch.
		AlarmItem item = new AlarmItem();
		item.name = "";
		item.contentId = contentId;
		item.time = time;
		item.duration = 20 * MINUTE;
		item.repeatDays = repeatDays;
		item.createTime = System.nanoTime();
		item.lastModifiedTime = item.createTime;
		item.enabled = true;
		AlarmDao.insertAlarm(app, item);
		AlarmItem saved = AlarmDao.getAlarm(app, item.createTime);
		AlarmContentControl.insert(app, AlarmContent.fromAlarmItem(saved, app));
		return saved;
	}

	/** The device can locate itself (its position is in 北京). */
	void cities() throws Exception {
		// Only the network provider is enabled. The wake page's city line is then expected to read
		// 北京.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * The body and its Content-Type are sent only when a body is given. The whole reply is read as
	 * UTF-8. HttpURLConnection throws from getInputStream on an error status, so a failed request
	 * fails the test instead of returning text.
	 */
	static String http(String method, String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	// ---- the wake page

	@Test
	public void wakePageListsAlarmsTheNextOneAndTheCity() throws Exception {
		cities();
		// A Monday 06:30 alarm repeating on weekdays (31), then a Saturday 09:00 alarm repeating
		// every day (127), with content ids 0302 and 0101.
		storeAlarm(next(Calendar.MONDAY, 6, 30), 31, "0302");
		AlarmItem shared = storeAlarm(next(Calendar.SATURDAY, 9, 0), 127, "0101");
		// Extra details are attached to the daily alarm's row. extra3 is the text the row is
		// expected to show as its content line, and the row shows the shared count asserted below.
		AlarmExtraDetail detail = new AlarmExtraDetail();
		detail.alarmId = shared.rowId;
		detail.extra3 = "周末懒觉";
		detail.extra5 = "10002";
		detail.extra6 = "1_10001,1_10003";
		detail.extra7 = "r";
		AlarmExtraDetailControl.insert(app, detail);

		MainActivity main = launch();

		assertEquals("北京", text(main, R.id.home_wake_city_tv));
		ListView list = alarmList(main);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("06:30", text(first, R.id.alarms_item_time_tv));
		// All seven labels are present, joined by non-breaking spaces, and litDays shows that only
		// Monday to Friday are coloured. The every-day alarm shows 每天 instead of a day line.
		assertEquals("一 二 三 四 五 六 日", text(first, R.id.alarms_item_day_tv).replace('\u00a0', ' '));
		assertEquals("一二三四五", litDays(first));
		assertEquals("早安新闻", text(first, R.id.alarms_item_content_tv));
		assertEquals(View.GONE, first.findViewById(R.id.alarms_item_shared_number).getVisibility());
		View second = list.getChildAt(1);
		assertEquals("09:00", text(second, R.id.alarms_item_time_tv));
		assertEquals("每天", text(second, R.id.alarms_item_day_tv));
		assertEquals("周末懒觉", text(second, R.id.alarms_item_content_tv));
		assertEquals("2人", text(second, R.id.alarms_item_shared_number));
		assertTrue(second.findViewById(R.id.alarms_item_shared_img_2).getVisibility() == View.VISIBLE);
		// The next alarm: whichever of the two comes first from now on.
		long weekdayNext = Long.MAX_VALUE;
		long dailyNext = Long.MAX_VALUE;
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so the loop visits each weekday once. The
		// weekday alarm only counts Monday to Friday, matching repeat 31.
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
				weekdayNext = Math.min(weekdayNext, next(day, 6, 30));
			}
			dailyNext = Math.min(dailyNext, next(day, 9, 0));
		}
		assertEquals(hhmm(Math.min(weekdayNext, dailyNext)), text(main, R.id.home_cur_alarm_time));
		// The header's content title follows whichever alarm is sooner, so the same comparison
		// picks the expected title.
		assertEquals(weekdayNext < dailyNext ? "早安新闻" : "周末懒觉", text(main, R.id.home_cur_alarm_content));
	}

	// ---- add and edit an alarm

	@Test
	public void addedAlarmIsStoredAndArmedThenEdited() throws Exception {
		MainActivity main = launch();
		closeGuide(main);

		// A new alarm opens the editor with the defaults asserted below: every day (127), 20
		// minutes, content 0302.
		click(main, R.id.home_wake_add_new_alarm);
		assertNotNull(editor(main));
		setTime(main, 6, 45);
		// One click on this switcher stores info 4 with on = 0, while info 1 keeps on = 1.
		click(main, R.id.alarm_setting_panel_weather_switcher);
		save(main);

		List<AlarmItem> alarms = AlarmDao.getAllAlarms(app);
		assertEquals(1, alarms.size());
		AlarmItem alarm = alarms.get(0);
		assertEquals("06:45", hhmm(alarm.time));
		assertEquals(127, alarm.repeatDays);
		assertEquals(20 * MINUTE, alarm.duration);
		assertEquals("0302", alarm.contentId);
		assertTrue(alarm.enabled);
		AlarmContent content = AlarmContentControl.findByAlarmId(app, alarm.rowId);
		assertEquals("0", content.findInfo("4").get("on"));
		assertEquals("1", content.findInfo("1").get("on"));
		// A repeating alarm arms one RUN and one CACHE alarm per repeat day, so seven of each for
		// 127.
		assertEquals(7, armed(alarm.rowId, RUN).size());
		assertEquals(7, armed(alarm.rowId, CACHE).size());
		assertNull(editor(main));
		assertEquals("06:45", text(alarmList(main).getChildAt(0), R.id.alarms_item_time_tv));
		// The tip after a new alarm: content is fetched on Wi-Fi only.
		assertTrue(main.findViewById(R.id.tip_layout_after_saving_alarm).isShown());
		click(main, R.id.tips_for_alarm_setting_btn_i_got_it);

		// Edit: tap the row's time, take Saturday and Sunday out, move it to 07:10.
		alarmList(main).getChildAt(0).findViewById(R.id.alarms_item_time_tv).performClick();
		idle();
		// Children 5 and 6 of the weekday row are the Saturday and Sunday toggles. Clicking both
		// leaves 127 − 32 − 64 = 31.
		ViewGroup days = editor(main).weekdaysLayout;
		days.getChildAt(5).performClick();
		days.getChildAt(6).performClick();
		setTime(main, 7, 10);
		save(main);

		alarms = AlarmDao.getAllAlarms(app);
		assertEquals(1, alarms.size());
		assertEquals(alarm.rowId, alarms.get(0).rowId);
		assertEquals("07:10", hhmm(alarms.get(0).time));
		assertEquals(31, alarms.get(0).repeatDays);
		// The alarms of the two removed days are cancelled, so five runs remain. The run whose
		// data ends in _1 must fire at the next Monday 07:10, which shows rearming used the new
		// time.
		List<ShadowAlarmManager.ScheduledAlarm> runs = armed(alarm.rowId, RUN);
		assertEquals(5, runs.size());
		assertEquals(next(Calendar.MONDAY, 7, 10), armed(alarm.rowId, RUN).stream()
				.filter(s -> shadowOf(s.operation).getSavedIntent().getDataString().equals("id://" + alarm.rowId + "_1"))
				.findFirst().get().getTriggerAtMs());
		assertEquals("07:10", text(alarmList(main).getChildAt(0), R.id.alarms_item_time_tv));
	}

	// ---- pick and preview a ringtone

	/** The ring tiles of the board's first page. */
	GridView ringPage(AlarmSettingsFragment editor) {
		// The board is laid out with a bounded height of up to 1500 so its grid gets real child
		// tiles. The first GridView found depth-first is the first page, and it is laid out again
		// so its children exist for tap.
		View board = editor.ringBoard;
		board.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST));
		board.layout(0, 0, 1080, board.getMeasuredHeight());
		GridView grid = find(board, GridView.class);
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 1080, grid.getMeasuredHeight());
		return grid;
	}

	/**
	 * Searches depth-first in pre-order. It returns root itself when it matches, otherwise the
	 * first match among the children in index order, or null.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	void tap(GridView grid, int position) {
		// performItemClick goes through the grid's item click listener with that position's
		// adapter id, as a touch on the tile would.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		idle();
	}

	/** The ring board's tab of a ring type (0 rings, 1 recordings, 2 fun). */
	void tab(AlarmSettingsFragment editor, int type) {
		// Only even child indexes are examined as tabs. A tab is identified by the ring type
		// stored under position_tag, and an unknown type fails the test.
		for (int i = 0; i < editor.ringTypeContent.getChildCount(); i += 2) {
			View tab = editor.ringTypeContent.getChildAt(i);
			if (Integer.valueOf(type).equals(tab.getTag(R.id.position_tag))) {
				tab.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no tab " + type);
	}

	Intent lastStarted(String action) {
		// Walks Host.started from the end, so the most recent start with that action wins. Returns
		// null when no start had the action.
		for (int i = Host.started.size() - 1; i >= 0; i--) {
			if (action.equals(Host.started.get(i).getAction())) {
				return Host.started.get(i);
			}
		}
		return null;
	}

	PlayerService preview() {
		// Looks the service up by class name in Host.running. This throws when the service is not
		// running, so the check after stopping first tests containsKey.
		return (PlayerService) Host.running.get(PlayerService.class.getName()).get();
	}

	@Test
	public void ringBoardPreviewsTheTappedRingAndTheAlarmKeepsIt() throws Exception {
		MainActivity main = launch();
		closeGuide(main);
		click(main, R.id.home_wake_add_new_alarm);
		AlarmSettingsFragment editor = editor(main);
		click(main, R.id.alarm_settings_ring_selector);

		// Tile 2 of the ring page plays rings/3.mp3. After switching to the fun tab, tile 4 plays
		// fun_rings/5.mp3.
		tap(ringPage(editor), 2);
		// The looper clock advances one second before services are processed, so main-thread tasks
		// delayed within that second have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.runServices();
		Intent start = lastStarted("com.zenvator.fmclock.action.PLAYER_START");
		assertEquals("[assets://rings/3.mp3]", start.getStringArrayListExtra("EXTRA_PLAY_LIST").toString());
		assertEquals(PlayerService.PlayState.STARTED, preview().getPlayState());

		tab(editor, 2);
		tap(ringPage(editor), 4);
		Host.runServices();
		start = lastStarted("com.zenvator.fmclock.action.PLAYER_START");
		assertEquals("[assets://fun_rings/5.mp3]", start.getStringArrayListExtra("EXTRA_PLAY_LIST").toString());
		assertEquals(PlayerService.PlayState.STARTED, preview().getPlayState());
		// After the pick, the editor's ring selector must show the same title as the board's
		// header.
		String title = ((TextView) main.findViewById(R.id.alarm_setting_hide_rington_select_area)).getText().toString();
		assertEquals(title, text(main, R.id.alarm_settings_ring_selector));

		// Closing the board sends PLAYER_STOP, after which the preview service is either gone or
		// no longer STARTED.
		click(main, R.id.alarm_setting_hide_rington_select_area);
		Host.runServices();
		assertNotNull(lastStarted("com.zenvator.fmclock.action.PLAYER_STOP"));
		assertFalse(Host.running.containsKey(PlayerService.class.getName())
				&& preview().getPlayState() == PlayerService.PlayState.STARTED);

		save(main);
		// The saved alarm keeps the last ring picked, the fun ring, not the first one previewed.
		assertEquals(100004, AlarmDao.getAllAlarms(app).get(0).ringtone);
	}

	// ---- record an own ring, fetch the rings friends recorded

	static final String OWN_OPENID = "android-" + Host.ANDROID_ID;

	/** A friend's phone sends a ring recorded for a user (as RecordForFriendActivity3_8 does). */
	static void friendRecordsRing(String forOpenid, String bgm) throws Exception {
		// Builds a multipart/form-data body by hand. Each field is a part with its own
		// Content-Disposition, the audio part carries the fixed bytes ID3-friend-voice, and the
		// final boundary ends with --. ISO-8859-1 turns each character into one byte. The server
		// must answer ok.
		String boundary = "----friend";
		StringBuilder b = new StringBuilder();
		String[][] fields = { { "friendid", "android-friend" }, { "ringtime", "12" }, { "openid", "openid=" + forOpenid },
				{ "backgroundring ", bgm } };
		for (String[] f : fields) {
			b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
					.append("\"\r\n\r\n").append(f[1]).append("\r\n");
		}
		b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"r.mp3\"\r\n")
				.append("Content-Type: audio/mpeg\r\n\r\n").append("ID3-friend-voice").append("\r\n--").append(boundary)
				.append("--\r\n");
		assertEquals("ok", http("POST", "http://radio.example/servlet/RingServlet", "multipart/form-data; boundary=" + boundary,
				b.toString().getBytes(StandardCharsets.ISO_8859_1)));
	}

	RingRecordFragment recorder(MainActivity main) {
		return (RingRecordFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_other_fragment_container);
	}

	@Test
	public void ringRecorderFetchesFriendsRingsAndRecordsAnOwnOne() throws Exception {
		// A ring from a friend, with background 3, is waiting on the server before the app starts.
		friendRecordsRing(OWN_OPENID, "3");
		MainActivity main = launch();
		closeGuide(main);
		click(main, R.id.home_wake_add_new_alarm);
		click(main, R.id.alarm_settings_ring_selector);
		tab(editor(main), 1);
		click(main, R.id.alarm_setting_rington_board_record);
		RingRecordFragment recorder = recorder(main);
		assertNotNull(recorder);
		// Settling lets the recorder's background work finish before the friend-ring banner is
		// checked.
		Host.settle();

		// The friend's ring is announced, then fetched when tapped; the server then lists it no more.
		assertTrue(main.findViewById(R.id.show_downable_ringtone_number_ll).isShown());
		assertTrue(text(main, R.id.show_downable_ringtone_number_tv).contains("1条好友铃声"));
		click(main, R.id.show_downable_ringtone_number_tv);
		Host.settle();
		// The fetched file's name ends in .ff.bgm3.mp3, carrying the background 3 the friend sent,
		// and its contents are exactly the uploaded bytes.
		File[] rings = RingRecordFragment.getRecordDir(app).listFiles();
		assertEquals(1, rings.length);
		assertTrue(rings[0].getName(), rings[0].getName().endsWith(".ff.bgm3.mp3"));
		assertEquals("ID3-friend-voice", new String(Files.readAllBytes(rings[0].toPath()), StandardCharsets.ISO_8859_1));
		assertEquals("[]", http("GET", "http://radio.example/friend_ring.jsp?openid=" + OWN_OPENID, null, null));

		// An own recording: the microphone starts and stops it, save keeps it.
		click(main, R.id.open_recording_3_8);
		click(main, R.id.record_mic_3_8);
		// The looper clock moves three seconds between the two mic clicks that start and stop the
		// recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(main, R.id.record_mic_3_8);
		click(main, R.id.save_recorded_ring_3_8);
		RecordFileIndex.loadRecords(app);
		// There are two records: the fetched friend ring and the own recording.
		assertEquals(2, RecordFileIndex.getRecordCount());

		// Pick the own recording as the alarm's ring.
		ListView list = (ListView) main.findViewById(R.id.ring_record_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, 1920);
		// The order of the record index is not fixed by the test. If record 0 is the friend's (its
		// path contains .ff.), the own recording is at 1, otherwise at 0.
		int own = RecordFileIndex.getRecordPath(0).contains(".ff.") ? 1 : 0;
		View item = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View select = list.getChildAt(i).findViewById(R.id.ring_record_list_select);
			// Each row's select view carries its record index under position_tag, and the row
			// whose index equals own is the one clicked.
			if (select != null && Integer.valueOf(own).equals(select.getTag(R.id.position_tag))) {
				item = select;
			}
		}
		item.performClick();
		click(main, R.id.ring_record_ok);
		// Confirming the pick returns the shared container to the same editor fragment.
		assertTrue(editor(main) == main.getSupportFragmentManager().findFragmentById(R.id.main_other_fragment_container));
		save(main);
		// An own recording is stored as the alarm's ringtone as 1000 plus its record id.
		assertEquals(1000 + RecordFileIndex.getRecordIdAt(own), AlarmDao.getAllAlarms(app).get(0).ringtone);
	}

	// ---- record a voice for a friend

	@Test
	public void recordLinkRecordsAVoiceAndSendsItForTheFriend() throws Exception {
		// A record link carrying the friend's openid, opened from outside and aimed at
		// LaunchActivity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio.example/intro/record.jsp?openid=android-friend42"))
				.setClassName(app, LaunchActivity.class.getName());
		launch(link);
		// After the launch, Host also holds the intent started for RecordForFriendActivity3_8, and
		// the activity is built from it.
		RecordForFriendActivity3_8 recorder = Robolectric
				.buildActivity(RecordForFriendActivity3_8.class, Host.nextActivity(RecordForFriendActivity3_8.class)).setup().get();
		idle();

		recorder.findViewById(R.id.rff_record_mic_3_8).performClick();
		// Real time passes between the mic clicks through Thread.sleep, which moving the looper
		// clock would not provide.
		Thread.sleep(300);
		recorder.findViewById(R.id.rff_record_mic_3_8).performClick();
		Host.settle();
		// The jazz background reaches the server as backgroundring 2.
		recorder.findViewById(R.id.rff_bgm_jazz).performClick();
		idle();
		recorder.findViewById(R.id.rff_save_recorded_ring_3_8).performClick();
		Host.settle();
		// The looper clock moves three seconds after the upload so delayed main-thread work, up to
		// finishing the activity, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertTrue(recorder.isFinishing());
		// The server lists exactly one ring for the friend. Its rpath is fetched, and the audio
		// must begin with RIFF, the WAV file header.
		JSONArray rings = new JSONArray(http("GET", "http://radio.example/friend_ring.jsp?openid=android-friend42", null, null));
		assertEquals(1, rings.length());
		assertEquals("2", rings.getJSONObject(0).getString("backgroundring"));
		String audio = http("GET", rings.getJSONObject(0).getString("rpath"), null, null);
		assertTrue(audio.startsWith("RIFF"));
	}

	// ---- the bedtime reminder

	List<ShadowAlarmManager.ScheduledAlarm> bedtimeAlarms() {
		// Bedtime reminders are told apart from other scheduled alarms by their target component,
		// SleepAlarmReciver.
		List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(SleepAlarmReciver.class.getName())) {
				result.add(s);
			}
		}
		return result;
	}

	@Test
	public void bedtimeReminderIsArmedForEachNightAndPostsItsNotification() throws Exception {
		MainActivity main = launch();
		closeGuide(main);
		// The swipe brings up the sleep page, which the fragment check below confirms.
		Host.swipe(main, 900, 100);
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof SleepFragment);

		click(main, R.id.home_sleep_open_sleep_alarm);
		((WheelView4Sleep) main.findViewById(R.id.alarm_before_sleep_wheel_hour)).setCurrentItem(22, false);
		((WheelView4Sleep) main.findViewById(R.id.alarm_before_sleep_wheel_minute)).setCurrentItem(45, false);
		click(main, R.id.alarm_before_sleep_alarm_switcher);
		click(main, R.id.alarm_before_sleep_filter_view);
		Host.runServices();

		// One weekly reminder for each of the next seven nights at 22:45.
		List<ShadowAlarmManager.ScheduledAlarm> nights = bedtimeAlarms();
		assertEquals(7, nights.size());
		Set<Integer> days = new HashSet<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm s : nights) {
			assertEquals("22:45", hhmm(s.getTriggerAtMs()));
			assertEquals(WEEK, s.getIntervalMs());
			// Each trigger lies strictly within the coming week, and the set of weekdays must
			// reach seven, so no night is doubled or skipped.
			assertTrue(s.getTriggerAtMs() > System.currentTimeMillis() && s.getTriggerAtMs() < System.currentTimeMillis() + WEEK);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(s.getTriggerAtMs());
			days.add(c.get(Calendar.DAY_OF_WEEK));
		}
		assertEquals(7, days.size());

		// The reminder goes off: a notification with the app's reminder sound, opening the app.
		Intent reminder = shadowOf(nights.get(0).operation).getSavedIntent();
		new SleepAlarmReciver().onReceive(app, reminder);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The sound URI is built from a raw resource id, and the next assertion ties that id to
		// R.raw.notice.
		Notification n = shadowOf(nm).getNotification(SleepAlarmReciver.notificationId);
		assertEquals("android.resource://com.zenvator.fmclock/" + 0x7f060002, n.sound.toString());
		assertEquals(R.raw.notice, 0x7f060002);
		assertEquals("该睡觉啦，早睡早起身体好", shadowOf(n).getContentText().toString());
		assertEquals(LaunchActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The same reminder is not posted twice on one day.
		nm.cancelAll();
		new SleepAlarmReciver().onReceive(app, reminder);
		// A second receive on the same day posts nothing after the first notification was cleared.
		assertNull(shadowOf(nm).getNotification(SleepAlarmReciver.notificationId));
	}

	// ---- the rules of arming an alarm

	@Test
	public void oneTimeAlarmArmsItsTimeRepeatingOneEachDayAndTheCacheComes30MinutesBefore() throws Exception {
		// Rounds now down to the whole minute, then adds two hours. At 10:17:42 this gives
		// 12:17:00, well clear of now and of the 30-minute cache lead.
		long soon = (System.currentTimeMillis() / MINUTE + 120) * MINUTE;
		AlarmItem once = storeAlarm(soon, 0, "0302");
		List<ShadowAlarmManager.ScheduledAlarm> run = armed(once.rowId, RUN);
		List<ShadowAlarmManager.ScheduledAlarm> cache = armed(once.rowId, CACHE);
		assertEquals(1, run.size());
		assertEquals(soon, run.get(0).getTriggerAtMs());
		// A one-time alarm is armed once, with interval 0.
		assertEquals(0, run.get(0).getIntervalMs());
		assertEquals(soon - 30 * MINUTE, cache.get(0).getTriggerAtMs());

		// A one-time alarm whose time has passed is not armed.
		AlarmItem past = storeAlarm(System.currentTimeMillis() - 60 * MINUTE, 0, "0302");
		assertTrue(armed(past.rowId, RUN).isEmpty());
		assertTrue(armed(past.rowId, CACHE).isEmpty());

		// Two weekdays (the day after tomorrow and two days later) at 06:00: each one's next 06:00,
		// weekly, each with its cache.
		int[] days = { dayAfter(2), dayAfter(4) };
		// Days two and four ahead are never today, so next() lands exactly on them and days[0]
		// always sorts first. The bits combine with OR, so Thursday and Saturday give 8 | 32 = 40.
		AlarmItem twice = storeAlarm(next(days[0], 6, 0), bit(days[0]) | bit(days[1]), "0302");
		run = armed(twice.rowId, RUN);
		cache = armed(twice.rowId, CACHE);
		assertEquals(2, run.size());
		assertEquals(next(days[0], 6, 0), run.get(0).getTriggerAtMs());
		assertEquals(next(days[1], 6, 0), run.get(1).getTriggerAtMs());
		assertEquals(WEEK, run.get(0).getIntervalMs());
		// The cache list is sorted the same way, so each cache pairs by index with its run.
		assertEquals(run.get(0).getTriggerAtMs() - 30 * MINUTE, cache.get(0).getTriggerAtMs());
		assertEquals(run.get(1).getTriggerAtMs() - 30 * MINUTE, cache.get(1).getTriggerAtMs());

		// The next alarm is the earliest of those armed.
		long[] when = new long[1];
		assertEquals(once.rowId, AlarmDao.findNextAlarm(AlarmDao.getAllAlarms(app), when).rowId);
		assertEquals(soon, when[0]);
	}

	/** A zone where it is 21:00 now and the clocks go forward an hour at 02:00 tonight. */
	static TimeZone eveningBeforeClocksGoForward() {
		long day = 24 * 60 * MINUTE;
		long now = System.currentTimeMillis();
		// The offset that makes local time exactly 21:00 now, folded into −12h to +12h. If now is
		// 15:30 UTC, then 21:00 − 15:30 = 5:30; plus 12h is 17:30; mod 24h stays 17:30; minus 12h
		// gives +5:30.
		int offset = (int) (Math.floorMod(21 * 60 * MINUTE - now + day / 2, day) - day / 2);
		// Tomorrow's date is read in that raw offset, 24 hours after 21:00 local, which always
		// falls on the next calendar day.
		Calendar tomorrow = Calendar.getInstance(new SimpleTimeZone(offset, "evening"));
		tomorrow.setTimeInMillis(now + day);
		int month = tomorrow.get(Calendar.MONTH);
		// A day-of-week of 0 makes each rule an exact day of month. Daylight time starts tomorrow
		// at 02:00 local and ends on the 1st six months later, with SimpleTimeZone's default
		// one-hour saving.
		return new SimpleTimeZone(offset, "evening", month, tomorrow.get(Calendar.DAY_OF_MONTH), 0, 2 * 60 * 60 * 1000,
				(month + 6) % 12, 1, 0, 2 * 60 * 60 * 1000);
	}

	@Test
	public void alarmSetTheEveningBeforeTheClocksGoForwardIsArmedAtItsWallClockTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide, so the finally block restores it for the tests that
		// follow.
		TimeZone.setDefault(eveningBeforeClocksGoForward());
		try {
			MainActivity main = launch();
			closeGuide(main);
			click(main, R.id.home_wake_add_new_alarm);
			setTime(main, 7, 0);
			save(main);

			List<ShadowAlarmManager.ScheduledAlarm> runs = armed(AlarmDao.getAllAlarms(app).get(0).rowId, RUN);
			// Seven weekly runs are expected, each at 07:00 local, including the morning right
			// after the clocks go forward.
			assertEquals(7, runs.size());
			for (ShadowAlarmManager.ScheduledAlarm s : runs) {
				assertEquals("07:00", hhmm(s.getTriggerAtMs()));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// ---- switch an alarm off and on, delete it

	@Test
	public void switchingAnAlarmCancelsAndRearmsItAndDeletingRemovesIt() throws Exception {
		// Repeat 2 is Tuesday only.
		AlarmItem alarm = storeAlarm(next(Calendar.TUESDAY, 8, 0), 2, "0302");
		MainActivity main = launch();
		closeGuide(main);

		// Switching off stores enabled false and cancels both RUN and CACHE, and the header falls
		// back to 暂无闹钟.
		alarmList(main).getChildAt(0).findViewById(R.id.alarms_item_switcher).performClick();
		Host.runServices();
		assertFalse(AlarmDao.getAlarm(app, alarm.createTime).enabled);
		assertTrue(armed(alarm.rowId, RUN).isEmpty());
		assertTrue(armed(alarm.rowId, CACHE).isEmpty());
		assertEquals("暂无闹钟", text(main, R.id.home_cur_alarm_time));

		alarmList(main).getChildAt(0).findViewById(R.id.alarms_item_switcher).performClick();
		Host.runServices();
		assertTrue(AlarmDao.getAlarm(app, alarm.createTime).enabled);
		// Switching on rearms the alarm at the next Tuesday 08:00.
		assertEquals(next(Calendar.TUESDAY, 8, 0), armed(alarm.rowId, RUN).get(0).getTriggerAtMs());
		assertEquals("08:00", text(main, R.id.home_cur_alarm_time));

		// Delete asks for confirmation. The positive button removes the row, its content and its
		// alarms, and the empty-list area then shows.
		alarmList(main).getChildAt(0).findViewById(R.id.wake_listview_del_holder).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One second of looper time lets delayed deletion steps run before services are processed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.runServices();
		assertTrue(AlarmDao.getAllAlarms(app).isEmpty());
		assertNull(AlarmContentControl.findByAlarmId(app, alarm.rowId));
		assertTrue(armed(alarm.rowId, RUN).isEmpty());
		assertTrue(main.findViewById(R.id.home_no_alarms_area).isShown());
	}

	@Test
	@Config(shadows = ContentJobsTest.ShadowSdkSandboxActivityAuthority.class)
	public void alarmWhoseContentIsGoneOpensThePickerOnTheDefaultContent() throws Exception {
		// Content id 9999 is not one the editor can name, so it shows the prompt to pick content.
		storeAlarm(next(Calendar.TUESDAY, 8, 0), 2, "9999");
		MainActivity main = launch();
		closeGuide(main);
		alarmList(main).getChildAt(0).findViewById(R.id.alarms_item_time_tv).performClick();
		idle();
		assertEquals(app.getString(R.string.alarm_setting_set_play_content), text(main, R.id.alarm_settings_select_content));

		click(main, R.id.alarm_settings_select);
		// The picker is started for a result. Backing out of it returns the default 0302 as the
		// selected id.
		PlayContentActivity53 picker = ContentJobsTest.startPicker(shadowOf(main).getNextStartedActivityForResult().intent).get();
		picker.findViewById(R.id.play_list_back_iv).performClick();
		assertEquals("0302", shadowOf(picker).getResultIntent().getStringExtra(PlayContentActivity53.selectedIdKey));
	}
}
