/*
 * Shows call buddies as one list of pending requests, groups and friends, read from a local
 * database and kept in step with a server list. A BuddyLoadTask reads rows off the UI thread,
 * splits them by flag into three sections and fills allBuddies, which the adapter and every row
 * click handler index by row position. After a load, or on pull-to-refresh, the bound
 * CheckBuddyInfoService fetches the remote list and calls back onBuddyListReceived. That callback
 * diffs the remote list against allBuddies and hands the changes to BuddyModifyService. Static
 * flags shared by all instances guard the first load and pull-to-refresh against overlapping runs,
 * and a static timestamp makes an automatic fetch wait at least 15 seconds after the previous one.
 * A drop-down menu offers adding a friend or a group, and most taps first close that menu when it
 * is open.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.service.BuddyModifyService;
import com.zenvator.fmclock.service.CheckBuddyInfoService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.CommonImageView2;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.VoiceMessageList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gesture, click, navigator, service-callback, swipe and refresh events all arrive at this one
 * instance, so they share its fields without any locking.
 */
public class BedFriendBuddyListActivity2 extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener,
        LeftNavigator.NavListener, CheckBuddyInfoService.BuddyListListener, VoiceMessageList.SwipeListener,
        VoiceMessageList.RefreshListener {

    /**
     * Static, so shared by every instance: true from the moment a fetch is requested until
     * onBuddyListReceived runs, and onRefresh starts nothing while it is set.
     */
    static boolean syncing = false;
    /**
     * Static guard for the first load in onWindowFocusChanged; set there and cleared at the end of
     * applyBuddies. onRestart starts a load without checking it.
     */
    static boolean loading = false;
    /**
     * Static time of the last automatic fetch in milliseconds; it starts at 0, so the first load
     * in a process fetches whenever a network is present.
     */
    public static long lastSyncTime = 0;
    /**
     * Static list that applyBuddies diffs directly when a fetch is throttled; syncBuddies sets it
     * to null once there is nothing to send or the retry limit is reached.
     */
    public static List<Buddy> pendingBuddies = null;

    private GestureDetector gestureDetector;
    private CommonImageView2 emptyTipImage;
    /**
     * Null whenever no menu exists; every path that dismisses it also nulls it, so the next open
     * builds a fresh window.
     */
    private PopupWindow popupMenu;
    private int screenWidth;
    private int popupWidth;
    private int popupHeight;
    /**
     * Used for fetchBuddyList in onRefresh and applyBuddies, so it must be set before either of
     * them runs.
     */
    CheckBuddyInfoService checkService;
    private ImageView showNavButton;
    private BroadcastReceiver refreshReceiver;
    LoadingDialog loadingDialog;

    private TextView addBuddyText;
    private ImageView addBuddyIcon;

    /**
     * Per-section lists rebuilt on each load; the adapter uses the sizes of the first two to find
     * where the group rows sit in allBuddies.
     */
    List<Buddy> pendingRequests = new ArrayList<Buddy>();
    List<Buddy> groupBuddies = new ArrayList<Buddy>();
    List<Buddy> friendBuddies = new ArrayList<Buddy>();

    private boolean firstLoad = true;
    private VoiceMessageList buddyListView = null;
    private BuddyListAdapter listAdapter = null;
    /**
     * Row n of the list view is allBuddies.get(n); the adapter adds one more row after the last
     * entry for the totals.
     */
    private List<Buddy> allBuddies = new ArrayList<Buddy>();

    private List<String> unusedNames = new ArrayList<String>();
    private List<String> unusedTags = new ArrayList<String>();
    private List<String> unusedLabels = new ArrayList<String>();
    private JsonParser jsonParser = new JsonParser();
    /**
     * Stays false until the first onBuddyListReceived callback, so pull-to-refresh does nothing
     * before then.
     */
    boolean initialLoadDone = false;
    /**
     * Minimum gap between automatic fetches, compared against the static lastSyncTime in
     * applyBuddies.
     */
    private int syncIntervalMs = 15000;
    /**
     * Counts syncBuddies calls since the last pull-to-refresh; from the fourth call on, changes
     * are no longer sent.
     */
    int retryCount = 0;
    /**
     * Set when a load finished while the navigator menu was open, so the adapter is notified later
     * in onCurrentTapped.
     */
    private boolean pendingRefresh = false;
    String selectedFmNumber = null;

    /**
     * Parallel to groupBuddies: entry i holds the member count and the name summary of group i,
     * appended by parseGroupMembers in the same order.
     */
    List<Integer> groupMemberCounts = new ArrayList<Integer>();
    List<String> groupNameSummaries = new ArrayList<String>();

    /**
     * Values compared against Buddy.flag: 1 and 2 mark friends and 3 a group; statusOne is also
     * written to the status of new remote buddies in syncBuddies.
     */
    private final int statusNone = 0;
    private final int statusOne = 1;
    private final int statusTwo = 2;
    private final int statusThree = 3;

    /**
     * Receives message 1 or 2 from FriendOperateThread with the buddy as its object.
     */
    Handler resultHandler = new BuddyListHandler2(this);
    private boolean destroyed = false;
    float lastTouchX = 0.0F;
    /**
     * Bound in onCreate and again for request code 100 in onActivityResult, and unbound in
     * onDestroy.
     */
    private ServiceConnection serviceConnection = new BuddyListServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_friend_buddy_list2);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        buddyListView = (VoiceMessageList) findViewById(R.id.buddy_list_view);
        buddyListView.setRefreshListener(this);
        buddyListView.setSwipeListener(this);
        listAdapter = new BuddyListAdapter();
        buddyListView.setAdapter(listAdapter);

        showNavButton = (ImageView) findViewById(R.id.buddy_list_show_nav);
        showNavButton.setOnClickListener(this);

        addBuddyText = (TextView) findViewById(R.id.buddy_list_add_new_buddy_tv);
        addBuddyIcon = (ImageView) findViewById(R.id.buddy_list_add_new_buddy_iv);
        addBuddyText.setOnClickListener(this);
        addBuddyIcon.setOnClickListener(this);

        gestureDetector = new GestureDetector(this, this);
        emptyTipImage = (CommonImageView2) findViewById(R.id.no_call_friend_tip_img);
        FMClock app = (FMClock) this.getApplicationContext();
        // The app-wide networkReady flag picks whether the list or the empty tip shows first;
        // applyBuddies later sets that flag from whether any rows were loaded.
        int emptyVisibility = app.networkReady ? View.GONE : View.VISIBLE;
        int listVisibility = app.networkReady ? View.VISIBLE : View.GONE;
        buddyListView.setVisibility(listVisibility);
        emptyTipImage.setVisibility(emptyVisibility);
        // Gives the tip widget a reference back to this activity.
        emptyTipImage.buddyList = this;
        Intent intent = new Intent(this, CheckBuddyInfoService.class);
        intent.setPackage("com.zenvator.fmclock");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Three cases: a showing menu is dismissed and dropped, a missing menu is built but not shown,
     * and an existing hidden menu is left as it is. onClick then shows the menu only if one exists
     * and is hidden, so one tap opens it and the next tap closes it.
     */
    private void togglePopup() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
        } else if (popupMenu == null) {
            createPopup();
        }
    }

    private void createPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.add_call_firend_sec_pop, (ViewGroup) null);
        TextView addFriendText = (TextView) contentView.findViewById(R.id.add_call_friend);
        TextView addGroupText = (TextView) contentView.findViewById(R.id.add_call_group);
        addFriendText.setOnClickListener(this);
        addGroupText.setOnClickListener(this);
        // Both sizes are -2, which is WRAP_CONTENT; touches outside the window dismiss it.
        popupMenu = new PopupWindow(contentView, -2, -2);
        popupMenu.setOutsideTouchable(true);
        popupWidth = popupMenu.getWidth();
        popupHeight = popupMenu.getHeight();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus change starts a load, and only when the static loading flag shows
        // no other load running.
        if (firstLoad) {
            firstLoad = false;
            if (!loading) {
                loading = true;
                new BuddyLoadTask().execute(new Void[0]);
            }
        }

    }

    /**
     * Turns a group's member string into a member count and a comma-joined name summary, appending
     * one entry to each parallel list. Each name is the member's nickname, or the fmnumber when
     * that is empty, and every name ends with a comma: members Al and Bo give count 2 and summary
     * "Al,Bo,". On a JSONException both lists still get one entry, 0 and "", so they stay aligned
     * with groupBuddies.
     */
    private void parseGroupMembers(String memberString) {
        String formatted = formatJson(memberString);
        try {
            JSONArray members = new JSONArray(formatted);
            String names = "";
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                Buddy buddy = new Buddy();
                buddy.fmNumber = Integer.parseInt(member.getString("fmnumber"));
                buddy.nickName = member.getString("nickname");
                buddy.remark = member.getString("nickname");
                if (!buddy.remark.equals((Object)null) && !buddy.remark.equals("")) {
                    names += buddy.remark + ",";
                } else if (!buddy.nickName.equals((Object)null) && !buddy.nickName.equals("")) {
                    names += buddy.nickName + ",";
                } else {
                    names += buddy.fmNumber + ",";
                }
            }
            groupMemberCounts.add(members.length());
            groupNameSummaries.add(names);
        } catch (JSONException ex) {
            groupMemberCounts.add(0);
            groupNameSummaries.add("");
            return;
        }
    }

    /**
     * Rewrites a map-style string into JSON by plain replacement, quoting every key and value. For
     * "[{a=1}, {b=2}]" the steps give [{"a":"1"}, {"b":"2"}]: "=" becomes a quoted colon, ", "
     * closes and opens quoted values, and the outer brackets and the "}, {" joins get their
     * missing quotes. A key or value that itself holds "=" or ", " is split as well, so the result
     * does not parse and parseGroupMembers takes its catch branch.
     */
    String formatJson(String input) {
        return input.replace("=", "\":\"").replace(", ", "\", \"").replace("[{", "[{\"").replace("}]", "\"}]").replace("}\", \"{", "\"}, {\"");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the database each time the activity returns from stopped, without the
        // loading check used on first focus.
        new BuddyLoadTask().execute(new Void[0]);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        NoticeMessageProcessor processor;
        try {
            // Clears pending notices of the common type each time the screen shows; any failure to
            // get or use the processor is ignored so the screen still resumes.
            processor = (NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT);
            processor.cancelNotices(this, new String[]{ProviderFactory.TYPE_COMMON});
        } catch (Exception ex) {
            ;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver object is kept across stops and only registered again, pairing each
        // registration here with the unregister in onStop.
        if (refreshReceiver == null) {
            refreshReceiver = new BuddyListRefreshReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.fmclock" + ".activity.bedfriend" + ".REFRESH_LIST_VIEV_RECEIVER");
        // Broadcasts with this action reach BuddyListRefreshReceiver only while the activity is
        // started.
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Compares the remote list with allBuddies by fmNumber and collects the changes for
     * BuddyModifyService. For a local row found remotely, a new Buddy holds only the differing
     * fields plus the fmNumber and is skipped when nothing differs; a local row not found remotely
     * gets an entry with flag 0; a remote buddy absent locally is queued whole with status 1.
     * Example: local 10 and 20, remote 20 with a new nickname and 30, queue {10, flag 0}, {20, new
     * nickname} and buddy 30. A null list changes nothing, not even the retry count.
     */
    private void syncBuddies(List<Buddy> remoteBuddies) {
        if (remoteBuddies != null) {
            ArrayList receives = new ArrayList();
            // Remote buddies keyed by fmNumber; a later entry with the same fmNumber replaces an
            // earlier one.
            HashMap itemsKeyedByFmNumber = new HashMap(remoteBuddies.size());
            Iterator iterator = remoteBuddies.iterator();
            while (iterator.hasNext()) {
                Buddy remote = (Buddy) iterator.next();
                itemsKeyedByFmNumber.put(remote.fmNumber, remote);
            }

            for (int i = 0; i < allBuddies.size(); i++) {
                // The row whose id is 1000000000 is left out of this comparison.
                if (allBuddies.get(i).id != 1000000000) {
                    Buddy local = allBuddies.get(i);
                    Object remote = itemsKeyedByFmNumber.get(local.fmNumber);
                    Buddy modifiedBuddy = null;
                    if (remote != null) {
                        Buddy requestBuddy = (Buddy) remote;
                        if (!requestBuddy.minAvatar.equals(local.minAvatar)) {
                            modifiedBuddy = new Buddy();
                            modifiedBuddy.minAvatar = requestBuddy.minAvatar;
                        }
                        if (!requestBuddy.avatar.equals(local.avatar)) {
                            if (modifiedBuddy == null) {
                                modifiedBuddy = new Buddy();
                            }
                            modifiedBuddy.avatar = requestBuddy.avatar;
                        }
                        if (requestBuddy.flag != local.flag) {
                            if (modifiedBuddy == null) {
                                modifiedBuddy = new Buddy();
                            }
                            modifiedBuddy.flag = requestBuddy.flag;
                        }

                        if (requestBuddy.time != local.time) {
                            if (modifiedBuddy == null) {
                                modifiedBuddy = new Buddy();
                            }
                            modifiedBuddy.time = requestBuddy.time;
                        }

                        if (!requestBuddy.nickName.equals(local.nickName)) {
                            if (modifiedBuddy == null) {
                                modifiedBuddy = new Buddy();
                            }
                            modifiedBuddy.nickName = requestBuddy.nickName;
                        }

                        if (!requestBuddy.remark.equals(local.remark)) {
                            if (modifiedBuddy == null) {
                                modifiedBuddy = new Buddy();
                            }
                            modifiedBuddy.remark = requestBuddy.remark;
                        }

                        if (!requestBuddy.members.equals(local.members)) {
                            if (modifiedBuddy == null) {
                                modifiedBuddy = new Buddy();
                            }
                            modifiedBuddy.members = requestBuddy.members;
                        }
                    } else {
                        // A local buddy the server list no longer holds is queued with flag 0 and
                        // its fmNumber.
                        modifiedBuddy = new Buddy();
                        modifiedBuddy.flag = 0;
                    }

                    if (modifiedBuddy != null) {
                        modifiedBuddy.fmNumber = local.fmNumber;
                        receives.add(modifiedBuddy);
                    }
                }
            }

            // Local buddies keyed by fmNumber, so remote entries with no local match can be found
            // in the next loop.
            HashMap itemsKeyedByFmNumberx = new HashMap(allBuddies.size());

            for (int i = 0; i < allBuddies.size(); ++i) {
                if (allBuddies.get(i).fmNumber != 1000000000) {
                    itemsKeyedByFmNumberx.put(allBuddies.get(i).fmNumber, allBuddies.get(i));
                }
            }

            for (int i = 0; i < remoteBuddies.size(); ++i) {
                if (itemsKeyedByFmNumberx.get(remoteBuddies.get(i).fmNumber) == null) {
                    Buddy requestBuddy = remoteBuddies.get(i);
                    // The remote object itself is changed and queued.
                    requestBuddy.status = statusOne;
                    receives.add(requestBuddy);
                }
            }

            // Sends only when something changed and fewer than three calls have been made since
            // the last refresh; otherwise the static pendingBuddies is dropped. On the fourth call
            // after a refresh retryCount is 3, so nothing is sent even if changes exist.
            if (receives.size() > 0 && retryCount < 3) {
                Intent intent = new Intent(this, BuddyModifyService.class);
                intent.putParcelableArrayListExtra("BUDDIES", receives);
                startService(intent);
            } else {
                pendingBuddies = null;
            }

            // Counted on every call with a non-null list, whether or not anything was sent.
            ++retryCount;
        }
    }

    @Override
    public void onClick(View v) {


        // Rows and menu items share this listener; row handlers read the row index from the
        // R.id.position_tag tag that getView sets, and index allBuddies with it.
        switch (v.getId()) {

            case R.id.buddy_list_show_nav:

                // A tap while the drop-down is showing only closes it; otherwise the user-info
                // screen opens and this activity finishes.
                if (popupMenu != null) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        popupMenu = null;
                        break;
                    }
                }

                Intent intent = new Intent(BedFriendBuddyListActivity2.this,
                        BedFriendUserInfoActivity6.class);
                startActivity(intent);
                this.finish();
                this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;

            case R.id.buddy_list_add_new_buddy_tv:

            case R.id.buddy_list_add_new_buddy_iv:

                // togglePopup either closes the menu or builds it; only a menu that now exists and
                // is hidden is shown below the tapped view.
                togglePopup();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if (popupMenu != null && !popupMenu.isShowing()) {
                    popupMenu.showAsDropDown(v);
                }
                break;

            case R.id.add_call_friend:

                // Ignored while the navigator menu is open, as are the other row and menu actions
                // below.
                if(LeftNavigator.isMenuOpen)
                {
                    return;
                }

                Intent intent1 = new Intent(BedFriendBuddyListActivity2.this,
                        BedFriendInviteFriendActivity.class);
                startActivity(intent1);
                this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // Adding a friend keeps this activity on the stack; adding a group below finishes
                // it.
                popupMenu.dismiss();
                break;
            case R.id.add_call_group:

                if(LeftNavigator.isMenuOpen)
                {
                    return;
                }

                Intent intent2 = new Intent(BedFriendBuddyListActivity2.this,
                        AddFriendToGroup.class);
                intent2.putExtra("flag", 0);
                intent2.putExtra("name", "tage1");
                startActivity(intent2);
                this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                popupMenu.dismiss();
                this.finish();
                break;

            case R.id.buddy_list_item_avatar:
            case R.id.buddy_list_item_user_show_info1:
                if(LeftNavigator.isMenuOpen)
                {
                    return;
                }

                if (popupMenu != null) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        popupMenu = null;
                        break;
                    }
                }
                // Flag 3 rows are groups and open the group screen; every other row opens the
                // buddy details with the Buddy as extra.
                if(allBuddies.get((Integer)v.getTag(R.id.position_tag)).flag==statusThree){
                    Intent intent3 = new Intent(BedFriendBuddyListActivity2.this,
                            BedFriendGroupActivity.class);

                    intent3.putExtra("gidKey",
                            allBuddies.get((Integer)v.getTag(R.id.position_tag)));
                    startActivity(intent3);
                    this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }else {
                    Buddy buddy = allBuddies.get((Integer)v.getTag(R.id.position_tag));

                    Intent intent4 =new Intent(BedFriendBuddyListActivity2.this,BedFriendBuddyDetailsActivity.class);
                    intent4.putExtra("BUDDY_INFO",
                            allBuddies.get((Integer)v.getTag(R.id.position_tag)));
                    startActivity(intent4);
                    this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            case R.id.buddy_list_item_opt_apply_request_show_info1:

                if(LeftNavigator.isMenuOpen)
                {
                    return;
                }

                if (popupMenu != null) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        popupMenu = null;
                        break;
                    }
                }

                // Opening a request clears the common notices; any failure there is ignored so the
                // details still open.
                try {
                    NoticeMessageProcessor processor = (NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT);
                    processor.cancelNotices(this, new String[]{ProviderFactory.TYPE_COMMON});
                } catch (Exception e) {
                }

                Intent intent4 = new Intent(BedFriendBuddyListActivity2.this, BedFriendBuddyDetailsActivity.class);
                intent4.putExtra("BUDDY_INFO", allBuddies.get((Integer) v.getTag(R.id.position_tag)));
                startActivity(intent4);
                this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.buddy_list_item_opt_apply_request:

                if(LeftNavigator.isMenuOpen)
                {
                    return;
                }

                if (popupMenu != null) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        popupMenu = null;
                        break;
                    }
                }

                // Without a network the tap does nothing. Otherwise the loading dialog shows and
                // FriendOperateThread posts its outcome to resultHandler.
                if (NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this)) {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this, this.getString(R.string.loading_wait_please));
                    }
                    loadingDialog.show();
                    Buddy buddy2 = allBuddies.get((Integer) v.getTag(R.id.position_tag));
                    new FriendOperateThread(buddy2).start();
                }
                break;

            case R.id.buddy_list_item_opt_more:
                if(LeftNavigator.isMenuOpen)
                {
                    return;
                }

                if (popupMenu != null) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        popupMenu = null;
                        break;
                    }
                }
                //发送消息界面

                SharedPreferences sp = getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
                // Expects USERID saved as an integer string; Integer.parseInt throws
                // NumberFormatException on the empty default.
                String userId = sp.getString("USERID", "");
                // Groups open the record screen with operation type 3 and other rows with 2; both
                // pass an S_VoiceMessage holding the target fmNumber and the sender id, with
                // request code 0.
                if(allBuddies.get((Integer)v.getTag(R.id.position_tag)).flag==statusThree){
                    Intent intent5 =new Intent(BedFriendBuddyListActivity2.this,BedFriendRecordActivity.class);
                    intent5.putExtra(BedFriendRecordActivity.optTypeKey,3);

                    S_VoiceMessage sender = new S_VoiceMessage();
                    sender.toFmId=allBuddies.get((Integer)v.getTag(R.id.position_tag)).fmNumber;
                    sender.sender= Integer.parseInt(userId);
                    intent5.putExtra(S_VoiceMessage.tableName, sender);

                    startActivityForResult(intent5, 0);

                }else {
                    Intent intent5 =new Intent(BedFriendBuddyListActivity2.this,BedFriendRecordActivity.class);
                    intent5.putExtra(BedFriendRecordActivity.optTypeKey,2);

                    S_VoiceMessage sender = new S_VoiceMessage();
                    sender.toFmId=allBuddies.get((Integer)v.getTag(R.id.position_tag)).fmNumber;
                    sender.sender = Integer.parseInt(userId);
                    intent5.putExtra(S_VoiceMessage.tableName, sender);

                    startActivityForResult(intent5, 0);

                }
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only request code 100 (0x64) is handled, and it binds the service again with the
            // same connection.
            case 0x64:
                Intent intent = new Intent(this, CheckBuddyInfoService.class);
                intent.setPackage("com.zenvator.fmclock");
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the navigator menu is open, back does nothing; a showing drop-down is only closed;
        // otherwise the user-info screen opens and this one finishes.
        if(LeftNavigator.isMenuOpen)
        {
            return;
        }

        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
                return;
            }
        }
        Intent intent = new Intent(this, BedFriendUserInfoActivity6.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key closes the drop-down and still passes the event on to the default
                // handling.
                if (popupMenu != null) {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        popupMenu = null;
                        break;
                    }
                }
                break;

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Any touch that reaches the activity closes the menu before gesture detection runs.
        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
            }
        }
        return this.gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            int xDistance = (int)(e1.getX() - e2.getX());
            int yDistance = (int)(e1.getY() - e2.getY());
            int minScrollDistance = this.getResources().getDimensionPixelSize(R.dimen.main_switcher_dis);
            if (xDistance > minScrollDistance) {
            }
        }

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

    @Override
    public void onRefresh() {
        // Runs only when no fetch is in flight and the first callback has arrived. Resetting
        // retryCount lets syncBuddies send changes again, and onBuddyListReceived clears syncing
        // when the result arrives; lastSyncTime is left unchanged here.
        if(!syncing && initialLoadDone) {
        retryCount = 0;

            if (NetworkType.getNetworkType(this) != NetworkType.NETWORK_NONE) {
                syncing = true;
                checkService.fetchBuddyList();
            } else {
                Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onSwipe() {
        // Closes with the same left-in, right-out slide used for back navigation.
        this.finish();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCurrentTapped() {
        // Applies a refresh that applyBuddies deferred while the navigator menu was open; with
        // nothing deferred it does nothing.
        if(pendingRefresh)
        {
            pendingRefresh = false;
            emptyTipImage.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBuddyListReceived(ArrayList<Buddy> result) {
        // Service callback for a fetch. A non-null list is diffed by syncBuddies and the common
        // notices are cleared; either way syncing is cleared and initialLoadDone is set, which
        // enables pull-to-refresh.
        if(result != null) {
            syncBuddies(result);
            NoticeMessageProcessor processor;
            try {
                processor = (NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT);
                processor.cancelNotices(this, new String[]{ProviderFactory.TYPE_COMMON});
            } catch (Exception ex) {
                ;
            }
        }
        syncing = false;
        if(!initialLoadDone)
        {
            initialLoadDone = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bind in onCreate and is done before the base class tears the activity
        // down.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    public void leaveWithAnimation() {
        this.finish();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Sends a FriendOperate request for one buddy on its own thread, keeping the network call off
     * the UI thread, and reports back through resultHandler.
     */
    private class FriendOperateThread extends Thread {
        private Buddy buddy;

        public FriendOperateThread(Buddy buddy) {
            this.buddy = buddy;
        }

        @Override
        public void run() {
            // The body is built by hand: for owner 100 and fmNumber 200 it reads
            // {"interfaceName":"FriendOperate","parameter":{"fmnumber":"100","friend_fmnumber":"200","operate_type":2,"remark":""}}.
            StringBuffer sb = new StringBuffer();
            sb.append("{\"interfaceName\":\"FriendOperate\",\"parameter\":{\"fmnumber\":\"");
            sb.append(buddy.owner);
            sb.append("\",\"friend_fmnumber\":\"");
            sb.append(buddy.fmNumber);
            sb.append("\",\"operate_type\":");
            sb.append(2);
            sb.append(",\"remark\":\"").append("");
            sb.append("\"}");
            sb.append("}");
            String result = HttpUtil.httpPostForm(ServerUrls.apiUrl, sb.toString());
            if (result != null) {
                JsonParser jsonParser = new JsonParser();
                HashMap<String, String> map = new HashMap<String, String>();
                map = (HashMap<String, String>) jsonParser.parseJsonToStringMap(result, map);
                // Message 1 reports success and message 2 any other status; a null response sends
                // message 2 as well.
                if (map.get("status").equals("success")) {
                    resultHandler.obtainMessage(1, buddy).sendToTarget();
                } else {
                    resultHandler.obtainMessage(2, buddy).sendToTarget();
                }
            } else {
                resultHandler.obtainMessage(2, buddy).sendToTarget();
            }
        }
    }

    /**
     * Draws one row per entry of allBuddies plus a final totals row, reusing row views through
     * ViewHolder.
     */
    private class BuddyListAdapter extends BaseAdapter {

        // 将dp转换为px,在程序中布局位置是用px的
        public int dipToPx(Context context, float dip) {
            // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 60 dp
            // gives 90.5, so 90 px, and 58 dp gives 87.5, so 87 px.
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dip * density + 0.5f);
        }

        /**
         * Scales the bitmap to width by height dp and clips it to a rounded rectangle. A white
         * rounded rect is drawn first, then the avatar is drawn into a layer with SRC_IN, so only
         * pixels inside the rounded shape keep the image. The radius is used as pixels as given,
         * not converted from dp.
         */
        private Bitmap roundedAvatar(int width, int height, Bitmap bitmap,
                                     float radius) {
            int newWidth = dipToPx(BedFriendBuddyListActivity2.this , width);
            int newHeight = dipToPx(BedFriendBuddyListActivity2.this , height);
            Drawable toDraw = new BitmapDrawable(getResources(), bitmap);
            Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            RectF rectF = new RectF(0, 0, newWidth, newHeight);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            toDraw.setBounds(0, 0, newWidth, newHeight);
            canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
            toDraw.draw(canvas);
            canvas.restore();

            return output;
        }

        @Override
        public int getCount() {
            // The extra row is the totals row, drawn when position equals allBuddies.size().
            return allBuddies.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Items are just positions; rows read allBuddies directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are recycled, so each branch below must set every visibility it relies on.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BedFriendBuddyListActivity2.this).inflate(R.layout.buddy_list_item, null);
                holder.avatarImage = ((ImageView) convertView.findViewById(R.id.buddy_list_item_avatar));
                holder.applyRequestButton = ((TextView) convertView.findViewById(R.id.buddy_list_item_opt_apply_request));
                holder.applyRequestInfoText = ((TextView) convertView.findViewById(R.id.buddy_list_item_opt_apply_request_show_info2));
                holder.moreButton = ((ImageView) convertView.findViewById(R.id.buddy_list_item_opt_more));
                holder.userNameText = ((TextView) convertView.findViewById(R.id.buddy_list_item_user_show_info1));
                holder.userInfoArea = ((LinearLayout) convertView.findViewById(R.id.buddy_list_item_user_show_info));
                holder.applyRequestNameText = ((TextView) convertView.findViewById(R.id.buddy_list_item_opt_apply_request_show_info1));
                holder.applyRequestArea = ((LinearLayout) convertView.findViewById(R.id.buddy_list_item_opt_apply_request_show_info));
                holder.smallDivider = ((FrameLayout) convertView.findViewById(R.id.buddy_list_item_small_divider));
                holder.largeDivider = ((FrameLayout) convertView.findViewById(R.id.buddy_list_item_large_divider));
                holder.buddyInfosArea = ((LinearLayout) convertView.findViewById(R.id.buddy_infos_area));
                holder.buddyNumberArea = ((LinearLayout) convertView.findViewById(R.id.buddy_number_area));
                holder.buddyNumberText = ((TextView) convertView.findViewById(R.id.tv_show_buddy_number));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position <= allBuddies.size() - 1) {
                holder.buddyInfosArea.setVisibility(View.VISIBLE);
                holder.buddyNumberArea.setVisibility(View.GONE);

                Buddy buddy = allBuddies.get(position);
                // Name order: remark, then nickname when the remark is empty, then the fmNumber
                // when what is left trims to empty; remark "" and nickname "  " give "12345" for
                // fmNumber 12345. The row whose id is 1000000000 keeps its remark here and shows
                // the assistant_name string instead.
                String name = buddy.remark;
                if (buddy.id != 1000000000) {
                    if (buddy.remark == null || buddy.remark.equals("")) {
                        name = buddy.nickName;
                    }
                }
                if (name.trim().equals("")) {
                    name = buddy.fmNumber + "";
                }

                if (buddy.id == 1000000000) {
                    holder.applyRequestButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.applyRequestArea.setVisibility(View.GONE);
                    holder.userInfoArea.setVisibility(View.VISIBLE);
                    holder.userNameText.setText(R.string.assistant_name);
                } else {
                    // Flag 4 rows show the request button and put the name in the request area
                    // instead of the user info area.
                    if (buddy.flag > statusThree) {
                        if (buddy.flag == 4) {
                            holder.applyRequestButton.setVisibility(View.VISIBLE);
                            holder.moreButton.setVisibility(View.GONE);
                            holder.applyRequestArea.setVisibility(View.VISIBLE);
                            holder.userInfoArea.setVisibility(View.GONE);
                            holder.applyRequestNameText.setText(name);
                        }
                    } else {
                        if (buddy.flag == statusTwo || buddy.flag == statusOne|| buddy.flag == statusThree) {
                            holder.applyRequestButton.setVisibility(View.GONE);
                            holder.moreButton.setVisibility(View.VISIBLE);
                            holder.applyRequestArea.setVisibility(View.GONE);
                            holder.userInfoArea.setVisibility(View.VISIBLE);

                            // Rows from pendingRequests.size() up to pendingRequests.size() +
                            // groupBuddies.size() - 1 are groups, and subtracting
                            // pendingRequests.size() gives the group's index in the parallel
                            // lists. With 2 requests and 3 groups, rows 2 to 4 map to groups 0 to
                            // 2.
                            if(position < pendingRequests.size() + groupBuddies.size() && position >= pendingRequests.size()){
                                // A group whose remark equals this literal shows its member
                                // summary instead of a name: a summary longer than 6 characters is
                                // cut to 6 and gets "..." and the count, so "Alice,Bob," with 2
                                // members shows "Alice,...  (2)". Other groups show their name and
                                // count.
                                if (allBuddies.get(position).remark.equals("未命名")){

                                    if(groupNameSummaries.get(position - pendingRequests.size()).length() > 6){
                                        String a = groupNameSummaries.get(position - pendingRequests.size()).substring(0, 6) ;
                                        a = a + "...  (" + groupMemberCounts.get(position - pendingRequests.size()) + ")";
                                        holder.userNameText.setText(a);
                                    }else{
                                        holder.userNameText.setText(groupNameSummaries.get(position - pendingRequests.size()) + "  (" + groupMemberCounts.get(position - pendingRequests.size()) + ")");
                                    }
                                }else{
                                    holder.userNameText.setText(name + " ("+groupMemberCounts.get(position - pendingRequests.size())+")");
                                }
                            }else {
                                holder.userNameText.setText(name);
                            }
                        }
                    }
                }
                // An empty path from the avatar cache selects the bundled head_icon; any other
                // path is decoded from file. Both are drawn at 60 by 58 dp with corner radius 20.
                String bitmapPath = BuddyAvatarCache.getInstance(BedFriendBuddyListActivity2.this).getAvatarPath(BedFriendBuddyListActivity2.this,buddy.minAvatar);
                if(bitmapPath.equals("")) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
                    holder.avatarImage.setImageBitmap(roundedAvatar(60, 58, bitmap, 20));

                }else {
                    Bitmap bitmap =  BitmapFactory.decodeFile(bitmapPath);
                    holder.avatarImage.setImageBitmap(roundedAvatar(60, 58, bitmap,20));

                }
                // A large divider ends a section: it appears when the next row has a different
                // flag and this row's flag is above 2, so after the last request and after the
                // last group. A change from flag 2 to flag 1 among friends keeps the small
                // divider, as does the last buddy row.
                if (position != allBuddies.size() - 1) {
                    if (buddy.flag != allBuddies.get(position + 1).flag) {
                        if (buddy.flag > statusTwo) {
                            holder.largeDivider.setVisibility(View.VISIBLE);
                            holder.smallDivider.setVisibility(View.GONE);
                        } else {
                            holder.smallDivider.setVisibility(View.VISIBLE);
                            holder.largeDivider.setVisibility(View.GONE);
                        }
                    } else {
                        holder.smallDivider.setVisibility(View.VISIBLE);
                        holder.largeDivider.setVisibility(View.GONE);
                    }

                } else {
                    holder.smallDivider.setVisibility(View.VISIBLE);
                    holder.largeDivider.setVisibility(View.GONE);
                }

                // Tags and listeners are set on every bind so a recycled view carries the current
                // row index to onClick.
                holder.userNameText.setTag(R.id.position_tag, position);
                holder.applyRequestButton.setTag(R.id.position_tag, position);
                holder.moreButton.setTag(R.id.position_tag, position);
                holder.applyRequestNameText.setTag(R.id.position_tag, position);
                holder.avatarImage.setTag(R.id.position_tag, position);
                holder.applyRequestNameText.setOnClickListener(BedFriendBuddyListActivity2.this);
                holder.userNameText.setOnClickListener(BedFriendBuddyListActivity2.this);
                holder.applyRequestButton.setOnClickListener(BedFriendBuddyListActivity2.this);
                holder.moreButton.setOnClickListener(BedFriendBuddyListActivity2.this);
                holder.avatarImage.setOnClickListener(BedFriendBuddyListActivity2.this);


            } else {
                // Totals row: the group count, then friends counted as all rows minus groups and
                // requests; with 10 rows, 2 requests and 3 groups it shows 3 and 5.
                holder.buddyInfosArea.setVisibility(View.GONE);
                holder.buddyNumberArea.setVisibility(View.VISIBLE);
                holder.buddyNumberText.setText(groupBuddies.size() + getString(R.string.call_group_number)+
                        (allBuddies.size()-groupBuddies.size()-pendingRequests.size()) +
                        getString(R.string.call_friend_number));


            }

            return convertView;
        }
    }

    /**
     * doInBackground reads from BuddyDao on a worker thread, and onPostExecute hands the list to
     * applyBuddies on the UI thread.
     */
    class BuddyLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return loadBuddies((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyBuddies((List<Buddy>) result);
        }

        protected List<Buddy> loadBuddies(Void... arg0) {

            BuddyDao buddyDao = new BuddyDao();
            List<Buddy> buddies = buddyDao.findByFlags(BedFriendBuddyListActivity2.this);
            return buddies;
        }

        protected void applyBuddies(List<Buddy> data) {

            // Each load clears allBuddies. The sections below are then appended in this row
            // order: pending requests (flag 4), groups (flag 3), then friends (flag 1 or 2). Rows
            // with any other flag are left out. getView and every click handler index allBuddies
            // by row position, so the position tags point into this order.
            allBuddies.clear();
            // Sets networkReady and list visibility from whether any rows came back; an empty
            // result shows the tip instead of the list.
            if(data.size() > 0) {
                ((FMClock)getApplicationContext()).networkReady = true;
                buddyListView.setVisibility(View.VISIBLE);
            }
            else
            {
                buddyListView.setVisibility(View.GONE);
                emptyTipImage.setVisibility(View.VISIBLE);
                ((FMClock)getApplicationContext()).networkReady = false;
            }

            // Fresh lists on each load, so counts and summaries from an earlier load never mix
            // with this one.
            pendingRequests = new ArrayList<Buddy>();
            groupBuddies = new ArrayList<Buddy>();
            friendBuddies = new ArrayList<Buddy>();
            groupMemberCounts = new ArrayList<Integer>();
            groupNameSummaries = new ArrayList<String>();

            for (int i = 0; i < data.size(); i++) {

                if (data.get(i).flag == 4) {
                    pendingRequests.add(data.get(i));
                } else if (data.get(i).flag == 3) {
                    groupBuddies.add(data.get(i));
                    // Appends one member count and one name summary per group, in the same order
                    // as groupBuddies. A member string that fails to parse adds a zero count and
                    // an empty summary.
                    parseGroupMembers(data.get(i).members);
                } else if (data.get(i).flag == 2 || data.get(i).flag == 1) {
                    friendBuddies.add(data.get(i));
                }
            }

            // Requests and friends are sorted by Buddy's natural ordering; groups keep their
            // database order so they stay aligned with groupMemberCounts and groupNameSummaries.
            Collections.sort(pendingRequests);
            Collections.sort(friendBuddies);
            allBuddies.addAll(pendingRequests);
            allBuddies.addAll(groupBuddies);
            allBuddies.addAll(friendBuddies);

            // While the navigator menu is open the adapter is not notified; pendingRefresh defers
            // that to onCurrentTapped.
            if(!LeftNavigator.isMenuOpen) {
                if (data.size() > 0) {
                    emptyTipImage.setVisibility(View.GONE);
                } else {
                    emptyTipImage.setVisibility(View.VISIBLE);
                }

                listAdapter.notifyDataSetChanged();
            }
            else
            {
                pendingRefresh = true;
            }
            // Cleared before a fetch may start, so it guards the database load only.
            loading = false;

            // Fetches when more than syncIntervalMs have passed since lastSyncTime, stamping the
            // time only when a network is present: with lastSyncTime 0 the first load fetches.
            // Within the interval, a stored pendingBuddies list is diffed directly instead, and
            // syncing is set and cleared around that call since it runs synchronously.
            if((System.currentTimeMillis() - lastSyncTime > syncIntervalMs)) {

                if(NetworkType.getNetworkType(BedFriendBuddyListActivity2.this) != NetworkType.NETWORK_NONE) {
                    lastSyncTime = System.currentTimeMillis();
                    syncing = true;
                    checkService.fetchBuddyList();
                }
             }
            else if(NetworkType.getNetworkType(BedFriendBuddyListActivity2.this) != NetworkType.NETWORK_NONE && pendingBuddies != null) {
                syncing = true;
                syncBuddies(pendingBuddies);
                syncing = false;
            }

        }
    }

    /**
     * Child views of one row layout, kept in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView avatarImage;
        TextView applyRequestNameText;
        TextView userNameText;
        TextView applyRequestButton;
        ImageView moreButton;
        TextView applyRequestInfoText;
        FrameLayout smallDivider;
        FrameLayout largeDivider;
        LinearLayout userInfoArea;
        LinearLayout applyRequestArea;
        LinearLayout buddyInfosArea;
        LinearLayout buddyNumberArea;
        TextView buddyNumberText;

    }
}
