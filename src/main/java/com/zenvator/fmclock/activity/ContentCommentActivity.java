/*
 * Lets the user write a comment on the content whose id arrives in the "cid" extra and posts it to
 * the server as a UserSuggest request. The text box starts with the draft kept in the TEMP_COMMENT
 * preferences, and the draft is saved on every back press, cancel included. Publishing needs
 * non-blank text and a network. CommentSubmitTask then shows a LoadingDialog and posts in the
 * background. On a success status it records the comment locally, clears the draft and returns
 * RESULT_OK; otherwise it returns RESULT_CANCELED. The activity finishes after either outcome.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.content_comment.ContentComment;
import com.zenvator.fmclock.db.content_comment.ContentCommentDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写评论界面
 */
public class ContentCommentActivity extends Activity implements View.OnClickListener {

	private EditText commentEdit;
	private Button publishButton;
	private Button cancelButton;
	private LoadingDialog progressDialog;
	private String contentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_comment);
		contentId = getIntent().getStringExtra("cid");
		commentEdit = (EditText) findViewById(R.id.publish_comment_edittext);
		
		//	对于草稿进行持久化
		commentEdit.setText(loadDraftComment());
		
		
		publishButton = (Button) findViewById(R.id.publish_comment_btn);
		publishButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel_comment_btn);
		cancelButton.setOnClickListener(this);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The edit box takes 45% of the screen height, truncated to whole pixels: a
		// 1920-pixel-tall screen gives 864.
		int height = (int)(dm.heightPixels * 0.45);
		
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) commentEdit.getLayoutParams();
		mParams.height = height;
		commentEdit.setLayoutParams(mParams);
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_comment_btn:
			onBackPressed();
			break;
		case R.id.publish_comment_btn:
			// The empty check uses the trimmed text, which is what gets sent and
			// saved.
			if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
				Toast.makeText(this, R.string.content_comment_can_not_null, Toast.LENGTH_SHORT).show();
			} else {
				// Without any network no task starts and the screen stays open with the text
				// intact.
				if(NetworkType.NETWORK_NONE == NetworkType.getNetworkType(this)){
					Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				new CommentSubmitTask().execute();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按下返回键是，保存评论草稿到本地
	 */
	@Override
	public void onBackPressed() {
		saveDraftComment();
		super.onBackPressed();
	}

	//	保存草稿
	private void saveDraftComment(){
		SharedPreferences sp = getSharedPreferences("TEMP_COMMENT", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stores trimmed text. After a successful post the field has been emptied, so this call
		// writes "" and clears the draft.
		editor.putString("TEMP_COMMENT", commentEdit.getText().toString().trim());
		editor.commit();
	}
	
	/**
	 * 从持久化文件中读取评论草稿
	 * @return
	 * 		草稿内容字符串
	 */
	private String loadDraftComment(){
		SharedPreferences sp = getSharedPreferences("TEMP_COMMENT", MODE_PRIVATE);
		
		// Returns "" when no draft has been saved, leaving the box empty.
		return sp.getString("TEMP_COMMENT", "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 提交评论
	 */
	private class CommentSubmitTask extends AsyncTask<Void, Void, Map<String, String>> {

		/**
		 * 显示正在加载进度
		 */
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(ContentCommentActivity.this,getString(R.string.loading_wait_please));
			}
			progressDialog.show();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// Reads the user id from the saved user info and sends "" when none is stored.
			String fmid = (String)UserInfoUtil.loadUserInfo(ContentCommentActivity.this).get("USERID");
			if(fmid==null) fmid="";
			//拼接参数
			StringBuffer sb = new StringBuffer();
			// Every value goes through JSONObject.quote, so quotes and backslashes are escaped.
			// Example: He said "hi" becomes "He said \"hi\"". The text is then parsed into a
			// JSONObject and serialised again for the post.
			sb.append("{\"interfaceName\":\"UserSuggest\",\"parameter\":{");
			sb.append("\"content\":"+JSONObject.quote(commentEdit.getText().toString().trim())+",")
			.append("\"fmnumber\":"+JSONObject.quote(fmid)+",")
			.append("\"openid\":"+JSONObject.quote(AppConfig.openId)+",")
			.append("\"cid\":"+JSONObject.quote(contentId)+"}}");
			
			JSONObject parameter = null;
			try {
				parameter = new JSONObject(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A null response leaves resultMap null, which handleSubmitResult treats as a failed
			// send.
			String response=HttpUtil.httpPostForm(ServerUrls.apiUrl, parameter.toString());
			
			Map<String, String> resultMap = null;
			if(response!=null){
				Map<String, String> entity =new HashMap<String, String>();
				JsonParser parser = new JsonParser();
				resultMap = parser.parseJsonToStringMap(response, (HashMap<String, String>)entity);
				// The sender id is put into the result under "_fmid" so the UI-thread handler can
				// record who sent the comment.
				resultMap.put("_fmid", fmid);
			} 
			return resultMap;
		}
		
		/**
		 * Runs on the UI thread, so the dialog, toasts and views can be touched here.
		 */
		protected void onPostExecute(Map<String, String> result) {
			
			handleSubmitResult(result);
		}

		/**
		 * 处理结果
		 * @param resultMap
		 */
		protected void handleSubmitResult(Map<String, String> resultMap) {
			
			// The dialog was created in onPreExecute, so it exists here and is dismissed before
			// any outcome is shown.
			progressDialog.dismiss();
			if(resultMap==null){
				Toast.makeText(ContentCommentActivity.this, R.string.content_comment_send_failed, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}else{
				// The status check ignores case, so "SUCCESS" also counts.
				if("success".equalsIgnoreCase(resultMap.get("status"))){	//	发表成功
					
					//	写入数据库
					ContentComment comment = new ContentComment();
					comment.callId = resultMap.get("_fmid");
					// The stored text is read from the field as it is, untrimmed, along with the
					// local send time in milliseconds and the server's "sid".
					comment.content = commentEdit.getText().toString();
					comment.sendDateTime = System.currentTimeMillis();
					comment.syncId = resultMap.get("sid");
					ContentCommentDao.insertComment(comment, ContentCommentActivity.this);
					
					Toast.makeText(ContentCommentActivity.this, R.string.content_comment_send_suc, Toast.LENGTH_SHORT).show();
					// Emptying the field first means the following saveDraftComment() overwrites
					// the draft with "".
					commentEdit.setText("");
					//	清除评论草稿
					saveDraftComment();
					
					setResult(RESULT_OK);
				}else{
					Toast.makeText(ContentCommentActivity.this, R.string.content_comment_send_failed, Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
				}
				
			}
			// Reached on success, failure and a null response alike, so the caller always gets the
			// result set above.
			finish();
		}
		
	}
}
