/*
 * Fetches the avatar of the activity's buddy over HTTP, decodes it into a Bitmap and posts it to
 * the activity's handler as message 0, so the image reaches the handler's thread. Nothing is
 * posted when the avatar string is empty or when any step throws.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 去服務器載入好友頭像，需要放在一個新建的綫程中，否則無法訪問網絡
 */
class BuddyLoadThread implements Runnable {

    final BedFriendInviteFriendDetailsActivity activity;

    BuddyLoadThread(final BedFriendInviteFriendDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (!activity.buddy.avatar.toString().equals("")) {
                final URL imgUrl = new URL(activity.buddy.avatar);
                final HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                // 設置連接超時為0
                conn.setConnectTimeout(0);
                conn.setDoInput(true);
                conn.connect();
                // 獲得圖片的數據流
                final InputStream is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, and that null is still
                // posted.
                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // what is 0 and obj is the bitmap; sendToTarget queues the message on the
                // handler's looper.
                final Message msg = activity.handler.obtainMessage(0, bitmap);
                msg.sendToTarget();
            }
        } catch (Exception e) {
        }
    }

}
