/*
 * Full-window detail screen for an alarm passed in the intent under the key "alarm", showing who
 * shared it and a switch to turn it on or off. onCreate reads the alarm before bindViews and
 * showSharer because both use its fields. showSharer loads the share record by the alarm's
 * createTime and looks the sender up in BuddyDao. It shows either a WeChat-friend label and icon
 * or the buddy's note name and cached avatar. Tapping the switch flips enabled, recomputes the
 * time when switching on, and saves through AlarmDao.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;

public class WhoShareToMeAlarmActivity extends Activity implements
		OnClickListener {
	private TextView alarmStatusText, closeText, shareNameText;
	private ImageView shareAvatar, swatchIcon;
	private LinearLayout allLayout, breakShowLayout;
	AlarmItem alarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the window fill its parent in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setContentView(R.layout.alarm_who_send_to_me_activity);
		alarm = getIntent().getParcelableExtra("alarm");
		bindViews();
		showSharer();

	}

	private void showSharer() {
		GeneralAlarmInfo share;
		// Casts the TYPE_RING provider to ShareDataProcessor, so that factory entry must return
		// that type or the cast fails.
		ShareDataProcessor shareDp = (ShareDataProcessor) ProviderFactory
				.getProvider(ProviderFactory.TYPE_RING);
		share = shareDp.loadShareData(this, alarm.createTime);
		DebugLog.log(null, "消息：" + share.toString(), getClass());

		// share.sender is parsed as a decimal int for the lookup. In the returned array, index 0
		// is the buddy id used for the avatar and index 1 is the note name shown.
		BuddyDao buddyDao = new BuddyDao();
		//按发送者ID查询好友的ID和备注名
		String[] buddyNames = buddyDao.getNonPendingInfo(this,
				Integer.parseInt(share.sender));
		//备注名为"0"时显示微信好友图标
		if(buddyNames[1].equals("0")){
			//显示微信
			shareNameText.setText("微信好友");
			Bitmap wechatIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.wechat_share_left);
			shareAvatar.setImageBitmap(wechatIcon);
		}else{
			//显示备注名
			shareNameText.setText(buddyNames[1]);
			// The avatar cache is keyed by the buddy id. An empty path means no cached file, so
			// the default head icon is decoded instead.
			String avatarPath = BuddyAvatarCache.getInstance(this)
					.getAvatarPath(this, buddyNames[0]);
			if (avatarPath.equals("")){
				Bitmap wechatIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_icon);
				shareAvatar.setImageBitmap(wechatIcon);
			}else{
				Bitmap avatarIcon = BitmapFactory.decodeFile(avatarPath);
				shareAvatar.setImageBitmap(avatarIcon);
			}
		}
		
		
	}

	/**
	 * Wires the four clickable views to onClick and draws the switch from alarm.enabled, so alarm
	 * must already be set when this runs.
	 */
	private void bindViews() {
		allLayout = (LinearLayout) findViewById(R.id.all_ly);
		breakShowLayout = (LinearLayout) findViewById(R.id.is_break_show_ly);
		swatchIcon = (ImageView) findViewById(R.id.alarm_swatch_ico);
		alarmStatusText = (TextView) findViewById(R.id.settings_alarm_tv);
		closeText = (TextView) findViewById(R.id.settings_alarm_colose_tv);
		shareAvatar = (ImageView) findViewById(R.id.alarm_share_to_me_iv);
		shareNameText = (TextView) findViewById(R.id.settings_alarm_name_tv);

		closeText.setOnClickListener(this);
		swatchIcon.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		breakShowLayout.setOnClickListener(this);

		// The status text offers the opposite action: a disabled alarm shows the open-this-alarm
		// text and an enabled one the close text.
		int swatchResource;
		if (alarm.enabled) {
			swatchResource = R.drawable.settings_switch_on;
		} else {
			swatchResource = R.drawable.settings_switch_off;
		}
		if (swatchResource == R.drawable.settings_switch_off) {
			alarmStatusText.setText(getResources().getString(
					R.string.open_this_alarm_text));
		} else {
			alarmStatusText.setText(getResources().getString(
					R.string.colose_this_alarm_text));
		}
		swatchIcon.setImageResource(swatchResource);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the outer layout or on the close text finishes the screen.
		case R.id.all_ly:
		case R.id.settings_alarm_colose_tv:
			this.finish();
			break;

		case R.id.alarm_swatch_ico:
			// 开关反转
			alarm.enabled = !alarm.enabled;
			if (alarm.enabled) {
				// Only when switching on, the stored time is replaced by the value
				// getNextTriggerTime computes from it; switching off leaves the time unchanged.
				alarm.time = AlarmDao.getNextTriggerTime(alarm.time, false);
			}
			// Saved before the views change, so after each tap the stored state and the shown
			// switch agree.
			AlarmDao.updateAlarm(this, alarm);

			// Uses the same icon and text choice as bindViews, now for the flipped state.
			int swatchResource;
			if (alarm.enabled) {
				swatchResource = R.drawable.settings_switch_on;
			} else {
				swatchResource = R.drawable.settings_switch_off;
			}
			if (swatchResource == R.drawable.settings_switch_off) {
				alarmStatusText.setText(getResources().getString(
						R.string.open_this_alarm_text));
			} else {
				alarmStatusText.setText(getResources().getString(
						R.string.colose_this_alarm_text));
			}
			swatchIcon.setImageResource(swatchResource);
			break;
		}

	}

}
