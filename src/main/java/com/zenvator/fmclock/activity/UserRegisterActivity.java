/*
 * Registration screen. onCreate binds the username, password and repeat-password fields and three
 * buttons to one onClick, which routes by view id to closing, the login screen or attemptRegister.
 * attemptRegister trims the inputs and checks them in a fixed order, toasting the first failure,
 * before RegisterTask sends them. RegisterTask shows a progress dialog and calls
 * AccountService.register off the UI thread. When the returned Bundle reports success it opens
 * UserManageActivity, and any non-empty server message is toasted either way.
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
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UsernameValidator;
import com.umeng.analytics.MobclickAgent;

public class UserRegisterActivity extends Activity implements OnClickListener {

	private View backButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText repeatPasswordEdit;
	private View registerButton;
	private View loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		setContentView(R.layout.user_register);
		usernameEdit = (EditText) findViewById(R.id.register_username);
		passwordEdit = (EditText) findViewById(R.id.register_user_password);
		repeatPasswordEdit = (EditText) findViewById(R.id.register_repeat_password);
		backButton = findViewById(R.id.settings_back);
		registerButton = findViewById(R.id.btn_register);
		loginButton = findViewById(R.id.btn_login);

		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// Checked before super.onStart, so once UserManageActivity.exitApp has set the flag, this
		// screen closes itself when it is started again.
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
		// Every finish() also plays the reverse of the slide used when the screen opened in
		// onCreate.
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
                // Opens UserLoginActivity on top without finishing this screen.
                Intent intentLogin = new Intent(this, UserLoginActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.btn_register:
                attemptRegister();
                break;
        }
    }
	private void attemptRegister() {
		// All three values are trimmed. Input made only of spaces therefore counts as empty, and
		// the length check ignores leading and trailing spaces.
		String username = usernameEdit.getEditableText().toString().trim();
		String pwd = passwordEdit.getEditableText().toString().trim();
		String repeatPwd = repeatPasswordEdit.getEditableText().toString()
				.trim();
		// The checks run in this order: empty username, username format, empty password, empty
		// repeat, mismatch, length below 6, then network. The first failure ends the attempt.
		if (username == null || username.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_username_is_null, Toast.LENGTH_SHORT).show();
		} else {
			if (!UsernameValidator.isValid(username)) {
				Toast.makeText(getApplicationContext(),
						R.string.error_username_format, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (pwd == null || pwd.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.error_password_is_null, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (repeatPwd == null || repeatPwd.equals("")) {
						Toast.makeText(getApplicationContext(),
								R.string.error_repeat_password_is_null,
								Toast.LENGTH_SHORT).show();
					} else {
						// Compared after trimming, so "abc123 " and "abc123" count as equal.
						if (!pwd.equals(repeatPwd)) {
							Toast.makeText(getApplicationContext(),
									R.string.error_password_not_match,
									Toast.LENGTH_SHORT).show();
						} else {
                            // Six characters minimum after trimming: "abcde" (5) is rejected and
                            // "abcdef" (6) passes.
                            if(pwd.length() < 6) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.error_password_length_must_large_than_6,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Sent only when AppConfig.networkAvailable is true; otherwise the
                                // connection-failure toast shows.
                                if (AppConfig.networkAvailable) {
                                    // Only the username and the first password are sent, as
                                    // params[0] and params[1]; the repeat value serves only the
                                    // match check.
                                    new RegisterTask(this).execute(username, pwd);
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.net_conn_fail, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }
					}
				}
			}
		}
	}

	/**
	 * Inner class, so onRegisterResult can use getApplicationContext of the enclosing activity for
	 * its toasts.
	 */
	private class RegisterTask extends AsyncTask<String, Void, Bundle> {
		private Context context;
		private AlertDialog progressDialog;

		/**
		 * Creates the loading dialog and its status text up front; onPreExecute shows it and
		 * onRegisterResult dismisses it.
		 */
		public RegisterTask(Context context) {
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
			return requestRegister(params);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			onRegisterResult(result);
		}

		/**
		 * Makes a blocking AccountService.register call on the background thread and returns its
		 * Bundle unchanged to onPostExecute.
		 */
		protected Bundle requestRegister(String... params) {
			AccountService accountService = new AccountService(context);
			Bundle result = accountService.register(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Runs on the UI thread. Success is read from the SUCCRESS key and is false when the key
		 * is missing; the MESSAGE text is shown whenever it is non-empty, success or not.
		 */
		protected void onRegisterResult(Bundle result) {
			progressDialog.dismiss();
			boolean success = result.getBoolean("SUCCRESS");
			String msg = result.getString("MESSAGE");
			if (success) {
				// Started from the context passed to the constructor, which is this activity, so
				// the register screen stays underneath.
				Intent UserManageIntent = new Intent(context,
						UserManageActivity.class);
				context.startActivity(UserManageIntent);
			}
			if (msg != null && !msg.equals("")) {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
