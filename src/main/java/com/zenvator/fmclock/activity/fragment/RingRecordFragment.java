/*
 * Records short ringtones from the microphone into an app-private folder, lists saved and
 * downloaded friend recordings in a swipeable list, plays them back, and returns the chosen list
 * position to the caller. The inner RecordPanel keeps the take state in the flags recording,
 * hasRecording and playing, plus ringPath. Both click handlers and the call-state listener read
 * those flags before acting. File names carry a record id and a "bgm" background number, for
 * example "7.bgm2.mp3" or "7.ff.bgm-1.mp3". playRing uses that part of the name to decide whether
 * a background track starts first. After every file change RecordFileIndex is reloaded and then
 * ringAdapter is notified, and RingDownloadTask checks for and downloads friend recordings off the
 * main thread.
 */
package com.zenvator.fmclock.activity.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.audio.BgmPlayer;
import com.zenvator.fmclock.util.audio.RecordFileIndex;
import com.zenvator.fmclock.widget.SwipeAdapter;
import com.zenvator.fmclock.widget.SwipeListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on its own top-level views and on list rows, whose position travels in the
 * R.id.position_tag tag. It also acts as the list's refresh listener, and a pull-to-refresh starts
 * a friend-ring check.
 */
public class RingRecordFragment extends PointEnterFragment implements View.OnClickListener, SwipeListView.RefreshListener {

	// 当前选中的背景音编号
	public static int backgroundIndex = 0;
	// 好友铃声列表
	private List<Map<String, String>> ringList;
	private View rootView;
	private TextView backView;
	private TextView backView2;
	private ImageView okView;
	/**
	 * Backed by ringAdapter. setupViews hides it and then initPanelViews makes it visible again,
	 * so it starts out shown.
	 */
	SwipeListView listView;
	private ProgressBar progressBar;
	TextView sliderView;
	private TextView timeCountView;
	private ImageView micView;
	private TextView micHintView;
	private ImageView selectedImage;
	/**
	 * The title view of the row that is playing, set by getView and setSelectedView so later calls
	 * can compare against it.
	 */
	private View selectedView;
	// 表示当前是否正在过渡过程中
	private boolean isTransitioning = false;
	// 存储正在被选中的录音项索引，当前列表项被删除时表示未选中，值为-1
	private int selectedIndex = -1;
	// 存储正在播放的录音项的索引，值为-1时表示未在播放
	private int playingIndex = -1;
	/**
	 * beginRecording resets this to 29 before each take and writes it into timerText as 29''.
	 */
	int maxRecordSeconds = 30;
	// 点击录音按钮
	MediaRecorder recorder;
	// 播放铃声
	private MediaPlayer player;
	/**
	 * Created in onCreateView before setupViews, because setupViews calls
	 * recordPanel.initPanelViews and many click paths read its flags.
	 */
	RecordPanel recordPanel;

	/**
	 * Message codes sent from this file: 1 and 3 when a take starts, 2 when it stops (3 is also
	 * removed then), 4 carrying a player-start Intent from playRing, and 5 before friend downloads
	 * begin.
	 */
	Handler handler = new RingRecordHandler(this);
	RingListAdapter ringAdapter;
	// 展开动画正在进行中
	boolean isAnimating;

	// 其他人给我录制
	private Button findPeopleButton;
	// 用于显示可下载铃声的数目
	private TextView downloadableNumberView;
	private LinearLayout downloadableNumberLayout;
	/**
	 * Set only for the duration of finishRecording in the mic click, so a mic click arriving
	 * meanwhile is ignored.
	 */
	private boolean busy = false;
	/**
	 * List position last started from a row click. stopPlayback resets it to -1, and removeItem
	 * compares it with the deleted row.
	 */
	private int currentPlayIndex = -1;
	/**
	 * Registered in onStart and unregistered and nulled in onStop. togglePlay and playRecording
	 * write its playId, so they must run between those two calls.
	 */
	private StopPlayerReciver stopPlayerReceiver;
	private CallStateListener callStateListener;

	// 下载显示布局
	LinearLayout downloadingStateLayout;

	/**
	 * True while layer38 (the list side of the panel) is shown and false while layer37 is shown.
	 * initPanelViews and togglePanel keep it in step with the layers.
	 */
	private boolean inListMode = false;
	/**
	 * Starts false. checkUnsaved sets it true when there is nothing unsaved and returns it.
	 */
	boolean canLeave = false;
	/**
	 * Lets only one refresh check run at a time. onRefresh clears it, and onPostExecute sets it
	 * back on a check result.
	 */
	private boolean needsRefresh = true;

