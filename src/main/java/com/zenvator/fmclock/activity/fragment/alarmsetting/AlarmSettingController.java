/*
 * Runs an alarm editing screen hosted by AlarmSettingsFragment. bindViews caches the layout's
 * views and wires clicks, then showAlarm fills them from a stored alarm or from defaults and
 * builds the shared contentItems list of typed AlarmItem2 entries. Clicks, the list adapter and
 * its row listener change the enabled flags and ids of those entries, and buildPlayInfo turns them
 * back into the play-info text that gets saved. Slide-up edit panels open and close through cached
 * animations, with the isAnimating flag and scroll locking keeping two panels from opening at
 * once. Edits to a shared alarm stop at a toast.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.CitiesActivity;
import com.zenvator.fmclock.activity.fragment.AlarmSettingsFragment;
import com.zenvator.fmclock.activity.fragment.alarmsetting.list.data.AlarmItem2;
import com.zenvator.fmclock.activity.fragment.alarmsetting.list.data.ItemViewHolder;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm.AlarmDisplayText;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.player.PlayerService2.PlayOwnerType;
import com.zenvator.fmclock.util.ResourceUtil;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.AlarmSetting54ScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all view references and the editable alarm state for one settings screen. bindViews must
 * run before any other method, because every view field stays null until then. showAlarm must run
 * before clicks or list refreshes, because it creates the adapter.
 */
public class AlarmSettingController implements OnClickListener {

	/**
	 * Drawable names for rows whose item is enabled, looked up by item type minus one, so types 1
	 * to 7 map to indices 0 to 6. Types 5 and 6 share the same icon.
	 */
	private static String[] onIconNames = { "alarm_setting_item_ring_on",
			"alarm_setting_item_friend_on", "alarm_setting_item_date_on",
			"alarm_setting_item_weather_on",
			"alarm_setting_item_content_on", "alarm_setting_item_content_on",
			"alarm_setting_item_force_on" };

	/**
	 * Disabled-state counterpart of onIconNames, with the same indexing by type minus one.
	 */
	private static String[] offIconNames = { "alarm_setting_item_ring_off",
			"alarm_setting_item_friend_off", "alarm_setting_item_date_off",
			"alarm_setting_item_weather_off",
			"alarm_setting_item_content_off", "alarm_setting_item_content_off",
			"alarm_setting_item_force_off" };
	private View baseTop;
	private View ringtoneTop;
	private View forceRingtoneTop;
	private View weatherTop;
	private View messageTop;
	private View baseContent;
	LinearLayout weatherArea;
	LinearLayout messageArea;
	private View ringtoneContent;
	private View forceRingtoneContent;
	private View weatherContent;
	private View messageContent;
	private TextView baseCancel;
	private TextView baseSave;
	private TextView ringCancel;
	private TextView ringSave;
	private TextView forceCancel;
	private TextView forceSave;
	private TextView weatherSave;
	private TextView messageSave;
	private ImageView forceLevel1Switch;
	private ImageView forceLevel2Switch;
	private ImageView forceLevel3Switch;
	ImageView forceWakeAudioSwitch;
	private TextView forceAlarmDescription;
	ImageView messageSwitch;
	ImageView weatherSwitch;
	AlarmSettingsFragment fragment;
	private Animation rightOutAnim;
	private AlarmContent playInfo = null;
	/**
	 * Edited copy of the alarm's content entries. showAlarm replaces it, and every toggle, the
	 * adapter and buildPlayInfo read or change this same list.
	 */
	List<AlarmItem2> contentItems = new ArrayList<AlarmItem2>(3);
	private ListView listView = null;
	private ContentAdapter adapter = null;
	private Animation baseContentShowAnim;
	private Animation baseContentHideAnim;
	private Animation ringContentShowAnim;
	private Animation ringContentHideAnim;
	private Animation forceContentShowAnim;
	private Animation forceContentHideAnim;
	private Animation weatherContentShowAnim;
	private Animation weatherContentHideAnim;
	private Animation messageContentShowAnim;
	private Animation messageContentHideAnim;
	private Animation topShowAnim;
	private Animation topHideAnim;
	private TextView weatherCityName;
	private ImageView weatherArrow;
	private ImageView advancedSwitch1;
	private ImageView advancedSwitch2;
	/**
	 * Index 0 through 6 hold the views bound from the repeat_mon through repeat_sun ids, and index
	 * i matches bit i of a repeat mask.
	 */
	private TextView[] dayViews = new TextView[7];
	/**
	 * Repeat bit mask taken from the alarm, or 0x7f for a new one. updateRepeatLabel and
	 * restoreBaseSettings work on their own local values and never write this field.
	 */
	public int repeatDays;
	/**
	 * One entry per day view: 1 when drawn as selected (solid circle), 0 when drawn as outline.
	 * updateRepeatLabel builds its mask from these values.
	 */
	private int[] dayStates = new int[7];
	/**
	 * Play duration in milliseconds from the alarm, or 20 * 60 * 1000 = 1,200,000 for a new alarm.
	 */
	public long durationMillis;
	public AlarmItem alarmItem;
	/**
	 * Raw play-info text of the loaded AlarmContent, kept as it was loaded. buildPlayInfo produces
	 * a fresh string and does not change this field.
	 */
	public String playInfoJson;
	private TextView hourText;
	private TextView minuteText;
	private String selectedMusicId;
	/**
	 * True from the moment a panel's show animation starts until a close path resets it. Panel
	 * openers check it so a second panel cannot start sliding in on top of the first.
	 */
	private boolean isAnimating = false;
	AlarmSetting54ScrollView scrollView;
	TextView messageOnOffDes;
	TextView weatherOnOffDes;
	TextView forceWakeAudioText;
	TextView ringSwitchDes;
	ImageView ringSwitch;
	private TextView repeatText;
	private RelativeLayout baseLayout;
	LinearLayout baseArea;
	LinearLayout ringtoneArea;
	LinearLayout forceRingtoneArea;
	public TextView advancedToggle;
	public LinearLayout advancedArea;
	private TextView durationText;
	private int screenHeight;
	private int scrollStep;
	private int screenWidth;
	private final int unusedZero = 0;
	private Animation rightInAnim;
	private View advancedTitleOk;
	/**
	 * Set by selectAllDays. The next restoreBaseSettings marks all seven days and clears it, and
	 * ChildSelectTask also clears it when it finishes.
	 */
	public boolean selectAllPending = false;
	/**
	 * True when the loaded alarm's share data reports it as shared. Every editing path checks it
	 * and shows showCannotEditToast instead of changing anything.
	 */
	public boolean shared = false;

