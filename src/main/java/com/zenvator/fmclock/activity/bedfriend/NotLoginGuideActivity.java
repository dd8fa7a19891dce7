/*
 * Guide screen for users who are not logged in. Its wording depends on the "open_from" extra: from
 * main (1) the first line is hidden and the bottom text uses not_login_guide_bottom_string, while
 * any other value shows the first line and uses the alternate string. The login button opens
 * BedFriendLoginActivity and passes on the same open_from value. Back uses a fade transition.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvator.fmclock.R;

public class NotLoginGuideActivity extends Activity implements View.OnClickListener {

	private View backView;
	private View loginButton;

	public int mode = 0;

	private TextView text1;
	private TextView text2;

	/**
	 * Public static key and values for callers that build this intent. A missing extra reads as 0,
	 * which matches neither value and is treated like the setting case.
	 */
	public static String openFromExtra = "open_from";
	public static int fromMainValue = 1;
	public static int fromSettingValue = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_login_guide);
		backView = findViewById(R.id.not_login_guide_back);
		backView.setOnClickListener(this);
		loginButton = findViewById(R.id.not_login_guide_btn);
		loginButton.setOnClickListener(this);

		// 根据打开来源隐藏第一行文字
		text1 = (TextView) findViewById(R.id.not_login_guide_text1);
		if (getIntent().getIntExtra(openFromExtra, 0) == fromMainValue) {
			text1.setVisibility(View.INVISIBLE);
		}

		text2 = (TextView) findViewById(R.id.not_login_guide_text2);
		if (getIntent().getIntExtra(openFromExtra, 0) == fromMainValue) {
			text2.setText(getString(R.string.not_login_guide_bottom_string));
		} else {
			text2.setText(getString(R.string.not_login_guide_bottom_string1));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.not_login_guide_back:
			onBackPressed();
			break;
		case R.id.not_login_guide_btn:
			intent = new Intent(this, BedFriendLoginActivity.class);
			// Forwards the origin unchanged, which is 0 when this screen was opened without the
			// extra.
			intent.putExtra(openFromExtra,
					getIntent().getIntExtra(openFromExtra, 0));
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Replaces the slide animation with a fade when leaving this screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
