/*
 * Drives the third-party login flow of BedFriendLoginActivity on the activity's looper, one step
 * per message code. Message 1 carries the chosen SHARE_MEDIA and asks the social service for that
 * platform's user info, passing a listener that holds the QQ or WeChat uid. Message 0 carries a
 * user-info map and starts a new AccountRequestTask with a SHA-1 account id built from it. Message
 * 2 starts a NotifyInviterTask, 3 clears waveRunning, and 4 shows the server's reply as a toast.
 * Any other code is ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.Sha1Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class LoginMessageHandler extends Handler {

    /**
     * Every case reads or replaces fields on this activity.
     */
    final BedFriendLoginActivity activity;

    LoginMessageHandler(final BedFriendLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                // A task runs only once, so each login gets a new one.
                activity.loginTask = new AccountRequestTask(activity, activity);

                final Map result = (Map) msg.obj;
                String uid;
                int platform;
                // The platform code comes from loggedMedia, not from the message: SINA and QQ map
                // to their own codes, and any other value, null included, falls back to the WeChat
                // code.
                if (activity.loggedMedia == SHARE_MEDIA.SINA) {
                    platform = AccountRequestTask.sinaPlatform;
                } else if (activity.loggedMedia == SHARE_MEDIA.QQ) {
                    platform = AccountRequestTask.qqPlatform;
                } else {
                    platform = AccountRequestTask.weixinPlatform;
                }
                // Hashes the uid, then openId, then the platform code, joined as one string.
                // Changing any part or their order changes the id for the same account. A missing
                // uid joins as "null".
                uid = Sha1Util.sha1(result.get("uid") + AppConfig.openId + platform);

                // Arguments in order: the constant 1, the activity, the raw uid as text
                // (String.valueOf gives "null" when the key is absent), the platform code and the
                // hashed id.
                activity.loginTask.execute(Integer.valueOf(1),
                                           activity, String.valueOf(result.get("uid")),
                                           Integer.valueOf(platform), uid);
                break;
            case 1:
                String uid1 = null;
                // Only QQ and WeChat messages read "uid" from the data bundle; for any other
                // medium uid1 stays null and the listener is built with null.
                if ((SHARE_MEDIA) msg.obj == SHARE_MEDIA.QQ || (SHARE_MEDIA) msg.obj == SHARE_MEDIA.WEIXIN) {
                    Bundle bundle = msg.getData();
                    uid1 = bundle.getString("uid");
                    DebugLog.log(null, "UID6666666666666：" + uid1, getClass());
                }
                activity.socialService.getPlatformInfo(activity, (SHARE_MEDIA) msg.obj,
                                                       activity.new PlatformInfoListener(uid1));
                break;
            case 2:
                // A new NotifyInviterTask instance is made for every message 2.
                activity.new NotifyInviterTask().execute();
                break;
            case 3:
                activity.waveRunning = false;
                break;
            case 4:
                // Expects the map that NotifyInviterRunnable posts as message 4, with "status" and
                // "errmsg" keys; a null obj would throw at the get call.
                Map result2 = (Map) msg.obj;
                String status = (String) result2.get("status");
                // A missing status is treated as a failure.
                if ("success".equals(status)) {
                    Toast.makeText(activity, R.string.add_new_buddy_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, (CharSequence) result2.get("errmsg"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
