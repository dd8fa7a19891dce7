/*
 * HorizontalScrollView subclass whose three constructors only call the matching superclass
 * constructor, so it scrolls like a stock HorizontalScrollView and adds no behavior.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ContentTitleHScrollView extends HorizontalScrollView {

	public ContentTitleHScrollView(Context context) {
		super(context);

	}

	public ContentTitleHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ContentTitleHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

}
