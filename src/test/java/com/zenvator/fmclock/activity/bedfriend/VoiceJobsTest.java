package com.zenvator.fmclock.activity.bedfriend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.BroadMsgViewActivity;
import com.zenvator.fmclock.activity.HongBaoActivity;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.MeShareFromWhoAlarmActivity;
import com.zenvator.fmclock.activity.WhoShareToMeAlarmActivity;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendReceivedVoiceMessageFragment2;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendReceivedVoiceMessageFragment;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendSentVoiceMessageFragment;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.db.assistant.AssistantTodo;
import com.zenvator.fmclock.db.assistant.AssistantTodoDao;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.vocicemessage.VoiceMessage;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.util.cache.VoiceMessageCache;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;

import fmhost.Host;
import fmserver.FmServer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Voice messages, alarms shared with friends, notices, the assistant's
 * reminders and the red-packet share, each from the screen the app opens, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

	FmServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		forget(AppDatabaseHelper.class, "instance");
		forget(BuddyAvatarCache.class, "instance");
		forget(VoiceMessageCache.class, "instance");
		// The microphone: a 440 Hz tone, read at the pace a real one delivers it.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
				}
				try {
					Thread.sleep(size * 1000L / 16000);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	static void forget(Class<?> type, String field) throws Exception {
		set(type, field, null);
	}

	static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	static JSONObject call(String name, JSONObject parameter) throws Exception {
		return new JSONObject(HttpUtil.httpPostForm(ServerUrls.apiUrl,
				new JSONObject().put("interfaceName", name).put("parameter", parameter).toString()));
	}

	/** A new account on the server, as a device gets one. */
	static String account(String openid) throws Exception {
		return call("DeviceJoinAccount", new JSONObject().put("openid", openid)).getString("fmnumber");
	}

	/** a asks b, b accepts. */
	static void befriend(String a, String b) throws Exception {
		call("FriendOperate", new JSONObject().put("fmnumber", a).put("friend_fmnumber", b).put("operate_type", "2").put("remark", ""));
		call("FriendOperate", new JSONObject().put("fmnumber", b).put("friend_fmnumber", a).put("operate_type", "2").put("remark", ""));
	}

	/** Logged in as UserInfoSyncTask leaves it. */
	void logIn(String fmnumber) {
		for (String prefs : new String[] { "fm_configur", "bed_friend_user_info_file" }) {
			app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString("USERID", fmnumber)
					.putString("NICKNAME", "FM" + fmnumber).commit();
		}
	}

	/** A friend in the local buddy table, as the friends list stores him. */
	Buddy localFriend(String fmnumber) {
		return localBuddy(fmnumber, 2, "FM" + fmnumber);
	}

	/** A group in the local buddy table, as the friends list stores it (flag 3). */
	Buddy localGroup(String gid) {
		return localBuddy(gid, 3, "早起群");
	}

	Buddy localBuddy(String number, int flag, String name) {
		Buddy b = new Buddy();
		b.fmNumber = Integer.parseInt(number);
		b.nickName = name;
		b.avatar = "http://radio.example/upload/logo/" + number + ".png";
		b.minAvatar = "";
		b.remark = "";
		b.members = "";
		b.flag = flag;
		b.owner = Integer.parseInt(app.getSharedPreferences("fm_configur", 0).getString("USERID", "0"));
		b.time = System.currentTimeMillis();
		new BuddyDao().saveBuddy(app, b);
		return b;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends Activity> T open(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** What another user's phone sends to share an alarm (J20), as ShareAlarmSendRunnable builds it. */
	static JSONObject shareAlarm(String from, String to, String usertype, String time) throws Exception {
		JSONObject para = new JSONObject().put("start_ring", "ring1").put("repeat_cycle", "2,3,4,5,6")
				.put("time", time).put("alarmid", "uuid-" + from + "-" + time).put("end_ring_level", "1")
				.put("cid", "0302").put("content_switch", "1,1,1,1,0").put("playtime", "20").put("cname", "古典轻乐");
		return call("PushAlarmNotice", new JSONObject().put("openid", "android-" + from).put("system_type", "1")
				.put("protocol_version", "9")
				.put("users", new JSONArray().put(new JSONObject().put("userid", to).put("usertype", usertype)))
				.put("notice_type", "1").put("send_userid", from).put("notice_para", para).put("message_type", "0"));
	}

	/** The screen the activity started for a result, built as Android would. */
	<T extends Activity> T openForResult(Activity from, Class<T> type) {
		idle();
		started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no screen started", started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, started.intent).setup().get();
		idle();
		return screen;
	}

	ShadowActivity.IntentForResult started;

	/** Hands the finished screen's result back to the one that started it. */
	void returnResult(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/**
	 * Delivers an alarm's broadcast to the manifest receiver that the package manager resolves for
	 * it, as Android does when the alarm goes off (Robolectric's own broadcast drops the receiver
	 * filter's data scheme, so it would not match the alarm's id:// data).
	 */
	void ring(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(app, intent);
		}
		idle();
	}

	/** The grid item that shows the name. */
	static View child(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.main_grid_item_tv)).getText().toString().equals(name)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no " + name + " in the grid");
	}

	/** Records about half a second on the record screen and leaves it at the send step. */
	static void record(BedFriendRecordActivity rec) throws Exception {
		rec.findViewById(R.id.bfr_record_mic).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rec.findViewById(R.id.bfr_record_mic_stop).performClick();
		Host.settle();
	}

	/** What another user's phone uploads: a voice message to a friend (H11) or a group (H12). */
	static void sendVoice(String from, String to, byte[] audio) throws Exception {
		upload(ServerUrls.uploadFriendRingUrl, from, "friendfmnumber", to, audio);
	}

	static void sendGroupVoice(String from, String gid, byte[] audio) throws Exception {
		upload(ServerUrls.uploadGangRingUrl, from, "gid", gid, audio);
	}

	static void upload(String url, String from, String toPart, String to, byte[] audio) throws Exception {
		File f = File.createTempFile("voice", ".mp3");
		Files.write(f.toPath(), audio);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("rpath", new FileBody(f));
		entity.addPart("fmnumber", new StringBody(from));
		entity.addPart(toPart, new StringBody(to));
		entity.addPart("ringtime", new StringBody("7"));
		entity.addPart("playtime", new StringBody(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		String reply = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
		assertEquals("success", new JSONObject(reply).getString("status"));
	}

	/** A group made on the server by its creator, with the members. */
	static String group(String creator, String... members) throws Exception {
		return call("CreateGang", new JSONObject().put("gname", "早起群").put("creator", creator)
				.put("members", new JSONArray(members))).getString("gid");
	}

	/** The user's outbox rows. */
	List<S_VoiceMessage> sent(String fmnumber) {
		return new com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao().queryPage(app, 1, 20, Integer.parseInt(fmnumber));
	}

	static JSONArray records(String fmnumber, String list) throws Exception {
		JSONObject reply = call("GetAllRecordList", new JSONObject().put("fmnumber", fmnumber).put("operate_type", 1).put("currpage", 1));
		return new JSONObject(reply.getString("recordlist")).getJSONArray(list);
	}

	// A friend's details -> record -> send; the friend finds it on the server.
	@Test
	public void recordAndSendVoiceToFriend() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		logIn(me);
		Buddy b = localFriend(friend);
		Intent details = new Intent(app, BedFriendBuddyDetailsActivity.class).putExtra("BUDDY_INFO", b);
		BedFriendBuddyDetailsActivity detailsScreen = Robolectric.buildActivity(BedFriendBuddyDetailsActivity.class, details).setup().get();
		detailsScreen.findViewById(R.id.buddy_details_record).performClick();
		BedFriendRecordActivity rec = open(BedFriendRecordActivity.class);
		record(rec);
		rec.findViewById(R.id.bfr_record_next_step_frd).performClick();
		assertTrue(rec.isFinishing());
		Host.runServices();
		JSONArray got = records(friend, "friendRecordlist");
		assertEquals(1, got.length());
		assertEquals(me, got.getJSONObject(0).getString("fmnumber"));
		// The recording itself, as a WAV file.
		assertTrue(HttpUtil.httpGet(got.getJSONObject(0).getString("ringpath"), "ISO-8859-1").startsWith("RIFF"));
		assertEquals(1, sent(me).get(0).state);
	}

	// A voice to several at once: from the voice list, friends and a group are picked, a new
	// voice is recorded and uploaded once for all of them.
	@Test
	public void recordAndSendVoiceToFriendsAndGroup() throws Exception {
		String me = account("A");
		String friend = account("B");
		String member = account("C");
		befriend(me, friend);
		String gid = group(me, member);
		logIn(me);
		localFriend(friend);
		localGroup(gid);
		BedFriendVoiceMessageListActivity list = Robolectric.buildActivity(BedFriendVoiceMessageListActivity.class,
				new Intent(app, BedFriendVoiceMessageListActivity.class)).setup().get();
		list.findViewById(R.id.vocie_list_enter_buddy_list_tv).performClick();
		BedFriendShardCallVoiceToFriend pick = openForResult(list, BedFriendShardCallVoiceToFriend.class);
		child(pick.findViewById(R.id.show_call_friend_gv), "FM" + friend).performClick();
		child(pick.findViewById(R.id.show_call_friend_gv), "早起群").performClick();
		pick.findViewById(R.id.shard_ring_to_send_into_tv_group).performClick();
		BedFriendRecordActivity rec = openForResult(pick, BedFriendRecordActivity.class);
		record(rec);
		rec.findViewById(R.id.bfr_record_next_step_frd).performClick();
		Host.settle();
		assertEquals(app.getString(R.string.ring_record_find_others_made_it), ShadowToast.getTextOfLatestToast());
		returnResult(pick, rec);
		assertTrue(pick.isFinishing());
		assertEquals(me, records(friend, "friendRecordlist").getJSONObject(0).getString("fmnumber"));
		assertEquals(gid, records(member, "gangRecordlist").getJSONObject(0).getString("gid"));
		assertEquals(2, sent(me).size());
	}

	// The inbox, version 1 (Nav "Voices"): after an alarm asked for a check, the inbox fetches the
	// friend's message and the one to a group, shows them, downloads their audio and deletes them
	// on the server.
	@Test
	public void voiceInboxFetchesAndDeletesOnServer() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		byte[] audio = "RIFF-voice-of-B".getBytes();
		sendVoice(friend, me, audio);
		String gid = group(friend, me);
		byte[] groupAudio = "RIFF-voice-to-the-group".getBytes();
		sendGroupVoice(friend, gid, groupAudio);
		logIn(me);
		localFriend(friend);
		localGroup(gid);
		BedFriendVoiceMessageListActivity list = openInboxAfterAlarmCheck();
		Host.runServices();
		Host.settle();
		ListView rows = list.findViewById(R.id.voice_message_list_view);
		assertEquals(2, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		Set<String> fetched = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			VoiceMessage got = (VoiceMessage) rows.getAdapter().getItem(rows.getHeaderViewsCount() + i);
			String cached = VoiceMessageCache.getInstance(app).getVoicePath(app, got.path);
			fetched.add(new String(Files.readAllBytes(new File(cached).toPath())));
		}
		assertEquals(new HashSet<String>(Arrays.asList(new String(audio), new String(groupAudio))), fetched);
		assertEquals(0, records(me, "friendRecordlist").length());
		assertEquals(0, records(me, "gangRecordlist").length());
		// Playing it marks its row as the one playing.
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.voice_message_list_item_play_or_stop).performClick();
		idle();
		View playing = rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.voice_message_list_item_message_bgi);
		assertEquals(R.drawable.yy_bg_or, shadowOf(playing.getBackground()).getCreatedFromResId());
	}

	/** The version-1 inbox, opened after an alarm asked for a voice check. */
	BedFriendVoiceMessageListActivity openInboxAfterAlarmCheck() throws Exception {
		set(BedFriendReceivedVoiceMessageFragment.class, "lastSyncTime", 0L);
		BedFriendReceivedVoiceMessageFragment.setNeedCheckVoice(app);
		BedFriendVoiceMessageListActivity list = Robolectric.buildActivity(BedFriendVoiceMessageListActivity.class,
				new Intent(app, BedFriendVoiceMessageListActivity.class)).setup().get();
		Host.settle();
		return list;
	}

	// Rule: a message whose audio the server does not serve (yet) stays on the server for a later
	// fetch.
	@Test
	public void voiceWhoseAudioIsMissingStaysOnServer() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		sendVoice(friend, me, "RIFF-voice-of-B".getBytes());
		Field uploads = FmServer.class.getDeclaredField("uploads");
		uploads.setAccessible(true);
		((Map<?, ?>) uploads.get(server)).clear();
		logIn(me);
		localFriend(friend);
		BedFriendVoiceMessageListActivity list = openInboxAfterAlarmCheck();
		assertEquals(1, Host.runServices());
		Host.settle();
		assertEquals(1, records(me, "friendRecordlist").length());
		// Played from the list, it is fetched again, and still kept.
		ListView rows = list.findViewById(R.id.voice_message_list_view);
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.voice_message_list_item_play_or_stop).performClick();
		Host.settle();
		assertEquals(1, records(me, "friendRecordlist").length());
	}

	// Wake page "add shared alarm" -> pick a friend -> share; the friend's notice waits on
	// the server and the new alarm row is marked as shared.
	@Test
	public void shareAlarmWithFriend() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		logIn(me);
		localFriend(friend);
		// The catalog row of the default alarm content (0302), as the app's content sync keeps it.
		ContentInfo c = new ContentInfo();
		c.id = "0302";
		c.name = "古典轻乐";
		c.alarmUri = c.cacheUri = "http://radio.example/playlist.jsp?cid=0302";
		c.level = c.totalLevel = 1;
		ContentDao.insertOrReplace(app, c);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		idle();
		main.findViewById(R.id.horitzonal_scroll_show_close).performClick();
		main.findViewById(R.id.home_wake_add_shared_alarm).performClick();
		idle();
		main.findViewById(R.id.add_multi_alarm_clock_guide_page_next).performClick();
		BedFriendShareAlarmFlowActiviy pick = openForResult(main, BedFriendShareAlarmFlowActiviy.class);
		GridView grid = pick.findViewById(R.id.share_alarm_select_friend_gv);
		grid.getChildAt(0).performClick();
		pick.findViewById(R.id.share_alarm_select_friend_next).performClick();
		returnResult(main, pick);
		main.findViewById(R.id.alarm_setting_share_step_6_8_to_next).performClick();
		BedFriendShareAlarmFlowActiviy send = openForResult(main, BedFriendShareAlarmFlowActiviy.class);
		Host.settle();
		JSONArray notices = call("PullAlarmNotice", new JSONObject().put("fmnumber", friend)).getJSONArray("noticelist");
		assertEquals(1, notices.length());
		assertEquals(me, notices.getJSONObject(0).getString("send_userid"));
		assertEquals("07:30", notices.getJSONObject(0).getJSONObject("info").getString("time"));
		// Then the flow offers to record a voice for them too; the user is done.
		send.findViewById(R.id.select_vioce_edit_end_tv).performClick();
		returnResult(main, send);
		Host.runServices();
		idle();
		TextView people = main.findViewById(R.id.alarms_item_shared_number);
		assertEquals(View.VISIBLE, people.getVisibility());
		assertEquals("1人", people.getText().toString());
		// Also: the row's avatar opens with whom it was shared.
		main.findViewById(R.id.alarms_item_shared_img_1).performClick();
		MeShareFromWhoAlarmActivity whom = open(MeShareFromWhoAlarmActivity.class);
		GridView with = whom.findViewById(R.id.show_call_friend_gv);
		assertEquals("FM" + friend, ((TextView) with.getChildAt(0).findViewById(R.id.main_grid_item_tv)).getText().toString());
	}

	/** Opens the notices screen, lets it pull from the server, and returns its list. */
	ListView openNotices() throws Exception {
		BedFriendV9NotificationsActivity notices = Robolectric.buildActivity(BedFriendV9NotificationsActivity.class,
				new Intent(app, BedFriendV9NotificationsActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();
		return notices.findViewById(R.id.bed_friend_v9_pull_message_list_view);
	}

	// The friend's shared alarm is pulled on the notices screen, marked delivered, and
	// accepting it creates the local alarm.
	@Test
	public void receiveAndAcceptSharedAlarm() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		assertEquals("success", shareAlarm(friend, me, "1", "06:45").getString("status"));
		logIn(me);
		localFriend(friend);
		ListView list = openNotices();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, call("PullAlarmNotice", new JSONObject().put("fmnumber", me)).getJSONArray("noticelist").length());
		list.getChildAt(0).findViewById(R.id.pull_input_yes_bt).performClick();
		idle();
		List<AlarmItem> alarms = AlarmDao.getAllAlarms(app);
		assertEquals(1, alarms.size());
		assertEquals("06:45", new SimpleDateFormat("HH:mm").format(new Date(alarms.get(0).time)));
		assertEquals(31, alarms.get(0).repeatDays);
		AlarmExtraDetail from = AlarmExtraDetailControl.getByAlarmId(app, alarms.get(0).rowId);
		assertEquals(friend, from.extra5);
		assertEquals("r", from.extra7);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.text_show_ly).getVisibility());
	}

	// The row of an alarm a friend shared shows his avatar; it opens who shared it, where
	// the alarm can be switched off.
	@Test
	public void whoSharedAnAlarmWithMe() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		shareAlarm(friend, me, "1", "06:45");
		logIn(me);
		localFriend(friend);
		openNotices().getChildAt(0).findViewById(R.id.pull_input_yes_bt).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		idle();
		main.findViewById(R.id.horitzonal_scroll_show_close).performClick();
		main.findViewById(R.id.alarms_item_shared_img_1).performClick();
		WhoShareToMeAlarmActivity who = open(WhoShareToMeAlarmActivity.class);
		assertEquals("FM" + friend, ((TextView) who.findViewById(R.id.settings_alarm_name_tv)).getText().toString());
		who.findViewById(R.id.alarm_swatch_ico).performClick();
		assertFalse(AlarmDao.getAllAlarms(app).get(0).enabled);
	}

	// A sent voice message is relayed from the outbox to another friend, on a chosen day.
	@Test
	public void relaySentVoiceToAnotherFriend() throws Exception {
		String me = account("A");
		String first = account("B");
		String second = account("C");
		befriend(me, first);
		befriend(me, second);
		logIn(me);
		localFriend(first);
		localFriend(second);
		File voice = new File(app.getDir(BedFriendRecordActivity.friendSprsRecordDir, 0), "1.mp3");
		Files.write(voice.toPath(), "RIFF-my-voice".getBytes());
		S_VoiceMessage sent = new S_VoiceMessage();
		sent.sender = Integer.parseInt(me);
		sent.toFmId = Integer.parseInt(first);
		sent.type = 1;
		sent.state = 1;
		sent.path = voice.getAbsolutePath();
		sent.durationTime = 5;
		sent.receiveDate = sent.uploadTime = System.currentTimeMillis();
		new com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao().insert(app, sent);
		BedFriendVoiceMessageListActivity list = Robolectric.buildActivity(BedFriendVoiceMessageListActivity.class,
				new Intent(app, BedFriendVoiceMessageListActivity.class)).setup().get();
		list.findViewById(R.id.tv_guid2).performClick();
		Host.settle();
		ListView outbox = BedFriendSentVoiceMessageFragment.instance.getView().findViewById(R.id.voice_message_list_view);
		outbox.getChildAt(outbox.getHeaderViewsCount()).findViewById(R.id.voice_message_list_item_play_or_stop).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.voice_list_dialog_menu_relay).performClick();
		BedFriendShardCallVoiceToFriend pick = openForResult(list, BedFriendShardCallVoiceToFriend.class);
		child(pick.findViewById(R.id.show_call_friend_gv), "FM" + second).performClick();
		pick.findViewById(R.id.shard_ring_to_send_into_tv_rep).performClick();
		BedFriendRealyActivity when = openForResult(pick, BedFriendRealyActivity.class);
		when.findViewById(R.id.bfr_record_next_step_frd).performClick();
		Host.settle();
		assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		assertTrue(when.isFinishing());
		JSONArray got = records(second, "friendRecordlist");
		assertEquals(1, got.length());
		assertEquals(me, got.getJSONObject(0).getString("fmnumber"));
		assertEquals(0, records(first, "friendRecordlist").length());
		// The wheel was left on its first day, today: the relayed row is for today.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(Integer.parseInt(second), sent(me).get(0).toFmId);
		assertEquals(day.format(new Date()), day.format(new Date(sent(me).get(0).receiveDate)));
	}

	// A pushed broadcast (type 20000, opentype http) raises a notification that opens its
	// page.
	@Test
	public void pushedBroadcastOpensItsPage() throws Exception {
		String page = "http://radio.example/intro/share.html";
		JSONObject notice = new JSONObject().put("noticeid", "sys-1").put("notice_type", "0").put("userid", "0")
				.put("usertype", "1").put("send_userid", "0").put("description", "新版本上线")
				.put("opentype", "http").put("url", page);
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "").putExtra("custom_content", notice.toString()));
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(6697880);
		assertEquals("新版本上线", shadowOf(shown).getContentText().toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		BroadMsgViewActivity web = Robolectric.buildActivity(BroadMsgViewActivity.class, tap).setup().get();
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.broad_msg_to_web_view)).getLastLoadedUrl());
	}

	// The assistant records a reminder for tomorrow; it is stored and armed, and at its
	// time the alarm plays it over the lock screen.
	@Test
	public void assistantReminderIsStoredArmedAndPlayed() throws Exception {
		BedFriendAssistantTodoHistoryActivity history = Robolectric.buildActivity(BedFriendAssistantTodoHistoryActivity.class,
				new Intent(app, BedFriendAssistantTodoHistoryActivity.class)).setup().get();
		history.findViewById(R.id.add_voice_tv).performClick();
		BedFriendRecordActivity rec = open(BedFriendRecordActivity.class);
		record(rec);
		((WheelView) rec.findViewById(R.id.bfr_wheel_calendar)).setCurrentItem(1, false);
		rec.findViewById(R.id.bfr_record_next_step_asstodo).performClick();
		assertTrue(rec.isFinishing());
		BedFriendAssistantTodoHistoryActivity reminders = open(BedFriendAssistantTodoHistoryActivity.class);
		Host.settle();
		assertEquals(1, ((ListView) reminders.findViewById(R.id.bfr_todo_history_listview)).getAdapter().getCount());
		AssistantTodo todo = new AssistantTodoDao().queryActive(app);
		assertTrue(new File(todo.path).length() > 44);
		Cursor page = app.getContentResolver().query(Uri.parse("content://com.fmclock.assistodo/records/1"), null, null, null, null);
		assertEquals(1, page.getCount());
		page.close();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm armed = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (a.getTriggerAtMs() == todo.alarmTime) {
				armed = a;
			}
		}
		assertNotNull(armed);
		// Its time comes: the reminder plays over the lock screen and is spent.
		ring(armed);
		Host.runServices();
		BedFriendPlayerActivity player = open(BedFriendPlayerActivity.class);
		assertNull(new AssistantTodoDao().queryActive(app));
		player.findViewById(R.id.assistant_player_pause_or_stop).performClick();
		Host.runServices();
		open(BedFriendAssistantTodoHistoryActivity.class);
	}

	// The red-packet screen shares its page to WeChat through the share SDK.
	@Test
	public void redPacketIsShared() throws Exception {
		HongBaoActivity hongBao = Robolectric.buildActivity(HongBaoActivity.class, new Intent(app, HongBaoActivity.class)).setup().get();
		hongBao.findViewById(R.id.share_weixin_iv).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ServerUrls.redBagIntroUrl));
	}

	// The inbox, version 2 (from the profile): a group's message arrives in the inbox; deleting it
	// removes the row and its audio.
	@Test
	public void voiceInbox2ShowsGroupMessageAndDeletes() throws Exception {
		String me = account("A");
		String other = account("B");
		String gid = group(other, me);
		sendGroupVoice(other, gid, "RIFF-group".getBytes());
		logIn(me);
		localGroup(gid);
		set(BedFriendReceivedVoiceMessageFragment2.class, "lastSyncTime", 0L);
		BedFriendReceivedVoiceMessageFragment.setNeedCheckVoice(app);
		BedFriendVoiceMessageListActivity2 list = Robolectric.buildActivity(BedFriendVoiceMessageListActivity2.class,
				new Intent(app, BedFriendVoiceMessageListActivity2.class)).setup().get();
		Host.settle();
		Host.runServices();
		Host.settle();
		ListView rows = list.findViewById(R.id.voice_message_list_view);
		View row = rows.getChildAt(rows.getHeaderViewsCount());
		assertEquals("早起群", ((TextView) row.findViewById(R.id.voice_message_list_item_show_name)).getText().toString());
		VoiceMessage got = (VoiceMessage) rows.getAdapter().getItem(rows.getHeaderViewsCount());
		File cached = new File(VoiceMessageCache.getInstance(app).getVoicePath(app, got.path));
		assertTrue(cached.exists());
		row.findViewById(R.id.voice_message_list_item_play_or_stop).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.voice_list_dialog_menu_del).performClick();
		assertEquals(0, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		assertFalse(cached.exists());
	}

	// Rule: a group's voice message goes to each member but the sender and one who muted the
	// group; its audio stays served until the last of them has fetched and deleted it.
	@Test
	public void groupVoiceReachesEachMemberButSenderAndMuted() throws Exception {
		String me = account("A");
		String first = account("B");
		String second = account("C");
		String muted = account("D");
		String gid = group(me, first, second, muted);
		call("AcceptGangInfo", new JSONObject().put("operatetype", "0").put("fmnumber", muted).put("gid", gid));
		logIn(me);
		S_VoiceMessage toGroup = new S_VoiceMessage();
		toGroup.toFmId = Integer.parseInt(gid);
		toGroup.sender = Integer.parseInt(me);
		BedFriendRecordActivity rec = Robolectric.buildActivity(BedFriendRecordActivity.class,
				new Intent(app, BedFriendRecordActivity.class).putExtra(BedFriendRecordActivity.optTypeKey, 3)
						.putExtra(S_VoiceMessage.tableName, toGroup)).setup().get();
		record(rec);
		rec.findViewById(R.id.bfr_record_next_step_frd).performClick();
		Host.runServices();
		assertEquals(0, records(me, "gangRecordlist").length());
		assertEquals(0, records(muted, "gangRecordlist").length());
		JSONObject forFirst = records(first, "gangRecordlist").getJSONObject(0);
		JSONObject forSecond = records(second, "gangRecordlist").getJSONObject(0);
		assertEquals(gid, forFirst.getString("gid"));
		String audio = forFirst.getString("ringpath");
		call("DelRecord", new JSONObject().put("rid", forFirst.getString("rid")));
		assertNotNull(HttpUtil.httpGet(audio, "ISO-8859-1"));
		call("DelRecord", new JSONObject().put("rid", forSecond.getString("rid")));
		assertNull(HttpUtil.httpGet(audio, "ISO-8859-1"));
	}

	// Rule: a voice message for a later day is uploaded at once but reaches the friend only then.
	@Test
	public void voiceForALaterDayWaitsForThatDay() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		logIn(me);
		BedFriendRecordActivity rec = recordFor(me, friend);
		((WheelView) rec.findViewById(R.id.bfr_wheel_calendar_frd)).setCurrentItem(1, false);
		rec.findViewById(R.id.bfr_record_next_step_frd).performClick();
		Host.runServices();
		assertEquals(1, sent(me).get(0).state);
		assertEquals(0, records(friend, "friendRecordlist").length());
	}

	/** The recorder of a voice message to the friend, as his details screen opens it, with a voice recorded. */
	BedFriendRecordActivity recordFor(String me, String friend) throws Exception {
		S_VoiceMessage toFriend = new S_VoiceMessage();
		toFriend.toFmId = Integer.parseInt(friend);
		toFriend.sender = Integer.parseInt(me);
		BedFriendRecordActivity rec = Robolectric.buildActivity(BedFriendRecordActivity.class,
				new Intent(app, BedFriendRecordActivity.class).putExtra(BedFriendRecordActivity.optTypeKey, 2)
						.putExtra(S_VoiceMessage.tableName, toFriend)).setup().get();
		record(rec);
		return rec;
	}

	// Rule: a voice message that the server refuses (to one who is no friend yet) is marked failed
	// in the outbox, and is sent again when the outbox (version 2) opens.
	@Test
	public void refusedVoiceIsFailedAndResentWhenOutboxOpens() throws Exception {
		String me = account("A");
		String friend = account("B");
		logIn(me);
		localFriend(friend);
		recordFor(me, friend).findViewById(R.id.bfr_record_next_step_frd).performClick();
		Host.runServices();
		assertEquals(2, sent(me).get(0).state);

		befriend(me, friend);
		Robolectric.buildActivity(BedFriendVoiceMessageListActivity2.class,
				new Intent(app, BedFriendVoiceMessageListActivity2.class)).setup();
		Host.settle();
		assertEquals(app.getString(R.string.upload_voice_failed_resend_tip, "1"), ShadowToast.getTextOfLatestToast());
		Host.runServices();
		assertEquals(1, records(friend, "friendRecordlist").length());
		assertEquals(1, sent(me).get(0).state);
	}

	// Rule: a notice is delivered once: pushed first, then pulled and pulled again, it makes one
	// row; refusing it adds no alarm.
	@Test
	public void noticeIsDeliveredOnceAndRefusingAddsNoAlarm() throws Exception {
		String me = account("A");
		String friend = account("B");
		befriend(me, friend);
		shareAlarm(friend, me, "1", "07:10");
		JSONObject notice = call("PullAlarmNotice", new JSONObject().put("fmnumber", me)).getJSONArray("noticelist").getJSONObject(0);
		logIn(me);
		localFriend(friend);
		// The push service delivers it at once; its notification opens the notices screen.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "").putExtra("custom_content", notice.toString()));
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getNotification(6677881).contentIntent).getSavedIntent();
		assertEquals(BedFriendV9NotificationsActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, openNotices().getAdapter().getCount());
		assertEquals(0, call("PullAlarmNotice", new JSONObject().put("fmnumber", me)).getJSONArray("noticelist").length());
		ListView list = openNotices();
		assertEquals(1, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.pull_input_no_bt).performClick();
		idle();
		assertEquals(0, AlarmDao.getAllAlarms(app).size());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.pull_input_toast_tv)).getText().toString()
				.contains(app.getString(R.string.pull_message_no_text)));
	}

	// Error path: sharing with someone who is no longer a friend fails with the server's refusal;
	// the flow ends and nothing is stored for him.
	@Test
	public void sharingWithSomeoneNotAFriendFails() throws Exception {
		String me = account("A");
		String stranger = account("B");
		logIn(me);
		ArrayList<Buddy> to = new ArrayList<Buddy>();
		to.add(localFriend(stranger));
		Intent send = new Intent(app, BedFriendShareAlarmFlowActiviy.class)
				.putExtra("BedFriendShareAlarmFlowActiviy.FLOW_STEP", BedFriendShareAlarmFlowActiviy.FlowStatus.send_alarm)
				.putParcelableArrayListExtra("ShareAlarmSend2CallFriendFragment.BUDDY_LIST", to)
				.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE",
						"{\"start_ring\":\"ring1\",\"repeat_cycle\":\"-1\",\"time\":\"07:00\",\"alarmid\":\"u1\",\"end_ring_level\":\"1\",\"cid\":\"0302\",\"content_switch\":\"1,1,1,1,0\",\"playtime\":\"20\",\"cname\":\"古典轻乐\"},")
				.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_UUID_4_SHARE", "u1");
		BedFriendShareAlarmFlowActiviy flow = Robolectric.buildActivity(BedFriendShareAlarmFlowActiviy.class, send).setup().get();
		Host.settle();
		assertEquals(app.getString(R.string.shard_ring_to_send_fail_text), ShadowToast.getTextOfLatestToast());
		assertTrue(flow.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(flow).getResultCode());
		assertEquals(0, call("PullAlarmNotice", new JSONObject().put("fmnumber", stranger)).getJSONArray("noticelist").length());
	}
}
