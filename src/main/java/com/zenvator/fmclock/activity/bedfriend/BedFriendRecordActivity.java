/*
 * Records a voice clip of up to 30 seconds, lets the user play it back, and then either schedules
 * it as a local reminder or queues it as a voice message for friends. A mic tap runs
 * startRecording, which stops other playback, picks a new file under an app-private directory and
 * starts the AudioRecorder. Another tap runs stopRecording, which finishes the work on a
 * background thread while uiHandler takes timer, level and upload messages. toggleRecordMode swaps
 * the mic panel for the date wheels; the save paths read the times that computeScheduleTimes
 * derives from those wheels.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.db.assistant.AssistantTodo;
import com.zenvator.fmclock.db.assistant.AssistantTodoDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao;
import com.zenvator.fmclock.db.voicepath.VoicePathDao;
import com.zenvator.fmclock.db.voicepath.VoicePathEntity;
import com.zenvator.fmclock.db.voicepath.VoicePathEntity.VoicePathColumns;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.service.SendVoiceMessageService;
import com.zenvator.fmclock.upload.VoiceUploadTask;
import com.zenvator.fmclock.util.audio.AudioRecorder;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.RippleBackground;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.adapter.CalendarWheelAdapter;
import com.zenvator.fmclock.widget.wheelview.adapter.NumericWheelAdapter;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BedFriendRecordActivity extends Activity implements MediaPlayer.OnCompletionListener,View.OnClickListener,VoiceUploadTask.UploadListener, AudioRecorder.AmplitudeListener{
	
	/**
	 * Directory names passed to getDir; local reminders are stored under the first and every other
	 * record type under the second.
	 */
	public static String assistantTodoRecordDir = "assistant_todo_record";
	public static String friendSprsRecordDir = "friend_sprs_record";
	/** Intent extra key holding the record type. */
	public static String optTypeKey = "opt_type";
	/**
	 * Intent extra keys for the string arrays of target users and groups; onCreate reads them only
	 * for the resend type.
	 */
	public static String optTypeUsers = "opt_type_users";
	public static String optTypeGroups = "opt_type_groups";
	
	private String[] selectedUsers;
	private String[] selectedGroups;
	
	private RelativeLayout initArea, recordingArea,recordedArea;
	private ImageView micIcon,	 startStopButton, micStopIcon;
	private TextView backText, recordTimeText, recordToastText, recordTopToastText, optTipText;
	TextView recordingAnimationText;
	private ImageView recordingAnimationIcon;
	private LinearLayout micArea, asstodoDateTimeArea, friendDateTimeArea;
	private WheelView dayWheel,hourWheel,minuteWheel,friendDayWheel;
	private Button nextStepAsstodoButton, skipAsstodoButton, nextStepFriendButton, skipFriendButton;
	private RippleBackground recordRipple, recordingRipple;
	private TextView tipsText;
	private Animation scaleInAnim, scaleOutAnim;
	private TextView playOrStopText;
	
	LoadingDialog loadingDialog;
	
	AudioRecorder audioRecorder;
	private MediaPlayer mediaPlayer;
	private String recordFileName = null;
	private String recordFilePath = null;
	
	/**const value for record type*/
	private final int typeAsstodo = 0;
	/**
	 * Record type constants compared with the Intent's opt_type extra. onCreate tests the resend
	 * value as the literal 4, so the two must stay equal.
	 */
	private final int typeLocal = 1;
	private final int typeFriend = 2;
	private final int typeResend = 4;
	
	/**
	 * Defaults to the reminder type 0 when the Intent carries no opt_type extra.
	 */
	int recordType = 0;
	
	/**The status of the record UI*/
	private boolean isInitState = true, firstFocus = true;
	/**The status of the record*/
	boolean isRecording = false, hasRecording = false;
	private boolean isPlaying = false;
	/**
	 * Seconds left of the 30-second limit. It is reset to 30 by startRecording and
	 * discardRecording, and elapsed time is derived as 30 - remainSeconds + 1.
	 */
	int remainSeconds = 30;
	private boolean isSubmitted = false, isSkipped = false;
	private long scheduledTimeMillis, friendSendTimeMillis;
	
	/**
	 * Every view update from worker threads goes through this handler as a message code: 1 is
	 * posted one second after recording starts, 0 carries an amplitude level in arg1, and 4
	 * carries an upload state in obj.
	 */
	Handler uiHandler = new RecordUiHandler(this);
	boolean isSubmitting = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_record);
		// Keeps the default type when the extra is absent, so a plain launch behaves as the
		// reminder type.
		recordType = getIntent().getIntExtra(optTypeKey, recordType);
		if(recordType==4){
			selectedUsers = getIntent().getStringArrayExtra(optTypeUsers);
			selectedGroups = getIntent().getStringArrayExtra(optTypeGroups);
		}
		scaleInAnim = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		scaleOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_out);
		initViews();
	}
	
	/**
	 * Looks up the views and wires click and wheel listeners. The local type swaps in its own
	 * toast and tip strings. Hour and minute wheels are cyclic 0 to 23 and 0 to 59, so wheel item
	 * indexes equal clock values.
	 */
	private void initViews() {
		recordToastText		= (TextView) findViewById(R.id.record_toast);
		recordTopToastText	= (TextView) findViewById(R.id.record_top_toast);
		if(recordType==typeLocal){
			recordToastText.setText(R.string.local_record_toast);
			recordTopToastText.setText(R.string.local_record_toast_top_des);
		}
		optTipText			= (TextView) findViewById(R.id.bfr_record_opt_tip);
		playOrStopText		= (TextView) findViewById(R.id.bfr_record_show_record_tv_play_or_stop);
		playOrStopText.setOnClickListener(this);
		loadingDialog		= new LoadingDialog(this, getString(R.string.ring_record_convert_2_mp3));
		micIcon				= (ImageView) findViewById(R.id.bfr_record_mic);
		micIcon.setOnClickListener(this);
		dayWheel			= (WheelView)findViewById(R.id.bfr_wheel_calendar);
		dayWheel.setViewAdapter(new CalendarWheelAdapter());
		dayWheel.addChangingListener(wheelChangedListener);
		dayWheel.addScrollingListener(wheelScrollListener);
		friendDayWheel		= (WheelView)findViewById(R.id.bfr_wheel_calendar_frd);
		friendDayWheel.setViewAdapter(new CalendarWheelAdapter());
		friendDayWheel.addChangingListener(wheelChangedListener);
		friendDayWheel.addScrollingListener(wheelScrollListener);
		hourWheel			= (WheelView)findViewById(R.id.bfr_wheel_hour);
		hourWheel.setLabel(getString(R.string.wheel_hour));
		hourWheel.setViewAdapter(new NumericWheelAdapter(0,23));
		hourWheel.setCyclic(true);
		hourWheel.addChangingListener(wheelChangedListener);
		hourWheel.addScrollingListener(wheelScrollListener);
		minuteWheel			= (WheelView)findViewById(R.id.bfr_wheel_minute);
		minuteWheel.setViewAdapter(new NumericWheelAdapter(0,59));
		minuteWheel.setLabel(getString(R.string.wheel_minute));
		minuteWheel.setCyclic(true);
		minuteWheel.addChangingListener(wheelChangedListener);
		minuteWheel.addScrollingListener(wheelScrollListener);
		backText			= (TextView) findViewById(R.id.bfr_record_back);
		backText.setOnClickListener(this);
		micArea				= (LinearLayout) findViewById(R.id.bfr_mic_area);
		asstodoDateTimeArea = (LinearLayout) findViewById(R.id.bfr_datetime_set_asstodo);
		friendDateTimeArea	= (LinearLayout) findViewById(R.id.bfr_datetime_set_frd);
		recordingAnimationText = (TextView) findViewById(R.id.bfr_recording_animation_tv);
		recordingAnimationIcon = (ImageView) findViewById(R.id.bfr_recording_animation_iv);
		skipAsstodoButton	= (Button) findViewById(R.id.bfr_record_skip_asstodo);
		skipFriendButton 	= (Button) findViewById(R.id.bfr_record_skip_frd);
		skipFriendButton.setOnClickListener(this);
		skipAsstodoButton.setOnClickListener(this);
		
		recordingArea		= (RelativeLayout) findViewById(R.id.bfr_record_recording_are);
		recordedArea		= (RelativeLayout) findViewById(R.id.bfr_record_recorded_are);
		startStopButton		= (ImageView) findViewById(R.id.bfr_record_start_stop_3_8);
		startStopButton.setOnClickListener(this);
		recordTimeText		= (TextView) findViewById(R.id.bfr_record_show_record_time_3_8);
		nextStepAsstodoButton		= (Button) findViewById(R.id.bfr_record_next_step_asstodo);
		nextStepAsstodoButton.setOnClickListener(this);
		nextStepFriendButton  = (Button) findViewById(R.id.bfr_record_next_step_frd);
		nextStepFriendButton.setOnClickListener(this);
		
		initArea			= (RelativeLayout) findViewById(R.id.bfr_init_are);
		tipsText			= (TextView) findViewById(R.id.bfr_record_tips);
		if(recordType==typeLocal)
			tipsText.setText(R.string.local_listen_toast);
		recordRipple		= (RippleBackground) findViewById(R.id.bfr_init_ripple_bg_layout_record);
		// Ripple animations are started only on API 11 and above.
		if(Build.VERSION.SDK_INT>=11)
			recordRipple.startRippleAnimation();
		recordingRipple		= (RippleBackground) findViewById(R.id.bfr_init_ripple_bg_layout_recording);
		if(Build.VERSION.SDK_INT>=11)
			recordingRipple.startRippleAnimation();
		micStopIcon			= (ImageView) findViewById(R.id.bfr_record_mic_stop);
		micStopIcon.setOnClickListener(this);
	}
	
	/**
	 * Field initializers run before onCreate, so these listeners already exist when initViews
	 * registers them on the wheels.
	 */
	private OnWheelChangedListener wheelChangedListener		= new WheelChangeHandler(this);
	private OnWheelScrollListener wheelScrollListener		= new WheelScrollHandler(this);
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only clears the first-focus flag; no other work depends on focus here.
		if(firstFocus){
			firstFocus	= false;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bfr_record_back:
			onBackPressed();
			break;
		case R.id.bfr_record_mic:
		// The mic and the stop icon share one toggle: isRecording decides between stopping and
		// starting.
		case R.id.bfr_record_mic_stop:	//start or stop recording
			if(isRecording){
				stopRecording();
			}else{
				startRecording();
				optTipText.setText(R.string.record_tip2);
			}
			break;
		case R.id.bfr_record_start_stop_3_8:
		case R.id.bfr_record_show_record_tv_play_or_stop:
			// Playback starts only if a finished recording exists and nothing is playing; every
			// other case goes to stopPlayback, which does nothing unless isPlaying is set.
			if (hasRecording && !isPlaying) {
				startPlayback();
			} else {
				stopPlayback();
			}
			break;
		case R.id.bfr_record_skip_asstodo:
		// Skipping sets isSkipped so onBackPressed no longer asks for confirmation, discards the
		// clip, returns to the mic panel and resets the time label to 30''.
		case R.id.bfr_record_skip_frd:{
			isSkipped	= true;
			discardRecording();
			toggleRecordMode();
			updateRecordTimeText();}
			break;
		case R.id.bfr_record_next_step_asstodo:
			saveToAssistantTodo();
			break;
		case R.id.bfr_record_next_step_frd:
			submitFriendVoiceMessage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rejects a time that is not in the future or that another reminder already uses. Otherwise it
	 * inserts the reminder with the recorded file path, schedules its alarm, starts AlarmService
	 * and opens the reminder history. scheduledTimeMillis comes only from computeScheduleTimes, so
	 * the wheels must have been read first.
	 */
	private void saveToAssistantTodo(){
		AssistantTodoDao assistantTodoDao	= new AssistantTodoDao();
		if(scheduledTimeMillis<=System.currentTimeMillis()){
			Toast.makeText(this, R.string.set_time_after_1_min, Toast.LENGTH_SHORT).show();
		}else if(assistantTodoDao.existsByTime(this, scheduledTimeMillis)){
			Toast.makeText(this, R.string.cannot_set_same_time_for_asstodo, Toast.LENGTH_SHORT).show();
		}else{
			AssistantTodo assistantTodo		= new AssistantTodo();
			assistantTodo.active			= 1;
			assistantTodo.expandableColumn	= "{}";
			assistantTodo.path				= recordFilePath;
			assistantTodo.alarmTime			= scheduledTimeMillis;
			long id = assistantTodoDao.insert(this, assistantTodo);
			// The row id returned by insert is narrowed to int, because the reminder id must be
			// set before toAlarmItem builds the alarm.
			assistantTodo.todoId = new BigDecimal(id).intValue();
			AlarmDao.scheduleAlarm(this, assistantTodo.toAlarmItem());
			startService(new Intent(this, AlarmService.class));
			isSubmitted	= true;
			startActivity(new Intent(this, BedFriendAssistantTodoHistoryActivity.class));
			finish();
			overridePendingTransition(R.anim.left_in,R.anim.right_out);
			MobclickAgent.onEvent(this, ActionNames.saveReminder);
		}
	}
	
	/**
	 * Sends the clip to friends unless a submission is already in progress. With no network it
	 * only shows a toast. The resend type uploads directly on a worker thread and waits for
	 * onResult. Every other type stores the message and a path reference locally, then hands
	 * sending to SendVoiceMessageService and closes.
	 */
	private void submitFriendVoiceMessage(){
		if(!isSubmitting){
			if(NetworkType.getNetworkType(this)==NetworkType.NETWORK_NONE){
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
			}else if(recordType==typeResend){
				// A new waiting dialog replaces the convert dialog in the shared field, so
				// stopRecording would later show this one.
				loadingDialog = new LoadingDialog(this, getString(R.string.loading_wait_please));
				loadingDialog.show();
				S_VoiceMessage v_msg		= getIntent().getParcelableExtra(S_VoiceMessage.tableName);
				// Duration is elapsed seconds capped at 30. For example, remainSeconds 12 gives 30
				// - 12 + 1 = 19, while remainSeconds 0 would give 31 and is capped to 30.
				v_msg.durationTime 			= (30-remainSeconds+1)>30?30:(30-remainSeconds+1);
				v_msg.path					= recordFilePath;
				v_msg.receiveDate			= friendSendTimeMillis;
				v_msg.uploadTime			= System.currentTimeMillis();
				v_msg.state					= 3;
				isSubmitted = true;
				// The upload runs on its own thread with this activity as its listener; its result
				// comes back through onResult.
				VoiceUploadTask vut = new VoiceUploadTask(selectedUsers, selectedGroups, recordFilePath, v_msg.durationTime, v_msg.receiveDate, v_msg.sender+"", this);
				vut.setListener(this);     
				new Thread(vut).start();
			}else{
				VoicePathDao voicePathDao = new VoicePathDao();
				S_VoiceMessage v_msg		= getIntent().getParcelableExtra(S_VoiceMessage.tableName);
				v_msg.durationTime 			= (30-remainSeconds+1)>30?30:(30-remainSeconds+1);
				v_msg.path					= recordFilePath;
				v_msg.receiveDate			= friendSendTimeMillis;
				v_msg.uploadTime			= System.currentTimeMillis();
				v_msg.state					= 3;
				// The stored type is the record type minus one, so the friend type 2 is saved as
				// 1.
				v_msg.type					= recordType-1;
				new VoiceMessageDao().insert(this,v_msg);
				VoicePathEntity entity		= new VoicePathEntity();
				entity.id					= -1;
				entity.path					= v_msg.path;
				entity.count				= 1;
				// Paths are reference-counted: a new path is inserted with count 1, while an
				// existing row has its count raised by one, matched on its id.
				VoicePathEntity	voicePathEntity	= voicePathDao.queryByPath(this, entity.path);
				if(voicePathEntity==null){
					voicePathDao.insert(this, entity);
					DebugLog.log(null, "入中间库: "+entity.toString(), getClass());
				}else{
					ContentValues contentValues	= new ContentValues();
					contentValues.put(VoicePathColumns.countColumn, voicePathEntity.count+1);
					voicePathDao.update(this, VoicePathColumns.idColumn+"=?", new String[]{voicePathEntity.id+""}, contentValues);
					DebugLog.log(null, "更新中间库: "+entity.toString(), getClass());
				}
				
				// The sender and the raw record type are passed to the service, which sends the
				// stored message.
				Intent intent = new Intent(this, SendVoiceMessageService.class);
				intent.putExtra("sender",v_msg.sender);
				intent.putExtra("type",recordType);
				startService(intent);
				isSubmitted = true;
				Toast.makeText(this, getString(R.string.start_upload_your_voice_message), Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK, null);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		}
	}
	
	/**
	 * Names the file after the current epoch millis plus .mp3 and stores the absolute path in
	 * recordFilePath. Playback and both save paths read it from that field, so each new recording
	 * replaces the previous path.
	 */
	private String createRecordFilePath(){
		recordFileName		= System.currentTimeMillis() + ".mp3";
		String filePath		= null;
		if(recordType==typeLocal){
			File asstodoRecordDir	= getDir(assistantTodoRecordDir, MODE_PRIVATE);
			File f = new File(asstodoRecordDir, recordFileName);
			filePath	= f.getAbsolutePath();
		}else{
			File friendSprsRecordsDir	= getDir(friendSprsRecordDir, MODE_PRIVATE);
			File f = new File(friendSprsRecordsDir, recordFileName);
			filePath	= f.getAbsolutePath();
		}
		recordFilePath	= filePath;
		return recordFilePath;
	}

	/**
	 * Stops other audio first, then switches to the recording panel. It sets isRecording, clears
	 * hasRecording so playback is blocked until the stop task finishes, and restarts the countdown
	 * at 30 before posting the first one-second tick.
	 */
	private void startRecording(){
		stopBackgroundPlayers();
		isSkipped	= false;
		initArea.setVisibility(View.GONE);
		recordingArea.setVisibility(View.VISIBLE);
		isRecording	= true;
		hasRecording = false;
		
		// One recorder is reused across takes; later takes only point it at a new output file.
		if(audioRecorder==null){
			audioRecorder = new AudioRecorder(this, null, createRecordFilePath(), this);
		}else{
			audioRecorder.setOutputFile(createRecordFilePath());
		}
		remainSeconds = 30;
		audioRecorder.start();
		uiHandler.sendEmptyMessageDelayed(1, 1000);
	}
	
	/**
	 * Cancels the pending one-second tick so the countdown halts, shows the dialog and stops the
	 * recorder on a worker thread, keeping the main thread free.
	 */
	final void stopRecording(){
		uiHandler.removeMessages(1);
		loadingDialog.show();
		new Thread(new RecordingStopTask(this)).start();
	}
	
	/**
	 * Builds a fresh MediaPlayer for each playback and releases any earlier one, including one
	 * only stopped by onStop.
	 */
	private void startPlayback(){
		if (!isPlaying && hasRecording) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			try {
				FileInputStream fis = new FileInputStream(recordFilePath);
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					// The stream can be closed once setDataSource has taken the descriptor.
					fis.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
				return;
			}
			recordTimeText.setVisibility(View.GONE);
			startStopButton.setImageResource(R.drawable.record_stop_6_8);
			isPlaying = true;
			playOrStopText.setText(R.string.stop_audition_todo_item);
		}
	}
	/**
	 * The player is released only if it is still playing; after a natural completion it is kept
	 * and later released by startPlayback or onDestroy.
	 */
	private void stopPlayback() {
		if (isPlaying) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			recordTimeText.setVisibility(View.VISIBLE);
			startStopButton.setImageResource(R.drawable.record_play_6_8);
			isPlaying = false;
			playOrStopText.setText(R.string.play_list_level2_children_item_popup_play);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		recordTimeText.setVisibility(View.VISIBLE);
		startStopButton.setImageResource(R.drawable.record_play_6_8);
		isPlaying = false;
		playOrStopText.setText(R.string.play_list_level2_children_item_popup_play);
	}
	
	/**
	 * Only acts after a recording has been made (not in the initial mic state). It passes the
	 * recorder 2, the same call onDestroy makes when nothing was submitted, and resets the
	 * countdown.
	 */
	final void discardRecording(){
		if(!isInitState){
			if(audioRecorder!=null) audioRecorder.stop(2);
			remainSeconds = 30;
		}
	}	
	
	/**
	 * Flips between the initial mic panel and the recorded panel with its date and time wheels,
	 * choosing the reminder wheels for the local type and the friend day wheel otherwise.
	 * isInitState tracks which panel is showing, and other methods branch on it.
	 */
	final void toggleRecordMode(){
		if(isInitState){
			if(recordType==typeLocal){
				asstodoDateTimeArea.setVisibility(View.VISIBLE);
				micArea.startAnimation(scaleOutAnim);
				asstodoDateTimeArea.startAnimation(scaleInAnim);
				dayWheel.scroll(0,100);
				Calendar cal	= Calendar.getInstance();
				// Presets the hour and minute wheels to the current time, so the default choice is
				// today at the current minute.
				hourWheel		.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY), false);
				minuteWheel		.setCurrentItem(cal.get(Calendar.MINUTE), false);
			}else{
				friendDateTimeArea.setVisibility(View.VISIBLE);
				micArea.startAnimation(scaleOutAnim);
				friendDateTimeArea.startAnimation(scaleInAnim);
				friendDayWheel.scroll(0,100);
			}
			micArea.setVisibility(View.GONE);
			isInitState	= false;
			recordingArea.setVisibility(View.GONE);
			recordedArea.setVisibility(View.VISIBLE);
			tipsText.setVisibility(View.VISIBLE);
		}else{
			// Going back to the mic panel stops any playback first, so audio does not continue
			// after the player controls are hidden.
			optTipText.setText(R.string.record_tip1);
			if(isPlaying) stopPlayback();
			micArea.setVisibility(View.VISIBLE);
			if(recordType==typeLocal){
				micArea.startAnimation(scaleInAnim);
				asstodoDateTimeArea.startAnimation(scaleOutAnim);
				asstodoDateTimeArea.setVisibility(View.GONE);
			}else{
				micArea.startAnimation(scaleInAnim);
				friendDateTimeArea.startAnimation(scaleOutAnim);
				friendDateTimeArea.setVisibility(View.GONE);
			}
			isInitState	= true;
			recordingArea.setVisibility(View.GONE);
			recordedArea.setVisibility(View.GONE);
			initArea.setVisibility(View.VISIBLE);
			tipsText.setVisibility(View.GONE);
		}
	}

	/**
	 * In the initial state the label shows the full 30'' and the lowest level icon. Otherwise it
	 * shows elapsed seconds, e.g. remainSeconds 25 shows 6''.
	 */
	final void updateRecordTimeText(){
		if(isInitState){
			recordingAnimationText.setText("30''");
			recordingAnimationIcon.setImageResource(R.drawable.level11_3_8);
		}else{
			recordTimeText.setText(""+(30 - remainSeconds+1) + "''");
			startStopButton.setImageResource(R.drawable.record_play_6_8);
		}
	}
	
	/**
	 * Turns the wheel choices into two timestamps. The reminder time is today plus the day offset
	 * at the chosen hour and minute, with seconds and millis cleared. The friend send time starts
	 * from that same calendar, adds the friend day offset and moves to midnight. For example, day
	 * 1 and friend day 2 give midnight three days from today.
	 */
	protected void computeScheduleTimes(){
		 int daySelected	= dayWheel.getCurrentItem();
		 int hourSelected	= hourWheel.getCurrentItem();
		 int minuteSelected	= minuteWheel.getCurrentItem();
		 Calendar calendar	= Calendar.getInstance();
		 calendar.add(Calendar.DATE, daySelected);
		 calendar.set(Calendar.HOUR_OF_DAY, hourSelected);
		 calendar.set(Calendar.MINUTE, minuteSelected);
		 calendar.set(Calendar.SECOND, 0);
		 calendar.set(Calendar.MILLISECOND, 0);
		 scheduledTimeMillis	= calendar.getTimeInMillis();
		 // Milliseconds were already cleared above, so only hour, minute and second need resetting
		 // for midnight.
		 calendar.add(Calendar.DATE, friendDayWheel.getCurrentItem());
		 calendar.set(Calendar.HOUR_OF_DAY, 0);
		 calendar.set(Calendar.MINUTE, 0);
		 calendar.set(Calendar.SECOND, 0);
		 friendSendTimeMillis	= calendar.getTimeInMillis();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The recorder is always passed 1 and released. The extra stop(2) call, also used by
        // discardRecording, runs only when nothing was submitted.
        if (audioRecorder != null) {
            audioRecorder.stop(1);
            if(!isSubmitted)
            	audioRecorder.stop(2);
            audioRecorder.release();
        }
    }
    
	@Override
	protected void onStop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			isPlaying = false;
		}
		super.onStop();
	}

    @Override
	public void onBackPressed() {
		// Asks for confirmation while recording or holding an unsaved clip, unless the user
		// skipped. The local type returns to the reminder history on a plain exit.
		if((isRecording||hasRecording) && !isSkipped){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.system_alert_title);
			if(recordType==typeLocal){
				builder.setMessage(R.string.recording_comfire_question1);
			}else{
				builder.setMessage(R.string.recording_comfire_question);
			}
			builder.setPositiveButton(R.string.btn_confirm,	new BedFriendRecordExitListener(this));
			builder.setNegativeButton(R.string.btn_cancel,	new BedFriendRecordCancelListener(this));
			builder.show();
		}else{
			if(recordType==typeLocal){
				startActivity(new Intent(this,BedFriendAssistantTodoHistoryActivity.class));
			}
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}

    @Override
	public void onResult(int state) {
		Message msg	= uiHandler.obtainMessage();
		msg.what	= 4;
		msg.obj		= state;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Stops any background playback before recording starts.
	 */
	private void stopBackgroundPlayers() {
		// Sends an explicit stop to PlayerService2 when it owns playback for PLAYER or ON_THE_WAY,
		// then always sends a PLAYER_STOP action. The package is set because Android rejects
		// implicit service intents from API 21.
		if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)
			|| PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
			Intent intent = new Intent(PlayerService2.ACTION_STOP);
			intent.setPackage("com.zenvator.fmclock");
			startService(intent);
		}
		Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
		intent.setPackage("com.zenvator.fmclock");
		startService(intent);
	}
	
	/**
	 * Shows the recording level icon for the given amplitude level.
	 */
	final void setLevelIcon(int level){
		// Levels 0 to 10 map to icons from level11 down to level01; any other value leaves the
		// current icon unchanged.
		switch (level) {
		case 0:
			recordingAnimationIcon.setImageResource(R.drawable.level11_3_8);
			break;
		case 1:
			recordingAnimationIcon.setImageResource(R.drawable.level10_3_8);
			break;
		case 2:
			recordingAnimationIcon.setImageResource(R.drawable.level09_3_8);
			break;
		case 3:
			recordingAnimationIcon.setImageResource(R.drawable.level08_3_8);
			break;
		case 4:
			recordingAnimationIcon.setImageResource(R.drawable.level07_3_8);
			break;
		case 5:
			recordingAnimationIcon.setImageResource(R.drawable.level06_3_8);
			break;
		case 6:
			recordingAnimationIcon.setImageResource(R.drawable.level05_3_8);
			break;
		case 7:
			recordingAnimationIcon.setImageResource(R.drawable.level04_3_8);
			break;
		case 8:
			recordingAnimationIcon.setImageResource(R.drawable.level03_3_8);
			break;
		case 9:
			recordingAnimationIcon.setImageResource(R.drawable.level02_3_8);
			break;
		case 10:
			recordingAnimationIcon.setImageResource(R.drawable.level01_3_8);
			break;
		default:
		}
	}
	
	@Override
	public void onAmplitude(int volume) {
		// map the raw amplitude to a level icon index
		if(volume<300)
			volume = 0;
		else{
			// For example, 450 becomes 4 and then level 3, and 750 becomes 7 and stays 7. 2500
			// becomes 2 and is raised to 4, and 6000 becomes 6.
			if(volume<1000){
				volume /= 100;
				if(volume<2) volume = 1;
				else if(volume>=2&&volume<5) volume = 3;
				else if(volume>=5&&volume<10) volume = 7;
			}else{
				if(volume>=1000&&volume<10000){
					volume /= 1000;
					if(volume<4) volume = 4;
					else if(volume>9) volume = 9;
				}else if(volume>10000&&volume<32768){
					volume = 8+volume/10000;
				}
			}
		}
		// The level is posted as message 0 with the value in arg1 instead of setting the icon
		// here.
		Message msg	= uiHandler.obtainMessage();
		msg.what	= 0;
		msg.arg1	= volume;
		uiHandler.sendMessage(msg);
	}
}
