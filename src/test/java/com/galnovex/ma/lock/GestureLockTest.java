package com.galnovex.ma.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.activity.AppHome;
import com.galnovex.approval.activity.AppLockSetting;
import com.galnovex.approval.activity.AppLogin;
import com.galnovex.approval.activity.WelcomePage;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.jalvario.special.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * The gesture lock: turned on from the settings (login password, then a pattern drawn twice),
 * modified and turned off, asked for at a cold start and after the Home key.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	private final Host host = new Host();
	private final NCMobileApprovalSharedPreferences prefs = new NCMobileApprovalSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		StandInServers.reset();
	}

	@Test
	public void turnOnAsksLoginPasswordThenPatternTwice() {
		AppLockSetting ls = openLockSetting();
		CheckBox lockSwitch = (CheckBox) ls.findViewById(R.id.islockpass);
		// a wrong login password: the toast, the switch as it was
		lockSwitch.performClick();
		password("654321");
		assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(lockSwitch.isChecked());
		assertEquals(View.GONE, ls.findViewById(R.id.reset).getVisibility());
		assertSame(ls, host.top());
		// the dialog closed by the back key: the switch as it was
		lockSwitch.performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		host.settle(500);
		assertFalse(lockSwitch.isChecked());

		lockSwitch.performClick();
		password("123456");
		Activity lock = lock(host, "设置手势密码");
		draw(lock, "012");
		assertEquals("至少连接4个点，请重新绘制", message(lock));
		draw(lock, "01258");
		assertEquals("请再次绘制手势密码", message(lock));
		draw(lock, "01254");
		assertEquals("两次绘制不一致，请重新绘制", message(lock));
		draw(lock, "01258");
		draw(lock, "01258");
		assertTrue(host.runUntil(() -> host.top() == ls, 10000));
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("01258", prefs.getGesturePaw());
		assertTrue(prefs.getAutoLogin());
		assertTrue(lockSwitch.isChecked());
		assertEquals(View.VISIBLE, ls.findViewById(R.id.reset).getVisibility());
	}

	@Test
	public void resetRowModifiesPatternAndSwitchTurnsLockOff() {
		AppLockSetting ls = openLockSetting();
		turnOn(ls, "01258");
		ls.findViewById(R.id.reset).performClick();
		password("123456");
		Activity lock = lock(host, "修改手势密码");
		draw(lock, "2468");
		draw(lock, "2468");
		assertTrue(host.runUntil(() -> host.top() == ls, 10000));
		assertEquals("2468", prefs.getGesturePaw());

		CheckBox lockSwitch = (CheckBox) ls.findViewById(R.id.islockpass);
		// the reset row's dialog cancelled: the switch still shows the lock on
		ls.findViewById(R.id.reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle(500);
		assertTrue(lockSwitch.isChecked());
		// cancelled: the lock stays on
		lockSwitch.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle(1000);
		assertTrue(lockSwitch.isChecked());
		assertEquals("2468", prefs.getGesturePaw());

		lockSwitch.performClick();
		password("123456");
		assertFalse(lockSwitch.isChecked());
		assertEquals(View.GONE, ls.findViewById(R.id.reset).getVisibility());
		assertEquals("", prefs.getGesturePaw());
		assertFalse(prefs.getAutoLogin());
	}

	@Test
	public void coldStartAsksPatternThenLogsInByItself() {
		turnOn(openLockSetting(), "01258");
		host.closeAll();

		Host again = new Host();
		again.launch();
		Activity lock = lock(again, "请绘制手势密码");
		draw(lock, "0125");
		assertEquals("手势密码错误，请重新绘制", message(lock));
		again.settle(2000);
		assertSame(lock, again.top());
		draw(lock, "01258");
		assertTrue(again.runUntil(() -> again.top() instanceof AppHome, 30000));
		assertEquals(Arrays.asList(WelcomePage.class, LockSetActivity.class, AppLogin.class, AppHome.class), again.screens);
	}

	@Test
	public void homeKeyLocksAnyScreenUntilPatternDrawn() {
		AppLockSetting ls = openLockSetting();
		turnOn(ls, "01258");
		// Home on the lock settings screen, and back: the lock, refusing a wrong pattern
		homeAndReturn();
		Activity lock = lock(host, "请绘制手势密码");
		draw(lock, "0124");
		assertEquals("手势密码错误，请重新绘制", message(lock));
		draw(lock, "01258");
		assertTrue(host.runUntil(() -> host.top() == ls, 10000));
		// unlocked once: the main screen below opens without the lock
		ls.findViewById(R.id.back).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome, 10000));
		host.settle(3000);
		assertTrue(host.screens.toString(), host.top() instanceof AppHome);
		TabActivity home = (TabActivity) host.top();

		// Home on the main screen (its settings tab): the right pattern returns to it, and its other tabs stay open
		homeAndReturn();
		draw(lock(host, "请绘制手势密码"), "01258");
		assertTrue(host.runUntil(() -> host.top() == home, 10000));
		home.getTabWidget().getChildTabViewAt(0).performClick();
		host.settle(3000);
		assertSame(home, host.top());
		assertEquals(3, Collections.frequency(host.screens, LockSetActivity.class));
	}

	/** Registers the device, logs in as zhangsan, and opens the gesture row of the settings tab. */
	private AppLockSetting openLockSetting() {
		TabActivity home = host.login("server.example", "zhangsan");
		host.settle(3000);
		home.getTabWidget().getChildTabViewAt(home.getTabWidget().getTabCount() - 1).performClick();
		host.settle(2000);
		home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gesture_layout).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AppLockSetting, 10000));
		return (AppLockSetting) host.top();
	}

	private void turnOn(AppLockSetting ls, String pattern) {
		ls.findViewById(R.id.islockpass).performClick();
		password("123456");
		Activity lock = lock(host, "设置手势密码");
		draw(lock, pattern);
		draw(lock, pattern);
		assertTrue(host.runUntil(() -> host.top() == ls, 10000));
	}

	/** Types into the "请输入登录密码：" dialog and confirms. */
	private void password(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入登录密码：", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(1000);
	}

	/** The Home key (the system's close-dialogs broadcast, reason homekey), a moment away, and back to the app. */
	private void homeAndReturn() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		host.home();
		try {
			Thread.sleep(3000); // away a moment: MyActivity's 1 s timer runs in real time
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		host.returnToApp();
	}

	/** The lock screen, once it is on top showing that message. */
	private static Activity lock(Host host, String message) {
		assertTrue(host.runUntil(() -> host.top() instanceof LockSetActivity, 30000));
		assertEquals(message, message(host.top()));
		return host.top();
	}

	private static String message(Activity lock) {
		return ((TextView) lock.findViewById(R.id.count)).getText().toString();
	}

	/** Draws through the given points (0-8 by rows from the top left) of the lock's 3x3 grid with one finger. */
	private static void draw(Activity lock, String points) {
		View v = lock.findViewById(R.id.mLocusPassWordView);
		float side = Math.min(v.getWidth(), v.getHeight());
		float cell = side / 3;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < points.length(); i++) {
			int p = points.charAt(i) - '0';
			x = (v.getWidth() - side) / 2 + cell * (p % 3) + cell / 2;
			y = (v.getHeight() - side) / 2 + cell * (p / 3) + cell / 2;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length() * 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
