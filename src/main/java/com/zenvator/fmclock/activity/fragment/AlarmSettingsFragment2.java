/*
 * Lets the user create or edit one alarm through a 24-hour time picker, weekday toggles, a lie-in
 * duration slider, a content choice kept in the select view's tag and a slide-up ringtone panel.
 * onCreateView binds the views, loads EXTRA_ALARM or new-alarm defaults into the form, then builds
 * the ringtone panel from the ring index that loading set. The OK and share buttons run one save
 * sequence: build an AlarmItem from the form, add or update it, link stream content, store an
 * AlarmRecord and send analytics events. In share mode the saved alarm then goes to a buddy share
 * activity or to WeChat, and the flow controller's step decides what back presses and activity
 * results do.
 */
package com.zenvator.fmclock.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenvator.fmclock.AppLogger;
import com.zenvator.fmclock.EventIds;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerConfig;
import com.zenvator.fmclock.activity.AlarmSettingActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.activity.fragment.flow.AlarmFormState;
import com.zenvator.fmclock.activity.fragment.flow.RingFlowController;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.alarm.AlarmManagerHelper;
import com.zenvator.fmclock.common_data_process.format.AlarmFormatter;
import com.zenvator.fmclock.common_data_process.format.model.AlarmDetails;
import com.zenvator.fmclock.common_data_process.format.registry.FormatterRegistry;
import com.zenvator.fmclock.common_data_process.request.AlarmCacheCleaner;
import com.zenvator.fmclock.common_data_process.request.PlayRequestSender;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneData;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneDataProvider;
import com.zenvator.fmclock.common_data_process.share.ShareBuilder;
import com.zenvator.fmclock.content.ContentItem;
import com.zenvator.fmclock.content.ContentQuery;
import com.zenvator.fmclock.db.alarmcontent.ContentRecord;
import com.zenvator.fmclock.db.alarmcontent.ContentRecordDao;
import com.zenvator.fmclock.db.alarmrecord.AlarmRecord;
import com.zenvator.fmclock.db.alarmrecord.AlarmRecordDao;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.service.ContentLookup;
import com.zenvator.fmclock.util.ConfigParser;
import com.zenvator.fmclock.util.DateFormatter;
import com.zenvator.fmclock.util.DimenUtil;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfo;
import com.zenvator.fmclock.util.UserInfoStore;
import com.zenvator.fmclock.util.ViewHelper;
import com.zenvator.fmclock.util.audio.AudioPlayer;
import com.zenvator.fmclock.util.audio.RingtoneCacheUtil;
import com.zenvator.fmclock.widget.AlarmSetting54ScrollView;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.GalleryView;
import com.zenvator.fmclock.widget.ringtonselect.FaceGridView;
import com.zenvator.fmclock.widget.ringtonselect.RingtoneSelectAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 闹钟设置界面：新建或修改闹钟，选择铃声，并可发起分享闹钟流程
 */
