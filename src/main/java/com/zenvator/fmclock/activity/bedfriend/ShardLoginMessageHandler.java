/*
 * Drives the third-party login flow of BedFriendLoginTraditionShardActivity on its looper. Message
 * 1 carries a SHARE_MEDIA value and asks the static shareService for that platform's user info
 * through a DataListener. Message 0 carries a user-info map and starts a new AccountRequestTask
 * with a SHA-1 account id. Message 4 carries the reply to the inviter notification and shows it as
 * a toast, and any other code is ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.Sha1Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class ShardLoginMessageHandler extends Handler {

    /**
     * The activity whose loginTask, shareMedia and static shareService are used.
     */
    final BedFriendLoginTraditionShardActivity activity;

    ShardLoginMessageHandler(final BedFriendLoginTraditionShardActivity activity) {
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
                // Follows shareMedia: SINA and QQ get their own codes, and any other value, null
                // included, gets the WeChat code.
                if (activity.shareMedia == SHARE_MEDIA.SINA) {
                    platform = AccountRequestTask.sinaPlatform;
                } else if (activity.shareMedia == SHARE_MEDIA.QQ) {
                    platform = AccountRequestTask.qqPlatform;
                } else {
                    platform = AccountRequestTask.weixinPlatform;
                }
                // Hashes the uid, then openId, then the platform code, joined as one string.
                // Changing any part or their order changes the id. A missing uid joins as "null".
                uid = Sha1Util.sha1(result.get("uid") + AppConfig.openId + platform);
                // Arguments: the constant 1, the activity, the raw uid as text ("null" if absent),
                // the platform code and the hashed id.
                activity.loginTask.execute(Integer.valueOf(1),
                                           activity,
                                           String.valueOf(result.get("uid")), Integer.valueOf(platform),
                                           uid);
                break;
            case 1:
                String uidWXQQ = null;
                // The bundle is read only for QQ and WeChat; for Sina the DataListener gets null.
                if ((SHARE_MEDIA) msg.obj == SHARE_MEDIA.QQ || (SHARE_MEDIA) msg.obj == SHARE_MEDIA.WEIXIN) {
                    Bundle bundle = msg.getData();
                    uidWXQQ = bundle.getString("uid");
                }
                BedFriendLoginTraditionShardActivity.shareService.getPlatformInfo(activity,
                                                                                  (SHARE_MEDIA) msg.obj,
                                                                                  activity.new DataListener(uidWXQQ));
                break;
            case 4:
                // Expects the map that ShardNotifyInviterRunnable posts as message 4; a null obj
                // would throw at the get call.
                final Map result2 = (Map) msg.obj;
                final String status = (String) result2.get("status");
                // A missing status is treated as a failure.
                if ("success".equals(status)) {
                    Toast.makeText(activity, R.string.add_new_buddy_suc, Toast.LENGTH_SHORT).show();
                } else {
                    // Any status other than "success", or no status at all, shows the server's
                    // "errmsg" text.
                    Toast.makeText(activity, (CharSequence) result2.get("errmsg"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
