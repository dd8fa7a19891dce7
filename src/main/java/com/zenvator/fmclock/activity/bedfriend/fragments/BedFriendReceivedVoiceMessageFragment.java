/*
 * Shows the current user's received voice messages in a list, plays them, and lets the user delete
 * them or open the sender's details. On first resume a LoadMessagesTask reads the messages for the
 * stored user id from the local database, sorts them and swaps them into voiceMessages, which
 * MessageAdapter renders; if the side menu is open the redraw waits until showPendingMessages is
 * called. After a load, at most once per sync interval and only while a preferences flag asks for
 * it, and also on pull-to-refresh, FetchRecordsThread fetches friend and group records from the
 * server, inserts them into the database and hands the new list to messageHandler. Playback state
 * is shared between the click handlers, the adapter and the player callback through playingPath,
 * playingView and playingMessageId, and each change ends with notifyDataSetChanged so rows redraw
 * their icons.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyDetailsActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShardCallVoiceToFriend;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity;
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
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.util.cache.VoiceMessageCache;
import com.zenvator.fmclock.widget.ThemedDialog;
import com.zenvator.fmclock.widget.view.VoiceMessageList;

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

public class BedFriendReceivedVoiceMessageFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,AdapterView.OnItemLongClickListener, UrlAudioPlayer.PlaybackListener,VoiceMessageList.SwipeListener, VoiceMessageList.LoadMoreListener, VoiceMessageList.RefreshListener{
	/**
	 * UI、逻辑初始化
	 */
    VoicePathDao voicePathDao = new VoicePathDao();
	private View rootView;
	private VoiceMessageList listView;
	private MessageAdapter adapter;

	/**
	 * Created on the first play tap and reused after that; onStop releases it.
	 */
	private UrlAudioPlayer player;
	/**
	 * The play/stop TextView of the row now playing, kept so its icon can be reset to play when
	 * another row starts, playback stops or playback ends; null when nothing plays.
	 */
	private View playingView;

	/**
	 * The long-press menu dialog, rebuilt on each long press and dismissed by the delete and relay
	 * branches of onClick.
	 */
	private ThemedDialog dialog;
	private View menuView;

	private ImageView noVoiceTip;
	/**
	 * Backing list for MessageAdapter. showMessages replaces its contents and the delete branch
	 * shrinks it, and it is indexed by the position tags set on row and dialog views.
	 */
	private LinkedList<VoiceMessage> voiceMessages = new LinkedList<VoiceMessage>();
	/**
	 * Rows whose resourceId equals this value are drawn with the first main area and a large
	 * divider instead of the regular message layout.
	 */
	private String assistantRid = "ASSISTANT_RID_100000000";
	float pullOffset = 0;

	/**
	 * True while a LoadMessagesTask is outstanding; set in onResume and cleared in showMessages so
	 * no second load starts meanwhile.
	 */
	private boolean isLoading = false;
	private boolean refreshPending = false;
	/**
	 * Checked in onResume; while true no load is started.
	 */
	private boolean blocked = false;
	private boolean loaded = false;

	//同步控制
	static long lastSyncTime; // 上一次同步的时间戳
	/**
	 * Together with the static lastSyncTime, which every instance of this fragment shares, this
	 * limits automatic syncs after a load. Example: a load 10000 ms after the last sync gives
	 * 10000 > 15000, false, so no fetch starts; a load 16000 ms after it does start one.
	 */
	private int syncIntervalMillis = 1000 * 15; // 同步间隔，毫秒值

	/**
	 * Path of the message being played, compared with a tapped row's path to choose between
	 * pausing and starting; empty means nothing is playing.
	 */
	private String playingPath = "";
	/**
	 * Formats createTime for display. FetchRecordsThread copies its pattern into a separate
	 * formatter for its own thread, since SimpleDateFormat instances are not thread-safe.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Makes onResume load messages only once per fragment instance; later resumes keep the list as
	 * it is.
	 */
	private boolean firstLoad = true;
	
	//强制刷新
	private boolean hasPendingMessages = false;
	//小喇叭
	private int playingMessageId = -1;
	//handler
	private Handler messageHandler = new ReceivedVoiceMessageHandler(this);

	/**
	 * Reads the stored messages off the UI thread and shows them on it; onResume starts it with an
	 * argument of 0, which loadMessages does not read.
	 */
	class LoadMessagesTask extends AsyncTask<Integer, List<VoiceMessage>, List<VoiceMessage>>{
        /**
         * Runs on a background thread.
         */
        @Override
        protected List<VoiceMessage> doInBackground(Integer... params) {
            return loadMessages(params);
        }

        /**
         * Skips the update when the fragment was detached while the query ran, since showMessages
         * needs the activity.
         */
        @Override
        protected void onPostExecute(List<VoiceMessage> result) {
            if (getActivity() == null) {
                return;
            }
            showMessages(result);
        }

        /**
         * Reads USERID from the app config preferences, defaulting to "0", queries every message
         * for that id and sorts them by VoiceMessage's natural order. Returns an empty list when
         * detached; a non-numeric stored id makes parseInt throw.
         */
        protected List<VoiceMessage> loadMessages(Integer... params){

			if (getActivity() == null) {
				return new ArrayList<VoiceMessage>();
			}
			SharedPreferences settings = getActivity().getSharedPreferences(
					AppConfig.configFileName, 0);
			String userid = settings.getString("USERID", "0");
			VoiceMessageDao dao = new VoiceMessageDao();
			List<VoiceMessage> list = dao.queryByFmId(getActivity(), Integer.parseInt(userid));
			Collections.sort(list);
			return list;
			
        }

        /**
         * Copies the loaded messages into voiceMessages, then either refreshes the list and
         * empty-state image or, while the side menu is open, only records that messages are
         * waiting. It then clears isLoading and may start a server sync.
         */
        protected void showMessages(List<VoiceMessage> list) {
            voiceMessages.clear();
            for (int i = 0; i < list.size(); i++) {
                voiceMessages.add(list.get(i));
            }
            
            // While the side menu is open the list data is already replaced but the adapter is not
            // notified; showPendingMessages does that later, and only when the list was non-empty.
            if(!LeftNavigator.isMenuOpen){
	            if(list.size() > 0){
	            	noVoiceTip.setVisibility(View.GONE);
	            }else{
	            	noVoiceTip.setVisibility(View.VISIBLE);
	            }
	
					adapter.notifyDataSetChanged();

	            ((BedFriendVoiceMessageListActivity)getActivity()).setNavShown(true);
            }else{
            	if(list.size() > 0){
            		hasPendingMessages = true;
            	}
            }
            isLoading = false;
            loaded = true;
            // A sync starts only when more than syncIntervalMillis passed since the last one and
            // the need-check flag is set. lastSyncTime is updated before the thread starts, so a
            // quick second load does not start another.
            if(System.currentTimeMillis() - lastSyncTime > syncIntervalMillis && isNeedCheckVoice()){
				lastSyncTime = System.currentTimeMillis();
				new FetchRecordsThread().start();
			}
        }
        
        
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Inflates the layout, wires the list's refresh, load-more and swipe callbacks and the row
	 * long-press menu, and shows the empty-state image until a load reports messages.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.voice_message_layout, container, false);
		
		TextView voice_text = (TextView)rootView.findViewById(R.id.voice_message_tv);
		voice_text.setText("BedFriendReceivedVoiceMessageFragment");
		
		listView = (VoiceMessageList)rootView.findViewById(R.id.voice_message_list_view);
		listView.setLoadMoreListener(this);
		listView.setRefreshListener(this);
		listView.setSwipeListener(this);
		VoiceMessage assistantMessage = new VoiceMessage();
		assistantMessage.resourceId=assistantRid;
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(this);

		noVoiceTip = (ImageView)rootView.findViewById(R.id.no_voice_message_tip_img);
		noVoiceTip.setVisibility(View.VISIBLE);
		noVoiceTip.setOnTouchListener(this);
		return rootView;
	}
	
	/**
	 * Loads from the database only on the first resume, and only when no load is running and
	 * loading is not blocked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isLoading && !blocked){
			if (firstLoad) {
				isLoading = true;
				firstLoad = false;
				new LoadMessagesTask().execute(0);
				
			}
		}
	}
	
	/**
	 * Asks the hosting activity to return to its current page; the cast requires the host to be
	 * BedFriendVoiceMessageListActivity.
	 */
	@Override
	public void onSwipe() {
		((BedFriendVoiceMessageListActivity)getActivity()).returnToCurrentPage();
	}
	
	/**
	 * Does nothing; LoadMessagesTask reads all stored messages at once.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
	
	/**
	 * Stops a playing message so its row icon is reset, then releases the player.
	 */
	@Override
	public void onStop() {
		super.onStop();		
		if(player != null){
			if(player.isPlaying()){
				stopPlayback();
			}
			player.release();
		}
	}

	/**
	 * Dispatches taps from dialog buttons and row views by view id. Every branch does nothing
	 * while the side menu is open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_list_dialog_menu_relay:
			if(!LeftNavigator.isMenuOpen){
			// The message index was stored on this button by onLongClick or onItemLongClick when
			// the dialog was built.
			int index = (Integer)v.getTag(R.id.position_tag);
			VoiceMessage vm = voiceMessages.get(index);
			// Stops the player first if the forwarded message is the one playing, so its row
			// resets.
			if(playingMessageId == vm.rowId){
				stopPlayback();
			}
			
			
			// Builds the forwarded record from the sender id, the locally cached file path and the
			// duration, then opens the forward screen for a result with request code 2.
			S_VoiceMessage sVoiceMessage=new S_VoiceMessage();
			sVoiceMessage.sender=vm.fmId;
			sVoiceMessage.path=VoiceMessageCache.getInstance(getActivity()).getVoicePath(getActivity(), voiceMessages.get(index).path);
			sVoiceMessage.durationTime=vm.ringTime;
			Intent shardCallIntent=new Intent(getActivity(),BedFriendShardCallVoiceToFriend.class);
			shardCallIntent.putExtra("flag_input", 2);
			shardCallIntent.putExtra(S_VoiceMessage.tableName, sVoiceMessage);
			getActivity().startActivityForResult(shardCallIntent, 2);

			getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			dialog.dismiss();
			}
			
			break;
		// Deletes the message from the database, its cached audio file and the list, then closes
		// the dialog.
		case R.id.voice_list_dialog_menu_del:
			if(!LeftNavigator.isMenuOpen){
			int i = (Integer)v.getTag(R.id.position_tag);
			VoiceMessage message = voiceMessages.get(i);
			if(playingMessageId == message.rowId){
				stopPlayback();
			}
			VoiceMessageDao dao = new VoiceMessageDao();
			// The database row is matched by resourceId, not by rowId.
			dao.delete(getActivity(), message.resourceId);
			String voicePath=VoiceMessageCache.getInstance(getActivity()).getVoicePath(getActivity(), message.path);
			// When nothing is cached the path names no existing file, and deletion is skipped.
			File file=new File(voicePath);
			if(file.exists())
			{
				file.delete();
			}
			
			// Removing by index shifts later items; the notifyDataSetChanged below refreshes the
			// index tags on visible rows.
			voiceMessages.remove(i);
			if(voiceMessages.size() == 0){
				noVoiceTip.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			
			dialog.dismiss();
			}
			
			break;
		// Toggles playback for the tapped row, whose list index getView stored in position_tag.
		// Tapping the playing row pauses it; tapping another row resets the old row's icon, stops
		// other players, shows the stop icon and plays the new message.
		case R.id.voice_message_list_item_play_or_stop:
			if(!LeftNavigator.isMenuOpen){
				if(player == null){
					player = new UrlAudioPlayer(this);
				}
				// The comparison is by path, so two messages with the same path count as the same
				// one.
				if(playingPath.equals(voiceMessages.get((Integer)v.getTag(R.id.position_tag)).path)){	//判断是否为同一个文件
					player.pause();
					Drawable drawableBefore = getResources().getDrawable(R.drawable.voice_message_play_blue);
					drawableBefore.setBounds(0, 0, drawableBefore.getMinimumWidth(), 
							drawableBefore.getMinimumHeight());
					TextView playOrStopView = (TextView)v;
					playOrStopView.setCompoundDrawables(drawableBefore, null, null, null);
					// Clearing these three fields marks that nothing plays, which getView reads on
					// the next redraw.
					playingPath = "";
					playingView = null;
					playingMessageId = -1;
					
					
					
					
				}else{		//点击非播放中的条目，先停止播放服务、播放音频
					// The old view may since have been recycled for another row; getView redraws
					// icons from playingMessageId on the notify below.
					if(playingView != null){	//清除正在播放的视图
						Drawable drawableBefore = getResources().getDrawable(R.drawable.voice_message_play_blue);
						drawableBefore.setBounds(0, 0, drawableBefore.getMinimumWidth(), 
								drawableBefore.getMinimumHeight());
						TextView playOrStopView = (TextView)playingView;
						playOrStopView.setCompoundDrawables(drawableBefore, null, null, null);
						playingMessageId = -1;
						
					}
					// Stops other audio in the app before this player starts.
					stopPlaybackService();
					playingView = v;	//记录当前视图
					//切换播放符号
					Drawable drawableAfter = getResources().getDrawable(R.drawable.voice_message_stop_blue);
					drawableAfter.setBounds(0, 0, drawableAfter.getMinimumWidth(), 
							drawableAfter.getMinimumHeight());
					TextView playOrStopView = (TextView)v;
					playOrStopView.setCompoundDrawables(drawableAfter, null, null, null);
					
					//播放音频

					String voicePath=VoiceMessageCache.getInstance(getActivity()).getVoicePath(getActivity(), voiceMessages.get((Integer)v.getTag(R.id.position_tag)).path);
					// An empty cached path means the audio is not stored locally, so it is
					// streamed from the message's URL; otherwise the local file is played.
					if(voicePath.equals(""))
					{
						String voiceUrl = voiceMessages.get((Integer)v.getTag(R.id.position_tag)).path.trim();
						// switch_tag on the play button holds the message's resourceId, which is
						// passed to the download task.
						String voiceState = (String)v.getTag(R.id.switch_tag);
						playingPath = voiceMessages.get((Integer)v.getTag(R.id.position_tag)).path;
						player.play(voiceUrl);
						// The download starts only when a network is present and
						// VoiceMessageService reports it is not already processing.
						if(NetworkType.getNetworkType(getActivity()) != NetworkType.NETWORK_NONE){	//已联网
							if(!VoiceMessageService.isProcessing){	//未进行同步
								new Thread(new VoiceDownloadTask(BedFriendReceivedVoiceMessageFragment.this,voiceUrl,voiceState)).start();
								
							}
						}
						
					}
					else
					{
						playingPath = voiceMessages.get((Integer)v.getTag(R.id.position_tag)).path;
						player.play(voicePath);
					}
				 
					// Recorded after play starts so the next redraw gives this row the playing
					// background and stop icon.
					playingMessageId = voiceMessages.get((Integer)v.getTag(R.id.position_tag)).rowId;
					
				}
				// Redraws all visible rows so each background and icon follows playingMessageId.
				adapter.notifyDataSetChanged();
			}
			break;
		// The avatar's position_tag holds the sender's fmNumber, not a list index; it is used to
		// look up the buddy whose details screen opens.
		case R.id.voice_message_list_item_avatar:
			if(!LeftNavigator.isMenuOpen){
			BuddyDao buddyDao = new BuddyDao();
			Buddy buddy = buddyDao.getBuddyByFmNumber(getActivity(), (Integer)v.getTag(R.id.position_tag));
			Intent buddyDetailsIntent = new Intent(getActivity(), BedFriendBuddyDetailsActivity.class);
			buddyDetailsIntent.putExtra("BUDDY_INFO", buddy);
			startActivity(buddyDetailsIntent);
			getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Player callback when audio ends: resets the playing row to the play icon, clears the playing
	 * state, redraws and shows the navigation. Any exception, such as when no view is recorded or
	 * the fragment is detached, is caught and ignored, and the resets after the failing step are
	 * skipped.
	 */
	@Override
	public void onFinished() {	
		//重置ui
		try {
			Drawable drawable = getResources().getDrawable(R.drawable.voice_message_play_blue);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), 
					drawable.getMinimumHeight());
			TextView playOrStopView = (TextView)playingView;
			playOrStopView.setCompoundDrawables(drawable, null, null, null);
			playingPath = "";
			playingView = null;
			playingMessageId = -1;
			adapter.notifyDataSetChanged();
			
			((BedFriendVoiceMessageListActivity)getActivity()).setNavShown(true);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Pull-to-refresh starts a server sync at once whenever a network is available, without the
	 * interval or flag checks used after a load; with no network it shows a connection-failure
	 * toast.
	 */
	@Override
	public void onRefresh() {
		if(NetworkType.getNetworkType(getActivity())!=NetworkType.NETWORK_NONE){
			new FetchRecordsThread().start();
		}else{
			Toast.makeText(getActivity(), R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * PlayerService2 is sent ACTION_STOP only when it reports ON_THE_WAY or PLAYER as its owner;
	 * the PLAYER_STOP action is sent in every case. setPackage limits both intents to this app.
	 */
	private void stopPlaybackService(){
		if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY) || PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)){
			Intent stopPlayerIntent = new Intent(PlayerService2.ACTION_STOP);
			stopPlayerIntent.setPackage("com.zenvator.fmclock");
			getActivity().startService(stopPlayerIntent);
		}
		
		Intent stopLastPlayIntent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
		stopLastPlayIntent.setPackage("com.zenvator.fmclock");
		getActivity().startService(stopLastPlayIntent);
	}
	
	/**
	 * Pauses and resets the playing row only when audio is actually playing; if no row view is
	 * recorded, the state fields are left unchanged.
	 */
	public void stopPlayback(){
		if(player != null){
			if(player.isPlaying()){
				player.pause();
				
					if(playingView != null){	//清除正在播放的视图
						Drawable drawable = getResources().getDrawable(R.drawable.voice_message_play_blue);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), 
								drawable.getMinimumHeight());
						TextView playOrStopView = (TextView)playingView;
						playOrStopView.setCompoundDrawables(drawable, null, null, null);
						playingMessageId = -1;
						playingPath = "";
						playingView = null;
						adapter.notifyDataSetChanged();
					}
				
			}
		}
	}
	
	/**
	 * Renders voiceMessages; each row's look depends on its message, the message below it and the
	 * shared playback fields.
	 */
	private class MessageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return voiceMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return voiceMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The database row id serves as the item id.
			return voiceMessages.get(position).rowId;
		}

		/**
		 * Reuses rows through ViewHolder, picks the layout for assistant rows, resolves the
		 * sender's name and avatar, sets duration, date, divider and play state, and tags the
		 * buttons for onClick and onLongClick. It may also write to the database while drawing.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.voice_message_list_item, null);
				holder.avatarView = (ImageView)convertView.findViewById(R.id.voice_message_list_item_avatar);
				holder.mainArea1 = (LinearLayout)convertView.findViewById(R.id.voice_message_list_item_main_area_1);
				holder.mainArea2 = (LinearLayout)convertView.findViewById(R.id.voice_message_list_item_main_area_2);
				holder.showNameView = (TextView)convertView.findViewById(R.id.voice_message_list_item_show_name);
				holder.showTimeView = (TextView)convertView.findViewById(R.id.voice_message_list_item_show_time);
				holder.messageBgLayout = (RelativeLayout)convertView.findViewById(R.id.voice_message_list_item_message_bgi);
				holder.playOrStopView = (TextView)convertView.findViewById(R.id.voice_message_list_item_play_or_stop);
				holder.durationView = (TextView)convertView.findViewById(R.id.voice_message_list_item_duration);
				holder.smallDividerView = (FrameLayout)convertView.findViewById(R.id.voice_message_list_item_small_divider);
				holder.largeDividerView = (FrameLayout)convertView.findViewById(R.id.voice_message_list_item_large_divider);
				holder.playStateView = (TextView)convertView.findViewById(R.id.voice_message_list_item_show_play_state);
				holder.delView = (TextView)convertView.findViewById(R.id.voice_message_list_item_del);
				holder.messageBgContainer = (RelativeLayout)convertView.findViewById(R.id.voice_message_list_item_message_bgi);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			VoiceMessage message = voiceMessages.get(position);
			if(message.resourceId.equals(assistantRid)){
				holder.mainArea1.setVisibility(View.VISIBLE);
				holder.mainArea2.setVisibility(View.GONE);
			}else{
				holder.mainArea1.setVisibility(View.GONE);
				holder.mainArea2.setVisibility(View.VISIBLE);
			}
			BuddyDao buddyDao = new BuddyDao();
			String[] buddyInfo = null;

			// nickName carries a type marker: when it looks like a JSON object containing type,
			// value 1 reads the non-pending buddy info and 2 the pending info.
			if(message.nickName.startsWith("{") && message.nickName.endsWith("}") && message.nickName.contains("type")){
				JsonParser jsonParser = new JsonParser();
				HashMap<String, String> map = new HashMap<String, String>();
				message.state = Integer.parseInt((String) jsonParser.parseJsonToStringMap(message.nickName, map).get("type"));
			//新朋友或志趣
				if(message.state == 1){
				buddyInfo = buddyDao.getNonPendingInfo(getActivity(), message.fmNumber);
				}else if(message.state == 2){
					buddyInfo = buddyDao.getPendingInfo(getActivity(), message.fmNumber);
				}
				
			}else{
				// Without a marker the non-pending info is read and its third field sets the type:
				// "1" stores marker 1, "0" stores marker 2 and rereads the pending info. The
				// marker is saved on the database row, so later draws take the branch above.
				buddyInfo = buddyDao.getNonPendingInfo(getActivity(), message.fmNumber);
				if(buddyInfo[2].equals("1")){
					message.nickName = "{'type':'1'}";
					VoiceMessageDao voiceMessageDao=new VoiceMessageDao();
					ContentValues voiceMessages=new ContentValues();
					voiceMessages.put(VoiceMessage.Columns.NICK_NAME, message.nickName);
					voiceMessageDao.update(getActivity(), VoiceMessage.Columns.ID+"=?", new String[]{String.valueOf(message.rowId)}, voiceMessages);
				}else if(buddyInfo[2].equals("0")){
					message.nickName = "{'type':'2'}";
					buddyInfo = buddyDao.getPendingInfo(getActivity(), message.fmNumber);
					VoiceMessageDao voiceMessageDao=new VoiceMessageDao();
					ContentValues voiceMessages=new ContentValues();
					voiceMessages.put(VoiceMessage.Columns.NICK_NAME, message.nickName);
					voiceMessageDao.update(getActivity(), VoiceMessage.Columns.ID+"=?", new String[]{String.valueOf(message.rowId)}, voiceMessages);
				}
			}
			
			//头像
			String avatarPath = BuddyAvatarCache.getInstance(getActivity()).getAvatarPath(getActivity(), buddyInfo[0]);
			
			
			// buddyInfo[0] is the avatar key and buddyInfo[1] the display name. An empty cached
			// path falls back to the bundled head icon; either image is cropped to a 60 by 58 dp
			// rounded rectangle.
			if(avatarPath.equals("")){
				Bitmap originalHeadIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
				Bitmap headIconBitmap=createRoundedBitmap(60,58,originalHeadIconBitmap,20);
				holder.avatarView.setImageBitmap(headIconBitmap);
			}else{
				Bitmap originalHeadIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
				Bitmap originalHeadPortaitBitmap = BitmapFactory.decodeFile(avatarPath);
				Bitmap headPortaitBitmap=createRoundedBitmap(60,58,originalHeadPortaitBitmap,20);
				holder.avatarView.setImageBitmap(headPortaitBitmap);
			}
			//姓名
			holder.showNameView.setText(buddyInfo[1]);
			//持续时间
			holder.durationView.setText(String.valueOf(message.ringTime) + "''");
			//播放状态
			if(message.playState == 0){	//未播放，显示播放状态、隐藏时长
				holder.playStateView.setVisibility(View.VISIBLE);
				holder.durationView.setVisibility(View.INVISIBLE);
			}else{						//已播放
				holder.playStateView.setVisibility(View.INVISIBLE);
				holder.durationView.setVisibility(View.VISIBLE);
			}
			//创建时间
			holder.showTimeView.setText(dateFormat.format(new Date(message.createTime)));
			//分隔线
			if(message.resourceId.equals(assistantRid)){
				holder.smallDividerView.setVisibility(View.GONE);
				holder.largeDividerView.setVisibility(View.VISIBLE);
			}else{
				// Regular rows get a large divider where the next message's playState differs,
				// marking the edge between the unplayed and played groups, and a small one
				// otherwise; the last row always gets a small one. Example: playStates 0, 0, 1
				// give small, large, small.
				if(position < voiceMessages.size() - 1){
					if(message.playState != voiceMessages.get(position + 1).playState){
						holder.smallDividerView.setVisibility(View.GONE);
						holder.largeDividerView.setVisibility(View.VISIBLE);
					}else{
						holder.smallDividerView.setVisibility(View.VISIBLE);
						holder.largeDividerView.setVisibility(View.GONE);
					}
				}else{
					holder.smallDividerView.setVisibility(View.VISIBLE);
					holder.largeDividerView.setVisibility(View.GONE);
				}
			}
			
			//播放状态
			if(playingMessageId == message.rowId){	//播放中
				// The playing row gets the highlighted background and stop icon and all others the
				// normal background and play icon, so a recycled view never keeps another row's
				// state.
				holder.messageBgContainer.setBackgroundResource(R.drawable.yy_bg_or);
				
				Drawable drawableAfter = getResources().getDrawable(R.drawable.voice_message_stop_blue);
				drawableAfter.setBounds(0, 0, drawableAfter.getMinimumWidth(), 
						drawableAfter.getMinimumHeight());
				holder.playOrStopView.setCompoundDrawables(drawableAfter, null, null, null);
			}else{
				holder.messageBgContainer.setBackgroundResource(R.drawable.yy_bg_gr);
				
				Drawable drawableAfter = getResources().getDrawable(R.drawable.voice_message_play_blue);
				drawableAfter.setBounds(0, 0, drawableAfter.getMinimumWidth(), 
						drawableAfter.getMinimumHeight());
				holder.playOrStopView.setCompoundDrawables(drawableAfter, null, null, null);
			}
			
			//事件监听
			holder.delView.setTag(R.id.switch_tag, message.rowId);
			holder.delView.setTag(R.id.position_tag, message.resourceId);
			holder.delView.setOnClickListener(BedFriendReceivedVoiceMessageFragment.this);
			
			// The play button carries its list index in position_tag and the resourceId in
			// switch_tag, which onClick and onLongClick read.
			holder.playOrStopView.setTag(R.id.position_tag, position);
			holder.playOrStopView.setTag(R.id.switch_tag, message.resourceId);
			holder.playOrStopView.setOnClickListener(BedFriendReceivedVoiceMessageFragment.this);
			holder.playOrStopView.setOnLongClickListener(BedFriendReceivedVoiceMessageFragment.this);
			
			holder.avatarView.setTag(R.id.position_tag, message.fmNumber);
			holder.avatarView.setOnClickListener(BedFriendReceivedVoiceMessageFragment.this);
			
			return convertView;
		}
		/**
		    * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
		    */
		   public  int dpToPx(Context context, float dp) {
		       // Rounds to the nearest pixel by adding 0.5 before truncating: 58 dp at density 1.5
		       // gives 87.5, cast to 87; 60 dp at density 3 gives 180.5, cast to 180.
		       final float scale = context.getResources().getDisplayMetrics().density;
		       return (int) (dp * scale + 0.5f);
		   }

		   /**
		    * Scales the bitmap to widthDp by heightDp converted to pixels and clips it to a
		    * rounded rectangle; roundPx is applied as pixels, not converted from dp.
		    */
		   private Bitmap createRoundedBitmap(int widthDp, int heightDp ,Bitmap bitmap, float roundPx) {

				int width = dpToPx(getActivity(), widthDp);
				int height = dpToPx(getActivity(), heightDp);
				Drawable drawable = new BitmapDrawable(getResources(),bitmap);
				Bitmap outBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(outBitmap);

				final RectF rectF = new RectF(0, 0, width, height);
				final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.WHITE);
				// The white rounded rectangle is the mask; only its alpha matters.
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
				// With SRC_IN, layer pixels survive only where the mask below already has alpha
				// when the layer is merged.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				drawable.setBounds(0, 0, width, height);
				// Because the layer is saved with this paint, restore composites the whole layer
				// through SRC_IN, which cuts the corners.
				canvas.saveLayer(rectF, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
					        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
					        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
					        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			// The drawable is stretched to the full output size without keeping the source aspect
			// ratio.
			drawable.draw(canvas);
			// Merges the layer onto the mask, leaving the rounded image.
			canvas.restore();
				return outBitmap;
		}

	}
	
	/**
	 * A long press on a row's play button opens the menu dialog titled with the sender's name,
	 * with only the delete button visible. Both buttons carry the message index for onClick.
	 * Returns true so the press is consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
	
		switch (v.getId()) {
		case R.id.voice_message_list_item_play_or_stop:
			
			int i = (Integer)v.getTag(R.id.position_tag);
			menuView = LayoutInflater.from(getActivity()).inflate(R.layout.voice_list_dialog_menu, null);
			dialog = new ThemedDialog(getActivity(), R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			VoiceMessage message = voiceMessages.get(i);
			BuddyDao buddyDao = new BuddyDao();
			String[] buddyInfo = null;
			// Same nickName type rule as getView, but without the lookup that getView does when no
			// marker is present.
			if(message.nickName.startsWith("{") && message.nickName.endsWith("}") && message.nickName.contains("type")){
				JsonParser jsonParser = new JsonParser();
				HashMap<String, String> map = new HashMap<String, String>();
				message.state = Integer.parseInt((String) jsonParser.parseJsonToStringMap(message.nickName, map).get("type"));
			//新朋友或志趣
				if(message.state == 1){
				buddyInfo = buddyDao.getNonPendingInfo(getActivity(), message.fmNumber);
				}else if(message.state == 2){
					buddyInfo = buddyDao.getPendingInfo(getActivity(), message.fmNumber);
				}
			}
			((TextView)menuView.findViewById(R.id.voice_list_dialog_menu_title)).setText(buddyInfo[1]);
			Button delBtn = (Button)menuView.findViewById(R.id.voice_list_dialog_menu_del);
			Button relayBtn=(Button)menuView.findViewById(R.id.voice_list_dialog_menu_relay);
			// Forwarding is hidden in this menu, though its button still gets a tag and a
			// listener.
			relayBtn.setVisibility(View.GONE);
			delBtn.setTag(R.id.position_tag, i);
			delBtn.setOnClickListener(this);
			
			relayBtn.setTag(R.id.position_tag, i);
			relayBtn.setOnClickListener(this);
			
			dialog.setContentView(menuView);
			dialog.show();
			
			// Window attributes are set after show, once the dialog window exists: 90% of the
			// screen width over a half-dimmed background. Example: a 1080 px wide screen gives 972
			// px.
			LayoutParams params = dialog.getWindow().getAttributes();
			params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
			params.flags |= LayoutParams.FLAG_DIM_BEHIND;
			params.dimAmount = 0.5f;
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_background);
			break;
		
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Same menu as onLongClick, opened by a long press on the whole row.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		menuView = LayoutInflater.from(getActivity()).inflate(R.layout.voice_list_dialog_menu, null);
		dialog = new ThemedDialog(getActivity(), R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// The list position is one more than the message index, so position 1 maps to the first
		// message; the same shifted index is tagged on the buttons.
		VoiceMessage message = voiceMessages.get(pos-1);
		BuddyDao buddyDao = new BuddyDao();
		String[] buddyInfo = null;
		
		if(message.nickName.startsWith("{") && message.nickName.endsWith("}") && message.nickName.contains("type")){
			JsonParser jsonParser = new JsonParser();
			HashMap<String, String> map = new HashMap<String, String>();
			message.state = Integer.parseInt((String) jsonParser.parseJsonToStringMap(message.nickName, map).get("type"));
		//新朋友或志趣
			if(message.state == 1){
			buddyInfo = buddyDao.getNonPendingInfo(getActivity(), message.fmNumber);
			}else if(message.state == 2){
				buddyInfo = buddyDao.getPendingInfo(getActivity(), message.fmNumber);
			}
		}
		
		((TextView)menuView.findViewById(R.id.voice_list_dialog_menu_title)).setText(buddyInfo[1]);
		Button delBtn = (Button)menuView.findViewById(R.id.voice_list_dialog_menu_del);
		Button relayBtn=(Button)menuView.findViewById(R.id.voice_list_dialog_menu_relay);
		relayBtn.setVisibility(View.GONE);
		delBtn.setTag(R.id.position_tag, pos-1);
		delBtn.setOnClickListener(this);
		
		relayBtn.setTag(R.id.position_tag, pos-1);
		relayBtn.setOnClickListener(this);
		
		dialog.setContentView(menuView);
		dialog.show();
		
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
		params.flags |= LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_background);
		return true;
	}

	/**
	 * Returns false so touches on the empty-state image are not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	
	/**
	 * Caches row subviews in the row's tag so getView skips findViewById when a view is reused.
	 * messageBgLayout and messageBgContainer are looked up by the same id.
	 */
	private class ViewHolder{
		ImageView avatarView;	//头像
		LinearLayout mainArea1;	//消息体   slience view
		LinearLayout mainArea2;	//消息体containser
		TextView showNameView ;	//姓名
		TextView showTimeView;	//时间
		RelativeLayout messageBgLayout; //消息背景
		TextView playOrStopView;		//播放、停止
		TextView durationView;			//时长
		FrameLayout smallDividerView;	//细分割线
		FrameLayout largeDividerView;	//粗分割线
		TextView playStateView;			//播放状态
		TextView delView;				//删除
		RelativeLayout messageBgContainer;
	}

	
	/**
	 * Completes a load that was held back while the side menu was open: hides the empty-state
	 * image and redraws the list already replaced. Does nothing while the menu is still open or
	 * nothing waits.
	 */
	public void showPendingMessages(){
		if(!LeftNavigator.isMenuOpen && hasPendingMessages){
			hasPendingMessages = false;
			noVoiceTip.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			((BedFriendVoiceMessageListActivity)getActivity()).setNavShown(true);
		}
	}
	/**
	 * 是否需要检查新消息
	 */
	public static void setNeedCheckVoice(Context context){
		// The flag lives in its own private preferences file; commit writes it synchronously
		// before returning.
		SharedPreferences sp= context.getSharedPreferences("NEED_CHECK_VOICE", 
				context.MODE_PRIVATE);
		Editor editor=sp.edit();
		editor.putBoolean("NEED_CHECK_VOICE",true);
		editor.commit();
	}
	
	/**
	 * Ignores a null context, which FetchRecordsThread passes when the fragment has been detached.
	 */
	public static void clearNeedCheckVoice(Context context){
		if(context != null){
		SharedPreferences sp= context.getSharedPreferences("NEED_CHECK_VOICE",
				context.MODE_PRIVATE);
		Editor editor=sp.edit();
		editor.putBoolean("NEED_CHECK_VOICE", false);
		editor.commit();
		}
	}
	
	/**
	 * Reads the flag, false when it was never set; needs an attached activity.
	 */
	private boolean isNeedCheckVoice(){
		SharedPreferences sp= getActivity().getSharedPreferences("NEED_CHECK_VOICE",
				getActivity().MODE_PRIVATE);
		return sp.getBoolean("NEED_CHECK_VOICE", false);
	}

	/**
	 * Network sync on its own thread, started after a load or by pull-to-refresh. It posts a
	 * GetAllRecordList request for the user's first page, stores each friend and group record in
	 * the database, and sends the collected list to messageHandler, empty when the request fails
	 * or the status is not success.
	 */
	private class FetchRecordsThread extends Thread{
		public void run() {
			Context context = getActivity();
			if (context == null) {
				return;
			}
			// Switches to the application context so database and preferences calls keep working
			// if the fragment is detached during the request.
			context = context.getApplicationContext();
			SimpleDateFormat parseFormat = new SimpleDateFormat(dateFormat.toPattern());
			SharedPreferences settings = context.getSharedPreferences(
					AppConfig.configFileName, 0);
			String userid = settings.getString("USERID", "0");
			List<VoiceMessage> listSelect = new ArrayList<VoiceMessage>();
			//重新请求录音和语音
			String postData="{\"interfaceName\":\"GetAllRecordList\",\"parameter\":{\"fmnumber\":\""+userid+"\",\"operate_type\":1,\"currpage\":1}}";
			// A null response skips all parsing and leaves the need-check flag set, so a later
			// load can try again.
			String json = HttpUtil.httpPostForm(ServerUrls.apiUrl, postData);
			if (json != null) {
				// A response of any status clears the need-check flag.
				clearNeedCheckVoice(getActivity());
				HashMap<String, Object> map = new HashMap<String, Object>(); 
				JsonParser jsonParser = new JsonParser();
				Map<String, Object> jsonObj = jsonParser.parseJsonToObjectMap(json, map);
				if (json != null && jsonObj.get("status").equals("success")) {
					String recordListJson = null;
					try {
						// recordlist is read as a string and parsed again as its own object; on a
						// JSONException the string stays null.
						recordListJson = new JSONObject(json).getString("recordlist");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					HashMap<String, Object> recordListMap = new HashMap<String, Object>(); 
					JsonParser recordListParser = new JsonParser();
					Map<String, Object> recordListObj = recordListParser.parseJsonToObjectMap(recordListJson, recordListMap);
					// friendRecordlist and gangRecordlist are read as lists of string maps.
					List<Map<String,String>> friendRecordList=  (List<Map<String,String>>) recordListObj.get("friendRecordlist");
					List<Map<String,String>> gangRecordList= (List<Map<String,String>>) recordListObj.get("gangRecordlist");
					// Friend records: sender from fmnumber and type marker 1.
					for (int i = 0; i < friendRecordList.size(); i++) {
						VoiceMessage voiceMessage = new VoiceMessage();
						Map<String, String> children =  friendRecordList.get(i);
						// fmId is always the current user, the owner of the inbox.
						voiceMessage.fmId = Integer.parseInt(userid);		//自己的fmid
						voiceMessage.fmNumber = Integer.parseInt(children.get("fmnumber"));
						voiceMessage.nickName = "{'type':'1'}";
						voiceMessage.path = children.get("ringpath");
						// Fetched records are stored with playState 1, so they render as played.
						voiceMessage.playState = 1;
						voiceMessage.resourceId = children.get("rid");
						  voiceMessage.ringTime = Integer.parseInt(children.get("ringtime"));
						  try {
							// createtime is parsed with the yyyy-MM-dd pattern, so only the day is
							// kept; when parsing fails, createTime keeps its initial value.
							voiceMessage.createTime = parseFormat.parse(children.get("createtime")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}						  
						listSelect.add(voiceMessage);
						VoiceMessageDao voiceMessageDao=new VoiceMessageDao();
						voiceMessageDao.insert(context, voiceMessage);
					}
					// Group records: sender id from gid and type marker 2, otherwise the same as
					// friend records.
					for (int i = 0; i < gangRecordList.size(); i++) {
						VoiceMessage voiceMessage = new VoiceMessage();
						Map<String, String> children =  gangRecordList.get(i);
						voiceMessage.fmId = Integer.parseInt(userid);		//自己的fmid
						voiceMessage.fmNumber = Integer.parseInt(children.get("gid"));
						voiceMessage.nickName = "{'type':'2'}";
						voiceMessage.path = children.get("ringpath");
						voiceMessage.playState = 1;
						voiceMessage.resourceId = children.get("rid");
						  voiceMessage.ringTime = Integer.parseInt(children.get("ringtime"));
						  try {
							voiceMessage.createTime = parseFormat.parse(children.get("createtime")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						listSelect.add(voiceMessage);
						VoiceMessageDao voiceMessageDao=new VoiceMessageDao();
						voiceMessageDao.insert(context, voiceMessage);
					}
				}
			}
			// Sent even when the list is empty, so the handler hears about every finished sync.
			Message msg = messageHandler.obtainMessage();
			msg.obj = listSelect;
			msg.sendToTarget();
		}
	}
}
