/*
 * Handler that re-applies the tab highlight for the fragment's currentIndex, whatever the
 * message's what value is. It recolours the titles, scrolls the body to the top, scrolls the title
 * strip to the current title and updates the level indicator.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zenvator.fmclock.R;

import java.math.BigDecimal;

class PlayPageHandler extends Handler {

	final PlayContentSubFragment fragment;

	PlayPageHandler(PlayContentSubFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the static instance is gone or detached from its activity are
		// dropped.
		if (PlayContentSubFragment.instance != null
				&& PlayContentSubFragment.instance.getActivity() != null) {
			final int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
			final int scaledWidth = screenWidth / 10 * 8;
			for (int i = 0; i < fragment.titleContainer.getChildCount(); i++) {
				TextView title = (TextView) fragment.titleContainer.getChildAt(i);
				if (i != fragment.currentIndex) {
					title.setTextColor(fragment.getResources().getColor(R.color.white));
				} else {
					fragment.bodyScroll.smoothScrollTo(0, 0);
					title.setTextColor(fragment.getResources().getColor(R.color.text_pink));
					// On a 1080-pixel-wide screen, scaledWidth is 864, so the offset is 432 -
					// 259/2 = 303 and the strip scrolls to getLeft() - 303.
					fragment.titleScroll
							.smoothScrollTo(
									title.getLeft()
											- (new BigDecimal(scaledWidth / 2).intValue() - new BigDecimal(
													scaledWidth * 1.5 * 0.2).intValue() / 2), 0);
					fragment.levelIndicator.setText((i + 1) + "/" + (fragment.titleContainer.getChildCount() - 1));
				}
			}
		}
	}
}
