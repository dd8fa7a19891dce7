// Part of the stand-in for the Umeng feedback SDK: a feedback screen built in code (no resources).
// Send keeps the text in the SharedPreferences file "umeng_feedback", keyed by the time it was
// sent, and closes the screen.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FeedbackActivity extends Activity {

	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (UMFeedbackService.goBackButtonVisible) {
			Button back = new Button(this);
			back.setText("返回");
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			layout.addView(back, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		input = new EditText(this);
		input.setHint("请输入您的意见或建议");
		input.setMinLines(5);
		input.setGravity(Gravity.TOP);
		layout.addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					getSharedPreferences("umeng_feedback", MODE_PRIVATE).edit()
							.putString(String.valueOf(System.currentTimeMillis()), text).commit();
				}
				finish();
			}
		});
		layout.addView(send, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(layout);
	}
}
