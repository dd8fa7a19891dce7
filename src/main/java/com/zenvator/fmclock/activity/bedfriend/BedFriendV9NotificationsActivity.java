/*
 * Lists alarm-share notices read from the ring alarm data source and shows each one as a row with
 * the sender's rounded avatar and name, its repeat days and time, and either two action buttons or
 * a result text. onCreate builds the views and loads the list once; onResume posts a refresher to
 * the shared handler and clears pending ring notices. A refresh request runs a FetchTask on a new
 * thread that posts to the notice API, and each task hands its response to the same handler as a
 * message whose what is the task type. The loading flag keeps a second fetch from starting while
 * one is flagged as running. A right swipe, the back view or the back key opens the user info
 * screen and finishes this one.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor.ResultCallback;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.message.model.Message2;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own gesture, click, touch, share-result and refresh listener, so all these
 * callbacks share the fields below.
 */
public class BedFriendV9NotificationsActivity extends Activity implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, ResultCallback, SwipeListView.RefreshListener {

    private View backView;

    private ListView listView;
    private MessageAdapter adapter;
    ImageView noPushToast;
    private GestureDetector gestureDetector = null;

    /**
     * Backing list for the adapter: getCount, getItem and getView all read it, so it must change
     * only on the UI thread and be followed by notifyDataSetChanged.
     */
    List<Message2> messages = new ArrayList<Message2>();
    List<Message2> unreadMessages = new ArrayList<Message2>();

    /**
     * Ids that a type 2 FetchTask joins into the ids array of its status-change request; it is
     * read from the worker thread.
     */
    public List<String> selectedIds = new ArrayList<String>();
    public List<String> pendingIds = new ArrayList<String>();

