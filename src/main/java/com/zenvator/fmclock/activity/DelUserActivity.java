/*
 * Lets the signed-in user delete the account shown on screen. onCreate fills the name from
 * AppConfig.userName and wires the back and delete buttons, and a tap on delete runs submit, which
 * validates the fields and starts a DeleteUserTask. The task shows a progress dialog on the UI
 * thread, calls AccountService.deleteUser on a background thread, then dismisses the dialog and
 * toasts the returned text. Entry and exit use paired slide animations.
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
 * Screen for deleting the account whose name is shown. The name comes from AppConfig.userName and
 * is not typed by the user.
 */
public class DelUserActivity extends Activity implements View.OnClickListener {

	private TextView usernameText;
	private EditText passwordInput;

	private View backButton;
	private View deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set right after super.onCreate so the entrance slides in from the right; the overridden
		// finish plays the mirror pair on the way out.
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		setContentView(R.layout.del_user);
		usernameText = (TextView) findViewById(R.id.register_username);
		passwordInput = (EditText) findViewById(R.id.user_password);
		usernameText.setText(AppConfig.userName);

		backButton = findViewById(R.id.settings_back);
		deleteButton = findViewById(R.id.btn_del_user);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {

		// finish is called before super.onStart, so the screen still completes onStart and then
		// closes while a download is running.
		if (AppConfig.isDownloading) {
			finish();
		}

		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session brackets the time
		// the screen is in front.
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

		case R.id.btn_del_user:
			submit();
			break;

		}
	}

	/**
	 * Checks run in order and stop at the first failure, so one tap shows at most one error. The
	 * request starts only when AppConfig.networkAvailable is set; otherwise the network-failure toast is
	 * shown.
	 */
	private void submit() {
		// Read back from the TextView, so the name checks below test AppConfig.userName as
		// displayed, not typed input.
		String username = usernameText.getText().toString();
		String password = passwordInput.getEditableText().toString();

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

		if (password == null || password.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_password_is_null, Toast.LENGTH_SHORT).show();
			return;
		}

		if (AppConfig.networkAvailable) {
			// execute(Object...) receives this String[] itself as its varargs array, so the cast
			// in doInBackground succeeds and deleteUser reads username at index 0 and password at
			// 1.
			new DeleteUserTask(this).execute(new String[]{username, password});
		} else {
			Toast.makeText(getApplicationContext(), R.string.net_conn_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	private class DeleteUserTask extends AsyncTask {

		private AlertDialog progressDialog;
		private Context context;

		public DeleteUserTask(Context context) {
			this.context = context;

			// Built in the constructor, which runs on the UI thread from submit, so the dialog
			// exists before onPreExecute shows it.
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

			return deleteUser((String[]) params);
		}

		protected String deleteUser(String... params) {

			return new AccountService(context).deleteUser(params[0], params[1]);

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
