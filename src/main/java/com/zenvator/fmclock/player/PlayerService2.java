/*
 * Runs audio playback for alarms, timed listening, a pushed "on the way" subject list and
 * force-wake previews, keeping one queue of PlayItem entries in playList with playIndex as the
 * cursor. onStartCommand dispatches control actions; ACTION_INIT goes to startFromIntent, which
 * calls resetPlayer to rebuild the MediaPlayer, set the volume and clear the queue, then seeds
 * ring items and usually starts a PlayThread that fills the rest of the queue in the background
 * and posts message 0 to the handler. startPlayback plays the item at playIndex according to its
 * kind. onCompletion then advances the cursor, loops, broadcasts ACTION_FORCE_ALARM for kind-5
 * items or calls stopPlayerAndExit, whose stopSelf leads to onDestroy. Playback status is
 * published through the static PlayerState fields and through broadcasts tagged with the static
 * currentPlayOwner, which is 0 while idle.
 */
package com.zenvator.fmclock.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.activity.PlayerActivity2;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendReceivedVoiceMessageFragment;
import com.zenvator.fmclock.activity.fragment.RingRecordFragment;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneResolver;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.alarm.AlarmUseRecord;
import com.zenvator.fmclock.db.alarm.AlarmUseRecordDao;
import com.zenvator.fmclock.db.alarm_content.AlarmContent;
import com.zenvator.fmclock.db.alarm_content.AlarmContentControl;
import com.zenvator.fmclock.db.downloadtype.DownLoadItemDb;
import com.zenvator.fmclock.db.downloadtype.DownLoadItemType;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStream;
import com.zenvator.fmclock.db.one_minute_play_stream.OneMinutePlayStreamDao;
import com.zenvator.fmclock.db.play_content_record.PlayContentRecordDao;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.service.CommonHttpService;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.StorageUtil;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.WakeLockHelper;
import com.zenvator.fmclock.util.audio.BgmPlayer;
import com.zenvator.fmclock.util.audio.RecordFileIndex;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the audio-focus, MediaPlayer and SimpleDownloader callbacks itself, so the
 * MediaPlayer built in resetPlayer and any prefetch download started in startPlayback report
 * straight back to this instance.
 */
public class PlayerService2 extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,SimpleDownloader.Listener {
	/**
	 * Static snapshot of playback status. Because it is static it outlives the service instance,
	 * which is why resetPlayer and onDestroy both rewrite every field except isNotificationShown
	 * and currentSubtitle.
	 */
	public static class PlayerState {
		public static boolean isAlarmActive = false;
		public static boolean isBuffering = false;
		public static boolean isPaused = false;
		public static boolean isStopped = true;
		public static boolean isPlayingAd = false;
		public static boolean isNotificationShown=false;
		public static String currentTitle = null;
		public static String currentArtist = null;
		public static int totalSeconds = 0;
		public static PlayItem currentItem = null;
		public static String currentSubtitle = null;
	}

