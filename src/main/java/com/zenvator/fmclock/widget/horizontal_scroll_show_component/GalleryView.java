package com.zenvator.fmclock.widget.horizontal_scroll_show_component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 横向卡片展示: the card gallery of the alarm pages, filled by a ScrollShowAdapter.
 */
public class GalleryView extends Gallery {

	public GalleryView(Context context) {
		super(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
