/*
 * Binds PlayerActivity to the local PlayerService. On connect it stores the service, registers the
 * activity as a listener, marks it bound and copies the current play state. It then replays the
 * service's target state through onTargetStateChanged with a null previous state, so the screen
 * matches at once. On disconnect it removes the listener and clears bound.
 */
package com.zenvator.fmclock.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvator.fmclock.player.PlayerService;

class PlayerServiceConnection implements ServiceConnection {

	final PlayerActivity activity;

	PlayerServiceConnection(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// 在PlayerService中已经定义好了获得代理对象的方法
		PlayerService.LocalBinder proxy = (PlayerService.LocalBinder) binder;
		activity.playerService = proxy.getService();
		activity.playerService.addListener(activity);
		activity.bound = true;
		activity.playState = activity.playerService.getPlayState();

		PlayerService.PlayState targetState = activity.playerService.getTargetState();
		activity.onTargetStateChanged(null, targetState);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.playerService.removeListener(activity);
		activity.bound = false;
	}
}
