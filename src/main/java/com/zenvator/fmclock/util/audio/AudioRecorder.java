package com.zenvator.fmclock.util.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone with AudioRecord. While recording, PcmRecordingTask writes the samples
 * to a raw file (file 1) and reports levels to the amplitude listener; stopping turns the raw
 * samples into a WAV file at the output path (file 2), which MediaPlayer can play.
 */
public class AudioRecorder {
	private static final int SAMPLE_RATE = 16000;

	volatile boolean running;
	AudioRecord audioRecord;
	short[] buffer;
	final AmplitudeListener amplitudeListener;

	private final File rawFile;
	private String outputPath;
	private Thread recordThread;

	/**
	 * @param rawPath where the raw samples go; null puts them in the app's cache directory
	 * @param outputPath the WAV file made when recording stops
	 * @param listener told the level of the samples; null ignores them
	 */
	public AudioRecorder(Context context, String rawPath, String outputPath, AmplitudeListener listener) {
		this.rawFile = rawPath != null ? new File(rawPath) : new File(context.getCacheDir(), "audio_recorder.pcm");
		this.outputPath = outputPath;
		this.amplitudeListener = listener != null ? listener : new AmplitudeListenerAdapter(this);
	}

	public void setOutputFile(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getFilePath(int file) {
		return file == 1 ? rawFile.getAbsolutePath() : outputPath;
	}

	public File getFile(int file) {
		return new File(getFilePath(file));
	}

	public void start() {
		if (running) {
			return;
		}
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		}
		buffer = new short[size / 2];
		audioRecord.startRecording();
		running = true;
		recordThread = new Thread(new PcmRecordingTask(this, rawFile));
		recordThread.start();
	}

	/**
	 * Ends the recording and writes the output file. Does nothing when not recording.
	 */
	public void stop() {
		if (!running) {
			return;
		}
		running = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		convert(1);
	}

	/**
	 * Ends the recording, then deletes the given files (see discard).
	 */
	public void stop(int files) {
		stop();
		discard(files);
	}

	/**
	 * Writes the raw samples of file 1 as a 16-bit mono WAV file at the output path.
	 */
	public void convert(int file) {
		File source = getFile(file);
		long samples = source.length() / 2;
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(source)));
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputPath)));
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes((int) (36 + samples * 2)));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes((int) (samples * 2)));
			// The raw file holds big-endian samples; WAV wants them little-endian.
			for (long i = 0; i < samples; i++) {
				out.writeShort(Short.reverseBytes(in.readShort()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes file 1 (raw samples), file 2 (output) or both (3).
	 */
	public void discard(int files) {
		if ((files & 1) != 0) {
			rawFile.delete();
		}
		if ((files & 2) != 0 && outputPath != null) {
			new File(outputPath).delete();
		}
	}

	public void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	public interface AmplitudeListener {
		void onAmplitude(int amplitude);
	}
}
