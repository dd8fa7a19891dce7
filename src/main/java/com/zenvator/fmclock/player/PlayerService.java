/*
 * Runs alarm and content playback as an Android service that is both started by intents and bound
 * through LocalBinder. onStartCommand dispatches start, pause, continue, stop, next and
 * update-minutes actions; a start resets state, reads the intent extras and calls startPlayback,
 * which builds the playlist and either plays an item or starts downloads. Download events are
 * posted to handler as messages, and playCurrentItem configures the MediaPlayer and hands off to
 * playUrl or playAsset. CompletionHandler and ErrorHandler then advance with playNext or retry,
 * while playState and targetState changes are pushed to every registered PlayerListener.
 * stopPlayback tears down the timers, the notification, download tracking and the locks before
 * stopping the service.
 */
package com.zenvator.fmclock.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayerActivity;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.audio.BgmPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 播放内容的服务。
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnInfoListener {

  /**
   * 播放器状态
   *
   */
  public enum PlayState {
    /**
     * Values held by playState through setPlayState; STARTED and PAUSED also serve as targetState
     * values, and targetState becomes null after a stop.
     */
    IDLE, //
    BUFFERING, //
    INITIALIZED, //
    PREPARED, //
    STARTED, //
    PAUSED, //
    STOPPED, //
    PLAYBACKCOMPLETED, //
    ERROR, //
    RELEASED,
  }

  /**
   * Forwards SimpleDownloader events to handler as messages carrying startId in arg1 and the URL
   * in the message data bundle. Events for URLs no longer in activeUrls are dropped, except
   * failures, which are always posted.
   */
  private class DownloadCallback implements SimpleDownloader.Listener {

    /**
     * The startId of the start command that created this callback, so message handling can stop
     * the service against that request.
     */
    int startId;

    DownloadCallback(int startId) {
      this.startId = startId;
    }

    /**
     * 连接开始。
     */
    @Override
    public void onStart(String url) {
      // After clearPlayState empties activeUrls, late events from an earlier session's downloads
      // fall through this check and are ignored.
      if (activeUrls.contains(url)) {
        Message msg = obtainMessage(MESSAGE_DOWNLOAD_START, startId, null, url);
        handler.sendMessage(msg);
      }
    }

    @Override
    public void onLengthKnown(String url, long length) {
      if (activeUrls.contains(url)) {
        Message msg = obtainMessage(MESSAGE_DOWNLOAD_LENGTH, startId, null, url);
        handler.sendMessage(msg);
      }
    }

    @Override
    public boolean onData(String url, long percent, long length, byte[] buffer, int bytesRead) {
      // The return value goes back to the downloader: false while the URL is still wanted, true
      // once it has left activeUrls, after its progress entry is dropped.
      if (activeUrls.contains(url)) {
        Message msg = obtainMessage(MESSAGE_DOWNLOAD_DATA, startId, null, url);
        // Only the percent is forwarded, truncated to int; length and the buffer contents are not
        // passed to the handler.
        msg.arg2 = (int) percent;

        handler.sendMessage(msg);
        return false;
      } else {
        progressMap.remove(url);
        return true;
      }
    }

    @Override
    public void onFinish(String url, File file) {
      if (activeUrls.contains(url)) {
        Message msg = obtainMessage(MESSAGE_DOWNLOAD_FINISH, startId, file, url);
        handler.sendMessage(msg);
      }
    }

    @Override
    public void onFail(String url) {
      // Unlike the other events, a failure is posted even for URLs that are no longer active.
      Message msg = obtainMessage(MESSAGE_DOWNLOAD_FAIL, startId, null, url);
      handler.sendMessage(msg);

    }

  }

  /**
   * 播放进度
   */
  static class PlayProgress {
    /**
     * Per-URL record in progressMap; totalBytes > 0 lets playCurrentItem play the partial temp
     * file, and getDownloadPercent reads totalBytes and downloadedBytes.
     */
    String url;
    int position;
    int totalBytes;
    int downloadedBytes;

    /**
     * How many more times handleCompletion may restart a partially downloaded item from position
     * before it gives up with PLAYBACKCOMPLETED.
     */
    int retriesLeft;
  }

  /** 播放进度监听 */
  public interface PlayerListener {
    /**
     * 播放状态发生了改变
     * 
     * @param state1
     *             播放器变化前的状态
     * @param state2
     *             播放器变化后的状态
     */
    public abstract void onPlayStateChanged(PlayState state1, PlayState state2);

    /**
     * 预期播放状态发生了改变
     * 
     * @param state1
     *             预期播放器变化前的状态
     * @param state2
     *             预期播放器变化后的状态
     */
    public abstract void onTargetStateChanged(PlayState state1, PlayState state2);

    /**
     * 播放进度发生了改变
     */
    public abstract void onSecondaryChanged(int position);

    /**
     * 缓冲进度发生了改变，清空播放信息时为-1
     * 
     * @param percent
     *             数据的缓冲进度
     */
    public abstract void onBufferChanged(int percent);
  }

  /**
   * 本地Binder类
   */
  public class LocalBinder extends Binder {
    /**
     * 获得服务进程
     * 
     * @return
     *         服务进程
     */
    public PlayerService getService() {
      // Bound clients call this to reach the running instance directly, for example to register a
      // PlayerListener.
      return PlayerService.this;
    }
  }

  /** 当前分钟内已计时的毫秒数 */
  long elapsedMinuteMillis;

  /** PlayService是否在前台 */
  private boolean inForeground;

  /**
   * Copied onto the intent fired by the notification body when notificationAction is set.
   */
  private Bundle notificationExtras;
  /** 闹钟的noticiation点击通知 */
  private String notificationAction;
  /** 是否显示trayicon */
  private boolean showNotification;
  /** 列表是否循环播放 */
  private boolean repeat;
  /**
   * Passed to every download call; a start intent without the extra defaults it to true.
   */
  private boolean downloadWifiOnly;

  /** 播放顺序是否随机 */
  boolean shuffle;

  /**
   * Recreated on every start action so later downloads report the newest startId.
   */
  private DownloadCallback downloadCallback;

  /** 需要播放的文件路径列表 */
  ArrayList<String> playList;

  /** 需要播放的文件标题列表 */
  ArrayList<String> nameList;

  /** 当前播放文件的序号 */
  int currentIndex;

  private TelephonyManager telephonyManager;

  /**
   * Created in onCreate; held only between acquireResources and releaseResources.
   */
  private WifiManager.WifiLock wifiLock;

  /** 音频文件播放器 */
  MediaPlayer mediaPlayer;
  AudioManager audioManager;

  /**
   * Registered for call-state changes in acquireResources and unregistered in releaseResources.
   */
  private PhoneStateListener phoneListener = new PhoneCallListener(this);

  PlayState playState = PlayState.IDLE;

  private PlayState previousState = PlayState.IDLE;
  /**
   * What the user asked for, as opposed to playState; playUrl and playAsset pause right after
   * preparing when it is PAUSED, and a regained audio focus resumes only when it is STARTED.
   */
  private PlayState targetState = PlayState.STARTED;

  /** 服务进程与播放进程交互的Binder */
  private Binder binder = new LocalBinder();

  /**
   * A set, so adding the same listener twice has no effect; it is iterated on every state and
   * buffer notification.
   */
  HashSet<PlayerListener> listeners = new HashSet<PlayerListener>();

  /**
   * Receives the MESSAGE_* messages built by obtainMessage and the delayed fade, tick, music and
   * ring messages.
   */
  Handler handler = new PlayerHandler(this);

  /** 正在下载的文件URL列表 */
  Set<String> activeUrls = Collections.synchronizedSet(new HashSet<String>());

  /** 进度的URL映射 */
  Map<String, PlayProgress> progressMap = Collections.synchronizedMap(new HashMap<String, PlayProgress>());

  /** 用户调节音量的大小 */
  float userVolume = 1;

  /** 渐变音量的大小 */
  private float fadeVolume = 1;
  /** 暂时失去焦点 */
  boolean transientFocusLoss;

  /** 音频流类型 */
  int streamType = AudioManager.STREAM_MUSIC;

  /**
   * Session id from the start intent; isSamePlayId uses it to ignore commands meant for another
   * session.
   */
  private String playId;
  private String playlistName;
  String playlistUri;
  String playlistCacheUri;
  /**
   * Selects the startPlayback branch: 0 a local content file, 1 a single downloaded file, 2 and 3
   * a remote playlist; 3 also makes clearPlayState delete the cached files.
   */
  int contentType;

  /** 默认播放时间，Integer.MAX_VALUE为无穷 */
  int playMinutes;

  /** 渐弱方式停止音乐 */
  boolean lastMinuteFadeOut;

  /** 睡眠时间 */
  CountDownTimer sleepTimer;

  long startTimeMillis;

  /**
   * When true, resumePlayback skips starting mediaPlayer in the bufferGuard branch; the alarm
   * branch of playCurrentItem resets it to false.
   */
  boolean startDeferred = false;

  /**
   * Creates one MediaPlayer that is reused for every item via reset; the wake mode keeps the CPU
   * running during playback and needs the WAKE_LOCK permission.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    mediaPlayer = new MediaPlayer(); // initialize is in Idle state
    mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

    mediaPlayer.setOnInfoListener(this);

    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    // The lock is only created here; acquiring it is deferred to acquireResources so it is held
    // only while a session runs.
    wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "PlayerService Lock");
  }

  // Constants passed via intent.putExtra for interfacing with the service.
  private static final String EXTRA_PLAY_ID = "EXTRA_PLAY_ID";

  /**
   * These actions are matched in onStartCommand and also used for the notification's pending
   * intents, so both paths share one command set.
   */
  private static final String ACTION_PLAYER_START = "com.zenvator.fmclock.action.PLAYER_START";
  private static final String ACTION_PLAYER_PAUSE = "com.zenvator.fmclock.action.PLAYER_PAUSE";
  private static final String ACTION_PLAYER_CONTINUE = "com.zenvator.fmclock.action.PLAYER_CONTINUE";
  private static final String ACTION_PLAYER_STOP = "com.zenvator.fmclock.action.PLAYER_STOP";
  private static final String ACTION_PLAYER_NEXT = "com.zenvator.fmclock.action.PLAYER_NEXT";

  private static final String EXTRA_PLAYLIST_NAME = "EXTRA_PLAYLIST_NAME";
  private static final String EXTRA_PLAYLIST_URI = "EXTRA_PLAYLIST_URI";
  private static final String EXTRA_PLAYLIST_CACHE_URI = "EXTRA_PLAYLIST_CACHE_URI";
  private static final String EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE";
  private static final String EXTRA_PLAY_MINUTES = "EXTRA_PLAY_MINUTES";
  private static final String EXTRA_LAST_MINUTE_VOLUME_FADE_OUT = "EXTRA_LAST_MINUTE_VOLUME_FADE_OUT";
  private static final String EXTRA_STREAM_TYPE = "EXTRA_STREAM_TYPE";
  private static final String EXTRA_REPEAT = "EXTRA_REPEAT";
  private static final String EXTRA_SHUFFLE = "EXTRA_SHUFFLE";
  private static final String EXTRA_SHOW_NOTIFICATION = "EXTRA_SHOW_NOTIFICATION";
  private static final String EXTRA_NOTIFICATION_ACTION = "EXTRA_NOTIFICATION_ACTION";
  private static final String EXTRA_NOTIFICATION_EXTRAS = "EXTRA_NOTIFICATION_EXTRAS";
  private static final String EXTRA_PLAY_LIST = "EXTRA_PLAY_LIST";
  private static final String EXTRA_NAME_LIST = "EXTRA_NAME_LIST";

  private static final String EXTRA_DOWNLOAD_WIFIONLY = "EXTRA_DOWNLOAD_WIFIONLY";

  /**
   * Changes playMinutes of the running session without restarting playback.
   */
  private static final String ACTION_UPDATE_MINUTES = "com.zenvator.fmclock.action.UPDATE_MINUTES";
  /** 连接开始。 */
  private static final int MESSAGE_DOWNLOAD_START = 1;
  /** 连接成功收到内容长度。 */
  private static final int MESSAGE_DOWNLOAD_LENGTH = 2;
  /** 收到一批内容。 */
  private static final int MESSAGE_DOWNLOAD_DATA = 3;
  /** 下载完毕。 */
  private static final int MESSAGE_DOWNLOAD_FINISH = 4;
  /** 下载失败(如断网等)。 */
  private static final int MESSAGE_DOWNLOAD_FAIL = 5;
  /** 渐变效果 */
  private static final int MESSAGE_FADE_OUT = 6;
  private static final int MESSAGE_FADE_IN = 7;
  /** 每一分钟触发 */
  private static final int MESSAGE_MINUTE_TICK = 8;
  /**
   * Sent with a delay of BgmPlayer.longTimeout after an alarm ring starts, and removed or
   * rescheduled by pause and resume.
   */
  private static final int MESSAGE_BG_MUSIC_PLAY = 9;
  /**
   * Scheduled 300000 ms, five minutes, after toggleRingPause pauses the ring.
   */
  private static final int MESSAGE_RING_AUTO = 10;

  /**
   * A null intent does nothing beyond returning the start mode.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {
      // Read from every intent, not only start: a pause or stop intent without "ring_or_content"
      // resets ringOrContent to -1 and ringPath to null.
      ringOrContent = intent.getIntExtra("ring_or_content", -1);
      if (ringOrContent == 0) {
        ringPath = intent.getStringExtra("RING_PATH");
      } else {
        ringPath = null;
      }
      String action = intent.getAction();
      if (TextUtils.equals(action, ACTION_PLAYER_START)) {
        // 开始播放(先停止当前的播放，然后开始新的内容)
        cancelMinuteTimer();
        // Any sleep timer of the previous session is dropped so it cannot fire into the new one.
        if (sleepTimer != null) {
          sleepTimer.cancel();
          sleepTimer = null;
        }
        // Runs before the new contentType and playlistUri are read, so it still sees the previous
        // session and can delete that playlist's cached files.
        clearPlayState();

        playId = intent.getStringExtra(EXTRA_PLAY_ID);
        playlistName = intent.getStringExtra(EXTRA_PLAYLIST_NAME);
        playlistUri = intent.getStringExtra(EXTRA_PLAYLIST_URI);
        playlistCacheUri = intent.getStringExtra(EXTRA_PLAYLIST_CACHE_URI);
        contentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, 1);

        // Integer.MAX_VALUE means no limit, and startMinuteTimer then schedules no ticks.
        playMinutes = intent.getIntExtra(EXTRA_PLAY_MINUTES, Integer.MAX_VALUE);
        lastMinuteFadeOut = intent.getBooleanExtra(EXTRA_LAST_MINUTE_VOLUME_FADE_OUT, false);
        streamType = intent.getIntExtra(EXTRA_STREAM_TYPE, AudioManager.STREAM_MUSIC);

        repeat = intent.getBooleanExtra(EXTRA_REPEAT, false);
        shuffle = intent.getBooleanExtra(EXTRA_SHUFFLE, false);

        showNotification = intent.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, true);
        notificationAction = intent.getStringExtra(EXTRA_NOTIFICATION_ACTION);
        notificationExtras = intent.getBundleExtra(EXTRA_NOTIFICATION_EXTRAS);

        // 是否只有在Wi-Fi的情况下才启用下载,默认只有Wi-Fi才下载
        downloadWifiOnly = intent.getBooleanExtra(EXTRA_DOWNLOAD_WIFIONLY, true);

        downloadCallback = new DownloadCallback(startId);
        // 播放闹钟音乐
        currentIndex = 0;
        userVolume = 1;
        fadeVolume = 1;
        // startMinuteTimer follows cancelMinuteTimer from above, which zeroed elapsedMinuteMillis,
        // so the first tick comes a full 60000 ms after playback starts.
        startPlayback(intent, startId);
        startMinuteTimer();
        FMClock application = (FMClock) getApplicationContext();
        application.alarmEnabled = true;
      } else if (TextUtils.equals(action, ACTION_PLAYER_PAUSE)) {
        // 将当前播放的暂停
        if (isSamePlayId(intent)) {
          // The target is set before pausing so a later focus gain, which resumes only toward
          // STARTED, keeps a user pause in place.
          setTargetState(PlayState.PAUSED);
          pausePlayback(startId);
          FMClock application = (FMClock) getApplicationContext();
          application.alarmEnabled = true;
        }
      } else if (TextUtils.equals(action, ACTION_PLAYER_CONTINUE)) {
        // 继续播放当前暂停的
        if (isSamePlayId(intent)) {
          setTargetState(PlayState.STARTED);
          resumePlayback(startId);
          FMClock application = (FMClock) getApplicationContext();
          application.alarmEnabled = true;
        }
      } else if (TextUtils.equals(action, ACTION_PLAYER_STOP)) {
        // 关闭闹钟
        if (isSamePlayId(intent)) {
          stopPlayback(startId);
          FMClock application = (FMClock) getApplicationContext();
          application.alarmEnabled = false;
        }
      } else if (TextUtils.equals(action, ACTION_PLAYER_NEXT)) {
        // 播放下一首
        if (isSamePlayId(intent)) {
          // prefetchFrom starts downloading the first remote item after the current one that is
          // not yet on disk; playNext then advances or stops at the end of a non-repeating list.
          setTargetState(PlayState.STARTED);
          prefetchFrom(currentIndex + 1);
          playNext(startId);
          FMClock application = (FMClock) getApplicationContext();
          application.alarmEnabled = false;
        }
      } else if (TextUtils.equals(action, ACTION_UPDATE_MINUTES)) {
        // 更新播放时长
        if (isSamePlayId(intent)) {
          // Only the limit and volume change here; the cancelled sleep timer is kept in the field,
          // and nothing in this branch restarts the minute ticks.
          playMinutes = intent.getIntExtra(EXTRA_PLAY_MINUTES, Integer.MAX_VALUE);
          if (sleepTimer != null) {
            sleepTimer.cancel();
          }
          userVolume = 1;
          applyVolume();
        }
      }
    }
    // START_NOT_STICKY: if the process is killed the system does not recreate the service until a
    // new start intent arrives.
    return Service.START_NOT_STICKY;
  }

  /**
   * With showNotification false the service never enters the foreground, and inForeground stays
   * false so later updates are skipped too.
   */
  public void showForeground(boolean playing) {
    if (showNotification) {
      inForeground = true;
      startForeground(R.id.notification_player_id, buildNotification(playing));
    }
  }

  /**
   * Calling startForeground again with the same id replaces the notification, which is how the
   * play/pause icon is switched.
   */
  public void updateForeground(boolean playing) {
    if (showNotification) {
      startForeground(R.id.notification_player_id, buildNotification(playing));
    }
  }

  public void hideForeground() {
    inForeground = false;
    // Unless pendingAlarmCount is 100, AlarmService.started is reset and the service registered
    // for that action is started again before the notification is removed.
    if (((FMClock) getApplicationContext()).pendingAlarmCount != 100) {
      AlarmService.started = false;
      Intent intent = new Intent();
      intent.setAction("com.zenvator.fmclock.ringoutalarm.alarmservice");
      startService(intent);
    }
    stopForeground(true);
  }

  private boolean isSamePlayId(Intent intent) {
    String playId2 = intent.getStringExtra(EXTRA_PLAY_ID);
    // An intent without EXTRA_PLAY_ID matches any session; the notification buttons built in
    // buildNotification carry no id, so they always act on the current one.
    if (playId2 == null) {
      return true;
    } else {
      return TextUtils.equals(playId2, playId);
    }
  }

  /**
   * 判断是否和当前的播放ID是一样的
   * 
   * @param playId2
   * @return
   */
  public boolean isPlayId(String playId2) {
    return TextUtils.equals(playId2, playId);
  }

  /**
   * 判断是否当前播放项的URL
   * 
   * @param url
   *          播放项的URL
   * @return true，仍然是当前播放项URL；否则不是。
   */
  boolean isCurrentItem(String url) {
    // indexOf finds the first occurrence, so for a list [a, b, a] with currentIndex 2, "a" is
    // reported as not current.
    return playList != null && playList.indexOf(url) == currentIndex;
  }

  /**
   * 获取到返回参数里面的信息，实行最后播放
   * 
   * @param intent
   */
  private void startPlayback(Intent intent, int startId) {
    // With EXTRA_PLAY_LIST present the items are played directly; otherwise the playlist is
    // resolved from playlistUri according to contentType.
    playList = intent.getStringArrayListExtra(EXTRA_PLAY_LIST);
    nameList = intent.getStringArrayListExtra(EXTRA_NAME_LIST);

    // Puts the reused player back in the Idle state before any new data source is set.
    mediaPlayer.reset();
    setPlayState(PlayState.IDLE);

    acquireResources();

    setTargetState(PlayState.STARTED);

    showForeground(true);
    if (playList != null) {
      // Only URLs that pass isValidUrl are tracked in activeUrls; local paths and assets produce
      // no download events.
      for (String url : playList) {
        if (CommonUtils.isValidUrl(url)) {
          activeUrls.add(url);
        }
      }
      // If item 0 is already on disk it plays now; otherwise playCurrentItem returns false without
      // stopping because activeUrls is non-empty, and playback waits for the download messages.
      prefetchFrom(0);
      playCurrentItem(0, startId);
    } else {
      // Tracked so the download callbacks for the playlist itself, including the direct onFinish
      // calls below, pass the activeUrls filter.
      activeUrls.add(playlistUri);
      SimpleDownloader downloader = SimpleDownloader.getInstance();

      switch (contentType) {
        case 0:
          // 内容
          File contentFile = new File(Uri.parse(playlistUri).getPath());
          // A missing content file stops the session at once. Shuffling happens before the entries
          // are split, so names and URLs stay paired by index.
          if (contentFile.exists()) {
            ArrayList<HashMap<String, String>> entries = ContentInfo.readEntries(contentFile);
            if (shuffle) {
              Collections.shuffle(entries);
            }
            playList = new ArrayList<String>();
            nameList = new ArrayList<String>();
            for (HashMap<String, String> entry : entries) {
              nameList.add(entry.get("name"));
              playList.add(entry.get("url"));
            }
            playCurrentItem(0, startId);
          } else {
            stopPlayback(startId);
          }
          break;
        case 1:
          // 下载完的单个文件
          File card = SimpleDownloader.getDownloadedFile(this, playlistUri);
          // 存在卡上的URI

          // 有网络连接时不使用卡上的文件；无网络连接时才读取卡上的缓存。
          card = NetworkType.getNetworkType(PlayerService.this) != NetworkType.NETWORK_NONE ? null : card;

          // When any network is available the card copy is discarded and the file is downloaded
          // again; the card copy is used only offline.
          if (card != null) {
            // Called directly so a file already on the card takes the same message path as a
            // finished download; it passes the filter because playlistUri was added at the top of
            // this branch.
            downloadCallback.onFinish(playlistUri, card);
          } else {
            if (NetworkType.getNetworkType(PlayerService.this) == NetworkType.NETWORK_NONE) {
              if (!TextUtils.isEmpty(playlistCacheUri)) {
                // Offline fallback to the cache URI; the file is still reported under playlistUri
                // so the handler treats it as the requested playlist.
                File cardCacheUri = SimpleDownloader.getDownloadedFile(this, playlistCacheUri);
                if (cardCacheUri != null) {
                  downloadCallback.onFinish(playlistUri, cardCacheUri);
                } else {
                  stopPlayback(startId);
                }
              } else {
                stopPlayback(startId);
              }
            } else {
              // 有网络连接
              downloader.download(this, playlistUri, null, true, downloadCallback, true, downloadWifiOnly, SimpleDownloader.DownloadType.PLAY);
            }
          }
          break;
        // Types 2 and 3 are downloaded alike; 3 differs only in clearPlayState deleting its cached
        // files later.
        case 3:
        case 2:
          // 播放列表，从网上下载
          downloader.download(this, playlistUri, null, true, downloadCallback, true, downloadWifiOnly, SimpleDownloader.DownloadType.PLAY);
          break;
        default:
          // 无效的内容类型
          stopPlayback(startId);
          // Any other contentType ends the session immediately. A start intent without the extra
          // defaults to 1.
          break;
      }
    }
  }

  private void clearPlayState() {
    // Uses the current contentType and playlistUri, so it must run before a new start overwrites
    // them.
    if (contentType == 3 && playlistUri != null) {
      removeCachedFiles(playlistUri);
    }
    activeUrls.clear();
    progressMap.clear();

    // -1 tells listeners that buffer information was cleared, as the interface describes.
    for (PlayerListener listener : listeners) {
      listener.onBufferChanged(-1);
    }
  }

  private void removeCachedFiles(String playlistUri2) {
    File playlist = SimpleDownloader.getDownloadedFile(this, playlistUri2);
    if (playlist != null) {
      // Every item URL listed in the downloaded playlist has its download record deleted when
      // flagged as cache; the playlist's own record is deleted afterwards regardless of that flag.
      for (String uri : ContentInfo.readUrls(playlist)) {
        final DownloadItem item = DownloadDao.queryByUrl(this, uri);
        if (item != null && item.isCache) {
          DownloadDao.delete(this, item, true);
        }
      }
    }
    final DownloadItem item = DownloadDao.queryByUrl(this, playlistUri2);
    if (item != null) {
      DownloadDao.delete(this, item, true);
    }
  }

  /**
   * 暂停播放内容
   *
   */
  boolean pausePlayback(int startId) {
    boolean result = false;
    // A non-null bufferGuard marks alarm ring mode. Before longTimeout has elapsed the music has
    // not started yet, so only its pending start message is cancelled and the ring paused.
    if (bufferGuard != null) {
      if (bufferGuard.getPosition() < BgmPlayer.longTimeout) {
        handler.removeMessages(MESSAGE_BG_MUSIC_PLAY);
        bufferGuard.pause();
      } else {
        bufferGuard.pause();
        mediaPlayer.pause();
      }
      // In this branch the state is set to PAUSED whatever it was before, and fade messages, the
      // notification and the sleep timer are left as they are.
      setPlayState(PlayState.PAUSED);
      result = true;
    } else if (mediaPlayer != null && playState == PlayState.STARTED) {
      // Content mode pauses only from STARTED; any other state returns false with nothing changed.
      mediaPlayer.pause();
      setPlayState(PlayState.PAUSED);
      handler.removeMessages(MESSAGE_FADE_OUT);
      handler.removeMessages(MESSAGE_FADE_IN);
      if (inForeground) {
        updateForeground(false);
      }
      // The timer is cancelled, not cleared, so resumePlayback can start it again.
      if (sleepTimer != null) {
        sleepTimer.cancel();
      }
      result = true;
    }

    return result;
  }

  /**
   * 从PAUSED状态下恢复到PLAYING状态
   *
   */
  boolean resumePlayback(int startId) {
    boolean result = false;
    // Resumes only from PAUSED; any other state returns false.
    if (mediaPlayer != null && playState == PlayState.PAUSED) {
      if (bufferGuard != null) {
        if (bufferGuard.getPosition() < BgmPlayer.longTimeout) {
          // Reschedules the music start for the remaining gap, longTimeout minus the ring
          // position, instead of starting the player now.
          handler.sendEmptyMessageDelayed(MESSAGE_BG_MUSIC_PLAY, BgmPlayer.longTimeout - bufferGuard.getPosition());
        } else {
          // resume
          if (!startDeferred) {
            mediaPlayer.start();
          }
        }
        bufferGuard.resume();
      } else {
        mediaPlayer.start();
      }
      setPlayState(PlayState.STARTED);
      // Restarts the fade from the current position; this reads playList, so it must not be null
      // while a session is paused.
      prepareVolumeFade(playList.get(currentIndex), mediaPlayer.getCurrentPosition(), startId);
      if (inForeground) {
        updateForeground(true);
      }
      // CountDownTimer.start counts down from its full duration again, not from where it was
      // cancelled.
      if (sleepTimer != null) {
        sleepTimer.start();
      }
      result = true;
    }

    return result;
  }

  /**
   * 停止并重置播放。
   *
   */
  boolean stopPlayback(int startId) {
    // MediaPlayer.stop is only valid in these states; otherwise the player is left untouched and
    // the state is just marked RELEASED.
    if (mediaPlayer != null
        && (playState == PlayState.PREPARED || playState == PlayState.STARTED || playState == PlayState.PAUSED || playState == PlayState.PLAYBACKCOMPLETED)) {
      mediaPlayer.stop();
      if (bufferGuard != null) {
        bufferGuard.stop();
        bufferGuard = null;
      }
      currentIndex = 0;
      setPlayState(PlayState.STOPPED);
    } else {
      setPlayState(PlayState.RELEASED);
    }
    // A null target keeps onAudioFocusChange from resuming after the stop.
    setTargetState(null);

    hideForeground();
    cancelMinuteTimer();
    if (sleepTimer != null) {
      sleepTimer.cancel();
      sleepTimer = null;
    }

    clearPlayState();

    releaseResources();

    // Internal callers pass noStartId and always stop the service; a real startId stops it only if
    // that is the most recent start request.
    if (startId == noStartId) {
      stopSelf();
    } else {
      stopSelf(startId);
    }
    return true;
  }

  /**
   * 播放下一首。
   *
   */
  private boolean playNext(int startId) {
    boolean result = false;
    // An empty or not yet loaded list ends the session; the true result means the call was
    // handled.
    if (playList == null || playList.size() == 0) {
      // Playlist未加载
      stopPlayback(startId);
      result = true;
    } else if (currentIndex + 1 < playList.size() || repeat) {
      currentIndex++;
      if (currentIndex >= playList.size()) {
        currentIndex = 0;
      }
      result = playCurrentItem(0, startId);
    } else {
      // 所有的播放列表已经播放完
      stopPlayback(startId);
      result = true;
    }
    return result;
  }

  /**
   * 播放当前序号的内容。
   * 
   * @param position
   *          播放位置。
   * @return
   *         是否播放了内容，而非仅仅是启动了下载
   */
  boolean playCurrentItem(int position, int startId) {
    boolean result = false;
    FMClock applicationContext = (FMClock) getApplicationContext();
    // Nothing is played when currentIndex is past the end of playList, and the stop check below
    // then decides.
    if (mediaPlayer != null && playList != null && playList.size() > currentIndex) {
      String url = playList.get(currentIndex);
      PlayProgress progress = progressMap.get(url);
      // In ring mode the player and a new BgmPlayer are set up only when pendingAlarmCount is 1.
      // CompletionHandler goes to BgmPlayer and PlayCompletionListener to the MediaPlayer, while
      // content mode attaches CompletionHandler and ErrorHandler to the MediaPlayer itself.
      if (ringOrContent == 0) {
        // 闹钟
        // 铃声，或者闹钟音
        if (applicationContext.pendingAlarmCount == 1) {
          startDeferred = false;
          mediaPlayer.reset();
          setPlayState(PlayState.IDLE);
          mediaPlayer.setAudioStreamType(streamType);
          mediaPlayer.setOnCompletionListener(null);
          mediaPlayer.setOnCompletionListener(new PlayCompletionListener(this));
          CompletionHandler listener = new CompletionHandler(progress, startId);
          bufferGuard = new BgmPlayer(this, listener);
        }
      } else {
        // 单次内容
        mediaPlayer.reset();
        setPlayState(PlayState.IDLE);
        mediaPlayer.setAudioStreamType(streamType);
        MediaPlayer.OnCompletionListener listener = new CompletionHandler(progress, startId);
        mediaPlayer.setOnCompletionListener(listener);
        MediaPlayer.OnErrorListener errorListener = new ErrorHandler(startId);
        mediaPlayer.setOnErrorListener(errorListener);
      }

      if (!CommonUtils.isValidUrl(url)) {
        // URL为本地个软件包中的文件
        if (!url.startsWith("assets://")) {
          // 为SD卡中的文件
          result = playUrl(url, position, startId);
        } else {
          result = playAsset(url.substring("assets://".length()), position, startId);
        }
      } else {

        // URI不是本地
        // 先尝试下载URL
        File file = null;
        // A completed download is preferred; a partial temp file is played only once progress
        // knows a totalBytes above 0.
        if ((file = SimpleDownloader.getDownloadedFile(this, url)) != null) {
          // 播放下载完的文件
          result = playUrl(Uri.fromFile(file).toString(), position, startId);
        } else {
          if (progress != null && progress.totalBytes > 0) {
            // 内容还在下载
            if ((file = SimpleDownloader.getTempFile(this, url)) != null) {
              result = playUrl(Uri.fromFile(file).toString(), position, startId);
            }
          }
        }
      }
    }

    // A failure with no downloads pending ends the session. With downloads pending it returns
    // false and waits for their messages.
    if (!result && activeUrls.isEmpty()) {
      // 播放失败
      stopPlayback(startId);
      result = true;
    }
    return result;
  }

  /**
   * Non-null only in alarm ring mode, and pause, resume and stop branch on it; it is cleared in
   * stopPlayback and on completion.
   */
  private BgmPlayer bufferGuard = null;
  public static boolean ringPaused = false;
  public static int ringOrContent = -1;
  /**
   * Sentinel startId for calls that do not come from a start command, such as focus changes and
   * the ring toggle.
   */
  static int noStartId = -1;
  public static String ringPath = null;

  /**
   * 播放指定URL的内容。
   * 
   * @param url
   *          指定URL。
   * @param position
   *          新播放的起始位置。
   *          <p>
   *          若预期状态为PAUSED，则暂停播放。
   * @return 成功开始播放则为true；否则为false。
   */
  private boolean playUrl(String url, int position, int startId) {
    boolean result = false;
    // An empty or null URL returns false without touching the player.
    if (TextUtils.isEmpty(url)) {
      return result;
    }
    try {
      try {
        // prepare is synchronous, so the player is in the Prepared state when it returns. If the
        // URI route throws, the string is retried as a plain file path through a FileInputStream
        // descriptor.
        mediaPlayer.setDataSource(this, Uri.parse(url));
        mediaPlayer.prepare();
      } catch (Exception e) {
        File f = new File(url);
        FileInputStream in = new FileInputStream(f);
        try {
          mediaPlayer.setDataSource(in.getFD());
        } finally {
          // MediaPlayer allows the descriptor to be closed once setDataSource returns, so the
          // later prepare still works.
          in.close();
        }
        mediaPlayer.prepare();
      }

      // BUFFERING -> PAUSED/STARTED

      prepareVolumeFade(url, position, startId);

      // 铃声：延迟后再开始播放
      if (ringOrContent == 0) {
        // In ring mode the MediaPlayer is not started here; the ring plays through bufferGuard and
        // the music start is delayed by longTimeout.
        handler.sendEmptyMessageDelayed(MESSAGE_BG_MUSIC_PLAY, BgmPlayer.longTimeout);
        bufferGuard.playAsset(ringPath);
      } else {
        mediaPlayer.start();
      }
      // Seeking after start restores the saved position, for example when handleCompletion
      // restarts a partial download.
      mediaPlayer.seekTo(position);

      // The state becomes STARTED even in ring mode, where the player itself has not started yet.
      if (targetState == PlayState.PAUSED) {
        mediaPlayer.pause();
        setPlayState(PlayState.PAUSED);
      } else {
        setPlayState(PlayState.STARTED);
      }
      if (inForeground) {
        updateForeground(targetState != PlayState.PAUSED);
      }
      result = true;
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      // reset returns the player to Idle so the next item can set a new data source; playState
      // itself is left unchanged.
      mediaPlayer.reset();
    } catch (SecurityException e) {
      e.printStackTrace();
      mediaPlayer.reset();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      mediaPlayer.reset();
    } catch (IOException e) {
      e.printStackTrace();
      mediaPlayer.reset();
    }

    return result;
  }

  /**
   * 播放内置的资源
   * 
   * @param assetPath
   * @param position
   * @param startId
   * @return 是否开始了播放
   */
  private boolean playAsset(String assetPath, int position, int startId) {
    AssetFileDescriptor afd = null;
    boolean result = false;
    try {
      try {
        // openFd works only for assets stored uncompressed in the package; the offset and length
        // select the asset inside the package file.
        afd = getAssets().openFd(assetPath); // 注意url的规则
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        mediaPlayer.prepare();
        mediaPlayer.start();
        // Unlike playUrl, this path does not call prepareVolumeFade, and a failure does not reset
        // the player.
        mediaPlayer.seekTo(position);
        if (targetState == PlayState.PAUSED) {
          mediaPlayer.pause();
          setPlayState(PlayState.PAUSED);
        } else {
          setPlayState(PlayState.STARTED);
        }
        if (inForeground) {
          updateForeground(targetState != PlayState.PAUSED);
        }
        result = true;
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return result;
    } finally {
      // The finally block runs after the return above, so the descriptor is closed on success and
      // failure alike.
      if (afd != null) {
        try {
          afd.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

  }

  /**
   * 设置渐变音量，剩余时长足够时开始渐变效果。
   * 
   * @param position
   *          播放位置。
   */
  private void prepareVolumeFade(String url, int position, int startId) {
    handler.removeMessages(MESSAGE_FADE_OUT);
    handler.removeMessages(MESSAGE_FADE_IN);

    // The last 200 ms are not counted. For example a 180000 ms track at position 0 gives 179800,
    // which is over 600, so the volume starts at 0.1 and a FADE_OUT message carries the remaining
    // time. If getDuration returns -1 the result is negative.
    int remaining = mediaPlayer.getDuration() - position - 200;
    if (remaining > 600) {
      setFadeVolume(0.1f);
      Message message = handler.obtainMessage(MESSAGE_FADE_OUT);
      message.arg1 = startId;
      message.arg2 = MESSAGE_FADE_OUT;
      message.obj = remaining;
      handler.sendMessage(message);
    } else if (transientFocusLoss) {
      // During a transient focus loss a short item stays at the ducked 0.1 instead of jumping to
      // full volume.
      setFadeVolume(0.1f);
    } else {
      setFadeVolume(1f);
    }

  }

  void setFadeVolume(float volume) {
    fadeVolume = volume;
    applyVolume();
  }

  final void applyVolume() {
    // The output is the product of both factors, for example userVolume 0.5 and fadeVolume 0.1
    // give 0.05 on each channel; setVolume is skipped in ERROR, where the player rejects it.
    if (mediaPlayer != null && playState != PlayState.ERROR)
      mediaPlayer.setVolume(userVolume * fadeVolume, userVolume * fadeVolume);
  }

  private void acquireResources() {
    // The call listener is registered before audio focus is requested, and a wifi lock already
    // held is not acquired twice.
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    if (!wifiLock.isHeld()) {
      wifiLock.acquire();
    }

    // 没有通话时请求音频焦点，否则降低音量
    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
      setFadeVolume(1);
      // Request audio focus for playback
      audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN);
    } else {
      // During a call, audio focus is not requested and playback starts ducked at 0.1.
      setFadeVolume(0.1f);
    }

  }

  private void releaseResources() {

    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

    // The isHeld check prevents an unmatched release, which a reference-counted WifiLock rejects
    // with an exception.
    if (wifiLock.isHeld()) {
      wifiLock.release();
    }

    // Abandon audio focus when playback complete
    audioManager.abandonAudioFocus(this);
  }

  /**
   * 从currentIndex开始预取后续文件
   * <p>
   * 开始下载一个文件，或都没有要下载了则返回-1。
   * 
   * @param currentIndex
   *          若有可下载的文件，则为开始下载的文件序号。
   */
  final int prefetchFrom(int currentIndex) {
    // The parameter shadows the field of the same name. Walks forward from the given index and
    // starts at most one download; remote items already on disk are removed from activeUrls and
    // progressMap so they do not keep playCurrentItem waiting. For [local, a on disk, b] from 0 it
    // skips 0, drops a and downloads b, returning 2.
    int result = -1;
    if (playList == null) {
      return result;
    }
    int size = playList.size();
    SimpleDownloader downloader = SimpleDownloader.getInstance();
    while (currentIndex < size) {
      final String url = playList.get(currentIndex);
      if (CommonUtils.isValidUrl(url)) {
        // 本地文件不用下载
        if (SimpleDownloader.getDownloadedFile(this, url) == null) {
          downloader.download(this, url, "audio/*", true, downloadCallback, true, downloadWifiOnly, SimpleDownloader.DownloadType.PLAY, true);
          result = currentIndex;
          break;
        } else {
          activeUrls.remove(url);
          progressMap.remove(url);
        }
      }
      currentIndex++;
    }

    return result;
  }

  private void startMinuteTimer() {
    // The first tick comes after the rest of the current minute, for example 60000 - 15000 = 45000
    // ms when 15000 ms were already counted.
    if (playMinutes != Integer.MAX_VALUE) {
      startTimeMillis = System.currentTimeMillis();
      handler.removeMessages(MESSAGE_MINUTE_TICK);
      handler.sendEmptyMessageDelayed(MESSAGE_MINUTE_TICK, 60000 - elapsedMinuteMillis);
    }
  }

  private void cancelMinuteTimer() {
    // Zeroing the count means the next startMinuteTimer waits a full minute.
    elapsedMinuteMillis = 0;
    handler.removeMessages(MESSAGE_MINUTE_TICK);
  }

  public void addListener(PlayerListener listener) {
    listeners.add(listener);
  }

  public void removeListener(PlayerListener listener) {
    listeners.remove(listener);
  }

  /**
   * 获取当前播放记录的文件标题
   */
  public String getCurrentTitle() {
    String name = null;
    if (nameList != null && nameList.size() > currentIndex) {
      name = nameList.get(currentIndex);
      if (!TextUtils.isEmpty(name)) {
        // Everything from the last ".mp3" is cut, so "song.mp3" becomes "song"; the match is
        // case-sensitive, so "SONG.MP3" is kept whole.
        int idx = name.lastIndexOf(".mp3");
        name = idx != -1 ? name.substring(0, idx) : name;
      }
    }
    return name;
  }

  public PlayState getPlayState() {
    return playState;
  }

  /**
   * 设置播放状态
   *
   */
  private void setPlayState(PlayState state) {
    // previousState is overwritten on every call, but listeners are told only when the state
    // actually changes.
    previousState = playState;
    playState = state;
    if (previousState != playState) {
      for (PlayerListener listener : listeners) {
        listener.onPlayStateChanged(previousState, playState);
      }
    }
  }

  public PlayState getTargetState() {
    return targetState;
  }

  private void setTargetState(PlayState targetState) {
    PlayState oldState = this.targetState;
    this.targetState = targetState;
    if (oldState != this.targetState) {
      for (PlayerListener listener : listeners) {
        listener.onTargetStateChanged(oldState, this.targetState);
      }
    }
  }

  /**
   * 计算当前播放项的下载百分比
   * 
   * @return 下载的百分比，无下载信息时返回-1
   */
  public int getDownloadPercent() {
    int downloadPercent = -1;
    // Reported only while the item is neither STARTED nor PAUSED and has a progress entry.
    if (playState != PlayState.STARTED
        && playState != PlayState.PAUSED
        && playList != null
        && playList.size() > currentIndex) {
      String url = playList.get(currentIndex);
      if (progressMap.containsKey(url)) {
        PlayProgress prgs = progressMap.get(url);
        // For totalBytes 500000 and downloadedBytes 300000 this gives 200000 * 100 / 400000 = 50;
        // results of 100 or more are reported as -1.
        int percent = (prgs.totalBytes - prgs.downloadedBytes) * 100 / 400000;
        downloadPercent = percent >= 100 ? -1 : percent;
      } else {
        downloadPercent = -1;
      }
    }
    return downloadPercent;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
    // Returning false leaves every info event unhandled.
    return false;
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        // resume playback

        transientFocusLoss = false;

        // Resumes only toward a STARTED target, so an explicit user pause survives regaining
        // focus; full volume is restored in either case.
        if (getTargetState() == PlayState.STARTED) {
          resumePlayback(noStartId);
        }
        setFadeVolume(1f);
        break;

      case AudioManager.AUDIOFOCUS_LOSS:
        // Lost focus for an unbounded amount of time. Pause playback
        transientFocusLoss = true;

        // Both kinds of loss pause without changing targetState, so the GAIN case resumes them.
        pausePlayback(noStartId);
        break;

      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        // Lost focus for a short time. Pause playback
        transientFocusLoss = true;

        pausePlayback(noStartId);
        break;

      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        // Lost focus for a short time, but it's ok to keep playing
        // at an attenuated level
        transientFocusLoss = true;
        // Ducking applies only while audio is actually playing; removing FADE_OUT stops a pending
        // fade step from raising the volume again.
        if (playState != PlayState.ERROR && mediaPlayer != null && mediaPlayer.isPlaying()) {
          setFadeVolume(0.1f);
          // don't increase the volume by mistake
          handler.removeMessages(MESSAGE_FADE_OUT);
        }
        break;
    }
  }

  /**
   * 获取消息。
   *
   */
  final Message obtainMessage(int what, int arg1, File obj, String url) {
    // Fields are set directly on the message taken from handler, so sending it reaches that
    // handler.
    Message message = handler.obtainMessage(what);
    message.arg1 = arg1;
    message.obj = obj;
    message.getData().putString("url", url);
    return message;

  }

  /**
   * 建立通知信息用于在前台显示播放内容。
   *
   * @param play
   *          是否正在播放。
   * @return
   *         通知信息。
   */
  public Notification buildNotification(boolean play) {
    // Builds a notification with a custom RemoteViews layout. The play button sends pause while
    // playing and continue while paused.
    Notification notification = new Notification();
    notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_player);

    Intent intent;

    if (play) {
      intent = new Intent(ACTION_PLAYER_PAUSE);
      intent.setPackage("com.zenvator.fmclock");
      notification.contentView.setImageViewResource(R.id.notification_play, R.drawable.icon_pause);
    } else {
      intent = new Intent(ACTION_PLAYER_CONTINUE);
      intent.setPackage("com.zenvator.fmclock");
      notification.contentView.setImageViewResource(R.id.notification_play, R.drawable.icon_play);
    }

    // Every pending intent uses request code 0, but their actions differ, so each stays a separate
    // PendingIntent; FLAG_UPDATE_CURRENT refreshes an existing one.
    notification.contentView.setOnClickPendingIntent(R.id.notification_play,
        PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

    intent = new Intent(ACTION_PLAYER_STOP);
    intent.setPackage("com.zenvator.fmclock");
    notification.contentView.setOnClickPendingIntent(R.id.notification_stop,
        PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

    intent = new Intent(ACTION_PLAYER_NEXT);
    intent.setPackage("com.zenvator.fmclock");
    notification.contentView.setOnClickPendingIntent(R.id.notification_next,
        PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

    // With an empty playlistName and the title "song", the text becomes " - song".
    String text = "";
    if (!TextUtils.isEmpty(playlistName)) {
      text += playlistName;
    }
    String name = getCurrentTitle();
    if (!TextUtils.isEmpty(name)) {
      text = text + " - " + name;
    }

    notification.contentView.setTextViewText(R.id.notification_title, text);
    // The notification body opens an activity only when the start intent supplied an action.
    if (!TextUtils.isEmpty(notificationAction)) {
      intent = new Intent(notificationAction);
      intent.setPackage("com.zenvator.fmclock");
      if (notificationExtras != null) {
        intent.putExtras(notificationExtras);
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 通知被删除时停止播放。
    intent = new Intent(ACTION_PLAYER_STOP);
    intent.setPackage("com.zenvator.fmclock");
    // Dismissing the notification stops playback through the same stop action as the stop button.
    notification.deleteIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    notification.icon = R.drawable.notification_icon;
    notification.tickerText = getString(R.string.notification_ticker);
    
    // FLAG_ONGOING_EVENT keeps the notification from being cleared while the service runs.
    notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
    return notification;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The player is released last and set to null, which the null checks in the playback methods
    // depend on after destruction.
    clearPlayState();
    releaseResources();
    mediaPlayer.release();
    mediaPlayer = null;

  }
  
  /**
   * Captures the item's progress record, which may be null, and the startId at the time the item
   * was set up.
   */
  private class CompletionHandler implements MediaPlayer.OnCompletionListener
  {
    PlayProgress progress;
    int startId;
    
    CompletionHandler(PlayProgress progress, int startId)
    {
      this.progress = progress;
      this.startId = startId;
    }

    

    @Override
    public void onCompletion(MediaPlayer mp) {

      FMClock application = (FMClock) getApplicationContext();
      // Routing depends on the shared pendingAlarmCount: 3 and 10 continue the list, 4 hands off
      // to finishAndShowPlayer, 100 does nothing, and other values depend on soundEnabled.
      if (application.pendingAlarmCount == 3 || application.pendingAlarmCount == 10) {
        handleCompletion(mp);
        return;
      }
      if (application.pendingAlarmCount == 4) {
        finishAndShowPlayer();
        return;
      }

      if (application.pendingAlarmCount != 100) {
        if (!application.soundEnabled) {
          handleCompletion(mp);
        } else {
          // With sound enabled the ring player is stopped and cleared, and the player screen is
          // shown unless ringOrContent is 2.
          if (bufferGuard != null) {
            bufferGuard.stop();
            bufferGuard = null;
          }

          if (ringOrContent != 2) {
            // 弹出播放页面
            finishAndShowPlayer();
          }
        }
      }

    }

    private void handleCompletion(MediaPlayer mp) {
      // Only a completion while STARTED continues; after a stop or an error nothing further is
      // played.
      if (playState == PlayState.STARTED) {// 若是stop等状态后续不可播放
        int position = mp.getCurrentPosition();
        if (progress != null) {
          // The reached position is saved so a partially downloaded item can resume from it.
          progress.position = position;

          // 处理预取失败对继续播放的影响
          if (SimpleDownloader.getDownloadedFile(PlayerService.this, progress.url) != null) {
            // 下载已经完毕，尝试继续播放
            if (!playCurrentItem(progress.position, startId)) {
              // 放弃播放
              setPlayState(PlayState.PLAYBACKCOMPLETED);
            }
          } else {
            // For example retriesLeft 2 allows two restarts from the saved position, in case more
            // data has arrived since, before the item is given up.
            if (progress.retriesLeft > 0) {
              // 尝试继续播放（如可能还有新的数据（重连）
              progress.retriesLeft--;
              if (!playCurrentItem(progress.position, startId)) {
                // 放弃播放
                setPlayState(PlayState.PLAYBACKCOMPLETED);
              }
            } else {
              // 达到重试次数，放弃播放。
              setPlayState(PlayState.PLAYBACKCOMPLETED);
            }
          }
        } else if (!playNext(startId)) {
          // 播放下一首失败
          setPlayState(PlayState.PLAYBACKCOMPLETED);
        }

      }
    }
  }

  private class ErrorHandler implements MediaPlayer.OnErrorListener
  {
    int startId;

    ErrorHandler(int startId)
    {
      this.startId = startId;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      // ERROR makes applyVolume skip the player. Returning true marks the error handled, so
      // MediaPlayer does not also call the completion listener.
      setPlayState(PlayState.ERROR);
      playNext(startId);
      return true; // 不弹出错误对话框。
    }
  }

  /**
   * 启动playActivity；提醒次数达到上限时先结束播放和服务。
   */
  final void finishAndShowPlayer() {
    FMClock application = ((FMClock) getApplicationContext());
    Intent intent;
    // Below 4, only the player activity is launched with the current alarm; from 4 up the
    // application's alarm fields are reset first and the session is torn down before launching.
    if (application.pendingAlarmCount < 4) {

      application.debugMode = true;

      intent = new Intent(PlayerService.this, PlayerActivity.class);
      intent.setPackage("com.zenvator.fmclock");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("EXTRA_ALARM", application.currentAlarm);
      startActivity(intent);

    } else {
      application.pendingAlarmCount = 0;
      application.alarmEnabled = false;
      application.currentAlarm = null;
      application.soundEnabled = false;
      application.debugMode = false;

      // Mirrors the stopPlayback teardown but does not stop or reset mediaPlayer.
      setTargetState(null);

      hideForeground();
      cancelMinuteTimer();
      if (sleepTimer != null) {
        sleepTimer.cancel();
        sleepTimer = null;
      }
      clearPlayState();

      releaseResources();

      stopSelf();
      application.debugMode = true;

      intent = new Intent(PlayerService.this, PlayerActivity.class);
      intent.setPackage("com.zenvator.fmclock");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // currentAlarm was set to null above, so the activity receives a null EXTRA_ALARM here.
      intent.putExtra("EXTRA_ALARM", application.currentAlarm);
      startActivity(intent);
    }
  }

  /**
   * 暂停或继续铃声
   */
  public void toggleRingPause() {
    FMClock application = ((FMClock) getApplicationContext());
    // Pauses only when not already paused and pendingAlarmCount is 1 or 3, then schedules an
    // automatic message five minutes later. Any other call clears the flag and resumes, which does
    // nothing unless the state is PAUSED.
    if (!ringPaused && (application.pendingAlarmCount == 1 || application.pendingAlarmCount == 3)) {
      ringPaused = true;
      pausePlayback(noStartId);
      handler.sendEmptyMessageDelayed(MESSAGE_RING_AUTO, 300000);
    } else {
      ringPaused = false;
      handler.removeMessages(MESSAGE_RING_AUTO);
      resumePlayback(noStartId);
    }
  }

}
