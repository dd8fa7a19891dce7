/*
 * Serves both as the app's device-admin receiver and as a screen-lock helper. lockScreen fetches
 * DevicePolicyManager and this receiver's component on first use, then calls lockNow only if this
 * component is an active device admin; otherwise it does nothing.
 */
package com.zenvator.fmclock.util;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ScreenOffUtil extends DeviceAdminReceiver {

	private static DevicePolicyManager policyManager;
	private static ComponentName adminComponent;

	private static void initAdmin(Context context) {

		// Both fields are set together, so checking one guards both; the context from the first
		// call supplies them.
		if (policyManager == null) {

			policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(context, ScreenOffUtil.class);

		}
	}

	public static void lockScreen(Context context) {

		initAdmin(context);

		if (policyManager.isAdminActive(adminComponent)) {
			policyManager.lockNow();
		}
	}

	/**
	 * Replaces the base receive dispatch with an empty body, so admin broadcasts trigger no
	 * callbacks.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
