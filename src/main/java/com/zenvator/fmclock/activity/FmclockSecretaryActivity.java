/*
 * Home screen for the secretary features. It shows voice, news and weather buttons and opens a
 * left navigation menu through LeftNavigator. Taps, the back key, the menu key and vertical flings
 * are routed to that menu or to other activities. The city selected through CommonUtils decides
 * whether the morning-news button appears, and which caption and URL go to FmclockEndPlayActivity;
 * weather also needs a city. Menu state is read from the static LeftNavigator.isMenuOpen, and
 * every toggle passes the same 4 given to the LeftNavigator constructor.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendAssistantTodoHistoryActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendSelectUser4RecordActivity;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class FmclockSecretaryActivity extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener,ViewTreeObserver.OnTouchModeChangeListener,LeftNavigator.NavListener {

	/**
	 * Set by the first back press while the menu is open; a back press while it is still set
	 * finishes the activity.
	 */
	boolean exitPending = false;

	private ImageView navButton;
	private GestureDetector gestureDetector;
	private LeftNavigator leftNavigator;
	private String pendingText = null;
	private ImageView scheduleVoiceButton;// 定时语音
	private ImageView newsButton;// 新闻早播
	private ImageView weatherButton;// 今日天气
	TextView newsText;// 新闻早播文字
	private MsgCenterNewIncomeReceiver incomeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_secretary);
		// bindViews runs first because the city block below touches newsButton and newsText.
		bindViews();
		// 获取城市id
		City city = CommonUtils.getSelectedCity(this);
		// A NullPointerException inside, for example from a null cityId, is swallowed and skips
		// the rest of the news setup.
		try {
			if (city != null) {
				// 新闻早播显示的问题
				if (city.cityId.equals("0731")) {// 长沙
					newsButton.setVisibility(View.VISIBLE);
					newsText.setVisibility(View.VISIBLE);
					newsText.setText("早安长沙");
				}
				if (city.cityId.equals("010")) {// 北京
					newsButton.setVisibility(View.VISIBLE);
					newsText.setVisibility(View.VISIBLE);
					newsText.setText("早安北京");
				}
			} else {
				Toast.makeText(this, "请先在设置中选择你的城市位置", Toast.LENGTH_LONG)
						.show();
			}
		} catch (NullPointerException e) {

		}

		navButton = (ImageView) findViewById(R.id.voice_message_list_show_nav);
		navButton.setOnClickListener(this);

		// The 4 given here is the same value passed to every toggleNav call in this class.
		leftNavigator = new LeftNavigator(this,
				(ViewGroup) findViewById(R.id.voice_message_list_main_area),4);
		leftNavigator
				.setTipLayout((RelativeLayout) findViewById(R.id.voice_message_not_logined_show_area1));

		gestureDetector = new GestureDetector(this, this);
		
		// 注册接收新消息的receiver
		incomeReceiver = new MsgCenterNewIncomeReceiver(leftNavigator);
		// Registered here and unregistered in onDestroy, so new-message broadcasts reach the
		// navigator only while this activity exists.
		IntentFilter intentFilter = new IntentFilter(MsgCenterNewIncomeReceiver.newMsgAction);
		registerReceiver(incomeReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(incomeReceiver);
	}

	private void bindViews() {
		this.scheduleVoiceButton = (ImageView) findViewById(R.id.dingshiyuyin_iv);
		this.newsButton = (ImageView) findViewById(R.id.xinwenzaobo_iv);
		this.weatherButton = (ImageView) findViewById(R.id.jinritianqi_iv);
		this.newsText = (TextView) findViewById(R.id.xinwenzaobo_tv);
		scheduleVoiceButton.setOnClickListener(this);
		newsButton.setOnClickListener(this);
		weatherButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Looked up on each click, so the latest saved city is used.
		City city = CommonUtils.getSelectedCity(this);
		switch (v.getId()) {
		case R.id.voice_message_list_show_nav:
			leftNavigator.toggleNav(new int[]{4});
			break;
		case R.id.vocie_list_enter_buddy_list_tv:
		case R.id.vocie_list_enter_buddy_list_iv:
			// 如果菜单已经划出则屏蔽这些点击
			if (!LeftNavigator.isMenuOpen) {
				startActivity(new Intent(this,
						BedFriendSelectUser4RecordActivity.class));

				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			break;
		case R.id.dingshiyuyin_iv:
			startActivity(new Intent(this,
					BedFriendAssistantTodoHistoryActivity.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.jinritianqi_iv:
			try {
				if (city != null) {
					Intent intent = new Intent(this, FmclockEndPlayActivity.class);
					// Built from AppConfig.menuServletUrl plus the city's province and city IDs;
					// FmclockEndPlayActivity reads it from the "type" extra and picks the weather
					// background from the caption set below.
					String url = AppConfig.menuServletUrl + "GetWeatherMenu&provinceid=" + city.provinceId
							+ "&cityid=" + city.cityId;
					intent.putExtra("toast", "今日天气");
					intent.putExtra("type", url);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					Toast.makeText(this, "请先在设置中选择你的城市位置", Toast.LENGTH_LONG)
							.show();
				}
			} catch (NullPointerException e) {

			}
			break;
		case R.id.xinwenzaobo_iv:
			try {
				if (city != null) {
					Intent intent = new Intent(this, FmclockEndPlayActivity.class);
					String url = "http://radio.example/tryplay.jsp?areaid=10000&cid=L01&hasad=N"
							+ "&cityid=" + city.cityId + "&provinceid=" + city.provinceId;
					// 判断选择城市
					if (city.cityId.equals("0731")) {
						intent.putExtra("toast", "早安长沙");
					} else if (city.cityId.equals("010")) {
						intent.putExtra("toast", "早安北京");
					} else {
						// This break leaves the switch, so for a city other than the two checked
						// the tap starts nothing.
						break;
					}

					intent.putExtra("type", url);

					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					Toast.makeText(this, "请先在设置中选择你的城市位置", Toast.LENGTH_LONG)
							.show();
				}
			} catch (NullPointerException e) {

			}
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// With the menu closed, back opens it; with it open, the first press shows the exit tip
		// and sets exitPending, and a press while exitPending is still set finishes the activity.
		if (!LeftNavigator.isMenuOpen) {
			leftNavigator.toggleNav(new int[]{4});
		} else if (!exitPending) {

			Toast.makeText(getApplicationContext(), R.string.exit_tips,
					Toast.LENGTH_SHORT).show();
			exitPending = true;
			// ExitTimerTask receives this activity and runs on its own thread.
			new Thread(new ExitTimerTask(this)).start();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key only opens the menu; when it is already open nothing is toggled and the
			// key goes on to super.
			if (!LeftNavigator.isMenuOpen) {
				leftNavigator.toggleNav(new int[]{4});
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	// =====Gesture====

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (e1 == null || e2 == null) {
			return false;
		}

		int flingDirection = 0;// 0为fling up，1为fling down
		// e1 is the press and e2 the lift. With a threshold of 100 px, e1.y=500 and e2.y=350 give
		// upDistance 150 and direction 0 (up). A 60 px move either way falls to the last branch
		// and counts as down.
		int upDistance = (int) (e1.getY() - e2.getY());
		int downDistance = (int) (e2.getY() - e1.getY());
		int criticalValue = getResources().getDimensionPixelSize(
				R.dimen.main_switcher_dis);
		if (upDistance > criticalValue) {
			flingDirection = 0;
		} else if (downDistance > criticalValue) {
			flingDirection = 1;
		} else {
			flingDirection = 1;
		}

		// Both branches make the same toggleNav call, so any fling with both events present
		// toggles the menu whatever flingDirection is.
		if (LeftNavigator.isMenuOpen && flingDirection == 0) {
			leftNavigator.toggleNav(new int[]{4});
		} else {
			leftNavigator.toggleNav(new int[]{4});
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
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
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the gesture detector, which calls back
		// onFling and the other listener methods here.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	float dragOffset = 0;

	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {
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
	public void onCurrentTapped() {
	}
}
