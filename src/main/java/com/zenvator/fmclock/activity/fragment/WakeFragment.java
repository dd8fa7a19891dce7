/*
 * Shows the home wake screen: a clock header, details of the next alarm and a swipeable alarm list
 * whose rows the inner AlarmListAdapter builds from the fragment's alarms list. initViews reads
 * the alarms from the fragment arguments, wires the side navigator, gesture detectors and click
 * targets, then calls onAlarmsUpdated, which picks the current alarm, binds gallery cards, decides
 * guide visibility and refreshes the list. Most actions are gated on shared state: the static
 * LeftNavigator.isMenuOpen, tipShowing, and the visibility of noAlarmGuideView and guidePage.
 * Results from the alarm editor, the login task, slide rows and swipe gestures come back here.
 */
package com.zenvator.fmclock.activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendMainActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendMsgCenterActivity;
import com.zenvator.fmclock.activity.fragment.alarmsetting.ShareBuddyPresenter;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.alarm.AlarmListAdapter.AlarmToggleListener;
import com.zenvator.fmclock.animation.AnimationHelper;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.end_alarm_play.EndPlayTellHowToShow;
import com.zenvator.fmclock.db.horitontal_scroll_show.HoritontalScrollShowInfo;
import com.zenvator.fmclock.db.horitontal_scroll_show.ScrollShowDao;
import com.zenvator.fmclock.player.PlayerService;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.ActivityUtil;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.GalleryView;
import com.zenvator.fmclock.widget.view.ListViewForWakeAlarms;
import com.zenvator.fmclock.widget.view.SlideView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the listener for its own click targets, the navigator, the alarm editor result, the
 * login task, the player service, the alarm list view and every row's SlideView, so most callbacks
 * end up reading or changing the fields declared below.
 */
