/*
 * Dialog button handler that opens the user info edit screen with a fixed custom action string and
 * a slide transition.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoEditActivity;

class EditPwdEmailClickListener implements DialogInterface.OnClickListener {
    final BedFriendUserInfoMainVersion9Fragment fragment; // 内部类需要访问外部类实例

    EditPwdEmailClickListener(BedFriendUserInfoMainVersion9Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(fragment.getActivity(), BedFriendUserInfoEditActivity.class);
        intent.setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL");
        fragment.startActivity(intent); // 跳转到“编辑资料”界面
        // overridePendingTransition has to come right after startActivity so the animation applies
        // to this launch.
        fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out); // 实现跳转动画
    }
}
