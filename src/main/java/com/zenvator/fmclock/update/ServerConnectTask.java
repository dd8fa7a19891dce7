/*
 * Checks the account state with the server and opens the matching screen. onPreExecute shows a
 * connecting dialog when AppConfig.networkAvailable is true, or a toast otherwise; doInBackground
 * passes the first string argument to AccountService.isUnion; onPostExecute trims the reply and
 * starts UserRegisterActivity for "N", or for "Y" either UserManageActivity or, when
 * openUserManage is false, CustomPlayContentSubFragment. Any other reply, including null, shows a
 * failure toast if the network is flagged available.
 */
package com.zenvator.fmclock.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.UserManageActivity;
import com.zenvator.fmclock.activity.UserRegisterActivity;
import com.zenvator.fmclock.activity.fragment.CustomPlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PointEnterFragmentChild;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.util.AppConfig;

public class ServerConnectTask extends AsyncTask {
	private Context context;
	/**
	 * Picks the target of the "Y" branch; the one-argument constructor sets it to true.
	 */
	private boolean openUserManage;
	private AlertDialog dialog;
	private String contentTag;
	private String contentId;
	private View view;
	private PointEnterFragmentChild.ChildResultCallback callback;
	
	public ServerConnectTask(Context context){
		this(context, true);
	}
	
	public ServerConnectTask(Context context, boolean openUserManage) {
		this.context = context;
		this.openUserManage = openUserManage;
		// The dialog is built here, before execution, so the task must be constructed with a
		// Context able to inflate views and create dialogs.
		View loading = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
        TextView tv = (TextView)loading.findViewById(R.id.loadview_textview);
        tv.setText("正在连接服务器...");
        this.dialog = new AlertDialog.Builder(context).setView(loading).create();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The cast requires the params array itself to be a String[].
		return requestServer((String[])params);
	}
	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}
	
	protected String requestServer(String...param){
		// With networkAvailable false no request is made. The null result then only closes the dialog.
		if(AppConfig.networkAvailable){
			return new AccountService(context).isUnion(param[0]);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (AppConfig.networkAvailable) {
			dialog.show();
		} else{
			Toast.makeText(context, R.string.net_conn_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * networkAvailable is read again here, so if it turned false while the request ran, a null
	 * reply only closes the dialog.
	 */
	protected void handleResult(String result){
		dialog.dismiss();
		if(result != null){
			result = result.trim();
		}
		if ("N".equals(result)) {
			context.startActivity(new Intent(context,	UserRegisterActivity.class));
		} else if ("Y".equals(result)) {
			if (openUserManage) {
				context.startActivity(new Intent(context, UserManageActivity.class));
			} else {
				// This branch casts context, so it must be a FragmentActivity.
				CustomPlayContentSubFragment.show((FragmentActivity)context, view, contentTag, contentId, R.id.play_list_level1_main_panel, 
						R.id.play_list_level1, callback);
			}
			
		} else {
			if (AppConfig.networkAvailable) {
				Toast.makeText(context, R.string.login_fail_message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
