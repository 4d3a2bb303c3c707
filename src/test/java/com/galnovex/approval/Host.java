package com.galnovex.approval;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part around the app in Robolectric, for the start runner and the tests: launches the
 * activities the app starts (one task, a stack), destroys those it finishes, runs the main looper
 * and the clock, and reads or draws the top screen.
 */
public final class Host {
	/** The activity stack, top last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Every activity class launched, in order. */
	public final List<Class<?>> screens = new ArrayList<>();
	/** Called with each activity right after it is launched (may be null). */
	public Consumer<Activity> onLaunch;

	public Host() {
		allowChildActivities();
	}

	/**
	 * Robolectric's package manager has no SDK-sandbox package, so LocalActivityManager (TabActivity)
	 * can't start its child activities unless this sandbox flag is off.
	 */
	private static void allowChildActivities() {
		try {
			Field f = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
			f.setAccessible(true);
			com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags =
					new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(new com.android.sdksandbox.flags.FeatureFlagsImpl());
			flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			f.set(null, flags);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the manifest's launcher activity, as tapping the app's icon does. */
	public Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app (main looper, clock, started and finished activities) until cond holds; false after timeoutMs. */
	public boolean runUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Runs the app until the top activity has not changed for 10 s of clock and 2 s of real time. */
	public Activity settle(long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		Activity top = top();
		int quiet = 0;
		while (quiet < 100 && System.currentTimeMillis() < end) {
			step();
			quiet = top() == top ? quiet + 1 : 0;
			top = top();
		}
		return top;
	}

	/** Finishes and destroys every activity, as when the task is removed. */
	public void closeAll() {
		for (ActivityController<? extends Activity> c : stack) {
			c.get().finish();
		}
		step();
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			start(next);
		}
		Activity oldTop = top();
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				(c.get() == oldTop ? c.pause().stop() : c).destroy();
			}
		}
		if (top() != oldTop && top() != null) {
			stack.get(stack.size() - 1).restart().resume();
		}
		try {
			Thread.sleep(20); // the app's own threads and timers run in real time
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void start(Intent intent) {
		if (intent.getComponent() == null) {
			System.out.println("host: no activity for " + intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		screens.add(cls);
		if (below != null) {
			below.stop();
		}
		if (onLaunch != null) {
			onLaunch.accept(c.get());
		}
	}

	/** The texts (or hints of empty fields) of the shown, laid-out text views of the activity's window, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && v.getWidth() > 0 && v.getHeight() > 0) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file (real pixels under @GraphicsMode(NATIVE)). */
	public static void png(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Robolectric's own shadows of TabActivity, ActivityGroup and TabHost stand in for them (a tab
	 * list, no indicators, no content activities); these empty shadows, named in
	 * robolectric.properties, let the real classes run.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
