/*
 * Click handler for one tab title on the play-content page. It shows the page whose index is
 * tagged on the clicked view and stores that index as currentIndex. It then recolours every title;
 * for the selected one it also scrolls the body to the top, scrolls the title strip and updates
 * the level indicator.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.widget.TextView;

import com.zenvator.fmclock.R;

import java.math.BigDecimal;

//添加Tab的点击事件
class PageTabClickListener implements View.OnClickListener {

	private final int position;
	final PlayContentSubFragment fragment;

	PageTabClickListener(PlayContentSubFragment fragment, final int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		fragment.showContentAt((Integer) v.getTag(R.id.position_tag), true);
		fragment.currentIndex = (Integer) v.getTag(R.id.position_tag);
		for (int i = 0; i < fragment.titleContainer.getChildCount(); i++) {
			TextView title = (TextView) fragment.titleContainer.getChildAt(i);
			if (i != (Integer) v.getTag(R.id.position_tag)) {
				title.setTextColor(fragment.getResources().getColor(R.color.white));
			} else {
				fragment.bodyScroll.smoothScrollTo(0, 0);
				title.setTextColor(fragment.getResources().getColor(R.color.text_pink));
				// Scroll x is getLeft() minus (position/2 minus the truncated value of
				// position*1.5*0.2 halved). For position 800 that is getLeft() - (400 - 240/2),
				// which is getLeft() - 280.
				fragment.titleScroll
						.smoothScrollTo(
								title.getLeft()
										- (new BigDecimal(position / 2).intValue() - new BigDecimal(position * 1.5
												* 0.2).intValue() / 2), 0);
				// The indicator shows i+1 over the child count minus one, so with 5 titles the
				// second reads 2/4.
				fragment.levelIndicator.setText((i + 1) + "/" + (fragment.titleContainer.getChildCount() - 1));
			}
		}
	}
}
