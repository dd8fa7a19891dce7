/*
 * Shows the signed-in user's account page and sends each button tap to the host activity, the
 * login screen, a WeChat share or a logout confirmation. onActivityCreated finds the buttons and
 * keeps the logout button's layout text. onResume reloads the stored user map and uses it to
 * choose the logout button's label, background and whether the account-switch button shows.
 * onClick reads that same map to decide between opening login, warning that the account can't be
 * signed back into, and asking to confirm logout. LogoutTask asks the server to unbind, then wipes
 * local account data and restarts MainActivity.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginTraditionShardActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.PushNoticeProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.io.File;
import java.util.Map;

public class BedFriendUserInfoMainVersion9Fragment extends Fragment implements OnClickListener{

	public static String TAG = "BedFriendUserInfoMainVersion9Fragment";
	public View rootView;
	private Button myFriendButton;
	private Button myVoiceMessageButton;
	private Button logoutButton;
	/**
	 * Reloaded in every onResume and read again by onClick. A missing USERID key means no one is
	 * signed in.
	 */
	private Map<String,String> userInfo = null;
	private Button shareToFriendButton;
	private Button useAnotherAccountButton;
	/**
	 * The layout's original logout label, saved so a signed-in state can put it back after "please
	 * login" was shown.
	 */
	private CharSequence logoutText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.bed_friend_user_info_main_version9_layout, container, false);
		return rootView; 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views exist only after onCreateView has inflated rootView, so they are looked up
		// here rather than in the constructor.
		myFriendButton = (Button) rootView.findViewById(R.id.bed_friend_user_info_main_v9_my_friend);
		myFriendButton.setOnClickListener(this);
		logoutButton = (Button) rootView.findViewById(R.id.user_info_v9_logout_btn);
		logoutButton.setOnClickListener(this);
		// Read before onResume changes the text, so this captures the layout's own label.
		logoutText = logoutButton.getText();
		useAnotherAccountButton = (Button) rootView.findViewById(R.id.user_info_login_v9_use_another_accout);
		useAnotherAccountButton.setOnClickListener(this);
		myVoiceMessageButton = (Button) rootView.findViewById(R.id.bed_friend_user_info_main_v9_my_voice_message);
		myVoiceMessageButton.setOnClickListener(this);
		shareToFriendButton = (Button) rootView.findViewById(R.id.user_info_v9_share_to_friend);
		shareToFriendButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here, not once in onCreate, picks up a login or logout done in another screen
		// before returning.
		userInfo = UserInfoUtil.loadUserInfo(getActivity());
		//未登录的情况
		if(userInfo.get("USERID")==null){
			// Signed out: the same button becomes a login entry, and onClick sends it to
			// openLogin.
			logoutButton.setText(R.string.please_login);
			logoutButton.setClickable(true);
			useAnotherAccountButton.setVisibility(View.INVISIBLE);
		}else {
			//已登录
			logoutButton.setText(logoutText);
			useAnotherAccountButton.setVisibility(View.VISIBLE);
			boolean noPlatformBound = userInfo.get("PLATFORM_QQ") == null & 
					userInfo.get("PLATFORM_SINA") == null & 
					userInfo.get("PLATFORM_WEIXIN") == null;
			// Non-short-circuit & evaluates every lookup, with the same result as &&. noPlatformBound is
			// true only when none of QQ, Sina or WeChat is bound; with no USERNAME or SETPWD
			// either, the account has no other way to sign back in.
			if( noPlatformBound
					& userInfo.get("USERNAME")==null
					& userInfo.get("SETPWD")==null){
				//QQ、新浪微博和微信都没有绑定，也未设置用户名和密码
				logoutButton.setBackgroundResource(R.drawable.oval_bg_light_grey);
			}else {
				//至少有一个绑定在
				logoutButton.setBackgroundResource(R.drawable.oval_bg_on_record_next);
				// Only this branch and the signed-out branch call setClickable(true). The grey
				// branch leaves the flag unchanged.
				logoutButton.setClickable(true);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// Each branch casts the host to BedFriendUserInfoActivity6, so this fragment only works
		// inside that activity.
		if(view.getId() == myFriendButton.getId()){
			((BedFriendUserInfoActivity6)getActivity()).openBuddyList();
		}else if(view.getId() == myVoiceMessageButton.getId()){
			((BedFriendUserInfoActivity6)getActivity()).openVoiceMessageList();
		}else if(view.getId() == shareToFriendButton.getId()){
			// The share text passed here is not used by showShareDialog, which supplies its own
			// fixed texts.
			showShareDialog(ServerUrls.appStoreUrl, "我们将闹钟与语音天气预报、日期提示、音乐、脱口秀等内容的结合，给你完美起床体验。");
		}else if(view.getId() == logoutButton.getId()){
			// Taps that reach the button while the side menu is open are ignored.
			if(!LeftNavigator.isMenuOpen){
				if(userInfo.get("USERID")==null){
					//直接跳到登录界面
					((BedFriendUserInfoActivity6)getActivity()).openLogin();
				}else {
					//已登录
					boolean noPlatformBound = userInfo.get("PLATFORM_QQ") == null & 
							userInfo.get("PLATFORM_SINA") == null & 
							userInfo.get("PLATFORM_WEIXIN") == null;
					// Same test as in onResume: when every sign-in route is null, logging out
					// would leave no way back. The dialog then offers the settings page instead of
					// logging out.
					if( noPlatformBound
							& userInfo.get("USERNAME")==null
							& userInfo.get("SETPWD")==null){ 
						//QQ和微信、新浪微博都没有绑定
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.system_alert_title));
						builder.setMessage(getString(R.string.logout_condition));
						builder.setPositiveButton(R.string.go_to_setting_page, new EditPwdEmailClickListener(this));
						builder.setNegativeButton(R.string.btn_cancel, new DismissUserInfoClickListener(this));
						builder.show();
					}else {
						//至少有一个绑定
						if(AppConfig.networkAvailable){
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(getString(R.string.system_alert_title));
							builder.setMessage(getString(R.string.sure_to_logout));
							builder.setPositiveButton(getString(R.string.btn_confirm), new ExecuteUserInfoClickListener(this));
							builder.setNegativeButton(getString(R.string.btn_cancel), new CancelUserInfoClickListener(this));
							builder.show();
						}else {
							Toast.makeText(getActivity().getApplicationContext(), R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}else if(view.getId() == useAnotherAccountButton.getId()){
			//弹回登录页面
			if(!LeftNavigator.isMenuOpen){
				Intent intent = new Intent(getActivity(), BedFriendLoginTraditionShardActivity.class);
				// The flag value and the switcher extra are read by the login activity, which
				// decides how to treat an account switch.
				intent.putExtra("flag", 3);
				intent.putExtra(BedFriendLoginTraditionShardActivity.loginUseAccountSwitcherKey, true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				// The current screen is finished, so Back from the login screen does not return
				// here.
				getActivity().finish();
			}
		}
	}
	
	private void showShareDialog(String url, String shareContent) {
		 // The url argument is forwarded as given, while the text arguments and the logo are
		 // fixed.
		 new ShareHelper().shareWeixinLink(getActivity(), url, "我们将闹钟与语音天气预报、日期提示、音乐、脱口秀等内容的结合，给你完美起床体验。"
       			, "我们将闹钟与语音天气预报、日期提示、音乐、脱口秀等内容的结合，给你完美起床体验。", "“精彩”每一天，从起床20分开始！", R.drawable.share_logo_fmclock);
	}
	
	/**
	 * Runs the server unbind off the UI thread, shows a loading dialog meanwhile, then clears
	 * every local trace of the account on the UI thread.
	 */
	class LogoutTask extends AsyncTask<String, Object, String>{

		private AlertDialog progressDialog;
		private Context context;

		public LogoutTask(Context context) {
			this.context = context;
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.loading_view,null);
			TextView tvLoadingString = ((TextView) view.findViewById(R.id.loadview_textview));
			tvLoadingString.setText("正在提交到服务器...");
			// Built in the constructor but shown only in onPreExecute, so the dialog appears the
			// moment the task starts.
			progressDialog = new AlertDialog.Builder(context).setView(view).create();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread. The returned string reaches onPostExecute unchanged.
			String result = requestLogout(params);
			return result;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			handleLogoutResult(result);
		}

		protected String requestLogout(String... params) {
			AccountService accountService = new AccountService(context);
			// Only params[0] is sent, so execute needs at least one argument or this throws
			// ArrayIndexOutOfBoundsException.
			return  accountService.unbindUnion(params[0]);
		}
		
		
		protected void handleLogoutResult( String json){
			progressDialog.dismiss();
			// The server's reply string is shown as-is. A null or empty reply skips the toast, and
			// local cleanup still follows.
			if(json!=null&&!json.equals("")){
				Toast.makeText(getActivity().getApplicationContext(), json, Toast.LENGTH_SHORT).show();
			}
			((BedFriendUserInfoActivity6)getActivity()).voiceMessageController.refreshUserInfo();
			// Any failure while cancelling notices is swallowed, so the cleanup steps below always
			// run.
			try{
				NoticeMessageProcessor processor = (NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT);
				processor.cancelNotices(getActivity(), new String[]{ProviderFactory.TYPE_RING, ProviderFactory.TYPE_COMMON});
			}catch(Exception e){
				
			}
			//清除配置
			AppConfig.userName = "";
			AppConfig.fmNumber = "";

			// USERNAME and USERID are removed from the config file, and the same keys go from the
			// user-info file below.
			SharedPreferences.Editor configEditor = context.getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE).edit();
			configEditor.remove("USERNAME");
			configEditor.remove("USERID");
			configEditor.commit();

			// These are the keys onResume and onClick test. After removal, a reload that reads
			// this file finds no USERID and shows the signed-out state.
			SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(AccountRequestTask.userInfoFileName, Context.MODE_PRIVATE).edit();
			userInfoEditor.remove("AVATAR");
			userInfoEditor.remove("USERID");
			userInfoEditor.remove("USERNAME");
			userInfoEditor.remove("NICKNAME");
			userInfoEditor.remove("PLATFORM_QQ");
			userInfoEditor.remove("PLATFORM_SINA");
			userInfoEditor.remove("SETPWD");
			userInfoEditor.remove("PLATFORM_WEIXIN");
			userInfoEditor.commit();

			File avatarFolder = getActivity().getDir("bf_user_logo_avatar", Context.MODE_PRIVATE);
			File[] avatarFiles = avatarFolder.listFiles();
			// Deletes every file in the avatar directory so the next account does not show the old
			// picture.
			for(int i=0; i<avatarFiles.length;i++){
				avatarFiles[i].delete();
			}

			SharedPreferences.Editor editor = context.getSharedPreferences("custom_play_content", Context.MODE_PRIVATE).edit();
			editor.putBoolean("custom_play_content", false);
			editor.commit();

			// Sets the first-login flag back to true, so the next sign-in is treated as a first
			// one.
			getActivity().getSharedPreferences("first_login_bf_system", Context.MODE_PRIVATE).edit().putBoolean("first_login_bf_system", true).commit();

			PushNoticeProcessor pushProcessor = (PushNoticeProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_SMALL);
			// Push delivery is stopped before the restart, so messages for the old account stop
			// arriving.
			pushProcessor.stopPush(getActivity(),true);

			Intent intent = new Intent(getActivity(),MainActivity.class);
			intent.putExtra("fromLaunch",true);
			// setPackage keeps the intent inside this app's package.
			intent.setPackage("com.zenvator.fmclock");
			startActivity(intent);
			// MainActivity is started with fromLaunch=true, and the host is finished so the user
			// can't navigate back to the logged-out account page.
			getActivity().finish();
		}
	}
}
