/*
 * Drives, under Robolectric, the content jobs reached from the sleep page. These are choosing
 * sleep content in the tabbed picker, previewing it, caching it offline and commenting on it. They
 * also include building and editing local play lists, the listen-on-the-way screen, background
 * sync and member content. Each test starts with a reset host server plus the fresh-state and
 * device setup from SleepJobsTest, and Host.stopAll runs after it. Most tests go through
 * openPicker and then replay the picker's result into the main screen with receiveResult. The
 * helpers lay lists out at a phone's size and flatten the visible texts into a '|'-joined string,
 * so whole rows can be compared at once.
 */
package com.zenvator.fmclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.SleepJobsTest;
import com.zenvator.fmclock.activity.fragment.SleepJobsTest.Device;
import com.zenvator.fmclock.activity.fragment.SleepJobsTest.Fresh;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildFeteActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.alarm.AlarmUseRecord;
import com.zenvator.fmclock.db.alarm.AlarmUseRecordDao;
import com.zenvator.fmclock.db.launchbgi.LaunchBgi;
import com.zenvator.fmclock.db.launchbgi.LaunchBgiDb;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecord;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecordDao;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.AppConfig;

import fmhost.Host;
import fmserver.FmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The Config annotation installs the sandbox-authority shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentJobsTest.ShadowSdkSandboxActivityAuthority.class)
public class ContentJobsTest {

	/**
	 * The content picker's tabs run in a LocalActivityManager, which starts them through
	 * ActivityThread; that asks whether an intent is a sandboxed SDK's activity, which
	 * Robolectric's package manager can't answer. No app activity is one.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		/**
		 * Answers false for every intent, so ActivityThread goes on to start the picker's tab
		 * activities as ordinary ones.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The phone's music library (MediaStore audio): the songs the user keeps on the phone. */
	public static class MusicLibrary extends ContentProvider {
		/**
		 * Three songs, each given as an id and a title; the title also names the song's file.
		 */
		static final String[][] SONGS = { { "1", "月光奏鸣曲" }, { "2", "摇篮曲" }, { "3", "小夜曲" } };

