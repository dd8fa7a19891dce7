/*
 * Declares an Activity subclass that has no behaviour of its own.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;

public class UseUmengShareActivity extends Activity {
}
