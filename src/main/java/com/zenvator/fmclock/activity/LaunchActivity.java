/*
 * Splash screen that starts the app's background work and then moves on through a delayed handler
 * message. onCreate picks the launch image, records the channel name, loads saved settings into
 * AppConfig, starts several services and threads, registers push and seeds default tags when none
 * are stored. A data URI containing invite, remote_alarm or record queues message 5, 6 or 3
 * carrying the URI's query string. Otherwise message 2 or 4 is queued, depending on whether the
 * alarm owns the player. Back sends message 2 at once.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerConfig;
import com.zenvator.fmclock.VersionUtil;
import com.zenvator.fmclock.common_data_process.alarm_share.PushNoticeProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.content_tags.TagStore;
import com.zenvator.fmclock.db.launchbgi.LaunchBgi;
import com.zenvator.fmclock.db.launchbgi.LaunchBgiDb;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.CleanUnmatchDbCacheService;
import com.zenvator.fmclock.service.CommonHttpService;
import com.zenvator.fmclock.service.DeciveBindStatuService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchActivity extends Activity {
	/**
	 * Static, so it lasts for the process: the update check in onCreate runs only once per process
	 * even if the splash is shown again.
	 */
	private static boolean firstRun = true;
	Handler handler = new LaunchHandler(this);

	private boolean existShortCut = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		

		// substring(1) drops the first character of the app_version string before formatting, so a
		// value such as "v2.1" would be formatted from "2.1".
		Log.d("DebugLog",
				"~~~~~~~~VERSION~~~~~~~~ "
						+ VersionUtil
								.format(this.getResources()
										.getString(R.string.app_version)
										.substring(1)) + "\n");
		NetworkType.getNetworkType(this);
		// The fullscreen flag and no-title feature are set before super.onCreate and
		// setContentView. requestWindowFeature must come before the content is set, or it throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DebugLog.debugEnabled = false;
		super.onCreate(savedInstanceState);

		AppConfig.lockEnabled = false;
		setContentView(R.layout.activity_launch);
		
		Intent downloadIntent = new Intent(this, CommonHttpService.class);
		// Extra value 2 selects a CommonHttpService job; a second start with value 5 follows near
		// the end of onCreate.
		downloadIntent.putExtra(CommonHttpService.extraKey, 2);
		startService(downloadIntent);
		
		/*设置启动背景图片*/
		LaunchBgi bgi = LaunchBgiDb.queryCurrent(this);
		ImageView iv = (ImageView) findViewById(R.id.launch_iv);
		// A null record means no custom launch image is stored, so the bundled default is shown.
		if(bgi==null){
			iv.setImageResource(R.drawable.launch);
		}else{
			try{
				// If loading the stored image fails, its record and file are removed so it is not
				// tried again, and the default image is used. The inner try lets a failed cleanup
				// still fall back.
				Bitmap bgiBitmap = BitmapFactory.decodeFile(bgi.location);
				if (bgiBitmap == null) {
					// decodeFile returns null rather than throwing for a missing or undecodable
					// file, so null is turned into an exception to reach the same cleanup.
					throw new IllegalStateException("launch background could not be decoded");
				}
				iv.setImageBitmap(bgiBitmap);
			}catch(Exception e){
				//delete db
				try {
					LaunchBgiDb.deleteById(this, bgi.rowId);
					File fileToDelete = new File(bgi.location);
					if(fileToDelete.exists()){
						fileToDelete.delete();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				iv.setImageResource(R.drawable.launch);
			}
		}
		
		/*读取渠道名-qq是一个特例*/
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getPackageInfo("com.zenvator.fmclock",
							PackageManager.GET_META_DATA).applicationInfo;
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			Map<String, String> map = new HashMap<String, String>();
			// Only qq_hongma1 is remapped, to qq; any other channel name is kept as it is.
			map.put("qq_hongma1", "qq");
			if (map.get(channel) != null) {
				channel = map.get(channel);
			}
			AppConfig.channelName = channel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (getIntent().getDataString() != null
				&& getIntent().getDataString().trim().length() != 0) {
			String uri = getIntent().getDataString().trim();
			/*uri解析*/
			String[] uriParts = uri.split("[?]");
			String query = uriParts.length > 1 ? uriParts[1] : "";
			// These are substring matches tested in this order, so a URI containing both invite
			// and record is treated as invite. A URI matching none queues no message at all.
			if (uri.contains("invite")) {
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = query;
				handler.sendMessageDelayed(msg, 3750);
				 
			} else if (uri.contains("remote_alarm")) {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = query;
				handler.sendMessageDelayed(msg, 3750);

			} else if(uri.contains("record")){
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = query;
				handler.sendMessageDelayed(msg, 3750);
			}
		} else {
			// Without a data URI, message 2 is sent after 3750 ms, or message 4 after only 1750 ms
			// when the alarm currently owns the player.
			if (!PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM)) {
				handler.sendEmptyMessageDelayed(2, 3750);
			} else {
				handler.sendEmptyMessageDelayed(4, 1750);
			}
		}

		Intent intentFromOutSide = getIntent();
		if (intentFromOutSide != null
				&& TextUtils.equals(intentFromOutSide.getAction(),
						Intent.ACTION_MAIN)) {
			// Runs only for launches whose action is ACTION_MAIN, not for other actions.
			ServerConfig.start2(this);
		}
		// Must run before the existShortCut check below, because it sets that field. The log line
		// after it also reads openId from here.
		loadPreferences();
		Log.i("LaunchActivity", "Configure.ANDROID_ID :" + AppConfig.openId);

		startBackgroundTask();

		if (!this.existShortCut)
			createShortcut();

		MobclickAgent.onError(this);
		((FMClock) getApplicationContext()).selectedTab = 0;

		startService(new Intent(this, DeciveBindStatuService.class));

		/*只在第一次运行时执行*/
		if(firstRun){
			// Cleared before the thread starts, so a re-created LaunchActivity skips the check.
			firstRun = false;
			new Thread(new LaunchUpdateCheckRunnable(this)).start();
		}
		
		LeftNavigator.isMenuOpen = false;
		
		// 清理无效的缓存数据
		startService(new Intent(this, CleanUnmatchDbCacheService.class));

		// The provider is cast to PushNoticeProcessor, so TYPE_SMALL must yield that type or the
		// cast throws ClassCastException.
		PushNoticeProcessor provider = (PushNoticeProcessor) ProviderFactory
				.getProvider(ProviderFactory.TYPE_SMALL);
		provider.startPush(this);

		Intent backgroundIntent = new Intent(this,CommonHttpService.class);
		backgroundIntent.putExtra(CommonHttpService.extraKey, 5);
		startService(backgroundIntent );
		
		/* 获取本地存在的keywords */
		List keywords  = (List) new TagStore().loadTags(-1, this);
		// A null result means no tags are stored; a non-null but empty list is left as it is.
		if(keywords==null){
			/*默认标签*/
			String defaultTags = "{\"routine\":[{\"tag_name\":\"时政\",\"tag_id\":\"T001\"},{\"tag_name\":\"社会\",\"tag_id\":\"T002\"},{\"tag_name\":\"娱乐\",\"tag_id\":\"T003\"},{\"tag_name\":\"财经\",\"tag_id\":\"T004\"},{\"tag_name\":\"体育\",\"tag_id\":\"T005\"},{\"tag_name\":\"科技\",\"tag_id\":\"T006\"},{\"tag_name\":\"教育\",\"tag_id\":\"T007\"},{\"tag_name\":\"没品\",\"tag_id\":\"T008\"},{\"tag_name\":\"头条\",\"tag_id\":\"T009\"}]}";
			// Saves nine default tags, ids T001 to T009, as JSON under the routine key.
			new TagStore().saveTags(defaultTags, this);
		}
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	boolean backPressed;

	@Override
	public void onBackPressed() {
		// Removes the pending delayed message 2 and handles an equivalent one immediately. Back
		// therefore skips the wait instead of closing the splash, because super.onBackPressed is
		// not called.
		if (!backPressed) {
			handler.removeMessages(2);
			Message msg = handler
					.obtainMessage(2);
			handler.handleMessage(msg);
		}
	}

	/**
	 * Each key falls back to its default when absent. openId is "android-" plus ANDROID_ID, e.g.
	 * "abc123" gives "android-abc123".
	 */
	private void loadPreferences() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				AppConfig.configFileName, MODE_PRIVATE);
		// HAS_END_CLOCK defaults to true, so a fresh install counts as a first run.
		AppConfig.isFirstRun = sharedPreferences.getBoolean(
				"HAS_END_CLOCK", true);
		AppConfig.playType = sharedPreferences.getInt("PLAYTYPE",
				1);
		AppConfig.cityCode = sharedPreferences.getString("CITYID",
				"010");
		AppConfig.cityName = sharedPreferences.getString(
				"CITYNAME", "北京");
		AppConfig.provinceId = sharedPreferences.getString("PROVINCEID",
				"11");
		AppConfig.userName = sharedPreferences.getString("USERNAME", "");

		AppConfig.openId = "android-"
				+ Settings.Secure.getString(
						this.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		existShortCut = sharedPreferences.getBoolean("EXIST_SHORT_CUT", false);
		Log.i("LaunchActivity : ", "Configure.SYSTEM_VERSION : "
				+ Build.VERSION.SDK_INT);
	}

	/**
	 * Sends the launcher's install-shortcut broadcast with duplicate set to false, then records
	 * EXIST_SHORT_CUT.
	 */
	private void createShortcut() {
		/* 创建快捷方式的Intent */
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.ic_launcher);

		String name = getString(R.string.app_name);

		// The shortcut opens this splash screen again, restricted to the app's package.
		Intent intent = new Intent(this, LaunchActivity.class);
		intent.setPackage("com.zenvator.fmclock");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// 设置关联程序
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送广播
		sendBroadcast(shortcutintent);

		// Mode 0 is MODE_PRIVATE, so this writes to the same preferences file that loadPreferences
		// reads.
		SharedPreferences.Editor editor = getSharedPreferences(
				AppConfig.configFileName, 0).edit();
		editor.putBoolean("EXIST_SHORT_CUT", true);
		editor.commit();

	}
	
	public void startBackgroundTask(){
		// Starts a new plain thread on each call; onCreate calls it once per creation.
		new Thread(new BackgroundTaskRunnable(this)).start();
	}
	

}
