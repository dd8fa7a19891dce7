package com.zenvator.fmclock.activity.bedfriend;

import android.graphics.BitmapFactory;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.util.UserInfoUtil;

class BedFriendUserInfo6AvatarLoader implements Runnable {
	BedFriendUserInfoActivity6 a;

	BedFriendUserInfo6AvatarLoader(BedFriendUserInfoActivity6 a) {
		this.a = a;
	}

	@Override
	public void run() {
		a.userInfo = UserInfoUtil.loadUserInfo(a);
		// Without a stored avatar nothing changes. With the menu open, only flagPending is set.
		// Otherwise the file is decoded twice: once for the avatar and once for the blurred
		// background.
		if (a.userInfo.get("AVATAR") != null) {
			if (!LeftNavigator.isMenuOpen) {
				a.avatarView.setImageBitmap(BitmapFactory.decodeFile(a.userInfo
						.get("AVATAR")));
				a.setBlurredBackground(BitmapFactory.decodeFile(a.userInfo
						.get("AVATAR")));
				a.avatarView.invalidate();// 重绘一下，否则图标不更新
				a.voiceMessageController.refreshUserInfo();

			} else {
				a.flagPending = true;
			}
		}
	}
}
