/*
 * Shows the signed-in user's received voice messages, lets the user play, delete or inspect each
 * sender, and pulls new records from the server. LoadTask reads the local message table off the UI
 * thread and copies the rows into the shared messages list that MessageAdapter renders. When the
 * 15-second throttle and the stored check flag allow it, RecordSyncThread fetches friend and gang
 * records, inserts them into the database and hands them to the handler. A tap on a row's play
 * control drives UrlAudioPlayer from a cached file or the message path. Playback state lives in
 * three fields kept in step: playingRid, playingView and playingMessageId.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyDetailsActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShardCallVoiceToFriend;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity2;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.vocicemessage.VoiceMessage;
import com.zenvator.fmclock.db.vocicemessage.VoiceMessageDao;
import com.zenvator.fmclock.db.voicepath.VoicePathDao;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.VoiceMessageService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.audio.UrlAudioPlayer;
import com.zenvator.fmclock.util.audio.UrlAudioPlayer.PlaybackListener;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.util.cache.VoiceMessageCache;
import com.zenvator.fmclock.widget.ThemedDialog;
import com.zenvator.fmclock.widget.view.VoiceMessageList;
import com.zenvator.fmclock.widget.view.VoiceMessageList.LoadMoreListener;
import com.zenvator.fmclock.widget.view.VoiceMessageList.RefreshListener;
import com.zenvator.fmclock.widget.view.VoiceMessageList.SwipeListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, long clicks, touches, item long clicks, playback
 * completion and the list's swipe, load-more and refresh events, so every callback shares the same
 * fields.
 */
