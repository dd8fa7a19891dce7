package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Details screen for one buddy. Which panels show depends on buddy.flag. Server calls run off the
 * UI thread and report back as messages to handler.
 */
public class BedFriendBuddyDetailsActivity extends Activity implements View.OnClickListener {

	private ImageView avatarView;
	private TextView nameView;
	private TextView fmidView;//FM号（相当于电话号）
	private View deleteView;
	private TextView blackView;//标记为单向好友
	private TextView backView;//返回
	private Button recordButton;//录音
	private Button applyButton;
	private Button refuseButton;
	Buddy buddy;
	
	//fm号好友（数据库标记flag=2），或者单向好友（flag=1）
	private LinearLayout friendInfoLayout;
	//权限不够，不显示相关好友信息
	private LinearLayout seeInfoLayout;
	
	//标记为单向好友等操作区域
	private LinearLayout optionsLayout;
	
	LoadingDialog loadingDialog;
	
	/**
	 * These values serve two purposes: as operate_type in FriendOperate requests and as message
	 * codes posted to handler. statusFive and statusSix are both, so changing one alters the
	 * request and the message dispatch together.
	 */
	private final int statusNone = 0;
    private final int statusOne = 1;
    private final int statusTwo = 2;
    private final int statusThree = 3;
    private final int statusFour = 4;
    private final int statusFive= 5;
    private final int statusSix= 6;
    private final int statusSeven = 7;

