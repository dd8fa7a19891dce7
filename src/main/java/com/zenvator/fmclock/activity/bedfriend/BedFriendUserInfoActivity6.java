/*
 * Shows the signed-in user's avatar, id and a blurred copy of the avatar behind the top bar, with
 * a slide-in menu managed by a LeftNavigator tagged 101. onCreate fills the views through
 * updateUserInfo, builds the menu controller and registers a broadcast receiver that holds
 * references to both the controller and this activity; onDestroy clears those references and
 * unregisters it. Back, the menu key, the nav button and horizontal flings on the activity or the
 * top layout all go through toggleNav, with the static LeftNavigator.isMenuOpen deciding which
 * way. Actions that need an account send a user without USERID to the login screen with flag 2 and
 * finish this activity.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendUserInfoMainVersion9Fragment;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache2.WallpaperCache;
import com.zenvator.fmclock.widget.view.UserListViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

/**
 * Home screen with the user's avatar, id and a slide-in navigation menu (LeftNavigator id 101);
 * flings and the back and menu keys open or close that menu.
 */
public class BedFriendUserInfoActivity6 extends FragmentActivity implements GestureDetector.OnGestureListener,View.OnClickListener,AccountRequestTask.ResultCallback,LeftNavigator.NavListener,View.OnTouchListener{
	ImageView avatarView;
	TextView fmidV9;
	Map<String,String> userInfo;
	public LeftNavigator voiceMessageController;
	private UserListViewPager viewPager;
	private ArrayList<Fragment> fragments;  //页面区域中的页面
	private GestureDetector gestureDetector;
	private boolean downloadPending=true;
	private String downloadTag="DOWNLOAD_BGI_USER";
	public static boolean sShowAvatar=true;
	public int currentPage=0;
	boolean flagPending=false;
	private WallpaperCache blurHelper;
	private static boolean sInitialized = false;
	private Handler handler=new Handler();
	private ImageView navButton;
	private MsgCenterNewIncomeReceiver newIncomeReceiver;
	private View msgCounterOneView;
	private TextView msgCounterTwoView;
	private RelativeLayout topLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_user_info_6);
		// Must be set before initViews, because updateUserInfo calls setBlurredBackground, which
		// uses blurHelper.
		blurHelper = WallpaperCache.getInstance(this);
		initEmptyState();
		initViewPager();
		initViews();
		navButton=(ImageView) findViewById(R.id.voice_message_list_show_nav);
		navButton.setOnClickListener(this);
		voiceMessageController = new LeftNavigator(BedFriendUserInfoActivity6.this,(ViewGroup) findViewById(R.id.voice_message_list_main_area), 101);
		// The flag is static, so it is reset here so that a value left by an earlier instance does
		// not affect the new, closed menu.
		LeftNavigator.isMenuOpen = false;

		//设置滑动监听器
		gestureDetector = new GestureDetector(this,this);	// 初始化手势对象

		// The receiver gets the controller and this activity, so both must exist before
		// registration; onDestroy clears the activity reference before unregistering.
		newIncomeReceiver=new MsgCenterNewIncomeReceiver(voiceMessageController);
		newIncomeReceiver.userInfoActivity=this;
		IntentFilter filter = new IntentFilter(MsgCenterNewIncomeReceiver.newMsgAction);
		registerReceiver(newIncomeReceiver, filter);
	}
	private void initViewPager(){
		viewPager=(UserListViewPager) findViewById(R.id.viewpager);
		viewPager.activity=this;
		fragments = new ArrayList<Fragment>(); 
		// The pager holds a single page, so PageListener's empty callbacks and index 0 cover every
		// case.
		fragments.add(BedFriendUserInfoMainVersion9Fragment.instantiate(this, BedFriendUserInfoMainVersion9Fragment.class.getName()));
		viewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageListener());
	}
	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}

	}

	private class FragmentsAdapter extends FragmentPagerAdapter {

		/**
		 * The list argument is not stored; getItem and getCount read the enclosing activity's
		 * fragments field, so that field must be filled before the adapter is used.
		 */
		public FragmentsAdapter(FragmentManager fm, ArrayList<Fragment> fml ) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	private void initEmptyState() {

	}

	private void initViews(){
		avatarView = (ImageView)findViewById(R.id.user_info_avatar);
		fmidV9=(TextView)findViewById(R.id.user_info_fmid);
		topLayout=(RelativeLayout) findViewById(R.id.top_show_ico_ly);
		topLayout.setOnTouchListener(this);
		avatarView.setOnClickListener(this);
		msgCounterOneView=findViewById(R.id.userinfo_v9_msg_counter_1);
		msgCounterOneView.setOnClickListener(this);
		msgCounterTwoView=(TextView)findViewById(R.id.userinfo_v9_msg_counter_2);
		updateUserInfo();
	}

	/**
	 * Reloads the stored user map each time and refreshes the avatar, blurred header and id text;
	 * onCreate, onResume and a successful onResult all call it.
	 */
	public void updateUserInfo(){

		userInfo = UserInfoUtil.loadUserInfo(BedFriendUserInfoActivity6.this);
		boolean avatarNeedReload=false;
		// With an AVATAR path the file is decoded for the avatar view and again for the blurred
		// background; without one, the loader below is posted to retry.
		if (userInfo.get("AVATAR") != null) {
			avatarView.setImageBitmap(BitmapFactory.decodeFile(userInfo.get("AVATAR")));
			setBlurredBackground(BitmapFactory.decodeFile(userInfo.get("AVATAR")));
		}
		else
			avatarNeedReload=true;
		avatarView.invalidate();
		// 头像尚未就绪，3秒后再尝试加载
		if(avatarNeedReload){
			handler.postDelayed(new BedFriendUserInfo6AvatarLoader(this), 3000);
		}

		// Without USERID the id text falls back to the not_login string; the click handlers use
		// the same null check to decide between login and the detail screens.
		if(userInfo.get("USERID")!=null)
			fmidV9.setText(userInfo.get("USERID"));
		else 	
			fmidV9.setText(R.string.not_login);
	} 



	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.user_info_avatar:
			//防止打开头像选择activity时菜单还未关闭！
			if(LeftNavigator.isMenuOpen)
				break;
			else
			if(userInfo.get("USERID")==null){
				intent=new Intent(BedFriendUserInfoActivity6.this,BedFriendLoginTraditionShardActivity.class);
				intent.putExtra("flag", 2);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			else{
				startActivity(new Intent(this, BedFriendV9UserInfoDetailActivity.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case R.id.voice_message_list_show_nav:
			voiceMessageController.toggleNav(new int[] {101});
			break;
		case R.id.userinfo_v9_msg_counter_1:
			// The message counter follows the avatar rule: login (finishing this activity) without
			// USERID, otherwise the notifications screen.
			if(userInfo.get("USERID")==null){
				intent=new Intent(BedFriendUserInfoActivity6.this,BedFriendLoginTraditionShardActivity.class);
				intent.putExtra("flag", 2);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			else{
				startActivity(new Intent(this, BedFriendV9NotificationsActivity.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onResult(Object[] result) {
		// result[0] is the task type and result[1] a string map; only type 4 is handled and every
		// other type is ignored.
		int taskType = (Integer) result[0];
		Map<String,String> mp=null;
		switch (taskType) {
		case 4:
			mp = (Map<String, String>)result[1];

			// The status is checked for null first, so a map without "status" takes the error
			// branch and shows errmsg in a toast.
			if(mp.get("status")!=null && mp.get("status").equals("success")){
				new UserInfoUtil();
				UserInfoUtil.loadUserInfo(BedFriendUserInfoActivity6.this);
				updateUserInfo();
			}
			else
			{
				String message=mp.get("errmsg");
				Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	} 

	// 第一次按返回键只提示，再次按下才退出
	boolean exitPending=false;
	@Override  
	public void onBackPressed() {
		// With the menu closed, back only toggles it; with it open, the first press shows
		// exit_tips and starts ExitTaskRunnable on a new thread, and a later press while
		// exitPending is still true finishes the activity.
		if(!LeftNavigator.isMenuOpen)
			voiceMessageController.toggleNav(new int[] {101});
		else
			
			if(!exitPending){
				Toast.makeText(getApplicationContext(), R.string.exit_tips, Toast.LENGTH_SHORT).show();
				exitPending=true;
			       new Thread(new ExitTaskRunnable(this)).start();
			}
			else
				finish();
		
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {       	      	
		switch(keyCode){    	 
		case KeyEvent.KEYCODE_MENU:
			voiceMessageController.toggleNav(new int[] {101});//打开或者退出导航菜单
			break;	
		}
		// The menu key toggles the menu and is still passed to super, so default handling of the
		// key is not lost.
		return super.onKeyDown(keyCode, event);  
	} 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX,
			float velocityY) {
		// The distances are start minus end, so a positive disX means the finger moved left. For
		// example, with start x 400 and end x 100, disX is 300; if main_switcher_dis resolved to
		// 150, that left fling would close an open menu, while the reverse fling (disX -300) would
		// open a closed one.
		if(start!=null&end!=null){
			int disX = (int) (start.getX() - end.getX());
			int disY = (int) (start.getY() - end.getY());
			int swap_dis = getResources().getDimensionPixelSize(R.dimen.main_switcher_dis);
			// Flings that do not pass the threshold, or go toward a menu already in that state,
			// change nothing; disY is computed but not used in either test.
			if (disX > 0 && disX > swap_dis) {
				if(LeftNavigator.isMenuOpen)
					voiceMessageController.toggleNav(new int[] {101});
			} else if (disX < 0 && Math.abs(disX) > swap_dis) {
				if(!LeftNavigator.isMenuOpen)
					voiceMessageController.toggleNav(new int[] {101});
			}
		}
		// Always returns false, so the fling is not reported as consumed.
		return false;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {  
	}

	@Override
	public boolean onScroll(MotionEvent start, MotionEvent end,
			float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent arg0) { 
	}
	@Override  
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	@Override
	protected void onDestroy(){
		// The pager's back-reference is cleared first so the pager no longer points at the
		// destroyed activity.
		viewPager.activity=null;
		super.onDestroy();
		newIncomeReceiver.userInfoActivity=null;
		unregisterReceiver(newIncomeReceiver);
	}

	@Override
	public void onCurrentTapped(){
	}
	@SuppressLint("NewApi")
	void setBlurredBackground(Bitmap orignal) {
		Bitmap blurredBitmap = blurHelper.scaleDrawable(this, new BitmapDrawable(getResources(), orignal), 12);		
		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable with the same blurred bitmap.
		if (Build.VERSION.SDK_INT < 16) {
			topLayout.setBackgroundDrawable(new BitmapDrawable(
					getResources(), blurredBitmap));
		} else {
			topLayout.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
		}		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause(){
		super.onPause();

		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		
		// Any exception from the provider lookup or the cast is swallowed, leaving the counter's
		// visibility as it was; otherwise a positive instruct flag shows it and zero or less hides
		// it.
		try{
			NoticeMessageProcessor noticeMessageProcessor = 
					(NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT );
			
			int instructFlag = noticeMessageProcessor.getInstructFlag(this, ProviderFactory.TYPE_RING);
			if (instructFlag > 0){
				msgCounterTwoView.setVisibility(View.VISIBLE);
			}else{
				msgCounterTwoView.setVisibility(View.GONE);
			}
		} catch (Exception e) {}

		// The user info and the menu's own copy of it are refreshed on every resume, so a login or
		// profile change made in another screen shows here.
		updateUserInfo();
		voiceMessageController.refreshUserInfo();
	}

	/**
	 * Same login gate as the click handlers: without USERID it opens login and finishes, otherwise
	 * it opens the buddy list.
	 */
	public void openBuddyList(){
		if(userInfo.get("USERID")==null){
			Intent intent=new Intent(BedFriendUserInfoActivity6.this,BedFriendLoginTraditionShardActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		else{
			startActivity(new Intent(BedFriendUserInfoActivity6.this,BedFriendBuddyListActivity2.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}

	/**
	 * Same login gate, leading to the voice message list when a USERID is stored.
	 */
	public void openVoiceMessageList(){
		if(userInfo.get("USERID")==null){
			Intent intent=new Intent(BedFriendUserInfoActivity6.this,BedFriendLoginTraditionShardActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		else{
			startActivity(new Intent(BedFriendUserInfoActivity6.this,BedFriendVoiceMessageListActivity2.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}


	public void toggleVoiceList() {
		
		// Public entry so that other classes can open or close the same menu, tagged 101, that
		// this activity uses.
		voiceMessageController.toggleNav(new int[]{101});
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the top layout go to the same gesture detector as the activity, so flings
		// started over the header can also move the menu.
		return gestureDetector.onTouchEvent(event);
	}


	/**
	 * Only shows the counter; hiding it again happens in onResume when the instruct flag is not
	 * positive.
	 */
	public void showMsgCounter() {
		msgCounterTwoView.setVisibility(View.VISIBLE);

	}

	/**
	 * Unconditional version of the login redirect: flag 2, then this activity finishes before the
	 * slide transition plays.
	 */
	public void openLogin(){
		Intent intent=new Intent(BedFriendUserInfoActivity6.this,BedFriendLoginTraditionShardActivity.class);
		intent.putExtra("flag", 2);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

}
