package com.zenvator.fmclock.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader;

	class AlarmSettingsHandler extends Handler {

		final AlarmSettingsFragment fragment;

		AlarmSettingsHandler(AlarmSettingsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message message) {
			// what 4 expects an Intent and starts it as a service, ignoring any exception. what 5
			// expects the RingtoneItem queued by FaceSelectListener and previews it. Other codes
			// are ignored.
			switch (message.what) {
			case 4: {
				try {
					Intent intent = (Intent) message.obj;
					fragment.getActivity().startService(intent);
				} catch (Exception e) {

				}
			}
				break;
			case 5: {
				fragment.playRingPreview((RingtoneLoader.RingtoneItem) message.obj);
			}
				break;
			default:

				break;
			}
		}
	}
