/*
 * Robolectric tests of the account flows: the device account fetched on start, push registration,
 * logging in by e-mail, FM number, QQ, Weibo or a shared-alarm link, password recovery, profile
 * edits, avatar upload, platform binding and logout. Screens are driven through helpers. launch()
 * opens LaunchActivity and either runs or drops the services it starts, then opens the next
 * started screen. open() builds whatever activity an intent names or resolves to, and next() opens
 * the latest started one. Results are checked both in the app's SharedPreferences and on the
 * server, through call(), which posts straight to the API the app uses.
 */
package com.zenvator.fmclock.activity.bedfriend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.service.DeciveBindStatuService;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.UserInfoUtil;

import fmhost.Host;
import fmserver.FmServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Log in, the device account, the profile, push registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	FmServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
	}

	// ---- helpers

	static JSONObject call(String name, JSONObject parameter) throws Exception {
		// Posts the form body {"interfaceName": name, "parameter": parameter} to the API URL and
		// parses the reply as a JSON object; a reply that is not JSON throws.
		return new JSONObject(HttpUtil.httpPostForm(ServerUrls.apiUrl,
				new JSONObject().put("interfaceName", name).put("parameter", parameter).toString()));
	}

	/** This device's openid, as the app makes it. */
	String openid() {
		// Built the same way as the app's openid, so tests can look up the server account the app
		// joined for this device.
		return "android-" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	JSONObject serverAccount(String openid) throws Exception {
		// Tests rely on one openid always giving back the same fmnumber
		// (theSameDeviceKeepsItsNumber) and on different openids giving different ones.
		return call("DeviceJoinAccount", new JSONObject().put("openid", openid));
	}

	/** An account with an e-mail and password on the server, joined to the device openid. */
	String accountWithEmail(String openid, String email, String password) throws Exception {
		String number = serverAccount(openid).getString("fmnumber");
		// Sets the e-mail as username plus the password on that number; the helper asserts
		// success, so a refused update fails the test here.
		assertEquals("success", call("UpdateUserInfo", new JSONObject().put("username", email)
				.put("password", password).put("fmnumber", number)).getString("status"));
		return number;
	}

	SharedPreferences userInfo() {
		return app.getSharedPreferences("bed_friend_user_info_file", Context.MODE_PRIVATE);
	}

	/**
	 * Opens the app from the launcher and returns its first screen; with runServices the services it
	 * starts run (the device account is fetched), otherwise they are dropped (no one logged in).
	 */
	Activity launch(boolean runServices) throws Exception {
		// Only setup() is called; the launch screen is not kept, and its handoff is picked up
		// after idling.
		Robolectric.buildActivity(LaunchActivity.class, Host.launcher()).setup();
		if (runServices) {
			Host.runServices();
		} else {
			// Dropping the started services keeps the device account from being fetched, leaving
			// no one logged in.
			shadowOf(app).clearStartedServices();
		}
		// Advances the main looper's clock by four seconds, so work the splash posts with a delay
		// runs and starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return open(shadowOf(app).getNextStartedActivity());
	}

	Activity open(Intent intent) throws Exception {
		// Explicit intents name their class. Implicit ones are resolved through the package
		// manager, and a null resolveActivity result throws here.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idled after setup so posted work has run before the test reads views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	Activity next() throws Exception {
		return open(shadowOf(app).getNextStartedActivity());
	}

	/** The wake page's menu, then its avatar: the profile. */
	BedFriendUserInfoActivity6 openProfile(Activity main) throws Exception {
		assertTrue(main instanceof MainActivity);
		// Same order as in StartTest: close the scroll overlay, open the menu, settle, click the
		// avatar, settle, then open the profile it started.
		main.findViewById(R.id.horitzonal_scroll_show_close).performClick();
		main.findViewById(R.id.home_wake_show_navi).performClick();
		Host.settle();
		main.findViewById(R.id.navi_user_avatar).performClick();
		Host.settle();
		return (BedFriendUserInfoActivity6) next();
	}

	/** Opens the activity that screen started for a result, returning its request. */
	ShadowActivity.IntentForResult startedForResult(Activity screen) {
		// Pops the latest request; assertNotNull fails the test when the screen started nothing
		// for a result.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull(started);
		return started;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Clicks the positive button of the latest dialog, then idles so the work its listener
		// posts has run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- the device account

	@Test
	public void startFetchesTheDeviceAccount() throws Exception {
		Activity main = launch(true);

		// The app's stored user id, its cached avatar and the menu's name must all match the
		// server's account for this device.
		JSONObject account = serverAccount(openid());
		assertEquals(account.getString("fmnumber"), userInfo().getString("USERID", null));
		assertEquals(account.getString("fmnumber"), app.getSharedPreferences("fm_configur", 0).getString("USERID", null));
		assertNotNull("avatar cached", UserInfoUtil.loadUserInfo(app).get("AVATAR"));
		assertEquals(account.getString("nickname"), text(main, R.id.navi_user_name));
	}

	@Test
	public void theSameDeviceKeepsItsNumber() throws Exception {
		launch(true);
		String number = userInfo().getString("USERID", null);

		// Local user info is wiped, then the bind service is run again; the number must come back
		// unchanged from the server.
		userInfo().edit().clear().commit();
		app.startService(new Intent(app, DeciveBindStatuService.class));
		Host.runServices();

		assertEquals(number, userInfo().getString("USERID", null));
		assertNotEquals(number, serverAccount("android-another-phone").getString("fmnumber"));
	}

	// ---- push registration

	@Test
	public void startRegistersThePushIds() throws Exception {
		launch(true);

		SharedPreferences ids = app.getSharedPreferences("baidu_push_userid_channelid", 0);
		assertNotNull(ids.getString("uid", null));
		JSONObject reply = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.zenvator.bind_push".equals(sent.getAction())) {
				reply = new JSONObject(sent.getStringExtra("ret"));
			}
		}
		assertEquals("success", reply.getString("status"));
		assertEquals(ids.getString("uid", null), reply.getString("baidu_userid"));
		assertEquals(ids.getString("cid", null), reply.getString("channelid"));
	}

	// ---- log in

	@Test
	public void logInByEmailFromTheProfile() throws Exception {
		String number = accountWithEmail("android-old-phone", "sun@example.com", "secret1");
		// operatetype "1" with para sets the nickname, as the later NICKNAME check expects.
		call("EditUserInfo", new JSONObject().put("fmnumber", number).put("openid", "android-old-phone")
				.put("operatetype", "1").put("para", "Sunny").put("old_pwd", ""));
		// launch(false) leaves no one logged in, so the profile shows not_login.
		BedFriendUserInfoActivity6 profile = openProfile(launch(false));
		assertEquals(app.getString(R.string.not_login), text(profile, R.id.user_info_fmid));

		profile.findViewById(R.id.user_info_avatar).performClick();
		Activity login = next();
		// The login page opened from the profile carries flag 2; the shared-alarm link in the next
		// test gives 0, and the default 99 there tells a missing extra from 0.
		assertEquals(2, login.getIntent().getIntExtra("flag", 0));
		type(login, R.id.bf_tradition_login_name, "sun@example.com");
		type(login, R.id.bf_tradition_login_pwd, "secret1");
		login.findViewById(R.id.bf_tradition_login_submit).performClick();
		Host.settle();
		// Running services after login caches the avatar checked below.
		Host.runServices();

		assertEquals(number, userInfo().getString("USERID", null));
		assertEquals("Sunny", userInfo().getString("NICKNAME", null));
		assertNotNull("avatar cached", UserInfoUtil.loadUserInfo(app).get("AVATAR"));
		// After logging in, the profile is started again, now showing the account's number and
		// nickname.
		Activity shown = next();
		assertTrue(shown instanceof BedFriendUserInfoActivity6);
		assertEquals(number, text(shown, R.id.user_info_fmid));
		assertEquals("Sunny", text(shown, R.id.navi_user_name));
	}

	@Test
	public void logInWithoutAnAccountFromASharedAlarm() throws Exception {
		// NO_WRAP keeps line breaks out of the encoded name placed in the query.
		String cname = Base64.encodeToString("早间新闻".getBytes("UTF-8"), Base64.NO_WRAP);
		// %3A is the URL encoding of ':', so the shared time reads 07:30.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio.example/intro/remote_alarm.jsp?"
				+ "send_userid=10077&time=07%3A30&repeat_cycle=0&cid=0101&cname=" + cname)).setClass(app, LaunchActivity.class);
		Robolectric.buildActivity(LaunchActivity.class, link).setup();
		// Services are dropped so no one is logged in; the link then leads to the login page with
		// flag 0.
		shadowOf(app).clearStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity login = next();
		assertEquals(0, login.getIntent().getIntExtra("flag", 99));

		// This button logs in with the device account and goes on to the notifications screen.
		login.findViewById(R.id.switch_third_party_no_call).performClick();
		Host.settle();

		assertEquals(serverAccount(openid()).getString("fmnumber"), userInfo().getString("USERID", null));
		assertEquals(BedFriendV9NotificationsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSharedAlarmWithoutARemarkIsListedForTheLoggedInUser() throws Exception {
		launch(true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio.example/intro/remote_alarm.jsp?"
				+ "send_userid=10077&time=07%3A30&repeat_cycle=0&cid=0101&clock_remark=")).setClass(app, LaunchActivity.class);
		Robolectric.buildActivity(LaunchActivity.class, link).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		Activity notices = next();
		assertTrue(notices instanceof BedFriendV9NotificationsActivity);
		// The shared alarm, with an empty remark, appears as exactly one row.
		assertEquals(1, ((ListView) notices.findViewById(R.id.bed_friend_v9_pull_message_list_view)).getAdapter().getCount());
	}

	@Test
	public void logInWithQQ() throws Exception {
		launch(false);
		Activity login = open(new Intent(app, BedFriendLoginTraditionShardActivity.class).putExtra("flag", 2));

		login.findViewById(R.id.switch_third_party_login_qq).performClick();
		Host.settle();

		JSONObject account = serverAccount(openid());
		// The server marks the QQ binding with "1", and the app keeps the platform's data under
		// PLATFORM_QQ.
		assertEquals("1", account.getString("QQ"));
		assertEquals(account.getString("fmnumber"), userInfo().getString("USERID", null));
		assertNotNull(userInfo().getString("PLATFORM_QQ", null));
		assertTrue(next() instanceof BedFriendUserInfoActivity6);
	}

	/** The login page that the content pickers' "go to login" opens, here through Weibo. */
	@Test
	public void logInWithWeiboFromTheLoginPage() throws Exception {
		launch(false);
		Activity login = open(new Intent(app, BedFriendLoginActivity.class));

		login.findViewById(R.id.switch_third_party_login_weibo).performClick();
		Host.settle();

		JSONObject account = serverAccount(openid());
		assertEquals("1", account.getString("SINA"));
		assertEquals(account.getString("fmnumber"), userInfo().getString("USERID", null));
		assertTrue(next() instanceof BedFriendUserInfoActivity6);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersError() throws Exception {
		accountWithEmail("android-old-phone", "sun@example.com", "secret1");
		launch(false);
		Activity login = open(new Intent(app, BedFriendLoginTraditionShardActivity.class).putExtra("flag", 2));
		login.findViewById(R.id.bf_tradition_login_submit).performClick();
		// No settle is needed: empty fields are refused with a toast before any request.
		assertEquals(app.getString(R.string.error_username_is_null), toast());

		type(login, R.id.bf_tradition_login_name, "sun@example.com");
		type(login, R.id.bf_tradition_login_pwd, "wrong12");
		login.findViewById(R.id.bf_tradition_login_submit).performClick();
		Host.settle();

		// The server's error is shown as a toast, nothing is stored and the login page stays open.
		assertEquals("邮箱或密码错误", toast());
		assertNull(userInfo().getString("USERID", null));
		assertFalse(login.isFinishing());

		// another way in still works after the refused attempt
		login.findViewById(R.id.switch_third_party_login_qq).performClick();
		Host.settle();
		assertEquals(serverAccount(openid()).getString("fmnumber"), userInfo().getString("USERID", null));
	}

	@Test
	public void logInByFmNumberReachesTheSameAccountAsTheEmail() throws Exception {
		String number = accountWithEmail("android-old-phone", "sun@example.com", "secret1");
		launch(false);
		Activity login = open(new Intent(app, BedFriendLoginTraditionShardActivity.class).putExtra("flag", 2));
		// The name field also accepts the FM number in place of the e-mail.
		type(login, R.id.bf_tradition_login_name, number);
		type(login, R.id.bf_tradition_login_pwd, "secret1");
		login.findViewById(R.id.bf_tradition_login_submit).performClick();
		Host.settle();

		assertEquals(number, userInfo().getString("USERID", null));
	}

	/** The forgotten-password screen knows the e-mail set on an FM account and refuses others. */
	@Test
	public void forgottenPasswordAsksTheServer() throws Exception {
		accountWithEmail("android-old-phone", "sun@example.com", "secret1");
		launch(false);
		Activity login = open(new Intent(app, BedFriendLoginTraditionShardActivity.class).putExtra("flag", 2));
		login.findViewById(R.id.switch_third_party_forget_pwd).performClick();
		Activity forget = next();
		assertTrue(forget instanceof BedFriendForgetPwdActivity);

		type(forget, R.id.bf_find_pwd_input, "nobody@example.com");
		forget.findViewById(R.id.bf_find_pwd_submit).performClick();
		Host.settle();
		// An unknown e-mail gets a toast and keeps the screen open; a known one gets a confirming
		// toast and closes it.
		assertEquals("该邮箱尚未注册", toast());
		assertFalse(forget.isFinishing());

		type(forget, R.id.bf_find_pwd_input, "sun@example.com");
		forget.findViewById(R.id.bf_find_pwd_submit).performClick();
		Host.settle();
		assertEquals("重置密码邮件已发送，请去邮件中操作", toast());
		assertTrue(forget.isFinishing());
	}

	// ---- the profile

	/** The profile, its avatar, then the account page. */
	BedFriendV9UserInfoDetailActivity openAccountPage() throws Exception {
		BedFriendUserInfoActivity6 profile = openProfile(launch(true));
		// The profile, reached after launch(true), shows the stored user id as its FM id.
		assertEquals(userInfo().getString("USERID", null), text(profile, R.id.user_info_fmid));
		profile.findViewById(R.id.user_info_avatar).performClick();
		return (BedFriendV9UserInfoDetailActivity) next();
	}

	@Test
	public void profileEditsTheNickname() throws Exception {
		BedFriendV9UserInfoDetailActivity page = openAccountPage();

		page.findViewById(R.id.bed_friend_user_info_main_v9_nike).performClick();
		ShadowActivity.IntentForResult started = startedForResult(page);
		// The screen started for a result is built from a copy of the request intent.
		Activity edit = open(new Intent(started.intent));
		type(edit, R.id.user_info_edit_nick, "Moon");
		edit.findViewById(R.id.user_info_edit_submit_btn).performClick();
		Host.settle();
		// Robolectric does not carry a result between separately built activities, so after the
		// editor sets result code 1 the test hands it to the page with receiveResult.
		assertEquals(1, shadowOf(edit).getResultCode());
		shadowOf(page).receiveResult(started.intent, 1, null);

		assertEquals("Moon", serverAccount(openid()).getString("nickname"));
		assertEquals("Moon", userInfo().getString("NICKNAME", null));
		assertEquals("Moon", text(page, R.id.bed_friend_user_info_main_v9_nike));
	}

	@Test
	public void emailAndPasswordAreSetFromTheLogoutPrompt() throws Exception {
		BedFriendUserInfoActivity6 profile = openProfile(launch(true));
		// Here the account has no e-mail or password, and confirming the logout prompt opens the
		// editor for them instead of logging out. In logoutClearsTheUsersData one is set first.
		profile.findViewById(R.id.user_info_v9_logout_btn).performClick();
		confirm();
		Activity edit = next();
		assertEquals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL", edit.getIntent().getAction());

		type(edit, R.id.user_info_edit_email, "moon@example.com");
		type(edit, R.id.user_info_edit_pwd4, "secret1");
		type(edit, R.id.user_info_edit_pwd5, "secret1");
		edit.findViewById(R.id.user_info_edit_submit_btn).performClick();
		Host.settle();

		// SETPWD "Y" marks that a password is set; the direct UserLogin call proves the server
		// accepts the new pair.
		assertEquals("Y", userInfo().getString("SETPWD", null));
		JSONObject login = call("UserLogin", new JSONObject().put("username", "moon@example.com")
				.put("password", "secret1").put("openid", openid()));
		assertEquals(userInfo().getString("USERID", null), login.getString("fmnumber"));
	}

	@Test
	public void passwordChangeNeedsTheOldOne() throws Exception {
		// Sets an e-mail and password on this device's own openid before the app fetches the
		// account.
		accountWithEmail(openid(), "moon@example.com", "secret1");
		BedFriendV9UserInfoDetailActivity page = openAccountPage();
		page.findViewById(R.id.bed_friend_user_info_main_v9_pwd).performClick();
		Activity edit = open(new Intent(startedForResult(page).intent));
		assertEquals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_ACTION", edit.getIntent().getAction());

		type(edit, R.id.user_info_edit_pwd1, "guess12");
		type(edit, R.id.user_info_edit_pwd2, "better1");
		type(edit, R.id.user_info_edit_pwd3, "better1");
		edit.findViewById(R.id.user_info_edit_submit_btn).performClick();
		Host.settle();
		// The wrong old password is refused with a toast. The retry changes only the old field, so
		// the new ones still hold "better1".
		assertEquals("原密码错误", toast());

		type(edit, R.id.user_info_edit_pwd1, "secret1");
		edit.findViewById(R.id.user_info_edit_submit_btn).performClick();
		Host.settle();
		assertEquals("success", call("UserLogin", new JSONObject().put("username", "moon@example.com")
				.put("password", "better1").put("openid", openid())).getString("status"));
	}

	/**
	 * The device's media provider, which Android asks to scan the camera's output file (a file: URI
	 * in an intent of an app that targets SDK < 30) and which Robolectric lacks.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The remaining operations return null, 0 or a JPEG type and store nothing.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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
	}

	@Test
	public void avatarIsUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the authority "media" so the app's request to scan the photo file
		// reaches it.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		BedFriendV9UserInfoDetailActivity page = openAccountPage();
		page.findViewById(R.id.bed_friend_v9_userinfo_avatar).performClick();
		confirm();
		ShadowActivity.IntentForResult camera = startedForResult(page);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// photoPath is the file the page asked the camera to write; a 300×300 JPEG at quality 90
		// is written there before RESULT_OK is delivered.
		try (FileOutputStream photo = new FileOutputStream(page.photoPath)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A successful photo leads the page to start a crop, whose result returns a 150×150 bitmap
		// in the "data" extra.
		ShadowActivity.IntentForResult crop = startedForResult(page);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Host.settle();

		// The server's logo URL becomes AVATAR. The cached file must hold the same bytes the
		// server serves at that URL.
		String logo = serverAccount(openid()).getString("logo");
		assertEquals(logo, userInfo().getString("AVATAR", null));
		String cached = UserInfoUtil.loadUserInfo(app).get("AVATAR");
		byte[] served;
		try (InputStream in = new URL(logo).openStream()) {
			served = in.readAllBytes();
		}
		assertTrue(Arrays.equals(Files.readAllBytes(new File(cached).toPath()), served));
	}

	@Test
	public void firstLoginPageWaitsForTheAccountAndDropsACancelledPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		BedFriendMainActivity page = Robolectric.buildActivity(BedFriendMainActivity.class).setup().get();
		page.findViewById(R.id.bf_user_bind_qq).performClick(); // the account is not loaded yet
		page.findViewById(R.id.bf_user_avatar).performClick();
		confirm();
		ShadowActivity.IntentForResult camera = startedForResult(page);
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// A cancelled photo must not lead on to a crop request.
		assertNull(shadowOf(page).getNextStartedActivityForResult());
	}

	@Test
	public void platformIsBound() throws Exception {
		BedFriendV9UserInfoDetailActivity page = openAccountPage();

		page.findViewById(R.id.bed_friend_user_info_main_v9_qq).performClick();
		Host.settle();

		assertEquals("1", serverAccount(openid()).getString("QQ"));
		assertNotNull(userInfo().getString("PLATFORM_QQ", null));
		// After binding, the QQ row shows the have_bound text.
		assertEquals(app.getString(R.string.fmid_third_party_have_bound), text(page, R.id.bed_friend_user_info_main_v9_qq));
	}

	@Test
	public void logoutClearsTheUsersData() throws Exception {
		accountWithEmail(openid(), "moon@example.com", "secret1");
		BedFriendUserInfoActivity6 profile = openProfile(launch(true));
		assertNotNull(UserInfoUtil.loadUserInfo(app).get("AVATAR"));

		profile.findViewById(R.id.user_info_v9_logout_btn).performClick();
		confirm();
		Host.settle();

		// Logout empties the user info file, drops the user id from fm_configur, empties the
		// avatar directory and returns to MainActivity.
		assertTrue(userInfo().getAll().isEmpty());
		assertNull(app.getSharedPreferences("fm_configur", 0).getString("USERID", null));
		// getDir creates the directory if it is missing, so list() returns an array here and the
		// count can be 0.
		assertEquals(0, app.getDir("bf_user_logo_avatar", 0).list().length);
		assertTrue(next() instanceof MainActivity);
	}
}
