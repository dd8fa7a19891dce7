/*
 * Sends one FriendOperate request that pairs the stored user id with the activity's inviter,
 * posting it to the API URL on whichever thread runs this. The JSON reply is parsed into a string
 * map and sent to the activity's messageHandler as message 4, where a handler such as
 * LoginMessageHandler reads its "status" and "errmsg".
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.SharedPreferences;
import android.os.Message;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;

import java.util.HashMap;
import java.util.Map;

class NotifyInviterRunnable implements Runnable {

    final BedFriendLoginActivity activity;

    NotifyInviterRunnable(final BedFriendLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final SharedPreferences preferences = activity.getSharedPreferences(AppConfig.configFileName, 0);
        // Without a saved USERID the request still goes out with "0".
        final String userId = preferences.getString("USERID", "0");
        final StringBuffer sb = new StringBuffer();
        // For userId "12" and inviter "34" the body is
        // {"interfaceName":"FriendOperate","parameter":{"fmnumber":"12","friend_fmnumber":"34","operate_type":7,"remark":""}};
        // values are inserted as they stand.
        sb.append("{\"interfaceName\":\"FriendOperate\",\"parameter\":{\"fmnumber\":\"");
        sb.append(userId);
        sb.append("\",\"friend_fmnumber\":\"");
        sb.append(activity.inviter);
        sb.append("\",\"operate_type\":");
        sb.append(7);
        sb.append(",\"remark\":\"").append("").append("\"");
        sb.append("}}");

        final String resultJson = HttpUtil.httpPostForm(ServerUrls.apiUrl, sb.toString());
        final Map<String, String> maps = new HashMap<String, String>();
        final JsonParser parser = new JsonParser();
        final Map<String, String> result = parser.parseJsonToStringMap(resultJson, maps);

        // what is 4 and obj is the parsed map.
        final Message msg = activity.messageHandler.obtainMessage(4, result);
        msg.sendToTarget();
    }

}
