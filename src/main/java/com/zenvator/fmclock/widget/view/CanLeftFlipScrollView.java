/*
 * ScrollView subclass with the two layout-inflation constructors, both forwarding to ScrollView;
 * no scrolling or touch behavior is changed.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CanLeftFlipScrollView extends ScrollView {

	public CanLeftFlipScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanLeftFlipScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
