package com.galnovex.ma.push.ncapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.webkit.WebView;

import com.galnovex.approval.Host;
import com.galnovex.approval.activity.BillDetail;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.push.ncapproval.service.SpiritNotificationService;
import com.jalvario.special.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServers;

/**
 * Push: login starts the push service, which connects to the stand-in push server; a task reaching the
 * logged-in user comes as a notification or as PushDialog, per the message settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final Pattern CODE = Pattern.compile("BX-\\d{4}-\\d+");
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	private final NCMobileApprovalSharedPreferences prefs = new NCMobileApprovalSharedPreferences(app);

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		StandInServers.reset();
		host.withServices(); // the timer alert off: only pushes here
	}

	@After
	public void stop() {
		host.stopServices();
	}

	/** A new task for the user; returns once the app has answered the notification and its broadcast has run. */
	private void push(String user) {
		int n = StandInServers.delivered().size();
		int b = shadowOf(app).getBroadcastIntents().size();
		StandInServers.newTask(user);
		assertTrue(host.runUntil(() -> StandInServers.delivered().size() == n + 1
				&& shadowOf(app).getBroadcastIntents().size() > b, 10000));
		host.runUntil(() -> false, 300);
	}

	private static String code(CharSequence text) {
		Matcher m = CODE.matcher(text);
		assertTrue(text.toString(), m.find());
		return m.group();
	}

	/** The bill detail on top shows the bill with that code. */
	private void assertBill(String code) {
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetail
				&& shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null, 15000));
		assertTrue(shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains(code));
	}

	@Test
	public void taskReachingUserIsNotifiedAndTapOpensItsBill() throws Exception {
		host.login("zhangsan");
		assertTrue(host.service(SpiritNotificationService.class) != null);
		prefs.putAppMsgSettingWaysIndex(1); // 状态栏通知
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		host.home();

		push("zhangsan");
		push("zhangsan");
		List<Notification> shown = Host.notifications();
		assertEquals(2, shown.size()); // each push keeps its own notification
		assertEquals("移动审批", shadowOf(shown.get(0)).getContentTitle());
		String first = code(shadowOf(shown.get(0)).getContentText());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().endsWith("等待您审批"));
		assertFalse(first.equals(code(shadowOf(shown.get(1)).getContentText())));
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		shown.get(0).contentIntent.send();
		assertBill(first);
	}

	@Test
	public void pushDialogOpensTheBillOrCloses() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		host.login("zhangsan");
		host.home();
		push("zhangsan"); // 对话框提醒 is the default
		Activity shown = host.top();
		assertTrue(shown instanceof PushDialog);
		assertTrue(host.runUntil(() -> sounds.get(0).getState() == ShadowMediaPlayer.State.END, 5000)); // the sound, played once, released
		List<String> texts = Host.texts(shown);
		assertTrue(texts.toString(), texts.get(0).matches("您有\\d+条任务未处理"));
		assertTrue(texts.get(1).endsWith("等待您审批"));
		shown.findViewById(R.id.start_app).performClick(); // 查看
		assertBill(code(texts.get(1)));
		assertTrue(shown.isFinishing());

		host.home();
		push("zhangsan");
		Activity dialog = host.top();
		assertTrue(dialog instanceof PushDialog);
		dialog.findViewById(R.id.close).performClick(); // 关闭
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetail, 5000));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void pushShownOnlyOutsideTheAppWhenOnAndInsideTheHours() throws InterruptedException {
		host.login("zhangsan");
		prefs.putAppMsgSettingWaysIndex(1);
		push("zhangsan"); // the app in front: answered, nothing shown
		assertEquals(0, Host.notifications().size());

		host.home();
		prefs.putIspushed(false); // 不提醒
		push("zhangsan");
		assertEquals(0, Host.notifications().size());

		prefs.putIspushed(true);
		prefs.putIsfullday(false);
		Host.clearOfMidnight(); // hours around now (the bounds are exclusive) fit in the day
		prefs.putStartTime(Host.hhmm(1));
		prefs.putEndTime(Host.hhmm(2));
		push("zhangsan"); // outside the hours (they begin in a minute)
		assertEquals(0, Host.notifications().size());

		prefs.putStartTime(Host.hhmm(-1));
		push("zhangsan"); // inside
		assertEquals(1, Host.notifications().size());
		assertEquals(4, StandInServers.delivered().size());
	}
}
