/*
 * Downloads the buddy's avatar over HTTP on whatever thread runs it, decodes it into a Bitmap, and
 * posts it to the activity's handler as a what-0 message with the bitmap as obj.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器加载头像
 * 
 *
 */
class AvatarLoadRunnable implements Runnable {

	final BedFriendInviteFriendDetailsActivity activity;
	
	AvatarLoadRunnable(BedFriendInviteFriendDetailsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// An empty avatar string skips the download and posts nothing. A null avatar throws
			// here and ends in the catch, which also posts nothing.
			if (!activity.buddy.avatar.toString().equals("")) {
				URL url = new URL(activity.buddy.avatar);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(0);

				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();// 获得图片的数据流
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				activity.handler.obtainMessage(0, bm).sendToTarget();
			}
		} catch (Exception e) {
			return;
		}
	}
}
