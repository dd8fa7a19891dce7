/*
 * Html.ImageGetter for the indicator dots. It reads each img src as a drawable resource id, loads
 * the drawable through the presenter's fragment activity and sets its bounds to its intrinsic
 * size.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.graphics.drawable.Drawable;
import android.text.Html;

// 将img标签的src按资源id解析并加载图片
class DotImageGetter implements Html.ImageGetter {

	final AlarmBuddySharePresenter.IndicatorController owner;

	DotImageGetter(AlarmBuddySharePresenter.IndicatorController indicatorController) {
		this.owner = indicatorController;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id = Integer.parseInt(source);

		Drawable d = owner.presenter.fragment.getActivity().getResources().getDrawable(id);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
}
