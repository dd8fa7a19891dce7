/*
 * Lets the signed-in user change the password of the account shown: the name is filled from
 * AppConfig.userName, and the user types the old password and the new one twice. submit validates
 * these before a ChangePasswordTask sends them. The task shows a progress dialog on the UI thread,
 * calls AccountService.changePassword in the background, then dismisses the dialog and toasts any
 * returned text. Entry and exit use paired slide animations, and the screen closes at start while
 * AppConfig.isDownloading is set.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UsernameValidator;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen for changing the password of the account shown. The name comes from AppConfig.userName and
 * is not typed by the user.
 */
public class EditPwdActivity extends Activity implements View.OnClickListener {

	private TextView usernameText;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText repeatPasswordInput;

	private View backButton;
	private View editButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set right after super.onCreate so the entrance slides in from the right; the overridden
		// finish plays the mirror pair.
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		setContentView(R.layout.edit_password);
		usernameText = (TextView) findViewById(R.id.register_username);
		oldPasswordInput = (EditText) findViewById(R.id.old_password);
		newPasswordInput = (EditText) findViewById(R.id.register_user_password);
		repeatPasswordInput = (EditText) findViewById(R.id.register_repeat_password);
		usernameText.setText(AppConfig.userName);

		backButton = findViewById(R.id.settings_back);
		editButton = findViewById(R.id.btn_edit_pwd);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);

	}

	@Override
	protected void onStart() {

		// finish runs before super.onStart, so the screen completes onStart and then closes.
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

		case R.id.btn_edit_pwd:
			submit();
			break;

		}
	}

	/**
	 * Checks run in order and return at the first failure, so one tap shows at most one toast:
	 * empty name, name format, each empty password field, then the new/repeat match; only after
	 * all pass is the network flag consulted.
	 */
	private void submit() {
		// Read from the TextView, so the name checks test the AppConfig.userName shown, not typed
		// input.
		String username = usernameText.getText().toString();
		String oldPassword = oldPasswordInput.getEditableText().toString();
		String newPassword = newPasswordInput.getEditableText().toString();
		String repeatPassword = repeatPasswordInput.getEditableText()
				.toString();

		if (username == null || username.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_username_is_null, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!UsernameValidator.isValid(username)) {
			Toast.makeText(getApplicationContext(),
					R.string.error_username_format, Toast.LENGTH_SHORT).show();
			return;
		}

		if (oldPassword == null || oldPassword.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_old_password_is_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (newPassword == null || newPassword.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_new_password_is_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (repeatPassword == null || repeatPassword.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_repeat_password_is_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Runs only after all three fields are non-empty, so an empty repeat gets its own message
		// rather than a mismatch; for example new "abc1" with repeat "abc2" stops here and no
		// request is sent. The old password is not compared with the new one.
		if (!newPassword.equals(repeatPassword)) {
			Toast.makeText(getApplicationContext(),
					R.string.error_password_not_match, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (AppConfig.networkAvailable) {
			// The order must stay username, old, new, because changePassword reads them by index
			// 0, 1 and 2. The request starts only when AppConfig.networkAvailable is set.
			new ChangePasswordTask(this).execute(new String[]{username, oldPassword,
					newPassword});
		} else {
			Toast.makeText(getApplicationContext(), R.string.net_conn_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	private class ChangePasswordTask extends AsyncTask {

		private AlertDialog progressDialog;
		private Context context;

		public ChangePasswordTask(Context context) {
			this.context = context;

			// The constructor runs on the UI thread from submit, so the dialog is ready before
			// onPreExecute shows it.
			View loadingView = LayoutInflater.from(context).inflate(
					R.layout.loading_view, null);
			TextView textview = (TextView) loadingView
					.findViewById(R.id.loadview_textview);
			textview.setText("正在提交到服务器...");

			progressDialog = new AlertDialog.Builder(context).setView(
					loadingView).create();

		}

		@Override
		protected Object doInBackground(Object... params) {

			// The cast works because execute received the String[] itself as its varargs array.
			return changePassword((String[]) params);
		}

		protected String changePassword(String... params) {

			return new AccountService(context).changePassword(params[0],
					params[1], params[2]);

		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		protected void showResult(String result) {
			progressDialog.dismiss();

			// A null or empty result shows no toast; the dialog is dismissed either way.
			if (result != null && !result.equals("")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
