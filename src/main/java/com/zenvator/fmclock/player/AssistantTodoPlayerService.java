/*
 * Plays a short two-item queue for an alarm's to-do: a bundled notification sound from the app
 * assets, then the sound named by the AlarmItem passed in the start intent. onStartCommand raises
 * the music stream to at least 70% of its maximum, pauses or stops the shared player according to
 * its current owner, optionally opens BedFriendPlayerActivity, and starts the first item. The
 * completion listener then moves currentIndex through the list. A STOP extra, or the null intent
 * of a sticky restart, stops playback instead. Play state goes out as broadcasts with value 1 or
 * 2, and onDestroy writes back the saved volume and starts AlarmService.
 */
package com.zenvator.fmclock.player;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.zenvator.fmclock.activity.bedfriend.BedFriendPlayerActivity;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.service.AlarmService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放待办
 *
 */
public class AssistantTodoPlayerService extends Service {
	/**
	 * Position in playlist: 0 is the asset sound and 1 is the alarm's sound.
	 */
	private int currentIndex = 0;
	/**
	 * Filled by stopConflictingPlayers; each non-stop start appends two more entries, and
	 * currentIndex is not reset.
	 */
	private List<String> playlist = new ArrayList<String>(2);
	private MediaPlayer mediaPlayer = null;
	private boolean showActivity;
	private AudioManager audioManager = null;
	int streamType = AudioManager.STREAM_MUSIC;
	/**
	 * Stream volume read before any change and written back in onDestroy.
	 */
	private int savedVolume = 0;
	final float volumeFactor = .7f;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean stop = intent == null || intent.getBooleanExtra("STOP", false);
		if (!stop) {
			audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			savedVolume = audioManager.getStreamVolume(streamType);
			int max = audioManager.getStreamMaxVolume(streamType);
			// Example: with a maximum of 15 the threshold is 10.5, so a saved volume of 10 is
			// raised to round(10.5) = 11, while 11 or more is left alone.
			if (savedVolume < volumeFactor * max) {
				int index = Math.round(volumeFactor * max);
				audioManager.setStreamVolume(streamType, index, 0);
			}
			showActivity = intent.getBooleanExtra("whetherNeedActivity", false);
			// Must run before playCurrent, because it is what fills the playlist that playCurrent
			// reads.
			stopConflictingPlayers(intent);
			launchActivity();
			playCurrent();
		} else {
			stopPlayback();
		}
		return START_STICKY;
	}

	private void stopConflictingPlayers(Intent intent) {
		AlarmItem ai = intent.getParcelableExtra("EXTRA_ALARM");
		String uri = ai.name;
		playlist.add("assets://notify_rings/1.mp3");
		playlist.add(uri);
		// Silences the shared player according to its owner: an alarm owner is paused unless
		// forced sleep mode or an ad is playing, the default owner is stopped, and on-the-way or
		// player owners are paused.
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM)) {
			if (!PlayerService2.forceSleepMode && !PlayerService2.PlayerState.isPlayingAd) {
				Intent i = new Intent(PlayerService2.ACTION_PAUSE);
				i.setPackage("com.zenvator.fmclock");
				startService(i);
			}
		} else if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {					
			Intent i = new Intent(PlayerService2.ACTION_STOP);
			i.setPackage("com.zenvator.fmclock");
			startService(i);
		}else if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY) || PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)){
			Intent i = new Intent(PlayerService2.ACTION_PAUSE);
			i.setPackage("com.zenvator.fmclock");
			startService(i);
		}
	}
	
	private void playCurrent() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(new TodoCompletionListener());
		}
		// reset returns a reused player to the idle state so that setDataSource can be called
		// again for the next item.
		mediaPlayer.reset();
		if (playlist.get(currentIndex).startsWith("assets://")) {
			String path = playlist.get(currentIndex).substring("assets://".length());
			try {
				AssetFileDescriptor afd = getAssets().openFd(path);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mediaPlayer.setDataSource(this, Uri.parse(playlist.get(currentIndex)));
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				// A URI that cannot be opened ends the whole service instead of skipping to the
				// next item.
				finishService();
				return;
			}
			broadcastPlayState(1);
		}
		mediaPlayer.start();
	}
	
	private void stopPlayback() {
		// A stop is only attempted while playing; finishService runs either way.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finishService();
	}
	
	private void finishService() {
		broadcastPlayState(2);
		stopSelf();
	}
	
	private void launchActivity() {
		if (showActivity) {
			Intent i = new Intent(this, BedFriendPlayerActivity.class);
			i.setPackage("com.zenvator.fmclock");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
	private void broadcastPlayState(int playState) {
		// 广播播放状态
		Intent intent = new Intent();
		intent.setAction("com.fmclock.bedfriendplayactivity.PLAY_STATE_RECEIVER");
		intent.putExtra("playState", playState);
		this.sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Still null when the service has only received stop requests, so no volume was saved.
		if (audioManager != null) {
			audioManager.setStreamVolume(streamType, savedVolume, 0);
		}
		AlarmService.started = false;
		startService(new Intent(this, AlarmService.class));
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Advances through playlist. The activity is launched again before each further item, and
	 * after the last item the service finishes.
	 */
	private class TodoCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			currentIndex++;
			if (currentIndex < playlist.size()) {
				launchActivity();
				playCurrent();
			} else {
				finishService();
			}
			
		}
		
	}
	
	
}
