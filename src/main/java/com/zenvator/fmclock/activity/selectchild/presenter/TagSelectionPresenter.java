/*
 * Drives tag selection for a one-minute play stream over a tag list that is mutated in place, with
 * adapter.notifyDataSetChanged called after each change. With no currentStream, toggleTag flips
 * tags and counts picks. saveAsStream then checks the count, stores the picked tag ids as a
 * comma-separated stream, and narrows the list to those tags. loadStream shows an existing
 * stream's tags, and resetTags brings back the default copies. togglePlayback and stopPlayback
 * send intents to PlayerService2 for currentStream. bindViews must run before any method that
 * touches the views, and updating is true only while an operation runs.
 */
package com.zenvator.fmclock.activity.selectchild.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.db.content_tags.BaseTag;
import com.zenvator.fmclock.db.content_tags.CommonTag;
import com.zenvator.fmclock.db.content_tags.HotTag;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.DailyPromptPrefs;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.WrapContentGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 微闹钟选择Tag的MVP中的P
 */
public class TagSelectionPresenter {
	
	private TextView titleView;//微闹钟标题
	
	private LinearLayout playPanel = null;
	
	private RelativeLayout itemRoot;
	
	private ImageView doneIcon;
	
	private LinearLayout footerLayout;
	
	/**
	 * Filled only by saveAsStream when the pick count is out of range; saveAsStream,
	 * refreshPlayingState, togglePlayback and stopPlayback clear it on entry.
	 */
	public String errorMessage = null;
	
	private List<BaseTag> tags = null;//用于展示的Tag数据

	private List<BaseTag> selectedTags = null;//保存选择的Tag
	
	/**
	 * Copies made in the constructor. restoreDefaultTags puts these same objects back into tags,
	 * so later toggles change their isShow too.
	 */
	private List<BaseTag> defaultTags = null;//恢复默认Tag
	
	private PlayContentChildLocActivity.TagAdapter adapter = null;
	
	private int minTagCount = 0;
	
	private int maxTagCount = 0;
	
	/**
	 * Changed only by toggleTag and set to 0 by resetTags; loadStream does not recount it from the
	 * loaded stream.
	 */
	private int pickedCount = 0;
	
	ImageView playButton;
	
	public OneMinutePlayStream currentStream = null;//当前微闹钟
	
	public boolean updating = false; //操作进行中的标记
	
	/**
	 * Static switch shared by every presenter; saveAsStream calls refreshPlayingState on the new
	 * stream only while enabled is true.
	 */
	public static class PlaybackFlags {
		
		public static boolean enabled = true;
		
	}
	
	/**
	 * Keeps tags by reference and later edits it in place. maxTagCount is fixed at the size here,
	 * so a 12-tag list allows 3 to 12 picks.
	 */
	public TagSelectionPresenter(List<BaseTag> tags, PlayContentChildLocActivity.TagAdapter adapter) {
		this.tags = tags;
		this.adapter = adapter;
		minTagCount = 3;
		maxTagCount = this.tags.size();
		defaultTags = new ArrayList<BaseTag>(this.tags.size());
		for (int i = 0; i < this.tags.size(); i++) {
			BaseTag t = this.tags.get(i);
			// Only CommonTag and HotTag entries are copied. A tag of any other subclass is left
			// out, so defaultTags can be shorter than tags.
			if(t instanceof CommonTag){
				CommonTag bt =((CommonTag)t);
				//复制一份Tag
				CommonTag realTag=new CommonTag();
				realTag.rowId = t.rowId;
				realTag.isShow = t.isShow;
				realTag.sortState = t.sortState;
				realTag.orderFactor = t.orderFactor;
				realTag.showName = bt.showName;
				realTag.tagId  = bt.tagId;
				defaultTags.add(realTag);
			}else if (t instanceof HotTag){
				HotTag ht = (HotTag)t;
				HotTag realTag=new HotTag();
				realTag.rowId = t.rowId;
				realTag.isShow = t.isShow;
				realTag.sortState = t.sortState;
				realTag.orderFactor = t.orderFactor;
				realTag.showName = t.showName;
				realTag.tagId  = ht.tagId;
				defaultTags.add(realTag);
			}
		}
	}
	
	/**
	 * The views stored here are used without null checks by loadStream, saveAsStream,
	 * refreshPlayingState, togglePlayback and stopPlayback.
	 */
	public void bindViews(LinearLayout playPanel,TextView titleView,
			ImageView playButton, LinearLayout footerLayout, RelativeLayout itemRoot, ImageView doneIcon) {
		this.playPanel =  playPanel;
		this.titleView = titleView;
		this.playButton = playButton;
		this.footerLayout = footerLayout;
		this.itemRoot = itemRoot;
		this.doneIcon = doneIcon;
	}
	
