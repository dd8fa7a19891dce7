/*
 * Plays the bundled qichuang sound as a started service. The PLAY action starts it, and the FINSH
 * action stops it and ends the service. onDestroy unregisters the call-state listener and releases
 * the player that onCreate prepared.
 */
package com.zenvator.fmclock.receiver;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvator.fmclock.R;

public class EndSoundKlaxon extends Service {

	private MediaPlayer player;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneListener = new CallStateListener(this);

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		player = MediaPlayer.create(this, R.raw.qichuang);
		player.setOnCompletionListener(new CompletionListener(this));
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;

		// A null intent arrives when the system restarts a sticky service after killing it; with
		// nothing to play, the service stops and asks not to be restarted.
		if (intent == null) {
			stopSelf();
			result = START_NOT_STICKY;
		} else {
			String action = intent.getAction();
			if ("com.zenvator.action_ENDSOUNDKLAXON_PLAY".equals(action)) {
				Log.i("EndSoundKlaxon", "ENDSOUNDKLAXON_PLAY");
				player.start();
			} else if ("com.zenvator.action_ENDSOUNDKLAXON_FINSH".equals(action)) {
				Log.i("EndSoundKlaxon", "ENDSOUNDKLAXON_FINSH");
				player.stop();
				stopSelf();// 结束Service
			}
			result = START_STICKY;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		player.stop();
		player.release();
		super.onDestroy();
	}

}
