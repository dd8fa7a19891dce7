/*
 * Lets a user ask for a password-reset email. onClick checks that the typed address is non-empty
 * and well formed. If the network flag is set, it then starts SendResetMailTask. The task shows a
 * loading dialog, calls AccountService.findPassword on a worker thread, then toasts the reply and
 * closes the screen only on the success text. The back button and system back both finish the
 * activity with a slide animation.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UsernameValidator;

public class BedFriendForgetPwdActivity extends Activity implements
		View.OnClickListener {

	private EditText emailInput;
	private TextView submitButton;
	private TextView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bed_friend_forget_pwd);

		emailInput = (EditText) this.findViewById(R.id.bf_find_pwd_input);
		submitButton = (TextView) this.findViewById(R.id.bf_find_pwd_submit);
		backButton = (TextView) this.findViewById(R.id.for_get_pwd_back);

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bed_friend_forget_pwd, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bf_find_pwd_submit:
			// Input of only spaces trims to "", so it hits the empty-address toast, not the format
			// check.
			String email = emailInput.getText().toString().trim();
			if (email == null || email.equals("")) {
				Toast.makeText(this, getString(R.string.error_mail_is_null),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The format check runs only after the empty check passes, so each bad input gets one
			// toast.
			if (!UsernameValidator.isValidEmail(email)) {
				Toast.makeText(this, getString(R.string.error_mail_format),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The request is sent only while AppConfig.networkAvailable is true. Otherwise the
			// network-failure toast is shown.
			if (AppConfig.networkAvailable) {
				new SendResetMailTask(this).execute(email);
			} else {
				Toast.makeText(getApplicationContext(), R.string.net_conn_fail,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.for_get_pwd_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// This call must come after finish to replace the default exit animation for this close.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Sends the reset request off the UI thread; its String result is the reply message shown to
	 * the user.
	 */
	private class SendResetMailTask extends AsyncTask<String, Void, String> {
		private AlertDialog progressDialog;
		private Context context;

		public SendResetMailTask(Context context) {
			this.context = context;
			View loadView = LayoutInflater.from(context).inflate(
					R.layout.loading_view, null);

			TextView msgView = (TextView) loadView
					.findViewById(R.id.loadview_textview);

			msgView.setText(getString(R.string.loading_wait_please));

			// The dialog is built in the constructor, on the UI thread, so onPreExecute can show
			// it before the background work starts.
			progressDialog = new AlertDialog.Builder(context).setView(loadView).create();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the address passed to execute by onClick.
			return sendMail(params);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String sendMail(String... params) {
			AccountService service = new AccountService(context);
			return service.findPassword(params[0]);
		}

		protected void showResult(String result) {
			progressDialog.dismiss();
			// A null or empty reply only dismisses the dialog, and the screen stays open.
			if (result != null && !result.equals("")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				// Only this exact reply closes the screen; any other non-empty reply is toasted
				// and the user can try again.
				if(result.equals("重置密码邮件已发送，请去邮件中操作")){
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		}
	}
}
