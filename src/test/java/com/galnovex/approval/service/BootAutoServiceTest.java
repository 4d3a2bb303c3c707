package com.galnovex.approval.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.galnovex.approval.Host;
import com.galnovex.approval.activity.AppLogin;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.push.ncapproval.PushDialog;
import com.jalvario.special.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServers;

/**
 * The timer alert: BootAutoService, started at login, asks for the user's to-do tasks at the set time and,
 * when some wait and the app is not in front, alerts as set.
 */
@RunWith(RobolectricTestRunner.class)
public class BootAutoServiceTest {
	private static final String ALERT = "您有\\d+条未处理的待办任务！";
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	private final NCMobileApprovalSharedPreferences prefs = new NCMobileApprovalSharedPreferences(app);
	private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		StandInServers.reset();
		host.withServices(); // 不提醒, until the test sets the alert
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	@After
	public void stop() {
		host.stopServices();
	}

	/** The service's timer comes round (it checks every 30 s). */
	private void tick() {
		host.service(BootAutoService.class).MyTask.run();
	}

	/** A tick that alerts nothing: no new screen, no notification. */
	private void quietTick() {
		int screens = host.screens.size();
		tick();
		host.runUntil(() -> false, 1500);
		assertEquals(screens, host.screens.size());
		assertEquals(0, Host.notifications().size());
	}

	@Test
	public void atTheSetTimeWaitingTasksAreNotifiedAndTheTapOpensTheApp() throws Exception {
		host.login("zhangsan");
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		host.home(); // away first: whichever check comes next (the timer's own or this tick) alerts
		prefs.putAlertWaysIndex(1); // 状态栏通知, as the timer alert settings save it
		prefs.putAlertStartTime("00:00");

		tick();
		assertTrue(host.runUntil(() -> Host.notifications().size() == 1, 10000));
		Notification n = Host.notifications().get(0);
		assertEquals("移动审批", shadowOf(n).getContentTitle());
		assertTrue(shadowOf(n).getContentText().toString().matches(ALERT));
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState()); // the notification sound
		assertTrue(host.runUntil(() -> sounds.get(0).getState() == ShadowMediaPlayer.State.END, 5000)); // played once, released

		int screens = host.screens.size();
		n.contentIntent.send();
		assertTrue(host.runUntil(() -> host.screens.size() > screens, 5000));
		assertEquals(AppLogin.class, host.screens.get(screens));
	}

	@Test
	public void aSoundThatCannotBeLoadedLeavesTheAlertAndReleasesThePlayer() throws Exception {
		host.login("zhangsan");
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new IOException("no notification sound"));
		// as on a phone: a player without its sound can't be prepared
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			sounds.add(shadow);
		});
		host.home();
		prefs.putAlertWaysIndex(1);
		prefs.putAlertStartTime("00:00");
		tick();
		assertTrue(host.runUntil(() -> Host.notifications().size() == 1, 10000));
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
	}

	@Test
	public void alertOnlyOutsideTheAppOncePerDayAsSet() throws Exception {
		Host.clearOfMidnight(); // the times below are past and today stays today
		host.login("zhangsan");
		prefs.putAlertWaysIndex(2); // 对话框提醒
		prefs.putAlertStartTime("00:00");
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		quietTick(); // the app in front: nothing (and today's alert is spent)

		host.home();
		prefs.putAlertStartTime("00:01"); // a new time: alerts again today
		tick();
		assertTrue(host.runUntil(() -> host.top() instanceof PushDialog, 10000));
		Activity dialog = host.top();
		List<String> texts = Host.texts(dialog);
		assertEquals("移动审批", texts.get(0));
		assertTrue(texts.get(1).matches(ALERT));
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		dialog.findViewById(R.id.start_app).performClick(); // 查看: no bill, so the login screen
		assertTrue(host.runUntil(() -> dialog.isFinishing() && host.top() instanceof AppLogin, 5000));
		host.settle(10000);

		host.home();
		quietTick(); // already alerted today at this time
		prefs.putAlertWaysIndex(0);
		prefs.putAlertStartTime("00:02");
		quietTick(); // 不提醒
	}
}
