/*
 * Records a short voice message, lets the user pair it with one of eight background tracks,
 * previews the result and posts it to a server for a friend. Taps flow through onClick into
 * startRecording, stopRecording, startPlayback and stopPlayback, which keep the isRecording,
 * isPlaying and hasRecording flags consistent and decide which action is allowed next. While
 * recording, AudioRecorder reports amplitudes to onAmplitude, which turns them into a level sent
 * through the handler to showLevelIcon. The chosen track number is kept inside the recording's
 * file name, and saving runs UploadTask, which locks all input until the server replies.
 */
package com.zenvator.fmclock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.audio.AudioRecorder;
import com.zenvator.fmclock.util.audio.BgmPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class RecordForFriendActivity3_8 extends Activity implements OnClickListener, AudioRecorder.AmplitudeListener,
        BgmPlayer.PlayStopListener {

    /**
     * Endpoint for the multipart upload built in UploadTask.postRecording.
     */
    private static String uploadUrl = "http://radio.example/servlet/RingServlet";

    private String openId;
    /**
     * True only while UploadTask is running; onBackPressed uses it to decide whether back shows
     * the exit dialog while input is locked.
     */
    private boolean uploadInProgress = false;
    /**
     * Set when an upload starts; while true, onClick ignores every tap. It is cleared only when
     * the upload fails, so after a successful upload the screen stays locked during the slide-out.
     */
    private boolean inputLocked = false;

    private RelativeLayout mainLayout;

    /**
     * 选择BGM的按键
     */
    private ImageView forestButton;
    private ImageView urbanButton;
    private ImageView jazzButton;
    private ImageView indiePopButton;
    private ImageView farmButton;
    private ImageView bgm06Button;
    private ImageView bgm07Button;
    private ImageView bgm08Button;

    /**
     * BGM选中效果
     */
    private ImageView[] bgmSelectorIcons = new ImageView[8];
    /**
     * Lists the same eight views that initViews stores in bgmSelectorIcons. selectBgm reads its
     * length as the loop bound, so both arrays must stay the same size.
     */
    private int[] bgmSelectedIconIds = new int[] { R.id.rff_bgm_forest_selected, R.id.rff_bgm_urban_selected,
            R.id.rff_bgm_jazz_selected, R.id.rff_bgm_indie_pop_selected, R.id.rff_bgm_farm_selected,
            R.id.rff_bgm_06_selected, R.id.rff_bgm_07_selected, R.id.rff_bgm_08_selected };

    /**
     * 说话效果图标
     */
    private ImageView levelImageView = null;

    /**
     * 开始录音键，也有改变状态的功能
     */
    ImageView micButton;

    /**
     * 录音显示区域
     */
    private RelativeLayout recordingLayout;

    RelativeLayout recordedLayout;

    /**
     * Sent as the "ringtime" form field of the upload. Nothing in this class assigns it, so it
     * holds whatever other code in the package writes to it, or 0.
     */
    int ringTime;

    /**
     * MediaPlay 用于播放录到的铃声
     */
    MediaPlayer previewPlayer;

    /**
     * 播放BGM的player
     */
    private BgmPlayer bgmPlayer;

    /**
     * 播放时显示停止
     */
    ImageView startStopButton;

    private TextView initShowText;

    /**
     * 返回键
     */
    private TextView backButton;

    private TextView micTipText;

    /**
     * 已录音显示区域中的 录音时间区域。
     */
    TextView recordTimeText;

    /**
     * 录音时的动画文字
     */
    public TextView recordingAnimationText;

    private Animation slideInAnimation;

    RelativeLayout uploadingProgressArea;

    /**
     * 保存（上传）按钮
     */
    TextView saveButton;

    /**
     * Index 0 to 7 of the chosen background track. It also appears in the recording's file name as
     * "bgm<N>" and is sent as a form field on upload.
     */
    private int selectedBgm = 0;

    AudioRecorder recorder;

    public boolean isRecording = false;

    public boolean isPlaying = false;

    public boolean hasRecording = false;

    /**
     * Reset to 29 each time recording starts.
     */
    int maxRecordSeconds = 30;

    Animation pendingAnimation;

    FrameLayout bgmSelectorCover;

    /**
     * Identifies the current preview run: startPlayback stamps it with the current time and
     * onStopped reacts only to a callback carrying the same value. Setting it to 128 makes it
     * match no time-based id, so callbacks from a stopped or replaced player are ignored.
     */
    private long pendingTaskId;

    private CallStateListener callStateListener;

    /**
     * Stops preview and recording when a call rings or is answered, so the microphone and speaker
     * are released. Nothing resumes when the phone goes back to idle.
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any exception from stopping is printed and swallowed, so a failure cannot escape
            // into the telephony callback.
            try {
                switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (RecordForFriendActivity3_8.this.isPlaying) {
                        stopPlayback();
                    }
                    if (RecordForFriendActivity3_8.this.isRecording) {
                        stopRecording();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (RecordForFriendActivity3_8.this.isPlaying) {
                        stopPlayback();
                    }
                    if (RecordForFriendActivity3_8.this.isRecording) {
                        stopRecording();
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onAmplitude sends message 0 with the level in arg1, startRecording sends 1, startPlayback
     * sends 4 after BgmPlayer.shortTimeout, and onStopped sends 5. RecordActivityHandler holds the
     * handling.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new RecordActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recrod_for_friend_activity3_8);
        // initViews runs before the recorder exists. That works only because its selectBgm(0)
        // reaches changeBgm while hasRecording is still false, so the recorder is not touched.
        initViews();
        Intent intent = this.getIntent();
        this.openId = intent.getStringExtra("idFromUrl");
        // The file is named "<millis>.bgm<N>.mp3", for example "123.bgm0.mp3". changeBgm depends
        // on this layout to find and swap the track number.
        String fileName = String.valueOf(System.currentTimeMillis());
        File mp3File = new File(this.getDir("audio_recorder_2_mp3", Context.MODE_PRIVATE), fileName + ".bgm" + selectedBgm
                + ".mp3");
        recorder = new AudioRecorder(this, null, mp3File.getAbsolutePath(), this);
        // 注册一个CallStateListener
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        // The listener is removed again in onDestroy with LISTEN_NONE.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // 停止bgm和电台的播放器
        stopOtherPlayers();

    }

    /**
     * Looks up every view, wires all clickable ones to this activity's onClick, and then resets
     * the screen to its initial look.
     */
    private void initViews() {
        this.micTipText = (TextView) this.findViewById(R.id.rff_record_mic_3_8_tv);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_layout_rff_3_8);
        // The order here must match the indices that onClick passes to selectBgm, from forest as 0
        // to bgm08 as 7.
        bgmSelectorIcons[0] = (ImageView) this.findViewById(R.id.rff_bgm_forest_selected);
        bgmSelectorIcons[1] = (ImageView) this.findViewById(R.id.rff_bgm_urban_selected);
        bgmSelectorIcons[2] = (ImageView) this.findViewById(R.id.rff_bgm_jazz_selected);
        bgmSelectorIcons[3] = (ImageView) this.findViewById(R.id.rff_bgm_indie_pop_selected);
        bgmSelectorIcons[4] = (ImageView) this.findViewById(R.id.rff_bgm_farm_selected);
        bgmSelectorIcons[5] = (ImageView) this.findViewById(R.id.rff_bgm_06_selected);
        bgmSelectorIcons[6] = (ImageView) this.findViewById(R.id.rff_bgm_07_selected);
        bgmSelectorIcons[7] = (ImageView) this.findViewById(R.id.rff_bgm_08_selected);

        forestButton = (ImageView) this.findViewById(R.id.rff_bgm_forest);
        urbanButton = (ImageView) this.findViewById(R.id.rff_bgm_urban);
        jazzButton = (ImageView) this.findViewById(R.id.rff_bgm_jazz);
        indiePopButton = (ImageView) this.findViewById(R.id.rff_bgm_indie_pop);
        farmButton = (ImageView) this.findViewById(R.id.rff_bgm_farm);
        bgm06Button = (ImageView) this.findViewById(R.id.rff_bgm_06);
        bgm07Button = (ImageView) this.findViewById(R.id.rff_bgm_07);
        bgm08Button = (ImageView) this.findViewById(R.id.rff_bgm_08);

        micButton = (ImageView) this.findViewById(R.id.rff_record_mic_3_8);
        recordingLayout = (RelativeLayout) this.findViewById(R.id.rff_main_show_3_8_recording);
        recordedLayout = (RelativeLayout) this.findViewById(R.id.rff_main_show_3_8_recorded);
        this.recordingAnimationText = (TextView) this.findViewById(R.id.rff_recording_animation_tv);
        levelImageView = (ImageView) this.findViewById(R.id.rff_recording_animation_iv);

        recordTimeText = (TextView) this.findViewById(R.id.rff_record_show_record_time_3_8);
        startStopButton = (ImageView) this.findViewById(R.id.rff_record_start_stop_3_8);

        bgmSelectorCover = (FrameLayout) this.findViewById(R.id.rff_bgm_selector_cover);
        saveButton = (TextView) findViewById(R.id.rff_save_recorded_ring_3_8);
        this.uploadingProgressArea = (RelativeLayout) findViewById(R.id.record_for_friend_uploading_progress_area_38);
        this.backButton = (TextView) findViewById(R.id.rff_back_on_recording_3_8);
        initShowText = (TextView) findViewById(R.id.rff_init_show_text_3_8);
        forestButton.setOnClickListener(this);
        urbanButton.setOnClickListener(this);
        jazzButton.setOnClickListener(this);
        indiePopButton.setOnClickListener(this);
        farmButton.setOnClickListener(this);
        bgm06Button.setOnClickListener(this);
        bgm07Button.setOnClickListener(this);
        bgm08Button.setOnClickListener(this);
        micButton.setOnClickListener(this);
        startStopButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        showInitialState();
    }

    private void showInitialState() {
        this.recordingAnimationText.setVisibility(View.GONE);
        this.levelImageView.setVisibility(View.GONE);
        this.micButton.setImageResource(R.drawable.rec_02_3_8);
        this.bgmSelectorCover.setVisibility(View.VISIBLE);
        selectBgm(0);
    }

    /**
     * Marks the icon at bgmNumber as selected and clears the other seven. It calls changeBgm for
     * the selected index, so when a recording exists, choosing a track renames the file and
     * restarts the preview.
     */
    public void selectBgm(int bgmNumber) {
        selectedBgm = bgmNumber;
        for (int i = 0; i < bgmSelectedIconIds.length; i++) {
            if (i == bgmNumber) {
                bgmSelectorIcons[i].setImageResource(R.drawable.selcet_3_8);
                changeBgm(i);
            } else {
                bgmSelectorIcons[i].setImageResource(R.color.transparent);
            }
        }
    }

    /**
     * 当已经录制好音频时，重命名录音文件以切换BGM，并重新播放
     */
    public void changeBgm(int bgmNumber) {
        // Stops a running preview first, so the file being renamed is not the one in use.
        if (this.isPlaying && hasRecording) {
            stopPlayback();
        }
        if (hasRecording) {
            File recordedFile = new File(recorder.getFilePath(2));
            // Reads the number between the first "bgm" and the last ".". For "123.bgm2.mp3" it
            // gives 2; choosing track 5 then renames the file to "123.bgm5.mp3".
            int originBgm = Integer.parseInt(recordedFile.getAbsolutePath().substring(
                    recordedFile.getAbsolutePath().indexOf("bgm") + 3, recordedFile.getAbsolutePath().lastIndexOf(".")));
            String newPath = recordedFile.getAbsolutePath().replaceAll("bgm" + originBgm, "bgm" + bgmNumber);
            recordedFile.renameTo(new File(newPath));
            // The recorder is pointed at the new name, so later getFilePath calls, the preview and
            // the upload all use the renamed file.
            recorder.setOutputFile(newPath);
            startPlayback();
        }
    }

    /**
     * Shows one of the two panels by view id and hides the other. Any other id changes nothing.
     */
    public void showPanel(int id) {
        if (recordingLayout.getId() == id) {
            recordingLayout.setVisibility(View.VISIBLE);
            this.micTipText.setText(R.string.record_tip1);
            recordedLayout.setVisibility(View.GONE);
        } else if (recordedLayout.getId() == id) {
            recordingLayout.setVisibility(View.GONE);
            recordedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores every tap while an upload is pending or after it has succeeded.
        if (inputLocked) {
            return;
        }
        switch (v.getId()) {
        case R.id.rff_bgm_forest:
            selectBgm(0);
            break;
        case R.id.rff_bgm_urban:
            selectBgm(1);
            break;
        case R.id.rff_bgm_jazz:
            selectBgm(2);
            break;
        case R.id.rff_bgm_indie_pop:
            selectBgm(3);
            break;
        case R.id.rff_bgm_farm:
            selectBgm(4);
            break;
        case R.id.rff_bgm_06:
            selectBgm(5);
            break;
        case R.id.rff_bgm_07:
            selectBgm(6);
            break;
        case R.id.rff_bgm_08:
            selectBgm(7);
            break;
        case R.id.rff_record_mic_3_8:
            // The mic button toggles: it stops an active recording, or else hides the intro text
            // and starts a new one.
            if (isRecording) {
                stopRecording();
            } else {
                initShowText.setVisibility(View.GONE);
                showPanel(recordingLayout.getId());
                startRecording();
            }
            break;
        case R.id.rff_record_start_stop_3_8:
            if (isPlaying) {
                stopPlayback();
            } else {
                startPlayback();
            }
            break;
        case R.id.rff_save_recorded_ring_3_8:
            // Saving is refused while recording or before any recording exists. A running preview
            // is stopped first so the file is idle when it is uploaded.
            if (isRecording) {
                Toast.makeText(this, R.string.ring_record_for_others_tip_please_stop_recording, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (!hasRecording) {
                Toast.makeText(this, R.string.ring_record_for_others_tip_please_stop_recording, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (isPlaying) {
                stopPlayback();
            }
            new UploadTask().execute();// 执行上传任务
            break;
        case R.id.rff_back_on_recording_3_8:
            this.onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * 停止播放，开始录音
     */
    public void startRecording() {
        // A second start while already recording does nothing.
        if (isRecording) {
            return;
        }

        if (isPlaying) {
            stopPlayback();
            isPlaying = false;
        }

        // Starting over throws away the previous recording and clears hasRecording.
        if (hasRecording) {
            recorder.discard(3);
            hasRecording = false;
        }
        // 重置选择BGM为第一个
        selectedBgm = 0;
        selectBgm(selectedBgm);

        isRecording = true;
        hasRecording = false;
        saveButton.setVisibility(View.INVISIBLE);
        micButton.setImageResource(R.drawable.rec_01_3_8);
        showPanel(recordingLayout.getId());

        recordingAnimationText.setVisibility(View.VISIBLE);
        levelImageView.setVisibility(View.VISIBLE);

        if (slideInAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        }
        // The cover over the track selector slides in only if it had been hidden.
        if (bgmSelectorCover.getVisibility() == View.GONE) {
            bgmSelectorCover.startAnimation(slideInAnimation);
            bgmSelectorCover.setVisibility(View.VISIBLE);
        }

        maxRecordSeconds = 29;
        recorder.start();
        handler.sendEmptyMessage(1);
        this.micTipText.setText(R.string.record_tip2);
    }

    /**
     * 停止录音，显示操作界面
     */
    public void stopRecording() {
        // Takes effect only while recording. The recording is marked as present and the progress
        // area is shown, while RecordActivityInitRunnable continues the work on a new thread.
        try {
            if (isRecording) {
                isPlaying = false;
                isRecording = false;
                hasRecording = true;
                this.uploadingProgressArea.setVisibility(View.VISIBLE);
                new Thread(new RecordActivityInitRunnable(this)).start();
                this.micTipText.setText(R.string.record_tip3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has three outcomes: it starts a preview when idle with a recording, restarts one that is
     * already playing, or does nothing when there is no recording.
     */
    private void startPlayback() {
        if (!isPlaying && hasRecording) {
            previewPlayer = new MediaPlayer();
            previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // The stream can be closed right after setDataSource, because MediaPlayer keeps
                // its own reference to the descriptor.
                FileInputStream previewInput = new FileInputStream(recorder.getFilePath(2));
                try {
                    previewPlayer.setDataSource(previewInput.getFD());
                } finally {
                    previewInput.close();
                }
                previewPlayer.prepare();

                // Any earlier BgmPlayer is stopped and dropped, so only one track plays at a time.
                if (bgmPlayer != null) {
                    bgmPlayer.stopPlayback((Context) null);
                    bgmPlayer = null;
                }
                bgmPlayer = new BgmPlayer(this, this);
                // The time stamp tags this run. Only an onStopped carrying this value counts as
                // the end of this preview.
                pendingTaskId = System.currentTimeMillis();
                bgmPlayer.playBgm(recorder.getFilePath(2), this, -1L, false, pendingTaskId);

                // Message 4 fires after BgmPlayer.shortTimeout unless stopPlayback removes it
                // first.
                handler.sendEmptyMessageDelayed(4, BgmPlayer.shortTimeout);
            } catch (Exception e) {
                e.printStackTrace();
                previewPlayer.release();
                previewPlayer = null;
                return;
            }

            recordTimeText.setVisibility(View.GONE);
            startStopButton.setImageResource(R.drawable.stop_big_3_8);
            isPlaying = true;
        } else if (isPlaying) {
            stopPlayback();
            startPlayback();
        }
    }

    /**
     * Does nothing unless playing. It invalidates pendingTaskId before stopping the players, so
     * the stop callback this triggers is ignored, and then restores the play button and the time
     * text.
     */
    final void stopPlayback() {
        if (isPlaying) {
            pendingTaskId = 128L;
            handler.removeMessages(4);
            if (previewPlayer != null) {
                previewPlayer.stop();
                previewPlayer.release();
                previewPlayer = null;
            }

            if (bgmPlayer != null) {
                bgmPlayer.stopPlayback((Context) null);
            }
            recordTimeText.setVisibility(View.VISIBLE);
            startStopButton.setImageResource(R.drawable.play_big_3_8);
            isPlaying = false;
        }
    }

    /**
     * Runs the upload off the main thread. The result is 1 on success and 0 when there is no
     * network, when an exception is thrown, or when the reply is anything but "ok".
     */
    class UploadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts, so input is already
            // locked by the time the request begins.
            uploadInProgress = true;
            inputLocked = true;
            uploadingProgressArea.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            try {
                int netWorkType = NetworkType.getNetworkType(RecordForFriendActivity3_8.this);
                if (netWorkType == NetworkType.NETWORK_NONE) {
                    return result;
                }
                String responseId = postRecording(recorder.getFilePath(2), uploadUrl);
                // The comparison ignores case, so "OK" also counts as success. An empty reply
                // counts as failure.
                if (responseId.equalsIgnoreCase("ok")) {
                    result = 1;
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadResult(result);
        }

        /**
         * On success the screen animates out and input stays locked. On failure input is unlocked,
         * the progress area is hidden and a toast is shown, so the user can try again.
         */
        protected void onUploadResult(Integer result) {
            uploadInProgress = false;
            if (result.intValue() == 1) {
                slideOutAndFinish();
            } else {
                inputLocked = false;
                uploadingProgressArea.setVisibility(View.INVISIBLE);
                Toast.makeText(RecordForFriendActivity3_8.this, R.string.ring_record_find_others_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 上传录音到服务器，返回服务器的响应内容
         */
        private String postRecording(String recordingFilePath, String url) throws ClientProtocolException, IOException,
                JSONException {
            // Builds a multipart POST with the audio file, AppConfig.openId as friendid, the
            // intent's idFromUrl as openid, ringTime and the track index, then returns the reply
            // body as a string.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            HttpPost httpPost = new HttpPost(url);
            File file1 = new File(recordingFilePath);
            FileBody fileBody = new FileBody(file1);
            MultipartEntity reqEntity = new MultipartEntity();

            reqEntity.addPart("audio", fileBody);
            reqEntity.addPart("friendid", new StringBody(AppConfig.openId));
            reqEntity.addPart("ringtime", new StringBody(String.valueOf(ringTime)));
            reqEntity.addPart("openid", new StringBody(openId));
            reqEntity.addPart("backgroundring ", new StringBody(selectedBgm + ""));

            httpPost.setEntity(reqEntity);

            System.out.println("executing request " + httpPost.getRequestLine());

            String responseContent = "";
            try {
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();

                // If the reply has no entity, the result stays an empty string.
                if (resEntity != null) {
                    responseContent = EntityUtils.toString(resEntity);
                }
                if (resEntity != null) {
                    resEntity.consumeContent();
                }
            } finally {
                // The connection manager is shut down in finally, so connections are released even
                // when execute throws.
                httpClient.getConnectionManager().shutdown();
            }
            return responseContent;
        }
    }

    /**
     * Plays a scale-out animation on the whole layout and keeps its final state.
     * SlideOutAnimationListener runs when the animation ends.
     */
    public void slideOutAndFinish() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_for_slide_out);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SlideOutAnimationListener(this));
        mainLayout.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // While input is locked, back opens the exit dialog only during an upload. After a
        // successful upload it is ignored so the slide-out can finish.
        if (inputLocked) {
            if (uploadInProgress) {
                this.showExitDialog();
            }
            return;
        }
        this.showExitDialog();
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        AlertDialog.Builder dlgBd = new AlertDialog.Builder(this);
        dlgBd.setTitle(R.string.system_alert_title);
        dlgBd.setMessage(R.string.ring_record_comfirm_for_friend);
        dlgBd.setPositiveButton(R.string.btn_confirm, new RecordActivityExitListener(this));

        dlgBd.setNegativeButton(R.string.btn_cancel, new RecordActivityCancelListener(this));
        dlgBd.create().show();
    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE)).listen(callStateListener,
                PhoneStateListener.LISTEN_NONE);
        // Any recording left over is discarded and the recorder released when the screen goes
        // away, whether or not it was uploaded.
        recorder.discard(3);
        recorder.release();
        super.onDestroy();
    }

    /**
     * bgm播放停止时回调
     */
    @Override
    public void onStopped(long triggerTime) {
        Log.d("bidbid", triggerTime + " " + pendingTaskId);
        // A callback whose id does not match the current run is dropped. A match clears the id, so
        // a duplicate callback for the same run cannot fire message 5 twice.
        if (triggerTime == pendingTaskId) {
            pendingTaskId = 128L;
            handler.sendEmptyMessage(5);
            isPlaying = false;
        }
    }

    /**
     * Maps a raw amplitude to a level for showLevelIcon. Below 300 gives 0. From 300 to 999 the
     * hundreds digit is used: 450 gives 3 and 800 gives 7. From 1000 to 9999 the thousands digit
     * is used, raised to at least 4: 2500 gives 4 and 6200 gives 6. Above 10000 the result is 8
     * plus the ten-thousands digit: 15000 gives 9 and 25000 gives 10.
     */
    @Override
    public void onAmplitude(int amplitude) {
        // 将振幅换算为音量等级
        if (amplitude < 300) {
            amplitude = 0;
        } else if (amplitude < 1000) {
            amplitude /= 100;
            if (amplitude < 2) {
                amplitude = 1;
            } else if (amplitude >= 2 && amplitude < 5) {
                amplitude = 3;
            } else if (amplitude >= 5 && amplitude < 10) {
                amplitude = 7;
            }
        } else if (amplitude >= 1000 && amplitude < 10000) {
            amplitude /= 1000;
            if (amplitude < 4) {
                amplitude = 4;
            } else if (amplitude > 9) {
                amplitude = 9;
            }
        } else if (amplitude > 10000 && amplitude < 32768) {
            amplitude = 9 - 1 + amplitude / 10000;
        }
        // handler.obtainMessage()定义一个消息，并设置被处理的对象
        Message message = handler.obtainMessage();
        // message.what为消息定义一个ID
        message.what = 0;
        // arg1是主要参数之一
        message.arg1 = amplitude;
        handler.sendMessage(message);
    }

    /**
     * Level 0 shows level11 and level 10 shows level01, so louder input selects lower-numbered
     * drawables. Values outside 0 to 10 leave the icon unchanged.
     */
    final void showLevelIcon(int level) {
        switch (level) {
        case 0:
            levelImageView.setImageResource(R.drawable.level11_3_8);
            break;
        case 1:
            levelImageView.setImageResource(R.drawable.level10_3_8);
            break;
        case 2:
            levelImageView.setImageResource(R.drawable.level09_3_8);
            break;
        case 3:
            levelImageView.setImageResource(R.drawable.level08_3_8);
            break;
        case 4:
            levelImageView.setImageResource(R.drawable.level07_3_8);
            break;
        case 5:
            levelImageView.setImageResource(R.drawable.level06_3_8);
            break;
        case 6:
            levelImageView.setImageResource(R.drawable.level05_3_8);
            break;
        case 7:
            levelImageView.setImageResource(R.drawable.level04_3_8);
            break;
        case 8:
            levelImageView.setImageResource(R.drawable.level03_3_8);
            break;
        case 9:
            levelImageView.setImageResource(R.drawable.level02_3_8);
            break;
        case 10:
            levelImageView.setImageResource(R.drawable.level01_3_8);
            break;
        default:
            break;
        }
    }

    /**
     * Asks PlayerService2 to stop only when the player or on-the-way mode owns playback. The
     * PLAYER_STOP action is always sent. setPackage restricts both intents to this app's own
     * services.
     */
    private void stopOtherPlayers() {
        // 停止播放闹铃
        if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)
                || PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)) {
            Intent stopPlayerIntent = new Intent(PlayerService2.ACTION_STOP);
            stopPlayerIntent.setPackage("com.zenvator.fmclock");
            startService(stopPlayerIntent);
        }
        Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
        intent.setPackage("com.zenvator.fmclock");
        startService(intent);
    }
}
