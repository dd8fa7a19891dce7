/*
 * Shows a list of audio programs with playback, caching and seek controls, and drives playback by
 * sending intents to PlayerService2 through startService. The program list is loaded on a
 * ListLoader thread, which then posts to handler. Each play request carries the contents string
 * stored in preferences plus a min/max index range taken from positions in items. Player state
 * comes back through two broadcast receivers that are registered in onStart and unregistered in
 * onStop. Audio is cached through SimpleDownloader one mp3 at a time, with onComplete starting the
 * next uncached item, and ImageDownloader fetches the background image on its own thread.
 */
package com.zenvator.fmclock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.BitmapDrawableUtil;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.ContentLoader;
import com.zenvator.fmclock.util.DensityUtil;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.cache2.WallpaperCache;
import com.zenvator.fmclock.widget.view.ProgessImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the gesture, click, touch, item-click and download listener, so every
 * input and download callback lands in this one object. onClick and onItemClick share
 * lastClickTime, so a tap on either is ignored within 350 ms of the last accepted tap on any of
 * them.
 */
@Deprecated
public class NewPlayEndShowTodayActivity extends Activity implements OnGestureListener, OnClickListener,OnTouchListener,OnItemClickListener, SimpleDownloader.Listener {

	private RelativeLayout midLayout;
	ImageView playButton;//播放、暂停
	private ImageView rewindButton;//停止
	private ImageView forwardButton;//前进
	private ImageView playAllImage;//播放全部
	private LinearLayout bottomLayout;
	private LinearLayout contentArea;//节目区域
	private LinearLayout otherArea;//其他区域
	private LinearLayout optArea;//播放控制区域图标layout
	RelativeLayout progressScroller;//进度条滑动条
	private RelativeLayout topLayout;//顶部区域
	TextView timeView;
	TextView cacheView;//缓存
	private TextView playAllText;//播放全部
	TextView playNameView;//正在播放内容名称
	private TextView backView;//返回
	private TextView shareView;//分享
	private GestureDetector gestureDetector;
	private ListView contentListView;
	ContentAdapter adapter;
	/**
	 * Time of the last accepted tap in onClick or onItemClick; a tap less than 350 ms after it is
	 * dropped.
	 */
	private long lastClickTime = 0;
	private WallpaperCache cacheHelper;
	/**
	 * Subtracted from the screen width in onCreate to get progressMaxWidth; for example, 52 dp at
	 * density 3 is 156 px, so a 1080 px screen gives 924.
	 */
	private final int dpOffset = 52;
	/**
	 * Largest leftMargin the seek handle may take, and the divisor handleSeek uses to turn a pixel
	 * position into a percent.
	 */
	int progressMaxWidth;
	ProgessImageView progressImageView;
	/**
	 * Backing data for ContentAdapter, which reads it directly; positions in this list are what
	 * gets sent to the player service as EXTRA_ON_THE_WAY_CONTENTS_MIN/MAX.
	 */
	List<ContentItem> items = new ArrayList<ContentItem>();
	/**
	 * updateTime treats this as milliseconds and does nothing while it is 0.
	 */
	int duration;//歌曲时长
	/**
	 * Used both as the preferences file name and as the key holding the URL of the background
	 * currently shown.
	 */
	String bgiPrefKey="DOWNLOAD_BGI";
	/**
	 * audioUrl of the highlighted row; empty means no row is highlighted, and getView compares
	 * each item's audioUrl against it.
	 */
	String playingId="";
	/**
	 * Set in onDestroy so that onComplete stops starting further audio downloads once the screen
	 * is gone.
	 */
	private boolean destroyed=false;
	
	/**
	 * Static, so it is shared by every instance: it allows only one ImageDownloader thread at a
	 * time and is cleared at the end of ImageDownloader.run.
	 */
	private  static boolean downloading=false;
    /**
     * Static URL of the mp3 being cached, where empty means none. The cache button refuses to
     * start while it is set, and it is cleared by onFailed and by onComplete when there is nothing
     * left to fetch.
     */
    private static String currentDownloadUrl="";
    /**
     * Percent (0–100) of currentDownloadUrl downloaded so far, drawn on the matching row's
     * progress bar.
     */
    private int cacheProgress=0;
    /**
     * Throttles onProgress so that at most one UI update goes out every 333 ms.
     */
    private long lastProgressTime=System.currentTimeMillis();
	
    int mode=0;//仅mode为1时可播放和缓存
    /**
     * Set before a ListLoader thread starts, so repeated requests do not start a second loader.
     */
    boolean listLoading=false;
    /**
     * Background threads reach the UI through this handler: code 0 carries a background image URL,
     * 1 follows a list load, 2 is sent empty, and 3 carries a status string.
     */
    Handler handler=new SubjectListHandler(NewPlayEndShowTodayActivity.this);
    /**
     * Last track x seen by handleSeek, so a MOVE event at the same x is skipped.
     */
    int touchStartX=0;
    /**
     * Used both as the preferences file name and as the key; the stored string is passed unchanged
     * to the player service as EXTRA_ON_THE_WAY_CONTENTS.
     */
    String contentsPrefKey="on_the_way_contents";
    String datePrefKey="on_the_way_date";
	
	/**
	 * One program row. audioUrl is its identity, compared with playingId and with
	 * PlayerState.currentItem.url. remainTime is a count of seconds held as text, and lid is what
	 * the adapter returns as the item id.
	 */
	public static class ContentItem{
		public String id,title,subject,remainTime,icon,audioUrl;
		public long lid;

		/**
		 * Builds a single-line dump for logging; audioUrl is not included.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("id:").append(id)
			       .append(",title:").append(title)
			       .append(",subject:").append(subject)
				   .append(",remainTime:").append(remainTime)
					.append(",lid:").append(lid)
					.append(",icon:").append(icon);
			return builder.toString();
		}
	}
	/**
	 * Caches a row's child views in the view's tag, so a recycled row skips findViewById.
	 */
	private class ItemViewHolder{
		public TextView titleView,subtitleView,timeView;
		public ImageView icon;
		public LinearLayout itemLayout;
		public ProgressBar cacheProgressBar;
	}
	/**
	 * Reads the outer items and mode fields directly, so any change to either needs
	 * adapter.notifyDataSetChanged to show up.
	 */
	class ContentAdapter extends BaseAdapter{

