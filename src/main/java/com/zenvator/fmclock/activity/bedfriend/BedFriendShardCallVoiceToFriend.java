/*
 * Shows the user's buddies (records with flag 1, 2 or 3) in a grid where each can be checked, then
 * sends a voice alarm to the checked ones. The mode comes from the "flag_input" extra. onCreate
 * reads the intent, builds the share URL in noticeParams, wires the views through initViews and
 * fills the grid. onClick then branches: friend mode starts BedFriendShardCallPushThread, group
 * mode opens BedFriendRecordActivity, reply mode opens BedFriendRealyActivity, and the popup
 * entries share a WeChat link. The two popups are static, so onCreate drops leftover references
 * and onDestroy dismisses only popups built on this instance.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.fragment.AlarmSettingsFragment;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.upload.VoiceUploadTask;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.wheelview.adapter.CalendarWheelAdapter;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将闹钟发送给好友
 * 
 */
@SuppressLint("NewApi")
public class BedFriendShardCallVoiceToFriend extends Activity implements
		View.OnClickListener, VoiceUploadTask.UploadListener {
	private TextView titleView;

	/**
	 * Static, so shared by every instance of this screen; created by toggleSharePopup and cleared
	 * on back, on close or in onDestroy.
	 */
	public static PopupWindow sharePopup;// 分享的弹框
	public static PopupWindow noFriendPopup;// 没有好友的弹框
	/**
	 * Compared against inputFlag to pick the title, the visible send button and the result
	 * returned on exit.
	 */
	public static int MODE_FRIEND = 0;
	public static int MODE_GROUP = 1;
	public static int MODE_REPLY = 2;
	LoadingDialog waitDialog; // 加载框对象

	TextView backView;// 点击返回
	TextView replyView;
	TextView groupView;// 发送给群
	TextView friendView;// 点击好友
	FrameLayout frameView;
	Button nextButton;// 下一步
	Button cancelButton;// 取消
	WheelView dayWheel;
	GridView friendGrid;
	/**
	 * Filled only in friend mode; the other modes leave it null.
	 */
	String voiceInfo;// 声音信息
	long voiceCreateTime;
	String voiceUuid;
	String displayName;
	String shareName;
	private long dayStartMillis;// 时间
	String pendingKey = null;
	private BuddyGridAdapter friendAdapter;// 好友的适配器
	/**
	 * friends and checkedStates are parallel: index i of checkedStates says whether friends.get(i)
	 * is ticked, and every send branch walks both by the same index.
	 */
	List<Buddy> friends = new ArrayList<Buddy>();// 好友的列表
	List<Buddy> selectedBuddies = new ArrayList<Buddy>();
	List<Boolean> checkedStates = new ArrayList<Boolean>();// 用来存储勾状态

	int inputFlag = 0;// 页面入口标志
	StringBuilder noticeParams = new StringBuilder();
	/**
	 * Inserted raw between the openid and nick_name fields of noticeParams, so its own text must
	 * already be valid "key":"value" pairs.
	 */
	public String voiceInfoBean = "";// 拼接到链接参数中的语音信息
	boolean bundleFlag = false;
	HashMap<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>();

	LoadingDialog loadingDialog;

	S_VoiceMessage voiceMessage = new S_VoiceMessage();

	/**
	 * Receives message 100 when friend mode has no buddies and message 4 from onResult.
	 */
	Handler handler = new BedFriendShardCallVoiceHandler(this);
	boolean pending = false;
	String responseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shar_call_number_for_firend);
		if (sharePopup != null) {
			sharePopup = null;
		}
		if (noFriendPopup != null) {
			noFriendPopup = null;
		}
		// A missing extra falls back to friend mode.
		inputFlag = this.getIntent().getIntExtra("flag_input", MODE_FRIEND);
		if (inputFlag == MODE_FRIEND) {
			voiceInfo = this.getIntent().getStringExtra("vioce_info");
			voiceCreateTime = this.getIntent().getLongExtra("vioce_create_time",
					0);
			voiceUuid = this.getIntent().getStringExtra("vioce_uuid");
			// Requires the extra to be present and at least three characters long; the first
			// character and the last two are cut off, so a 10-character value keeps characters 1
			// to 7.
			voiceInfoBean = this.getIntent().getStringExtra("vioce_info_bean");
			voiceInfoBean = voiceInfoBean.substring(1,
					voiceInfoBean.length() - 2);
		} else if (inputFlag == MODE_REPLY) {

			// Reply mode carries the message being replied to, which is later forwarded unchanged
			// to BedFriendRealyActivity.
			voiceMessage = (S_VoiceMessage) getIntent().getParcelableExtra(
					S_VoiceMessage.tableName);

		}

		Map<String, String> userInfo = UserInfoUtil.loadUserInfo(this);
		// displayName gets the escaped nickname for the Base64 nick_name field, while shareName
		// keeps the raw text; without a nickname both fall back to the user id.
		if (userInfo.get("NICKNAME") != null) {
			displayName = AlarmSettingsFragment
					.escapeUnicode(userInfo.get("NICKNAME"));
			shareName = userInfo.get("NICKNAME");
		} else {

			displayName = userInfo.get("USERID");
			shareName = userInfo.get("USERID");

		}

		// Builds
		// url?notice_para={"send_userid":"<id>","openid":"<openId>",<voiceInfoBean>,"nick_name":"<base64>"};
		// the share branches later flatten this into ordinary query parameters.
		noticeParams.append(ServerUrls.remoteAlarmUrl);
		noticeParams.append("?");
		noticeParams.append("notice_para=");
		noticeParams.append("{\"send_userid\":\"");
		// Sends "0" when no user id is stored.
		noticeParams.append(userInfo.get("USERID") == null ? "0" : userInfo.get("USERID"));
		noticeParams.append("\",\"openid\":\"" + AppConfig.openId);
		noticeParams.append("\",");
		noticeParams.append(voiceInfoBean);
		noticeParams.append(",");
		noticeParams.append("\"nick_name\":\"");
		// NO_WRAP keeps the encoded nickname on one line so it does not break the URL.
		noticeParams
				.append(new String(Base64.encode(displayName.getBytes(), Base64.NO_WRAP)));
		noticeParams.append("\"}");

		// Must run after inputFlag is set, because initViews chooses the title and the visible
		// button from it.
		initViews();

		BuddyDao bd = new BuddyDao();

		List<Buddy> buddies = bd.findByFlags(this);

		// Only flags 1, 2 and 3 are listed; flag 3 entries are later sent as group ids, the others
		// as user ids.
		for (int i = 0; i < buddies.size(); i++) {
			if (buddies.get(i).flag == 3 || buddies.get(i).flag == 2
					|| buddies.get(i).flag == 1) {
				friends.add(buddies.get(i));
			}
		}

		if (friends.size() != 0) {
			// Every friend starts unchecked, and this list must be filled before the adapter is
			// set, because getView reads checkedStates.get(position).
			for (int i = 0; i < friends.size(); i++) {
				checkedStates.add(i, false);
			}
			friendAdapter = new BuddyGridAdapter(this, friends);
			friendGrid.setAdapter(friendAdapter);
		} else {
			if (inputFlag == MODE_FRIEND) {
				// In friend mode an empty list posts message 100 after 100 ms; the other modes
				// leave the grid empty.
				handler.sendEmptyMessageDelayed(100, 100);
			}
		}
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.show_title_top_tv);
		backView = (TextView) findViewById(R.id.login_tradition_back);
		friendView = (TextView) findViewById(R.id.shard_ring_to_send_into_tv);
		groupView = (TextView) findViewById(R.id.shard_ring_to_send_into_tv_group);
		replyView = (TextView) findViewById(R.id.shard_ring_to_send_into_tv_rep);

		friendGrid = (GridView) findViewById(R.id.show_call_friend_gv);
		frameView = (FrameLayout) findViewById(R.id.show_frame);
		nextButton = (Button) findViewById(R.id.bfr_record_next_step_frd);
		cancelButton = (Button) findViewById(R.id.bfr_record_next_step_frd_cancl);
		dayWheel = (WheelView) findViewById(R.id.bfr_wheel_calendar_frd);
		dayWheel.setViewAdapter(new CalendarWheelAdapter());
		dayWheel.addChangingListener(wheelScrollListener);
		dayWheel.addScrollingListener(wheelChangeListener);
		cancelButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		// The three send buttons start disabled; friend mode disables its button again before
		// pushing.
		friendView.setEnabled(false);
		friendView.setOnClickListener(this);
		groupView.setEnabled(false);
		groupView.setOnClickListener(this);
		replyView.setEnabled(false);
		replyView.setOnClickListener(this);
		if (inputFlag == MODE_FRIEND) {
			titleView.setText(getResources().getString(
					R.string.shard_ring_to_call_friend_text));
			friendView.setVisibility(View.VISIBLE);
			groupView.setVisibility(View.GONE);
			replyView.setVisibility(View.GONE);
		} else if (inputFlag == MODE_GROUP) {
			titleView.setText(getResources()
					.getString(R.string.select_buddy_list1));
			friendView.setVisibility(View.GONE);
			groupView.setVisibility(View.VISIBLE);
			replyView.setVisibility(View.GONE);

		} else if (inputFlag == MODE_REPLY) {

			titleView.setText(getResources().getString(
					R.string.select_buddy_list1));
			friendView.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
			replyView.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送给选中的好友
		case R.id.shard_ring_to_send_into_tv:
			// With no network the tap is refused before any analytics event or selection check.
			if (NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE) {
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			MobclickAgent.onEvent(BedFriendShardCallVoiceToFriend.this,
					ActionNames.alarmShareToCall);

			boolean haveSelectAny = false;

			for (int i = 0; i < checkedStates.size(); i++) {
				if (checkedStates.get(i)) {
					haveSelectAny = true;
					break;
				}
			}

			if (haveSelectAny) {

				if (NetworkType.NETWORK_NONE != NetworkType
						.getNetworkType(BedFriendShardCallVoiceToFriend.this)) {
					// The loading dialog is created on first use and reused on later taps.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(
								BedFriendShardCallVoiceToFriend.this,
								this.getString(R.string.loading_wait_please));
					}
					loadingDialog.show();

					// Disabling the button keeps a second tap from starting another push thread
					// while it stays disabled.
					friendView.setEnabled(false);
					new BedFriendShardCallPushThread(this).start();
				}
			} else {
				Toast.makeText(
						BedFriendShardCallVoiceToFriend.this,
						getResources()
								.getString(R.string.shard_ring_select_peple_text),
						Toast.LENGTH_LONG).show();
			}

			break;
		// 返回
		case R.id.login_tradition_back:
			// Back closes any visible popup; if the no-friend popup was showing, the screen
			// finishes right away.
			if (sharePopup != null) {
				if (sharePopup.isShowing()) {
					sharePopup.dismiss();
					sharePopup = null;
				}
			}
			if (noFriendPopup != null) {// 如果有弹出窗 则优先返回弹出窗
				if (noFriendPopup.isShowing()) {
					noFriendPopup.dismiss();
					noFriendPopup = null;
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
			// Group and reply modes return result code 2 to their caller before finishing.
			Intent intent = new Intent();
			if (inputFlag == MODE_FRIEND) {
				intent.putExtra("activity_b_bundle", bundleFlag);
			} else if (inputFlag == MODE_GROUP || inputFlag == MODE_REPLY) {
				setResult(2, intent);
			}
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;

		// The same branch serves the voice entry of the share popup and the group send button.
		case R.id.select_vioce_shard_vioce_tv:
		case R.id.shard_ring_to_send_into_tv_group:
			if (NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE) {
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The stored USERID is parsed with Integer.parseInt below, so it must be a numeric
			// string; the empty default would throw.
			String fmId = getSharedPreferences(AppConfig.configFileName,
					MODE_PRIVATE).getString("USERID", "");

			Intent intent2 = new Intent(
					BedFriendShardCallVoiceToFriend.this,
					BedFriendRecordActivity.class);
			intent2.putExtra(BedFriendRecordActivity.optTypeKey, 4);

			S_VoiceMessage newMessage = new S_VoiceMessage();

			selectedBuddies.clear();
			List<String> userids = new ArrayList<String>();
			List<String> groupids = new ArrayList<String>();

			// Collects the checked buddies by walking friends and checkedStates by the same index.
			for (int i = 0; i < friends.size(); i++) {
				if (checkedStates.get(i).equals(true)) {
					selectedBuddies.add(friends.get(i));

				}

			}
			if (selectedBuddies.size() > 0) {

				// Flag 3 buddies go to the group list and all others to the user list, both as
				// fmNumber strings.
				for (int i = 0; i < selectedBuddies.size(); i++) {
					if (selectedBuddies.get(i).flag != 3) {
						userids.add(String
								.valueOf(selectedBuddies.get(i).fmNumber));
					} else {
						groupids.add(String
								.valueOf(selectedBuddies.get(i).fmNumber));
					}

				}

				String[] userArray = userids.toArray(new String[userids.size()]);

				String[] groupArray = groupids
						.toArray(new String[groupids.size()]);

				intent2.putExtra(BedFriendRecordActivity.optTypeUsers,
						userArray);

				intent2.putExtra(BedFriendRecordActivity.optTypeGroups,
						groupArray);
				// The selection is non-empty, so at least one list has an entry: the first user id
				// is used, or the first group id when no users were picked.
				if (userids.size() != 0) {
					newMessage.toFmId = Integer.valueOf(userids.get(0));

				} else {
					newMessage.toFmId = Integer.valueOf(groupids.get(0));
				}

				newMessage.sender = Integer.parseInt(fmId);

				intent2.putExtra(S_VoiceMessage.tableName, newMessage);

				// Request code 0 is handled in onActivityResult, which finishes this screen once
				// the recorder reports isSend.
				startActivityForResult(intent2, 0);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else {
				Toast.makeText(
						BedFriendShardCallVoiceToFriend.this,
						getResources().getString(
								R.string.shard_ring_select_peple_text),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.select_vioce_shard_end_tv:
			new ShareDataProcessor()
					.loadShareData(this, voiceCreateTime);
			Map<String, String> userInfo = UserInfoUtil
					.loadUserInfo(BedFriendShardCallVoiceToFriend.this);

			MobclickAgent.onEvent(BedFriendShardCallVoiceToFriend.this,
					ActionNames.alarmShareToWX);

			// The replacements flatten the JSON into query pairs, so
			// {"send_userid":"42","openid":"x" becomes send_userid=42&openid=x, and
			// "notice_para={" and the closing "} are removed.
			shareContent(
					noticeParams.toString().replace("\":\"", "=")
							.replace("\",\"", "&").replace("notice_para={\"", "")
							.replace("\"}", ""),
					"接收到这个闹钟您就可以每天与ta同一时间起床了。",
					"吼吼，" + userInfo.get("NICKNAME") + "在邀你一起起床啦！",
					R.drawable.share_logo_fmclock);

			break;

		// 回复
		case R.id.shard_ring_to_send_into_tv_rep:

			String replyid = getSharedPreferences(AppConfig.configFileName,
					MODE_PRIVATE).getString("USERID", "");
			S_VoiceMessage repymessage = new S_VoiceMessage();

			selectedBuddies.clear();
			List<String> useridss = new ArrayList<String>();
			List<String> groupidss = new ArrayList<String>();

			for (int i = 0; i < friends.size(); i++) {
				if (checkedStates.get(i).equals(true)) {
					selectedBuddies.add(friends.get(i));

				}

			}

			if (selectedBuddies.size() > 0) {
				for (int i = 0; i < selectedBuddies.size(); i++) {
					if (selectedBuddies.get(i).flag != 3) {
						useridss.add(String
								.valueOf(selectedBuddies.get(i).fmNumber));
					} else {
						groupidss.add(String
								.valueOf(selectedBuddies.get(i).fmNumber));

					}
				}
				
				String[] userArrays = useridss.toArray(new String[useridss.size()]);

				String[] groupArrays = groupidss
						.toArray(new String[groupidss.size()]);

				// Request code 10000 is handled in onActivityResult, based on
				// BedFriendVoiceMessageListActivity.isLoadingBuddies.
				Intent inten = new Intent(BedFriendShardCallVoiceToFriend.this,BedFriendRealyActivity.class);
				inten.putExtra("userids", userArrays);
				inten.putExtra("groups", groupArrays);
				inten.putExtra(S_VoiceMessage.tableName, voiceMessage);
				
				startActivityForResult(inten, 10000);
			} else {
				Toast.makeText(
						BedFriendShardCallVoiceToFriend.this,
						getResources().getString(
								R.string.shard_ring_select_peple_text),
						Toast.LENGTH_LONG).show();
			}

			break;
		// Entry of the no-friend popup: unlike the branch above, it shares the flattened URL as
		// one Base64 string instead of plain text.
		case R.id.select_vioce_shard_weixin_tv:
			new ShareDataProcessor()
					.loadShareData(this,  voiceCreateTime);

			Map<String, String> userInfo2 = UserInfoUtil
					.loadUserInfo(BedFriendShardCallVoiceToFriend.this);
			String fmid = new String(Base64.encode(noticeParams.toString()
					.replace("\":\"", "=").replace("\",\"", "&")
					.replace("notice_para={\"", "").replace("\"}", "")
					.getBytes(), Base64.NO_WRAP));

			MobclickAgent.onEvent(BedFriendShardCallVoiceToFriend.this,
					ActionNames.alarmShareToWX);

			shareContent(
					fmid,

					"接收到这个闹钟您就可以每天与ta同一时间起床了。",
					"吼吼，" + userInfo2.get("NICKNAME") + "在邀你一起起床啦！",
					R.drawable.share_logo_fmclock);

			break;

		// Closing the share popup leaves the screen without setting a result.
		case R.id.select_vioce_edit_end_tv:
			if (sharePopup != null) {
				if (sharePopup.isShowing()) {
					sharePopup.dismiss();
					sharePopup = null;
				}
			}
			if (noFriendPopup != null) {// 如果有弹出窗 则优先返回弹出窗
				if (noFriendPopup.isShowing()) {
					noFriendPopup.dismiss();
					noFriendPopup = null;
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
			Intent intent1 = new Intent();
			intent1.putExtra("activity_b_bundle", bundleFlag);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		}

	}

	/**
	 * A second call dismisses and forgets the popup, so the next call builds a fresh one.
	 */
	final void toggleSharePopup() {
		if (sharePopup != null) {
			sharePopup.dismiss();
			sharePopup = null;
		} else {
			createSharePopup();
		}
	}

	@Override
	protected void onDestroy() {
		// Only popups whose content view was inflated with this activity are dismissed, so a newer
		// instance's popup in the shared static field is left alone.
		if (sharePopup != null && sharePopup.getContentView().getContext() == this) {
			sharePopup.dismiss();
			sharePopup = null;
		}
		if (noFriendPopup != null && noFriendPopup.getContentView().getContext() == this) {
			noFriendPopup.dismiss();
			noFriendPopup = null;
		}
		super.onDestroy();

	}

	/**
	 * Only builds the window and hooks its three entries to onClick; showing it is left to the
	 * caller.
	 */
	private void createSharePopup() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.voice_shard_end_show_pop, null);
		TextView end = (TextView) view
				.findViewById(R.id.select_vioce_edit_end_tv);
		TextView endShardTv = (TextView) view
				.findViewById(R.id.select_vioce_shard_end_tv);
		TextView vioceTv = (TextView) view
				.findViewById(R.id.select_vioce_shard_vioce_tv);
		end.setOnClickListener(this);
		endShardTv.setOnClickListener(this);
		vioceTv.setOnClickListener(this);
		view.setFocusable(true);
		sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		sharePopup.setOutsideTouchable(true);
	}

	/**
	 * 微信好友分享
	 * 
	 * @param shareContent
	 */
	private void shareContent(String shareContent, String recommend,
			String title, int iconId) {

		// The title is passed for both title slots of shareWeixinLink, and the recommend text is
		// passed as the description.
		new ShareHelper().shareWeixinLink(this, shareContent, title,
				title, recommend, iconId);
	}

	/*
	 * 没好友的情况下提示去微信中邀请
	 */
	final void toggleNoFriendPopup() {
		// Unlike toggleSharePopup, this keeps the reference after dismissing, so later calls
		// dismiss again instead of rebuilding.
		if (noFriendPopup != null) {
			noFriendPopup.dismiss();// 隐藏弹框
		} else {
			createNoFriendPopup();
		}
	}

	private void createNoFriendPopup() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wake_select_edit_or_shard_no_friend, null);
		TextView shardVioceTv = (TextView) view
				.findViewById(R.id.select_vioce_shard_weixin_tv);
		shardVioceTv.setOnClickListener(this);
		noFriendPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		noFriendPopup.setOutsideTouchable(true);
	}

	/**
	 * 返回键：关闭弹出窗口并退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen whether or not a popup was open, then still passes the key to
		// super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (sharePopup != null) {
				if (sharePopup.isShowing()) {
					sharePopup.dismiss();
					sharePopup = null;
				}
			}
			// A non-null no-friend popup finishes the screen whether or not it is showing.
			if (noFriendPopup != null) {// 如果有弹出窗 则优先返回弹出窗
				if (noFriendPopup.isShowing()) {
					noFriendPopup.dismiss();
					noFriendPopup = null;
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else {
					noFriendPopup.dismiss();
					noFriendPopup = null;
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
			Intent intent = new Intent();
			if (inputFlag == MODE_FRIEND) {
				intent.putExtra("activity_b_bundle", bundleFlag);
			} else if (inputFlag == MODE_GROUP || inputFlag == MODE_REPLY) {
				setResult(2, intent);
			}
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 好友gridview适配器
	 * 
	 */
	public class BuddyGridAdapter extends BaseAdapter {
		BedFriendShardCallVoiceToFriend friend = BedFriendShardCallVoiceToFriend.this;

		List<Buddy> buddies = new ArrayList<Buddy>();

		private LayoutInflater inflater;

		/**
		 * Keeps the caller's list object itself, so the adapter always reflects the activity's
		 * friends list.
		 */
		public BuddyGridAdapter(Context context, List<Buddy> buddies) {
			inflater = LayoutInflater.from(context);
			this.buddies = buddies;

		}

		@Override
		public int getCount() {
			return buddies.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Buddy, so callers of getItem get an Integer
			// index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, so every field of the holder is reset below on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.group_gridview_item,
						null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.main_grid_item_iv);
				holder.deleteIconView = (ImageView) convertView
						.findViewById(R.id.show_delete_ico);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.main_grid_item_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 获取显示名字
			String displayName = "";

			// The name falls back from remark to nickName (skipped for id 1000000000), then to
			// fmNumber; a buddy with empty remark and nickName and fmNumber 123 shows "123".
			Buddy buddy = buddies.get(position);
			displayName = buddy.remark;
			if (buddy.id != 1000000000) {
				if (buddy.remark == null || buddy.remark.equals(""))
					displayName = buddy.nickName;
			}
			if (displayName == null || displayName.trim().equals(""))
				displayName = buddy.fmNumber + "";

			holder.nameView.setText(displayName);

			String avatarImageName = "";
			// The cache returns an empty string when there is no local avatar file, which selects
			// the default head icon.
			avatarImageName = BuddyAvatarCache.getInstance(
					BedFriendShardCallVoiceToFriend.this).getAvatarPath(
					BedFriendShardCallVoiceToFriend.this,
					buddies.get(position).minAvatar);
			holder.deleteIconView
					.setImageResource(R.drawable.select_top_right_icon);
			// 没有头像时使用默认头像
			if (avatarImageName.equals("")) {
				try {
					Resources resources = BedFriendShardCallVoiceToFriend.this
							.getResources();

					Bitmap avatarBitmap = BitmapFactory.decodeResource(
							resources, R.drawable.head_icon);

					holder.avatarView.setImageBitmap(avatarBitmap);
				} catch (OutOfMemoryError e) {
				}
			} else 
			{
				try {
					// An OutOfMemoryError is swallowed, so a recycled row can keep the previous
					// avatar.
					Bitmap bitmap = BitmapFactory.decodeFile(avatarImageName);
					holder.avatarView.setImageBitmap(bitmap);
				} catch (OutOfMemoryError e) {
				}
			}

			// A new listener is attached on every bind so it carries the current holder and
			// position.
			convertView.setOnClickListener(new BedFriendShardCallItemClickListener(this, holder, position));

			// Both branches are needed because a recycled row may still show the tick from another
			// position.
			if (checkedStates.get(position)) {
				holder.deleteIconView.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIconView.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Caches the three child views of a grid row in the row's tag so findViewById runs once per
	 * inflated view.
	 */
	public class ViewHolder {
		ImageView avatarView;// 头像
		TextView nameView;//名称
		ImageView deleteIconView;
	}

	@Override
	public void onResult(int upLoadResult) {// 通过Handler处理上传结果
		// Forwards the upload result as message 4, with the int boxed in obj, so it is handled
		// through the handler's queue instead of the uploader's thread.
		Message message = handler.obtainMessage();
		message.what = 4;
		message.obj = upLoadResult;
		handler.sendMessage(message);

	}

	/**
	 * 滑动监听
	 */
	private OnWheelScrollListener wheelChangeListener = new BedFriendShardCallWheelScrollListener(this);
	/**
	 * 选中项改变的监听
	 */
	private OnWheelChangedListener wheelScrollListener = new BedFriendShardCallWheelChangedListener(this);
	boolean wheelScrolling;

	/**
	 * Computes midnight of today plus the wheel's current item in days; with item 2 on the 10th
	 * the result is the 12th at 00:00:00, and milliseconds are not cleared, so the current
	 * millisecond part stays.
	 */
	protected void setStartOfDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, dayWheel.getCurrentItem());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		dayStartMillis = calendar.getTimeInMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 comes from the recorder started in group mode and request 10000 from the reply
		// screen.
		switch (requestCode) {
		case 0:
			Intent intent = new Intent();
			if (inputFlag == MODE_GROUP || inputFlag == MODE_REPLY) {
				try {

					// A null data intent throws here and lands in the empty catch, so the screen
					// stays open.
					if (data.getBooleanExtra("isSend", false)) {
						setResult(2, intent);
						finish();
						overridePendingTransition(R.anim.left_in,
								R.anim.right_out);
					}

				} catch (Exception e) {
				}

			}
			break;
		case 10000:
			// Finishes with result 2 only while that static flag is set; otherwise the user stays
			// on the selection grid.
			if (BedFriendVoiceMessageListActivity.isLoadingBuddies) {
				setResult(2, new Intent());
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			
			break;

		default:
			break;
		}

	}

}
