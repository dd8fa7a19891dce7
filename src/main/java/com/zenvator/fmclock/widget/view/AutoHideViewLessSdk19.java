/*
 * Empty view that hides itself at construction, taking no layout space, on devices below KitKat or
 * whose model name starts with either of two listed prefixes.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Android4.4之前不支持透明状态栏，所以在4.4之前（以及部分机型上）自动隐藏本view，适配透明状态栏
 * 
 */
@Deprecated
public class AutoHideViewLessSdk19 extends View {

	public AutoHideViewLessSdk19(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.MODEL.startsWith("HUAWEI") || Build.MODEL.startsWith("GEM-703L")) {
			this.setVisibility(View.GONE);
		}
	}

}
