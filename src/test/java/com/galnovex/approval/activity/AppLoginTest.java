package com.galnovex.approval.activity;

import static com.galnovex.approval.activity.RegisterTest.awaitDialog;
import static com.galnovex.approval.activity.RegisterTest.pickFromHistory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnovex.approval.Host;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.cloud.login.MaAuthAgent;
import com.jalvario.special.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Logging in on a registered device: the history of user names, remembered password and
 * auto-login, the captcha after wrong passwords, the cloud check of cloud users, and leaving by a
 * double BACK.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLoginTest {

	private final ProxySelector network = ProxySelector.getDefault();

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		StandInServers.reset();
	}

	@After
	public void networkBack() {
		ProxySelector.setDefault(network);
	}

	/** A start on a device registered with the stand-in server (the settings Register leaves), guide seen. */
	private static Activity start(Host host) {
		NCMobileApprovalSharedPreferences prefs = new NCMobileApprovalSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.putIpPort("server.example:8080");
		prefs.putIsRegister(true);
		prefs.putIsFirstpage(true);
		host.loginScreen(null);
		host.settle(2000);
		return host.top();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loginOpensHomeAndKeepsTheNameInHistory() {
		Host host = new Host();
		Activity a = start(host);
		assertEquals(View.GONE, a.findViewById(R.id.arrow).getVisibility());

		Host.signIn(a, "  ", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		Host.signIn(a, "zhangsan", "654321");
		assertEquals("1|\n\u24dc用户名或密码错误\n", awaitDialog(host));
		assertTrue(host.top() == a);

		Host.signIn(a, "zhangsan", "123456");
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome, 30000));
		assertEquals("U001", MyApplication.User.userid);
		host.settle(5000); // the home screen's lists have loaded
		host.closeAll();

		// next start: the name is filled in, the password is not kept, the arrow lists the names used
		Host second = new Host();
		a = start(second);
		assertEquals("zhangsan", text(a, R.id.usernameET));
		assertEquals("", text(a, R.id.passwordET));
		assertEquals(View.VISIBLE, a.findViewById(R.id.arrow).getVisibility());
		((EditText) a.findViewById(R.id.usernameET)).setText("");
		assertEquals(Arrays.asList("zhangsan"), Arrays.asList(pickFromHistory(second, a, "zhangsan")));
		assertEquals("zhangsan", text(a, R.id.usernameET));
	}

	@Test
	public void rememberedPasswordLogsInByItselfOnNextStart() {
		Host host = new Host();
		Activity a = start(host);
		a.findViewById(R.id.rememberCB).performClick();
		Host.signIn(a, "lisi", "123456");
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome, 30000));
		host.settle(5000);
		host.closeAll();

		Host second = new Host();
		second.launch();
		assertTrue(second.runUntil(() -> second.top() instanceof AppHome, 30000));
		assertEquals(Arrays.asList(WelcomePage.class, AppLogin.class, AppHome.class), second.screens);
		assertEquals("U002", MyApplication.User.userid);
	}

	@Test
	public void captchaAfterThreeWrongPasswords() {
		Host host = new Host();
		Activity a = start(host);
		a.findViewById(R.id.rememberCB).performClick();
		for (int i = 0; i < 2; i++) {
			Host.signIn(a, "zhangsan", "000000");
			assertEquals("1|\n\u24dc用户名或密码错误\n", awaitDialog(host));
		}
		Host.signIn(a, "zhangsan", "000000");
		assertEquals("1|\n\u24dc用户名或密码错误，请输入验证码\n", awaitDialog(host));

		// back on the screen (it asks the server whether a captcha is due): the captcha replaces "remember"
		host.home();
		host.returnToApp();
		assertTrue(host.runUntil(() -> a.findViewById(R.id.verification_layout).getVisibility() == View.VISIBLE, 30000));
		assertEquals(View.GONE, a.findViewById(R.id.remember_layout).getVisibility());
		assertNotNull(((ImageView) a.findViewById(R.id.verification)).getDrawable());
		assertFalse(new NCMobileApprovalSharedPreferences(a).getAutoLogin());

		((EditText) a.findViewById(R.id.verificationET)).setText("x");
		Host.signIn(a, "zhangsan", "123456");
		assertEquals("2|\n\u24dc验证码错误\n", awaitDialog(host));
		assertEquals("", text(a, R.id.verificationET));

		((EditText) a.findViewById(R.id.verificationET)).setText(StandInServers.captcha());
		Host.signIn(a, "zhangsan", "123456");
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome, 30000));
	}

	/** The phone's network: requests to the hosts named fail to connect (a dead route), others go through. */
	private static void unreachable(String... hosts) throws IOException {
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", dead));
		List<String> names = Arrays.asList(hosts);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(names.contains(uri.getHost()) ? nowhere : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@Test
	public void cloudUserIsCheckedByTheCloudLogin() throws Exception {
		// a new process: no agent from an earlier test
		Field agent = MaAuthAgent.class.getDeclaredField("mMaAuthAgent");
		agent.setAccessible(true);
		agent.set(null, null);
		Method read = MaAuthAgent.class.getDeclaredMethod("read");
		Method write = MaAuthAgent.class.getDeclaredMethod("write", long.class);
		read.setAccessible(true);
		write.setAccessible(true);
		Host host = new Host();
		Activity a = start(host);
		// the cloud refuses zhangwei's corporation admin password, as the approval server hands it
		Host.signIn(a, "zhangwei", "123456");
		assertEquals("100002|惠商云平台错误信息:\u24d2企业管理员账号或密码错误", awaitDialog(host));
		assertTrue(host.top() == a);
		Host.signIn(a, "wangwu", "123456");
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome, 30000));
		assertEquals(-1L, read.invoke(MaAuthAgent.getInstance(a))); // the cloud said yes: no grace time kept
		host.settle(5000);
		host.closeAll();

		Host second = new Host();
		a = start(second);
		// no internet at all
		unreachable("cloud.example", "www.baidu.com");
		Host.signIn(a, "wangwu", "123456");
		assertEquals("提示：-1|手机未连接互联网，请检查网络", awaitDialog(second));
		assertTrue(second.top() == a);
		// the cloud login is down: three days of grace from the first time
		unreachable("cloud.example");
		Host.signIn(a, "wangwu", "123456");
		assertTrue(second.runUntil(() -> second.top() instanceof AppHome, 30000));
		second.settle(5000);
		second.closeAll();

		Host third = new Host();
		a = start(third);
		MaAuthAgent auth = MaAuthAgent.getInstance(a);
		long firstFailure = (Long) read.invoke(auth); // the time service's time, kept by the grace path
		assertTrue(firstFailure > 0);
		write.invoke(auth, firstFailure - Duration.ofDays(3).plusHours(1).toMillis()); // as if that was 3 days ago
		Host.signIn(a, "wangwu", "123456"); // the cloud login is still down
		assertEquals("提示：-1|连接运营平台超期。请联系系统管理员。", awaitDialog(third));
		assertTrue(third.top() == a);
	}

	@Test
	public void doubleBackExits() throws InterruptedException {
		Host host = new Host();
		Activity a = start(host);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the code times the presses by the wall clock
		ShadowToast.reset();
		a.dispatchKeyEvent(back); // too late for the first: asks again
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		int[] exit = {-1};
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			// the process would end here
		} finally {
			System.setSecurityManager(system);
		}
		assertEquals(0, exit[0]);
		assertTrue(a.isFinishing());
	}
}
