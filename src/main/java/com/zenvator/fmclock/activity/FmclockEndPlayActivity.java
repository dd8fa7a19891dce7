/*
 * Plays one audio item on a full-screen player chosen by the launching intent: the "toast" extra
 * sets the caption and picks a background, and the "type" extra, kept in playType, holds the URL
 * the caller built. onCreate wires the play button, seek bar and progress image into a static
 * AudioPlayerWithButton. With a network present it shows a loading dialog and starts a
 * FmclockEndFetchThread. It also registers a receiver for the local play-state broadcast. The play
 * button flips the playing flag and icon, then starts a start or stop runnable on a new thread.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.AudioPlayerWithButton;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.ProgessImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FmclockEndPlayActivity extends Activity {

	// 播放器控件
	ImageView playButton;
	private ProgessImageView progressImage;
	/**
	 * Static, so it is shared across instances; onDestroy releases it and sets it back to null.
	 */
	static AudioPlayerWithButton musicPlayer;

	private TextView backText;
	private TextView titleText;
	LoadingDialog loadingDialog;
	/**
	 * Set to the most recently created screen in onCreate.
	 */
	public static FmclockEndPlayActivity instance = null;// 当前实例
	boolean playing = false;// 播放状态
	String toastMessage = null;// Toast内容
	String pendingTitle;
	String pendingUrl;
	String playType = null;
	List<String> playQueue = new ArrayList<String>();
	List<String> playHistory = new ArrayList<String>();
	private TextView toastText;
	private LinearLayout backgroundLayout;
	private SeekBar progressBar;
	/**
	 * The receiver and handler are built with this activity during field initialisation, before
	 * onCreate runs.
	 */
	private BroadcastReceiver playStateReceiver = new FmclockEndReceiver(this);
	Handler playHandler = new FmclockEndHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_end_play);
		// 从intent中获取参数
		instance = this;
		Intent intent = getIntent();
		toastMessage = intent.getStringExtra("toast");
		String url = intent
				.getStringExtra("type");
		playType=url;
		PlayerClickListener pl = new PlayerClickListener();
		playButton = (ImageView) findViewById(R.id.play_and_stop_iv);
		playButton.setOnClickListener(pl);
		progressBar = (SeekBar) findViewById(R.id.music_progress);
		progressImage = (ProgessImageView) findViewById(R.id.music_progress_progessimageview);
		musicPlayer = new AudioPlayerWithButton(progressBar, playButton,
				progressImage, this);
		backText = (TextView) findViewById(R.id.back_tv);
		backText.setOnClickListener(new PlayerClickListener());
		titleText = (TextView) findViewById(R.id.show_play_title);
		// 设置toast
		toastText = (TextView) findViewById(R.id.play_toast_tv);
		toastText.setText("正在播放：" + toastMessage + "……");
		backgroundLayout = (LinearLayout) findViewById(R.id.end_play_bg);
		// Compared against the captions FmclockSecretaryActivity sends: the weather caption gets
		// the weather background, either morning-news caption gets the news background, and any
		// other caption keeps the layout default. toastMessage must be non-null here, since equals
		// is called on it.
		if (toastMessage.equals("今日天气")) {
			backgroundLayout.setBackgroundResource(R.drawable.play_wether_bg);
		} else if (toastMessage.equals("早安长沙") || toastMessage.equals("早安北京")) {
			backgroundLayout.setBackgroundResource(R.drawable.zaoan_png_allbg);
		}
		// 拉取数据，初始化播放器
		if (NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this)) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this,
						getString(R.string.loading_wait_please));
			}
			loadingDialog.show();
			new FmclockEndFetchThread(this).start();
		} else {
			Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_LONG)
					.show();
		}

		// 注册BroadcastReceiver
		registerReceiver(playStateReceiver, new IntentFilter(
				"com.fmclock.bedfriendplayactivity.PLAY_STATE_LOCAL"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}

		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(playStateReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 针对手机上的返回键
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 统计启动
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

	final class PlayerClickListener implements View.OnClickListener {

		private PlayerClickListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				break;

			case R.id.play_and_stop_iv:
				// The flag and icon change on the UI thread before the worker thread starts, so
				// the next tap always takes the opposite branch.
				if (!playing) {
					playButton.setImageResource(R.drawable.pause_btn_hover);
					playing = true;
					// The runnable receives this listener, not the activity.
					new Thread(new FmclockEndStartRunnable(this)).start();
				} else {
					playButton.setImageResource(R.drawable.play_btn_hover);
					playing = false;
					new Thread(new FmclockEndStopRunnable(this)).start();
				}
				break;

			default:
				break;
			}

		}

	}
}
