/*
 * Runs the player service's message loop. It handles download events for the playlist and its
 * tracks, two volume ramps that post themselves again, and the per-minute sleep countdown.
 * Download messages carry the URL in the data bundle, the start id in arg1 and, for progress, the
 * byte count in arg2. They update the shared progressMap and activeUrls and start the current item
 * once enough data has arrived. Handlers read and write PlayerService fields directly and call its
 * playback methods, all on this handler's looper.
 */
package com.zenvator.fmclock.player;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.SimpleDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class PlayerHandler extends Handler {
	final PlayerService service;

	PlayerHandler(PlayerService service) {
		this.service = service;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			handleDownloadStarted(msg);
			break;

		case 2:
			handleIdle(msg);
			break;

		case 3:
			handleDownloadProgress(msg);
			break;

		case 4:
			handleDownloadComplete(msg);
			break;

		case 5:
			handleDownloadError(msg);
			break;

		case 6:
			handleFadeOut(msg);
			break;

		case 7:
			handleFadeIn(msg);
			break;

		case 8:
			handleSleepTimeout(msg);
			break;

		// Message 9 starts the existing player directly with no state check; message 10 clears
		// ringPaused before resuming.
		case 9:
			service.mediaPlayer.start();
			break;
		case 10:
			PlayerService.ringPaused = false;
			service.resumePlayback(PlayerService.noStartId);
			break;
		}
	}

	private void handleDownloadStarted(Message msg) {
		String url = msg.getData().getString("url");
		// Only URLs the service still wants get a new progress entry; a late start for a dropped
		// URL is ignored.
		if (service.activeUrls.contains(url)) {
			PlayerService.PlayProgress progress = new PlayerService.PlayProgress();
			progress.url = url;
			service.progressMap.put(url, progress);
			if (service.isCurrentItem(url)) {
				for (PlayerService.PlayerListener l : service.listeners)
					l.onBufferChanged(0);
			}
		}
	}

	@SuppressWarnings("unused")
	private void handleIdle(Message msg) {
	}

	private void handleDownloadProgress(Message msg) {
		final int noStartId = msg.arg1;
		String url = msg.getData().getString("url");
		PlayerService.PlayProgress progress = service.progressMap.get(url);
		if (null == progress) {
			return;
		}
		progress.totalBytes = msg.arg2;
		final int DownloadMessageMIN = 400000;
		// Triggers once per 400000 new bytes: starting from 0, a total of 450000 fires and marks
		// 450000; 800000 does not fire; 850000 fires again.
		if (progress.totalBytes - progress.downloadedBytes >= DownloadMessageMIN) {
			progress.downloadedBytes = progress.totalBytes;
			progress.retriesLeft++;
			if (service.isCurrentItem(url)) {
				if (service.playState == PlayerService.PlayState.IDLE
						|| service.playState == PlayerService.PlayState.PLAYBACKCOMPLETED) {
					// Restarts from the saved position only when the player is not already busy.
					service.playCurrentItem(progress.position, noStartId);
				}
			}
		}
		// Listeners get the percentage on every progress message, including those below the step.
		if (service.isCurrentItem(url)) {
			for (PlayerService.PlayerListener l : service.listeners)
				l.onBufferChanged(service.getDownloadPercent());
		}
	}

	private void handleDownloadComplete(Message msg) {
		final int noStartId = msg.arg1;
		final String url = msg.getData().getString("url");
		PlayerService.PlayProgress progress = service.progressMap.get(url);
		// The entry is removed here but kept in a local, so a finished track can still resume from
		// its stored position.
		service.progressMap.remove(url);
		if (service.activeUrls.contains(url)) {
			service.activeUrls.remove(url);
			File cacheFile = (File) msg.obj;
			// When the finished download is the playlist document itself, it is parsed into
			// parallel name and URL lists, shuffled first if shuffle is set.
			if (TextUtils.equals(service.playlistUri, url)) {
				ArrayList<HashMap<String, String>> entries = ContentInfo
						.readEntries(cacheFile);
				if (service.shuffle) {
					Collections.shuffle(entries);
				}
				service.playList = new ArrayList<String>();
				service.nameList = new ArrayList<String>();
				for (HashMap<String, String> entry : entries) {
					service.nameList.add(entry.get("name"));
					service.playList.add(entry.get("url"));
				}
				// Every track URL becomes active, so later download events for it are accepted.
				service.activeUrls.addAll(service.playList);
				service.prefetchFrom(0);
				service.playCurrentItem(0, noStartId);
			} else {
				if (null != service.playList
						&& service.playList.contains(url)) {
					if (service.isCurrentItem(url)) {
						for (PlayerService.PlayerListener l : service.listeners)
							l.onBufferChanged(-1);
						if (service.playState == PlayerService.PlayState.IDLE
								|| service.playState == PlayerService.PlayState.PLAYBACKCOMPLETED) {
							int pos = (progress != null) ? progress.position
									: 0;
							service.playCurrentItem(pos, noStartId);
						}
					}
					int idx = service.playList.indexOf(url);
					if (idx != -1) {
						// Prefetching continues with the item after the one that just finished.
						service.prefetchFrom(idx + 1);
					}
				}
			}
		}
	}

	private void handleDownloadError(Message msg) {
		final int noStartId = msg.arg1;
		final String url = msg.getData().getString("url");
		boolean isNeedShowError = true;
		// A failed playlist fetch falls back to a cached copy, or for contentType 2 to the copy
		// under playlistCacheUri, and is sent again as message 4 so that handleDownloadComplete
		// parses it.
		if (TextUtils.equals(service.playlistUri, url)) {
			File cachedFile = SimpleDownloader.getDownloadedFile(service, url);
			if (cachedFile == null && service.contentType == 2) {
				cachedFile = SimpleDownloader.getDownloadedFile(service,
						service.playlistCacheUri);
			}
			if (null != cachedFile) {
				final Message completeMsg = service.obtainMessage(4,
						noStartId, cachedFile, url);
				service.handler.sendMessage(completeMsg);
				// Returning here keeps the URL in activeUrls, which handleDownloadComplete needs
				// before it will use the file.
				return;
			}
		} else {
			// For a track, the error stops playback only if it is the current item and the player
			// is neither started nor paused; errors for other tracks are dropped without a stop.
			if (null != service.playList
					&& service.playList.indexOf(url) == service.currentIndex) {
				if (service.playState == PlayerService.PlayState.STARTED
						|| service.playState == PlayerService.PlayState.PAUSED) {
					isNeedShowError = false;
				}
			} else {
				isNeedShowError = false;
			}
		}
		service.activeUrls.remove(url);
		service.progressMap.remove(url);
		if (isNeedShowError) {
			service.stopPlayback(noStartId);
		}
	}

	private void handleFadeOut(Message msg) {
		if (service.mediaPlayer == null
				|| service.playState == PlayerService.PlayState.ERROR)
			return;
		final int noStartId = msg.arg1;
		int stepsLeft = msg.arg2;
		final int totalMillis = (Integer) msg.obj;
		final int totalSteps = 6;
		// Volume rises as steps run out: stepsLeft 6 gives 0, clamped to 0.1; stepsLeft 3 gives
		// 0.5; stepsLeft 0 gives 1.0.
		float vol = 1f - (float) stepsLeft / (float) totalSteps;
		if (vol > 1f) {
			vol = 1f;
		} else if (vol < 0.1f)
			vol = 0.1f;
		service.setFadeVolume(vol);
		if (stepsLeft > 0) {
			final Message delayedMsg = service.handler
					.obtainMessage(6);
			delayedMsg.arg1 = noStartId;
			delayedMsg.arg2 = stepsLeft - 1;
			// obj counts the hold time down by 50 ms per step. Starting at 6 steps and 1000 ms, it
			// reaches 0 steps with 700 ms left.
			delayedMsg.obj = totalMillis - 50;
			service.handler.sendMessageDelayed(delayedMsg, 50L);
		} else if (totalMillis > 0) {
			Message delayedMsg = service.handler.obtainMessage(7);
			delayedMsg.arg1 = noStartId;
			delayedMsg.arg2 = totalSteps;
			service.handler.sendMessageDelayed(delayedMsg, totalMillis);
		}
	}

	private void handleFadeIn(Message msg) {
		if (service.mediaPlayer == null
				|| service.playState == PlayerService.PlayState.ERROR)
			return;
		final int noStartId = msg.arg1;
		int stepsLeft = msg.arg2;
		final int totalSteps = 6;
		// Volume falls from stepsLeft 6, which gives 5.5/6 - 0.5 ≈ 0.42, down to the 0.1 floor,
		// which it reaches by stepsLeft 3.
		float vol = ((float) stepsLeft - 0.5F) / (float) totalSteps;
		vol -= 0.5F;
		if (vol > 1f)
			vol = 1f;
		else if (vol < 0.1f)
			vol = 0.1f;
		service.setFadeVolume(vol);
		if (stepsLeft > 0) {
			final Message delayedMsg = service.handler
					.obtainMessage(7);
			delayedMsg.arg1 = noStartId;
			delayedMsg.arg2 = stepsLeft - 1;
			service.handler.sendMessageDelayed(delayedMsg, 50L);
		} else if (!service.transientFocusLoss) {
			Message delayedMsg = service.handler
					.obtainMessage(6);
			delayedMsg.arg1 = noStartId;
			delayedMsg.arg2 = totalSteps;
			delayedMsg.obj = 0;
			service.handler.sendMessageDelayed(delayedMsg, 1000L);
		}
	}

	private void handleSleepTimeout(Message msg) {
		final int noStartId = msg.arg1;

		// Timing fields restart so that the next minute is counted from now.
		service.elapsedMinuteMillis = 0;
		service.startTimeMillis = System.currentTimeMillis();
		service.playMinutes--;
		if (service.playMinutes <= 0) {
			service.playMinutes = 0;
			FMClock app = (FMClock) service.getApplicationContext();
			// A pending count of exactly 10 sets the SleepFragment flag. When sound is enabled,
			// the count becomes 3 and the player is finished and shown.
			if (app.pendingAlarmCount == 10) {
				SleepFragment.alarmPlayPending = true;
			}
			service.stopPlayback(noStartId);
			if (app.soundEnabled) {
				app.pendingAlarmCount = 3;
				service.finishAndShowPlayer();
			}
		} else {
			// Posts itself again every 60 s while minutes remain. With one minute left and
			// lastMinuteFadeOut set, a FadeTimer of 60 one-second ticks fades the volume over that
			// last minute.
			sendEmptyMessageDelayed(8, 60000L);
			if (service.playMinutes == 1 && service.lastMinuteFadeOut) {
				service.sleepTimer = new FadeTimer(this,
						60000L, 1000L);
				service.sleepTimer.start();
			}
		}
		// Listeners get the minutes left after every tick, including the final 0.
		for (PlayerService.PlayerListener l : service.listeners)
			l.onSecondaryChanged(service.playMinutes);
	}
}
