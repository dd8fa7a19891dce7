/*
 * Lets the user edit one profile field, chosen by the launching intent's action: nickname,
 * password, email with password, or a buddy's remark. setupViews shows only the matching form
 * section and binds only its inputs. onClick checks the action again, validates the fields and
 * starts one of two AsyncTasks, which build a JSON request, post it to the API URL and parse the
 * reply into a string map. On success the new value is written to local storage (user info through
 * UserInfoUtil, or the buddy row through BuddyDao) and the activity finishes. Each branch reads
 * the inputs of its own mode, so the action must name the same mode every time it is checked.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.UsernameValidator;
import com.zenvator.fmclock.widget.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BedFriendUserInfoEditActivity extends Activity implements OnClickListener {

	private TextView backView;
	private TextView titleView;
	private Button submitButton;
	
	/**
	 * Each section's views are looked up only when the action selects that section, so the fields
	 * of the other sections stay null.
	 */
	private LinearLayout nickArea;
	private EditText nickInput;
	
	private LinearLayout pwdArea;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	
	
	private LinearLayout emailArea;
	private EditText passwordInput;
	private EditText emailInput;
	private EditText confirmEmailPasswordInput;
	
	private LinearLayout remarkArea;
	private EditText remarkInput;
	
	/**
	 * Filled only in remark mode, from the "buddy" parcelable extra. Its remark is overwritten
	 * after the server accepts the change, and the database write then reads it back from here.
	 */
	private Buddy buddy;
	private LoadingDialog loadingDialog;
	/**
	 * Blocks a second submit while a request is running. It is set after a task starts and is
	 * cleared on failure. A successful remark update finishes the activity instead of clearing it.
	 */
	private boolean submitting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_user_info_edit);
		setupViews();
	}

	private void setupViews() {
		// Created once here so that onClick and both tasks can show and dismiss the same dialog.
		loadingDialog = new LoadingDialog(this, getString(R.string.loading_wait_please));
		submitButton = (Button) findViewById(R.id.user_info_edit_submit_btn);
		submitButton.setOnClickListener(this);
		backView = (TextView) findViewById(R.id.user_info_edit_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.user_info_edit_title);
		
		//单一编辑昵称
		if (getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_NICK_ACTION")) {
			titleView.setText(getString(R.string.eidt_nickname_user_info_edit));
			nickArea = (LinearLayout) findViewById(R.id.user_info_edit_nick_area);
			nickInput = (EditText) findViewById(R.id.user_info_edit_nick);
			// The filter stops typing at 7 characters, so validation only has to check the lower
			// bound.
			nickInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
			nickArea.setVisibility(View.VISIBLE);
		}
		//单一修改密码
		else if(getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_ACTION")) {
			titleView.setText(getString(R.string.eidt_pwd_user_info_edit));
			pwdArea = (LinearLayout) findViewById(R.id.user_info_edit_pwd);
			oldPasswordInput = (EditText) findViewById(R.id.user_info_edit_pwd1);
			newPasswordInput = (EditText) findViewById(R.id.user_info_edit_pwd2);
			confirmPasswordInput = (EditText) findViewById(R.id.user_info_edit_pwd3);
			pwdArea.setVisibility(View.VISIBLE);
		}
		//编辑邮箱和密码
		else if(getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL")){
			titleView.setText(getString(R.string.eidt_email_n_pwd_user_info_edit));
			emailArea = (LinearLayout) findViewById(R.id.user_info_edit_email_area);
			emailInput = (EditText) findViewById(R.id.user_info_edit_email);
			passwordInput = (EditText) findViewById(R.id.user_info_edit_pwd4);
			confirmEmailPasswordInput = (EditText) findViewById(R.id.user_info_edit_pwd5);
			emailArea.setVisibility(View.VISIBLE);
		}
		//Buddy备注修改
		else if(getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_BUDDY_RAMARK_ACTION")){
			buddy = getIntent().getParcelableExtra("buddy");
			titleView.setText(getString(R.string.eidt_buddy_remark_title_edit));
			remarkArea = (LinearLayout) findViewById(R.id.buddy_info_edit_remark_area);
			remarkInput = (EditText) findViewById(R.id.buddy_info_edit_remark);
			// Capped at 10 characters. No other check is made on the remark before it is sent.
			remarkInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			remarkArea.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 0 tells the caller that nothing changed. The back button in onClick does the
		// same, while a successful user info update returns 1.
		setResult(0);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_edit_back:
			setResult(0);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.user_info_edit_submit_btn:
			// With no network the submit stops before any validation, and nothing is marked as
			// submitting.
			if(NetworkType.getNetworkType(BedFriendUserInfoEditActivity.this) == NetworkType.NETWORK_NONE){
				Toast.makeText(this, getString(R.string.no_network_warning), Toast.LENGTH_SHORT).show();
				return;
			}
			// Taps made while a request is running are ignored without any message.
			if(submitting) return;
			
			//昵称
			if(getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_NICK_ACTION")) {
				String nick = nickInput.getText().toString();
				// Trimming only for this test makes whitespace-only input such as "   " count as
				// empty. The untrimmed text is what gets validated and sent.
				if (nick.trim().length() < 1) {
					Toast.makeText(getApplicationContext(), R.string.error_nick_length_must_large_than_1, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!UsernameValidator.isValidNickname(nick)) {
					Toast.makeText(getApplicationContext(), R.string.error_illegal_special_char1, Toast.LENGTH_SHORT).show();
					return;
				}
				new UserInfoUpdateTask().execute();
			}
			//修改密码
			else if(getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_ACTION")) {
				String confirmPassword = confirmPasswordInput.getText().toString();
				String newPassword = newPasswordInput.getText().toString();
				String oldPassword = oldPasswordInput.getText().toString();
				// The checks run in this order and the first one that fails shows its toast. For
				// example, old "abc123" with new "abc123" fails the equality check before the new
				// password's length is tested.
				if (oldPassword.length() < 6) {
					Toast.makeText(getApplicationContext(), R.string.error_old_password_length_must_large_than_6, Toast.LENGTH_SHORT).show();
					return;
				}
				if(oldPassword.equals(newPassword)) {
					Toast.makeText(getApplicationContext(), R.string.error_new_n_old_pwd_cannot_same, Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty new password gets its own message, so this check must stay ahead of the
				// length check.
				if (newPassword == null || newPassword.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.error_new_password_is_null, Toast.LENGTH_SHORT).show();
					return;
				}
				if (newPassword.length() < 6) {
					Toast.makeText(getApplicationContext(), R.string.error_new_password_length_must_large_than_6, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newPassword.equals(confirmPassword)) {
					Toast.makeText(getApplicationContext(), R.string.error_password_not_match, Toast.LENGTH_SHORT).show();
					return;
				}
				// This runs last, so "abc 12" typed twice passes the length and match checks
				// before it is rejected here for the space.
				if (newPassword.contains(" ")) {
					Toast.makeText(getApplicationContext(), R.string.error_password_cannot_contains_space, Toast.LENGTH_SHORT).show();
					return;
				}
				new UserInfoUpdateTask().execute();
			}
			//修改邮箱和密码
			else if(getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL")) {
				String email = emailInput.getText().toString();
				String confirmPassword = confirmEmailPasswordInput.getText().toString();
				String password = passwordInput.getText().toString();
				// This mode needs no old password. It checks for an empty email, then the email
				// format, then the password's presence, length and confirmation.
				if (email == null || email.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.error_mail_is_null, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!UsernameValidator.isValidEmail(email)) {
					Toast.makeText(getApplicationContext(), R.string.error_mail_format, Toast.LENGTH_SHORT).show();
					return;
				}
				if (password == null || password.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.error_password_is_null, Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.length() < 6) {
					Toast.makeText(getApplicationContext(), R.string.error_password_length_must_large_than_6, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!password.equals(confirmPassword)) {
					Toast.makeText(getApplicationContext(), R.string.error_password_not_match, Toast.LENGTH_SHORT).show();
					return;
				}
				new UserInfoUpdateTask().execute();
			}
			//buddy编辑备注
			else if(getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_BUDDY_RAMARK_ACTION")) {
				// The remark is sent as typed, even when empty. It is passed in as the task
				// argument rather than read on the background thread.
				new RemarkUpdateTask().execute(remarkInput.getText().toString());
			}
			
			// Every validation failure returns before this point, so the flag and the dialog are
			// set only after the branches above have started a task.
			submitting = true;
			loadingDialog.show();
			break;
		}

	}

	/**
	 * 转义用户输入，使其可安全放入json字符串值中
	 */
	private static String escapeJson(String value) {
		// JSONObject.quote escapes the value and wraps it in double quotes, and the substring
		// strips those outer quotes. For example, a"b becomes "a\"b" and then a\"b, ready to sit
		// inside a quoted value.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * Posts a FriendOperate request with operate_type 3 for the owner and friend numbers, and
	 * reports success as a boolean.
	 */
	private class RemarkUpdateTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... args) {
			String remark = args[0];
			StringBuffer json = new StringBuffer();
			json.append("{\"interfaceName\":\"FriendOperate\",");
			json.append("\"parameter\":{");
			json.append("\"fmnumber\":\"").append(buddy.owner).append("\",");
			json.append("\"friend_fmnumber\":\"").append(buddy.fmNumber).append("\",");
			json.append("\"operate_type\":").append(3).append(",");
			json.append("\"remark\":\"").append(escapeJson(remark)).append("\"}}");
			// A null reply counts as failure, exactly like a non-success status.
			String recvString = HttpUtil.httpPostForm(ServerUrls.apiUrl, json.toString());
			if(recvString == null)  
				return false;
			Map<String, String> returnInfoMap = new HashMap<String, String>();
			Map<String, String> result = new JsonParser().parseJsonToStringMap(recvString, returnInfoMap);
			// Only the "status" key of the parsed reply is used to decide success.
			if(result.get("status").equals("success")){
				// The new remark is stored on the buddy only after success, so a failed request
				// leaves the old value in place.
				buddy.remark = remark;
				return  true;
			}
			else{
				return  false;
			} 
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onRemarkUpdated(result);
		}
		
		/**
		 * On success it writes only the remark column to the buddy's row, found by id, and
		 * finishes without setting a result. On failure the screen stays open and submitting is
		 * cleared so the user can retry. The keyboard is hidden in both cases, using remarkInput's
		 * window token.
		 */
		protected void onRemarkUpdated(Boolean result){
			if(result){
				if(loadingDialog != null) loadingDialog.dismiss();
				BuddyDao bd = new BuddyDao();
				ContentValues values = new ContentValues();
				values.put(Buddy.Columns.columnRemark, buddy.remark);
				bd.updateById(BedFriendUserInfoEditActivity.this, buddy.id, values);
				
				BedFriendUserInfoEditActivity.this.finish();
			}
			else{
				if(loadingDialog != null) loadingDialog.dismiss();
				submitting = false;
				Toast.makeText(BedFriendUserInfoEditActivity.this, BedFriendUserInfoEditActivity.this.getString(R.string.input_new_remark_not_suc), Toast.LENGTH_SHORT).show();
			}
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) BedFriendUserInfoEditActivity.this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
		}
	}
	
	/**
	 * Handles the nickname, password and email modes, choosing the request by the intent action.
	 * It returns the parsed reply map, or null when no reply arrives.
	 */
	private class UserInfoUpdateTask extends AsyncTask<Void, Void, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(Void... params) {
        	Map<String, String> result = null;
	        String recvString = null;
	        String sendString = null;
			// The stored "USERID" value is sent as fmnumber in every request built here.
			Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(BedFriendUserInfoEditActivity.this);
			String userId = userInfoMap.get("USERID");
		    if(BedFriendUserInfoEditActivity.this.getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_NICK_ACTION")){
				// The nickname goes into para with operatetype 1 and an empty old_pwd.
				String nick = nickInput.getText().toString();
				//修改用户昵称，传1
	            sendString = buildEditUserInfoJson(userId,AppConfig.openId, 1, nick, "");
		    }
		    else if(BedFriendUserInfoEditActivity.this.getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_ACTION")){
		    	// Both passwords are trimmed before sending, whereas validation in onClick used
		    	// the untrimmed text. The new password goes into para and the old one into
		    	// old_pwd, with operatetype 3.
		    	String newPwd = newPasswordInput.getText().toString().trim();
		    	String oldPwd = oldPasswordInput.getText().toString().trim();
		    	// 修改密码，传3
	            sendString = buildEditUserInfoJson(userId,AppConfig.openId, 3, newPwd, oldPwd);
		    } 
		    else if(BedFriendUserInfoEditActivity.this.getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL")){
		    	// This mode uses the UpdateUserInfo interface, with the email as username. The
		    	// confirm field was needed only for validation.
		    	String email = emailInput.getText().toString();
				String password = passwordInput.getText().toString();
				StringBuffer json = new StringBuffer();
		    	json.append("{\"interfaceName\":\"UpdateUserInfo\",");
				json.append("\"parameter\":{");
				json.append("\"username\":\"").append(escapeJson(email)).append("\",");
				json.append("\"password\":\"").append(escapeJson(password)).append("\",");
				json.append("\"fmnumber\":\"").append(userId).append("\"}}");
				sendString = json.toString();
		    }
		
	        // A null reply returns a null result, which onUserInfoUpdated reports with the
	        // server-error toast.
	        recvString = HttpUtil.httpPostForm(ServerUrls.apiUrl, sendString);
	        if (recvString == null) {
	            return  null;
	        }
	        Map<String, String> returnInfoMap = new HashMap<String, String>();
	        result = new JsonParser().parseJsonToStringMap(recvString, returnInfoMap);
	        
        	return result;
        }
        
        @Override
        protected void onPostExecute(Map<String, String> result) {
            onUserInfoUpdated(result);
        }
        
        /**
         * The dialog is dismissed and submitting cleared first, so every outcome leaves the screen
         * usable. On success it updates the local cache for the nickname or email mode, sets
         * result 1 and finishes. A password change stores nothing locally. Any other status shows
         * the server's "errmsg".
         */
        protected void onUserInfoUpdated(Map<String, String> result) {
    		loadingDialog.dismiss();
    		submitting = false;
    		if(result == null){
    			Toast.makeText(BedFriendUserInfoEditActivity.this, BedFriendUserInfoEditActivity.this.getString(R.string.opt_with_server_err), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		if(result.get("status").equals("success")){
    			Toast.makeText(BedFriendUserInfoEditActivity.this, BedFriendUserInfoEditActivity.this.getString(R.string.opt_with_server_suc), Toast.LENGTH_SHORT).show();
    			//如果是编辑昵称，同时更新本地缓存昵称数据
    			if(BedFriendUserInfoEditActivity.this.getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_NICK_ACTION")){
    				String nick = nickInput.getText().toString();
    				Map<String, String> saveInfoMap = new HashMap<String, String>(1);
    				saveInfoMap.put("NICKNAME", nick);
    				UserInfoUtil.saveUserInfo(BedFriendUserInfoEditActivity.this, saveInfoMap);
    			}
    			else if(BedFriendUserInfoEditActivity.this.getIntent().getAction().equals("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL")){
    				String email = emailInput.getText().toString();
    				Map<String, String> saveInfoMap = new HashMap<String, String>(1);
    				saveInfoMap.put("USERNAME", email);
    				// Stored together with the new username once the email and password update
    				// succeeds.
    				saveInfoMap.put("SETPWD", "Y");
    				UserInfoUtil.saveUserInfo(BedFriendUserInfoEditActivity.this, saveInfoMap);
    			}
    			BedFriendUserInfoEditActivity.this.setResult(1);
    			BedFriendUserInfoEditActivity.this.finish();
    			overridePendingTransition(R.anim.left_in, R.anim.right_out);
    		}
    		else {
    			Toast.makeText(BedFriendUserInfoEditActivity.this, result.get("errmsg"), Toast.LENGTH_SHORT).show();
    		}
    	}
	    
	    /**
	     * 创建修改用户信息的json字符串
	     */
	    private String buildEditUserInfoJson(String userId,String openId, int optType, String para, String oldPassword) {
	        StringBuilder sb = new StringBuilder();
	        sb.append("{\"interfaceName\":\"EditUserInfo\",");
	        sb.append("\"parameter\":{");
	        sb.append("\"fmnumber\":\"").append(userId).append("\",");
	        sb.append("\"openid\":\"").append(openId).append("\",");
	        sb.append("\"operatetype\":\"").append(optType).append("\",");
	        sb.append("\"para\":\"").append(escapeJson(para)).append("\",");
	        sb.append("\"old_pwd\":\"").append(escapeJson(oldPassword)).append("\"}}");

	        return sb.toString();
	    }
	}
}
