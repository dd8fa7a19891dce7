/*
 * ListView subclass whose three constructors just forward to ListView, so it behaves exactly like
 * a stock ListView and adds nothing of its own.
 */
package com.zenvator.fmclock.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BedFriendMsgListView extends ListView {

	public BedFriendMsgListView(Context context) {
		super(context);
	}

	public BedFriendMsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BedFriendMsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
