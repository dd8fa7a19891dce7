/*
 * Screen where a user enters an email to ask the server for a password. The find button runs
 * submitEmail, which checks the input and the network flag and then starts SendPwdTask. The task
 * shows a loading dialog on the UI thread, calls AccountService.findPassword off that thread, and
 * on completion dismisses the dialog and toasts any non-empty reply. onStart closes the screen at
 * once while AppConfig.isDownloading is set, and the slide animations in onCreate and finish run
 * in opposite directions.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class ForgetPwdActivity extends Activity implements OnClickListener {
	private EditText emailInput;
	private View backButton, findPwdButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen enters from the right; finish() reverses this with a slide back out to the
		// right.
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		setContentView(R.layout.forget_password);
		// The email field is looked up by the layout id register_username.
		emailInput = ((EditText) findViewById(R.id.register_username));
		backButton = findViewById(R.id.settings_back);
		findPwdButton = findViewById(R.id.btn_find_pwd);
		backButton.setOnClickListener(this);
		findPwdButton.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		// Closing here skips the screen whenever a download is flagged; super.onStart still runs
		// afterwards, as the framework requires.
		if (AppConfig.isDownloading) {
			this.finish();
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
		// Runs after super.finish so this animation replaces the default one; the back button in
		// onClick and the download check in onStart both close through here.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.settings_back:
			this.finish();
			break;
		case R.id.btn_find_pwd:
			submitEmail();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order: empty text, then format, then the AppConfig.networkAvailable flag. Only
	 * when all three pass is a request sent; otherwise a toast explains why.
	 */
	private void submitEmail(){
		String email = emailInput.getEditableText().toString();
		if (email == null || email.equals("")) {
			Toast.makeText(getApplicationContext(),
					R.string.error_mail_is_null, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!UsernameValidator.isValid(email)) {
			Toast.makeText(getApplicationContext(),
					R.string.error_mail_format, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (AppConfig.networkAvailable) {
			// A new task is made per tap because an AsyncTask instance can be executed only once.
			// The activity is passed as the Context so the dialog can attach to its window.
			new SendPwdTask(this).execute(email);
		} else {
			Toast.makeText(this.getApplicationContext(), R.string.net_conn_fail,
					Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * The result is the server's reply string; a null or empty reply only closes the dialog, with
	 * no toast.
	 */
	private class SendPwdTask extends AsyncTask<String, Void, String> {

		private Context context;

		private AlertDialog loadingDialog;

		public SendPwdTask(Context context) {
			this.context = context;
			
			// The dialog is built in the constructor, on the UI thread where execute is called, so
			// onPreExecute only has to show it.
			LayoutInflater inflater = LayoutInflater.from(context);
			View loadView = inflater.inflate(R.layout.loading_view, null);
			TextView tv = (TextView) loadView
					.findViewById(R.id.loadview_textview);
			tv.setText("正在提交到服务器...");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			loadingDialog = builder.setView(loadView).create();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; params[0] is the single email passed to execute.
			return requestPassword(params);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);

		}

		protected String requestPassword(String... params) {
			AccountService as = new AccountService(context);
			String result = as.findPassword(params[0]);
			
			return result;
		}

		protected void showResult(String result) {
			// Dismissed first so the dialog closes whatever the reply is; onPostExecute runs on
			// the UI thread, so touching views here is allowed.
			loadingDialog.dismiss();
			if (result != null && !result.equals("")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			} 

		}
	}

}
