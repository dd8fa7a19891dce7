/*
 * Handles the result of EditGroupNameThread on the handler's thread. What 0 dismisses the loading
 * dialog and parses the server reply left in pendingText. On a success status it returns the
 * edited name to the caller. Otherwise it shows the server's errmsg.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;

import org.json.JSONObject;

class EditGroupNameHandler extends Handler {
	final EditGroupNameActivity activity;

	 EditGroupNameHandler(EditGroupNameActivity editgroupnameactivity) {
		this.activity = editgroupnameactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			try {
				
				activity.loadingDialog.dismiss();
				
				JSONObject jsonObject = new JSONObject(activity.pendingText);
				if (jsonObject.getString("status").equals("success")) {
					Toast.makeText(activity, "修改群昵称成功！", Toast.LENGTH_LONG)
							.show();
						Intent result = new Intent();
						// The caller receives the new name under the extra keyName, together with
						// RESULT_OK.
						result.putExtra("keyName", activity.nickEdit.getText().toString());
						activity.setResult(Activity.RESULT_OK, result);
		
						activity.finish();
		
					activity.overridePendingTransition(R.anim.left_in,R.anim.right_out);

				} else {
					Toast.makeText(activity, jsonObject.getString("errmsg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// A reply that is null, is not JSON, or lacks status or errmsg ends here with only
				// a stack trace and no toast.
				e.printStackTrace();
			}
			break;
		}
	}
}