	public void loadStream(OneMinutePlayStream stream, WrapContentGridView gv) {
		this.currentStream = stream;
		this.titleView.setText(currentStream.name);
		// StringTokenizer skips empty tokens, so "a,,b" yields "a" and "b".
		StringTokenizer stream_tags = new StringTokenizer(currentStream.tags, ",");//微闹钟的Tag以","分隔
		if (selectedTags == null) {
			selectedTags = new ArrayList<BaseTag>(stream_tags.countTokens()); 
		}
		selectedTags.clear();
		while (stream_tags.hasMoreElements()) {
			String tag_id = stream_tags.nextToken();
			// Matches are made by tagId against the current list. An id with no match is dropped,
			// and an id repeated in the string adds the same tag twice.
			for (int i = 0; i < tags.size(); i++) {
				BaseTag tag = tags.get(i);
				String originalID = tag.tagId;
				if(originalID.equals(tag_id)){
					selectedTags.add(tags.get(i));
					break;
				}
			}
		}
		// The list keeps only the stream's tags, in the string's order, each marked shown.
		tags.clear();
		int showSize = selectedTags.size();
		for (int i = 0; i < showSize; i++) {
			selectedTags.get(i).isShow = true;
			tags.add(selectedTags.get(i));
		}
		gv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * options is a position in tags. While a stream is loaded the call changes nothing but the
	 * updating flag.
	 */
	public void toggleTag(int options) {
		updating = true;
		if (currentStream == null) {
			if (tags.get(options).isShow) {
				pickedCount--;
			} else {
				pickedCount++;
			}
			tags.get(options).isShow = !tags.get(options).isShow;
			adapter.notifyDataSetChanged();
		}
		updating = false;
	}
	
	/**
	 * Returns the uid from insertStream, or null when the pick count fails the check.
	 * currentStream is cleared first, so a failed save leaves no stream selected.
	 */
	public String saveAsStream(Context context, long mAlarmId) {
		updating = true;
		currentStream = null;
		String rtn = null;
		errorMessage = null;
		// With minTagCount 3, two picks set the "at least three" message and nothing is saved.
		if (pickedCount < minTagCount) {
			errorMessage = context.getString(R.string.please_pick_up_three_tags_at_least);
		} else if (pickedCount > maxTagCount) {
			errorMessage = context.getString(R.string.you_have_picked_too_many_tags);
		} else {
			OneMinutePlayStreamDao streamDao = new OneMinutePlayStreamDao();
			OneMinutePlayStream stream = new OneMinutePlayStream();
			stream.createTime = System.currentTimeMillis();
			stream.name = context.getResources().getString(R.string.one_minu_play_stream_name_prefix);
			StringBuilder tags_bb = new StringBuilder();
			for (int i = 0; i < tags.size(); i++) {
				if (tags.get(i).isShow) {
					tags_bb.append(tags.get(i).tagId).append(",");
				}
			}
			// Drops the trailing comma, so picks "t1" and "t3" give "t1,t3," and then "t1,t3".
			tags_bb.setLength(tags_bb.length() - 1);
			stream.tags = tags_bb.toString();
			
			// 添加用户ID（FMID)
			Map<?, ?> user_map = UserInfoUtil
					.loadUserInfo(context);
			// USERID from the stored user info is parsed as the fmid; if there is none,
			// Integer.MAX_VALUE is stored instead.
			String FMIDString = (String) user_map.get("USERID");
			if(FMIDString != null){
				stream.fmid = Integer.parseInt(FMIDString);
			}else{
				stream.fmid = Integer.MAX_VALUE;
			}
			stream.tempAlarmId = mAlarmId;
			
			rtn = streamDao.insertStream(stream, context);
			// The string returned by insertStream becomes the uid, so the refreshPlayingState call
			// below matches currentStream and shows the play panel.
			stream.uid = rtn;
			currentStream = stream;
			titleView.setText(currentStream.name);
			if (PlaybackFlags.enabled) {
				refreshPlayingState(rtn, context);
			}
			// Narrows the displayed list to the saved tags, as loadStream does for an existing
			// stream.
			restoreSelectedTags();
		}
		updating = false;
		return rtn;
	}

	/**
	 * 恢复默认Tag
	 */
	public void resetTags() {
		// Clearing currentStream and pickedCount together puts the presenter back in editing mode,
		// where toggleTag counts from zero against the unshown defaults.
		updating = true;
		currentStream = null;
		pickedCount = 0;
		restoreDefaultTags();
		updating = false;
	}

	/**
	 * 刷新播放面板状态
	 */
	public void refreshPlayingState(String streamId, Context context) {
		updating = true;
		errorMessage = null;
		// The panel, button and done icon are shown only when streamId is the current stream's
		// uid. That id is then also written to the static PlayContentActivity53.selectedId.
		if (currentStream != null && currentStream.uid.equals(streamId)) {
			doneIcon.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playPanel.setVisibility(View.VISIBLE);
			itemRoot.setBackgroundResource(R.color.list_item_color);
			PlayContentActivity53.selectedId = streamId;
		} else {
			itemRoot.setBackgroundResource(R.color.white);
			playPanel.setVisibility(View.INVISIBLE);
			doneIcon.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
		}
		updating = false;
	}

	/**
	 * Pauses an active stream, or starts an inactive one. Starting checks the network first and
	 * may go through the no-Wi-Fi dialog, whose listeners then do the start later.
	 */
	public void togglePlayback(final Context context) {
		updating = true;
		errorMessage = null;
		if (currentStream == null) {
			updating = false;
		} else {
			if (currentStream.active) {
				// The pause is sent only while the DEFAULT owner holds the player; otherwise the
				// stream stays active and the icon is unchanged.
				if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
					Intent service_intent = new Intent(PlayerService2.ACTION_PAUSE);
					service_intent.setPackage("com.zenvator.fmclock");
					context.startService(service_intent);
					playButton.setImageResource(R.drawable.select_item_play_ico);
					currentStream.active = false;
				}
			} else {
				// With no network the method returns early, so updating is reset here because the
				// reset further down would be skipped.
				if (NetworkType.getNetworkType(context) == NetworkType.NETWORK_NONE) {
					Toast.makeText(context, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
					updating = false;
					return;
				}
				// The dialog is shown when there is no Wi-Fi and isPromptDue allows it for
				// PREFS_COUNT_C. The method returns before the user answers, so active stays false
				// until a listener sets it, and the cancel button only dismisses.
				if (!CommonUtils.isWifiAvailable(context) && DailyPromptPrefs.isPromptDue(context, DailyPromptPrefs.PREFS_COUNT_C)) {
					new AlertDialog.Builder(context)
							.setTitle(R.string.download_no_wifi)
							.setPositiveButton(R.string.download_continue,new ContinueDownloadListener(this,context))
							.setNegativeButton(R.string.download_cancel, null)
							.setNeutralButton(R.string.btn_do_not_ask_again_today,new SkipWifiPromptListener(this,context))
							.show();
				} else {
					((FMClock) context.getApplicationContext()).firstRun = true;
					Intent service_intent = new Intent(PlayerService2.ACTION_INIT);
					service_intent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
					service_intent.putExtra("current_content_id", currentStream.uid);
					context.startService(service_intent);
					playButton.setImageResource(R.drawable.select_item_pause_ico);
					currentStream.active = true;
				}
			}
			updating = false;
		}
	}

	
	public void stopPlayback(Context context) {
		updating = true;
		errorMessage = null;
		if (currentStream == null) {
			updating = false;
		} else {
			// As with pause, the stop is sent only while the DEFAULT owner holds the player.
			if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
				Intent service_intent = new Intent(PlayerService2.ACTION_STOP);
				service_intent.setPackage("com.zenvator.fmclock");
				context.startService(service_intent);
				playButton.setImageResource(R.drawable.select_item_play_ico);
				currentStream.active = false;
			}
			updating = false;
		}
	}
	
