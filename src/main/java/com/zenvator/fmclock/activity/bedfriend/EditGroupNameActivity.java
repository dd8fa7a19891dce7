/*
 * Lets the user enter a new group name and submit it. When the name is non-empty and a network is
 * available, it shows a loading dialog and starts EditGroupNameThread with this activity. userId
 * comes from preferences and defaults to "", and groupKey comes from the "key" extra and is 0 when
 * absent. inputName holds the submitted text at the moment the thread starts, and replies come
 * back through messageHandler.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.LoadingDialog;

/**
 * 编辑群组名称
 * 
 *
 */
public class EditGroupNameActivity extends Activity implements View.OnClickListener {

	TextView backText;
	Button submitButton;
	
	EditText nickEdit;
	
	String userId;
	int groupKey;
	
	String inputName;
	String pendingText;

	LoadingDialog loadingDialog;
	
	Handler messageHandler = new EditGroupNameHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_group_info_edit);
		
		userId = getSharedPreferences(AppConfig.configFileName, 0).getString("USERID", "");
		groupKey = getIntent().getIntExtra("key", 0);
		
		backText = (TextView) findViewById(R.id.user_info_edit_back);
		submitButton = (Button) findViewById(R.id.user_info_edit_submit_btn);
		nickEdit = (EditText) findViewById(R.id.user_info_edit_nick);
		
		backText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_edit_back:
			finish();
			break;
		case R.id.user_info_edit_submit_btn:
			inputName = nickEdit.getText().toString();
			// Empty input only shows a toast. Text made only of spaces is not empty and passes.
			if(inputName.equals(null) || inputName.equals("")){
				Toast.makeText(this, "群名称不能为空哦", Toast.LENGTH_LONG).show();
			}else{
				int type = NetworkType.getNetworkType(this);
				if (NetworkType.NETWORK_NONE == type) {
					Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_LONG).show();
				} else {
					// The dialog is created on the first submit and reused on later ones.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(this,
								getString(R.string.loading_wait_please));
					}
					loadingDialog.show();
					EditGroupNameThread thread = new EditGroupNameThread(this);
					thread.start();
				}
			}
			
			break;
		}
	}
	
}
