/*
 * Shows received and sent voice messages as two pages of a ViewPager, with two tab labels above
 * them. Tapping a label changes the page, and each page change stops playback in both lists and
 * recolours the labels. The "enter buddy list" controls open the share-to-friend screen when the
 * local database already holds friend or group records. Otherwise a background thread fetches the
 * list from the server and posts a what-1000 message to messageHandler. A right swipe on the first
 * page, the nav button and exitActivity all leave through onBackPressed, which plays the slide-out
 * animation.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendReceivedVoiceMessageFragment2;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendSentVoiceMessageFragment2;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.VoiceListViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的收到的消息和发送列表的界面
 * 
 * 
 */
public class BedFriendVoiceMessageListActivity2 extends FragmentActivity
        implements GestureDetector.OnGestureListener, View.OnClickListener, LeftNavigator.NavListener{

    private TextView tab1Text;
    private TextView tab2Text;
    
    private TextView enterBuddyListText;
    private ImageView enterBuddyListIcon;

    /**
     * Index of the selected page: 0 is received and 1 is sent. onFling reads it, and
     * onPageSelected uses the old value as the animation's start.
     */
    public int currentTab;
    /**
     * Half the screen width in pixels. It is set only on the first window focus and is 0 before
     * that.
     */
    private int indicatorOffset;

    private ImageView navButton;
    private ArrayList<Fragment> fragments;
    private VoiceListViewPager viewPager;

    private BedFriendReceivedVoiceMessageFragment2 receivedFragment;
    private BedFriendSentVoiceMessageFragment2 sentFragment;

    private GestureDetector mGestureDetector;
    /**
     * Makes onWindowFocusChanged measure the screen only once, because focus changes again each
     * time the activity is resumed or a dialog closes.
     */
    private boolean firstFocus = true;

    LoadingDialog loadingDialog;
    List<S_VoiceMessage> voiceMessages = new ArrayList<S_VoiceMessage>();

    private Handler messageHandler = new VoiceMessageHandler2(this);
    
    /**
     * Static, so one value is shared by every instance of this activity and by any other code that
     * reads it. enterBuddyList clears it.
     */
    public static boolean needsRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_friend_voice_message_list);
        initTabs();
        initViewPager();
        
        navButton = (ImageView) findViewById(R.id.voice_message_list_show_nav);
        navButton.setOnClickListener(this);
        
        enterBuddyListText = (TextView)findViewById(R.id.vocie_list_enter_buddy_list_tv);
        enterBuddyListIcon = (ImageView)findViewById(R.id.vocie_list_enter_buddy_list_iv);
        
        enterBuddyListText.setOnClickListener(this);
        enterBuddyListIcon.setOnClickListener(this);
        
        mGestureDetector = new GestureDetector(this, this);

    }

    private void initViewPager() {
        viewPager = (VoiceListViewPager)findViewById(R.id.viewpager);
        // Gives the custom pager a back-reference to this activity. onDestroy clears it so the
        // pager no longer points at a destroyed activity.
        viewPager.voiceActivity2 = this;
        fragments = new ArrayList<Fragment>();
        receivedFragment = new BedFriendReceivedVoiceMessageFragment2();
        sentFragment = new BedFriendSentVoiceMessageFragment2();
        
        // The order of these adds fixes the page indices: 0 is received and 1 is sent, which
        // matches tab1/tab2 and the colour logic in onPageSelected.
        fragments.add(receivedFragment);
        fragments.add(sentFragment);

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                fragments));
        // With two pages and a limit of 1, both pages stay attached. Switching tabs therefore
        // keeps the other list in memory instead of recreating it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragments argument is not stored. getItem and getCount read the activity's own
         * fragments list, which is the same list passed in from initViewPager.
         */
        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance instead of creating a new fragment, so the pager adds
            // the same receivedFragment and sentFragment that this activity calls directly.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        	// Stops audio in both lists on every page change, so a message doesn't keep playing
        	// after its page is left.
        	receivedFragment.stopPlayback();
        	sentFragment.stopPlayback();

            // The slide runs from the old tab's x to the new tab's x. For example, on a
            // 1080-pixel-wide screen the offset is 540, so moving from tab 0 to tab 1 gives 0 to
            // 540.
            TranslateAnimation animation = new TranslateAnimation(
                    currentTab * indicatorOffset, position * indicatorOffset, 0,
                    0);
            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            animation.setDuration(300);// 动画持续时间0.3秒
            // Updated only after the animation is built, because the start x must use the previous
            // tab.
            currentTab = position;

            // The selected tab gets pink text and a pink-stroked oval. The other tab gets black
            // text and a light-gray oval.
            if (currentTab == 0) {
                tab1Text.setTextColor(getResources().getColor(
                        R.color.text_pink));
                tab2Text.setTextColor(getResources().getColor(R.color.black));
                tab1Text.setBackgroundResource(R.drawable.oval_bg_pink_stroke_white_solid_on_voice_message);
                tab2Text.setBackgroundResource(R.drawable.oval_bg_lightgray_stroke_white_solid_on_voice_message);
            } else {
                tab1Text.setTextColor(getResources().getColor(R.color.black));
                tab2Text.setTextColor(getResources().getColor(R.color.text_pink));
                tab2Text.setBackgroundResource(R.drawable.oval_bg_pink_stroke_white_solid_on_voice_message);
                tab1Text.setBackgroundResource(R.drawable.oval_bg_lightgray_stroke_white_solid_on_voice_message);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    private void initTabs() {

        tab1Text = (TextView) findViewById(R.id.tv_guid1);
        tab2Text = (TextView) findViewById(R.id.tv_guid2);
        tab1Text.setOnClickListener(this);
        tab2Text.setOnClickListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstFocus) {
            firstFocus = false;
            // The width is divided by two because there are two tabs. For example, 720 pixels
            // gives an offset of 360.
            int tabW = getResources().getDisplayMetrics().widthPixels;
            indicatorOffset = tabW / 2;
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        // The nav button acts like back, so it gets the same left_in/right_out transition.
        switch (v.getId()) {
            case R.id.voice_message_list_show_nav:
                onBackPressed();
                break;
            case R.id.tv_guid1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_guid2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.vocie_list_enter_buddy_list_tv:
            case R.id.vocie_list_enter_buddy_list_iv:
            	enterBuddyList();
            	break;
        }
    }
    
    /**
     * 进入好友列表
     */
    private void enterBuddyList(){
		// Cleared as soon as the buddy list is entered, whichever branch follows.
		needsRefresh = false;
		BuddyDao buddyDao = new BuddyDao();
		List<Buddy> list = buddyDao.findByFlags(this);
		List<Buddy> friendsList = new ArrayList<Buddy>();
		// Keeps only records whose flag is 1, 2 or 3 and drops any other flag value from
		// findByFlags. Groups built in this document always use flag 3.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).flag == 3
					|| list.get(i).flag == 2
					|| list.get(i).flag == 1) {
				friendsList.add(list.get(i));
			}
		}
		
		// Any matching record opens the share screen with flag_input 1 and request code 2.
		// onActivityResult matches that code to reload the sent list when the user comes back.
		if(friendsList .size() > 0){
			Intent intent = new Intent(this, BedFriendShardCallVoiceToFriend.class); // 前往好友列表
			intent.putExtra("flag_input", 1);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		
        }else{
        	// With no local friends, the list is fetched from the server behind a loading dialog.
        	// The result arrives only as the what-1000 message.
        	loadingDialog = new LoadingDialog(this, getString(R.string.loading_wait_please));
    		loadingDialog.show();
    		new FetchBuddyListThread().start();
        }
    	
    }
    
    /**
     * 从服务器获取最新的朋友列表
     */
	private class FetchBuddyListThread extends Thread {

		@Override
		public void run() {

			// Runs off the UI thread. buddies stays empty and succeeded stays false unless the
			// server reply has a "success" status.
			ArrayList<Buddy> buddies = new ArrayList<Buddy>();
			boolean succeeded = false;

			StringBuilder builder = new StringBuilder();
			SharedPreferences sp = getSharedPreferences(AppConfig.configFileName, 0);
			// The user id defaults to "0". The same string is sent as fmnumber and later parsed
			// with Integer.parseInt as every buddy's owner.
			String u = sp.getString("USERID", "0");
			// Builds the body {"interfaceName":"GetCallGangList","parameter":{"fmnumber":"<id>"}}
			// by string concatenation.
			builder.append("{\"interfaceName\":\"GetCallGangList\",\"parameter\":{\"fmnumber\":\"")
					.append(u).append("\"}}");
			String message = HttpUtil.httpPostForm(ServerUrls.apiUrl,
					builder.toString());

			// A null reply skips all parsing, so the final message carries null.
			if (message != null) {
				JsonParser parser = new JsonParser();
				Map<String, Object> map = new HashMap<String, Object>();

				map = parser.parseJsonToObjectMap(message,
						new HashMap<String, Object>());
				// Only a "success" status leads to parsing. Any other status falls through to the
				// final message with a null obj.
				if (map.get("status").equals("success")) {
					succeeded = true;

					// The reply is parsed twice: once as a whole for the status, then again
					// through its "list" field, a nested JSON string that holds "friendlist" and
					// "ganglist".
					String friendListStr = null;
					try {
						DebugLog.log(null,
								"fanhui :" + message.toString(), getClass());
						JSONObject obj = new JSONObject(message);
						friendListStr = obj.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					map = parser.parseJsonToObjectMap(friendListStr,
							new HashMap<String, Object>());
					List<Map<String, Object>> friendList = (List<Map<String, Object>>) map
							.get("friendlist");

					List<Map<String, Object>> groupList = (List<Map<String, Object>>) map
							.get("ganglist");
					// If either list is missing, only an empty what-1000 message (obj null) is
					// sent, and the return skips the final message.
					if (friendList == null || groupList == null) {
						messageHandler.sendEmptyMessage(1000);
						return;
					}

					// Times in the reply use this pattern. A string that fails to parse leaves
					// time at its default, and the buddy is still added.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					for (int i = 0; i < friendList.size(); i++) {
						Map<String, Object> object = friendList.get(i);
						Buddy buddy = new Buddy();
						buddy.fmNumber = Integer.parseInt((String) object
								.get("fmnumber"));
						// The stored flag combines the server's flag and acceptmessage through
						// resolveBuddyType. Both arrive as strings and must parse as integers.
						buddy.flag = BedFriendBuddyListActivity
								.resolveBuddyType(
										Integer.parseInt((String) object
												.get("flag")),
										Integer.parseInt((String) object
												.get("acceptmessage")));

						buddy.avatar = (String) object.get("logo");
						buddy.minAvatar = (String) object.get("min_logo");
						buddy.nickName = (String) object.get("nickname");
						buddy.remark = (String) object.get("remark");

						buddy.owner = Integer.parseInt(u);
						// Friends get an empty member list. Only group records below fill members.
						buddy.members = "";
						try {
							buddy.time = sdf.parse(
									(String) object.get("time")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						buddies.add(buddy);

					}

					for (int i = 0; i < groupList.size(); i++) {
						Map<String, Object> object = groupList.get(i);
						Buddy buddy = new Buddy();
						// For groups, gid becomes fmNumber, the creator's name becomes nickName,
						// the group name becomes remark, and both avatar fields come from logo.
						buddy.fmNumber = Integer.parseInt((String) object
								.get("gid"));
						// Groups are always stored with flag 3, which passes the filter in
						// enterBuddyList.
						buddy.flag = 3;
						buddy.avatar = (String) object.get("logo");
						buddy.minAvatar = (String) object.get("logo");
						buddy.nickName = (String) object.get("creator");
						buddy.remark = (String) object.get("gname");

						buddy.owner = Integer.parseInt(u);
						buddy.members = object.get("members").toString();
						try {
							buddy.time = sdf.parse(
									(String) object.get("createtime")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						buddies.add(buddy);
					}
				}
			}

			// A single what-1000 message carries the buddy list on success or null otherwise, so
			// the receiver can tell the two cases apart by obj.
			Message msg = messageHandler.obtainMessage();
			msg.what = 1000;
			if (succeeded) {
				msg.obj = buddies;
			} else {
				msg.obj = null;
			}
			messageHandler.sendMessage(msg);
		}

	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity receives goes through the gesture detector, so only onFling
        // below has any effect.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // The detector can report a fling without its start event. This guard prevents reading
        // coordinates from null.
        if (e1 == null || e2 == null) {
            return false;
        }
        // x is negative when the finger moves right. For example, a start of 100 and an end of 400
        // gives -300, which leaves the screen if 300 exceeds main_switcher_dis and the received
        // tab is showing.
        int x = (int) (e1.getX() - e2.getX());
        int y = (int) (e1.getY() - e2.getY());
        int threshold = getResources().getDimensionPixelSize(
                R.dimen.main_switcher_dis);
        if (x < 0 && Math.abs(x) > threshold) {
            if (currentTab == 0) {
                onBackPressed();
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
            	// Request code 2 comes only from enterBuddyList. The sent list is reloaded through
            	// the fragment's static instance whatever the resultCode.
            	BedFriendSentVoiceMessageFragment2.instance.reloadMessages();

                break;

            default:
                break;
        }
    }

    /**
     * Lets other classes close this screen with the same slide-out animation as back.
     */
    public void exitActivity() {
        onBackPressed();
    }

    public void setRefreshing(boolean value){
        
    }

    @Override
    public void onCurrentTapped(){
        // Called back through LeftNavigator.NavListener. It only asks the received list to show
        // new messages.
        receivedFragment.showNewMessages();
        
    }
    

    @Override
    protected void onDestroy(){
    	// Drops the pager's back-reference before the activity is torn down.
    	viewPager.voiceActivity2 = null;
    	super.onDestroy();
    }
    
}
