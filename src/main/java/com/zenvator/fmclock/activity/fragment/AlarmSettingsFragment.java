/*
 * Drives the alarm add/edit panel. It reads an optional AlarmItem from the fragment arguments and
 * fills the time picker, weekday toggles, duration bar, ringtone board and play-content label from
 * it. On confirm it builds a new AlarmItem from those views and writes it and its play info
 * through AlarmDao and AlarmContentControl. With ADD_MULTI_ALARM set, the same save path also
 * prepares a share payload and either starts the buddy share flow or a WeChat link share, whose
 * callback finishes the share or deletes the saved alarm. Ring previews go to the app's player
 * service through intents and a Handler, and a broadcast receiver registered from onStart to
 * onStop stops a timed preview.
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
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.activity.fragment.alarmsetting.AlarmBuddySharePresenter;
import com.zenvator.fmclock.activity.fragment.alarmsetting.AlarmSettingController;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm.AlarmCleaner;
import com.zenvator.fmclock.common_data_process.alarm.AlarmDisplayText;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader.RingtoneItem;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.horitontal_scroll_show.HoritontalScrollShowInfo;
import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.audio.BgmPlayer;
import com.zenvator.fmclock.util.audio.RecordFileIndex;
import com.zenvator.fmclock.widget.AlarmSetting54ScrollView;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.SwipeListView;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.GalleryView;
import com.zenvator.fmclock.widget.ringtonselect.FaceGridView;
import com.zenvator.fmclock.widget.ringtonselect.RingtoneAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

// 设置闹铃界面 
@SuppressLint("NewApi")
public class AlarmSettingsFragment extends PointEnterFragment implements View.OnClickListener,
        ShareHelper.ShareCallback {

    /**
     * Set in onCreateView. onDestroy clears it only while it still points at this fragment, so
     * destroying an older panel leaves a newer panel's reference in place.
     */
    public static AlarmSettingsFragment instance;

    @Override
    protected int getLayoutId() {
        return R.layout.alarm_settings;
    }

    /**
     * Set to true only when a confirm inserts a new alarm and is not a WeChat share.
     * getResultExtras reads it once and resets it.
     */
    private boolean hasPendingAlarm = false;

    private void setHasPendingAlarm(boolean hasPendingAlarm) {
        this.hasPendingAlarm = hasPendingAlarm;
    }

    /**
     * When a save is pending, rebuilds an AlarmItem from the current views over the argument
     * alarm, returns it under EXTRA_ALARM and clears the flag, so a second call returns the empty
     * form. Otherwise the bundle still carries the key, mapped to null, so the reader always finds
     * EXTRA_ALARM and sees null when nothing was saved.
     */
    @Override
    protected Bundle getResultExtras() {
        if (hasPendingAlarm) {
            Bundle arguments = getArguments();
            AlarmItem oldAlarmItem = arguments.getParcelable("EXTRA_ALARM");
            AlarmItem alarmItem = buildAlarmItem(oldAlarmItem);
            Bundle data = new Bundle();
            if (alarmItem != null)
                data.putParcelable("EXTRA_ALARM", alarmItem);
            hasPendingAlarm = false;
            return data;
        } else {
            Bundle data = new Bundle();
            data.putParcelable("EXTRA_ALARM", null);
            return data;
        }
    }

    /**
     * Bound to the root view in onCreateView before initListeners calls showAlarm. It builds the
     * play info stored with the alarm, and its durationMillis, repeatDays and playInfoJson are
     * compared against the new alarm in logAlarmChanges.
     */
    AlarmSettingController alarmSettingsPresenter = new AlarmSettingController();

    /**
     * Children are read in order, and child i stands for bit 1<<i of repeatDays. For example,
     * children 0-4 sum to 31 and children 5-6 to 96. The children's selected state is the only
     * place the chosen days are kept until save.
     */
    public LinearLayout weekdaysLayout;
    private LinearLayout ringSetsLayout;

    private RelativeLayout warningLayout;

    private View okButton, shareCancelButton, selectView;
    private TextView cancelButton;
    /**
     * durationText holds the duration in whole minutes as plain digits, because buildAlarmItem
     * parses it back with Integer.parseInt and multiplies by 60000.
     */
    TextView durationText, hideRingSelectText, ringSelectorText;

    private EditText nameEdit;
    private TextView selectContentText;
    public TextView periodToast;

    private TimePicker timePicker;

    private SeekBar durationSeekBar;

    private ImageView selectArrow;
    private AnimationDrawable arrowAnimation;

    private RelativeLayout ringSelectArea;
    private Animation slideOutBottom, slideInBottom, slideOutTop,
            slideInTop;
    private HorizontalScrollView ringTypeScroll;
    LinearLayout ringTypeContent;
    FaceGridView ringBoard;

    /**
     * Set when an add-multi panel is cancelled. Once set, handleBackPress skips every share-state
     * check and allows the close.
     */
    private boolean cancelled = false;
    /**
     * Set by setPlayContent when member content is chosen without custom content and without a
     * stored user name. Confirm then swaps the content for the default id before saving.
     */
    private boolean needsLogin = false;

    private String shareWxString;
    /**
     * Static, so they outlive this fragment. Each new share overwrites both.
     */
    public static String shareUuid = "";
    public static String shareAlarmString = "";
    public AlarmItem alarmItem;
    public ArrayList<Buddy> buddies = new ArrayList<Buddy>();
    /**
     * Stays -1 until an existing alarm is loaded. openContentPicker passes it as the current alarm
     * id.
     */
    public int alarmId = -1;
    /**
     * Set to the panel's opening time. Replaced by the temporary alarm id the content picker
     * returns, and passed back to the picker on the next open.
     */
    public long startTime = -1L;
    /**
     * Cleared after a successful WeChat share, which stops handleBackPress from fading the guide
     * page back in for state 1.
     */
    public boolean shareEnabled = true;
    View rootView;

    /**
     * When lastRingIndex equals this value or is unset, openRingRecord passes the current
     * recording selection on to the record panel.
     */
    static int defaultRingIndex = 6;
    /**
     * All ring ids share one int range. Below 1000 is a built-in ring index, a recording is its
     * record id plus 1000, and fun rings start at 100000. lastRingIndex tracks only built-in
     * indexes, while selectedRing holds the full id.
     */
    int lastRingIndex = -1;
    int selectedRing = -1;
    // 0 rings, 1 records, 2 fun rings
    int ringType = 0;

    /**
     * True from a started preview until stopPreview. stopPreview does nothing while it is false,
     * so preview stops are not sent twice.
     */
    boolean previewing = false;
    int previewRingId = -1;
    int previewType = -1;
    /**
     * Guards showRingBoard and hideRingBoard, so repeated taps don't restart the slide animations
     * or stop a preview that never started.
     */
    private boolean ringBoardShown = false;

    AlarmBuddySharePresenter buddyPresenter;

    private View shareNextButton, shareStepArea;
    private View wxNextButton1, wxNextButton2;

    public LinearLayout guidePageLayout;

    private View shareGuildCancel;
    public View guideNextButton, guideNextWxButton, callFriendArea, wxArea;

    private Animation fadeInAnimation, fadeOutAnimation;
    private AlarmSetting54ScrollView scrollView;
    public static PopupWindow ringSelectPopup, shareTipPopup;
    public static LoadingDialog ringPlayerHelper;

    private ShareHelper wxShareHelper;

    /**
     * Holds only the latest background player. releaseBgmPlayer stops it and drops the reference.
     */
    private BgmPlayer bgmPlayer;

    /**
     * Runs on its own thread and posts a GetCallGangList request with the stored user id, "0" if
     * none. It sends buddyHandler one what=1 message whose obj is the parsed list, or null when
     * the request returns nothing or the status is not success. Friends and groups are merged into
     * one list of Buddy objects.
     */
    public class BuddyListLoader extends Thread {

        @Override
        public void run() {

            String respData = null;
            ArrayList<Buddy> data = new ArrayList<Buddy>();
            StringBuilder buf = new StringBuilder();

            String fmNumber = getActivity()
                    .getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE)
                    .getString("USERID", "0");
            // Example body for user 12345:
            // {"interfaceName":"GetCallGangList","parameter":{"fmnumber":"12345"}}.
            buf.append("{\"interfaceName\":\"GetCallGangList\",");
            buf.append("\"parameter\":{\"fmnumber\":\"").append(fmNumber).append("\"}}");
            respData = HttpUtil.httpPostForm(ServerUrls.apiUrl, buf.toString());

            if (respData != null) {
                JsonParser parser = new JsonParser();
                Map<String, Object> params = new HashMap<String, Object>();
                params = parser.parseJsonToObjectMap(respData, params);
                // Only a success status leads to parsing. Any other status falls to the branch
                // that sends a null list.
                if (params.get("status").equals("success")) {
                    String json = null;
                    try {
                        // The list field is parsed again as its own object, which holds the
                        // friendlist and ganglist arrays.
                        json = new JSONObject(respData).getString("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> buddyObjs = new HashMap<String, Object>();
                    buddyObjs = new JsonParser().parseJsonToObjectMap(json, buddyObjs);
                    List<Map<String, Object>> friends = (List<Map<String, Object>>) buddyObjs
                            .get("friendlist");
                    List<Map<String, Object>> ganglist = (List<Map<String, Object>>) buddyObjs
                            .get("ganglist");
                    // Server times use this pattern. If a time fails to parse, the buddy keeps its
                    // default time and is still added.
                    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < friends.size(); i++) {
                        Map<String, Object> friend = friends.get(i);
                        Buddy buddy = new Buddy();
                        // Numeric fields arrive as strings. A non-numeric value throws here, which
                        // ends the thread without sending any message.
                        buddy.fmNumber = Integer.parseInt((String) friend.get("fmnumber"));
                        // A friend's flag comes from both its flag and its acceptmessage field,
                        // resolved by BedFriendBuddyListActivity.
                        buddy.flag = BedFriendBuddyListActivity.resolveBuddyType(
                                Integer.parseInt((String) friend.get("flag")),
                                Integer.parseInt((String) friend.get("acceptmessage")));
                        buddy.avatar = (String) friend.get("logo");
                        buddy.minAvatar = (String) friend.get("min_logo");
                        buddy.nickName = (String) friend.get("nickname");
                        buddy.remark = (String) friend.get("remark");
                        buddy.owner = Integer.parseInt(fmNumber);
                        buddy.members = "";
                        try {
                            buddy.time = dateFmt.parse((String) friend.get("time")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        data.add(buddy);
                    }
                    // Groups are appended after all friends, so entries past the friend count are
                    // groups.
                    for (int i = 0; i < ganglist.size(); i++) {
                        Map<String, Object> ganginfo = ganglist.get(i);
                        Buddy buddy = new Buddy();
                        buddy.fmNumber = Integer.parseInt((String) ganginfo.get("gid"));
                        // Flag 3 marks a group entry. fmNumber holds the group id, remark the
                        // group name, nickName the creator, and members the member list as text.
                        buddy.flag = 3;
                        buddy.avatar = (String) ganginfo.get("logo");
                        buddy.minAvatar = (String) ganginfo.get("logo");
                        buddy.nickName = (String) ganginfo.get("creator");
                        buddy.remark = (String) ganginfo.get("gname");
                        buddy.owner = Integer.parseInt(fmNumber);
                        buddy.members = ganginfo.get("members").toString();
                        try {
                            buddy.time = dateFmt.parse((String) ganginfo.get("createtime")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        data.add(buddy);
                    }

                    // Hands the list to the main thread. The success path and both failure paths
                    // all use what=1, and only obj tells them apart.
                    Message handlerMsg = buddyHandler.obtainMessage();
                    handlerMsg.what = 1;
                    handlerMsg.obj = data;
                    buddyHandler.sendMessage(handlerMsg);
                } else {
                    Message handlerMsg = buddyHandler.obtainMessage();
                    handlerMsg.what = 1;
                    handlerMsg.obj = null;
                    buddyHandler.sendMessage(handlerMsg);
                }

            } else {
                Message handlerMsg = buddyHandler.obtainMessage();
                handlerMsg.what = 1;
                handlerMsg.obj = null;
                buddyHandler.sendMessage(handlerMsg);
            }
        }
    }

    /**
     * Order matters here. ADD_MULTI_ALARM is read first because initViews and initListeners branch
     * on it, and the fade animations are loaded only in that mode. buddyPresenter must exist
     * before initViews assigns its indicator controller. initRingBoard runs after initListeners,
     * so the ring set by initFromItem decides the starting tab and selected title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        addMultiAlarm = bd.getBoolean("ADD_MULTI_ALARM", false);
        if (addMultiAlarm) {
            initAnimations();
        }

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        instance = this;
        alarmSettingsPresenter.bindViews(this, rootView);
        ((MainActivity) getActivity()).setAlarmSettingsFragment(this);
        buddyPresenter = new AlarmBuddySharePresenter(this);
        initViews(rootView);
        initListeners(rootView);
        initRingBoard(rootView);
        buddyPresenter.setPageState(buddyPresenter.selection.state);
        return rootView;
    }

    /**
     * Stops any ring preview when the panel leaves the foreground, so a preview does not keep
     * playing behind another screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Request code 1 is the content picker, which returns the chosen content id and the temporary
     * alarm id. The other codes come from the buddy share screens; they refresh the list, update
     * buddyPresenter's page state or close the panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:// 闹铃内容
                if (resultCode == Activity.RESULT_OK) {
                    String selectedId = data.getStringExtra(PlayContentActivity53.selectedIdKey);
                    startTime = data.getLongExtra(PlayContentActivity53.tempAlarmIdKey, -1L);
                    setPlayContent(selectedId);
                }
                break;
            case 2:
                alarmSettingsPresenter.refreshList();
                break;
            case 532:
                // Without a stored user id, the share selection is reset to -1 instead of starting
                // the buddy share.
                if (UserInfoUtil.loadUserInfo(getActivity()).get("USERID") == null) {
                    buddyPresenter.selection.state = -1;
                    break;
                }
                buddyPresenter.shareBuddies();
                break;
            case 533:
                // A return with no intent leaves data null. The NullPointerException this raises
                // is caught, which sends the page back to the guide with state -1.
                try {
                    data.getParcelableArrayListExtra("buddies");
                    ArrayList<Buddy> selectedBuddies = data
                            .getParcelableArrayListExtra("buddies");
                    buddyPresenter.setSelectedBuddies(selectedBuddies);
                    buddyPresenter.setPageState(0);
                    guidePageLayout.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    buddyPresenter.setPageState(-1);
                    guidePageLayout.setVisibility(View.VISIBLE);
                }
                break;
            // 534 is the buddy send flow started on confirm. Any result other than RESULT_CANCELED
            // resets the selection and closes the panel.
            case 534:
                if (resultCode == Activity.RESULT_OK) {
                    buddyPresenter.selection.state = -1;
                    closePanel();
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    if (requestCode == 534) {
                        buddyPresenter.selection.state = -1;
                        closePanel();
                    }
                }
                break;
            // 538 is the completion flow started by onShareComplete. Its result always resets the
            // selection and closes the panel.
            case 538:
                buddyPresenter.selection.state = -1;
                closePanel();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the static reference only while it is still this fragment, detaches from MainActivity
     * and hides the soft keyboard left open by the name field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (buddyPresenter != null)
            buddyPresenter.release();
        if (instance == this)
            instance = null;
        ((MainActivity) getActivity()).setAlarmSettingsFragment(null);
        com.zenvator.fmclock.util.CommonUtils.hideKeyboard(nameEdit.getContext(), nameEdit);
    }

    /**
     * In add-multi mode, shows the guide page and the share step bar and gives the scroll view a
     * 100dp bottom margin so it ends above the bar. Otherwise both are hidden.
     */
    private void initViews(View layout) {
        guidePageLayout = (LinearLayout) layout.findViewById(R.id.add_multi_alarm_clock_guide_page_asf);
        shareStepArea = layout.findViewById(R.id.alarm_setting_share_step_6_8_to_next_area);
        scrollView = (AlarmSetting54ScrollView) layout.findViewById(R.id.alarm_setting_scroll_view);
        if (addMultiAlarm) {
            shareStepArea.setVisibility(View.VISIBLE);
            guidePageLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.bottomMargin = SwipeListView.dpToPx(getActivity(), 100.0F);
            scrollView.setLayoutParams(params);
        } else {
            guidePageLayout.setVisibility(View.GONE);
            shareStepArea.setVisibility(View.GONE);
        }
        shareNextButton = layout.findViewById(R.id.alarm_setting_share_step_6_8_to_next);
        shareNextButton.setOnClickListener(this);
        wxNextButton1 = layout.findViewById(R.id.alarm_setting_share_step_6_8_to_wx_next1);
        wxNextButton1.setOnClickListener(this);
        wxNextButton2 = layout.findViewById(R.id.alarm_setting_share_step_6_8_to_wx_next2);
        wxNextButton2.setOnClickListener(this);
        callFriendArea = layout.findViewById(R.id.alarm_setting_share_step_6_8_to_next_call_friend_area);
        wxArea = layout.findViewById(R.id.alarm_setting_share_step_6_8_to_next_wx_area);
        guideNextButton = layout.findViewById(R.id.add_multi_alarm_clock_guide_page_next);
        guideNextWxButton = layout.findViewById(R.id.add_multi_alarm_clock_guide_page_next_2_wx);
        guideNextButton.setOnClickListener(this);
        guideNextWxButton.setOnClickListener(this);
        GalleryView galleryView = (GalleryView) layout.findViewById(R.id.horitzonal_scroll_show_top_gallery);
        TextView indexPointerTextView = (TextView) layout.findViewById(R.id.horitzonal_scroll_show_index_pointer);
        // The indicator controller starts with an empty card list, bound to the index text view.
        buddyPresenter.indicatorController = buddyPresenter.new IndicatorController(galleryView);
        buddyPresenter.indicatorController.bindCards(new ArrayList<HoritontalScrollShowInfo>(), indexPointerTextView);

        shareGuildCancel = layout.findViewById(R.id.alarm_settings_title_share_cancel_on_guild_page);
        shareGuildCancel.setOnClickListener(this);

        okButton = layout.findViewById(R.id.alarm_settings_title_ok);
        cancelButton = (TextView) layout.findViewById(R.id.alarm_settings_title_cancel);
        // The same cancel view reads "close" in add-multi mode and "cancel" when editing. Its
        // click handling is the same in both modes.
        if (addMultiAlarm) {
            cancelButton.setText(R.string.btn_close);
        } else {
            cancelButton.setText(R.string.btn_cancel);
        }
        shareCancelButton = layout.findViewById(R.id.alarm_settings_title_share_cancel);
        nameEdit = (EditText) layout.findViewById(R.id.alarm_settings_title_name);

        selectView = layout.findViewById(R.id.alarm_settings_select);

        selectContentText = (TextView) layout.findViewById(
                R.id.alarm_settings_select_content);
        timePicker = (TimePicker) layout.findViewById(R.id.alarm_settings_time_picker);

        weekdaysLayout = (LinearLayout) layout
                .findViewById(R.id.alarm_settings_period_weekdays);
        ringSetsLayout = (LinearLayout) layout.findViewById(
                R.id.alarm_settings_ring_sets);
        durationSeekBar = (SeekBar) layout.findViewById(
                R.id.alarm_settings_duration_progress);
        durationText = (TextView) layout.findViewById(
                R.id.alarm_settings_duration_time);

        warningLayout = (RelativeLayout) layout.findViewById(
                R.id.show_warning_select_content);

        selectArrow = (ImageView) layout.findViewById(R.id.alarm_settings_select_arrow);
        // The blinking arrow drawable. setPlayContent stops it once a content name is shown.
        arrowAnimation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.select_content_arrow_blinking);

        periodToast = (TextView) layout.findViewById(R.id.alarm_settings_period_toast);

        // The base settings area gets a fixed height of 221dp. Its layout params are cast to
        // LinearLayout params, so its parent must be a LinearLayout.
        RelativeLayout l = (RelativeLayout) layout.findViewById(R.id.alarm_setting_set_base);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) l.getLayoutParams();
        lp.height = SwipeListView.dpToPx(getActivity(), 221.0F);
        l.setLayoutParams(lp);
    }

    /**
     * Add-multi mode hides and disables OK and shows the share cancel button. Edit mode does the
     * reverse, and plain cancel is shown in both. The method ends by filling the views from the
     * argument alarm, so every view initFromItem touches must already be found.
     */
    private void initListeners(View layout) {
        Context context = layout.getContext();

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shareCancelButton.setOnClickListener(this);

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

        // The picker shows 24-hour time, so getCurrentHour reads 0-23 directly.
        timePicker.setIs24HourView(true);
        selectView.setOnClickListener(this);

        // All weekday children share one toggle listener.
        ToggleClickListener toggler = new ToggleClickListener(this);
        for (int i = 0, size = weekdaysLayout.getChildCount(); i < size; i++) {
            View child = weekdaysLayout.getChildAt(i);
            child.setOnClickListener(toggler);
        }

        // initFromItem places the thumb at max*(minutes-5)/15, so progress 0 means 5 minutes and
        // 100 means 20.
        durationSeekBar.setMax(100);
        durationSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        AlarmItem alarmItem = (AlarmItem) getArguments()
                .getParcelable("EXTRA_ALARM");
        initFromItem(context, alarmItem);
    }

    /**
     * With an alarm, copies its time, repeat bits, ring, duration and content into the views.
     * Without one, sets 07:30, every day, the first ring set, 20 minutes and content "0302".
     * startTime is set to now in both cases.
     */
    private void initFromItem(Context context, AlarmItem alarmItem) {
        alarmSettingsPresenter.showAlarm(alarmItem);
        if (alarmItem != null) {
            alarmId = alarmItem.rowId;
            startTime = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarmItem.time);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);

            // Bit i of repeatDays selects weekday child i. For example, repeatDays 96 (bits 5 and
            // 6) selects the sixth and seventh children.
            int day = 1;
            for (int i = 0; i < 7; i++) {
                if ((alarmItem.repeatDays & day) != 0) {
                    weekdaysLayout.getChildAt(i).setSelected(true);
                }
                day = day << 1;
            }
            updateRepeatLabel();

            // Ring ids below 1000 are built-in indexes and also become lastRingIndex. Recording
            // and fun ring ids set only selectedRing.
            int rngPos = alarmItem.ringtone;
            selectedRing = alarmItem.ringtone;
            if (rngPos < 1000) {
                lastRingIndex = alarmItem.ringtone;
            }

            // Duration is stored in milliseconds. For example, 600000 ms is 10 minutes, giving
            // progress 100*(10-5)/15 = 33 with integer division.
            int progressValue = (int) (alarmItem.duration / 60000L);
            int pos = durationSeekBar.getMax() * (progressValue - 5) / 15;
            durationSeekBar.setProgress(pos);
            durationText.setText("" + progressValue);

            setPlayContent(alarmItem.contentId);

            // A shared alarm locks the duration bar, and ThrottledTouchListener receives its
            // touches.
            if (alarmSettingsPresenter.shared) {
                durationSeekBar.setEnabled(false);
                durationSeekBar.setOnTouchListener(new ThrottledTouchListener(this));
            }
        } else {
            startTime = System.currentTimeMillis();
            // add alarm
            alarmSettingsPresenter.selectAllDays(true);

            timePicker.setCurrentHour(7);
            timePicker.setCurrentMinute(30);
            ringSetsLayout.getChildAt(0).setSelected(true);
            // max*15/15 is 100, which puts the thumb at the 20-minute end shown in the text.
            int pos = durationSeekBar.getMax() * 15 / 15;
            durationSeekBar.setProgress(pos);
            durationText.setText(20 + "");

            setPlayContent("0302");
        }
    }

    /**
     * Builds the same bit mask as getAlarmParams, where child i adds 2^i. It names four masks: 0
     * rings once, 31 (children 0-4) workdays only, 96 (children 5-6) weekends only, and 127 every
     * day. Any other mask shows an empty label; for example, children 0, 2 and 4 give 1+4+16 = 21.
     */
    public void updateRepeatLabel() {
        int period = 0;
        for (int i = 0; i < weekdaysLayout.getChildCount(); i++) {
            View day = weekdaysLayout.getChildAt(i);
            if (day.isSelected())
                period += new BigDecimal(Math.pow(2, i)).intValue();
        }
        switch (period) {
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
                periodToast.setVisibility(View.VISIBLE);
                periodToast.setText("");
                break;
        }
    }

    /**
     * Stores the content id as selectView's content_tag, which confirm and buildAlarmItem read
     * back as the alarm's content. Ids starting with M are member content. Ids with the one-minute
     * stream prefix are named by AlarmDisplayText, and any other id is looked up through
     * ContentDao. Null content or a detached fragment shows the placeholder text.
     */
    @SuppressLint("NewApi")
    private void setPlayContent(String content) {
        selectView.setTag(R.id.content_tag, content);
        alarmSettingsPresenter.setSelectedMusic(content);
        if (content != null && getActivity() != null) {
            if (content.startsWith("M")) {

                ContentInfo contentInfo = MemberTypeCache.buildContentItem(content, getActivity());
                boolean customPlayContent = getActivity()
                        .getSharedPreferences("custom_play_content", Context.MODE_PRIVATE)
                        .getBoolean("custom_play_content", false);
                String userName = getActivity()
                        .getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE)
                        .getString("USERNAME", null);

                // Member content chosen without custom content and without a stored user name is
                // flagged as needing login and shown under the logged-out label.
                if (customPlayContent == false && userName == null) {
                    needsLogin = true;
                    contentInfo.name = getString(R.string.custom_content_logout);
                }

                if (contentInfo != null) {
                    selectContentText.setText(contentInfo.name);
                    // Once a name is shown, the blinking arrow stops and the static arrow returns.
                    arrowAnimation.stop();
                    contentPlaying = false;
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable instead.
                    if (Build.VERSION.SDK_INT < 16) {
                        selectArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_settings_select_arrow));
                    } else {
                        selectArrow.setBackground(getResources().getDrawable(R.drawable.alarm_settings_select_arrow));
                    }
                } else {
                    selectContentText.setText(R.string.alarm_setting_set_play_content);
                }
            } else if (content.startsWith(OneMinutePlayStream.uidPrefix)) {
                needsLogin = false;
                String contentName = AlarmDisplayText.describeSettingValue(getActivity(), 5, content);
                selectContentText.setText(contentName);
            } else {
                needsLogin = false;
                List<ContentInfo> contentInfos = ContentDao.query(getActivity(), content, null, 0, 0);
                if (contentInfos.size() > 0) {
                    ContentInfo contentInfo = contentInfos.get(0);
                    selectContentText.setText(contentInfo.name);
                    arrowAnimation.stop();
                    contentPlaying = false;
                    if (Build.VERSION.SDK_INT < 16) {
                        selectArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_settings_select_arrow));
                    } else {
                        selectArrow.setBackground(getResources().getDrawable(R.drawable.alarm_settings_select_arrow));
                    }
                } else {
                    // No match clears the tag, so a later confirm falls back to the default
                    // content.
                    selectContentText.setText(R.string.alarm_setting_set_play_content);
                    selectView.setTag(R.id.content_tag, null);
                }
            }
        } else {
            needsLogin = false;
            selectContentText.setText(R.string.alarm_setting_set_play_content);
        }
    }

    private boolean contentPlaying = false;

    // ring preview

    void playRingPreview(RingtoneItem ring) {
        // Built-in rings (type 0) play rings/<id+1>.mp3 from assets, and fun rings (type 2) play
        // fun_rings/<id-100000+1>.mp3, both through the player service. Recordings (type 1) go
        // through playFilePreview with play id id+1000. For example, fun ring 100004 plays
        // fun_rings/5.mp3. Any exception is swallowed and leaves the preview flags unchanged.
        try {
            if (ring.type == 0) {
                Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
                intent.setPackage("com.zenvator.fmclock");
                ArrayList<String> playList = new ArrayList<String>();
                playList.add("assets://rings/" + (Integer.parseInt(ring.id) + 1) + ".mp3");
                intent.putExtra("EXTRA_PLAY_LIST", playList);
                intent.putExtra("EXTRA_PLAY_ID", "ring_play_id");
                intent.putExtra("EXTRA_SHOW_NOTIFICATION", false);
                getActivity().startService(intent);
            } else if (ring.type == 1) {
                playFilePreview(ring.path, Integer.parseInt(ring.id) + 1000, true);
            } else if (ring.type == 2) {
                Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
                intent.setPackage("com.zenvator.fmclock");
                ArrayList<String> playList = new ArrayList<String>();
                playList.add("assets://fun_rings/" + (Integer.parseInt(ring.id) - 100000 + 1) + ".mp3");
                intent.putExtra("EXTRA_PLAY_LIST", playList);
                intent.putExtra("EXTRA_PLAY_ID", "ring_play_id");
                intent.putExtra("EXTRA_SHOW_NOTIFICATION", false);
                getActivity().startService(intent);
            }
            previewing = true;
            previewType = ring.type;
        } catch (Exception e) {
        }
    }

    /**
     * Stops the background player and the player service, then clears the preview flags. It needs
     * an attached activity to send the stop intent.
     */
    public void stopPreview() {
        if (getActivity() != null && previewing) {
            releaseBgmPlayer(new long[0]);
            Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
            intent.setPackage("com.zenvator.fmclock");
            getActivity().startService(intent);
            previewing = false;
            previewType = -1;
        }
    }

    /**
     * The start intent is not sent straight to the service. It is wrapped in a what=4 message to
     * playerHandler, so hideRingBoard and the stop receiver can still drop it while it waits.
     */
    private void playFilePreview(String path, int playId, boolean timed) {
        releaseBgmPlayer(new long[0]);
        ((FMClock) getActivity().getApplicationContext()).playSource = 0;
        Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
        intent.setPackage("com.zenvator.fmclock");
        ArrayList<String> playList = new ArrayList<String>();
        File file = new File(path);
        playList.add(Uri.fromFile(file).toString());
        intent.putExtra("EXTRA_PLAY_LIST", playList);
        intent.putExtra("EXTRA_DOWNLOAD_WIFIONLY", false);
        intent.putExtra("EXTRA_PLAY_ID", playId);
        intent.putExtra("EXTRA_SHOW_NOTIFICATION", false);
        intent.putExtra("ring_or_content", 2);
        Message message = playerHandler.obtainMessage();
        message.obj = intent;
        message.what = 4;
        // A path containing "bgm-1" starts at once. Any other "bgm" path starts the background
        // music now and posts the voice start (what=4) after BgmPlayer.shortTimeout. Paths
        // without "bgm" start at once.
        if (file.getAbsolutePath().indexOf("bgm-1") > 0) {
            playerHandler.sendMessage(message);
        } else if (file.getAbsolutePath().indexOf("bgm") > 0 && file.getAbsolutePath().indexOf("bgm-1") < 0) {
            // records with background music start the voice after the music lead-in
            playerHandler.sendMessageDelayed(message, new BigDecimal(BgmPlayer.shortTimeout).longValue());
            startBgmPlayer(file.getAbsolutePath(), timed);
        } else {
            playerHandler.sendMessage(message);
        }
    }

    /**
     * A new bid taken from the clock names this playback. Only timed playback hands the bid to
     * BgmPlayer; untimed playback passes 0. The field is replaced without stopping the old player,
     * so callers release it first, as playFilePreview does.
     */
    public void startBgmPlayer(String path, boolean timed) {
        // the receiver stops the preview when a broadcast carries this id
        stopPlayerReceiver.bid = System.currentTimeMillis();
        bgmPlayer = new BgmPlayer(getActivity());
        bgmPlayer.playBgm(path, getActivity(), -1L, timed, timed ? stopPlayerReceiver.bid : 0L);
    }

    /**
     * With no argument the player is stopped with stopPlayback(). With a value it is stopped with
     * scheduleStop(value). Either way the field is cleared, so a second call does nothing.
     */
    public void releaseBgmPlayer(long... values) {
        if (bgmPlayer != null) {
            if (values.length > 0) {
                bgmPlayer.scheduleStop(values[0], getActivity());
            } else {
                bgmPlayer.stopPlayback(getActivity());
            }
            bgmPlayer = null;
        }
    }

    /**
     * Makes the backdrop and the ring options view visible before sliding them in. The
     * in-animations fill after, so both views stay at their end positions.
     */
    private void showRingBoard() {
        if (!ringBoardShown) {
            ringBoardShown = true;
            blurView.setVisibility(View.VISIBLE);
            ringSelectOptView.setVisibility(View.VISIBLE);
            ringSelectOptView.startAnimation(slideInBottom);
            blurView.startAnimation(slideInTop);
        }
    }

    /**
     * Stops any preview, then only starts the slide-out animations; visibility is not changed
     * here.
     */
    private void hideRingBoard() {
        if (ringBoardShown) {
            ringBoardShown = false;
            stopPreview();
            ringSelectOptView.startAnimation(slideOutBottom);
            blurView.startAnimation(slideOutTop);
            // Pending what=4 and what=5 messages are dropped so nothing from the board runs after it hides.
            this.playerHandler.removeMessages(5);
            this.playerHandler.removeMessages(4);
        }
    }

    /**
     * Shared by the selector label, the blur backdrop, the hide label and the record tile, all
     * registered in initRingBoard.
     */
    private class RingBoardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.alarm_settings_ring_selector:
                    showRingBoard();
                    break;
                case R.id.blur_view:
                case R.id.alarm_setting_hide_rington_select_area:
                    hideRingBoard();
                    break;
                case R.id.alarm_setting_rington_board_record:
                    openRingRecord();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Detaches from MainActivity and opens RingRecordFragment as a panel; results come back
     * through RingtoneResultListener. EXTRA_SELECTED_INDEX is passed only when the built-in ring
     * is unset or equal to defaultRingIndex and the selection is a recording id from 1000 to
     * 99999. For example, lastRingIndex -1 with selectedRing 1003 passes 1003.
     */
    final void openRingRecord() {

        ((MainActivity) getActivity()).setAlarmSettingsFragment(null);

        Bundle data = getArguments();
        AlarmItem oldAlarm = (AlarmItem) data
                .getParcelable("EXTRA_ALARM");
        Bundle params = new Bundle();
        if (lastRingIndex == defaultRingIndex
                || lastRingIndex == -1) {
            if (selectedRing >= 1000 && selectedRing < 100000) {
                if (selectedRing != -1)
                    params.putInt("EXTRA_SELECTED_INDEX", selectedRing);
                else if (oldAlarm != null && oldAlarm.ringtone >= 1000)
                    params.putInt("EXTRA_SELECTED_INDEX", oldAlarm.ringtone - 1000);
            }
        }

        showPanel(getActivity(), RingRecordFragment.class.getName(), "RingRecordFragment", ringBoard, R.id.alarm_settings_layout, R.id.main_other_fragment_container, params, new RingtoneResultListener(this));
    }

    /**
     * Carries the delayed player starts (what=4) and what=5 messages. hideRingBoard drops both
     * kinds and the stop receiver drops what=4.
     */
    public Handler playerHandler = new AlarmSettingsHandler(this);
    /**
     * Exists only from onStart to onStop.
     */
    private StopPlayerReciver stopPlayerReceiver;
    /**
     * Receives BuddyListLoader's what=1 results on the main thread.
     */
    private Handler buddyHandler = new AlarmSettingsHandler2(this);

    /**
     * Sizes the ring grid from the screen height, syncs the current selection, loads the active
     * type's rings into the board, then builds one tab per ring type and prepares the four slide
     * animations.
     */
    private void initRingBoard(View layout) {
        RingBoardClickListener uiListener = new RingBoardClickListener();
        blurView = layout.findViewById(R.id.blur_view);
        blurView.setOnClickListener(uiListener);
        ringSelectOptView = layout
                .findViewById(R.id.ringtone_select_opt_view);

        ringBoard = ((FaceGridView) layout.findViewById(
                R.id.alarm_setting_rington_board));
        ringBoard.setOnItemSelectListener(new FaceSelectListener(this));
        // Title height and gap are fixed fractions of the screen height. For example, 1920 px
        // gives a title height of 762 and a gap of 65, and the grid receives half the gap, 32.
        int ringItemTitleHeight = new BigDecimal(
                getResources().getDisplayMetrics().heightPixels * 0.75F * 0.7258065F * 0.7291666F
                ).intValue();
        int ringItemGap = new BigDecimal(
                getResources().getDisplayMetrics().heightPixels * 0.45F * 0.7258065F * 0.104166664F
                ).intValue();
        ringBoard.setup(ringItemTitleHeight, ringItemGap / 2);

        RingtoneLoader ringLoader = new RingtoneLoader(getActivity());
        // Must run before getRingtones(ringType), because it resolves ringType from selectedRing.
        syncRingSelection(ringLoader);
        ringBoard.setItems(ringLoader.getRingtones(ringType));
        ringBoard.populatePages();

        ringTypeScroll = (HorizontalScrollView) layout.findViewById(R.id.rington_type_h_scrollview);
        ringTypeContent = (LinearLayout) layout.findViewById(R.id.rington_type_h_scrollview_content);
        ringBoardRecord = (RelativeLayout) layout.findViewById(R.id.alarm_setting_rington_board_record);
        ringBoardRecord.setOnClickListener(uiListener);

        String[] names = ringLoader.getRingtoneNames();
        // Each tab is a third of the screen wide, with 1px dividers between tabs. For example, 4
        // types on a 1080px screen give 4*360+3 = 1443px of scrollable content.
        int tabWidth = this.getResources().getDisplayMetrics().widthPixels / 3;
        int totalWidth = names.length * tabWidth + (names.length - 1);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ringTypeContent.getLayoutParams();
        mlp.width = totalWidth;
        ringTypeContent.setLayoutParams(mlp);
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(
                tabWidth, -1);
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
                1, -1);
        TextView tab;
        for (int i = 0; i < names.length; i++) {
            tab = new TextView(getActivity());
            tab.setLayoutParams(tabLp);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            // Each tab's position_tag holds its ring type id from ringLoader.ringtoneIds. It is
            // compared with ringType to highlight the active tab.
            tab.setTag(R.id.position_tag, ringLoader.ringtoneIds[i]);
            ringTypeContent.addView(tab);
            tab.setOnClickListener(new TabClickListener(this, ringLoader));
            if (i < names.length - 1) {
                View divider = new View(getActivity());
                divider.setLayoutParams(dividerLp);
                divider.setBackgroundColor(Color.parseColor("#a7a3a7"));
                ringTypeContent.addView(divider);
            }
            if ((Integer) tab.getTag(R.id.position_tag) == ringType) {
                tab.setBackgroundColor(getResources().getColor(R.color.text_pink));
                tab.setTextColor(getResources().getColor(R.color.white));
            } else {
                tab.setBackgroundColor(Color.parseColor("#e7e3e7"));
                tab.setTextColor(getResources().getColor(R.color.black));
            }
        }

        ringSelectArea = (RelativeLayout) layout.findViewById(R.id.alarm_setting_rington_select_area);
        ringSelectorText = (TextView) layout.findViewById(R.id.alarm_settings_ring_selector);
        hideRingSelectText = (TextView) layout.findViewById(R.id.alarm_setting_hide_rington_select_area);
        // Both labels show the title that syncRingSelection just placed in
        // RingtoneAdapter.selectedKey.
        ringSelectorText.setText(RingtoneAdapter.selectedKey);
        hideRingSelectText.setText(RingtoneAdapter.selectedKey);
        hideRingSelectText.setOnClickListener(uiListener);
        ringSelectorText.setOnClickListener(uiListener);

        slideOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        slideOutBottom.setAnimationListener(new SlideOutBottomListener(this));
        slideInBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideInBottom.setFillAfter(true);
        slideInBottom.setFillEnabled(true);
        slideInBottom.setAnimationListener(new SlideInBottomListener(this));

        slideOutTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
        slideOutTop.setAnimationListener(new SlideOutTopListener(this));
        slideInTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
        slideInTop.setFillAfter(true);
        slideInTop.setFillEnabled(true);
        slideInTop.setAnimationListener(new SlideInTopListener(this));
    }

    /**
     * Resolves ringType from selectedRing and sets RingtoneAdapter.selectedKey to that ring's
     * title; an unset or unknown ring resets to built-in ring 0. Built-in rings index the array
     * directly, and fun rings subtract 100000. Recordings are matched by walking the list: each
     * entry except id "10000" advances a counter, and the entry whose RecordFileIndex id plus 1000
     * equals selectedRing gives the title. With no match, selectedKey keeps its earlier value.
     */
    private void syncRingSelection(RingtoneLoader ringLoader) {
        ringType = ringLoader.getRingtoneType(this.selectedRing);
        if (selectedRing == -1 || ringType == -1) {
            selectedRing = lastRingIndex = 0;
            ringType = 0;
        }
        if (ringType == 0) {
            RingtoneItem[] rings = ringLoader.getRingtones(ringType);
            RingtoneAdapter.selectedKey = rings[selectedRing].title;
        } else if (ringType == 2) {
            RingtoneItem[] rings = ringLoader.getRingtones(ringType);
            RingtoneAdapter.selectedKey = rings[selectedRing - 100000].title;
        } else if (ringType == 1) {
            RecordFileIndex.loadRecords(getActivity());
            RingtoneItem[] rings = ringLoader.getRingtones(ringType);
            int currentRecordIndex = 0;
            for (int i = 0; i < rings.length; i++) {
                RingtoneItem r = rings[i];
                if (!r.id.equals("10000")) {
                    int id = RecordFileIndex.getRecordIdAt(currentRecordIndex) + 1000;
                    if (id == selectedRing) {
                        RingtoneAdapter.selectedKey = r.title;
                        break;
                    }
                    currentRecordIndex++;
                }
            }
        }
    }

    /**
     * Registers the stop receiver before the base class starts. A registration failure is
     * swallowed, leaving the receiver created but unregistered.
     */
    @Override
    public void onStart() {
        try {
            stopPlayerReceiver = new StopPlayerReciver();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("com.zenvator.fmclock.RingRecordFragment.StopPlayerReciver");
            getActivity().registerReceiver(stopPlayerReceiver, localIntentFilter);
        } catch (Exception e) {
        }
        super.onStart();
    }

    /**
     * Unregisters and drops the receiver. An unregister failure is ignored, so an unmatched stop
     * does not throw.
     */
    @Override
    public void onStop() {
        try {
            getActivity().unregisterReceiver(stopPlayerReceiver);
            stopPlayerReceiver = null;
        } catch (Exception e) {
        }
        super.onStop();
    }

    View ringSelectOptView;
    RelativeLayout ringBoardRecord;
    View blurView;

    /**
     * Reports the repeat bits, the duration text (a CharSequence, not a number), the hour and the
     * minute as the views show them. For example, children 0 and 6 selected give base_repeat 1|64
     * = 65.
     */
    public Map<String, Object> getAlarmParams() {
        int selectedRepeatDays = 0;
        int period = 1;
        for (int i = 0; i < weekdaysLayout.getChildCount(); i++) {
            View day = weekdaysLayout.getChildAt(i);
            if (day.isSelected()) {
                selectedRepeatDays |= period;
            }
            period = period << 1;
        }

        Map<String, Object> paramValues = new HashMap<String, Object>();
        paramValues.put("base_repeat", selectedRepeatDays);
        paramValues.put("base_duration", durationText.getText());
        paramValues.put("base_hour", timePicker.getCurrentHour());
        paramValues.put("base_min", timePicker.getCurrentMinute());
        return paramValues;
    }

    /**
     * Follows the same ring id rules as buildAlarmItem. Built-in rings report lastRingIndex,
     * defaulting to 0 and copied into selectedRing. Recordings stored as a raw index are shifted
     * by 1000, and fun rings pass through; a recording type with no selection reports 0. For
     * example, ringType 1 with selectedRing 3 reports 1003.
     */
    public Map<String, Object> getRingParams() {
        int selectedRing = 0;
        if (ringType == 0) {
            // ringtone index
            if (lastRingIndex == -1) {
                lastRingIndex = 0;
            }
            selectedRing = lastRingIndex;
            this.selectedRing = lastRingIndex;
        } else if (ringType == 1) {
            // record indexes start at 1000
            if (this.selectedRing != -1)
                if (this.selectedRing < 1000) {
                    selectedRing = this.selectedRing + 1000;
                } else
                    selectedRing = this.selectedRing;
        } else if (ringType == 2) {
            // fun ring indexes start at 100000
            selectedRing = this.selectedRing;
        }

        Map<String, Object> paramValues = new HashMap<String, Object>();
        paramValues.put("ringName", RingtoneAdapter.selectedKey);
        paramValues.put("ring", selectedRing);

        return paramValues;
    }

    /**
     * Ignores broadcasts whose bid does not match the one set by startBgmPlayer; a broadcast
     * without a bid reads as -1. On a match, resets bid so the same id cannot stop a later
     * preview, stops the preview and drops any pending voice start.
     */
    public class StopPlayerReciver extends BroadcastReceiver {

        /**
         * 128 is the idle value. It is restored after each match.
         */
        public long bid = 128L;

        @Override
        public void onReceive(Context context, Intent data) {
            long receivedBid = data.getLongExtra("bid", -1L);
            if (receivedBid == this.bid) {
                this.bid = 128L;
                stopPreview();
                playerHandler.removeMessages(4);
            }
        }
    }

    /**
     * Unlike the select-view click, also passes the current alarm id and startTime. The result
     * arrives as request code 1.
     */
    public void openContentPicker(String selectedId) {
        Intent intent = new Intent(getActivity(), PlayContentActivity53.class);
        intent.setPackage("com.zenvator.fmclock");
        intent.putExtra(PlayContentActivity53.selectedIdKey, selectedId);
        intent.putExtra(PlayContentActivity53.currAlarmIdKey, alarmId);
        intent.putExtra(PlayContentActivity53.tempAlarmIdKey, startTime);
        intent.putExtra("PERIOD", 1);
        startActivityForResult(intent, 1);
    }

    public boolean isAlarmSaveable() {
        return alarmSettingsPresenter.handleBack();
    }

    /**
     * Returns true when the panel may close, and always does once the panel is cancelled.
     * Otherwise: state 1 with sharing enabled fades the guide back in and resets to -1, refusing
     * only while the guide is hidden. State 0 starts the buddy share, moves to 2 and refuses.
     * State 2 always refuses and, if the guide is hidden, fades it in and resets to -1.
     */
    public boolean handleBackPress() {
        boolean canPop = true;
        if (!cancelled) {
            if (buddyPresenter.selection.state == 1 && shareEnabled) {
                if (guidePageLayout.getVisibility() != View.VISIBLE) {
                    guidePageLayout.startAnimation(fadeInAnimation);
                    buddyPresenter.selection.state = -1;
                    canPop = false;
                }
            } else if (buddyPresenter.selection.state == 0) {
                buddyPresenter.shareBuddies();
                buddyPresenter.selection.state = 2;
                canPop = false;
            } else if (buddyPresenter.selection.state != -1) {
                if (buddyPresenter.selection.state == 2) {
                    if (guidePageLayout.getVisibility() != View.VISIBLE) {
                        guidePageLayout.startAnimation(fadeInAnimation);
                        buddyPresenter.selection.state = -1;
                    }
                    canPop = false;
                }
            }
        }
        if (canPop)
            return true;
        return false;
    }

    /**
     * Both are set on the first successful share callback. shareSent stops a repeated 200 from
     * restarting the flow, and shareComplete stops later callbacks from deleting the alarm.
     */
    boolean shareSent = false;
    boolean shareComplete = false;

    /**
     * Reads the saved share data for the alarm by createTime and returns a JSON object ending in
     * "},"; callers strip the leading { and trailing }, to embed it. Local music is replaced by id
     * 0302 with a fixed name, and one-minute streams send their tags as cid. With escapeCName, the
     * content name is Base64 encoded.
     */
    public String buildShareString(String uuid, AlarmItem alarmItem2, boolean escapeCName) {

        String cid, cname, endRingLevel;
        String endRingId = "0";

        GeneralAlarmInfo gai = new ShareDataProcessor().loadShareData(getActivity(), alarmItem2.createTime);
        JsonParser parser = new JsonParser();
        Map<String, Object> params = new HashMap<String, Object>();
        params = parser.parseJsonToObjectMap(gai.playInfo, params);
        List<Map<String, Object>> infos = (List<Map<String, Object>>) params.get("infos");

        for (int i = 0; i < infos.size(); i++) {
            Map<String, Object> pInfo = infos.get(i);
            if (pInfo.get("type").equals("7")) {
                endRingId = pInfo.get("id").toString();
                break;
            }
        }

        // The id of the first type 7 play info entry sets the level: 0 gives 1, 1 gives 2,
        // anything else gives 3. With no type 7 entry the id stays "0", giving 1.
        endRingLevel = endRingId.equals("0") ? "1"
                : endRingId.equals("1") ? "2" : "3";

        gai.flagged = true;
        // gai.time formatted as 24-hour HH:mm; for example, five past seven in the morning gives
        // "07:05".
        String time = new SimpleDateFormat("HH:mm").format(Long.valueOf(gai.time));
        ShareDataProcessor sdp = (ShareDataProcessor) ProviderFactory.getProvider("type_1");

        cid = gai.cid;
        cname = gai.cname;
        if (gai.cid.startsWith("LOCAL_MUSIC_ID_PREFIX_")) {
            cid = "0302";
            cname = "古典轻乐";
        } else if (gai.cid.startsWith(OneMinutePlayStream.uidPrefix)) {
            OneMinutePlayStreamDao dao = new OneMinutePlayStreamDao();
            List<OneMinutePlayStream> results = dao.queryByUid(getActivity(), gai.cid);
            // Falls back to the stream uid itself when no stored stream matches.
            cid = (results == null || results.size() == 0) ? cid : results.get(0).tags;
            cname = getResources().getString(R.string.shared_one_minu_play_stream_name_prefix);
        }

        StringBuilder buf = new StringBuilder();
        buf.append("{\"start_ring\":\"").append(sdp.getRingtoneName(gai.ring, getActivity())).append("\",");
        buf.append("\"repeat_cycle\":\"").append(sdp.formatRepeatCycle(gai.repeat)).append("\",");
        buf.append("\"time\":\"").append(time).append("\",");
        buf.append("\"alarmid\":\"").append(uuid).append("\",");
        buf.append("\"end_ring_level\":\"").append(endRingLevel).append("\",");
        buf.append("\"cid\":\"").append(cid).append("\",");
        buf.append("\"content_switch\":\"").append(sdp.parseContentSwitch(gai.playInfo)).append("\",");
        // playtime is whole minutes; for example, 1200000 ms gives 20.
        buf.append("\"playtime\":\"").append(gai.duration / 60000L).append("\",");
        buf.append("\"cname\":\"");
        // Base64.DEFAULT output ends with a newline, which trim removes.
        if (escapeCName)
            buf.append(new String(Base64.encode(cname.getBytes(), Base64.DEFAULT)).trim());
        else
            buf.append(cname.trim());
        buf.append("\"},");

        return buf.toString();
    }

    public static String escapeUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0 || c > 255) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Opens this fragment as a panel in edit mode. A null alarmItem gives the add form with its
     * defaults.
     */
    public static void openEditAlarm(FragmentActivity toUseActivity, View anchor, AlarmItem alarmItem, int activityContentContainer,
            int otherFragmentContainer,
            ResultCallback resultCallback) {
        Bundle params = new Bundle();
        params.putParcelable("EXTRA_ALARM", alarmItem);
        params.putBoolean("ADD_MULTI_ALARM", false);
        showPanel(toUseActivity, AlarmSettingsFragment.class.getName(), "AlarmSettingsFragment", anchor, activityContentContainer, otherFragmentContainer, params, resultCallback);
    }

    /**
     * Same as openEditAlarm, but ADD_MULTI_ALARM turns on the guide page, the share step bar and
     * the share cancel button, and hides OK.
     */
    public static void openAddMultiAlarm(FragmentActivity toUseActivity, View anchor,
            AlarmItem alarmItem, int activityContentContainer, int otherFragmentContainer,
            ResultCallback resultCallback) {
        Bundle params = new Bundle();
        params.putParcelable("EXTRA_ALARM", alarmItem);
        params.putBoolean("ADD_MULTI_ALARM", true);
        showPanel(toUseActivity, AlarmSettingsFragment.class.getName(), "AlarmSettingsFragment", anchor, activityContentContainer, otherFragmentContainer, params, resultCallback);
    }

    /**
     * Creates the share helper on first use and registers this fragment as its callback, so the
     * outcome reaches onShareComplete.
     */
    private void shareToWx(String url, String title, String content, int compactImage, SHARE_MEDIA platform) {
        if (wxShareHelper == null) {
            wxShareHelper = new ShareHelper();
            wxShareHelper.setCallback(this);
        }
        wxShareHelper.directShareWeixinLink(getActivity(), url, content, content, title, compactImage, platform);
    }

    /**
     * Loads each fade animation once. Both exist only when onCreateView ran in add-multi mode.
     */
    private void initAnimations() {
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_from_bottom);
            fadeInAnimation.setAnimationListener(new FadeInListener(this));
        }
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_from_bottom);
            fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
        }
    }

    /**
     * The guide buttons switch buddyPresenter's page state. The WeChat buttons check that WeChat
     * is available and then fall through into the shared save path. OK and the share-next button
     * enter that path directly, and the remaining ids cancel, open the content picker or close the
     * popup.
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_multi_alarm_clock_guide_page_next:
                buddyPresenter.setPageState(2);
                buddyPresenter.shareBuddies();
                break;
            case R.id.add_multi_alarm_clock_guide_page_next_2_wx:
                buddyPresenter.setPageState(1);
                guidePageLayout.startAnimation(fadeOutAnimation);
                break;
            case R.id.alarm_setting_share_step_6_8_to_wx_next2:
            case R.id.alarm_setting_share_step_6_8_to_wx_next1:
                // There is no break after the check, so when WeChat is available execution falls
                // into the save case below.
                if (!ShareHelper.isWeixinAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.alarm_settings_title_ok:
            case R.id.alarm_setting_share_step_6_8_to_next: {
                boolean sharingToWx = v.getId() == R.id.alarm_setting_share_step_6_8_to_wx_next1
                        || v.getId() == R.id.alarm_setting_share_step_6_8_to_wx_next2;
                // 如果当前没有任何处于启用状态的彩铃和语音提示音
                if (!alarmSettingsPresenter.hasRingOrMusicEnabled()) {
                    Toast.makeText(getActivity(), R.string.alarm_setting_cannot_save_alarm_reason, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the buddy share step needs a network connection. OK and the WeChat buttons
                // save without this check.
                if (v.getId() == R.id.alarm_setting_share_step_6_8_to_next) {
                    if (NetworkType.getNetworkType(getActivity()) == NetworkType.NETWORK_NONE) {
                        Toast.makeText(getActivity(), R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // These reads feed the fallback below. It sets the default content when no content
                // tag is set, or when login-gated content was chosen without custom content or a
                // user name.
                boolean customPlayContent = getActivity()
                        .getSharedPreferences("custom_play_content", Context.MODE_PRIVATE)
                        .getBoolean("custom_play_content", false);
                String userName = getActivity()
                        .getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE)
                        .getString("USERNAME", null);

                // 如果没有设项的话
                if (selectView.getTag(R.id.content_tag) == null) {
                    setPlayContent("0302");
                } else if (customPlayContent == false && needsLogin && userName == null) {
                    setPlayContent("0302");
                }
                Bundle data = getArguments();
                AlarmItem oldAlarm = (AlarmItem) data
                        .getParcelable("EXTRA_ALARM");
                // Built after the fallback, so the new alarm carries the final content id.
                AlarmItem newAlarm = buildAlarmItem(oldAlarm);
                boolean needsAddToDb = true;
                // An edit updates the row in place unless the alarm is shared; a shared alarm is
                // left unchanged. One-minute stream content also gets an AlarmExtraDetail row
                // linking the alarm id to the stream uid.
                if (oldAlarm != null) {
                    if (!newAlarm.isShare) {
                        AlarmDao.updateAlarm(v.getContext(),
                                newAlarm);
                        if (newAlarm.contentId.startsWith(OneMinutePlayStream.uidPrefix)) {
                            AlarmExtraDetail detail = new AlarmExtraDetail();
                            detail.alarmId = newAlarm.rowId;
                            detail.extra8 = newAlarm.contentId;
                            AlarmExtraDetailControl.insert(getActivity(), detail);
                        }
                    }
                    needsAddToDb = false;
                } else {
                    // A new alarm is inserted, then read back by createTime to get the row id for
                    // its detail row.
                    AlarmDao.insertAlarm(v.getContext(),
                            newAlarm);
                    if (newAlarm.contentId.startsWith(OneMinutePlayStream.uidPrefix)) {
                        AlarmItem savedItem = AlarmDao.getAlarm(getActivity(), newAlarm.createTime);
                        AlarmExtraDetail detail = new AlarmExtraDetail();
                        detail.alarmId = savedItem.rowId;
                        detail.extra8 = savedItem.contentId;
                        AlarmExtraDetailControl.insert(getActivity(), detail);
                    }
                }
                // For one-minute stream content, the first stream row matching the uid gets
                // tempAlarmId 1, written through a fresh object by its dbId. deleteOtherTemps runs
                // on every save, whatever the content.
                OneMinutePlayStreamDao osDao = new OneMinutePlayStreamDao();
                if (newAlarm.contentId.startsWith(OneMinutePlayStream.uidPrefix)) {
                    OneMinutePlayStream activeStream = (OneMinutePlayStream) osDao
                            .queryByUid(getActivity(), newAlarm.contentId).get(0);
                    activeStream.tempAlarmId = 1L;
                    OneMinutePlayStream newStream = new OneMinutePlayStream();
                    newStream.tempAlarmId = 1L;
                    osDao.updateById(newStream, getActivity(), activeStream.dbId);
                }
                osDao.deleteOtherTemps(getActivity());
                AlarmContent alarmContent = null;
                // Only new alarms reach here. The play info is built, tied to the inserted row and
                // stored, and the saved item becomes this.alarmItem, which the share strings read.
                // A WeChat share does not mark the alarm pending for getResultExtras.
                if (needsAddToDb) {
                    if (!sharingToWx)
                        setHasPendingAlarm(true);
                    alarmContent = alarmSettingsPresenter.buildPlayInfo();
                    AlarmItem savedItem = AlarmDao.getAlarm(getActivity(), newAlarm.createTime);
                    alarmContent.alarmId = savedItem.rowId;
                    this.alarmItem = savedItem;
                    AlarmContentControl.insert(getActivity(), alarmContent);

                    // run after save to db
                    if (addMultiAlarm) {
                        if (v.getId() == R.id.alarm_setting_share_step_6_8_to_next) {

                            // One fresh uuid ties the buddy payload and the WeChat payload to the
                            // same alarm. substring(1, length-2) drops the leading { and the
                            // trailing }, so the fields can be spliced into a larger object.
                            shareUuid = UUID.randomUUID().toString();

                            shareAlarmString = buildShareString(shareUuid, alarmItem, false);
                            shareWxString = buildShareString(shareUuid, alarmItem, true);
                            shareWxString = shareWxString.substring(1, shareWxString.length() - 2);

                            // Starts the buddy send step with the selected buddies, the saved
                            // alarm, both payloads and the uuid. Its result returns as request
                            // code 534.
                            Intent intent = new Intent(getActivity(),
                                    BedFriendShareAlarmFlowActiviy.class);
                            intent.putExtra("BedFriendShareAlarmFlowActiviy.FLOW_STEP",
                                    BedFriendShareAlarmFlowActiviy.FlowStatus.send_alarm);
                            intent.putParcelableArrayListExtra(
                                    "ShareAlarmSend2CallFriendFragment.BUDDY_LIST",
                                    buddyPresenter.selection.buddies);
                            intent.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_4_SHARE",
                                    alarmItem);
                            intent.putExtra(
                                    "ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE_4_WX",
                                    shareWxString);
                            intent.putExtra(
                                    "ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE",
                                    shareAlarmString);
                            intent.putExtra("ShareAlarmSend2CallFriendFragment.ALARM_UUID_4_SHARE",
                                    shareUuid);
                            startActivityForResult(intent, 534);
                        } else if (sharingToWx) {
                            shareUuid = UUID.randomUUID().toString();
                            shareWxString = buildShareString(shareUuid, alarmItem, true);
                            shareWxString = shareWxString.substring(1, shareWxString.length() - 2);

                            StringBuilder link = new StringBuilder();
                            Map<String, String> userInfo = UserInfoUtil.loadUserInfo(getActivity());
                            String encodedName;
                            String displayName;
                            if (userInfo.get("NICKNAME") != null) {
                                encodedName = escapeUnicode(userInfo.get("NICKNAME"));
                                displayName = userInfo.get("NICKNAME");
                            } else {
                                encodedName = userInfo.get("USERID");
                                displayName = userInfo.get("USERID");
                            }
                            link.append(ServerUrls.wxShareUrl);
                            link.append("?");
                            link.append("notice_para=");
                            link.append("{\"send_userid\":\"");
                            link.append(userInfo.get("USERID") == null ? "0" : userInfo.get("USERID"));
                            link.append("\",\"openid\":\"" + AppConfig.openId);
                            link.append("\",");
                            link.append(shareWxString);
                            link.append(",");
                            link.append("\"nick_name\":\"");
                            if (encodedName == null) {
                                encodedName = "好友";
                            }
                            // Base64.DEFAULT leaves a trailing newline, which URL encoding keeps
                            // as %0A. If UTF-8 were unsupported, the raw Base64 is appended
                            // instead.
                            try {
                                link.append(URLEncoder.encode(
                                        new String(Base64.encode(encodedName.getBytes(), Base64.DEFAULT)), "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                link.append(new String(Base64.encode(encodedName.getBytes(), Base64.DEFAULT)));
                            }
                            // Closing with "} gives
                            // URL?notice_para={"send_userid":"7","openid":"x",...,"nick_name":"..."}.
                            // The replacements below turn this into
                            // URL?send_userid=7&openid=x&...&nick_name=...
                            StringBuilder fullLink = link.append("\"}");
                            MobclickAgent.onEvent(getActivity(), ActionNames.shareWeixinBtn);
                            SHARE_MEDIA defaultPlatform = SHARE_MEDIA.WEIXIN;
                            // The second WeChat button shares to WEIXIN_CIRCLE; the first uses
                            // plain WEIXIN.
                            SHARE_MEDIA platform = v.getId() == R.id.alarm_setting_share_step_6_8_to_wx_next2
                                    ? SHARE_MEDIA.WEIXIN_CIRCLE : defaultPlatform;
                            // Kept so onShareComplete can delete this alarm if the share does not
                            // succeed.
                            buddyPresenter.selection.alarm = newAlarm;
                            // the link is sent as a plain query string
                            shareToWx(fullLink.toString().replace("\":\"", "=").replace("\",\"", "&")
                                    .replace("notice_para={\"", "").replace("\"}", ""),
                                    "接收到这个闹钟您就可以每天与ta同一时间起床了。",
                                    new StringBuilder("吼吼，").append(displayName == null ? "我" : displayName)
                                            .append("想邀你一起起床啦！").toString(),
                                    R.drawable.share_logo_fmclock, platform);
                        }
                    }
                } else if (v.getId() == R.id.alarm_settings_title_ok) {
                    // For an edit saved with OK, a non-shared alarm gets its play info rewritten
                    // for the existing row, and a shared alarm only closes. Both clear the pending
                    // flag, so getResultExtras returns null.
                    MobclickAgent.onEvent(getActivity(), ActionNames.editClock);
                    if (!newAlarm.isShare) {
                        setHasPendingAlarm(false);
                        alarmContent = alarmSettingsPresenter.buildPlayInfo();
                        alarmContent.alarmId = newAlarm.rowId;
                        AlarmContentControl.updateContent(getActivity(),
                                alarmContent);
                        closePanel();
                    } else {
                        setHasPendingAlarm(false);
                        closePanel();
                    }

                }

                // Runs after every successful save. The play info comparison is skipped when
                // alarmContent is null, as for shared edits and for edits saved through a non-OK
                // button.
                logAlarmChanges(newAlarm, alarmContent);
                // OK outside add-multi mode always ends with the panel closed, including a new
                // alarm saved from the plain add form.
                if (v.getId() == R.id.alarm_settings_title_ok && !addMultiAlarm)
                    closePanel();
                break;
            }
            // Ignored while the guide page is showing. Deletes other temporary one-minute streams
            // and clears the pending flag, so the opener receives a null alarm.
            case R.id.alarm_settings_title_cancel:
                if (guidePageLayout.getVisibility() != View.VISIBLE) {
                    if (addMultiAlarm)
                        cancelled = true;
                    MobclickAgent.onEvent(getActivity(), ActionNames.clickCancelClockBtn);

                    OneMinutePlayStreamDao dao = new OneMinutePlayStreamDao();
                    dao.deleteOtherTemps(getActivity());
                    setHasPendingAlarm(false);
                    closePanel();
                }
                break;
            // Closes only when handleBackPress allows it; otherwise handleBackPress has already
            // moved the share state back one step.
            case R.id.alarm_settings_title_share_cancel:
                if (guidePageLayout.getVisibility() != View.VISIBLE) {
                    if (handleBackPress()) {
                        MobclickAgent.onEvent(getActivity(), ActionNames.clickCancelClockBtn);

                        OneMinutePlayStreamDao dao = new OneMinutePlayStreamDao();
                        dao.deleteOtherTemps(getActivity());
                        setHasPendingAlarm(false);
                        closePanel();
                    }
                }
                break;
            // Cancel on the guide page closes right away, without cleaning temporary streams.
            case R.id.alarm_settings_title_share_cancel_on_guild_page:
                if (addMultiAlarm)
                    cancelled = true;
                MobclickAgent.onEvent(getActivity(), ActionNames.clickCancelClockBtn);

                setHasPendingAlarm(false);
                closePanel();
                break;
            // Opens the content picker with only the current content id. The result returns as
            // request code 1.
            case R.id.alarm_settings_select:
                String selectedId = (String) v.getTag(R.id.content_tag);
                Intent pcIntent = new Intent(v.getContext(), PlayContentActivity53.class);
                pcIntent.setPackage("com.zenvator.fmclock");
                pcIntent.putExtra(PlayContentActivity53.selectedIdKey, selectedId);
                pcIntent.putExtra("PERIOD", 1);
                this.startActivityForResult(pcIntent, 1);
                break;
            case R.id.select_vioce_shard_tv:
                buddyPresenter.shareBuddies();
                break;
            // ringSelectPopup is static, so it is nulled after dismissing and no other instance
            // sees the closed popup.
            case R.id.select_vioce_edit_tv:
                ringSelectPopup.dismiss();
                ringSelectPopup = null;
                closePanel();
                break;
            default:
                break;
        }
    }

    /**
     * Sends one analytics event per changed setting. Duration and repeat days are compared with
     * the controller's values, then play info entries are compared by position. Types 1 and 5
     * report a content change and 6 a ring change. Type 7 reports whenever the new entry is on,
     * whether or not it changed.
     */
    private void logAlarmChanges(AlarmItem newAlarm, AlarmContent alarmContent) {
        // 友盟统计播放时长
        if (newAlarm.duration != alarmSettingsPresenter.durationMillis) {
            MobclickAgent.onEvent(getActivity(), ActionNames.setClockPlaytime);
        }

        // 友盟统计星期
        if (newAlarm.repeatDays != alarmSettingsPresenter.repeatDays) {
            MobclickAgent.onEvent(getActivity(), ActionNames.setClockWeek);
        }
        if (alarmContent == null) {
            return;
        }
        // 编辑的时候遍历内容友盟统计
        JsonParser jp = new JsonParser();
        Map<String, Object> entity = new HashMap<String, Object>();
        Map<String, Object> entity2 = new HashMap<String, Object>();
        entity = jp.parseJsonToObjectMap(
                alarmSettingsPresenter.playInfoJson,
                entity);
        entity2 = jp.parseJsonToObjectMap(
                alarmContent.playInfo,
                entity2);
        List<Map<String, Object>> list1 = (List<Map<String, Object>>) entity
                .get("infos");
        List<Map<String, Object>> list2 = (List<Map<String, Object>>) entity2
                .get("infos");
        for (int i = 0; i < list1.size(); i++) {
            Map<String, Object> originalInfo = list1.get(i);
            Map<String, Object> updatedInfo = list2.get(i);
            int type = Integer.parseInt(String.valueOf(originalInfo.get("type")));
            switch (type) {
                case 1:
                    if (!originalInfo.get("id").equals(updatedInfo.get("id"))) {
                        MobclickAgent.onEvent(getActivity(), ActionNames.setClockContent);
                    }
                    break;
                case 5:
                    if (!originalInfo.get("id").equals(updatedInfo.get("id"))) {
                        MobclickAgent.onEvent(getActivity(), ActionNames.setClockContent);
                    }
                    break;
                case 6:
                    if (!originalInfo.get("id").equals(updatedInfo.get("id"))) {
                        MobclickAgent.onEvent(getActivity(), ActionNames.setClockRing);
                    }
                    break;
                case 7:
                    if (String.valueOf(updatedInfo.get("on")).equals("1")) {
                        MobclickAgent.onEvent(getActivity(), ActionNames.playEndRingBtn);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads every field from the views: content from selectView's tag, the ring id by ring type as
     * in getRingParams, the trigger time from the chosen hour and minute, the duration and the
     * repeat bits. Row id, createTime and isShare come from the old alarm when there is one. A new
     * alarm's createTime is now, which is how AlarmDao.getAlarm finds it after insert.
     */
    private AlarmItem buildAlarmItem(AlarmItem old) {
        AlarmItem item = new AlarmItem();

        long time = System.currentTimeMillis();
        item.name = nameEdit.getText().toString();
        item.contentId = (String) selectView
                .getTag(R.id.content_tag);

        // For built-in rings this also writes lastRingIndex and selectedRing back, defaulting an
        // unset index to 0.
        if (ringType == 0) {
            if (lastRingIndex == -1) {
                lastRingIndex = 0;
            }
            selectedRing = lastRingIndex;
            item.ringtone = lastRingIndex;
        } else if (ringType == 1) {
            if (selectedRing != -1) {
                if (selectedRing < 1000) {
                    item.ringtone = selectedRing + 1000;
                } else
                    item.ringtone = selectedRing;
            } else
                item.ringtone = 0;
        } else if (ringType == 2) {
            item.ringtone = selectedRing;
        }

        // clearFocus makes the picker commit a value still being typed before it is read.
        timePicker.clearFocus();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // Keeps today's date with the chosen hour and minute. Seconds and milliseconds stay at
        // their current values before getNextTriggerTime runs.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        item.time = AlarmDao.getNextTriggerTime(c.getTimeInMillis(), false);
        // For example, the text "20" gives 1200000 ms. Text that is not a number throws
        // NumberFormatException.
        item.duration = 60000L * Integer.parseInt(durationText.getText().toString());
        int period = 0;
        int day = 1;
        for (int i = 0; i < weekdaysLayout.getChildCount(); i++) {
            View v = weekdaysLayout.getChildAt(i);
            if (v.isSelected()) {
                period |= day;
            }
            day = day << 1;
        }
        item.repeatDays = period;
        if (old != null) {
            item.rowId = old.rowId;
            item.createTime = old.createTime;
            item.isShare = old.isShare;
        } else {
            item.createTime = time;
        }
        item.lastModifiedTime = time;
        item.enabled = true;
        item.isTemp = false;
        return item;
    }

    public boolean addMultiAlarm = false;// 判断当前是否是添加共享闹钟

    /**
     * The first 200 result disables further sharing and opens the completion flow with the WeChat
     * payload as request code 538. Any other result, while a share alarm is remembered and no
     * share has completed, deletes that alarm through AlarmDao and AlarmCleaner and forgets it. A
     * repeated 200 after completion does nothing.
     */
    @Override
    public void onShareComplete(SHARE_MEDIA p, int code, SocializeEntity entity) {
        if (code == 200 && shareSent == false) {
            shareEnabled = false;
            shareComplete = true;
            shareSent = true;
            Intent intent = new Intent(getActivity(), BedFriendShareAlarmFlowActiviy.class);
            intent.putExtra("BedFriendShareAlarmFlowActiviy.FLOW_STEP",
                    BedFriendShareAlarmFlowActiviy.FlowStatus.complete_wx);
            intent.putExtra("ShareAlarm2OverAfterWxFragment.ALARM_STRING_4_SHARE", shareWxString);
            startActivityForResult(intent, 538);
        } else if (buddyPresenter.selection.alarm != null && !shareComplete) {
            AlarmItem savedItem = AlarmDao.getAlarm(getActivity(), buddyPresenter.selection.alarm.createTime);
            AlarmDao.deleteAlarm(getActivity(), savedItem);
            AlarmCleaner.deleteAlarm(getActivity(), savedItem.rowId);
            buddyPresenter.selection.alarm = null;
        }
    }
}
