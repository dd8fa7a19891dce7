/*
 * Starts the app the way a launcher does, under Robolectric (the host here), with the replacement
 * server running, and prints each screen it reaches with its visible texts and the server calls
 * the start makes:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Then, as a user would on the main screen, it closes the first-run guide if shown, flings to the
 * sleep page, opens the left navigator with its button and lists the navigator's entries. Last it
 * starts the app a second time, when the splash shows the launch image the server gave.
 */
package fmhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.R;

import fmserver.FmServer;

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
		FmServer server = Host.prepare();
		Host.useWifi();
		server.reset();
		server.verbose = true;
		Application app = RuntimeEnvironment.getApplication();

		Activity screen = launch(app);
		if (screen instanceof FragmentActivity) {
			View guideClose = screen.findViewById(R.id.horitzonal_scroll_show_close);
			if (guideClose != null && guideClose.isShown()) {
				System.out.println("-- close the first-run guide (关闭)");
				guideClose.performClick();
				idle();
				print(screen);
			}
			System.out.println("-- fling to the left");
			Host.swipe(screen, 900, 100);
			idle();
			print(screen);
			View navi = screen.findViewById(R.id.home_sleep_show_navi);
			if (navi == null) {
				navi = screen.findViewById(R.id.home_wake_show_navi);
			}
			System.out.println("-- open the left navigator (its button)");
			navi.performClick();
			Host.settle();
			System.out.println("== left navigator");
			System.out.print(texts(screen.findViewById(R.id.left_navigation_area)));
		}

		System.out.println("-- start again from the launcher");
		launch(app);
		server.verbose = false;
	}

	/** Opens the launcher activity and follows the screens it hands on to; returns the last one. */
	static Activity launch(Application app) throws Exception {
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
		Host.runServices();
		return screen;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
		String page = "";
		if (activity instanceof FragmentActivity) {
			Fragment f = ((FragmentActivity) activity).getSupportFragmentManager()
					.findFragmentById(R.id.main_fragment_container);
			page = f == null ? "" : " (" + f.getClass().getSimpleName() + ")";
		}
		System.out.println("== " + activity.getClass().getSimpleName() + page);
		System.out.print(texts(activity.getWindow().getDecorView()));
	}

	static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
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
		if (view.getId() == R.id.launch_iv) {
			out.append("  [image: ").append(image(((ImageView) view).getDrawable())).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Where an image came from: a file the app stored, or one of its own drawables. */
	static String image(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			String path = shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromPath();
			if (path != null) {
				return "file " + path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1);
			}
		}
		int res = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		return res == 0 ? String.valueOf(drawable)
				: "drawable/" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
	}
}
