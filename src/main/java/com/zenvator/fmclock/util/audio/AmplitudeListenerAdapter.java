package com.zenvator.fmclock.util.audio;

/**
 * Amplitude listener that ignores the reported levels.
 */
class AmplitudeListenerAdapter implements AudioRecorder.AmplitudeListener {
	final AudioRecorder recorder;

	AmplitudeListenerAdapter(AudioRecorder recorder) {
            this.recorder = recorder;
	}

	@Override
	public void onAmplitude(int amplitude) {

	}
}
