/*
 * Plays numbered background-music tracks from the app's assets and stops each one after a delay
 * derived from its length. playBgm takes a number out of a path containing "bgm", loads the
 * matching asset into a MediaPlayer, starts it and launches a DelayedStopper thread. When that
 * thread wakes it calls stopPlayback, which tears the player down, may broadcast the stop with the
 * current record id, and notifies the PlayStopListener. The started flag and the static currentBid
 * link these steps; playBgm, stopPlayback, pause, resume and stop are synchronized on the
 * instance.
 */
package com.zenvator.fmclock.util.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class BgmPlayer {
	private MediaPlayer player;

	private Context context = null;
	private boolean started = false;
	private PlayStopListener stopListener;
	/**
	 * Static, so the volume is shared by every instance and applied at each start.
	 */
	private static float volumeLeft = 0.55f;
	private static float volumeRight = 0.55f;
	/**
	 * Static as well: holds the recordId of the most recent playBgm call across all instances, and
	 * DelayedStopper compares against it.
	 */
	private static long currentBid = 0;
	/**
	 * Sleeps for the given delay, then stops playback; it passes its context, which allows the
	 * broadcast, only if no later playBgm has changed currentBid since it was scheduled.
	 */
	class DelayedStopper extends Thread {
		long delay;
		Context context;
		long recordId;

		public DelayedStopper(long delay, Context context, long recordId) {
			this.delay = delay;
			this.context = context;
			this.recordId = recordId;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(this.delay);

				if(recordId != currentBid){
					stopPlayback(null);
				}else{
					stopPlayback(context);
				}
				
			} catch (InterruptedException e) {
				// An interrupted sleep skips the stop entirely.
				e.printStackTrace();
			}
		}
	}

	public interface PlayStopListener {
		void onStopped(long recordId);
	}

	public BgmPlayer() {

		stopListener = new NullPlayStopListener(this);
	}

	public BgmPlayer(Context context) {
		this.context = context;
		stopListener = new ContextPlayStopListener(this);
	}

	public BgmPlayer(Context context, PlayStopListener listener) {
		this.context = context;
		stopListener = listener;
	}

	/**
	 * Creates the player up front with a completion callback, so playAsset has a player to load
	 * into.
	 */
	public BgmPlayer(Context context, MediaPlayer.OnCompletionListener completionListener) {
		this.context = context;
		stopListener = new ListenerPlayStopListener(this);
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(completionListener);
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
		}

		this.context = null;
	}

	public synchronized void playBgm(String bgmPath, Context context, long timeoutMillis,
			boolean inactivateState, long recordId) {
		// Paths without "bgm" are ignored; currentBid is left unchanged.
		if (bgmPath.indexOf("bgm") < 0)
			return;

		// Updated before the started check, so a call made while a track is playing still changes
		// the id that a pending stop and the broadcast will use.
		this.currentBid = recordId;
		
		// A negative timeout becomes defaultPlayMillis, which is 3500 ms.
		if (timeoutMillis < 0) {
			timeoutMillis = defaultPlayMillis;
		}

		if (!started) {
			if (player == null) {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}

			// the number after "bgm" in the path selects the asset bgms/<number + 1>.mp3
			int bgmIndex = Integer.parseInt(bgmPath.substring(
					bgmPath.indexOf("bgm") + 3, bgmPath.lastIndexOf(".")));
			// A negative number, for example "bgm-1", skips loading and leaves started false.
			if (bgmIndex > -1) {
				AssetManager am = context.getAssets();
				try {
					AssetFileDescriptor afd = am.openFd("bgms/" + (++bgmIndex)
							+ ".mp3");

					player.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					player.prepare();

					// inactivateState decides whether the delayed stop gets a context and
					// therefore broadcasts.
					if (inactivateState) {
						// The duration is read from bgmPath itself, not from the asset; for a
						// 60000 ms file and the default timeout, the stop comes after 63500 ms,
						// and after the timeout alone if the duration lookup returns 0.
						scheduleStop(getFileDuration(bgmPath) + timeoutMillis,
								context);
					} else {
						scheduleStop(getFileDuration(bgmPath) + timeoutMillis,
								null);
					}
					player.setVolume(this.volumeLeft, this.volumeRight);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				started = true;
			}
		}
	}

	public static int shortTimeout = 3 * 1000;
	/**
	 * Computed once at class load from the initial shortTimeout, so later changes to shortTimeout
	 * do not affect it.
	 */
	private static final int defaultPlayMillis = shortTimeout + 500;
	public static int longTimeout = 10 * 1000;

	public synchronized void pause() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Same asset lookup as playBgm, but it schedules no stop and leaves currentBid unchanged; it
	 * expects player to exist already.
	 */
	public void playAsset(String path) {
		if (path.indexOf("bgm") < 0)
			return;
		if (!started) {
			int bgmIndex = Integer.parseInt(path.substring(
					path.indexOf("bgm") + 3, path.lastIndexOf(".")));
			if (bgmIndex > -1) {
				AssetManager am = context.getAssets();
				try {
					AssetFileDescriptor afd = am.openFd("bgms/" + (++bgmIndex)
							+ ".mp3");
					player.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					player.prepare();
					player.setVolume(this.volumeLeft, this.volumeRight);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				started = true;
			}
		}
	}

	public synchronized void resume() {
		if (player != null) {
			player.start();
		}
	}

	public int getPosition() {
		int pos = 0;
		if (player != null) {
			pos = player.getCurrentPosition();
		}
		return pos;
	}

	/**
	 * Releases the player immediately, without a broadcast or a listener call.
	 */
	public synchronized void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Acts only while started and a player exists; the teardown and notifications happen only if
	 * audio is actually playing, while started is cleared either way.
	 */
	public synchronized void stopPlayback(final Context context) {
		if (started) {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
					player.reset();
					player.release();
					player = null;
					
					if(context != null){
						Intent intent = new Intent();
						// The receiver gets the current record id under "bid"; the cast means a
						// non-null context must be an Activity.
						intent.setAction("com.zenvator.fmclock.RingRecordFragment.StopPlayerReciver");
						intent.putExtra("bid", this.currentBid);
						((Activity) context).sendBroadcast(intent);
					}
					stopListener.onStopped(this.currentBid);
					
					// player is already null here, so this only clears the stored context.
					releasePlayer();
				}
				started = false;
			}
		}
	}

	public void scheduleStop(long timeout, Context context) {
		// Captures currentBid now so the stopper can tell later whether a newer track has taken
		// over.
		new DelayedStopper(timeout, context,this.currentBid).start();
	}

	/**
	 * Prepares a throwaway MediaPlayer on the path only to read its length in milliseconds; any
	 * failure returns 0, and the finally block always releases it.
	 */
	public long getFileDuration(String wavFileName) {
		long duration = 0;

		MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mp.setDataSource(wavFileName);
			mp.prepare();
			duration = mp.getDuration();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mp.release();
		}

		return duration;
	}

}