    /**
     * Set to true before a fetch thread starts; while it is true fetchFromServer returns without
     * starting another.
     */
    public boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_friend_v9_notifications);

        initViews();

        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // 1500 / 2 gives a delay of 750 ms before the refresher runs on the shared handler.
        handler.postDelayed(new BedFriendV9NotificationsRefresher(this), 1500 / 2);

        // Errors from the provider lookup, the cast or either call are swallowed so that resuming
        // the screen never fails because of them.
        try {
            NoticeMessageProcessor provider = (NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT);
            provider.updateInstructFlag(BedFriendV9NotificationsActivity.this, ProviderFactory.TYPE_RING, true);
            provider.cancelNotices(getSelf(), new String[]{ProviderFactory.TYPE_RING});
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private void initViews() {
        backView = this.findViewById(R.id.bed_friend_v9_notification_back);
        backView.setOnClickListener(this);

        listView = (ListView) this.findViewById(R.id.bed_friend_v9_pull_message_list_view);
        adapter = new MessageAdapter(R.layout.pull_message_list_item);
        listView.setAdapter(adapter);
        // Touches on the list go to the gesture detector as well, so a swipe over the rows can
        // trigger the back navigation in onFling.
        listView.setOnTouchListener(this);

        noPushToast = (ImageView) findViewById(R.id.bed_friend_v9_pull_no_push_toast);

        gestureDetector = new GestureDetector(this, this);
        // The empty-state image forwards its touches the same way, so the swipe also works when
        // the list is hidden.
        noPushToast.setOnTouchListener(this);

    }

    final void loadMessages() {
        // Cleared first so that calling this again replaces the rows instead of appending
        // duplicates.
        messages.clear();

        AlarmDataSource instance = (AlarmDataSource) ProviderFactory.getProvider(ProviderFactory.TYPE_RING);

        // All three filters are null, so every alarm message the ring data source returns is
        // shown.
        List<Message2> plainAlarmList = instance.queryAlarms(getSelf(), null, null, null);

        for (int i = 0; i < plainAlarmList.size(); i++) {
            messages.add(plainAlarmList.get(i));
        }

        DebugLog.log(null, "messages.size=" + messages.size(), getClass());

        // Exactly one of the list and the empty-state image is visible: the list when at least one
        // message was loaded, the image otherwise.
        if (messages.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noPushToast.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noPushToast.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Binds messages to recycled rows; row views are cached in a ViewHolder stored as each view's
     * tag.
     */
    class MessageAdapter extends BaseAdapter {

        final BedFriendV9NotificationsActivity activity = BedFriendV9NotificationsActivity.this;
        private int layoutId;

        public MessageAdapter(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getId();
        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating; with density 2.0, 60 dp
         * gives 120.5 and so 120 px.
         */
        public int dpToPx(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        // Draws the bitmap clipped to a rounded rectangle of the given size in dp
        private Bitmap makeRoundedBitmap(int glWidth, int glHeight, Bitmap bitmap, float roundPx) {
            // Width and height are given in dp, but roundPx is used as pixels unchanged; getView
            // passes 60 by 58 dp with a 20 px corner radius.
            int width = dpToPx(getSelf(), glWidth);
            int height = dpToPx(getSelf(), glHeight);
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            RectF rfg = new RectF(0, 0, width, height);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(0xffffffff);
            canvas.drawRoundRect(rfg, roundPx, roundPx, paint);

            // The paint's SRC_IN mode is applied when the saved layer is restored, so only the
            // parts of the avatar that fall inside the white rounded rectangle drawn above are
            // kept.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            drawable.setBounds(0, 0, width, height);
            // The drawable is drawn into this separate layer; without the layer it would be drawn
            // straight over the rectangle and the corners would not be cut.
            canvas.saveLayer(rfg, paint, Canvas.ALL_SAVE_FLAG);

            drawable.draw(canvas);
            canvas.restore();

            return roundBitmap;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getSelf().getLayoutInflater().inflate(layoutId, parent, false);

                holder.avatar = (ImageView) convertView.findViewById(R.id.voice_message_list_item_avatar);

                holder.showName = (TextView) convertView.findViewById(R.id.pull_message_list_item_show_name);
                holder.noButton = (Button) convertView.findViewById(R.id.pull_input_no_bt);
                holder.yesButton = (Button) convertView.findViewById(R.id.pull_input_yes_bt);
                holder.toastText = (TextView) convertView.findViewById(R.id.pull_input_toast_tv);
                holder.buttonShowLayout = (LinearLayout) convertView.findViewById(R.id.button_show_ly);
                holder.textShowLayout = (LinearLayout) convertView.findViewById(R.id.text_show_ly);

                holder.weekText = (TextView) convertView.findViewById(R.id.pull_message_list_item_show_week);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Element 0 of the pair is the key passed to the avatar cache and element 1 is the
            // name shown.
            Message2 item = messages.get(position);

            BuddyDao buddyInfoProvider = new BuddyDao();

            String[] framNumberAndBuddyName = null;

            // Sender "0" gets a fixed pair with an empty avatar key; any other sender is parsed as
            // an integer, so a non-numeric sender makes Integer.valueOf throw.
            if (item.getSender().equals("0")) {
                framNumberAndBuddyName = new String[]{"", "微信好友"};
            } else {
                // A sendee type of 1 looks up the sender in the non-pending records; every other
                // type uses the pending ones.
                if (item.getSendeeType() == 1) {//非待添加好友
                    framNumberAndBuddyName = buddyInfoProvider.getNonPendingInfo(getSelf(),
                            Integer.valueOf("" + item.getSender()));
                } else {
                    framNumberAndBuddyName = buddyInfoProvider.getPendingInfo(getSelf(),
                            Integer.valueOf("" + item.getSender()));
                }
            }
            String showName = framNumberAndBuddyName[1];
            holder.showName.setText(Html.fromHtml(buildNameHtml(showName, item)));

            String avatarPath = BuddyAvatarCache.getInstance(getSelf())
                    .getAvatarPath(getSelf(), framNumberAndBuddyName[0]);
            // An empty cached path falls back to the bundled head icon; both branches are cropped
            // to the same rounded size.
            if (avatarPath.equals("")) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
                holder.avatar.setImageBitmap(makeRoundedBitmap(58 + 2, 58, bmp, 20));
            } else {
                Bitmap bmp = BitmapFactory.decodeFile(avatarPath);
                holder.avatar.setImageBitmap(makeRoundedBitmap(58 + 2, 58, bmp, 20));
            }

            holder.weekText.setText(buildTimeText(item));

            // Results 0 and 3 show the button layout; 1, 2 and 100 show the text layout, where 1
            // gets the yes wording, 2 the no wording inside the colored HTML frame, and 100 the no
            // wording as plain text.
            if (item.getProcessResult() == 0 || item.getProcessResult() == 3) {
                holder.buttonShowLayout.setVisibility(View.VISIBLE);
                holder.textShowLayout.setVisibility(View.GONE);

            } else if (item.getProcessResult() == 1 || item.getProcessResult() == 2 || item.getProcessResult() == 100) {//接受了或拒绝了
                holder.buttonShowLayout.setVisibility(View.GONE);
                holder.textShowLayout.setVisibility(View.VISIBLE);
                if (item.getProcessResult() == 1) {
                    holder.toastText
                            .setText(Html.fromHtml(buildButtonText(
                                    getResources()
                                            .getString(
                                                    R.string.pull_message_yes_text),
                                    item)));
                } else if (item.getProcessResult() == 2) {
                    holder.toastText
                            .setText(Html.fromHtml(buildButtonText(
                                    getResources()
                                            .getString(
                                                    R.string.pull_message_no_text),
                                    item)));
                } else {
                    holder.toastText.setText(getResources().getString(
                            R.string.pull_message_no_text));
                }

            }

            // Listeners are created on every bind so that a recycled row acts on the item and
            // position it currently shows, not on an earlier one.
            holder.noButton
                    .setOnClickListener(new BedFriendV9NotificationItemClickListener(this, item, position));
            holder.yesButton
                    .setOnClickListener(new NotificationItemClickListener(this, item,
                            position));

            convertView.setOnLongClickListener(new NotificationItemLongClickListener(
                    this, item, position));

            return convertView;
        }

    }

    /**
     * Returns an empty name for any service type other than 1; otherwise wraps the name in a
     * colored font tag between a prefix chosen by sendee type (1 for a single person, else the
     * group wording) and a shared suffix.
     */
    private String buildNameHtml(String showName, Message2 message) {
        if (message.getServiceType() != 1) {
            return "";
        } else {
            if (message.getSendeeType() == 1) {
                return getResources().getString(
                        R.string.pull_message_before_name_text)
                        + "<font color='#FF8172'>"
                        + showName
                        + "</font >"
                        + getResources().getString(
                        R.string.pull_message_after_name_text);
            } else {
                return getResources().getString(
                        R.string.pull_message_before_name_group_text)
                        + "<font color='#FF8172'>"
                        + showName
                        + "</font >"
                        + getResources().getString(
                        R.string.pull_message_after_name_text);
            }


        }

    }

    /**
     * Reads repeat_cycle and time from the JSON main data; "-1" means no repeat days, so only the
     * two spaces and the time remain.
     */
    public String buildTimeText(Message2 message) {
        if (message.getServiceType() == 1) {
            JsonParser paser = new JsonParser();
            HashMap<String, String> arrayParameterMap = new HashMap<String, String>();
            Map<String, String> parameterMap = paser.parseJsonToStringMap(
                    message.getMainData(), arrayParameterMap);
            String repeatCycle = parameterMap.get("repeat_cycle");
            String date;
            if (repeatCycle.equals("-1")) {
                date = "";
            } else {
                // Digits map to weekdays with 1 as Sunday (日) and 2 to 7 as Monday to Saturday;
                // for "2,3,4,5,6" the commas become spaces, the digits become "一 二 三 四 五", and the
                // result "每周一 二 三 四 五" becomes "工作日".
                date = "每周"
                        + formatWeekday(repeatCycle.replace(",", " ")
                        .replace("2", "一").replace("3", "二")
                        .replace("4", "三").replace("5", "四")
                        .replace("6", "五").replace("7", "六")
                        .replace("1", "日"));

                // Whole weeks collapse to "每天" in either ordering: "1,2,3,4,5,6,7" gives "日 一 二 三
                // 四 五 六", which formatWeekday leaves as is because 日 is not last.
                if (date.equals("每周日 一 二 三 四 五 六")
                        || date.equals("每周一 二 三 四 五 六 日")) {
                    date = "每天";
                } else if (date.equals("每周一 二 三 四 五")) {
                    date = "工作日";
                } else if (date.equals("每周日 六") || date.equals("每周六 日")) {
                    date = "周末";
                }
            }
            return date + "  " + parameterMap.get("time");
        } else {
            return "";
        }

    }

    /**
     * Moves a trailing 日 to the front; the length minus 2 cut drops both the 日 and the space
     * before it, so "一 二 日" becomes "日 一 二", while a lone "日" is returned unchanged.
     */
    public String formatWeekday(String day) {
        if (day.indexOf("日") != -1
                && day.indexOf("日") == day.length() - 1
                && day.length() > 1) {
            return day.substring(day.length() - 1, day.length()) + " "
                    + day.substring(0, day.length() - 2);
        } else {
            return day;
        }
    }

    /**
     * Wraps the given button wording in the same colored font tag between two fixed strings, for
     * display through Html.fromHtml.
     */
    private String buildButtonText(String buttonText, Message2 message) {
        return getResources().getString(
                R.string.pull_message_before_button_after_text)
                + "<font color='#FF8172'>"
                + buttonText
                + "</font >"
                + getResources().getString(
                R.string.pull_message_before_button_after_1_text);
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView showName;
        Button noButton;
        Button yesButton;
        TextView toastText;
        TextView weekText;
        LinearLayout buttonShowLayout;
        LinearLayout textShowLayout;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == backView.getId()) {
            onBackPressed();
        }
    }


    /**
     * After the default back handling this opens the user info activity, finishes this one and
     * plays a slide-out animation; both the back view and a right swipe lead here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.startActivity(new Intent(this, BedFriendUserInfoActivity6.class));
        BedFriendV9NotificationsActivity.this.finish();
        BedFriendV9NotificationsActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onRefresh() {
        fetchFromServer();
    }

    /**
     * Returns early while a fetch is flagged as running; with no network it does nothing and
     * leaves the flag false.
     */
    public void fetchFromServer() {
        if (loading) {
            return;
        }
        if (NetworkType.getNetworkType(getSelf()) == NetworkType.NETWORK_NONE) {

        } else {
            loading = true;
            new Thread(new FetchTask(1)).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            // Distances are start minus end, so a finger moving right gives a negative touchX;
            // only a horizontal move longer than main_switcher_dis pixels counts.
            int touchX = (int) (e1.getX() - e2.getX());
            int touchY = (int) (e1.getY() - e2.getY());
            int borderDis = getResources().getDimensionPixelSize(
                    R.dimen.main_switcher_dis);
            if (touchX > 0 && touchX > borderDis) {
                //next child
            } else if (touchX < 0 && Math.abs(touchX) > borderDis) {
                //previous child
                onBackPressed();
            }
        }

        // Returns false even after going back, so the fling is not reported as consumed.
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


    /**
     * Shared by the list and the empty-state image; the detector's result decides whether the
     * view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onResult(Map<String, String> data) {

    }


    /**
     * Performs one request on a worker thread: type 1 pulls notices and type 2 sends a status
     * change for selectedIds.
     */
    class FetchTask implements Runnable {
        private int type;

        public FetchTask(int type) {
            this.type = type;
        }

        /**
         * Stays null when the request is skipped because there is no network or when it throws,
         * and that null is what the handler receives.
         */
        private String responseBody;

        @Override
        public void run() {
            if (type == 1 && NetworkType.getNetworkType(getSelf()) != NetworkType.NETWORK_NONE) {//fetch
                try {
                    // Falls back to an empty fmnumber when the stored user info has no USERID
                    // entry.
                    String fmnumber = "";
                    Map map = UserInfoUtil
                            .loadUserInfo(getSelf());
                    if (map.get("USERID") != null) {
                        fmnumber = (String) map.get("USERID");
                    }
                    // The JSON body is built by string joining, so fmnumber and the open id are
                    // inserted without escaping; protocol_version is fixed at 9.
                    String URL_STRING = "{\"parameter\":{\"fmnumber\":\""
                            + fmnumber + "\",\"openid\":\""
                            + AppConfig.openId
                            + "\",\"protocol_version\":\"9\"},\"interfaceName\":\"PullAlarmNotice\"}";

                    responseBody = HttpUtil
                            .httpPostForm(ServerUrls.apiUrl, URL_STRING);
                } catch (Exception e) {
                }
            } else if (type == 2 && NetworkType.getNetworkType(getSelf()) != NetworkType.NETWORK_NONE) {//update status
                try {
                    StringBuilder joinBuilder = new StringBuilder();
                    // Quotes each id and separates them with commas: ids 5 and 8 give "5","8", and
                    // an empty list gives an empty array.
                    for (int i = 0; i < selectedIds.size(); i++) {
                        joinBuilder.append("\"");
                        joinBuilder.append(selectedIds.get(i));
                        if (i < selectedIds.size() - 1) {
                            joinBuilder.append("\",");
                        } else {
                            joinBuilder.append("\"");
                        }
                    }
                    String URL_STRING = "{\"parameter\":{\"ids\":[" + joinBuilder.toString() + "]},\"interfaceName\":\"ChangeNoticePullState\"}";

                    responseBody = HttpUtil.httpPostForm(ServerUrls.apiUrl, URL_STRING);
                } catch (Exception e) {
                }
            }
            // Sent for every type and outcome, with the type as the message's what, so the handler
            // always gets a message after the thread finishes.
            handler.obtainMessage(type, responseBody)
                    .sendToTarget();
        }
    }

    /**
     * Initialized with the fields, before onCreate runs, so onResume and FetchTask can always post
     * to it.
     */
    private Handler handler = new BedFriendV9NotificationsHandler(this);

    /**
     * Gives the inner classes and listeners the outer activity as a Context without writing the
     * qualified this.
     */
    final Activity getSelf() {
        return BedFriendV9NotificationsActivity.this;
    }


}