		/**
		 * Each song's file is <title>.mp3 in the public Music directory.
		 */
		static File file(String title) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), title + ".mp3");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, projection, selection and order. It returns the same three rows each
		 * time, with _ID, TITLE and DATA columns, where DATA is the song file's absolute path.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor songs = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA });
			for (String[] song : SONGS) {
				songs.addRow(new Object[] { song[0], song[1], file(song[1]).getAbsolutePath() });
			}
			return songs;
		}

		/**
		 * The library is read-only: getType, insert, delete and update change nothing and report
		 * nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		/**
		 * Writes each song's file as the three bytes of an ID3 tag header, creating the folder
		 * first. It then registers the provider under the MediaStore authority, so the app's
		 * MediaStore queries reach it. The tests call it before opening the picker.
		 */
		static void install() throws Exception {
			for (String[] song : SONGS) {
				File f = file(song[1]);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), new byte[] { 'I', 'D', '3' });
			}
			Robolectric.setupContentProvider(MusicLibrary.class, MediaStore.AUTHORITY);
		}
	}

	FmServer server;
	Application app;
	/**
	 * The sleep page, the intent it started the picker with, and the picker's controller and
	 * activity; every pick() refills the last three.
	 */
	MainActivity main;
	Intent pickIntent;
	ActivityController<PlayContentActivity53> pickerController;
	PlayContentActivity53 picker;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		Fresh.reset();
		Device.setUp();
	}

	@After
	public void tearDown() {
		Host.stopAll();
	}

	/** The app from its start, the sleep page, and its content picker opened by a tap. */
	void openPicker() throws Exception {
		SleepJobsTest.launch();
		main = SleepJobsTest.openSleepPage();
		pick();
	}

	/** Taps the sleep page's content area, which opens the picker. */
	void pick() throws Exception {
		main.findViewById(R.id.home_sleep_play_content_area).performClick();
		// The picker is started for a result, and its intent is kept so that result can be fed
		// back to the main screen later.
		pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		pickerController = startPicker(pickIntent);
		picker = pickerController.get();
	}

	/** The picker that a screen started for its result, set up and its tabs loaded. */
	public static ActivityController<PlayContentActivity53> startPicker(Intent pickIntent) throws Exception {
		ActivityController<PlayContentActivity53> controller = Robolectric.buildActivity(PlayContentActivity53.class, pickIntent).setup();
		// Two seconds of looper time and a host settle let the picker's tabs start and load their
		// lists before a test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.settle();
		return controller;
	}

	/**
	 * Backs out of the picker, takes its controller through destroy, then runs the services that
	 * leaving started.
	 */
	void leavePicker() throws Exception {
		picker.findViewById(R.id.play_list_back_iv).performClick();
		pickerController.pause().stop().destroy();
		Host.runServices();
	}

	/** The row at a list position, as the list lays it out on a phone's screen. */
	static View row(ListView list, int position) {
		// Measures at exactly 1080 wide and at most 4000 high, then lays out, so the list creates
		// a row for every position that fits. getChildAt is offset by the first visible position;
		// for example, position 2 with the first visible at 0 is child 2.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of a list's rows, as it shows them. */
	static String rows(ListView list) {
		// The layout pass makes the rows exist before their texts are collected from the whole
		// list.
		row(list, 0);
		return texts(list);
	}

	/**
	 * Walks the view tree depth first and appends each visible TextView's text followed by '|';
	 * EditTexts and Buttons count, as they are TextViews too. A view that is not VISIBLE adds
	 * nothing, and neither do its children. For example, a row with visible texts A and B gives
	 * "A|B|".
	 */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The Student tab's group at a position, opened into its list of contents. */
	PlayContentChildStudentActivity openGroup(int position) {
		// The open Student tab is read through its static instance.
		PlayContentChildStudentActivity tab = PlayContentChildStudentActivity.instance;
		ListView groups = (ListView) tab.findViewById(R.id.play_list_level2_children_news);
		// performItemClick needs the row view; the one-second idle afterwards lets the opened
		// group's contents load.
		groups.performItemClick(row(groups, position), position, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return tab;
	}

	@Test
	public void choosesSleepContentFromTheServersCatalog() throws Exception {
		openPicker();
		// The sleep page must ask the picker with PERIOD 2.
		assertEquals(2, pickIntent.getIntExtra("PERIOD", 0));
		PlayContentChildFeteActivity fete = PlayContentChildFeteActivity.instance;
		ListView radio = (ListView) fete.findViewById(R.id.play_list_level2_children_news);
		assertEquals("助眠", ((TextView) fete.findViewById(R.id.news_morning_tv)).getText().toString());
		View rain = row(radio, 1);
		assertEquals("白噪音", ((TextView) rain.findViewById(R.id.child_item_body)).getText().toString());

		// Clicking the row selects its content. Backing out finishes the picker with the selected
		// id 0907, and the main screen must show that content's title and save the id as
		// SLEEP_CONTENT_CHOOSE.
		rain.performClick();
		picker.findViewById(R.id.play_list_back_iv).performClick();
		ShadowActivity shown = shadowOf(picker);
		assertTrue(picker.isFinishing());
		assertEquals("0907", shown.getResultIntent().getStringExtra(PlayContentActivity53.selectedIdKey));
		shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, shown.getResultIntent());

		assertEquals("白噪音", ((TextView) main.findViewById(R.id.home_sleep_play_content_title)).getText().toString());
		assertEquals("0907", PreferenceManager.getDefaultSharedPreferences(app).getString("SLEEP_CONTENT_CHOOSE", null));
	}

	@Test
	public void previewPlaysTheContentsPlayListAndLeavingStopsIt() throws Exception {
		openPicker();
		PlayContentChildFeteActivity fete = PlayContentChildFeteActivity.instance;
		View rain = row((ListView) fete.findViewById(R.id.play_list_level2_children_news), 1);
		rain.performClick();
		// The row is looked up again after the selection click, and its play icon starts the
		// preview.
		row((ListView) fete.findViewById(R.id.play_list_level2_children_news), 1)
				.findViewById(R.id.child_item_image_play).performClick();
		// The preview must run under the DEFAULT owner with the first track's title and must not
		// be stopped.
		Host.runServices();
		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT));
		assertEquals("雨声", PlayerService2.PlayerState.currentTitle);
		assertFalse(PlayerService2.PlayerState.isStopped);

		// Back goes through onKeyDown, then the controller is destroyed and the services run. The
		// preview must now be stopped and no longer owned by DEFAULT.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isFinishing());
		pickerController.pause().stop().destroy();
		Host.runServices();
		assertTrue(PlayerService2.PlayerState.isStopped);
		assertFalse(PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT));
	}

	@Test
	public void offlineDownloadFetchesThePlayListThenEachEntry() throws Exception {
		openPicker();
		PlayContentChildStudentActivity tab = openGroup(0);
		assertTrue(texts(tab.getWindow().getDecorView()).contains("晚安电台|"));
		// Cache mode is switched on, the third content's option is ticked and OK is pressed. The
		// two service runs are meant to let the download fetch the play list first and then its
		// entry.
		tab.findViewById(R.id.sub_content_add_cache_opt).performClick();
		ListView contents = (ListView) tab.findViewById(R.id.sub_content_body_list_view);
		row(contents, 2).findViewById(R.id.sub_content_item_opt).performClick();
		tab.findViewById(R.id.sub_content_opt_ok).performClick();
		Host.runServices();
		Host.runServices();

		// The picked content, cid 0907, must have its play list and first entry downloaded while
		// its neighbour's play list is absent. Only the picked row must show the cached mark.
		assertNotNull(SimpleDownloader.getDownloadedFile(app, "http://radio.example/playlist.jsp?cid=0907"));
		assertNotNull(SimpleDownloader.getDownloadedFile(app, "http://radio.example/upload/0907/rain1.mp3"));
		assertNull(SimpleDownloader.getDownloadedFile(app, "http://radio.example/playlist.jsp?cid=0906"));
		View rain = row(contents, 2);
		assertEquals("白噪音", ((TextView) rain.findViewById(R.id.sub_content_item_name)).getText().toString());
		assertEquals(View.VISIBLE, rain.findViewById(R.id.sub_content_already_cached).getVisibility());
		assertEquals(View.GONE, row(contents, 1).findViewById(R.id.sub_content_already_cached).getVisibility());
	}

	@Test
	public void aCommentIsSentAndTheStaffsReplyShows() throws Exception {
		openPicker();
		PlayContentChildStudentActivity tab = openGroup(0);
		tab.findViewById(R.id.sub_content_write_comment).performClick();
		Intent write = shadowOf(tab).getNextStartedActivityForResult().intent;
		// The write-comment screen must be given the group's cid 06.
		assertEquals("06", write.getStringExtra("cid"));
		ActivityController<ContentCommentActivity> c = Robolectric.buildActivity(ContentCommentActivity.class, write).setup();
		((EditText) c.get().findViewById(R.id.publish_comment_edittext)).setText("故事很好听");
		c.get().findViewById(R.id.publish_comment_btn).performClick();
		Host.settle();
		assertTrue(c.get().isFinishing());
		assertEquals(app.getString(R.string.content_comment_send_suc), ShadowToast.getTextOfLatestToast());
		// The comment screen's result is fed back to the tab, which must then list the new
		// comment.
		shadowOf(tab).receiveResult(write, Activity.RESULT_OK, null);
		ListView comments = (ListView) tab.findViewById(R.id.sub_content_body_comment_list_view);
		String shown = rows(comments);
		assertTrue(shown, shown.contains("故事很好听|"));

		// A quarter of a minute later the user opens the picker again: it asks for replies, and
		// the reply shows with the comment the next time the comments are loaded.
		ReflectionHelpers.setField(CommentCache.getInstance(), "lastFetchTime", 0L);
		// The picker is left and reopened twice. The first reopening is due to ask for replies,
		// and the reply must show with the comment once the comments load after the second.
		leavePicker();
		assertTrue(tab.isDestroyed()); // the picker's embedded tabs end with it
		pick();
		leavePicker();
		pick();
		comments = (ListView) openGroup(0).findViewById(R.id.sub_content_body_comment_list_view);
		shown = rows(comments);
		assertTrue(shown, shown.contains("故事很好听|"));
		assertTrue(shown, shown.contains("起床20分|感谢您的评论，我们会继续努力！|"));
	}

	/** The Loc ("my") tab's local music entry, opened into the user's play lists. */
	PlayContentChildLocActivity openLocalMusic() {
		// The Loc tab's first entry must be the local music one; clicking it and idling a second
		// opens the user's play lists.
		PlayContentChildLocActivity tab = PlayContentChildLocActivity.instance;
		ListView entries = (ListView) tab.findViewById(R.id.play_list_level2_children_news);
		assertEquals("本地音乐", ((TextView) row(entries, 0).findViewById(R.id.child_item_title)).getText().toString());
		entries.performItemClick(row(entries, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return tab;
	}

	/** Makes a play list of the library's songs at the given positions in PlayListEditActivity. */
	void makePlayList(PlayContentChildLocActivity tab, String name, int... songs) throws Exception {
		// The add button starts PlayListEditActivity for a result from the picker, the tab's host,
		// so the intent is read from the picker's shadow.
		tab.findViewById(R.id.sub_content_add_play_list).performClick();
		Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
		PlayListEditActivity editor = Robolectric.buildActivity(PlayListEditActivity.class, edit).setup().get();
		Host.settle();
		ListView library = (ListView) editor.findViewById(R.id.play_list_musics);
		// Each given library position is clicked to select that song. OK then asks for a name in a
		// dialog, and its positive button must save the list and finish the editor.
		for (int i : songs) {
			library.performItemClick(row(library, i), i, 0);
		}
		editor.findViewById(R.id.play_list_ok).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.inputed_play_list_name)).setText(name);
		ask.findViewById(R.id.input_play_list_name_positive_button).performClick();
		assertTrue(editor.isFinishing());
		// The editor's result code and intent are handed back to the picker.
		shadowOf(picker).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void aPlayListOfLocalMusicIsMadeAndPlaysAsSleepContent() throws Exception {
		MusicLibrary.install();
		openPicker();
		PlayContentChildLocActivity tab = openLocalMusic();
		// Positions 1 and 2 choose the library's second and third songs, so the list starts with
		// the second song, which must be the first one played.
		makePlayList(tab, "晚安歌单", 1, 2);
		ListView lists = (ListView) tab.findViewById(R.id.sub_content_body_list_view);
		View mine = row(lists, 0);
		assertEquals("晚安歌单", ((TextView) mine.findViewById(R.id.sub_content_item_name)).getText().toString());

		// Clicking the name selects the list, and the list is laid out again. The tab's back and
		// then the picker's back return the choice to the main screen.
		mine.findViewById(R.id.sub_content_item_name).performClick();
		row(lists, 0);
		tab.findViewById(R.id.sub_content_back).performClick();
		picker.findViewById(R.id.play_list_back_iv).performClick();
		shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("晚安歌单", ((TextView) main.findViewById(R.id.home_sleep_play_content_title)).getText().toString());

		// Play must start the service under the PLAYER owner with the list's first song, whose
		// subtitle is its file URI.
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();
		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER));
		assertEquals("摇篮曲", PlayerService2.PlayerState.currentTitle);
		assertEquals(Uri.fromFile(MusicLibrary.file("摇篮曲")).toString(), PlayerService2.PlayerState.currentSubtitle);
	}

	@Test
	public void editingALocalPlayListRemovesASongButNotTheLastOne() throws Exception {
		MusicLibrary.install();
		openPicker();
		PlayContentChildLocActivity tab = openLocalMusic();
		// Songs 0 and 2 make up the list. Edit mode then opens it in LocalMusicSeletedActivity
		// through the first row's option button.
		makePlayList(tab, "午睡", 0, 2);
		tab.findViewById(R.id.sub_content_edit_opt).performClick();
		ListView lists = (ListView) tab.findViewById(R.id.sub_content_body_list_view);
		row(lists, 0).findViewById(R.id.sub_content_item_opt).performClick();
		Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
		ActivityController<LocalMusicSeletedActivity> c = Robolectric.buildActivity(LocalMusicSeletedActivity.class, open).setup();
		LocalMusicSeletedActivity songs = c.get();
		ListView list = (ListView) songs.findViewById(R.id.local_music_list_view);
		assertEquals("午睡|", texts(songs.findViewById(R.id.song_list_name)));
		assertEquals("月光奏鸣曲|小夜曲|", rows(list));

		// Two deletes are tried on the first row. The first removes a song; the second must leave
		// the last song in place.
		for (int i = 0; i < 2; i++) {
			list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.voice_list_dialog_menu_del).performClick();
		}
		assertEquals("小夜曲|", rows(list));
		// The list's content record holds a file URL. The file read from that path must no longer
		// name the removed song but must still name the kept one.
		String id = open.getStringExtra("EXTRA_PLAY_LIST_CONTENT_ID");
		String saved = new String(Files.readAllBytes(new File(Uri.parse(ContentDao.findFirst(app, id).url).getPath()).toPath()), "UTF-8");
		assertFalse(saved, saved.contains("月光奏鸣曲"));
		assertTrue(saved, saved.contains("小夜曲"));
	}

	/** "Listen on your way", opened from the sleep page's left navigator. */
	ListenUrTravelActivity openOnTheWay() throws Exception {
		// Launches the app, opens the sleep page, shows its left navigator and taps the first
		// start-play entry, which must start ListenUrTravelActivity. The screen is then built from
		// that started intent.
		SleepJobsTest.launch();
		main = SleepJobsTest.openSleepPage();
		main.findViewById(R.id.home_sleep_show_navi).performClick();
		Host.settle();
		main.findViewById(R.id.nav_start_play1).performClick();
		Host.settle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ListenUrTravelActivity.class.getName(), open.getComponent().getClassName());
		ListenUrTravelActivity way = Robolectric.buildActivity(ListenUrTravelActivity.class, open).setup().get();
		Host.settle();
		return way;
	}

	@Test
	public void listenOnTheWayPlaysTheServersListOneItemAtATime() throws Exception {
		ListenUrTravelActivity way = openOnTheWay();
		ListView list = (ListView) way.findViewById(R.id.listen_ur_travel_content_listview);
		// Three items, each shown as a title, a subtitle and a time.
		assertEquals("上班路上|路况早知道|5:00|今日头条|通勤新闻|7:00|轻松一路|车载音乐|10:00|", rows(list));

		// Play must run the list's first item under the ON_THE_WAY owner, with the item's audio
		// URL as the subtitle.
		way.findViewById(R.id.listen_ur_travel_play).performClick();
		Host.runServices();
		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY));
		assertEquals("上班路上", PlayerService2.PlayerState.currentTitle);
		assertEquals("http://radio.example/upload/audio/way_traffic.mp3", PlayerService2.PlayerState.currentSubtitle);

		// Seeking to the middle of the track.
		View scroller = way.findViewById(R.id.listen_ur_travel_progess_scroller);
		// The touch lands in the middle of the track, which spans the width less 52 dp and starts
		// 26 dp in. For example, at width 320 and density 1 the track is 268, so x is 134 + 26 =
		// 160.
		int width = way.getResources().getDisplayMetrics().widthPixels;
		int offset = (int) (26 * way.getResources().getDisplayMetrics().density);
		int track = width - (int) (52 * way.getResources().getDisplayMetrics().density + 0.5f);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, track / 2 + offset, 10, 0);
		way.onTouch(scroller, up);
		// After a 400 ms wall-clock wait and a service run, the player's position must be within
		// MEDIA_DURATION_MS / 50, which is 2% of the duration, of half the duration.
		Thread.sleep(400);
		Host.runServices();
		MediaPlayer player = ReflectionHelpers.getField(Host.running.get(PlayerService2.class.getName()).get(), "mediaPlayer");
		assertEquals(Host.MEDIA_DURATION_MS / 2, player.getCurrentPosition(), Host.MEDIA_DURATION_MS / 50);

		// One item at a time: the next button plays the next item; the end of an item ends play.
		way.findViewById(R.id.listen_ur_travel_forward).performClick();
		Host.runServices();
		assertEquals("今日头条", PlayerService2.PlayerState.currentTitle);
		// Idling a second past the item's length ends it. With play-all off, nothing follows:
		// ON_THE_WAY no longer owns the player and play is stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.MEDIA_DURATION_MS + 1000));
		Host.reap();
		assertFalse(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY));
		assertTrue(PlayerService2.PlayerState.isStopped);
	}

	@Test
	public void playAllGoesOnToTheNextItemAndTheListIsKeptForTheDay() throws Exception {
		ListenUrTravelActivity way = openOnTheWay();
		// The play-all switch must be saved as true under ON_THE_WAYPLAY_ONE_BY_ONE.
		way.findViewById(R.id.listen_ur_travel_content_if_play_all).performClick();
		assertTrue(app.getSharedPreferences("ON_THE_WAYPLAY_ONE_BY_ONE", 0).getBoolean("ON_THE_WAYPLAY_ONE_BY_ONE", false));
		Thread.sleep(400);
		way.findViewById(R.id.listen_ur_travel_play).performClick();
		Host.runServices();
		assertEquals("上班路上", PlayerService2.PlayerState.currentTitle);
		// With play-all on, the end of the first item must go on to the second, still under the
		// ON_THE_WAY owner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.MEDIA_DURATION_MS + 1000));
		assertEquals("今日头条", PlayerService2.PlayerState.currentTitle);
		assertTrue(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY));

		// Offline the same day, the screen shows the list it got this morning.
		Host.stopAll();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The screen is built with no intent while the active network is null, and it must still
		// list the same first item.
		ListenUrTravelActivity again = Robolectric.buildActivity(ListenUrTravelActivity.class).setup().get();
		Host.settle();
		assertTrue(rows((ListView) again.findViewById(R.id.listen_ur_travel_content_listview)).startsWith("上班路上|路况早知道|"));
	}

	@Test
	public void withoutANetworkTheWayListSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the list's only texts must be the two no-network strings,
		// and play must start nothing under ON_THE_WAY.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListenUrTravelActivity way = Robolectric.buildActivity(ListenUrTravelActivity.class).setup().get();
		Host.settle();
		assertEquals(app.getString(R.string.on_the_way_net_ungeilivable1) + "|" + app.getString(R.string.on_the_way_net_ungeilivable2) + "|",
				rows((ListView) way.findViewById(R.id.listen_ur_travel_content_listview)));
		way.findViewById(R.id.listen_ur_travel_play).performClick();
		Host.runServices();
		assertFalse(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY));
	}

	@Test
	public void backgroundSyncSendsRecordsAndFetchesCatalogAndLaunchImages() throws Exception {
		// Yesterday the phone played a bedtime story and an alarm rang.
		long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
		PlayContentRecord played = new PlayContentRecord();
		played.createTime = yesterday;
		played.name = "睡前故事";
		played.type = "body";
		played.url = "http://radio.example/upload/0906/story1.mp3";
		played.tag = "story";
		AppDatabaseHelper.getInstance(app).getWritableDatabase().insert(PlayContentRecord.tableName, null, played.toContentValues());
		AlarmUseRecord rang = new AlarmUseRecord();
		rang.setPlayTime = 20;
		rang.beginTime = yesterday;
		rang.endTime = yesterday + 60000;
		rang.clockId = "0302";
		rang.clockName = "早安新闻";
		rang.shareClock = 0;
		AlarmUseRecordDao.insert(app, rang);

		// The launch must fetch the catalog text into the config preferences and send the server
		// one tag batch whose first tag is story. It must also clear both kinds of records from
		// before today.
		SleepJobsTest.launch();
		assertTrue(app.getSharedPreferences(AppConfig.configPathKey, 0).getString("PLAY_CONTENT_RADIO_TEXT", "").contains("早间新闻"));
		assertEquals(1, server.syncedTags.size());
		assertEquals("story", server.syncedTags.get(0).getJSONArray("tags").getJSONObject(0).getString("tag"));
		assertNull(new PlayContentRecordDao().queryBeforeToday(app));
		assertTrue(AlarmUseRecordDao.queryAll(app).isEmpty());

		// The wake page checks for launch images; the next start shows the server's.
		assertNull(LaunchBgiDb.queryCurrent(app));
		// No image is current before the wake page is opened. Afterwards, the image keyed spring
		// must be stored with a non-empty file, and a fresh LaunchActivity must show it as a
		// bitmap.
		main = SleepJobsTest.openSleepPage();
		LaunchBgi image = LaunchBgiDb.queryCurrent(app);
		assertEquals("spring", image.key);
		assertTrue(new File(image.location).length() > 0);
		LaunchActivity next = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		ImageView splash = (ImageView) next.findViewById(R.id.launch_iv);
		assertTrue(splash.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void customContentComesFromTheMembersCatalog() throws Exception {
		// The user is logged in to the custom-content (member) service.
		app.getSharedPreferences(AppConfig.configFileName, 0).edit().putString("USERNAME", "ann@example.com").commit();
		// With a USERNAME saved in the config file, the Loc tab's second entry must list the
		// member's own contents.
		openPicker();
		PlayContentChildLocActivity tab = PlayContentChildLocActivity.instance;
		ListView entries = (ListView) tab.findViewById(R.id.play_list_level2_children_news);
		entries.performItemClick(row(entries, 1), 1, 0);
		Host.settle();
		ListView menu = (ListView) tab.findViewById(R.id.sub_content_body_list_view);
		assertEquals("我的晨间音乐|我的睡前故事|", rows(menu));

		// Picking the second content sets the sleep title to it, and playing it must start its
		// track.
		row(menu, 1).findViewById(R.id.sub_content_item_name).performClick();
		row(menu, 1);
		tab.findViewById(R.id.sub_content_back).performClick();
		picker.findViewById(R.id.play_list_back_iv).performClick();
		shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("我的睡前故事", ((TextView) main.findViewById(R.id.home_sleep_play_content_title)).getText().toString());
		main.findViewById(R.id.home_sleep_play).performClick();
		Host.runServices();
		assertEquals("睡前故事", PlayerService2.PlayerState.currentTitle);
	}

	@Test
	public void anEmptyCommentIsNotSentAndADraftIsKept() throws Exception {
		Intent write = new Intent(app, ContentCommentActivity.class).putExtra("cid", "06");
		ActivityController<ContentCommentActivity> c = Robolectric.buildActivity(ContentCommentActivity.class, write).setup();
		// Sending an empty comment must show the cannot-be-empty toast and keep the screen open.
		c.get().findViewById(R.id.publish_comment_btn).performClick();
		Host.settle();
		assertEquals(app.getString(R.string.content_comment_can_not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(c.get().isFinishing());

		((EditText) c.get().findViewById(R.id.publish_comment_edittext)).setText("还没写完");
		// Cancelling with text typed keeps it as a draft, so a new comment screen built from the
		// same intent must open with that text.
		c.get().findViewById(R.id.cancel_comment_btn).performClick();
		ContentCommentActivity again = Robolectric.buildActivity(ContentCommentActivity.class, write).setup().get();
		assertEquals("还没写完", ((EditText) again.findViewById(R.id.publish_comment_edittext)).getText().toString());
	}
}
