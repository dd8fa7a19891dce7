/*
 * Copies microphone samples from the recorder into a file as raw 16-bit values for as long as the
 * recorder's running flag stays true. Along the way it passes the magnitude of some samples to the
 * recorder's amplitude listener.
 */
package com.zenvator.fmclock.util.audio;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PcmRecordingTask implements Runnable {
  final AudioRecorder recorder;
  private final File outputFile;

  PcmRecordingTask(AudioRecorder recorder, File outputFile) {
        this.recorder = recorder;
        this.outputFile = outputFile;
  }

  @Override
  public void run() {
      DataOutputStream dos = null;
      try {
          dos =  new DataOutputStream(
                  new BufferedOutputStream(new FileOutputStream(outputFile)));
          int read = 0;
          while(recorder.running) {
              read = recorder.audioRecord.read(recorder.buffer, 0, recorder.buffer.length);
              // A negative read result skips this loop, so nothing is written for that pass.
              for(int i =0; i < read;i++) {
                  // DataOutputStream writes each sample as two bytes, high byte first.
                  dos.writeShort(recorder.buffer[i]);
                  // Reports about ten samples per read: with read = 1000 the step is 100, giving i
                  // = 0, 100, …, 900; with read below 10 Math.max makes the step 1, so every
                  // sample is reported.
                  if (i % Math.max(1, read / 10) == 0){
                      short buffer = recorder.buffer[i];
                      recorder.amplitudeListener.onAmplitude(Math.abs(buffer));
                  }
              }
          }
      } catch (IOException e) {
          e.printStackTrace();
      }finally{
          // Flush and close are nested so that close still runs even if flush throws.
          if(dos != null){
              try {
                  dos.flush();
              } catch (IOException e) {
                  e.printStackTrace();
              }finally{
                  try {
                      dos.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
          }
      }
  }
}