public class WakeFragment extends RefreshFragment implements View.OnClickListener, View.OnTouchListener,
		LeftNavigator.NavListener, PointEnterFragment.ResultCallback, ShareBuddyPresenter.ShareCallback,
		AccountRequestTask.ResultCallback, PlayerService.PlayerListener, ListViewForWakeAlarms.OnAlarmActionListener,
		SlideView.SwipeStateListener {

	/**
	 * Caches a row's child views, looked up once in the constructor and stored as the SlideView's
	 * tag in getView.
	 */
	private class AlarmItemHolder {

		LinearLayout alarmsArea;

		ViewGroup deleteHolder;

		LinearLayout addArea;

		LinearLayout editOptArea;

		RelativeLayout addSharedArea;

		TextView timeText;
		ImageView shareIcon;

		TextView dayText;

		TextView contentText;

		ImageView switcher;

		ImageView sharedImg1;
		ImageView sharedImg2;
		ImageView sharedImg3;

		TextView sharedNumber;

		LinearLayout sharedImgArea;

		public AlarmItemHolder(View view) {
			deleteHolder = (ViewGroup) view.findViewById(R.id.wake_listview_del_holder);
			addArea = (LinearLayout) view.findViewById(R.id.alarms_item_alarms_add_area);
			addSharedArea = (RelativeLayout) view.findViewById(R.id.alarms_item_alarms_add_shared_area);
			alarmsArea = (LinearLayout) view.findViewById(R.id.alarms_item_alarms_area);
			contentText = (TextView) view.findViewById(R.id.alarms_item_content_tv);
			dayText = (TextView) view.findViewById(R.id.alarms_item_day_tv);
			timeText = (TextView) view.findViewById(R.id.alarms_item_time_tv);
			switcher = (ImageView) view.findViewById(R.id.alarms_item_switcher);
			editOptArea = (LinearLayout) view.findViewById(R.id.alarms_item_edit_opt);

			shareIcon = (ImageView) view.findViewById(R.id.is_share_iv);

			sharedImg1 = (ImageView) view.findViewById(R.id.alarms_item_shared_img_1);
			sharedImg2 = (ImageView) view.findViewById(R.id.alarms_item_shared_img_2);
			sharedImg3 = (ImageView) view.findViewById(R.id.alarms_item_shared_img_3);

			sharedNumber = (TextView) view.findViewById(R.id.alarms_item_shared_number);

			sharedImgArea = (LinearLayout) view.findViewById(R.id.alarms_item_shared_img_area);
		}
	}

	/**
	 * Holds no copy of the data: getCount and getView read the fragment's alarms field, so they
	 * reflect whatever list onAlarmsUpdated last assigned there.
	 */
	public class AlarmListAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final WakeFragment wakeFragment = WakeFragment.this;

		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			// Any exception from the lookup, such as an out-of-range position, is swallowed and
			// the first alarm is returned instead.
			try {
				return alarms.get(position);
			} catch (Exception e) {
			}
			return alarms.get(0);
		}

		@Override
		public long getItemId(int position) {
			// Same fallback as getItem: a failed lookup yields the first alarm's rowId.
			try {
				return alarms.get(position).rowId;
			} catch (Exception e) {
			}
			return alarms.get(0).rowId;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View oldConvertView, ViewGroup parent) {
			// A fresh SlideView and row layout are built on every call; oldConvertView is not
			// reused, so each bind pays for the inflate and all the lookups in AlarmItemHolder.
			SlideView convertView = new SlideView(getActivity());
			View content = inflater.inflate(R.layout.alarm_listview_item, null);
			convertView.addContentView(content);

			final AlarmItemHolder holder = new AlarmItemHolder(convertView);

			// The fragment receives swipe callbacks from every row so that onSwipeStateChanged can
			// keep track of the one row slid open.
			convertView.setListener(WakeFragment.this);

			convertView.setTag(holder);

			final AlarmItem item = alarms.get(position);
			// The row is remembered on the item and forced shut, so a freshly built row never
			// starts with its delete area exposed.
			item.slideView = convertView;
			item.slideView.closeSlide();

			// Read once per bind and passed on to the buddy-name fill and the avatar click
			// listener.
			final String userId = (String) UserInfoUtil.loadUserInfo(getActivity()).get("USERID");

			if (item.content == null) {// 查询共享者信息

				// content is cached on the item, so the share lookup by createTime runs only the
				// first time an item is bound and later binds reuse it.
				ShareDataProcessor shareDataProcessor = (ShareDataProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_RING);
				GeneralAlarmInfo sci = shareDataProcessor.loadShareData(getActivity(), item.createTime);

				item.content = sci;
				if (item.content.isShared) {

					// Buddy names are requested only for shared alarms, with the item, its share
					// data and the current user id.
					galleryHelper.fillBuddyNames(getActivity(), item, sci, userId);
				}
			}

			// Every row shows its alarm area; the add and add-shared areas in the row layout are
			// always hidden here.
			holder.addArea.setVisibility(View.GONE);
			holder.addSharedArea.setVisibility(View.GONE);
			holder.alarmsArea.setVisibility(View.VISIBLE);

			// The HH:mm formatter is created lazily and shared with the header time in
			// onAlarmsUpdated.
			if (timeFormat == null) {
				timeFormat = new SimpleDateFormat("HH:mm");
			}
			holder.timeText.setText(timeFormat.format(new Date(item.time)));

			StringBuffer daySpan = new StringBuffer();
			// repeatDays is a seven-bit mask: 0 means no repeat, 127 (all seven bits set) means
			// every day, and any other value is drawn as seven coloured day characters.
			if (item.repeatDays == 0) {
				holder.dayText.setText(getString(R.string.no_repeat_alarm));
			} else if (item.repeatDays != 127) {
				// Day index is i / 2, and because / binds tighter than <<, the test is repeatDays
				// & (1 << (i / 2)). For example repeatDays 5 (binary 101) colours positions 0 and
				// 4, the first and third day characters, #68E8FF and leaves the others white.
				for (int i = 0; i < "一 二 三 四 五 六 日".length(); i++) {
					// even positions hold the weekday characters, odd positions the separators
					if (i % 2 == 0) {

						if ((item.repeatDays & (1 << i / 2)) != 0) {
							daySpan.append("<font color='#68E8FF'>");
						} else {
							daySpan.append("<font color='white'>");
						}
						daySpan.append("一 二 三 四 五 六 日".charAt(i)).append("</font >");
					} else {
						daySpan.append("<b>&nbsp;</b>");
					}
				}

				// Html.fromHtml turns the font tags into coloured spans.
				holder.dayText.setText(Html.fromHtml(daySpan.toString()));
			} else {
				holder.dayText.setText(getString(R.string.everyday_alarm));
			}
			holder.contentText.setText(item.content.cname);

			// The row of the next alarm, matched to currentAlarm by rowId, gets a highlighted time
			// colour and the on icon; every other row gets white text and the off icon, with the
			// group variant chosen for shared alarms in both cases.
			if (currentAlarm != null && currentAlarm.rowId == item.rowId) {
				holder.timeText.setTextColor(Color.parseColor("#BEFFC2"));
				if (item.content.isShared) {
					holder.shareIcon.setVisibility(View.VISIBLE);
					holder.shareIcon.setImageResource(R.drawable.group_time_on);
				} else {
					holder.shareIcon.setVisibility(View.VISIBLE);
					holder.shareIcon.setImageResource(R.drawable.time_on);
				}
			} else {
				holder.timeText.setTextColor(getResources().getColor(R.color.white));
				if (item.content.isShared) {
					holder.shareIcon.setVisibility(View.VISIBLE);
					holder.shareIcon.setImageResource(R.drawable.group_time_off);
				} else {
					holder.shareIcon.setVisibility(View.VISIBLE);
					holder.shareIcon.setImageResource(R.drawable.time_off);
				}
			}

			int alarmSwitch = item.enabled ? R.drawable.alarm_switch_on : R.drawable.alarm_switch_off;
			holder.switcher.setImageResource(alarmSwitch);

			// The switch image gets its own AlarmToggleListener built around this row's item.
			AlarmToggleListener listener = new AlarmToggleListener(item);
			holder.switcher.setOnClickListener(listener);

			// Each tappable view carries its AlarmItem under R.id.alarm_tag, and openAlarmEditor
			// reads the item back from the tapped view rather than from a position.
			holder.timeText.setTag(R.id.alarm_tag, item);
			holder.dayText.setTag(R.id.alarm_tag, item);
			holder.contentText.setTag(R.id.alarm_tag, item);
			holder.addArea.setOnClickListener(null);

			holder.timeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openAlarmEditor(v);
				}
			});
			holder.dayText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openAlarmEditor(v);
				}
			});
			holder.contentText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAlarmEditor(v);
				}
			});

			holder.sharedImgArea.setTag(R.id.alarm_tag, item);

			holder.sharedImg1.setTag(R.id.alarm_tag, item);
			holder.sharedImg2.setTag(R.id.alarm_tag, item);
			holder.sharedImg3.setTag(R.id.alarm_tag, item);

			// The three avatar images share one AlarmTagClickListener built with this adapter and
			// the user id, and each image carries the item in its alarm_tag.
			AlarmTagClickListener lis = new AlarmTagClickListener(this, userId);
			holder.sharedImg1.setOnClickListener(lis);
			holder.sharedImg2.setOnClickListener(lis);
			holder.sharedImg3.setOnClickListener(lis);

			holder.deleteHolder.setTag(R.id.alarm_tag, item);

			// The delete area's listener is given this adapter, the row's SlideView and the row
			// position.
			holder.deleteHolder.setOnClickListener(new DeleteAlarmClickListener(this, convertView, position));
			if (item.content.isShared) {
				holder.sharedNumber.setVisibility(View.VISIBLE);

				// sendee is comma separated, so the piece count is the friend count: for "a,b,c,d"
				// friendCount is 4, the label reads 4 followed by the people string, and all three
				// avatars show because any count of 3 or more shows three.
				int friendCount = item.content.sendee.split(",").length;
				holder.sharedNumber.setText(
						friendCount + getResources().getString(R.string.people));

				// All avatars are hidden first, then as many as the count allows, capped at three,
				// are made visible.
				holder.sharedImg1.setVisibility(View.GONE);
				holder.sharedImg2.setVisibility(View.GONE);
				holder.sharedImg3.setVisibility(View.GONE);

				if (friendCount >= 3) {
					holder.sharedImg1.setVisibility(View.VISIBLE);
					holder.sharedImg2.setVisibility(View.VISIBLE);
					holder.sharedImg3.setVisibility(View.VISIBLE);

					// sharedAvatarPath1, 2 and 3 are the image file paths for
					// avatars 1 to 3. Each one is decoded from disk on every bind, and null falls
					// back to head_icon.
					if (item.sharedAvatarPath1 != null) {
						holder.sharedImg1.setImageBitmap(BitmapFactory.decodeFile(item.sharedAvatarPath1));
					} else {
						holder.sharedImg1.setImageResource(R.drawable.head_icon);
					}

					if (item.sharedAvatarPath2 != null) {
						holder.sharedImg2.setImageBitmap(BitmapFactory.decodeFile(item.sharedAvatarPath2));
					} else {
						holder.sharedImg2.setImageResource(R.drawable.head_icon);
					}

					if (item.sharedAvatarPath3 != null) {
						holder.sharedImg3.setImageBitmap(BitmapFactory.decodeFile(item.sharedAvatarPath3));
					} else {
						holder.sharedImg3.setImageResource(R.drawable.head_icon);
					}
				} else if (friendCount == 2) {
					holder.sharedImg1.setVisibility(View.VISIBLE);
					holder.sharedImg2.setVisibility(View.VISIBLE);

					if (item.sharedAvatarPath1 != null) {
						holder.sharedImg1.setImageBitmap(BitmapFactory.decodeFile(item.sharedAvatarPath1));
					} else {
						holder.sharedImg1.setImageResource(R.drawable.head_icon);
					}

					if (item.sharedAvatarPath2 != null) {
						holder.sharedImg2.setImageBitmap(BitmapFactory.decodeFile(item.sharedAvatarPath2));
					} else {
						holder.sharedImg2.setImageResource(R.drawable.head_icon);
					}

				} else if (friendCount == 1) {
					holder.sharedImg1.setVisibility(View.VISIBLE);

					if (item.sharedAvatarPath1 != null) {
						holder.sharedImg1.setImageBitmap(BitmapFactory.decodeFile(item.sharedAvatarPath1));
					} else {
						holder.sharedImg1.setImageResource(R.drawable.head_icon);
					}

				}
			} else {
				holder.sharedNumber.setVisibility(View.GONE);
				holder.sharedImg1.setVisibility(View.GONE);
				holder.sharedImg2.setVisibility(View.GONE);
				holder.sharedImg3.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Opens the editor for the item tagged on the tapped view unless the guide overlay is
		 * VISIBLE, the side menu is open or the after-save tip is showing; the tapped view and
		 * both container ids go to openEditAlarm.
		 */
		final void openAlarmEditor(View view) {
			if (noAlarmGuideView.getVisibility() != View.VISIBLE && !LeftNavigator.isMenuOpen && !tipShowing) {
				MobclickAgent.onEvent(getActivity(), ActionNames.clickEditClockBtn);
				AlarmItem item = (AlarmItem) view.getTag(R.id.alarm_tag);
				AlarmSettingsFragment.openEditAlarm(getActivity(), view, item, R.id.main_fragment_container,
						R.id.main_other_fragment_container, WakeFragment.this);
			}
		}
	}

	/**
	 * Forwards touches on the root view to rootGestureDetector, whose listener is MainActivity.
	 */
	private class GestureTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return rootGestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Turns horizontal flings seen by alarmGestureDetector into navigation: a left fling goes to
	 * onNaviSwiped and a right fling to openHomePanel.
	 */
	class SwipeGestureListener implements GestureDetector.OnGestureListener {
		public SwipeGestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			DisplayMetrics dm = getResources().getDisplayMetrics();

			boolean result = false;

			if (e1 != null && e2 != null) {
				// The threshold is a quarter of the screen width, divided as integers before
				// widening to float: on a 1080-pixel-wide screen a fling must cover more than 270
				// pixels.
				float xDiff = dm.widthPixels / 4;

				// A positive difference means the finger moved left; any non-zero horizontal
				// velocity is enough to count.
				float xFlingDiff = e1.getX() - e2.getX();
				if (xFlingDiff > xDiff && Math.abs(velocityX) > 0) {
					onNaviSwiped(new int[] { 1 });
					result = false;
				} else if (e2.getX() - e1.getX() > xDiff && Math.abs(velocityX) > 0) {
					openHomePanel();
					result = true;
				}

				Toast.makeText(getActivity(), LeftNavigator.isMenuOpen + " 222222: " + !result, Toast.LENGTH_SHORT).show();
				// result is true only for a right fling. The navigator is toggled when menu state
				// and direction disagree, a closed menu with a right fling or an open menu with a
				// left fling, and only while the guide overlay is GONE.
				if (!LeftNavigator.isMenuOpen && result && noAlarmGuideView.getVisibility() == View.GONE) {
					// 导航关闭
					homeController.toggleNav(new int[] { 0 });
				} else if (LeftNavigator.isMenuOpen && !result && noAlarmGuideView.getVisibility() == View.GONE) {
					// 导航打开
					homeController.toggleNav(new int[] { 0 });
				}
			}
			// Always returns false, so the fling is never reported as consumed.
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
	}

	/**
	 * Static, so shared by every instance; set true whenever the guide overlay is closed and false
	 * when the helper button opens it.
	 */
	public static boolean guideHidden = true;

	/**
	 * The list the adapter reads; onAlarmsUpdated replaces the reference rather than copying into
	 * it.
	 */
	private ArrayList<AlarmItem> alarms;

	private LinearLayout alarmsArea;

	/**
	 * The next alarm as chosen by AlarmDao.findNextAlarm; its row is highlighted and its name
	 * shown in the header, and null means there is none.
	 */
	private AlarmItem currentAlarm;

	public LeftNavigator homeController;

	private SimpleDateFormat timeFormat;

	@Deprecated
	public LinearLayout guidePage;

	private GestureDetector alarmGestureDetector;

	private GestureDetector rootGestureDetector;

	private LinearLayout addAlarmArea;

	private LinearLayout noAlarmsArea;

	private MsgCenterNewIncomeReceiver msgCenterReceiver;

	private LinearLayout alarmsArea1;

	/**
	 * True while the after-save tip from onResult(Bundle) is up; while set, editing, switching to
	 * the sleep screen and most navigator toggles are blocked.
	 */
	boolean tipShowing = false;

	/**
	 * The guide overlay; its visibility gates most actions, with editing requiring it not VISIBLE
	 * and navigator toggles mostly requiring it GONE.
	 */
	public View noAlarmGuideView = null;

	@Deprecated
	private ImageView shareAlarmButton;

	private ShareBuddyPresenter galleryHelper;

	private View helperView = null;
	private View addNewAlarmView = null;
	private View addSharedAlarmView = null;

	private ImageView naviButton;

	private ArrayList<Boolean> alarmEnabledFlags = new ArrayList<Boolean>();
	private ArrayList<String> alarmNames = new ArrayList<String>();

	private ArrayList<GeneralAlarmInfo> alarmContentInfos = new ArrayList<GeneralAlarmInfo>();

	private TextView cityText;

	private LinearLayout curAlarmDetailsArea;

	private AnimationHelper animationHelper;

	private AlarmListAdapter alarmAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView has to exist before initViews and setupTestButton, both of which look up views
		// in it.
		rootView = inflater.inflate(R.layout.home_wake, container, false);

		animationHelper = new AnimationHelper();

		initViews();

		setupTestButton();

		ActivityUtil.configureWindow(getActivity());
		return rootView;
	}

	/**
	 * Sizes the image to half the screen width and 0.15 of the width in height, for example 540 by
	 * 162 on a 1080-pixel screen, and shows it only when today's yyyyMMdd string equals an entry
	 * of EndPlayTellHowToShow.redPackageDates.
	 */
	private void setupRedPackageButton() {
		ImageView sendRedPackage = (ImageView) rootView.findViewById(R.id.wake_fragment_send_red_package);

		int width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.50);
		int height = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.5 * 0.30);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sendRedPackage.getLayoutParams();
		params.width = width;
		params.height = height;
		sendRedPackage.setLayoutParams(params);
		sendRedPackage.setImageResource(R.drawable.send_red_package_in_navgator);

		String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Hidden by default; the loop stops at the first matching date.
		sendRedPackage.setVisibility(View.GONE);
		for (int i = 0; i < EndPlayTellHowToShow.redPackageDates.length; i++) {
			if (currentDate.equals(EndPlayTellHowToShow.redPackageDates[i])) {
				sendRedPackage.setVisibility(View.VISIBLE);
				break;
			}
		}

		sendRedPackage.setOnClickListener(new WakeHongBaoClickListener(this));
	}

	private void setupTestButton() {
		Button test1 = (Button) rootView.findViewById(R.id.main_test1);

		test1.setOnClickListener(new WakeTestPushClickListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new receiver is built around homeController on each start and registered for the
		// new-message action; onStop unregisters it, so the two calls must stay paired.
		msgCenterReceiver = new MsgCenterNewIncomeReceiver(homeController);
		IntentFilter filter = new IntentFilter(MsgCenterNewIncomeReceiver.newMsgAction);
		getActivity().registerReceiver(msgCenterReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the header content, clears SleepFragment.playRequested and re-checks the
		// red-package date on every resume, so the button follows a date change while the fragment
		// was paused.
		updateCurrentAlarmInfo();

		SleepFragment.playRequested = false;

		setupRedPackageButton();
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(msgCenterReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		alarmListView.listener = WakeFragment.this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 stores the content id chosen in PlayContentActivity53 on currentAlarm and
		// saves it, using a fixed default id when none came back; request 10010 opens the editor
		// for a new alarm from addAlarmArea under the same menu and tip gates as the add button.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String oldId = data.getStringExtra(PlayContentActivity53.selectedIdKey);
				String contentId = oldId != null ? oldId : "0302";
				if (currentAlarm != null) {
					currentAlarm.contentId = contentId;
					AlarmDao.updateAlarm(getActivity(), currentAlarm);
				}
			}
			break;
		case 10010: {
			if (!LeftNavigator.isMenuOpen && !tipShowing) {
				AlarmSettingsFragment.openEditAlarm(getActivity(), addAlarmArea, null, R.id.main_fragment_container,
						R.id.main_other_fragment_container, this);
			}
		}
			break;
		default:
			break;
		}
	}

	@Deprecated
	private void handlePlayState(PlayerService.PlayState playState) {

	}

	@Deprecated
	private void handlePlayStateUpdate(PlayerService.PlayState playState) {

	}

	@Override
	@Deprecated
	public void onPlayStateChanged(PlayerService.PlayState currentState, PlayerService.PlayState newState) {
		final PlayerService.PlayState playState = newState;
		handlePlayState(playState);
	}

	@Override
	@Deprecated
	public void onBufferChanged(int percent) {
	}

	@Override
	@Deprecated
	public void onTargetStateChanged(PlayerService.PlayState originState, PlayerService.PlayState targetState) {
		final PlayerService.PlayState playState = targetState;
		handlePlayStateUpdate(playState);
	}

	@Override
	@Deprecated
	public void onSecondaryChanged(int progress) {
	}

	private ListViewForWakeAlarms alarmListView = null;

	Handler handler = new WakeHandler(this);

	float touchDownX = 0.0F;
	float touchDownY = 0.0F;

	private AccountRequestTask pendingLoginSession;

	/**
	 * Order matters: homeController must exist before refresh() calls setNavHidden, and
	 * noAlarmGuideView, galleryHelper and alarmListView must all be assigned before the closing
	 * onAlarmsUpdated call, which uses them.
	 */
	private void initViews() {
		homeController = new LeftNavigator(getActivity(), rootView, (LinearLayout) rootView.findViewById(R.id.home_wake_main), 0);
		homeController.setListener(this);
		homeController.setTipLayout((RelativeLayout) rootView.findViewById(R.id.voice_message_not_logined_show_area2));

		naviButton = (ImageView) rootView.findViewById(R.id.home_wake_show_navi);
		naviButton.setOnClickListener(this);

		Bundle arguments = getArguments();
		// The fragment must be created with arguments holding the ARGUMENT_ALARMS parcelable list.
		alarms = arguments.getParcelableArrayList("ARGUMENT_ALARMS");

		// 找到当前闹钟
		currentAlarm = AlarmDao.findNextAlarm(alarms, null);
		MainActivity activity = (MainActivity) getActivity();
		// MainActivity serves as both the context and the gesture listener for root-view touches.
		rootGestureDetector = new GestureDetector(activity, activity);
		rootView.setOnTouchListener(new GestureTouchListener());

		refresh();
		cityText = (TextView) rootView.findViewById(R.id.home_wake_city_tv);

		addAlarmArea = (LinearLayout) rootView.findViewById(R.id.home_wake_main_add);
		addAlarmArea.setOnClickListener(this);
		alarmsArea1 = (LinearLayout) rootView.findViewById(R.id.home_no_alarms_area1);
		noAlarmsArea = (LinearLayout) rootView.findViewById(R.id.home_no_alarms_area);
		alarmsArea = (LinearLayout) rootView.findViewById(R.id.home_alarms_area);
		curAlarmDetailsArea = (LinearLayout) rootView.findViewById(R.id.home_cur_alarm_details_area);

		SwipeGestureListener slideListener = new SwipeGestureListener();

		// This detector drives SwipeGestureListener and is fed through this fragment's onTouch.
		alarmGestureDetector = new GestureDetector(activity, slideListener);

		shareAlarmButton = (ImageView) rootView.findViewById(R.id.wake_fragment_share_alarm_create);

		shareAlarmButton.setVisibility(View.GONE);

		guidePage = (LinearLayout) rootView.findViewById(R.id.add_multi_alarm_clock_guide_page);

		galleryHelper = new ShareBuddyPresenter((MainActivity) getActivity(),
				(GalleryView) rootView.findViewById(R.id.horitzonal_scroll_show_top_gallery));

		noAlarmGuideView = rootView.findViewById(R.id.no_alarm_or_need_guide);

		helperView = rootView.findViewById(R.id.home_wake_helper);
		helperView.setOnClickListener(this);

		rootView.findViewById(R.id.home_wake_helper_tv).setOnClickListener(this);

		addNewAlarmView = rootView.findViewById(R.id.home_wake_add_new_alarm);
		addNewAlarmView.setOnClickListener(this);

		rootView.findViewById(R.id.home_wake_add_new_alarm_tv).setOnClickListener(this);

		addSharedAlarmView = rootView.findViewById(R.id.home_wake_add_shared_alarm);
		addSharedAlarmView.setOnClickListener(this);
		rootView.findViewById(R.id.home_wake_add_shared_alarm_tv).setOnClickListener(this);

		rootView.findViewById(R.id.horitzonal_scroll_show_close).setOnClickListener(this);

		alarmListView = (ListViewForWakeAlarms) rootView.findViewById(R.id.home_alarms_lv_6_8);
		alarmListView.listener = this;

		// 初始化闹钟列表
		onAlarmsUpdated(alarms);
	}

	@Override
	public void refresh() {
		// Does nothing while detached; otherwise hides the navigator and writes the current time
		// and long date into the header.
		if (getActivity() != null) {
			homeController.setNavHidden(true);
			TextView timeTv = (TextView) rootView.findViewById(R.id.home_wake_time_tv);
			timeTv.setText(CommonUtils.getCurrentTime(getActivity()));
			TextView dateTv = (TextView) rootView.findViewById(R.id.home_wake_date_tv);
			dateTv.setText(CommonUtils.getLongDate(getActivity()));
		}
	}

	@Override
	@Deprecated
	public void onWeatherUpdated(Weather weather) {
	}

	public void setCityName(String cityName) {
		// Any exception, such as cityText still being null before initViews has run, is swallowed
		// and the text left as it was.
		try {
			cityText.setText(cityName);
		} catch (Exception e) {
		}
	}

	@Deprecated
	private void updateCurrentAlarmInfo() {
		TextView contentTv = (TextView) rootView.findViewById(R.id.home_cur_alarm_content);

		contentTv.getPaint().setFakeBoldText(true);

		// Shows the current alarm's content name, loading its share data again by createTime on
		// each call, or a hint string when there is no current alarm.
		if (currentAlarm != null) {

			GeneralAlarmInfo sci = ((ShareDataProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_RING)).loadShareData(getActivity(),
					currentAlarm.createTime);
			contentTv.setText(sci.cname);
		} else {
			contentTv.setText(R.string.home_wake_play_no_content_hint1);
		}
	}

	@Override
	public void onAlarmsUpdated(ArrayList<AlarmItem> as) {
		ArrayList<AlarmItem> items = alarms = as;
		
		// findNextAlarm writes into times[0], and that value, not an item's own time, fills the
		// header time below.
		long times[] = new long[1];
		currentAlarm = AlarmDao.findNextAlarm(items, times);

		// indexPointer and the scroll-show DAO are created on the first call only.
		if (indexPointer == null) {
			indexPointer = (TextView) rootView.findViewById(R.id.horitzonal_scroll_show_index_pointer);
			horizontalScrollDao = new ScrollShowDao();
		}

		ArrayList<HoritontalScrollShowInfo> list = horizontalScrollDao.getNotInitImages(getActivity());

		boolean needShow = false;
		boolean show = false;

		SharedPreferences prefs = getActivity().getSharedPreferences("guide_need_show_6_8", 0);
		needShow = prefs.getBoolean("guide_need_show_6_8", false);

		// The flag is read and then always written true, so the very first call reads false and
		// every later call reads true.
		prefs.edit().putBoolean("guide_need_show_6_8", true).commit();

		// With no uninitialised images the initial set is bound; otherwise the uninitialised ones
		// are bound and show marks that the guide must stay visible.
		if (list == null || list.size() <= 0) {
			list = horizontalScrollDao.getInitImages(getActivity());

			galleryHelper.bindCards(list, indexPointer);
		} else {
			galleryHelper.bindCards(list, indexPointer);
			noAlarmGuideView.setVisibility(View.VISIBLE);
			show = true;
		}

		// Final guide state: hidden only when this is not the first call and no uninitialised
		// images exist; the first call or pending images leave it VISIBLE.
		if (needShow && !show) {
			noAlarmGuideView.setVisibility(View.GONE);
		} else {
			noAlarmGuideView.setVisibility(View.VISIBLE);
		}

		// 本地表中的闹钟为空
		if (alarms.isEmpty()) {
			alarmsArea.setVisibility(View.GONE);
			noAlarmsArea.setVisibility(View.VISIBLE);
			alarmsArea1.setVisibility(View.GONE);
		} else {
			// The adapter is created and attached once; later calls only notify it, since it reads
			// the just-replaced alarms field.
			if (alarmAdapter == null) {
				alarmAdapter = new AlarmListAdapter();
				alarmListView.setAdapter(alarmAdapter);
			} else {
				alarmAdapter.notifyDataSetChanged();
			}
			alarmsArea.setVisibility(View.VISIBLE);
			noAlarmsArea.setVisibility(View.GONE);
			alarmsArea1.setVisibility(View.GONE);

			TextView time = (TextView) rootView.findViewById(R.id.home_cur_alarm_time);
			TextView week = (TextView) rootView.findViewById(R.id.home_cur_alarm_day);

			if (currentAlarm != null) {

				curAlarmDetailsArea.setVisibility(View.VISIBLE);

				StringBuffer daySpan = new StringBuffer();
				// For 0 or 127 the first pass sets fixed text and breaks. Otherwise the text is
				// set on every pass with the partial string, and the last pass at i = 12 leaves
				// the full seven-day line.
				for (int i = 0; i < "一 二 三 四 五 六 日".length(); i++) {
					if (currentAlarm.repeatDays == 0) {
						week.setText(Html.fromHtml("<font color='white'>" + getString(R.string.no_repeat_alarm) + "</font >"));
						break;
					} else if (currentAlarm.repeatDays == 127) {
						week.setText(Html.fromHtml("<font color='white'>" + getString(R.string.everyday_alarm) + "</font >"));
						break;
					} else {

						if (i % 2 == 0) {

							if ((currentAlarm.repeatDays & (1 << i / 2)) != 0) {
								daySpan.append("<font color='#68E8FF'>");
							} else {
								daySpan.append("<font color='white'>");
							}
							daySpan.append("一 二 三 四 五 六 日".charAt(i)).append("</font >");
						} else {
							daySpan.append("<b>&nbsp;</b>");
						}
						week.setText(Html.fromHtml(daySpan.toString()));
					}
				}
				if (timeFormat == null) {
					timeFormat = new SimpleDateFormat("HH:mm");
				}
				time.setText(timeFormat.format(new Date(times[0])));

			} else {
				// INVISIBLE keeps the details area's space in the layout while there is no current
				// alarm.
				curAlarmDetailsArea.setVisibility(View.INVISIBLE);
				time.setText(R.string.home_wake_no_enabled_alarm);
			}
		}

		updateCurrentAlarmInfo();
	}

	ScrollShowDao horizontalScrollDao;
	TextView indexPointer;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.horitzonal_scroll_show_close:
			// guideHidden is set and the hide animation started, then the view is set GONE at once
			// so the gates that test for GONE open immediately.
			if (noAlarmGuideView.getVisibility() == View.VISIBLE) {
				guideHidden = true;

				animationHelper.hideAnimated(noAlarmGuideView, 350, 0);
				noAlarmGuideView.setVisibility(View.GONE);
			}
			break;
		case R.id.home_wake_show_navi:
			if (noAlarmGuideView.getVisibility() != View.VISIBLE) {
				// With the menu open and no tip, a WakeUpdateRunnable is posted on MainActivity's
				// handler 350 ms later; the toggle below then runs only if no tip is up and the
				// guide is GONE.
				if (LeftNavigator.isMenuOpen && !tipShowing) {
					MainActivity activity = (MainActivity) getActivity();
					activity.handler.postDelayed(new WakeUpdateRunnable(this), 350);
				}
				if (!tipShowing && noAlarmGuideView.getVisibility() == View.GONE)
					homeController.toggleNav(new int[] { 0 });
			}
			break;

		case R.id.home_wake_main_add:
		case R.id.home_wake_add_new_alarm:
		case R.id.home_wake_add_new_alarm_tv:

			// A null item opens the editor for a new alarm; blocked while the menu is open, the
			// tip is up or the guide is VISIBLE.
			if (!LeftNavigator.isMenuOpen && !tipShowing && noAlarmGuideView.getVisibility() != View.VISIBLE) {

				AlarmSettingsFragment.openEditAlarm(getActivity(), view, null, R.id.main_fragment_container,
						R.id.main_other_fragment_container, this);
			}
			break;

		case R.id.home_wake_helper:
		case R.id.home_wake_helper_tv:
			if (noAlarmGuideView.getVisibility() != View.VISIBLE) {
				// The guide overlay can be opened only while the navigator is hidden.
				if (homeController.isNavHidden()) {
					guideHidden = false;
					animationHelper.showAnimated(noAlarmGuideView, 350, 0);
				}
			}
			break;
		case R.id.home_wake_add_shared_alarm:
		case R.id.home_wake_add_shared_alarm_tv:
			if (noAlarmGuideView.getVisibility() != View.VISIBLE) {
				// Records the analytics event, then opens the multi-alarm editor from
				// addSharedAlarmView.
				MobclickAgent.onEvent(getActivity(), ActionNames.shareGetUpBed);
				AlarmSettingsFragment.openAddMultiAlarm(getActivity(), addSharedAlarmView, null, R.id.main_fragment_container,
						R.id.main_other_fragment_container, this);
			}
			break;

		default:
			break;
		}

	}

	@Deprecated
	void handleViewContext(final View view, final Context ctx) {

	}

	@Override
	public void onResult(Bundle bundle) {
		// Runs when the alarm editor returns: resets the gallery to card 0, refreshes the
		// navigator's user info and hides the guide page before looking at the saved alarm.
		galleryHelper.selectCard(0);
		homeController.refreshUserInfo();
		guidePage.setVisibility(View.GONE);

		AlarmItem item = bundle.getParcelable("EXTRA_ALARM");
		if (item == null)
			return;

		// An alarm whose contentId contains the literal text LOCAL_MUSIC_ID_PREFIX gets no tip.
		if (item.contentId.contains("LOCAL_MUSIC_ID_PREFIX"))
			return;

		SharedPreferences sharedPreferences_1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean option = sharedPreferences_1.getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
		
		SharedPreferences    preferences = getActivity().getSharedPreferences("only_wifi_on_play_alarm_content_new", 0);
		boolean  cacheFirstTime = preferences.getBoolean("only_wifi_on_play_alarm_content", true);

			
		// The tip appears only when both preferences are true, each defaulting to true when unset;
		// showing it sets tipShowing, which blocks editing and navigation elsewhere.
		if (cacheFirstTime && option) {
			final View tips_for_alarm_setting_1 = rootView.findViewById(R.id.tip_layout_after_saving_alarm);
			tips_for_alarm_setting_1.setVisibility(View.VISIBLE);
			tipShowing = true;

			Button btn_do_not_again = (Button) rootView.findViewById(R.id.tips_for_alarm_setting_btn_do_not_again);
			btn_do_not_again.setOnClickListener(new WakeOnlyWifiClickListener(this, tips_for_alarm_setting_1));

			Button btn_i_got_it = (Button) rootView.findViewById(R.id.tips_for_alarm_setting_btn_i_got_it);
			btn_i_got_it.setOnClickListener(new WakeDismissClickListener(this, tips_for_alarm_setting_1));
		}
	}

	@Override
	public void onResult(Object[] result) {
		// result[0] is an Integer status and result[1] a Boolean login flag; only status 0 with a
		// non-null flag opens anything.
		int resultCode = (Integer) result[0];
		if (resultCode == 0 && result[1] != null) {
			boolean loginSuccess = (Boolean) result[1];
			if (!loginSuccess) {
				DebugLog.log(null, "未登录，进入登录界面", getClass());
				Intent bedFriendIntent = new Intent(getActivity(), BedFriendLoginActivity.class);
				startActivity(bedFriendIntent);
			} else {
				// The first-login flag is read and then cleared, so only the first successful
				// login here reads true.
				SharedPreferences sp = getActivity().getSharedPreferences("first_login_bf_system", 0);
				boolean isFisrtLogin = sp.getBoolean("first_login_bf_system", true);
				sp.edit().putBoolean("first_login_bf_system", false).commit();

				SharedPreferences userInfo = getActivity().getSharedPreferences(AccountRequestTask.userInfoFileName,
						Activity.MODE_PRIVATE);
				String username = userInfo.getString("USERNAME", "");
				DebugLog.log(null, isFisrtLogin + " |" + username + "|", getClass());
				// The main buddy screen opens only on that first login with an empty or default
				// username; every other successful login opens the message center.
				if (isFisrtLogin && (username.equals("") || username.equals(AccountRequestTask.defaultUsername))) {
					Intent openBedfriends = new Intent(getActivity(), BedFriendMainActivity.class);
					startActivity(openBedfriends);
				} else {
					Intent openBedfriends1 = new Intent(getActivity(), BedFriendMsgCenterActivity.class);
					startActivity(openBedfriends1);
				}
			}
		}

		// Cleared after every result, whatever the outcome.
		pendingLoginSession = null;

	}

	private View rootView;

	/**
	 * Back handling in priority order: close the guide page if visible, else toggle the navigator
	 * when the guide overlay is GONE, else hide the overlay.
	 */
	public void handleBackPressed() {

		if (guidePage.getVisibility() == View.VISIBLE) {

			guidePage.setVisibility(View.GONE);
		} else if (noAlarmGuideView.getVisibility() == View.GONE) {
			homeController.toggleNav(new int[] { 0 });
		} else {
			guideHidden = true;

			animationHelper.hideAnimated(noAlarmGuideView, 350, 0);
			noAlarmGuideView.setVisibility(View.GONE);
		}
	}

	public void setControllerEnabled(boolean enabled) {
		// The argument is passed straight through, so true hides the navigator.
		homeController.setNavHidden(enabled);
	}

	@Override
	public void onCurrentTapped() {
		// Exceptions, such as having no attached activity, are swallowed.
		try {
			MainActivity activity = (MainActivity) getActivity();
			activity.refreshLocatedCity();
		} catch (Exception e) {
		}

	}

	/**
	 * The row currently slid open, if any.
	 */
	SlideView openSlideView;

	@Override
	public void onSwipeStateChanged(View view, int state) {
		// A state change on any other row closes the remembered one, so at most one row stays
		// open; only state 2 records the reporting row as the open one.
		if (this.openSlideView != null && this.openSlideView != view) {
			this.openSlideView.closeSlide();
		}

		if (state == 2) {
			this.openSlideView = (SlideView) view;
		}

	}

	void deleteAlarm(SlideView slideView, int position, View itemView) {
		// Collapses the slid row starting from its measured height, with a
		// WakeHideAnimationListener built around itemView receiving the animation callbacks.
		animateThenRun(slideView, slideView.getMeasuredHeight(), itemView);
	}

	private void animateThenRun(View view, int expectedHeight, final View dismissView) {

		Animation.AnimationListener listener = new WakeHideAnimationListener(this, dismissView);
		animateCollapse(view, listener);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateCollapse(View view, Animation.AnimationListener listener) {

		// The height is measured before the animation starts and handed to WakeCollapseAnimation,
		// which runs for 125 ms.
		int origHeight = view.getMeasuredHeight();

		Animation animation = new WakeCollapseAnimation(this, view, origHeight);
		if (listener != null)
			animation.setAnimationListener(listener);

		animation.setDuration(125);
		view.startAnimation(animation);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touches on views that use this fragment as touch listener go to alarmGestureDetector and
		// so to SwipeGestureListener.
		return alarmGestureDetector.onTouchEvent(event);
	}

	public void openHomePanel() {
		// Toggles the navigator only when the guide page is not visible, the menu is closed, no
		// tip is up and the guide overlay is GONE.
		if (guidePage.getVisibility() != View.VISIBLE && !LeftNavigator.isMenuOpen && !tipShowing && noAlarmGuideView.getVisibility() == View.GONE)
			homeController.toggleNav(new int[] { 0 });

	}

	/**
	 * Time of the last accepted swipe, used by the debounce in onNaviSwiped.
	 */
	long lastClickTime1 = 0;

	public void onNaviSwiped(int... arg0) {
		// ignore swipes arriving within 500 ms of the previous one
		if (System.currentTimeMillis() - lastClickTime1 > 500L) {
			lastClickTime1 = System.currentTimeMillis();

			// With the menu closed and no tip the swipe switches MainActivity to the sleep screen;
			// otherwise the navigator is toggled if no tip is up and the guide is GONE. A second
			// swipe 300 ms after the first is dropped, one 600 ms after is handled.
			if (guidePage.getVisibility() != View.VISIBLE) {
				if (!LeftNavigator.isMenuOpen && !tipShowing) {
					MainActivity activity = (MainActivity) getActivity();
					activity.showSleepFragment(false, null);
				} else {
					if (!tipShowing && noAlarmGuideView.getVisibility() == View.GONE)
						homeController.toggleNav(new int[] { 0 });
				}
			}
		}
	}

	@Override
	public void onResult(ArrayList<AlarmItem> alarms2) {
		// The list argument is not used; the adapter just redraws from the alarms field.
		alarmAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSwipeRight() {
		// Both swipe directions reported by the alarm list toggle the navigator, only while the
		// guide overlay is GONE.
		if (noAlarmGuideView.getVisibility() == View.GONE)
			homeController.toggleNav(new int[] { 0 });
	}

	@Override
	public void onSwipeLeft() {
		if (noAlarmGuideView.getVisibility() == View.GONE)
			homeController.toggleNav(new int[] { 0 });
	}

	@Override
	public void onItemClick(AlarmItem item) {
		// Unlike openAlarmEditor, this path also requires the navigator to be hidden, and it hands
		// addNewAlarmView to the editor instead of the tapped row.
		if (noAlarmGuideView.getVisibility() != View.VISIBLE && homeController.isNavHidden() && !LeftNavigator.isMenuOpen && !tipShowing) {
			MobclickAgent.onEvent(getActivity(), ActionNames.clickEditClockBtn);
			AlarmSettingsFragment.openEditAlarm(getActivity(), addNewAlarmView, item, R.id.main_fragment_container,
					R.id.main_other_fragment_container, this);
		}
	}
}
