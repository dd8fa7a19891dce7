/*
 * Account screen with three actions, change password, delete account and log out, whose taps go to
 * UserManageItemClickListener; the header back button uses UserManageClickListener.
 * showLogoutDialog asks for confirmation with UserManageConfirmListener and
 * UserManageDismissListener on its buttons. LogoutTask calls AccountService.unbindUnion in the
 * background and then clears the stored account data on the UI thread. Every exit goes through
 * exitApp, which sets the global AppConfig.isDownloading flag before finishing.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserManageActivity extends Activity {

	private View backButton;
	private ListView listView;

	/**
	 * The order here fixes the list positions, 0 to 2, that the item click listener receives.
	 */
	private String[] itemLabels = new String[] { "修改密码", "删除账户", "退出登录" };
	private AdapterView.OnItemClickListener itemClickListener = new UserManageItemClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		setContentView(R.layout.user_manage);
		backButton = findViewById(R.id.settings_back);
		listView = (ListView) findViewById(R.id.user_manage_list);
		listView.setOnItemClickListener(itemClickListener);
		// simple_list_item is inflated for each row, and each label is placed in its item_text
		// view.
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_list_item, R.id.item_text, itemLabels));

		backButton.setOnClickListener(new UserManageClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back first runs exitApp, which sets the flag and finishes, and then still passes the key
		// on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	/**
	 * Setting isDownloading before finish makes the login and register screens, which test it in
	 * onStart, finish themselves when they are next started.
	 */
	final void exitApp() {
		AppConfig.isDownloading = true;
		finish();
	}

	final void showLogoutDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.system_alert_title)
				.setMessage(R.string.user_logout_message)
				.setPositiveButton(R.string.btn_confirm,
						new UserManageConfirmListener(this))
				.setNegativeButton(R.string.btn_cancel,
						new UserManageDismissListener(this)).create().show();
	}

	/**
	 * Not static, so onLogoutResult can call getDir, getSharedPreferences and exitApp on this
	 * activity.
	 */
	class LogoutTask extends AsyncTask<String, Void, String> {
		private Context context;
		private AlertDialog progressDialog;

		public LogoutTask(Context context) {
			this.context = context;
			LayoutInflater factory = LayoutInflater.from(context);
			final View textEntryView = factory.inflate(R.layout.loading_view,
					null);
			TextView loadview = (TextView) textEntryView
					.findViewById(R.id.loadview_textview);
			loadview.setText("正在提交到服务器...");
			progressDialog = new AlertDialog.Builder(context).setView(
					textEntryView).create();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestLogout(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onLogoutResult(result);
		}

		/**
		 * params[0] is the only argument, passed to unbindUnion; the returned string becomes the
		 * message shown afterwards.
		 */
		protected String requestLogout(String... params) {
			AccountService accountService = new AccountService(context);
			String msg = accountService.unbindUnion(params[0]);
			return msg;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Runs on the UI thread. The local cleanup below does not depend on msg: it runs whatever
		 * the server returned, including null.
		 */
		protected void onLogoutResult(String msg) {
			progressDialog.dismiss();
			if (msg != null && !msg.equals("")) {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
			// Clears the in-memory account fields first, then the USERNAME and USERID keys in the
			// main config file.
			AppConfig.userName = "";
			AppConfig.fmNumber = "";
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(AppConfig.configFileName,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("USERNAME");
			editor.remove("USERID");
			editor.commit();

			// The user-info store holds the profile; the avatar, id, username, nickname and the QQ
			// and Sina platform entries are all removed.
			SharedPreferences userSp = context.getSharedPreferences(
					AccountRequestTask.userInfoFileName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor userEditor = userSp.edit();
			userEditor.remove("AVATAR");
			userEditor.remove("USERID");
			userEditor.remove("USERNAME");
			userEditor.remove("NICKNAME");
			userEditor.remove("PLATFORM_QQ");
			userEditor.remove("PLATFORM_SINA");
			userEditor.commit();

			// Deletes every file in the private avatar directory.
			File fileDir = getDir("bf_user_logo_avatar", MODE_PRIVATE);
			File[] files = fileDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			
			// Resets the custom-play flag to false and sets the first-login flag back to true,
			// each committed on its own.
			SharedPreferences customPlaySp = context.getSharedPreferences("custom_play_content", MODE_PRIVATE);
			SharedPreferences.Editor customPlayEditor = customPlaySp.edit();
			customPlayEditor.putBoolean("custom_play_content", false);
			customPlayEditor.commit();
			
			SharedPreferences firstLogin = getSharedPreferences("first_login_bf_system", MODE_PRIVATE);
			SharedPreferences.Editor firstEditor = firstLogin.edit();
			firstEditor.putBoolean("first_login_bf_system", true);
			firstEditor.commit();
			// Runs last, after all the commits, and goes through exitApp so the global flag is set
			// as well.
			exitApp();
		}
	}
}
