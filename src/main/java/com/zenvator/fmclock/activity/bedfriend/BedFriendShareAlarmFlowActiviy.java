/*
 * Runs a multi-step alarm-sharing flow inside one activity by swapping fragments in a single
 * container according to a FlowStatus step. The first step comes from the launching intent, or
 * from the saved state after recreation. showStep copies the relevant intent extras into the new
 * fragment's arguments and replaces the container, unless a fragment of the right class is already
 * there. Fragments report back through onFragmentResult, which either advances from sending to
 * recording or finishes with a result. onBackPressed picks the result from whichever fragment is
 * showing, and the current step is saved so recreation shows the same step.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.ShareAlarm2OverAfterWxFragment;
import com.zenvator.fmclock.activity.fragment.ShareAlarm2RecordFragment;
import com.zenvator.fmclock.activity.fragment.ShareAlarmSelectFriendFragment;
import com.zenvator.fmclock.activity.fragment.ShareAlarmSend2CallFriendFragment;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.util.ActivityUtil;

import java.util.ArrayList;

public class BedFriendShareAlarmFlowActiviy extends FragmentActivity {
	/**
	 * Holds the step last shown; the init value is always overwritten in onCreate, and
	 * onSaveInstanceState persists whatever is here.
	 */
	private FlowStatus flowStep = FlowStatus.init;
	boolean flowActive = true;//判断该界面是否存活
	private View rootView;
	/**
	 * Values travel through the intent and the saved-state bundle as Serializable, so a cast back
	 * to FlowStatus is needed on reading.
	 */
	public enum FlowStatus {
		init,// 初始化状态
		login,// 需要登录
		get_friend,// 选择bf
		send_alarm,// 分享给好友
		choose_wx,// 选择分享到wx
		to_record,// 跳转录音
		complete_wx // 分享结束，取消，跳过录音返回录音，返回分享给bf
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log(null, "onCreate", getClass());
		super.onCreate(savedInstanceState);
		ActivityUtil.configureWindow(this);
		setContentView(R.layout.activity_bed_friend_share_alarm_flow_activiy);
		rootView = findViewById(R.id.bed_friend_share_alarm_flow_root);
		Intent intent = getIntent();
		// The step comes from the saved state after recreation, else from the launching intent. If
		// the extra is missing it is null, no branch in showStep matches, and the container stays
		// empty.
		flowStep = (FlowStatus) (savedInstanceState != null
				? savedInstanceState.getSerializable("BedFriendShareAlarmFlowActiviy.FLOW_STEP")
				: intent.getSerializableExtra("BedFriendShareAlarmFlowActiviy.FLOW_STEP"));
		showStep(flowStep);
	}

	/**
	 * Each branch first checks the fragment already in the container, because after recreation the
	 * FragmentManager restores it; replacing it unconditionally would discard that restored
	 * fragment's state. Commits allow state loss, so a step change that arrives after the state
	 * was saved still takes effect.
	 */
	private void showStep(FlowStatus flowStep) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment oldFragment = fm
				.findFragmentById(R.id.bed_friend_share_alarm_flow_container);
		if (flowStep == FlowStatus.login) {

		} else if (flowStep == FlowStatus.get_friend) {
			rootView.setBackgroundResource(R.drawable.gradient_wake_and_alarm_setting_bg);
			if (!(oldFragment instanceof ShareAlarmSelectFriendFragment)) {
				Bundle args = new Bundle();
				// The intent's lists are handed on unchanged under the same keys; a missing extra
				// becomes a null argument.
				ArrayList<Parcelable> buddyList = getIntent()
						.getParcelableArrayListExtra("buddies");
				args.putParcelableArrayList("buddies", buddyList);
				ArrayList<Parcelable> buddies_selected = getIntent()
						.getParcelableArrayListExtra("buddies_selected");
				args.putParcelableArrayList("buddies_selected", buddies_selected);
				Fragment fragment = Fragment.instantiate(
						BedFriendShareAlarmFlowActiviy.this,
						ShareAlarmSelectFriendFragment.class.getName(), args);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.bed_friend_share_alarm_flow_container,
						fragment, "ShareAlarmSelectFriendFragment");
				ft.commitAllowingStateLoss();
			}
		} else if (flowStep == FlowStatus.send_alarm) {
			// The send step uses a fully transparent background instead of the gradient used by
			// the other steps.
			rootView.setBackgroundColor(Color.parseColor("#00000000"));
			if (!(oldFragment instanceof ShareAlarmSend2CallFriendFragment)) {
				Bundle args = new Bundle();
				ArrayList<Parcelable> buddies = getIntent()
						.getParcelableArrayListExtra(
								"ShareAlarmSend2CallFriendFragment.BUDDY_LIST");
				args.putParcelableArrayList(
						"ShareAlarmSend2CallFriendFragment.BUDDY_LIST", buddies);
				// Every extra for the send fragment is read from the intent at this point, so the
				// caller must put all of them on the launching intent before starting this step.
				Parcelable alarm=getIntent().getParcelableExtra("ShareAlarmSend2CallFriendFragment.ALARM_4_SHARE");
				args.putParcelable("ShareAlarmSend2CallFriendFragment.ALARM_4_SHARE",alarm);
				String alarmStr = getIntent().getStringExtra(
						"ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE");
				args.putString("ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE",
						alarmStr);
				String alarmUuid = getIntent().getStringExtra(
						"ShareAlarmSend2CallFriendFragment.ALARM_UUID_4_SHARE");
				args.putString(
						"ShareAlarmSend2CallFriendFragment.ALARM_UUID_4_SHARE",
						alarmUuid);
				String alarmWx = getIntent()
						.getStringExtra(
								"ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE_4_WX");
				args.putString(
						"ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE_4_WX",
						alarmWx);

				Fragment fragment = Fragment.instantiate(
						BedFriendShareAlarmFlowActiviy.this,
						ShareAlarmSend2CallFriendFragment.class.getName(),
						args);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.bed_friend_share_alarm_flow_container,
						fragment, "ShareAlarmSend2CallFriendFragment.Tag");
				ft.commitAllowingStateLoss();
			}

		} else if (flowStep == FlowStatus.to_record) {
			if (!(oldFragment instanceof ShareAlarm2RecordFragment)) {

				Bundle args = new Bundle();
				// This step reuses the send fragment's key names, so the same extras serve both
				// the send step and the record step it advances to.
				ArrayList<Parcelable> buddies = getIntent()
						.getParcelableArrayListExtra(
								"ShareAlarmSend2CallFriendFragment.BUDDY_LIST");
				args.putParcelableArrayList(
						"ShareAlarmSend2CallFriendFragment.BUDDY_LIST", buddies);
				String alarmStr = getIntent().getStringExtra(
						"ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE");
				args.putString(
						"ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE", alarmStr);
				String alarmStr4Wx = getIntent().getStringExtra(
						"ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE_4_WX");
				args.putString(
						"ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE_4_WX",
						alarmStr4Wx);
				Fragment fragment = Fragment.instantiate(
						BedFriendShareAlarmFlowActiviy.this,
						ShareAlarm2RecordFragment.class.getName(), args);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// The slide animation plays only when another fragment is being replaced, for
				// example when advancing from the send step; opening straight at this step shows
				// no animation.
				if (oldFragment != null) {
					ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
				}
				ft.replace(R.id.bed_friend_share_alarm_flow_container,
						fragment, "ShareAlarm2RecordFragment.TAG");
				ft.commitAllowingStateLoss();
				// The background is set right away, while the replace transaction is still queued.
				rootView.setBackgroundResource(R.drawable.gradient_wake_and_alarm_setting_bg);
			}

		} else if (flowStep == FlowStatus.complete_wx) {
			rootView.setBackgroundResource(R.drawable.gradient_wake_and_alarm_setting_bg);
			if (!(oldFragment instanceof ShareAlarm2OverAfterWxFragment)) {
				Bundle args = new Bundle();
				// This key differs from the ALARM_STRING_4_SHARE_4_WX key the other steps read, so
				// the complete_wx launch must supply its own extra.
				String alarmStr4Wx = getIntent()
						.getStringExtra(
								"ShareAlarm2OverAfterWxFragment.ALARM_STRING_4_SHARE");
				args.putString("ShareAlarm2OverAfterWxFragment.ALARM_STRING_4_SHARE",
						alarmStr4Wx);
				Fragment fragment = Fragment.instantiate(
						BedFriendShareAlarmFlowActiviy.this,
						ShareAlarm2OverAfterWxFragment.class.getName(), args);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.bed_friend_share_alarm_flow_container,
						fragment, "ShareAlarm2OverAfterWxFragment.TAG");
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Each fragment type has its own contract for args: the friend selector passes an optional
	 * list; the send fragment passes a Boolean, where true advances to recording; the record and
	 * post-share fragments pass an Integer, where only 0 finishes and any other value is ignored.
	 * The last three read args[0] directly and need at least one element.
	 */
	public void onFragmentResult(Fragment fragment, Object... args) {
		if (fragment instanceof ShareAlarmSelectFriendFragment) {
			if (args.length > 0) {

				// The cast is unchecked; args[0] must be an ArrayList, and its elements are
				// returned to the caller under "buddies".
				ArrayList<Parcelable> buddies = (ArrayList<Parcelable>) args[0];

				Intent retData = new Intent();
				retData.putParcelableArrayListExtra("buddies", buddies);
				flowActive=false;
				setResult(RESULT_OK, retData);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else {
				// With no list the activity finishes without calling setResult, so the caller sees
				// RESULT_CANCELED.
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}

		} else if (fragment instanceof ShareAlarmSend2CallFriendFragment) {
			boolean condition = (Boolean) args[0];
			if (condition) {
				// The field is updated before showing the step, so a later onSaveInstanceState
				// records to_record rather than the send step.
				flowStep = FlowStatus.to_record;
				showStep(flowStep);
			} else {
				flowActive=false;
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}

		} else if (fragment instanceof ShareAlarm2RecordFragment) {
			int condition = (Integer) args[0];

			if (condition == 0) {
				flowActive=false;
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		} else if (fragment instanceof ShareAlarm2OverAfterWxFragment) {
			int condition = (Integer) args[0];
			if (condition == 0) {

				flowActive=false;
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment oldFragment = fm
				.findFragmentById(R.id.bed_friend_share_alarm_flow_container);
		if (oldFragment instanceof ShareAlarmSelectFriendFragment) {
			flowActive=false;
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		} else if (oldFragment instanceof ShareAlarm2RecordFragment) {
			flowActive=false;
			setResult(RESULT_OK);
			finish();

			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		} else if (oldFragment instanceof ShareAlarm2OverAfterWxFragment) {
			flowActive=false;
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);

		} else if (oldFragment instanceof ShareAlarmSend2CallFriendFragment) {
			ShareAlarmSend2CallFriendFragment fragment2CallFriendFragment = (ShareAlarmSend2CallFriendFragment) oldFragment;
			// While the send fragment reports it is still sending, back is swallowed with a toast,
			// and the return also skips super.onBackPressed.
			if (fragment2CallFriendFragment.sending) {
				Toast.makeText(this,
						getString(R.string.alarm_sending_please_loading),
						Toast.LENGTH_SHORT).show();
				return;
			}
			flowActive = false;
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
		super.onBackPressed();
	}

	/**
	 * description is passed for two of the helper's parameters, and scene is forwarded unchanged.
	 */
	public void shareAlarm(String title, String URL, String description,
			int scene) {
		new ShareHelper().shareWeixinLink(this, title, description, description,
				URL, scene);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads, or recreation would start with a null step
		// and an empty container.
		outState.putSerializable("BedFriendShareAlarmFlowActiviy.FLOW_STEP", flowStep);
		DebugLog.log(null, "onSaveInstanceState", getClass());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DebugLog.log(null, "onRestoreInstanceState", getClass());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.log(null, "onResume", getClass());
	}
}
