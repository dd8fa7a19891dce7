/*
 * Plays the URLs in urlList one after another on a single MediaPlayer, the same way AudioPlayer
 * does: loadUrl prepares asynchronously, onPrepared stops PlayerService2 playback when it owns
 * PLAYER or ON_THE_WAY and then starts, and onCompletion loads the next entry. Once the list is
 * exhausted, the play button image goes back to the play_btn_hover drawable. A one-second Timer
 * runs ButtonPlayerProgressTask, which posts to ButtonPlayerProgressHandler to redraw progress,
 * and release cancels the timer and nulls the player.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.widget.view.ProgessImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerWithButton implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	public MediaPlayer mediaPlayer;
	
	/*SeekBar进度条*/
	SeekBar seekBar;
	
	ProgessImageView progressImageView;
	
	/*播放按钮*/
	private ImageView playButtonImage;
	
	/* Context for start service */
	private Context context;
	

	/**
	 * The second argument, named progressImageView, becomes playButtonImage, whose icon
	 * onCompletion resets. The third, progressImageView2, is the ProgessImageView that the
	 * progress handler redraws.
	 */
	public AudioPlayerWithButton(SeekBar seekBar, ImageView progressImageView,
			ProgessImageView progressImageView2, Context context) {
		super();
		this.seekBar = seekBar;
		this.playButtonImage = progressImageView;
		this.progressImageView=progressImageView2;
		this.context = context;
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
		// Ticks at once, then every 1000 ms on the Timer thread until release cancels it.
		// progressTask is already set because field initializers run before the constructor body.
		progressTimer.schedule(progressTask, 0, 1000);
		
	}
	
	/**
	 * 当前列表的索引;
	 */
	int currentIndex = 0;
	
	/**
	 * 播放中所需要链接的列表。
	 */
	List<String> urlList = new ArrayList<String>();
	
	private Timer progressTimer=new Timer();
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
	 * 加载Url;
	 * @param urlString
	 */
	public void loadUrl(String urlString) {
		try {
			// reset puts the player back in idle so setDataSource is accepted; onPrepared fires
			// after prepareAsync completes.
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
		if (mediaPlayer != null) {
			try {
				// Caught because stop throws in states such as idle, so release still frees the
				// player.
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
		player.start();
	}
	
	/*
	 * 播放完后,开始播放列表的下一个;
	 * 列表都播放完后,恢复播放按钮图标.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// urlList is only read here. If it is empty, the first completion takes currentIndex to 1,
		// fails the check and goes straight to the icon reset.
		currentIndex++;
		if(currentIndex<urlList.size()){
			loadUrl(urlList.get(currentIndex));
		}else{
			playButtonImage.setImageResource(R.drawable.play_btn_hover);
		}
	}
    
    /*TimerTask 任务*/
    TimerTask progressTask=new ButtonPlayerProgressTask(this);
    
    /*UI操作，Handler处理*/
    Handler progressHandler=new ButtonPlayerProgressHandler(this);
    
}
