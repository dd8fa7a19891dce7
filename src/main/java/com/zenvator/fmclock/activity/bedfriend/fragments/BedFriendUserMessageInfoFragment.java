/*
 * Shows the signed-in account's settings screen and lets the user edit the nickname, password and
 * email, bind Weibo, QQ or WeChat, log out, or switch to another account. onCreateView wires the
 * buttons and calls updateViews, which reloads the stored user-info map and sets every label plus
 * the emailUnset flag. onClick reads that map and flag to choose which edit activity or OAuth flow
 * to start. A finished OAuth login starts an AccountRequestTask whose answer returns through
 * onResult, and edit screens report back through onActivityResult; both paths call updateViews
 * again. LogoutTask unbinds on the server and then wipes the local account state.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginTraditionActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.PushNoticeProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.util.Map;

/**
 * 用户账号设置信息管理
 */
public class BedFriendUserMessageInfoFragment extends Fragment implements
        View.OnClickListener, AccountRequestTask.ResultCallback {

    /**
     * Static, so every instance of this fragment shares one service; all three OAuth flows in
     * onClick go through it.
     */
    private static final UMSocialService socialService = UMServiceFactory
            .getUMSocialService("com.umeng.login");
    /**
     * Snapshot replaced on each updateViews call; onClick and ThirdPartyAuthListener read keys
     * from it, so it is null until onCreateView has run.
     */
    private Map<String, String> userInfo;

    private Button nickButton, pwdButton, emailButton, wechatButton,
            weiboButton, qqButton, logoutButton, anotherAccountButton;
    /**
     * Set by updateViews to true when USERNAME is null or empty; onClick uses it to send a
     * password tap to the combined email/password screen (request 30) instead of the password-only
     * screen (request 20), and to ignore email taps once an email exists.
     */
    private boolean emailUnset = false;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_bed_friend_info_userinfo,
                container, false);

        emailButton = (Button) rootView.findViewById(R.id.user_info_email);
        nickButton = (Button) rootView.findViewById(R.id.user_info_nick);
        pwdButton = (Button) rootView.findViewById(R.id.user_info_pwd);
        wechatButton = (Button) rootView.findViewById(R.id.user_info_wechat);
        qqButton = (Button) rootView.findViewById(R.id.user_info_qq);
        weiboButton = (Button) rootView.findViewById(R.id.user_info_weibo);
        anotherAccountButton = (Button) rootView.findViewById(R.id.user_info_login_use_another_accout);

        emailButton.setOnClickListener(this);
        nickButton.setOnClickListener(this);
        pwdButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        anotherAccountButton.setOnClickListener(this);

        logoutButton = (Button) rootView
                .findViewById(R.id.user_info_logout_btn);
        logoutButton.setOnClickListener(this);

        // Must follow the findViewById calls, because it writes text into these buttons.
        updateViews();

        return rootView;
    }

    public void updateViews() {

        // Reloaded on every call so that labels show whatever an edit screen or binding request
        // has just saved.
        userInfo = UserInfoUtil.loadUserInfo(getActivity());

        if (userInfo.get("NICKNAME") != null) {
            nickButton.setText(userInfo.get("NICKNAME"));
        }
        // The password counts as set only when SETPWD is exactly "Y"; a missing value or any other
        // value shows the prompt to set one.
        if (userInfo.get("SETPWD") != null
                && userInfo.get("SETPWD").equals("Y")) {
            pwdButton.setText(getString(R.string.click_here_to_modify));
        } else {
            pwdButton.setText(getString(R.string.click_2_set_email_n_pwd));
        }
        // USERNAME holds the email; an empty string is treated the same as a missing one.
        if (userInfo.get("USERNAME") != null
                && !userInfo.get("USERNAME").equals("")) {
            emailButton.setText(userInfo.get("USERNAME"));
            Drawable leftDraw = getResources().getDrawable(
                    R.drawable.arrow_r_gray);
            leftDraw.setBounds(0, 0, leftDraw.getMinimumWidth(),
                    leftDraw.getMinimumHeight());
            // A bound email cannot be changed, so the arrow is removed to match onClick, which
            // ignores taps on it.
            emailButton.setCompoundDrawables(null, null, null, null);
            emailUnset = false;
        } else {
            emailUnset = true;
            emailButton.setText(getString(R.string.click_2_set_email_n_pwd));
            Drawable leftDraw = getResources().getDrawable(
                    R.drawable.arrow_r_gray);
            leftDraw.setBounds(0, 0, leftDraw.getMinimumWidth(),
                    leftDraw.getMinimumHeight());
            // setCompoundDrawables does not size the drawable, hence setBounds above; the third
            // slot puts the arrow on the right edge to show the row is tappable.
            emailButton.setCompoundDrawables(null, null, leftDraw, null);
        }
        // A platform counts as bound whenever its key is present, whatever its value.
        if (userInfo.get("PLATFORM_SINA") != null) {
            weiboButton.setText(getText(R.string.fmid_third_party_have_bound));
        } else {
            weiboButton.setText(getText(R.string.fmid_third_party_not_bound));
        }
        if (userInfo.get("PLATFORM_QQ") != null) {
            qqButton.setText(getText(R.string.fmid_third_party_have_bound));
        } else {
            qqButton.setText(getText(R.string.fmid_third_party_not_bound));
        }
        if (userInfo.get("PLATFORM_WEIXIN") != null) {
            wechatButton.setText(getText(R.string.fmid_third_party_have_bound));
        } else {
            wechatButton.setText(getText(R.string.fmid_third_party_not_bound));
        }
        // Grey only when no platform is bound and both USERNAME and SETPWD are null, which is the
        // same test the logout click uses to refuse. For example, USERNAME "" with no platforms is
        // not null, so the button still gets the active background.
        if ((userInfo.get("PLATFORM_QQ") == null)
                & (userInfo.get("PLATFORM_SINA") == null)
                & (userInfo.get("PLATFORM_WEIXIN") == null)) {
            if (userInfo.get("USERNAME") == null
                    && userInfo.get("SETPWD") == null) {
                logoutButton.setBackgroundResource(R.drawable.oval_bg_light_grey);
            } else {
                logoutButton.setBackgroundResource(R.drawable.oval_bg_on_record_next);
            }
        } else {
            logoutButton
                    .setBackgroundResource(R.drawable.oval_bg_on_record_next);
        }

    }

    @Override
    public void onClick(View v) {

        // Every case first checks LeftNavigator.isMenuOpen, so taps made while the side menu is
        // open do nothing.
        switch (v.getId()) {
            case R.id.user_info_nick:
                if (!LeftNavigator.isMenuOpen) {
                    Intent editNickIntent = new Intent();
                    editNickIntent
                            .setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_NICK_ACTION");
                    // Request code 10; onActivityResult refreshes the labels only when the screen
                    // returns result code 1.
                    startActivityForResult(editNickIntent, 10);
                    // Must come right after starting the activity so the new screen slides in from
                    // the right.
                    getActivity().overridePendingTransition(R.anim.right_in,
                            R.anim.left_out);
                }
                break;

            case R.id.user_info_pwd:
                if (!LeftNavigator.isMenuOpen) {// 侧拉菜单不可见时
                    if (emailUnset) {// 邮箱未绑定时，设置密码是必须绑定邮箱，跳转至邮箱绑定界面
                        Intent editPwdAndEmailIntent = new Intent();
                        editPwdAndEmailIntent
                                .setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL");
                        startActivityForResult(editPwdAndEmailIntent, 30);
                        getActivity().overridePendingTransition(
                                R.anim.right_in, R.anim.left_out);
                    } else {// 邮箱已经绑定，仅跳转至修改密码界面
                        Intent editPwdIntent = new Intent();
                        editPwdIntent
                                .setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_ACTION");
                        startActivityForResult(editPwdIntent, 20);
                        getActivity().overridePendingTransition(
                                R.anim.right_in, R.anim.left_out);
                    }
                }
                break;
            case R.id.user_info_email:
                if (!LeftNavigator.isMenuOpen) {
                    if (emailUnset) {// 邮箱未绑定，跳转至邮箱绑定界面；已绑定时邮箱不可修改
                        Intent editEmailIntent = new Intent();
                        editEmailIntent
                                .setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL");
                        startActivityForResult(editEmailIntent, 30);
                        getActivity().overridePendingTransition(
                                R.anim.right_in, R.anim.left_out);
                    }
                }
                break;

            case R.id.user_info_wechat:
                if (!LeftNavigator.isMenuOpen) {
                    // Without WeChat available the toast is shown and break leaves the switch
                    // before any OAuth setup.
                    if (!ShareHelper.isWeixinAvailable(getActivity())) {
                        Toast.makeText(getActivity(),
                                R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();

                        break;
                    }
                    // Only an unbound platform starts OAuth; tapping an already bound platform
                    // does nothing here.
                    if (userInfo.get("PLATFORM_WEIXIN") == null) {
                        try {

                            // The handler is registered with the SDK on each tap, before
                            // doOauthVerify. Any exception during setup or start is only printed,
                            // and the tap ends with no message to the user.
                            UMWXHandler wxHandler = new UMWXHandler(
                                    getActivity(),
                                    "YOUR_WECHAT_APP_ID",
                                    "YOUR_WECHAT_APP_SECRET");
                            wxHandler.addToSocialSDK();
                            socialService.doOauthVerify(getActivity(),
                                    SHARE_MEDIA.WEIXIN,
                                    new ThirdPartyAuthListener());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case R.id.user_info_qq:
                if (!LeftNavigator.isMenuOpen) {
                    if (userInfo.get("PLATFORM_QQ") == null) {
                        try {

                            // Same pattern as WeChat: register the QQ handler, then start OAuth
                            // with a fresh listener.
                            UMQQSsoHandler qqWbHandler = new UMQQSsoHandler(
                                    getActivity(), "YOUR_QQ_APP_ID",
                                    "YOUR_QQ_APP_KEY");
                            qqWbHandler.addToSocialSDK();
                            socialService.doOauthVerify(getActivity(),
                                    SHARE_MEDIA.QQ, new ThirdPartyAuthListener());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;

            case R.id.user_info_weibo:
                if (!LeftNavigator.isMenuOpen) {
                    if (userInfo.get("PLATFORM_SINA") == null) {
                        // Weibo registers no handler here and goes straight to doOauthVerify.
                        socialService.doOauthVerify(getActivity(),
                                SHARE_MEDIA.SINA, new ThirdPartyAuthListener());
                    }
                }
                break;

            case R.id.user_info_logout_btn:
                if (!LeftNavigator.isMenuOpen) {
                    // Logout is allowed when any platform is bound, or when USERNAME or SETPWD is
                    // non-null. Both allowed paths build the same confirmation dialog, with the
                    // confirm and cancel listeners each given this fragment.
                    if ((userInfo.get("PLATFORM_QQ") == null)
                            & (userInfo.get("PLATFORM_SINA") == null)
                            & (userInfo.get("PLATFORM_WEIXIN") == null)) {
                        if (userInfo.get("USERNAME") == null
                                && userInfo.get("SETPWD") == null) {
                            Toast.makeText(getActivity(),
                                    R.string.logout_condition, Toast.LENGTH_LONG).show();
                        } else {// 达到登出条件，显示确认对话框

                            // The confirmation dialog appears only while AppConfig.networkAvailable is
                            // true. Otherwise the network-failure message is shown and nothing
                            // else happens.
                            if (AppConfig.networkAvailable) {
                                AlertDialog.Builder normalDialog = new AlertDialog.Builder(
                                        getActivity());
                                normalDialog
                                        .setTitle(getString(R.string.system_alert_title));
                                normalDialog
                                        .setMessage(getString(R.string.sure_to_logout));
                                normalDialog
                                        .setPositiveButton(
                                                getString(R.string.btn_confirm),
                                                new ExecuteMessageInfoClickListener(
                                                        this));
                                normalDialog
                                        .setNegativeButton(
                                                getString(R.string.btn_cancel),
                                                new CancelMessageInfoClickListener(
                                                        this));
                                // 显示
                                normalDialog.show();
                            } else {

                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        R.string.net_conn_fail,
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else {
                        if (AppConfig.networkAvailable) {
                            AlertDialog.Builder normalDialog = new AlertDialog.Builder(
                                    getActivity());
                            normalDialog
                                    .setTitle(getString(R.string.system_alert_title));
                            normalDialog
                                    .setMessage(getString(R.string.sure_to_logout));
                            normalDialog.setPositiveButton(
                                    getString(R.string.btn_confirm),
                                    new ExecuteMessageInfoClickListener(this));
                            normalDialog.setNegativeButton(
                                    getString(R.string.btn_cancel),
                                    new CancelMessageInfoClickListener(this));
                            // 显示
                            normalDialog.show();
                        } else {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    R.string.net_conn_fail,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                }
                break;
            case R.id.user_info_login_use_another_accout:
                if (!LeftNavigator.isMenuOpen) {
                    // The extra tells the login screen to act as an account switcher. The reversed
                    // slide animation is applied, and the host activity is finished so back does
                    // not return to it.
                    Intent intent = new Intent(getActivity(), BedFriendLoginTraditionActivity.class);
                    intent.putExtra(BedFriendLoginTraditionActivity.useAccountSwitcherExtra, true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * params[0] holds the request type and params[1] the response map; type 4 matches the
     * execute(4, ...) in ThirdPartyAuthListener, and any other type is ignored.
     */
    @Override
    public void onResult(Object[] params) {
        int type = (Integer) params[0];
        switch (type) {
            case 4:
                Map<String, String> thirdParty = (Map<String, String>) params[1];
                // Success requires "status" to equal exactly "success"; anything else shows the
                // server's "errmsg" text.
                boolean flag = thirdParty.get("status") != null
                        && thirdParty.get("status").equals("success");
                if (flag) {
                    UserInfoUtil util = new UserInfoUtil();
                    util.loadUserInfo(getActivity());
                    // updateViews reloads the user info itself, so the labels switch to bound.
                    updateViews();

                } else {
                    Toast.makeText(getActivity(), thirdParty.get("errmsg"),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three edit screens follow the same rule: only result code 1 refreshes the labels.
        // For example, RESULT_OK (-1) or RESULT_CANCELED (0) leaves them unchanged.
        switch (requestCode) {
            case 10:
                if (resultCode == 1) {
                    updateViews();
                }
                break;
            case 20:
                if (resultCode == 1) {
                    updateViews();
                }
                break;
            case 30:
                if (resultCode == 1) {
                    updateViews();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only onComplete acts; errors, cancels and starts are ignored, so the button labels stay as
     * they were.
     */
    private class ThirdPartyAuthListener implements SocializeListeners.UMAuthListener {
        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            // The platform's "uid" is what gets sent to the server as the binding token.
            String token = value.getString("uid");
            // A missing or empty uid ends the flow without a request or a message.
            if (token == null || TextUtils.isEmpty(token)) {
            } else {
                // SINA maps to sinaPlatform, QQ to qqPlatform, and every other platform, WEIXIN
                // included, falls to weixinPlatform.
                int type = platform == SHARE_MEDIA.SINA ? AccountRequestTask.sinaPlatform
                        : (platform == SHARE_MEDIA.QQ ? AccountRequestTask.qqPlatform
                                : AccountRequestTask.weixinPlatform);
                // The arguments are, in order, operation 4, the context, the USERID from the
                // current snapshot, the uid token and the platform type; the outer fragment is the
                // callback, so the reply arrives in onResult.
                new AccountRequestTask(BedFriendUserMessageInfoFragment.this,
                        getActivity()).execute(4, getActivity(),
                        userInfo.get("USERID"), token, type);

            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    }

    /**
     * 登出请求
     */
    class LogoutTask extends AsyncTask {
        private Context context;
        private AlertDialog loadingDialog;

        /**
         * The loading dialog is built up front so onPreExecute only has to show it; building an
         * AlertDialog needs an activity context.
         */
        public LogoutTask(Context context) {
            this.context = context;

            View loadingView = LayoutInflater.from(context).inflate(
                    R.layout.loading_view, null);
            ((TextView) loadingView.findViewById(R.id.loadview_textview))
                    .setText("正在提交到服务器...");
            loadingDialog = new AlertDialog.Builder(context).setView(
                    loadingView).create();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Passes the execute arguments on to requestServer, which sends only the first one to
            // unbindUnion.
            return requestServer((String[]) params);
        }

        protected String requestServer(String... params) {
            return new AccountService(context).unbindUnion(params[0]);

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog covers the whole server
            // call.
            loadingDialog.show();

        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread with doInBackground's string, which makes the view and
            // activity calls below possible.
            handleLogoutResult((String) o);
        }

        /**
         * The local logout always runs fully; the server string only decides whether a toast
         * appears. The order is: dismiss, message, refresh the controller, cancel notices, clear
         * settings and files, stop push, restart MainActivity.
         */
        protected void handleLogoutResult(String result) {
            loadingDialog.dismiss();
            if (result != null && !result.equals("")) {
                // Shown only when the server returned non-empty text.
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        result,
                        Toast.LENGTH_SHORT).show();
            }
            ((BedFriendUserInfoActivity6) getActivity()).voiceMessageController
                    .updateUserInfo();
            // Any failure while cancelling ring and common notices is swallowed so the rest of the
            // logout still runs.
            try {
                NoticeMessageProcessor processor = (NoticeMessageProcessor) ProviderFactory
                        .getProvider(ProviderFactory.TYPE_DEFAULT);
                String[] noticeMessageTypes = new String[]{
                        ProviderFactory.TYPE_RING, ProviderFactory.TYPE_COMMON};
                processor.cancelNotices(getActivity(), noticeMessageTypes);
            } catch (Exception e) {
            }

            // Clears the in-memory account fields held in AppConfig, in addition to the stored
            // ones below.
            AppConfig.currentUrl = "";
            AppConfig.userName = "";
            // Mode 0 is MODE_PRIVATE; only USERNAME and USERID are dropped from the app config
            // file.
            SharedPreferences sPreferences1 = context
                    .getSharedPreferences(AppConfig.configFileName, 0);
            SharedPreferences.Editor editor = sPreferences1.edit();
            editor.remove("USERNAME");
            editor.remove("USERID");
            editor.commit();
            SharedPreferences sPreferences = context
                    .getSharedPreferences(
                            AccountRequestTask.userInfoFileName, 0);
            // Removes every key that updateViews checks, so a later load shows the logged-out
            // state with no bindings.
            SharedPreferences.Editor infoEditor = sPreferences.edit();
            infoEditor.remove("AVATAR");
            infoEditor.remove("USERID");
            infoEditor.remove("USERNAME");
            infoEditor.remove("NICKNAME");
            infoEditor.remove("PLATFORM_QQ");
            infoEditor.remove("PLATFORM_SINA");
            infoEditor.remove("SETPWD");
            infoEditor.remove("PLATFORM_WEIXIN");
            infoEditor.commit();

            // Deletes every cached avatar file in the private directory; the directory itself
            // stays.
            File dir = getActivity().getDir("bf_user_logo_avatar",
                    Context.MODE_PRIVATE);
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }

            SharedPreferences custom_play_sPreferences = context
                    .getSharedPreferences("custom_play_content",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_custom_play = custom_play_sPreferences
                    .edit();
            // Turns the custom play content flag off for the next session.
            editor_custom_play.putBoolean("custom_play_content", false);
            editor_custom_play.commit();
            // 登出后重置首次登录标记
            SharedPreferences pointerPreferences = getActivity()
                    .getSharedPreferences("first_login_bf_system",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor pointerEditor = pointerPreferences.edit();
            pointerEditor.putBoolean("first_login_bf_system", true);
            pointerEditor.commit();

            PushNoticeProcessor noticeProcessor = (PushNoticeProcessor) ProviderFactory
                    .getProvider(ProviderFactory.TYPE_SMALL);
            // Push delivery is stopped before the app restarts without an account.
            noticeProcessor.stopPush(getActivity(), true);

            // MainActivity is started with fromLaunch true and limited to this package, and the
            // current activity is finished so back cannot return to the account screens.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("fromLaunch", true);
            intent.setPackage("com.zenvator.fmclock");
            startActivity(intent);
            getActivity().finish();
        }

    }
}