public class BedFriendReceivedVoiceMessageFragment2 extends Fragment implements
		OnClickListener, OnLongClickListener, OnTouchListener, OnItemLongClickListener,
		PlaybackListener, SwipeListener, LoadMoreListener, RefreshListener {

	private View rootView;
	private VoiceMessageList listView;
	private MessageAdapter adapter;
	private UrlAudioPlayer audioPlayer;
	private View playingView; // 正在播放的view
	private ThemedDialog voiceMenuDialog;// 语音长按提示框
	private View dialogView;
	VoicePathDao voiceDbHelper = new VoicePathDao();
	// 下面留言提示
	private ImageView noVoiceTipImage;
	
	/**
	 * Backing list for MessageAdapter. The position_tag on play and dialog buttons indexes into
	 * it, so it must not change between drawing a row and handling its tap without
	 * notifyDataSetChanged.
	 */
	private LinkedList<VoiceMessage> messages = new LinkedList<VoiceMessage>();

	// 随心留语音做特殊启用rid
	private String selfRid = "ASSISTANT_RID_100000000";

	// 加载控制
	private boolean isLoading = false;
	private boolean hasPendingRefresh = false;
	/**
	 * When true, onResume skips the initial database load.
	 */
	private boolean isSyncDisabled = false;
	private boolean hasLoaded = false;

	// 刷新间隔
	static long lastSyncTime = 0;
	/**
	 * 15000 ms minimum gap between automatic syncs. It is compared with the static lastSyncTime,
	 * so the gap is shared by every instance of this fragment in the process.
	 */
	private int refreshIntervalMs = 1000 * 15;

	// 正在播放哪一个语音
	private String playingRid = "";

	// 时间格式化格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Lets onResume start LoadTask only once per fragment instance, not on every return to the
	 * foreground.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set when rows were loaded while the side menu was open and the list was not redrawn;
	 * showNewMessages consumes it.
	 */
	private boolean hasNewMessages = false;
	/**
	 * Compared with each row's rowId in getView to choose the highlighted background and the stop
	 * icon.
	 */
	private int playingMessageId = -1; // 正在播放的语音id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout and wires the list and tip image to this fragment. The tip starts
	 * visible and stays so until LoadTask finds rows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.voice_message_layout, container,
				false);
		TextView text = (TextView) rootView.findViewById(R.id.voice_message_tv);
		text.setText("BedFriendReceivedVoiceMessageFragment");
		listView = (VoiceMessageList) rootView
				.findViewById(R.id.voice_message_list_view);
		listView.setLoadMoreListener(this);
		listView.setRefreshListener(this);
		listView.setSwipeListener(this);
		
		VoiceMessage selfVm = new VoiceMessage();
		selfVm.resourceId = selfRid;

		adapter = new MessageAdapter();

		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(this);

		// 下面留言提示
		noVoiceTipImage = (ImageView) rootView
				.findViewById(R.id.no_voice_message_tip_img);
		noVoiceTipImage.setVisibility(View.VISIBLE);
		noVoiceTipImage.setOnTouchListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// isLoading blocks a second LoadTask while one is running, and isFirstLoad limits the
		// automatic load to the first resume.
		if (!isLoading && !isSyncDisabled && isFirstLoad) {
			isLoading = true;
			isFirstLoad = false;
			// The argument reaches loadFromDb, which does not read it.
			new LoadTask().execute(new Integer[] { 0 });
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Stopping first resets the playing row's icon, then the player is released when the fragment
	 * leaves the screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				stopPlayback();
			}
			audioPlayer.release();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are routed by view id; every branch is ignored while LeftNavigator reports the side
		// menu open.
		switch (v.getId()) {
		case R.id.voice_message_list_item_play_or_stop:// 点击播放事件
			if (!LeftNavigator.isMenuOpen) {
				// The player is created lazily on the first play tap, with this fragment as its
				// PlaybackListener.
				if (audioPlayer == null) {
					// 第一次初始化
					audioPlayer = new UrlAudioPlayer(this);
				}
				// 说明点击的是当前正在播放的语音
				if (playingRid
						.equals(messages.get((Integer) v
								.getTag(R.id.position_tag)).path)) {
					// Tapping the row already playing pauses it, shows the play icon and clears
					// all three playback fields.
					audioPlayer.pause();
					// 更改图标为播放
					Drawable drawable = getResources().getDrawable(
							R.drawable.voice_message_play_blue);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((TextView) v).setCompoundDrawables(drawable, null, null,
							null);
					playingRid = "";
					playingView = null;
					playingMessageId = -1;
				} else {

					// 如果当前正有语音在播放，则将其图标改为播放
					if (playingView != null) {
						// Another row was playing, so its view goes back to the play icon before
						// the new one starts.
						Drawable drawable = getResources().getDrawable(
								R.drawable.voice_message_play_blue);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						((TextView) playingView).setCompoundDrawables(drawable,
								null, null, null);
						playingMessageId = -1;

					}

					// 如果有彩铃播放等等
					stopPlayerService();
					// The tapped view becomes playingView so onFinished and stopPlayback can reset
					// its icon later.
					playingView = v;
					// 更改图标为停止
					Drawable drawable = getResources().getDrawable(
							R.drawable.voice_message_stop_blue);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((TextView) v).setCompoundDrawables(drawable, null, null,
							null);
					// An empty result means the voice is not cached locally, which chooses between
					// streaming and playing the local file.
					String existPath = VoiceMessageCache.getInstance(getActivity()).getVoicePath(
							getActivity(),
							messages.get(
									(Integer) v.getTag(R.id.position_tag)).path);
					if (existPath.equals("")) {
						// 播放
						final String rid = messages.get(
								(Integer) v.getTag(R.id.position_tag)).path.trim();
						// switch_tag holds the message's resourceId, set in getView.
						final String playTag = (String)v.getTag(R.id.switch_tag);
						playingRid = rid;
						// Plays from the message's trimmed path; playingRid takes the same trimmed
						// value for the next comparison.
						audioPlayer.play(rid);
						// 判断网络类型后，执行后续操作
						if (NetworkType.getNetworkType(getActivity()) != NetworkType.NETWORK_NONE) {
							if (!VoiceMessageService.isProcessing) {
								// With any network available and VoiceMessageService not busy, a
								// background VoiceDownloadTask2 is started with the path and
								// resourceId.
								new Thread(new VoiceDownloadTask2(this, rid, playTag)).start();
							}
						}
					} else {
						// 播放路径已经变为绝对路径
						playingRid = messages.get(
								(Integer) v.getTag(R.id.position_tag)).path;
						// The local file is played, but playingRid keeps the message path so a
						// second tap on this row still matches and pauses.
						audioPlayer.play(existPath);
					}
					// The rowId drives getView, which redraws the highlight after the following
					// notifyDataSetChanged.
					playingMessageId = messages.get(
							(Integer) v.getTag(R.id.position_tag)).rowId;
				}
				// 界面重绘
				adapter.notifyDataSetChanged();
			}
			break;
		// Forwarding: the position tag was set on the dialog button by a long press, and the built
		// S_VoiceMessage uses the cached local path of the voice.
		case R.id.voice_list_dialog_menu_relay:// 点击转发事件
			if (!LeftNavigator.isMenuOpen) {
				int position = (Integer) v.getTag(R.id.position_tag);
				VoiceMessage vmMessage = messages.get(position);
				// Playback of the forwarded message is stopped before leaving the screen.
				if (playingMessageId == vmMessage.rowId) {
					stopPlayback();
				}
				S_VoiceMessage sendMessage = new S_VoiceMessage();
				sendMessage.sender = vmMessage.fmId;
				sendMessage.path = VoiceMessageCache.getInstance(getActivity())
						.getVoicePath(getActivity(),
								messages.get(position).path);
				sendMessage.durationTime = vmMessage.ringTime;
				// 点击语音时启动彩铃发送界面
				int flag_input = 2;
				Intent Intent1 = new Intent(getActivity(),
						BedFriendShardCallVoiceToFriend.class);
				Intent1.putExtra("flag_input", flag_input);
				Intent1.putExtra(S_VoiceMessage.tableName, sendMessage);
				// Started through the activity with request code 2, so the result goes to the
				// activity, not this fragment.
				getActivity().startActivityForResult(Intent1, 2);
				getActivity().overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
				// voiceMenuDialog was created by the long press that showed this button, so it is
				// non-null here.
				voiceMenuDialog.dismiss();
			}
			break;

		// Deletes in order: database row by resourceId, cached file, then the list entry, so the
		// position stays valid until the removal.
		case R.id.voice_list_dialog_menu_del: // 点击删除事件
			if (!LeftNavigator.isMenuOpen) {
				int position = (Integer) v.getTag(R.id.position_tag);
				VoiceMessage vmMessage = messages.get(position);
				if (playingMessageId == vmMessage.rowId) {
					stopPlayback();
				}
				VoiceMessageDao voiceMessageDao = new VoiceMessageDao();
				voiceMessageDao.delete(getActivity(),
						vmMessage.resourceId);
				String filePath = VoiceMessageCache.getInstance(getActivity())
						.getVoicePath(getActivity(), vmMessage.path);
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				// Removing shifts later positions down by one; the following notifyDataSetChanged
				// rebinds their tags.
				messages.remove(position);
				// An emptied list brings the empty-state tip back.
				if (messages.size() == 0) {
					noVoiceTipImage.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				voiceMenuDialog.dismiss();
			}
			break;
		// For the avatar, position_tag holds the sender's fmNumber (set in getView), not a list
		// position.
		case R.id.voice_message_list_item_avatar: // 点击了语音头像事件
			if (!LeftNavigator.isMenuOpen) {
				BuddyDao budDao = new BuddyDao();
				int fmNumber = (Integer) v.getTag(R.id.position_tag);
				Buddy buddyInfo = budDao.getBuddyByFmNumber(getActivity(),
						fmNumber);
				Intent buddyIntent = new Intent(getActivity(),
						BedFriendBuddyDetailsActivity.class);
				buddyIntent.putExtra("BUDDY_INFO", buddyInfo);
				startActivity(buddyIntent);
				getActivity().overridePendingTransition(R.anim.left_in,
						R.anim.right_out);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Long press on a play control opens the delete dialog; it builds the same dialog as
	 * onItemLongClick.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.voice_message_list_item_play_or_stop:
			// 获取点击的位置
			int position = (Integer) v.getTag(R.id.position_tag);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			dialogView = inflater.inflate(R.layout.voice_list_dialog_menu,
					null);
			voiceMenuDialog = new ThemedDialog(getActivity(), R.style.dialog);
			voiceMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			voiceMenuDialog.setCancelable(true);
			VoiceMessage vMessage = messages.get(position);
			BuddyDao buddyDao = new BuddyDao();
			String[] array = null;
			// nickName holding JSON with a type key decides the lookup: type 1 reads
			// getNonPendingInfo, type 2 getPendingInfo; index 1 of the result is the title.
			if (vMessage.nickName.startsWith("{") && vMessage.nickName.endsWith("}")
					&& vMessage.nickName.contains("type")) {
				JsonParser jsonParser = new JsonParser();
				HashMap<String, String> map = new HashMap<String, String>();
				vMessage.state = Integer.parseInt((String) jsonParser
						.parseJsonToStringMap(vMessage.nickName, map).get("type"));
				if (vMessage.state == 1) {
					array = buddyDao.getNonPendingInfo(getActivity(),
							vMessage.fmNumber);
				} else if (vMessage.state == 2) {
					array = buddyDao.getPendingInfo(getActivity(),
							vMessage.fmNumber);
				}
			} else {
				array = null;
			}

			((TextView) dialogView.findViewById(R.id.voice_list_dialog_menu_title))
					.setText(array[1]);
			Button delBtn = (Button) dialogView
					.findViewById(R.id.voice_list_dialog_menu_del);
			Button relayBtn = (Button) dialogView
					.findViewById(R.id.voice_list_dialog_menu_relay);
			// Only delete is offered; the relay button stays wired but hidden.
			relayBtn.setVisibility(View.GONE);

			delBtn.setTag(R.id.position_tag, position);
			delBtn.setOnClickListener(this);

			relayBtn.setTag(R.id.position_tag, position);
			relayBtn.setOnClickListener(this);
			voiceMenuDialog.setContentView(dialogView);
			voiceMenuDialog.show();
			WindowManager.LayoutParams lp = voiceMenuDialog.getWindow()
					.getAttributes();
			// Dialog width is 90% of the screen, e.g. 1080 px wide gives 972 px.
			lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
			lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			// With FLAG_DIM_BEHIND the content behind is darkened by half.
			lp.dimAmount = 0.5f;
			voiceMenuDialog.getWindow().setAttributes(lp);
			voiceMenuDialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent_background);
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so no click fires when the finger lifts.
		return true;
	}

	// 每个item的长按效果
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
			long id) {
		// 获取点击的位置
		int position = index - 1;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		dialogView = inflater.inflate(R.layout.voice_list_dialog_menu, null);
		voiceMenuDialog = new ThemedDialog(getActivity(), R.style.dialog);
		voiceMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		voiceMenuDialog.setCancelable(true);
		VoiceMessage vMessage = messages.get(position);
		BuddyDao buddyDao = new BuddyDao();
		String[] array = null;
		if (vMessage.nickName.startsWith("{") && vMessage.nickName.endsWith("}")
				&& vMessage.nickName.contains("type")) {
			JsonParser jsonParser = new JsonParser();
			HashMap<String, String> map = new HashMap<String, String>();
			vMessage.state = Integer.parseInt((String) jsonParser
					.parseJsonToStringMap(vMessage.nickName, map).get("type"));
			if (vMessage.state == 1) {
				array = buddyDao.getNonPendingInfo(getActivity(),
						vMessage.fmNumber);
			} else if (vMessage.state == 2) {
				array = buddyDao.getPendingInfo(getActivity(),
						vMessage.fmNumber);
			}
		} else {
			array = null;
		}

		((TextView) dialogView.findViewById(R.id.voice_list_dialog_menu_title))
				.setText(array[1]);
		Button delBtn = (Button) dialogView
				.findViewById(R.id.voice_list_dialog_menu_del);
		Button relayBtn = (Button) dialogView
				.findViewById(R.id.voice_list_dialog_menu_relay);
		relayBtn.setVisibility(View.GONE);

		delBtn.setTag(R.id.position_tag, position);
		delBtn.setOnClickListener(this);

		relayBtn.setTag(R.id.position_tag, position);
		relayBtn.setOnClickListener(this);
		voiceMenuDialog.setContentView(dialogView);
		voiceMenuDialog.show();
		WindowManager.LayoutParams lp = voiceMenuDialog.getWindow()
				.getAttributes();
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
		voiceMenuDialog.getWindow().setAttributes(lp);
		voiceMenuDialog.getWindow()
				.setBackgroundDrawableResource(R.color.transparent_background);
		return true;
	}

	/**
	 * PlaybackListener callback when a voice ends: resets the playing row and asks the host
	 * activity to refresh.
	 */
	@Override
	public void onFinished() {
		// 获取当前正在播放图标
		try {
			Drawable drawable = getResources().getDrawable(
					R.drawable.voice_message_play_blue);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) playingView).setCompoundDrawables(drawable, null, null,
					null);
			playingRid = "";
			playingView = null;
			playingMessageId = -1;
			adapter.notifyDataSetChanged();
			((BedFriendVoiceMessageListActivity2) getActivity())
					.setRefreshing(true);
		} catch (Exception e) {

		}

	}

	/**
	 * Only acts while the player is actually playing; the fields and icon are reset only if a
	 * playing view is recorded.
	 */
	public void stopPlayback() {
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.pause();
			if (playingView != null) {
				// 更改图标为播放
				Drawable drawable = getResources().getDrawable(
						R.drawable.voice_message_play_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((TextView) playingView).setCompoundDrawables(drawable, null,
						null, null);
				playingMessageId = -1;
				playingRid = "";
				playingView = null;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pull-to-refresh syncs at once, skipping the 15-second throttle and the stored check flag;
	 * without a network it shows a short toast (duration 0 is LENGTH_SHORT).
	 */
	@Override
	public void onRefresh() {
		if (NetworkType.getNetworkType(getActivity()) != NetworkType.NETWORK_NONE) {
			new RecordSyncThread().start();
		} else {
			Toast.makeText(getActivity(), R.string.net_conn_fail, 0).show();
		}
	}

	/**
	 * A swipe closes the whole host activity.
	 */
	@Override
	public void onSwipe() {
		((BedFriendVoiceMessageListActivity2) getActivity())
				.exitActivity();
	}

	/**
	 * The database read runs in doInBackground and the list update in onPostExecute on the UI
	 * thread.
	 */
	class LoadTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// 从数据库中加载
			List<VoiceMessage> dbMessages = loadFromDb((Integer[]) params);
			return dbMessages;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A fragment detached during the load has no views left to update.
			if (getActivity() == null) {
				return;
			}
			showMessages((List<VoiceMessage>) result);
		}

		/**
		 * Returns an empty list when detached. The stored USERID, defaulting to "0", selects the
		 * rows, which are sorted in VoiceMessage's natural order.
		 */
		protected List<VoiceMessage> loadFromDb(Integer... params) {
			List<VoiceMessage> dbMessages;
			if (getActivity() == null) {
				dbMessages = new ArrayList<VoiceMessage>();
			} else {
				SharedPreferences spfs = getActivity().getSharedPreferences(
						AppConfig.configFileName, Context.MODE_PRIVATE);
				String userId = spfs.getString("USERID", "0");
				VoiceMessageDao voiceMessageDao = new VoiceMessageDao();
				dbMessages = voiceMessageDao.queryByFmId(getActivity(),
						Integer.parseInt(userId));
				Collections.sort(dbMessages);
			}
			return dbMessages;
		}

		protected void showMessages(List<VoiceMessage> dbMessages) {
			// The same list object is refilled, not replaced, because the adapter reads this
			// field.
			messages.clear();
			for (int i = 0; i < dbMessages.size(); i++) {
				messages.add(dbMessages.get(i));
			}
			// While the side menu is open the list is refilled but not redrawn; hasNewMessages
			// marks that showNewMessages must finish the job.
			if (!LeftNavigator.isMenuOpen) {
				if (dbMessages.size() > 0) {
					noVoiceTipImage.setVisibility(View.GONE);
				} else {
					noVoiceTipImage.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				((BedFriendVoiceMessageListActivity2) getActivity())
						.setRefreshing(true);
			} else {
				if (dbMessages.size() > 0) {
					hasNewMessages = true;
				}
			}

			// Cleared before any sync starts, so the next onResume is no longer blocked.
			isLoading = false;
			hasLoaded = true;

			// 要不要去服务器取最新的信息
			if (System.currentTimeMillis() - lastSyncTime > refreshIntervalMs
					&& needCheckVoice()) {
				lastSyncTime = System.currentTimeMillis();
				new RecordSyncThread().start();
			}

		}

	}

	/**
	 * Binds each message to a row view, turning the nickName kind into a name and avatar and the
	 * playback fields into icons.
	 */
	private class MessageAdapter extends BaseAdapter {
		// 计算从dp尺寸到当前设备的像素的转换
		public int dpToPx(Context context, float dpSize) {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			float px = dpSize * (metrics.density);
			return (int) (px + 0.5f);
		}

		/**
		 * Width and height come in dp and become pixels; radius is used as pixels as given. A
		 * white rounded rectangle is drawn, then the avatar goes into a layer whose SRC_IN paint
		 * keeps only the pixels inside it when restore composites the layer, e.g. 60x58 dp at
		 * density 2 gives a 120x116 px bitmap with 20 px corners.
		 */
		private Bitmap makeRoundAvatar(int width, int height, Bitmap bitmap,
				float radius) {
			width = dpToPx(getActivity(), width);
			height = dpToPx(getActivity(), height);

			Drawable drawable = new BitmapDrawable(getResources(), bitmap);
			Bitmap output = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			RectF outRect = new RectF(0, 0, width, height);

			Paint dstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dstPaint.setColor(Color.WHITE);
			canvas.drawRoundRect(outRect, radius, radius, dstPaint);

			dstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			drawable.setBounds(0, 0, width, height);

			canvas.saveLayer(outRect, dstPaint, Canvas.ALL_SAVE_FLAG);
			drawable.draw(canvas);

			canvas.restore();
			return output;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are database rowIds, the same values stored in playingMessageId.
			return messages.get(position).rowId;
		}

		// 构建每一行的视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the ViewHolder in the view's tag, so child views are looked up
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.voice_message_list_item, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.voice_message_list_item_avatar);
				// 这里给主体区域的根布局加上绑定
				holder.mainArea1 = (LinearLayout) convertView
						.findViewById(R.id.voice_message_list_item_main_area_1);
				holder.mainArea2 = (LinearLayout) convertView
						.findViewById(R.id.voice_message_list_item_main_area_2);
				holder.showName = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_show_name);
				holder.showTime = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_show_time);
				holder.messageBgRelative = (RelativeLayout) convertView
						.findViewById(R.id.voice_message_list_item_message_bgi);
				holder.playOrStop = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_play_or_stop);
				holder.duration = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_duration);
				holder.smallDivider = (FrameLayout) convertView
						.findViewById(R.id.voice_message_list_item_small_divider);
				holder.largeDivider = (FrameLayout) convertView
						.findViewById(R.id.voice_message_list_item_large_divider);
				holder.playState = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_show_play_state);
				holder.deleteButton = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_del);
				holder.messageBg = (RelativeLayout) convertView
						.findViewById(R.id.voice_message_list_item_message_bgi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VoiceMessage message = messages.get(position);

			// The special row shows the first main area; all others show the second.
			if (message.resourceId.equals(selfRid)) {// 随心留语音时
				holder.mainArea1.setVisibility(View.VISIBLE);
				holder.mainArea2.setVisibility(View.GONE);
			} else {
				holder.mainArea1.setVisibility(View.GONE);
				holder.mainArea2.setVisibility(View.VISIBLE);
			}

			BuddyDao budDao = new BuddyDao();
			String[] array = null;
			// JSON nickName gives the type directly. Otherwise getNonPendingInfo is read, and its
			// index 2 ("1" or "0") decides friend or gang. The result is written back so later
			// binds take the JSON branch; indexes 0 and 1 are the avatar key and name.
			if (message.nickName.startsWith("{") && message.nickName.endsWith("}")
					&& message.nickName.contains("type")) {

				JsonParser jsonParser = new JsonParser();
				HashMap<String, String> map = new HashMap<String, String>();
				message.state = Integer.parseInt((String) jsonParser
						.parseJsonToStringMap(message.nickName, map).get("type"));
				if (message.state == 1) {
					array = budDao.getNonPendingInfo(getActivity(),
							message.fmNumber);
				} else if (message.state == 2) {
					array = budDao.getPendingInfo(getActivity(),
							message.fmNumber);
				}
			} else {
				array = budDao.getNonPendingInfo(getActivity(),
						message.fmNumber);
				if (array[2].equals("1")) {
					// 说明这个是好友 修改数据库
					message.nickName = "{'type':'1'}";
					VoiceMessageDao vmessageDao = new VoiceMessageDao();
					ContentValues vmessageValues = new ContentValues();
					vmessageValues.put(
							VoiceMessage.Columns.NICK_NAME,
							message.nickName);
					// Persists the new nickName to the row whose ID equals this message's rowId.
					vmessageDao.update(
							getActivity(),
							VoiceMessage.Columns.ID + "=?",
							new String[] { message.rowId + "" },
							vmessageValues);
				} else if (array[2].equals("0")) {
					// 说明这个是帮派 修改数据库
					message.nickName = "{'type':'2'}";
					// A gang sender's display data comes from the pending lookup, replacing the
					// first lookup's result.
					array = budDao.getPendingInfo(getActivity(),
							message.fmNumber);
					VoiceMessageDao vmessageDao = new VoiceMessageDao();
					ContentValues vmessageValues = new ContentValues();
					vmessageValues.put(
							VoiceMessage.Columns.NICK_NAME,
							message.nickName);
					vmessageDao.update(
							getActivity(),
							VoiceMessage.Columns.ID + "=?",
							new String[] { message.rowId + "" },
							vmessageValues);
				}
			}
			String name = array[1];
			// An empty avatar path means no cached avatar, so the bundled head icon is rounded
			// instead.
			String avatarPath = BuddyAvatarCache.getInstance(getActivity()).getAvatarPath(getActivity(),
					array[0]);
			if (avatarPath.equals("")) {
				Bitmap defaultInfo = BitmapFactory.decodeResource(
						getResources(), R.drawable.head_icon);
				// 60x58 dp avatar with 20 px corners, the same size as in the cached branch.
				Bitmap bitmap = makeRoundAvatar(60, 58, defaultInfo, 20);
				holder.avatar.setImageBitmap(bitmap);

			} else {
				Bitmap defaultInfo = BitmapFactory.decodeResource(
						getResources(), R.drawable.head_icon);
				Bitmap avatarMap = BitmapFactory.decodeFile(avatarPath);
				Bitmap bitmap = makeRoundAvatar(60, 58, avatarMap, 20);
				holder.avatar.setImageBitmap(bitmap);
			}

			holder.showName.setText(name);
			// Duration shows as seconds followed by two quotes, e.g. 12 gives 12''.
			holder.duration.setText(message.ringTime + "''");
			// playState 0 means not yet heard: the unheard marker replaces the duration.
			if (message.playState == 0) {// 说明还没听
				holder.playState.setVisibility(View.VISIBLE);
				holder.duration.setVisibility(View.INVISIBLE);
			} else {
				// 说明已经听过了
				holder.playState.setVisibility(View.INVISIBLE);
				holder.duration.setVisibility(View.VISIBLE);
			}

			long createTime = message.createTime;
			// Only the day is shown, in the yyyy-MM-dd field format.
			holder.showTime.setText(dateFormat.format(new Date(createTime)));

			if (message.resourceId.equals(selfRid)) {
				holder.smallDivider.setVisibility(View.GONE);
				holder.largeDivider.setVisibility(View.VISIBLE);
			} else {
				// A large divider marks where playState changes between this row and the next,
				// e.g. an unheard row above a heard one; the last row always gets the small
				// divider.
				if (position < messages.size() - 1
						&& message.playState != messages.get(position + 1).playState) {
					holder.smallDivider.setVisibility(View.GONE);
					holder.largeDivider.setVisibility(View.VISIBLE);
				} else {
					holder.smallDivider.setVisibility(View.VISIBLE);
					holder.largeDivider.setVisibility(View.GONE);
				}
			}

			// The row matching playingMessageId gets the highlighted background and stop icon;
			// every other row gets the play icon, so recycled views never keep a stale state.
			if (playingMessageId == message.rowId) {
				holder.messageBg.setBackgroundResource(R.drawable.yy_bg_or);
				Drawable drawable = getResources().getDrawable(
						R.drawable.voice_message_stop_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.playOrStop.setCompoundDrawables(drawable, null, null,
						null);
			} else {
				holder.messageBg.setBackgroundResource(R.drawable.yy_bg_gr);
				Drawable drawable = getResources().getDrawable(
						R.drawable.voice_message_play_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.playOrStop.setCompoundDrawables(drawable, null, null,
						null);
			}
			// Unlike the play control, the delete button stores the rowId under switch_tag and the
			// resourceId string under position_tag.
			holder.deleteButton.setTag(R.id.switch_tag, message.rowId);
			holder.deleteButton.setTag(R.id.position_tag, message.resourceId);
			holder.deleteButton.setOnClickListener(BedFriendReceivedVoiceMessageFragment2.this);
			// position_tag is read back in onClick to index messages; switch_tag travels as
			// playTag to VoiceDownloadTask2.
			holder.playOrStop.setTag(R.id.position_tag, position);
			holder.playOrStop.setTag(R.id.switch_tag, message.resourceId);
			holder.playOrStop.setOnClickListener(BedFriendReceivedVoiceMessageFragment2.this);
			holder.playOrStop.setOnLongClickListener(BedFriendReceivedVoiceMessageFragment2.this);
			// The avatar's position_tag carries fmNumber, which onClick passes to
			// getBuddyByFmNumber.
			holder.avatar.setTag(R.id.position_tag, message.fmNumber);
			holder.avatar.setOnClickListener(BedFriendReceivedVoiceMessageFragment2.this);

			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView skips repeated findViewById calls.
	 */
	private class ViewHolder {
		ImageView avatar;
		LinearLayout mainArea1;
		LinearLayout mainArea2;
		TextView showName;
		TextView showTime;
		RelativeLayout messageBgRelative;
		TextView playOrStop;
		TextView duration;
		FrameLayout smallDivider;
		FrameLayout largeDivider;
		TextView playState;
		TextView deleteButton;
		RelativeLayout messageBg;
	}

	// 停止其他播放服务
	private void stopPlayerService() {
		// PlayerService2 is told to stop only when it owns playback as ON_THE_WAY or PLAYER; the
		// PLAYER_STOP action below is sent each time. setPackage makes both intents explicit,
		// which service intents need on newer Android versions.
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)
				|| PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			Intent stopIntent = new Intent(PlayerService2.ACTION_STOP);
			stopIntent.setPackage("com.zenvator.fmclock");
			getActivity().startService(stopIntent);
		}
		Intent paymentServiceStopIntent = new Intent(
				"com.zenvator.fmclock.action.PLAYER_STOP");
		paymentServiceStopIntent.setPackage("com.zenvator.fmclock");
		getActivity().startService(paymentServiceStopIntent);
	}

	public void showNewMessages() {
		if (!LeftNavigator.isMenuOpen && hasNewMessages) {
			hasNewMessages = false;
			noVoiceTipImage.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			((BedFriendVoiceMessageListActivity2) getActivity())
					.setRefreshing(true);
		}
	}
	/*
	 * function: 
	 * 		record存储界面相应操作时，更新检查标志位 
	 * input: 
	 * 		context 程序上下文 
	 */
	public static void clearNeedCheckFlag(Context context) {
		// A null context is ignored; commit writes the false flag synchronously.
		if (context != null) {
			SharedPreferences tmp_spfs = context.getSharedPreferences(
					"NEED_CHECK_VOICE", Context.MODE_PRIVATE);
			SharedPreferences.Editor tmp_spfs_editor = tmp_spfs.edit();
			tmp_spfs_editor.putBoolean("NEED_CHECK_VOICE", false);
			tmp_spfs_editor.commit();
		}
	}
	
	/*
	 * function: 
	 * 		通过查询程序preference中存储标志位信息来确定是否需要check服务器端record信息 
	 */
	private boolean needCheckVoice() {
		// A missing key reads as false, so the automatic sync in showMessages runs only after the
		// flag has been stored as true.
		SharedPreferences tmp_spfs = getActivity().getSharedPreferences(
				"NEED_CHECK_VOICE", Context.MODE_PRIVATE);
		return tmp_spfs.getBoolean("NEED_CHECK_VOICE", false);
	}

	/**
	 * Fetches the first page of friend and gang records, stores each in the database and posts the
	 * collected list to the handler, even when the request fails.
	 */
	private class RecordSyncThread extends Thread {

		// Taken on the UI thread when the thread object is created.
		private final Context appContext = getActivity().getApplicationContext();

		@Override
		public void run() {
			SharedPreferences spfs = appContext.getSharedPreferences(
					AppConfig.configFileName, Context.MODE_PRIVATE);
			// A fresh formatter per thread, since SimpleDateFormat instances cannot be shared
			// across threads; it copies the yyyy-MM-dd pattern.
			SimpleDateFormat syncDateFormat = new SimpleDateFormat(dateFormat.toPattern());
			String userId = spfs.getString("USERID", "0");
			String responseText;
			// 临时db存储同步信息
			List<VoiceMessage> messagesNeedAdd = new ArrayList<VoiceMessage>();
			// 获取好友和帮派语音列表
			String requestText = "{\"interfaceName\":\"GetAllRecordList\",\"parameter\":{\"fmnumber\":\""
					+ userId
					+ "\",\"operate_type\":1,\"currpage\":1}}";
			// A null response means the request failed; the flag is then left alone and an empty
			// list is posted.
			responseText = HttpUtil.httpPostForm(ServerUrls.apiUrl, requestText);

			// 判断服务器消息返回结果
			if (responseText != null) {
				// 清除check标志位
				clearNeedCheckFlag(appContext);

				HashMap<String, Object> jsonData = new HashMap<String, Object>();
				JsonParser jsonParser = new JsonParser();
				Map<String, Object> map = jsonParser.parseJsonToObjectMap(
						responseText, jsonData);
				if (responseText != null && map.get("status").equals("success")) {
					String recordlist = null;
					try {
						JSONObject object = new JSONObject(responseText);
						// recordlist is pulled out as a string and parsed again to reach the two
						// record arrays.
						recordlist = object.getString("recordlist");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HashMap<String, Object> jsonData2 = new HashMap<String, Object>();
					Map<String, Object> recordlistMapString = new JsonParser()
							.parseJsonToObjectMap(recordlist, jsonData2);
					List<Map<String, Object>> f_recordList = (List<Map<String, Object>>) recordlistMapString
							.get("friendRecordlist");
					List<Map<String, Object>> g_recordList = (List<Map<String, Object>>) recordlistMapString
							.get("gangRecordlist");
					for (int i = 0; i < f_recordList.size(); i++) {
						VoiceMessage vMessage = new VoiceMessage();
						Map<String, Object> temMap = f_recordList.get(i);
						// Friend records use fmnumber as the sender and type 1; the gang loop
						// below uses gid and type 2. Both mark the voice as heard (playState 1).
						vMessage.fmId = Integer.parseInt(userId);
						vMessage.fmNumber = Integer.parseInt((String) temMap
								.get("fmnumber"));
						vMessage.nickName = "{'type':'1'}";
						vMessage.path = (String) temMap.get("ringpath");
						vMessage.playState = 1;
						vMessage.resourceId = (String) temMap.get("rid");
						vMessage.ringTime = Integer.parseInt((String) temMap
								.get("ringtime"));
						try {
							// The date-only pattern gives local midnight; if parsing fails,
							// createTime keeps its default.
							Date date = syncDateFormat.parse((String) temMap
									.get("createtime"));
							vMessage.createTime = date.getTime();

						} catch (ParseException e) {
							e.printStackTrace();
						}
						messagesNeedAdd.add(vMessage);
						VoiceMessageDao voiceMessageDao = new VoiceMessageDao();
						// Each record is inserted right away, so the database holds the new rows
						// before the handler receives them.
						voiceMessageDao.insert(appContext, vMessage);
					}
					// 帮派语音
					for (int i = 0; i < g_recordList.size(); i++) {
						VoiceMessage vMessage = new VoiceMessage();
						Map<String, Object> temMap = g_recordList.get(i);
						vMessage.fmId = Integer.parseInt(userId);
						vMessage.fmNumber = Integer.parseInt((String) temMap
								.get("gid"));
						vMessage.nickName = "{'type':'2'}";
						vMessage.path = (String) temMap.get("ringpath");
						vMessage.playState = 1;
						vMessage.resourceId = (String) temMap.get("rid");
						vMessage.ringTime = Integer.parseInt((String) temMap
								.get("ringtime"));
						try {
							Date date = syncDateFormat.parse((String) temMap
									.get("createtime"));
							vMessage.createTime = date.getTime();

						} catch (ParseException e) {
							e.printStackTrace();
						}
						messagesNeedAdd.add(vMessage);
						VoiceMessageDao voiceMessageDao = new VoiceMessageDao();
						voiceMessageDao.insert(appContext, vMessage);
					}
				}
			}

			// The list travels in message.obj to ReceivedVoiceMessageHandler2, which runs on the
			// thread that owns the handler.
			Message message = handler.obtainMessage();
			message.obj = messagesNeedAdd;
			message.sendToTarget();

		}

	}

	// 处理同步结果
	private Handler handler = new ReceivedVoiceMessageHandler2(this);

	/**
	 * Returning false lets touches on the tip image pass on to other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
