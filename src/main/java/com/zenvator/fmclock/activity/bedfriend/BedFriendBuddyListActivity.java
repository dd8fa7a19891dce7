/*
 * Shows the user's buddies in a pull-to-refresh list and keeps them in step with the server. A
 * background task reads stored buddies and splits them by flag into apply requests (4), groups (3)
 * and plain buddies (1 and 2). The inner adapter renders those three blocks in that order,
 * followed by one footer row of counts. After a load, if the static lastSyncTime is more than 15
 * seconds old and a network is present, the bound CheckBuddyInfoService is asked for the server
 * list. onBuddyListReceived then passes that list to mergeBuddies, which diffs it against the
 * local rows and hands the differences to BuddyModifyService. Row clicks reach onClick through
 * view ids plus a position tag written in getView.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.service.BuddyModifyService;
import com.zenvator.fmclock.service.CheckBuddyInfoService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.CommonImageView;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.VoiceMessageList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BedFriendBuddyListActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener, LeftNavigator.NavListener, CheckBuddyInfoService.BuddyListListener,
		VoiceMessageList.SwipeListener, VoiceMessageList.RefreshListener {
	

	/**
	 * Rebuilt on every load in onPostExecute; getView uses the sizes of these lists to work out
	 * which positions in allBuddies belong to groups.
	 */
	List<Buddy> friendBuddies = new ArrayList<Buddy>();
	List<Buddy> groupBuddies = new ArrayList<Buddy>();
	List<Buddy> otherBuddies = new ArrayList<Buddy>();

	/**
	 * Becomes true after the first onBuddyListReceived call; until then onRefresh ignores pull
	 * gestures.
	 */
	boolean inited = false;

	private VoiceMessageList buddyListView = null;
	private BuddyListAdapter buddyAdapter = null;
	/**
	 * friendBuddies, then groupBuddies, then otherBuddies joined in that order; list positions and
	 * the position tags read in onClick index into this list.
	 */
	private List<Buddy> allBuddies = new ArrayList<Buddy>();
	private List<String> cachedNames = new ArrayList<String>();
	private List<String> cachedNumbers = new ArrayList<String>();
	private List<String> cachedAvatars = new ArrayList<String>();
	private JsonParser jsonParser = new JsonParser();

	public LeftNavigator sideNav;
	private ImageView showNavButton;

	private TextView addNewBuddyText;
	private ImageView addNewBuddyIcon;
	private PopupWindow addPopup;
	private int popupWidth;
	private int popupHeight;

	private GestureDetector gestureDetector;

	private int screenWidth;

	/**
	 * Static, so it is shared by every instance of this screen; onPostExecute compares it with
	 * syncIntervalMillis to decide whether a server fetch is due.
	 */
	public static long lastSyncTime = 0;

	/**
	 * Set while a server fetch is in flight and cleared in onBuddyListReceived; while it is true,
	 * onRefresh starts nothing.
	 */
	static boolean syncing = false;
	/**
	 * 15000 ms: a load finishing within 15 s of the last fetch only retries pendingBuddies instead
	 * of fetching again.
	 */
	private int syncIntervalMillis = 15000;

	// 刷新列表的广播接收器注册
	private BroadcastReceiver refreshReceiver;

	LoadingDialog loadingDialog;

	private CommonImageView noCallFriendTip;
	
	private MsgCenterNewIncomeReceiver newIncomeReceiver;

	CheckBuddyInfoService checkBuddyInfoService;

	String selectedName = null;

	private final int stateNone = 0;
	private final int stateFirst = 1;
	private final int stateSecond = 2;
	private final int stateThird = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_buddy_list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;

		this.buddyListView = (VoiceMessageList) findViewById(R.id.buddy_list_view);
		buddyListView.setRefreshListener((VoiceMessageList.RefreshListener) this);
		buddyListView.setSwipeListener((VoiceMessageList.SwipeListener) this);
		this.buddyAdapter = new BuddyListAdapter();
		this.buddyListView.setAdapter(buddyAdapter);

		// The navigator is built over the main area and starts hidden; the back key, the menu key,
		// swipes and the nav button all toggle it.
		this.sideNav = new LeftNavigator(this,
				(ViewGroup) findViewById(R.id.buddy_list_main_are), 2);

		sideNav.setNavHidden(true);
		sideNav.setListener(this);

		this.showNavButton = (ImageView) findViewById(R.id.buddy_list_show_nav);
		showNavButton.setOnClickListener(this);

		addNewBuddyText = (TextView) findViewById(R.id.buddy_list_add_new_buddy_tv);
		addNewBuddyIcon = (ImageView) findViewById(R.id.buddy_list_add_new_buddy_iv);
		addNewBuddyText.setOnClickListener(this);
		addNewBuddyIcon.setOnClickListener(this);

		this.gestureDetector = new GestureDetector(this, this);

		noCallFriendTip = (CommonImageView) findViewById(R.id.no_call_friend_tip_img);
		// Sets the first visibility from the application's networkReady flag; onPostExecute later
		// overwrites that flag from whether the local store returned any buddies.
		boolean isNetWordReady = ((FMClock)getApplicationContext()).networkReady;
		int tipimgvisible = isNetWordReady ? View.GONE : View.VISIBLE;
		int listvisible = isNetWordReady ? View.VISIBLE : View.GONE;
		buddyListView.setVisibility(listvisible);
		noCallFriendTip.setVisibility(tipimgvisible);
		noCallFriendTip.buddyList = this;

		// 绑定服务，获取网络数据，
		Intent checkBuddyService = new Intent(this, CheckBuddyInfoService.class);
		checkBuddyService.setPackage("com.zenvator.fmclock");
		// checkBuddyInfoService is dereferenced in onPostExecute's fetch branch and in onRefresh,
		// so it must be non-null before either of them runs.
		bindService(checkBuddyService, buddyServiceConnection, Context.BIND_AUTO_CREATE);
		
		// This receiver lives from onCreate to onDestroy, while refreshReceiver is registered in
		// onStart and unregistered in onStop.
		newIncomeReceiver = new MsgCenterNewIncomeReceiver(sideNav);
		IntentFilter msgFilter = new IntentFilter(MsgCenterNewIncomeReceiver.newMsgAction);
		registerReceiver(newIncomeReceiver, msgFilter);
	}

	/**
	 * Three cases: if the popup is showing, it is dismissed and dropped; if it is null, a new one
	 * is built but not shown, and onClick shows it; if it exists but is hidden, nothing happens
	 * here.
	 */
	private void togglePopup() {
		if (addPopup != null && addPopup.isShowing()) {
			addPopup.dismiss();
			addPopup = null;
		} else if (addPopup == null) {
			showAddPopup();
		}
	}

	/**
	 * The two popup entries use this activity as their listener, so their taps arrive in onClick
	 * as add_call_friend and add_call_group.
	 */
	private void showAddPopup() {
		LayoutInflater inflater = LayoutInflater.from(BedFriendBuddyListActivity.this);
		View views = inflater.inflate(R.layout.add_call_firend_sec_pop, null);
		TextView tv1 = (TextView) views.findViewById(R.id.add_call_friend);
		TextView tv2 = (TextView) views.findViewById(R.id.add_call_group);
		tv1.setOnClickListener(BedFriendBuddyListActivity.this);
		tv2.setOnClickListener(BedFriendBuddyListActivity.this);
		this.addPopup = new PopupWindow(views, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside-touchable lets a touch outside the popup reach the activity, and onTouchEvent
		// closes it from there.
		addPopup.setOutsideTouchable(true);
		this.popupWidth = addPopup.getWidth();
		this.popupHeight = addPopup.getHeight();
	}

	/**
	 * Makes the first window focus start exactly one load; the static loadingBuddies flag also
	 * stops that load from running when another focus-triggered load is still in progress.
	 */
	private boolean needsInitialLoad = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (needsInitialLoad) {
			needsInitialLoad = false;
			if (!loadingBuddies) {
				loadingBuddies = true;
				new LoadBuddiesTask().execute();
			}
		}
	}

	/**
	 * These lists run in parallel with groupBuddies: parseMemberList appends exactly one entry to
	 * each for every group, on success and on failure alike. Entry i therefore describes
	 * groupBuddies entry i.
	 */
	List<Integer> memberCounts = new ArrayList<Integer>();
	List<String> memberNames = new ArrayList<String>();

	/**
	 * Turns a group's members text into a count and a comma-separated label. Example: members for
	 * nicknames "A" and "" with fmnumber 5 give names "A,5," and count 2.
	 */
	private void parseMemberList(String members) {
		String s = fixJson(members);
		JSONArray array;
		try {
			array = new JSONArray(s);
			String names = "";
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Buddy info = new Buddy();
				info.fmNumber = Integer.parseInt(json.getString("fmnumber"));
				info.nickName = json.getString("nickname");
				info.remark = json.getString("nickname");
				// remark is copied from nickname just above, so the remark branch wins whenever
				// the nickname is non-empty; an empty nickname falls through to the fmNumber.
				if (!info.remark.equals(null) && !info.remark.equals("")) {
					names += info.remark + ",";
				} else if (!info.nickName.equals(null) && !info.nickName.equals("")) {
					names += info.nickName + ",";
				} else {
					names += info.fmNumber + ",";
				}
			}
			memberCounts.add(array.length());
			memberNames.add(names);

		} catch (JSONException e) {
			// A members text that does not parse still adds 0 and "", which keeps the indexes
			// aligned with groupBuddies.
			memberCounts.add(0);
			memberNames.add("");
		}
	}

	/**
	 * Rewrites key=value text into JSON. Example: [{a=1}, {a=2}] becomes [{"a":"1"}, {"a":"2"}]
	 * through the five replacements in order. Values that contain "=" or ", " get split as well,
	 * and parseMemberList then takes its catch path.
	 */
	String fixJson(String res) {
		String s = res.replace("=", "\":\"");
		s = s.replace(", ", "\", \"");
		s = s.replace("[{", "[{\"");
		s = s.replace("}]", "\"}]");
		s = s.replace("}\", \"{", "\"}, {\"");
		return s;
	}

	/**
	 * Every return from the stopped state reloads from the local store, without checking
	 * loadingBuddies.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		new LoadBuddiesTask().execute();
	}

	/**
	 * Clears the buddy notifications and the side-nav badge each time the screen comes to the
	 * front. Only cancelNotices is wrapped in a catch; updateInstructFlag is not.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 取消好友通知，并隐藏侧边栏的好友提示图标
		try {
			((NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT))
					.cancelNotices(this, new String[] { ProviderFactory.TYPE_COMMON });
		} catch (Exception e) {
		}
		((NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT))
				.updateInstructFlag(this, ProviderFactory.TYPE_COMMON, true);
		sideNav.buddiesIcon.setVisibility(View.GONE);
	}

	/**
	 * The receiver object is created once and reused, but it is registered on every start so that
	 * it pairs with the unregister in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (refreshReceiver == null) {
			refreshReceiver = new BuddyListReceiver(this);
		}
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.zenvator.fmclock.activity.bedfriend.REFRESH_LIST_VIEV_RECEIVER");
		registerReceiver(refreshReceiver, mFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * Posts a FriendOperate request off the UI thread. Example body for owner 100 and buddy 200:
	 * {"interfaceName":"FriendOperate","parameter":{"fmnumber":"100","friend_fmnumber":"200","operate_type":2,"remark":""}}.
	 * The result reaches uiHandler2 as what=1 when the status is "success". It arrives as what=2
	 * for any other status and for a null response.
	 */
	private class FriendOperateThread extends Thread {
		private Buddy buddy;

		public FriendOperateThread(Buddy buddy) {
			this.buddy = buddy;
		}

		@Override
		public void run() {
			StringBuffer url = new StringBuffer();
			url.append("{\"interfaceName\":\"FriendOperate\",\"parameter\":{\"fmnumber\":\"");
			url.append(buddy.owner);
			url.append("\",\"friend_fmnumber\":\"");
			url.append(buddy.fmNumber);
			url.append("\",\"operate_type\":");
			url.append(2).append(",\"remark\":\"").append("").append("\"}}");
			String jsonResponse = HttpUtil.httpPostForm(ServerUrls.apiUrl, url.toString());
			if (jsonResponse != null) {
				HashMap<String, String> res = new HashMap<String, String>();
				if (((String) new JsonParser().parseJsonToStringMap(jsonResponse, res).get("status"))
						.equals("success")) {
					// 请求添加好友成功
					uiHandler2.obtainMessage(1, buddy).sendToTarget();
				} else {
					uiHandler2.obtainMessage(2, buddy).sendToTarget();
				}
			} else {
				uiHandler2.obtainMessage(2, buddy).sendToTarget();
			}
		}
	}

	// -----------------------刷新好友设计开始
	public static List<Buddy> pendingBuddies = null;
	/**
	 * Static and shared across instances; it guards only the load started from
	 * onWindowFocusChanged and is cleared when onPostExecute finishes.
	 */
	static boolean loadingBuddies = false;

	/**
	 * The DAO read runs in the background and onPostExecute runs on the UI thread. Every field it
	 * touches is owned by the UI thread.
	 */
	class LoadBuddiesTask extends AsyncTask<Void, Void, List<Buddy>> {
		@Override
		protected List<Buddy> doInBackground(Void... params) {
			BuddyDao buddyDao = new BuddyDao();
			return buddyDao.findByFlags(BedFriendBuddyListActivity.this);
		}

		@Override
		protected void onPostExecute(List<Buddy> buddies) {
			allBuddies.clear();
			// Having any stored buddy counts as network ready; an empty result shows the tip image
			// and clears the application flag.
			if (buddies.size() > 0) {
                ((FMClock)getApplicationContext()).networkReady = true;
                buddyListView.setVisibility(View.VISIBLE);
			} else {
                buddyListView.setVisibility(View.GONE);
                noCallFriendTip.setVisibility(View.VISIBLE);
                ((FMClock)getApplicationContext()).networkReady = false;
            }
			friendBuddies = new ArrayList<Buddy>();
			groupBuddies = new ArrayList<Buddy>();
			otherBuddies = new ArrayList<Buddy>();
			memberCounts = new ArrayList<Integer>();
			memberNames = new ArrayList<String>();
			// Rows whose flag is not 1 to 4 are dropped. Groups are parsed in encounter order,
			// which keeps memberNames aligned with groupBuddies.
			for (int i = 0; i < buddies.size(); i++) {
				if (buddies.get(i).flag == 4)
					friendBuddies.add(buddies.get(i));
				else if (buddies.get(i).flag == 3) {
					groupBuddies.add(buddies.get(i));
					parseMemberList(buddies.get(i).members);
				} else if (buddies.get(i).flag == 2 || buddies.get(i).flag == 1) {
					otherBuddies.add(buddies.get(i));
				}
			}
			// Only friends and other buddies are sorted; groups keep store order because
			// memberNames and memberCounts were filled in that order.
			Collections.sort(friendBuddies);
			Collections.sort(otherBuddies);
			allBuddies.addAll(friendBuddies);
			allBuddies.addAll(groupBuddies);
			allBuddies.addAll(otherBuddies);
			// While the side menu is open, the adapter is not notified; pendingRefresh is set
			// instead and onCurrentTapped applies it later.
			if (!LeftNavigator.isMenuOpen) {
                if (buddies.size() > 0) {
                    noCallFriendTip.setVisibility(View.GONE);
                } else {
                    noCallFriendTip.setVisibility(View.VISIBLE);
                }
                buddyAdapter.notifyDataSetChanged();
				sideNav.setNavHidden(true);
			} else {
				pendingRefresh = true;
			}
			loadingBuddies = false;
			// Example: with lastSyncTime at 0, the first load always fetches when online. A load
			// 10 s after a fetch skips the fetch and, if pendingBuddies is set, resubmits it
			// through mergeBuddies.
			if (System.currentTimeMillis() - lastSyncTime > syncIntervalMillis) {
				if (NetworkType.getNetworkType(BedFriendBuddyListActivity.this) != NetworkType.NETWORK_NONE) {
					lastSyncTime = System.currentTimeMillis();
					syncing = true;
					checkBuddyInfoService.fetchBuddyList();
				}
			} else {
				// 有待处理联系人修改则尝试提交
				if (NetworkType.getNetworkType(BedFriendBuddyListActivity.this) != NetworkType.NETWORK_NONE
						&& pendingBuddies != null) {
					// mergeBuddies runs synchronously, so syncing is raised and cleared around it.
					// The static pendingBuddies is read here and set to null by mergeBuddies once
					// nothing needs sending or the retry limit is reached.
					syncing = true;
					mergeBuddies(pendingBuddies);
					syncing = false;
				}
			}

		}
	}

	/**
	 * Counts mergeBuddies calls since the last manual refresh. Calls made with values 0, 1 and 2
	 * may send; from 3 on, pendingBuddies is dropped until onRefresh resets the count.
	 */
	int retryCount = 0;

	/**
	 * Diffs server rows against local rows by fmNumber. Each change becomes a sparse Buddy that
	 * holds only fmNumber and the differing fields. Example: local 7 named "A" and server 7 named
	 * "B" give {fmNumber 7, nickName "B"}. A local 8 missing from the server gives {fmNumber 8,
	 * flag 0}. A server 9 missing locally is sent as is, with status 1.
	 */
	private void mergeBuddies(List<Buddy> buddies) {
		if (buddies != null) {
			List<Buddy> sendList = new ArrayList<Buddy>();
			// If the server list holds duplicate fmNumbers, the later one replaces the earlier one
			// in this map.
			Map<Integer, Buddy> receivedMap = new HashMap<Integer, Buddy>(buddies.size());
			for (Buddy buddy : buddies) {
				receivedMap.put(buddy.fmNumber, buddy);
			}
			// The helper row is recognised here by id and in the next loop by fmNumber, both
			// against 1000000000.
			for (int i = 0; i < allBuddies.size(); i++) {
				// 跳过小助手
				if (allBuddies.get(i).id == 1000000000)
					continue;
				Buddy myBuddy = allBuddies.get(i);
				Buddy syncBuddy = receivedMap.get(myBuddy.fmNumber);
				Buddy modify = null;
				if (syncBuddy != null) {
					if (!syncBuddy.minAvatar.equals(myBuddy.minAvatar)) {
						modify = new Buddy();
						modify.minAvatar = syncBuddy.minAvatar;
					}
					if (!syncBuddy.avatar.equals(myBuddy.avatar)) {
						modify = modify != null ? modify : new Buddy();
						modify.avatar = syncBuddy.avatar;
					}
					if (syncBuddy.flag != myBuddy.flag) {
						modify = modify != null ? modify : new Buddy();
						modify.flag = syncBuddy.flag;
					}
					if (syncBuddy.time != myBuddy.time) {
						modify = modify != null ? modify : new Buddy();
						modify.time = syncBuddy.time;
					}
					if (!syncBuddy.nickName.equals(myBuddy.nickName)) {
						modify = modify != null ? modify : new Buddy();
						modify.nickName = syncBuddy.nickName;
					}
					if (!syncBuddy.remark.equals(myBuddy.remark)) {
						modify = modify != null ? modify : new Buddy();
						modify.remark = syncBuddy.remark;
					}
					if (!syncBuddy.members.equals(myBuddy.members)) {
						modify = modify != null ? modify : new Buddy();
						modify.members = syncBuddy.members;
					}
				} else {
					modify = new Buddy();
					modify.flag = 0;
				}
				if (modify != null) {
					modify.fmNumber = myBuddy.fmNumber;
					sendList.add(modify);
				}
			}
			Map<Integer, Buddy> mBuddysMap = new HashMap<Integer, Buddy>(allBuddies.size());
			for (int i = 0; i < allBuddies.size(); i++) {
				if (allBuddies.get(i).fmNumber != 1000000000)
					mBuddysMap.put(allBuddies.get(i).fmNumber, allBuddies.get(i));

			}
			// The second pass finds server rows with no local match; the server's own object is
			// marked and queued, not a copy.
			for (int i = 0; i < buddies.size(); i++) {
				boolean isfound = mBuddysMap.get(buddies.get(i).fmNumber) != null ? true : false;
				if (!isfound) {
					Buddy buddy = buddies.get(i);
					buddy.status = 1;
					sendList.add(buddy);
				}

			}
			// When sending, pendingBuddies is left as it is, so a later load within the sync
			// interval can submit it again until retryCount reaches 3.
			if (sendList.size() > 0 && retryCount < 3) {
				Intent serviceIntent = new Intent(BedFriendBuddyListActivity.this,
						BuddyModifyService.class);
				serviceIntent.putParcelableArrayListExtra("BUDDIES", (ArrayList) sendList);
				startService(serviceIntent);
			} else {
				pendingBuddies = null;
			}
			retryCount = retryCount + 1;
		}

	}

	/**
	 * Built at field initialisation with this activity, so onCreate and onActivityResult bind
	 * through the same connection object that onDestroy unbinds.
	 */
	private ServiceConnection buddyServiceConnection = new CheckBuddyServiceConnection(this);

	/**
	 * Maps avatarType 7 to 4, and avatarType 8 to 2 when flag is 1 or to 1 otherwise; every other
	 * avatarType gives 0. Example: (8, 0) returns 1.
	 */
	public static int resolveBuddyType(int avatarType, int flag) {
		if (avatarType == 7) {
			return 4;
		} else if (avatarType == 8) {
			if (flag == 1) {
				return 2;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Row views carry their list position under R.id.position_tag, set in getView. Most row
	 * branches first check for an open popup and, if there is one, only dismiss it, and they do
	 * nothing while the side menu is open.
	 */
	@Override
	public void onClick(View v) {
		Buddy buddy;
		switch (v.getId()) {
		case R.id.buddy_list_show_nav:
			if (addPopup != null && addPopup.isShowing()) {
				addPopup.dismiss();
				addPopup = null;
			} else {
				sideNav.toggleNav();
			}
			break;
		case R.id.buddy_list_add_new_buddy_tv:
		case R.id.buddy_list_add_new_buddy_iv:
			// If togglePopup has just built a new popup, it is shown below the tapped view; if
			// togglePopup dismissed one, addPopup is null and nothing shows.
			togglePopup();
			int[] loc_int1 = new int[2];
			v.getLocationOnScreen(loc_int1);
			if (addPopup != null && !addPopup.isShowing()) {
				addPopup.showAsDropDown(v);
			}
			break;
		case R.id.add_call_friend:
			if (!LeftNavigator.isMenuOpen) {
				Intent addfirend = new Intent(BedFriendBuddyListActivity.this,
						BedFriendInviteFriendActivity.class);
				startActivity(addfirend);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				// The popup is dismissed but not set to null. On the next add tap, togglePopup
				// therefore does nothing, and the check below shows the same popup again.
				addPopup.dismiss();

			}
			break;
		case R.id.add_call_group:
			if (!LeftNavigator.isMenuOpen) {
				Intent addgroup = new Intent(BedFriendBuddyListActivity.this,
						AddFriendToGroup.class);
				addgroup.putExtra("flag", 0);
				addgroup.putExtra("name", "tage1");
				startActivity(addgroup);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				addPopup.dismiss();
				// Unlike adding a friend, adding a group also finishes this screen.
				finish();
			}
			break;
		case R.id.buddy_list_item_user_show_info1:// 好友名称
		case R.id.buddy_list_item_avatar:// 好友头像
			if (!LeftNavigator.isMenuOpen) {
				if (addPopup != null && addPopup.isShowing()) {
					addPopup.dismiss();
					addPopup = null;
				} else {
					// Groups (flag 3) open the group screen with the Buddy under "gidKey"; every
					// other row opens the details screen under "BUDDY_INFO".
					if (allBuddies.get((Integer) v.getTag(R.id.position_tag)).flag == 3) {
						Intent list = new Intent(BedFriendBuddyListActivity.this,
								BedFriendGroupActivity.class);
						list.putExtra("gidKey", allBuddies.get((Integer) v.getTag(R.id.position_tag)));
						startActivity(list);
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					} else {
						buddy = allBuddies.get((Integer) v.getTag(R.id.position_tag));
						DebugLog.log(null, "~~~~~~~~~~~" + buddy.owner + " " + buddy.flag, getClass());
						Intent detail = new Intent(BedFriendBuddyListActivity.this,
								BedFriendBuddyDetailsActivity.class);
						detail.putExtra("BUDDY_INFO",
								allBuddies.get((Integer) v.getTag(R.id.position_tag)));
						startActivity(detail);
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				}
			}
			break;
		case R.id.buddy_list_item_opt_apply_request_show_info1:// 查看好友申请信息
			if (!LeftNavigator.isMenuOpen) {
				if (addPopup != null && addPopup.isShowing()) {
					addPopup.dismiss();
					addPopup = null;
				} else {
					// 取消消息通知栏的提醒记录
					try {
						((NoticeMessageProcessor) ProviderFactory
								.getProvider(ProviderFactory.TYPE_DEFAULT)).cancelNotices(
								BedFriendBuddyListActivity.this,
								new String[] { ProviderFactory.TYPE_COMMON });
					} catch (Exception e) {

					}
					Intent apply = new Intent(BedFriendBuddyListActivity.this,
							BedFriendBuddyDetailsActivity.class);
					apply.putExtra("BUDDY_INFO",
							allBuddies.get((Integer) v.getTag(R.id.position_tag)));
					startActivity(apply);
					// This path uses the reverse slide animation of the other detail opens.
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
			break;
		case R.id.buddy_list_item_opt_apply_request:// 添加好友
			if (!LeftNavigator.isMenuOpen) {

				if (addPopup != null && addPopup.isShowing()) {
					addPopup.dismiss();
					addPopup = null;
				} else {
					// With no network, the tap does nothing and shows no message; otherwise the
					// single loading dialog is created once, shown, and the request thread starts.
					if (NetworkType.NETWORK_NONE == NetworkType.getNetworkType(this)) {
						break;
					} else {
						if (loadingDialog == null) {
							loadingDialog = new LoadingDialog(BedFriendBuddyListActivity.this,
									getString(R.string.loading_wait_please));
						}
						loadingDialog.show();
						buddy = allBuddies.get((Integer) v.getTag(R.id.position_tag));
						new FriendOperateThread(buddy).start();
					}
				}
			}
			break;
		case R.id.buddy_list_item_opt_more:
			if (!LeftNavigator.isMenuOpen) {
				if (addPopup != null && addPopup.isShowing()) {
					addPopup.dismiss();
					addPopup = null;
				} else {
					String userId = getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE)
							.getString("USERID", "");
					// Groups open the record screen with opt type 3 and other rows with opt type
					// 2; both pass a voice message carrying the buddy's fmNumber and the stored
					// user id as sender.
					if (allBuddies.get((Integer) v.getTag(R.id.position_tag)).flag == 3) {
						Intent msg = new Intent(BedFriendBuddyListActivity.this,
								BedFriendRecordActivity.class);
						msg.putExtra(BedFriendRecordActivity.optTypeKey, 3);
						// 将buddyId传递到语音消息操作界面
						S_VoiceMessage svm = new S_VoiceMessage();
						svm.toFmId = allBuddies.get((Integer) v.getTag(R.id.position_tag)).fmNumber;
						svm.sender = Integer.parseInt(userId);
						msg.putExtra(S_VoiceMessage.tableName, svm);
						startActivityForResult(msg, 0);
					} else {
						Intent msg = new Intent(BedFriendBuddyListActivity.this,
								BedFriendRecordActivity.class);
						msg.putExtra(BedFriendRecordActivity.optTypeKey, 2);
						// 将buddyId传递到语音消息操作界面
						S_VoiceMessage svm = new S_VoiceMessage();
						svm.toFmId = allBuddies.get((Integer) v.getTag(R.id.position_tag)).fmNumber;
						svm.sender = Integer.parseInt(userId);
						msg.putExtra(S_VoiceMessage.tableName, svm);
						startActivityForResult(msg, 0);
					}
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
			break;
		}
	}

	/**
	 * Only request code 100 rebinds the buddy service; the code 0 used for the record screen has
	 * no case here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 100:
			Intent checkBuddyService = new Intent(this, CheckBuddyInfoService.class);
			checkBuddyService.setPackage("com.zenvator.fmclock");
			bindService(checkBuddyService, buddyServiceConnection, Context.BIND_AUTO_CREATE);
			break;
		}

	}

	/**
	 * With the menu closed, back first closes the popup, else opens the nav. With it open, the
	 * first press shows the exit toast and starts ExitRunnable, and a press while exitPending is
	 * still true finishes.
	 */
	@Override
	public void onBackPressed() {

		if (!LeftNavigator.isMenuOpen) {
			if (addPopup != null && addPopup.isShowing()) {
				addPopup.dismiss();
				addPopup = null;
			} else {
				sideNav.toggleNav();
			}
		} else {
			if (!exitPending) {
				Toast.makeText(getApplicationContext(), R.string.exit_tips, Toast.LENGTH_SHORT)
						.show();
				exitPending = true;
				new Thread(new ExitRunnable(this)).start();
			} else {
				finish();
			}
		}
	}

	/**
	 * Receives FriendOperateThread results as what 1 or 2 with the Buddy as obj.
	 */
	Handler uiHandler2 = new BuddyListHandler(this);
	boolean exitPending = false;

	/**
	 * The menu key behaves like the nav button, and the event is always passed on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (addPopup != null && addPopup.isShowing()) {
				addPopup.dismiss();
				addPopup = null;
			} else {
				sideNav.toggleNav();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any touch that reaches the activity first closes the popup, then feeds the gesture detector,
	 * whose onFling can close the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (addPopup != null && addPopup.isShowing()) {
			addPopup.dismiss();
			addPopup = null;
		}
		return gestureDetector.onTouchEvent(event);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * x is positive for a leftward fling. With a main_switcher_dis of 100 px, a fling from x=300
	 * to x=150 gives 150 > 100, so flingDis is 0 and an open menu closes. Returns false in every
	 * case.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int flingDis = 0;
		if (e1 != null && e2 != null) {
			// 向左滑为正， 向右滑为负
			int x1 = (int) e1.getX();
			int x2 = (int) e2.getX();
			int y1 = (int) e1.getY();
			int y2 = (int) e2.getY();

			int x = x1 - x2;
			int y = y1 - y2;
			flingDis = (x > this.getResources().getDimensionPixelSize(R.dimen.main_switcher_dis)) ? 0
					: 1;
			if (LeftNavigator.isMenuOpen && flingDis == 0) {
				sideNav.toggleNav();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	float scrollOffset = 0.0f;

	/**
	 * Does nothing while a fetch is running or before the first list has arrived; otherwise
	 * retryCount is reset so a manual refresh gets three fresh send attempts.
	 */
	@Override
	public void onRefresh() {
		if (!syncing && inited) {
			retryCount = 0;
			if (NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this)) {
				syncing = true;
				checkBuddyInfoService.fetchBuddyList();
			} else {
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onSwipe() {
		sideNav.toggleNav();
	}

	/**
	 * Set by onPostExecute when the list reloaded while the side menu was open.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Applies a deferred list refresh and hides the tip image whatever the list size.
	 */
	@Override
	public void onCurrentTapped() {
		if (pendingRefresh) {
			pendingRefresh = false;
			noCallFriendTip.setVisibility(View.GONE);
			buddyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null list skips the merge and the notice clearing, but syncing is still cleared and inited
	 * still set, so pull-to-refresh works after a failed first fetch.
	 */
	@Override
	public void onBuddyListReceived(ArrayList<Buddy> buddies) {
		if (buddies != null) {
			mergeBuddies((List) buddies);
			((NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT))
					.updateInstructFlag(this, ProviderFactory.TYPE_COMMON, true);
			// 隐藏侧边栏好友提示图标，并取消消息通知栏的提醒记录
			sideNav.buddiesIcon.setVisibility(View.GONE);
			try {
				((NoticeMessageProcessor) ProviderFactory
						.getProvider(ProviderFactory.TYPE_DEFAULT)).cancelNotices(this,
						new String[] { ProviderFactory.TYPE_COMMON });
			} catch (Exception e) {

			}
		}
		syncing = false;
		if (!inited) {
			inited = true;
		}

	}

	/**
	 * Undoes the bind and the receiver registration made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unbindService(buddyServiceConnection);
		super.onDestroy();
		unregisterReceiver(newIncomeReceiver);
	}

	/**
	 * Holds the views of one inflated row, so that findViewById runs only when the row is first
	 * created.
	 */
	public class ViewHolder {
		ImageView avatarView;
		TextView applyNameText;
		TextView userNameText;
		TextView applyButton;
		ImageView moreButton;
		TextView applyInfoText;
		FrameLayout smallDivider;
		FrameLayout largeDivider;
		LinearLayout userInfoArea;
		LinearLayout applyInfoArea;
		LinearLayout buddyInfoArea;
		LinearLayout buddyNumberArea;
		TextView buddyNumberText;
	}

	private class BuddyListAdapter extends BaseAdapter {

		/**
		 * Rounds to the nearest pixel. Example: at density 1.5, 60 dp gives (int)(90.5) = 90 and
		 * 58 dp gives 87.
		 */
		public int dpToPx(Context context, float dp) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale + 0.5f);
		}

		/**
		 * width and height are in dp, while radius is applied in pixels unchanged. A white rounded
		 * rectangle is drawn first. The avatar is then drawn into a layer saved with an SRC_IN
		 * paint, so when the layer is restored only the pixels over the mask remain, giving
		 * rounded corners.
		 */
		private Bitmap createRoundAvatar(int width, int height, Bitmap bitmap, float radius) {

			width = dpToPx(BedFriendBuddyListActivity.this, width);
			height = dpToPx(BedFriendBuddyListActivity.this, height);
			Drawable avatarDrawable = new BitmapDrawable(getResources(), bitmap);

			Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(canvasBitmap);

			final RectF content = new RectF(0, 0, width, height);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			// Draw white mask
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(content, radius, radius, paint);

			// Draw content
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The avatar is stretched to the full target size whatever its own aspect ratio.
			avatarDrawable.setBounds(0, 0, width, height);
			canvas.saveLayer(content, paint, Canvas.ALL_SAVE_FLAG);
			avatarDrawable.draw(canvas);
			canvas.restore();

			return canvasBitmap;

		}

		/**
		 * One extra row past the buddies holds the count footer.
		 */
		@Override
		public int getCount() {
			return allBuddies.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Positions below allBuddies.size() show a buddy; the last position shows the footer.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(BedFriendBuddyListActivity.this).inflate(
						R.layout.buddy_list_item, null);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.buddy_list_item_avatar);
				holder.applyButton = (TextView) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request);
				holder.applyInfoText = (TextView) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request_show_info2);
				holder.moreButton = (ImageView) convertView.findViewById(R.id.buddy_list_item_opt_more);
				holder.userNameText = (TextView) convertView.findViewById(R.id.buddy_list_item_user_show_info1);
				holder.userInfoArea = (LinearLayout) convertView
						.findViewById(R.id.buddy_list_item_user_show_info);
				holder.applyNameText = (TextView) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request_show_info1);
				holder.applyInfoArea = (LinearLayout) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request_show_info);
				holder.smallDivider = (FrameLayout) convertView
						.findViewById(R.id.buddy_list_item_small_divider);
				holder.largeDivider = (FrameLayout) convertView
						.findViewById(R.id.buddy_list_item_large_divider);
				holder.buddyInfoArea = (LinearLayout) convertView.findViewById(R.id.buddy_infos_area);

				holder.buddyNumberArea = (LinearLayout) convertView.findViewById(R.id.buddy_number_area);

				holder.buddyNumberText = (TextView) convertView.findViewById(R.id.tv_show_buddy_number);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置好友，组话的数据
			if (position <= allBuddies.size() - 1) {
				holder.buddyInfoArea.setVisibility(View.VISIBLE);
				holder.buddyNumberArea.setVisibility(View.GONE);
				Buddy buddy = allBuddies.get(position);
				String remarkName = buddy.remark;
				// Every row except the helper falls back from an empty or null remark to the
				// nickname, and then from a blank name to the fmNumber. Example: remark "" and
				// nickname "  " show "123" for fmNumber 123.
				if (buddy.id != 1000000000
						&& (buddy.remark == null || buddy.remark.equals(""))) {
					remarkName = buddy.nickName;
				}
				if (remarkName.trim().equals("")) {
					remarkName = buddy.fmNumber + "";
				}
				// 小助手
				if (buddy.id == 1000000000) {
					// The helper row hides both action buttons and shows a fixed name string.
					holder.applyButton.setVisibility(View.GONE);
					holder.moreButton.setVisibility(View.GONE);
					holder.applyInfoArea.setVisibility(View.GONE);
					holder.userInfoArea.setVisibility(View.VISIBLE);
					holder.userNameText.setText(R.string.assistant_name);
				} else {
					// Flag 4 rows show the apply button and the apply-name area instead of the
					// more button.
					if (buddy.flag > 3) {
						if (buddy.flag == 4) {
							holder.applyButton.setVisibility(View.VISIBLE);
							holder.moreButton.setVisibility(View.GONE);
							holder.applyInfoArea.setVisibility(View.VISIBLE);
							holder.userInfoArea.setVisibility(View.GONE);
							holder.applyNameText.setText(remarkName);
						}
					} else {
						if (buddy.flag == 2 || buddy.flag == 1 || buddy.flag == 3) {
							holder.applyButton.setVisibility(View.GONE);
							holder.moreButton.setVisibility(View.VISIBLE);
							holder.applyInfoArea.setVisibility(View.GONE);
							holder.userInfoArea.setVisibility(View.VISIBLE);
							// Groups occupy positions from friendBuddies.size() up to
							// friendBuddies.size() + groupBuddies.size() - 1. With 2 requests and
							// 3 groups, positions 2 to 4 read memberNames entries 0 to 2.
							if (position >= friendBuddies.size() + groupBuddies.size() || position < friendBuddies.size()) {
								holder.userNameText.setText(remarkName);
							} else {
								// A group without a remark shows its member label cut to 6
								// characters. Example: "Alice,Bob," with count 2 shows "Alice,...
								// (2)", while remark "Team" shows "Team (2)".
								if (allBuddies.get(position).remark.equals("")) {
									if (memberNames.get(position - friendBuddies.size()).length() > 6) {
										String change = memberNames.get(position - friendBuddies.size()).substring(0, 6);
										change = change + "...  " + "(" + memberCounts.get(position - friendBuddies.size())
												+ ")";
										holder.userNameText.setText(change);
									} else {
										String substring = memberNames.get(position - friendBuddies.size());
										substring = substring + "  " + "(" + memberCounts.get(position - friendBuddies.size()) + ")";
										holder.userNameText.setText(substring);
									}
								} else {
									holder.userNameText.setText(remarkName + " " + "(" + memberCounts.get(position - friendBuddies.size()) + ")");
								}
							}

						}
					}
				}
				// A blank cache path uses the bundled head icon; both branches give a 60 by 58 dp
				// avatar with a 20 px corner radius.
				String avatarPath = BuddyAvatarCache.getInstance(BedFriendBuddyListActivity.this)
						.getAvatarPath(BedFriendBuddyListActivity.this, buddy.minAvatar);
				Bitmap source;
				if (avatarPath.equals("")) {
					source = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
					holder.avatarView.setImageBitmap(createRoundAvatar(60, 58, source, 20));
				} else {
					source = BitmapFactory.decodeFile(avatarPath);
					holder.avatarView.setImageBitmap(createRoundAvatar(60, 58, source, 20));
				}

				// A large divider marks a change of flag where the current row's flag is above 2,
				// as for 4 to 3 or 3 to 2. A change from 2 to 1 inside the sorted buddy block and
				// the last buddy row keep the small divider.
				if (position == allBuddies.size() - 1) {
					holder.smallDivider.setVisibility(View.VISIBLE);
					holder.largeDivider.setVisibility(View.GONE);
				} else if (buddy.flag == allBuddies.get(position + 1).flag) {
					holder.smallDivider.setVisibility(View.VISIBLE);
					holder.largeDivider.setVisibility(View.GONE);
				} else {
					if (buddy.flag > 2) {
						holder.smallDivider.setVisibility(View.GONE);
						holder.largeDivider.setVisibility(View.VISIBLE);
					} else {
						holder.smallDivider.setVisibility(View.VISIBLE);
						holder.largeDivider.setVisibility(View.GONE);
					}
				}

				// Tags and listeners are set again on every bind because a recycled row view may
				// now stand for a different position.
				holder.userNameText.setTag(R.id.position_tag, position);
				holder.applyButton.setTag(R.id.position_tag, position);
				holder.moreButton.setTag(R.id.position_tag, position);
				holder.applyNameText.setTag(R.id.position_tag, position);
				holder.avatarView.setTag(R.id.position_tag, position);

				holder.applyNameText.setOnClickListener(BedFriendBuddyListActivity.this);
				holder.userNameText.setOnClickListener(BedFriendBuddyListActivity.this);
				holder.applyButton.setOnClickListener(BedFriendBuddyListActivity.this);
				holder.moreButton.setOnClickListener(BedFriendBuddyListActivity.this);
				holder.avatarView.setOnClickListener(BedFriendBuddyListActivity.this);

			} else {
				holder.buddyInfoArea.setVisibility(View.GONE);
				holder.buddyNumberArea.setVisibility(View.VISIBLE);
				// The second number is everything that is neither a group nor an apply request.
				// Example: 2 requests, 3 groups and 5 buddies show 3 and 5.
				holder.buddyNumberText.setText(groupBuddies.size() + getString(R.string.call_group_number)
						+ (allBuddies.size() - groupBuddies.size() - friendBuddies.size())
						+ getString(R.string.call_friend_number));
			}

			return convertView;
		}
	}
}
