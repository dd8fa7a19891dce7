/*
 * Shows the screen that follows an alarm. On creation it picks one of three fragments from an
 * intent index, sizes a panel and nine slots to the screen, and wires the close icon and nine
 * content icons to one click handler. Six of those icons are playable channels. Tapping a new
 * channel releases the shared AudioPlayer, builds one bound to that icon and the progress views,
 * and passes a source to loadAndPlay; tapping the current channel again flips isPaused and starts
 * a background task. The close icon and a horizontal fling open MainActivity and finish, and the
 * back key does the same only when launchFlag is 1. currentCategory and isPaused decide between
 * switching and toggling, and onDestroy releases the player and the receiver.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.WakeEndDate1OrDate21Fragment;
import com.zenvator.fmclock.activity.fragment.WakeEndDefaultFragment;
import com.zenvator.fmclock.activity.fragment.WakeEndHoliDayFragment;
import com.zenvator.fmclock.common_data_process.end_alarm_play.EndPlayTellHowToShow;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.util.AudioPlayer;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.ProgessImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own gesture, click and touch listener, so every callback below reads and
 * writes the same fields.
 */
public class PlayEndShowTodayActivity extends FragmentActivity implements OnGestureListener,OnClickListener, OnTouchListener {
	public static PlayEndShowTodayActivity instance=null;
	LoadingDialog loadingDialog;
	/**
	 * Static, so one player is shared by all instances; every channel switch and onDestroy release
	 * it before nulling it, so no more than one is held at a time.
	 */
	static AudioPlayer player;
	private ImageView closeButton;
	private ImageView morningSeriesIcon;
	private ImageView idiomStoryIcon;
	ImageView musicPlayIcon;
	ImageView animalDebateIcon;
	ImageView relaxMusicIcon;
    ImageView newsMandarinIcon;
	ImageView newsMorningIcon;
	ImageView newsOperaIcon;
	private ImageView weatherIcon;
	SeekBar progressSeekBar;
	private ProgessImageView progressImageView;
	private WakeEndDefaultFragment defaultFragment;
	private WakeEndDate1OrDate21Fragment wakeDaysFragment;
	private WakeEndHoliDayFragment holidayFragment;
	GestureDetector gestureDetector;
	/**
	 * Set in onCreate to a third of the screen width. For a 1080 px screen it is 360, and onFling
	 * needs more than 360 px of horizontal travel.
	 */
	public static int swipeDistance;
	LinearLayout slot1Layout;
	LinearLayout slot2Layout;
	LinearLayout slot3Layout;
	LinearLayout slot4Layout;
	LinearLayout slot5Layout;
	LinearLayout slot6Layout;
	LinearLayout slot7Layout;
	LinearLayout slot8Layout;
	LinearLayout slot9Layout;
	int screenWidth;
	@Deprecated
	TextView moodTextView;
	String pendingText;
	@Deprecated
	RelativeLayout nameLayout;
	/**
	 * Read from the "flag" extra and defaults to 0. A value of 1 selects the left_in/right_out
	 * animation on leaving, and makes the back key open MainActivity rather than only finishing.
	 */
	int launchFlag;
	private LinearLayout bgLayout;
	private LinearLayout topLayout;
	/**
	 * At 0, any nonzero horizontal speed passes the fling check, so only the distance test filters
	 * swipes.
	 */
	int minFlingVelocity = 0;
	private String pendingUrl = null;
	int pendingIndex = 0;
	String lastUrl = null;
	// 6 matches none of the playable channels (0-5), so nothing is selected yet
	int currentCategory = 6;
	/**
	 * Changed only by tapping the current channel again, and set to true when channel 5 finds no
	 * cached entries; it is shared by all six channels.
	 */
	boolean isPaused = false;
	List<String> pendingList = new ArrayList<String>();
	List<String> cachedList = new ArrayList<String>();
	/**
	 * Holds the cacheUri of each ContentDao result, not titles, and is rebuilt on every fresh
	 * selection of channel 5.
	 */
	List<String> newsTitles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_week_mood_show1);

		gestureDetector = new GestureDetector(this, this);
		LinearLayout content=(LinearLayout)findViewById(R.id.play_end_bg_ly);
		// onDown returns false, so the detector does not claim ACTION_DOWN. Making the layout
		// long-clickable lets the view itself consume the down event, so the later move and up
		// events that onFling needs still reach onTouch.
		content.setOnTouchListener(this);
		content.setLongClickable(true);

		// Static reference to the newest instance. onDestroy clears it if it still points here.
		instance = this;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		launchFlag=getIntent().getIntExtra("flag", 0);
    	screenWidth = dm.widthPixels;
		// Example: widthPixels 1080 gives swipeDistance 360. Integer division drops any remainder,
		// so 1081 also gives 360.
		swipeDistance = screenWidth / 3;
		progressSeekBar=(SeekBar)findViewById(R.id.music_progress);
		progressImageView=(ProgessImageView)findViewById(R.id.music_progress_progessimageview);
		progressSeekBar.setOnSeekBarChangeListener(new SeekListener());
		View layout_3=findViewById(R.id.layout_3);
        MarginLayoutParams params = (MarginLayoutParams) layout_3.getLayoutParams();
        // The middle panel takes 35% of the screen height minus 10 px. For a 1920 px screen: 1920
        // × 0.35 = 672, minus 10 is 662.
        params.height =(int)(getResources().getDisplayMetrics().heightPixels*0.35 - 10);
        layout_3.setLayoutParams(params);
        progressSeekBar.setVisibility(View.GONE);
		// Must run after screenWidth is assigned, because each slot width is screenWidth / 3;
		// called earlier, every slot would get width 0.
		initSlotLayouts();
		bindViews();
		// On a restore where the container exists, the fragment manager brings back the earlier
		// fragment, so none is added. The thread and the receiver are also set up only on this
		// path.
		if ((null == savedInstanceState)|| (null == findViewById(R.id.play_end_show_fragment_container))) {
			// The index is compared with SHOW ordinals. If it matches none of the three, no
			// fragment is added, but the thread and the receiver below are still started.
			int fragmentIndex= getIntent().getIntExtra(EndPlayTellHowToShow.FRAGMENT_INDEX_KEY, 0);
			if(fragmentIndex== EndPlayTellHowToShow.SHOW.DEFAULT.ordinal()){
				defaultFragment = new WakeEndDefaultFragment();
				// Each fragment gets the full set of intent extras as its arguments, not just the
				// index.
				defaultFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.play_end_show_fragment_container, defaultFragment).commit() ;
			}else if(fragmentIndex== EndPlayTellHowToShow.SHOW.WAKE_UP_DAYS.ordinal()){
				wakeDaysFragment = new WakeEndDate1OrDate21Fragment();
				wakeDaysFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.play_end_show_fragment_container, wakeDaysFragment).commit() ;
			}else if(fragmentIndex== EndPlayTellHowToShow.SHOW.SEND_RED_PACKAGE.ordinal()){
				holidayFragment= new WakeEndHoliDayFragment();
				holidayFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.play_end_show_fragment_container, holidayFragment).commit() ;
			}
			// Started with a reference to this activity; it is created only on a fresh start,
			// never on a restore.
			PlayEndIdleThread backThread = new PlayEndIdleThread(this);
			backThread.start();			
			// playStateReceiver is a field initializer, so it already exists when onCreate runs
			// and registration cannot see null.
			registerReceiver(playStateReceiver, new IntentFilter(
					"com.fmclock.bedfriendplayactivity.PLAY_STATE_LOCAL1"));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void loadAndPlay(String uri){
		// Any type other than NETWORK_NONE counts as available.
		boolean isNetworkAvailable= (NetworkType.NETWORK_NONE==NetworkType.getNetworkType(this))?false:true;
		if(isNetworkAvailable){
			// The dialog is created on the first call and reused by later ones.
			if(loadingDialog==null){
				loadingDialog=new LoadingDialog(this, this.getString(R.string.loading_wait_please));
			}
			loadingDialog.show();
			// Each call starts a new loader thread for the given source and returns at once.
			PlayEndJsonLoader loader=new PlayEndJsonLoader(this, uri);
			loader.start();
		}else{
    		Toast.makeText(this,getResources().getText(R.string.net_conn_fail), Toast.LENGTH_LONG).show();
    		// Resetting to 6 matters: the next tap on the same icon then runs the full switch path
    		// again instead of the toggle branch, which would act on a player that never loaded.
    		currentCategory = 6;
    	}
	}
	/**
	 * Gives each of the nine slots a width of screenWidth / 3 with wrap-content height, so three
	 * slots together span the screen. For a 1080 px screen each slot is 360 px wide.
	 */
	private void initSlotLayouts() {
		slot1Layout = (LinearLayout) findViewById(R.id.ly_1);
		slot2Layout = (LinearLayout) findViewById(R.id.ly_2);
		slot3Layout = (LinearLayout) findViewById(R.id.ly_3);
		slot4Layout = (LinearLayout) findViewById(R.id.ly_4);
		slot5Layout = (LinearLayout) findViewById(R.id.ly_5);
		slot6Layout = (LinearLayout) findViewById(R.id.ly_6);
		slot7Layout = (LinearLayout) findViewById(R.id.ly_7);
		slot8Layout = (LinearLayout) findViewById(R.id.ly_8);
		slot9Layout = (LinearLayout) findViewById(R.id.ly_9);

		// The cast needs each slot's parent to be a LinearLayout; any other parent type throws
		// ClassCastException here.
		LayoutParams params = (LayoutParams) slot1Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot1Layout.setLayoutParams(params);

		params = (LayoutParams) slot2Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot2Layout.setLayoutParams(params);

		params = (LayoutParams) slot3Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot3Layout.setLayoutParams(params);

		params = (LayoutParams) slot4Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot4Layout.setLayoutParams(params);

		params = (LayoutParams) slot5Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot5Layout.setLayoutParams(params);

		params = (LayoutParams) slot6Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot6Layout.setLayoutParams(params);

		params = (LayoutParams) slot7Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot7Layout.setLayoutParams(params);

		params = (LayoutParams) slot8Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot8Layout.setLayoutParams(params);

		params = (LayoutParams) slot9Layout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth / 3;
		slot9Layout.setLayoutParams(params);

	}

	/**
	 * Looks up the views, including the two deprecated ones, and registers this activity as the
	 * click listener for the close icon and the nine content icons.
	 */
	private void bindViews() {
		nameLayout = (RelativeLayout) findViewById(R.id.name_1);
		moodTextView = (TextView) findViewById(R.id.play_end_today_mood_show_tv);
		bgLayout = (LinearLayout) findViewById(R.id.play_end_bg_ly);
		topLayout = (LinearLayout) findViewById(R.id.layout_1);
		closeButton=(ImageView)findViewById(R.id.play_end_colse_iv);
		morningSeriesIcon = (ImageView) findViewById(R.id.zaoanxilie_iv);
		idiomStoryIcon = (ImageView) findViewById(R.id.chengyugushi_iv);
		musicPlayIcon = (ImageView) findViewById(R.id.yinyuebofang_iv);
		animalDebateIcon = (ImageView) findViewById(R.id.dongwuxiangduilun_iv);
		relaxMusicIcon = (ImageView) findViewById(R.id.qingsongyike_iv);
		newsMandarinIcon = (ImageView) findViewById(R.id.xinwenputonghua_iv);
		newsMorningIcon = (ImageView) findViewById(R.id.xinwenzaobo_iv);
		newsOperaIcon = (ImageView) findViewById(R.id.xinwenhuichangge_iv);
		weatherIcon = (ImageView) findViewById(R.id.jinritianqi_iv);

		closeButton.setOnClickListener(this);
		morningSeriesIcon.setOnClickListener(this);
		idiomStoryIcon.setOnClickListener(this);
		musicPlayIcon.setOnClickListener(this);
		animalDebateIcon.setOnClickListener(this);
		relaxMusicIcon.setOnClickListener(this);
		newsMandarinIcon.setOnClickListener(this);
		newsMorningIcon.setOnClickListener(this);
		newsOperaIcon.setOnClickListener(this);
		weatherIcon.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(PlayEndShowTodayActivity.this,
				MainActivity.class);
		intent.putExtra("fromLaunch", true);
		intent.setPackage("com.zenvator.fmclock");
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zaoanxilie_iv:
			break;
		case R.id.play_end_colse_iv:
			// Both branches open MainActivity the same way; launchFlag only picks the transition
			// animation.
			if(launchFlag==1){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fromLaunch", true);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				
			}else{
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fromLaunch", true);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
			break;
		case R.id.chengyugushi_iv:
			break;
		case R.id.yinyuebofang_iv:
			// The same pattern holds for channels 0–5. A tap on the channel already in
			// currentCategory toggles isPaused and starts a task thread. Any other tap resets the
			// other five icons, records the channel, replaces the player and loads a source.
			if(currentCategory==0){
				// When isPaused is set, the channel's normal icon comes back; otherwise the icon
				// switches to xiezi_pasue. Either way the task runs on a new thread, so the click
				// returns at once.
				if(isPaused){
					musicPlayIcon.setImageResource(R.drawable.beijing_xiezi);
					isPaused = false;
					new Thread(new PlayEndFinishPlaybackTask(this)).start();
				}else{
					musicPlayIcon.setImageResource(R.drawable.xiezi_pasue);
					isPaused = true;
					new Thread(new PlayEndBeginPlaybackTask(this)).start();
				}
				break;
			}
			// Only the other five icons are reset. The selected icon is handed to the new
			// AudioPlayer below.
			animalDebateIcon.setImageResource(R.drawable.dongwuxiangduilun_sec);
			relaxMusicIcon.setImageResource(R.drawable.qingsongyike_sec);
	        newsMandarinIcon.setImageResource(R.drawable.xinwenputonghua_sec);
			newsMorningIcon.setImageResource(R.drawable.xinwenzaobo_sec);
			newsOperaIcon.setImageResource(R.drawable.yinyuehuichangge_sec);
			currentCategory=0;
			// Releasing before replacing keeps the static player from holding two media players at
			// once.
			if(player!=null){
				player.release();
				player=null;
			}
			// The player is bound to the seek bar, this channel's icon and the progress image, so
			// playback updates show on this channel.
			player=new AudioPlayer(progressSeekBar, musicPlayIcon, progressImageView, this);
			loadAndPlay("http://radio.alarmfm.example/tryplay.jsp?areaid=10000&cid=0104");
			break;
		case R.id.dongwuxiangduilun_iv:
			// Channel 1 follows the same toggle-or-switch pattern as channel 0, using
			// animalDebateIcon.
			if(currentCategory==1){
				if(isPaused){
					animalDebateIcon.setImageResource(R.drawable.dongwuxiangduilun_sec);
					isPaused = false;
					new Thread(new PlayEndDismissPlaybackTask(this)).start();
				}else{
					animalDebateIcon.setImageResource(R.drawable.xiezi_pasue);
					isPaused = true;
					new Thread(new PlayEndLaunchPlaybackTask(this)).start();
				}
				break;
			}
			musicPlayIcon.setImageResource(R.drawable.beijing_xiezi);
			relaxMusicIcon.setImageResource(R.drawable.qingsongyike_sec);
	        newsMandarinIcon.setImageResource(R.drawable.xinwenputonghua_sec);
			newsMorningIcon.setImageResource(R.drawable.xinwenzaobo_sec);
			newsOperaIcon.setImageResource(R.drawable.yinyuehuichangge_sec);
			currentCategory=1;
			if(player!=null){
				player.release();
				player=null;
			}
			player=new AudioPlayer(progressSeekBar, animalDebateIcon, progressImageView, this);
			loadAndPlay("http://radio.alarmfm.example/tryplay.jsp?areaid=10000&cid=0904");
			break;
		case R.id.qingsongyike_iv:
			// Channel 2 follows the same pattern, using relaxMusicIcon.
			if(currentCategory==2){
				if(isPaused){
					relaxMusicIcon.setImageResource(R.drawable.qingsongyike_sec);
					isPaused = false;
					new Thread(new PlayEndStopPlaybackTask(this)).start();
				}else{
					relaxMusicIcon.setImageResource(R.drawable.xiezi_pasue);
					isPaused = true;
					new Thread(new PlayEndStartPlaybackTask(this)).start();
				}
				break;
			}
			musicPlayIcon.setImageResource(R.drawable.beijing_xiezi);
			animalDebateIcon.setImageResource(R.drawable.dongwuxiangduilun_sec);
	        newsMandarinIcon.setImageResource(R.drawable.xinwenputonghua_sec);
			newsMorningIcon.setImageResource(R.drawable.xinwenzaobo_sec);
			newsOperaIcon.setImageResource(R.drawable.yinyuehuichangge_sec);
			currentCategory=2;
			if(player!=null){
				player.release();
				player=null;
			}
			player=new AudioPlayer(progressSeekBar, relaxMusicIcon, progressImageView, this);
			loadAndPlay("http://radio.alarmfm.example/tryplay.jsp?areaid=10000&cid=0905");
			break;
		case R.id.xinwenputonghua_iv:
			// Channel 3 follows the same pattern, using newsMandarinIcon.
			if(currentCategory==3){
				if(isPaused){
					newsMandarinIcon.setImageResource(R.drawable.xinwenputonghua_sec);
					isPaused = false;
					new Thread(new PlayEndPausePlaybackTask(this)).start();
				}else{
					newsMandarinIcon.setImageResource(R.drawable.xiezi_pasue);
					isPaused = true;
					new Thread(new PlayEndRestartPlaybackTask(this)).start();
				}
				break;
			}
			musicPlayIcon.setImageResource(R.drawable.beijing_xiezi);
			animalDebateIcon.setImageResource(R.drawable.dongwuxiangduilun_sec);
			relaxMusicIcon.setImageResource(R.drawable.qingsongyike_sec);
	        newsOperaIcon.setImageResource(R.drawable.yinyuehuichangge_sec);
			newsMorningIcon.setImageResource(R.drawable.xinwenzaobo_sec);
			currentCategory=3;
			if(player!=null){
				player.release();
				player=null;
			}
			player=new AudioPlayer(progressSeekBar, newsMandarinIcon, progressImageView, this);
			loadAndPlay("http://radio.alarmfm.example/tryplay.jsp?areaid=10000&cid=0101");
			break;
		case R.id.xinwenzaobo_iv:
			// Channel 4 follows the same pattern, using newsMorningIcon.
			if(currentCategory==4){
				if(isPaused){
					newsMorningIcon.setImageResource(R.drawable.xinwenzaobo_sec);
					isPaused = false;
					new Thread(new PlayEndHaltPlaybackTask(this)).start();
				}else{
					newsMorningIcon.setImageResource(R.drawable.xiezi_pasue);
					isPaused = true;
					new Thread(new PlayEndResumePlaybackTask(this)).start();
				}
				break;
			}
			musicPlayIcon.setImageResource(R.drawable.beijing_xiezi);
			animalDebateIcon.setImageResource(R.drawable.dongwuxiangduilun_sec);
			relaxMusicIcon.setImageResource(R.drawable.qingsongyike_sec);
			newsMandarinIcon.setImageResource(R.drawable.xinwenputonghua_sec);
			newsOperaIcon.setImageResource(R.drawable.yinyuehuichangge_sec);
			currentCategory=4;
			if(player!=null){
				player.release();
				player=null;
			}
			player=new AudioPlayer(progressSeekBar, newsMorningIcon, progressImageView, this);
			loadAndPlay("http://radio.alarmfm.example/tryplay.jsp?areaid=10000&cid=0906");
			break;
		case R.id.xinwenhuichangge_iv:
			// Channel 5 uses the same toggle. On a switch it plays a random locally cached entry
			// instead of a fixed source.
			if(currentCategory==5){
				if(isPaused){
					newsOperaIcon.setImageResource(R.drawable.yinyuehuichangge_sec);
					isPaused = false;
					new Thread(new PlayEndCancelPlaybackTask(this)).start();
				}else{
					newsOperaIcon.setImageResource(R.drawable.xiezi_pasue);
					isPaused = true;
					new Thread(new PlayEndReplayTask(this)).start();
				}
				break;
			}
			musicPlayIcon.setImageResource(R.drawable.beijing_xiezi);
			animalDebateIcon.setImageResource(R.drawable.dongwuxiangduilun_sec);
			relaxMusicIcon.setImageResource(R.drawable.qingsongyike_sec);
			newsMandarinIcon.setImageResource(R.drawable.xinwenputonghua_sec);
			newsMorningIcon.setImageResource(R.drawable.xinwenzaobo_sec);
			currentCategory=5;
			if(player!=null){
				player.release();
				player=null;
			}
			// Queries ContentDao with "03" and no further filter values; only each result's
			// cacheUri is kept.
			List<ContentInfo> result = ContentDao.query(PlayEndShowTodayActivity.this,null,"03", 0, 0);
			newsTitles = new ArrayList<String>();
			for(int i=0;i<result.size();i++){
				newsTitles.add(result.get(i).cacheUri);
			}
			// A player is created only when there is at least one cached entry.
			if (newsTitles.size()>0) {
				player=new AudioPlayer(progressSeekBar, newsOperaIcon, progressImageView, this);
				// Math.random() is in [0, 1), so the index runs from 0 to size − 1. With 3 entries
				// and a random value of 0.7: 0.7 × 3 = 2.1, which truncates to 2.
				int index = (int)(Math.random()*newsTitles.size());
				loadAndPlay(newsTitles.get(index));
			}else{
				// With no entries, no player is created. currentCategory stays 5 and isPaused
				// becomes true, so the next tap on this icon takes the toggle branch.
				isPaused=true;
			}
			break;
		case R.id.jinritianqi_iv:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(instance==this){
			instance=null;
		}
		// The player is static, so it must be released here or it would outlive the activity.
		if(player!=null){
			player.release();
			player=null;
		}
		try {
			unregisterReceiver(playStateReceiver);
		} catch (IllegalArgumentException e) {
			// the receiver is only registered on a fresh start, not after a restore
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key repeats and all other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// With launchFlag 1 the activity opens MainActivity; otherwise it only finishes and
			// returns to whatever lies below it.
			if(launchFlag==1){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fromLaunch", true);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				
			}else{
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back press, so the superclass never sees it.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward fling: with swipeDistance 360, going from x = 900 to x = 400 is 500 px and
		// passes. Shorter or vertical swipes do nothing.
		if ((e1.getX() - e2.getX() > swipeDistance &&Math.abs(velocityX) > minFlingVelocity) ) {
			if(launchFlag==1){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fromLaunch", true);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				
			}else{
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fromLaunch", true);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}

		} else if ((e2.getX() - e1.getX() > swipeDistance &&Math.abs(velocityX) > minFlingVelocity)) {
			if(launchFlag==1){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fromLaunch", true);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);

			}else{
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fromLaunch", true);
				intent.setPackage("com.zenvator.fmclock");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		}
		// Returns false even when a fling caused navigation.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Every touch on the background layout goes through the detector, which calls onFling and
		// the other callbacks of this activity.
		return gestureDetector.onTouchEvent(event);
	}
	/**
	 * These initializers run when the object is constructed, before onCreate, and each helper is
	 * given this activity.
	 */
	private BroadcastReceiver playStateReceiver = new PlayEndFinishReceiver(this);
	Handler mainHandler = new PlayEndDataHandler(this);
	private Handler timerHandler = new PlayEndMessageHandler(this);


	/**
	 * Turns a seek-bar percentage into a playback position in milliseconds and seeks only when the
	 * drag ends.
	 */
	class SeekListener implements SeekBar.OnSeekBarChangeListener {
		int seekPosition;
		@Override
		public void onProgressChanged(SeekBar seekBar, int percent,boolean arg2) {
			// Example: a duration of 200000 ms, percent 50 and max 100 give 200000 × 50 / 100 =
			// 100000 ms. The position is stored on every change and used later in
			// onStopTrackingTouch.
			seekPosition=player.mediaPlayer.getDuration()*percent/seekBar.getMax();
			// The custom progress image follows the bar directly, and postInvalidate schedules its
			// redraw.
			progressImageView.setProgress(percent);
			progressImageView.postInvalidate();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking once on release avoids a seek for every intermediate drag position.
			player.mediaPlayer.seekTo(seekPosition);
		}
	}
	@Override
	  protected void onResume() {
	    super.onResume();
	    // MobclickAgent.onResume here pairs with onPause below, so each visible period of this
	    // screen is recorded as one analytics session.
	    MobclickAgent.onResume(this);
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	  }
}
