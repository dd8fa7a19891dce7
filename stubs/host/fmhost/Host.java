/*
 * The host's part of running the app under Robolectric (the host here): the replacement server,
 * the device's id and network, the media info that Robolectric's MediaPlayer needs for each data
 * source, and the running of the services the app starts, which Android does and Robolectric only
 * records.
 */
package fmhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.zenvator.fmclock.db.AppDatabaseHelper;

import fmserver.FmServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

public class Host {

	/** Streams and files play for ten minutes unless the app stops them. */
	public static final int MEDIA_DURATION_MS = 10 * 60 * 1000;

	/** This device's Settings.Secure.ANDROID_ID (Robolectric leaves it unset). */
	public static final String ANDROID_ID = "5f3c9a1e7b2d4086";

	public static FmServer prepare() throws Exception {
		// Each test is a new install; the database helper the last one opened belongs to it.
		Field db = AppDatabaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, ANDROID_ID);
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
		return FmServer.start();
	}

	/**
	 * Puts the device on Wi-Fi (Robolectric's default network is mobile data), as on a phone at
	 * home: the app fetches some things, such as the launch images, only on Wi-Fi.
	 */
	public static void useWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Starts, as Android would, each service the app asked for since the last call, lets their
	 * background work finish, and returns how many it started.
	 */
	public static int runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int count = 0;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			if (name == null) {
				ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				name = info.serviceInfo.name;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			Robolectric.buildService(type, intent).create().startCommand(0, count + 1);
		}
		settle();
		return count;
	}

	/** A finger moving across the screen from x to x in a tenth of a second, as the activity gets it. */
	public static void swipe(Activity activity, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, fromX + (toX - fromX) * i / 5, 500, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Lets background threads finish and runs what they post to the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
