/*
 * Starts the app the way a launcher does, under Robolectric (the host here), with the replacement
 * server running, and prints each screen it reaches with its visible texts:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Then, on the main screen, it flings to the left and to the right, as a user switches pages.
 */
package fmhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.prepare();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		launch.setClassName(app, found.get(0).activityInfo.name);
		Activity screen = open(launch);
		for (int i = 0; i < 4; i++) {
			Host.runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = open(next);
		}
		if (screen instanceof GestureDetector.OnGestureListener) {
			GestureDetector.OnGestureListener pages = (GestureDetector.OnGestureListener) screen;
			System.out.println("-- fling to the left");
			pages.onFling(touch(900), touch(100), -3000, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			print(screen);
			System.out.println("-- fling to the right");
			pages.onFling(touch(100), touch(900), 3000, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			print(screen);
		}
	}

	static MotionEvent touch(float x) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 500, 0);
	}

	static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(activity);
		return activity;
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(texts);
	}

	static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
