/*
 * Ends an EndSoundKlaxon service when its MediaPlayer finishes playing, broadcasting the finish
 * action to this app's package before stopping the service.
 */
package com.zenvator.fmclock.receiver;

import android.content.Intent;
import android.media.MediaPlayer;

/**
 * 当前播放结束后的回调函数
 */
class CompletionListener implements MediaPlayer.OnCompletionListener{

	final EndSoundKlaxon klaxon;
	
	CompletionListener(EndSoundKlaxon klaxon) {
		this.klaxon = klaxon;
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
		Intent intent = new Intent("com.zenvator.action_ENDSOUNDKLAXON_FINSH");
		

		// 表示intent只能被本程序的Receiver所拦截
		intent.setPackage("com.zenvator.fmclock");
		klaxon.sendBroadcast(intent);
		klaxon.stopSelf();
	}

}