	/**
	 * Repeats loadStream's narrowing for the stream just saved, without setting the adapter again.
	 */
	private void restoreSelectedTags() {
		//微闹钟的Tag以","分隔
		StringTokenizer stream_tags = new StringTokenizer(currentStream.tags, ",");
		if (selectedTags == null) {
			selectedTags = new ArrayList<BaseTag>(stream_tags.countTokens());
		}
		selectedTags.clear();
		while (stream_tags.hasMoreElements()) {
			String tag_id = stream_tags.nextToken();
			for (int i = 0; i < tags.size(); i++) {
				String originalID = tags.get(i).tagId;
				if(originalID.equals(tag_id)){
					selectedTags.add((tags.get(i)));
					break;
				}
			}
		}
		tags.clear();
		int ssize = selectedTags.size();
		for (int i = 0; i < ssize; i++) {
			selectedTags.get(i).isShow = true;
			tags.add(selectedTags.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Every default is marked not shown, which matches pickedCount being reset to 0 in resetTags.
	 */
	private void restoreDefaultTags() {
		tags.clear();
		int dSize = defaultTags.size();
		for (int i = 0; i < dSize; i++) {
			defaultTags.get(i).isShow = false;
			tags.add(defaultTags.get(i));
		}
		adapter.notifyDataSetChanged();
	}
}
