package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;

import java.math.BigDecimal;

public class BedFriendAssistantInteractionActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener {

	private TextView dialogView1; // 对话区1
	private TextView dialogView2; // 对话区2
	/**
	 * Hidden when either entry is tapped, and shown again only after the record activity returns
	 * RESULT_OK.
	 */
	private LinearLayout dialogArea2;

	private TextView enterListView; // 小秘书的提醒历史
	private TextView enterRecordView; // 语音提醒小秘书

	private ImageView showNavView;
	private GestureDetector gestureDetector;
	/**
	 * Cleared on the first focus gain so the width adjustment in onWindowFocusChanged runs once.
	 */
	private boolean firstFocus = true;

	private LeftNavigator assistantPanel;
	/**
	 * X of the last ACTION_DOWN on the root view, compared with the ACTION_UP X in onTouch to
	 * detect a drag that closes the menu.
	 */
	float touchDownX = 0;
	/**
	 * Set by the first back press while the menu is open; a press while it is still true finishes
	 * the activity.
	 */
	boolean exitPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_assistant_interaction);

		dialogView1 = (TextView) findViewById(R.id.bfr_assistant_interaction_dialog1);
		dialogView2 = (TextView) findViewById(R.id.bfr_assistant_interaction_dialog2);

		dialogView1.setOnClickListener(this);

		dialogArea2 = (LinearLayout) findViewById(R.id.bfr_assistant_interaction_dialog_area_2);
		enterListView = (TextView) findViewById(R.id.bfr_assistant_interaction_enter_list);
		enterListView.setOnClickListener(this);
		enterRecordView = (TextView) findViewById(R.id.bfr_assistant_interaction_enter_record);
		enterRecordView.setOnClickListener(this);

		// 左侧panel
		ViewGroup rootView = (ViewGroup) findViewById(R.id.call_assistant_main);
		// The panel is attached to the root view; the same 4 is passed to every toggleNav call in
		// this class.
		assistantPanel = new LeftNavigator(this, rootView, 4);
		showNavView = (ImageView) findViewById(R.id.call_assistant_show_nav);
		showNavView.setOnClickListener(this);

		// The activity is its own gesture listener; of its callbacks only onFling acts, and it
		// only closes the menu.
		gestureDetector = new GestureDetector(this, this);
		// Root touches go to onTouch, which tracks drags and forwards each event to the gesture
		// detector.
		rootView.setOnTouchListener(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstFocus) {
			firstFocus = false;
			ViewGroup.LayoutParams params;
			// widthPixels / 7 is integer division done before the multiply by 3.5, so a 1080 px
			// screen gives 154, then 154 * 3.5 = 539.0, which intValue turns into 539.
			int drawLayoutWidth = new BigDecimal(getResources().getDisplayMetrics().widthPixels / 7 * 3.5).intValue();

			params = dialogView1.getLayoutParams();
			params.width = drawLayoutWidth;
			dialogView1.setLayoutParams(params);

			params = dialogView2.getLayoutParams();
			params.width = drawLayoutWidth;
			dialogView2.setLayoutParams(params);

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.call_assistant_show_nav:
			assistantPanel.toggleNav(new int[] { 4 });
			break;
		case R.id.bfr_assistant_interaction_enter_list:
			// The second dialog area is hidden before leaving for the history screen.
			dialogArea2.setVisibility(View.INVISIBLE);
			intent = new Intent(this, BedFriendAssistantTodoHistoryActivity.class);
			startActivity(intent);
			dialogArea2.setVisibility(View.INVISIBLE);
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.bfr_assistant_interaction_enter_record:
			intent = new Intent(this, BedFriendRecordActivity.class);
			// Option 1 is the same value the history screen's add entry passes; request code 1 is
			// matched in onActivityResult.
			intent.putExtra(BedFriendRecordActivity.optTypeKey, 1);
			startActivityForResult(intent, 1);
			dialogArea2.setVisibility(View.INVISIBLE);
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {// 语音提醒小秘书
			// Only a successful recording shows the second dialog area; a cancel or any other
			// result hides it.
			if (resultCode == Activity.RESULT_OK) {
				dialogArea2.setVisibility(View.VISIBLE);
			} else {
				dialogArea2.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if (e1 != null && e2 != null) {
			// Start minus end, so dX is positive for a leftward fling.
			int dX = (int) (e1.getX() - e2.getX());
			int dY = (int) (e1.getY() - e2.getY());

			// A fling counts as leftward only beyond main_switcher_dis pixels; it then closes an
			// open menu, and nothing here opens it.
			boolean returnLeft = dX > getResources().getDimensionPixelSize(R.dimen.main_switcher_dis) ? true : false;

			if (LeftNavigator.isMenuOpen && returnLeft) {
				assistantPanel.toggleNav(new int[] { 4 });
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
		// Only touches that no child view consumed arrive here and feed the detector.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float moveDistXToOpen = (float) (getResources().getDisplayMetrics().widthPixels * 0.2);
			// A leftward drag on the root view of more than a fifth of the screen width closes the
			// menu, e.g. 216 px on a 1080 px screen. The touch is consumed so the lift-off arrives here.
			if (LeftNavigator.isMenuOpen && (touchDownX - event.getX()) > moveDistXToOpen) {
				assistantPanel.toggleNav(new int[] { 4 });
				return true;
			}
			break;
		default:
			break;
		}
		// Consumed touches no longer reach onTouchEvent, so the fling detector is fed from here.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!LeftNavigator.isMenuOpen) {// 菜单没有打开，则打开菜单
			assistantPanel.toggleNav(new int[] { 4 });
		} else {
			// The first press with the menu open shows a toast, sets exitPending and starts an
			// ExitDelayRunnable thread with this activity; a press while exitPending is still true
			// finishes.
			if (!exitPending) {
				Toast.makeText(getApplicationContext(), R.string.exit_tips, Toast.LENGTH_SHORT).show();
				exitPending = true;
				new Thread(new ExitDelayRunnable(this)).start();
			} else {
				finish();
			}
		}
	}

}
