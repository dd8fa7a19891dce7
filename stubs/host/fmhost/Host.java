/*
 * The host's part of running the app under Robolectric (the host here): the replacement server,
 * the media info that Robolectric's MediaPlayer needs for each data source, and the running of the
 * services the app starts, which Android does and Robolectric only records.
 */
package fmhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import fmserver.FmServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class Host {

	/** Streams and files play for ten minutes unless the app stops them. */
	public static final int MEDIA_DURATION_MS = 10 * 60 * 1000;

	public static FmServer prepare() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
		return FmServer.start();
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

	/** Lets background threads finish and runs what they post to the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
