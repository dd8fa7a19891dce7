/*
 * Runs the bedtime screen: a sleep-timer player that plays a chosen content item for a number of
 * minutes set on a round dial, plus a slide-up panel that schedules a weekly bedtime reminder
 * through AlarmManager. Playback never runs here. Play, pause, resume, next and stop are sent as
 * intents to PlayerService2, and the screen is redrawn from PlayerService2.PlayerState and from
 * broadcasts registered in onStart and removed in onStop. The chosen content id is kept in default
 * shared preferences, and the reminder's hour, minute, repeat mode and on/off flag are kept in a
 * private preference file. The static scheduling helpers read that file, so they work with only a
 * Context. Several flags are static, so their values outlive this fragment and are shared by every
 * instance.
 */
package com.zenvator.fmclock.activity.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.SettingsActivity;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.receiver.SleepAlarmReciver;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.ActivityUtil;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.DailyPromptPrefs;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.RoundProgressBar;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.adapter.NumericWheelAdapter;
import com.zenvator.fmclock.widget.wheelview.adapter.StringWheelAdapter;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click listener for most buttons wired in initViews and bindPlayViews, and as
 * the left navigator's listener for the current-city tap.
 */
public class SleepFragment extends RefreshFragment implements OnClickListener,
		LeftNavigator.NavListener {
	/**
	 * Name of the private preference file holding the reminder keys hour, min, rep and enable; it
	 * is static so the static scheduling helpers can open it without a fragment.
	 */
	private static String alarmPrefsName = "ALARM_BEFORE_SLEEP";
	private View rootView;
	/**
	 * 左侧信息导航
	 */
	public LeftNavigator voiceMessageController;
	/**
	 * Created anew in each onStart around the navigator, registered for new-message broadcasts and
	 * unregistered in onStop.
	 */
	private MsgCenterNewIncomeReceiver msgCenterReceiver;

	private GestureDetector gestureDetector;

	private ImageView naviButton;
	private ImageView shareButton;

	private LinearLayout playTimeLayout;
	private TextView playTimeUnitText;
	TextView playTimeText;
	private TextView changeContentText;
	private TextView changeContentHint;
	TextView playNameText;
	ImageView playButton;
	private ImageView stopButton;
	private ImageView nextButton;

	private RoundProgressBar roundProgressBar;

	private View playShowView;
	/**
	 * The content item the play button will start; null when no item has been chosen or found.
	 */
	ContentInfo currentContent;

	private View progressShowView;
	private ProgressBar progressBar;
	private TextView progressText;

	Handler handler = new SleepHandler(this);

	/**
	 * contentPlaying is set when playContent starts the service and cleared by stopPlayback and
	 * resetPlayState; alarmPlayPending is cleared by each playback action, and while it is set
	 * onResume redraws the dial at 20 minutes.
	 */
	public static boolean alarmPlayPending = false;
	public static boolean playRequested = false;
	public static boolean contentPlaying = false;
	/**
	 * Both receivers are created with the field initializers and are live only between onStart and
	 * onStop: the first is registered for buffering, item-change, stop, counting and pause
	 * broadcasts, the second for on-the-way progress.
	 */
	private BroadcastReceiver playStateReceiver = new SleepPlayerReceiver(this);
	private BroadcastReceiver playerReceiver = new SleepPlayStateReceiver(this);

	private ImageButton alarmSwitchButton;
	LinearLayout alarmBeforeSleepLayout;
	private RelativeLayout alarmHeadLayout;
	private RelativeLayout alarmHead2Layout;
	private RelativeLayout alarmBodyLayout;
	private RelativeLayout alarmFootLayout;

	private TextView warningTip;

	private ImageView alarmSwitcher;
	/**
	 * Identity string of the reminder settings last scheduled or shown, compared with
	 * formatAlarmSettings in closeAlarmPanel to decide whether the alarms must be rescheduled; it
	 * starts empty, so the first comparison with an enabled setting differs.
	 */
	private String lastAlarmKey = "";
	boolean initialized = false;
	private WheelView4Sleep hourWheel;
	private WheelView4Sleep minuteWheel;
	private WheelView4Sleep repeatWheel;
	View alarmFilterView;
	/**
	 * alarmPanelShown gates most clicks in onClick and picks what handleBack does; alarmEnabled
	 * selects the wheel palette in updateAlarmColors. Both are static, so onDestroyView resets the
	 * panel flag for the next view.
	 */
	public static boolean alarmPanelShown = false;
	public static boolean alarmEnabled =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The sleep-alarm notification is cancelled on entry, and any exception from this step is
		// swallowed so creation continues.
		try {
			NotificationManager alarmNotificationManager = (NotificationManager) getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			alarmNotificationManager
					.cancel(SleepAlarmReciver.notificationId);
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);

		ActivityUtil.configureWindow(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Order matters: initViews binds playNameText, which setPlayNameWidth resizes, and the
		// wheel listener fields used by initAlarmPanel are already set by the field initializers.
		rootView = inflater.inflate(R.layout.home_sleep, container, false);
		initViews();
		setPlayNameWidth();
		initAlarmPanel();

		return rootView;
	}

	/**
	 * Sizes the title view to 90/320 of the screen width using integer division, so a
	 * 1080-pixel-wide screen gives 1080*90/320 = 303 pixels; onResume calls it again when this
	 * player owns the service.
	 */
	private void setPlayNameWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		MarginLayoutParams params = (MarginLayoutParams) playNameText
				.getLayoutParams();
		params.width = screenWidth * 90 / 320;
		playNameText.setLayoutParams(params);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each registration here has a matching unregister in onStop, so the receivers only update
		// the screen while it is started.
		getActivity().registerReceiver(playerReceiver,
				new IntentFilter(PlayerService2.ACTION_ON_THE_WAY_PROGRESS));

		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayerService2.ACTION_SLEEP_BUFFERING);
		filter.addAction(PlayerService2.ACTION_SLEEP_NO_BUFFERING);
		filter.addAction(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED);
		filter.addAction(PlayerService2.ACTION_STOP_PLAY);
		filter.addAction(PlayerService2.ACTION_SLEEP_PLAY_COUNTING);
		filter.addAction(PlayerService2.ACTION_PAUSE_OR_NOT);
		getActivity().registerReceiver(playStateReceiver, filter);
		// voiceMessageController exists already because onCreateView runs before onStart.
		msgCenterReceiver = new MsgCenterNewIncomeReceiver(
				voiceMessageController);
		IntentFilter msgCenterNewIncomeFilter = new IntentFilter(
				MsgCenterNewIncomeReceiver.newMsgAction);
		getActivity().registerReceiver(msgCenterReceiver,
				msgCenterNewIncomeFilter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending alarm-started play resets the dial text and angle to the 20-minute default.
		if (alarmPlayPending) {
			setPlayTime(20);
		}
		// 检查播放的内容还是否满足条件
		if (currentContent != null
				&& currentContent.name.equals(getString(R.string.custom_content_logout))) {
			// Content shown under the logout placeholder name cannot be played, so any playback is
			// stopped when the user returns to the screen.
			stopPlayback(getActivity());
		}
		// When this screen's player owns the service, the dial is restored from the remaining
		// seconds and a partial minute is rounded up: 125 seconds gives 2 minutes with remainder
		// 5, so 3 minutes are shown.
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			setPlayNameWidth();
			updatePlayState();
			int minutes = PlayerService2.PlayerState.totalSeconds / 60;
			int second = PlayerService2.PlayerState.totalSeconds % 60;
			if (second != 0) {
				minutes++;
			}
			setPlayMinutes(minutes);
			if (PlayerService2.PlayerState.isPaused) {
				playButton.setImageResource(R.drawable.home_sleep_play_btn);
			} else {
				playButton.setImageResource(R.drawable.home_sleep_pause_btn);
			}
			// Not buffering means no progress display is needed, so updateProgress(100) swaps the
			// buffering view back for the play view.
			if (!PlayerService2.PlayerState.isBuffering) {
				updateProgress(100);
				updatePlayState();
			}
		} else {
			// Another owner holds the service or none does, so the controls return to their idle
			// state.
			resetPlayState();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Must mirror onStart; unregistering a receiver that was never registered throws, so the
		// two methods must stay paired.
		getActivity().unregisterReceiver(playerReceiver);
		getActivity().unregisterReceiver(playStateReceiver);
		getActivity().unregisterReceiver(msgCenterReceiver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The flag is static and would otherwise still read as open when a new view is created.
		alarmPanelShown = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one onClick passes when it opens PlayContentActivity53.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String selectedContentId = data
						.getStringExtra(PlayContentActivity53.selectedIdKey);
				ContentInfo selectedContent = null;
				// A missing id falls back to the same fixed default id that loadSavedContent uses.
				if (selectedContentId == null) {
					selectedContentId = "0602";
				}
				// Ids starting with M are built through MemberTypeCache and are usable only when
				// the custom-content flag is set or a USERNAME is stored; loadSavedContent applies
				// the same check.
				if (selectedContentId.startsWith("M")) {
					SharedPreferences prefs = getActivity()
							.getSharedPreferences(AppConfig.configFileName, 0);
					String username = prefs.getString("USERNAME",
							null);
					boolean isCustom = getActivity()
							.getSharedPreferences("custom_play_content", 0)
							.getBoolean("custom_play_content", false);
					if (isCustom || username != null) {
						selectedContent = MemberTypeCache
								.buildContentItem(selectedContentId,
										getActivity());
						// Playback is asked to restart only when the chosen name differs from the
						// current one, and setCurrentContent restarts it only if content is
						// already playing.
						if (currentContent == null || !currentContent.name.equals(selectedContent.name)) {
							setCurrentContent(selectedContent, true);// 需要重新播放
						} else {
							setCurrentContent(selectedContent, false);
						}
					} else {
						selectedContent = MemberTypeCache
								.buildContentItem(selectedContentId,
										getActivity());
						// Logged-out case: the built item is renamed to the logout placeholder,
						// but the screen is cleared with null, which also removes the saved
						// choice.
						selectedContent.name = getString(R.string.custom_content_logout);
						setCurrentContent(null, false);
					}

				} else {
					// Other ids are looked up in the local content store by id.
					selectedContent = ContentDao.findFirst(getActivity(),
							selectedContentId);
					if (currentContent == null || !currentContent.name.equals(selectedContent.name)) {
						setCurrentContent(selectedContent, true);// 需要重新播放
					} else {
						setCurrentContent(selectedContent, false);
					}
				}
			}
			break;
		}
	}

	/**
	 * Redraws the player controls from PlayerService2's shared state, testing in order: another
	 * owner holds the service, playback stopped, paused, and otherwise playing. The play_tag on
	 * the button is true only in the playing branch. The stopped branch also resets the service's
	 * default play length to 20*60 = 1200 seconds and shows the change-content hints again.
	 */
	final void updatePlayState() {
		if (!PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			playButton.setTag(R.id.play_tag, false);
			playButton.setImageResource(R.drawable.home_sleep_play_btn);
			progressShowView.setVisibility(View.GONE);
			playShowView.setVisibility(View.VISIBLE);

		} else if (PlayerService2.PlayerState.isStopped) {
			playNameText
					.setTextColor(getResources()
							.getColor(R.color.sleep_play_content_name_color));
			playButton.setTag(R.id.play_tag, false);
			playButton.setImageResource(R.drawable.home_sleep_play_btn);
			setCurrentContent(currentContent, false);
			changeContentHint.setVisibility(View.VISIBLE);
			changeContentText.setVisibility(View.VISIBLE);
			if (getActivity() != null) {
				PlayerService2.defaultPlaySeconds = 20 * 60;
			}

		} else if (PlayerService2.PlayerState.isPaused) {
			playButton.setTag(R.id.play_tag, false);
			playButton.setImageResource(R.drawable.home_sleep_play_btn);
			changeContentText.setVisibility(View.GONE);
			changeContentHint.setVisibility(View.GONE);
		} else if (!PlayerService2.PlayerState.isAlarmActive
				&& PlayerService2.PlayerState.isPaused) {
			playNameText.setText(PlayerService2.PlayerState.currentTitle);
			changeContentText.setVisibility(View.GONE);
			changeContentHint.setVisibility(View.GONE);
		} else {
			playNameText.setTextColor(getResources().getColor(R.color.white));
			playNameText.setEllipsize(TruncateAt.MARQUEE);
			playButton.setTag(R.id.play_tag, true);
			playButton.setImageResource(R.drawable.home_sleep_pause_btn);
			playNameText.setText(PlayerService2.PlayerState.currentTitle);
			changeContentText.setVisibility(View.GONE);
			changeContentHint.setVisibility(View.GONE);
		}
	}

	/**
	 * A value of 100 means buffering has finished and swaps back to the play view; any other value
	 * shows the bar and a percent label such as "45%". Updates are ignored unless this player owns
	 * the service.
	 */
	public void updateProgress(int progress) {
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			if (progress == 100) {
				progressShowView.setVisibility(View.GONE);
				playShowView.setVisibility(View.VISIBLE);
			} else {
				progressShowView.setVisibility(View.VISIBLE);
				playShowView.setVisibility(View.GONE);
				progressBar.setProgress(progress);
				progressText.setText(progress + "%");
			}
		}
	}

	/**
	 * Non-positive minutes, such as a service reporting 0 seconds left, fall back to the 20-minute
	 * default.
	 */
	public void setPlayMinutes(int minutes) {
		if (minutes <= 0) {
			minutes = 20;
		}
		setPlayTime(minutes);
	}

	/**
	 * Order matters: bindPlayViews fills the fields that initProgressBar, setPlayTime and
	 * setCurrentContent use, and initProgressBar sets the dial's maximum angle before
	 * setPlayTime(20) computes an angle from it. The weather shown first comes from the fragment
	 * arguments under ARGUMENT_WEATHER.
	 */
	private void initViews() {
		voiceMessageController = new LeftNavigator(getActivity(), rootView,
				(LinearLayout) rootView.findViewById(R.id.home_sleep_main),
				1);
		voiceMessageController.setListener(this);
		voiceMessageController
				.setTipLayout((RelativeLayout) rootView
						.findViewById(R.id.voice_message_not_logined_show_area0));

		naviButton = (ImageView) rootView
				.findViewById(R.id.home_sleep_show_navi);
		naviButton.setOnClickListener(this);

		shareButton = (ImageView) rootView
				.findViewById(R.id.home_sleep_show_share);
		shareButton.setOnClickListener(this);

		// The hosting activity must be MainActivity, which serves as both the context and the
		// gesture listener; touches on the root view are forwarded to this detector.
		MainActivity mainActivity = (MainActivity) getActivity();
		gestureDetector = new GestureDetector(mainActivity, mainActivity);
		rootView.setOnTouchListener(new GestureTouchListener());

		bindPlayViews();
		loadSavedContent();
		initProgressBar();
		setPlayTime(20);
		initProgressViews();
		refresh();
		setCurrentContent(currentContent, false);
		onWeatherUpdated((Weather) getArguments().getParcelable(
				"ARGUMENT_WEATHER"));

		alarmSwitchButton = (ImageButton) rootView
				.findViewById(R.id.home_sleep_open_sleep_alarm);
		// The reminder button's icon reflects the stored enable flag at creation, and toggleAlarm
		// keeps it in step afterwards.
		SharedPreferences sp = getActivity().getSharedPreferences(
				alarmPrefsName, Context.MODE_PRIVATE);
		boolean isEnable = sp.getBoolean("enable", false);
		if (isEnable) {
			alarmSwitchButton.setImageResource(R.drawable.tixing_bt_2);
		} else {
			alarmSwitchButton.setImageResource(R.drawable.open_sleep_alarm);
		}
		alarmSwitchButton.setOnClickListener(this);
	}

	/**
	 * Slides the panel down and the filter up. Then, if the reminder is enabled and its identity
	 * string differs from lastAlarmKey, it cancels and reschedules all weekly alarms and starts
	 * the reminder service. Because the key embeds today's date, the first close on a new day
	 * reschedules even when nothing changed. A disabled reminder is left alone here because
	 * toggleAlarm has already cancelled its alarms.
	 */
	final void closeAlarmPanel() {
		alarmPanelShown =false;
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_to_bottom);
		anim.setAnimationListener(new CloseAnimationListener(this));
		alarmBeforeSleepLayout.startAnimation(anim);

		anim = AnimationUtils
				.loadAnimation(getActivity(), R.anim.slide_out_to_top);
		anim.setAnimationListener(new CloseFilterAnimationListener(this));

		alarmFilterView.startAnimation(anim);
		AlarmSettings alarmSettings = loadAlarmSettings(getActivity());
		if (alarmSettings.enabled) {
			alarmEnabled = true;
			updateAlarmColors();
			if (!lastAlarmKey.equals(formatAlarmSettings(alarmSettings))) {
				lastAlarmKey = formatAlarmSettings(alarmSettings);
				cancelAlarms(getActivity());
				scheduleAlarms(getActivity());
				Intent intent = new Intent();
				intent.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
				getActivity().startService(intent);
			}
		}
	}

	/**
	 * Shows the panel and the filter with slide-in animations kept at their end state by
	 * fill-after, and makes both visible. The wheels are then positioned at the saved hour, minute
	 * and repeat when the reminder is enabled, or at 22:30 and repeat 0 with the disabled palette
	 * otherwise. lastAlarmKey is refreshed only in the enabled case.
	 */
	private void openAlarmPanel() {
		alarmPanelShown =true; 
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_bottom);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setAnimationListener(new OpenAnimationListener(this));
		alarmBeforeSleepLayout.startAnimation(anim);

		anim = AnimationUtils
				.loadAnimation(getActivity(), R.anim.slide_in_from_top);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setAnimationListener(new OpenFilterAnimationListener(this));
		alarmFilterView.startAnimation(anim);

		alarmBeforeSleepLayout.setVisibility(View.VISIBLE);
		alarmFilterView.setVisibility(View.VISIBLE);

		AlarmSettings alarmSettings = loadAlarmSettings(getActivity());
		if (alarmSettings.enabled) {
			alarmEnabled = true;
			updateAlarmColors();
			hourWheel.setCurrentItem(alarmSettings.hour, false);
			minuteWheel.setCurrentItem(alarmSettings.minute, false);
			repeatWheel.scrollToItem(alarmSettings.repeat, 100);
			repeatWheel.setCurrentItem(alarmSettings.repeat, false);
			alarmSwitcher.setImageResource(R.drawable.alarm_on);
			lastAlarmKey = formatAlarmSettings(alarmSettings);
		} else {
			alarmEnabled = false;
			updateAlarmColors();
			Calendar calendar = Calendar.getInstance();
			hourWheel.setCurrentItem(22, false);
			minuteWheel.setCurrentItem(30, false);
			repeatWheel.scrollToItem(0, 100);
			repeatWheel.setCurrentItem(0, false);
			alarmSwitcher.setImageResource(R.drawable.alarm_off);
		}
	}

	/**
	 * The dim and highlight colours are static on WheelView4Sleep, so they change every wheel at
	 * once, and each wheel must be invalidated to redraw. The disabled palette uses partly
	 * transparent colours and shows the warning tip.
	 */
	private void updateAlarmColors() {
		if (alarmEnabled) {
			warningTip.setVisibility(View.INVISIBLE);
			WheelView4Sleep.dimColor = 0xffeeeeee;
			WheelView4Sleep.highlightColor = 0xffffffff;
		}else {
			warningTip.setVisibility(View.VISIBLE);
			WheelView4Sleep.dimColor = 0x99555555;
			WheelView4Sleep.highlightColor = 0x99000000;			
		}
		minuteWheel.invalidate();
		hourWheel.invalidate();
		repeatWheel.invalidate();
	}

	/**
	 * Reads the reminder from its private preference file; missing keys give hour 0, minute 0,
	 * repeat 0 and disabled. It is static so scheduleAlarms, computeAlarmTimes and callers without
	 * a fragment can use it.
	 */
	public static AlarmSettings loadAlarmSettings(Context context) {
		SharedPreferences sp = context.getSharedPreferences(alarmPrefsName,
				Context.MODE_PRIVATE);
		AlarmSettings alarmSettings = new AlarmSettings();
		alarmSettings.hour = sp.getInt("hour", 0);
		alarmSettings.minute = sp.getInt("min", 0);
		alarmSettings.repeat = sp.getInt("rep", 0);
		alarmSettings.enabled = sp.getBoolean("enable", false);
		return alarmSettings;
	}

	/**
	 * Sizes the panel pieces as fractions of the screen height. On a 1920-pixel-tall screen the
	 * filter and the panel get 960 pixels, the first header 124/3 = 41, the second header 124, the
	 * body 499 and the footer 222, each truncated to int. Both the panel and the filter start
	 * hidden until openAlarmPanel.
	 */
	private void initAlarmPanel() {
		int dipmargin = (int) (getResources().getDisplayMetrics().heightPixels * 0.5f);
		alarmFilterView = rootView
				.findViewById(R.id.alarm_before_sleep_filter_view);
		MarginLayoutParams params = (MarginLayoutParams) alarmFilterView
				.getLayoutParams();
		params.height = dipmargin;
		alarmFilterView.setLayoutParams(params);
		alarmFilterView.setVisibility(View.GONE);
		alarmBeforeSleepLayout = (LinearLayout) rootView
				.findViewById(R.id.alarm_before_sleep);
		params = (MarginLayoutParams) alarmBeforeSleepLayout
				.getLayoutParams();
		params.height = dipmargin;
		alarmBeforeSleepLayout.setLayoutParams(params);
		alarmBeforeSleepLayout.setVisibility(View.GONE);
		alarmHeadLayout = (RelativeLayout) rootView
				.findViewById(R.id.alarm_before_sleep_head);
		int dipHeaderHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.065f);
		params = (MarginLayoutParams) alarmHeadLayout.getLayoutParams();
		params.height = dipHeaderHeight / 3;
		alarmHeadLayout.setLayoutParams(params);
		alarmHead2Layout = (RelativeLayout) rootView
				.findViewById(R.id.alarm_before_sleep_head2);
		dipHeaderHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.065f);
		params = (MarginLayoutParams) alarmHead2Layout.getLayoutParams();
		params.height = dipHeaderHeight;
		alarmHead2Layout.setLayoutParams(params);
		alarmBodyLayout = (RelativeLayout) rootView
				.findViewById(R.id.alarm_before_sleep_body);
		int dipBodyHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.26f);
		params = (MarginLayoutParams) alarmBodyLayout.getLayoutParams();
		params.height = dipBodyHeight;
		alarmBodyLayout.setLayoutParams(params);
		alarmFootLayout = (RelativeLayout) rootView
				.findViewById(R.id.alarm_before_sleep_foot);
		int dipFooterHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.116f);
		params = (MarginLayoutParams) alarmFootLayout.getLayoutParams();
		params.height = dipFooterHeight;
		alarmFootLayout.setLayoutParams(params);
		warningTip = (TextView) rootView
				.findViewById(R.id.warning_before_sleep_tip);
		

		hourWheel = (WheelView4Sleep) rootView
				.findViewById(R.id.alarm_before_sleep_wheel_hour);
		minuteWheel = (WheelView4Sleep) rootView
				.findViewById(R.id.alarm_before_sleep_wheel_minute);
		repeatWheel = (WheelView4Sleep) rootView
				.findViewById(R.id.alarm_before_sleep_wheel_repeat);

		// The numeric adapters start at 0, so a wheel's item index equals its hour or minute, and
		// saveAlarmTime stores the index directly.
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(getString(R.string.wheel_hour));
		hourWheel.setCyclic(true);
		// wheelScrollListener is registered as the changing listener and wheelChangeListener as
		// the scrolling listener; both fields are initialized before onCreateView runs.
		hourWheel.addChangingListener(wheelScrollListener);
		hourWheel.addScrollingListener(wheelChangeListener);

		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(getString(R.string.wheel_minute));
		minuteWheel.setCyclic(true);
		minuteWheel.addChangingListener(wheelScrollListener);
		minuteWheel.addScrollingListener(wheelChangeListener);

		// Repeat index 0 is every day and index 1 is the eve-of-workday mode, which scheduleAlarms
		// uses to skip two weekdays.
		repeatWheel.setAdapter(new StringWheelAdapter(new String[] { "每天",
				"工作日前夜" }));
		repeatWheel.setCyclic(false);
		repeatWheel.addChangingListener(wheelScrollListener);
		repeatWheel.addScrollingListener(wheelChangeListener);

		// Taps on the dimmed filter area and on the switcher are handled by dedicated listeners
		// rather than by onClick.
		alarmFilterView.setOnClickListener(new SleepStartClickListener(this));

		alarmSwitcher = (ImageView) rootView
				.findViewById(R.id.alarm_before_sleep_alarm_switcher);
		alarmSwitcher.setOnClickListener(new SleepResetClickListener(this));
	}

	/**
	 * Listener objects receive this fragment so they can call back into it.
	 */
	private OnWheelScrollListener wheelChangeListener = new SleepWheelChangeListener(this);

	private OnWheelChangedListener wheelScrollListener = new SleepWheelScrollListener(this);

	/**
	 * Stores only the wheel positions and leaves the enable flag alone; commit writes
	 * synchronously, so a loadAlarmSettings call right after sees the new values.
	 */
	final void saveAlarmTime() {
		int hour = hourWheel.getCurrentItem();
		int min = minuteWheel.getCurrentItem();
		int rep = repeatWheel.getCurrentItem();
		SharedPreferences sp = getActivity().getSharedPreferences(
				alarmPrefsName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("hour", hour);
		editor.putInt("min", min);
		editor.putInt("rep", rep);
		editor.commit();
	}

	/**
	 * Flips the stored enable flag and applies it. Turning the reminder on saves the wheel time
	 * first, because scheduleAlarms reads the time from preferences, and then cancels and
	 * reschedules. Turning it off cancels all seven alarms. lastAlarmKey is refreshed afterwards
	 * so the next closeAlarmPanel on the same day does not reschedule again, and the reminder
	 * service is started in both cases.
	 */
	final void toggleAlarm() {
		AlarmSettings prevSettings = loadAlarmSettings(getActivity());
		SharedPreferences sp = getActivity().getSharedPreferences(alarmPrefsName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("enable", !prevSettings.enabled);
		editor.commit();
		if (!prevSettings.enabled) {
			alarmEnabled = true;
			updateAlarmColors();
			alarmSwitcher.setImageResource(R.drawable.alarm_on);
			alarmSwitchButton.setImageResource(R.drawable.tixing_bt_2);
			saveAlarmTime();
			cancelAlarms(getActivity());
			scheduleAlarms(getActivity());

		} else {
			alarmEnabled = false;
			updateAlarmColors();
			cancelAlarms(getActivity());
			alarmSwitcher.setImageResource(R.drawable.alarm_off);
			alarmSwitchButton.setImageResource(R.drawable.open_sleep_alarm);
		}
		lastAlarmKey = formatAlarmSettings(loadAlarmSettings(getActivity()));
		Intent intent = new Intent();
		intent.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
		getActivity().startService(intent);

	}

	/**
	 * Plain snapshot of the stored reminder: hour 0–23 and minute 0–59 as set by the wheels, and
	 * repeat 0 or 1 as the repeat wheel's index.
	 */
	public static class AlarmSettings {
		public int hour;
		public int minute;
		public int repeat;
		public boolean enabled;
	}

	/**
	 * Registers up to seven weekly repeating RTC_WAKEUP alarms, one per Monday-first weekday index
	 * from computeAlarmTimes. Each alarm gets its own request code, the fixed base plus the index,
	 * which cancelAlarms must match. FLAG_UPDATE_CURRENT replaces the settings string carried by
	 * an existing PendingIntent with the current one.
	 */
	public static void scheduleAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);// 步骤1：创建AlarmManager
		long[] alarmTimes = computeAlarmTimes(context);
		AlarmSettings settings = loadAlarmSettings(context);
		for (int i = 0; i < alarmTimes.length; i++) {
			/*
			 * weekly, if in workday alarm, skip the friday & saturday
			 */
			if (((settings.repeat == 1) && (i == 4 || i == 5))) {
				continue;
			}
			long when = alarmTimes[i];
			Intent intent = new Intent(context, SleepAlarmReciver.class);
			intent.putExtra("sleepAlarmContent",
					formatAlarmSettings(settings));
			PendingIntent sender = PendingIntent.getBroadcast(context,
					172986 + i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// step 3: set alarm time
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when,
					AlarmManager.INTERVAL_DAY * 7, sender);
		}
	}

	/**
	 * Maps Calendar's Sunday-first days to a Monday-first index 0–6 and returns, for each index,
	 * the next time at the stored hour and minute on that weekday. Example: with today Wednesday
	 * (2), Monday (0) lies 0-2+7 = 5 days ahead and Friday (4) lies 2 days ahead. For today's own
	 * index the alarm moves a week ahead once its time has passed. Seconds are zeroed, while
	 * milliseconds keep the current value.
	 */
	private static long[] computeAlarmTimes(Context context) {
		AlarmSettings alarmSettings = loadAlarmSettings(context);
		Calendar calendar = Calendar.getInstance();
		int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		switch (currentDayOfWeek) {
		case Calendar.SUNDAY:
			currentDayOfWeek = 6;
			break;
		case Calendar.MONDAY:
			currentDayOfWeek = 0;
			break;
		case Calendar.TUESDAY:
			currentDayOfWeek = 1;
			break;
		case Calendar.WEDNESDAY:
			currentDayOfWeek = 2;
			break;
		case Calendar.THURSDAY:
			currentDayOfWeek = 3;
			break;
		case Calendar.FRIDAY:
			currentDayOfWeek = 4;
			break;
		case Calendar.SATURDAY:
			currentDayOfWeek = 5;
			break;
		}
		long[] times = new long[7];
		for (int i = 0; i < times.length; i++) {
			calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, alarmSettings.hour);
			calendar.set(Calendar.MINUTE, alarmSettings.minute);
			calendar.set(Calendar.SECOND, 0);
			int targetDayOfWeek = i;
			if (currentDayOfWeek < targetDayOfWeek) {
				calendar.add(Calendar.DAY_OF_YEAR, targetDayOfWeek
						- currentDayOfWeek);
			} else if (currentDayOfWeek > targetDayOfWeek) {
				calendar.add(Calendar.DAY_OF_YEAR, targetDayOfWeek
						- currentDayOfWeek + 7);
			} else {
				if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
					calendar.add(Calendar.DAY_OF_YEAR, 7);
				} else {
					calendar.add(Calendar.DAY_OF_YEAR, 0);
				}
			}
			times[i] = calendar.getTimeInMillis();
		}
		return times;
	}

	/**
	 * Cancels all seven request codes whatever the repeat mode, so days skipped by the workday
	 * mode are covered too. The intent carries no extra, and PendingIntent matching ignores
	 * extras, so it still matches the scheduled ones.
	 */
	public static void cancelAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);// 步骤1：创建AlarmManager
		Intent myIntent = null;
		PendingIntent pendingIntent = null;
		for (int i = 0; i < 7; i++) {
			myIntent = new Intent(context, SleepAlarmReciver.class);
			pendingIntent = PendingIntent.getBroadcast(context,
					172986 + i, myIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * 闹钟设置的标识：开关|小时|当天日期|分钟|重复方式，用于判断设置是否变化
	 */
	public static String formatAlarmSettings(AlarmSettings settings) {
		// Example: enabled at 22:30 with repeat 0 gives true|22|<today>|30|0; the date makes the
		// key differ from one day to the next.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		StringBuffer buffer = new StringBuffer();
		buffer.append(settings.enabled).append("|").append(settings.hour)
				.append("|").append(format.format(new Date())).append("|")
				.append(settings.minute).append("|").append(settings.repeat);
		return buffer.toString();
	}

	@Override
	public void refresh() {
		// Skipped while detached; otherwise it hides the navigator area and rewrites the clock and
		// date text.
		if (getActivity() != null) {
			voiceMessageController.setNavHidden(true);
			((TextView) rootView.findViewById(R.id.home_sleep_time))
					.setText(CommonUtils.getCurrentTime(getActivity()));
			((TextView) rootView.findViewById(R.id.home_sleep_date))
					.setText(CommonUtils.getLongDate(getActivity()));
		}
	}

	@Override
	public void onWeatherUpdated(Weather weather) {
		// Null weather, or a day index of -1, leaves the weather views as they were; otherwise the
		// index selects the temperature and description to show.
		if (weather != null) {
			long currentTime = System.currentTimeMillis();
			int currentIndex = weather.findDayIndex(currentTime);
			if (currentIndex != -1) {
				ImageView iconView = (ImageView) rootView
						.findViewById(R.id.home_sleep_weather);
				TextView cityView = (TextView) rootView
						.findViewById(R.id.home_sleep_weather_city);
				TextView temperatureView = (TextView) rootView
						.findViewById(R.id.home_sleep_weather_temperature);
				TextView contentView = (TextView) rootView
						.findViewById(R.id.home_sleep_weather_content);
				if (currentIndex < 0) {
					iconView.setImageResource(Weather.getWeatherIcon(weather,
							currentTime + 24 * 3600 * 1000));
					cityView.setText(R.string.tomorrow);
					temperatureView.setText(weather.temperatures[currentIndex + 1]);
					contentView.setText(weather.weathers[currentIndex + 1]);
				} else {
					iconView.setImageResource(Weather.getWeatherIcon(weather,
							currentTime));
					cityView.setText(weather.cityName);
					temperatureView.setText(weather.temperatures[currentIndex]);
					contentView.setText(weather.weathers[currentIndex]);
				}
			}
		}
	}

	/**
	 * Reminder list changes do not affect this screen.
	 */
	@Override
	public void onAlarmsUpdated(ArrayList<AlarmItem> mAlarmItems) {

	}

	/**
	 * Restores the chosen item from default preferences, falling back to a fixed default id. If
	 * the store returns no rows, currentContent keeps its prior value, which is null on first
	 * creation.
	 */
	private void loadSavedContent() {
		String selectedContentId = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"SLEEP_CONTENT_CHOOSE", "0602");
		if (selectedContentId.startsWith("M")) {
			boolean isCustom = getActivity()
					.getSharedPreferences("custom_play_content", 0)
					.getBoolean("custom_play_content", false);
			SharedPreferences prefs = getActivity().getSharedPreferences(
					AppConfig.configFileName, 0);
			String username = prefs.getString("USERNAME", null);
			if (isCustom || username != null) {
				currentContent = MemberTypeCache
						.buildContentItem(selectedContentId, getActivity());
			} else {
				currentContent = MemberTypeCache
						.buildContentItem(selectedContentId, getActivity());
				currentContent.name = getString(R.string.custom_content_logout);
			}

		} else {
			List<ContentInfo> list = ContentDao.query(getActivity(),
					selectedContentId, null, 0, 2);
			if (list.size() > 0) {
				currentContent = list.get(0);
			}

		}
	}

	/**
	 * Shows the item and saves its id, or with null clears the labels and removes the saved id so
	 * loadSavedContent falls back to the default next time. Playback restarts only when play is
	 * true and contentPlaying is already set, and with no network playback is stopped instead.
	 */
	private void setCurrentContent(ContentInfo content, boolean play) {
		currentContent = content;
		TextView promptView = (TextView) rootView
				.findViewById(R.id.home_sleep_play_content_hint);
		TextView nameView = (TextView) rootView
				.findViewById(R.id.home_sleep_play_content_title);
		View rightArrowView = rootView
				.findViewById(R.id.home_sleep_play_content_arrow);
		Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).edit();
		if (content != null) {
			promptView.setText(R.string.home_sleep_play_hint);
			nameView.setText(content.name);
			playNameText.setText(content.name);
			rightArrowView.setVisibility(View.VISIBLE);
			editor.putString("SLEEP_CONTENT_CHOOSE", content.id);
			if (contentPlaying && play) {
				if (NetworkType.NETWORK_NONE == NetworkType
						.getNetworkType(getActivity())) {
					stopPlayback(getActivity());
				} else {
					playContent(getActivity());
				}
			}
		} else {
			promptView.setText(R.string.home_sleep_play_no_content_hint);
			nameView.setText("");
			try {
				playNameText.setText(currentContent.name);
			} catch (NullPointerException ignored) {

			}

			rightArrowView.setVisibility(View.GONE);
			editor.remove("SLEEP_CONTENT_CHOOSE");
		}
		editor.commit();
	}

	/**
	 * The dial starts at -90 degrees and spans 350 degrees; setPlayTime maps minutes into that
	 * span.
	 */
	private void initProgressBar() {
		roundProgressBar.setStartAngle(-90);
		roundProgressBar.setMaxAngle(350);
		roundProgressBar.setDragPadding(getResources().getDimensionPixelSize(
				R.dimen.round_progress_bar_drag_offset));
		roundProgressBar.setOnProgressChangeListener(new SleepRoundProgressListener(this));
	}

	/**
	 * 绑定播放的view名称
	 */
	private void bindPlayViews() {
		// Tapping the content area, the time value, the title or the change-content text all open
		// the content picker in onClick.
		rootView.findViewById(R.id.home_sleep_play_content_area)
				.setOnClickListener(this);
		rootView.findViewById(R.id.home_sleep_settings).setOnClickListener(this);
		playShowView = rootView.findViewById(R.id.home_sleep_play_show);
		roundProgressBar = (RoundProgressBar) rootView
				.findViewById(R.id.home_sleep_round_progressbar);
		playTimeText = (TextView) rootView
				.findViewById(R.id.home_sleep_play_time_value);
		playTimeText.setOnClickListener(this);
		playNameText = (TextView) rootView
				.findViewById(R.id.home_sleep_play_name);
		playNameText.setOnClickListener(this);
		playNameText.setSelected(true);
		changeContentText = (TextView) rootView
				.findViewById(R.id.home_sleep_change_content);
		changeContentText.setOnClickListener(this);
		playTimeUnitText = (TextView) rootView
				.findViewById(R.id.home_sleep_play_time_unit);
		playButton = (ImageView) rootView.findViewById(R.id.home_sleep_play);
		stopButton = (ImageView) rootView.findViewById(R.id.home_sleep_stop);
		nextButton = (ImageView) rootView.findViewById(R.id.home_sleep_next);
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		changeContentHint = (TextView) rootView
				.findViewById(R.id.home_sleep_change_content1);
		playTimeLayout = (LinearLayout) rootView
				.findViewById(R.id.home_sleep_play_time);
	}

	private void initProgressViews() {
		progressShowView = rootView
				.findViewById(R.id.home_sleep_progress_show);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.home_sleep_progress_bar);
		progressText = (TextView) rootView
				.findViewById(R.id.home_sleep_progress_text);
		progressShowView.setVisibility(View.GONE);
	}

	/**
	 * Maps minutes linearly onto the dial, with 1 minute at angle 0: with a 350-degree span, 20
	 * minutes gives 350*19/29 = 229 degrees by integer division and 30 minutes gives 350. The text
	 * written here is what getPlayTimeValue parses back.
	 */
	private void setPlayTime(int time) {
		playTimeText.setText("" + time);
		roundProgressBar.setAngle(roundProgressBar.getMaxAngle() * (time - 1)
				/ 29);
	}

	/**
	 * Falls back to 20 minutes if the dial text is not a number.
	 */
	private int getPlayTimeValue() {
		int time = 20;
		try {
			time = Integer.parseInt(playTimeText.getText().toString());
		} catch (Exception e) {
		}
		return time;
	}

	@Override
	public void onClick(View v) {
		// Apart from the navigator toggle, each action is ignored while the left menu or the
		// reminder panel is open.
		switch (v.getId()) {
		case R.id.home_sleep_show_navi:
			// With the menu open, a SleepUpdateRunnable is posted on MainActivity's handler 350 ms
			// later, and then the menu is toggled.
			if (LeftNavigator.isMenuOpen) {
				((MainActivity) getActivity()).handler.postDelayed(
						new SleepUpdateRunnable(this), 350);
			}
			voiceMessageController
					.toggleNav(new int[] { 1 });
			break;
		case R.id.home_sleep_show_share:
			// Only content whose subtitle starts with http: can be shared; any exception in this
			// branch is swallowed.
			try {
				if (!LeftNavigator.isMenuOpen && !alarmPanelShown) {
					if (PlayerService2
							.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
						DebugLog.log(null, "url "
								+ PlayerService2.PlayerState.currentSubtitle
								+ "\n播放内容：" + currentContent.name, getClass());
						if (PlayerService2.PlayerState.currentSubtitle
								.startsWith("http:")) {
							MobclickAgent.onEvent(getActivity(),
									ActionNames.shareSleepPlay);
							shareContent(ServerUrls.appStoreUrl, "今天我在听："
									+ currentContent.name,
									PlayerService2.PlayerState.currentSubtitle);
						} else {
							Toast.makeText(getActivity(), "本机音乐不能分享！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "没有播放内容 不能分享！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
			break;
		case R.id.home_sleep_play_content_area:
		case R.id.home_sleep_play_time_value:
		case R.id.home_sleep_play_name:
		case R.id.home_sleep_change_content:
			// Opens the content picker with the current id, and request code 1 routes its result
			// to onActivityResult.
			if (!LeftNavigator.isMenuOpen && !alarmPanelShown&& currentContent != null) {
				Intent intent2 = new Intent(v.getContext(),
						PlayContentActivity53.class);
				intent2.setPackage("com.zenvator.fmclock");
				intent2.putExtra(PlayContentActivity53.selectedIdKey,
						currentContent.id);
				intent2.putExtra("PERIOD", 2);
				startActivityForResult(intent2, 1);
			}
			break;
		case R.id.home_sleep_settings:
			if (!LeftNavigator.isMenuOpen && !alarmPanelShown) {
				Intent intent = new Intent(v.getContext(),
						SettingsActivity.class);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
			}
			break;
		case R.id.home_sleep_play:
			 if(!LeftNavigator.isMenuOpen && !alarmPanelShown){
			// The play button acts as a toggle: it starts playback when this player does not own
			// the service or playback has stopped, resumes when paused, and pauses when playing.
			if (!PlayerService2
					.isOwner(PlayerService2.PlayOwnerType.PLAYER)
					|| PlayerService2.PlayerState.isStopped) {
				// On mobile data, remote content asks for confirmation when DailyPromptPrefs says
				// the prompt is due; content whose alarm URI contains the local-music marker skips
				// the dialog.
				if (NetworkType.NETWORK_MOBILE == NetworkType
						.getNetworkType(getActivity())) {
					boolean isNeedAlert = DailyPromptPrefs.isPromptDue(
							getActivity(), DailyPromptPrefs.PREFS_COUNT_B);
					boolean isNeedAlert1 = currentContent.alarmUri
							.contains("LOCAL_MUSIC_ID_PREFIX") ? false
							: true;
					if (isNeedAlert && isNeedAlert1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(getString(R.string.system_alert_title));
						builder.setMessage(getString(R.string.network_mobile_ask));
						builder.setPositiveButton(R.string.btn_confirm,
								new SleepTimerSetDialogListener(this,v));
						builder.setNegativeButton(R.string.btn_cancel,
								new SleepCancelDialogListener(this));
						builder.setNeutralButton(
								R.string.btn_do_not_ask_again_today,
								new SleepConfirmDialogListener(this,v));
						builder.show();
					} else {
						playRequested = true;
						playContent(v.getContext());
						playButton.setImageResource(R.drawable.home_sleep_pause_btn);
					}
				} else {
					playRequested = true;
					playContent(v.getContext());
					playButton.setImageResource(R.drawable.home_sleep_pause_btn);
				}
			} else if (PlayerService2
					.isOwner(PlayerService2.PlayOwnerType.PLAYER)
					&& PlayerService2.PlayerState.isPaused) {
				playRequested = true;
				resumePlayer(v.getContext());
				playButton.setImageResource(R.drawable.home_sleep_pause_btn);
			} else if (PlayerService2
					.isOwner(PlayerService2.PlayOwnerType.PLAYER)
					&& !PlayerService2.PlayerState.isPaused) {
				playRequested = true;
				pausePlayer(v.getContext());
				playButton.setImageResource(R.drawable.home_sleep_play_btn);
			}
		  }
		break;
		case R.id.home_sleep_stop:
			if (!LeftNavigator.isMenuOpen && !alarmPanelShown) {
			stopPlayback(getActivity());
			}
			break;
		case R.id.home_sleep_next:
			if (!LeftNavigator.isMenuOpen && !alarmPanelShown && contentPlaying) {
				playNext(v.getContext());
			}
			break;
		case R.id.home_sleep_open_sleep_alarm:
			if (!LeftNavigator.isMenuOpen && !alarmPanelShown) {
				openAlarmPanel();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets contentPlaying, clears alarmPlayPending and sends ACTION_INIT to PlayerService2 with
	 * this screen's player as owner, the dial's minutes and the content id. A null item or the
	 * logout placeholder only resets the button icon. Without Wi-Fi a long toast (duration 1 is
	 * Toast.LENGTH_LONG) shows the no-Wi-Fi download message.
	 */
	final void playContent(Context context) {
		if (currentContent != null
				&& !currentContent.name
						.equals(getString(R.string.custom_content_logout))) {
			contentPlaying = true;
			alarmPlayPending = false;
			((FMClock) getActivity().getApplicationContext()).pendingAlarmCount = 10;
			Intent intent = new Intent(PlayerService2.ACTION_INIT);
			intent.putExtra(PlayerService2.EXTRA_PLAY_OWNER,
					PlayerService2.PlayOwnerType.PLAYER);
			intent.putExtra(PlayerService2.EXTRA_PLAY_MINUTES,
					getPlayTimeValue());
			intent.putExtra("current_content_id", currentContent.id);
			context.startService(intent);
			if (!CommonUtils.isWifiAvailable(context)) {
				String message = context
						.getString(R.string.download_no_wifi);
				Toast.makeText(context, message, 1).show();
			}
		} else {
			playButton.setImageResource(R.drawable.home_sleep_play_btn);
		}
		
	}

	/**
	 * The pause command is sent through the activity, and only when this player owns the service.
	 */
	private void pausePlayer(Context context) {
		alarmPlayPending = false;
		if (PlayerService2.isOwner(	PlayerService2.PlayOwnerType.PLAYER)) {
			Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
			intent.setPackage("com.zenvator.fmclock");
			getActivity().startService(intent);
		}
	}

	/**
	 * The continue command is sent through the activity, and only when this player owns the
	 * service.
	 */
	private void resumePlayer(Context context) {
		alarmPlayPending = false;
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			Intent intent = new Intent(PlayerService2.ACTION_CONTINUE);
			intent.setPackage("com.zenvator.fmclock");
			getActivity().startService(intent);
		}
	}

	/**
	 * Does nothing without a context or a current item. Otherwise it clears the playback flags,
	 * stops the service if this player owns it, and resets the dial to 20 minutes and the button
	 * to play.
	 */
	private void stopPlayback(Context context) {
		if(context!= null ){
		if (currentContent != null && context != null) {
			alarmPlayPending = false;
			contentPlaying = false;
			if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
				Intent intent = new Intent(PlayerService2.ACTION_STOP);
				intent.setPackage("com.zenvator.fmclock");
				getActivity().startService(intent);
			}
			setPlayMinutes(20);
			playButton.setTag(R.id.play_tag, false);
			playButton.setImageResource(R.drawable.home_sleep_play_btn);
		}
		}
	}

	/**
	 * Skips to the next item only when this player owns the service.
	 */
	private void playNext(Context context) {
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			Intent intent = new Intent(PlayerService2.ACTION_NEXT);
			intent.setPackage("com.zenvator.fmclock");
			getActivity().startService(intent);
		}
	}

	/**
	 * Back closes the reminder panel when it is shown and otherwise toggles the left navigator.
	 */
	public void handleBack() {
		if(!alarmPanelShown){
			voiceMessageController
			.toggleNav(new int[] { 1 });
		}else{
			closeAlarmPanel();
		}
	}

	/**
	 * Forwards the flag unchanged as the navigator's hidden flag.
	 */
	public void setMessageAreaEnabled(boolean show) {
		voiceMessageController.setNavHidden(show);
	}

	/**
	 * A tap on the navigator's current-city entry asks MainActivity to refresh the located city.
	 */
	@Override
	public void onCurrentTapped() {
		((MainActivity) getActivity()).refreshLocatedCity();
	}

	/**
	 * The app store URL is passed both as the share link and as a second URL argument, with the
	 * played item's URL as the content link.
	 */
	private void shareContent(String appUrl, String shareText, String contentUrl) {
		new ShareHelper().shareToAll(R.drawable.share_logo_fmclock, "分享", appUrl,
				contentUrl, "起床20分", appUrl,
				"什么歌曲啦，脱口秀啦，故事啦我都有听着入睡过！", shareText,
				getActivity());
	}

	/**
	 * Sends root-view touches to the detector that reports to MainActivity.
	 */
	private class GestureTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Puts the controls into the idle state used when another owner holds the service. It clears
	 * the static playback flags, saves the current item again without playback, and resets both
	 * the service default and the dial to 20 minutes.
	 */
	final void resetPlayState() {
		contentPlaying = false;
		alarmPlayPending = false;
		progressShowView.setVisibility(View.GONE);
		playShowView.setVisibility(View.VISIBLE);
		playNameText.setTextColor(getResources().getColor(
				R.color.sleep_play_content_name_color));
		playButton.setTag(R.id.play_tag, false);
		playButton.setImageResource(R.drawable.home_sleep_play_btn);
		setCurrentContent(currentContent, false);
		changeContentHint.setVisibility(View.VISIBLE);
		changeContentText.setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			PlayerService2.defaultPlaySeconds = 20 * 60;
		}
		setPlayMinutes(20);
	}
}
