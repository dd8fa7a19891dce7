/*
 * Robolectric tests that drive the friend and group screens against a test server and check the
 * server's answers, the local BuddyDao records and the views. Each test seeds accounts and
 * relations straight through the JSON API with call(), then logs in by writing the user prefs. It
 * then walks the screens with open(), follow() and returnTo(), which share the controllers map and
 * the front controller, so opening a screen leaves the previous one paused and stopped as Android
 * would. The order matters: setUp clears the server and static state, logIn comes before a list is
 * opened, and Host.runServices runs after it so the sync has finished before any row is read.
 */
package com.zenvator.fmclock.activity.bedfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;

import fmhost.Host;
import fmserver.FmServer;
import fmserver.Friends;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The friends list, adding a friend, a friend's details, groups. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/**
	 * Set in every setUp from Host.prepare and reset, so each test starts from an empty server;
	 * groupMuteAndLeave reads it through Friends.muted.
	 */
	FmServer server;
	Application app;
	/**
	 * Every activity that open() builds is kept here with its controller for the whole test, so
	 * returnTo, or a lookup by type as in detailsBlockUnblockAndDelete, can bring back a screen
	 * opened several steps earlier.
	 */
	final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	/**
	 * The controller of the screen currently resumed; it stays null until the first open(), and
	 * leaveFront() acts on it before the next screen takes its place.
	 */
	ActivityController<?> front;
	/**
	 * The FM number strings of the accounts made in setUp with openids "A" and "B"; tests add a
	 * third with account("C") when they need one.
	 */
	String a;
	String b;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// A new install: the avatar cache's folder and the lists' sync marks are the last test's.
		Field cache = BuddyAvatarCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		// Each list class has its own copies of these statics, so both must be cleared; logIn
		// clears lastSyncTime again for each user switch.
		BedFriendBuddyListActivity.lastSyncTime = 0;
		BedFriendBuddyListActivity.syncing = false;
		BedFriendBuddyListActivity.loadingBuddies = false;
		BedFriendBuddyListActivity2.lastSyncTime = 0;
		BedFriendBuddyListActivity2.syncing = false;
		BedFriendBuddyListActivity2.loading = false;
		// The accounts are made after reset(), so their numbers come from the freshly emptied
		// server.
		a = account("A");
		b = account("B");
	}

	// ---- the jobs, from the app's start

	/** The friends list from the left navigator: friends, groups and requests, with avatars after a refresh. */
	@Test
	public void navigatorListShowsRequestsGroupsAndFriends() throws Exception {
		String c = account("C");
		// The seed gives A one relation of each kind: A operates on B with type "7", C operates on
		// A with type "2", and A creates the gang "Team" with B. The asserts below expect these as
		// a friend row, a request row and a group row.
		operate(a, b, "7");
		operate(c, a, "2");
		call("CreateGang", new JSONObject().put("gname", "Team").put("members", new JSONArray().put(b)).put("creator", a));
		// Clears the navigator's statics, so the clicks below start with the menu closed and no
		// earlier toggle time.
		LeftNavigator.isMenuOpen = false;
		ReflectionHelpers.setStaticField(LeftNavigator.class, "lastToggleTime", 0L);
		Host.splash(Host.launcher());
		logIn(a);
		MainActivity main = open(Host.nextActivity(MainActivity.class));
		main.findViewById(R.id.horitzonal_scroll_show_close).performClick();
		main.findViewById(R.id.home_wake_show_navi).performClick();
		Host.settle();
		main.findViewById(R.id.nav_start_buddies).performClick(); // 床友: the list binds CheckBuddyInfoService
		Host.settle();
		BedFriendBuddyListActivity list = open(Host.nextActivity(BedFriendBuddyListActivity.class));
		// Runs the services the list started, including the one bound in onCreate, so the server's
		// lists are stored before any row is read.
		Host.runServices();

		ListView rows = list.findViewById(R.id.buddy_list_view);
		assertEquals(View.VISIBLE, rows.getVisibility());
		// Rows come in this order: request first, then groups, then friends, then a summary row.
		// Row 3's summary counts 1 group and 1 friend and leaves the request out, while the DAO
		// below holds all 3 records.
		assertEquals("FM" + c, text(row(rows, 0), R.id.buddy_list_item_opt_apply_request_show_info1));
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.buddy_list_item_opt_apply_request).getVisibility());
		// The group row shows its name and its member count: the creator A plus member B gives 2.
		assertEquals("Team (2)", text(row(rows, 1), R.id.buddy_list_item_user_show_info1));
		assertEquals("FM" + b, text(row(rows, 2), R.id.buddy_list_item_user_show_info1));
		assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.buddy_list_item_opt_more).getVisibility());
		assertEquals("1个群组，1个好友", text(row(rows, 3), R.id.tv_show_buddy_number));
		assertEquals(3, new BuddyDao().findByFlags(app).size());

		// A refresh makes the server send B's avatar URL, so after the services run the DAO holds
		// it and the avatar cache answers a non-empty path for it.
		list.onRefresh();
		Host.runServices();
		String minLogo = "http://radio.example/upload/logo/min_" + b + ".png";
		assertEquals(minLogo, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(b)).minAvatar);
		assertNotEquals("", BuddyAvatarCache.getInstance(app).getAvatarPath(app, minLogo));

		// Tapping a group row's name opens the group screen, shown here with the stored name.
		row(rows, 1).findViewById(R.id.buddy_list_item_user_show_info1).performClick();
		BedFriendGroupActivity group = follow();
		assertEquals("Team", text(group, R.id.call_group_name_et));
	}

	/** The friends list from the profile: a request above an unnamed group, accepted from the list. */
	@Test
	public void profileListAcceptsARequest() throws Exception {
		// B operates on A with type "2", which A's list then shows as a pending request in row 0.
		operate(b, a, "2");
		createGang(a, account("C"));
		logIn(a);
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		Host.runServices();
		ListView rows = list.findViewById(R.id.buddy_list_view);
		assertEquals("FM" + b, text(row(rows, 0), R.id.buddy_list_item_opt_apply_request_show_info1));
		// The unnamed group's row does not show the name createGang stored; it shows the text
		// asserted here and a member count of 2 (creator A plus C).
		assertEquals("FM1000...  (2)", text(row(rows, 1), R.id.buddy_list_item_user_show_info1));
		row(rows, 0).findViewById(R.id.buddy_list_item_opt_apply_request).performClick();
		Host.settle();

		// After the accept, the server lists B to A with flag "8" and the local record has flag 2.
		// B's friend row now sits after the group, at index 1.
		assertEquals("8", friend(a, b).getString("flag"));
		assertEquals(2, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(b)).flag);
		assertEquals("FM" + b, text(row(rows, 1), R.id.buddy_list_item_user_show_info1));
	}

	/** The list's "add friend" searches a number and sends the request from its details. */
	@Test
	public void addFriendSearchesANumberAndSendsTheRequest() throws Exception {
		logIn(a);
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		list.findViewById(R.id.buddy_list_add_new_buddy_iv).performClick();
		// The add button shows a popup, and the popup's first item leads to the number search.
		popupView(list).findViewById(R.id.add_call_friend).performClick();
		BedFriendInviteFriendActivity search = follow();
		((TextView) search.findViewById(R.id.invite_friend_input_fmid)).setText(b);
		search.findViewById(R.id.invite_friend_search).performClick();
		Host.settle();

		BedFriendInviteFriendDetailsActivity details = follow();
		assertEquals("FM" + b, text(details, R.id.invite_friend_details_name));
		details.findViewById(R.id.invite_friend_details_add).performClick();
		Host.settle();

		// The request shows on B's side: the server lists A to B with flag "7". The app then goes
		// back to the profile's list.
		assertEquals("7", friend(b, a).getString("flag"));
		assertEquals(BedFriendBuddyListActivity2.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A remark set from the friend's details, through the remark editor. */
	@Test
	public void detailsSetARemark() throws Exception {
		operate(a, b, "7");
		BedFriendBuddyDetailsActivity details = openDetailsOfFirstRow();
		assertEquals("FM" + b, text(details, R.id.buddy_details_name));
		details.findViewById(R.id.buddy_details_name).performClick();
		BedFriendUserInfoEditActivity edit = follow();
		((TextView) edit.findViewById(R.id.buddy_info_edit_remark)).setText("Bobby");
		edit.findViewById(R.id.user_info_edit_submit_btn).performClick();
		Host.settle();

		// The editor closes itself once the server has taken the remark, and the details screen
		// shows it after the restart in returnTo.
		assertTrue(edit.isFinishing());
		assertEquals("Bobby", friend(a, b).getString("remark"));
		returnTo(details);
		assertEquals("Bobby", text(details, R.id.buddy_details_name));
	}

	/** Block, unblock and delete a friend from his details. */
	@Test
	public void detailsBlockUnblockAndDelete() throws Exception {
		operate(a, b, "7");
		BedFriendBuddyDetailsActivity details = openDetailsOfFirstRow();
		// The block button toggles. The first tap sets acceptmessage "0" on the server and local
		// flag 1; the second tap restores "1" and flag 2.
		details.findViewById(R.id.buddy_details_black).performClick();
		Host.settle();
		assertEquals("0", friend(a, b).getString("acceptmessage"));
		assertEquals(1, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(b)).flag);
		assertEquals(app.getString(R.string.black_buddy_suc), ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.buddy_details_black).performClick();
		Host.settle();
		assertEquals("1", friend(a, b).getString("acceptmessage"));
		assertEquals(2, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(b)).flag);

		// Delete asks first. Its positive button removes the relation on both sides of the server,
		// and afterwards the DAO answers with id -1 for B's number.
		details.findViewById(R.id.buddy_details_del1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertNull(friend(a, b));
		assertNull(friend(b, a));
		assertEquals(-1, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(b)).id);
		assertEquals(BedFriendBuddyListActivity2.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Back on the list he was opened from, his row is gone with him.
		BedFriendBuddyListActivity2 list = (BedFriendBuddyListActivity2) controllers.keySet().stream()
				.filter(BedFriendBuddyListActivity2.class::isInstance).findFirst().get();
		returnTo(list);
		Host.settle();
		// With no friends and no groups left, the summary row is the only row, at index 0, and
		// counts zero of each.
		assertEquals("0个群组，0个好友", text(row(list.findViewById(R.id.buddy_list_view), 0), R.id.tv_show_buddy_number));
	}

	/** A group made of two friends from the list's "add group", then shown with its members. */
	@Test
	public void createAGroupAndShowItsMembers() throws Exception {
		String c = account("C");
		operate(a, b, "7");
		operate(a, c, "7");
		logIn(a);
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		Host.runServices();
		list.findViewById(R.id.buddy_list_add_new_buddy_iv).performClick();
		popupView(list).findViewById(R.id.add_call_group).performClick();
		// The picker loads the friend list after settling, so the count is read only after
		// Host.settle.
		AddFriendToGroup pick = follow();
		Host.settle();
		ListView friends = pick.findViewById(R.id.add_friend_group_lv);
		assertEquals(2, friends.getAdapter().getCount());
		clickRow(friends, 0);
		clickRow(friends, 1);
		pick.findViewById(R.id.add_friend_group_end).performClick();
		Host.settle();

		JSONObject group = group(a, 0);
		assertEquals(a, group.getString("creator"));
		// The new group holds the creator and both picked friends, 3 in all, and the app returns
		// to the profile's list.
		assertEquals(3, group.getJSONArray("members").length());
		BedFriendBuddyListActivity2 back = follow();
		Host.runServices();
		ListView rows = back.findViewById(R.id.buddy_list_view);
		row(rows, 0).findViewById(R.id.buddy_list_item_user_show_info1).performClick();
		BedFriendGroupActivity screen = follow();
		assertEquals("未命名", text(screen, R.id.call_group_name_et));
		GridView grid = screen.findViewById(R.id.call_group_grid);
		// The creator's grid holds the 3 members and two extra cells, 5 in all. Members keep their
		// list order, so C sits at index 2.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("FM" + c, text(grid.getAdapter().getView(2, null, grid), R.id.main_grid_item_tv));
	}

	/** The creator adds a friend to the group (JoinGang) and removes him (QuitGang). */
	@Test
	public void groupAddsAndRemovesAMember() throws Exception {
		String c = account("C");
		operate(a, b, "7");
		operate(a, c, "7");
		String gid = createGang(a, b);
		logIn(a);
		BedFriendGroupActivity screen = openGroupOfFirstRow();
		GridView grid = screen.findViewById(R.id.call_group_grid);
		// With members A and B at indexes 0 and 1, index 2 is the first extra cell, which starts
		// the member picker.
		clickRow(grid, 2);
		Intent addIntent = shadowOf(app).getNextStartedActivity();
		AddFriendToGroup pick = open(addIntent);
		Host.settle();
		ListView friends = pick.findViewById(R.id.add_friend_group_lv);
		// The picker lists only C, since B is already a member.
		assertEquals(1, friends.getAdapter().getCount());
		clickRow(friends, 0);
		pick.findViewById(R.id.add_friend_group_end).performClick();
		Host.settle();
		assertEquals(3, group(a, 0).getJSONArray("members").length());
		assertTrue(pick.isFinishing());
		// The screens are built apart by open(), so the picker's result is handed to the group
		// screen by hand, as startActivityForResult would deliver it.
		shadowOf(screen).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		returnTo(screen);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("FM" + c, text(grid.getAdapter().getView(2, null, grid), R.id.main_grid_item_tv));

		// The last cell (index 4 with 3 members) is tapped first, then C's cell at index 2 is
		// tapped to remove him through QuitGang. The grid drops back to 4 cells and the local
		// group record no longer lists C.
		clickRow(grid, 4);
		clickRow(grid, 2);
		Host.settle();
		assertEquals(2, group(a, 0).getJSONArray("members").length());
		assertEquals(4, grid.getAdapter().getCount());
		assertFalse(new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(gid)).members.contains(c));
	}

	/** The creator renames the group (EideGangName); the new name shows to the other member. */
	@Test
	public void groupRenameShowsToEveryMember() throws Exception {
		operate(a, b, "7");
		createGang(a, b);
		logIn(a);
		BedFriendGroupActivity screen = openGroupOfFirstRow();
		screen.findViewById(R.id.call_group_name_et).performClick();
		Intent editIntent = shadowOf(app).getNextStartedActivity();
		// The editor comes from the intent the group screen started; its result is passed back
		// below, as in groupAddsAndRemovesAMember.
		EditGroupNameActivity edit = open(editIntent);
		((TextView) edit.findViewById(R.id.user_info_edit_nick)).setText("Crew");
		edit.findViewById(R.id.user_info_edit_submit_btn).performClick();
		Host.settle();
		assertEquals("Crew", group(a, 0).getString("gname"));
		assertTrue(edit.isFinishing());
		shadowOf(screen).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		returnTo(screen);
		assertEquals("Crew", text(screen, R.id.call_group_name_et));

		// B's list syncs for the first time after the switch, because logIn cleared lastSyncTime,
		// so it shows the server's new name.
		logIn(b);
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		Host.runServices();
		ListView rows = list.findViewById(R.id.buddy_list_view);
		assertEquals("Crew (2)", text(row(rows, 0), R.id.buddy_list_item_user_show_info1));
	}

	/** A member mutes and unmutes the group (AcceptGangInfo) and leaves it; the creator's leaving ends it. */
	@Test
	public void groupMuteAndLeave() throws Exception {
		operate(a, b, "7");
		String gid = createGang(a, b);
		logIn(b);
		BedFriendGroupActivity screen = openGroupOfFirstRow();
		// The same control toggles the group mute for the logged-in member; the server's mute mark
		// follows each tap.
		screen.findViewById(R.id.settings_colose_group_tv).performClick();
		Host.settle();
		assertTrue(Friends.muted(server, gid, b));
		assertEquals("屏蔽消息成功", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.settings_colose_group_tv).performClick();
		Host.settle();
		assertFalse(Friends.muted(server, gid, b));

		screen.findViewById(R.id.group_info_logout_btn).performClick();
		// The leave dialog is confirmed through its negative button. B leaves the server's group,
		// which keeps only A, and B's local record is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(1, group(a, 0).getJSONArray("members").length());
		assertEquals(-1, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(gid)).id);
		assertEquals(BedFriendBuddyListActivity2.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		logIn(a);
		screen = openGroupOfFirstRow();
		// When the creator leaves, the group is gone from the server, so A's group list is empty.
		screen.findViewById(R.id.group_info_logout_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(0, groups(a).length());
	}

	/** A member taps another who is no friend of his: GetUserInfo opens that user's details. */
	@Test
	public void groupMemberWhoIsNoFriendOpensHisInfo() throws Exception {
		String c = account("C");
		operate(a, b, "7");
		operate(a, c, "7");
		createGang(a, b, c);
		logIn(b);
		BedFriendGroupActivity screen = openGroupOfFirstRow();
		GridView grid = screen.findViewById(R.id.call_group_grid);
		// B is the logged-in member but not the creator, so the grid holds only members and index
		// 2 is C, who is no friend of B.
		assertEquals("FM" + c, text(grid.getAdapter().getView(2, null, grid), R.id.main_grid_item_tv));
		clickRow(grid, 2);
		Host.settle();
		BedFriendInviteFriendDetailsActivity details = follow();
		assertEquals("FM" + c, text(details, R.id.invite_friend_details_name));
	}

	// ---- the rules

	/** A request from A (here through an invite link) shows in B's list as pending; B's accept makes both friends. */
	@Test
	public void requestShowsPendingToTheOtherWhoseAcceptMakesBothFriends() throws Exception {
		logIn(a);
		// An invite link that carries B's number as the fmnumber query parameter.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/intro/invite_friend.jsp?fmnumber=" + b));
		open(link.setClass(app, LaunchActivity.class));
		// Advances the main looper's clock by 3750 ms so the launch screen's delayed posts run
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3750));
		// The services the launch starts (the device's own account among them) are other jobs'.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenvator.fmclock.invite.USER_DETAILS", details.getAction());
		BedFriendInviteFriendDetailsActivity screen = open(details);
		Host.settle();
		assertEquals("FM" + b, text(screen, R.id.invite_friend_details_name));
		screen.findViewById(R.id.invite_friend_details_add).performClick();
		Host.settle();
		// Sending the request adds nothing to A's own server list; B appears there only after B
		// accepts.
		assertNull(friend(a, b));

		logIn(b);
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		Host.runServices();
		ListView rows = list.findViewById(R.id.buddy_list_view);
		assertEquals("FM" + a, text(row(rows, 0), R.id.buddy_list_item_opt_apply_request_show_info1));
		row(rows, 0).findViewById(R.id.buddy_list_item_opt_apply_request).performClick();
		Host.settle();
		assertEquals("8", friend(a, b).getString("flag"));
		assertEquals("8", friend(b, a).getString("flag"));
	}

	/** A search for a number nobody has shows the server's errmsg and opens nothing. */
	@Test
	public void unknownNumberShowsTheServersErrmsg() throws Exception {
		logIn(a);
		BedFriendInviteFriendActivity search = open(new Intent(app, BedFriendInviteFriendActivity.class));
		((TextView) search.findViewById(R.id.invite_friend_input_fmid)).setText("99999");
		search.findViewById(R.id.invite_friend_search).performClick();
		Host.settle();
		assertEquals("该FM号不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A request's details accept it (both friends) or refuse it (gone on both sides). */
	@Test
	public void requestDetailsAcceptOrRefuse() throws Exception {
		String c = account("C");
		operate(b, a, "2");
		operate(c, a, "2");
		logIn(a);
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		Host.runServices();
		ListView rows = list.findViewById(R.id.buddy_list_view);
		// The two request rows are not taken in a fixed order, so each row's text decides whether
		// it is refused (B) or accepted (C).
		for (int i = 0; i < 2; i++) {
			View request = row(rows, i).findViewById(R.id.buddy_list_item_opt_apply_request_show_info1);
			boolean fromB = ((TextView) request).getText().toString().equals("FM" + b);
			request.performClick();
			BedFriendBuddyDetailsActivity details = follow();
			assertEquals(View.VISIBLE, details.findViewById(R.id.buddy_details_see_info).getVisibility());
			details.findViewById(fromB ? R.id.buddy_details_refuse : R.id.buddy_details_apply).performClick();
			Host.settle();
		}
		assertNull(friend(a, b));
		assertNull(friend(b, a));
		assertEquals("8", friend(c, a).getString("flag"));
		// The refused B is gone from the DAO (id -1), while the accepted C has local flag 2, as
		// after an accept in profileListAcceptsARequest.
		assertEquals(-1, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(b)).id);
		assertEquals(2, new BuddyDao().getBuddyByFmNumber(app, Integer.parseInt(c)).flag);
	}

	/** Only the creator renames a group: the others' tap is refused, and so is their rename on the server. */
	@Test
	public void onlyTheCreatorRenamesAGroup() throws Exception {
		operate(a, b, "7");
		String gid = createGang(a, b);
		logIn(b);
		BedFriendGroupActivity screen = openGroupOfFirstRow();
		// For a member who is not the creator the grid holds just the two members, with no extra
		// cells.
		assertEquals(2, ((GridView) screen.findViewById(R.id.call_group_grid)).getAdapter().getCount());
		screen.findViewById(R.id.call_group_name_et).performClick();
		assertEquals("只有管理员才有修改权限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The editor is opened directly with the group number as an int extra "key", to show that
		// the server itself refuses a rename from a member. The editor then stays open and the
		// name is unchanged.
		EditGroupNameActivity edit = open(new Intent(app, EditGroupNameActivity.class).putExtra("key", Integer.parseInt(gid)));
		((TextView) edit.findViewById(R.id.user_info_edit_nick)).setText("Mine");
		edit.findViewById(R.id.user_info_edit_submit_btn).performClick();
		Host.settle();
		assertEquals("只有群主才能修改群名称", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("未命名", group(a, 0).getString("gname"));
	}

	// ---- helpers

	static JSONObject call(String name, JSONObject parameter) throws Exception {
		// Posts the JSON envelope of interfaceName and parameter to the API URL and parses the
		// reply as a JSON object; a reply that is not JSON throws and fails the test.
		return new JSONObject(HttpUtil.httpPostForm(ServerUrls.apiUrl,
				new JSONObject().put("interfaceName", name).put("parameter", parameter).toString()));
	}

	/** An account made on the server as a device joins, by its device id. */
	static String account(String openid) throws Exception {
		// Creates an account through DeviceJoinAccount and returns the server's fmnumber as a
		// string, the form all helpers pass around.
		return call("DeviceJoinAccount", new JSONObject().put("openid", openid)).getString("fmnumber");
	}

	/** The other side's FriendOperate, as his own app sends it. */
	static JSONObject operate(String me, String other, String type) throws Exception {
		// The remark is always sent empty; the type string is passed through untouched.
		return call("FriendOperate", new JSONObject().put("fmnumber", me).put("friend_fmnumber", other)
				.put("operate_type", type).put("remark", ""));
	}

	/** What the server lists to owner about other, or null. */
	static JSONObject friend(String owner, String other) throws Exception {
		// The reply's "list" field is itself a JSON string, so it is parsed a second time to reach
		// friendlist. The scan returns the first entry whose fmnumber matches, or null when none
		// does.
		JSONArray friends = new JSONObject(call("GetCallGangList", new JSONObject().put("fmnumber", owner))
				.getString("list")).getJSONArray("friendlist");
		for (int i = 0; i < friends.length(); i++) {
			if (friends.getJSONObject(i).getString("fmnumber").equals(other)) {
				return friends.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Logged in as the app's login leaves it: the FM number in both user prefs. A second user
	 * stands for another phone, whose lists have not synced yet.
	 */
	void logIn(String fmnumber) {
		// Clearing the sync marks makes the next list opened sync for this user rather than reuse
		// the last user's sync time.
		BedFriendBuddyListActivity.lastSyncTime = 0;
		BedFriendBuddyListActivity2.lastSyncTime = 0;
		// Both files are written with commit(), so a screen opened right after reads the new user.
		app.getSharedPreferences("fm_configur", Context.MODE_PRIVATE).edit().putString("USERID", fmnumber)
				.putString("NICKNAME", "FM" + fmnumber).commit();
		app.getSharedPreferences("bed_friend_user_info_file", Context.MODE_PRIVATE).edit()
				.putString("USERID", fmnumber).putString("NICKNAME", "FM" + fmnumber).commit();
	}

	/**
	 * Opens a screen as Android does: the one in front is stopped (destroyed if it finished), the
	 * new one is created, shown and its window focused.
	 */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Intent intent) throws Exception {
		ComponentName name = intent.getComponent();
		// An intent with no component, such as the invite link's ACTION_VIEW, is resolved through
		// the package manager. If nothing matches, info is null and the test fails with a
		// NullPointerException.
		if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			name = new ComponentName(app, info.activityInfo.name);
		}
		// The cast to the caller's T is unchecked, so a wrong expectation shows up as a
		// ClassCastException where the result is assigned.
		Class<T> type = (Class<T>) Class.forName(name.getClassName());
		// The old screen is paused and stopped before the new one is created, the order Android
		// uses when a screen starts another.
		leaveFront();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		// Runs what onCreate and onResume posted, so the views can be read as soon as this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		controllers.put(controller.get(), controller);
		front = controller;
		return controller.get();
	}

	/** Goes back to a screen behind the one in front, as the back stack does. */
	void returnTo(Activity screen) {
		leaveFront();
		// The screen must have come from open(); otherwise get() returns null and the next line
		// throws.
		front = controllers.get(screen);
		// A stopped activity comes back through restart, start and resume, which is what lets
		// screens reload in onRestart or onResume.
		front.restart().start().resume().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void leaveFront() {
		// Screens that are already destroyed are skipped. Finishing screens are destroyed after
		// their stop; any other screen stays stopped so returnTo can bring it back.
		if (front != null && !front.get().isDestroyed()) {
			front.pause().stop();
			if (front.get().isFinishing()) {
				front.destroy();
			}
		}
	}

	/** Logged in as A, the profile's list synced, the first row's details opened from his name. */
	BedFriendBuddyDetailsActivity openDetailsOfFirstRow() throws Exception {
		logIn(a);
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		Host.runServices();
		ListView rows = list.findViewById(R.id.buddy_list_view);
		row(rows, 0).findViewById(R.id.buddy_list_item_user_show_info1).performClick();
		return follow();
	}

	/** Logged in already, the profile's list synced, the first row (a group) opened. */
	BedFriendGroupActivity openGroupOfFirstRow() throws Exception {
		// This does not log in, so the caller must call logIn first; the first row is a group only
		// when the user has no pending requests.
		BedFriendBuddyListActivity2 list = open(new Intent(app, BedFriendBuddyListActivity2.class));
		Host.runServices();
		ListView rows = list.findViewById(R.id.buddy_list_view);
		row(rows, 0).findViewById(R.id.buddy_list_item_user_show_info1).performClick();
		return follow();
	}

	/** A group the creator makes with the members, as his app makes it; its gid. */
	static String createGang(String creator, String... members) throws Exception {
		// The members are turned into a JSON array as given, so the creator must be listed again
		// if he should be a member; the default name matches what the app stores for new groups.
		return call("CreateGang", new JSONObject().put("gname", "未命名").put("members", new JSONArray(members))
				.put("creator", creator)).getString("gid");
	}

	static JSONArray groups(String owner) throws Exception {
		// The same twice-parsed "list" as in friend(), read at its ganglist array.
		return new JSONObject(call("GetCallGangList", new JSONObject().put("fmnumber", owner)).getString("list"))
				.getJSONArray("ganglist");
	}

	/** The group number i that the server lists to owner. */
	static JSONObject group(String owner, int i) throws Exception {
		// Index i follows the server's order; an index out of range throws a JSONException.
		return groups(owner).getJSONObject(i);
	}

	static void clickRow(AbsListView list, int position) {
		// A fresh row view is built from the adapter and passed to performItemClick, which calls
		// the list's item click listener. The position also serves as the row id.
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, position);
	}

	/** Opens the screen the app started last. */
	<T extends Activity> T follow() throws Exception {
		// Reading the next started activity removes it from the shadow's queue, so each started
		// screen can be followed only once.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue("a screen was started", next != null);
		return open(next);
	}

	static View row(ListView list, int position) {
		// The header count is added so that position 0 means the first adapter row after any
		// header views.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static View popupView(Activity screen) {
		// Reads the popup window most recently shown anywhere in the application, whichever screen
		// opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
