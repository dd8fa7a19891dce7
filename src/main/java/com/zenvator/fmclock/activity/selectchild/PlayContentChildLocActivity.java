/*
 * Shows a list of content sources (the local collection entry plus one custom entry) and, when
 * PlayContentActivity53.period is not 2 and GlobalFlags.debugFlag is set, a "my listen" panel
 * whose tag grid and saved one-minute stream are driven by TagSelectionPresenter. Tapping a list
 * row pauses the player if the DEFAULT owner holds it and opens a sub-fragment, passing this
 * activity as the callback. The fragment later calls onResult, which stores the chosen id in
 * SharedPreferences and maps it to PlayContentActivity53.playingTitle. onResult then sets this
 * activity's result and redraws the list. State is shared through static fields here and on
 * PlayContentActivity53, and after a selection changes the sibling screens are reached through
 * their static instance fields.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.GlobalFlags;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.fragment.CustomPlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PointEnterFragmentChild;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.db.content_tags.BaseTag;
import com.zenvator.fmclock.db.content_tags.TagStore;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.WrapContentGridView;
import com.zenvator.fmclock.util.FullHeightListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Other screens reach this activity through the static instance field; onCreate sets it and
 * onDestroy clears it only while it still points at this object.
 */
@SuppressLint("NewApi")
public class PlayContentChildLocActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PointEnterFragmentChild.ChildResultCallback, ContentRefreshable {
	private FullHeightListView contentList;
	private WrapContentGridView tagGrid;
	private int period;
	public static boolean hasPendingRefresh = true;
	private String selectedId;

	/**
	 * Set to true on every list row click and back to false by reloadContents.
	 */
	public static boolean itemReloadNeeded = true;
	public static PlayContentChildLocActivity instance = null;
	/**
	 * When false, onKeyDown does not finish PlayContentActivity53 on the back key; it is cleared
	 * whenever a sub-panel opens and set again in onResult.
	 */
	public static boolean backKeyEnabled = true;
	/**
	 * Set to 0 when a custom entry (id starting with "M") opens its panel and to 1 for any other
	 * entry.
	 */
	public static int playType;
	public com.zenvator.fmclock.activity.selectchild.ChildListController childController;

	private ImageView myItemImage;
	private TextView tvShowFirst;
	private TextView tvShowSecond;
	private TextView tvAddItem;
	private LinearLayout addNewItemLayout;
	private RelativeLayout myListenItemLayout;
	private TextView myItemTitle;
	private LinearLayout myItemAdd;
	private LinearLayout shareItemLayout;
	private ImageView shareLeftImage;
	private String bgiKey = "DOWNLOAD_BGI";
	/**
	 * Starts as PlayContentActivity53.playingTitle; ContentAdapter.setSelectedItem overwrites it
	 * with the clicked row's id when that row's left icon is GONE.
	 */
	public String currentStreamId = "";