	/**
	 * Owner codes stored in currentPlayOwner and sent as EXTRA_PLAY_OWNER on every broadcast. They
	 * decide which notification is shown, whether seek and playlist updates are accepted, and how
	 * failures and the end of the queue are handled.
	 */
	public static class PlayOwnerType {
		public static int ALARM = 1;
		public static int PLAYER = 2;
		public static int DEFAULT = 3;
		public static int ON_THE_WAY = 4;
		public static int FORCE_WAKE = 5;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The helper's wake lock is held for the whole life of the service and is released first
		// in onDestroy.
		playerHelper = new WakeLockHelper();
		playerHelper.acquireLocationWakeLock(this);
		waitingDownload = false;
		hasAdBeforeRing = false;
		pausedByFocus = false;
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"PlayerService2 Lock");
		// Order matters: audioManager and wifiLock must exist before this call, which takes the
		// Wi-Fi lock, sets the volume through audioManager and requests audio focus.
		registerListeners();
		active = false;
		headsetReceiver=new HeadsetPlugReceiver();
    	IntentFilter intenFilter=new IntentFilter();
    	intenFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    	// Paired with the unregisterReceiver call at the end of onDestroy.
    	registerReceiver(headsetReceiver, intenFilter);
	}
	@Override
	public void onDestroy() {
		if(playerHelper!=null){
			playerHelper.releaseLocationWakeLock();
			playerHelper=null;
		}
		// Saved before the players are torn down; onCompletion saves through the same call after
		// each item.
		PlayContentRecordDao.saveRecord(this);
		((FMClock) getApplicationContext()).firstRun = false;
		waitingDownload = false;
		active = false;
		pausedByFocus = false;
		stopForeground(true);
		downloadingUrl = null;
		unregisterListeners();
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer = null;
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Puts back the stream volume read in resetPlayer. If no ACTION_INIT ever ran, savedVolume
		// is still -1 and nothing is restored.
		restoreVolume(true);
		PlayerState.isBuffering = false;
		PlayerState.isAlarmActive = false;
		PlayerState.isStopped = true;
		PlayerState.isPaused = false;
		PlayerState.isPlayingAd = false;
		PlayerState.totalSeconds = 0;
		PlayerState.currentArtist = "";
		PlayerState.currentTitle = "";
		// An empty placeholder item rather than null, matching resetPlayer.
		PlayerState.currentItem = new PlayItem("", 0, "", "", false, null);
		forceSleepMode = false;
		Intent onStopIntent = new Intent();
		onStopIntent.setAction(ACTION_STOP_PLAY);
		onStopIntent.putExtra(EXTRA_PLAY_OWNER, currentPlayOwner);
		sendBroadcast(onStopIntent);
		// Cleared only after the ACTION_STOP_PLAY broadcast above, so that broadcast still names
		// the owner that was playing.
		currentPlayOwner = 0;
		// playRecord exists only when the last ACTION_INIT was an alarm. Its end time is filled in
		// here and the record is stored, then CommonHttpService is started with key 1.
		if (isAlarmPlay) {
			DebugLog.log(null, "这个是闹钟，我要记下来",getClass());
			playRecord.endTime = System.currentTimeMillis();
			AlarmUseRecordDao.insert(this, playRecord);

			Intent commonIntent = new Intent(this, CommonHttpService.class);
			commonIntent.putExtra(CommonHttpService.extraKey, 1);
			startService(commonIntent);
		}
		unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}

	/**
	 * Every command is routed on the intent's action, and intents without an action are ignored.
	 * START_NOT_STICKY keeps the system from recreating the service after killing it, which fits
	 * because all state comes from the ACTION_INIT intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent.getAction()!=null){
		if (intent.getAction().equals(ACTION_INIT)) {
			startFromIntent(intent);
		} else if (intent.getAction().equals(ACTION_PAUSE)) {
			pausePlayback();
			// Set after pausing so buildNotification, which reads isPaused, swaps the button to
			// the play icon and a CONTINUE intent.
			PlayerState.isPaused = true;
			// Only the PLAYER owner's notification carries play/pause controls, so only it is
			// rebuilt and announced with ACTION_PAUSE_OR_NOT.
			if (PlayOwnerType.PLAYER == currentPlayOwner) {
				startForeground(R.id.notification_player_id,
						buildNotification(false));
				Intent onPauseORNotIntent = new Intent();
				onPauseORNotIntent.setAction(ACTION_PAUSE_OR_NOT);
				onPauseORNotIntent.putExtra(EXTRA_PLAY_OWNER, currentPlayOwner);
				sendBroadcast(onPauseORNotIntent);
			}
		} else if (intent.getAction().equals(ACTION_CONTINUE)) {
			resumePlayback();
			// Cleared before rebuilding, so the button shows the pause icon and sends ACTION_PAUSE
			// on the next tap.
			PlayerState.isPaused = false;
			if (PlayOwnerType.PLAYER == currentPlayOwner) {
				startForeground(R.id.notification_player_id,
						buildNotification(false));
				Intent onPauseORNotIntent = new Intent();
				onPauseORNotIntent.setAction(ACTION_PAUSE_OR_NOT);
				onPauseORNotIntent.putExtra(EXTRA_PLAY_OWNER, currentPlayOwner);
				sendBroadcast(onPauseORNotIntent);
			}
		} else if (intent.getAction().equals(ACTION_NEXT)) {
			playNext();
		} else if (intent.getAction().equals(ACTION_STOP)) {
			stopPlayerAndExit();
		} else if (intent.getAction().equals(ACTION_SLEEP)) {
			// While forceSleepMode is set, onAudioFocusChange neither pauses on a transient loss
			// nor resumes on regained focus, so focus events do not undo the sleep pause.
			forceSleepMode = true;
			sleepSeconds = 300;
			pausePlayback();
		} else if (intent.getAction().equals(ACTION_SLEEP_CANCEL)) {
			forceSleepMode = false;
			sleepSeconds = 300;
			resumePlayback();
		} else if (intent.getAction().equals(ACTION_NOTIFICATION_CANCEL)) {
			// Only the notification goes away; playback keeps running without foreground status.
			stopForeground(true);
			PlayerState.isNotificationShown = false;
		} else if (intent.getAction().equals(ACTION_SEEK_TO)) {
			// Seeking is honoured only for ON_THE_WAY playback; a missing extra seeks to 1
			// percent.
			if (currentPlayOwner == PlayOwnerType.ON_THE_WAY)
				seekToPercent(intent.getIntExtra(EXTRA_SEEK_TO, 1));
		} else if (intent.getAction().equals(ACTION_UPDATE_PLAYLIST)) {
			if (currentPlayOwner == PlayOwnerType.ON_THE_WAY) {
				int contentsMin = intent.getIntExtra(
						EXTRA_ON_THE_WAY_CONTENTS_MIN, 0);
				int contentsMax = intent.getIntExtra(
						EXTRA_ON_THE_WAY_CONTENTS_MAX, 0);
				// When both bounds are -1 the queue is trimmed to the item now playing. playIndex
				// becomes 0 so it still points at that same item.
				if (contentsMin == -1 && contentsMax == -1) {// 删除所有的更新，只留下当前的
					PlayItem pi = playList.get(playIndex);
					playList.clear();
					playList.add(pi);
					playIndex = 0;
					PlayerState.currentItem = playList.get(playIndex);
					PlayerState.currentTitle = playList.get(playIndex).name;
				} else {// 加在可能的更新角标上
					// Otherwise the same JSON format as the first on-the-way intent is parsed. The
					// filtered subjects from contentsMin up to, but not including, contentsMax are
					// appended after the existing queue.
					String playString = intent
							.getStringExtra(EXTRA_ON_THE_WAY_CONTENTS);
					JsonParser jpar = new JsonParser();
					Map<String, Object> ret = jpar.parseJsonToObjectMap(
							playString, new HashMap<String, Object>());
					String status = (String) ret.get("status");
					if (status.equals("success")) {
						List<Map<String, Object>> subjects = (List<Map<String, Object>>) ret
								.get("subjects");
						List<Map<String, Object>> validSubjects = new ArrayList<Map<String, Object>>();// 只把有url的subject筛选出来
						for (int i = 0; i < subjects.size(); i++) {
							Map<String, Object> sub = subjects.get(i);
							String url = (String) sub.get("url");
							if (!url.equals("")) {
								validSubjects.add(sub);
							}

						}
						// Indices refer to the url-filtered list, not the raw subjects. With
						// subjects [a(url), b(no url), c(url), d(url)] and bounds 1..3,
						// validSubjects is [a, c, d], so c and d are appended. contentsMax must
						// not exceed validSubjects.size().
						for (int i = contentsMin; i < contentsMax; i++) {
							PlayItem pi = PlayItem.fromMap(validSubjects.get(i));
							playList.add(pi);
						}
					}
				}
			}
		}
		}
		return START_NOT_STICKY;
	}

	private HeadsetPlugReceiver headsetReceiver;
	/**
	 * Registered for ACTION_HEADSET_PLUG in onCreate. The two helpers both mute the microphone and
	 * switch to MODE_IN_COMMUNICATION; they differ only in whether the speakerphone is on.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		public boolean plugged = false;
		@Override
		public void onReceive(Context context, Intent intent) {
		}

		public void enterEarpieceMode() {
			audioManager.setMicrophoneMute(true);
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}

		public void enterSpeakerMode() {
			audioManager.setMicrophoneMute(true);
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}
	/**
	 * Reads the alarm's stored playInfo JSON and returns the "on" flag of the first infos entry
	 * whose type is 5 or 6, or false if there is none. alarmItem must already be set. For infos
	 * [{type 1, on 1}, {type 6, on 0}, {type 5, on 1}] the scan stops at type 6 and returns false.
	 */
	private boolean isCustomAdEnabled(){
		boolean adEnable = false;
		AlarmContent ac = AlarmContentControl.findByAlarmId(this, alarmItem.rowId);
    	String playContentStr = ac.playInfo;
		HashMap<String, Object> json = new HashMap<String, Object>();
		Map<String, Object> map = new JsonParser().parseJsonToObjectMap(
				playContentStr, json);
		List<Map<String, Object>> infos = (List<Map<String, Object>>) map
				.get("infos");
		for (int i = 0; i < infos.size(); i++) {
			if (Integer.parseInt((String) infos.get(i).get("type")) == 5) {
				if (Integer.parseInt((String) infos.get(i).get("on")) == 1) {
					adEnable=true;
				} else {
					adEnable=false;
				}
				break;
			}
			if (Integer.parseInt((String) infos.get(i).get("type")) == 6) {
				if (Integer.parseInt((String) infos.get(i).get("on")) == 1) {
					adEnable=true;
				} else {
					adEnable=false;
				}
				break;
			}
		}
		return adEnable;
		
	}

	/**
	 * Chooses one of four modes by the first extra that is true: alarm, on-the-way, force-wake,
	 * otherwise timed player or default playback. resetPlayer runs first, so every item added here
	 * goes into a freshly cleared queue on a new MediaPlayer.
	 */
	private void startFromIntent(Intent intent) {
		resetPlayer(intent);
		isAlarmPlay = intent.getBooleanExtra(EXTRA_IS_ALARM, false);
		if (isAlarmPlay) {
			loopPlaylist = false;
			currentPlayOwner = PlayOwnerType.ALARM;
			alarmItem = (AlarmItem) intent.getParcelableExtra(EXTRA_ALARM);
			// With a wired headset plugged in, a hidden platform routing method is called through
			// reflection. Any failure is only logged and the alarm continues.
			if(audioManager.isWiredHeadsetOn()){
				try{  
                    final Class audioSystemClass = Class.forName("android.media.AudioSystem");  
                    Method method = audioSystemClass.getMethod("setForceUse", int.class, int.class);  
                    method.invoke(null, 1, 1);  
                } catch(Exception e){  
                	DebugLog.log(null, "指定外方失效",getClass());
                    e.printStackTrace();  
                }  
			}
			

			// duration is in milliseconds, so 1,200,000 gives 1200 seconds.
			alarmPlaySeconds = new BigDecimal(alarmItem.duration / 1000L)
					.intValue();
			PlayerState.totalSeconds = alarmPlaySeconds;
			int ringId = alarmItem.ringtone;
			int kind = 1;
			String url = null;
			// Ring id ranges: below 1000 is a bundled ring, with id 0 mapping to rings/1.mp3. 1000
			// to 99999 is a recording whose record id is ringId - 1000. 100000 to 199999 is a
			// bundled fun ring, with 100004 mapping to fun_rings/5.mp3. Anything else uses the
			// first notify ring.
			if (ringId < 1000) {
				String ringRawUri = "assets://rings/" + (ringId + 1) + ".mp3";
				String contentId = String.valueOf(ringId);
				Object[] result = RingtoneResolver.resolveRingtone(this,
						contentId, ringRawUri, kind, isNetworkAllowed());
				// The resolver returns {kind, url}; kind goes in as 1 and may come back as another
				// kind together with its own url.
				kind = (Integer) result[0];
				url = (String) result[1];
			} else if (ringId >= 100000 && ringId < 200000) {
				String ringRawUri = "assets://fun_rings/" + (ringId + 1 - 100000)
						+ ".mp3";
				String contentId = String.valueOf(ringId);
				Object[] result = RingtoneResolver.resolveRingtone(this,
						contentId, ringRawUri, kind, isNetworkAllowed());
				kind = (Integer) result[0];
				url = (String) result[1];
			} else if (ringId >= 1000 && ringId < 100000) {
				// Kind 4 is played through BgmPlayer in startPlayback, using ringLocalPath.
				kind = 4;
				RecordFileIndex.loadRecords(this);
				int index = RecordFileIndex.indexOfRecordId(ringId - 1000);// mine
																			// or
																			// friend
				String bgurl = RingRecordFragment.getRingPath(this, index, false);
				File localFile = new File(bgurl);
				String bgurlBed = RingRecordFragment.getFriendRingPath(this, index,
						false);
				File localBedFile = new File(bgurlBed);
				// The user's own recording wins over the friend's, and without either the first
				// bundled ring is used. ringLocalPath is kept only for paths containing "bgm" and
				// is null otherwise.
				if (localFile.exists() == true) {
					url = Uri.fromFile(localFile).toString();
					ringLocalPath = localFile.getAbsolutePath();
					if (ringLocalPath.indexOf("bgm") >= 0) {
					} else {
						ringLocalPath = null;
					}
				} else if (localBedFile.exists() == true) {
					url = Uri.fromFile(localBedFile).toString();
					ringLocalPath = localBedFile.getAbsolutePath();
					if (ringLocalPath.indexOf("bgm") >= 0) {
					} else {
						ringLocalPath = null;
					}
				} else {
					kind = 1;
					url = "assets://rings/1.mp3";
					ringLocalPath = null;
				}
			} else {
				kind = 1;
				url = "assets://notify_rings/1.mp3";
			}
			// Asset rings are queued three times and flagged with hasAdBeforeRing; other kinds are
			// queued once. When info "1" is off, the PlayThread loaders remove the first item, and
			// with this flag two more, so every ring copy goes in either case.
			hasAdBeforeRing = false;
			if (kind == 1) {
				hasAdBeforeRing = true;
				this.playList.add(new PlayItem(url, kind, "ring", "", false,
						null));
				this.playList.add(new PlayItem(url, kind, "ring", "", false,
						null));
			}
			this.playList.add(new PlayItem(url, kind, "ring", "", false,
					null));
			// Share data keyed by the alarm's creation time decides the source. A shared id
			// starting with M, m or the one-minute-stream prefix plays the shared content;
			// anything else plays the alarm's own content.
			GeneralAlarmInfo gai = ((ShareDataProcessor) ProviderFactory
					.getProvider("type_1"))
					.loadShareData(this, alarmItem.createTime);
			if(gai.isShared==true&&(gai.cid.startsWith("M") || gai.cid.startsWith("m") || gai.cid.startsWith(OneMinutePlayStream.uidPrefix))){
				// If no stream row matches, no PlayThread starts, so the queue keeps only the ring
				// items and message 0 is not posted.
				if(gai.cid.startsWith(OneMinutePlayStream.uidPrefix)){
					OneMinutePlayStreamDao opds=new OneMinutePlayStreamDao();
					List<OneMinutePlayStream> playStreams = opds.queryByUid(this, gai.cid);
					DebugLog.log(null, "闹钟播放分享的一分钟播放流~ " + gai.cid,
							getClass());
					if(playStreams != null && playStreams.size()> 0){
						OneMinutePlayStream stream = playStreams.get(0);
						DebugLog.log(null, "找到播放流信息 " + stream,
								getClass());
						PlayerState.currentArtist = stream.name;
						String playUrl = ServerUrls.playUrl
								+ "?cid=" + stream.tags;
						String playUrl1 = ContentInfo.appendCacheParamsWithOpenId(
								this, playUrl, "0",
								gai.openId);
						currentContentId = alarmItem.contentId;
						new PlayThread(playUrl1, false, alarmItem.contentId).start();
					}
				}else{
					// The cid parameter drops the first character of the shared id, so "M123"
					// becomes "123".
					PlayerState.currentArtist = gai.cname;
					String playUrl = "http://radio.example/member/tryplay.jsp?cid="
							+ gai.cid.substring(1);
					String playUrl1 = ContentInfo.appendCacheParamsWithOpenId(
							this, playUrl, "0",
							gai.openId);
					new PlayThread(playUrl1, false, alarmItem.contentId).start();
				}
			}else{
				// findAlarmContent returns null when nothing matches. That case falls to the local
				// loader with no content id, which adds no local file entries.
				currentContent = findAlarmContent();
				if (currentContent != null) {
					String playUrl = ContentInfo.appendCacheParams(this,
							currentContent.alarmUri, "0");
					currentContentId = alarmItem.contentId;
					// The real content name is shown only when isCustomAdEnabled reports its flag
					// as on; otherwise defaultTitle is shown.
					if (isCustomAdEnabled()) {
						PlayerState.currentArtist = currentContent.name;
					} else {
						PlayerState.currentArtist = defaultTitle;
					}
					// This check must come first: the literal LOCAL_MUSIC_ID_PREFIX itself
					// contains an "M", so a local id containing it would otherwise match the
					// contains("M") test below.
					if(alarmItem.contentId.contains("LOCAL_MUSIC_ID_PREFIX")){
						new PlayThread(playUrl, true, alarmItem.contentId).start();
					}else if(alarmItem.contentId.contains("M")){
						currentContent=MemberTypeCache.buildContentItem(alarmItem.contentId, this);
						SharedPreferences customSp=getSharedPreferences("custom_play_content", MODE_PRIVATE);
						boolean canCustomPlay=customSp.getBoolean("custom_play_content", false);
						SharedPreferences config = getSharedPreferences(AppConfig.configFileName,Context.MODE_PRIVATE);
						String userName = config.getString("USERNAME", null);
						// Without a stored USERNAME and without the custom-play permission, the
						// displayed name is replaced by the logged-out text.
						if(userName==null&&!canCustomPlay){
							currentContent.name=getString(R.string.custom_content_logout);
							if (isCustomAdEnabled()) {
								PlayerState.currentArtist = currentContent.name;
							} else {
								PlayerState.currentArtist = defaultTitle;
							}
						}
						new PlayThread(playUrl, false, alarmItem.contentId).start();
					}else if (currentContentId
							.startsWith(OneMinutePlayStream.uidPrefix)) {
						OneMinutePlayStreamDao opds = new OneMinutePlayStreamDao();
						List<OneMinutePlayStream> playStreams = opds.queryByUid(this,
								gai.cid);
						if (playStreams != null && playStreams.size() > 0) {
							OneMinutePlayStream stream = playStreams.get(0);
							PlayerState.currentArtist = stream.name;
							String url1 = new StringBuilder(String.valueOf(ServerUrls.playUrl))
									.append("?cid=").append(stream.tags).toString();
							String playUrl1 = ContentInfo
									.appendCacheParamsWithOpenId(this, url1, "0",
											gai.openId);
							new PlayThread(playUrl1, false, alarmItem.contentId).start();
						}
	
					} else {
						currentContentId = alarmItem.contentId;
						new PlayThread(playUrl, false, alarmItem.contentId).start();
	
					}
				} else {
					currentContentId = null;
					new PlayThread(null, true, null).start();
				}
			
			}
			// The usage record is started now and completed in onDestroy. setPlayTime is in whole
			// minutes: 1,200,000 ms gives 20 and 90,000 ms gives 1.
			playRecord = new AlarmUseRecord();
			playRecord.beginTime = System.currentTimeMillis();
			playRecord.clockId = alarmItem.contentId;
			playRecord.clockName = PlayerState.currentArtist;
			playRecord.expand = "{}";
			playRecord.setPlayTime = (int) (alarmItem.duration / 1000L / 60L);
			playRecord.shareClock = gai.isShared ? 1 : 0;// 0 not share 1 share
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
			Intent bedFriendPlayerIntent = new Intent(this, PlayerActivity2.class);
			bedFriendPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(bedFriendPlayerIntent);
		} else if (isOnTheWayPlay = intent.getBooleanExtra(
				EXTRA_IS_ON_THE_WAY, false)) {
			loopPlaylist = false;
			alarmPlaySeconds = 99999;
			currentPlayOwner = PlayOwnerType.ON_THE_WAY;
			String comeTheARR = intent
					.getStringExtra(EXTRA_ON_THE_WAY_CONTENTS);
			int contentsMin = intent.getIntExtra(
					EXTRA_ON_THE_WAY_CONTENTS_MIN, 0);
			int contentsMax = intent.getIntExtra(
					EXTRA_ON_THE_WAY_CONTENTS_MAX, 0);
			JsonParser jpar = new JsonParser();
			Map<String, Object> ret = jpar.parseJsonToObjectMap(comeTheARR,
					new HashMap<String, Object>());
			String status = (String) ret.get("status");
			// Any status other than success leaves the queue empty, and startPlayback would then
			// only show a toast.
			if (status.equals("success")) {
				List<Map<String, Object>> subjects = (List<Map<String, Object>>) ret
						.get("subjects");
				List<Map<String, Object>> validSubjects = new ArrayList<Map<String, Object>>();// 只把有url的subject筛选出来
				for (int i = 0; i < subjects.size(); i++) {
					Map<String, Object> sub = subjects.get(i);
					String url = (String) sub.get("url");
					if (!url.equals("")) {
						validSubjects.add(sub);
					}

				}
				for (int i = contentsMin; i < contentsMax; i++) {
					PlayItem pi = PlayItem.fromMap(validSubjects.get(i));
					playList.add(pi);
				}
			}
			new PlayThread().start();
		} else if (isForceWakePlay = intent.getBooleanExtra(
				EXTRA_IS_FORCE_WAKE_TRY, false)) {
			loopPlaylist = false;
			alarmPlaySeconds = 99999;
			currentPlayOwner = PlayOwnerType.FORCE_WAKE;
			PlayerState.currentArtist = "";
			PlayerState.currentTitle = "";
			int track = intent.getIntExtra(EXTRA_TRY_FORCE_WAKE_ID, 0);
			String fileName = null;
			if (track == 1) {
				fileName = "force_wake_audio.mp3";
			} else if (track == 2) {
				fileName = "bones.mp3";
			} else if (track == 3) {
				fileName = "devil.mp3";
			}
			String url = "assets://" + fileName;
			PlayItem pi = new PlayItem(url, 5, "body", "", false, null);
			playList.add(pi);
			startPlayback();
		} else {
			// Play length arrives in minutes, 20 by default, giving 1200 seconds. Only the PLAYER
			// owner loops the queue, and the content id must resolve through findContentById.
			alarmPlaySeconds = intent.getIntExtra(EXTRA_PLAY_MINUTES, 20) * 60;
			PlayerState.totalSeconds = alarmPlaySeconds;
			currentPlayOwner = intent.getIntExtra(EXTRA_PLAY_OWNER,
					PlayOwnerType.DEFAULT);
			if (currentPlayOwner == PlayOwnerType.PLAYER) {
				loopPlaylist = true;
			}
			currentContentId = intent.getStringExtra("current_content_id");
			ContentInfo ci = findContentById(currentContentId);
			PlayerState.currentArtist = ci.name;
			PlayerState.currentTitle = "";
			// Same branching as the alarm case: local ids load the local list, ids containing M
			// are member content, one-minute streams build a try-play address, and everything else
			// loads the content's cacheUri list.
			if(currentContentId.contains("LOCAL_MUSIC_ID_PREFIX")){
				new PlayThread(ci.url, true, currentContentId).start();
			}else if(currentContentId.contains("M")){
				currentContent=MemberTypeCache.buildContentItem(currentContentId, this);
				SharedPreferences customSp=getSharedPreferences("custom_play_content", MODE_PRIVATE);
				boolean canCustomPlay=customSp.getBoolean("custom_play_content", false);
				SharedPreferences config = getSharedPreferences(AppConfig.configFileName,Context.MODE_PRIVATE);
				String userName = config.getString("USERNAME", null);
				if(userName==null&&!canCustomPlay){
					currentContent.name=getString(R.string.custom_content_logout);
					PlayerState.currentArtist=currentContent.name;
				}
				new PlayThread(ci.cacheUri, false, currentContentId).start();
			}else if (currentContentId
					.startsWith(OneMinutePlayStream.uidPrefix)) {
				OneMinutePlayStreamDao opds = new OneMinutePlayStreamDao();
				List<OneMinutePlayStream> playStreams = opds.queryByUid(this,
						currentContentId);
				if (playStreams != null && playStreams.size() > 0) {
					OneMinutePlayStream stream = playStreams.get(0);
					PlayerState.currentArtist = stream.name;
					String url = new StringBuilder(String.valueOf(ServerUrls.tryPlayUrl))
							.append("?cid=").append(stream.tags).toString();
					String url1 = ContentInfo.appendCacheParamsWithOpenId(this,
							url, "0", AppConfig.openId);
					new PlayThread(url1, false, stream.uid).start();
				}

			} else {
				new PlayThread(ci.cacheUri, false,currentContentId).start();

			}

		}
	}


	/**
	 * Returns the service to a clean state for a new ACTION_INIT. Pending message 2 is dropped,
	 * PlayerState is reset, foreground status ends, and any player or BgmPlayer is released before
	 * a new MediaPlayer is built. The prepared and buffering listeners are attached later, only
	 * for streamed items.
	 */
	private void resetPlayer(Intent intent) {
		Intent commonIntent = new Intent(this, CommonHttpService.class);
		commonIntent.putExtra(CommonHttpService.extraKey, 5);
		startService(commonIntent);
		handler.removeMessages(2);

		waitingDownload = false;
		PlayerState.isBuffering = false;
		PlayerState.isAlarmActive = false;
		PlayerState.isStopped = true;
		PlayerState.isPaused = false;
		PlayerState.isPlayingAd = false;
		PlayerState.totalSeconds = 0;
		PlayerState.currentArtist = "";
		PlayerState.currentTitle = "";
		PlayerState.currentItem = new PlayItem("", 0, "", "", false, null);
		active = false;
		stopForeground(true);
		Intent onStopIntent = new Intent();
		// Sent as a service start addressed by action and package, not as a broadcast.
		onStopIntent.setAction("com.zenvator.fmclock.action.PLAYER_STOP");
		onStopIntent.setPackage("com.zenvator.fmclock");
		startService(onStopIntent);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		// PARTIAL_WAKE_LOCK keeps the CPU running while the player plays with the screen off.
		mediaPlayer.setWakeMode(getApplicationContext(),PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setAudioStreamType(streamType);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once per start and later passed to prefetch downloads.
		wifiOnlyCache = prefs.getBoolean("PREF_CACHE_WIFI_ONLY_2",true);
		// The volume is adjusted only for alarms, but savedVolume is captured in every case so
		// onDestroy can restore it.
		boolean isAutoVolume = intent.getBooleanExtra(EXTRA_IS_ALARM, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean autoAlarmVolume = prefs.getBoolean("AUTO_VOLUME", false);
		savedVolume = audioManager.getStreamVolume(streamType);
		int audioMax = audioManager.getStreamMaxVolume(streamType);
		// With AUTO_VOLUME off, the user's percentage sets the level: 70 gives 0.7, which is 10 of
		// 15 steps. With it on, a quiet stream is raised to volumeRate of the maximum. For max 15,
		// rate 0.7 and current 8, which is below 10.5, the stream goes to 10 and originalVolume
		// records 11; a current of 12 instead goes to the full 15.
		if (isAutoVolume) {
			if (isAutoVolume && autoAlarmVolume == false) {
				volumeRate = prefs.getInt("CUSTOM_VOLUME_PROGRESS", 70) * 0.01f;
				DebugLog.log(null, "3 采用音量rate " + volumeRate,getClass());
				originalVolume = savedVolume;
				this.setVolume(volumeRate, true, false, false);
			} else {
				if (savedVolume < audioMax * volumeRate) {
					originalVolume = Math.round(audioMax * volumeRate);
					DebugLog.log(null, "1 采用音量rate " + volumeRate,getClass());
					this.setVolume(volumeRate, true, false, false);
				} else {
					DebugLog.log(null, "2 采用音量rate 1",getClass());
					originalVolume = savedVolume;
					this.setVolume(1.0f, true, false, false);
				}
			}
		}
		// The queue is cleared last; callers append to it after this returns.
		playIndex = 0;
		playList.clear();
	}

	/**
	 * Moves to the next item when one exists and wraps to 0 when loopPlaylist is set. At the end
	 * it stops the service only for ON_THE_WAY; for other owners a NEXT at the end does nothing.
	 */
	private void playNext() {
		if (playIndex < playList.size() - 1 && mediaPlayer != null) {
			playIndex++;
			startPlayback();
		} else if (loopPlaylist) {
			playIndex = 0;
			startPlayback();
		} else if (isOwner(PlayOwnerType.ON_THE_WAY)) {
			stopPlayerAndExit();
		}
	}
	/**
	 * A BgmPlayer still inside its first longTimeout gets message 3 re-armed for the remaining
	 * time. Pause and resume together therefore keep the total delay from the start equal to
	 * longTimeout. Exceptions from either player are ignored.
	 */
	final void resumePlayback() {
		try {
			if (ringPlayer != null) {
				if (ringPlayer.getPosition() < BgmPlayer.longTimeout) {
					handler.sendEmptyMessageDelayed(3,BgmPlayer.longTimeout - ringPlayer.getPosition());
				}
				ringPlayer.resume();
			}
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		} catch (Exception ex) {

		}
	}
	/**
	 * Removing message 3 here is what the delayed re-send in resumePlayback makes up for.
	 */
	final void pausePlayback() {
		try {
			if (ringPlayer != null) {
				if (ringPlayer.getPosition() < BgmPlayer.longTimeout) {
					handler.removeMessages(3);
				}
				ringPlayer.pause();
			}
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		} catch (Exception ex) {

		}
	}
	/**
	 * Maps a percentage to a position: a duration of 200,000 ms at 25 percent seeks to 50,000 ms.
	 * Multiplying before dividing keeps precision in integer arithmetic.
	 */
	private void seekToPercent(int percent) {
		try {
			if (mediaPlayer != null) {
				int num = mediaPlayer.getDuration();
				num = num * percent / 100;
				mediaPlayer.seekTo(num);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the content for the alarm's content id, or null. Member ids (leading M) are built
	 * from MemberTypeCache with the logged-out rename. One-minute streams use the first stored
	 * stream; an empty lookup throws into the catch, which sets the no-content artist text.
	 * Anything else takes the first ContentDao match.
	 */
	private ContentInfo findAlarmContent() {
		List<ContentInfo> content = null;
		ContentInfo lastContent = null;
		if (alarmItem.contentId.startsWith("M")) {
			lastContent=MemberTypeCache.buildContentItem(alarmItem.contentId, this);
			SharedPreferences customSp=getSharedPreferences("custom_play_content", MODE_PRIVATE);
			boolean canCustomPlay=customSp.getBoolean("custom_play_content", false);
			SharedPreferences config = getSharedPreferences(AppConfig.configFileName,Context.MODE_PRIVATE);
			String userName = config.getString("USERNAME", null);
			if(userName==null&&!canCustomPlay){
				lastContent.name=getString(R.string.custom_content_logout);
			}
		} else if (alarmItem.contentId.startsWith(OneMinutePlayStream.uidPrefix)) {
			try {
				OneMinutePlayStreamDao omds = new OneMinutePlayStreamDao();
				lastContent = omds.queryByUid(this,
						alarmItem.contentId).get(0).toPlayItem();
			} catch (Exception e) {
				PlayerState.currentArtist = getString(R.string.no_content_for_play);
			}
		} else {
			content = ContentDao.query(this, alarmItem.contentId, null, 0, 0);
			if (content.size() > 0) {
				lastContent = content.get(0);
			} else {
				PlayerState.currentArtist = getString(R.string.no_content_for_play);
			}
		}
		return lastContent;
	}

	/**
	 * Same lookup as findAlarmContent for any id, but with no PlayerState side effects and null on
	 * any miss. startPlayback calls it for every streamed item.
	 */
	private ContentInfo findContentById(String id) {
		ContentInfo lastContent = null;
		if (id.startsWith("M")) {
			lastContent=MemberTypeCache.buildContentItem(id, this);
			SharedPreferences customSp=getSharedPreferences("custom_play_content", MODE_PRIVATE);
			boolean canCustomPlay=customSp.getBoolean("custom_play_content", false);
			SharedPreferences config = getSharedPreferences(AppConfig.configFileName,Context.MODE_PRIVATE);
			String userName = config.getString("USERNAME", null);
			if(userName==null&&!canCustomPlay){
				lastContent.name=getString(R.string.custom_content_logout);
			}
		} else {
			if (id.startsWith(OneMinutePlayStream.uidPrefix)) {
				OneMinutePlayStreamDao opds = new OneMinutePlayStreamDao();
				List<OneMinutePlayStream> playStreams = opds.queryByUid(this, id);
				if (playStreams != null && playStreams.size() > 0) {
					OneMinutePlayStream stream = playStreams.get(0);
					lastContent = stream.toPlayItem();
				}
			} else {
				List<ContentInfo> content = ContentDao.query(this, id, null, 0, 0);
				if (content.size() > 0) {
					lastContent = content.get(0);
				}
			}

		}
		return lastContent;
	}

	/**
	 * Started-only service, so binding is refused.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Re-arms message 2 to fire one second from now, dropping any earlier one, then plays the
	 * current item.
	 */
	final void scheduleNextPlay() {
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 1000L);
		startPlayback();
	}
	/**
	 * Plays playList[playIndex]. It first publishes the item to PlayerState, broadcasts
	 * ACTION_SLEEP_PLAY_ITEM_CHANGED and raises the foreground notification: with controls for
	 * PLAYER, title only for ALARM, and none for other owners. It then opens the source by kind
	 * and sets FMClock.pendingAlarmCount per kind: 1 for kinds 1, 4 and 6, 3 for kinds 2 and 3,
	 * and 4 for kind 5.
	 */
	final void startPlayback() {
		// An empty queue, for example after an on-the-way list without success, only shows a
		// toast.
		if(playList.size()==0){
			showToast(" 3",null, R.string.network_is_not_geilivable);
			return;
		}
		waitingDownload = false;
		try {
			// Failures are ignored because isPlaying and stop throw in some MediaPlayer states.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {

		}
		buffering = false;
		PlayerState.isPaused = false;
		FMClock context = (FMClock) getApplication();
		PlayItem pi = playList.get(playIndex);
		PlayerState.currentTitle = pi.name;
		PlayerState.currentSubtitle = pi.url;
		Intent onitemChangState = new Intent();
		onitemChangState.setAction(ACTION_SLEEP_PLAY_ITEM_CHANGED);
		PlayerState.currentItem = pi;
		onitemChangState.putExtra(EXTRA_PLAY_OWNER, currentPlayOwner);
		sendBroadcast(onitemChangState);
		PlayContentRecordDao.setPendingPlay(pi);
		if(currentPlayOwner == PlayOwnerType.PLAYER){
			startForeground(R.id.notification_player_id,
					buildNotification(false));
		}else if (currentPlayOwner == PlayOwnerType.ALARM) {
			startForeground(R.id.notification_player_id,
					buildNotification(true));
		}
		AssetManager assetMgr = null;
		AssetFileDescriptor afd = null;
		switch (pi.kind) {
		case 5:
		case 1: {

			if (pi.kind != 5) {
				context.pendingAlarmCount = 1;
			} else if (pi.kind == 5) {
				context.pendingAlarmCount = 4;
			}
			assetMgr = getAssets();
			try {
				mediaPlayer.reset();
				afd = assetMgr.openFd(pi.url.substring("assets://".length()));
				mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();
				PlayerState.isAlarmActive = true;
				PlayerState.isStopped = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The descriptor may be closed as soon as setDataSource has returned.
				CommonUtils.closeQuietly(afd);
			}
		}
			break;
		case 6:
		case 2: {
			// file
			if (pi.kind == 2) {
				context.pendingAlarmCount = 3;
			} else if (pi.kind == 6) {
				context.pendingAlarmCount = 1;
			}
			try {
				mediaPlayer.reset();
				// Tries the Uri first. If that fails, the url is opened as a plain file path and
				// passed as a descriptor; if that fails too, onCompletion moves on to the next
				// item.
				mediaPlayer.setDataSource(this, Uri.parse(pi.url));
				mediaPlayer.prepare();
				mediaPlayer.start();
				PlayerState.isAlarmActive = true;
				PlayerState.isPaused = false;
				PlayerState.isStopped = false;
			} catch (Exception e) {
				FileInputStream fis = null;
				try {
					File file = new File(pi.url);
					fis = new FileInputStream(file);
					mediaPlayer.reset();
					mediaPlayer.setDataSource(fis.getFD());
					mediaPlayer.prepare();
					mediaPlayer.start();
					PlayerState.isAlarmActive = true;
					PlayerState.isStopped = false;
				} catch (Exception e1) {
					onCompletion(mediaPlayer);
				} finally {
					CommonUtils.closeQuietly(fis);
				}
			}
		}
			break;
		case 4: {

			context.pendingAlarmCount = 1;
			// Kind 4 plays through BgmPlayer instead of the MediaPlayer, so the MediaPlayer's
			// completion listener is removed to keep it from advancing the queue. Message 3 is
			// armed for longTimeout, and onCompletion reattaches the listener.
			ringPlayer = new BgmPlayer(this, this);
			mediaPlayer.setOnCompletionListener(null);
			handler.sendEmptyMessageDelayed(3,
					BgmPlayer.longTimeout);
			ringPlayer.playAsset(ringLocalPath);
			PlayerState.isAlarmActive = true;
			PlayerState.isStopped = false;
		}
			break;
		case 3: {
			context.pendingAlarmCount = 3;
			DebugLog.log(null,"pi.url "+pi.url,getClass());
			// A non-null file means the item is already cached and plays from disk; otherwise it
			// streams.
			File pFile = SimpleDownloader.getDownloadedFile(this, pi.url);
			ContentInfo content = currentContentId != null ? findContentById(currentContentId) : null;
			if (pFile != null) {
				// Cached non-local items are logged in DownLoadItemDb. fileType follows the item
				// type (body or other), and playType 1, 2 and 3 map to statusOne, statusTwo and
				// statusZero.
				if (content != null
						&& !content.id.contains("LOCAL_MUSIC_ID_PREFIX_")) {
					DownLoadItemType dit = new DownLoadItemType();
					dit.contentType1 = currentContentId;
					dit.contentType2 = currentContentId;
					dit.contentType3 = currentContentId;
					if ((playList.get(playIndex).type).endsWith("body")) {
						dit.fileType = DownLoadItemType.ItemKind.kindOne;
					} else {
						dit.fileType = DownLoadItemType.ItemKind.kindTwo;
					}
					dit.idInDownloadItem = 0;
					dit.isPlayed = 1;
					dit.path = pFile.getAbsolutePath();
					if (content.playType == 1) {
						dit.playType = DownLoadItemType.PlayStatus.statusOne;
					}
					if (content.playType == 2) {
						dit.playType = DownLoadItemType.PlayStatus.statusTwo;
					}
					if (content.playType == 3) {
						dit.playType = DownLoadItemType.PlayStatus.statusZero;
					}
					dit.time = System.currentTimeMillis();
					dit.url = pi.url;
					dit.name = pi.name;
					DownLoadItemDb.insertIfAbsent(this, dit);
				}
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(this, Uri.parse(pFile.getAbsolutePath()));
					mediaPlayer.prepare();
					mediaPlayer.start();
					PlayerState.isAlarmActive = true;
					PlayerState.isStopped = false;
				} catch (Exception e) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(pFile);
						mediaPlayer.reset();
						mediaPlayer.setDataSource(fis.getFD());
						mediaPlayer.prepare();
						mediaPlayer.start();
						PlayerState.isAlarmActive = true;
						PlayerState.isStopped = false;
					} catch (Exception e1) {
						// When both ways of opening the cached file fail, the alarm owner skips
						// ahead silently and leaves a kind-5 item waiting unplayed, while other
						// owners show a toast and move on. Past the end, the queue wraps if
						// looping; otherwise the service stops.
						if (PlayOwnerType.ALARM == currentPlayOwner) {
							playIndex++;
							if (playIndex < playList.size()) {
								if (playList.get(playIndex).kind == 5) {
								} else {
									startPlayback();
								}
							} else if (loopPlaylist) {
								playIndex = 0;
								startPlayback();
							} else {
								stopPlayerAndExit();
							}
						} else {
							playIndex++;
							if (playIndex < playList.size()) {
								showToast(" 1",  "缓存文件损毁，尝试播放下一首", 0);
								startPlayback();
							} else if (loopPlaylist) {
								playIndex = 0;
								startPlayback();
							} else {
								stopPlayerAndExit();
							}
						}
					} finally {
						CommonUtils.closeQuietly(fis);
					}
				}
			} else {
				waitingDownload = true;
				try {
					// A MediaPlayer still preparing from an earlier prepareAsync is thrown away
					// and rebuilt with the same settings instead of being reset. This also clears
					// preparingAsync, so the new stream can start.
					if (preparingAsync) {
						mediaPlayer.release();
						preparingAsync = false;
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setWakeMode(getApplicationContext(),PowerManager.PARTIAL_WAKE_LOCK);
						mediaPlayer.setAudioStreamType(streamType);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnErrorListener(this);
						mediaPlayer.setOnInfoListener(this);
					}
					// Streams only when isNetworkAllowed is true. onPrepared starts playback and
					// clears preparingAsync, and onBufferingUpdate reports progress.
					if (isNetworkAllowed() && preparingAsync == false) {
						buffering = true;
						bufferedPercent = 0;
						mediaPlayer.reset();
						mediaPlayer.setOnBufferingUpdateListener(this);
						mediaPlayer.setDataSource(pi.url);
						preparingAsync = true;
						mediaPlayer.setOnPreparedListener(this);
						mediaPlayer.prepareAsync();
					} else {
						// Without network an alarm keeps whatever is playing or queued. Other
						// owners stop, with a toast only when there is no connection at all.
						if (PlayOwnerType.ALARM != currentPlayOwner) {
							int status = NetworkType.getNetworkType(this);
							if (NetworkType.NETWORK_NONE == status) {
								showToast(" 2",null,R.string.network_is_not_geilivable);
							}
							stopPlayerAndExit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Prefetch: for ALARM or PLAYER, with a next item, storage status 0 and network
			// allowed, the next remote body item is downloaded. This happens only for downloadable
			// content (playType not 3, not a one-minute stream) that is not yet cached, and only
			// when no other download is running.
			boolean owner = currentPlayOwner == PlayOwnerType.ALARM || currentPlayOwner == PlayOwnerType.PLAYER;
			boolean hasNext = playIndex + 1 < playList.size();
			boolean sd = StorageUtil.getStorageStatus(this) == 0;
			boolean network = isNetworkAllowed();
			if (owner && hasNext && sd && network) {
				PlayItem pi1 = playList.get(playIndex + 1);
				if (pi1.kind == 3 && pi1.type.equals("body") && content != null && content.playType != 3 && currentContentId != null && !currentContentId.startsWith(OneMinutePlayStream.uidPrefix)) {
					File playFile = SimpleDownloader.getDownloadedFile(this, pi1.url);
					if (playFile == null && StorageUtil.getStorageStatus(this) == 0) {
						SimpleDownloader sm = SimpleDownloader.getInstance();
						if (PlayerService2.downloadingUrl == null) {
							sm.download(this, pi1.url, "audio/*", true, this, true,wifiOnlyCache, SimpleDownloader.DownloadType.PLAY);
						}
					}
				}
			}
		}
			break;
		}

	}
	/**
	 * Advances the queue when an item ends, on a MediaPlayer error (onError returns false) or when
	 * a cached file cannot be opened. Nothing happens while paused. A looping item replays at the
	 * same index. A kind-5 item is not played here: ACTION_FORCE_ALARM is broadcast and
	 * isPlayingAd is set, leaving the index on it. Past the end, the queue wraps when loopPlaylist
	 * is set; otherwise the service stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		PlayContentRecordDao.saveRecord(this);
		if (!PlayerState.isPaused) {
			try {
				if (ringPlayer != null) {
					// Reattaches the completion listener that startPlayback removed for kind 4.
					ringPlayer.stop();
					mediaPlayer.setOnCompletionListener(this);
				}
				if(playList.get(playIndex).isLoop){
					startPlayback();
				}else{
					playIndex++;
					if (playIndex < playList.size()) {
						if (playList.get(playIndex).kind == 5) {
							Intent kindIntent = new Intent();
							kindIntent.setAction(ACTION_FORCE_ALARM);
							kindIntent.putExtra(EXTRA_PLAY_OWNER, currentPlayOwner);
							sendBroadcast(kindIntent);
							PlayerState.isPlayingAd = true;
						} else {
							startPlayback();
						}
					} else if (loopPlaylist) {
						playIndex = 0;
						startPlayback();
					} else {
						stopPlayerAndExit();
					}
				}
				
			} catch (Exception e) {

			}
		}
	}
	/**
	 * End of prepareAsync for a streamed item: starts it and broadcasts ACTION_SLEEP_NO_BUFFERING.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		preparingAsync = false;
		mp.start();
		buffering = false;
		Intent bufferState = new Intent();
		bufferState.setAction(ACTION_SLEEP_NO_BUFFERING);
		bufferState.putExtra(EXTRA_PLAY_OWNER, currentPlayOwner);
		sendBroadcast(bufferState);
		PlayerState.isAlarmActive = true;
		PlayerState.isPaused = false;
		PlayerState.isStopped = false;

	}
	/**
	 * Broadcasts ACTION_SLEEP_BUFFERING with the percent only when it changes, so 10, 10, 35 sends
	 * two broadcasts. Once 100 is reached nothing more is sent until startPlayback resets
	 * bufferedPercent to 0 for the next stream.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferedPercent != 100 && percent != bufferedPercent) {
			bufferedPercent = percent;
			Intent bufferState = new Intent();
			bufferState.setAction(ACTION_SLEEP_BUFFERING);
			bufferState.putExtra("progress", percent);
			bufferState.putExtra(EXTRA_PLAY_OWNER, currentPlayOwner);
			sendBroadcast(bufferState);
			PlayerState.isBuffering = true;
		}
		PlayerState.isBuffering = false;
	}
	/**
	 * Registered in registerListeners for Wi-Fi and connectivity changes, and unregistered in
	 * unregisterListeners.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			}
		}
	}
	/**
	 * Compares against the static currentPlayOwner, so it needs no service instance.
	 */
	public static boolean isOwner(int type) {
		return type == currentPlayOwner;
	}

	/**
	 * True on Wi-Fi when the wifi-only preference is set (the default), on any connection when it
	 * is cleared, and always while FMClock.firstRun is true; onDestroy clears firstRun. Wifi-only
	 * on a mobile connection after the first run gives false.
	 */
	final boolean isNetworkAllowed() {
		FMClock justContext = (FMClock) getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean wifiOnly = prefs.getBoolean("PREF_CACHE_WIFI_ONLY_2",true);
		byte networkType = NetworkType.getNetworkType(this);
		return wifiOnly == true && networkType == NetworkType.NETWORK_WIFI
				|| wifiOnly == false&& networkType != NetworkType.NETWORK_NONE
				|| justContext.firstRun == true;
	}
	/**
	 * Clears the playing flags and the pending messages 2 and 3, then calls stopSelf; onDestroy
	 * releases the players, restores the volume and broadcasts the stop. isPaused is set true so
	 * an onCompletion that arrives before then does nothing.
	 */
	final void stopPlayerAndExit() {
		PlayerState.isNotificationShown=false;
		PlayerState.isPaused=true;
		PlayerState.isAlarmActive = false;
		handler.removeMessages(2);
		handler.removeMessages(3);
		stopForeground(true);
		stopSelf();
	}

	/**
	 * Called from onCreate. Focus is requested only when no call is active; the volume is
	 * reapplied from the current level in both cases.
	 */
	private void registerListeners() {
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		if (wifiLock.isHeld() == false) {
			wifiLock.acquire();
		}
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			// With autoUseSaved and rate 1.0, setVolume writes back the current level, at least 1.
			setVolume(1.0f, false, true, false);
			audioManager.requestAudioFocus(this, streamType,AudioManager.AUDIOFOCUS_GAIN);
		} else {
			setVolume(1.0f, false, true, false);
		}
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter intentFilterAA = new IntentFilter();
		intentFilterAA.addAction("android.net.wifi.STATE_CHANGE");
		intentFilterAA.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilterAA.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilterAA);
	}

	/**
	 * Permanent loss stops the service. Transient loss, with or without ducking, pauses unless
	 * playback is already paused, in sleep mode or on a force-wake item, and marks pausedByFocus.
	 * Regaining focus resumes only in that case and only while an item is active.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			focusLostPaused = false;
			if (PlayerState.isAlarmActive) {
				if (pausedByFocus
						&& forceSleepMode == false
                        && PlayerState.isPlayingAd==false) {
					pausedByFocus = false;
					resumePlayback();
				}
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			focusLostPaused = true;
			stopPlayerAndExit();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			if (PlayerState.isPaused
                    || forceSleepMode || PlayerState.isPlayingAd
                    ) {
			} else {
				pausedByFocus = true;
				focusLostPaused = true;
				pausePlayback();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (PlayerState.isPaused
                    || forceSleepMode || PlayerState.isPlayingAd
                    ) {
			} else {
				pausedByFocus = true;
				focusLostPaused = true;
				pausePlayback();
			}
			break;
		default:

		}
	}
	/**
	 * Sets the stream volume to a level of at least 1. With autoUseSaved the base is the current
	 * volume (the stored value is chosen only when it equals the current one). Otherwise the base
	 * is the maximum, and with useMax the result is then capped at the current volume. Values are
	 * truncated: max 15 at rate 0.7 gives 10, and at 0.05 gives 0 and so 1. saveVolume stores the
	 * level set under SAVE_THE_VOLUME.
	 */
	final void setVolume(float rate, boolean saveVolume, boolean autoUseSaved,boolean useMax) {
		int volume = 1;
		int audioMax = audioManager.getStreamMaxVolume(streamType);
		if (autoUseSaved) {
			SharedPreferences pref = getSharedPreferences("SAVE_THE_VOLUME",MODE_PRIVATE);
			int audioSaved = pref.getInt("SAVE_THE_VOLUME", audioMax);
			int audioCurrent = audioManager.getStreamVolume(streamType);
			int nowMax = audioCurrent == audioSaved ? audioSaved : audioCurrent;
			volume = new BigDecimal(nowMax * rate).intValue();
			if (volume <= 1) {
				volume = 1;
			}
			audioManager.setStreamVolume(streamType, volume, 0);
		} else if (useMax == false) {
			int scaled = new BigDecimal(audioMax * rate).intValue();
			if (scaled > 1) {
				volume = scaled;
			}
			audioManager.setStreamVolume(streamType, volume, 0);
		} else {
			int scaled = new BigDecimal(audioMax * rate).intValue();
			SharedPreferences prefIf = getSharedPreferences("SAVE_THE_VOLUME",MODE_PRIVATE);
			prefIf.getInt("SAVE_THE_VOLUME", audioMax);
			int currentIf = audioManager.getStreamVolume(streamType);
			if (scaled > currentIf) {
				scaled = currentIf;
			}
			if (scaled > 1) {
				volume = scaled;
			}
			audioManager.setStreamVolume(streamType, volume, 0);
		}
		if (saveVolume) {
			SharedPreferences pref = getSharedPreferences("SAVE_THE_VOLUME",MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("SAVE_THE_VOLUME", volume);
			editor.commit();
		}
	}

	/**
	 * restoreSaved puts back savedVolume, otherwise originalVolume; -1 means the value was never
	 * captured and is skipped. originalVolume is stored under SAVE_THE_VOLUME in both cases.
	 */
	void restoreVolume(boolean restoreSaved) {
		try {
			if (restoreSaved) {
				if (savedVolume != -1) {
					audioManager.setStreamVolume(streamType, savedVolume, 0);
				}
			} else {
				if (originalVolume != -1) {
					audioManager.setStreamVolume(streamType, originalVolume,0);
				}
			}
			SharedPreferences pref = getSharedPreferences("SAVE_THE_VOLUME",MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			int newText = originalVolume;
			editor.putInt("SAVE_THE_VOLUME", newText);
			editor.commit();
		} catch (Exception ex) {

		}
	}

	/**
	 * Separate try blocks, so a failure while releasing the phone listener, the Wi-Fi lock or
	 * focus still lets the receiver be unregistered.
	 */
	private void unregisterListeners() {
		try {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
			audioManager.abandonAudioFocus(this);
		} catch (Exception ex) {

		}
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception ex) {

		}
	}
	/**
	 * The download callbacks keep the static downloadingUrl set while a transfer runs;
	 * startPlayback starts a prefetch only when it is null.
	 */
	@Override
	public void onStart(String url) {
		downloadingUrl = url;

	}
	@Override
	public void onLengthKnown(String url, long length) {
		downloadingUrl = url;
	}
	@Override
	public boolean onData(String url, long amountRead, long contentLength,byte[] data, int len) {
		downloadingUrl = url;
		return false;
	}
	@Override
	public void onFinish(String url, File file) {
		downloadingUrl = null;

	}
	@Override
	public void onFail(String url) {
		downloadingUrl = null;
		handler.sendEmptyMessage(messageFailToGet);
	}
	/**
	 * Tracks buffering for streamed items; the end of buffering resets savedSleepMinutes to the
	 * default of 60. Returning false leaves the info unhandled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int info, int extra) {
		switch (info) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			buffering = true;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			buffering = false;
			savedSleepMinutes = defaultSleepMinutes;
			break;
		}
		return false;
	}
	  /**
	   * Builds the foreground notification. The player variant has play/pause, stop and next
	   * buttons, each a service PendingIntent; they share request code 0, but their different
	   * actions make them separate PendingIntents. Its title joins the two parts as "artist -
	   * title". The alarm variant shows only the artist. In both, tapping opens LaunchActivity and
	   * dismissing sends ACTION_STOP.
	   */
	  public Notification buildNotification(boolean isAlarm) {
				PlayerState.isNotificationShown=true;
				Notification notif = new Notification();
			if (!isAlarm) {
				notif.contentView = new RemoteViews(getPackageName(),R.layout.notification_player1);
				Intent nIntent = null;
				if (PlayerState.isPaused) {
					nIntent = new Intent(ACTION_CONTINUE);
					nIntent.setPackage("com.zenvator.fmclock");
					notif.contentView.setImageViewResource(R.id.notification_play,R.drawable.icon_play);
				} else {
					nIntent = new Intent(ACTION_PAUSE);
					nIntent.setPackage("com.zenvator.fmclock");
					notif.contentView.setImageViewResource(R.id.notification_play,R.drawable.icon_pause);
				}
				PendingIntent pIntent = PendingIntent.getService(this, 0,nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notif.contentView.setOnClickPendingIntent(R.id.notification_play,pIntent);
				nIntent = new Intent(ACTION_STOP);
				nIntent.setPackage("com.zenvator.fmclock");
				pIntent = PendingIntent.getService(this, 0, nIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				notif.contentView.setOnClickPendingIntent(R.id.notification_stop,pIntent);
				nIntent = new Intent(ACTION_NEXT);
				nIntent.setPackage("com.zenvator.fmclock");
				pIntent = PendingIntent.getService(this, 0, nIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				notif.contentView.setOnClickPendingIntent(R.id.notification_next,pIntent);
				String title = "";
				if (!TextUtils.isEmpty(PlayerState.currentArtist)) {
					title += PlayerState.currentArtist + " - ";
				}
				if (!TextUtils.isEmpty(PlayerState.currentTitle)) {
					title += PlayerState.currentTitle;
				}
				notif.contentView.setTextViewText(R.id.notification_title, title);
				Intent intent = new Intent(this, LaunchActivity.class);
				intent.setPackage("com.zenvator.fmclock");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notif.contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				nIntent = new Intent(ACTION_STOP);
				nIntent.setPackage("com.zenvator.fmclock");
				notif.deleteIntent = PendingIntent.getService(this, 0, nIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				notif.icon = R.drawable.notification_icon;
				notif.tickerText = getString(R.string.notification_ticker);
				notif.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
			} else {
				notif.contentView = new RemoteViews(getPackageName(),R.layout.notification_player);
				String title = "";
				if (!TextUtils.isEmpty(PlayerState.currentArtist)) {
					title += PlayerState.currentArtist;
				}
				notif.contentView.setTextViewText(R.id.notification_title, title);
				Intent intent = new Intent(this, LaunchActivity.class);
				intent.setPackage("com.zenvator.fmclock");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notif.contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				Intent nIntent = new Intent(ACTION_STOP);
				nIntent.setPackage("com.zenvator.fmclock");
				notif.deleteIntent = PendingIntent.getService(this, 0, nIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				notif.icon = R.drawable.notification_icon;
				notif.tickerText = getString(R.string.notification_ticker);
				notif.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
			}
			return notif;
		}
	/**
	 * Uses message when it is non-null, otherwise the string resource.
	 */
	final void showToast(String method, String message,int stringId) {
		boolean showMsg=DebugLog.debugEnabled;
		Toast toast = Toast.makeText(this, message == null ? getResources().getString(stringId) : message, Toast.LENGTH_SHORT);
		toast.show();

	}
	/**
	 * Returning false makes MediaPlayer call onCompletion, so an error skips to the next item.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * One queue entry. type is "ring" or "body" here, or the server-supplied type for alarm lists;
	 * isLoop makes onCompletion replay the entry.
	 */
	public static class PlayItem {
		public String url;
		public String type;
		public int kind;// 1 asset, 2 file, 3 remote url, 4 bgm, 5 force-wake asset, 6 file
		public String name;
		public boolean isLoop = false;
		public String tags = null;
		public PlayItem(String url, int kind, String type, String name,boolean isLoop, String tags) {
			super();
			this.url = url;
			this.kind = kind;
			this.type = type;
			this.name = name;
			this.isLoop = isLoop;
			this.tags = tags;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("name:").append(name).append(" url:").append(url).append(" type:").append(type)
					.append(" kind:").append(kind).append(" isLoop:")
					.append(isLoop);
			return sb.toString();
		}
		/**
		 * Builds a streamed body item from an on-the-way subject, using "subject" as its name.
		 */
		public static PlayItem fromMap(Map<String, Object> map) {
			return new PlayItem((String) map.get("url"), 3, "body",(String) map.get("subject"), false, map.get("tags") != null ? (String)map.get("tags") : null);
		}
	}

	/**
	 * Background queue loader. For alarms it first waits 5 seconds, then loads the alarm's content
	 * settings and picks the local or network loader. Other owners, except ON_THE_WAY, use the
	 * plain loaders. In every case it ends by posting message 0 to the handler.
	 */
	private class PlayThread extends Thread {
		private String url;
		private boolean isLocal;
		private String contentId;

		public PlayThread(String url, boolean isLocal, String contentId) {
			this.url = url;
			this.isLocal = isLocal;
			this.contentId = contentId;
		}

		public PlayThread() {
		}

		@Override
		public void run() {
			if (PlayerService2.currentPlayOwner == PlayOwnerType.ALARM) {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				AlarmContent alarmContent = AlarmContentControl.findByAlarmId(PlayerService2.this,
						PlayerService2.this.alarmItem.rowId);
				if (isLocal) {
					loadAlarmLocalPlaylist(alarmContent);
				} else {
					loadAlarmNetworkPlaylist(alarmContent);
				}
			} else if (PlayerService2.currentPlayOwner != PlayOwnerType.ON_THE_WAY) {
				if (isLocal) {
					loadLocalPlaylist();
				} else {
					loadNetworkPlaylist();
				}
			}
			PlayerService2.this.handler.obtainMessage(0).sendToTarget();
		}

		/**
		 * Adds the city to the list address, fetches it, and wraps the body as {'ret': ...}
		 * because the response is a JSON array and the parser returns an object map; the list file
		 * is also downloaded for offline use. Without a response or network, cached list entries
		 * whose audio is already downloaded are used, skipping head_record, head_date, head_weath
		 * and head_ad. result becomes "" once one is added. If there is still nothing, random
		 * downloaded items for the content are queued.
		 */
		private void loadNetworkPlaylist() {
			SimpleDownloader downloader = SimpleDownloader.getInstance();
			String result = null;
			if (PlayerService2.this.isNetworkAllowed()) {
				DebugLog.log(null, "睡前或试听取列表: " + url, getClass());
				City city = CommonUtils.getSelectedCity(PlayerService2.this);
				if (city != null) {
					if (!TextUtils.isEmpty(city.cityId)) {
						url = CommonUtils.setUrlParam(url, "cityid", city.cityId);
					}
					if (!TextUtils.isEmpty(city.provinceId)) {
						url = CommonUtils.setUrlParam(url, "provinceid", city.provinceId);
					}
				}
				result = HttpUtil.httpGet(url, "UTF-8");
				DebugLog.log(null, "睡前或试听取列表结果: " + url, getClass());
				if (result != null) {
					result = "{'ret':" + result + "}";
					HashMap<String, Object> json = new HashMap<String, Object>();
					List<Map<String, Object>> list = (List<Map<String, Object>>) new JsonParser()
							.parseJsonToObjectMap(result, json).get("ret");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						PlayItem pi = new PlayItem((String) item.get("url"), 3, "body", (String) item.get("name"), false,
								item.get("tags") != null ? (String) item.get("tags") : null);
						PlayerService2.this.playList.add(pi);
					}
					if (StorageUtil.getStorageStatus(PlayerService2.this) == 0) {
						downloader.download(PlayerService2.this, url, null, true, PlayerService2.this, true,
								PlayerService2.this.wifiOnlyCache, SimpleDownloader.DownloadType.PLAY);
					}
				}
			}
			if (result == null || !PlayerService2.this.isNetworkAllowed()) {
				File file = SimpleDownloader.getDownloadedFile(PlayerService2.this, url);
				if (file != null) {
					for (HashMap<String, String> map : ContentInfo.readEntries(file)) {
						if (map.get("type") != null && (map.get("type").equals("head_record")
								|| map.get("type").equals("head_date") || map.get("type").equals("head_weath")
								|| map.get("type").equals("head_ad"))
								|| SimpleDownloader.getDownloadedFile(PlayerService2.this, map.get("url")) == null) {
							continue;
						}
						PlayItem pi = new PlayItem(map.get("url"), 3, "body", map.get("name"), false,
								map.get("tags") != null ? map.get("tags") : null);
						PlayerService2.this.playList.add(pi);
						result = "";
					}
				}
			}
			if (result == null) {
				List<PlayItem> list = DownLoadItemDb.queryRandomItems(PlayerService2.this,
						PlayerService2.this.currentContentId, null, null);
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						PlayerService2.this.playList.add(list.get(i));
					}
					return;
				}
			}
		}

		/**
		 * Reads entries from the file behind the content's url, shuffles them when the content is
		 * random, and queues them as kind-2 file items.
		 */
		private void loadLocalPlaylist() {
			if (!TextUtils.isEmpty(contentId)) {
				ContentInfo content = ContentDao.findFirst(PlayerService2.this, contentId);
				if (content != null) {
					String path = Uri.parse(content.url).getPath();
					File file = new File(path);
					if (file.exists()) {
						ArrayList<HashMap<String, String>> list = ContentInfo.readEntries(file);
						if (content.random) {
							Collections.shuffle(list);
						}
						for (HashMap<String, String> map : list) {
							PlayItem pi = new PlayItem(map.get("url"), 2, "body", map.get("name"), false, null);
							PlayerService2.this.playList.add(pi);
						}
						return;
					}
				}
			}
		}

		/**
		 * Alarm loader for local music. Info "1" off removes the ring items. With network, the
		 * server list for the alarm's content order is appended. Info "6" on appends the local
		 * music file entries, or the network hint when there is no content id. An exception skips
		 * the rest of the try, but addFallbackAndForceWake still runs afterwards.
		 */
		private void loadAlarmLocalPlaylist(AlarmContent alarmContent) {
			try {
				if ((((String) alarmContent.findInfo("1").get("on")).equals("1") ? 1 : 0) == 0) {
					PlayerService2.this.playList.remove(0);
					if (PlayerService2.this.hasAdBeforeRing) {
						PlayerService2.this.playList.remove(0);
						PlayerService2.this.playList.remove(0);
					}
				}
				if (PlayerService2.this.isNetworkAllowed()) {
					String adUrl = "http://radio.example/ad_play.jsp";
					City city = CommonUtils.getSelectedCity(PlayerService2.this);
					if (city != null) {
						if (!TextUtils.isEmpty(city.cityId)) {
							adUrl = CommonUtils.setUrlParam("http://radio.example/ad_play.jsp", "cityid", city.cityId);
						}
						if (!TextUtils.isEmpty(city.provinceId)) {
							adUrl = CommonUtils.setUrlParam(adUrl, "provinceid", city.provinceId);
						}
					}
					String withOpenId = CommonUtils.setUrlParam(adUrl, "openid", CommonUtils.getDeviceId(PlayerService2.this));
					String userId = (String) UserInfoUtil.loadUserInfo(PlayerService2.this).get("USERID");
					String withUser = CommonUtils.setUrlParam(withOpenId, "fmnumber", userId == null ? "0" : userId);
					// contentorder carries alarmContent.onStateSummary().
					String requestUrl = withUser + "&contentorder="
							+ alarmContent.onStateSummary();
					DebugLog.log(null, "本机音乐服务器交互:" + requestUrl, getClass());
					String response = HttpUtil.httpGet(requestUrl, "UTF-8");
					DebugLog.log(null, "本机音乐服务器交互的返回:" + response, getClass());
					if (response != null) {
						BedFriendReceivedVoiceMessageFragment.setNeedCheckVoice(PlayerService2.this);
						String wrapped = "{'ret':" + response + "}";
						HashMap<String, Object> json = new HashMap<String, Object>();
						List<Map<String, Object>> list = (List<Map<String, Object>>) new JsonParser()
								.parseJsonToObjectMap(wrapped, json).get("ret");
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> item = list.get(i);
							PlayItem pi = new PlayItem((String) item.get("url"), 3, (String) item.get("type"),
									(String) item.get("name"), false,
									item.get("tags") != null ? (String) item.get("tags") : null);
							PlayerService2.this.playList.add(pi);
						}
					}
				}
				int localOn;
				if (((String) alarmContent.findInfo("6").get("on")).equals("1")) {
					localOn = 1;
				} else {
					localOn = 0;
				}
				if (!TextUtils.isEmpty(contentId) && localOn != 0) {
					ContentInfo content = ContentDao.findFirst(PlayerService2.this, contentId);
					if (content != null) {
						String path = Uri.parse(content.url).getPath();
						File file = new File(path);
						if (file.exists()) {
							ArrayList<HashMap<String, String>> list = ContentInfo.readEntries(file);
							if (content.random) {
								Collections.shuffle(list);
							}
							for (HashMap<String, String> map : list) {
								PlayItem pi = new PlayItem(map.get("url"), 2, "body", map.get("name"), false, null);
								PlayerService2.this.playList.add(pi);
							}
						}
					}
				} else if (TextUtils.isEmpty(contentId) && localOn != 0) {
					addNetworkHint(alarmContent);
				}
			} catch (Exception e) {
			}
			addFallbackAndForceWake(alarmContent);
		}

		/**
		 * Alarm loader for network content. It removes ring items the same way, then fetches the
		 * alarm's address with contentorder appended and caches its list. Info "5" on allows the
		 * cached-list fallback and, when nothing was found, the network hint. The PlayThread's url
		 * field keeps the extended address.
		 */
		private void loadAlarmNetworkPlaylist(AlarmContent alarmContent) {
			try {
				if ((((String) alarmContent.findInfo("1").get("on")).equals("1") ? 1 : 0) == 0) {
					PlayerService2.this.playList.remove(0);
					if (PlayerService2.this.hasAdBeforeRing) {
						PlayerService2.this.playList.remove(0);
						PlayerService2.this.playList.remove(0);
					}
				}
				SimpleDownloader downloader = SimpleDownloader.getInstance();
				String result = null;
				if (PlayerService2.this.isNetworkAllowed()) {
					String baseUrl = this.url;
					this.url = baseUrl + "&contentorder="
							+ alarmContent.onStateSummary();
					DebugLog.log(null, "闹钟播放网络内容url：" + this.url, getClass());
					result = HttpUtil.httpGet(this.url, "UTF-8");
					if (result != null) {
						DebugLog.log(null, "返回数据: " + result, getClass());
						BedFriendReceivedVoiceMessageFragment.setNeedCheckVoice(PlayerService2.this);
						result = "{'ret':" + result + "}";
						HashMap<String, Object> json = new HashMap<String, Object>();
						List<Map<String, Object>> list = (List<Map<String, Object>>) new JsonParser()
								.parseJsonToObjectMap(result, json).get("ret");
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> item = list.get(i);
							PlayItem pi = new PlayItem((String) item.get("url"), 3, (String) item.get("type"),
									(String) item.get("name"), false,
									item.get("tags") != null ? (String) item.get("tags") : null);
							PlayerService2.this.playList.add(pi);
						}
						if (StorageUtil.getStorageStatus(PlayerService2.this) == 0) {
							downloader.download(PlayerService2.this, this.url, null, true, PlayerService2.this, true,
									PlayerService2.this.wifiOnlyCache, SimpleDownloader.DownloadType.PLAY);
						}
					}
				}
				int networkOn;
				if (((String) alarmContent.findInfo("5").get("on")).equals("1")) {
					networkOn = 1;
				} else {
					networkOn = 0;
				}
				if ((result == null || !PlayerService2.this.isNetworkAllowed()) && networkOn != 0) {
					File file = SimpleDownloader.getDownloadedFile(PlayerService2.this,
							PlayerService2.this.currentContent.cacheUri);
					if (file != null) {
						for (HashMap<String, String> map : ContentInfo.readEntries(file)) {
							if (map.get("type") != null && (map.get("type").equals("head_record")
									|| map.get("type").equals("head_date") || map.get("type").equals("head_weath")
									|| map.get("type").equals("head_ad"))
									|| SimpleDownloader.getDownloadedFile(PlayerService2.this, map.get("url")) == null) {
								continue;
							}
							PlayItem pi = new PlayItem(map.get("url"), 3, "body", map.get("name"), false,
									map.get("tags") != null ? map.get("tags") : null);
							PlayerService2.this.playList.add(pi);
							result = "";
						}
					}
				}
				if (result == null && networkOn != 0) {
					addNetworkHint(alarmContent);
				}
			} catch (Exception e) {
			}
			addFallbackAndForceWake(alarmContent);
		}

		// queues an asset clip chosen by the current network state and the wifi-only setting
		private void addNetworkHint(AlarmContent alarmContent) {
			// No hint is queued when onStateSummary() is "000".
			if (!alarmContent.onStateSummary().equals("000")) {
				boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(PlayerService2.this)
						.getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
				byte networkType = NetworkType.getNetworkType(PlayerService2.this);
				// Mobile with wifi-only gives first.mp3; Wi-Fi, or mobile without wifi-only, gives
				// second.mp3; no connection gives third.mp3.
				if (networkType == NetworkType.NETWORK_MOBILE && wifiOnly) {
					PlayItem pi = new PlayItem("assets://first.mp3", 1, "body", "", false, null);
					PlayerService2.this.playList.add(pi);
				} else if (networkType == NetworkType.NETWORK_WIFI) {
					PlayItem pi = new PlayItem("assets://second.mp3", 1, "body", "", false, null);
					PlayerService2.this.playList.add(pi);
				} else if (networkType != NetworkType.NETWORK_WIFI && networkType != NetworkType.NETWORK_MOBILE) {
					PlayItem pi = new PlayItem("assets://third.mp3", 1, "body", "", false, null);
					PlayerService2.this.playList.add(pi);
				} else if (!wifiOnly && networkType == NetworkType.NETWORK_MOBILE) {
					PlayItem pi = new PlayItem("assets://second.mp3", 1, "body", "", false, null);
					PlayerService2.this.playList.add(pi);
				} else {
					PlayItem pi = new PlayItem("assets://holyshit.mp3", 1, "body", "", false, null);
					PlayerService2.this.playList.add(pi);
				}
			}
		}

		/**
		 * Makes sure the queue is not empty by adding a notify-ring asset. Then, when info "7" is
		 * on, it appends a kind-5 force-wake item: ids 0 and 1 pick the first two files, and any
		 * other id picks the third, which loops.
		 */
		private void addFallbackAndForceWake(AlarmContent alarmContent) {
			boolean loop = false;
			if (PlayerService2.this.playList.size() == 0) {
				PlayerService2.this.playList.add(new PlayItem("assets://notify_rings/99999.mp3", 1, "ring", "", false, null));
			}
			Map<String, Object> map = alarmContent.findInfo("7");
			if (((String) map.get("on")).equals("1")) {
				int id = Integer.parseInt((String) map.get("id"));
				String fileName;
				if (id == 0) {
					fileName = "force_wake_audio.mp3";
				} else if (id == 1) {
					fileName = "bones.mp3";
				} else {
					fileName = "devil.mp3";
					loop = true;
				}
				String assetUrl = "assets://" + fileName;
				PlayItem pi = new PlayItem(assetUrl, 5, "body", "", loop, null);
				PlayerService2.this.playList.add(pi);
			}
		}
	}

	private boolean active = false;
	/**
	 * Rebuilt in resetPlayer, and in startPlayback while an async prepare is pending.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Non-null only while a kind-4 ring plays; onCompletion and teardown stop it.
	 */
	BgmPlayer ringPlayer = null;
	private String ringLocalPath;
	private boolean isAlarmPlay = false;
	private boolean isOnTheWayPlay = false;
	private boolean isForceWakePlay = false;
	private AlarmItem alarmItem = null;
	int streamType = AudioManager.STREAM_MUSIC;
	/**
	 * The queue. It is filled by startFromIntent and by PlayThread, and trimmed or extended by
	 * ACTION_UPDATE_PLAYLIST.
	 */
	List<PlayItem> playList = new ArrayList<PlayItem>();
	/**
	 * Cursor into playList, reset to 0 by resetPlayer.
	 */
	int playIndex = 0;
	/**
	 * Rate for alarm volume; replaced by the custom percentage when AUTO_VOLUME is off.
	 */
	private float volumeRate = 0.7f;
	private final float defaultVolumeRate = 0.7f;
	/**
	 * Stream volume before this start, restored in onDestroy; -1 until resetPlayer reads it.
	 */
	private int savedVolume = -1;
	/**
	 * Target recorded for restoreVolume(false); -1 until set.
	 */
	private int originalVolume = -1;
	AudioManager audioManager;
	private WifiManager.WifiLock wifiLock;
	boolean wifiOnlyCache=false;
	boolean buffering = false;
	int savedSleepMinutes = defaultSleepMinutes;
	int lastProgress = 0;
	private ConnectivityReceiver connectivityReceiver = null;
	boolean fadingOut = false;
	/**
	 * True between prepareAsync and onPrepared.
	 */
	private boolean preparingAsync = false;
	boolean waitingDownload = false;
	private String defaultTitle = "无主题内容";
	private AlarmUseRecord playRecord = null;
	/**
	 * Set when the ring is queued three times.
	 */
	private boolean hasAdBeforeRing = false;
	public static int defaultPlaySeconds = 1 * 20 * 60;
	/**
	 * Play limit in seconds; 99999 for on-the-way and force-wake.
	 */
	static int alarmPlaySeconds = 1 * 20 * 60;
	static int defaultSleepMinutes = 1 * 60;
	/**
	 * Non-null while a SimpleDownloader transfer that reports to this service is running.
	 */
	public static String downloadingUrl = null;
	private WakeLockHelper playerHelper = null;
	int bufferedPercent = 0;
	private final int stateIdle = 0;
	private final int stateActive = 1;
	private final int statePreparing = 3;
	private final int statePaused = 2;
	private final int messageFailToGet = 110;
	private final int messageTimeout = 120;
	/**
	 * Reset to 300 by both sleep actions.
	 */
	public static int sleepSeconds = 300;
	/**
	 * Set by ACTION_SLEEP; blocks pause and resume driven by audio focus.
	 */
	public static boolean forceSleepMode = false;
	private ContentInfo currentContent;
	public static int sleepBlocked = 0;
	/**
	 * Action strings accepted by onStartCommand or attached to broadcasts this service sends.
	 */
	public static String ACTION_PAUSE = "com.zenvator.fmclock.playerservice2.PAUSE_ACTION";
	public static String ACTION_CONTINUE = "com.zenvator.fmclock.playerservice2.CONTINUE_ACTION";
	public static String ACTION_NEXT = "com.zenvator.fmclock.playerservice2.NEXT_ACTION";
	public static String ACTION_STOP = "com.zenvator.fmclock.playerservice2.STOP_ACTION";
	public static String ACTION_SLEEP = "com.zenvator.fmclock.playerservice2.SLEEP_ACTION";
	public static String ACTION_SLEEP_CANCEL = "com.zenvator.fmclock.playerservice2.SLEEP_CANCEL_ACTION";
	public static String ACTION_NOTIFICATION_CANCEL = "com.zenvator.fmclock.playerservice2.NOTIFICATION_CANCEL";
	public static String ACTION_SEEK_TO = "com.zenvator.fmclock.playerservice2.SEEK_TO";
	public static String ACTION_INIT="com.zenvator.fmclock.playerservice2.INIT_ACTION";
	public static String ACTION_UPDATE_PLAYLIST = "com.zenvator.fmclock.playerservice2.UPDATE_PLAYLIST_ACTION";
	public static String ACTION_STOP_PLAY = "com.zenvator.fmclock.playerservice2.STOP_PLAY";
	public static String ACTION_SLEEP_CANCELLED = "com.zenvator.fmclock.playerservice2.SLEEP_CANCEL";
	public static String ACTION_SLEEP_PLAY_COUNTING = "com.zenvator.fmclock.playerservice2.SLEEP_PLAY_COUNTING";
	public static String ACTION_SLEEP_PLAY_ITEM_CHANGED = "com.zenvator.fmclock.playerservice2.SLEEP_PLAY_ITED_CHANGED";
	public static String ACTION_SLEEP_BUFFERING = "com.zenvator.fmclock.playerservice2.SLEEP_BUFFERING";
	public static String ACTION_SLEEP_NO_BUFFERING = "com.zenvator.fmclock.playerservice2.SLEEP_NO_BUFFERING";
	public static String ACTION_PAUSE_OR_NOT = "com.zenvator.fmclock.playerservice2.PAUSE_OR_NOT";
	public static String ACTION_FORCE_ALARM = "com.zenvator.fmclock.playerservice2.FORCE_ALARM";
	public static String ACTION_ON_THE_WAY_PROGRESS = "com.zenvator.fmclock.playerservice2.ON_THE_WAY_PROGRESS";
    public static String KEY_ONE_TIME_WIFI_SWITCHER="com.zenvator.fmclock.playerservice2.KEY_ONE_TIME_WIFI_SWITCHER";
	/**
	 * Minutes of default playback; 20 when absent.
	 */
	public static String EXTRA_PLAY_MINUTES = "player2_extra_play_mins";
	public static String EXTRA_PLAY_OWNER = "playOwner";
	public static String EXTRA_SEEK_TO = "com.zenvator.fmclock.playerservice2.intent.key.SEEK_TO";
	public static int playCounter = 0;
	public static String EXTRA_IS_ALARM = "com.zenvator.fmclock.playerservice2.IS_ALARM";
	public static String EXTRA_IS_ON_THE_WAY = "com.zenvator.fmclock.playerservice2.IS_ON_THE_WAY";
	public static String EXTRA_ON_THE_WAY_CONTENTS = "com.zenvator.fmclock.playerservice2.ON_THE_WAY_CONTENTS";
	public static String EXTRA_ON_THE_WAY_CONTENTS_MIN = "com.zenvator.fmclock.playerservice2.ON_THE_WAY_CONTENTS_MIN";
	public static String EXTRA_ON_THE_WAY_CONTENTS_MAX = "com.zenvator.fmclock.playerservice2.ON_THE_WAY_CONTENTS_MAX";
	public static String EXTRA_IS_FORCE_WAKE_TRY = "com.zenvator.fmclock.playerservice2.IS_SETTING_ALARM_TRY_FORCERING";
	public static String EXTRA_TRY_FORCE_WAKE_ID = "com.zenvator.fmclock.playerservice2.TRY_FORCERING_ID";
	public static String EXTRA_ALARM = "com.zenvator.fmclock.playerservice2.ALARM";
	static int currentPlayOwner = 0;// one of PlayOwnerType, 0 when idle
	private TelephonyManager telephonyManager;
	/**
	 * Id of the content being played; null for an alarm without content.
	 */
	public String currentContentId = "";
	/**
	 * Set only when a transient focus loss paused playback, so regaining focus resumes just that
	 * pause.
	 */
	private boolean pausedByFocus = false;
	private boolean focusLostPaused;
	/**
	 * Wraps the queue back to the start at its end; set only for the PLAYER owner.
	 */
	public boolean loopPlaylist = false;
	int prevIndex = -1;
	int currentPosition = 0;
	/**
	 * Receives messages 0, 2, 3 and messageFailToGet from this class.
	 */
	private Handler handler = new PlayerMessageHandler(this);
	/**
	 * Registered for call-state changes in registerListeners and removed in unregisterListeners.
	 */
	private PhoneStateListener phoneStateListener = new PlayerPhoneStateListener(this);
}