    /**
     * Stays -1 only until refreshView runs in onResume. After that it is statusFive for flag 2 and
     * statusSix for any other flag.
     */
    int operateType = -1;
    Handler handler = new BuddyDetailsHandler(this);
    private boolean loaded = false;
    private String displayName;
    private int remarkRequestCode = 1982;
    
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_buddy_details);
		
		// The caller must pass a Buddy under "BUDDY_INFO". refreshView reads its fmNumber before
		// anything else.
		buddy = (Buddy) getIntent().getParcelableExtra("BUDDY_INFO");
		friendInfoLayout = (LinearLayout) findViewById(R.id.buddy_details_friend_info);
		seeInfoLayout = (LinearLayout) findViewById(R.id.buddy_details_see_info);
		optionsLayout = (LinearLayout) findViewById(R.id.buddy_details_del_black_opt_area);
		
		avatarView = (ImageView) this.findViewById(R.id.buddy_details_avatar);
		nameView = (TextView) this.findViewById(R.id.buddy_details_name);
		fmidView= (TextView) this.findViewById(R.id.buddy_details_fmid);
		deleteView = this.findViewById(R.id.buddy_details_del1);
		blackView = (TextView) this.findViewById(R.id.buddy_details_black);
		recordButton =(Button) this.findViewById(R.id.buddy_details_record);
		applyButton =(Button) this.findViewById(R.id.buddy_details_apply);
		refuseButton =(Button) this.findViewById(R.id.buddy_details_refuse);
		
		loadingDialog = new LoadingDialog(BedFriendBuddyDetailsActivity.this, getString(R.string.loading_wait_please));
		
		backView = (TextView) this.findViewById(R.id.buddy_details_back);
		backView.setOnClickListener(this);
		blackView.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}
	
	/**
	 * Refreshing on every resume lets a remark edited in another screen show up here.
	 * onActivityResult does nothing else.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		refreshView();
	}

	
	//根据buddy来设置activity
	final void refreshView(){
		//从数据库中获取最新的buddy信息
		buddy = new BuddyDao().getBuddyByFmNumber(this, buddy.fmNumber);
		
		//判断好友类型，是否显示top消息框
		if(buddy.flag == 2 || buddy.flag == 1){
			// Flag 2 or 1 gets the full info and options panels.
			friendInfoLayout.setVisibility(View.VISIBLE);
			seeInfoLayout.setVisibility(View.GONE);
			optionsLayout.setVisibility(View.VISIBLE);
			
			// The name opens the remark editor only for these flags.
			nameView.setOnClickListener(this);
			Drawable rightArrowIcon = getResources().getDrawable(R.drawable.arrow_r_gray);
	        // setCompoundDrawables draws with the bounds it is given, so they must be set first or
	        // the arrow is not drawn.
	        rightArrowIcon.setBounds(0, 0, rightArrowIcon.getMinimumWidth(),
	        		rightArrowIcon.getMinimumHeight());
			nameView.setCompoundDrawables(null, null, rightArrowIcon, null);
			
		}else{
			friendInfoLayout.setVisibility(View.GONE);
			seeInfoLayout.setVisibility(View.VISIBLE);
			// INVISIBLE, unlike GONE, keeps the options area's space in the layout.
			optionsLayout.setVisibility(View.INVISIBLE);
			
			// Clearing the listener stops other flags from reaching the remark editor.
			nameView.setOnClickListener(null);
			nameView.setCompoundDrawables(null, null, null, null);
		}
		
		BuddyAvatarCache myCache = BuddyAvatarCache.getInstance(BedFriendBuddyDetailsActivity.this);
		
		// An empty path means the file is not cached. The fallback shows the cached min avatar and
		// fetches the full one in the background. If neither is cached, the layout's default image
		// stays and nothing is downloaded.
		String avatar = myCache.getAvatarPath(BedFriendBuddyDetailsActivity.this, buddy.avatar.trim());
		if(!avatar.equals("")){
			avatarView.setScaleType(ScaleType.CENTER_CROP);
			avatarView.setImageBitmap(BitmapFactory.decodeFile(avatar));
		}else{
			//尝试取min_avatar
			String minavatar = myCache.getAvatarPath(BedFriendBuddyDetailsActivity.this, buddy.minAvatar.trim());
			if(!minavatar.equals("")){
				avatarView.setScaleType(ScaleType.CENTER_CROP);
				avatarView.setImageBitmap(BitmapFactory.decodeFile(minavatar));
				
				//下载avatar
				new AvatarDownloadTask().execute(buddy.avatar.trim()); 
			}else{
				//若都没有，则不动，默认的都有，不作操作
			}
		}
		
		// A non-empty remark takes precedence over the nickname.
		if(buddy.remark.equals("")){
			nameView.setText(buddy.nickName);
		}else{
			nameView.setText(buddy.remark);
		}
		
		// For example, the fmid_is text followed by 12345.
		String fmid = getText(R.string.fmid_is)+String.valueOf(buddy.fmNumber);
		fmidView.setText(fmid);
		
		//设置标签
		if(buddy.flag == 2){
			Drawable leftIcon = getResources().getDrawable(R.drawable.alarm_off);
	        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
	        		leftIcon.getMinimumHeight());
	        blackView.setCompoundDrawables(null, null, leftIcon, null);
			
			//标记为单向好友
			operateType = statusFive;
		}
		else{
			operateType = statusSix;
			//标记为双向好友
			Drawable leftIcon = getResources().getDrawable(R.drawable.alarm_on);
	        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
	        		leftIcon.getMinimumHeight());
			blackView.setCompoundDrawables(null, null, leftIcon, null);
		}
		
		//记录当前显示的名称
		displayName = nameView.getText().toString().trim();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buddy_details_back:
			finish();
			// Reverse of the right_in/left_out used when this screen opens others.
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			
			break;
		case R.id.buddy_details_name:
			// The current buddy is passed along so the editor can change its remark.
			Intent intent = new Intent("com.fmclock.bedfriend.UserInfoEdit.EDIT_BUDDY_RAMARK_ACTION");
			intent.putExtra("buddy", buddy);
			startActivityForResult(intent, remarkRequestCode);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
			
		case R.id.buddy_details_del1:
			// When offline, no dialog opens; only a toast appears.
			if (NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				builder.setTitle(getString(R.string.system_alert_title));
				builder.setMessage(getString(R.string.do_you_really_want_del_buddy));
				builder.setPositiveButton(getString(R.string.btn_confirm), new FriendOperateDialogListener(this));
				builder.setNegativeButton(getString(R.string.btn_cancel), new DialogCancelListener(this));
		    	builder.show();
			}else{
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.buddy_details_black:
			// When offline, this click does nothing and shows no toast.
			if(NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this)){
				loadingDialog.show();
				
				SharedPreferences settings = getSharedPreferences(AppConfig.configFileName,0);
				String userid = settings.getString("USERID","");
				
				StringBuffer sb = new StringBuffer();
				sb.append("{\"interfaceName\":\"FriendOperate\",\"parameter\":");
				sb.append("{\"fmnumber\":\"").append(userid);
				sb.append("\",\"friend_fmnumber\":\"").append(buddy.fmNumber);
				// operate_type is written as a bare number; the other fields are quoted strings.
				// Example:
				// {"interfaceName":"FriendOperate","parameter":{"fmnumber":"100","friend_fmnumber":"200","operate_type":5,"remark":""}}
				sb.append("\",\"operate_type\":").append(operateType).append(",");
				String remark ="";
				sb.append("\"remark\":\"").append(remark);
				sb.append("\"}}");

			    String addFriendData = sb.toString();
				
				Thread thread = new Thread(new FriendOperateResultRunnable(BedFriendBuddyDetailsActivity.this,  addFriendData));
				thread.start();
			}
			break;
		case R.id.buddy_details_record:
			//录音发送给该好友，发送方为当前用户
			String myFmId = this.getSharedPreferences(AppConfig.configFileName, 0).getString("USERID", "");
			Intent intent2 = new Intent(this, BedFriendRecordActivity.class);
			intent2.putExtra(BedFriendRecordActivity.optTypeKey, 2);
			
			S_VoiceMessage vm = new S_VoiceMessage();
			vm.toFmId = buddy.fmNumber;
			// USERID must be numeric here. An empty or non-numeric value throws
			// NumberFormatException.
			vm.sender = Integer.parseInt(myFmId);
			
			intent2.putExtra(S_VoiceMessage.tableName, vm);
			
			// The result is not used; onResume refreshes the view on return.
			startActivityForResult(intent2, 0);
			
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		
		case R.id.buddy_details_apply:
			if(NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this)){
				loadingDialog.show();
				new ApplyBuddyThread(buddy)
	    		.start();
			}
			break;
		case R.id.buddy_details_refuse:
			if(NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this)){
				loadingDialog.show();
				new RefuseBuddyThread(buddy)
	    		.start();
			}
			break;
		}
	}
	
	/**
	 * Sends operate_type statusTwo using buddy.owner, not USERID, as fmnumber. Posts statusFour on
	 * success and statusFive otherwise. No message is posted when the response is null.
	 */
	private class ApplyBuddyThread extends Thread{
		private Buddy buddy;
		
		public ApplyBuddyThread(Buddy buddy){
			this.buddy = buddy;
		}
		
		@Override
		public void run() {
			StringBuffer sb = new StringBuffer();
			sb.append("{\"interfaceName\":\"FriendOperate\",\"parameter\":");
			sb.append("{\"fmnumber\":\"").append(buddy.owner);
			sb.append("\",\"friend_fmnumber\":\"").append(buddy.fmNumber);
			sb.append("\",\"operate_type\":").append(statusTwo).append(",");
			String remark ="";
			sb.append("\"remark\":\"").append(remark);
			sb.append("\"}}");

		    String friendData = sb.toString();

			String result = HttpUtil.httpPostForm(ServerUrls.apiUrl, friendData);
			if (result != null) {
				
				HashMap<String, String> resultMap = new HashMap<String, String>();
				JsonParser jsonParser = new JsonParser();
				resultMap = (HashMap<String, String>) jsonParser.parseJsonToStringMap(result, resultMap);
				String status = resultMap.get("status");

				if (status.equals("success")) {
					handler.obtainMessage(statusFour, buddy).sendToTarget();
				}else{
					handler.obtainMessage(statusFive, buddy).sendToTarget();
				}
			}
		}
	}
	
	/**
	 * Sends operate_type statusNone. Posts statusSix on success and statusSeven otherwise. No
	 * message is posted when the response is null.
	 */
	private class RefuseBuddyThread extends Thread{
		private Buddy buddy;
		
		public RefuseBuddyThread(Buddy buddy){
			this.buddy = buddy;
		}
		
		@Override
		public void run() {
			StringBuffer sb = new StringBuffer();
			sb.append("{\"interfaceName\":\"FriendOperate\",\"parameter\":");
			sb.append("{\"fmnumber\":\"").append(buddy.owner);
			sb.append("\",\"friend_fmnumber\":\"").append(buddy.fmNumber);
			sb.append("\",\"operate_type\":").append(statusNone).append(",");
			String remark ="";
			sb.append("\"remark\":\"").append(remark);
			sb.append("\"}}");

		    String friendData = sb.toString();

			String result = HttpUtil.httpPostForm(ServerUrls.apiUrl, friendData);
			if (result != null) {
				
				HashMap<String, String> resultMap = new HashMap<String, String>();
				JsonParser jsonParser = new JsonParser();
				resultMap = (HashMap<String, String>) jsonParser.parseJsonToStringMap(result, resultMap);
				String status = resultMap.get("status");

				if (status.equals("success")) {
					handler.obtainMessage(statusSix, buddy).sendToTarget();
				}else{
					handler.obtainMessage(statusSeven, buddy).sendToTarget();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Same slide-out animation as the back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	
	private class AvatarDownloadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return downloadAvatar(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showAvatar(result);
		}

		protected Boolean downloadAvatar(String... params) {
			String urlStr;
			boolean result;
			try {
				urlStr = params[0];

				BuddyAvatarCache myCache = BuddyAvatarCache.getInstance(BedFriendBuddyDetailsActivity.this);

				// A URL that is already cached is not fetched again and counts as success.
				if (myCache.getAvatarPath(BedFriendBuddyDetailsActivity.this,
						urlStr.trim()).equals("")) {
					URL url = new URL(urlStr.trim());
					URLConnection conn = url.openConnection();

					InputStream input = new BufferedInputStream(
							conn.getInputStream());

					// The download goes to a ".fmc" file first, so the final cache name appears
					// only after the whole body is written. The result is whether the rename
					// succeeded.
					File tempFile = new File(myCache.getDir(), myCache
							.getFileName(urlStr.trim()) + ".fmc");

					OutputStream output = new FileOutputStream(tempFile);

					// read returns -1 at end of stream; each chunk of up to 1024 bytes is written
					// as it arrives.
					byte data[] = new byte[1024];
					int length = -1;

					while ((length = input.read(data, 0, data.length)) > -1) {
						output.write(data, 0, length);
					}

					output.flush();
					output.close();
					input.close();

					result = tempFile.renameTo(new File(myCache.getDir(), myCache.getFileName(urlStr.trim())));
				} else {
					// 文件已经存在
					result = true;
				}
				return result;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Looks up buddy.avatar again instead of using the downloaded URL. Nothing changes when
		 * the download failed.
		 */
		protected void showAvatar(Boolean result) {
			if (result) {
				BuddyAvatarCache myCache = BuddyAvatarCache.getInstance(BedFriendBuddyDetailsActivity.this);
				String avatar = myCache.getAvatarPath(BedFriendBuddyDetailsActivity.this,buddy.avatar.trim());
				if(!avatar.equals("")){
					avatarView.setScaleType(ScaleType.CENTER_CROP);
					avatarView.setImageBitmap(BitmapFactory.decodeFile(avatar));
				}
			}
		}
	}
}
