/*
 * Menu screen of five tappable views, each handled in onClick. Sleep and wake-up start activities
 * through implicit intents by action name with forceDispath set to true. Settings opens
 * SettingsActivity directly, tapping the blank frame closes the screen, and the friend entry only
 * shows a toast.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;

@Deprecated
public class DispathActivity extends Activity implements View.OnClickListener{

	
	private TextView friendView;
	private TextView sleepView;
	private TextView wakeUpView;
	private TextView settingView;
	private FrameLayout blankView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispath);
		
		friendView = (TextView)findViewById(R.id.dispather_friend);
		sleepView = (TextView)findViewById(R.id.dispather_sleep);
		wakeUpView = (TextView)findViewById(R.id.dispather_wake_up);
		settingView = (TextView)findViewById(R.id.dispather_setting);
		blankView = (FrameLayout)findViewById(R.id.dispather_blank);
		
		friendView.setOnClickListener(this);
		sleepView.setOnClickListener(this);
		wakeUpView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		blankView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dispather_friend:
			
			Toast.makeText(this, "还没有这个Activity呢！", Toast.LENGTH_SHORT).show();
			break;

			
		case R.id.dispather_sleep:
			Intent intent1 = new Intent();
			// Resolved by whichever activity declares this action in its intent filter; the
			// forceDispath extra travels with it so the target can tell it was opened from here.
			intent1.setAction("com.zenvator.fmclock.action.SLEEP_PAGE");
			intent1.putExtra("forceDispath", true);
			startActivity(intent1);
			break;
		
		case R.id.dispather_wake_up:
			
			Intent intent2 = new Intent();
			intent2.setAction("com.zenvator.fmclock.action.WAKE_PAGE");
			intent2.putExtra("forceDispath", true);
			startActivity(intent2);
			break;
			
		case R.id.dispather_setting:
			startActivity(new Intent(this ,SettingsActivity.class));
			break;
		// The blank frame acts as a tap-outside-to-close area.
		case R.id.dispather_blank:
			finish();
			break;
		}
	}

}
