/*
 * Lets the user pick on a calendar wheel the day a recorded voice message should be delivered,
 * then uploads it to the given users and groups. onCreate reads the recipient id arrays and the
 * message from the launching intent. Wheel changes and the send button fill selectedDateMillis,
 * which send copies into the message's receiveDate. The upload runs on its own thread, and its
 * onResult callback posts message 4 to the handler. The handler dismisses the loading dialog and
 * shows a toast; on success it opens the voice message list and finishes.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.zenvator.fmclock.LogUtil;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.upload.VoiceUploadTask;
import com.zenvator.fmclock.upload.VoiceUploadTask.UploadListener;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.wheelview.adapter.CalendarWheelAdapter;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * 发送，设置发信时间
 */
public class BedFriendRealyActivity extends Activity implements OnClickListener, UploadListener{
	
	Button nextStepButton;
	Button cancelButton;
	WheelView calendarWheel;
	String []userIds;
	String []groups;
	LoadingDialog loadingDialog;
	/**
	 * Replaced in onCreate by the parcelable extra; if the launching intent lacks that extra this
	 * becomes null, so callers must supply it before send reads path, duration and sender.
	 */
	S_VoiceMessage voiceForSend = new S_VoiceMessage();
	boolean isSending=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		setContentView(R.layout.activity_use_reply_activity);
		
		userIds = getIntent().getStringArrayExtra("userids");
		groups = getIntent().getStringArrayExtra("groups");
		voiceForSend = getIntent().getParcelableExtra(S_VoiceMessage.tableName);
		
		initViews();

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, gained or lost, so the wheel gets scroll(0, 100) each time
		// the window is shown or covered.
		calendarWheel.scroll(0, 100);
	}
	
	private void initViews(){
		nextStepButton = (Button)findViewById(R.id.bfr_record_next_step_frd);
		cancelButton = (Button)findViewById(R.id.bfr_record_next_step_frd_cancl);
		
		calendarWheel = (WheelView)findViewById(R.id.bfr_wheel_calendar_frd);
		calendarWheel.setViewAdapter(new CalendarWheelAdapter());
		calendarWheel.addChangingListener(wheelChangedListener);
		calendarWheel.addScrollingListener(wheelScrollListener);
		
		cancelButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 计算时间
	 */
	protected void computeSelectedDateMillis() {
		
		// The day offset is the wheel's current item: item 2 on the 10th gives the 12th, with
		// hour, minute and second set to 0.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, calendarWheel.getCurrentItem());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		// This field stays 0 until the wheel reports a change or send is pressed, and it is what the send button
		// copies into receiveDate.
		selectedDateMillis = calendar.getTimeInMillis();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bfr_record_next_step_frd:
			if(NetworkType.getNetworkType(this)==NetworkType.NETWORK_NONE){
				Toast.makeText(this,R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
			}else{
				//点下一步，弹出提示框
				loadingDialog = new LoadingDialog(this, getString(R.string.loading_wait_please));
				loadingDialog.show();
				
				SharedPreferences sp = getSharedPreferences(AppConfig.configFileName,MODE_PRIVATE);
				String myUserId = sp.getString("USERID", "");
				
				S_VoiceMessage voiceMessage=new S_VoiceMessage();
				
				// Zero means neither a wheel change nor an earlier send has filled the date, so it
				// is computed now from the wheel's current item.
				if(selectedDateMillis == 0){
					computeSelectedDateMillis();
				}
				voiceForSend.receiveDate = selectedDateMillis;
				
				LogUtil.log(null,voiceForSend.toString(), BedFriendBuddyListActivity.class);
				
				// Runs on a new thread so the upload stays off the UI thread; setListener routes
				// its status back through onResult.
				VoiceUploadTask task = new VoiceUploadTask(userIds,groups,voiceForSend.path,voiceForSend.durationTime,voiceForSend.receiveDate,voiceForSend.sender+"",this);
				task.setListener(this);
				new Thread(task).start();
			}
			
			break;
		case R.id.bfr_record_next_step_frd_cancl:
			// Clears the list screen's static flag before closing; this case then falls through to
			// default, which only breaks.
			BedFriendVoiceMessageListActivity.isLoadingBuddies=false;
			finish();
		default:
			break;
		}
		
	}

	private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
		}
		public void onScrollingStarted(WheelView4Sleep wheel) {}
		public void onScrollingFinished(WheelView4Sleep wheel) {}
	};

	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Reacts only once the wheel has stopped scrolling. oldValue is shifted down by 100
			// and compared with newValue modulo 100: old 103 and new 105 give 3 and 5, which
			// differ, so the date is recomputed. Equal values leave selectedDateMillis as it was.
			if (!wheel.isScrolling()) {
				oldValue -= 100;
				// A new value of exactly 100 gets scroll(0, 100), as in onWindowFocusChanged; any
				// other value scrolls the wheel by newValue % 100, with 350 as the second
				// argument.
				if(newValue == 100){
					wheel.scroll(0, 100);
				} else {
					calendarWheel.scroll((newValue%100), 350);
				}
				if(oldValue != (newValue%100)){
					computeSelectedDateMillis();
				}
				
			} 
		}
		public void onChanged(WheelView4Sleep wheel, int oldValue, int newValue) {}
	};

	private long selectedDateMillis;
	
	/**
	 * Built during activity construction on the UI thread, so messages posted from onResult are
	 * handled there and may touch the dialog and start activities.
	 */
	private Handler handler = new Handler(){
		
		@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					isSending = false;
					if(loadingDialog != null)
						loadingDialog.dismiss();
					int status= (Integer) msg.obj;
					// VoiceUploadTask reports 1 for sent and 0 for failed. Only a sent message leaves
					// this screen; every other status keeps it open after its toast, and the
					// dialog is cancelled in all cases.
					if(status == 1){
						Toast.makeText(BedFriendRealyActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
						BedFriendVoiceMessageListActivity.isLoadingBuddies=false;
						Intent intent = new Intent(BedFriendRealyActivity.this,BedFriendVoiceMessageListActivity.class);
						startActivity(intent);
						finish();
					}else if(status == 0){
						Toast.makeText(BedFriendRealyActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
					}else if (status == 500) {
						Toast.makeText(BedFriendRealyActivity.this, R.string.uploadfailed_servererror, Toast.LENGTH_SHORT).show();
					} else if(status == 400){
						Toast.makeText(BedFriendRealyActivity.this, R.string.uploadfailed_requesterror, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BedFriendRealyActivity.this, R.string.uploadfailed_timeout, Toast.LENGTH_SHORT).show();
					}
					break;
				// onResult only ever sends what 4, so this branch covers any other message with a
				// generic failure toast.
				default:
					isSending = false;
					if(loadingDialog != null)
						loadingDialog.dismiss();
					Toast.makeText(BedFriendRealyActivity.this, R.string.uploadfailed_unknow, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

	@Override
	public void onResult(int result) {
		// Wraps the upload status as message 4 with the int boxed in obj, which handleMessage
		// unboxes, so all follow-up work runs on the handler's thread.
		Message message = handler.obtainMessage();
		message.what = 4;
		message.obj = result;
		handler.sendMessage(message);
	}
}
