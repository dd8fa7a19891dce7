/*
 * Handles push-service callbacks. A bind result sets the stored bind flag on success and saves the
 * push user and channel ids in preferences. It also posts those ids, with the stored user id, to
 * the app server on a background BindThread, which rebroadcasts the server's reply. A pass-through
 * message goes to handleMessage, which parses its JSON payload and drops notices whose noticeid is
 * already stored. It stores types 1 to 9999 and, for messages meant for this user, either keeps
 * the payload in a per-type preference file while the alarm owns the player or posts a status-bar
 * notification. Tag and click callbacks do nothing.
 */
package com.zenvator.fmclock.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmTypeTable;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.message.MessageDao;
import com.zenvator.fmclock.db.message.model.Message2;
import com.zenvator.fmclock.db.message.model.Message2.MessageColumns;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.AppMetaUtils;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.ResourceUtil;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.VolumeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver
{
    /**
     * This serves as both the prefix of per-type preference file names and the key inside them.
     * For example, file "com.zenvator.fmclock.LAST_MESSAGE10000" holds key
     * "com.zenvator.fmclock.LAST_MESSAGE".
     */
    public static String lastMessageAction = "com.zenvator.fmclock.LAST_MESSAGE";

    /**
     * 绑定请求的结果回调，成功后将user id和channel id上传到应用服务器并保存到本地。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId)
    {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;

        // Only a zero code sets the bind flag, yet the server request and the local save below run
        // whatever the code is.
        if (errorCode == 0)
        {
            AppMetaUtils.saveBindFlag(context, true);
        }

        Map<String, String> userMap = UserInfoUtil.loadUserInfo(context);
        // BindThread receives fmnumber, push user id and channel id in that order; without a
        // stored USERID an empty string is sent, so the request carries an empty fmnumber rather
        // than the text null.
        if (userMap.get("USERID") != null)
        {
            startBindRequest(context, userMap.get("USERID"), userId,
                    channelId);
        }
        else
        {
            startBindRequest(context, "", userId, channelId);
        }

        // The ids are kept under uid and cid in their own preference file; commit writes them
        // synchronously before onBind returns.
        SharedPreferences sp = context.getSharedPreferences(
                "baidu_push_userid_channelid", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("uid", userId);
        spe.putString("cid", channelId);
        spe.commit();

    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString)
    {
        handleMessage(context, message, customContentString);
    }

    /**
     * 接收通知点击的函数，不做处理。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString)
    {}

    /**
     * setTags() 的回调函数，不做处理。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId)
    {
    }

    /**
     * delTags() 的回调函数，不做处理。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId)
    {
    }

    /**
     * listTags() 的回调函数，不做处理。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId)
    {
    }

    /**
     * 解绑定的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId)
    {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        DebugLog.log(null, "onListTags/n" + responseString, getClass());

        // A failed unbind leaves the bind flag as it was.
        if (errorCode == 0)
        {
            AppMetaUtils.saveBindFlag(context, false);
        }

    }

    /**
     * 处理消息，将对应的信息显示给用户
     * 
     * @param context
     * @param message
     * @param customContentString
     */
    @SuppressLint("NewApi")
    private void handleMessage(Context context, String message,
            String customContentString)
    {
        // Stays empty unless the type is 1, 10000 or 20000, so any other addressed type is
        // notified with empty text.
        String customContent = "";

        // Any failure below, such as a key missing from the payload making toString throw or a
        // non-numeric notice_type, lands in the catch at the bottom, which only logs it, so
        // nothing is stored or shown for that message.
        try
        {

            DebugLog.log(null, "customContentString:" + customContentString,
                    getClass());
            MessageDao dao = new MessageDao();

            JsonParser jp = new JsonParser();
            Map<String, Object> jsonMap3 = new HashMap<String, Object>();
            jsonMap3 = (Map<String, Object>) jp.parseJsonToObjectMap(
                    customContentString, jsonMap3);

            // The lookup matches the unique-key column against noticeid, and any hit means the
            // notice was seen before, so it is only logged. Because only types 1 to 9999 are
            // inserted below, repeats of other types are not caught by this check.
            List<Message2> tList = dao.query(context,
                    "all_messages", null,
                    MessageColumns.uniKeyColumn + "=?", new String[]
                    { jsonMap3.get("noticeid").toString() }, null, null, null,
                    "0");
            if (tList.size() == 0)
            {

                Message2 msg = new Message2();
                // The payload's notice_type is parsed as an int and mapped through
                // AlarmTypeTable.typeCodes to the internal service type; the branches below act on
                // 1, 10000 and 20000.
                msg.setServiceType(AlarmTypeTable.typeCodes.get(Integer
                        .parseInt(jsonMap3.get("notice_type").toString())));
                msg.setExtraData("");
                msg.setMainData(customContentString);
                msg.setProcessResult(0);
                msg.setProcessType(1);
                msg.setRcvTime(System.currentTimeMillis());
                msg.setSdTime(0);

                // Type 20000 gets sendee 0 and passes the addressee check below by its type alone;
                // every other type takes the payload's userid.
                if (msg.getServiceType() == 20000)
                {
                    msg.setSendee("0");
                }
                else
                {
                    msg.setSendee(jsonMap3.get("userid").toString());

                }
                msg.setSendeeType(Integer.parseInt(jsonMap3.get("usertype")
                        .toString()));
                msg.setSender(jsonMap3.get("send_userid").toString());
                msg.setUnread(true);
                msg.setUniKey(jsonMap3.get("noticeid").toString());

                // Only this range is written to the message table. For example, type 1 is stored,
                // while 10000 and 20000 are shown or saved but never inserted.
                if (msg.getServiceType() >= 1
                        && msg.getServiceType() <= 9999)
                {

                    dao.insert(context, msg);
                }

                Map<String, String> userMap = UserInfoUtil
                        .loadUserInfo(context);

                String fan_hao = userMap.get("USERID");

                // The placeholder gives equals below a non-null receiver when no user is stored;
                // the message can then still pass through type 20000 or an empty sendee.
                if (fan_hao == null)
                {
                    fan_hao = "xxxxxx";
                }

                // A message passes if it is type 20000, is addressed to this user's id, or has an
                // empty sendee; anything else ends here after the optional insert.
                if (msg.getServiceType() == 20000
                        || fan_hao.equals(msg.getSendee())
                        || msg.getSendee().equals(""))
                {

                    // Enabled types also get an instruct broadcast carrying the type's name, sent
                    // through the default provider cast to NoticeMessageProcessor.
                    if (AlarmTypeTable.typeEnabled.get(msg.getServiceType()))
                    {
                        NoticeMessageProcessor messageProcessor2 = (NoticeMessageProcessor) ProviderFactory
                                .getProvider(ProviderFactory.TYPE_DEFAULT);

                        messageProcessor2.sendInstructBroadcast(context,
                                AlarmTypeTable.typeNames.get(msg
                                        .getServiceType()));
                    }

                    // 检查当前是不是被闹钟所占用
                    if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM))
                    {
                        // While the alarm owns the player no notification is posted. The raw
                        // payload is instead saved under the lastMessageAction key in the file for
                        // its type, replacing any earlier one, so only the newest message of each
                        // type is kept. Types other than 1, 10000 and 20000 are dropped here.
                        switch (msg.getServiceType())
                        {

                            case 1:
                            {
                                context.getSharedPreferences(
                                        lastMessageAction + "1",
                                        Context.MODE_PRIVATE)
                                        .edit()
                                        .putString(lastMessageAction,
                                                customContentString).commit();
                                break;

                            }
                            case 10000:
                            {
                                context.getSharedPreferences(
                                        lastMessageAction + "10000",
                                        Context.MODE_PRIVATE)
                                        .edit()
                                        .putString(lastMessageAction,
                                                customContentString).commit();
                                break;
                            }
                            case 20000:
                            {
                                context.getSharedPreferences(
                                        lastMessageAction + "20000",
                                        Context.MODE_PRIVATE)
                                        .edit()
                                        .putString(lastMessageAction,
                                                customContentString).commit();
                                break;
                            }
                        }
                    }
                    else
                    {

                        // 设置当前播放闹钟的音乐为75%音量
                        VolumeUtils
                                .setVolumeRatio(
                                        context,
                                        0.75F,
                                        5);

                        // Type 1 takes its text from a string resource named by the prefix plus
                        // the raw notice_type, so a notice_type of 3 looks up
                        // push_tickerText_notice_type_3. Types 10000 and 20000 use the payload's
                        // description instead.
                        switch (msg.getServiceType())
                        {
                            case 1:
                                customContent = context
                                        .getResources()
                                        .getString(
                                                ResourceUtil
                                                        .getStringResourceId(
                                                                context,
                                                                "push_tickerText_notice_type_"
                                                                        + jsonMap3
                                                                                .get("notice_type")
                                                                                .toString()));
                                break;

                            case 10000:
                            case 20000:
                                customContent = (String) jsonMap3
                                        .get("description");
                                break;
                        }

                        // The app name is the title and the type's text is the body; on old API
                        // levels the ticker shows only the title.
                        String title = context.getResources().getString(
                                R.string.app_name);

                        String ticker = customContent;

                        NotificationManager nm = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // 解析用户点击后跳转的Activity
                        Class<?> activity = AlarmTypeTable.resolveActivity(
                                msg.getServiceType(),
                                jsonMap3.get("opentype") != null ? jsonMap3
                                        .get("opentype").toString() : null,
                                jsonMap3.get("url") != null ? jsonMap3.get("url")
                                        .toString() : null);

                        // The target activity is resolved from the service type plus the optional
                        // opentype and url, each passed as null when absent from the payload.
                        Intent intent = new Intent(context, activity);

                        BedFriendUserInfoActivity6.sShowAvatar = false;

                        // The opened activity receives the type's name under msgProcessorName.
                        intent.putExtra(
                                "msgProcessorName",
                                AlarmTypeTable.typeNames.get(msg
                                        .getServiceType()));

                        // Only type 20000 with opentype http forwards the url as an extra; uiview
                        // adds nothing.
                        if (msg.getServiceType() == 20000)
                        {
                            if (jsonMap3.get("opentype").toString()
                                    .equals("http"))
                            {
                                intent.putExtra("url", jsonMap3.get("url")
                                        .toString());

                            }
                            else if (jsonMap3.get("opentype").toString()
                                    .equals("uiview"))
                            {

                            }
                        }

                        // With a fixed request code and FLAG_UPDATE_CURRENT, a pending intent
                        // already held for the same activity is reused and its extras are replaced
                        // by this message's.
                        PendingIntent pendingIntent = PendingIntent
                                .getActivity(context, R.string.app_name, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                        // Below API 11 the Notification fields are filled directly and
                        // setLatestEventInfo sets the text; from API 11 the Builder is used.
                        if (android.os.Build.VERSION.SDK_INT < 11)
                        {
                            // 老的版本
                            Notification notifyDetails = new Notification();
                            notifyDetails.icon = R.drawable.ic_launcher;

                            notifyDetails.when = System.currentTimeMillis();

                            notifyDetails.sound = Uri.parse("android.resource://"
                                    + context.getPackageName()
                                    + "/2131099651");
                            // The pattern alternates wait and vibrate in milliseconds, starting
                            // with a wait: 1000 off, 1000 on, 1000 off, 1000 on, 1000 off.
                            notifyDetails.vibrate = new long[]
                            { 1000, 1000, 1000, 1000, 1000 };

                            // Auto-cancel removes the notification once it is tapped.
                            notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;

                            notifyDetails.tickerText = title;
                            notifyDetails.setLatestEventInfo(context, title,
                                    ticker, pendingIntent);

                            // The id comes from typeNotifyIds, so a newer notice of the same type
                            // replaces the one still shown.
                            nm.notify(
                                    AlarmTypeTable.typeNotifyIds.get(msg
                                            .getServiceType()), notifyDetails);
                        }
                        else
                        {
                            Notification.Builder notificationBuilder = new Notification.Builder(
                                    context);
                            notificationBuilder.setContentIntent(pendingIntent)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true).setContentTitle(title)
                                    .setContentText(ticker)
                                    .setSound(Uri.parse("android.resource://"
                                            + context.getPackageName()
                                            + "/2131099651"));
                            notificationBuilder.setVibrate(new long[]
                            { 1000, 1000, 1000, 1000, 1000 });

                            Notification notifyDetails = null;
                            // API 11 to 15 build with getNotification, and build() is used from
                            // API 16 on.
                            if (android.os.Build.VERSION.SDK_INT < 16)
                            {
                                notifyDetails = notificationBuilder
                                        .getNotification();
                            }
                            else
                            {
                                notifyDetails = notificationBuilder.build();
                            }
                            nm.notify(
                                    AlarmTypeTable.typeNotifyIds.get(msg
                                            .getServiceType()), notifyDetails);
                        }

                    }
                }
            }
            else
            {
                // A noticeid that is already stored is only logged, with no insert or
                // notification.
                DebugLog.log(null, "这条消息已入库", getClass());
            }

        }
        catch (Exception e)
        {
            DebugLog.log(null, "EXCEPTION " + e, getClass());
            e.printStackTrace();
        }

    }

    /**
     * 处理新绑定请求的线程
     */
    private class BindThread extends Thread
    {
        /**
         * The context is used to send the reply broadcast; params hold fmnumber, push user id and
         * channel id at indices 0, 1 and 2.
         */
        Context context;
        String[] params;

        public BindThread(Context context, String... params)
        {
            this.context = context;
            this.params = params;
        }

        @Override
        public void run()
        {
            // The request goes to the shared API url with AppConfig.openId as openid; the values
            // are spliced into the JSON text as they are, with protocol_version 9 and device_type
            // 3 fixed.
            String url2send = ServerUrls.apiUrl;
            String base_dir = AppConfig.openId;

            // 调用服务器的绑定接口，将userid和channelid，fmnumber一起上传

            String requestString = "{\"parameter\":{\"protocol_version\":\"9\",\"fmnumber\":\""
                    + params[0]
                    + "\",\"device_type\":\"3\",\"openid\":\""
                    + base_dir
                    + "\",\"baidu_userid\":\""
                    + params[1]
                    + "\",\"channelid\":\""
                    + params[2]
                    + "\"},\"interfaceName\":\"BuildBaiduNotice\"}";

            DebugLog.log(null, "准备与服务器绑定 " + requestString, getClass());

            // The check comes after the JSON is built, so a null id shows as the text null in the
            // logged request; the thread then ends without contacting the server.
            if (params[1] == null || params[2] == null)
            {
                return;

            }

            String result = HttpUtil.httpPostForm(url2send, requestString);

            DebugLog.log(null, "绑定接口：" + requestString, getClass());
            DebugLog.log(null, "绑定返回：" + result, getClass());

            // Only a non-null reply is rebroadcast as com.zenvator.bind_push, with the raw text
            // under ret; a null reply sends nothing.
            if (result != null)
            {

                Intent intent2 = new Intent();
                intent2.setAction("com.zenvator.bind_push");
                intent2.putExtra("ret", result);

                context.sendBroadcast(intent2);

            }
        }
    }

    /**
     * 启动绑定任务
     */
    private void startBindRequest(Context c, String... params)
    {
        // Each call starts a new thread that nothing joins, so onBind returns before the server
        // answers.
        BindThread thread = new BindThread(c, params);
        thread.start();
    }
}
