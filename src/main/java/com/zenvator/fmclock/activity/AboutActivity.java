/*
 * Inflates the about layout and fills its two text views from string resources. The version shown
 * is whatever app_version holds; the package info is not read.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvator.fmclock.R;

/**
 * 关于: 显示应用名称和版本 (设置页进入)
 */
public class AboutActivity extends Activity {

	/**
	 * Both findViewById calls need the about layout to contain these ids; otherwise the cast text
	 * view is null and setText throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(R.string.app_version);
	}
}