	/**
	 * Caches every view from the inflated layout v, attaches this controller as their click
	 * listener and loads the right-in and right-out animations. A null fragment leaves every field
	 * unset, and later calls then fail on null views.
	 */
	public void bindViews(AlarmSettingsFragment fragment, View v) {

		if (fragment != null) {
			this.fragment = fragment;
			screenHeight = fragment.getActivity().getResources()
					.getDisplayMetrics().heightPixels;
			screenWidth = fragment.getActivity().getResources()
					.getDisplayMetrics().widthPixels;
			// Integer math runs left to right. For a 1920-pixel screen: 1920 * 6 / 10 = 1152, / 6
			// = 192, plus 1920 / 100 = 19, giving a step of 211 pixels.
			scrollStep = screenHeight * 6 / 10 / 6 + screenHeight / 100;// 屏幕高度的60%分成6份, 再加上屏幕高度的1%

			scrollView = (AlarmSetting54ScrollView) v
					.findViewById(R.id.alarm_setting_scroll_view);
			// Needs scrollView already assigned, since setupScrollView configures focus and the
			// touch listener on it.
			setupScrollView();

			listView = (ListView) v
					.findViewById(R.id.alarm_setting_list_view);
			hourText = (TextView) v
					.findViewById(R.id.alarm_setting_top_view_show_hour);

			minuteText = (TextView) v
					.findViewById(R.id.alarm_setting_top_view_show_min);

			dayViews[0] = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_mon);
			dayViews[1] = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_tue);
			dayViews[2] = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_wed);
			dayViews[3] = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_thu);
			dayViews[4] = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_fri);
			dayViews[5] = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_sat);
			dayViews[6] = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_sun);

			durationText = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_play_duration);

			baseArea = (LinearLayout) v
					.findViewById(R.id.alarm_setting_set_base_area);
			ringtoneArea = (LinearLayout) v
					.findViewById(R.id.alarm_setting_set_ringtone_area);
			forceRingtoneArea = (LinearLayout) v
					.findViewById(R.id.alarm_setting_set_forceringtone_area);
			weatherArea = (LinearLayout) v
					.findViewById(R.id.alarm_setting_set_weather_area);
			messageArea = (LinearLayout) v
					.findViewById(R.id.alarm_setting_set_message_area);

			baseTop = v.findViewById(R.id.alarm_setting_set_base_top);
			baseTop.setOnClickListener(this);
			ringtoneTop = v
					.findViewById(R.id.alarm_setting_set_ringtone_top);
			ringtoneTop.setOnClickListener(this);
			forceRingtoneTop = v
					.findViewById(R.id.alarm_setting_set_forceringtone_top);
			forceRingtoneTop.setOnClickListener(this);
			weatherTop = v.findViewById(R.id.alarm_setting_set_weather_top);
			weatherTop.setOnClickListener(this);
			messageTop = v.findViewById(R.id.alarm_setting_set_message_top);
			messageTop.setOnClickListener(this);

			baseContent = v
					.findViewById(R.id.alarm_setting_set_base_content);
			ringtoneContent = v
					.findViewById(R.id.alarm_setting_set_ringtone_content);
			forceRingtoneContent = v
					.findViewById(R.id.alarm_setting_set_forceringtone_content);
			weatherContent = v
					.findViewById(R.id.alarm_setting_set_weather_content);
			messageContent = v
					.findViewById(R.id.alarm_setting_set_message_content);

			baseLayout = (RelativeLayout) v
					.findViewById(R.id.alarm_setting_set_base);
			// Fixes the base row's height at 21% of the screen, truncated toward zero. For
			// example, 1920 * 0.21 = 403.2 becomes 403 pixels. The row's layout params must be
			// MarginLayoutParams for setViewHeight.
			setViewHeight(baseLayout, (int) (screenHeight * 0.21));
			baseLayout.setOnClickListener(this);
			baseCancel = (TextView) v
					.findViewById(R.id.alarm_setting_base_area_cancel);
			baseCancel.setOnClickListener(this);
			baseSave = (TextView) v
					.findViewById(R.id.alarm_setting_base_area_save);
			baseSave.setOnClickListener(this);

			ringCancel = (TextView) v
					.findViewById(R.id.alarm_setting_ring_area_cancel);
			ringCancel.setOnClickListener(this);
			ringSave = (TextView) v
					.findViewById(R.id.alarm_setting_ring_area_save);
			ringSave.setOnClickListener(this);

			forceCancel = (TextView) v
					.findViewById(R.id.alarm_setting_force_area_cancel);
			forceCancel.setOnClickListener(this);
			forceSave = (TextView) v
					.findViewById(R.id.alarm_setting_force_area_save);
			forceSave.setOnClickListener(this);

			weatherSave = (TextView) v
					.findViewById(R.id.alarm_setting_weather_area_save);
			weatherSave.setOnClickListener(this);

			messageSave = (TextView) v
					.findViewById(R.id.alarm_setting_message_area_save);
			messageSave.setOnClickListener(this);

			forceLevel1Switch = (ImageView) v
					.findViewById(R.id.alarm_setting_force_alarm_l1_switcher);
			forceLevel1Switch.setOnClickListener(this);
			forceLevel2Switch = (ImageView) v
					.findViewById(R.id.alarm_setting_force_alarm_l2_switcher);
			forceLevel2Switch.setOnClickListener(this);
			forceLevel3Switch = (ImageView) v
					.findViewById(R.id.alarm_setting_force_alarm_l3_switcher);
			forceLevel3Switch.setOnClickListener(this);
			forceWakeAudioSwitch = (ImageView) v
					.findViewById(R.id.alarm_setting__force_wake_audio_switcher);
			forceWakeAudioSwitch.setOnClickListener(this);
			forceAlarmDescription = (TextView) v
					.findViewById(R.id.alarm_setting_force_alarm_description);

			messageSwitch = (ImageView) v
					.findViewById(R.id.alarm_setting_panel_message_switcher);
			messageSwitch.setOnClickListener(this);
			weatherSwitch = (ImageView) v
					.findViewById(R.id.alarm_setting_panel_weather_switcher);
			weatherSwitch.setOnClickListener(this);
			ringSwitch = (ImageView) v
					.findViewById(R.id.alarm_setting_ring_onff_switcher);
			ringSwitch.setOnClickListener(this);
			messageOnOffDes = (TextView) v
					.findViewById(R.id.alarm_setting_message_on_off_des);
			weatherOnOffDes = (TextView) v
					.findViewById(R.id.alarm_setting_weather_on_off_des);
			forceWakeAudioText = (TextView) v
					.findViewById(R.id.alarm_setting_force_wake_audio);
			ringSwitchDes = (TextView) v
					.findViewById(R.id.alarm_setting_ring_onff_switcher_des);

			weatherCityName = (TextView) v
					.findViewById(R.id.alarm_setting_panel_weather_city_name);
			// Passes type 4 with a null item, so the text depends only on what AlarmDisplayText
			// derives for that type. refreshList repeats this call after a city is picked.
			weatherCityName.setText((AlarmDisplayText.describeSetting(
					fragment.getActivity(), 4,
					null)));
			weatherArrow = (ImageView) v
					.findViewById(R.id.alarm_setting_panel_weather_arrow);
			weatherCityName.setOnClickListener(this);
			weatherArrow.setOnClickListener(this);
			advancedToggle = (TextView) v
					.findViewById(R.id.alarm_setting_open_to_advanced_setting);
			advancedToggle.setOnClickListener(this);
			advancedArea = (LinearLayout) v
					.findViewById(R.id.alarm_setting_advanced_setting_area);
			rightInAnim = AnimationUtils.loadAnimation(fragment.getActivity(),
					R.anim.right_in);

			rightOutAnim = AnimationUtils.loadAnimation(fragment.getActivity(),
					R.anim.right_out);
			// Only the exit animation gets a listener here. The enter animation plays with none,
			// after the area has already been made visible.
			rightOutAnim.setAnimationListener(new RightOutAnimListener(this));
			advancedTitleOk = v
					.findViewById(R.id.alarm_advanced_settings_title_ok);
			advancedTitleOk.setOnClickListener(this);
			advancedSwitch1 = (ImageView) v
					.findViewById(R.id.alarm_advanced_setting_top_switch1);
			advancedSwitch1.setOnClickListener(this);
			advancedSwitch2 = (ImageView) v
					.findViewById(R.id.alarm_advanced_setting_top_switch2);
			advancedSwitch2.setOnClickListener(this);
			repeatText = (TextView) v
					.findViewById(R.id.alarm_setting_5_4_alarm_repeat_only_text);
		}

	}

	/**
	 * Loads either defaults (null item) or a stored alarm into the fields and views, then rebuilds
	 * the list adapter from the parsed content entries. It ends by syncing the repeat label, the
	 * force-wake level icons and the two advanced switches.
	 */
	public void showAlarm(AlarmItem item) {

		// A new alarm starts with every day selected, 07:30, a 20-minute duration and the default
		// AlarmContent.
		if (item == null) {
			for (int i = 0; i < 7; i++) {
				dayViews[i]
						.setBackgroundResource(R.drawable.circle_solid_gray_white_in_alarm_setting);
				dayStates[i] = 1;
			}
			updateRepeatLabel();
			durationText
					.setText("20" + fragment.getString(R.string.minute_string));
			hourText.setText("07");
			minuteText.setText("30");

			playInfo = AlarmContent.defaultContent();
			playInfoJson = playInfo.playInfo;
			durationMillis = 20 * 60 * 1000;
			// 0x7f is binary 1111111, one bit per day view, which matches the seven dayStates set
			// to 1 above.
			repeatDays = 0x7f;
			// The adapter is created only after contentItems is replaced, so its getView always
			// reads the current list.
			contentItems = AlarmItem2.parseAlarms(playInfo);
			adapter = new ContentAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
		} else {
			alarmItem = item;

			// The share lookup is keyed by the alarm's createTime, not its rowId, while the
			// content lookup below uses rowId.
			shared = ((ShareDataProcessor) ProviderFactory
					.getProvider(ProviderFactory.TYPE_RING)).loadShareData(
					fragment.getActivity(), item.createTime).isShared;

			// If findByAlarmId returns null, reading playInfo on the next line throws a
			// NullPointerException.
			playInfo = AlarmContentControl.findByAlarmId(fragment.getActivity(),
					item.rowId);
			playInfoJson = playInfo.playInfo;
			durationMillis = alarmItem.duration;
			repeatDays = alarmItem.repeatDays;
			contentItems = AlarmItem2.parseAlarms(playInfo);
			adapter = new ContentAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(item.time);

			// Pads to two digits: hour 7 shows as "07" and hour 19 as "19". The minute line below
			// does the same.
			hourText.setText(calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0"
					+ calendar.get(Calendar.HOUR_OF_DAY) : calendar
					.get(Calendar.HOUR_OF_DAY) + "");
			minuteText.setText(calendar.get(Calendar.MINUTE) < 10 ? "0"
					+ calendar.get(Calendar.MINUTE) : calendar
					.get(Calendar.MINUTE) + "");

			// Converts milliseconds to whole minutes, truncating. For example, 1,200,000 becomes
			// 20 and 90,000 becomes 1. The unit here is a literal string, while the null branch
			// uses R.string.minute_string.
			long duration = item.duration / (60 * 1000);
			durationText.setText(duration + "分钟");

			// The binary string drops leading zeros, so its last character is bit 0. With 0x1f the
			// string is "11111" (length 5), so dayViews 5 and 6 fall past its length and get the
			// outline drawable.
			String weekStr = Integer.toBinaryString(item.repeatDays);
			for (int i = dayViews.length - 1; i >= 0; i--) {
				if (i > weekStr.length() - 1) {
					dayViews[i]
							.setBackgroundResource(R.drawable.circle_stroke_gray_white_in_alarm_setting);
					dayStates[i] = 0;
				} else {
					// Reads bit i counted from the string's right end. For 0x60 the string is
					// "1100000": i = 6 reads charAt(0) = '1' and i = 5 reads charAt(1) = '1', so
					// only the last two day views are solid.
					if (weekStr.charAt(weekStr.length() - i - 1) == '1') {
						dayViews[i]
								.setBackgroundResource(R.drawable.circle_solid_gray_white_in_alarm_setting);
						dayStates[i] = 1;
					} else {
						dayViews[i]
								.setBackgroundResource(R.drawable.circle_stroke_gray_white_in_alarm_setting);
						dayStates[i] = 0;
					}
				}
			}
		}
		// Runs for both branches. In the null branch this is the second call, and it gives the
		// same label because dayStates is unchanged.
		updateRepeatLabel();
		refreshForceAlarmLevel();
		// Indexes by list position, not by type, so the list needs at least five entries.
		// Otherwise get(4) throws IndexOutOfBoundsException.
		setAdvancedSwitch1(contentItems
				.get(3).enabled);
		setAdvancedSwitch2(contentItems
				.get(4).enabled);
	}

	/**
	 * Finds the first type 7 entry and paints the on/off switch plus exactly one lit level icon
	 * from its alarmId. If no type 7 entry exists, nothing is changed.
	 */
	private void refreshForceAlarmLevel() {
		for (int j = 0; j < contentItems.size(); j++) {
			if (contentItems.get(j).type == 7) {
				AlarmItem2 forceWakeItem = contentItems.get(j);

				forceWakeAudioSwitch
						.setImageResource(forceWakeItem.enabled ? R.drawable.settings_switch_on
								: R.drawable.settings_switch_off);

				if (forceWakeItem.enabled) {
					// alarmId "0", "1" and "2" light levels 1, 2 and 3. Text that is not a number
					// throws NumberFormatException here, but only while the entry is enabled.
					switch (Integer.parseInt(forceWakeItem.alarmId)) {
					case 0:
						forceLevel1Switch
								.setImageResource(R.drawable.force_alarm_level1_on);
						forceLevel2Switch
								.setImageResource(R.drawable.force_alarm_level2_off);
						forceLevel3Switch
								.setImageResource(R.drawable.force_alarm_level3_off);
						break;
					case 1:
						forceLevel1Switch
								.setImageResource(R.drawable.force_alarm_level1_off);
						forceLevel2Switch
								.setImageResource(R.drawable.force_alarm_level2_on);
						forceLevel3Switch
								.setImageResource(R.drawable.force_alarm_level3_off);
						break;
					case 2:
						forceLevel1Switch
								.setImageResource(R.drawable.force_alarm_level1_off);
						forceLevel2Switch
								.setImageResource(R.drawable.force_alarm_level2_off);
						forceLevel3Switch
								.setImageResource(R.drawable.force_alarm_level3_on);
						break;
					// Any other number leaves the three level icons showing whatever they showed
					// before.
					default:
						break;
					}
				} else {
					forceLevel1Switch
							.setImageResource(R.drawable.force_alarm_level1_off);
					forceLevel2Switch
							.setImageResource(R.drawable.force_alarm_level2_off);
					forceLevel3Switch
							.setImageResource(R.drawable.force_alarm_level3_off);
				}
				// Stops after the first type 7 entry, so any later duplicate is ignored.
				break;
			}
		}
	}

	/**
	 * Replaces only the height of the existing params and reapplies them, so margins survive. It
	 * throws ClassCastException if the view's params are not MarginLayoutParams.
	 */
	public void setViewHeight(View v, int height) {
		MarginLayoutParams params = (MarginLayoutParams) v.getLayoutParams();
		params.height = height;
		v.setLayoutParams(params);
	}

	/**
	 * Dispatches every click registered in bindViews by view id. Close paths hide a panel and
	 * resync from the fragment, panel switches flip one content entry, and level switches pick and
	 * preview a force-wake level.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the top strip of an open panel closes it just like save. isAnimating is cleared
		// first so another panel can be opened right away.
		case R.id.alarm_setting_set_base_top:
			isAnimating = false;
			baseTop.startAnimation(getTopHide());
			baseContent.startAnimation(getBaseContentHide());
			restoreBaseSettings();
			break;
		case R.id.alarm_setting_set_ringtone_top:
			isAnimating = false;
			ringtoneTop.startAnimation(getTopHide());
			ringtoneContent.startAnimation(getRingContentHide());
			refreshRingtone();
			break;
		case R.id.alarm_setting_set_forceringtone_top:
			isAnimating = false;
			forceRingtoneTop.startAnimation(getTopHide());
			forceRingtoneContent.startAnimation(getForceContentHide());
			// Leaving the force-wake panel stops playback only when the player service reports
			// force wake as its current owner, so other audio is left running.
			if (PlayerService2.isOwner(PlayOwnerType.FORCE_WAKE)) {
				Intent intent = new Intent(PlayerService2.ACTION_STOP);
				fragment.getActivity().startService(intent);
			}
			break;
		case R.id.alarm_setting_set_weather_top:
			isAnimating = false;
			weatherTop.startAnimation(getTopHide());
			weatherContent.startAnimation(getWeatherContentHide());
			break;
		case R.id.alarm_setting_set_message_top:
			isAnimating = false;
			messageTop.startAnimation(getTopHide());
			messageContent.startAnimation(getMessageContentHide());
			break;
		case R.id.alarm_setting_set_base:

			// A shared alarm never opens the base panel. The return skips the break, which has the
			// same effect.
			if (shared) {
				showCannotEditToast();
				return;
			}

			// Opens only when the panel is hidden and no other show is in progress. The area must
			// be VISIBLE before the animations start, or they would run on a hidden view.
			if (baseArea.getVisibility() != View.VISIBLE && !isAnimating) {

				isAnimating = true;
				baseArea.setVisibility(View.VISIBLE);
				baseTop.startAnimation(getTopShow());
				baseContent.startAnimation(getBaseContentShow());
			}
			break;
		case R.id.alarm_advanced_settings_title_ok:
			if (advancedArea.getVisibility() == View.VISIBLE) {
				advancedArea.startAnimation(rightOutAnim);
			}
			break;
		case R.id.alarm_setting_open_to_advanced_setting:
			// Requires GONE exactly. An INVISIBLE area is not reopened by this path.
			if (advancedArea.getVisibility() == View.GONE) {
				advancedArea.setVisibility(View.VISIBLE);
				advancedArea.startAnimation(rightInAnim);
			}
			break;
		// The three save buttons in this group act only when their area is visible. The weather
		// and message saves further down close their panels unconditionally.
		case R.id.alarm_setting_base_area_save:
			if (baseArea.getVisibility() == View.VISIBLE) {
				isAnimating = false;
				baseTop.startAnimation(getTopHide());
				baseContent.startAnimation(getBaseContentHide());
				restoreBaseSettings();
			}
			break;
		case R.id.alarm_setting_ring_area_save:
			if (ringtoneArea.getVisibility() == View.VISIBLE) {
				isAnimating = false;
				ringtoneTop.startAnimation(getTopHide());
				ringtoneContent.startAnimation(getRingContentHide());
				refreshRingtone();
			}
			break;
		case R.id.alarm_setting_force_area_save:
			if (forceRingtoneArea.getVisibility() == View.VISIBLE) {
				isAnimating = false;
				forceRingtoneTop.startAnimation(getTopHide());
				forceRingtoneContent.startAnimation(getForceContentHide());
				if (PlayerService2.isOwner(PlayOwnerType.FORCE_WAKE)) {
					Intent intent = new Intent(PlayerService2.ACTION_STOP);
					fragment.getActivity().startService(intent);
				}
			}
			break;
		// Unlike the other save buttons, this one has no visibility check.
		case R.id.alarm_setting_weather_area_save:
			isAnimating = false;
			weatherTop.startAnimation(getTopHide());
			weatherContent.startAnimation(getWeatherContentHide());
			break;
		case R.id.alarm_setting_message_area_save:
			isAnimating = false;
			messageTop.startAnimation(getTopHide());
			messageContent.startAnimation(getMessageContentHide());
			break;
		// Flips the first type 1 entry and mirrors its new state on the panel switch and
		// description. The list is refreshed even if no type 1 entry was found.
		case R.id.alarm_setting_ring_onff_switcher:
			if (shared) {
				showCannotEditToast();
				return;
			}
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 1) {
					contentItems.get(i).enabled = contentItems.get(i).enabled ? false
							: true;
					ringSwitch
							.setImageResource(contentItems.get(i).enabled ? R.drawable.settings_switch_on
									: R.drawable.settings_switch_off);
					ringSwitchDes
							.setText(contentItems.get(i).enabled ? R.string.alarm_setting_ring_play_on
									: R.string.alarm_setting_ring_play_off);
					break;
				}
			}
			// Needed because the row icon and text colours come from the enabled flag read in
			// getView.
			adapter.notifyDataSetChanged();
			break;
		case R.id.alarm_setting_panel_message_switcher:
			if (shared) {
				showCannotEditToast();
				return;
			}
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 2) {
					contentItems.get(i).enabled = contentItems.get(i).enabled ? false
							: true;
					messageSwitch
							.setImageResource(contentItems.get(i).enabled ? R.drawable.settings_switch_on
									: R.drawable.settings_switch_off);
					// The description depends on login state, judged by whether the stored user
					// info has a USERID value. Logged-out users see the login tip whatever the
					// flag is.
					if (UserInfoUtil.loadUserInfo(fragment.getActivity()).get(
							"USERID") != null) {
						messageOnOffDes
								.setText(contentItems.get(i).enabled ? R.string.alarm_setting_message_play_on
										: R.string.alarm_setting_message_play_off);
					} else {
						messageOnOffDes
								.setText(R.string.alarm_settting_message_not_login_tip);
					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		// The arrow and the city name start the same city picker.
		case R.id.alarm_setting_panel_weather_arrow:
		case R.id.alarm_setting_panel_weather_city_name:
			Intent intent = new Intent(fragment.getActivity(),
					CitiesActivity.class);
			intent.setPackage("com.zenvator.fmclock");
			// Started from the fragment with request code 2, so the result goes to the fragment's
			// onActivityResult rather than this controller.
			fragment.startActivityForResult(intent, 2);
			break;
		case R.id.alarm_setting_panel_weather_switcher:
			if (shared) {
				showCannotEditToast();
				return;
			}
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 4) {
					contentItems.get(i).enabled = contentItems.get(i).enabled ? false
							: true;
					weatherSwitch
							.setImageResource(contentItems.get(i).enabled ? R.drawable.settings_switch_on
									: R.drawable.settings_switch_off);
					weatherOnOffDes
							.setText(contentItems.get(i).enabled ? R.string.alarm_setting_weather_play_on
									: R.string.alarm_setting_weather_play_off);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		// Flips force wake, updates its switch, text, level icons and description, and stops any
		// running force-wake playback when it is turned off.
		case R.id.alarm_setting__force_wake_audio_switcher:
			if (shared) {
				showCannotEditToast();
				return;
			}
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 7) {
					AlarmItem2 item = contentItems.get(i);
					// Assigning through the local reference changes the list entry itself, since
					// item is that same object.
					item.enabled = item.enabled ? false : true;

					contentItems.set(i, item);
					// stop play forece wake when turn off forece wake
					if (!item.enabled
							&& PlayerService2
									.isOwner(PlayOwnerType.FORCE_WAKE)) {
						// Turning force wake off while its preview owns the player sends
						// ACTION_STOP so the preview does not keep playing.
						Intent stopIntent = new Intent(
								PlayerService2.ACTION_STOP);
						fragment.getActivity().startService(stopIntent);
					}

					forceWakeAudioSwitch
							.setImageResource(item.enabled ? R.drawable.settings_switch_on
									: R.drawable.settings_switch_off);
					forceWakeAudioText
							.setText(contentItems.get(i).enabled ? R.string.alarm_setting_forcering_play_on
									: R.string.alarm_setting_forcering_play_off);

					// Every enabled level branch leaves the switch, so the adapter refresh
					// after the loop still runs for them.
					if (item.enabled) {
						switch (Integer.parseInt(item.alarmId)) {
						case 0:
							forceLevel1Switch
									.setImageResource(R.drawable.force_alarm_level1_on);
							forceLevel2Switch
									.setImageResource(R.drawable.force_alarm_level2_off);
							forceLevel3Switch
									.setImageResource(R.drawable.force_alarm_level3_off);
							forceAlarmDescription
									.setText(fragment
											.getActivity()
											.getString(
													R.string.force_alarm_level1_des));
							break;
						case 1:
							forceLevel1Switch
									.setImageResource(R.drawable.force_alarm_level1_off);
							forceLevel2Switch
									.setImageResource(R.drawable.force_alarm_level2_on);
							forceLevel3Switch
									.setImageResource(R.drawable.force_alarm_level3_off);
							forceAlarmDescription
									.setText(fragment
											.getActivity()
											.getString(
													R.string.force_alarm_level2_des));
							break;
						case 2:
							forceLevel1Switch
									.setImageResource(R.drawable.force_alarm_level1_off);
							forceLevel2Switch
									.setImageResource(R.drawable.force_alarm_level2_off);
							forceLevel3Switch
									.setImageResource(R.drawable.force_alarm_level3_on);
							forceAlarmDescription
									.setText(fragment
											.getActivity()
											.getString(
													R.string.force_alarm_level3_des));
							break;
						default:
							break;
						}
					} else {
						forceAlarmDescription.setText("");

						forceLevel1Switch
								.setImageResource(R.drawable.force_alarm_level1_off);
						forceLevel2Switch
								.setImageResource(R.drawable.force_alarm_level2_off);
						forceLevel3Switch
								.setImageResource(R.drawable.force_alarm_level3_off);
					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		// The level switches do nothing while force wake is disabled.
		case R.id.alarm_setting_force_alarm_l1_switcher:
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 7) {
					AlarmItem2 item = contentItems.get(i);
					if (item.enabled) {
						forceLevel1Switch
								.setImageResource(R.drawable.force_alarm_level1_on);
						forceLevel2Switch
								.setImageResource(R.drawable.force_alarm_level2_off);
						forceLevel3Switch
								.setImageResource(R.drawable.force_alarm_level3_off);
						// Levels are stored as "0", "1" and "2" here, but the preview below is
						// asked for ids 1, 2 and 3. For example, level 1 stores "0" and previews
						// id 1.
						item.alarmId = "0";
						contentItems.set(i, item);
						forceAlarmDescription
								.setText(fragment
										.getActivity()
										.getString(
												R.string.force_alarm_level1_des));
						adapter.notifyDataSetChanged();
						// A tap while force wake already owns the player only stops it. Tapping
						// level 2 during a level 1 preview stops the sound, and a second tap
						// starts the level 2 preview.
						if (PlayerService2.isOwner(PlayOwnerType.FORCE_WAKE)) {
							Intent stopIntent = new Intent(
									PlayerService2.ACTION_STOP);
							fragment.getActivity().startService(stopIntent);
						} else {
							Intent tryIntent = new Intent(
									PlayerService2.ACTION_INIT);
							tryIntent.putExtra(
									PlayerService2.EXTRA_IS_FORCE_WAKE_TRY,
									true);
							// EXTRA_IS_FORCE_WAKE_TRY marks this ACTION_INIT as a preview rather
							// than a real alarm start.
							tryIntent.putExtra(
									PlayerService2.EXTRA_TRY_FORCE_WAKE_ID, 1);
							fragment.getActivity().startService(tryIntent);
						}
					}
					break;
				}
			}
			break;
		case R.id.alarm_setting_force_alarm_l2_switcher:
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 7) {
					AlarmItem2 item = contentItems.get(i);
					if (item.enabled) {
						forceLevel1Switch
								.setImageResource(R.drawable.force_alarm_level1_off);
						forceLevel2Switch
								.setImageResource(R.drawable.force_alarm_level2_on);
						forceLevel3Switch
								.setImageResource(R.drawable.force_alarm_level3_off);
						item.alarmId = "1";
						contentItems.set(i, item);
						forceAlarmDescription
								.setText(fragment
										.getActivity()
										.getString(
												R.string.force_alarm_level2_des));
						adapter.notifyDataSetChanged();
						if (PlayerService2.isOwner(PlayOwnerType.FORCE_WAKE)) {
							Intent stopIntent = new Intent(
									PlayerService2.ACTION_STOP);
							fragment.getActivity().startService(stopIntent);
						} else {
							Intent tryIntent = new Intent(
									PlayerService2.ACTION_INIT);
							tryIntent.putExtra(
									PlayerService2.EXTRA_IS_FORCE_WAKE_TRY,
									true);
							tryIntent.putExtra(
									PlayerService2.EXTRA_TRY_FORCE_WAKE_ID, 2);
							fragment.getActivity().startService(tryIntent);
						}
					}
					break;
				}
			}
			break;
		case R.id.alarm_setting_force_alarm_l3_switcher:
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 7) {
					AlarmItem2 item = contentItems.get(i);
					if (item.enabled) {
						forceLevel1Switch
								.setImageResource(R.drawable.force_alarm_level1_off);
						forceLevel2Switch
								.setImageResource(R.drawable.force_alarm_level2_off);
						forceLevel3Switch
								.setImageResource(R.drawable.force_alarm_level3_on);
						item.alarmId = "2";
						contentItems.set(i, item);
						forceAlarmDescription
								.setText(fragment
										.getActivity()
										.getString(
												R.string.force_alarm_level3_des));
						adapter.notifyDataSetChanged();
						if (PlayerService2.isOwner(PlayOwnerType.FORCE_WAKE)) {
							Intent stopIntent = new Intent(
									PlayerService2.ACTION_STOP);
							fragment.getActivity().startService(stopIntent);
						} else {
							Intent tryIntent = new Intent(
									PlayerService2.ACTION_INIT);
							tryIntent.putExtra(
									PlayerService2.EXTRA_IS_FORCE_WAKE_TRY,
									true);
							tryIntent.putExtra(
									PlayerService2.EXTRA_TRY_FORCE_WAKE_ID, 3);
							fragment.getActivity().startService(tryIntent);
						}
					}
					break;
				}
			}
			break;
		// The two advanced switches toggle entry types 2 and 4 through toggleCategory, which also
		// applies the shared check.
		case R.id.alarm_advanced_setting_top_switch1:
			toggleCategory(2);
			break;
		case R.id.alarm_advanced_setting_top_switch2:
			toggleCategory(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the base row (time, duration, repeat days) from the values the fragment holds in
	 * getAlarmParams. A pending select-all instead marks all seven days. Each close or back from
	 * the base panel calls this.
	 */
	private void restoreBaseSettings() {
		if (fragment != null) {
			// Expects the keys base_repeat, base_duration, base_hour and base_min. A missing hour,
			// minute or repeat value unboxes null and throws NullPointerException below.
			Map<String, Object> base = fragment.getAlarmParams();
			Integer repeatDays = (Integer) base
					.get("base_repeat");
			// duration可能是SpannableString, 此时强转String会抛出ClassCastException
			String duration;
			try {
				duration = (String) base.get("base_duration");
			} catch (Exception e) {
				SpannableString dura = (SpannableString) base
						.get("base_duration");
				duration = dura.subSequence(0, dura.length()).toString();
			}

			// hour and min are Integer objects, so the < 10 checks below unbox them.
			Integer hour = (Integer) base
					.get("base_hour");
			Integer min = (Integer) base.get("base_min");

			durationText
					.setText(duration
							+ fragment.getResources().getText(
									R.string.alarm_settings_duration_time_unit));

			// Pads to two digits the same way showAlarm does: 5 becomes "05" and 12 stays "12".
			hourText.setText((hour < 10 ? "0" : "") + hour);
			minuteText.setText((min < 10 ? "0" : "") + min);
			// A pending select-all wins over base_repeat. Both the fragment's weekday children and
			// the local day views are set, and the flag is consumed so the next close reads
			// base_repeat again.
			if (selectAllPending) {
				selectAllPending = false;
				for (int i = 0; i < 7; i++) {
					fragment.weekdaysLayout.getChildAt(i).setSelected(true);
					dayViews[i]
							.setBackgroundResource(R.drawable.circle_solid_gray_white_in_alarm_setting);
					dayStates[i] = 1;
				}
				fragment.updateRepeatLabel();
			} else {
				// Decodes the mask exactly as showAlarm does: bit i drives dayViews[i], and bits
				// above the string's length draw outlines.
				String weekStr = Integer.toBinaryString(repeatDays);
				for (int i = dayViews.length - 1; i >= 0; i--) {
					if (i > weekStr.length() - 1) {
						dayViews[i]
								.setBackgroundResource(R.drawable.circle_stroke_gray_white_in_alarm_setting);
						dayStates[i] = 0;
					} else {
						if (weekStr.charAt(weekStr.length() - i - 1) == '1') {
							dayViews[i]
									.setBackgroundResource(R.drawable.circle_solid_gray_white_in_alarm_setting);
							dayStates[i] = 1;
						} else {
							dayViews[i]
									.setBackgroundResource(R.drawable.circle_stroke_gray_white_in_alarm_setting);
							dayStates[i] = 0;
						}
					}
				}
			}
			// In the select-all branch this recomputes 0x7f from dayStates after
			// fragment.updateRepeatLabel has already run.
			updateRepeatLabel();
		}
	}

	/**
	 * Stops the fragment's preview and copies the fragment's chosen ring into the first type 1
	 * entry, then refreshes the list.
	 */
	private void refreshRingtone() {
		if (fragment != null) {
			fragment.stopPreview();
			Map ringParams = fragment.getRingParams();
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 1) {
					// String concatenation turns a missing "ring" value into the text "null"
					// rather than throwing.
					contentItems.get(i).alarmId = ringParams
							.get("ring") + "";
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the first three content entries as rows and routes taps on the row area or its icon to
	 * ContentClickListener. Every row reads from the outer contentItems list.
	 */
	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always three rows, whatever the list size, so a list shorter than three throws in
			// getView on get(position).
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return contentItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the entry's type, not its position.
			return contentItems.get(position).type;
		}

		/**
		 * One listener instance serves every row. It tells rows apart by the type stored under
		 * R.id.content_tag.
		 */
		ContentClickListener clickListener = new ContentClickListener();

		/**
		 * Reuses convertView through an ItemViewHolder stored as its tag, then sets title,
		 * subtitle, colours, icon and click tags from the entry at position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(fragment.getActivity())
						.inflate(
								R.layout.alarm_setting_play_content_select_item_v6_8,
								null);
				holder = new ItemViewHolder();
				holder.leftIcon = (ImageView) convertView
						.findViewById(R.id.alarm_setting_content_icon);
				holder.rightIcon = (ImageView) convertView
						.findViewById(R.id.alarm_setting_content_area_child_right_arrow);
				holder.detailView = (TextView) convertView
						.findViewById(R.id.alarm_setting_content_area_child_name);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.alarm_setting_content_area_child_title2);
				holder.contentView = (RelativeLayout) convertView
						.findViewById(R.id.alarm_setting_content_area);
				holder.actionView = convertView
						.findViewById(R.id.alarm_setting_content_whole_layout);
				holder.separator = convertView
						.findViewById(R.id.alarm_setting_content_bottom_line);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// Forces the row's action view to the full screen width on every bind, including
			// recycled views.
			MarginLayoutParams params = (MarginLayoutParams) holder.actionView
					.getLayoutParams();
			params.width = screenWidth;
			holder.actionView.setLayoutParams(params);

			AlarmItem2 item = contentItems.get(position);

			// The title resource is looked up by name, so type 4 resolves
			// "alarm_setting_item_title_4".
			int titleResId = ResourceUtil.getStringResourceId(
					fragment.getActivity(), "alarm_setting_item_title_"
							+ item.type);
			// 类型3只显示标题, 不显示副标题
			if (item.type == 3) {
				holder.detailView.setVisibility(View.GONE);
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(fragment.getResources().getString(
						titleResId));
			} else if (item.type == 2) {
				// 已登录时不显示副标题, 未登录时副标题显示登录提示
				if (UserInfoUtil.loadUserInfo(fragment.getActivity()).get(
						"USERID") != null) {
					holder.detailView.setVisibility(View.GONE);
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(fragment.getResources().getString(
							titleResId));
				} else {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.detailView.setVisibility(View.VISIBLE);
					holder.titleView.setText(fragment.getResources().getString(
							titleResId));
					holder.detailView
							.setText(R.string.alarm_settting_message_not_login_tip);

				}
			} else if (item.type == 5
					|| item.type == 6) {
				// 设置标题
				holder.detailView.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(fragment.getResources().getString(
						titleResId));
				if (alarmItem != null) {// 已有闹钟时, 查看是否是被分享的闹钟

					ShareDataProcessor processor = (ShareDataProcessor) ProviderFactory
							.getProvider(ProviderFactory.TYPE_RING);
					GeneralAlarmInfo data = processor.loadShareData(
							fragment.getActivity(), alarmItem.createTime);

					if (data.isShared) {
						holder.detailView.setText(data.cname);// 被分享的闹钟使用分享数据中的名称
					} else {
						holder.detailView.setText(AlarmDisplayText
								.describeSetting(fragment.getActivity(),
										item.type, item));
					}
				} else {
					holder.detailView.setText(AlarmDisplayText
							.describeSetting(fragment.getActivity(), item.type,
									item));
				}
			} else {
				holder.detailView.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(fragment.getResources().getString(
						titleResId));
				holder.detailView.setText(AlarmDisplayText.describeSetting(
						fragment.getActivity(), item.type, item));
			}

			holder.rightIcon.setVisibility(View.VISIBLE);

			// 根据enabled设置不同的状态展示
			if (item.enabled) {
				// An enabled row uses the on icon with white title and green subtitle. A disabled
				// row uses the off icon with both texts grey.
				holder.leftIcon
						.setImageResource(ResourceUtil.getDrawableResourceId(
								fragment.getActivity(), onIconNames[item.type - 1]));
				holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.detailView.setTextColor(Color.parseColor("#B8E986"));
			} else {
				holder.leftIcon
						.setImageResource(ResourceUtil.getDrawableResourceId(
								fragment.getActivity(), offIconNames[item.type - 1]));
				holder.titleView.setTextColor(Color.parseColor("#D2D2D2"));
				holder.detailView.setTextColor(Color.parseColor("#D2D2D2"));
			}

			// The type is tagged on both clickable views, so the listener's Integer cast always
			// finds a value for rows built here.
			holder.contentView.setTag(R.id.content_tag, Integer
					.valueOf(item.type));
			holder.contentView.setOnClickListener(clickListener);
			holder.leftIcon.setTag(R.id.content_tag, Integer.valueOf(item.type));
			holder.leftIcon.setOnClickListener(clickListener);
			// The separator shows on one row only: position size - 3. With five entries that is
			// position 2, and with exactly three entries it is position 0.
			if (position == (contentItems.size() - getCount())) {
				holder.separator.setVisibility(View.VISIBLE);
			} else {
				holder.separator.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Tapping the row area opens the matching panel (or the content picker for types 5 and 6).
		 * Tapping the icon flips that type's enabled flag and keeps the panel switches in step.
		 */
		class ContentClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				// Reads the type set in getView. A view without that tag would unbox null and
				// throw.
				int type = (Integer) v.getTag(R.id.content_tag);
				// Row-area taps are ignored while a panel is sliding in. Icon taps are not gated
				// by isAnimating.
				if (v.getId() == R.id.alarm_setting_content_area
						&& !isAnimating) {
					switch (type) {
					case 2:
						if (shared) {
							showCannotEditToast();
							return;
						}
						if (messageArea.getVisibility() != View.VISIBLE
								&& !isAnimating) {
							isAnimating = true;
							messageTop.startAnimation(getTopShow());
							messageArea.setVisibility(View.VISIBLE);
							messageContent
									.startAnimation(getMessageContentShow());
						}
						break;
					case 1:
						if (shared) {
							showCannotEditToast();
							return;
						}
						if (ringtoneArea.getVisibility() != View.VISIBLE
								&& !isAnimating) {
							isAnimating = true;
							ringtoneArea.setVisibility(View.VISIBLE);
							ringtoneTop.startAnimation(getTopShow());
							ringtoneContent.startAnimation(getRingContentShow());
						}
						break;
					case 7:
						if (shared) {
							showCannotEditToast();
							return;
						}
						if (forceRingtoneArea.getVisibility() != View.VISIBLE
								&& !isAnimating) {
							isAnimating = true;
							forceRingtoneTop.startAnimation(getTopShow());
							forceRingtoneArea.setVisibility(View.VISIBLE);
							forceRingtoneContent
									.startAnimation(getForceContentShow());
						}
						break;
					case 4:
						if (shared) {
							showCannotEditToast();
							return;
						}
						if (weatherArea.getVisibility() != View.VISIBLE
								&& !isAnimating) {
							isAnimating = true;
							weatherTop.startAnimation(getTopShow());
							weatherArea.setVisibility(View.VISIBLE);
							weatherContent
									.startAnimation(getWeatherContentShow());
						}
						break;
					case 5:
					case 6:
						if (shared) {
							showCannotEditToast();
							return;
						}
						// Hands the last chosen id to the fragment's picker. The picked result
						// comes back through setSelectedMusic.
						fragment.openContentPicker(selectedMusicId);
						break;
					default:
						break;
					}
				} else if (v.getId() == R.id.alarm_setting_content_icon) {
					// 如果要修改, 则为可以修改的type添加到case中;
					switch (type) {
					// 消息
					case 2:
						if (shared) {
							showCannotEditToast();
							return;
						}
						// Same toggle as the panel's message switch in onClick, including the
						// login-dependent description.
						for (int i = 0; i < contentItems.size(); i++) {
							if (contentItems.get(i).type == 2) {
								contentItems.get(i).enabled = contentItems
										.get(i).enabled ? false : true;
								messageSwitch
										.setImageResource(contentItems.get(i).enabled ? R.drawable.settings_switch_on
												: R.drawable.settings_switch_off);
								// 根据是否登录显示不同的说明
								if (UserInfoUtil
										.loadUserInfo(fragment.getActivity())
										.get("USERID") != null) {
									messageOnOffDes
											.setText(contentItems.get(i).enabled ? R.string.alarm_setting_message_play_on
													: R.string.alarm_setting_message_play_off);
								} else {
									messageOnOffDes
											.setText(R.string.alarm_settting_message_not_login_tip);
								}

								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					// 音频
					case 1:
						if (shared) {
							showCannotEditToast();
							return;
						}
						for (int i = 0; i < contentItems.size(); i++) {
							if (contentItems.get(i).type == 1) {
								contentItems.get(i).enabled = contentItems
										.get(i).enabled ? false : true;
								ringSwitch
										.setImageResource(contentItems.get(i).enabled ? R.drawable.settings_switch_on
												: R.drawable.settings_switch_off);
								ringSwitchDes
										.setText(contentItems.get(i).enabled ? R.string.alarm_setting_ring_play_on
												: R.string.alarm_setting_ring_play_off);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					// 日期
					case 3:
						if (shared) {
							showCannotEditToast();
							return;
						}
						for (int i = 0; i < contentItems.size(); i++) {
							if (contentItems.get(i).type == 3) {
								contentItems.get(i).enabled = contentItems
										.get(i).enabled ? false : true;
								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					// 音乐
					case 5:
						if (shared) {
							showCannotEditToast();
							return;
						}
						for (int i = 0; i < contentItems.size(); i++) {
							if (contentItems.get(i).type == 5) {
								contentItems.get(i).enabled = contentItems
										.get(i).enabled ? false : true;
								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					// 音乐
					case 6:
						if (shared) {
							showCannotEditToast();
							return;
						}
						for (int i = 0; i < contentItems.size(); i++) {
							if (contentItems.get(i).type == 6) {
								contentItems.get(i).enabled = contentItems
										.get(i).enabled ? false : true;
								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					// 天气
					case 4:
						if (shared) {
							showCannotEditToast();
							return;
						}
						for (int i = 0; i < contentItems.size(); i++) {
							if (contentItems.get(i).type == 4) {
								contentItems.get(i).enabled = contentItems
										.get(i).enabled ? false : true;
								weatherSwitch
										.setImageResource(contentItems.get(i).enabled ? R.drawable.settings_switch_on
												: R.drawable.settings_switch_off);
								weatherOnOffDes
										.setText(contentItems.get(i).enabled ? R.string.alarm_setting_weather_play_on
												: R.string.alarm_setting_weather_play_off);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					// 强制唤醒
					case 7:
						if (shared) {
							showCannotEditToast();
							return;
						}
						for (int i = 0; i < contentItems.size(); i++) {
							if (contentItems.get(i).type == 7) {
								AlarmItem2 item = contentItems.get(i);
								// Unlike the panel switch in onClick, this path leaves the level
								// icons and description as they were and only updates the on/off
								// switch and its text.
								item.enabled = item.enabled ? false : true;
								// stop play forece wake when turn off forece
								// wake
								if (!item.enabled
										&& PlayerService2
												.isOwner(PlayOwnerType.FORCE_WAKE)) {
									Intent stopIntent = new Intent(
											PlayerService2.ACTION_STOP);
									fragment.getActivity().startService(
											stopIntent);
								}
								forceWakeAudioSwitch
										.setImageResource(item.enabled ? R.drawable.settings_switch_on
												: R.drawable.settings_switch_off);
								forceWakeAudioText
										.setText(contentItems.get(i).enabled ? R.string.alarm_setting_forcering_play_on
												: R.string.alarm_setting_forcering_play_off);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Stores the chosen id, and for a non-null id rewrites the first type 5 or 6 entry to point at
	 * it. A null id is stored but leaves the list untouched.
	 */
	public void setSelectedMusic(String id) {
		selectedMusicId = id;
		if (selectedMusicId != null) {
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 6
						|| contentItems.get(i).type == 5) {
					AlarmItem2 item = contentItems.get(i);
					// The prefix decides the entry's type, so one entry can switch between 5 and
					// 6. An id starting with LOCAL_MUSIC_ID_PREFIX_ becomes type 6, and any other
					// id becomes type 5.
					if (selectedMusicId
							.startsWith("LOCAL_MUSIC_ID_PREFIX_")) {
						item.type = 6;
						item.alarmId = selectedMusicId;
					} else {
						item.type = 5;
						item.alarmId = selectedMusicId;
					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Serializes contentItems into single-quoted JSON-like text under 'infos' and returns it in a
	 * new AlarmContent. No other AlarmContent fields are set here.
	 */
	public AlarmContent buildPlayInfo() {
		AlarmContent content = new AlarmContent();
		StringBuilder playInfoSb = new StringBuilder();

		// Keyed by type, so for duplicate types the later entry overwrites the earlier one.
		Map<Integer, AlarmItem2> contentMap = new HashMap<Integer, AlarmItem2>(
				contentItems.size());
		for (int i = 0; i < contentItems.size(); i++) {
			contentMap.put(contentItems.get(i).type, contentItems.get(i));
		}

		List<AlarmItem2> t = new ArrayList<AlarmItem2>(contentMap.size());
		// Emits entries in type order 1 to 7 whatever their list order, and drops types outside
		// that range.
		for (int i = 1; i <= 7; i++) {
			if (contentMap.containsKey(i)) {
				t.add(contentMap.get(i));
			}
		}

		// Example: type 1 on with id "r" and type 4 off with id "w" give
		// {'infos':[{'type':'1','on':'1','id':'r'},{'type':'3','on':'0','id':'date'},{'type':'4','on':'0','id':'w'}]}.
		playInfoSb.append("{'infos':[");
		for (int i = 0; i < t.size(); i++) {
			AlarmItem2 item = t.get(i);
			// 类型为4时, 先构造日期信息, 然后处理自身
			if (item.type == 4) {
				playInfoSb.append("{");
				playInfoSb.append("'type':'").append(3).append("',");
				playInfoSb.append("'on':'").append(item.enabled ? 1 : 0)
						.append("',");
				playInfoSb.append("'id':'").append("date").append("'");
				playInfoSb.append("},");
			}
			// A type 3 entry in the list is written here as well, so it then appears next to the
			// date entry that the type 4 block adds.
			playInfoSb.append("{");
			playInfoSb.append("'type':'").append(item.type).append("',");
			playInfoSb.append("'on':'").append(item.enabled ? 1 : 0)
					.append("',");
			playInfoSb.append("'id':'").append(item.alarmId).append("'");
			playInfoSb.append("}");

			// Commas go only between entries, so the text has no trailing comma. The date block's
			// own comma is safe because the type 4 entry always follows it.
			if (i != t.size() - 1) {
				playInfoSb.append(",");
			}
		}
		playInfoSb.append("]}");

		content.playInfo = playInfoSb.toString();
		DebugLog.log(null, "用于保存的playInfo: " + content.playInfo, getClass());
		return content;
	}

	/**
	 * Each panel animation is loaded once and cached with its listener. Calling any show getter
	 * turns scrolling off as a side effect, so getting the animation and locking scroll always
	 * happen together.
	 */
	private Animation getBaseContentShow() {
		if (baseContentShowAnim == null) {
			baseContentShowAnim = AnimationUtils.loadAnimation(
					fragment.getActivity(), R.anim.slide_in_from_bottom);
			baseContentShowAnim.setAnimationListener(new ReloadAfterAnimListener(this));
		}
		// Runs on every call, not only the first. The matching hide getter turns scrolling back
		// on.
		scrollView.setScrollEnabled(false);
		return baseContentShowAnim;
	}

	private Animation getBaseContentHide() {
		if (baseContentHideAnim == null) {
			baseContentHideAnim = AnimationUtils.loadAnimation(
					fragment.getActivity(), R.anim.slide_out_to_bottom);
			baseContentHideAnim.setAnimationListener(new BaseHideAnimListener(this));
		}
		scrollView.setScrollEnabled(true);
		return baseContentHideAnim;
	}

	private Animation getRingContentShow() {
		if (ringContentShowAnim == null) {
			ringContentShowAnim = AnimationUtils.loadAnimation(
					fragment.getActivity(), R.anim.slide_in_from_bottom);
			ringContentShowAnim.setAnimationListener(new RingPlayAnimListener(this));
		}
		scrollView.setScrollEnabled(false);
		return ringContentShowAnim;
	}

	private Animation getRingContentHide() {
		if (ringContentHideAnim == null) {
			ringContentHideAnim = AnimationUtils.loadAnimation(
					fragment.getActivity(), R.anim.slide_out_to_bottom);
			ringContentHideAnim.setAnimationListener(new RingHideAnimListener(this));
		}
		// Clears any pending message with what = 5 from the fragment's player handler before the
		// ring panel slides out.
		fragment.playerHandler.removeMessages(5);
		scrollView.setScrollEnabled(true);
		return ringContentHideAnim;
	}

	private Animation getForceContentShow() {
		if (forceContentShowAnim == null) {
			forceContentShowAnim = AnimationUtils.loadAnimation(
					fragment.getActivity(), R.anim.slide_in_from_bottom);
			forceContentShowAnim.setAnimationListener(new ForceRingAnimListener(this));
		}
		scrollView.setScrollEnabled(false);
		return forceContentShowAnim;
	}

	private Animation getForceContentHide() {
		if (forceContentHideAnim == null) {
			forceContentHideAnim = AnimationUtils.loadAnimation(
					fragment.getActivity(), R.anim.slide_out_to_bottom);
			forceContentHideAnim.setAnimationListener(new ForceHideAnimListener(this));
		}
		scrollView.setScrollEnabled(true);
		return forceContentHideAnim;
	}

	private Animation getWeatherContentShow() {
		if (weatherContentShowAnim == null) {
			weatherContentShowAnim = AnimationUtils.loadAnimation(fragment.getActivity(),
					R.anim.slide_in_from_bottom);
			weatherContentShowAnim.setAnimationListener(new WeatherPlayAnimListener(this));
		}
		scrollView.setScrollEnabled(false);
		return weatherContentShowAnim;
	}

	private Animation getWeatherContentHide() {
		if (weatherContentHideAnim == null) {
			weatherContentHideAnim = AnimationUtils.loadAnimation(
					fragment.getActivity(), R.anim.slide_out_to_bottom);
			weatherContentHideAnim.setAnimationListener(new WeatherHideAnimListener(this));
		}
		scrollView.setScrollEnabled(true);
		return weatherContentHideAnim;
	}

	private Animation getMessageContentShow() {
		if (messageContentShowAnim == null) {
			messageContentShowAnim = AnimationUtils.loadAnimation(fragment.getActivity(),
					R.anim.slide_in_from_bottom);
			messageContentShowAnim.setAnimationListener(new PlayStateAnimListener(this));
		}
		scrollView.setScrollEnabled(false);
		return messageContentShowAnim;
	}

	private Animation getMessageContentHide() {
		if (messageContentHideAnim == null) {
			messageContentHideAnim = AnimationUtils.loadAnimation(fragment.getActivity(),
					R.anim.slide_out_to_bottom);
			messageContentHideAnim.setAnimationListener(new MessageHideAnimListener(this));
		}
		scrollView.setScrollEnabled(true);
		return messageContentHideAnim;
	}

	/**
	 * The same top-strip animation object is shared by all five panels and has no listener.
	 */
	private Animation getTopShow() {
		if (topShowAnim == null) {
			topShowAnim = AnimationUtils.loadAnimation(fragment.getActivity(),
					R.anim.slide_in_from_top);
		}
		return topShowAnim;
	}

	private Animation getTopHide() {
		if (topHideAnim == null) {
			topHideAnim = AnimationUtils.loadAnimation(fragment.getActivity(),
					R.anim.slide_out_to_top);
		}
		return topHideAnim;
	}

	/**
	 * Handles back by closing the first open area in this order: base, ring, force wake, weather,
	 * message, advanced. It returns true when it consumed the key.
	 */
	public boolean handleBack() {
		if (baseArea.getVisibility() == View.VISIBLE) {
			isAnimating = false;
			baseTop.startAnimation(getTopHide());
			baseContent.startAnimation(getBaseContentHide());
			restoreBaseSettings();
			return true;
		} else if (ringtoneArea.getVisibility() == View.VISIBLE) {
			isAnimating = false;
			ringtoneTop.startAnimation(getTopHide());
			ringtoneContent.startAnimation(getRingContentHide());
			refreshRingtone();
			return true;
		} else if (forceRingtoneArea.getVisibility() == View.VISIBLE) {
			isAnimating = false;
			forceRingtoneTop.startAnimation(getTopHide());
			forceRingtoneContent.startAnimation(getForceContentHide());
			if (PlayerService2.isOwner(PlayOwnerType.FORCE_WAKE)) {
				Intent intent = new Intent();
				intent.setAction(PlayerService2.ACTION_STOP);
				fragment.getActivity().startService(intent);
			}
			return true;
		} else if (weatherArea.getVisibility() == View.VISIBLE) {
			isAnimating = false;
			weatherTop.startAnimation(getTopHide());
			weatherContent.startAnimation(getWeatherContentHide());
			return true;
		} else if (messageArea.getVisibility() == View.VISIBLE) {
			isAnimating = false;
			messageTop.startAnimation(getTopHide());
			messageContent.startAnimation(getMessageContentHide());
			return true;
		} else if (advancedArea.getVisibility() == View.VISIBLE) {
			isAnimating = false;
			advancedArea.startAnimation(rightOutAnim);
			return true;
		} else {
			// With nothing open, back is still consumed while a show animation is in progress.
			// Otherwise it returns false so the host handles it.
			return isAnimating;
		}
	}

	/**
	 * 铃声或音乐中任一项开启时返回true, 否则返回false;
	 */
	public boolean hasRingOrMusicEnabled() {
		// Returns at the first enabled entry of type 1, 5 or 6. Other types are skipped.
		for (int i = 0; i < contentItems.size(); i++) {
			if (contentItems.get(i).type == 1) {
				if (contentItems.get(i).enabled) {
					return true;
				} else {
					continue;
				}
			} else if (contentItems.get(i).type == 6) {
				if (contentItems.get(i).enabled) {
					return true;
				} else {
					continue;
				}
			} else if (contentItems.get(i).type == 5) {
				if (contentItems.get(i).enabled) {
					return true;
				} else {
					continue;
				}
			}
		}
		return false;
	}

	/**
	 * The scroll view takes focus ahead of its children, and touches go to a TouchFocusListener
	 * bound to this controller.
	 */
	private void setupScrollView() {
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOnTouchListener(new TouchFocusListener(this));
	}

	/**
	 * Call after content entries or the chosen city change. It also re-reads the weather city
	 * text, which bindViews set only once.
	 */
	public void refreshList() {
		adapter.notifyDataSetChanged();
		weatherCityName.setText((AlarmDisplayText.describeSetting(
				fragment.getActivity(), 4, null)));
	}

	/**
	 * Selects all seven weekday children in the fragment immediately, whatever should is. should
	 * only sets the pending flag that restoreBaseSettings reads on the next close.
	 */
	public void selectAllDays(boolean should) {
		selectAllPending = should;
		for (int i = 0; i < 7; i++) {
			fragment.weekdaysLayout.getChildAt(i).setSelected(true);
		}
		fragment.updateRepeatLabel();
	}

	/**
	 * Selects the fragment's seven weekday children one at a time, about 142 ms apart (7 * 142 =
	 * 994 ms in total), then clears the select-all flag.
	 */
	class ChildSelectTask extends AsyncTask<Void, Integer, Void> {

		protected void selectDay(Integer... values) {
			Integer day = values[0];
			fragment.weekdaysLayout.getChildAt(day).setSelected(true);
		}

		/**
		 * Runs off the UI thread and only posts indices 0 to 6. The view changes happen in
		 * onProgressUpdate on the UI thread.
		 */
		protected Void runSelectInBackground(Void... params) {
			for (int i = 0; i < 7; i++) {
				publishProgress(i);
				try {
					// An interrupt is printed and the loop carries on with the next day.
					Thread.sleep(142);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void finishSelect(Void result) {
			selectAllPending = false;
			// Skips the label update if the fragment has been detached by the time the task ends.
			if (fragment != null && fragment.getActivity() != null) {
				fragment.updateRepeatLabel();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return runSelectInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			selectDay(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishSelect(result);
		}
	}

	public void showCannotEditToast() {
		Toast.makeText(fragment.getActivity(),
				R.string.cannt_edit_a_share_to_you_alarm, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Changes only the image. The item state is changed by toggleCategory or read in showAlarm.
	 */
	public void setAdvancedSwitch1(boolean on) {
		advancedSwitch1
				.setImageResource(on ? R.drawable.settings_switch_on
						: R.drawable.settings_switch_off);
	}

	public void setAdvancedSwitch2(boolean on) {
		advancedSwitch2
				.setImageResource(on ? R.drawable.settings_switch_on
						: R.drawable.settings_switch_off);
	}

	/**
	 * Flips every entry of type 2 (switch 1) or type 4 (switch 2) and syncs the matching advanced
	 * switch. Other types do nothing, and the list adapter is not refreshed here.
	 */
	public void toggleCategory(int type) {
		if (shared) {
			showCannotEditToast();
			return;
		}
		if (type == 2) {
			// No break: if several entries share the type, each one flips, and the switch shows
			// the last one's state.
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 2) {
					contentItems.get(i).enabled = !contentItems.get(i).enabled;
					setAdvancedSwitch1(contentItems.get(i).enabled);
				}
			}
		}
		if (type == 4) {
			for (int i = 0; i < contentItems.size(); i++) {
				if (contentItems.get(i).type == 4) {
					contentItems.get(i).enabled = !contentItems.get(i).enabled;
					setAdvancedSwitch2(contentItems.get(i).enabled);
				}
			}
		}
	}

	/**
	 * Builds a mask from dayStates, with bit i set for each selected day view i, and picks a label
	 * from it. The result stays local and is not stored in the repeatDays field.
	 */
	public void updateRepeatLabel() {
		int repeatDays = 0;
		for (int i = 0; i < dayStates.length; i++) {
			if (dayStates[i] == 1) {
				// Adds 2^i. For example, selecting day views 0 and 2 gives 1 + 4 = 5, which falls
				// to the default label.
				repeatDays += new BigDecimal(Math.pow(2, i)).intValue();
			}
		}
		// 0x7f is all seven days, 0x1f is day views 0 to 4, 0x60 is day views 5 and 6, and 0 is no
		// repeat.
		switch (repeatDays) {
		case 0x7f:
			repeatText.setText(R.string.everyday_alarm);
			break;
		case 0x1f:
			repeatText.setText(R.string.work_day_alarm);
			break;
		case 0x60:
			repeatText.setText(R.string.weekend_alarm);
			break;
		case 0:
			repeatText.setText(R.string.one_time_alarm);
			break;

		default:
			repeatText.setText(R.string.alert_dialog_clockdays_title);
			break;
		}
	}

	/**
	 * Created with a reference to this controller, and its messages are handled by
	 * ScrollTopHandler.
	 */
	Handler handler = new ScrollTopHandler(this);

}
