/*
 * Shows a clock screen that can appear over the lock screen, keeps the display on, and briefly
 * wakes the device when created. Time broadcasts refresh the time and date text, and a custom
 * play-state broadcast goes to playStateReceiver. A tap on the stop view sends a STOP extra to
 * AssistantTodoPlayerService and posts idleState to PlayerHandler 500 ms later. Receivers
 * registered in onCreate are unregistered in onDestroy, which also releases the wake lock and
 * re-enables the keyguard.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.AssistantTodoPlayerService;
import com.zenvator.fmclock.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class BedFriendPlayerActivity extends Activity implements View.OnClickListener{

	private TextView timeText;
	private TextView dateText;
	private TextView pauseOrStopView;
	
	/**
	 * Both receivers are built with this activity; they are registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver timeChangeReceiver = new TimeChangeReceiver(this);
	private BroadcastReceiver playStateReceiver = new PlayStateReceiver(this);
	
	/**
	 * Message what-value posted to PlayerHandler, both after a stop tap and when the play state is
	 * 2.
	 */
	private final int idleState = 0;
	private Handler handler = new PlayerHandler(this);
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep-screen-on and show-when-locked are set again unconditionally below, so only
		// dismiss-keyguard depends on a version check, requiring SDK 13 or higher.
		if (Build.VERSION.SDK_INT >= 17) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (Build.VERSION.SDK_INT >= 13) {

			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
							WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_bed_friend_player);
		
		timeText = (TextView) findViewById(R.id.assistant_player_time);
		dateText = (TextView) findViewById(R.id.assistant_player_date);
		pauseOrStopView = (TextView) findViewById(R.id.assistant_player_pause_or_stop);
		
		pauseOrStopView.setOnClickListener(this);
		
		registerReceivers();
		
		// 5*1000 ms, so the wake lock lapses by itself after five seconds even if releaseWakeLock
		// is never reached.
		acquireWakeLock(5*1000);

	}
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		// TIME_TICK is delivered only to receivers registered in code, as this one is, once a
		// minute.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(timeChangeReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		// Custom action that playStateReceiver listens for.
		filter2.addAction("com.fmclock.bedfriendplayactivity.PLAY_STATE_RECEIVER");
		registerReceiver(playStateReceiver, filter2);
		

	}
	
	
	final void refreshDateTime() {

		timeText.setText(CommonUtils.getCurrentTime(this));
		dateText.setText(CommonUtils.getShortDate(this));
		
	}
	
	/**
	 * Only state 2 has an effect: it posts idleState at once, the same message a stop tap posts
	 * after 500 ms.
	 */
	void handlePlayState(int playState){
		if (playState==2) {
			handler.sendEmptyMessage(idleState);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refreshDateTime();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assistant_player_pause_or_stop:
			// startService delivers the STOP extra to the service, starting the service first if
			// it is not running.
			Intent stopIntent = new Intent(this, AssistantTodoPlayerService.class);
			stopIntent.putExtra("STOP", true);
			startService(stopIntent);
			
			// Posts idleState 500 ms after the stop request rather than at once.
			handler.sendEmptyMessageDelayed(idleState, 500);
			break;
		default:
			break;
		}
		
	}
	
	/*
	 * 结束的时候，销毁一些东西
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(timeChangeReceiver);

		unregisterReceiver(playStateReceiver);

		//释放唤醒锁
		releaseWakeLock();
		// keyguardLock is set only below SDK 21, so on newer versions this block is skipped.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}
	
	private PowerManager.WakeLock wakeLock = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void acquireWakeLock(long releaseTime) {
		// Only the first call creates and acquires a lock; later calls while wakeLock is non-null
		// do nothing.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
			wakeLock.acquire(releaseTime);
			
			// Below SDK 21 the keyguard is also disabled through the older KeyguardLock API, and
			// onDestroy re-enables it.
			if (Build.VERSION.SDK_INT < 21) {
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock oldkl = km.newKeyguardLock("Lock");
				oldkl.disableKeyguard();
				keyguardLock = oldkl;
			}
		}

	}

	public void releaseWakeLock() {
		// After the timed acquire expires, isHeld is false, so nothing is released and the field
		// stays set.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