		private ContentAdapter(){
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end returns a fresh Object instead of throwing; getItemId uses
			// 9999 the same way.
			return position<items.size() ? items.get(position) : new Object();
		}

		@Override
		public long getItemId(int position) {
			return position<items.size() ? items.get(position).lid : 9999;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder=null;
			if(convertView==null){
				holder=new ItemViewHolder();
				convertView=LayoutInflater.from(NewPlayEndShowTodayActivity.this).inflate(
						R.layout.on_the_way_list_content, null);
				holder.titleView=(TextView)convertView.findViewById(R.id.on_the_way_list_content_name);
				holder.subtitleView=(TextView)convertView.findViewById(R.id.on_the_way_list_content_name2);
				holder.timeView=(TextView)convertView.findViewById(R.id.on_the_way_list_content_time);
				holder.icon=(ImageView)convertView.findViewById(R.id.on_the_way_list_content_icon);
				holder.cacheProgressBar=(ProgressBar)convertView.findViewById(R.id.sub_caching_progress);
				holder.itemLayout=(LinearLayout)convertView.findViewById(R.id.on_the_way_item_top_father);
				convertView.setTag(holder);
			}else{
				holder=(ItemViewHolder)convertView.getTag();
			}
			
			// Only mode 1 shows the duration, the icon, the cache progress and the now-playing
			// highlight. Modes 0 and 2 show just subject and title, with a pink subtitle, a hidden
			// time view and the default logo.
			if(mode==1){
				ContentItem item=items.get(position);
				holder.titleView.setText(item.subject);
				holder.subtitleView.setTextColor(Color.parseColor("#99DDDDDD"));
				holder.timeView.setTextColor(Color.parseColor("#AAEFEFEF"));
				holder.subtitleView.setText(item.title);
				
				try {
					// remainTime is seconds shown as m:ss, with the seconds padded; for example
					// "125" gives 2 and 5, shown as 2:05. A non-numeric or null value is swallowed
					// by the catch and leaves the time view as it was.
					int totalTime=Integer.parseInt(item.remainTime);
					int minute=totalTime/60;
					int second=totalTime%60;
					String secondStr=""+second;
					if(second<10){
						secondStr="0"+secondStr;
					}else{
						secondStr=""+second;
					}
					holder.timeView.setVisibility(View.VISIBLE);
				    holder.timeView.setText(minute+":"+secondStr);
				} catch (Exception e) {
				}
				// A cached icon is decoded from disk. Otherwise the logo is shown and a download
				// is queued with this activity as listener; since the URL has no "mp3", onStart
				// and onProgress ignore it and onComplete only sends message 2.
				File iconFile=SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this, item.icon);
				if(iconFile==null){
					holder.icon.setImageResource(R.drawable.rl_logo);
					SimpleDownloader.getInstance().download(NewPlayEndShowTodayActivity.this, item.icon, "audio/*", true, NewPlayEndShowTodayActivity.this,
			                true,false,SimpleDownloader.DownloadType.PLAY);
				}else{
					holder.icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
				}
				// Cached audio shows a full bar, the item being downloaded shows the live
				// cacheProgress, and any other item's bar is hidden.
				File downloadedFile=SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this, items.get(position).audioUrl);
				if(downloadedFile!=null){
					holder.cacheProgressBar.setVisibility(View.VISIBLE);
					holder.cacheProgressBar.setProgress(100);
				}else{
					if(currentDownloadUrl.equals(items.get(position).audioUrl)){
						holder.cacheProgressBar.setVisibility(View.VISIBLE);
						holder.cacheProgressBar.setProgress(cacheProgress);
					}else{
						holder.cacheProgressBar.setVisibility(View.INVISIBLE);
					}
				}
			
				
				//更新播放节目
				if(playingId.equals(item.audioUrl)){//正在播放的节目
					// The now-playing title is refreshed from PlayerState only while the service
					// reports an active session owned by ON_THE_WAY.
					if(PlayerService2.PlayerState.isAlarmActive&&PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
					    playNameView.setText(PlayerService2.PlayerState.currentTitle);
					}
					// Highlight colour in ARGB with alpha 0x40; other rows get a fully transparent
					// background, so a recycled view never keeps an old highlight.
					holder.itemLayout.setBackgroundColor(Color.parseColor("#40D5AB71"));
				}else{
					holder.itemLayout.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}else if(mode==2){
				ContentItem item=items.get(position);
				holder.titleView.setText(item.subject);
				holder.subtitleView.setTextColor(getResources().getColor(R.color.text_pink));
				holder.subtitleView.setText(item.title);
				holder.timeView.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.rl_logo);
			}else if(mode==0){
				ContentItem item=items.get(position);
				holder.titleView.setText(item.subject);
				holder.subtitleView.setTextColor(getResources().getColor(R.color.text_pink));
				holder.subtitleView.setText(item.title);
				holder.timeView.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.rl_logo);
			}
			
