/*
 * Shows voice messages on two swipeable pages, received at index 0 and sent at index 1, with a
 * cursor under two tab labels that slides whenever the page changes, next to a side navigation
 * panel driven by LeftNavigator. onCreate wires the tabs, the pager, the navigation controller and
 * a broadcast receiver for new-message actions, and onDestroy unregisters that receiver. Opening
 * the buddy list first reads buddies stored on the phone and either starts the share screen at
 * once or fetches the list from the server on a worker thread, which reports back through
 * messageHandler with what 1000. Button taps, the back key, the menu key and flings all go through
 * toggleNav, and the static LeftNavigator.isMenuOpen flag decides whether tab and buddy-list
 * clicks are handled and whether back leads toward exiting.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendReceivedVoiceMessageFragment;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendSentVoiceMessageFragment;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.VoiceListViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音留言主界面，可滑动翻到发件箱和收件箱
 */
public class BedFriendVoiceMessageListActivity extends FragmentActivity
		implements View.OnClickListener, LeftNavigator.NavListener, GestureDetector.OnGestureListener {
	private VoiceListViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private ImageView cursorImage;
	private TextView tabOneText, tabTwoText;
	/**
	 * Half the screen width in pixels, set once in onWindowFocusChanged; until then it is 0, so
	 * onPageSelected would animate the cursor from 0 to 0.
	 */
	private int cursorWidth;
	/**
	 * Index of the page last selected, read by onPageSelected to know where the cursor animation
	 * starts and by returnToCurrentPage to restore the page.
	 */
	public int currentPage;
	private ImageView showNavButton;
	private TextView enterBuddyListText;
	private ImageView enterBuddyListIcon;
	public LeftNavigator navigationController;
	private BedFriendReceivedVoiceMessageFragment receivedFragment;
	private BedFriendSentVoiceMessageFragment sentFragment;
	private GestureDetector gestureDetector;
	private MsgCenterNewIncomeReceiver newIncomeReceiver;
	/**
	 * Ensures the cursor sizing in onWindowFocusChanged runs only on the first focus change, not
	 * every time the window regains focus.
	 */
	private boolean firstLayout = true;
	List<S_VoiceMessage> voiceMessages = new ArrayList<S_VoiceMessage>();
	/**
	 * Set by the first back press while the menu is open, so a second press finishes the activity
	 * instead of showing the toast again.
	 */
	boolean exitPending = false;
	LoadingDialog loadingDialog;
	public static boolean isLoadingBuddies=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_voice_message_list);
		// 0. initialize tab view
		initTabs();
		// 1. initialize cursor
		initCursor();
		// 2. initialize viewpager
		initViewPager();
		// get component
		showNavButton = (ImageView) findViewById(R.id.voice_message_list_show_nav);
		showNavButton.setOnClickListener(this);
		navigationController = new LeftNavigator(this,
				(ViewGroup) findViewById(R.id.voice_message_list_main_area),
				3);
		enterBuddyListText = (TextView) findViewById(R.id.vocie_list_enter_buddy_list_tv);
		enterBuddyListIcon = (ImageView) findViewById(R.id.vocie_list_enter_buddy_list_iv);
		enterBuddyListText.setOnClickListener(this);
		enterBuddyListIcon.setOnClickListener(this);
		// The activity acts as its own gesture listener; onTouchEvent feeds it touches and onFling
		// uses them to toggle the navigation panel.
		gestureDetector = new GestureDetector(this, this);
		this.newIncomeReceiver = new MsgCenterNewIncomeReceiver(
				this.navigationController);
		IntentFilter filter = new IntentFilter(
				MsgCenterNewIncomeReceiver.newMsgAction);
		// Registered here and unregistered in onDestroy, so the pair must stay in these two
		// lifecycle methods.
		this.registerReceiver(newIncomeReceiver, filter);
	}

	/**
	 * initialize pager
	 */
	private void initViewPager() {
		viewPager = (VoiceListViewPager) findViewById(R.id.viewpager);
		// Gives the pager a reference back to this activity; onDestroy sets it to null again.
		viewPager.voiceActivity = this;
		fragments = new ArrayList<Fragment>();
		receivedFragment = new BedFriendReceivedVoiceMessageFragment();
		sentFragment = new BedFriendSentVoiceMessageFragment();
		// Order here fixes page indexes: the received fragment is page 0 and the sent fragment is
		// page 1, matching the tab clicks and the colour logic in onPageSelected.
		fragments.add(receivedFragment);
		fragments.add(sentFragment);
		viewPager.setAdapter(new VoiceMessagePagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageSwitchListener());
	}

	/**
	 * initialize cursor
	 */
	private void initCursor() {
		cursorImage = (ImageView) findViewById(R.id.cursor);
	}

	/**
	 * initialize tabs
	 */
	private void initTabs() {
		tabOneText = (TextView) findViewById(R.id.tv_guid1);
		tabTwoText = (TextView) findViewById(R.id.tv_guid2);
		tabOneText.setOnClickListener(this);
		tabTwoText.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (firstLayout) {
			firstLayout = false;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// With two tabs, each tab and the cursor take half the width; for example 1080 pixels
			// gives a 540-pixel cursor.
			cursorWidth = dm.widthPixels / 2;
			ViewGroup.LayoutParams newImgLp = cursorImage.getLayoutParams();
			newImgLp.width = cursorWidth;
			cursorImage.setLayoutParams(newImgLp);
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_message_list_show_nav:
			navigationController
					.toggleNav(new int[] { 3, });
			break;
		case R.id.tv_guid1:
			// Tab clicks are ignored while the navigation menu is open; the same check guards the
			// buddy-list entry below.
			if (!LeftNavigator.isMenuOpen)
				viewPager.setCurrentItem(0);
			break;
		case R.id.tv_guid2:
			if (!LeftNavigator.isMenuOpen)
				viewPager.setCurrentItem(1);
			break;
		case R.id.vocie_list_enter_buddy_list_tv:
		case R.id.vocie_list_enter_buddy_list_iv://进入好友列表的点击事件，点了后先判断有木有好友信息，如有直接打开这
			if (!LeftNavigator.isMenuOpen){
			enterBuddyList();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 进入好友列表，首先判断数据库内是否有存储了好友信息，如有，直接跳转，如没有，加载
	 */
	private void enterBuddyList() {
		// Reset on each entry, before the local lookup, so the flag starts false for every
		// attempt.
		isLoadingBuddies=false;
		//取得存储在手机内的全部朋友，然后根据条件筛选出篮友
		 BuddyDao buddyDao=new BuddyDao();
		 List<Buddy> buddies=buddyDao.findByFlags(this);
		 List<Buddy> bdList=new ArrayList<Buddy>();
		 for (int i = 0; i < buddies.size(); i++) {
			 // Only buddies with flag 1, 2 or 3 count; any other flag is left out, so a database
			 // holding only other flags still triggers a server load.
			 if(buddies.get(i).flag==3||buddies.get(i).flag==2||buddies.get(i).flag==1){
				 bdList.add(buddies.get(i));
			 }
		}
		//判断本地数据库里好友信息是否存在，如果没存成功，则网络获取，否则直接跳转
		 if(bdList.size()==0){
			 loadingDialog = new LoadingDialog(this, getString(R.string.loading_wait_please));
			 loadingDialog.show();
			 // The network call runs off the main thread; its result reaches messageHandler as
			 // what 1000 rather than touching views directly.
			 new LoadBuddyListTask().start();
		 }
		 else{
			Intent intent = new Intent(this,
					BedFriendShardCallVoiceToFriend.class);
			intent.putExtra("flag_input", 1);
			// Request code 2 is matched in onActivityResult, which reloads the sent messages when
			// this screen returns.
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
		 }
	}
	@Override
	public void onBackPressed() {
		if (!LeftNavigator.isMenuOpen)
			navigationController.toggleNav(new int[] {
					3, });
		else {
			// First press shows the exit tip and starts ExitPendingRunnable on its own thread;
			// only a press made while exitPending is still true finishes the activity.
			if (!exitPending) {
				Toast.makeText(getApplicationContext(), R.string.exit_tips,
						Toast.LENGTH_SHORT).show();
				exitPending = true;
				Thread th = new Thread(new ExitPendingRunnable(this));
				th.start();
			} else {
				this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			this.navigationController
					.toggleNav(new int[] { 3 });
			break;
		}
		// The menu key still reaches the default handling after toggling the panel.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * 向左滑动且导航已展开时切换导航
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 != null && e2 != null) {
			// Start X minus end X, so a finger moving left gives a positive offset; for example
			// 500 to 200 gives 300.
			int nXOffset = (int) (e1.getX() - e2.getX());
			int nYOffset = (int) (e1.getY() - e2.getY());
			int nDirection = 0;

			// Only a leftward move longer than main_switcher_dis counts as direction 0; a shorter
			// move, or any rightward move, is direction 1 and changes nothing.
			if (nXOffset > this.getResources().getDimensionPixelSize(
					R.dimen.main_switcher_dis)) {
				nDirection = 0;
			} else {
				nDirection = 1;
			}

			// Flings act only while the menu is open, so a left fling closes or toggles the panel
			// but never opens it from a closed state.
			if (LeftNavigator.isMenuOpen) {
				if (nDirection == 0) {
					navigationController
							.toggleNav(new int[] { 3 });
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * 页面切换监听器
	 */
	private class PageSwitchListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Both fragments stop playback so audio from the page being left does not keep playing
			// on the new one.
			receivedFragment.stopPlayback();
			sentFragment.stopPlayback();
			// The cursor slides from the old page's offset to the new one; with a 540-pixel
			// cursor, going from page 0 to 1 moves it from 0 to 540.
			Animation animation = new TranslateAnimation(currentPage
					* cursorWidth, cursorWidth * index, 0, 0);
			// Keeps the cursor at its end position after the animation, since the view itself is
			// never moved.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorImage.startAnimation(animation);
			// Updated after the animation is built, because the animation needs the previous page
			// as its start.
			currentPage = index;
			if (currentPage == 0) {
				tabOneText.setTextColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(R.color.text_pink));
				tabTwoText.setTextColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(R.color.black));
				tabOneText.setBackgroundColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(android.R.color.white));
				tabTwoText.setBackgroundColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(R.color.bg_color_ededed));
			} else {
				tabOneText.setTextColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(R.color.black));
				tabTwoText.setTextColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(R.color.text_pink));
				tabTwoText.setBackgroundColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(android.R.color.white));
				tabOneText.setBackgroundColor(BedFriendVoiceMessageListActivity.this
						.getResources().getColor(R.color.bg_color_ededed));
			}
		}
	}

	
	/**
	 * Created when the activity is, and the only channel LoadBuddyListTask uses to hand results
	 * back.
	 */
	private Handler messageHandler = new VoiceMessageHandler(this);
	
	/**
	 * 加载篮友列表的任务
	 */
	private class LoadBuddyListTask extends Thread {
		@Override
		public void run() {
			String json = null;
			String result = null;
			ArrayList<Buddy> buddies = new ArrayList<Buddy>();
			StringBuilder strBilder = new StringBuilder();
			SharedPreferences config = getSharedPreferences(
					AppConfig.configFileName, MODE_PRIVATE);
			// Falls back to "0" when no user id is stored; the same string is later parsed as each
			// buddy's owner.
			String userId = config.getString("USERID", "0");
			// Builds the request body by hand as
			// {"interfaceName":"GetCallGangList","parameter":{"fmnumber":"<userId>"}}.
			strBilder.append("{");
			strBilder.append("\"interfaceName\":\"");
			strBilder.append("GetCallGangList");
			strBilder.append("\",");
			strBilder.append("\"parameter\":")
					.append("{\"fmnumber\":\"").append(userId).append("\"}");
			strBilder.append("}");
			json = HttpUtil.httpPostForm(ServerUrls.apiUrl,
					strBilder.toString());
			// A null response is reported as what 1000 with a null obj, the same message used for
			// every failure below, so the handler tells success from failure only by obj.
			if (json == null) {
				Message msg = messageHandler.obtainMessage();
				msg.what = 1000;
				msg.obj = null;
				messageHandler.sendMessage(msg);
			} else {

				Map<String, Object> returnValue = new HashMap<String, Object>();
				JsonParser parser = new JsonParser();
				returnValue = parser.parseJsonToObjectMap(json, returnValue);
				Object status = returnValue.get("status");
				if (status.equals("success")) {
					try {
						DebugLog.log(null, "fanhui :" + json.toString(),
								getClass());
						// 将json字符串转换为json对象
						JSONObject obj = new JSONObject(json);
						// The "list" field holds a nested JSON string that is parsed again below
						// for friendlist and ganglist.
						String list = obj.getString("list");
						result = list;
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = messageHandler.obtainMessage();
						msg.what = 1000;
						msg.obj = null;
						messageHandler.sendMessage(msg);
						return;
					}
					Map<String, Object> callMap = new HashMap<String, Object>();
					callMap = new JsonParser()
							.parseJsonToObjectMap(result, callMap);
					List<Map<String, Object>> friendlist = (List<Map<String, Object>>) callMap
							.get("friendlist");// 朋友
					List<Map<String, Object>> ganglist = (List<Map<String, Object>>) callMap
							.get("ganglist");
					// Both lists must be present; if either is missing, nothing is added and
					// failure is reported.
					if (friendlist == null || ganglist == null) {
						Message msg = messageHandler.obtainMessage();
						msg.what = 1000;
						msg.obj = null;
						messageHandler.sendMessage(msg);
						return;
					}
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					for (int i = 0; i < friendlist.size(); i++) {
						Map<String, Object> m = friendlist.get(i);
						Buddy buddy = new Buddy();
						buddy.fmNumber = Integer.parseInt((String) m.get("fmnumber"));
						// A friend's stored flag is derived from the server's flag and
						// acceptmessage values together.
						buddy.flag = BedFriendBuddyListActivity.resolveBuddyType(
								Integer.parseInt((String) m.get("flag")),
								Integer.parseInt((String) m.get("acceptmessage")));
						buddy.avatar = (String) m.get("logo");
						buddy.minAvatar = (String) m.get("min_logo");
						buddy.nickName = (String) m.get("nickname");
						buddy.remark = (String) m.get("remark");
						buddy.owner = Integer.parseInt(userId);
						buddy.members = "";
						try {
							buddy.time = format.parse(
									(String) m.get("time")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						buddies.add(buddy);
					}
					for (int i = 0; i < ganglist.size(); i++) {
						Map<String, Object> m = ganglist.get(i);
						Buddy buddy = new Buddy();
						buddy.fmNumber = Integer.parseInt((String) m.get("gid"));
						// Gangs always get flag 3 and use gid as their number; creator and gname
						// fill the nickname and remark fields, and the single logo fills both
						// avatar fields.
						buddy.flag = 3;
						buddy.avatar = (String) m.get("logo");
						buddy.minAvatar = (String) m.get("logo");
						buddy.nickName = (String) m.get("creator");
						buddy.remark = (String) m.get("gname");
						buddy.owner = Integer.parseInt(userId);
						buddy.members = ganglist.get(i).get("members")
								.toString();
						try {
							buddy.time = format.parse(
									(String) m.get("createtime")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						buddies.add(buddy);
					}
					// On success obj holds friends first and then gangs, in the server's order.
					Message msg = messageHandler.obtainMessage();
					msg.what = 1000;
					msg.obj = buddies;
					messageHandler.sendMessage(msg);

				} else {
					Message msg = messageHandler.obtainMessage();
					msg.what = 1000;
					msg.obj = null;
					messageHandler.sendMessage(msg);
				}
			}
		}
	}

	private class VoiceMessagePagerAdapter extends FragmentPagerAdapter {

		public VoiceMessagePagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			// The fragments argument is not stored; getItem and getCount read the activity's own
			// fragments list.
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// Reaches the sent fragment through its static instance field, so that fragment must
			// already exist when the share screen returns.
			BedFriendSentVoiceMessageFragment.instance.reloadMessages();
			break;
		default:
			break;
		}
	}

	public void returnToCurrentPage() {
		// Toggles the panel and then selects the stored page again, so the pager shows the page
		// that was current before.
		this.navigationController.toggleNav(new int[] { 3 });
		viewPager.setCurrentItem(currentPage);
	}

	public void setNavShown(boolean shown)
	{
		// Passes the flag unchanged to the controller's setNavHidden.
		this.navigationController.setNavHidden(shown);
	}
	
	@Override
	public void onCurrentTapped() {
		// Called by the navigation controller when the current entry is tapped; it shows pending
		// messages on the received page.
		this.receivedFragment.showPendingMessages();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the pager's back-reference before teardown so the pager no longer holds this
		// activity.
		viewPager.voiceActivity = null;
		super.onDestroy();
		unregisterReceiver(newIncomeReceiver);
	}
}
