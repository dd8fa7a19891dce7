/*
 * Listener for an alarm row's hide animation. When the animation ends, it logs a delete-clock
 * analytics event and reads the AlarmItem tagged on the view under alarm_tag. It then deletes that
 * alarm through the DAO and through the alarm cleaner by row id.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm.AlarmCleaner;
import com.umeng.analytics.MobclickAgent;

final class WakeHideAnimationListener implements Animation.AnimationListener {
	final WakeFragment fragment;
	private final View view;

	WakeHideAnimationListener(WakeFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		MobclickAgent.onEvent(fragment.getActivity(), ActionNames.delClock);
		// The view must carry this tag, because rowId is read from it below.
		AlarmItem alarmItem = (AlarmItem) view.getTag(R.id.alarm_tag);
		AlarmDao.deleteAlarm(fragment.getActivity(), alarmItem);
		AlarmCleaner.deleteAlarm(fragment.getActivity(), alarmItem.rowId);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