			return convertView;
		}
		
	}
	/**
	 * Finds every view and wires the listeners before creating the adapter and starting the list
	 * load, because the loader posts to handler, which works on these views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed=false;
		setContentView(R.layout.activity_listen_ur_travel);
		gestureDetector=new GestureDetector(this, this);
		// A horizontal fling must cover a third of the screen width, for example 360 px on a 1080
		// px screen.
		flingDistance=(getResources().getDisplayMetrics().widthPixels)/3;
		cacheHelper=WallpaperCache.getInstance(this);
		
		midLayout=(RelativeLayout)findViewById(R.id.listen_ur_travel_mid);
		progressScroller=(RelativeLayout)findViewById(R.id.listen_ur_travel_progess_scroller);
		topLayout=(RelativeLayout)findViewById(R.id.listen_ur_travel_top);
		bottomLayout=(LinearLayout)findViewById(R.id.listen_ur_travel_bottom);
		timeView=(TextView)findViewById(R.id.listen_ur_travel_time_tv);
	    progressImageView=(ProgessImageView)findViewById(R.id.listen_ur_travel_progessimageview);
		optArea=(LinearLayout)findViewById(R.id.listen_ur_travel_opt_area);
		contentArea=(LinearLayout)findViewById(R.id.listen_ur_travel_content_area);
		otherArea=(LinearLayout)findViewById(R.id.listen_ur_travel_other_area);
		contentListView=(ListView)findViewById(R.id.listen_ur_travel_content_listview);
		playButton=(ImageView)findViewById(R.id.listen_ur_travel_play);
		rewindButton=(ImageView)findViewById(R.id.listen_ur_travel_rewind);
		forwardButton=(ImageView)findViewById(R.id.listen_ur_travel_forward);
		cacheView=(TextView)findViewById(R.id.listen_ur_travel_content_cache);
		playAllImage=(ImageView)findViewById(R.id.listen_ur_travel_content_if_play_all);
		playAllText=(TextView)findViewById(R.id.listen_ur_travel_content_if_play_all_tv);
		playNameView=(TextView)findViewById(R.id.listen_ur_travel_play_name);
		backView=(TextView)findViewById(R.id.listen_ur_travel_back);
		shareView=(TextView)findViewById(R.id.listen_ur_travel_share);
		
		ColorStateList colorStateList=getResources().getColorStateList(R.color.text_focus_gray_blur_white);
		cacheView.setTextColor(colorStateList);
		
		// The seek track is the screen width minus dpOffset in pixels.
		progressMaxWidth=(getResources().getDisplayMetrics().widthPixels)-DensityUtil.dpToPx(this, dpOffset);
		progressScroller.setOnTouchListener(this);
		
		contentListView.setOnTouchListener(this);
		playButton.setOnClickListener(this);
		rewindButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		cacheView.setOnClickListener(this);
		playAllImage.setOnClickListener(this);
		playAllText.setOnClickListener(this);
		backView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		
		adapter=new ContentAdapter();
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(this);
		// Starts the background ListLoader; the list stays empty until handler receives message 1.
		loadContentList();
		// The play-all icon and text colour reflect the persisted flag from the start.
		if(isPlayOneByOne()){
			this.playAllImage.setImageResource(R.drawable.on_the_way_play_all_2);
			this.playAllText.setTextColor(getResources().getColor(R.color.text_pink));
		}else{
			this.playAllImage.setImageResource(R.drawable.on_the_way_play_all_1);
			this.playAllText.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the onResume call.
		MobclickAgent.onPause(this);
		
	}

	//用于设置layout
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Rect frame = new Rect();    
    	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);     
    	// The top of the visible display frame is taken as the status bar height and left out of
    	// the sizing.
    	int statusBarHeight = frame.top;

    	int heightPixels=getResources().getDisplayMetrics().heightPixels-statusBarHeight;
    	//设置顶部背景layoutheight
    	MarginLayoutParams params=(MarginLayoutParams)topLayout.getLayoutParams();
    	
    	//设置第一部分
    	double top=0.3; 
    	BigDecimal bigDecimal=new BigDecimal(heightPixels*top);
    	
    	params.height = bigDecimal.intValue();
    	topLayout.setLayoutParams(params);
    	MarginLayoutParams params_bottom=(MarginLayoutParams)bottomLayout.getLayoutParams();
    	//设置第二部分
    	bigDecimal=new BigDecimal(heightPixels*(1-top));
    	params_bottom.height=bigDecimal.intValue();
    	bottomLayout.setLayoutParams(params_bottom);
    	MarginLayoutParams params_mid=(MarginLayoutParams)midLayout.getLayoutParams();
    	
    	//设置中间层位置
    	bigDecimal=new BigDecimal(heightPixels*top);
    	params_mid.topMargin=bigDecimal.intValue()-DensityUtil.dpToPx(this, 13); 
    	midLayout.setLayoutParams(params_mid);
    	
    	//底部layout
    	MarginLayoutParams params_opt=(MarginLayoutParams)optArea.getLayoutParams();
    	//设置高度，播放条、播放控制、节目list、other
    	//bottomLayout高：控制（0.18），节目list（0.8）,other（0.02）
    	BigDecimal bottomHeight=new BigDecimal(new BigDecimal(heightPixels*0.7).intValue());
    	// Splits bottomHeight: controls 18%, content 80%, list 70%, other 2%. For 1260 that gives
    	// 226, 1008, 882 and 25.
    	bigDecimal=new BigDecimal(bottomHeight.intValue()*1.8/10.0);
    	params_opt.height=bigDecimal.intValue();
    	optArea.setLayoutParams(params_opt);
    	
    	MarginLayoutParams params_content=(MarginLayoutParams)contentArea.getLayoutParams();
    	// Uses integer arithmetic, unlike the double factors around it; the list at 70% sits
    	// inside this 80% content area.
    	bigDecimal=new BigDecimal(bottomHeight.intValue()*8/10);
    	params_content.height=bigDecimal.intValue();
    	contentArea.setLayoutParams(params_content);
    	
    	MarginLayoutParams params_listview=(MarginLayoutParams)contentListView.getLayoutParams();
    	bigDecimal=new BigDecimal(bottomHeight.intValue()*7/10);
    	params_listview.height=bigDecimal.intValue();
    	contentListView.setLayoutParams(params_listview);
    	
    	MarginLayoutParams params_other=(MarginLayoutParams)otherArea.getLayoutParams();
    	bigDecimal=new BigDecimal(bottomHeight.intValue()*0.2/10.0);
    	params_other.height=bigDecimal.intValue();
		otherArea.setLayoutParams(params_other);

		//正在播放名称设置
		MarginLayoutParams params_name=(MarginLayoutParams)playNameView.getLayoutParams();
		// The now-playing name is limited to a third of the screen width.
		bigDecimal=new BigDecimal((getResources().getDisplayMetrics().widthPixels)*0.33);
		params_name.width=bigDecimal.intValue();
		playNameView.setLayoutParams(params_name);
		
		// An empty URL shows the cached or default background and then returns before any download
		// starts.
		loadBackground("");
		// When another owner holds the player, the seek UI, the time, playingId and the title are
		// reset, and message 2 is sent so nothing looks as if it were playing here.
		if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
			if(PlayerService2.PlayerState.isPaused){
				playButton.setImageResource(R.drawable.on_the_way_play_play);
			}else{
				playButton.setImageResource(R.drawable.on_the_way_play_pause);
			}
		}else{
			playButton.setImageResource(R.drawable.on_the_way_play_play);
			MarginLayoutParams progressParams=(MarginLayoutParams)progressScroller.getLayoutParams();
			progressParams.leftMargin=0;
			progressScroller.setLayoutParams(progressParams);
			progressImageView.setProgress(0);
			progressImageView.postInvalidate();
			timeView.setText("00:00");

			playingId="";
			playNameView.setText("");
			handler.sendEmptyMessage(2);
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Both receivers are registered here and unregistered in onStop, so progress and state
		// broadcasts are handled only while the activity is started.
		this.registerReceiver(playerReceiver, new IntentFilter(PlayerService2.ACTION_ON_THE_WAY_PROGRESS));
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerService2.ACTION_SLEEP_BUFFERING);//正在缓冲
        filter.addAction(PlayerService2.ACTION_SLEEP_NO_BUFFERING);
        filter.addAction(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED);
        filter.addAction(PlayerService2.ACTION_STOP_PLAY);
        filter.addAction(PlayerService2.ACTION_SLEEP_PLAY_COUNTING);
        filter.addAction(PlayerService2.ACTION_PAUSE_OR_NOT);
        this.registerReceiver(actionReceiver, filter);
	}


	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(playerReceiver);
		this.unregisterReceiver(actionReceiver);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that download callbacks arriving afterwards see it.
		destroyed=true;
		playingId="";
		super.onDestroy();
	}


	/**
	 * A minimum of 0 accepts a fling of any speed once flingDistance is covered.
	 */
	private int minFlingVelocity=0;
	public static int flingDistance;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward fling longer than flingDistance closes the screen with the same slide
		// animation as back; a rightward fling has no effect.
		if(e1.getX()-e2.getX()>flingDistance&&Math.abs(velocityX)>minFlingVelocity){
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}else if(e2.getX()-e1.getX()>flingDistance){
			if(Math.abs(velocityX)>minFlingVelocity){
				
			}
		}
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

	/**
	 * Touches that no child consumed still reach the gesture detector, so a swipe on empty space
	 * can close the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Seek-handle touches go to handleSeek and are consumed. List touches go to the gesture
	 * detector, and its result is returned, so a false result leaves the ListView free to scroll
	 * and click.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.listen_ur_travel_progess_scroller:
        	handleSeek(event);
        	break;
        case R.id.listen_ur_travel_content_listview:
        	boolean r=gestureDetector.onTouchEvent(event);
        	return r;
        }

		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	@Override
	public void onClick(View v) {
		// Debounce: a tap within 350 ms of the previous accepted tap does nothing.
		if(System.currentTimeMillis()-lastClickTime<350){
			return;
		}
		lastClickTime=System.currentTimeMillis();
		switch(v.getId()){
		case R.id.listen_ur_travel_back:
			onBackPressed();
			break;
		case R.id.listen_ur_travel_share://分享功能不做了
			// Shares the item whose audioUrl equals playingId, and falls back to index 0 when
			// nothing is playing or the URL is not in the list.
			if(mode==1){
				//找到默认分享项目
				int defaultIndex=0;
				if(!playingId.equals("")){
					for(int i=0;i<items.size();++i){
						if(items.get(i).audioUrl.equals(playingId)){
							defaultIndex=i;
							break;
						}
					}
				}
			    shareItem(items.get(defaultIndex).audioUrl,items.get(defaultIndex).title);
			}
			break;
		case R.id.listen_ur_travel_play:
			// If ON_THE_WAY owns the player: stopped starts from the first item, paused sends
			// CONTINUE, and playing sends PAUSE. Under any other owner it starts from the first
			// item. The button icon is changed at once rather than waiting for a broadcast.
			if(mode==1){
				if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
					if(PlayerService2.PlayerState.isStopped){//从第一个开始播放
						if(items.size()!=0){
							playFirst();
						}
					}else if(PlayerService2.PlayerState.isPaused){
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_CONTINUE);
						startService(intent);
						playButton.setImageResource(R.drawable.on_the_way_play_pause);
					}else{
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_PAUSE);
						startService(intent);
						playButton.setImageResource(R.drawable.on_the_way_play_play);
					}
				}else{//从第一个开始播放
					if(items.size()!=0){
						playFirst();
					}
				}
				adapter.notifyDataSetChanged();
			}  

			break;
		case R.id.listen_ur_travel_rewind:
			//stop
			if(mode==1&&PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
				Intent intent=new Intent();
				intent.setAction(PlayerService2.ACTION_STOP);
				startService(intent);
				
				playButton.setImageResource(R.drawable.on_the_way_play_play);
				
				MarginLayoutParams progressParams=(MarginLayoutParams)progressScroller.getLayoutParams();
				progressParams.leftMargin=0;
				progressScroller.setLayoutParams(progressParams);
				progressImageView.setProgress(0);
				progressImageView.postInvalidate();
				timeView.setText("00:00");

				playingId="";
				adapter.notifyDataSetChanged();
			}
			
			break;
		case R.id.listen_ur_travel_forward:
			// In play-all mode the service picks the next item itself. Otherwise the current index
			// is found and a one-item range follows it: with 5 items and the current one at 2,
			// INIT is sent with min 3 and max 4. When the current item is last or not found (the
			// loop ends with i equal to the size), STOP is sent instead.
			if(mode==1&&PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
				//若选择按顺序播放（播放全部），直接发送指令路由给PlayerService进行处理
				if(isPlayOneByOne()){
					Intent intent=new Intent();
					intent.setAction(PlayerService2.ACTION_NEXT);
					startService(intent);
				}else{ //否则(非播放全部)，请求PlayerService播放本节目列表中的下一项
					int i=-1;
					// playingId is taken from the service's current item first, so the highlight
					// follows what is actually playing.
					playingId=PlayerService2.PlayerState.currentItem.url;
					for(i=0;i<items.size();++i){
						if(items.get(i).audioUrl.equals(playingId)){
							break;
						}
					}
					if(i>=items.size()-1||i<0){//已经是最后一条，不继续播放
						//停止播放
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_STOP);
						startService(intent);
					}else{
						String content=getSharedPreferences(contentsPrefKey, MODE_PRIVATE).getString(contentsPrefKey, "");
						
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_INIT);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, i+1);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, i+2);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS, content);
						intent.putExtra(PlayerService2.EXTRA_IS_ON_THE_WAY, true);
						startService(intent);
					}
				}
			}
			break;
		case R.id.listen_ur_travel_content_cache:
			// Caching needs a network and runs one file at a time. On a non-WiFi network the user
			// confirms first through a dialog; otherwise the first uncached item is downloaded,
			// and onComplete goes on to the rest.
			if(NetworkType.NETWORK_NONE==NetworkType.getNetworkType(this)){
				Toast.makeText(this, R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
				break;
			}
			if(mode==1){
				//所有节目只能单个下载
				if(!currentDownloadUrl.equals("")){
					DebugLog.log(null, "不进入下载,当前currentDownloadUrl不为空字符串 "+currentDownloadUrl, getClass());
					break;
				}
				//检查网络情况
				if(NetworkType.NETWORK_NONE!=NetworkType.getNetworkType(this)&&NetworkType.NETWORK_WIFI!=NetworkType.getNetworkType(this)){//非WIFI且网络存在
					AlertDialog.Builder builder=new AlertDialog.Builder(NewPlayEndShowTodayActivity.this);
					builder.setTitle(getString(R.string.system_alert_title));
					builder.setMessage(getString(R.string.network_mobile_ask1));
					builder.setPositiveButton(R.string.btn_confirm, new DownloadClickListener2(NewPlayEndShowTodayActivity.this));
					builder.setNegativeButton(R.string.btn_cancel, new DismissClickListener3(NewPlayEndShowTodayActivity.this));
					builder.show();
					break;
				}
				// PREF_CACHE_WIFI_ONLY_2 defaults to true and is passed to the downloader as its
				// WiFi-only argument.
				boolean downloadWifiOnly=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
				boolean flag=true;
				for(int i=0;i<items.size();++i){
					File file=SimpleDownloader.getDownloadedFile(this, items.get(i).audioUrl);
					if(file==null){
						DebugLog.log(null, "下载 "+items.get(i).audioUrl, getClass());
						SimpleDownloader.getInstance().download(this, items.get(i).audioUrl, "audio/*", true, this,
				                true,downloadWifiOnly,SimpleDownloader.DownloadType.PLAY);
						flag=false;
						break;
					}
				}
				if(flag){
					DebugLog.log(null, "没有遍历到需要下载的文件", getClass());
				}
			}
			break;
		// Flips the persisted flag and redraws the toggle. If this screen owns the player and
		// play-all is now on, it sends UPDATE_PLAYLIST covering from the item after the current
		// one to the end; with the current item at 1 of 5, that is min 2 and max 5. Turning
		// play-all off sends -1 and -1, and a last or missing current item breaks out without
		// sending anything.
		case R.id.listen_ur_travel_content_if_play_all:
		case R.id.listen_ur_travel_content_if_play_all_tv:
			if(mode==1){
				//改变播放所有顺序播放的标志
				togglePlayOneByOne();
				//重置UI状态
				if(isPlayOneByOne()){
					this.playAllImage.setImageResource(R.drawable.on_the_way_play_all_2);
					this.playAllText.setTextColor(getResources().getColor(R.color.text_pink));
				}else{
					this.playAllImage.setImageResource(R.drawable.on_the_way_play_all_1);
					this.playAllText.setTextColor(getResources().getColor(R.color.white));
				}
				//发送状态切换请求
				if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
					if(isPlayOneByOne()){
						//查找当前播放条目的位置
						int i=-1;
						for(i=0;i<items.size();++i){
							if(PlayerService2.PlayerState.currentItem.url.equals(items.get(i).audioUrl)){
								break;
							}
						}
						if(i>=items.size()-1||i<0){
							break;//最后一条或未找到时不作处理
						}
						DebugLog.log(null, "min + 1="+(i+1), getClass());
						int min=i+1;
						int max=items.size();
				
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_UPDATE_PLAYLIST);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, min);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, max);
						String content=getSharedPreferences(contentsPrefKey, MODE_PRIVATE).getString(contentsPrefKey, "");
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS, content);
						startService(intent);
					}else{
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_UPDATE_PLAYLIST);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, -1);
						intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, -1);
						startService(intent);
					}
				}
			}
			break;
		}
		
	}

	/**
	 * Uses the same 350 ms debounce and lastClickTime as onClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(System.currentTimeMillis()-lastClickTime<350){
			return;
		}
		lastClickTime=System.currentTimeMillis();
		
		if(mode==1){
			if(PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)){
				// The null check comes first so that a service with no current item goes straight
				// to playItem. Tapping the item already playing toggles pause instead of
				// restarting it.
				if(PlayerService2.PlayerState.currentItem==null||!PlayerService2.PlayerState.currentItem.url.equals(items.get(position).audioUrl)){//点击其他节目时直接转入相应节目播放
					playItem(position);
				}else if(PlayerService2.PlayerState.currentItem!=null&&PlayerService2.PlayerState.currentItem.url.equals(items.get(position).audioUrl)){
					if(!PlayerService2.PlayerState.isPaused){
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_PAUSE);
						startService(intent);
						playButton.setImageResource(R.drawable.on_the_way_play_play);
					}else{
						Intent intent=new Intent();
						intent.setAction(PlayerService2.ACTION_CONTINUE);
						startService(intent);
						playButton.setImageResource(R.drawable.on_the_way_play_pause);
					}
				}
			}else{
				playItem(position);
			}
			adapter.notifyDataSetChanged();
		}else{//列表未就绪时重新加载
			if(!listLoading){
				listLoading=true;
				new Thread(new ListLoader("")).start();
			}
		}
	}

	@Override
	public void onPrepare(String url) {
	}

	@Override
	public void onStart(String url, long length) {
		// Only URLs containing "mp3" count as audio caching, which filters out the icon downloads
		// started from getView.
		if(url.contains("mp3")){
			handler.obtainMessage(3, getString(R.string.in_cacheing)).sendToTarget();
		}
	}

	@Override
	public boolean onProgress(String url, long downloaded, long total, byte[] data, int length) {
		// Throttled to one update per 333 ms. The percent is computed in long arithmetic to avoid
		// int overflow: 3,500,000 of 7,000,000 bytes gives 50.
		if(url.contains("mp3")&&System.currentTimeMillis()-lastProgressTime>333){
			currentDownloadUrl=url;
			cacheProgress=new BigDecimal(100L*downloaded/total).intValue();
			handler.sendEmptyMessage(2);
			handler.obtainMessage(3, getString(R.string.in_cacheing));
			lastProgressTime=System.currentTimeMillis();
		}
		return false;
	}

	@Override
	public void onComplete(String url, File file) {
		// After an audio file finishes, a live screen starts the first item that getDownloadedFile
		// still reports as missing and keeps the caching status text. When no item is missing, or
		// the screen is destroyed, it clears currentDownloadUrl and restores the cache-all text.
		if(url.contains("mp3")&&file.getAbsolutePath().contains("mp3")){
			if(!destroyed){
				//继续缓存下一个未下载的节目
				boolean wifiOnly=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
				boolean started=false;
				for(int i=0;i<items.size();++i){
					if(SimpleDownloader.getDownloadedFile(this, items.get(i).audioUrl)==null){
						currentDownloadUrl=items.get(i).audioUrl;
						SimpleDownloader.getInstance().download(this, items.get(i).audioUrl, "audio/*", true, this,
				                true,wifiOnly,SimpleDownloader.DownloadType.PLAY);
						started=true;
						break;
					}
				}
				if(started){
					handler.obtainMessage(3, getString(R.string.in_cacheing)).sendToTarget();
					return;
				}
			}
			currentDownloadUrl="";
			handler.obtainMessage(3, getString(R.string.on_click_cache_all)).sendToTarget();
		}else{
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onFailed(String url) {
		DebugLog.log(null, "cache failed "+url, getClass());
		if(url.contains("mp3")){
			currentDownloadUrl="";
			handler.obtainMessage(3, getString(R.string.on_click_cache_all)).sendToTarget();
		}
	}

	private void shareItem(String audioUrl,String title){//分享功能不做了
	}
	/**
	 * 按网络情况确认后播放某个条目
	 */
	private void playItem(int i){
		boolean wifiOnly=PreferenceManager.getDefaultSharedPreferences(NewPlayEndShowTodayActivity.this).getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
		byte networkType=NetworkType.getNetworkType(this);
		if(networkType==NetworkType.NETWORK_WIFI){//wifi直接播放
			startItem(i);
		}else if(networkType==NetworkType.NETWORK_MOBILE&&!wifiOnly){//移动网络
			if(SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this,items.get(i).audioUrl)==null){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.system_alert_title));
				builder.setMessage(getString(R.string.using_3_4g_will_cost_your_data_flow));
				// PositionClickListener is given the index, so a confirmation can start this exact
				// item later.
				builder.setPositiveButton(getString(R.string.continue_play),new PositionClickListener(this,i));
				builder.setNegativeButton(getString(R.string.cancel_play), new DismissClickListener4(NewPlayEndShowTodayActivity.this));
				builder.show();
			}else{
				startItem(i);
			}
		}else if(networkType==NetworkType.NETWORK_MOBILE&&wifiOnly){
			if(SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this,items.get(i).audioUrl)!=null){
				startItem(i);
			}else{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.system_alert_title));
				builder.setMessage(getString(R.string.play_content_needs_network_support_please_keep_wifi_connected_or_on_use_3_4g));
				builder.setPositiveButton(getString(R.string.go_to_setting_page), new OpenSettingsClickListener22(NewPlayEndShowTodayActivity.this));
				builder.setNegativeButton(getString(R.string.btn_confirm), new DismissClickListener5(NewPlayEndShowTodayActivity.this));
				builder.show();
			}
		}else if(networkType==NetworkType.NETWORK_NONE){
			if(SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this,items.get(i).audioUrl)!=null){
				startItem(i);
			}else{
				Toast.makeText(this, R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Lets package code, such as dialog listeners, call the private startItem.
	 */
	static void startItemFor(NewPlayEndShowTodayActivity activity, int i){
		activity.startItem(i);
	}

	/**
	 * 发送播放信息给PlayerService
	 */
	private void startItem(int i){
		playingId=items.get(i).audioUrl;
		playButton.setImageResource(R.drawable.on_the_way_play_pause);
		
       //更新播放列表
		String content=getSharedPreferences(contentsPrefKey, MODE_PRIVATE).getString(contentsPrefKey, "");
		
		Intent intent=new Intent();
		intent.setAction(PlayerService2.ACTION_INIT);
		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, i);
		if(isPlayOneByOne())intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, items.size());
		else intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, i+1);
		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS, content);
		intent.putExtra(PlayerService2.EXTRA_IS_ON_THE_WAY, true);
		startService(intent);
	}
	/**
	 * 按网络情况确认后从第一个条目开始播放
	 */
	private void playFirst(){
		boolean wifiOnly=PreferenceManager.getDefaultSharedPreferences(NewPlayEndShowTodayActivity.this).getBoolean("PREF_CACHE_WIFI_ONLY_2", true);
		byte networkType=NetworkType.getNetworkType(this);
		if(networkType==NetworkType.NETWORK_WIFI){//wifi直接播放
			startPlayFirst();
		}else if(networkType==NetworkType.NETWORK_MOBILE&&!wifiOnly){//移动网络
			if(SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this,items.get(0).audioUrl)==null){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.system_alert_title));
				builder.setMessage(getString(R.string.using_3_4g_will_cost_your_data_flow));
				builder.setPositiveButton(getString(R.string.continue_play),new ReloadClickListener(this));
				builder.setNegativeButton(getString(R.string.cancel_play), new DismissClickListener2(NewPlayEndShowTodayActivity.this));
				builder.show();
			}else{
				startPlayFirst();
			}
		}else if(networkType==NetworkType.NETWORK_MOBILE&&wifiOnly){
			if(SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this,items.get(0).audioUrl)!=null){
				startPlayFirst();
			}else{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.system_alert_title));
				builder.setMessage(getString(R.string.play_content_needs_network_support_please_keep_wifi_connected_or_on_use_3_4g));
				builder.setPositiveButton(R.string.go_to_setting_page, new OpenSettingsClickListener2(NewPlayEndShowTodayActivity.this));
				builder.setNegativeButton(R.string.btn_confirm, new DismissClickListener22(NewPlayEndShowTodayActivity.this));
				builder.show();
			}
		}else if(networkType==NetworkType.NETWORK_NONE){
			if(SimpleDownloader.getDownloadedFile(NewPlayEndShowTodayActivity.this,items.get(0).audioUrl)!=null){
				startPlayFirst();
			}else{
				Toast.makeText(this, R.string.network_is_not_geilivable, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 发送播放信息给PlayerService,从第一个条目开始播放
	 */
	final void startPlayFirst(){
		playingId=items.get(0).audioUrl;
		playButton.setImageResource(R.drawable.on_the_way_play_pause);
		
       //更新播放列表
		String content=getSharedPreferences(contentsPrefKey, MODE_PRIVATE).getString(contentsPrefKey, "");
		
		Intent intent=new Intent();
		intent.setAction(PlayerService2.ACTION_INIT);
		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MIN, 0);
		if(isPlayOneByOne())intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, items.size());
		else intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS_MAX, 1);
		intent.putExtra(PlayerService2.EXTRA_ON_THE_WAY_CONTENTS, content);
		intent.putExtra(PlayerService2.EXTRA_IS_ON_THE_WAY, true);
		startService(intent);
	}
	/**
	 * Converts rawX to a track coordinate by subtracting 26 dp and clamps it to [0,
	 * progressMaxWidth]. MOVE only moves the handle and updates the time; UP also sends
	 * ACTION_SEEK_TO with the percent. For x 462 of 924, the percent is 50.
	 */
	private void handleSeek(MotionEvent event){
		int x;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchStartX=(int)event.getRawX()-DensityUtil.dpToPx(this, 26.0f);
			break;
		case MotionEvent.ACTION_MOVE:
			x=(int)event.getRawX()-DensityUtil.dpToPx(this, 26.0f);
			if(touchStartX!=x){
				touchStartX=x;
				// A position below 1 px snaps to 0, so the start of the track is reachable.
				if(x<1.0f){
					x=0;
				}else if(x>progressMaxWidth){
					x=progressMaxWidth;
				}
				if(x>=0&&x<=progressMaxWidth){
					int percent=(x*100)/progressMaxWidth;
					progressImageView.setProgress(percent);
					progressImageView.postInvalidate();

					//播放时刷新播放时间
					updateTime(percent);
					
					MarginLayoutParams params=(MarginLayoutParams)progressScroller.getLayoutParams();
					params.leftMargin=x;
					progressScroller.setLayoutParams(params);
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			x=(int)event.getRawX()-DensityUtil.dpToPx(this, 26.0f);
			if(x<1.0f){
				x=0;
			}else if(x>progressMaxWidth){
				x=progressMaxWidth;
			}
			if(x>=0&&x<=progressMaxWidth){
				MarginLayoutParams params=(MarginLayoutParams)progressScroller.getLayoutParams();
				params.leftMargin=x;
				progressScroller.setLayoutParams(params);
			}
			
			// The percent is recomputed from the clamped x, so the seek sent to the service never
			// falls outside 0–100.
			int percent=(x*100)/progressMaxWidth;
			progressImageView.setProgress(percent);
			progressImageView.postInvalidate();
			
					//播放时刷新播放时间
			updateTime(percent);
			
			
			Intent intent=new Intent();
			intent.setAction(PlayerService2.ACTION_SEEK_TO);
			intent.putExtra(PlayerService2.EXTRA_SEEK_TO, percent);
			startService(intent);
			break;
		}
	}
	//根据当前进度计算并显示剩余播放时间
	private void updateTime(int percent){
		if(duration!=0){
			int durationTime=(duration*percent)/100;
			int time=(duration-durationTime)/1000;
			int m=time/60;
			int s=time%60;
			String secondStr=""+s;
			if(s<10){
				secondStr="0"+s;
			}else{
				secondStr=""+s;
			}
			if(PlayerService2.PlayerState.isAlarmActive&&m>=0&&m<=600&&s>=0&&s<60){
				timeView.setText(m+":"+secondStr);
			}else{
				timeView.setText("00:00");
			}
		}
	}
	/**
	 * Both receivers hold this activity and are registered only between onStart and onStop.
	 */
	private BroadcastReceiver playerReceiver=new PlayProgressReceiver(NewPlayEndShowTodayActivity.this);
	//播放类广播监听
    private BroadcastReceiver actionReceiver=new PlayActionReceiver(NewPlayEndShowTodayActivity.this);

    /**
     * Lets package code, such as the handler receiving message 0, call the private loadBackground.
     */
    static void loadBackgroundFor(NewPlayEndShowTodayActivity activity, String url){
    	activity.loadBackground(url);
    }

    /**
     * 加载背景图片，从网上收到url再缓存
     * @param url 背景图地址
     */
    @SuppressLint("NewApi")
	private void loadBackground(String url){
		String currentUrl=this.getSharedPreferences(bgiPrefKey, Context.MODE_PRIVATE).getString(bgiPrefKey, "");
		if(!url.equals(currentUrl)&&!currentUrl.equals("")){//若不等，则先处理现有背景图 ，再处理新地址图
			// The primary image is drawn on the top section and the secondary cached copy on the
			// bottom section.
			String path=cacheHelper.getPrimaryPath(this,currentUrl);
            String secondPath=cacheHelper.getSecondaryPath(this,currentUrl);
            Drawable drawable=Drawable.createFromPath(path);
			
     		//处理更新背景
     		if(Build.VERSION.SDK_INT>=16){  
     			topLayout.setBackground(drawable);  
     		}else{  
     			topLayout.setBackgroundDrawable(drawable);  
     		}
     		Drawable drawable2=Drawable.createFromPath(secondPath);
     		if(Build.VERSION.SDK_INT>=16){  
     			bottomLayout.setBackground(drawable2);  
     		}else{  
     			bottomLayout.setBackgroundDrawable(drawable2);  
     		}
     		if(downloading||NetworkType.NETWORK_NONE==NetworkType.getNetworkType(this)||url.equals("")){
     			return;
     		}
            downloading=true;
     		ImageDownloader downloader=new ImageDownloader(url);
     		new Thread(downloader).start();
		}else if(currentUrl.equals("")){//默认背景图
			topLayout.setBackgroundResource(R.drawable.on_the_way_head);
			//处理第二层布局
			String secondFile="on_the_way_head";
			String secondPath=cacheHelper.getSecondaryPath(this,"/"+secondFile);
			// An empty secondary path means no scaled copy exists yet, so one is scaled from the
			// resource, written as JPEG at quality 100, and used directly for this first display.
			if(secondPath.equals("")){
				Bitmap secondScaledBitmap=cacheHelper.loadScaledResource(this,R.drawable.on_the_way_head);
				FileOutputStream secondOut=null;
				try {
					secondOut=new FileOutputStream(cacheHelper.getSecondaryFilePath(this,"/"+secondFile));
					secondScaledBitmap.compress(CompressFormat.JPEG, 100, secondOut);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} finally {
					CommonUtils.closeQuietly(secondOut);
				}
				if(Build.VERSION.SDK_INT>=16){  
					bottomLayout.setBackground(BitmapDrawableUtil.toDrawable(this, secondScaledBitmap));  
	     		}else{  
	     			bottomLayout.setBackgroundDrawable(BitmapDrawableUtil.toDrawable(this, secondScaledBitmap));  
	     		}
			}else{
         		Drawable drawable2=Drawable.createFromPath(secondPath);
	     		if(Build.VERSION.SDK_INT>=16){  
	     			bottomLayout.setBackground(drawable2);  
	     		}else{  
	     			bottomLayout.setBackgroundDrawable(drawable2);  
	     		}
			}

    		if(downloading||NetworkType.NETWORK_NONE==NetworkType.getNetworkType(this)||url.equals("")){
    			return;
    		}
    		downloading=true;
			ImageDownloader downloader=new ImageDownloader(url);
			new Thread(downloader).start();
         		
		}else if(url.equals(currentUrl)){
			//与当前背景一致，直接显示缓存的背景
			String path=cacheHelper.getPrimaryPath(this,url);
			String secondPath=cacheHelper.getSecondaryPath(this,url);
			Drawable drawable=Drawable.createFromPath(path);
     		//处理更新背景
     		if(Build.VERSION.SDK_INT>=16){  
     			topLayout.setBackground(drawable);  
     		}else{  
     			topLayout.setBackgroundDrawable(drawable);  
     		}
     		Drawable drawable2=Drawable.createFromPath(secondPath);
     		if(Build.VERSION.SDK_INT>=16){  
     			bottomLayout.setBackground(drawable2);  
     		}else{  
     			bottomLayout.setBackgroundDrawable(drawable2);  
     		}
		}
    }
    
	/**
     * 图片下载线程
     *
     */
    private class ImageDownloader implements Runnable{

    	/**
    	 * Runs on its own thread. When either cached copy is missing, it downloads into the
    	 * primary directory and writes a scaled JPEG as the secondary copy. It then posts message
    	 * 0 with the URL. Any exception is logged, and downloading is cleared at the end either
    	 * way.
    	 */
    	private String imageUrl;
    	public ImageDownloader(String url){
    	    imageUrl=url;
    	}
		@Override
		public void run() {
			try{
				
				String path=cacheHelper.getPrimaryPath(NewPlayEndShowTodayActivity.this,imageUrl);
				String secondPath=cacheHelper.getSecondaryPath(NewPlayEndShowTodayActivity.this,imageUrl);
				if(path.equals("")||secondPath.equals("")){//尝试去下载此图片
					URL url=new URL(imageUrl);
		            URLConnection connection = url.openConnection();
		            InputStream input=null;
		            OutputStream out=null;
		            File file=new File(cacheHelper.getPrimaryDir(),cacheHelper.baseName(imageUrl));
		            try{
		            	input=new BufferedInputStream(connection.getInputStream());
		            	out=new FileOutputStream(file);
		            	byte[] data=new byte[1024];
		            	int count=0;
		            	// Copies in 1 KB chunks until read returns -1; a read of 0 writes nothing
		            	// and the loop continues.
		            	while((count=input.read(data, 0, data.length))>-1){
		            		out.write(data,0 , count);
		            	}
		            	// The streams are closed explicitly on success; closeQuietly in finally
		            	// covers the path where an exception is thrown mid-copy.
		            	out.flush();
		            	out.close();
		            	input.close();
		            }finally{
		            	CommonUtils.closeQuietly(out);
		            	CommonUtils.closeQuietly(input);
		            }
		            
		            // The secondary copy is scaled from the file just downloaded, not from the
		            // network again.
		            Bitmap secondScaledBitmap=cacheHelper.loadScaledFile(NewPlayEndShowTodayActivity.this,file.getAbsolutePath());
					
					OutputStream secondOut=new FileOutputStream(cacheHelper.getSecondaryFilePath(NewPlayEndShowTodayActivity.this,imageUrl));
					try{
						secondScaledBitmap.compress(CompressFormat.JPEG, 100, secondOut);
					}finally{
						CommonUtils.closeQuietly(secondOut);
					}
				}
				//发出通知，处理至UI线程
				handler.obtainMessage(0, imageUrl).sendToTarget();
			}catch(Exception e){
				DebugLog.log(null, "下载图片出现问题", getClass());
				e.printStackTrace();
			}
			downloading=false;
		}
    	
    }
	
    /**
     * Calls ContentLoader.loadContents on the worker thread, then posts message 1 with extra so
     * that the UI side runs on handler's thread.
     */
    private class ListLoader implements Runnable{
    	private String extra;
    	/**
    	 * 构造函数
    	 * @param extra 随消息发送给handler的参数
    	 */
    	public ListLoader(String extra){
    		this.extra=extra;
    	}
    	
		@Override
		public void run() {
			ContentLoader.loadContents(NewPlayEndShowTodayActivity.this);
			handler.obtainMessage(1, extra).sendToTarget();
		}
    	
    }
	
	/**
	 * 在后台加载节目列表
	 */
	private void loadContentList(){
			// Guarded by listLoading, so that repeated calls start only one loader thread.
			if(!listLoading){
				listLoading=true;
				new Thread(new ListLoader("")).start();
			}
	}
	/**
	 * 根据用户选择判断是否顺序播放
	 * @return true,按顺序播放;false,不按顺序播放
	 */
	private boolean isPlayOneByOne(){
		// The file name and the key are the same string; the default is false, meaning one item at
		// a time.
		return this.getSharedPreferences("ON_THE_WAYPLAY_ONE_BY_ONE", MODE_PRIVATE)
				.getBoolean("ON_THE_WAYPLAY_ONE_BY_ONE", false);
	}
	
	/**
	 * 切换顺序播放的标志并保存
	 */
	private void togglePlayOneByOne(){
		// Writes the negation of the current value; commit writes synchronously, so the value is
		// on disk when this returns.
		this.getSharedPreferences("ON_THE_WAYPLAY_ONE_BY_ONE", MODE_PRIVATE).edit()
			.putBoolean("ON_THE_WAYPLAY_ONE_BY_ONE", !isPlayOneByOne()).commit();
	}
	
}
