/*
 * Runnable that reloads the saved user info and, when an AVATAR path exists, decodes it into the
 * avatar view and the blurred background and refreshes the voice message controller. While the
 * left menu is open it only sets flagPending. It touches views, so it must run on the UI thread.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.graphics.BitmapFactory;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.util.UserInfoUtil;

class BedFriendUserInfo6AvatarLoader implements Runnable {
	BedFriendUserInfoActivity6 activity;

	BedFriendUserInfo6AvatarLoader(BedFriendUserInfoActivity6 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.userInfo = UserInfoUtil.loadUserInfo(activity);
		if (activity.userInfo.get("AVATAR") != null) {
			if (!LeftNavigator.isMenuOpen) {
				activity.avatarView.setImageBitmap(BitmapFactory.decodeFile(activity.userInfo
						.get("AVATAR")));
				activity.setBlurredBackground(BitmapFactory.decodeFile(activity.userInfo
						.get("AVATAR")));
				activity.avatarView.invalidate();// 重绘一下，否则图标不更新
				activity.voiceMessageController.refreshUserInfo();

			} else {
				activity.flagPending = true;
			}
		}
	}
}
