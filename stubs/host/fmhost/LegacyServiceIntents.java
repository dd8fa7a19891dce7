/*
 * The host's rule for service intents: Android lets an app that targets SDK 19 or lower start,
 * bind and stop services by implicit intent (it only logs a warning), while Robolectric refuses
 * them always. This shadow keeps Android's rule, and has Host bind the app's services, which
 * Robolectric leaves without a binder.
 */
package fmhost;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.KITKAT) {
			super.validateServiceIntent(service);
		}
	}

	@Override
	@Implementation
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		validateServiceIntent(service);
		try {
			return Host.bind(service, conn);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
