/*
 * Raises a stream's volume to at least a fraction of its maximum, never lowering it.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {

	public static void setVolumeRatio(Context context, float ratio, int volumeType) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if (volumeType == -1) {
			volumeType = AudioManager.STREAM_MUSIC;
		}
		int currentVolume = am.getStreamVolume(volumeType);
		int maxVolume = am.getStreamMaxVolume(volumeType);
		// -1 selected the music stream. With max 15 and ratio 0.6 the floor is 9: volume 5 becomes
		// 9, volume 12 stays 12.
		if (currentVolume < maxVolume * ratio) {
			currentVolume = Math.round(maxVolume * ratio);
		}
		am.setStreamVolume(volumeType, currentVolume, 0);
	}
	
}
