/*
 * Runnable that reloads the user info and, when an AVATAR path is stored, decodes it into the
 * avatar view and refreshes mainArea. While the left menu is open it sets refreshOnResumePending
 * instead. If no AVATAR entry exists, it does nothing.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.graphics.BitmapFactory;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.util.UserInfoUtil;

class BedFriendUserInfoAvatarLoader implements Runnable {
	BedFriendUserInfoActivity a;

	BedFriendUserInfoAvatarLoader(BedFriendUserInfoActivity a) {
		this.a = a;
	}

	@Override
	public void run() {
		a.userInfo = UserInfoUtil.loadUserInfo(a);
		if (a.userInfo.get("AVATAR") != null) {
			if (!LeftNavigator.isMenuOpen) {
				a.avatarView.setImageBitmap(BitmapFactory.decodeFile(a.userInfo
						.get("AVATAR")));
				a.avatarView.invalidate();// 重绘一下，否则图标不更新
				a.mainArea.refresh(true);
			} else {
				a.refreshOnResumePending = true;
			}
		}
	}
}
