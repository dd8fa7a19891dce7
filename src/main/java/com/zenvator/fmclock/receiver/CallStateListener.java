/*
 * Ends an EndSoundKlaxon service once a call rings or is taken, first broadcasting the finish
 * action to this app's package.
 */
package com.zenvator.fmclock.receiver;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener{

	final EndSoundKlaxon klaxon;
	
	CallStateListener(EndSoundKlaxon klaxon) {
		this.klaxon = klaxon;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		// Idle is the only state that does nothing; default falls into the ringing branch, so an
		// unrecognised state also stops the sound.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			break;

		default:
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			// 当有新电话进入时
			

			Intent intent = new Intent("com.zenvator.action_ENDSOUNDKLAXON_FINSH");

			// 表示intent只能被本程序的Receiver所拦截
			intent.setPackage("com.zenvator.fmclock");
			klaxon.sendBroadcast(intent);
		 
			klaxon.stopSelf();

			break;
		}
	}
}
