/*
 * Hosts the app's settings screen: a side navigation panel, toggle rows that write
 * SharedPreferences flags, a cache-size line with a cleanup trigger, and an alarm volume control.
 * Touch and click callbacks route each row by view id, and most actions are ignored while
 * LeftNavigator.isMenuOpen is true. The volume seek bar, AudioManager and a looping sample
 * MediaPlayer work together: onStart captures the music stream volume and prepares the player,
 * dragging plays the sample at the chosen level, and onStop releases the player and restores the
 * captured volume. Two receivers are registered in pairs with lifecycle callbacks, and a
 * background AsyncTask animates the volume row's height.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.receiver.DownExceptionReciver;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.update.ServerConnectTask;
import com.zenvator.fmclock.update.UpdateTask;
import com.zenvator.fmclock.util.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends Activity implements OnClickListener,OnTouchListener,OnSeekBarChangeListener {
	
	private MsgCenterNewIncomeReceiver msgCenterReceiver;

	private View backButton;

	// 选择所在城市
	private TextView cityText;
	private View clearCacheButton;
	private TextView cachedSizeText;
	
	private TextView cacheWifiOnlyText;
	private TextView forceWakeAudioText;
	private TextView startFrontServiceText;
	private TextView volumeText;
	LinearLayout volumeValueLayout;
	private SeekBar volumeSeekBar;
	private TextView volumeStatusText;
	
	/**
	 * Looping preview sound, prepared in onStart, played while the seek bar is dragged, and
	 * released and set to null in onStop.
	 */
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private int maxVolume;
	/**
	 * Music stream volume read in onStart and written back in onStop, so volume changes made by
	 * dragging the seek bar are undone when the screen stops.
	 */
	private int currentVolume;
	
	private TextView alarmVolumeDescText;
	private Handler handler = new SettingsActivityHandler(this);

	List<DownloadItem> downloadItems = null;
	/**
	 * Sum of cached MP3 sizes in MiB from refreshCachedSize; clearCache does nothing while this is
	 * 0.
	 */
	float cacheSizeMb = 0;
	/**
	 * Set by the first back press while the menu is open; a second press while it is still true
	 * finishes the activity.
	 */
	boolean exitPending = false;
	/**
	 * Full height of volumeValueLayout that VolumeAnimTask grows to or shrinks from; while it is
	 * 0, every animation step publishes 0.
	 */
	int volumeLayoutTargetHeight = 0;

	private View shareButton;

	private View feedbackButton;

	private View aboutButton;

	private View updateButton;

	private View customContentButton;

	private LeftNavigator panelManager;
	private GestureDetector gestureDetector;
	private AutoCleanCompleteReciver cleanCompleteReceiver = null;
	
	/**
	 * Stream volume last computed in onProgressChanged, saved as CUSTOM_VOLUME when the drag ends.
	 */
	int customVolume = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.settings);
		
		ViewGroup setting_main_area = (ViewGroup) findViewById(R.id.setting_main_area);
		
		this.panelManager = new LeftNavigator(this,setting_main_area,102);
		this.panelManager.setTipLayout((RelativeLayout)findViewById(R.id.voice_message_not_logined_show_area1));
		
		this.initViews();
		
		// 向消息中心注册接收器
		msgCenterReceiver = new MsgCenterNewIncomeReceiver(panelManager);
		IntentFilter msgReceiverFilter = new IntentFilter(MsgCenterNewIncomeReceiver.newMsgAction);
		registerReceiver(msgCenterReceiver, msgReceiverFilter);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgCenterReceiver);
		super.onDestroy();
	}
	
	private void initViews() {
		backButton = findViewById(R.id.settings_back);
		cityText = (TextView) findViewById(R.id.settings_choose_city);
		clearCacheButton = findViewById(R.id.settings_clear_cache);
		cachedSizeText = (TextView) findViewById(R.id.settings_cached_size);
		cacheWifiOnlyText = (TextView) findViewById(R.id.settings_cache_wifi_only);
		forceWakeAudioText = (TextView) findViewById(R.id.settings_force_wake_audio);
		shareButton = findViewById(R.id.settings_share);
		feedbackButton = findViewById(R.id.settings_feedback);
		aboutButton = findViewById(R.id.settings_about);
		updateButton = findViewById(R.id.settings_update);
		customContentButton = findViewById(R.id.settings_custom_content);
		startFrontServiceText = (TextView) findViewById(R.id.settings_start_front_service);
		alarmVolumeDescText = (TextView)findViewById(R.id.setting_alarm_volumn_description);
		volumeText = (TextView) findViewById(R.id.settings_volume);
		volumeValueLayout = (LinearLayout) findViewById(R.id.setting_volume_value_layout);
		volumeSeekBar = (SeekBar) findViewById(R.id.settings_volume_seek_bar);
		volumeStatusText = (TextView) findViewById(R.id.text_left_on_volume_switcher);
		backButton.setOnClickListener(this);
		cityText.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		customContentButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		cacheWifiOnlyText.setOnTouchListener(this);
		forceWakeAudioText.setOnTouchListener(this);
		startFrontServiceText.setOnTouchListener(this);
		volumeText.setOnTouchListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The cache flag defaults to true; true selects the "off" switch drawable in
		// updateCacheWifiOnly.
		updateCacheWifiOnly(sharedPreferences.getBoolean("PREF_CACHE_WIFI_ONLY_2",true));
		updateStartFrontService(sharedPreferences.getBoolean("START_FRONT_SERVICE",true));
		// 保持高度一致性的获取方式
		handler.sendEmptyMessageDelayed(0, 300);
		refreshCachedSize();
	}
	
	@Override
	protected void onStart() {
		AppConfig.isDownloading = false;
		super.onStart();
		
		// A new receiver is created on every start because onStop unregisters the previous one.
		cleanCompleteReceiver = new AutoCleanCompleteReciver();
		IntentFilter autoCleanCompleteFilter = new IntentFilter();
		autoCleanCompleteFilter.addAction("com.zenvator.fmclock.CLEAN_RECIVER_ACTION");
		registerReceiver(cleanCompleteReceiver,autoCleanCompleteFilter);
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			String ringUri = "assets://rings/1.mp3";
			AssetManager am = getAssets();
            String fileName = ringUri.substring("assets://".length());
            AssetFileDescriptor afd = am.openFd(fileName);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		// Restores the volume captured in onStart, after the preview player has been released.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
		
		unregisterReceiver(cleanCompleteReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String cityChoose = sharedPref.getString("CITY_CHOOSE", "");
		cityText.setText(getString(R.string.settings_choose_city, cityChoose));
		MobclickAgent.onResume(this);
		
		// Recomputed on every resume so the size reflects cleanup done by other screens, such as
		// the one clearCache starts.
		refreshCachedSize();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Handles the switch rows: a toggle flips only when the finger lifts in the right quarter of
	 * the screen and the side menu is closed. On a 720-pixel-wide screen the threshold is 540, so
	 * a lift at x=600 toggles and one at x=300 does not.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(view.getId() == R.id.setting_sv){
			gestureDetector.onTouchEvent(event);
			return false;
		} else if(
				(
					event.getAction() == MotionEvent.ACTION_UP
				) || (
					view.getId() != R.id.settings_cache_wifi_only
					&& view.getId() != R.id.settings_force_wake_audio
					&& view.getId() != R.id.settings_start_front_service
					&& view.getId() != R.id.settings_volume
				)
		) {
			int rawx = (int)event.getRawX();
			int paddingLeft = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.75);
			boolean right = rawx >= paddingLeft;
			switch(view.getId()) {
			case R.id.settings_cache_wifi_only:
				if(!LeftNavigator.isMenuOpen && right){
					// The tag holds the isOff value written by updateCacheWifiOnly; when it is
					// true a confirmation dialog comes before any change, otherwise the flag is
					// set back to true directly.
					if((Boolean)view.getTag(R.id.switch_tag)) {
						new AlertDialog.Builder(this)
						.setMessage(R.string.settings_cache_wifi_only_off_warning)
						.setPositiveButton(R.string.btn_confirm , new SettingsVolumeOffListener(this))
						.setNegativeButton(R.string.btn_cancel , null)
						.show();
					} else {
						updateCacheWifiOnly(true);
					}
				}
				break;
			case R.id.settings_force_wake_audio:
				if(!LeftNavigator.isMenuOpen && right){
					// Treats a missing tag as false, so the first toggle turns the setting on.
					updateForceWakeAudio(!Boolean.TRUE.equals(view.getTag(R.id.switch_tag)));
					refreshVolumeSwitch();
				}
				break;
			case R.id.settings_start_front_service:
				if(!LeftNavigator.isMenuOpen && right){
					if((Boolean)view.getTag(R.id.switch_tag)){
						new AlertDialog.Builder(this)
						.setMessage(R.string.settings_stop_front_service_warning)
						.setPositiveButton(R.string.btn_confirm , new SettingsDisableListener(this))
						.setNegativeButton(R.string.btn_cancel , null)
						.show();
					} else {
						updateStartFrontService(true);
					}
				}
				break;
			case R.id.settings_volume:
				if(!LeftNavigator.isMenuOpen && right){
					// A true tag means automatic mode, so touching switches to manual and expands
					// the slider row, and the reverse collapses it.
					if((Boolean)view.getTag(R.id.switch_tag)){
						updateVolumeMode(false, true);
					} else {
						updateVolumeMode(true, true);
					}
				}
				break;
			default :
				// Other views are not consumed, so their normal handling continues.
				return false;
			}
		} 
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.settings_back:
			this.panelManager.toggleNav(102);
			break;
		case R.id.settings_choose_city:
			if(!LeftNavigator.isMenuOpen){
				final Intent it = new Intent(SettingsActivity.this,
						CitiesActivity.class);
				it.setPackage("com.zenvator.fmclock");
				startActivity(it);
			}
			break;
		case R.id.settings_custom_content:
			if(!LeftNavigator.isMenuOpen){
				new ServerConnectTask(this).execute(new String[] { AppConfig.openId });
			}
			break;
		case R.id.settings_clear_cache:
			if(!LeftNavigator.isMenuOpen){
				clearCache();
			}
			break;
		case R.id.settings_share:
			if(!LeftNavigator.isMenuOpen){
				this.shareApp(ServerUrls.appStoreUrl,"我们将闹钟与语音天气预报、日期提示、音乐、脱口秀等内容的结合，给你完美起床体验。");
			}
			break;
		case R.id.settings_feedback:
			if(!LeftNavigator.isMenuOpen){
				UMFeedbackService.setGoBackButtonVisible();
				UMFeedbackService.openUmengFeedbackSDK(this);
			}
			break;
		case R.id.settings_update:
			new UpdateTask(this,true).execute(false);
			break;
		case R.id.settings_about:
			if(!LeftNavigator.isMenuOpen){
				final Intent aboutIntent = new Intent(this, AboutActivity.class);
				aboutIntent.setPackage("com.zenvator.fmclock");
				startActivity(aboutIntent);
			}
			break;
		}
	}
	
	/**
	 * The parameter is stored as-is under PREF_CACHE_WIFI_ONLY_2 and in the view tag, which is
	 * what onTouch reads back to decide the next step.
	 */
	void updateCacheWifiOnly(boolean isOff) {
		int rid1 = isOff ? R.drawable.settings_switch_off : R.drawable.settings_switch_on ;
		this.cacheWifiOnlyText.setTag(R.id.switch_tag, isOff);
		this.cacheWifiOnlyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_cache_wifi_only, 0, rid1, 0);
		Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		ed.putBoolean("PREF_CACHE_WIFI_ONLY_2", isOff);
		ed.commit();
	}
	
	
	@Deprecated
	private void updateForceWakeAudio(boolean isOn) {
		int rid1 = isOn ? R.drawable.settings_switch_on : R.drawable.settings_switch_off ;
		this.forceWakeAudioText.setTag(R.id.switch_tag, isOn);
		this.forceWakeAudioText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_force_wake_audio, 0, rid1, 0);
		Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		ed.putBoolean("PREF_FORCE_WAKE_AUDIO", isOn);
		ed.commit();
	}
	
	final void updateStartFrontService(boolean isOn) {
		int rid1 = isOn ? R.drawable.settings_switch_on : R.drawable.settings_switch_off ;
		this.startFrontServiceText.setTag(R.id.switch_tag, isOn);
		this.startFrontServiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_start_front_service, 0, rid1, 0);
		Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		ed.putBoolean("START_FRONT_SERVICE", isOn);
		ed.commit();
		// AlarmService is started in both branches, after the new START_FRONT_SERVICE value has
		// already been committed.
		Intent mService = new Intent(this, AlarmService.class);
		
		if(!isOn){
			this.startService(mService);
		} else {
			this.startService(mService);
		}
	}
	
	/**
	 * Switches between automatic and manual volume, updates the labels and switch, and optionally
	 * animates the slider row. The varargs take either nothing or exactly two values (stream
	 * volume, stored progress); these are saved only in manual mode. On the first switch to
	 * manual, the seek bar is seeded from the current music volume.
	 */
	void updateVolumeMode(boolean auto, boolean showAnim, int ... values){
		int rid1 = auto ? R.drawable.settings_switch_on : R.drawable.settings_switch_off ;
		int stringId = auto ? R.string.alarm_volumn_setting_auto : R.string.alarm_volumn_setting_manual;
		this.alarmVolumeDescText.setText(stringId);
		boolean first_click_custom = false;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor ed = sharedPreferences.edit();
		
		if(auto){
			volumeStatusText.setText(R.string.alarm_volomn_setting_auto_statu);
			if(showAnim){
				new VolumeAnimTask().execute(false);
			}
		} else {
			volumeValueLayout.setVisibility(View.VISIBLE);
			// Reads whether manual mode has ever been chosen, then queues false so the seeding
			// below happens only once.
			first_click_custom = sharedPreferences.getBoolean("CUSTOM_VOLUME_FIRST", true);
			ed.putBoolean("CUSTOM_VOLUME_FIRST", false);
			volumeStatusText.setText(R.string.alarm_volomn_setting_manual_statu);
			if(showAnim){
				new VolumeAnimTask().execute(true);
			}
		}
		this.volumeText.setTag(R.id.switch_tag, auto);
		this.volumeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_force_wake_audio, 0, rid1, 0);
		ed.putBoolean("AUTO_VOLUME", auto);
		
		if(values.length == 2 && !auto) {
			ed.putInt("CUSTOM_VOLUME", values[0]);
			ed.putInt("CUSTOM_VOLUME_PROGRESS", values[1]);
		}
		
		// On the first manual switch the commit is deferred until the seeded volume values are
		// added below, so all keys are written in one commit.
		if(!first_click_custom){
			ed.commit();
		}
		
		if(!auto){
			if(first_click_custom){
				
				// Seek bar progress is stored percentage minus 20. For example, current 10 of max
				// 15 gives 66.66, truncated to 66, so progress is 46, stored progress is 66 and
				// CUSTOM_VOLUME is 15*0.66=9.9, truncated to 9. Percentages below 20 clamp
				// progress to 0.
				BigDecimal progress_tmp = new BigDecimal( ( (currentVolume * 1.0f) / (maxVolume * 1.0f) * 100 ));
				
				int progress = progress_tmp.intValue() - 20;
				
				if(progress < 0){
					progress = 0;
				}
				
				volumeSeekBar.setProgress(progress);
				
				BigDecimal customVolume_tmp = new BigDecimal(maxVolume * (progress+20) * 0.01f);
				
				ed.putInt("CUSTOM_VOLUME", customVolume_tmp.intValue());
				ed.putInt("CUSTOM_VOLUME_PROGRESS", progress+20);
				
				ed.commit();
			} else {
				// Converts the saved percentage back to seek bar units; with nothing saved the
				// default 0 yields -20.
				int progress_saved = sharedPreferences.getInt("CUSTOM_VOLUME_PROGRESS", 0) - 20;
				volumeSeekBar.setProgress(progress_saved);
			}
		}
	}
	
	@Deprecated
	private void refreshVolumeSwitch(int ... auto){
	}

	/**
	 * Adds the byte lengths of download records whose path contains ".mp3" or ".MP3", then
	 * converts to MiB. For example, 5,242,880 bytes become 5.0 and display as "5.00M"; with no
	 * records the text shows "0.00M".
	 */
	private void refreshCachedSize() {
		downloadItems = DownloadDao.queryAll(this);
		long totalSize = 0;
		for(int i=0; i<downloadItems.size(); i++) {
			DownloadItem item = downloadItems.get(i);
			if(item.path.contains(".mp3") || item.path.contains(".MP3")) {
				totalSize += item.length;
			}
		}
		this.cacheSizeMb = ((float)totalSize)/1024f/1024f;
		DecimalFormat df = new DecimalFormat("##0.00");
		String formeterCacheSizeMb = df.format(this.cacheSizeMb);
		cachedSizeText.setText(getString(R.string.settings_cached_size, formeterCacheSizeMb+"M"));
	}

	private void clearCache() {
		
		if(this.cacheSizeMb != 0)
		{
			// Sent as an explicit broadcast to DownExceptionReciver, with flags asking it to open
			// the clean screen rather than clean automatically.
			Intent i = new Intent(this, DownExceptionReciver.class);
			i.putExtra("OPEN_CLEAN_ACTIVITY", true);
			i.putExtra("AUTO_CLEAN", false);
			sendBroadcast(i);
		}
	}
	
	/**
	 * Any broadcast with the clean-complete action registered in onStart makes the cached-size
	 * text refresh.
	 */
	public class AutoCleanCompleteReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshCachedSize();
		}
	}

	@Override
	public void onBackPressed() {
		// With the menu closed, back opens the navigation panel; with it open, two presses are
		// needed to finish.
		if(!LeftNavigator.isMenuOpen)
			this.panelManager.toggleNav(102);
		else
		{
			if(!exitPending) {
				Toast.makeText(getApplicationContext(), R.string.exit_tips, Toast.LENGTH_SHORT).show();
				exitPending = true;
				// The first press shows the exit hint and starts ExitRunnable on a separate
				// thread.
				new Thread(new ExitRunnable(this)).start();
			} else {
				this.finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:
			this.panelManager.toggleNav(102);
			break;
		}
		// The menu key toggles the panel but is still passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Resizes volumeValueLayout in 12 steps, sleeping 10 ms each on a background thread. Each
	 * height is sent through publishProgress, so applyVolumeHeight runs on the UI thread. The
	 * parameter true expands the row and false collapses it.
	 */
	private class VolumeAnimTask extends AsyncTask<Boolean, Integer, Void> {
		@Override
		protected Void doInBackground(Boolean... params) {
			return animateVolumeHeight(params);
		}

		@Override
		protected void onProgressUpdate(Integer... physicalLayoutParams) {
			// by now we will change the physical height of the view!
			applyVolumeHeight(physicalLayoutParams);
		}

		protected Void animateVolumeHeight(Boolean... params) {
			int targetHeight = 0;
			int interval = 0;
			if(!params[0]) {
				// Integer division can leave a remainder: with a target of 100 the step is 8, so
				// collapsing ends at 4 and expanding at 96, and the extra publish snaps to exactly
				// 0 or 100.
				targetHeight = volumeLayoutTargetHeight / 12;
				interval = volumeLayoutTargetHeight;
				for(int i=0; i<12; i++) {
					interval -= targetHeight;
					try {
						publishProgress(interval);
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(interval != 0) {
					publishProgress(0);
				}
			} else {
				targetHeight = volumeLayoutTargetHeight / 12;
				interval = 0;
				for(int i=0; i<12; i++) {
					interval += targetHeight;
					try {
						publishProgress(interval);
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(interval != volumeLayoutTargetHeight) {
					publishProgress(volumeLayoutTargetHeight);
				}
			}
			return null;
		}

		/**
		 * Only the first value is used; the height is written into the existing layout params and
		 * reapplied so the layout updates.
		 */
		protected void applyVolumeHeight(Integer... heights) {
			MarginLayoutParams p = (MarginLayoutParams) volumeValueLayout.getLayoutParams();
			p.height = heights[0];
			volumeValueLayout.setLayoutParams(p);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps progress to a stream volume with a 20-point offset, so progress 0 means 20% of max.
		// For example, max 15 and progress 30 give 15*0.50=7.5, truncated to 7. fromUser is not
		// checked, so programmatic setProgress calls in updateVolumeMode also reach this code.
		BigDecimal volume = new BigDecimal(maxVolume * (progress+20) * 0.01f);
		
		customVolume = volume.intValue();
		
		// The stream volume is left alone while PlayerService2 is owned by ON_THE_WAY or PLAYER.
		if(!PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)
				&& !PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, customVolume, 0);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Any playback owned by the player, ON_THE_WAY or ALARM is stopped first, so only the
		// preview sound is heard while dragging.
		if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)
				|| PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)
				|| PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM)){
			Intent intent = new Intent();
			intent.setAction(PlayerService2.ACTION_STOP);
			startService(intent);
		}
		
		mediaPlayer.start();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mediaPlayer.pause();
		// Saves manual mode with the last computed volume and the stored-percentage form of the
		// progress; showAnim is false because the row is already expanded.
		this.updateVolumeMode(false, false, customVolume,seekBar.getProgress() + 20);
	}
	
	// 分享应用链接
	private void shareApp(String link,String desc) {		
		// The desc argument is not passed on; fixed text and the share logo drawable go to
		// ShareHelper.shareWeixinLink.
		ShareHelper shareHelper = new ShareHelper();
		shareHelper.shareWeixinLink(this, link, "我们将闹钟与语音天气预报、日期提示、音乐、脱口秀等内容的结合，给你完美起床体验。", "我们将闹钟与语音天气预报、日期提示、音乐、脱口秀等内容的结合，给你完美起床体验。", "“精彩”每一天，从起床20分开始！",R.drawable.share_logo_fmclock);
	}

}
