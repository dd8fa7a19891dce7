/*
 * The host's part of running the app under Robolectric (the host here): the replacement server,
 * the device's id and network, the media info that Robolectric's MediaPlayer needs for each data
 * source, and the running of the services the app starts or binds, which Android does and
 * Robolectric only records.
 */
package fmhost;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.db.AppDatabaseHelper;

import fmserver.FmServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {

	/** Streams and files play for ten minutes unless the app stops them. */
	public static final int MEDIA_DURATION_MS = 10 * 60 * 1000;

	/** This device's Settings.Secure.ANDROID_ID (Robolectric leaves it unset). */
	public static final String ANDROID_ID = "5f3c9a1e7b2d4086";

	public static FmServer prepare() throws Exception {
		stopAll();
		// Each test is a new install; the database helper the last one opened belongs to it. The
		// new one is opened now, before a thread the last test left running opens that test's one.
		Field db = AppDatabaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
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

	/** The services running, one instance per class as Android keeps them. */
	public static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/** Every start command the services were sent, in order. */
	public static final List<Intent> started = new ArrayList<Intent>();

	/**
	 * Starts, as Android would, each service the app asked for, also those the services ask for in
	 * turn: the running instance of its class takes the command, and one that stops itself is
	 * destroyed. Lets their background work finish and returns how many commands it sent.
	 */
	public static int runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int count = 0;
		for (int round = 0; round < 5; round++) {
			int before = count;
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
				started.add(intent);
				ServiceController<? extends Service> c = instance(intent);
				c.withIntent(intent).startCommand(0, started.size());
				if (shadowOf(c.get()).isStoppedBySelf()) {
					running.remove(c.get().getClass().getName()).destroy();
				}
			}
			settle();
			reap();
			if (count == before && shadowOf(app).peekNextStartedService() == null) {
				break;
			}
		}
		return count;
	}

	/** The running instance of the intent's service, created if need be. */
	static ServiceController<? extends Service> instance(Intent intent) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		ServiceController<? extends Service> c = running.get(name);
		if (c == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			running.put(name, c = Robolectric.buildService(type, intent).create());
		}
		return c;
	}

	/**
	 * Binds a client to the intent's service as Android does: the running instance, created if
	 * need be, hands the binder of its onBind to the client on the main thread.
	 */
	static boolean bind(Intent intent, ServiceConnection client) throws ClassNotFoundException {
		Service service = instance(intent).get();
		IBinder binder = service.onBind(intent);
		ComponentName name = new ComponentName(service, service.getClass());
		new Handler(Looper.getMainLooper()).post(() -> client.onServiceConnected(name, binder));
		return true;
	}

	/** Destroys the services that stopped themselves. */
	public static void reap() {
		for (Iterator<ServiceController<? extends Service>> i = running.values().iterator(); i.hasNext();) {
			ServiceController<? extends Service> c = i.next();
			if (shadowOf(c.get()).isStoppedBySelf()) {
				i.remove();
				c.destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ends every running service and drops the pending starts, as when the process ends. */
	public static void stopAll() {
		for (ServiceController<? extends Service> c : running.values()) {
			c.destroy();
		}
		running.clear();
		started.clear();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
	}

	/** The launcher's intent for the app's launcher activity. */
	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
	}

	/** Shows the splash for the intent, runs the services it starts and waits out its delay, after which it has handed on. */
	public static void splash(Intent intent) throws Exception {
		Robolectric.buildActivity(LaunchActivity.class, intent).setup();
		runServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/** The first screen of a type the app started since the last call (Robolectric keeps them newest first). */
	public static Intent nextActivity(Class<?> type) {
		Intent first = null;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (type.getName().equals(next.getComponent().getClassName())) {
				first = next;
			}
		}
		assertNotNull("no " + type.getSimpleName() + " started", first);
		return first;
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
