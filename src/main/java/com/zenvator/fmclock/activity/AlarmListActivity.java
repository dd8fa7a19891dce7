/*
 * Shows the alarm list screen and keeps one observer registered with AlarmDao for the activity's
 * whole life: it is added in onCreate and removed in onDestroy. A RingRecordFragment can register
 * itself through register() and then decides whether a back press may leave the screen.
 */
package com.zenvator.fmclock.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.RingRecordFragment;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmListAdapter;
import com.umeng.analytics.MobclickAgent;

public class AlarmListActivity extends FragmentActivity implements
		View.OnClickListener, RingRecordFragment.RecordFragmentHost {


	AlarmListAdapter alarmStore;
	/**
	 * Created together with the activity so that the same instance is later passed to
	 * unregisterObserver in onDestroy.
	 */
	private DataSetObserver alarmObserver = new AlarmListObserver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_list);
		AlarmDao.registerObserver(alarmObserver);
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void finish() {
		super.finish();
		// Called right after super.finish() so the transition applies to this exit: nothing
		// animates in, and the list slides out to the bottom.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlarmDao.unregisterObserver(alarmObserver);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_list_back:
			finish();
			break;
		}
	}

	/**
	 * Stays null until a fragment calls register(); while null, back behaves normally.
	 */
	RingRecordFragment ringRecordFragment = null;

	@Override
	public void register(RingRecordFragment fragment) {
		this.ringRecordFragment = fragment;
	}

	@Override
	public void onBackPressed() {
		if (ringRecordFragment != null) {
			// The press goes through only when checkUnsaved() returns true; otherwise it is
			// consumed and the screen stays.
			if (ringRecordFragment.checkUnsaved()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

}
