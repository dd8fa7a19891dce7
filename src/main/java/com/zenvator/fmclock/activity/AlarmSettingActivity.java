/*
 * Hosts one fragment container that shows alarm creation, alarm editing or a multi-user guide,
 * chosen by matching the "name" intent extra against the FRAGMENT_NAMES constant names. While it
 * is alive, it registers itself in a static field of BedFriendShareAlarmFlowActiviy and clears
 * that field in onDestroy. Hosted fragments pass themselves back through setRingRecordFragment and
 * setAlarmSettingsFragment, and onBackPressed asks whichever one is set before finishing. Callers
 * see RESULT_OK from finishWithOk, RESULT_CANCELED from finishCancelled, and result code 2 when
 * the name extra is missing.
 */
package com.zenvator.fmclock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.activity.fragment.AlarmSettingsFragment;
import com.zenvator.fmclock.activity.fragment.RingRecordFragment;
import com.zenvator.fmclock.activity.fragment.alarm_settings.AlarmSettingMultiUserGuideFragment;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.formatter.AlarmFormatter;
import com.zenvator.fmclock.common_data_process.formatter.registry.FormatterRegistry;

/**
 * 添加 或编辑闹钟
 */
public class AlarmSettingActivity extends FragmentActivity implements RingRecordFragment.FragmentHost {

	/**
	 * Holds the enum constant name taken from the intent, for example "NAME_ALARM_SETTING_EDIT".
	 */
	private String fragmentName = null;

	RingRecordFragment ringRecordFragment = null;

	AlarmSettingsFragment alarmSettingsFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alarm_setting);

		// Without a name there is nothing to show, so the activity finishes with result code 2
		// before it registers itself in the static field.
		fragmentName = this.getIntent().getStringExtra("name");

		if (fragmentName == null) {
			this.setResult(2);
			this.finish();
		} else {
			// Static reference that lets the share-alarm flow reach this activity; onDestroy
			// resets it to null.
			BedFriendShareAlarmFlowActiviy.alarmSettingActivity = this;
			showFragmentByName(null);
		}

	}

	@Override
	protected void onDestroy() {
		BedFriendShareAlarmFlowActiviy.alarmSettingActivity = null;
		super.onDestroy();
	}

	/**
	 * A null argument keeps the name read from the intent. A name that matches none of the
	 * constants leaves the container empty.
	 */
	private void showFragmentByName(String fragmentName) {
		if (fragmentName != null) {
			this.fragmentName = fragmentName;
		}
		if (this.fragmentName.equals(FRAGMENT_NAMES.NAME_ALARM_SETTING_CRATE.name())) {
			showAlarmCreateFragment();
		} else if (this.fragmentName.equals(FRAGMENT_NAMES.NAME_ALARM_SETTING_EDIT.name())) {
			showAlarmEditFragment();
		} else if (this.fragmentName.equals(FRAGMENT_NAMES.NAME_MULTIUSER_ALARM_GUIDE_PAGE_CRATE.name())) {
			showMultiUserGuideFragment();
		}
	}

	private void showAlarmEditFragment() {
		// The alarm arrives under the key "ALARM_FOR_EIDT", spelled as the sender must spell it.
		// It is formatted from its formatSource, and the result is stored on the alarm before the
		// alarm is parcelled into the fragment arguments.
		AlarmItem alarm = getIntent().getParcelableExtra("ALARM_FOR_EIDT");
		alarm.formatResult = ((AlarmFormatter) FormatterRegistry.getFormatter(FormatterRegistry.ALARM_FORMATTER))
				.format(this, alarm.formatSource);
		if (alarm.formatResult.matched) {
			Bundle args = new Bundle();
			args.putParcelable("EXTRA_ALARM", alarm);
			args.putBoolean("ADD_MULTI_ALARM", false);
			FragmentManager fragMan = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fragMan.beginTransaction();
			fragTransaction.replace(R.id.main_other_fragment_container,
					AlarmSettingsFragment.instantiate(this, AlarmSettingsFragment.class.getName(), args));
			fragTransaction.commit();
		} else {
			Bundle args = new Bundle();
			args.putParcelable("EXTRA_ALARM", alarm);
			args.putBoolean("ADD_MULTI_ALARM", false);
			FragmentManager fragMan = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fragMan.beginTransaction();
			fragTransaction.replace(R.id.main_other_fragment_container,
					AlarmSettingsFragment.instantiate(this, AlarmSettingsFragment.class.getName(), args));
			fragTransaction.commit();
		}
	}

	/**
	 * Creation passes null under EXTRA_ALARM, while editing passes the parcelled alarm. Both set
	 * ADD_MULTI_ALARM to false.
	 */
	private void showAlarmCreateFragment() {
		Bundle args = new Bundle();
		args.putParcelable("EXTRA_ALARM", null);
		args.putBoolean("ADD_MULTI_ALARM", false);
		FragmentManager fragMan = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		fragTransaction.replace(R.id.main_other_fragment_container,
				AlarmSettingsFragment.instantiate(this, AlarmSettingsFragment.class.getName(), args));
		fragTransaction.commit();
	}

	/**
	 * The guide fragment is created with no arguments and replaces whatever the container held.
	 */
	public void showMultiUserGuideFragment() {
		FragmentManager fragMan = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		fragTransaction.replace(R.id.main_other_fragment_container, AlarmSettingMultiUserGuideFragment.instantiate(this,
				AlarmSettingMultiUserGuideFragment.class.getName(), null));
		fragTransaction.commit();
	}

	/**
	 * The name() strings of these constants are the only values accepted in the "name" extra, so
	 * renaming a constant changes what callers must send.
	 */
	public enum FRAGMENT_NAMES {
		NAME_MULTIUSER_ALARM_GUIDE_PAGE_CRATE, NAME_ALARM_SETTING_CRATE, NAME_ALARM_SETTING_EDIT
	}

	@Override
	public void setRingRecordFragment(RingRecordFragment frag) {
		this.ringRecordFragment = frag;
	}

	public void setAlarmSettingsFragment(AlarmSettingsFragment frag) {
		this.alarmSettingsFragment = frag;

	}

	@Override
	public void onBackPressed() {
		// The ring record fragment takes priority. When it is set, back only proceeds if
		// canGoBack() is true and is otherwise ignored, and the settings fragment is not
		// consulted.
		if (ringRecordFragment != null) {
			if (ringRecordFragment.canGoBack()) {
				super.onBackPressed();
			}
		} else if (alarmSettingsFragment != null) {
			// The settings fragment first gets a chance to consume the press. If it does not
			// consume it and canFinish() is true, the activity finishes as cancelled.
			if (!alarmSettingsFragment.consumeBackPressed()) {
				if (alarmSettingsFragment.canFinish()) {
					finishCancelled();
				}
			}
		} else {
			finishCancelled();
		}
	}

	public void finishCancelled() {
		this.setResult(RESULT_CANCELED);
		this.finish();
		// The transition is overridden right after finish so that the exit uses the
		// left-in/right-out slide.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	public void finishWithOk() {
		this.setResult(RESULT_OK);
		this.finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Hides the whole container, including any fragment currently inside it.
	 */
	public void hideOtherFragmentContainer() {
		findViewById(R.id.main_other_fragment_container).setVisibility(View.GONE);
	}

	public void showSettingsFragmentView() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_other_fragment_container);
		// The instanceof check means nothing happens when the container holds the guide fragment
		// or no fragment at all.
		if (frag instanceof AlarmSettingsFragment) {
			((AlarmSettingsFragment) frag).settingsView.setVisibility(View.VISIBLE);
		}
	}
}
