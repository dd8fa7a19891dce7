/*
 * Plays a list of stream URLs in turn on one MediaPlayer. loadUrl resets the player and prepares
 * the source asynchronously, onPrepared starts playback, and onCompletion advances currentIndex
 * and loads the next URL until the list runs out. Before starting, play and onPrepared send
 * PlayerService2.ACTION_STOP when that service reports PLAYER or ON_THE_WAY ownership. A Timer
 * runs PlayerProgressTask every second off the main thread, and that task posts to
 * PlayerProgressHandler, which moves the SeekBar and ProgessImageView. release cancels the timer
 * and nulls the player, and both the task and the handler check for that null.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.widget.view.ProgessImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	public MediaPlayer mediaPlayer;
	
	/*SeekBar进度条*/
	SeekBar seekBar;
	
	ProgessImageView progressImageView;
	
	/*播放按钮*/
	private ImageView playButtonImage;
	
	/* Context for start service */
	private Context context;

	/**
	 * Field initializers, including progressTask and progressHandler further down, run before this
	 * body, so the task exists when it is scheduled. The handler binds to the looper of the thread
	 * that constructs this object.
	 */
	public AudioPlayer(SeekBar seekBar, ImageView playButtonImage, ProgessImageView progressImageView, Context context) {
		super();
		this.seekBar = seekBar;
		this.playButtonImage = playButtonImage;
		this.progressImageView=progressImageView;
		this.context = context;
		// A failure here is only printed, which leaves mediaPlayer null or without its listeners.
		try {
			/*实例化MediaPlayer*/
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressTimer.schedule(progressTask, 0, 1000);
	}
	
	/**
	 * 当前列表的索引;
	 */
	int currentIndex = 0;
	
	/**
	 * 设置播放列表
	 * @param playlist
	 */
	public void setPlaylist(List<String> playlist) {
		// Appends to urlList without clearing it or resetting currentIndex, then loads the entry
		// at currentIndex, so the list must be non-empty on the first call.
		for (int i = 0; i < playlist.size(); i++) {
			this.urlList.add(playlist.get(i));
			DebugLog.log(null, "url+i:" + playlist.get(i), getClass());
		}
		loadUrl(urlList.get(currentIndex));
	}
	
	/**
	 * 加载Url;
	 * @param urlString
	 */
	public void loadUrl(String urlString) {
		try {
			// reset returns the player to idle, the only state in which setDataSource is accepted.
			// prepareAsync returns at once and onPrepared fires later.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(urlString);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	private Timer progressTimer=new Timer();
	/**
	 * 播放中所需要链接的列表。
	 */
	List<String> urlList = new ArrayList<String>();

	/**
	 * 播放
	 */
	public void play() {
		/* 如果正常播放就停止播放 */
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY) || PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			Intent intent = new Intent();
			intent.setAction(PlayerService2.ACTION_STOP);
			context.startService(intent);
		}
		mediaPlayer.start();
	}
	
	/**
	 * 暂停播放
	 */
	public void pause() {
		mediaPlayer.pause();
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		progressTimer.cancel();
		// After this, mediaPlayer is null and the progress timer is stopped; play and pause would
		// throw.
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException in states such as idle, so it is caught to let
				// release carry on.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onPrepared(MediaPlayer player) {
		/* 如果正常播放就停止播放 */
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY) || PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			Intent intent = new Intent();
			intent.setAction(PlayerService2.ACTION_STOP);
			context.startService(intent);
		}
		// Every prepared URL starts at once, so loadUrl alone leads to playback without a call to
		// play.
		player.start();
	}
	
	/*
	 * 播放完后,开始播放列表的下一个;
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With three URLs, completions take currentIndex to 1 and 2 and load each one; the third
		// makes it 3, which fails the check, so playback simply stops.
		currentIndex++;
		if(currentIndex<urlList.size()){
			loadUrl(urlList.get(currentIndex));
		}
	}
    
    /*TimerTask 任务*/
    TimerTask progressTask=new PlayerProgressTask(this);
    
    /*UI操作，Handler处理*/
    Handler progressHandler=new PlayerProgressHandler(this);
    
}