	/**
	 * 点击返回按钮，想要退出时调用此方法，判断当前被选中的铃声是否已经保存过; 默认已经保存过;
	 * 如果没有保存，弹出对话框提示用户保存或者放弃保存 ；
	 */
	public boolean checkUnsaved() {

		// Because && binds tighter than ||, this reads as inListMode && (hasRecording || recording
		// || playing). In that case a dialog opens, its buttons receive this fragment, and
		// canLeave is returned as it stood.
		if (inListMode && recordPanel.hasRecording || inListMode
				// 启用录音后的状态
				&& recordPanel.recording || inListMode
				// 启用播放后的状态
				&& recordPanel.playing) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.system_alert_title);
			builder.setMessage(R.string.ring_record_comfirm_save);
			builder.setPositiveButton(R.string.btn_confirm,
					new RingRecordDeleteClickListener(this));
			builder.setNegativeButton(R.string.btn_cancel,
					new RingRecordCancelClickListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		} else if (!inListMode) {
			// 第三级菜单对应页面不可见的时候
			canLeave = true;
		} else if (inListMode && recordPanel.hasRecording == false) {
			// 没有未保存的录音时按返回键
			canLeave = true;
		}
		return canLeave;
	}

	/**
	 * Owns the views of both panel layers and the take state. beginRecording sets recording;
	 * finishRecording clears it and sets hasRecording; togglePlay flips playing; and the save path
	 * in togglePanel clears all three.
	 */
	class RecordPanel implements View.OnClickListener {

		final RingRecordFragment fragment = RingRecordFragment.this;

		private TextView tipView;

		private RelativeLayout layer37;
		private LinearLayout layer38;
		private TextView openListButton = null;
		private TextView openRecordingButton = null;
		private Animation leftInAnim;
		private Animation leftOutAnim;
		private Animation rightInAnim;
		private Animation rightOutAnim;
		private ImageView forestIcon;
		private ImageView urbanIcon;
		private ImageView jazzIcon;
		private ImageView indiePopIcon;
		private ImageView farmIcon;
		private ImageView bgm06Icon;
		private ImageView bgm07Icon;
		private ImageView bgm08Icon;
		private ImageView levelIcon = null;
		private ImageView micButton;
		private TextView inviteView;

		private LinearLayout shareLayout;
		private RelativeLayout recordingLayout;
		private RelativeLayout recordedLayout;
		private Animation slideInTopAnim;
		private Animation slideOutTopAnim;
		RelativeLayout progressLayout;
		// 表示剩余秒数
		public TextView timerText;
		private TextView recordTimeView;
		// 此按钮分别显示停止与开始播放本地录音;
		private ImageView startStopButton;
		private TextView playStopTextView;

		// 录音背景布
		private FrameLayout bgmCover;
		/**
		 * One check icon per background number 0 to 7, in the same order as bgmSelectedIds.
		 * selectBgm loops over that order.
		 */
		private ImageView[] bgmSelectedIcons = new ImageView[8];
		private int[] bgmSelectedIds = { R.id.bgm_forest_selected,
				R.id.bgm_urban_selected, R.id.bgm_jazz_selected,
				R.id.bgm_indie_pop_selected, R.id.bgm_farm_selected,
				R.id.bgm_06_selected, R.id.bgm_07_selected,
				R.id.bgm_08_selected };
		/**
		 * Path of the take being recorded or previewed. beginRecording sets it, and renameBgmFile
		 * rewrites its bgmN part.
		 */
		public String ringPath = null;
		public boolean recording = false;
		public boolean playing = false;
		public boolean hasRecording = false;
		/**
		 * Background-track player started by playRecording. stopPlayer stops it and drops the
		 * reference.
		 */
		private BgmPlayer recordingSession;
		private TextView saveButton;
		private TextView backButton;

		/**
		 * 初始化界面组件，并添加事件处理
		 */
		public void initPanelViews() {
			// Called from setupViews once listView has been bound.
			tipView = (TextView) rootView
					.findViewById(R.id.record_mic_3_8_tv);
			layer37 = (RelativeLayout) rootView
					.findViewById(R.id.record_layer_3_7);
			layer38 = (LinearLayout) rootView
					.findViewById(R.id.record_layer_3_8);
			openListButton = (TextView) rootView
					.findViewById(R.id.open_record_list_3_8);
			openListButton.setOnClickListener(this);
			openRecordingButton = (TextView) rootView
					.findViewById(R.id.open_recording_3_8);
			openRecordingButton.setOnClickListener(this);

			bgmSelectedIcons[0] = (ImageView) rootView
					.findViewById(R.id.bgm_forest_selected);
			bgmSelectedIcons[1] = (ImageView) rootView
					.findViewById(R.id.bgm_urban_selected);
			bgmSelectedIcons[2] = (ImageView) rootView
					.findViewById(R.id.bgm_jazz_selected);
			bgmSelectedIcons[3] = (ImageView) rootView
					.findViewById(R.id.bgm_indie_pop_selected);
			bgmSelectedIcons[4] = (ImageView) rootView
					.findViewById(R.id.bgm_farm_selected);
			bgmSelectedIcons[5] = (ImageView) rootView
					.findViewById(R.id.bgm_06_selected);
			bgmSelectedIcons[6] = (ImageView) rootView
					.findViewById(R.id.bgm_07_selected);
			bgmSelectedIcons[7] = (ImageView) rootView
					.findViewById(R.id.bgm_08_selected);
			forestIcon = (ImageView) rootView.findViewById(R.id.bgm_forest);
			urbanIcon = (ImageView) rootView.findViewById(R.id.bgm_urban);
			jazzIcon = (ImageView) rootView.findViewById(R.id.bgm_jazz);
			indiePopIcon = (ImageView) rootView
					.findViewById(R.id.bgm_indie_pop);
			farmIcon = (ImageView) rootView.findViewById(R.id.bgm_farm);
			bgm06Icon = (ImageView) rootView.findViewById(R.id.bgm_06);
			bgm07Icon = (ImageView) rootView.findViewById(R.id.bgm_07);
			bgm08Icon = (ImageView) rootView.findViewById(R.id.bgm_08);
			micButton = (ImageView) rootView.findViewById(R.id.record_mic_3_8);
			inviteView = (TextView) rootView
					.findViewById(R.id.invite_from_record_for_me_tv);
			shareLayout = (LinearLayout) rootView
					.findViewById(R.id.main_show_3_8_share);
			recordingLayout = (RelativeLayout) rootView
					.findViewById(R.id.main_show_3_8_recording);
			recordedLayout = (RelativeLayout) rootView
					.findViewById(R.id.main_show_3_8_recorded);
			progressLayout = (RelativeLayout) rootView
					.findViewById(R.id.record_3_8_show_progress);
			timerText = (TextView) rootView
					.findViewById(R.id.recording_animation_tv);
			levelIcon = (ImageView) rootView
					.findViewById(R.id.recording_animation_iv);

			recordTimeView = (TextView) rootView
					.findViewById(R.id.record_show_record_time_3_8);
			startStopButton = (ImageView) rootView
					.findViewById(R.id.record_start_stop_3_8);
			playStopTextView = (TextView) rootView
					.findViewById(R.id.record_show_record_tv_play_or_stop);

			bgmCover = (FrameLayout) rootView
					.findViewById(R.id.bgm_selector_cover);
			saveButton = (TextView) rootView
					.findViewById(R.id.save_recorded_ring_3_8);
			backButton = (TextView) rootView
					.findViewById(R.id.back_on_recording_3_8);
			forestIcon.setOnClickListener(this);
			urbanIcon.setOnClickListener(this);
			jazzIcon.setOnClickListener(this);
			indiePopIcon.setOnClickListener(this);
			farmIcon.setOnClickListener(this);
			bgm06Icon.setOnClickListener(this);
			bgm07Icon.setOnClickListener(this);
			bgm08Icon.setOnClickListener(this);
			micButton.setOnClickListener(this);
			inviteView.setOnClickListener(this);
			startStopButton.setOnClickListener(this);
			playStopTextView.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			backButton.setOnClickListener(this);
			listView.setVisibility(View.VISIBLE);

			// Runs while hasRecording is still false, so only the check icons change and no file
			// is renamed.
			this.selectBgm(backgroundIndex);
			this.saveButton.setVisibility(View.GONE);
			inListMode = true;
			this.layer37.setVisibility(View.GONE);
			this.layer38.setVisibility(View.VISIBLE);
		}

		/**
		 * 在普通面板与录音面板之间切换
		 */
		public void togglePanel(boolean... autoSwitchWhenSaved) {
			// The toggle buttons call this with no argument. The save button passes one argument,
			// and only the argument count matters, not its value; that selects the after-save
			// branch below.
			if (autoSwitchWhenSaved.length == 0) {
				// 点击中间的按钮切换界面时
				isTransitioning = true;

				// All four animations are loaded together on the first switch and reused
				// afterwards.
				if (leftInAnim == null) {
					leftInAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.left_in);
					leftOutAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.left_out);
					rightInAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.right_in);
					rightOutAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.right_out);
				}

				// Playback is stopped before the flags are cleared, because togglePlay only stops
				// when playing is still true.
				if (recordPanel.playing)
					recordPanel.togglePlay();

				recordPanel.recording = false;
				recordPanel.hasRecording = false;
				recordPanel.playing = false;

				// Both layers are made visible so each can start its animation, and then the
				// outgoing layer is set to GONE.
				if (this.layer37.getVisibility() == View.VISIBLE) {
					this.layer37.setVisibility(View.VISIBLE);
					this.layer38.setVisibility(View.VISIBLE);

					tipView.setText(R.string.record_tip1);
					this.layer37.startAnimation(leftOutAnim);
					this.layer38.startAnimation(rightInAnim);
					this.layer37.setVisibility(View.GONE);
					this.saveButton.setVisibility(View.GONE);
					this.openListButton.setVisibility(View.VISIBLE);
					inListMode = true;
				} else {
					// 显示分享界面
					showPanelState(this.shareLayout.getId());
					this.bgmCover.setVisibility(View.VISIBLE);

					this.layer37.setVisibility(View.VISIBLE);
					this.layer38.setVisibility(View.VISIBLE);
					this.layer37.startAnimation(leftInAnim);
					this.layer38.startAnimation(rightOutAnim);
					this.layer38.setVisibility(View.GONE);
					inListMode = false;
					inviteView.setVisibility(View.VISIBLE);
				}
				isTransitioning = false;
			} else {
				// 保存了录音文件并且设为自动切换界面
				// 保存后的操作：
				Toast.makeText(getActivity(), R.string.record_rings_success,
						Toast.LENGTH_SHORT).show();
				// The saved file stays on disk and in the index. The flags are cleared so that
				// checkUnsaved and onDestroy no longer treat it as an unsaved take to delete.
				if (playing)
					togglePlay();
				recording = false;
				hasRecording = false;
				playing = false;
				tipView.setText(R.string.record_tip3);
				micButton.setImageResource(R.drawable.rec_02_3_8);

				try {
					// Reloads the index so the saved take appears in the list.
					RecordFileIndex.loadRecords(getActivity());
					ringAdapter.notifyDataSetChanged();
					recordPanel.selectBgm(0);

					tipView.setText(R.string.record_tip1);
					recording = false;
					hasRecording = false;
					playing = false;
					showPanelState(this.shareLayout.getId());
					this.saveButton.setVisibility(View.GONE);
					this.openListButton.setVisibility(View.VISIBLE);
					this.recordTimeView.setVisibility(View.GONE);

					if (slideOutTopAnim == null) {
						slideOutTopAnim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.slide_out_to_top);
					}

					bgmCover.startAnimation(slideInTopAnim);
					bgmCover.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}

			}
		}

		/**
		 * 选择不同的背景布，并切换选择图标
		 * 
		 * @param newIndex
		 *            0为初始默认背景
		 */
		public void selectBgm(int newIndex) {
			// Stores the choice in the static backgroundIndex, which getRingPath and
			// getFriendRingPath read when naming a new file. For newIndex 3, icon 3 gets the check
			// and renameBgmFile(3) runs. An index outside 0 to 7 clears every icon and renames
			// nothing.
			backgroundIndex = newIndex;
			for (int i = 0; i < bgmSelectedIds.length; i++) {
				if (i == newIndex) {
					bgmSelectedIcons[i].setImageResource(R.drawable.selcet_3_8);
					renameBgmFile(i);
				} else {
					bgmSelectedIcons[i]
							.setImageResource(R.color.transparent);

				}
			}
		}

		public void renameBgmFile(int selectedNewId) {
			// Any preview is stopped before the file is renamed.
			if (playing && hasRecording){
				togglePlay();
			}	//结束播放;
			if (hasRecording) {
				File ringFile = new File(this.ringPath);
				// The id lies between the first "bgm" and the last dot; for example, "5.bgm0.mp3"
				// gives "0" and becomes "5.bgm3.mp3" when 3 is chosen. The index is then reloaded,
				// and the final togglePlay starts playback in either case, so choosing a
				// background plays the renamed take.
				int startIndex = ringPath.indexOf("bgm") + 3;
				int endIndex = ringPath.lastIndexOf(".");
				int oldId = Integer.parseInt(ringPath.substring(startIndex,
						endIndex));
				String newName = ringPath.replaceAll("bgm" + oldId, "bgm"
						+ selectedNewId);
				ringFile.renameTo(new File(newName));
				this.ringPath = newName;
				RecordFileIndex.loadRecords(getActivity());
				togglePlay();
			}
		}

		/**
		 * 在录音面板中点击录音按钮
		 */
		public void beginRecording() {
			// Acts only when no take is running. A previous unsaved take is deleted first, and a
			// new file named with background 0 is created.
			inviteView.setVisibility(View.GONE);
			if (!recording) {
				// 初始状态变为录音状态 + 显示背景布
				tipView.setText(R.string.record_tip2);
				backgroundIndex = 0;

				if (hasRecording) {
					new File(recordPanel.ringPath).delete();
					ringAdapter.notifyDataSetChanged();
				}

				if (slideInTopAnim == null) {
					slideInTopAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_in_from_top);
				}

				if (bgmCover.getVisibility() == View.GONE) {
					bgmCover.startAnimation(slideInTopAnim);
					bgmCover.setVisibility(View.VISIBLE);
				}

				hasRecording = false;
				maxRecordSeconds = 29;
				micButton.setImageResource(R.drawable.rec_01_3_8);
				timerText.setText(maxRecordSeconds + "''");

				recording = true;
				// Stops service and background playback before the microphone is opened.
				stopPlayback(-1);

				recorder = new MediaRecorder();

				try {
					// MediaRecorder needs this order: the source, then the output format, then the
					// output file and encoder, then prepare and start.
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					FragmentActivity activity = getActivity();

					File recordDir = getRecordDir(activity);
					// With true, getRingPath ignores the index argument. It takes the next record
					// id, creates an empty file and adds it to RecordFileIndex.
					this.ringPath = getRingPath(activity,
							recordDir.list().length, true);

					recorder.setOutputFile(this.ringPath);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.prepare();
					recorder.start();

					progressBar.setProgress(0);
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					Log.e("RingRecordFragment", "start recording failed");
					recorder.release();
					recorder = null;
					recording = false;
				}
			}
		}

		public void finishRecording() {
			// Does nothing unless a take is running.
			if (recorder != null && recording) {
				// 正在录音状态 变为 预览状态 去掉背景布
				tipView.setText(R.string.record_tip3);
				micButton
						.setImageResource(R.drawable.rec_02_3_8);
				handler.sendEmptyMessage(2);
				handler.removeMessages(3);

				try {
					// The flag is cleared before stop(), so the state no longer reads as recording
					// even when stop() throws.
					recording = false;
					recorder.stop();
					recorder.release();
					recorder = null;
					RecordFileIndex.loadRecords(getActivity());
					ringAdapter.notifyDataSetChanged();
					// Runs before hasRecording is set, so only the icons and backgroundIndex are
					// reset; nothing is renamed or played.
					recordPanel.selectBgm(0);

					hasRecording = true;
					showRecordedPreview();
					saveButton.setVisibility(View.VISIBLE);
					openListButton.setVisibility(View.GONE);
					recordTimeView.setVisibility(View.VISIBLE);
					if (slideOutTopAnim == null) {
						slideOutTopAnim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.slide_out_to_top);
					}

					if (bgmCover.getVisibility() == View.VISIBLE) {
						bgmCover.startAnimation(slideOutTopAnim);
						bgmCover.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// MediaRecorder.stop throws a RuntimeException when no valid audio was
					// captured. In that case the partly written file is deleted, the index is
					// reloaded and the share panel is shown again; recorder is non-null here only
					// when stop() failed.
					e.printStackTrace();
					if (recorder != null) {
						recorder.release();
						recorder = null;
						new File(ringPath).delete();
						RecordFileIndex.loadRecords(getActivity());
						ringAdapter.notifyDataSetChanged();
						showPanelState(shareLayout.getId());
					}
				}
			}
		}

		public void showRecordedPreview() {
			showPanelState(recordedLayout.getId());
			// getDuration returns milliseconds, or 0 if the file could not be prepared. For
			// example, 12480 ms becomes 12 and shows as 12''.
			int durationMicro = getDuration(this.ringPath);
			int seconds = durationMicro / 1000;

			recordTimeView.setText(seconds + "''");
			startStopButton.setImageResource(R.drawable.play_big_3_8);
			playStopTextView
					.setText(R.string.play_list_level2_children_item_popup_play);
		}

		public void togglePlay() {
			// Stopping removes any delayed player-start message 4 and puts playId back to its idle
			// value, so a late stop broadcast for the old id no longer matches.
			if (playing) {
				stopPlayback(-1);
				handler.removeMessages(4);
				playing = false;
				stopPlayerReceiver.playId = 0x80;
				this.recordTimeView.setVisibility(View.VISIBLE);

				if (recordedLayout.getVisibility() == View.VISIBLE) {
					startStopButton.setImageResource(R.drawable.play_big_3_8);
					playStopTextView
							.setText(R.string.play_list_level2_children_item_popup_play);
				}
				ringAdapter.notifyDataSetChanged();
			} else if (!playing) {
				// Starting always plays list position 0 through playRing, with sendCompletedEvent
				// set to true.
				playRing(0, true);
				playing = true;
				this.recordTimeView.setVisibility(View.GONE);
				if (recordedLayout.getVisibility() == View.VISIBLE) {
					startStopButton.setImageResource(R.drawable.stop_big_3_8);
					playStopTextView
							.setText(R.string.stop_audition_todo_item);
				}
			}
		}

		/**
		 * 根据索引切换录音动画图标
		 * 
		 * @param index
		 *            从0开始计
		 */
		public void setLevelIcon(int index) {
			// The order is reversed: index 0 shows level11 and 10 shows level01. Values outside 0
			// to 10 leave the image unchanged.
			switch (index) {
			case 0:
				levelIcon.setImageResource(R.drawable.level11_3_8);
				break;
			case 1:
				levelIcon.setImageResource(R.drawable.level10_3_8);
				break;
			case 2:
				levelIcon.setImageResource(R.drawable.level09_3_8);
				break;
			case 3:
				levelIcon.setImageResource(R.drawable.level08_3_8);
				break;
			case 4:
				levelIcon.setImageResource(R.drawable.level07_3_8);
				break;
			case 5:
				levelIcon.setImageResource(R.drawable.level06_3_8);
				break;
			case 6:
				levelIcon.setImageResource(R.drawable.level05_3_8);
				break;
			case 7:
				levelIcon.setImageResource(R.drawable.level04_3_8);
				break;
			case 8:
				levelIcon.setImageResource(R.drawable.level03_3_8);
				break;
			case 9:
				levelIcon.setImageResource(R.drawable.level02_3_8);
				break;
			case 10:
				levelIcon.setImageResource(R.drawable.level01_3_8);
				break;
			default:
				break;
			}
		}

		/**
		 * 显示指定id的面板，隐藏另外两个
		 * 
		 * @param noVisibleState
		 *            要显示的面板id
		 */
		public void showPanelState(int noVisibleState) {
			// Compares the argument with the ids of the three layouts. An id that matches none of
			// them changes nothing.
			if (shareLayout.getId() == noVisibleState) {
				shareLayout.setVisibility(View.VISIBLE);
				recordingLayout.setVisibility(View.GONE);
				recordedLayout.setVisibility(View.GONE);
			} else if (recordingLayout.getId() == noVisibleState) {
				shareLayout.setVisibility(View.GONE);
				recordingLayout.setVisibility(View.VISIBLE);
				recordedLayout.setVisibility(View.GONE);
			} else if (recordedLayout.getId() == noVisibleState) {
				shareLayout.setVisibility(View.GONE);
				recordingLayout.setVisibility(View.GONE);
				recordedLayout.setVisibility(View.VISIBLE);
			}
		}

		public void postRefresh() {
			// Posted to the handler, so it runs on the main thread after the current work.
			// removeItem calls it before deleting and calls postReset after.
			handler.post(new RingRecordShowRunnable(this));
		}

		public void postReset() {
			handler.post(new RingRecordHideRunnable(this));
		}

		@Override
		public void onClick(View v) {
			if (isTransitioning && busy) {
				return;
			}

			switch (v.getId()) {
			// 录音面板中返回按钮
			case R.id.back_on_recording_3_8:
				// Ignored while a take is running. Otherwise an unsaved take is deleted and the
				// fragment is closed through onBackPressed.
				if (!recordPanel.recording) {
					// 删除当前录音文件
					if (this.hasRecording) {
						this.hasRecording = false;
						new File(recordPanel.ringPath).delete();
						ringAdapter.notifyDataSetChanged();
					}
					closePanel();
				}
				break;
			// 弹出录音列表
			case R.id.open_record_list_3_8:
				// With an unsaved take, the user is first asked whether to save it.
				if (!recordPanel.recording) {
					if (hasRecording) {
						// 提醒是否保存此录音
						confirmSave();
					} else {
						togglePanel();
					}
				}
				break;

			// 保存按钮
			case R.id.save_recorded_ring_3_8:
				if (!recordPanel.recording) {
					if(playing){
						togglePlay();	//结束播放;
					}
					// A set selection moves down one position; -1 stays -1. The one-argument
					// togglePanel call then takes the after-save path.
					if (selectedIndex != -1) {
						selectedIndex += 1;
					}
					togglePanel(false);
					inviteView.setVisibility(View.VISIBLE);
				}
				break;

			// 控制录音面板中的播放与结束事件;
			case R.id.record_start_stop_3_8:
			case R.id.record_show_record_tv_play_or_stop:
				togglePlay();
				break;

			case R.id.bgm_forest:
				selectBgm(0);
				break;
			case R.id.bgm_urban:
				selectBgm(1);
				break;
			case R.id.bgm_jazz:
				selectBgm(2);
				break;
			case R.id.bgm_indie_pop:
				selectBgm(3);
				break;
			case R.id.bgm_farm:
				selectBgm(4);
				break;
			case R.id.bgm_06:
				selectBgm(5);
				break;
			case R.id.bgm_07:
				selectBgm(6);
				break;
			case R.id.bgm_08:
				selectBgm(7);
				break;
			case R.id.record_mic_3_8:

				// The first click starts a take and the second one finishes it. The panel layout
				// is switched before the action, so it changes even if starting fails.
				if (!busy) {
					if (this.recording) {
						// 单击第一次开始录音，单击第二次结束录音
						// 结束录制状态，显示录制的时间与重新编辑按钮;
						busy = true;
						showPanelState(recordedLayout.getId());
						finishRecording();
						busy = false;
					} else {
						showPanelState(recordingLayout.getId());
						beginRecording();
					}
				}
				break;

			case R.id.invite_from_record_for_me_tv:
				shareRecord();
				break;

			case R.id.open_recording_3_8:
				if (!recordPanel.recording) {
					togglePanel();
				}
				break;
			}
		}
		
		/**
		 * Both dialog listeners receive this panel, so they can act on its flags and file.
		 */
		private void confirmSave(){
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.system_alert_title);
			builder.setMessage(R.string.ring_record_comfirm_save);
			builder.setPositiveButton(R.string.btn_confirm,
					new RingRecordItemDeleteClickListener(this));
			builder.setNegativeButton(R.string.btn_cancel,
					new RingRecordEmptyClickListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		/**
		 * @param src为录音文件路径;
		 * @return 返回毫秒数;
		 */
		private int getDuration(String src) {
			// Uses its own MediaPlayer, released in finally, so the fragment's shared player is
			// not disturbed. Any failure yields 0.
			int durationMillis = 0;
			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mp.setDataSource(src);
				mp.prepare();
				durationMillis = mp.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mp.release();
			}
			return durationMillis;
		}

		public void playRecording(String path, boolean sendCompletedEvent) {
			// A fresh id from the clock is given to BgmPlayer. StopPlayerReciver compares the
			// broadcast "bid" extra against it.
			stopPlayerReceiver.playId = System.currentTimeMillis();
			recordingSession = new BgmPlayer(getActivity());
			recordingSession.playBgm(path, getActivity(), -1L, true,
					stopPlayerReceiver.playId);
		}

		public void stopPlayer(long... delayedDisappearance) {
			// A single optional delay argument schedules the stop instead of stopping at once. The
			// session is dropped in both cases, so a repeated call does nothing.
			if (recordingSession != null) {
				if (delayedDisappearance.length > 0) {
					recordingSession.scheduleStop(delayedDisappearance[0],
							getActivity());
				} else {
					recordingSession.stopPlayback(getActivity());
				}
				recordingSession = null;
			}
		}
	}

	/**
	 * onResume casts the hosting activity to this interface, so the activity must implement it or
	 * a ClassCastException follows.
	 */
	public interface RecordFragmentHost {
		public void register(RingRecordFragment fragment);
	}

	/**
	 * 录音列表项适配器
	 * 
	 */
	class RingListAdapter extends SwipeAdapter {

		public RingListAdapter() {
			// Loads the index so that getCount and getItem have data from the start.
			RecordFileIndex.loadRecords(getActivity());
		}

		@Override
		public int getCount() {
			return RecordFileIndex.getRecordCount();
		}

		@Override
		public Object getItem(int position) {
			return RecordFileIndex.getRecordPath(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: the row is inflated and its two views are looked up once,
			// then stored in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.ring_record_list_item, parent, false);
				ItemHolder holder = new ItemHolder();// 我们自己定义一个自己的holder
				assert convertView != null;
				holder.titleView = (TextView) convertView
						.findViewById(R.id.ring_record_list_text);
				holder.selectView = (ImageView) convertView
						.findViewById(R.id.ring_record_list_select);
				convertView.setTag(holder);// 和view绑定
			}

			if (position % 2 == 0) {

			}
			convertView.setBackgroundResource(R.color.white);

			ItemHolder holder = (ItemHolder) convertView.getTag();// 取出holder

			// Friend files contain ".ff." in their name, for example "7.ff.bgm-1.mp3", and get the
			// friend prefix string.
			String strFmt = (RecordFileIndex.getRecordPath(position)
					.indexOf("ff")) > 0 ? getResources().getString(
					R.string.ring_record_list_item_text_prefix_friend)
					: getResources().getString(
							R.string.ring_record_list_item_text_prefix);

			// The label is a bold prefix plus sequence number, two em spaces, and the duration
			// text, rendered through Html.fromHtml.
			String numberText = "<B>" + strFmt
					+ RecordFileIndex.getSequenceNumber(position) + "</B>"
					+ "&emsp;&emsp;" + getDurationText(convertView.getContext(), position);
			holder.titleView.setText(Html.fromHtml(numberText));
			holder.titleView.setTag(R.id.position_tag, position);
			holder.titleView.setOnClickListener(RingRecordFragment.this);

			// The row at playingIndex gets the stop icon and becomes selectedView, so
			// setSelectedView can compare against it later.
			if (position == playingIndex) {
				Drawable stopIcon = getResources().getDrawable(
						R.drawable.new_content_select_stop);
				stopIcon.setBounds(0, 0, stopIcon.getIntrinsicWidth(),
						stopIcon.getIntrinsicHeight());
				holder.titleView.setCompoundDrawables(stopIcon, null, null,
						null);
				selectedView = holder.titleView;
			} else {
				Drawable playIcon = getResources().getDrawable(
						R.drawable.new_content_select_play);
				playIcon.setBounds(0, 0, playIcon.getIntrinsicWidth(),
						playIcon.getIntrinsicHeight());
				holder.titleView.setCompoundDrawables(playIcon, null, null,
						null);
			}

			holder.selectView.setTag(R.id.position_tag, position);
			holder.selectView.setOnClickListener(RingRecordFragment.this);
			// The row at selectedIndex shows the checked icon and is kept in selectedImage for
			// setSelectedImage.
			if (position == selectedIndex) {
				holder.selectView
						.setImageResource(R.drawable.new_content_select_checked);
				selectedImage = holder.selectView;
			} else {
				holder.selectView
						.setImageResource(R.drawable.new_content_select_add);
			}

			return convertView;
		}

		@Override
		protected int removeItem(int position) {
			// The position received is one more than the adapter index, so position 1 removes
			// adapter row 0.
			int actualPosition = position - 1;

			// 记下当前选中铃声的id
			RecordFileIndex.loadRecords(getActivity());
			// The selected row's record id is noted before deletion, so the selection can be found
			// again by id once positions shift.
			int oldSelectedRingId = RecordFileIndex
					.getRecordIdAt(selectedIndex);

			recordPanel.postRefresh();

			// 删除选定的铃声
			String path = getItem(actualPosition).toString();// 获取选定铃声的路径
															
			new File(path).delete();

			// If the deleted row is the one playing, playback is stopped and the playing icon
			// cleared.
			if (recordPanel.playing && actualPosition == currentPlayIndex) {
				recordPanel.togglePlay();
				playingIndex = -1;
			}

			// 重新加载列表后按id恢复选中项
			RecordFileIndex.loadRecords(getActivity());
			selectedIndex = RecordFileIndex.indexOfRecordId(oldSelectedRingId);
			ringAdapter.notifyDataSetChanged();

			recordPanel.postReset();

			return -2;
		}

		@Override
		public int getSwipeFlags(int position) {
			return 3;
		}

		private String getDurationText(Context context, int position) {
			// Called with false, both helpers return RecordFileIndex.getRecordPath(position). The
			// duration is read with the fragment's shared player, reset for each row. It is empty
			// once onDestroy has released the player; for example, 12480 ms shows as "12S".
			String ringPath = getRingPath(context, position, false);
			String friendRingPath = getFriendRingPath(context, position, false);
			String durationText = "";
			if (player != null && new File(ringPath).exists()) {
				player.reset();
				try {
					setDataSourceFromFile(ringPath);
					player.prepare();
					durationText += "" + player.getDuration() / 1000 + "S";
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (player != null && new File(friendRingPath).exists()) {
				player.reset();
				try {
					setDataSourceFromFile(friendRingPath);
					player.prepare();
					durationText += "" + player.getDuration() / 1000 + "S";
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return durationText;
		}

		private void setDataSourceFromFile(String path) throws IOException {
			// MediaPlayer keeps its own copy of the descriptor during setDataSource, so the stream
			// can be closed right afterwards.
			FileInputStream fis = new FileInputStream(new File(path));
			try {
				player.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
		}
	}

	private class ItemHolder {
		TextView titleView;
		ImageView selectView;
	}

	

	/**
	 * 获取用于保存录音文件的文件夹
	 * 
	 * @return 录音文件夹的File对象
	 */
	public static File getRecordDir(Context context) {
		// getDir creates the "ring_record" folder in private app storage when it is missing.
		return context.getDir("ring_record", Context.MODE_PRIVATE);
	}

	/**
	 * 获取指定录音文件的路径
	 * 
	 * @param index
	 *            指定录音文件的索引值，从0计
	 * @param createWhileNotExisted
	 *            为true时按下一个编号生成新录音文件的路径，文件不存在时创建
	 * @return String 录音文件路径
	 */
	public static String getRingPath(Context context, int index,
			boolean createWhileNotExisted) {
		String ringPath;
		// With false, the path comes from RecordFileIndex for that list position.
		if (!createWhileNotExisted) {
			// 获取指定索引的录音文件;
			File dir = getRecordDir(context);
			String ringFilePath = dir + File.separator + index + ".mp3";
			ringPath = RecordFileIndex.getRecordPath(index);
		} else {
			// 创建状态下的录音文件;
			int nextId = RecordFileIndex.nextRecordId(context);
			File dir = getRecordDir(context);
			ringPath = dir + File.separator + nextId + ".bgm"
					+ backgroundIndex + "." + "mp3";
			File f = new File(ringPath);
			if (!f.exists() && createWhileNotExisted) {
				try {
					f.createNewFile();
					CommonUtils.execCommand("chmod 644 " + f.getAbsolutePath());
					RecordFileIndex.addRecord(nextId + ".bgm"
							+ backgroundIndex + "." + "mp3");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ringPath;
	}

	public static String getFriendRingPath(Context context, int index,
			boolean createWhileNotExisted) {
		String ringPath;
		if (!createWhileNotExisted) {
			File dir = getRecordDir(context);
			String ringFilePath = dir + File.separator + index + ".ff."
					+ "bgm-1" + "." + "mp3";
			// Same lookup as getRingPath.
			ringPath = RecordFileIndex.getRecordPath(index);
		} else {
			// 创建状态下的录音文件;
			int nextId = RecordFileIndex.nextRecordId(context);
			File dir = getRecordDir(context);
			ringPath = dir + File.separator + nextId + ".ff.bgm"
					+ backgroundIndex + "." + "mp3";
			File f = new File(ringPath);
			if (!f.exists() && createWhileNotExisted) {
				try {
					f.createNewFile();
					CommonUtils.execCommand("chmod 644 " + f.getAbsolutePath());
					RecordFileIndex.addRecord(nextId + ".ff.bgm"
							+ backgroundIndex + "." + "mp3");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ringPath;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ring_record;
	}

	/**
	 * 当是第三级菜单退出时， 第二级菜单可以获取当前所选中的项;
	 */
	@Override
	protected Bundle getResultExtras() {
		Bundle extras = new Bundle();
		// Sent under the same key that onCreateView reads.
		extras.putInt("EXTRA_SELECTED_INDEX", selectedIndex);
		return extras;
	}

	@Override
	public void onStart() {
		// The receiver exists only between onStart and onStop. It is registered before
		// super.onStart.
		stopPlayerReceiver = new StopPlayerReciver();
		IntentFilter intentFilter = new IntentFilter(
				"com.zenvator.fmclock.RingRecordFragment.StopPlayerReciver");
		getActivity().registerReceiver(stopPlayerReceiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {

		getActivity().unregisterReceiver(stopPlayerReceiver);
		stopPlayerReceiver = null;
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared player used by getDurationText to read durations; it is released in onDestroy.
		player = new MediaPlayer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// getArguments must be non-null. A value of 1000 or more has 1000 removed, so 1003 becomes
		// 3.
		selectedIndex = getArguments().getInt("EXTRA_SELECTED_INDEX",
				selectedIndex);
		// 索引大于等于1000时去掉1000的偏移
		if (selectedIndex >= 1000) {
			selectedIndex -= 1000;
		}

		// The argument is treated as a record id and turned into a list position, which requires
		// the index to be loaded first.
		RecordFileIndex.loadRecords(getActivity());
		selectedIndex = RecordFileIndex.indexOfRecordId(selectedIndex);
		recordPanel = new RecordPanel();
		bindViews();
		setupViews();

		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		// Stops playback and ends a running take when a call rings or is answered. The listener is
		// removed in onDestroyView.
		tm.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

		// Stops service and background playback that was started from this screen.
		if (recordPanel.playing) {
			stopPlayback(-1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 此处表示在RecordPanel中进行录音操作而没有保存录音文件时强制将录音文件删除;
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released first, so getDurationText shows no durations from here on.
		player.release();
		player = null;

		// A running take is stopped, which sets hasRecording, so the block below then deletes it.
		// No unsaved take survives the fragment.
		if (recordPanel.recording) {
			recordPanel.finishRecording();
		}
		if (recordPanel.hasRecording) {
			recordPanel.hasRecording = false;
			new File(recordPanel.ringPath).delete();
			ringAdapter.notifyDataSetChanged();
		}
	}

	private void bindViews() {
		backView = (TextView) rootView.findViewById(R.id.ring_record_back);
		backView2 = (TextView) rootView.findViewById(R.id.ring_record_back2);
		okView = (ImageView) rootView.findViewById(R.id.ring_record_ok);
		listView = (SwipeListView) rootView
				.findViewById(R.id.ring_record_list);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.ring_record_progressbar);
		sliderView = (TextView) rootView.findViewById(R.id.ring_record_slider);
		timeCountView = (TextView) rootView
				.findViewById(R.id.ring_record_time_count);
		micView = (ImageView) rootView.findViewById(R.id.ring_record_mic);
		micHintView = (TextView) rootView
				.findViewById(R.id.ring_record_mic_hint);
		findPeopleButton = (Button) rootView
				.findViewById(R.id.btn_find_other_people_to_record);
		downloadableNumberView = (TextView) rootView
				.findViewById(R.id.show_downable_ringtone_number_tv);
		downloadableNumberLayout = (LinearLayout) rootView
				.findViewById(R.id.show_downable_ringtone_number_ll);
		downloadingStateLayout = (LinearLayout) rootView
				.findViewById(R.id.show_downloading_state_ll);
	}

	private void setupViews() {
		backView.setOnClickListener(this);
		backView2.setOnClickListener(this);
		okView.setOnClickListener(this);
		sliderView.setOnClickListener(this);
		micView.setOnClickListener(this);
		findPeopleButton.setOnClickListener(this);
		downloadableNumberView.setOnClickListener(this);
		// Passing the maximum gives progress 0 and shows the maximum as the seconds text.
		updateProgress(progressBar.getMax());

		ringAdapter = new RingListAdapter();
		listView.setSwipeAdapter(ringAdapter);
		listView.setRefreshListener(this);

		// 默认收起
		{
			// The list starts folded with the unfold label and the down arrow. initPanelViews,
			// called next, sets it visible again.
			listView.setVisibility(View.GONE);

			sliderView.setText(R.string.ring_record_unfold_list);
			sliderView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.arrow_down, 0, 0);
		}

		recordPanel.initPanelViews();
	}

	@Override
	public void onResume() {
		((RecordFragmentHost) getActivity()).register(this);

		// The single-argument check shows neither the "querying" toast nor the "nothing new"
		// toast.
		new RingDownloadTask().execute(RingDownloadTask.CHECK_ONLY);
		super.onResume();
	}

	public class StopPlayerReciver extends BroadcastReceiver {

		/**
		 * Idle value. togglePlay and this receiver write it back, and playRecording replaces it
		 * with a clock-based id.
		 */
		public long playId = 0x80;

		@Override
		public void onReceive(Context context, Intent intent) {
			long bid = intent.getLongExtra("bid", -1);
			// Only a broadcast whose "bid" matches the current id counts; a missing extra reads as
			// -1. On a match, togglePlay stops playback when playing is set, and the row's playing
			// icon index is cleared.
			if (bid == this.playId) {

				this.playId = 0x80;
				recordPanel.togglePlay();
				playingIndex = -1;
			}

		}

	}

	private void updateProgress(int secondRemain) {
		// Clamps to the bar's maximum; with a maximum of 30, an input of 45 shows "30S" with
		// progress 0, and an input of 10 gives progress 20.
		int max = progressBar.getMax();
		if (secondRemain > max) {
			secondRemain = max;
		}
		progressBar.setProgress(max - secondRemain);
		timeCountView.setText(String.valueOf(secondRemain) + "S");
	}

	@Override
	public void closePanel() {
		if (getActivity() != null) {
			// Leaving goes through the activity's back handling, then the keyboard is hidden.
			getActivity().onBackPressed();
			CommonUtils.hideKeyboard(getActivity(), getView());
		}
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity;

		// Every click here is dropped while the panel is switching.
		if (isTransitioning) {
			return;
		}

		activity = getActivity();

		switch (v.getId()) {

		case R.id.ring_record_back2:
		case R.id.ring_record_back:
			// Back is ignored while a take is running.
			if (recordPanel.recording) {
				// 正在录音时不能退出;
			} else {
				getActivity().onBackPressed();
			}
			break;

		case R.id.show_downable_ringtone_number_tv:

			// The download uses ringList, which an earlier check filled. The prompt is hidden as
			// soon as the download starts.
			if (downloadableNumberView.isShown()) {
				Toast.makeText(getActivity(),
						R.string.ring_record_download_friend_ring_start,
						Toast.LENGTH_SHORT).show();
				downloadableNumberLayout.setVisibility(View.GONE);
				new RingDownloadTask().execute(RingDownloadTask.DOWNLOAD_ONLY);
			}

			break;

		// 展开或收起录音列表
		case R.id.ring_record_slider:

			// Further slider clicks are dropped while isAnimating is set.
			if (isAnimating) {
				break;
			}
			isAnimating = true;
			Animation listAnimation;
			TranslateAnimation sliderAnimation;

			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
				listAnimation = AnimationUtils.loadAnimation(activity,
						R.anim.top_to_disappear);
				// Folding moves the slider from its top offset back to 0. Unfolding moves it from
				// (dialogue area height minus slider height) above to 0; for example, 600 and 80
				// start it 520 px higher.
				sliderAnimation = new TranslateAnimation(Animation.ABSOLUTE,
						0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
						sliderView.getTop(), Animation.ABSOLUTE, 0f);
			} else {
				listView.setVisibility(View.VISIBLE);
				listAnimation = AnimationUtils.loadAnimation(activity,
						R.anim.appear_to_top);
				int dialogueAreaHeight = rootView.findViewById(
						R.id.ring_record_dialogue_area).getHeight();
				int sliderHeight = sliderView.getHeight();
				int distance = dialogueAreaHeight - sliderHeight;
				sliderAnimation = new TranslateAnimation(Animation.ABSOLUTE,
						0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
						-distance, Animation.ABSOLUTE, 0f);
			}

			listView.startAnimation(listAnimation);
			sliderAnimation.setDuration(getResources().getInteger(
					R.integer.slide_anim_duration));
			sliderAnimation
					.setAnimationListener(new RingRecordUnfoldAnimationListener(
							this));
			sliderView.startAnimation(sliderAnimation);
			break;

		case R.id.btn_find_other_people_to_record:
			shareRecord();
			break;

		case R.id.ring_record_mic: {
			// The play_tag tag alternates between start and stop on each click.
			Object tag = v.getTag(R.id.play_tag);
			boolean playing = tag == null ? false : (Boolean) tag;

			if (playing) {
				micHintView.setText(R.string.ring_record_mic_play_hint);
				micView.setImageResource(R.drawable.mic_selector);
				stopRecording();
			} else {
				micHintView.setText(R.string.ring_record_mic_stop_hint);
				micView.setImageResource(R.drawable.mic_pressed);
				startRecording();
			}

			v.setTag(R.id.play_tag, !playing);
		}
			break;

		case R.id.ring_record_ok:
			// 点击界面上的勾号,提交当前选择并关闭
			if (!recordPanel.recording) {
				dispatchResult();
				closePanel();
			}
			break;

		case R.id.ring_record_list_text: {
			// Any panel preview is stopped first. Clicking the playing row again therefore just
			// stops it, and setSelectedView(v, -1) clears the playing index.
			if (recordPanel.playing) {
				recordPanel.togglePlay();
			}

			// 进入录音播放
			int playIndex = (Integer) v.getTag(R.id.position_tag);
			// For a new row, the flag and position are set before playback starts, so togglePlay
			// and removeItem can stop it later.
			if (playingIndex != playIndex) {
				recordPanel.playing = true;
				currentPlayIndex = playIndex;
				setSelectedView(v, playIndex);
				playRing(playIndex, false);
			} else {
				setSelectedView(v, -1);
			}
		}
			break;

		case R.id.ring_record_list_select:
			okView.setImageResource(R.drawable.alarm_settings_title_ok);
			int position = (Integer) v.getTag(R.id.position_tag);
			setSelectedImage((ImageView) v, position);
			break;

		}
	}

	@Override
	public void onRefresh() {
		// The second argument 2 makes the check show the "querying" toast and return a
		// three-element result, so "nothing new" can be toasted.
		if (needsRefresh) {
			needsRefresh = false;
			new RingDownloadTask().execute(RingDownloadTask.CHECK_ONLY, 2);
		}
	}

	/**
	 * Results are arrays of the form {code, value(, marker)}. Code 3 means nothing ran because
	 * there is no network, 1 means a check with the number of rings found, and 2 means a download
	 * with value 1.
	 */
	class RingDownloadTask extends AsyncTask<Integer, Integer, Integer[]> {

		public static final int CHECK_ONLY = 0;
		public static final int DOWNLOAD_ONLY = 1;

		private int downloadedCount = 0;
		private int totalCount = 0;

		@Override
		protected Integer[] doInBackground(Integer... whatNow) {
			Integer[] whatToDo = new Integer[] { 3, 0 };
			// The check needs a network connection. fetchRingList fills ringList and returns how
			// many rings the server listed.
			if (whatNow[0] == CHECK_ONLY) {
				boolean checkNetwork = NetworkType
						.getNetworkType(getActivity()) == NetworkType.NETWORK_NONE;
				if (!checkNetwork) {
					if (whatNow.length == 2) {
						publishProgress(0);
						whatToDo = new Integer[] { 3, 0, 0 };
					}

					whatToDo[0] = 1;
					whatToDo[1] = fetchRingList("http://radio.example/friend_ring.jsp?openid=");// 好友铃声地址前缀
				}
			} else {
				// 下载好友铃声
				boolean checkNetwork = NetworkType
						.getNetworkType(getActivity()) != NetworkType.NETWORK_NONE;
				if (checkNetwork) {
					// The list size is kept as the denominator of the progress toast. Each ring is
					// downloaded in turn, followed by an update with the running success count.
					downloadedCount = ringList.size();
					handler.sendEmptyMessage(5);
					for (int i = 0; i < ringList.size(); i++) {
						downloadRing(ringList.get(i));
						publishProgress(1, totalCount);
					}
					whatToDo[0] = 2;
					whatToDo[1] = 1;
				}
			}

			return whatToDo;

		}

		@Override
		protected void onProgressUpdate(Integer... whatAlready) {
			int whatAlreadyCount = whatAlready[0];
			// Progress 0 toasts that a query is running. Progress 1 hides the downloading layout
			// and toasts success over total; for example, 2 of 3 shows "2/3".
			if (whatAlreadyCount == 0) {
				Toast.makeText(getActivity(), "查询中...", Toast.LENGTH_SHORT)
						.show();
			} else if (whatAlreadyCount == 1) {
				int downloadTotalCount = whatAlready[1];

				downloadingStateLayout.setVisibility(View.GONE);

				Toast.makeText(
						getActivity(),
						"下载已完成" + downloadTotalCount + "/" + downloadedCount,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(Integer... whatAlready) {
			int whatAlreadyCount = whatAlready[0];
			// After a check, a positive count shows the download prompt with the count in bold. A
			// zero count toasts "nothing new" only for the refresh-started check.
			if (whatAlreadyCount == 1) {
				int downloadTotalCount = whatAlready[1];
				needsRefresh = true;
				if (downloadTotalCount > 0) {
					try {
						if (getActivity() != null) {
							downloadableNumberLayout
									.setVisibility(View.VISIBLE);
							String text = "你有<B>"
									+ downloadTotalCount
									+ "<B>条好友铃声，请点击下载!";
							downloadableNumberView
									.setText(Html.fromHtml(text));
						}
					} catch (Exception e) {
					}
				} else if (whatAlready.length == 3) {
					try {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "暂无新好友录音",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}
			} else if (whatAlreadyCount == 2) {
				// After a download, the list is reloaded. selectBgm(0) then puts backgroundIndex
				// back to 0, because downloadRing overwrote it for each ring.
				if (whatAlready[1].intValue() == 1) {
					RecordFileIndex.loadRecords(getActivity());
					ringAdapter.notifyDataSetChanged();
				}
				recordPanel.selectBgm(0);
			}
			super.onPostExecute(whatAlready);
		}

		private void downloadRing(Map<String, String> map) {
			InputStream is = null;
			OutputStream os = null;
			String ringPath = null;
			boolean written = false;
			try {
				URL url = new URL(map.get("rpath"));
				URLConnection connection = url.openConnection();
				is = new BufferedInputStream(
						connection.getInputStream());
				File file = getRecordDir(getActivity());
				int nextId = file.list().length;

				// The static backgroundIndex is set before getFriendRingPath because that method
				// builds the new file name from it. An empty value becomes -1.
				RingRecordFragment.backgroundIndex = Integer.parseInt(map
						.get("backgroundring").equals("") ? "-1" : map
						.get("backgroundring"));

				// The nextId argument is ignored by the create branch, which takes its id from
				// RecordFileIndex.
				ringPath = getFriendRingPath(getActivity(), nextId,
						true);
				os = new FileOutputStream(ringPath);
				byte[] buffer = new byte[1024];

				int length;
				// Copies in 1024-byte chunks until read returns -1.
				while ((length = is.read(buffer, 0, buffer.length)) > -1) {
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				written = true;
				totalCount++;

				// The server is told the ring was downloaded only after the file has been written.
				// If this request fails, the file is kept and still counted.
				HttpClient client1 = new DefaultHttpClient();
				client1.getParams().setParameter("http.protocol.version",
						HttpVersion.HTTP_1_1);
				HttpPost httppost = new HttpPost(
						"http://radio.example/member/operate.jsp?operate=isDownLoadRing&rid="
								+ map.get("rid"));
				client1.execute(httppost);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure before the copy finished deletes the partial file.
				if (!written && ringPath != null) {
					new File(ringPath).delete();
				}
			} finally {
				CommonUtils.closeQuietly(is);
				CommonUtils.closeQuietly(os);
			}
		}

		private int fetchRingList(String url) {
			int count = 0;
			HttpClient httpClient = null;
			HttpEntity entity;
			try {
				// The user's openId is appended to the given prefix.
				String mUrl = url + AppConfig.openId;
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.protocol.version",
						HttpVersion.HTTP_1_1);
				HttpPost request = new HttpPost(mUrl);
				entity = httpClient.execute(request).getEntity();
				if (entity != null) {
					String json = EntityUtils.toString(entity, "utf-8");
					JSONArray jArray = new JSONArray(json);
					count = jArray.length();
					ringList = new ArrayList<Map<String, String>>();

					// Each array element becomes a map with the string fields rid, rpath, time and
					// backgroundring. A new list replaces any earlier ringList.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject object = jArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("rid", object.getString("rid"));
						map.put("rpath", object.getString("rpath"));
						map.put("time", object.getString("time"));
						map.put("backgroundring",
								object.getString("backgroundring"));
						ringList.add(map);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				return count;
			}
			// On success, the rest of the response is consumed and the connection manager is shut
			// down.
			try {
				if (entity != null) {
					entity.consumeContent();
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}
	}

	private void shareRecord() {
		// Any preview is stopped before the share screen opens. The shared link carries the user's
		// openId.
		if (recordPanel.playing)
			recordPanel.togglePlay();
		String url = "http://radio.example/intro/record.jsp?openid="
				+ AppConfig.openId;
		ShareHelper shareHelper = new ShareHelper();
		shareHelper.shareWeixinLink(RingRecordFragment.this.getActivity(), url,
				"求铃声！求叫醒！猛戳这里帮我录一段铃声叫我起床", "求铃声！求叫醒！猛戳这里帮我录一段铃声叫我起床",
				"我在用“起床20分”,感受不一样的起床体验！", R.drawable.share_logo_fmclock);
	}

	/**
	 * 列表项点击事件，根据是否选中了当前项对图标进行切换
	 * 
	 * @param newSelectedImage
	 * @param index
	 */
	private void setSelectedImage(ImageView newSelectedImage, int index) {
		// Does nothing when the same view and index are already selected. The old icon is
		// unchecked and the new one checked; a null view sets selectedIndex to -1.
		if (newSelectedImage != selectedImage || index != selectedIndex) {
			if (selectedImage != null && selectedImage != newSelectedImage) {
				selectedImage
						.setImageResource(R.drawable.new_content_select_add);
			}

			if (newSelectedImage != null) {
				newSelectedImage
						.setImageResource(R.drawable.new_content_select_checked);
			}

			selectedImage = newSelectedImage;
			selectedIndex = selectedImage == null ? -1 : index;
		}
	}

	/**
	 * 改变列表项点击播放后的图标
	 * 
	 * @param view
	 * @param index
	 */
	private void setSelectedView(View view, int index) {
		// The new position is stored, and the adapter is refreshed so getView redraws the play and
		// stop icons.
		if (view != selectedView || index != playingIndex) {
			selectedView = view;
			playingIndex = selectedView == null ? -1 : index;

			ringAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 列表项播放
	 * 
	 * @param index
	 * @param sendCompletedEvent
	 */
	private void playRing(int index, boolean sendCompletedEvent) {
		File dir = getRecordDir(getActivity());
		// Positions outside the folder's file count are ignored.
		if (index < 0 || index >= dir.list().length) {
			return;
		}

		recordPanel.stopPlayer();
		FMClock clockApp = ((FMClock) getActivity().getApplicationContext());

		// The app-wide pendingAlarmCount is cleared before playback starts.
		clockApp.pendingAlarmCount = 0;

		Intent i = new Intent("com.zenvator.fmclock.action.PLAYER_START");
		i.setPackage("com.zenvator.fmclock");
		ArrayList<String> list = new ArrayList<String>();

		// Falls back to the friend path when the first file is missing.
		File f = new File(getRingPath(getActivity(), index, false));
		if (!f.exists()) {
			f = new File(getFriendRingPath(getActivity(), index, false));
		}

		list.add(Uri.fromFile(f).toString());
		i.putExtra("EXTRA_PLAY_LIST", list);
		i.putExtra("EXTRA_DOWNLOAD_WIFIONLY", false);
		// Position 3 gives the id "RingRecordFragment3", the same form stopPlayback adds when
		// given a position.
		i.putExtra("EXTRA_PLAY_ID", "RingRecordFragment" + index);
		i.putExtra("EXTRA_SHOW_NOTIFICATION", false);
		i.putExtra("ring_or_content", 2);

		Message message = handler.obtainMessage();
		message.obj = i;
		message.what = 4;

		// A "bgm-1" name plays at once. Another "bgm" name first starts the background track
		// through playRecording and sends message 4 after BgmPlayer.shortTimeout. Any other name
		// plays at once; togglePlay removes a message 4 that is still pending.
		if (f.getAbsolutePath().indexOf("bgm-1") > 0) {
			handler.sendMessage(message);
		} else if (f.getAbsolutePath().indexOf("bgm") > 0
				&& f.getAbsolutePath().indexOf("bgm-1") < 0) {
			// 先播放背景音，延迟后再播放录音
			handler.sendMessageDelayed(message, (new BigDecimal(
					BgmPlayer.shortTimeout)).longValue());
			recordPanel.playRecording(f.getAbsolutePath(), sendCompletedEvent);
		} else {
			handler.sendMessage(message);
		}
	}

	@Deprecated
	private void startRecording() {
		// Older mic path used only by the ring_record_mic button. It records with the same
		// settings as beginRecording but without the panel's state flags.
		stopPlayback(-1);

		recorder = new MediaRecorder();

		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			FragmentActivity activity = getActivity();

			File recordDir = getRecordDir(activity);
			recordPanel.ringPath = getRingPath(activity,
					recordDir.list().length, true);

			recorder.setOutputFile(recordPanel.ringPath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.prepare();
			recorder.start();

			progressBar.setProgress(0);
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			Log.e("RingRecordFragment", "start recording failed");
		}
	}

	@Deprecated
	private void stopRecording() {
		// Stops the recorder and then resets the background selection to 0.
		if (recorder != null) {
			handler.sendEmptyMessage(2);
			ringAdapter.notifyDataSetChanged();
			recorder.stop();
			recorder.release();
			recorder = null;
			recordPanel.selectBgm(0);
		}
	}

	private void stopPlayback(int i) {
		// The service is sent ACTION_STOP only while it reports PLAYER or ON_THE_WAY ownership.
		// PLAYER_STOP is always sent, carrying a play id only when i is not -1, and every call in
		// this class passes -1.
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)
				|| PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)) {
			// stop player.
			Intent ci = new Intent(PlayerService2.ACTION_STOP);
			ci.setPackage("com.zenvator.fmclock");
			getActivity().startService(ci);
		}

		Intent ci = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
		ci.setPackage("com.zenvator.fmclock");
		if (i != -1) {
			ci.putExtra("EXTRA_PLAY_ID", "RingRecordFragment" + i);
		}

		getActivity().startService(ci);
		recordPanel.stopPlayer();

		currentPlayIndex = -1;
	}

	class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Exceptions are caught so that a failure while stopping does not escape the telephony
			// callback.
			try {
				switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (recordPanel.playing) {
						recordPanel.togglePlay();
					}
					if (recordPanel.recording) {
						recordPanel.finishRecording();
					}

					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (recordPanel.playing) {
						recordPanel.togglePlay();
					}
					if (recordPanel.recording) {
						recordPanel.finishRecording();
					}

					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
