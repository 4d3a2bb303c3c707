package com.galnovex.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnovex.approval.Host;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start from the launcher: the guide on a fresh install, then login; later starts go straight
 * to login, until the version goes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void guideOnFirstStartAndAfterUpgradeOtherwiseLogin() {
		// fresh install: welcome page, guide (its two pages), login (which opens Register: not registered yet)
		Host host = new Host();
		host.launch();
		assertTrue(host.runUntil(() -> host.screens.contains(Register.class), 30000));
		assertEquals(Arrays.asList(WelcomePage.class, FirstPage.class, AppLogin.class, Register.class), host.screens);
		NCMobileApprovalSharedPreferences prefs = new NCMobileApprovalSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("3.0.2", prefs.getVersionName());
		host.closeAll();

		// second start: straight to login
		Host second = new Host();
		second.launch();
		assertTrue(second.runUntil(() -> second.screens.contains(Register.class), 30000));
		assertEquals(Arrays.asList(WelcomePage.class, AppLogin.class, Register.class), second.screens);
		second.closeAll();

		// after an upgrade (the guide was last shown by an older version) the guide shows again
		prefs.putVersionName("3.0.1");
		Host third = new Host();
		third.launch();
		assertTrue(third.runUntil(() -> third.screens.contains(Register.class), 30000));
		assertEquals(Arrays.asList(WelcomePage.class, FirstPage.class, AppLogin.class, Register.class), third.screens);
		assertEquals("3.0.2", prefs.getVersionName());
	}

	@Test
	public void backOnTheWelcomePageLeavesTheAppAndStopsItsTimer() {
		int timers = timerThreads();
		Host host = new Host();
		host.launch().onBackPressed();
		host.settle(3000);
		assertEquals(Arrays.asList(WelcomePage.class), host.screens);
		assertTrue(host.runUntil(() -> timerThreads() <= timers, 5000));
	}

	/** The live threads of java.util.Timer ("Timer-N"). */
	private static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.getName().startsWith("Timer-") ? 1 : 0;
		}
		return n;
	}
}
