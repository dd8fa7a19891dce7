/*
 * Lets the user record a short audio clip by tapping the mic image, play it back by tapping the
 * result line, and upload it to a servlet as a multipart POST. The flags recording, playing,
 * recorded and uploading are shared state that decides what each tap does, and every tap is
 * ignored while uploading is true. Starting and stopping a recording send messages to a handler
 * and start a background runnable. The upload runs in an AsyncTask, whose result either returns to
 * MainActivity or makes the screen usable again. Cancel, back and a successful upload each open
 * MainActivity and finish this activity.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.audio.AudioRecorder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

@Deprecated
public class RecordForFriendActivity extends Activity implements View.OnClickListener {

	private TextView tipView;
	private TextView resultView;
	private TextView timeCounter;
	private TextView cancelView;
	private TextView uploadView;
	private TextView processingTip;
	ImageView micImage;
	/**
	 * Set from the recorder once a recording starts; it is the file that playback reads and that
	 * the upload posts.
	 */
	private String recordPath = null;
	private boolean recording = false;
	private boolean playing = false;
	/**
	 * Set both while a clip is processed after recording and while it uploads; onClick does
	 * nothing while this is true.
	 */
	boolean uploading = false;
	boolean recorded = false;
	int recordSeconds = 0;
	AudioRecorder recorder = null;
	private static String recordForFriendsTag = "Record_for_friends";
	/**
	 * Endpoint that postRecording posts the multipart form to.
	 */
	private static String servletUrl = "http://radio.example/servlet/RingServlet";
	RelativeLayout uploadingArea;
	ProgressBar progressBar;
	private MediaPlayer mediaPlayer;
	private String openId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_for_friend);
		initViews();
		// Runs after initViews; the openId read here is sent later in the upload's openid part.
		readIntentExtra();
	}

	private void readIntentExtra() {
		Intent intent = getIntent();
		openId = intent.getStringExtra("idFromUrl");
	}

	private void initViews() {
		progressBar = (ProgressBar)findViewById(R.id.record_for_friend_progressbar);
		timeCounter = (TextView)findViewById(R.id.record_for_friend_time_counter);
		micImage = (ImageView)findViewById(R.id.record_for_friend_progressbar_mic);
		resultView = (TextView)findViewById(R.id.record_for_friend_show_result);
		uploadingArea =  (RelativeLayout) findViewById(R.id.record_for_friend_uploading_progress_area);
		uploadView = (TextView)findViewById(R.id.record_for_friend_upload);
		cancelView = (TextView)findViewById(R.id.record_for_friend_cancel);
		processingTip = (TextView)findViewById(R.id.show_record_processing_tip);
		tipView = (TextView)findViewById(R.id.record_for_friend_tip);
		cancelView.setOnClickListener(this);
		uploadView.setOnClickListener(this);
		resultView.setOnClickListener(this);
		micImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!uploading) {
			switch (v.getId()) {
			case R.id.record_for_friend_show_result:
				// Playback is refused until a recording counts as recorded, and startRecording
				// clears that flag.
				if (recorded) {
					if (playing) {
						stopPlayback(0);
					} else {
						startPlayback(0);
					}
				}
				break;
			case R.id.record_for_friend_progressbar_mic:
				if (recording) {
					micImage.setImageResource(R.drawable.mic_selector);
					stopRecording();
				} else {
					micImage.setImageResource(R.drawable.mic_pressed);
					startRecording();
				}
				break;
			case R.id.record_for_friend_upload:
				if (recorded) {
					uploading = true;
					// Any playback is stopped before the upload so the file is not being played
					// while it is posted.
					stopPlayback(-1);
					uploadingArea.setVisibility(View.VISIBLE);
					processingTip.setText(R.string.ring_record_uploading);
					UploadTask task = new UploadTask();
					task.execute(new Void[0]);
				} else {
					Toast.makeText(this,getResources().
							getString(R.string.ring_record_for_others_tip_please_stop_recording),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.record_for_friend_cancel:
				startActivity(new Intent(this, MainActivity.class));
				finish();
				break;
			}
		}
	}
	
	private void startRecording() {
		recording = true;
		// Clearing recorded keeps upload and playback disabled until the new clip is ready.
		recorded = false;
		stopPlayback(-1);
		tipView.setText(R.string.ring_record_find__mic_stop_hint);
		if (recorder == null) {
			recorder = new AudioRecorder(this);
		}
		// The recorder object is reused between takes, so when an earlier path exists, stop(3) is
		// called on it before start.
		if (recordPath != null) {
			recorder.stop(3);
		}
		resultView.setVisibility(View.INVISIBLE);
		try {
			recorder.start();
			recordPath = recorder.getFilePath(2);
			progressBar.setProgress(0);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			recording = false;
			micImage.setImageResource(R.drawable.mic_selector);
		}
	}
	
	final void stopRecording() {
		if (recorder != null) {
			tipView.setText(R.string.ring_record_find__mic_play_hint);
			// Setting uploading here blocks all taps while the clip is processed on the runnable's
			// thread.
			uploading = true;
			recording = false;
			handler.sendEmptyMessage(2);
			uploadingArea.setVisibility(View.VISIBLE);
			processingTip.setText(R.string.ring_record_convert_2_mp3);
			new Thread(new RecordForFriendRunnable(this)).start();
			resultView.setVisibility(View.VISIBLE);
			// Builds the result label from a bold prefix, two em spaces and the seconds count, for
			// example "<B>prefix</B>&emsp;&emsp;12S" for a 12 second clip.
			String timeTip = "<B>" + getResources().getString(R.string.ring_record_list_item_text_prefix) + "</B>&emsp;&emsp;" + recordSeconds + "S";
			resultView.setText(Html.fromHtml(timeTip));
		}
	}
	
	private void startPlayback(int position) {
		if (!playing) {
			// A player left from earlier playback is released before a new one is made, because
			// stopPlayback only stops it.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(new RecordForFriendCompletionListener(this));
			// The stop icon is shown before loading, and the catch block below restores the play
			// icon if loading fails.
			Drawable drawable=getResources().getDrawable(R.drawable.sotp);  
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
	            drawable.getMinimumHeight());  
	        resultView.setCompoundDrawables(drawable, null, null, null);
			try {
				FileInputStream in = new FileInputStream(recordPath);
				try {
					mediaPlayer.setDataSource(in.getFD());
				} finally {
					// The stream is closed in finally even when setDataSource throws.
					in.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				drawable = getResources().getDrawable(R.drawable.rff_play);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
				resultView.setCompoundDrawables(drawable, null, null, null);
				// Returning here leaves playing false, so the next tap tries playback again.
				return;
			}
			playing = true;
		}
	}
	
	final void stopPlayback(int position) {
		if (playing) {
			// The player is kept rather than released, so startPlayback or onDestroy must release
			// it later.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			Drawable drawable=getResources().getDrawable(R.drawable.rff_play);  
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
	            drawable.getMinimumHeight());  
	        resultView.setCompoundDrawables(drawable, null, null, null);
			playing = false;
		}
		
	}
	
	final void updateTimeCounter(int time) {
		// Progress counts down from the bar's max, and time is clamped to it: with max 60, time 15
		// gives progress 45, and time 70 is clamped to 60, giving progress 0.
		int maxTime = progressBar.getMax();
		if (time > maxTime) {
			time = maxTime;
		}
		progressBar.setProgress(maxTime- time);
		if (recording) {
			// The seconds text shows only while recording and is blank otherwise.
			timeCounter.setText("" + time + "S");
		} else {
			timeCounter.setText("");
		}
	}
	
	Handler handler = new RecordForFriendHandler(this);
	
	class UploadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return upload((Void[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			showUploadResult((Integer)result);
		}
		
		protected Integer upload(Void...voids) {
			// The result stays 0 (failure) unless the network is present and the server replies
			// "ok" in any letter case; any exception also leaves it 0.
			int result = 0;
			try {
				if (NetworkType.getNetworkType(RecordForFriendActivity.this)
						!= NetworkType.NETWORK_NONE) { 
					String uploadResult = postRecording(recordPath, servletUrl);
					// The recorder is stopped and released once the post returns, whatever the
					// reply was, so the next recording makes a new one.
					if (recorder != null) {
						recorder.stop(3);
						recorder.release();
						recorder = null;
					}
					if (uploadResult.equalsIgnoreCase("ok")) {
						result = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		protected void showUploadResult(Integer result) {
			// On failure, clearing uploading and hiding the progress area lets the user tap and
			// retry.
			if (result.intValue() == 1) {
				Toast.makeText(RecordForFriendActivity.this,
						R.string.ring_record_find_others_made_it, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RecordForFriendActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				uploading = false;
				uploadingArea.setVisibility(View.INVISIBLE);
				Toast.makeText(RecordForFriendActivity.this,
						R.string.ring_record_find_others_failed, Toast.LENGTH_SHORT).show();
			}
		}
		
		// Sends the recording as a multipart form and returns the server's reply text.
		private String postRecording(String userPath, String urlPath)
				throws ClientProtocolException, IOException, JSONException {
			
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost postRequest = new HttpPost(urlPath);
	
			// The form carries four parts: the audio file, friendid from AppConfig.openId,
			// ringtime as the seconds count in text, and openid from the intent extra.
			File file = new File(userPath);
			FileBody audio = new FileBody(file);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("audio", audio);
			reqEntity.addPart("friendid", new StringBody(AppConfig.openId));
			reqEntity.addPart("ringtime", new StringBody(recordSeconds+""));
			reqEntity.addPart("openid", new StringBody(openId));
			postRequest.setEntity(reqEntity);
			org.apache.http.HttpResponse response = httpClient.execute(postRequest);
			// An empty reply body yields an empty string, which upload treats as failure.
			String resultString = "";
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				resultString = EntityUtils.toString(entity);
			}
			if (entity != null) {
				// The body is consumed and the connection manager shut down, so each upload builds
				// a new client.
				entity.consumeContent();
			}
			httpClient.getConnectionManager().shutdown();
			return resultString;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to MainActivity rather than whatever screen came before.
		startActivity(new Intent(RecordForFriendActivity.this, MainActivity.class));
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the player that stopPlayback only stopped, and resets playing.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playing = false;
		super.onDestroy();
	}
}