	List<ContentInfo> contents = new ArrayList<ContentInfo>();
	ContentAdapter contentAdapter;
	SharedPreferences preferences;
	public ArrayList<com.zenvator.fmclock.db.content_tags.BaseTag> tags = null;
	com.zenvator.fmclock.activity.selectchild.presenter.TagSelectionPresenter myListenController;
	public static int defaultFlag = 0;
	/**
	 * Tag cells shown while the grid is collapsed; initMyListenViews sets it to 9 or 12 depending
	 * on screen width.
	 */
	public static int maxVisibleTags = 12;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play_list_level1_child_more1);
		// Opened first because onResult writes the selected id into these preferences and reads it
		// back.
		preferences = this.getSharedPreferences(AppConfig.configPathKey, 0);
		// Assigned before readIntentExtras so sibling screens can reach this activity while it
		// builds its list.
		instance = this;
		currentStreamId = PlayContentActivity53.playingTitle;
		readIntentExtras();
		// Outside this branch tags and myListenController stay null; reloadContents and onResult
		// check for that, and the panel's click listeners are only registered inside
		// initMyListenViews, so onClick only runs once the presenter exists.
		if (PlayContentActivity53.period != 2 && GlobalFlags.debugFlag) {
			((TextView) findViewById(R.id.show_tag_tv)).setVisibility(View.GONE);
			findViewById(R.id.show_tag_tv_line).setVisibility(View.GONE);
			findViewById(R.id.main_one_min_stream_root_area).setVisibility(
					View.VISIBLE);

			TagStore localTagStore = new TagStore();
			// Kept as an ArrayList because TagAdapter.getCount inserts and removes marker tags in
			// this same list.
			this.tags = ((ArrayList) localTagStore.loadTags(-1, this));
			initMyListenViews();
		}

		// Result code 0 (RESULT_CANCELED) stays in place unless onResult replaces it with
		// RESULT_OK.
		setResult(0);
		CommentCache.getInstance().getComments(this, true);
	}

	/** 初始化我的听界面 */
	private void initMyListenViews() {
		if (GlobalFlags.debugFlag) {
			this.tvShowFirst = (TextView) findViewById(R.id.show_myself_listen_or_ing_toast);
			this.tvShowSecond = (TextView) findViewById(R.id.show_myself_listen_change);
			this.tvAddItem = (TextView) findViewById(R.id.add_myself_playitem_tv);
			this.addNewItemLayout = (LinearLayout) findViewById(R.id.show_add_new_listen_item_ly);
			this.myListenItemLayout = (RelativeLayout) findViewById(R.id.show_me_listen_item_rl);
			this.myItemImage = (ImageView) findViewById(R.id.play_myself_item_image);
			this.myItemTitle = (TextView) findViewById(R.id.play_myself_item_title);
			this.myItemAdd = (LinearLayout) findViewById(R.id.play_myself_item_add);
			this.shareItemLayout = (LinearLayout) findViewById(R.id.play_myself_item_share);
			this.shareLeftImage = (ImageView) findViewById(R.id.myselft_child_item_left_image);

			this.tvShowSecond.setOnClickListener(this);
			this.tvAddItem.setOnClickListener(this);
			this.myItemImage.setOnClickListener(this);
			this.shareItemLayout.setOnClickListener(this);
			this.myListenItemLayout.setOnClickListener(this);

			tagGrid = (WrapContentGridView) findViewById(R.id.call_play_grid);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Example: a 1080 px wide display gives 4 columns and 12 visible tags, while a 600 px
			// one gives 3 columns and 9.
			if (size.x < 720) {
				tagGrid.setNumColumns(3);
				maxVisibleTags = 9;

			} else {
				tagGrid.setNumColumns(4);
				maxVisibleTags = 12;

			}

			// Looks for a saved stream in priority order: the currently selected id if it carries
			// the stream uid prefix, then the temporary alarm id, then the current alarm's extra8
			// field if that field carries the prefix.
			OneMinutePlayStream os = null;
			if (PlayContentActivity53.selectedId
					.startsWith(OneMinutePlayStream.uidPrefix)) {
				List<OneMinutePlayStream> streams = new OneMinutePlayStreamDao()
						.queryByUid(this, PlayContentActivity53.selectedId);
				// A query that returns null or no rows leaves os null, so the grid for picking a
				// new stream is shown.
				if (streams != null && streams.size() != 0)
					os = streams.get(0);
			} else if (PlayContentActivity53.tempAlarmId != -1) {
				os = new OneMinutePlayStreamDao().findByTempAlarmId(this,
						PlayContentActivity53.tempAlarmId);
			} else if (PlayContentActivity53.currAlarmId != -1) {
				AlarmExtraDetailControl alarmExtraDetailControl = new AlarmExtraDetailControl();
				AlarmExtraDetail alarmExtraDetail = alarmExtraDetailControl
						.getByAlarmId(this, PlayContentActivity53.currAlarmId);
				if (alarmExtraDetail != null && alarmExtraDetail.extra8 != null
						&& alarmExtraDetail.extra8.startsWith(OneMinutePlayStream.uidPrefix)) {
					List<OneMinutePlayStream> streams = new OneMinutePlayStreamDao()
							.queryByUid(this, alarmExtraDetail.extra8);
					if (streams != null && streams.size() != 0)
						os = streams.get(0);
				}
			}

			if (os == null) {
				// no saved stream: show the tag grid for picking a new one
				TagAdapter adapter = new TagAdapter(this);
				myListenController = new com.zenvator.fmclock.activity.selectchild.presenter.TagSelectionPresenter(tags, adapter);
				myListenController.bindViews(myItemAdd, myItemTitle, myItemImage, shareItemLayout, myListenItemLayout,
						shareLeftImage);
				tagGrid.setAdapter(adapter);
			} else {
				// a saved stream exists: show it as the current item
				this.tvShowFirst
						.setText(getResources().getString(R.string.my_like_listen_ing));
				this.tvShowSecond.setVisibility(View.VISIBLE);
				this.myListenItemLayout.setVisibility(View.VISIBLE);
				this.addNewItemLayout.setVisibility(View.GONE);
				TagAdapter adapter = new TagAdapter(this);
				myListenController = new com.zenvator.fmclock.activity.selectchild.presenter.TagSelectionPresenter(tags, adapter);
				myListenController.bindViews(myItemAdd, myItemTitle, myItemImage, shareItemLayout, myListenItemLayout,
						shareLeftImage);
				// Only the saved-stream branch loads the stream into the grid and marks whether
				// the selected id is the one playing.
				myListenController.loadStream(os, tagGrid);
				myListenController.refreshPlayingState(PlayContentActivity53.selectedId, this);
			}
		}
	}

	protected void onStart() {
		// networkAvailable is read again before the framework's onStart runs.
		AppConfig.networkAvailable = NetworkType.getNetworkType(this) != NetworkType.NETWORK_NONE;
		super.onStart();
	}

	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause paired like this on every activity it tracks.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static field, so only this object's own
		// reference is cleared.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Binds contentList before loadContentList runs, since that method sets the adapter and item
	 * listener on it; PERIOD defaults to 0 when absent.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();

		contentList = (FullHeightListView) findViewById(R.id.play_list_level2_children_news);
		if (intent != null) {
			period = intent.getIntExtra("PERIOD", 0);
			selectedId = intent
					.getStringExtra(PlayContentActivity53.selectedIdKey);
		}

		loadContentList(period);
	}

	/**
	 * Keeps only rows whose id equals "LOCAL_MUSIC_ID_PREFIX_", renames their subject, and appends
	 * the custom entry. Example: a query with one such row yields two list items; with none, only
	 * the custom entry is shown.
	 */
	private void loadContentList(int period) {
		contents.clear();

		contents = ContentDao.query(this, null, null, 1, 0);
		List<ContentInfo> cList = new ArrayList<ContentInfo>();
		for (int i = 0; i < contents.size(); i++) {
			if (contents.get(i).id.equals("LOCAL_MUSIC_ID_PREFIX_")) {
				contents.get(i).subject = "我有绝密收藏";
				cList.add(contents.get(i));
			}
		}

		// The custom entry always sits last in the list.
		cList.add(ContentInfo.createCustomContent(this));
		contentAdapter = new ContentAdapter(cList,
				R.layout.play_list_level2_children_item_more_53);
		contentList.setAdapter(contentAdapter);
		contentList.setOnItemClickListener(this);
	}

	/**
	 * Rebuilds the list adapter, then refreshes the presenter's playing state before stopping its
	 * playback.
	 */
	public void reloadContents() {
		itemReloadNeeded = false;
		loadContentList(period);

		if (myListenController != null) {
			myListenController.refreshPlayingState(PlayContentActivity53.selectedId,
					this);
			// stop playback
			myListenController.stopPlayback(this);
		}

	}

	/**
	 * Every case that acts is skipped while the presenter is updating, so taps during a save or
	 * load are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_myself_listen_change:
			if (!myListenController.updating) {
				// A fresh millisecond value gives the next stream its own temporary alarm id; the
				// add case later passes this same value to saveAsStream.
				PlayContentActivity53.tempAlarmId = System.currentTimeMillis();
				this.tvShowFirst.setText(getResources().getString(
						R.string.my_like_listen));
				this.tvShowSecond.setVisibility(View.GONE);
				this.myListenItemLayout.setVisibility(View.GONE);
				this.addNewItemLayout.setVisibility(View.VISIBLE);
				// stop playback
				myListenController.stopPlayback(this);
				// clear tag selections
				myListenController.resetTags();
			}
			break;

		case R.id.add_myself_playitem_tv:
			if (!myListenController.updating) {
				// delete the previous stream
				if (PlayContentActivity53.selectedId
						.startsWith(OneMinutePlayStream.uidPrefix)
						|| (selectedId != null && selectedId
								.startsWith(OneMinutePlayStream.uidPrefix))) {
					OneMinutePlayStreamDao dao = new OneMinutePlayStreamDao();
					dao.deleteByUid(this, PlayContentActivity53.selectedId
							.startsWith(OneMinutePlayStream.uidPrefix) ? PlayContentActivity53.selectedId
							: selectedId);
				}

				// save new stream
				String created = myListenController.saveAsStream(this,
						PlayContentActivity53.tempAlarmId);
				// saveAsStream returns null on failure, and the presenter's errorMessage, if any,
				// is then shown as a toast.
				if (created != null) {
					this.tvShowFirst.setText(getResources().getString(
							R.string.my_like_listen_ing));
					this.tvShowSecond.setVisibility(View.VISIBLE);
					this.myListenItemLayout.setVisibility(View.VISIBLE);
					this.addNewItemLayout.setVisibility(View.GONE);
					// Only with PlaybackFlags.enabled does the new stream become the selection and
					// get reported through onResult; the sibling screens are refreshed either way.
					if (com.zenvator.fmclock.activity.selectchild.presenter.TagSelectionPresenter.PlaybackFlags.enabled) {
						selectedId = created;
						PlayContentActivity53.selectedId = selectedId;
					}
					// The sibling screens are reached through their static instance fields, so all
					// three must be alive when this runs.
					PlayContentChildMoreActivity.instance
							.setCurrentId(PlayContentActivity53.selectedId);
					PlayContentChildFeteActivity.instance
							.loadContent(PlayContentActivity53.selectedId);
					PlayContentChildStudentActivity.instance.reload();
					if (com.zenvator.fmclock.activity.selectchild.presenter.TagSelectionPresenter.PlaybackFlags.enabled) {
						Bundle resultBundle = new Bundle();
						resultBundle.putString("EXTRA_SELECTED_ID", selectedId);
						onResult(resultBundle);
					}
				} else {
					if (myListenController != null
							&& myListenController.errorMessage != null) {
						Toast.makeText(this, myListenController.errorMessage,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		case R.id.show_me_listen_item_rl:
			// Switches playback to the saved stream and reports its uid through onResult, as if a
			// sub-panel had returned it.
			if (!myListenController.updating
					&& myListenController.currentStream != null) {
				// switch to stream play
				myListenController.refreshPlayingState(
						myListenController.currentStream.uid, this);
				PlayContentChildMoreActivity.instance
						.setCurrentId(PlayContentActivity53.selectedId);
				PlayContentChildFeteActivity.instance
						.loadContent(PlayContentActivity53.selectedId);
				PlayContentChildStudentActivity.instance.reload();
				Bundle resultBundle = new Bundle();
				resultBundle.putString("EXTRA_SELECTED_ID",
						myListenController.currentStream.uid);
				onResult(resultBundle);
			}
			break;

		case R.id.play_myself_item_image:
			if (!myListenController.updating) {
				myListenController.togglePlayback(this);
			}
			break;

		case R.id.play_myself_item_share: {
			boolean updating = myListenController.updating;
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onResult(Bundle data) {
		PlayContentActivity53.topBar.setVisibility(View.VISIBLE);
		backKeyEnabled = true;
		// commit writes synchronously, so the read just after sees the new value. A null
		// EXTRA_SELECTED_ID removes the key, and the read then falls back to
		// PlayContentActivity53.selectedId.
		preferences.edit()
				.putString(PlayContentActivity53.selectedIdKey,
						data.getString("EXTRA_SELECTED_ID")).commit();
		String resultSelectedId = preferences.getString(
				PlayContentActivity53.selectedIdKey,
				PlayContentActivity53.selectedId);
		// Maps the id to its category so ContentAdapter can highlight the matching row. Example:
		// an id starting with "LOCAL_MUSIC_ID_PREFIX_" sets playingTitle to that prefix. An id
		// such as "M12" sets it to "M", because the stream prefix is tested first.
		if (resultSelectedId != null
				&& resultSelectedId.startsWith(OneMinutePlayStream.uidPrefix)) {
			PlayContentActivity53.playingTitle = OneMinutePlayStream.uidPrefix;

		} else if (resultSelectedId != null
				&& resultSelectedId.startsWith("LOCAL_MUSIC_ID_PREFIX_")) {// 本地收藏
			PlayContentActivity53.playingTitle = "LOCAL_MUSIC_ID_PREFIX_";

		} else if (resultSelectedId != null
				&& resultSelectedId.startsWith("M")) {// 自定义
			PlayContentActivity53.playingTitle = "M";

		}

		// The selected id is added to the result intent only when one exists; either way the
		// result code is RESULT_OK.
		if (resultSelectedId != null) {
			Intent resultIntent = new Intent();
			resultIntent.setPackage("com.zenvator.fmclock");
			resultIntent.putExtra(PlayContentActivity53.selectedIdKey,
					resultSelectedId);
			setResult(RESULT_OK, resultIntent);
		} else {
			Intent resultIntent = new Intent();
			resultIntent.setPackage("com.zenvator.fmclock");
			setResult(RESULT_OK, resultIntent);
		}
		// Redraws the rows so getView moves the highlight to the row matching the new
		// playingTitle.
		contentAdapter.notifyDataSetChanged();
		if (myListenController != null) {
			// switch things to match the current playing state
			myListenController.refreshPlayingState(resultSelectedId, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		itemReloadNeeded = true;
		PlayContentChildMoreActivity.instance
				.setCurrentId(PlayContentActivity53.selectedId);
		PlayContentChildFeteActivity.instance
				.loadContent(PlayContentActivity53.selectedId);
		PlayContentChildStudentActivity.instance.reload();

		contentAdapter.setSelectedItem(view, position);

		if (parent != null) {
			// load content info from position
			ContentInfo content = (ContentInfo) parent.getAdapter().getItem(
					position);
			if (content != null) {
				if (content.id.startsWith("M")) {// 用户自定义
					Map<String, String> userInfoMap = UserInfoUtil
							.loadUserInfo(this);

					// A custom entry needs a logged-in user; with no USERID stored, a dialog
					// offers login instead of opening the panel.
					if (userInfoMap.get("USERID") == null) {// 还没有登录
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle(getString(R.string.system_alert_title));
						builder.setMessage(getString(R.string.custom_content_not_login_warn_msg));
						builder.setPositiveButton(R.string.go_to_login,
								new LocLoginDialogListener(this));
						builder.setNegativeButton(R.string.btn_cancel,
								new LocEmptyDialogListener(this));
						builder.show();
					} else {
						backKeyEnabled = false;
						playType = 0;
						// Playback is paused only when the DEFAULT owner holds the player, so
						// other owners keep playing.
						if (PlayerService2
								.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
							Intent intent = new Intent(
									PlayerService2.ACTION_PAUSE);
							intent.setPackage("com.zenvator.fmclock");
							startService(intent);
						}
						PlayContentActivity53.finishOnExit = false;
						CustomPlayContentSubFragment.show(this, view, content.id,
								PlayContentActivity53.selectedId,
								R.id.play_list_level1_main_panel,
								R.id.play_list_level1, this);
					}

				} else {
					String selectedGroup = content.name;

					backKeyEnabled = false;
					playType = 1;
					if (PlayerService2
							.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
						Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
						intent.setPackage("com.zenvator.fmclock");
						startService(intent);
					}
					PlayContentActivity53.finishOnExit = false;
					// The last argument passes the row name as the group, and the totalLevel == 3
					// test tells the panel how deep the content goes.
					PlayContentSubFragment.open(this, view, content.id,
							PlayContentActivity53.selectedId, period,
							R.id.play_list_level1_main_panel,
							R.id.play_list_level1, this, content.totalLevel == 3,
							selectedGroup);
				}
			}
		} else {
			ContentInfo content = (ContentInfo) view
					.getTag(R.id.content_tag);
			if (content != null && content.id.startsWith("M")) {
				// Custom ids are rebuilt from MemberTypeCache rather than walked up the content
				// tree.
				content = MemberTypeCache.buildContentItem(content.id, this);
			} else {
				// walk up to the top-level parent content
				while (content != null && content.level > 1) {
					List<ContentInfo> cList = ContentDao.query(this,
							content.parentId, null, 0, 0);
					if (cList.size() > 0) {
						content = cList.get(0);
					} else {
						content = null;
					}
				}
			}

			// if we have a valid selection, start the sub-panel
			if (content != null) {
				// check if is custom content
				if (content.id.startsWith("M")) {// 用户自定义
					Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(this);

					if (userInfoMap.get("USERID") == null) {// 还没有登录
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.system_alert_title));
						builder.setMessage(getString(R.string.custom_content_not_login_warn_msg));
						builder.setPositiveButton(R.string.go_to_login,
								new LocLoginDialogListener(this));
						builder.setNegativeButton(R.string.btn_cancel,
								new LocEmptyDialogListener(this));
						builder.show();
					} else {
						backKeyEnabled = false;
						playType = 0;
						if (PlayerService2
								.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
							Intent intent = new Intent(
									PlayerService2.ACTION_PAUSE);
							intent.setPackage("com.zenvator.fmclock");
							startService(intent);
						}
						PlayContentActivity53.finishOnExit = false;
						CustomPlayContentSubFragment.show(this, view, content.id,
								PlayContentActivity53.selectedId,
								R.id.play_list_level1_main_panel,
								R.id.play_list_level1, this);
					}
				} else {
					// not custom content
					backKeyEnabled = false;
					playType = 1;
					if (PlayerService2
							.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
						Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
						intent.setPackage("com.zenvator.fmclock");
						startService(intent);
					}
					PlayContentActivity53.finishOnExit = false;
					PlayContentSubFragment.open(this, view, content.id,
							PlayContentActivity53.selectedId, period,
							R.id.play_list_level1_main_panel,
							R.id.play_list_level1, this, content.totalLevel == 3,
							content.name);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment's selection is cleared after the framework has handled the back press.
		super.onBackPressed();
		if (CustomPlayContentSubFragment.instance != null) {
			CustomPlayContentSubFragment.instance.clearSelection();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While enabled, back finishes PlayContentActivity53 with its result and consumes the
		// event; otherwise this returns false without handling the key.
		if (backKeyEnabled) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				PlayContentActivity53.instance.finishWithResult();
				return true;
			}
		}
		return false;
	}

	/**
	 * Its count and cells come straight from the outer tags list. getCount also edits that list,
	 * so it must only run after tags has been loaded.
	 */
	public class TagAdapter extends BaseAdapter {
		final PlayContentChildLocActivity activity = PlayContentChildLocActivity.this;
		private LayoutInflater inflater;
		boolean expanded = false;

		public TagAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// collapsed: only the first maxVisibleTags entries, the last one being the "T_DOWN" tag
			int size = 0;
			if (tags.size() > maxVisibleTags) {
				if (!expanded) {
					// Each check runs before its insert or remove, so repeated getCount calls do
					// not add duplicate markers.
					if (tags.get(tags.size() - 1).tagId
							.equals("T_UP")) {
						tags.remove(tags.size() - 1);
					}
					if (!tags.get(maxVisibleTags - 1).tagId
							.equals("T_DOWN")) {
						tags.add(
								maxVisibleTags - 1,
								new BaseTag(PlayContentChildLocActivity.this, false));
					}

					size = maxVisibleTags;

				} else {
					if (!tags.get(tags.size() - 1).tagId
							.equals("T_UP")) {
						tags.add(new BaseTag(PlayContentChildLocActivity.this, true));
					}
					if (tags.get(maxVisibleTags - 1).tagId
							.equals("T_DOWN")) {
						tags.remove(maxVisibleTags - 1);
					}
					size = tags.size();
				}
			} else {
				size = tags.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagViewHolder holder;
			if (convertView == null) {
				holder = new TagViewHolder();
				convertView = this.inflater.inflate(
						R.layout.group_play_message_item, null);
				holder.label = ((TextView) convertView
						.findViewById(R.id.main_grid_item_tv));
				convertView.setTag(holder);
			} else {
				holder = (TagViewHolder) convertView.getTag();
			}
			// The tag id is stored on the label under one_minute_content_tag_uid, and a new click
			// listener carrying this adapter and position is attached on every bind.
			holder.label.setTag(R.id.one_minute_content_tag_uid,
					tags.get(position).tagId);
			holder.label.setText(((com.zenvator.fmclock.db.content_tags.BaseTag) tags
					.get(position)).showName);
			holder.label.setOnClickListener(new LocItemClickListener(this,
					position));
			// Tags with isShow set get the pink background and white text; the rest get the white
			// background and the state-list text color.
			if (tags.get(position).isShow) {
				holder.label
						.setBackgroundResource(R.drawable.rington_selected_pink_bg);
				holder.label.setTextColor(getResources()
						.getColor(R.color.white));
			} else {
				holder.label
						.setBackgroundResource(R.drawable.rington_selected_while_bg);
				ColorStateList colorStateList = getResources()
						.getColorStateList(R.color.rington_text_color);
				holder.label.setTextColor(colorStateList);
			}

			return convertView;
		}

		private class TagViewHolder {
			TextView label;
		}
	}

	/**
	 * Backs the content list and remembers the last clicked row view and position for
	 * setSelectedItem.
	 */
	private class ContentAdapter extends BaseAdapter {
		private List<ContentInfo> items;
		private int itemLayoutRes;

		private View selectedView;
		private int selectedPosition;

		public ContentAdapter(List<ContentInfo> items, int itemLayoutRes) {
			this.items = items;
			this.itemLayoutRes = itemLayoutRes;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedItem(View selectedView, int position) {
			// Clicking a different row returns the old row to a white background and hides its
			// left icon if that icon was visible.
			if (this.selectedView != null && selectedPosition != position) {
				this.selectedView.setBackgroundResource(R.color.white);
				ContentViewHolder holder = (ContentViewHolder) this.selectedView
						.getTag();

				switch (holder.leftIcon.getVisibility()) {
				case View.VISIBLE:
					holder.leftIcon.setVisibility(View.GONE);
					break;
				}
			}
			this.selectedPosition = position;
			this.selectedView = selectedView;

			ContentViewHolder holder = (ContentViewHolder) selectedView
					.getTag();
			switch (holder.leftIcon.getVisibility()) {
			case View.VISIBLE:
				selectedView.setBackgroundResource(R.color.list_item_color);
				break;
			// Only a row whose left icon is GONE records its id into currentStreamId; both cases
			// get the highlight color.
			case View.GONE:
				currentStreamId = items.get(position).id;
				selectedView.setBackgroundResource(R.color.list_item_color);
				break;
			}

			// Calling this makes getView rerun, and getView sets each row's background and icon
			// from playingTitle.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(itemLayoutRes,
						parent, false);

				ContentViewHolder holder = new ContentViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.child_item_image);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.child_item_title);
				holder.addButton = (LinearLayout) convertView
						.findViewById(R.id.child_item_add);
				holder.bodyView = (TextView) convertView
						.findViewById(R.id.child_item_body);
				holder.leftIcon = (ImageView) convertView
						.findViewById(R.id.child_item_left_image);
				holder.shareButton = (LinearLayout) convertView
						.findViewById(R.id.child_item_share);

				convertView.setTag(holder);
			}

			ContentInfo item = (ContentInfo) items.get(position);
			ContentViewHolder holder = (ContentViewHolder) convertView.getTag();
			holder.titleView.setText(item.name);
			holder.bodyView.setText(item.subject);
			// setup the "content tag" for this item
			holder.iconView.setTag(com.zenvator.fmclock.R.id.content_tag);
			holder.iconView.setTag(R.id.play_tag, null);
			holder.iconView.setTag(com.zenvator.fmclock.R.id.content_tag, item);
			// Icon taps go to onClick, whose switch has no case for this view id, so they reach
			// the default branch.
			holder.iconView.setOnClickListener(PlayContentChildLocActivity.this);
			holder.addButton.setTag(R.id.position_tag, position);

			// A row is highlighted, shows its left icon and shows playingSubject only when its id
			// equals playingTitle. Example: after onResult with a "LOCAL_MUSIC_ID_PREFIX_..." id,
			// the local collection row matches.
			if (!item.id.equals(PlayContentActivity53.playingTitle)) {
				convertView.setBackgroundResource(R.color.white);
				holder.leftIcon.setVisibility(View.INVISIBLE);
			} else {
				convertView.setBackgroundResource(R.color.list_item_color);
				holder.leftIcon.setVisibility(View.VISIBLE);
				holder.bodyView.setText(PlayContentActivity53.playingSubject);
			}

			return convertView;
		}
	}

	private static class ContentViewHolder {
		ImageView iconView;
		TextView titleView, bodyView;
		LinearLayout addButton, shareButton;
		ImageView leftIcon;
	}

	@Override
	public void refresh(Object... datas) {
		childController.onError();
	}
}
