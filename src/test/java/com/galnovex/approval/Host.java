package com.galnovex.approval;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.approval.activity.AppHome;
import com.galnovex.approval.activity.AppLogin;
import com.galnovex.approval.activity.Register;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.push.service.PushManger;
import com.jalvario.special.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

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
	/** The intents the app started that no activity of its own takes (viewers, dialer, browser), in order. */
	public final List<Intent> others = new ArrayList<>();
	/** After withServices(): the services the app starts run as the system runs them, until it stops them or stopServices(). */
	private boolean runServices;
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** After home(): the app is not in front until it starts a screen again. */
	private boolean away;
	private int startId;
	/** The application of the test that made the last Host: another one means a new test. */
	private static Application lastApp;

	public Host() {
		allowChildActivities();
		// a phone with its shared storage mounted (Robolectric's default is "removed")
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (RuntimeEnvironment.getApplication() != lastApp) {
			lastApp = RuntimeEnvironment.getApplication();
			dropPreviousTest();
		}
	}

	/**
	 * A new test is a new process: replies and task results that the last test's app still waited for
	 * must not reach its screens in this one. Waits for the request and task threads to go quiet, then
	 * empties the main queue of what they posted.
	 */
	private static void dropPreviousTest() {
		long end = System.currentTimeMillis() + 30000;
		while (workersBusy() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
		// nor its in-app broadcasts: a new process has a new LocalBroadcastManager
		try {
			Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An idle HttpUtil thread waits for work with a timeout, an idle TaskQueue thread without one. */
	private static boolean workersBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Thread.State state = t.getState();
			if (t.getName().equals("HttpUtil") && state == Thread.State.RUNNABLE
					|| t.getName().equals("TaskQueue") && state != Thread.State.WAITING) {
				return true;
			}
		}
		return false;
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

	/** Starts one of the app's screens, for a job that begins on a screen needing only the saved settings. */
	public Activity open(Class<? extends Activity> cls) {
		start(new Intent(RuntimeEnvironment.getApplication(), cls));
		return top();
	}

	/** From the launcher to the login screen: registers on a first start, with this server address (null: the one offered). */
	public Activity loginScreen(String server) {
		launch();
		assertTrue(runUntil(() -> top() instanceof Register || top() instanceof AppLogin, 30000));
		if (top() instanceof Register) {
			if (server != null) {
				((EditText) top().findViewById(R.id.inputIP)).setText(server);
			}
			top().findViewById(R.id.registerBtn).performClick();
		}
		// with the services running, the push token first: the login sends it
		assertTrue(runUntil(() -> top() instanceof AppLogin && (!runServices || PushManger.getToken() != null), 30000));
		return top();
	}

	/** Types the user and password on the login screen and taps 登录. */
	public static void signIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.usernameET)).setText(user);
		((EditText) login.findViewById(R.id.passwordET)).setText(password);
		login.findViewById(R.id.btn_click).performClick();
	}

	/** From the launcher to the main screen: loginScreen(server), then the user logs in with 123456. */
	public AppHome login(String server, String user) {
		signIn(loginScreen(server), user, "123456");
		assertTrue(runUntil(() -> top() instanceof AppHome, 30000));
		return (AppHome) top();
	}

	public AppHome login(String user) {
		return login(null, user);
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

	/** Leaves the top screen at once: it finishes and is destroyed before the app runs again. */
	public void leave() {
		ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
		c.get().finish();
		c.pause().stop().destroy();
		stack.get(stack.size() - 1).restart().resume();
	}

	/** Presses HOME: the top screen is paused and stopped, the app is no longer in front. */
	public void home() {
		stack.get(stack.size() - 1).pause().stop();
		away = true;
		step();
	}

	/** After home(): the user picks the app again (recent apps): its top screen restarts and resumes. */
	public void returnToApp() {
		away = false;
		stack.get(stack.size() - 1).restart().resume();
		step();
	}

	/** From now on the app's services run; the timer alert is off until a test sets it; the notification sound plays. */
	public void withServices() {
		runServices = true;
		new NCMobileApprovalSharedPreferences(RuntimeEnvironment.getApplication()).putAlertWaysIndex(0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** The app's running service of that class (withServices), or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : cls.cast(c.get());
	}

	/** Destroys the running services (as when the app's process ends); a test that called withServices calls it at its end. */
	public void stopServices() {
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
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
		// the shadow hands the started activities back last-first: drained, they are launched in start order
		List<Intent> started = new ArrayList<>();
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			started.add(0, next);
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
				started.forEach(this::start);
				started.clear();
			}
		}
		// a tab's screen that finishes finishes its tab activity, as Activity.finish does on a phone (Robolectric's doesn't)
		for (ActivityController<? extends Activity> c : stack) {
			Activity child = c.get() instanceof ActivityGroup
					? ((ActivityGroup) c.get()).getLocalActivityManager().getCurrentActivity() : null;
			if (child != null && child.isFinishing()) {
				c.get().finish();
			}
		}
		Activity oldTop = top();
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				(c.get() == oldTop ? c.pause().stop() : c).destroy();
			}
		}
		if (top() != oldTop && top() != null && !away) {
			stack.get(stack.size() - 1).restart().resume();
		}
		while (runServices && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			startService(next);
		}
		while (runServices && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(next.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		// the running task, as ActivityManager.getRunningTasks tells it: the app's, while a screen of it is in front
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		if (top() != null) {
			task.topActivity = new ComponentName(top(), top().getClass());
			task.baseActivity = new ComponentName(top(), stack.get(0).get().getClass());
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(top() == null || away ? Collections.emptyList() : Collections.singletonList(task));
		try {
			Thread.sleep(20); // the app's own threads and timers run in real time
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void start(Intent intent) {
		// no component, or another app's activity (an installed app opened by its launch intent)
		if (intent.getComponent() == null
				|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("host: no activity for " + intent);
			others.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() || away ? null : stack.get(stack.size() - 1);
		away = false;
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

	/** Creates the service on its first start; each start is one start command, as the system does. */
	private void startService(Intent intent) {
		ServiceController<? extends Service> c = services.get(intent.getComponent().getClassName());
		if (c == null) {
			try {
				c = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(intent.getComponent().getClassName(), c);
		}
		c.withIntent(intent).startCommand(0, ++startId);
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

	/** The notifications the app has posted. */
	public static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/**
	 * Waits while the clock is within 3 minutes of midnight: a test that reads today or sets hours
	 * (HH:mm) around now then has minutes on both sides, and its day does not change under it.
	 */
	public static void clearOfMidnight() throws InterruptedException {
		long wait = Math.floorMod(Duration.between(LocalTime.now(), LocalTime.of(0, 3)).toMillis(), Duration.ofDays(1).toMillis());
		if (wait <= Duration.ofMinutes(6).toMillis()) {
			Thread.sleep(wait); // until 00:03
		}
	}

	/** The clock's time that many minutes from now, as the app's settings keep it (HH:mm). */
	public static String hhmm(int minutes) {
		return LocalTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	/** Pulls the list down past its header and lets go, as a finger does for pull-to-refresh. */
	public static void pull(View list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 100, 600, 0));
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
