/*
 * Drives PlayerService2's timed playback from a self-reposting Handler loop. Message 2 reposts
 * itself every 1000 ms while PlayerService2.alarmPlaySeconds is positive. Each tick counts that
 * static value down, broadcasts progress, fades the volume over the last 30 seconds, and at the
 * end jumps to the first ad item or shuts the service down. The same tick also runs the
 * buffering-stall countdown, the forced-sleep countdown and the skip-ahead used while network use
 * is not allowed. All state is shared through PlayerService2's static fields and the service
 * instance's fields, so later steps in a tick see what earlier steps changed.
 */
package com.zenvator.fmclock.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.R;

/**
 * 播放器主线程操作映射类
 */
class PlayerMessageHandler extends Handler {
	final PlayerService2 service;

	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so messages
	 * run on that thread.
	 */
	PlayerMessageHandler(PlayerService2 service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {

		// Codes handled here: 0 starts the loaded playlist; 2 is the one-second tick, which reposts
		// itself; 3 marks the current item as kind 6 and plays it again; 110 and 120 show toasts.
		switch (msg.what) {
		case 0:
			service.scheduleNextPlay();
			break;
		case 2:
		{// 系统时钟 定时循环
			// A tick that finds the counter at 0 or below does nothing and does not repost, which
			// ends the loop; any tick that enters here reposts itself at the end.
			if (PlayerService2.alarmPlaySeconds > 0) {
				broadcastPlayProgress();
				// The stall countdown runs only while buffering and while more than 10 +
				// defaultSleepMinutes seconds remain.
				if (service.buffering && (PlayerService2.alarmPlaySeconds > 10
						+ PlayerService2.defaultSleepMinutes)) {
					tickPauseCountdown();
				}
				//恢复默认闹钟停止时间
				if (PlayerService2.currentPlayOwner == PlayerService2.PlayOwnerType.PLAYER) {
					// For the PLAYER owner, a changed defaultPlaySeconds restarts the countdown
					// from that value before this tick's decrement.
					restoreCountdown();
				}
				PlayerService2.alarmPlaySeconds--;
				PlayerService2.PlayerState.totalSeconds = PlayerService2.alarmPlaySeconds;
				// Tested after the decrement: entering with 121 gives 120, so the broadcast fires
				// on 120, on 60 and on the tick that reaches 0.
				if (PlayerService2.alarmPlaySeconds % 60 == 0) {
					Intent intent0 = new Intent();
					intent0.setAction(PlayerService2.ACTION_SLEEP_PLAY_COUNTING);
					intent0.putExtra(
							PlayerService2.EXTRA_PLAY_OWNER,
							PlayerService2.currentPlayOwner);
					service.sendBroadcast(intent0);
				}
				if (PlayerService2.alarmPlaySeconds > 0
						&& PlayerService2.alarmPlaySeconds <= 30)// 小于30秒时渐小声
				{
					service.fadingOut = true;
					// Volume follows the seconds left: 30 gives 1.0, 15 gives 0.5, 1 gives about
					// 0.033. fadingOut lets the branch below restore normal volume if the counter
					// is pushed back above 30.
					service.setVolume(PlayerService2.alarmPlaySeconds / 30F, true, false, true);
				} else {
					if (PlayerService2.alarmPlaySeconds <= 0)// 达到播放时间
					{
						playNextUnskipped();
					} else {
						if (service.fadingOut)// 恢复播放音量
						{
							service.fadingOut = false;
							service.restoreVolume(false);
						}
					}
				}

				if (PlayerService2.forceSleepMode && PlayerService2.sleepSeconds > 0) {// 睡眠模式倒计时
					PlayerService2.sleepSeconds--;

					if (PlayerService2.sleepSeconds == 0) {
						PlayerService2.forceSleepMode = false;
						service.resumePlayback();

						Intent intent = new Intent();
						intent.setAction(PlayerService2.ACTION_SLEEP_CANCELLED);
						intent.putExtra(
								PlayerService2.EXTRA_PLAY_OWNER,
								PlayerService2.currentPlayOwner);
						service.sendBroadcast(intent);
					}
				}
				// 当前不在播放
				if (!service.isNetworkAllowed()) {
					// While network use is not allowed and a download is awaited, each tick
					// advances playIndex. For ALARM, only a playing item is stopped and skipped,
					// and the next one starts only if it exists and is not kind 5. For other
					// owners, the next item starts, or past the end the service exits.
					if (service.waitingDownload) {
						if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM)) {
							// 下一条
							if (service.mediaPlayer != null) {
								if (service.mediaPlayer.isPlaying()) {
									service.mediaPlayer.stop();
									service.playIndex++;

									if (service.playIndex < service.playList.size()
											&& (service.playList.get(
													service.playIndex).kind != 5)) {
										service.startPlayback();
									}
								}
							}
						} else {
							service.playIndex++;
							if (service.playIndex < service.playList.size()) {// 播放下一首
								service.startPlayback();
							} else {// 播放到列表尾部
								// 结束所有播放
								service.stopPlayerAndExit();
							}
						}
					}
				}

				sendEmptyMessageDelayed(2, 1000);
			}
		}
			break;
		case 3:{
			((PlayerService2.PlayItem) service.playList.get(service.playIndex)).kind = 6;
			service.startPlayback();
		}
			break;
		case 110:// 联网失败提示
			if (!PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
				service.showToast(" 5", null, R.string.net_conn_fail);
			}
			break;
		case 120:// 弹出提示
			// msg.obj must be non-null, since its toString() supplies the toast text.
			service.showToast(" 4", msg.obj.toString(), 0);
			break;
		default:
			break;
		}
	}

	// 系统时钟 定时循环
	private void restoreCountdown() {
		// Runs only when defaultPlaySeconds differs from sleepBlocked; a 0 becomes 5, so
		// sleepBlocked and alarmPlaySeconds become 5, then 4 after this tick's decrement.
		if (PlayerService2.defaultPlaySeconds != PlayerService2.sleepBlocked) {// 恢复播放时间
			if (PlayerService2.defaultPlaySeconds == 0) {
				PlayerService2.defaultPlaySeconds = 5;
			}
			PlayerService2.sleepBlocked = PlayerService2.defaultPlaySeconds;
			PlayerService2.alarmPlaySeconds = PlayerService2.sleepBlocked;
		}
	}

	// 系统时钟 定时循环
	private void playNextUnskipped() {
		if (service.ringPlayer != null)
		{
			service.ringPlayer.stop();
			service.ringPlayer = null;
		}
		if (null != service.mediaPlayer) {
			if (service.mediaPlayer.isPlaying()) {
				service.mediaPlayer.stop();
			}
		}
		PlayerService2.forceSleepMode = false;// 睡眠模式撤销
		PlayerService2.sleepSeconds = 60 * 5;
		//检测播放列表 不能跳播广告
		boolean n = true;
		// Scans from index 0 for the first kind-5 item and flags it as an ad through isPlayingAd;
		// with no such item n stays true and everything stops.
		for (int i = 0; i < service.playList.size(); i++) {
			PlayerService2.PlayItem x = (PlayerService2.PlayItem) service.playList
					.get(i);
			if (!(x.kind != 5)) {// 取第一项广告
				int max = service.audioManager
						.getStreamMaxVolume(service.streamType);
				// Sets the stream to 70% of its maximum, rounded: a maximum of 15 gives
				// Math.round(10.5f) = 11.
				service.audioManager.setStreamVolume(service.streamType, Math.round(max * 0.7f), 0);
				service.playIndex = i;
				PlayerService2.PlayerState.isPlayingAd = true;
				Intent intent1 = new Intent();
				intent1.setAction(PlayerService2.ACTION_FORCE_ALARM);
				intent1.putExtra(PlayerService2.EXTRA_PLAY_OWNER,
						PlayerService2.currentPlayOwner);
				service.sendBroadcast(intent1);
				service.startPlayback();
				n = false;
				break;
			}
		}
		if (n) {// 没有广告时结束所有播放
			service.stopPlayerAndExit();
		}
	}

	// 系统时钟 定时循环
	private void tickPauseCountdown() {
		// In forced-sleep mode the counter is refilled every tick, so while defaultSleepMinutes is
		// positive the stall timeout cannot expire.
		if (PlayerService2.forceSleepMode) {
			service.savedSleepMinutes = PlayerService2.defaultSleepMinutes;
		}

		if (service.savedSleepMinutes > 0) {// 暂停的计数
			service.savedSleepMinutes--;

			// A change in bufferedPercent since the last tick restarts the countdown; only a
			// percentage that stays put for defaultSleepMinutes ticks reaches the timeout.
			if (service.lastProgress != service.bufferedPercent) {//进度变化时重置倒数
				service.lastProgress = service.bufferedPercent;
				service.savedSleepMinutes = PlayerService2.defaultSleepMinutes;
			}
		} else {// 停止已缓冲的暂停计数 播放下一首
			// On timeout, buffering counts as finished and the counter is re-armed. For ALARM the
			// list advances: in range, the next item starts unless it is kind 5; past the end it
			// wraps to 0 when loopPlaylist is set, otherwise the service exits. Other owners clear
			// PlayerState and exit.
			service.buffering = false;
			//倒计时结束 重置计数
			service.savedSleepMinutes = PlayerService2.defaultSleepMinutes;
			service.bufferedPercent = 100;
			if (PlayerService2.PlayOwnerType.ALARM == PlayerService2.currentPlayOwner) {// 闹钟模式出现超时缓冲
				service.playIndex++;
				if (service.playIndex < service.playList.size()) {// 播放下一首
					if (service.playList.get(service.playIndex).kind != 5) {
						service.startPlayback();
					}
				} else if (service.loopPlaylist) {// 循环首次
					service.playIndex = 0;
					service.startPlayback();
				} else {// 播放到列表尾部 结束所有播放
					service.stopPlayerAndExit();
				}
			} else {// 播放模式出现超时缓冲
				PlayerService2.PlayerState.isPaused = true;
				PlayerService2.PlayerState.isBuffering = false;
				PlayerService2.PlayerState.isAlarmActive = false;
				PlayerService2.PlayerState.isStopped = false;
				PlayerService2.PlayerState.isPaused = false;
				PlayerService2.PlayerState.isPlayingAd = false;
				PlayerService2.PlayerState.totalSeconds = 0;
				service.stopPlayerAndExit();
			}
		}
	}

	// 系统时钟 定时循环
	private void broadcastPlayProgress() {
		// 每秒 发送当前播放进度 广播
		try {
			// By precedence this is (ON_THE_WAY or PLAYER owner and mediaPlayer playing) or
			// (paused and not stopped). Any exception, such as a null mediaPlayer or an
			// out-of-range playIndex, only skips this second's broadcast.
			if ((PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY) || PlayerService2
					.isOwner(PlayerService2.PlayOwnerType.PLAYER))
					&& service.mediaPlayer.isPlaying()
					|| (PlayerService2.PlayerState.isPaused && !PlayerService2.PlayerState.isStopped)) {
				PlayerService2.PlayerState.currentItem = (PlayerService2.PlayItem) service.playList
						.get(service.playIndex);
				Intent intent = new Intent();
				intent.setAction(PlayerService2.ACTION_ON_THE_WAY_PROGRESS);
				intent.putExtra("DURATION", service.mediaPlayer.getDuration());
				intent.putExtra("CURRENT",
						service.mediaPlayer.getCurrentPosition());
				service.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}
}
