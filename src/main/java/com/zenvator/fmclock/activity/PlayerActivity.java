/*
 * Alarm screen that shows over the lock screen, keeps the display on, and plays an alarm in
 * stages: a ring, then the alarm's content, then a force-wake sound. It finds the alarm from saved
 * state, the launch intent or the application's currentAlarm, and opens MainActivity when none
 * exists. Each stage starts PlayerService with a PLAYER_START intent. onPlayStateChanged moves to
 * the next stage when playback stops. The application's pendingAlarmCount records the stage across
 * recreation, and onResume uses it to pick where to resume. A far enough swipe, or the end of the
 * last stage, calls endAlarm, which clears the shared alarm state.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendReceivedVoiceMessageFragment;
import com.zenvator.fmclock.activity.fragment.RingRecordFragment;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService;
import com.zenvator.fmclock.player.PlayerService.PlayState;
import com.zenvator.fmclock.receiver.DownExceptionReciver;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.region.RegionDao;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.StorageUtil;
import com.zenvator.fmclock.util.audio.RecordFileIndex;
import com.zenvator.fmclock.widget.ScrollRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends Activity implements View.OnClickListener,View.OnTouchListener,PlayerService.PlayerListener {
	
	/**
	 * The stage this activity last started; when playback stops, onPlayStateChanged reads it to
	 * choose the next stage.
	 */
	private static enum PlayStep { NO_PLAY,RING_PLAY,CONTENT_PLAY,FORCE_WAKE_PLAY }
	
	public static String FORCE_REFRESH_KEY = "force_refresh";

	/**
	 * Alarm being played; onSaveInstanceState saves it under "alarming" so onCreate can restore
	 * it.
	 */
	AlarmItem alarm;
	/**
	 * Stays null when the content lookup in onCreate finds nothing; playContent then skips
	 * straight to force wake.
	 */
	ContentInfo content;
	/**
	 * onDestroy removes the listener and unbinds only while this is true.
	 */
	boolean bound;
	PlayerService playerService;
	private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
	private TextView contentText;
	
	private ScrollRelativeLayout slideLayout;
	private TextView slideText;
	
	/**
	 * Raw X of the ACTION_DOWN; each ACTION_MOVE measures its offset from here.
	 */
	float touchStartX;
	int scrollX;
	
	Weather weather;
	
	PlayState playState;
	
	/**
	 * While true, the force-wake stage plays holyshit.mp3 instead of the file for its level. It is
	 * cleared once content reaches STARTED or PAUSED, and when onResume jumps straight to force
	 * wake.
	 */
	private boolean holyShitEnabled = true;
	
	private PlayStep playStep = PlayStep.NO_PLAY;
	
	private Button sleepButton;
	/**
	 * playRing raises music volume to this fraction of the maximum. With a maximum of 15 the
	 * threshold is 10.5: a volume of 8 becomes round(10.5) = 11, and 12 is left as is.
	 */
	final float volumeFactor= 0.7f; 
	
	ImageView sleepBgImage1;
	ImageView sleepBgImage2;
	Animation fadeScaleAnimation;
	Animation fadeScaleAnimation2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep the screen on and show this window over the lock screen so the alarm is visible
		// without unlocking.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		((FMClock)getApplicationContext()).vibrateEnabled = false;
		
		// vibrateEnabled was just cleared. onBackPressed sets it true again, and onDestroy resets
		// the global alarm state only while it stays false. The alarm comes from saved state (key
		// "alarming") first, else from the EXTRA_ALARM intent extra.
		if(savedInstanceState != null){
			Parcelable p = savedInstanceState.getParcelable("alarming");
			if(p != null){
				alarm = (AlarmItem)p;
			}
		}else{
			alarm = getIntent().getParcelableExtra("EXTRA_ALARM");
		}
		// Publishing the alarm to the application lets a later recreation without extras fall back
		// to it.
		if(alarm != null){
			((FMClock)getApplicationContext()).currentAlarm = alarm;
		}else{
			alarm = ((FMClock)getApplicationContext()).currentAlarm;
		}
		
		// With no alarm anywhere, the else branch sends the user to MainActivity instead of
		// building the player.
		if(alarm != null){
			
			fadeScaleAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_scale_bigger);
			fadeScaleAnimation.setFillEnabled(true);
			// Fill-before makes the animation show its first frame's transform before it starts.
			fadeScaleAnimation.setFillBefore(true);
			fadeScaleAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_out_scale_bigger2);
			fadeScaleAnimation2.setFillEnabled(true);
			fadeScaleAnimation2.setFillBefore(true);
			
			setContentView(R.layout.player);
			
			// Content ids starting with "M" are built by MemberTypeCache. Without a stored
			// USERNAME and with custom_play_content off, the name is replaced by the logout text.
			if(alarm.contentId.startsWith("M")){
				content = MemberTypeCache.buildContentItem(alarm.contentId, this);
				boolean withContent = getSharedPreferences("custom_play_content", 0)
						.getBoolean("custom_play_content", false);
				String username = getSharedPreferences(AppConfig.configFileName,0).getString("USERNAME", null);
				if(username == null && !withContent){
					content.name = getString(R.string.custom_content_logout);
				}
			}else{
				// Only the first matching row is used; an empty result leaves content null.
				List<ContentInfo> contents = ContentDao.query(this, alarm.contentId, null, 0, 0);
				if(contents.size()>0){
					content = contents.get(0);
				}
			}
			contentText = (TextView)findViewById(R.id.player_content);
			// Content id "-1" marks a reminder alarm. It also selects the notify ring in playRing
			// and plays alarm.name in playContent.
			if(alarm.contentId.equals("-1")){
				contentText.setText("小助手提醒");
			}else if(content != null){
				contentText.setText(content.name);
			}
			
			slideText = (TextView)findViewById(R.id.player_slide_tv);
			slideLayout = (ScrollRelativeLayout)findViewById(R.id.player_slide_rl);
			slideLayout.setOnTouchListener(this);
			
			sleepButton = (Button) findViewById(R.id.player_sleep_while_btn);
			sleepButton.setOnClickListener(this);
			sleepBgImage1 = (ImageView)findViewById(R.id.player_sleep_while_btn_bg1);
			sleepBgImage2 = (ImageView)findViewById(R.id.player_sleep_while_btn_bg2);
			
			// loadWeather may already show cached weather; the second showWeather call returns at
			// once when weather is still null.
			loadWeather();
			showWeather(weather);

			// The three receivers are registered only on this branch, which is why onDestroy
			// unregisters them only when alarm is non-null.
			registerCityReceiver();

			registerWeatherReceiver();
			
			registerTimeReceiver();
			updateTime();
			
			Intent intent = new Intent(this,PlayerService.class);
			intent.setPackage("com.zenvator.fmclock");
			// Binding only connects to the player; onResume starts playback.
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}else{
			// Clears soundEnabled and debugMode before opening MainActivity and finishing.
			FMClock fmclock = (FMClock)getApplicationContext();
			fmclock.soundEnabled = false;fmclock.debugMode = false;
			Intent intent = new Intent(this, MainActivity.class);
			intent.setPackage("com.zenvator.fmclock");
			startActivity(intent);
			finish();
		}
		
		// playRing checks StorageUtil.isStorageScanComplete before asking for an automatic clean.
		StorageUtil.resetLowSpaceCount();
		StorageUtil.scanStorageVolumes(this);
		StorageUtil.scanDataStorage(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// While the ring is not paused, the sleep-button animation restarts from count 0.
		// Otherwise the halo images are hidden and the button shows the sleeping text.
		if(!PlayerService.ringPaused){
			sleepHandler.removeMessages(0);
			sleepCount=0;
			sleepHandler.sendEmptyMessage(0);
		}else{
			sleepHandler.removeMessages(0);
			sleepCount=0;
			sleepBgImage1.setVisibility(View.INVISIBLE);
			sleepBgImage2.setVisibility(View.INVISIBLE);
			sleepButton.setText(R.string.in_sleeping_a_while);
		}
		
		ViewGroup.MarginLayoutParams lp
		 = (ViewGroup.MarginLayoutParams) sleepButton.getLayoutParams();
		// The sleep button becomes a square half the screen width; on a 1080 px wide screen that
		// is 540 x 540. intValue truncates any fraction.
		lp.height = new BigDecimal(
						getResources().getDisplayMetrics().widthPixels*0.5
						).intValue();
		lp.width = lp.height;
		sleepButton.setLayoutParams(lp);
		sleepButton.setBackgroundResource(R.drawable.corner_circle_sleep_while_bg);

		// Both halo images get the same half-width square as the button so they line up behind it.
		lp
		 = (ViewGroup.MarginLayoutParams) sleepBgImage1.getLayoutParams();
		lp.height = new BigDecimal(
				getResources().getDisplayMetrics().widthPixels*0.5
				).intValue();
		lp.width = lp.height = lp.height;
		sleepBgImage1.setLayoutParams(lp);
		sleepBgImage1.setBackgroundResource(R.drawable.corner_circle_sleep_while_bg1);
		
		lp
		 = (ViewGroup.MarginLayoutParams) sleepBgImage2.getLayoutParams();
		lp.height = new BigDecimal(
				getResources().getDisplayMetrics().widthPixels*0.5
				).intValue();
		lp.width = lp.height = lp.height;
		sleepBgImage2.setLayoutParams(lp);
		sleepBgImage2.setBackgroundResource(R.drawable.corner_circle_sleep_while_bg2);
		
		MobclickAgent.onResume(this);
		// Only start the next play step when not reopened via the player notification
		if(!TextUtils.equals(getIntent().getAction(), "com.zenvator.fmclock.action.PLAYER_PAGE")){
			FMClock app = (FMClock)getApplicationContext();
			// debugMode acts as a one-shot start flag and is cleared first, so later resumes start
			// nothing. pendingAlarmCount below 1 starts the ring, 1 restarts content, and 3
			// restarts force wake without holyshit.mp3. Any other value, such as 4 or 100, returns
			// to MainActivity.
			if(app.debugMode){
				app.debugMode = false;
				if(app.pendingAlarmCount < 1){
					playRing();
				}else if(app.pendingAlarmCount == 1){
					playContent();
				}else if(app.pendingAlarmCount == 3){
					holyShitEnabled = false;
					playForceWake();
				}else{
					Intent intent = new Intent(this, MainActivity.class);
					intent.setPackage("com.zenvator.fmclock");
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResume's getIntent check see the action of the latest
		// launch, such as the notification's PLAYER_PAGE.
		this.setIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering or unbinding is swallowed so teardown cannot crash.
		try {
			if(alarm != null){
				unregisterWeatherReceiver();
				unregisterCityReceiver();
				unregisterTimeReceiver();
			}
			
			if(bound){
				if(playerService != null){
					// The listener is removed before unbinding so no further callbacks reach a
					// destroyed activity.
					playerService.removeListener(this);
				}
				unbindService(serviceConnection);
				bound = false;
			}
			
			FMClock app = (FMClock)getApplicationContext();
			// The reset is skipped when onBackPressed set vibrateEnabled, so the application keeps
			// its current alarm.
			if(!app.vibrateEnabled){
				app.alarmEnabled = false;
				app.currentAlarm = null;
				app.soundEnabled = false;
				app.debugMode = false;
			}
			
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// In the ring or content stage (pendingAlarmCount 1 or 3), an unpaused ring stops the
		// animation and shows the sleeping text. toggleRingPause then runs in every case, pausing
		// or resuming.
		switch(v.getId()){
		case R.id.player_sleep_while_btn:
			FMClock params = (FMClock)getApplicationContext();
			if(!PlayerService.ringPaused){
				if((params.pendingAlarmCount == 1 || params.pendingAlarmCount == 3)){
					sleepButton.setText(R.string.in_sleeping_a_while);
					sleepBgImage1.setVisibility(View.INVISIBLE);
					sleepBgImage2.setVisibility(View.INVISIBLE);
					sleepHandler.removeMessages(0);
					sleepCount=0;
				}
			}
			playerService.toggleRingPause();
			break;
		}
	}
	
	@Override
	public void onPlayStateChanged(PlayState oldState, PlayState newState) {
		// A play id other than "PlayerActivity" means another source now owns the player, so this
		// screen closes.
		if(!playerService.isPlayId("PlayerActivity")){
			finish();
		}else{
			playState = newState;
			
			// Waking from a sleep pause: once playback restarts, the 5-minute label and the
			// animation return.
			if(sleepButton.getText().equals(getText(R.string.in_sleeping_a_while))){
				if(playState == PlayState.STARTED){
					sleepButton.setText(R.string.sleep_5_mins);
					sleepHandler.sendEmptyMessage(0);
				}
			}
			
			// Content that actually started or paused clears holyShitEnabled, so the following
			// force-wake stage plays the level audio.
			if(playState == PlayState.STARTED || playState == PlayState.PAUSED){
				if(this.playStep == PlayStep.CONTENT_PLAY){
					holyShitEnabled = false;
				}
			}else if(playState == PlayState.STOPPED || playState == PlayState.RELEASED){
				switch(this.playStep){
				case RING_PLAY:
					playContent();
					break;
				case CONTENT_PLAY:
					playForceWake();
					break;
				default:
					((FMClock)getApplicationContext()).pendingAlarmCount = 0;
					endAlarm();
					break;
				}
			}
		}
	}

	
	@Override
	public void onBufferChanged(int percent) {
	}
	@Override
	public void onTargetStateChanged(PlayState oldState, PlayState newState) {
		playerService.getTargetState();
	}
	
	@Override
	public void onSecondaryChanged(int percent) {
	}
	
	/**
	 * Refreshes the clock and date text from CommonUtils.
	 */
	final void updateTime(){
		((TextView)findViewById(R.id.player_time)).setText(CommonUtils.getCurrentTime(this));
		((TextView)findViewById(R.id.player_date)).setText(CommonUtils.getShortDate(this));
	}

	private void playRing(){
		// Asks DownExceptionReciver for an automatic clean without opening its activity, but only
		// after the storage scan started in onCreate has finished.
		if(StorageUtil.isStorageScanComplete()){
			Intent cleanIntent = new Intent(this,DownExceptionReciver.class);
			cleanIntent.putExtra("OPEN_CLEAN_ACTIVITY", false);// no activity start
			cleanIntent.putExtra("AUTO_CLEAN", true);
			sendBroadcast(cleanIntent);
		}
		
		FMClock params = (FMClock)getApplicationContext();
		// Marks the ring stage so onResume and onClick know where playback is.
		params.pendingAlarmCount = 1;
		this.playStep = PlayStep.RING_PLAY;
		Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
		intent.setPackage("com.zenvator.fmclock");
		
		List<String> playList = new ArrayList<String>();
		String singleHtppUri = null;
		String singlePath = null;
		
		// Bundled rings use id below 1000: id 0 plays rings/1.mp3 and id 4 plays rings/5.mp3. Fun
		// rings use 100000 and up, so 100002 plays fun_rings/3.mp3. Ids from 1000 to 99999 are
		// recordings with record id id-1000.
		int id = alarm.ringtone;
		if(alarm.contentId.equals("-1")){
			intent.putExtra("ring_or_content", 1);
			singleHtppUri = "assets://notify_rings/1.mp3";
		}else if(id < 1000){
			intent.putExtra("ring_or_content", 1);
			singleHtppUri = "assets://rings/"+(id+1)+".mp3";
		}else if(id >= 100000){
			intent.putExtra("ring_or_content", 1);
			singleHtppUri = "assets://fun_rings/"+(id-100000+1)+".mp3";
		}else if(id >= 1000 && id < 100000){
			intent.putExtra("ring_or_content", 0);
			RecordFileIndex.loadRecords(this);
			int recordId = id - 1000;
			// The recording's own file is tried first, then the friend's copy, then rings/1.mp3.
			// Only a found recording whose path contains "bgm" keeps ring_or_content 0.
			int fileIndex = RecordFileIndex.indexOfRecordId(recordId);
			
			String ownRingPath = RingRecordFragment.getRingPath(this, fileIndex, false);
			DebugLog.log(null,ownRingPath, getClass());
			File ownRingFile = new File(ownRingPath);
			
			String downedRingPath = RingRecordFragment.getFriendRingPath(this, fileIndex, false);
			File downedRingFile = new File(downedRingPath);
			
			if(ownRingFile.exists()){
				singleHtppUri = Uri.fromFile(ownRingFile).toString();
				singlePath = ownRingFile.getAbsolutePath();
				intent.putExtra("RING_PATH", singlePath);
				if(singlePath.indexOf("bgm") < 0){
					intent.putExtra("ring_or_content", 1);
				}
			}else if(downedRingFile.exists()){
				singleHtppUri = Uri.fromFile(downedRingFile).toString();
				singlePath = downedRingFile.getAbsolutePath();
				intent.putExtra("RING_PATH", singlePath);
				if(singlePath.indexOf("bgm") < 0){
					intent.putExtra("ring_or_content", 1);
				}
			}else{
				intent.putExtra("ring_or_content", 1);
				singleHtppUri = "assets://rings/1.mp3";
			}
		}
		playList.add(singleHtppUri);
		intent.putExtra("EXTRA_PLAY_LIST", (ArrayList<String>)playList);
		intent.putExtra("EXTRA_PLAY_ID", "PlayerActivity");
		intent.putExtra("EXTRA_NOTIFICATION_ACTION", "com.zenvator.fmclock.action.PLAYER_PAGE");
		Bundle extras = new Bundle();
		extras.putParcelable("EXTRA_ALARM", alarm);
		intent.putExtra("EXTRA_NOTIFICATION_EXTRAS", extras);
		if(!alarm.contentId.equals("-1")){
			// Alarm duration in milliseconds becomes whole minutes by integer division: 600000
			// gives 10, and 90000 gives 1. Reminders send no limit.
			int duration = (int)(alarm.duration/(1000*60));
			intent.putExtra("EXTRA_PLAY_MINUTES", duration);
		}
		
		if(singlePath != null){
			startService(intent);
		}else{
			startService(intent);
		}
		
		// Only the music stream is adjusted, with no UI flag. The volume is raised when below
		// volumeFactor of the maximum and never lowered.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int rawVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 仅当音量设置小于7/10 自动调大音量
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				rawVolume < maxVolume*volumeFactor ? Math.round(maxVolume*volumeFactor) : rawVolume, 0);
	}

	private void playContent(){
		FMClock params = (FMClock)getApplicationContext();
		// A pendingAlarmCount of 100 closes the screen without playing anything.
		if(params.pendingAlarmCount == 100){
			finish();
		}else{
			// Stage 3 lets onResume restart force wake with holyShitEnabled off.
			params.pendingAlarmCount = 3;
			this.playStep = PlayStep.CONTENT_PLAY;
			
			if(!alarm.contentId.equals("-1")){
				// Missing content shows the logout text and skips to force wake.
				if(content==null){
					contentText.setText(getString(R.string.custom_content_logout));
					playForceWake();
					return;
				}
				Intent workIntent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
				workIntent.setPackage("com.zenvator.fmclock");
				
				String decoratedUri = ContentInfo.appendCacheParams(
							this, content.alarmUri, "0");
				workIntent.putExtra(
						"EXTRA_PLAYLIST_URI", 
						decoratedUri);
				workIntent.putExtra(
						"EXTRA_PLAYLIST_CACHE_URI", 
						content.cacheUri);
				workIntent.putExtra(
						"EXTRA_DOWNLOAD_WIFIONLY", 
						PreferenceManager.getDefaultSharedPreferences(this)
										.getBoolean("PREF_CACHE_WIFI_ONLY_2", true)
						);
				workIntent.putExtra("EXTRA_PLAY_ID", "PlayerActivity");	
				workIntent.putExtra("EXTRA_PLAYLIST_NAME", content.name);
				workIntent.putExtra("EXTRA_CONTENT_TYPE", content.playType);
				int duration = (int)(alarm.duration/(1000*60));
				workIntent.putExtra("EXTRA_PLAY_MINUTES", duration);
				
				// Content of playType 3 plays once; every other type repeats.
				workIntent.putExtra("EXTRA_REPEAT", content.playType == 3 ? false : true);
				workIntent.putExtra("EXTRA_SHUFFLE", false);
				
				workIntent.putExtra("EXTRA_NOTIFICATION_ACTION", "com.zenvator.fmclock.action.PLAYER_PAGE");
				Bundle extras = new Bundle();
				extras.putParcelable("EXTRA_ALARM", alarm);
				workIntent.putExtra("EXTRA_NOTIFICATION_EXTRAS", extras);
				
				startService(workIntent);
			}else{
				// A reminder plays alarm.name as its single URI on stream type 4.
				Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
				intent.setPackage("com.zenvator.fmclock");
				List<String> playList = new ArrayList<String>();
				String singleHtppUri = null;
				singleHtppUri = alarm.name;
				playList.add(singleHtppUri);
				intent.putExtra("EXTRA_PLAY_LIST", (ArrayList<String>)playList);
				intent.putExtra("EXTRA_PLAY_ID", "PlayerActivity");
				intent.putExtra("EXTRA_STREAM_TYPE", 4);
				intent.putExtra("EXTRA_NOTIFICATION_ACTION", "com.zenvator.fmclock.action.PLAYER_PAGE");
				Bundle extras = new Bundle();
				extras.putParcelable("EXTRA_ALARM", alarm);
				intent.putExtra("EXTRA_NOTIFICATION_EXTRAS", extras);
				startService(intent);
			}
			// Runs after either branch, so voice messages are rechecked after every content stage.
			BedFriendReceivedVoiceMessageFragment.setNeedCheckVoice(this);
		}
	}
	
	private void playForceWake(){
		FMClock params = (FMClock)getApplicationContext();
		if(params.pendingAlarmCount == 100){
			finish();
		}else{
			// Stage 4 is recorded before the preference check; a disabled force wake resets it to
			// 0 and just finishes.
			params.pendingAlarmCount = 4;
			this.playStep = PlayStep.FORCE_WAKE_PLAY;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			boolean enabled = settings.getBoolean("PREF_FORCE_WAKE_AUDIO", true);
			if(!enabled){
				params.pendingAlarmCount = 0;
				finish();
			}else{
				Intent workIntent = new Intent("com.zenvator.fmclock.action.PLAYER_START");
				workIntent.setPackage("com.zenvator.fmclock");
				List<String> playList = new ArrayList<String>();

				String audio = "force_wake_audio.mp3";
				// Level 0 plays force_wake_audio.mp3 once, level 1 plays bones.mp3 once, and any
				// other level loops devil.mp3. holyShitEnabled swaps only the file and keeps the
				// repeat flag.
				int level = settings.getInt("FORCE_ALARM_LEVEL", 0);
				if(level == 0){
					workIntent.putExtra("EXTRA_REPEAT", false);
				}else if(level == 1){
					audio = "bones.mp3";
					workIntent.putExtra("EXTRA_REPEAT", false);
				}else{
					audio = "devil.mp3";
					workIntent.putExtra("EXTRA_REPEAT", true);
				}
				playList.add("assets://"+ (holyShitEnabled ? "holyshit.mp3" : audio));
				workIntent.putExtra("EXTRA_PLAY_LIST", (ArrayList<String>) playList);
				workIntent.putExtra("EXTRA_PLAY_ID", "PlayerActivity");
				workIntent.putExtra("EXTRA_STREAM_TYPE", 4);
				workIntent.putExtra("EXTRA_NOTIFICATION_ACTION", "com.zenvator.fmclock.action.PLAYER_PAGE");
				Bundle extras = new Bundle();
				extras.putParcelable("EXTRA_ALARM", alarm);
				workIntent.putExtra("EXTRA_NOTIFICATION_EXTRAS", extras);
				startService(workIntent);
				
				// Reset to 0 once the last stage starts, so a later onResume with debugMode set
				// would begin again from the ring.
				params.pendingAlarmCount = 0;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("alarming", alarm);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Setting vibrateEnabled keeps onDestroy from clearing the alarm state. Playback is not
	 * stopped here.
	 */
	@Override
	public void onBackPressed() {
		FMClock params = (FMClock)getApplicationContext();
		params.soundEnabled = true;
		params.vibrateEnabled = true;
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		finish();
		
	}
	
	/**
	 * A blank or "自动定位" CITY_CHOOSE means auto-locate, which falls back to CITY_LOCATE. Cached
	 * weather is shown at once. A fresh request goes out when the city was picked by hand or
	 * nothing is cached, so an auto-located city with a cache sends no request.
	 */
	private void loadWeather(){
		SharedPreferences defaultRegion = 
				PreferenceManager.getDefaultSharedPreferences(this);
		String region = 
				defaultRegion.getString(
					"CITY_CHOOSE", 
					"自动定位");
		boolean autoLocate = false;
		if(TextUtils.isEmpty(region) || "自动定位".equals(region)){
			autoLocate = true;
			region = defaultRegion.getString("CITY_LOCATE", null);
			if(TextUtils.isEmpty(region)){
				region = null;
			}
		}
		if(!TextUtils.isEmpty(region)){
			City city = RegionDao.queryCityByName(this, region);
			
			String weatherUrl = Weather.buildUrl(city.weatherCode);
			
			File weatherFile = 
					SimpleDownloader.getDownloadedFile(
							this, weatherUrl);
			if(weatherFile != null){
				weather = Weather.loadFromFile(weatherFile);
				showWeather(weather);
			}
			
			if(!autoLocate || weatherFile == null){
				requestWeather(null, city.weatherCode);
			}
			
		}
	}
	
	/**
	 * A non-empty cityId wins; otherwise the weather code is looked up from cityName.
	 */
	void requestWeather(String cityName,String cityId){
		String city = TextUtils.isEmpty(cityId) 
				? RegionDao.queryCityByName(this, cityName).weatherCode : cityId;
		
		Intent workIntent = new Intent("com.zenvator.fmclock.action.GET_WEATHER");
		workIntent.setPackage("com.zenvator.fmclock");
		workIntent.putExtra("WEATHER_ID", city);
		startService(workIntent);
	}
	
	/**
	 * Receivers are created with the activity and registered in onCreate only when an alarm
	 * exists.
	 */
	private BroadcastReceiver cityReceiver = new PlayerCityLocateReceiver(this);
	
	private BroadcastReceiver weatherReceiver = new PlayerWeatherReceiver(this);
	
	private void registerCityReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvator.fmclock.action.CITY_CHANGE");
		filter.addAction("com.zenvator.fmclock.action.LOCATE_FAILED");
		registerReceiver(cityReceiver, filter);
	}
	
	private void unregisterCityReceiver(){
		unregisterReceiver(cityReceiver);
	}
	
	private void registerWeatherReceiver(){
		IntentFilter weatherFilter = new IntentFilter();
		weatherFilter.addAction("com.zenvator.fmclock.action.WEATHER_CHANGED");
		registerReceiver(weatherReceiver, weatherFilter);
	}
	
	private void unregisterWeatherReceiver(){
		unregisterReceiver(weatherReceiver);
	}
	
	/**
	 * Tick, time, time zone and date broadcasts all go to timeReceiver.
	 */
	private void registerTimeReceiver(){
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(timeReceiver, timeFilter);
	}
	
	private void unregisterTimeReceiver(){
		unregisterReceiver(timeReceiver);
	}
	
	private BroadcastReceiver timeReceiver = new PlayerUpdateReceiver(this);
	
	/**
	 * findDayIndex returns -1 when no forecast day covers now, and the views are then left
	 * unchanged.
	 */
	void showWeather(Weather weather){
		if(weather == null){
			return;
		}
		long now = System.currentTimeMillis();
		int day = weather.findDayIndex(now);
		if(day != -1){
			((ImageView)findViewById(R.id.player_activity_weather))
						.setImageResource(Weather.getWeatherIcon(weather, now));
			((TextView)findViewById(R.id.player_activity_weather_city))
						.setText(weather.cityName);
			((TextView)findViewById(R.id.player_activity_weather_temperature))
						.setText(weather.temperatures[day]);
			((TextView)findViewById(R.id.player_activity_weather_content))
						.setText(weather.weathers[day]);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			int width = getResources().getDisplayMetrics().widthPixels;
			// The swipe threshold is 80% of the width minus the slide text's left margin. With
			// width 1080 and text width 200: margin 440, max 864 - 440 = 424. Moving more than 424
			// px either way ends the alarm.
			int leftMargin = width/2 - slideText.getWidth()/2;
			double d = width*0.8 - leftMargin;
			BigDecimal b = new BigDecimal(d);
			int max = b.intValue();
			int currentX = slideLayout.getCurrentX();
			if(currentX < 0 && -currentX > max){
				slideLayout.scrollFromX(
						slideLayout.getCurrentX(),
						-width,
						1500);
				endAlarm();
			}else if(currentX > 0 && currentX > max){
				slideLayout.scrollFromX(
						slideLayout.getCurrentX(),
						width,
						1500);
				endAlarm();
			}else{
				// A short swipe springs back by scrolling -currentX over 1000 ms.
				slideLayout.scrollFromX(
						slideLayout.getCurrentX(),
						-slideLayout.getCurrentX(),
						1000);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset is measured from the touch start, not from the previous event, and scaled
			// by 1.1. Start 500 and now 400 gives 110.
			double dd = (touchStartX - event.getRawX())*1.1;
			BigDecimal bb = new BigDecimal(dd);
			scrollX = bb.intValue();
			slideLayout.scrollByX(scrollX);
			break;
		}
		return true;
	}
	
	/**
	 * Clears every alarm flag on the application and the stage, stops the player, and lets
	 * AlarmService restart. It then shows PlayEndShowTodayActivity and finishes.
	 */
	private void endAlarm(){
		FMClock params = (FMClock)getApplicationContext();
		params.alarmEnabled = false;
		params.currentAlarm = null;
		params.soundEnabled = false;
		params.debugMode = false;
		params.pendingAlarmCount = 0;
		playStep = PlayStep.NO_PLAY;
		
		Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
		intent.setPackage("com.zenvator.fmclock");
		startService(intent);
		
		AlarmService.started = false;
		
		Intent intent2 = new Intent();
		intent2.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
		startService(intent2);
		Intent intentPlayEndShowToday = new Intent(PlayerActivity.this,PlayEndShowTodayActivity.class);
		startActivity(intentPlayEndShowToday);
		finish();
	}
	
	/**
	 * Reset to 0 whenever the sleep animation restarts or stops; sleepHandler works with message
	 * 0.
	 */
	int sleepCount=0;
	Handler sleepHandler = new PlayerAnimHandler(PlayerActivity.this);
}
