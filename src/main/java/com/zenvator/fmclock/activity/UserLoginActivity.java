/*
 * Login screen. onCreate binds the username and password fields and four buttons to one onClick,
 * which routes by view id to close the screen, log in, recover a password or register.
 * attemptLogin checks the inputs in a fixed order, stops at the first failure with a toast, and
 * only then runs LoginTask. LoginTask shows a progress dialog, calls AccountService.login in the
 * background, and on success refreshes MemberTypeCache and opens UserManageActivity.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UsernameValidator;
import com.umeng.analytics.MobclickAgent;

public class UserLoginActivity extends Activity implements OnClickListener {

	private View backButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private View loginButton;
	private View registerButton;
	private View forgetPwdButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		setContentView(R.layout.user_login);
		usernameEdit = (EditText) findViewById(R.id.register_username);
		passwordEdit = (EditText) findViewById(R.id.register_user_password);
		backButton = findViewById(R.id.settings_back);
		loginButton = findViewById(R.id.btn_login);
		registerButton = findViewById(R.id.btn_reg);
		forgetPwdButton = findViewById(R.id.btn_forget_pwd);

		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// Checked before super.onStart. UserManageActivity.exitApp sets this global flag, and
		// after that this screen closes itself as soon as it is started again.
		if (AppConfig.isDownloading) {
			finish();
		}
		super.onStart();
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
	public void finish() {
		// Overridden so that every close going through finish(), including the header back button,
		// plays the reverse slide of the one used in onCreate.
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back:
			finish();
			break;
		case R.id.btn_login:
			attemptLogin();
			break;
		case R.id.btn_forget_pwd:
			Intent intentForget = new Intent(this, ForgetPwdActivity.class);
			startActivity(intentForget);
			break;
		case R.id.btn_reg:
			Intent intentReg = new Intent(this, UserRegisterActivity.class);
			startActivity(intentReg);
			break;
		}
	}

	public void attemptLogin() {
		// Neither value is trimmed, so spaces typed around them are validated and sent exactly as
		// entered.
		String username = usernameEdit.getEditableText().toString();
		String password = passwordEdit.getEditableText().toString();
		// Checks run in this order: empty username, username format, empty password, then network.
		// Only the first one that fails shows its toast.
		if (username == null || username.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_username_is_null, Toast.LENGTH_SHORT).show();
		} else {
			if (!UsernameValidator.isValid(username)) {
				Toast.makeText(getApplicationContext(),
						R.string.error_username_format, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (password == null || password.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.error_password_is_null, Toast.LENGTH_SHORT)
							.show();
				} else {
					// The request is sent only when AppConfig.networkAvailable is true; otherwise the
					// connection-failure toast shows.
					if (AppConfig.networkAvailable) {
						// The username goes in as params[0] and the password as params[1], the
						// positions requestLogin reads.
						new LoginTask(this).execute(username, password);
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.net_conn_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/**
	 * Inner, non-static task, so its result handler can toast and start activities through the
	 * enclosing UserLoginActivity.
	 */
	private class LoginTask extends AsyncTask<String, Void, Bundle> {
		private Context context;
		private AlertDialog progressDialog;

		/**
		 * Builds the loading dialog when the task is created; onPreExecute shows it and
		 * onLoginResult dismisses it. An AsyncTask runs only once, so each login attempt gets its
		 * own task and dialog.
		 */
		public LoginTask(Context context) {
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
		protected Bundle doInBackground(String... params) {
			return requestLogin(params);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			onLoginResult(result);
		}

		protected Bundle requestLogin(String... params) {
			AccountService accountService = new AccountService(context);
			Bundle result = accountService.login(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Runs on the UI thread after the background call. Reads the SUCCRESS flag and the MESSAGE
		 * text from the Bundle; getBoolean yields false when the flag is absent.
		 */
		protected void onLoginResult(Bundle result) {
			progressDialog.dismiss();
			boolean success = result.getBoolean("SUCCRESS");
			final String msg = result.getString("MESSAGE");
			// On success the member-type cache is refreshed before UserManageActivity opens on
			// top; this login screen stays underneath it.
			if (success) {
				MemberTypeCache.refreshTypes();
				
				Intent UserManageIntent = new Intent(UserLoginActivity.this,
						UserManageActivity.class);
				UserLoginActivity.this.startActivity(UserManageIntent);
			}
			// The server message is toasted for success and failure alike, but only when it is
			// non-empty.
			if (msg != null && !msg.equals("")) {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
