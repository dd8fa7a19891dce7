/*
 * Shows the current user's sent voice messages from the local VoiceMessageDao store in a paged
 * list, plays one at a time, and lets a long press delete or forward a message. onResume and
 * onLoadMore start VoiceListLoadTask, which appends a page to messages; the loading, page and
 * hasMore fields stop overlapping or extra loads. The adapter reads the playback fields playingId,
 * playingPath and playingView, which the click handlers, onFinished and stopPlayback keep in step.
 * Deleting lowers a per-path reference count and removes the audio file only when no other message
 * uses it. Forwarding opens a recipient picker, or first fetches buddies from the server on
 * GangListThread when none are stored locally.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShardCallVoiceToFriend;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity2;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao;
import com.zenvator.fmclock.db.voicepath.VoicePathDao;
import com.zenvator.fmclock.db.voicepath.VoicePathEntity;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.SendVoiceMessageService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.audio.UrlAudioPlayer;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.ThemedDialog;
import com.zenvator.fmclock.widget.view.VoiceMessageList;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BedFriendSentVoiceMessageFragment2 extends Fragment implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemLongClickListener, UrlAudioPlayer.PlaybackListener,
		VoiceMessageList.SwipeListener,
		VoiceMessageList.LoadMoreListener {

	/**
	 * Set in onCreateView to the fragment whose view was created most recently; nothing in this
	 * class clears it.
	 */
	public static BedFriendSentVoiceMessageFragment2 instance;

	private View rootView;

	/**
	 * True while a VoiceListLoadTask is running: it is set before execute and cleared at the end
	 * of show(), so onResume and onLoadMore start no second load meanwhile.
	 */
	private boolean loading = false;

	/**
	 * Backing list for the adapter, filled only by show() and emptied on delete and in
	 * reloadMessages; play-button position tags index into it.
	 */
	private List<S_VoiceMessage> messages = new ArrayList<S_VoiceMessage>();

	private VoiceListAdapter adapter;

	private VoiceMessageList messageListView;
	/**
	 * Last page requested. load() increments it before querying, so the first query asks for page
	 * 1.
	 */
	private int page = 0;
	/**
	 * Page size for incremental loads and the threshold for hasMore: with 45 stored messages,
	 * pages 1 and 2 return 20 rows, page 3 returns 5, and hasMore becomes false.
	 */
	private int pageSize = 20;
	/**
	 * Cleared by load() once a query returns fewer than pageSize rows; reset only by
	 * reloadMessages.
	 */
	private boolean hasMore = true;
	// 标记该语音是否是自己发给自己
	private int selfMarkerId = 1000000000;

	/**
	 * 用户ID
	 */
	private int userId;

	/**
	 * Created lazily by whichever background task runs first.
	 */
	private VoiceMessageDao voiceMessageDao;
	private UrlAudioPlayer player;
	private View playingView;
	/**
	 * Path of the message now playing, or "" when idle; onClick compares the tapped row's path
	 * against it to choose between pausing and playing.
	 */
	private String playingPath = "";
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * VoicePathDao methods are called statically in onClick, so this instance goes unused there.
	 */
	VoicePathDao voicePathDao = new VoicePathDao();

	// view
	private View menuView;
	private ThemedDialog menuDialog;
	/**
	 * Id of the playing message, or -1; getView compares each row's id with it to draw the stop
	 * icon and highlighted background, so recycled rows show the right state.
	 */
	private int playingId = -1;

	private ImageView noMessageTipImage;

	/**
	 * Receives the what=1000 message from GangListThread, whose obj is the fetched buddy list or
	 * null on failure.
	 */
	private Handler handler = new SendFriendResultHandler(this);
	
	/**
	 * Message picked for forwarding; it is set before either opening the share screen or starting
	 * GangListThread.
	 */
	S_VoiceMessage currentMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.voice_message_layout, container, false);
		instance = this;

		SharedPreferences prefs = this.getActivity().getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
		// The id is stored as a string; a missing key gives 0, and a non-numeric value would throw
		// NumberFormatException here.
		userId = Integer.parseInt(prefs.getString("USERID", "0"));
		TextView textView = (TextView) rootView
				.findViewById(R.id.voice_message_tv);
		textView.setText("BedFriendSentVoiceMessageFragment");

		messageListView = (VoiceMessageList) rootView
				.findViewById(R.id.voice_message_list_view);
		messageListView.setLoadMoreListener(this);
		adapter = new VoiceListAdapter();
		messageListView.setAdapter(adapter);
		messageListView.setOnItemLongClickListener(this);
		messageListView.setSwipeListener(this);
		noMessageTipImage = (ImageView) rootView
				.findViewById(R.id.no_voice_message_tip_img);
		// The tip stays visible until show() receives a non-empty page and hides it.
		noMessageTipImage
				.setImageResource(R.color.white);
		noMessageTipImage.setVisibility(View.VISIBLE);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only when nothing has been loaded yet (page 0), so coming back to the fragment
		// does not append another page; later pages come from onLoadMore.
		if (!loading && hasMore) {
			if (page == 0) {
				loading = true;
				new VoiceListLoadTask().execute();
			}
		}

		// Runs on every resume, whether or not a list load started.
		resendFailedMessages();
	}

	@Override
	public void onLoadMore() {
		// Called when the list scrolls to its end; it loads the next page under the same loading
		// and hasMore guards.
		if (!loading && hasMore) {
			loading = true;
			new VoiceListLoadTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_message_list_item_play_or_stop: // 播放或停止对应的语音
		{
			// Taps are ignored while the left navigation menu is open.
			if (!LeftNavigator.isMenuOpen) {
				if (player == null) {
					// Created on first use with this fragment as PlaybackListener, so onFinished
					// is delivered here.
					player = new UrlAudioPlayer(this);
				}
				// The match is by path, so tapping a row whose path equals the playing one pauses
				// playback and resets all three playback fields.
				if (playingPath.equals(messages.get((Integer) v
						.getTag(R.id.position_tag)).path)) {
					player.pause();
					Drawable drawable = getResources().getDrawable(
							R.drawable.voice_message_play_blue);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((TextView) v).setCompoundDrawables(drawable, null, null,
							null);
					playingPath = "";
					playingView = null;
					playingId = -1;
				} else {
					// Before switching rows, the previously playing row's icon is put back to the
					// play drawable.
					if (playingView != null) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.voice_message_play_blue);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						((TextView) playingView).setCompoundDrawables(drawable,
								null, null, null);
						playingId = -1;
					}

					// Stops the app's player service so its audio does not overlap the voice
					// message.
					stopPlayerService();
					playingView = v;
					Drawable drawable = getResources().getDrawable(
							R.drawable.voice_message_stop_blue);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((TextView) v).setCompoundDrawables(drawable, null, null,
							null);
					String temp = messages.get((Integer) v
							.getTag(R.id.position_tag)).path;
					if (temp.equals("")) {
						playingPath = messages.get((Integer) v
								.getTag(R.id.position_tag)).path;
						player.play(messages.get(
								(Integer) v.getTag(R.id.position_tag)).path);
					} else {
						playingPath = messages.get((Integer) v
								.getTag(R.id.position_tag)).path;
						player.play(temp);
					}
					// Recording the id lets the notifyDataSetChanged below redraw the row as
					// playing even after it is recycled.
					playingId = messages.get((Integer) v
							.getTag(R.id.position_tag)).id;
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
		case R.id.voice_list_dialog_menu_del:// 删除
			if (!LeftNavigator.isMenuOpen) {

				// switch_tag holds the message id set by the long-press menu; the list is searched
				// by id rather than by position.
				int id = (Integer) v.getTag(R.id.switch_tag);
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).id == id) {
						// Playback stops first so no row's view stays bound to a message that is
						// about to be removed.
						if (playingId == id) {
							stopPlayback();
						}
						S_VoiceMessage voiceMessage = messages.get(i);
						new VoiceMessageDao().delete(getActivity(), voiceMessage.id);
						
						// VoicePathDao keeps a count of messages per audio path: count 1 deletes
						// the path row and the file; count 3 is updated to 2 and the file stays;
						// no entry means the file is deleted directly.
						VoicePathEntity voicePathEntity = VoicePathDao
								.queryByPath(getActivity(),
										voiceMessage.path);
						
						if (voicePathEntity != null) {
							if (voicePathEntity.count == 1) {
								VoicePathDao.deleteByPath(getActivity(),
										voicePathEntity.path);
								File file = new File(
										voiceMessage.path);
								if (file.exists()) {
									file.delete();
								}

							} else {
								ContentValues cv2 = new ContentValues();
								cv2.put(
										VoicePathEntity.VoicePathColumns.countColumn,
										voicePathEntity.count - 1);
								VoicePathDao.update(getActivity(),
										VoicePathEntity.VoicePathColumns.idColumn
												+ "=?",
										new String[] { voicePathEntity.id
												+ "" }, cv2);
							}
						}else{
                        	File file = new File(voiceMessage.path);
                        	if(file.exists()){
                        		file.delete();
                        	}
                        }
						
						// 刷新数据
						loading = true;
						// The old size is captured before clearing so the reload can request as
						// many rows as were shown.
						int count = messages.size();
						messages.clear();
						adapter.notifyDataSetChanged();
						// Passing two arguments makes load() call queryPage(0, count) instead of
						// advancing page; loading was set just above so no other load starts
						// meanwhile.
						new VoiceListLoadTask().execute(0, count);

						break;
					}
				}
				// The menu is dismissed whether or not a message with that id was found.
				menuDialog.dismiss();
			}

			break;
		case R.id.voice_list_dialog_menu_relay:// 转发
			if (!LeftNavigator.isMenuOpen) {

				int id = (Integer) v.getTag(R.id.switch_tag);
				int position = (Integer) v.getTag(R.id.position_tag);
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).id == id) {
						if (playingId == id) {
							stopPlayback();
						}
						
						// Only buddies whose flag is 1, 2 or 3 count as possible recipients.
						BuddyDao buddyDao = new BuddyDao();
						List<Buddy> buddies = buddyDao.findByFlags(getActivity());
						List<Buddy> buddytemps = new ArrayList<Buddy>();
						for (int j = 0; j < buddies.size(); j++) {
							if (buddies.get(j).flag == 3 || buddies.get(j).flag == 2
									|| buddies.get(j).flag == 1) {
								buddytemps.add(buddies.get(j));
							}
						}
						currentMessage = messages.get(i);
						// With no local recipients, the list is fetched from the server behind a
						// loading dialog; GangListThread reports back through handler.
						if(buddytemps.size()==0){
							loadingDialog = new LoadingDialog(getActivity(), getString(R.string.loading_wait_please));
							loadingDialog.show();
							new GangListThread().start();
						}else {
							Intent intent = new Intent(getActivity(), BedFriendShardCallVoiceToFriend.class);
							intent.putExtra("flag_input", 2);
							intent.putExtra(S_VoiceMessage.tableName, currentMessage);
							// The host activity's flag is cleared before leaving, and the result
							// with request code 2 goes to the activity's onActivityResult because
							// the activity starts the screen.
							BedFriendVoiceMessageListActivity2.needsRefresh = false;
							getActivity().startActivityForResult(intent, 2);
							getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}
						break;
					}
				}

				menuDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 语音播放完毕
	 */
	@Override
	public void onFinished() {
		// Called by UrlAudioPlayer at the end of playback; it restores the play icon, clears the
		// playback fields and asks the host activity to refresh.
		Drawable drawable = getResources().getDrawable(
				R.drawable.voice_message_play_blue);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		((TextView) playingView).setCompoundDrawables(drawable, null, null,
				null);

		playingPath = "";
		playingView = null;
		playingId = -1;
		adapter.notifyDataSetChanged();
		((BedFriendVoiceMessageListActivity2) getActivity())
				.setRefreshing(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The player's resources are released when the fragment stops; stopping playback first
		// resets the row icon and playback fields.
		if (player != null) {
			if (player.isPlaying())
				stopPlayback();
			player.release();
		}
	}

	/**
	 * Acts only while audio is playing; delete, forward and onStop call it so the row state is
	 * reset along with the audio.
	 */
	public void stopPlayback() {
		if (player != null && player.isPlaying()) {
			player.pause();
			Drawable drawable = getResources().getDrawable(
					R.drawable.voice_message_play_blue);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) playingView).setCompoundDrawables(drawable, null, null,
					null);

			playingId = -1;
			playingPath = "";
			playingView = null;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A swipe on the list closes the host activity.
	 */
	@Override
	public void onSwipe() {
		((BedFriendVoiceMessageListActivity2) getActivity()).exitActivity();
	}

	/**
	 * 停止播放器服务中正在播放的内容
	 */
	private void stopPlayerService() {
		// The pause is sent only while ON_THE_WAY or PLAYER owns PlayerService2; the stop is always
		// sent. Both intents carry the package name because startService rejects implicit intents
		// from Android 5.0 on.
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)
				|| PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			Intent pauseIntent = new Intent(PlayerService2.ACTION_PAUSE);
			pauseIntent.setPackage("com.zenvator.fmclock");
			getActivity().startService(pauseIntent);
		}
		Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
		intent.setPackage("com.zenvator.fmclock");
		getActivity().startService(intent);
	}

	/**
	 * Runs the database query off the main thread and appends the result on it. With no arguments
	 * it loads the next page; with two it passes them straight to queryPage.
	 */
	private class VoiceListLoadTask extends
			AsyncTask<Integer, Void, List<S_VoiceMessage>> {
		@Override
		protected List<S_VoiceMessage> doInBackground(Integer... params) {
			return load(params);
		}

		@Override
		protected void onPostExecute(List<S_VoiceMessage> result) {
			show(result);
		}

		protected List<S_VoiceMessage> load(Integer... params) {

			if (voiceMessageDao == null) {
				voiceMessageDao = new VoiceMessageDao();
			}
			List<S_VoiceMessage> list = null;
			if (params.length == 0) {
				// Because loading lets only one task run at a time, page advances exactly once per
				// task.
				page += 1;
				list = voiceMessageDao.queryPage(getActivity(), page, pageSize,
						userId);
			} else
				list = voiceMessageDao.queryPage(getActivity(), params[0],
						params[1], userId);
			// A short result is taken to be the last page, also for the explicit two-argument
			// reload.
			if (list.size() < pageSize)
				hasMore = false;
			return list;
		}

		/**
		 * Runs on the main thread; loading is cleared last so no new load can start before the
		 * rows are added.
		 */
		protected void show(List<S_VoiceMessage> result) {
			if (result.size() > 0)
				noMessageTipImage.setVisibility(View.GONE);
			for (int i = 0; i < result.size(); i++)
				messages.add(result.get(i));
			adapter.notifyDataSetChanged();
			((BedFriendVoiceMessageListActivity2) getActivity())
					.setRefreshing(true);
			loading = false;
		}
	};

	/**
	 * Draws one row per entry of messages, taking receiver names and avatars from BuddyDao and
	 * play state from playingId.
	 */
	private class VoiceListAdapter extends BaseAdapter {

		/**
		 * Rounds to the nearest pixel: at density 1.5, 58 dp gives 87.0 + 0.5 = 87.5, truncated to
		 * 87.
		 */
		public int dpToPx(Context context, float dp) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale + 0.5f);
		}

		/**
		 * A white rounded rectangle is drawn, then the bitmap is scaled to width×height on a layer
		 * saved with an SRC_IN paint, so on restore only pixels inside the rounded shape remain;
		 * radius is in pixels, not dp.
		 */
		private Bitmap roundBitmap(int widthDp, int heightDp, Bitmap bitmap,
				float radius) {
			Bitmap output = null;
			int width = dpToPx(getActivity(), widthDp);
			int height = dpToPx(getActivity(), heightDp);

			Drawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			final RectF rectF = new RectF(0, 0, width, height);

			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(rectF, radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			bmpDrawable.setBounds(0, 0, width, height);
			canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
			bmpDrawable.draw(canvas);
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
			return messages.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.voice_message_list_item, null);

				viewHolder.avatarImage = (ImageView) convertView
						.findViewById(R.id.voice_message_list_item_avatar);

				viewHolder.rightArea = (LinearLayout) convertView
						.findViewById(R.id.voice_message_list_item_main_area_1);
				viewHolder.leftArea = (LinearLayout) convertView
						.findViewById(R.id.voice_message_list_item_main_area_2);

				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_show_name);

				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_show_time);

				viewHolder.messageArea = (RelativeLayout) convertView
						.findViewById(R.id.voice_message_list_item_message_bgi);

				viewHolder.playButton = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_play_or_stop);

				viewHolder.durationText = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_duration);

				viewHolder.smallDivider = (FrameLayout) convertView
						.findViewById(R.id.voice_message_list_item_small_divider);

				viewHolder.largeDivider = (FrameLayout) convertView
						.findViewById(R.id.voice_message_list_item_large_divider);

				viewHolder.playStateText = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_show_play_state);

				viewHolder.deleteText = (TextView) convertView
						.findViewById(R.id.voice_message_list_item_del);

				viewHolder.backgroundLayout = (RelativeLayout) convertView
						.findViewById(R.id.voice_message_list_item_message_bgi);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			S_VoiceMessage voiceMessage = messages.get(position);

			// Only the id equal to selfMarkerId uses the right-hand layout; every other message
			// uses the left one.
			if (voiceMessage.id == selfMarkerId) {
				viewHolder.rightArea.setVisibility(View.VISIBLE);
				viewHolder.leftArea.setVisibility(View.GONE);
			} else {
				viewHolder.rightArea.setVisibility(View.GONE);
				viewHolder.leftArea.setVisibility(View.VISIBLE);
			}

			BuddyDao buddyDao = new BuddyDao();
			String[] fmNickNameAndRemarkTemp = null;
			// Type 1 reads non-pending buddy info and type 2 pending info; index 0 feeds the
			// avatar lookup and index 1 is the display name, also cached into receiverName.
			if (voiceMessage.type == 1) {
				fmNickNameAndRemarkTemp = buddyDao.getNonPendingInfo(
						BedFriendSentVoiceMessageFragment2.this.getActivity(), voiceMessage.toFmId);
			} else if (voiceMessage.type == 2) {
				fmNickNameAndRemarkTemp = buddyDao.getPendingInfo(
						BedFriendSentVoiceMessageFragment2.this.getActivity(), voiceMessage.toFmId);
			}

			voiceMessage.receiverName = fmNickNameAndRemarkTemp[1];
			viewHolder.nameText.setText(fmNickNameAndRemarkTemp[1]); // 显示人昵称
			// 显示头像
			String avatarUrl = BuddyAvatarCache.getInstance(getActivity()).getAvatarPath(getActivity(), fmNickNameAndRemarkTemp[0]);
			// An empty avatar path falls back to the bundled head icon; both branches round the
			// image to 60×58 dp with radius 20.
			if(avatarUrl.equals("")){
				Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
				viewHolder.avatarImage.setImageBitmap(roundBitmap(60, 58, temp, 20));
			}else{
				@SuppressWarnings("unused")
				Bitmap avaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
				viewHolder.avatarImage.setImageBitmap(roundBitmap(60, 58, BitmapFactory.decodeFile(avatarUrl), 20F));
			}
			
			// The duration is followed by two apostrophes, e.g. 12 becomes 12''.
			viewHolder.durationText.setText(voiceMessage.durationTime + "''"); // 显示语音持续时间
			viewHolder.playStateText.setVisibility(View.INVISIBLE);
			viewHolder.durationText.setVisibility(View.VISIBLE);
			viewHolder.smallDivider.setVisibility(View.VISIBLE);
			viewHolder.largeDivider.setVisibility(View.GONE);

			// The row matching playingId gets the highlighted background and stop icon; every
			// other row is reset to the play state.
			if (playingId == voiceMessage.id) {
				viewHolder.backgroundLayout.setBackgroundResource(R.drawable.yy_bg_or);
				Drawable drawable = getResources().getDrawable(
						R.drawable.voice_message_stop_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				viewHolder.playButton.setCompoundDrawables(drawable, null, null, null);
			} else {
				viewHolder.backgroundLayout.setBackgroundResource(R.drawable.yy_bg_gr);
				Drawable drawable = getResources().getDrawable(
						R.drawable.voice_message_play_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				viewHolder.playButton.setCompoundDrawables(drawable, null, null, null);
			}

			// uploadTime is read as epoch milliseconds and shown through the shared yyyy-MM-dd
			// HH:mm:ss format.
			viewHolder.timeText.setText(dateFormat.format(new Date(voiceMessage
					.uploadTime)));// 显示语音的发送时间

			// On this view, position_tag holds the message path, unlike the integer position on
			// the play button.
			viewHolder.deleteText.setTag(R.id.switch_tag, voiceMessage.id);

			viewHolder.deleteText.setTag(R.id.position_tag, voiceMessage.path);
			viewHolder.deleteText.setOnClickListener(BedFriendSentVoiceMessageFragment2.this);
			// The row position is read back by onClick and onLongClick to index messages.
			viewHolder.playButton.setTag(R.id.position_tag, position);
			viewHolder.playButton.setOnClickListener(BedFriendSentVoiceMessageFragment2.this);
			viewHolder.playButton.setOnLongClickListener(BedFriendSentVoiceMessageFragment2.this);
			return convertView;
		}
	}

	/**
	 * Caches child lookups per recycled row; messageArea and backgroundLayout are both bound to
	 * the same view id.
	 */
	private class ViewHolder {
		ImageView avatarImage;// 对方头像

		LinearLayout rightArea;// 语音显示在右边区域,对应于发送方是自己
		LinearLayout leftArea;// 语音显示在左边区域，对应于发送方不是自己

		TextView nameText;// 对方的名称
		TextView timeText;// 显示语音发送时间
		RelativeLayout messageArea;
		TextView playButton;// 播放或停止播放语音
		TextView durationText;// 语音持续时间

		FrameLayout smallDivider;// 语音区域的小分割线
		FrameLayout largeDivider;// 语音区域的大分割线
		TextView playStateText;// 显示语音播放状态
		TextView deleteText;// 删除这条语音
		RelativeLayout backgroundLayout;// 设置背景
	}

	@Override
	public boolean onLongClick(View v) {// 播放声音区域长按监听
		switch (v.getId()) {
		case R.id.voice_message_list_item_play_or_stop:// 播放声音区域长按后出现的事情
		{
			// The dialog is rebuilt on every long press, replacing menuView and menuDialog, which
			// onClick later dismisses.
			int position = (Integer) v.getTag(R.id.position_tag);
			menuView = LayoutInflater.from(getActivity()).inflate(
					R.layout.voice_list_dialog_menu, null);
			menuDialog = new ThemedDialog(getActivity(), R.style.dialog);
			menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 请求没有头
			menuDialog.setCancelable(true);
			
			String[] fmNickNameAndRemark = null;
			S_VoiceMessage voiceMessage = messages.get(position);
			BuddyDao buddyDao = new BuddyDao();

			// The title uses the same type 1 or 2 lookup as getView, taking index 1 as the
			// receiver name.
			if (voiceMessage.type == 1) {
				fmNickNameAndRemark = buddyDao.getNonPendingInfo(
						BedFriendSentVoiceMessageFragment2.this.getActivity(), voiceMessage.toFmId);
			} else if (voiceMessage.type == 2) {
				fmNickNameAndRemark = buddyDao.getPendingInfo(
						BedFriendSentVoiceMessageFragment2.this.getActivity(), voiceMessage.toFmId);
			}
			
			String dialogTitle = fmNickNameAndRemark[1];
			TextView dialogTitleTv = (TextView) menuView
					.findViewById(R.id.voice_list_dialog_menu_title);
			dialogTitleTv.setText(dialogTitle); // 设置好友名称为标题
			Button delBtn = (Button) menuView
					.findViewById(R.id.voice_list_dialog_menu_del);
			Button relayBtn = (Button) menuView
					.findViewById(R.id.voice_list_dialog_menu_relay);
			relayBtn.setVisibility(View.VISIBLE);
			// Both buttons carry the row position and message id; onClick finds the message by the
			// id.
			delBtn.setTag(R.id.position_tag, position);
			delBtn.setTag(R.id.switch_tag, messages.get(position).id);
			delBtn.setOnClickListener(BedFriendSentVoiceMessageFragment2.this);
			relayBtn.setTag(R.id.position_tag, position);
			relayBtn.setTag(R.id.switch_tag, messages.get(position).id);
			relayBtn.setOnClickListener(BedFriendSentVoiceMessageFragment2.this);
			menuDialog.setContentView(menuView);
			menuDialog.show();
			WindowManager.LayoutParams lp = menuDialog.getWindow()
					.getAttributes();
			// The dialog is 90% of the screen width, e.g. 1080 px gives 972 px, and the background
			// behind it is dimmed by half.
			lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);// 设置宽度
			lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lp.dimAmount = 0.5f;
			menuDialog.getWindow().setAttributes(lp);
			menuDialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent_background);
		}
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String[] fmNickNameAndRemark = null;
		// The list position is reduced by one before indexing messages, so list position 1 maps to
		// messages[0].
		S_VoiceMessage voiceMessage = messages.get((int) (position - 1));
		BuddyDao buddyDao = new BuddyDao();

		if (voiceMessage.type == 1) {
			fmNickNameAndRemark = buddyDao.getNonPendingInfo(
					BedFriendSentVoiceMessageFragment2.this.getActivity(), voiceMessage.toFmId);
		} else if (voiceMessage.type == 2) {
			fmNickNameAndRemark = buddyDao.getPendingInfo(
					BedFriendSentVoiceMessageFragment2.this.getActivity(), voiceMessage.toFmId);
		}
		
		String dialogTitle = fmNickNameAndRemark[1];

		menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.voice_list_dialog_menu, null);
		menuDialog = new ThemedDialog(getActivity(), R.style.dialog);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 请求没有头
		menuDialog.setCancelable(true);

		TextView dialogTitleTv = (TextView) menuView
				.findViewById(R.id.voice_list_dialog_menu_title);
		dialogTitleTv.setText(dialogTitle); // 设置好友名称为标题
		Button relayBtn = (Button) menuView
				.findViewById(R.id.voice_list_dialog_menu_relay);
		Button delBtn = (Button) menuView
				.findViewById(R.id.voice_list_dialog_menu_del);

		relayBtn.setVisibility(View.VISIBLE);
		// The tags hold the reduced position and that message's id, matching what onClick expects.
		delBtn.setTag(R.id.position_tag, (position - 1));
		delBtn.setTag(R.id.switch_tag, messages.get(position - 1).id);
		delBtn.setOnClickListener(BedFriendSentVoiceMessageFragment2.this);
		relayBtn.setTag(R.id.position_tag, (position - 1));
		relayBtn.setTag(R.id.switch_tag, messages.get(position - 1).id);
		relayBtn.setOnClickListener(BedFriendSentVoiceMessageFragment2.this);

		menuDialog.setContentView(menuView);
		menuDialog.show();
		WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);// 设置宽度
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
		menuDialog.getWindow().setAttributes(lp);
		menuDialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent_background);
		return true;
	}

	/**
	 * 再次尝试发送失败的语音消息
	 */
	public void resendFailedMessages() {
		// Starts only when the send service is not already running and a network connection
		// exists.
		if (!SendVoiceMessageService.isExecuting(getActivity())
				&& NetworkType.getNetworkType(getActivity()) != NetworkType.NETWORK_NONE) {
			new FailedResendTask().execute();
		}
	}

	/**
	 * Loads resendable messages off the main thread; if any exist, it shows their count in a toast
	 * and starts SendVoiceMessageService with the user id as "sender".
	 */
	private class FailedResendTask extends
			AsyncTask<Void, Void, List<S_VoiceMessage>> {
		@Override
		protected List<S_VoiceMessage> doInBackground(Void... params) {
			return load(params);
		}

		@Override
		protected void onPostExecute(List<S_VoiceMessage> result) {
			show(result);
		}

		protected List<S_VoiceMessage> load(Void... params) {

			if (voiceMessageDao == null) {
				voiceMessageDao = new VoiceMessageDao();
			}
			List<S_VoiceMessage> list = voiceMessageDao
					.queryResendable(getActivity(), userId);
			return list;
		}

		protected void show(List<S_VoiceMessage> result) {
			if (result.size() > 0) {
				String info = getResources().getString(
						R.string.upload_voice_failed_resend_tip,
						result.size() + "");
				Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(),
						SendVoiceMessageService.class);
				intent.putExtra("sender", userId);
				getActivity().startService(intent);
			}
		}
	}

	/**
	 * 重新刷新整个列表
	 */
	public void reloadMessages() {
		// Paging state returns to page 0 before the next load; unlike onLoadMore, this method
		// neither checks nor sets loading.
		messages.clear();
		page = 0;
		hasMore = true;
		new VoiceListLoadTask().execute();
	}
	
	/**
	 * Created and shown in the forward branch of onClick while GangListThread runs.
	 */
	LoadingDialog loadingDialog;
	//我的帮帮好友
	private class GangListThread extends Thread{
		@Override
		public void run() {
			String jsonString = null;
			List<Buddy> buddies = new ArrayList<Buddy>();
			String postData = "";
			
			SharedPreferences prefs = BedFriendSentVoiceMessageFragment2.this.getActivity().getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
			String fmNumber = prefs.getString("USERID", "0");
			
			StringBuilder parameter = new StringBuilder();
			// For a user id of 123, the body is
			// {"interfaceName":"GetCallGangList","parameter":{"fmnumber":"123"}}.
			parameter.append("{\"interfaceName\":\"GetCallGangList\",\"parameter\":{\"fmnumber\":\"");
			parameter.append(fmNumber).append("\"}}");
			
			postData = parameter.toString();
			
			String url = ServerUrls.apiUrl;
			
			String result = HttpUtil.httpPostForm(url, postData);
			
			if (result != null) {
				JsonParser jsonParser = new JsonParser();
				Map<String, Object> baseObjectMap = new HashMap<String, Object>();
				baseObjectMap = jsonParser.parseJsonToObjectMap(result, baseObjectMap);

				Object status = baseObjectMap.get("status");

				if (status.equals("success")) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
						// The "list" field is itself parsed again as JSON to reach the friendlist
						// and ganglist arrays.
						jsonString = jsonObject.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Map<String, Object> objectMap = new HashMap<String, Object>();
					objectMap = jsonParser.parseJsonToObjectMap(jsonString, objectMap);

					List<Map<String, String>> friendList = (List<Map<String, String>>) objectMap.get("friendlist");
					List<Map<String, Object>> gangList = (List<Map<String, Object>>) objectMap.get("ganglist");

					Map<String, String> tempMap;
					Map<String, Object> temp;
					Buddy buddy;
					String timeString;
					// A local SimpleDateFormat is made because instances are not thread-safe and
					// this code runs on a background thread.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					for (int i = 0; i < friendList.size(); i++) {
						tempMap = friendList.get(i);

						buddy = new Buddy();
						buddy.fmNumber = Integer.parseInt(tempMap.get("fmnumber"));
						// The stored flag combines the server's flag with acceptmessage through
						// resolveBuddyType.
						buddy.flag = BedFriendBuddyListActivity.resolveBuddyType(Integer.parseInt(tempMap.get("flag")),Integer.parseInt(tempMap.get("acceptmessage")));
						buddy.avatar = tempMap.get("logo");
						buddy.minAvatar = tempMap.get("min_logo");
						buddy.nickName = tempMap.get("nickname");
						buddy.remark = tempMap.get("remark");
						buddy.owner = Integer.parseInt(fmNumber);
						buddy.members = "";
						try {
							timeString = tempMap.get("time");
							// A ParseException is only logged, which leaves buddy.time unset while
							// the buddy is still added.
							buddy.time = format.parse(timeString).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						buddies.add(buddy);
					}

					for (int i = 0; i < gangList.size(); i++) {
						temp = gangList.get(i);

						buddy = new Buddy();
						// Gangs are stored as buddies: gid as the number, flag 3, creator as
						// nickname, gname as remark, and the members value turned into a string.
						buddy.fmNumber = Integer.parseInt((String) temp.get("gid"));
						buddy.flag = 3;
						buddy.avatar = (String) temp.get("logo");
						buddy.minAvatar = (String) temp.get("logo");
						buddy.nickName = (String) temp.get("creator");
						buddy.remark = (String) temp.get("gname");
						buddy.owner = Integer.parseInt(fmNumber);
						buddy.members = temp.get("members").toString();
						try {
							timeString = (String) temp.get("createtime");
							buddy.time = format.parse(timeString).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						buddies.add(buddy);
					}
					// The list goes to handler so the result is handled on handler's thread
					// instead of this worker thread.
					Message msg = handler.obtainMessage();
					msg.what = 1000;
					msg.obj = buddies;
					handler.sendMessage(msg);
				} else {
					// A null obj tells the handler that the server did not report success.
					Message msg = handler.obtainMessage();
					msg.what = 1000;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			} else {
				// A null obj here means the request returned no response.
				Message msg = handler.obtainMessage();
				msg.what = 1000;
				msg.obj = null;
				handler.sendMessage(msg);
			}
		}
	}
}