@SuppressLint("NewApi")
public class AlarmSettingsFragment2 extends AlarmSettingsFragment implements OnClickListener,
		ShareBuilder.ShareCallback {

	/**
	 * Shared across instances; the edit option's click dismisses it and sets it to null without a
	 * check, so that option needs a popup that is already showing.
	 */
	public static PopupWindow selectVoicePopup;

	/**
	 * Set in onCreateView and cleared in onDestroy only while it still points at this instance, so
	 * a newer fragment's reference survives an older one's teardown.
	 */
	public static AlarmSettingsFragment2 currentInstance;

	public static ViewHelper viewHelper;

	/**
	 * Created in initRingtoneSelector; scrollToSelected and collectRingSettings read it, so they
	 * depend on that setup having run first.
	 */
	RingtoneData ringtoneData = null;

	/**
	 * 重复周期的文字提示
	 */
	public TextView periodToast;

	/**
	 * 为真时，下次生成参数会携带根据当前表单重建的闹钟
	 */
	private boolean pendingAlarmLoad = false;

	/**
	 * Hidden when the fragment starts in edit-flow mode and again whenever the buddy share
	 * activity returns with request 534.
	 */
	public View mainContainerArea;

	/**
	 * Set by applyContentId when an "M" content id is applied while neither the custom-content
	 * preference nor a stored user name is present; the save handlers then replace the content
	 * with the default id.
	 */
	private boolean customContentLoggedOut = false;

	/**
	 * Read from ADD_MULTI_ALARM before any view setup, because bindViews and initButtons branch on
	 * it: share mode shows the share bar, hides and disables OK, relabels cancel as close, and
	 * lets a newly saved alarm start a share flow.
	 */
	public boolean addMultiAlarm = false;

	/**
	 * From CREATE_MULTI_ALARM_TYPE: 1 hides the main container and starts the edit flow, 2 starts
	 * the add flow, and any other value starts neither.
	 */
	public int createMultiAlarmType = 0;

	/**
	 * Initial value of savedRingIndex, meaning no ring below 1000 has been loaded; loadAlarm only
	 * replaces it for rings below 1000, and collectRingSettings and openRingRecord test for it.
	 */
	static int defaultRingId = 999;

	/**
	 * Ring value currently picked, -1 meaning none. Ring type 0 uses it as a plain index, type 1
	 * works with values offset by 1000 and type 2 with values offset by 100000, as
	 * updateRingSelection and buildAlarmItem show.
	 */
	int selectedRingIndex = -1;

	/**
	 * Cleared when applyContentId finds the chosen content.
	 */
	private boolean ringStarted = false;

	/**
	 * 当用户保存闹钟时，用以比对用户行为，发送行为事件数据
	 */
	AlarmFormState formState = new AlarmFormState();

	/**
	 * 分享流程要使用的闹钟数据
	 */
	public AlarmItem savedAlarm;

	public ArrayList<Buddy> shareBuddies = new ArrayList<Buddy>();

	/**
	 * Static, so the share string built when a new alarm is saved in share mode stays readable
	 * after this instance is gone; shareAlarmUuid below is the alarm id embedded in it.
	 */
	public static String shareAlarmString = "";

	public static String shareAlarmUuid = "";

	/**
	 * Id of the loaded alarm, -1 for a new one; openPlayContent passes it to the content picker.
	 */
	public int alarmId = -1;

	/**
	 * 开始播放时间
	 */
	public long playStartTime = -1L;

	/**
	 * Lets a back press at flow step 1 return to the alarm list; onShareResult clears it after the
	 * first successful WeChat share.
	 */
	public boolean autoExitEnabled = true;

	/**
	 * Set by the cancel buttons in share mode; handleBackPress then lets the back press through
	 * without touching the flow step.
	 */
	private boolean finishing = false;

	/**
	 * When non-null, buildAlarmItem uses it as the alarm name instead of the name field, and
	 * buildShareString writes it Base64-encoded as clock_remark. Reset to null in every
	 * onCreateView.
	 */
	public String clockRemark = null;

	/**
	 * Ring kept for ring type 0; starts at the defaultRingId sentinel, and buildAlarmItem turns -1
	 * into 0.
	 */
	int savedRingIndex = defaultRingId;

	/**
	 * Analytics key chosen by the WeChat buttons; the circle button sets it before falling
	 * through, and the friend key is used only while it is still null.
	 */
	private String wxEventKey = null;

	View rootView;

	/**
	 * Ringtone category shown in the panel and used to build the ring value; updateRingSelection
	 * and collectRingSettings derive it from selectedRingIndex and tab clicks set it directly.
	 * Types 0, 1 and 2 have their own index rules, other types are looked up in the ringtone
	 * table.
	 */
	int ringType = 0;

	/**
	 * The three actions below are the ones ringtoneStatusReceiver listens for while the fragment
	 * is resumed.
	 */
	public static String ringtoneAllSuccessAction = "com.zenvator.fmclock.alarmsettingfragmnt.RINGTON_STATU_RECEIVER.all_success";

	public static String ringtoneSuccessAction = "com.zenvator.fmclock.alarmsettingfragmnt.RINGTON_STATU_RECEIVER.success";

	public static String ringtoneFailedAction = "com.zenvator.fmclock.alarmsettingfragmnt.RINGTON_STATU_RECEIVER.failed";

	/**
	 * 播放被停止后，停止本界面的铃声试听
	 * */
	private StopPlayerReciver stopPlayerReceiver;


	@Override
	protected int getLayoutResId() {
		return R.layout.alarm_settings;
	}

	/**
	 * Stops the preview when a broadcast's "bid" extra matches the token that
	 * startBgmPlayer(String, boolean) stored, so broadcasts about other playback are ignored.
	 * Registered in onStart and unregistered in onStop.
	 */
	public class StopPlayerReciver extends BroadcastReceiver {

		/**
		 * 128 while no auto-stopping preview is waiting; startBgmPlayer replaces it with the
		 * current time in milliseconds.
		 */
		public long expectedBid = 128L;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as -1, which can only match if the token itself is -1.
			long bid = intent.getLongExtra("bid", -1);
			if (bid == expectedBid) {
				// Reset first so a repeated broadcast carrying the same bid does nothing.
				expectedBid = 128L;
				stopPlayback();
				// Drops a start intent still queued as message 4 by the delayed branch of
				// startBgmPlayer, so the service is not started after the stop.
				uiHandler.removeMessages(4);
			}
		}
	}



	/**
	 * Decides whether the next createArguments call returns the alarm rebuilt from the form; save
	 * handlers set it true for new alarms and false for edits.
	 */
	private void setPendingAlarm(boolean pending) {
		pendingAlarmLoad = pending;
	}

	@Override
	protected Bundle createArguments() {
		// Rebuilds from the original EXTRA_ALARM so an edit keeps its id, createTime and locked
		// flag while every other field comes from the form; for a new alarm the original is null
		// and the rebuilt one gets a fresh createTime.
		if (pendingAlarmLoad) {
			AlarmItem alarm = getArguments().getParcelable("EXTRA_ALARM");
			AlarmItem updatedAlarm = buildAlarmItem(alarm);
			Bundle args = new Bundle();
			if (updatedAlarm != null) {
				args.putParcelable("EXTRA_ALARM", updatedAlarm);
			}

			// reset
			pendingAlarmLoad = false;
			// The flag was cleared just above, so only the first call after a save carries an
			// alarm; later calls take the else branch and return a bundle whose EXTRA_ALARM is
			// null.
			return args;
		} else {
			Bundle args = new Bundle();
			args.putParcelable("EXTRA_ALARM", null);
			return args;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		addMultiAlarm = getArguments().getBoolean("ADD_MULTI_ALARM", false);
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		currentInstance = this;
		clockRemark = null;
		// 初始化表单控件状态
		formState.init(this, rootView);
		((AlarmSettingActivity) getActivity()).setAlarmSettingsFragment(this);

		createMultiAlarmType = getArguments().getInt("CREATE_MULTI_ALARM_TYPE", 0);

		// Created before the views are bound because button handlers and onActivityResult drive
		// it; setStep below reapplies its current step once the ringtone panel exists.
		flowController = new RingFlowController(this);

		// Order matters: bindViews finds the controls, initButtons wires them and loads the alarm
		// (setting selectedRingIndex), and initRingtoneSelector then derives the ring type and
		// selected name from that index.
		bindViews(rootView);
		initButtons(rootView);

		initRingtoneSelector(rootView);

		flowController.setStep(flowController.state.step);

		mainContainerArea = rootView.findViewById(R.id.alarm_settings_main_container_area);
		// In edit-flow mode the settings area stays hidden while the flow starts at step 2 and
		// advances at once.
		if (createMultiAlarmType == 1) {
			mainContainerArea.setVisibility(View.GONE);
			startEditFlow();

		} else if (createMultiAlarmType == 2) {
			startAddFlow();
		}

		return rootView;
	}

	/**
	 * Stops a running preview and clears the adapter's playing mark, then unregisters the status
	 * receiver that onResume registered; the two must stay paired because Android throws when a
	 * receiver that is not registered is unregistered.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null && isRingPlaying) {
			if (ringtoneAdapter != null) {
				ringtoneAdapter.setPlaying(null);
				ringtoneAdapter.notifyDataSetChanged();
			}
			stopPlayback();
		}
		unregisterRingReceiver();
	}



	/**
	 * Starts a ringtone data load, then registers for the download status broadcasts that onPause
	 * unregisters.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 初始化数据
		RingtoneDataProvider.getInstance(getActivity(), 0).load();
		registerRingReceiver();

	}


	/**
	 * Request codes: 1 is the content picker from openPlayContent, 2 reloads the form state, 532
	 * and 533 feed the flow controller, 534 is the buddy share activity started on save, and 538
	 * is the WeChat completion screen opened by onShareResult.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			// 选择内容后返回
			if (resultCode == Activity.RESULT_OK) {
				// The data intent is read only on RESULT_OK; the chosen id goes through
				// applyContentId so the tag and form state change together.
				String contentId = data.getStringExtra(PlayContentActivity53.EXTRA_CONTENT_ID);
				playStartTime = data.getLongExtra(PlayContentActivity53.EXTRA_PLAY_START_TIME, -1);
				applyContentId(contentId);

			}
			break;
		}
		case 2: {
			formState.reload();
			break;
		}
		case 532:
			// After 532, a missing USERID leaves the flow (step -1); otherwise the flow moves to
			// its next step.
			if(null==UserInfoStore.load(getActivity()).get("USERID")){
				flowController.state.step =-1;
			}else{
				flowController.proceed();
			}
			break;
		case 533:
			try {
				// 处理返回的好友列表
				ArrayList<Buddy> friendsAdded = data.getParcelableArrayListExtra("buddies");

				// A null data intent throws NullPointerException here, which the catch turns into
				// leaving the flow; with buddies returned, the flow restarts at step 0.
				friendsAdded = data.getParcelableArrayListExtra("buddies");
				flowController.setBuddies(friendsAdded);
				flowController.setStep(0);
				break;
			} catch (NullPointerException e) {
				// 没有返回数据
				flowController.setStep(-1);
				break;
			}

		case 534:
			// The main area is hidden and the activity notified whatever the result. RESULT_OK
			// leaves the flow and, since handleBackPress returns true at step -1, reports the
			// alarm as saved; other non-cancel codes exit settings; RESULT_CANCELED does nothing
			// more.
			mainContainerArea.setVisibility(View.GONE);
			((AlarmSettingActivity) getActivity()).onShareFlowReturned();

			if (resultCode == Activity.RESULT_OK) {

				flowController.state.step = -1;
				DateFormatter.hideKeyboard(getActivity(), getView());
				if (handleBackPress()) {
					((AlarmSettingActivity) getActivity()).onAlarmSaved();
				}
			} else if (resultCode != Activity.RESULT_CANCELED && requestCode == 534) {
				flowController.state.step = -1;
				exitSettings();
			}
			break;

		case 538:
			// The WeChat completion screen ends like a successful share flow, without checking the
			// result code.
			flowController.state.step = -1;
			DateFormatter.hideKeyboard(getActivity(), getView());
			if (handleBackPress()) {
				((AlarmSettingActivity) getActivity()).onAlarmSaved();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Releases the flow controller, clears the static instance only if it is this one, detaches
	 * from the activity and hides the keyboard; getActivity() must still return the hosting
	 * AlarmSettingActivity here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (flowController != null) flowController.release();
		if (currentInstance == this) {
			currentInstance = null;
		}
		((AlarmSettingActivity) getActivity()).setAlarmSettingsFragment((AlarmSettingsFragment) null);
		DateFormatter.hideKeyboard(alarmNameEdit.getContext(), alarmNameEdit);
	}


	private HorizontalScrollView ringTypeScroll;

	LinearLayout ringTypeContainer;

	private View shareNextArea;

	private View shareNextButton;

	private View wxNextButton1;

	private View wxNextButton2;

	public View callFriendArea;

	public View shareWxArea;

	/**
	 * Every use in this class checks it for null first; collectRingSettings sets it back to null.
	 */
	RingtoneSelectAdapter ringtoneAdapter;

	/**
	 * One tab per ringtone category, each tagged (position_tag) with its category type rather than
	 * its index.
	 */
	private TextView[] ringTypeTabs;

	private GridView ringtoneGrid;

	/**
	 * Slide-out-bottom hides the panel and blur view when it ends; both slide-in animations keep
	 * their end position, and slide-in-bottom scrolls to the selected ring when it finishes.
	 */
	private Animation slideOutBottomAnim;

	private Animation slideOutTopAnim;

	private Animation slideInBottomAnim;

	private Animation slideInTopAnim;

	/**
	 * 铃声选择面板
	 */
	View ringOptView;

	/**
	 * 录音入口区域
	 */
	RelativeLayout recordArea;

	/**
	 * 铃声名称文字
	 */
	TextView ringSelectorText;

	/**
	 * 底部铃声选择栏
	 */
	private RelativeLayout ringSelectArea;

	/**
	 * 收起铃声选择面板的文字
	 */
	TextView hideRingSelectText;

	/**
	 * 铃声列表
	 */
	FaceGridView ringtoneBoard;

	/**
	 * 铃声选择面板背景
	 */
	View blurView;


	/**
	 * Local player for bgm previews; stopBgmPlayer stops it and drops the reference.
	 */
	private AudioPlayer audioPlayer;

	private LinearLayout ringSetsLayout;

	/**
	 * 赖床时长滑条
	 */
	private SeekBar durationSeekBar;

	/**
	 * 赖床时长文字（分钟）
	 */
	TextView durationText;

	/**
	 * 内容选择闪烁箭头
	 */
	private AnimationDrawable blinkingArrow;

	/**
	 * 确定按钮
	 */
	private View okButton;

	/**
	 * 取消按钮
	 */
	private TextView cancelButton;

	/**
	 * 分享页上的取消按钮
	 */
	private View shareCancelButton;

	/**
	 * 标签编辑
	 */
	private EditText alarmNameEdit;

	/**
	 * 内容选择控件，标签中保存选中的内容id
	 */
	private View selectView;

	/**
	 * 时间选择
	 */
	private TimePicker timePicker;

	/**
	 * 重复周期选择
	 */
	public LinearLayout weekdaysLayout;

	/**
	 * 滚动布局容器
	 */
	private AlarmSetting54ScrollView alarmScrollView;

	/**
	 * Carries message 4, whose obj is the player start intent built in startBgmPlayer, and runs
	 * the delayed back press from handleBackPress; hideRingSelect and the stop receiver remove
	 * pending message 4.
	 */
	public Handler uiHandler = new uiHandler(this);

	/**
	 * Set together with wxShareFailed on the first WeChat result with code 200, so later callbacks
	 * neither reopen the completion screen nor delete the shared alarm.
	 */
	boolean wxShareDone = false;

	boolean wxShareFailed = false;


	/**
	 * 绑定控件
	 */
	private void bindViews(View v) {
		// In share mode the share bar is shown and the scroll view gets a 100 dp bottom margin so
		// its content does not end up behind the bar.
		shareNextArea = v.findViewById(R.id.alarm_setting_share_step_6_8_to_next_area);
		alarmScrollView = (AlarmSetting54ScrollView) v.findViewById(R.id.alarm_setting_scroll_view);
		if (addMultiAlarm) {
			shareNextArea.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) alarmScrollView.getLayoutParams();
			layParams.bottomMargin = DimenUtil.dipToPx(getActivity(), 100.0F);
			alarmScrollView.setLayoutParams(layParams);
		} else {
			shareNextArea.setVisibility(View.GONE);
		}

		shareNextButton = v.findViewById(R.id.alarm_setting_share_step_6_8_to_next);

		shareNextButton.setOnClickListener(this);
		wxNextButton1 = v.findViewById(R.id.alarm_setting_share_step_6_8_to_wx_next1);
		wxNextButton1.setOnClickListener(this);
		wxNextButton2 = v.findViewById(R.id.alarm_setting_share_step_6_8_to_wx_next2);
		wxNextButton2.setOnClickListener(this);

		callFriendArea = v.findViewById(R.id.alarm_setting_share_step_6_8_to_next_call_friend_area);
		shareWxArea = v.findViewById(R.id.alarm_setting_share_step_6_8_to_next_wx_area);

		GalleryView topGallery = (GalleryView) v.findViewById(R.id.horitzonal_scroll_show_top_gallery);
		TextView topIndexPointer = (TextView) v.findViewById(R.id.horitzonal_scroll_show_index_pointer);

		okButton = v.findViewById(R.id.alarm_settings_title_ok);

		cancelButton = (TextView) v.findViewById(R.id.alarm_settings_title_cancel);

		// Share mode labels the cancel button as close.
		if (addMultiAlarm) {
			cancelButton.setText(R.string.btn_close);
		} else {
			cancelButton.setText(R.string.btn_cancel);
		}

		shareCancelButton = v.findViewById(R.id.alarm_settings_title_share_cancel);

		alarmNameEdit = (EditText) v.findViewById(R.id.alarm_settings_title_name);



		selectView = v.findViewById(R.id.alarm_settings_select);
		timePicker = (TimePicker) v.findViewById(R.id.alarm_settings_time_picker);
		weekdaysLayout = (LinearLayout) v.findViewById(R.id.alarm_settings_period_weekdays);
		ringSetsLayout = (LinearLayout) v.findViewById(R.id.alarm_settings_ring_sets);
		durationSeekBar = (SeekBar) v.findViewById(R.id.alarm_settings_duration_progress);

		durationText = (TextView) v.findViewById(R.id.alarm_settings_duration_time);
		// applyContentId stops this blinking arrow once the chosen content is found.
		blinkingArrow = (AnimationDrawable) this.getResources().getDrawable(
				R.drawable.select_content_arrow_blinking);
		periodToast = (TextView) v.findViewById(R.id.alarm_settings_period_toast);

		RelativeLayout ringSetBase = (RelativeLayout) v.findViewById(R.id.alarm_setting_set_base);
		// The ring settings block gets a fixed height of 221 dp, converted to pixels for the
		// screen density.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ringSetBase.getLayoutParams();
		params.height = DimenUtil.dipToPx(getActivity(), 221.0F);
		ringSetBase.setLayoutParams(params);
	}

	/**
	 * 初始化按钮事件操作
	 */
	private void initButtons(View src) {
		// Share mode shows both cancel buttons and hides and disables OK, so saving there goes
		// only through the share buttons; otherwise only OK and cancel are active.
		OnClickListener onClickListener = this;
		Context ctx = src.getContext();
		okButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		shareCancelButton.setOnClickListener(onClickListener);
		if (addMultiAlarm) {
			shareCancelButton.setVisibility(View.VISIBLE);
			shareCancelButton.setClickable(true);
			shareCancelButton.setEnabled(true);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setClickable(true);
			cancelButton.setEnabled(true);

			okButton.setVisibility(View.INVISIBLE);
			okButton.setClickable(false);
			okButton.setEnabled(false);
		} else {
			shareCancelButton.setVisibility(View.INVISIBLE);
			shareCancelButton.setClickable(false);
			shareCancelButton.setEnabled(false);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setClickable(true);
			cancelButton.setEnabled(true);
			okButton.setVisibility(View.VISIBLE);
			okButton.setClickable(true);
			okButton.setEnabled(true);
		}
		timePicker.setIs24HourView(true);

		selectView.setOnClickListener(onClickListener);

		//周期选项选中变化事件
		final OnClickListener dayClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A day's selected state is the only place the repeat choice lives until
				// buildAlarmItem or collectBaseFields reads it back as a bit mask.
				v.setSelected(!v.isSelected());
				updateRepeatText();
			}
		};

		// Child i stands for bit 1 << i; loadAlarm, updateRepeatText, buildAlarmItem and
		// collectBaseFields all rely on this child order.
		for (int i = 0, size = weekdaysLayout.getChildCount(); i < size; i++) {
			weekdaysLayout.getChildAt(i).setOnClickListener(dayClickListener);
		}

		// With max 100 the listener below maps the slider to 5 to 20 minutes.
		durationSeekBar.setMax(100);
		durationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 进度 0~max 对应 5~20 分钟
				int min = 5 + progress * 15 / seekBar.getMax();
				// Integer division truncates: progress 50 gives 5 + 750 / 100 = 12 minutes,
				// progress 100 gives 20.
				durationText.setText(min + "");
			}
		});



		// Null for a new alarm, in which case loadAlarm fills in defaults.
		final AlarmItem alarm = getArguments().getParcelable("EXTRA_ALARM");

		loadAlarm(ctx, alarm);
	}

	/**
	 * 闹钟非空时加载闹钟数据到表单，否则填入新建闹钟的默认值
	 */
	private void loadAlarm(Context ctx, AlarmItem alarm) {
		// The form state receives the alarm even when it is null; the new-alarm branch below then
		// marks it as creating.
		formState.setAlarm(alarm);
		if (alarm != null) {
			alarmId = alarm.id;
			// Reset to now in both branches; openPlayContent later passes it to the content
			// picker.
			playStartTime = System.currentTimeMillis();
			// Only hour and minute of the stored time reach the picker; the date part is dropped.
			Calendar alarmCal = Calendar.getInstance();
			alarmCal.setTimeInMillis(alarm.time);
			int hour = alarmCal.get(Calendar.HOUR_OF_DAY);
			int min = alarmCal.get(Calendar.MINUTE);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(min);
			int i = 0;
			// Bits 1, 2, 4 up to 64 map to children 0 to 6; for example repeat 96 (32 + 64)
			// selects children 5 and 6. Selection is only switched on here, never off.
			for (int weekdayBit = 1; weekdayBit <= 64; weekdayBit <<= 1) {
				if ((alarm.repeat & weekdayBit) != 0) {
					weekdaysLayout.getChildAt(i).setSelected(true);
				}
				i++;
			}

			updateRepeatText();

			// Rings of 1000 and above leave savedRingIndex at the defaultRingId sentinel.
			selectedRingIndex = alarm.ring;
			if (selectedRingIndex < 1000) {
				savedRingIndex = alarm.ring;
			}

			// Minutes map back to progress as max × (minutes − 5) / 15. For 10 minutes that is 33,
			// which the listener would show as 9 because of truncation, so the exact minutes are
			// written to the text afterwards. Durations under 5 minutes give a negative progress,
			// which SeekBar clamps to 0.
			int durationMins = (int) (alarm.duration / 60000L);

			int max = durationSeekBar.getMax();
			int index = durationMins - 5;
			int progress = 0;
			progress = max * index / 15;
			durationSeekBar.setProgress(progress);
			// 刷新赖床时间
			durationText.setText("" + durationMins);

			applyContentId(alarm.contentId);

			// 设置该闹钟赖床时长不可修改
			if (formState.readOnly) {
				// Read-only alarms get a disabled slider whose touch listener consumes every
				// event.
				durationSeekBar.setEnabled(false);
				durationSeekBar.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			return;
		}
		// New-alarm defaults: 07:30, first ring-set child selected, full slider (max × 15 / 15 =
		// 100, shown as 20 minutes) and the default content id.
		playStartTime = System.currentTimeMillis();
		formState.setCreating(true);
		timePicker.setCurrentHour(7);
		timePicker.setCurrentMinute(30);
		ringSetsLayout.getChildAt(0).setSelected(true);

		int max = durationSeekBar.getMax();
		int progress = max * 15 / 15;
		durationSeekBar.setProgress(progress);

		durationText.setText(20 + "");

		applyContentId("0302");
	}

	/**
	 * 刷新重复周期的文字提示
	 */
	@Override
	public void updateRepeatText() {
		// Sums 2^i for each selected child to get the mask buildAlarmItem builds: 0 shows "rings
		// once", 31 (first five children) "weekdays only", 96 (last two) "weekends only", 127
		// "every day", and any other mask hides the hint.
		int repeatDays = 0;
		for (int i = 0; i < weekdaysLayout.getChildCount(); i++) {
			if (weekdaysLayout.getChildAt(i).isSelected()) {
				repeatDays += new BigDecimal(Math.pow(2, i)).intValue();
			}
		}
		switch (repeatDays) {
		case 0:
			periodToast.setVisibility(View.VISIBLE);
			periodToast.setText("仅响一次");
			break;
		case 31:
			periodToast.setVisibility(View.VISIBLE);
			periodToast.setText("仅工作日");
			break;
		case 96:
			periodToast.setVisibility(View.VISIBLE);
			periodToast.setText("仅周末");
			break;
		case 127:
			periodToast.setVisibility(View.VISIBLE);
			periodToast.setText("每天");
			break;
		default:
			periodToast.setVisibility(View.INVISIBLE);
			periodToast.setText("");
			break;
		}
	}

	/**
	 * 保存选中的内容id
	 */
	@SuppressLint("NewApi")
	private void applyContentId(String contentId) {
		//保存选中的内容id号到标签中
		selectView.setTag(R.id.content_tag, contentId);
		// The tag written above is what buildAlarmItem reads as contentId. "M" ids are looked up
		// directly, stream ids trigger a play request, all others are queried, and an empty query
		// result clears the tag again so the save handlers fall back to the default content.
		formState.setContentId(contentId);
		// When detached, only the tag and form state are updated.
		if (contentId != null && getActivity() != null) {
			if (contentId.startsWith("M")) {
				ContentItem item = ContentLookup.find(contentId, getActivity());
				boolean custom = getActivity().getSharedPreferences("custom_play_content", 0).getBoolean("custom_play_content", false);
				String userName = getActivity().getSharedPreferences(UserInfo.PREFS_NAME, 0).getString("USERNAME", null);
				// Custom content with neither the preference flag nor a user name is marked as
				// logged out, and its title is replaced by the logout text.
				if (!custom && userName == null) {
					customContentLoggedOut = true;
					if (item != null) {
						item.title = getString(R.string.custom_content_logout);
					}
				}
				if (item == null) {

				} else {
					// 闪烁箭头结束
					blinkingArrow.stop();
					ringStarted = false;
					if (Build.VERSION.SDK_INT > 10) {
					}
				}
			} else if (contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
				customContentLoggedOut = false;
				// Stream content sends a play request of type 5 for this id.
				PlayRequestSender.send(getActivity(), 5, contentId);
			} else {
				customContentLoggedOut = false;
				List<ContentItem> contentItems = ContentQuery.query(getActivity(), contentId, null, 0, 0);
				if (contentItems.size() > 0) {
					ContentItem item = contentItems.get(0);
					// 闪烁箭头结束
					blinkingArrow.stop();
					ringStarted = false;
					if (Build.VERSION.SDK_INT > 10) {
					}
				} else {
					selectView.setTag(R.id.content_tag, null);
				}
			}
		} else {
			customContentLoggedOut = false;
		}
	}

	/**
	 * 响应点击事件，区分来自闹钟设置界面还是分享界面的点击事件
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Stays null unless a record is created or updated, in which case reportChanges also
		// compares configs.
		AlarmRecord alarmRecord = null;
		switch (v.getId()) {
		case R.id.select_vioce_shard_tv:
			flowController.proceed();
			break;
		case R.id.select_vioce_edit_tv:
			// The popup must already be showing, since it is dismissed without a null check.
			selectVoicePopup.dismiss();
			selectVoicePopup = null;
			exitSettings();
			break;
		case R.id.alarm_setting_share_step_6_8_to_next: {
			// Each save path checks in order: the form can be saved, the network is up (this path
			// only), then the content fallback below.
			if (!formState.canSave()) {
				Toast.makeText(getActivity(), R.string.alarm_setting_cannot_save_alarm_reason, Toast.LENGTH_SHORT).show();
				return;
			}
			if (NetworkType.getType(this.getActivity()) == NetworkType.NONE) {
				Toast.makeText(this.getActivity(), R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
				return;
			}
			boolean custom = getActivity().getSharedPreferences("custom_play_content", 0).getBoolean("custom_play_content", false);

			String userName = getActivity().getSharedPreferences(UserInfo.PREFS_NAME, 0).getString("USERNAME", null);

			// Falls back to the default content when none is chosen, or when logged-out custom
			// content is still selected and there is neither the custom flag nor a user name.
			if (selectView.getTag(R.id.content_tag) == null || (!custom && customContentLoggedOut && userName == null)) {
				String contentId = "0302";
				applyContentId(contentId);
			}

			AlarmItem alarm = getArguments().getParcelable("EXTRA_ALARM");
			AlarmItem updatedAlarm = buildAlarmItem(alarm);
			boolean isNew = false;
			if (alarm != null) {// 修改闹钟保存
				// Locked alarms are not written back, but the steps after this block still run for
				// them.
				if (!updatedAlarm.locked) {
					AlarmManagerHelper.updateAlarm(v.getContext(), updatedAlarm);
					// 保存闹钟与内容流的对应关系
					if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
						// Records which alarm plays this stream content.
						ContentRecord record = new ContentRecord();
						record.alarmId = updatedAlarm.id;
						record.contentId = updatedAlarm.contentId;
						ContentRecordDao.save(getActivity(), record);
					}
				}
			} else { // 新增闹钟保存
				AlarmManagerHelper.addAlarm(v.getContext(), updatedAlarm);

				// 保存闹钟与内容流的对应关系
				if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
					// A newly added alarm is found again by createTime, the value buildAlarmItem
					// set that ties the stored row to updatedAlarm here.
					AlarmItem aItem = AlarmManagerHelper.getByCreateTime(getActivity(), updatedAlarm.createTime);
					ContentRecord record = new ContentRecord();
					record.alarmId = aItem.id;
					record.contentId = aItem.contentId;
					ContentRecordDao.save(getActivity(), record);
				}
				isNew = true;
			}
			// For stream content the first matching stream row is marked read through an update
			// object holding only read = 1; temporary streams are cleared after every save.
			OneMinutePlayStreamDao oneMinutePlayStreamDao = new OneMinutePlayStreamDao();
			if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
				List<OneMinutePlayStream> oneMinutePlayStreamList = oneMinutePlayStreamDao
						.queryById(getActivity(), updatedAlarm.contentId);
				OneMinutePlayStream stream = oneMinutePlayStreamList.get(0);
				stream.read = 1L;
				OneMinutePlayStream _stream = new OneMinutePlayStream();
				_stream.read = 1L;
				oneMinutePlayStreamDao.update(_stream, getActivity(), stream.id);
			}
			oneMinutePlayStreamDao.clearTemporary(getActivity());

			if (isNew) {
				// Makes the next createArguments return the rebuilt alarm; the record is linked to
				// the id found through createTime, and that alarm is kept as savedAlarm for
				// sharing.
				setPendingAlarm(true);
				alarmRecord = formState.buildRecord();
				AlarmItem newAlarm = AlarmManagerHelper.getByCreateTime(getActivity(), updatedAlarm.createTime);
				alarmRecord.alarmId = newAlarm.id;
				savedAlarm = newAlarm;
				AlarmRecordDao.insert(getActivity(), alarmRecord);

				if (addMultiAlarm) {
					// buildShareString returns "{...},"; substring(1, length − 2) removes the
					// opening brace and the trailing "}," and leaves the bare pairs, so {"a":"1"},
					// becomes "a":"1".
					shareAlarmUuid = UUID.randomUUID().toString();
					shareAlarmString = buildShareString(shareAlarmUuid, savedAlarm, false);
					wxAlarmString = buildShareString(shareAlarmUuid, savedAlarm, true);
					wxAlarmString = wxAlarmString.substring(1, wxAlarmString.length() - 2);

					// The share activity receives the flow's buddies, the saved alarm, both share
					// strings and the UUID; its result comes back as request 534.
					Intent intent = new Intent(getActivity(), BedFriendShareAlarmFlowActiviy.class);
					intent.putExtra("BedFriendShareAlarmFlowActiviy.FLOW_STEP", BedFriendShareAlarmFlowActiviy.FlowStatus.send_alarm);
					intent.putParcelableArrayListExtra("ShareAlarmSend2CallFriendFragment.BUDDY_LIST", flowController.state.buddies);
					intent.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_4_SHARE", savedAlarm);
					intent.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE_4_WX", wxAlarmString);
					intent.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE", shareAlarmString);
					intent.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_UUID_4_SHARE", shareAlarmUuid);
					startActivityForResult(intent, 534);
				}
			}
			// 如果监控数据改变，发送事件
			reportChanges(updatedAlarm, alarmRecord);

			break;
		}

		// The circle button sets its own analytics key and has no break, so it falls through into
		// the friend button's code; both share one path, and the clicked id picks the platform
		// further down.
		case R.id.alarm_setting_share_step_6_8_to_wx_next2:
			// 朋友圈
			wxEventKey = EventIds.WX_SHARE_CIRCLE;
		case R.id.alarm_setting_share_step_6_8_to_wx_next1: {
			// 微信好友
			if (wxEventKey == null) {
				wxEventKey = EventIds.WX_SHARE_FRIEND;
			}
			// WeChat availability is checked before the form is validated.
			if (!ShareBuilder.isWechatAvailable(getActivity())) {
				Toast.makeText(getActivity(), R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (!formState.canSave()) {
					Toast.makeText(getActivity(), R.string.alarm_setting_cannot_save_alarm_reason, Toast.LENGTH_SHORT).show();
					return;
				}

				boolean custom = getActivity().getSharedPreferences("custom_play_content", 0).getBoolean("custom_play_content", false);
				String userName = getActivity().getSharedPreferences(UserInfo.PREFS_NAME, 0).getString("USERNAME", null);

				if (selectView.getTag(R.id.content_tag) == null || (!custom && customContentLoggedOut && userName == null)) {
					String contentId = "0302";
					applyContentId(contentId);
				}

				//alarm 为空则要新建，不为空则要更新
				AlarmItem alarm = getArguments().getParcelable("EXTRA_ALARM");
				AlarmItem updatedAlarm = buildAlarmItem(alarm);

				boolean newAlarmCreate = false;
				if (alarm != null) {

					if (!updatedAlarm.locked) {
						// 修改闹钟保存
						AlarmManagerHelper.updateAlarm(v.getContext(), updatedAlarm);
						// 保存闹钟与内容流的对应关系
						if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
							ContentRecord record = new ContentRecord();
							record.alarmId = updatedAlarm.id;
							record.contentId = updatedAlarm.contentId;
							ContentRecordDao.save(getActivity(), record);
						}
					}
				} else { // 新增闹钟保存
					AlarmManagerHelper.addAlarm(v.getContext(), updatedAlarm);

					// 保存闹钟与内容流的对应关系
					if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
						AlarmItem aItem = AlarmManagerHelper.getByCreateTime(getActivity(), updatedAlarm.createTime);
						ContentRecord record = new ContentRecord();
						record.alarmId = aItem.id;
						record.contentId = aItem.contentId;
						ContentRecordDao.save(getActivity(), record);
					}
					newAlarmCreate = true;
				}

				OneMinutePlayStreamDao oneMinutePlayStreamDao = new OneMinutePlayStreamDao();
				if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
					List<OneMinutePlayStream> oneMinutePlayStreamList = oneMinutePlayStreamDao
							.queryById(getActivity(), updatedAlarm.contentId);
					OneMinutePlayStream stream = oneMinutePlayStreamList.get(0);
					stream.read = 1L;
					OneMinutePlayStream _stream = new OneMinutePlayStream();
					_stream.read = 1L;
					oneMinutePlayStreamDao.update(_stream, getActivity(), stream.id);
				}
				oneMinutePlayStreamDao.clearTemporary(getActivity());

				if (newAlarmCreate) {
					setPendingAlarm(true);
					alarmRecord = formState.buildRecord();

					AlarmItem newAlarm = AlarmManagerHelper.getByCreateTime(getActivity(), updatedAlarm.createTime);
					alarmRecord.alarmId = newAlarm.id;
					savedAlarm = newAlarm;
					AlarmRecordDao.insert(getActivity(), alarmRecord);

					if (addMultiAlarm) {
						shareAlarmUuid = UUID.randomUUID().toString();
						// Only the WeChat form of the share string (Base64 cname) is built on this
						// path.
						wxAlarmString = buildShareString(shareAlarmUuid, savedAlarm, true);
						wxAlarmString = wxAlarmString.substring(1, wxAlarmString.length() - 2);

						StringBuilder md5Builder = new StringBuilder();
						Map<String, String> usInfo = UserInfoStore.load(getActivity());
						String _shareUnserName = null;
						String shareUserName = null;
						// The sender name prefers NICKNAME, escaped by escapeUnicode, then USERID,
						// then the fixed fallback text below.
						if (usInfo.get("NICKNAME") != null) {
							_shareUnserName = AlarmSettingsFragment2.escapeUnicode(usInfo.get("NICKNAME"));
							shareUserName = usInfo.get("NICKNAME");
						} else {
							_shareUnserName = usInfo.get("USERID");
							shareUserName = usInfo.get("USERID");
						}
						// 构建微信分享URL
						md5Builder.append(ServerConfig.SHARE_ALARM_URL);
						// The text is first built as
						// notice_para={"send_userid":"…","openid":"…",<pairs>,"nick_name":"…"}, a
						// JSON-like form that the replacements before shareToWeixin turn into
						// query parameters.
						md5Builder.append("?");
						md5Builder.append("notice_para=");
						md5Builder.append("{" + "\"send_userid\":\"" + (usInfo.get("USERID") == null ? "0" : usInfo.get("USERID")) + "\"");
						md5Builder.append(",\"openid\":\"" + UserInfo.OPEN_ID);
						md5Builder.append("\"");
						md5Builder.append(",");
						md5Builder.append(wxAlarmString);
						md5Builder.append(",");
						md5Builder.append("\"nick_name\":\"");
						if (_shareUnserName == null) {
							_shareUnserName = "好友";
						}
						try {
							// The name is Base64-encoded and then URL-encoded; if UTF-8 is
							// unsupported the raw Base64 text is appended instead.
							md5Builder.append(URLEncoder.encode(new String(Base64.encode(_shareUnserName.getBytes(), Base64.DEFAULT)), "utf-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
							md5Builder.append(new String(Base64.encode(_shareUnserName.getBytes(), Base64.DEFAULT)));
						}
						md5Builder.append("\"}");
						MobclickAgent.onEvent(getActivity(), EventIds.WX_SHARE);

						SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
						if (v.getId() == R.id.alarm_setting_share_step_6_8_to_wx_next2) {
							platform = SHARE_MEDIA.WEIXIN_CIRCLE;
						} else {
							platform = SHARE_MEDIA.WEIXIN;
						}

						// Kept so onShareResult can find and delete this alarm if the share does
						// not succeed.
						flowController.state.shareAlarm = updatedAlarm;

						String contentStr = "接收到这个闹钟您就可以每天与ta同一时间起床了。";
						String title = "吼吼，" + (shareUserName == null ? "我" : shareUserName) + "想邀你一起起床啦！";

						// The replacements turn ":" into = and "," into &, and strip the
						// notice_para={" prefix and the closing "}, so
						// ?notice_para={"send_userid":"7","openid":"x",…} becomes
						// ?send_userid=7&openid=x&…. The message text goes into shareToWeixin's
						// title parameter and the greeting into its _title.
						shareToWeixin(
								md5Builder.toString().replace("\":\"", "=").replace("\",\"", "&")
										.replace("notice_para={\"", "").replace("\"}", ""), contentStr,
								title, R.drawable.share_logo_fmclock, platform);
					}
				}

				// 如果监控数据改变，发送事件
				reportChanges(updatedAlarm, alarmRecord);
			}

			break;
		}

		case R.id.alarm_settings_title_ok: {
			if (!formState.canSave()) {// 检测字段是否可保存
				Toast.makeText(getActivity(), R.string.alarm_setting_cannot_save_alarm_reason, Toast.LENGTH_SHORT).show();
				return;
			}
			boolean custom = getActivity().getSharedPreferences("custom_play_content", 0).getBoolean(
					"custom_play_content", false);
			String userName = getActivity().getSharedPreferences(UserInfo.PREFS_NAME, 0).getString("USERNAME", null);

			if (selectView.getTag(R.id.content_tag) == null || (!custom && customContentLoggedOut && userName == null)) {
				String contentId = "0302";
				applyContentId(contentId);
			}
			AlarmItem alarm = getArguments().getParcelable("EXTRA_ALARM");
			AlarmItem updatedAlarm = buildAlarmItem(alarm);
			boolean isNew = false;
			if (alarm != null) {// 修改闹钟保存
				if (!updatedAlarm.locked) {
					AlarmManagerHelper.updateAlarm(v.getContext(), updatedAlarm);
					// 保存闹钟与内容流的对应关系
					if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
						ContentRecord record = new ContentRecord();
						record.alarmId = updatedAlarm.id;
						record.contentId = updatedAlarm.contentId;
						ContentRecordDao.save(getActivity(), record);
					}
				}
			} else { // 新增闹钟保存
				AlarmManagerHelper.addAlarm(v.getContext(), updatedAlarm);

				// 保存闹钟与内容流的对应关系
				if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
					AlarmItem aItem = AlarmManagerHelper.getByCreateTime(getActivity(), updatedAlarm.createTime);
					ContentRecord record = new ContentRecord();
					record.alarmId = aItem.id;
					record.contentId = aItem.contentId;
					ContentRecordDao.save(getActivity(), record);
				}
				isNew = true;
			}
			OneMinutePlayStreamDao oneMinutePlayStreamDao = new OneMinutePlayStreamDao();
			if (updatedAlarm.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
				List<OneMinutePlayStream> oneMinutePlayStreamList = oneMinutePlayStreamDao
						.queryById(getActivity(), updatedAlarm.contentId);
				OneMinutePlayStream stream = oneMinutePlayStreamList.get(0);
				stream.read = 1L;
				OneMinutePlayStream _stream = new OneMinutePlayStream();
				_stream.read = 1L;
				oneMinutePlayStreamDao.update(_stream, getActivity(), stream.id);
			}
			oneMinutePlayStreamDao.clearTemporary(getActivity());

			// New alarms stay on screen with pending set; edits clear pending and exit at once,
			// and only unlocked edits update their AlarmRecord.
			if (isNew) {
				setPendingAlarm(true);
				alarmRecord = formState.buildRecord();
				AlarmItem newAlarm = AlarmManagerHelper.getByCreateTime(getActivity(), updatedAlarm.createTime);
				alarmRecord.alarmId = newAlarm.id;
				savedAlarm = newAlarm;
				AlarmRecordDao.insert(getActivity(), alarmRecord);
				MobclickAgent.onEvent(getActivity(), EventIds.ALARM_ADDED);
			} else {
				MobclickAgent.onEvent(getActivity(), EventIds.ALARM_MODIFIED);
				if (updatedAlarm.locked) {
					setPendingAlarm(false);
					exitSettings();
					alarmRecord = null;
				} else {
					setPendingAlarm(false);
					alarmRecord = formState.buildRecord();
					alarmRecord.alarmId = updatedAlarm.id;
					AlarmRecordDao.update(getActivity(), alarmRecord);
					exitSettings();
				}
			}

			// 如果监控数据改变，发送事件
			reportChanges(updatedAlarm, alarmRecord);
			// Outside share mode each OK save hides the keyboard and tells the activity the alarm
			// was saved.
			if (!addMultiAlarm) {
				DateFormatter.hideKeyboard(getActivity(), getView());
				((AlarmSettingActivity) getActivity()).onAlarmSaved();
			}
			break;
		}

		case R.id.alarm_settings_title_cancel:
			// In share mode, marks finishing so handleBackPress lets this back press through.
			if (addMultiAlarm) {
				finishing = true;
			}
			new OneMinutePlayStreamDao();

			getActivity().onBackPressed();
			break;
		// Closing from the guide page also drops the pending alarm and exits directly.
		case R.id.alarm_settings_title_share_cancel_on_guild_page:
			if (addMultiAlarm) {
				finishing = true;
			}
			MobclickAgent.onEvent(getActivity(), EventIds.ALARM_SETTING_CLOSED);
			setPendingAlarm(false);
			exitSettings();

			break;
		case R.id.alarm_settings_title_share_cancel:
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * The add flow starts at step 1, where a back press returns to the alarm list while auto exit
	 * is enabled.
	 */
	private void startAddFlow() {
		MobclickAgent.onEvent(getActivity(), EventIds.SHARE_FLOW_ADD_START);
		flowController.setStep(1);
	}

	/**
	 * The edit flow sets step 2 and advances right away.
	 */
	private void startEditFlow() {
		MobclickAgent.onEvent(getActivity(), EventIds.SHARE_FLOW_EDIT_START);
		flowController.setStep(2);
		flowController.proceed();
	}

	/**
	 * 根据表单字段变化，发送行为统计事件
	 */
	private void reportChanges(AlarmItem updatedAlarm, AlarmRecord alarmRecord) {

		// 赖床时长
		if (updatedAlarm.duration != formState.duration) {
			MobclickAgent.onEvent(getActivity(), EventIds.DURATION_CHANGED_USERS);
			MobclickAgent.onEvent(getActivity(), EventIds.DURATION_CHANGED);
		}

		// 重复响铃
		if (updatedAlarm.repeat != formState.repeat) {
			MobclickAgent.onEvent(getActivity(), EventIds.REPEAT_CHANGED_USERS);
		}

		// The duration and repeat events above are sent before this null check, so they also fire
		// for saves without a record, such as locked edits.
		ConfigParser parser = new ConfigParser();
		if (alarmRecord == null) {
			return;
		}
		// Both configs are parsed and their "infos" lists paired by position, so the updated
		// config needs at least as many entries as the current one, in the same order.
		HashMap<String, Object> o1 = new HashMap<String, Object>();
		HashMap<String, Object> o2 = new HashMap<String, Object>();
		Map<String, Object> currentAlarm = parser.parse(formState.config, o1);
		Map<String, Object> modifiedAlarm = parser.parse(alarmRecord.config, o2);
		List<Map<String, Object>> currrentInfos = (List<Map<String, Object>>) currentAlarm.get("infos");
		List<Map<String, Object>> updatedInfos = (List<Map<String, Object>>) modifiedAlarm.get("infos");

		Map<String, Object> current, updated;
		for (int i = 0; i < currrentInfos.size(); i++) {
			current = currrentInfos.get(i);
			updated = updatedInfos.get(i);
			// Types 1, 5 and 6 report a changed id; type 7 reports whenever the updated entry's
			// "on" value is "1", changed or not. Events are sent once per matching entry.
			int type = Integer.parseInt(String.valueOf(current.get("type")));
			switch (type) {
			case 1:
				if (!current.get("id").equals(updated.get("id"))) {
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE1_CHANGED_USERS);
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE1_CHANGED);
				}
				break;
			case 5:
				if (!current.get("id").equals(updated.get("id"))) {
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE5_CHANGED_USERS);
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE5_CHANGED);
				}
				break;
			case 6:
				if (!current.get("id").equals(updated.get("id"))) {
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE5_CHANGED_USERS);
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE5_CHANGED);
				}
				break;
			case 7:
				if (String.valueOf(updated.get("on")).equals("1")) {
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE7_ON_USERS);
					MobclickAgent.onEvent(getActivity(), EventIds.TYPE7_ON);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 将闹钟属性转换为分享参数形式
	 */
	@Override
	public String buildShareString(String clockId, AlarmItem alarm, boolean isVital) {
		// The details are read back by createTime, so the alarm must already be stored.
		AlarmDetails currentDetails = new AlarmFormatter().getDetails(getActivity(), alarm.createTime);
		ConfigParser parser = new ConfigParser();
		HashMap<String, Object> o2 = new HashMap<String, Object>();
		Map<String, Object> currentAlarm = parser.parse(currentDetails.config, o2);
		List<Map<String, Object>> updatedInfos = (List<Map<String, Object>>) currentAlarm.get("infos");

		// The first info of type "7" decides end_ring_level: id "0" or no such info gives "1", id
		// "1" gives "2", anything else "3".
		String moms_id = "0";
		for (int i = 0, size = updatedInfos.size(); i < size; i++) {
			Map<String, Object> temp = updatedInfos.get(i);
			if (temp.get("type").equals("7")) {
				moms_id = temp.get("id").toString();
				break;
			}
		}
		String momId = "0".equals(moms_id) ? "1" : ("1".equals(moms_id) ? "2" : "3");

		currentDetails.shared = true;
		// HH:mm in the default time zone; the date is left out.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String formattedDate = formatter.format(currentDetails.time);

		AlarmFormatter formatter2 = (AlarmFormatter) FormatterRegistry.get("type_1");
		// Local music is shared as the default content with a fixed name; stream content is shared
		// under its underlying content id with a prefix string as name, keeping the stream id if
		// no row is found.
		String cId = currentDetails.contentId;
		String cPara = currentDetails.contentName;
		if (currentDetails.contentId.startsWith("LOCAL_MUSIC_ID_PREFIX_")) {
			cId = "0302";
			cPara = "古典轻乐";
		} else if (currentDetails.contentId.startsWith(OneMinutePlayStream.ID_PREFIX)) {
			OneMinutePlayStreamDao onMinuStream = new OneMinutePlayStreamDao();
			List<OneMinutePlayStream> stream = onMinuStream.queryById(getActivity(),
					currentDetails.contentId);
			if (stream != null && stream.size() != 0) {
				cId = stream.get(0).contentId;
			}
			cPara = getResources().getString(
					R.string.shared_one_minu_play_stream_name_prefix);
		}

		StringBuilder alarmInfo = new StringBuilder();
		alarmInfo.append("{");
		alarmInfo.append("\"start_ring\":\"").append(formatter2.formatStartRing(currentDetails.ring, getActivity())).append("\",");
		alarmInfo.append("\"repeat_cycle\":\"").append(formatter2.formatRepeat(currentDetails.repeat)).append("\",");
		alarmInfo.append("\"time\":\"").append(formattedDate).append("\",");
		alarmInfo.append("\"alarmid\":\"").append(clockId).append("\",");
		alarmInfo.append("\"end_ring_level\":\"").append(momId).append("\",");
		alarmInfo.append("\"cid\":\"").append(cId).append("\",");

		alarmInfo.append("\"clock_remark\":\"");
		// clock_remark is empty without a remark, otherwise the trimmed Base64 of its bytes in the
		// platform default charset.
		try {
			if (clockRemark == null) {
				alarmInfo.append("");
			} else {
				alarmInfo.append(new String(Base64.encode(clockRemark.getBytes(), Base64.DEFAULT)).trim());
			}
		} catch (NullPointerException e) {
			alarmInfo.append("");
		}
		alarmInfo.append("\",");

		alarmInfo.append("\"content_switch\":\"").append(formatter2.formatContentSwitch(currentDetails.config)).append("\",");
		alarmInfo.append("\"playtime\":\"").append((currentDetails.duration / 60000L)).append("\",");

		alarmInfo.append("\"cname\":\"");
		// isVital Base64-encodes cname for the WeChat URL; otherwise the plain trimmed name is
		// written.
		if (isVital) {
			alarmInfo.append(new String(Base64.encode(cPara.getBytes(), Base64.DEFAULT)).trim());
		} else {
			alarmInfo.append(cPara.trim());
		}
		// Ends with "}," rather than "}"; the save paths cut the outer characters before use.
		alarmInfo.append("\"},");
		return alarmInfo.toString();

	}

	/**
	 * 将字符串中 0x00~0xFF 以外的字符转为 \\u 转义形式
	 *
	 * @param s
	 *            字符串
	 * @return 转义后的字符串
	 */
	public static String escapeUnicode(final String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch >= 0x0 && ch <= 0xFF) {
				sb.append(ch);
			} else {
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}

	private void initRingtoneSelector(View rootView) {
		// Ring data and selection come first because they set ringType, then one tab per category,
		// then the name labels and the panel animations.
		RingSelectClickListener ringSelectClickListener = new RingSelectClickListener();

		// 初始化铃声各部分控件
		blurView = rootView.findViewById(R.id.blur_view);
		blurView.setOnClickListener(ringSelectClickListener);
		ringOptView = rootView.findViewById(R.id.ringtone_select_opt_view);
		ringtoneBoard = (FaceGridView) rootView.findViewById(R.id.alarm_setting_rington_board);
		ringtoneBoard.setOnRingClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playPreview((RingtoneData.RingtoneItem) parent.getItemAtPosition(position));
			}
		});
		ringtoneBoard.setPosition(0, 0);

		// init tab and grid
		ringtoneData = new RingtoneData(getActivity());
		// Must run before setItems, since it sets ringType and the selected name.
		updateRingSelection(ringtoneData);
		ringtoneBoard.setItems(ringtoneData.getItems(ringType));
		scrollToSelected(ringtoneBoard.getGridView(), true);

		ringTypeScroll = (HorizontalScrollView) rootView.findViewById(R.id.rington_type_h_scrollview);
		ringTypeContainer = (LinearLayout) rootView.findViewById(R.id.rington_type_h_scrollview_content);

		recordArea = (RelativeLayout) rootView.findViewById(R.id.alarm_setting_rington_board_record);
		recordArea.setOnClickListener(ringSelectClickListener);

		String[] categorys = ringtoneData.getCategoryNames();
		// Each tab is screen width / 3.5 pixels wide, so about three and a half tabs fit on
		// screen; at 1080 px that is 308 px, and five categories need 5 × 308 + 4 one-pixel
		// dividers = 1544 px.
		BigDecimal decimal = new BigDecimal((double) getResources().getDisplayMetrics().widthPixels / (double) 3.5);
		int dividerCount = categorys.length - 1;
		int itemW = decimal.intValue();
		int tabContanierW = itemW * categorys.length + 1 * dividerCount;
		ViewGroup.MarginLayoutParams barLayoutParams = (ViewGroup.MarginLayoutParams) ringTypeContainer.getLayoutParams();
		barLayoutParams.width = tabContanierW;
		ringTypeContainer.setLayoutParams(barLayoutParams);

		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemW, LinearLayout.LayoutParams.MATCH_PARENT);
		// 分隔线
		LinearLayout.LayoutParams interSpanceParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		ringTypeTabs = new TextView[categorys.length];
		for (int i = 0; i < categorys.length; i++) {
			TextView item = new TextView(getActivity());
			item.setLayoutParams(itemLayoutParams);
			item.setText(categorys[i]);
			item.setGravity(Gravity.CENTER);
			item.setTag(R.id.position_tag, ringtoneData.categoryTypes[i]);
			ringTypeTabs[i] = item;
			ringTypeContainer.addView(item);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tab click hides the record entry, switches ringType to the tab's category
					// type, recolors every tab, refills the board and scrolls to the selected
					// ring.
					recordArea.setVisibility(View.GONE);
					int selectedItem = (Integer) v.getTag(R.id.position_tag);
					ringType = selectedItem;
					for (int i = 0; i < ringTypeTabs.length; i++) {
						ringTypeTabs[i].setBackgroundColor(Color.parseColor("#e7e3e7"));
						ringTypeTabs[i].setTextColor(getResources().getColor(R.color.black));
					}
					v.setBackgroundColor(getResources().getColor(R.color.text_pink));
					((TextView) v).setTextColor(getResources().getColor(R.color.white));
					ringtoneBoard.setItems(ringtoneData.getItems(ringType));

					ringtoneGrid = ringtoneBoard.getGridView();
					scrollToSelected(ringtoneGrid, true);
				}
			});
			// 间隔块
			if (i < categorys.length - 1) {
				// A 1 px divider follows every tab except the last.
				View divider = new View(getActivity());
				divider.setLayoutParams(interSpanceParams);
				divider.setBackgroundColor(Color.parseColor("#a7a3a7"));
				ringTypeContainer.addView(divider);
			}
			// The tab matching the initial ringType starts highlighted.
			if ((Integer) item.getTag(R.id.position_tag) == ringType) {
				item.setBackgroundColor(getResources().getColor(R.color.text_pink));
				item.setTextColor(getResources().getColor(R.color.white));
			} else {
				item.setBackgroundColor(Color.parseColor("#e7e3e7"));
				item.setTextColor(getResources().getColor(R.color.black));
			}
		}

		ringSelectArea = (RelativeLayout) rootView.findViewById(R.id.alarm_setting_rington_select_area);
		ringSelectorText = (TextView) rootView.findViewById(R.id.alarm_settings_ring_selector);
		hideRingSelectText = (TextView) rootView.findViewById(R.id.alarm_setting_hide_rington_select_area);
		// selectedName is a static adapter field, filled by updateRingSelection above.
		ringSelectorText.setText(RingtoneSelectAdapter.selectedName);
		hideRingSelectText.setText(RingtoneSelectAdapter.selectedName);
		hideRingSelectText.setOnClickListener(ringSelectClickListener);
		ringSelectorText.setOnClickListener(ringSelectClickListener);
		slideOutBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
		slideOutBottomAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel and blur view are hidden only after the slide-out ends, so the
				// animation stays visible.
				ringOptView.setVisibility(View.GONE);
				blurView.setVisibility(View.GONE);
			}
		});
		slideInBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
		slideInBottomAnim.setFillAfter(true);
		slideInBottomAnim.setFillEnabled(true);
		slideInBottomAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Scrolls once the panel has slid in, when the grid is in place to reach the
				// selected position.
				ringtoneGrid = ringtoneBoard.getGridView();
				scrollToSelected(ringtoneGrid, true);
			}
		});
		slideOutTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
		slideOutTopAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		slideInTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
		slideInTopAnim.setFillAfter(true);
		slideInTopAnim.setFillEnabled(true);
		slideInTopAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * 根据当前铃声索引确定铃声类型，并设置显示的铃声名称
	 */
	private void updateRingSelection(RingtoneData ringtoneData2) {
		// When the index is -1 or getRingType returns -1, the selection falls back to ring 0 of
		// type 0. Type 2 indexes its list at index − 100000 (100003 gives item 3); type 1 walks
		// the items, skips id "10000" and matches RingtoneCacheUtil.getRingId(position) + 1000;
		// other types read the name from the ringtone table. With no type 1 match, selectedName
		// keeps its previous value.
		ringType = ringtoneData2.getRingType(selectedRingIndex, getActivity());
		if (selectedRingIndex != -1 && ringType != -1) {
		} else {
			// 默认铃声类型选中第一个
			savedRingIndex = 0;
			selectedRingIndex = 0;
			ringType = 0;
		}
		if (ringType == 0) {
			RingtoneSelectAdapter.selectedName = ringtoneData2.getItems(ringType)[selectedRingIndex].name;
		} else if (ringType == 2) {
			RingtoneSelectAdapter.selectedName = ringtoneData2.getItems(ringType)[selectedRingIndex - 100000].name;
		} else if (ringType == 1) {
			RingtoneCacheUtil.init(getActivity());
			RingtoneData.RingtoneItem[] ringtoneItems = ringtoneData2.getItems(ringType);
			int position = 0;
			for (int i = 0; i < ringtoneItems.length; i++) {
				RingtoneData.RingtoneItem _item = ringtoneItems[i];
				if (!_item.id.equals("10000")) {
					if (RingtoneCacheUtil.getRingId(position) + 1000 == selectedRingIndex) {
						RingtoneSelectAdapter.selectedName = _item.name;
						return;
					}
					position++;
				}
			}
		} else {
			RingtoneSelectAdapter.selectedName = new RingtoneDao().queryById(getActivity(), selectedRingIndex + "").name;
		}
	}

	/**
	 * 自动滚动到选中的铃声
	 */
	@Override
	protected void scrollToSelected(GridView ringtoneGrid, boolean isSelect) {
		// Does nothing when isSelect is false; otherwise stores the grid and scrolls to the first
		// item whose id string equals selectedRingIndex, staying put if none matches.
		if (!isSelect)
			return;
		this.ringtoneGrid = ringtoneGrid;
		RingtoneData.RingtoneItem[] currAdapterList = ringtoneData.getItems(ringType);
		for (int i = 0; i < currAdapterList.length; i++) {
			RingtoneData.RingtoneItem curr = currAdapterList[i];
			if (curr.id.equals(selectedRingIndex + "")) {
				if (ringtoneGrid != null) {
					ringtoneGrid.smoothScrollToPosition(i);
				}
				break;
			}
		}
	}

	/**
	 * 显示铃声选择框
	 */
	private void showRingSelect() {
		// The flag keeps repeated taps from restarting the animations.
		if (!ringSelectVisible) {
			ringSelectVisible = true;
			blurView.setVisibility(View.VISIBLE);
			ringOptView.setVisibility(View.VISIBLE);
			ringOptView.startAnimation(slideInBottomAnim);
			blurView.startAnimation(slideInTopAnim);
		}
	}

	/**
	 * 隐藏铃声选择框
	 */
	private void hideRingSelect() {
		// Closing the panel also stops any preview.
		if (ringSelectVisible) {
			ringSelectVisible = false;
			stopPlayback();
			ringOptView.startAnimation(slideOutBottomAnim);
			blurView.startAnimation(slideOutTopAnim);
			// Also drops any pending messages 4 and 5 when the panel closes.
			uiHandler.removeMessages(5);
			uiHandler.removeMessages(4);
		}
	}

	/**
	 * Set by playPreview and cleared by stopPlayback; onPause checks it.
	 */
	boolean isRingPlaying = false;

	int pendingState = -1;

	/**
	 * -1 while nothing is previewing.
	 */
	int playingType = -1;

	private boolean ringSelectVisible = false;

	/**
	 * 试听铃声
	 */
	private void playPreview(RingtoneData.RingtoneItem item) {
		// Types other than 1 send the file path to the player service with play id "ring_play_id"
		// and no notification; type 1 plays through startBgmPlayer with the item id plus 1000 as
		// play id. Exceptions, such as a non-numeric type 1 id, are printed and swallowed.
		try {
			if (item.type == 0) {
				if (new File(item.path).exists()) {
					Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
					intent.setPackage("com.zenvator.fmclock");
					ArrayList<String> files = new ArrayList<String>();
					files.add(item.path);
					intent.putExtra("EXTRA_PLAY_LIST", files);
					intent.putExtra("EXTRA_PLAY_ID", "ring_play_id");
					intent.putExtra("EXTRA_SHOW_NOTIFICATION", false);
					getActivity().startService(intent);

					isRingPlaying = true;
					playingType = item.type;
				} else {
					Toast.makeText(getActivity(), "亲，铃声正在下载中", Toast.LENGTH_SHORT).show();
				}
				// In the type 0 and type 2 branches the playing flags are set even when the file
				// is missing, so a later stopPlayback still sends the stop intent.
				isRingPlaying = true;
				playingType = item.type;

			} else if (item.type == 1) {
				startBgmPlayer(item.path, Integer.parseInt(item.id) + 1000, true);
				isRingPlaying = true;
				playingType = item.type;

			} else if (item.type == 2) {

				if (new File(item.path).exists()) {
					Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
					intent.setPackage("com.zenvator.fmclock");
					ArrayList<String> files = new ArrayList<String>();
					files.add(item.path);
					intent.putExtra("EXTRA_PLAY_LIST", files);
					intent.putExtra("EXTRA_PLAY_ID", "ring_play_id");
					intent.putExtra("EXTRA_SHOW_NOTIFICATION", false);
					getActivity().startService(intent);

					isRingPlaying = true;
					playingType = item.type;
				} else {
					Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
				}
				isRingPlaying = true;
				playingType = item.type;

			} else {
				if (new File(item.path).exists()) {
					Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
					intent.setPackage("com.zenvator.fmclock");
					ArrayList<String> files = new ArrayList<String>();
					files.add(item.path);
					intent.putExtra("EXTRA_PLAY_LIST", files);
					intent.putExtra("EXTRA_PLAY_ID", "ring_play_id");
					intent.putExtra("EXTRA_SHOW_NOTIFICATION", false);
					getActivity().startService(intent);
					isRingPlaying = true;
					playingType = item.type;
				} else {
					Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 停止播放铃声
	 */
	@Override
	public void stopPlayback() {
		// Does nothing when detached or when no preview is marked as playing; otherwise stops the
		// local player, sends the stop intent to the player service and clears both flags.
		if (getActivity() == null)
			return;
		if (isRingPlaying) {
			stopBgmPlayer();
			Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
			intent.setPackage("com.zenvator.fmclock");
			getActivity().startService(intent);
			isRingPlaying = false;
			playingType = -1;
		}
	}

	private AlarmItem buildAlarmItem(AlarmItem alarm) {
		// Builds a fresh AlarmItem from the form; only id, createTime and locked are copied from
		// the original.
		AlarmItem updatedAlarm = new AlarmItem();

		long alarmTime = System.currentTimeMillis();
		updatedAlarm.contentId = (String) selectView.getTag(R.id.content_tag);

		// 处理铃声
		if (ringType == 0) {
			// Type 0 uses savedRingIndex (−1 becomes 0) and syncs selectedRingIndex to it; type 1
			// adds 1000 to values below 1000, so 5 becomes 1005 and 1005 stays, and an unset ring
			// becomes 0; other types store the index as it is.
			if (savedRingIndex == -1) {
				savedRingIndex = 0;
			}
			selectedRingIndex = savedRingIndex;
			updatedAlarm.ring = savedRingIndex;
		} else if (ringType == 1) {
			if (selectedRingIndex != -1) {
				if (selectedRingIndex < 1000) {
					updatedAlarm.ring = selectedRingIndex + 1000;
				} else {
					updatedAlarm.ring = selectedRingIndex;
				}
			}else {
				updatedAlarm.ring = 0;
			}

		} else if (ringType == 2) {
			updatedAlarm.ring = selectedRingIndex;
		} else {
			updatedAlarm.ring = selectedRingIndex;
		}
		// 处理时间
		timePicker.clearFocus();
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		// The calendar keeps today's date; only hour and minute come from the picker before
		// nextAlarmTime computes the stored time.
		Calendar alarmCal = Calendar.getInstance();
		alarmCal.set(Calendar.HOUR_OF_DAY, hour);
		alarmCal.set(Calendar.MINUTE, minute);
		updatedAlarm.time = AlarmManagerHelper.nextAlarmTime(alarmCal.getTimeInMillis(), false);
		AppLogger.log(null, "播放时间：" + updatedAlarm.time, AlarmSettingsFragment2.class);
		// 处理赖床时长
		updatedAlarm.duration = 60000L * Integer.parseInt(durationText.getText().toString());
		// 重复
		int bi = 1;
		// The duration above is the minute text times 60000, so "20" gives 1,200,000 ms and
		// durationText must hold digits. Each selected child i ORs in bit 1 << i; children 0 and 6
		// give 65.
		for (int i = 0, size = weekdaysLayout.getChildCount(); i < size; i++, bi <<= 1) {
			if (weekdaysLayout.getChildAt(i).isSelected()) {
				updatedAlarm.repeat |= bi;
			}
		}

		// 处理余下信息
		if (alarm != null) {
			AppLogger.log(null, "脑中信息：" + alarm.toString(), AlarmSettingsFragment2.class);
			updatedAlarm.id = alarm.id;
			updatedAlarm.createTime = alarm.createTime;
			updatedAlarm.locked = alarm.locked;
		} else {
			// 新建
			updatedAlarm.createTime = alarmTime;
		}
		// modifyTime and, for a new alarm, createTime share one timestamp; the save paths later
		// find a new alarm by that createTime.
		updatedAlarm.modifyTime = alarmTime;
		updatedAlarm.enabled = true;
		updatedAlarm.deleted = false;
		try {
			// A remark, when set, replaces the name field text.
			if (clockRemark == null) {
				updatedAlarm.name = alarmNameEdit.getText().toString();
			} else {
				updatedAlarm.name = clockRemark;
			}
		} catch (NullPointerException e) {
			updatedAlarm.name = alarmNameEdit.getText().toString();
		}
		AppLogger.log(null, "脑中信息##########：" + updatedAlarm.toString(), AlarmSettingsFragment2.class);
		return updatedAlarm;
	}

	/**
	 * 打开录音
	 */
	final void openRingRecord() {
		// Stops the preview first, then detaches this fragment from the activity before the
		// recording screen opens.
		if (ringtoneAdapter != null) {
			stopPlayback();
			ringtoneAdapter.setPlaying(null);
		}

		((AlarmSettingActivity) getActivity()).setAlarmSettingsFragment((AlarmSettingsFragment) null);

		AlarmItem item = getArguments().getParcelable("EXTRA_ALARM");
		Bundle args = new Bundle();
		// The selection is passed only when no ring below 1000 was loaded or saved and the current
		// ring lies from 1000 to 99999.
		if ((savedRingIndex == defaultRingId || savedRingIndex == -1) && selectedRingIndex >= 1000 && selectedRingIndex < 100000) {
			if (selectedRingIndex != -1) {
				args.putInt("EXTRA_SELECTED_INDEX", selectedRingIndex);
			} else if (item != null && item.ring >= 1000 && item.ring < 100000) {
				args.putInt("EXTRA_SELECTED_INDEX", item.ring - 1000);
			} else {
				args.putInt("EXTRA_SELECTED_INDEX", selectedRingIndex);
			}
		}

		// Shows RingRecordFragment over the settings layout in the other-fragment container; the
		// animation callbacks do nothing.
		showChildFragment(getActivity(), RingRecordFragment.class.getName(), "RingRecordFragment", ringtoneBoard,
				R.id.alarm_settings_layout, R.id.main_other_fragment_container,
				args, new CustomAnimCallback() {

					@Override
					public void onAnimStart() {
					}

					@Override
					public void onAnimEnd() {
					}

				});
	}

	/**
	 * 启动铃声播放，配乐文件通过延时消息启动播放服务
	 */
	private void startBgmPlayer(String url, int playId, boolean showNotificaiton) {
		// Any earlier local player is stopped first, and the app-wide playState is reset to 0.
		stopBgmPlayer();

		((FMClock) getActivity().getApplicationContext()).playState = 0;

		Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
		intent.setPackage("com.zenvator.fmclock");
		// 准备播放的内容路径
		ArrayList<String> files = new ArrayList<String>();
		File file = new File(url);
		Uri uri = Uri.fromFile(file);
		files.add(uri.toString());
		intent.putExtra("EXTRA_PLAY_LIST", files);
		intent.putExtra("EXTRA_DOWNLOAD_WIFIONLY", false);
		intent.putExtra("EXTRA_PLAY_ID", playId);
		intent.putExtra("EXTRA_SHOW_NOTIFICATION", false);
		intent.putExtra("ring_or_content", 2);

		// The start intent goes out as message 4 on uiHandler rather than directly, so
		// removeMessages(4) can still cancel it.
		Message msg = uiHandler.obtainMessage();
		msg.obj = intent;
		msg.what = 4;

		// "bgm-1" is tested first because such paths also contain "bgm". Those paths and paths
		// without "bgm" are sent at once; other "bgm" paths play locally now and send the service
		// intent after AudioPlayer.STOP_DELAY. indexOf > 0 means a match past the first character,
		// as in any absolute path.
		if (file.getAbsolutePath().indexOf("bgm-1") > 0) {
			uiHandler.sendMessage(msg);
		} else if (file.getAbsolutePath().indexOf("bgm") > 0 && file.getAbsolutePath().indexOf("bgm-1") < 0) {
			uiHandler.sendMessageDelayed(msg, new BigDecimal(AudioPlayer.STOP_DELAY).longValue());
			startBgmPlayer(file.getAbsolutePath(), showNotificaiton);
		} else {
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void startBgmPlayer(String url, boolean autoStop) {
		// Needs onStart to have run, because the receiver is null otherwise. The new time token
		// reaches AudioPlayer only with autoStop; otherwise 0 is passed while the receiver still
		// holds the new token.
		stopPlayerReceiver.expectedBid = System.currentTimeMillis();
		audioPlayer = new AudioPlayer(getActivity());
		audioPlayer.play(url, getActivity(), -1L, autoStop, autoStop ? stopPlayerReceiver.expectedBid : 0L);
	}

	@Override
	public void stopBgmPlayer(long... breakOnTime) {
		// An optional first argument is passed to the player's timed stop; the player reference is
		// dropped either way.
		if (audioPlayer != null) {
			if (breakOnTime.length > 0) {
				audioPlayer.stop(breakOnTime[0], getActivity());
			} else {
				audioPlayer.stop(getActivity());
			}
			audioPlayer = null;
		}
	}



	@Override
	public void onStart() {
		// Registers the stop receiver before the superclass call; any failure is ignored.
		try {
			stopPlayerReceiver = new StopPlayerReciver();
			IntentFilter Flilter = new IntentFilter("com.zenvator.fmclock.RingRecordFragment.StopPlayerReciver");
			getActivity().registerReceiver(stopPlayerReceiver, Flilter);
		} catch (Exception e) {

		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Unregisters and nulls the receiver; failures, such as a receiver that was never
		// registered, are ignored.
		try {
			getActivity().unregisterReceiver(stopPlayerReceiver);
			stopPlayerReceiver = null;
		} catch (Exception e) {

		}
		super.onStop();
	}

	private class RingSelectClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The blur view and hide label close the panel, the selector label opens it, and the
			// record area opens the recording screen.
			switch (v.getId()) {
			case R.id.blur_view:
				hideRingSelect();
				break;
			case R.id.alarm_settings_ring_selector:
				showRingSelect();
				break;
			case R.id.alarm_setting_hide_rington_select_area:
				hideRingSelect();
				break;
			case R.id.alarm_setting_rington_board_record:
				openRingRecord();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public Map<String, Object> collectBaseFields() {
		// base_repeat is the weekday mask, base_duration the duration text as a CharSequence
		// rather than a number, and base_hour and base_min the picker values.
		Map<String, Object> alarmRootFields = new HashMap<String, Object>();
		// 重复响铃设定
		int checkedBit = 0;
		int defaultSelectBit = 1;
		for (int i = 0, size = weekdaysLayout.getChildCount(); i < size; i++, defaultSelectBit <<= 1) {
			if (weekdaysLayout.getChildAt(i).isSelected()) {
				checkedBit |= defaultSelectBit;
			}
		}
		alarmRootFields.put("base_repeat", checkedBit);

		// 赖床时长设定
		alarmRootFields.put("base_duration", durationText.getText());

		// 闹钟时间
		alarmRootFields.put("base_hour", timePicker.getCurrentHour());
		alarmRootFields.put("base_min", timePicker.getCurrentMinute());
		return alarmRootFields;
	}

	@Override
	public Map<String, Object> collectRingSettings() {
		// 保存闹钟铃声配置

		AppLogger.log(null, "afterSaveRingSetting " + selectedRingIndex + "," + savedRingIndex, getClass());
		// A saved ring index other than the sentinel replaces the current selection before the
		// ring type is recomputed and the panel reset.
		if (savedRingIndex != defaultRingId) {
			selectedRingIndex = savedRingIndex;
		}
		ringType = ringtoneData.getRingType(selectedRingIndex, getActivity());
		if (ringtoneAdapter != null) {
			ringtoneAdapter.setPlaying(null);
			ringtoneAdapter.notifyDataSetChanged();
			ringtoneAdapter = null;
		}

		for (int i = 0; i < ringTypeTabs.length; i++) {
			recordArea.setVisibility(View.GONE);
			TextView item = ringTypeTabs[i];
			if ((Integer) item.getTag(R.id.position_tag) == ringType) {
				item.setBackgroundColor(getResources().getColor(R.color.text_pink));
				item.setTextColor(getResources().getColor(R.color.white));
			} else {
				item.setBackgroundColor(Color.parseColor("#e7e3e7"));
				item.setTextColor(getResources().getColor(R.color.black));
			}
		}
		ringtoneBoard.setItems(ringtoneData.getItems(ringType));
		ringtoneGrid = ringtoneBoard.getGridView();
		scrollToSelected(ringtoneGrid, true);

		// The ring value follows buildAlarmItem's rules, except that for type 0 the defaultRingId
		// sentinel rather than -1 becomes 0; an unset type 1 ring also gives 0.
		int index = 0;
		if (ringType == 0) {
			if (savedRingIndex == defaultRingId) {
				savedRingIndex = 0;
			}
			index = savedRingIndex;
			selectedRingIndex = index;
		} else if (ringType == 1) {
			if (selectedRingIndex != -1) {
				if (selectedRingIndex < 1000) {
					index = selectedRingIndex + 1000;
				} else {
					index = selectedRingIndex;
				}
			}
		} else if (ringType == 2) {
			index = selectedRingIndex;
		} else {
			index = selectedRingIndex;
		}
		Map<String, Object> ringSetting = new HashMap<String, Object>();
		// used for alarm share
		ringSetting.put("ringName", RingtoneSelectAdapter.selectedName);
		// used for alarm save
		ringSetting.put("ring", index);
		return ringSetting;
	}

	@Override
	public void openPlayContent(String value) {
		// The result comes back as request 1, which onActivityResult applies through
		// applyContentId.
		Intent intent = new Intent(getActivity(), PlayContentActivity53.class);
		intent.setPackage("com.zenvator.fmclock");
		intent.putExtra(PlayContentActivity53.EXTRA_CONTENT_ID, value);
		intent.putExtra(PlayContentActivity53.EXTRA_ALARM_ID, this.alarmId);
		intent.putExtra(PlayContentActivity53.EXTRA_PLAY_START_TIME, this.playStartTime);
		// 由闹钟进入内容播放界面时，来源参数为1
		intent.putExtra("PERIOD", 1);
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean isAlarmValid() {
		return formState.isValid();
	}

	/**
	 * Its state.step drives the share flow: -1 is the exited state, and handleBackPress and
	 * onActivityResult read and set 0, 1 and 2.
	 */
	RingFlowController flowController;

	@Override
	public boolean handleBackPress() {
		boolean doBack = true;
		if (finishing) {
		} else if (flowController.state.step == 1 && autoExitEnabled) {
			flowController.state.step = -1;
			doBack = false;
			((AlarmSettingActivity) getActivity()).showAlarmList();
		} else if (flowController.state.step == 0) {
			doBack = false;
			flowController.proceed();
			flowController.state.step = 2;
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().onBackPressed();
				}
			}, 800L);
		} else if (flowController.state.step == -1) {
			MobclickAgent.onEvent(getActivity(), EventIds.ALARM_SETTING_CLOSED);
			MobclickAgent.onEvent(getActivity(), EventIds.SHARE_FLOW_EXIT);
			OneMinutePlayStreamDao oneMinutePlayStreamDao = new OneMinutePlayStreamDao();
			oneMinutePlayStreamDao.clearTemporary(getActivity());
		} else if (flowController.state.step == 2) {
			((AlarmSettingActivity) getActivity()).showAlarmList();
			flowController.state.step = -1;
			doBack = false;
		}
		return doBack;
	}

	private ShareBuilder wxShareHelper;

	/**
	 * 分享到微信
	 * */
	private void shareToWeixin(String queryString, String title, String _title, int logoDrawbleId,
			SHARE_MEDIA shareMedia) {
		// The helper is created once with this fragment as its callback; arguments go out as
		// (query, _title, _title, title, logo, platform).
		if (wxShareHelper == null) {
			wxShareHelper = new ShareBuilder();
			wxShareHelper.setCallback(this);
		}
		wxShareHelper.share(getActivity(), queryString, _title, _title, title, logoDrawbleId, shareMedia);
	}

	private String wxAlarmString;

	@Override
	public void onShareResult(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
		// The first result with code 200 opens the completion screen as request 538 and disables
		// auto exit. Any other result, while no success has been seen and a share alarm is set,
		// deletes the alarm created for the share, clears its cache and forgets it.
		if (eCode == 200 && !wxShareDone) {
			autoExitEnabled = false;
			wxShareFailed = true;
			wxShareDone = true;
			Intent intent = new Intent(getActivity(), BedFriendShareAlarmFlowActiviy.class);
			intent.putExtra("BedFriendShareAlarmFlowActiviy.FLOW_STEP", BedFriendShareAlarmFlowActiviy.FlowStatus.complete_wx);
			intent.putExtra("ShareAlarm2OverAfterWxFragment.ALARM_STRING_4_SHARE", wxAlarmString);
			startActivityForResult(intent, 538);
		} else {
			if (flowController.state.shareAlarm != null && wxShareFailed == false) {
				// 分享未完成，删除为分享而新建的闹钟
				AlarmItem newAlarm = AlarmManagerHelper.getByCreateTime(getActivity(), flowController.state.shareAlarm.createTime);
				AlarmManagerHelper.deleteAlarm(getActivity(), newAlarm);
				AlarmCacheCleaner.clear(getActivity(), newAlarm.id);
				flowController.state.shareAlarm = null;
			}
		}

	}

	public BroadcastReceiver ringtoneStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Success for a single ringtone does nothing; failure shows a toast only while
			// attached; all-success refreshes the adapter if one exists.
			if (intent.getAction().equals(ringtoneSuccessAction)) {

			} else if (intent.getAction().equals(ringtoneFailedAction)) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.ringtone_download_failed), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (intent.getAction().equals(ringtoneAllSuccessAction)) {
				if (ringtoneAdapter != null) {
					ringtoneAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private void registerRingReceiver() {
		// Registered in onResume and unregistered in onPause; the same receiver instance is kept
		// in a field so that unregistering matches it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ringtoneFailedAction);
		filter.addAction(ringtoneSuccessAction);
		filter.addAction(ringtoneAllSuccessAction);
		getActivity().registerReceiver(ringtoneStatusReceiver, filter);
	}

	private void unregisterRingReceiver() {
		getActivity().unregisterReceiver(ringtoneStatusReceiver);
	}


}
