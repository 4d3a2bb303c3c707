package com.galnovex.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnovex.approval.Host;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.push.ncapproval.service.SpiritNotificationService;
import com.jalvario.special.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * The settings tab and the screens it opens, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Host host = new Host();
	/**
	 * Built on the application context, so it reads the same stored settings the screens write.
	 */
	private final NCMobileApprovalSharedPreferences prefs = new NCMobileApprovalSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void servers() throws IOException {
		StandInServers.start();
		StandInServers.reset();
	}

	/** From the launcher: registers the server, logs in as zhangsan (password remembered), opens the settings tab. */
	private AppSet settingsTab() {
		// Ticking rememberCB before signing in is what leaves auto login on
		// (logoutReturnsToLoginWithoutAutoLogin checks it).
		Activity login = host.loginScreen("server.example");
		((CheckBox) login.findViewById(R.id.rememberCB)).setChecked(true);
		Host.signIn(login, "zhangsan", "123456");
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome, 30000));
		// the task lists have loaded (a toast tells), as a user sees before going on
		assertTrue(host.runUntil(() -> toast() != null && toast().matches("成功加载.*|已全部加载.*"), 15000));
		// The long settle lets the remaining background loads, such as the welcome pictures,
		// finish before the tab switch.
		host.settle(10000);
		TabActivity home = (TabActivity) host.top();
		TabWidget tabs = home.getTabHost().getTabWidget();
		// Settings is the last tab, so its index is the tab count minus one.
		tabs.getChildTabViewAt(tabs.getTabCount() - 1).performClick();
		assertTrue(host.runUntil(() -> home.getLocalActivityManager().getCurrentActivity() instanceof AppSet, 5000));
		return (AppSet) home.getLocalActivityManager().getCurrentActivity();
	}

	private static String toast() {
		// Gives null when no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the view (or dialog button) and lets the app run a moment. */
	private void tap(View v) {
		v.performClick();
		// The condition is never true, so this only runs the app's loopers for 300 ms.
		host.runUntil(() -> false, 300);
	}

	private void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	@Test
	public void everyRowOpensItsScreenAndTheChannelBadgeGoesOnceOpened() {
		AppSet set = settingsTab();
		// AppSet runs inside the home TabActivity, so the top activity is the home screen.
		Activity home = host.top();
		assertEquals(View.VISIBLE, set.findViewById(R.id.channel_change_new).getVisibility());
		// A LinkedHashMap keeps the insertion order, so the rows are opened in this order and the
		// channel row is opened before the checks after the loop.
		Map<Integer, Class<?>> rows = new LinkedHashMap<>();
		rows.put(R.id.feedback_layout, AppSetFeedbackActivity.class);
		rows.put(R.id.system_setting_layout, AppSetSetting.class);
		rows.put(R.id.gesture_layout, AppLockSetting.class);
		rows.put(R.id.channel_change_layout, AppSetMenuActivity.class);
		rows.put(R.id.more_products_layout, AppSetMoreApps.class);
		rows.put(R.id.welcome_page_layout, AppSetWelcome.class);
		rows.put(R.id.function_introduce_layout, MAWebView.class);
		rows.put(R.id.about_layout, AppSetAbout.class);
		for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
			set.findViewById(row.getKey()).performClick();
			assertTrue(row.getValue().getSimpleName(), host.runUntil(() -> row.getValue().isInstance(host.top()), 5000));
			host.top().finish();
			// Waiting for home to be on top again before the next row keeps each click's result
			// apart from the last.
			assertTrue(host.runUntil(() -> host.top() == home, 5000));
		}
		// Opening the channel (menu order) screen once hides the 新 badge and shows the arrow.
		assertEquals(View.GONE, set.findViewById(R.id.channel_change_new).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.channel_change_arrow).getVisibility());
		// remembered: the next settings screen shows the arrow, not the badge
		Activity again = host.open(AppSet.class);
		assertEquals(View.GONE, again.findViewById(R.id.channel_change_new).getVisibility());
	}

	@Test
	public void generalSettingsSavedWithTheirChecks() {
		Activity s = host.open(AppSetSetting.class);
		EditText jobs = (EditText) s.findViewById(R.id.Edit1);
		EditText bills = (EditText) s.findViewById(R.id.Edit2);
		// The job limit starts at its maximum of 100.
		assertEquals("100", jobs.getText().toString());
		assertTrue(((RadioButton) s.findViewById(R.id.threemonth)).isChecked());
		jobs.setText("");
		tap(s, R.id.submit_save);
		assertEquals("任务保存最大数量不允许为空", toast());
		jobs.setText("101");
		tap(s, R.id.submit_save);
		assertEquals("任务保存最大数量不允许大于100", toast());
		jobs.setText("50");
		bills.setText("");
		tap(s, R.id.submit_save);
		assertEquals("单据保存最大数量不允许为空", toast());
		bills.setText("200");
		tap(s, R.id.submit_save);
		assertEquals("单据保存最大数量不允许大于100", toast());
		// None of the refused saves stored anything, so the job limit is still 100.
		assertEquals("100", prefs.getMaxJobNum());

		bills.setText("80");
		tap(s, R.id.onemonth);
		tap(s, R.id.forever);
		tap(s, R.id.submit_save);
		assertEquals("保存成功！注意：设置生效需重新登陆", toast());
		// 一个月内 is stored as datetype "1" and 永久 as savetime "2", next to the two limits.
		assertEquals(Arrays.asList("50", "80", "1", "2"),
				Arrays.asList(prefs.getMaxJobNum(), prefs.getMaxBillNum(), prefs.getDatetype(), prefs.getSavetime()));
		Activity again = host.open(AppSetSetting.class);
		assertEquals("50", ((EditText) again.findViewById(R.id.Edit1)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.onemonth)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.forever)).isChecked());
	}

	@Test
	public void clearSavedAttachmentsAfterConfirming() throws IOException {
		// A saved attachment in a per-bill folder under download/ncapproval.
		File folder = new File(Environment.getExternalStorageDirectory(), "download/ncapproval/1001");
		assertTrue(folder.mkdirs());
		assertTrue(new File(folder, "合同.pdf").createNewFile());
		Activity s = host.open(AppSetSetting.class);
		tap(s, R.id.delfiles);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除本地已保存的所有附件？", shadowOf(confirm).getMessage().toString());
		// Cancelling the confirmation keeps the files.
		tap(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(folder.exists());
		tap(s, R.id.delfiles);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("附件删除成功", toast());
		// After confirming, the download folder is left with no entries, so the whole ncapproval
		// tree is gone, not just the file.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "download").list().length);
	}

	/** Picks the time in the screen's time picker, as the user does. */
	private void pickTime(Activity a, int row, int hour, int minute) {
		tap(a, row);
		// Tapping the row opens a TimePickerDialog, which becomes the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// The positive button hands the updated hour and minute back to the screen's listener.
		tap(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
	}

	@Test
	public void messageAndTimerAlertSettingsSaved() {
		Activity msg = host.open(AppSetSettingMsg.class);
		CheckBox fullDay = (CheckBox) msg.findViewById(R.id.ispushed);
		assertTrue(fullDay.isChecked());
		// The start-time row stays hidden while the checkbox is ticked; unticking it shows the
		// row.
		assertEquals(View.GONE, msg.findViewById(R.id.begin).getVisibility());
		tap(fullDay);
		assertEquals(View.VISIBLE, msg.findViewById(R.id.begin).getVisibility());
		pickTime(msg, R.id.begin, 18, 0);
		pickTime(msg, R.id.end, 9, 5);
		// Times are shown as two-digit hour and minute, so 9:05 becomes "09:05".
		assertEquals("09:05", ((TextView) msg.findViewById(R.id.Edit2)).getText().toString());
		tap(msg, R.id.submit_save);
		// 09:05 is earlier than 18:00, so the save is refused and the screen stays open.
		assertEquals("结束时间 应大于 开始时间！", toast());
		assertFalse(msg.isFinishing());
		pickTime(msg, R.id.end, 20, 30);
		((Spinner) msg.findViewById(R.id.msgways)).setSelection(0);
		tap(msg, R.id.submit_save);
		assertEquals("保存成功！注意：设置生效需重新登陆", toast());
		assertTrue(msg.isFinishing());
		// After unticking and choosing way 0, both isfullday and ispushed are stored as false.
		assertEquals(Arrays.asList("18:00", "20:30", "false", "false", "0"), Arrays.asList(prefs.getStartTime(),
				prefs.getEndTime(), "" + prefs.getIsfullday(), "" + prefs.getIspushed(), "" + prefs.getAppMsgSettingWaysIndex()));
		// "不提醒" stops the push service
		assertEquals(SpiritNotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		Activity alert = host.open(AppSetSettingTimerAlert.class);
		// The timer alert starts at 10:00 before any pick.
		assertEquals("10:00", ((TextView) alert.findViewById(R.id.Edit1)).getText().toString());
		pickTime(alert, R.id.begin, 7, 5);
		((Spinner) alert.findViewById(R.id.msgways)).setSelection(1);
		tap(alert, R.id.submit_save);
		assertEquals("保存成功！注意：设置生效需重新登陆", toast());
		assertTrue(alert.isFinishing());
		assertEquals("07:05", prefs.getAlertStartTime());
		assertEquals(1, prefs.getAlertWaysIndex());
	}

	/** Installs another app of the given version, with a launcher screen. */
	private static void install(String pkg, String version) {
		// The package manager gets a package with the given version and a MAIN/LAUNCHER activity,
		// so the app under test can find and launch it.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void moreAppsDownloadUpdateOrOpenByWhatIsInstalled() {
		install("com.jalvario.expense", "1.2.0");
		Activity more = host.open(AppSetMoreApps.class);
		ListView list = (ListView) more.findViewById(R.id.listview);
		// Rows arrive once the app list is fetched from the server; three entries are expected.
		assertTrue(host.runUntil(() -> list.getChildCount() == 3, 15000));
		// this app is 3.0.2 (listed: 3.1.0), the expense app is installed as listed, attendance is not installed
		assertEquals(Arrays.asList("移动审批", "更新", "移动报销", "打开", "移动考勤", "下载"), Host.texts(more).subList(2, 8));
		tap(list.getChildAt(1).findViewById(R.id.status));
		// Opening an installed app sends its launch intent, which host.others records first.
		assertEquals("com.jalvario.expense", host.others.get(0).getComponent().getPackageName());
		tap(list.getChildAt(2).findViewById(R.id.status));
		assertEquals(Intent.ACTION_VIEW, host.others.get(1).getAction());
		// A missing app is opened as a download link for its listed apk.
		assertEquals("http://app.vendor.example/download/attendance-2.0.1.apk", host.others.get(1).getDataString());
	}

	@Test
	public void welcomePagesFromTheServerAndSwipedThrough() {
		AppSet set = settingsTab();
		// the main screen fetched the server's welcome pictures into the cache
		assertTrue(host.runUntil(() -> prefs.getWelcomeName().split(",").length == 3, 10000));
		set.findViewById(R.id.welcome_page_layout).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AppSetWelcome, 5000));
		Activity welcome = host.top();
		ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.viewflipper);
		assertEquals(3, flipper.getChildCount());
		// 400 to 250 px is a leftward move of 150 px, which shows the next page; two moves reach
		// the last page, index 2.
		fling(welcome, 400, 250);
		fling(welcome, 400, 250);
		assertEquals(2, flipper.getDisplayedChild());
		fling(welcome, 400, 250); // no wrap past the last page
		assertEquals(2, flipper.getDisplayedChild());
		// The opposite direction goes back one page.
		fling(welcome, 250, 400);
		assertEquals(1, flipper.getDisplayedChild());
		// An 80 px move is below the swipe distance, so the page stays.
		fling(welcome, 250, 330); // 80 px is not a swipe
		assertEquals(1, flipper.getDisplayedChild());
	}

	private void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up 20 ms apart at y=300 are handed to the activity, whose gesture
		// handling decides the swipe.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		host.runUntil(() -> false, 300);
	}

	@Test
	public void welcomeViewerWithoutPicturesAndFunctionIntroPage() {
		Activity welcome = host.open(AppSetWelcome.class);
		ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.viewflipper);
		// With no cached pictures, the viewer shows a single loading1 image.
		assertEquals(1, flipper.getChildCount());
		assertEquals(R.drawable.loading1, shadowOf(((ImageView) flipper.getChildAt(0)).getDrawable()).getCreatedFromResId());

		Activity intro = host.open(MAWebView.class);
		WebView web = (WebView) intro.findViewById(R.id.webview);
		// USER_VERSION shenpi: the internal edition's page
		assertEquals("http://app.example/shenpiInfoGalnovex", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Error code -2 is sent through the page's WebViewClient; the client shows the description
		// in a toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(web).getLastLoadedUrl());
		assertEquals("加载失败！\nnet::ERR_CONNECTION_REFUSED", toast());
	}

	@Test
	public void aboutShowsTheVersionAndTheEditionsBarCode() {
		Activity about = host.open(AppSetAbout.class);
		// The label combines the edition's prefix 内部 with the installed version.
		assertEquals("版本：内部V3.0.2", ((TextView) about.findViewById(R.id.version)).getText().toString());
		ImageView barcode = (ImageView) about.findViewById(R.id.barcode);
		assertEquals(R.drawable.bar_code_sp, shadowOf(barcode.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void feedbackReachesTheVendorAndEmptyTextIsRefused() {
		Activity fb = host.open(AppSetFeedbackActivity.class);
		tap(fb, R.id.submit_text);
		assertEquals("反馈内容不能为空", toast());
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.content_edit)).setText("审批时希望能看到附件预览");
		((EditText) fb.findViewById(R.id.contact_edit)).setText("13800000009");
		tap(fb, R.id.submit_text);
		// The screen closes only after the server has taken the feedback.
		assertTrue(host.runUntil(fb::isFinishing, 15000));
		assertEquals("谢谢您反馈的问题，已提交成功！", toast());
		List<String> got = StandInServers.feedback();
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).contains("审批时希望能看到附件预览") && got.get(0).contains("13800000009"));
	}

	/** The installed version of this app, as the package manager tells it. */
	private static void installedVersion(String version) {
		// This changes the versionName that the app reads for its own package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
	}

	@Test
	public void newerVersionOfferedAndItsApkDownloadedToTheInstaller() {
		Activity set = host.open(AppSet.class);
		tap(set, R.id.checkversion_layout);
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 V3.1.0", shadowOf(offer).getTitle().toString());
		assertEquals("以后再说", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// A newer but optional version can be dismissed with 以后再说.
		assertTrue(shadowOf(offer).isCancelable());
		tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("后台下载中...", toast());
		// When the download finishes, an install intent for the apk is sent to the installer.
		assertTrue(host.runUntil(() -> host.others.size() == 1, 15000));
		Intent install = host.others.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is named after the offered version, directly under download.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/approval-3.1.0.apk"), apk);
		assertTrue(apk.length() > 0);
		// An optional update leaves the settings screen open.
		assertFalse(set.isFinishing());

		// an apk downloaded into a folder of its own: the installer is given that copy
		new UtilData().downloadApk(set, "http://app.vendor.example/download/expense-1.2.0.apk", "apps");
		assertTrue(host.runUntil(() -> host.others.size() == 2, 15000));
		File inFolder = new File(host.others.get(1).getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/apps/expense-1.2.0.apk"), inFolder);
		assertTrue(inFolder.length() > 0);
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndNoneGivesItsToast() {
		// below the lowest version still allowed (3.0.0)
		installedVersion("2.9.9");
		Activity set = host.open(AppSet.class);
		tap(set, R.id.checkversion_layout);
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		// The forced offer names the lowest allowed version, not the newest, 3.1.0.
		assertEquals("发现新版本 V3.0.0", shadowOf(forced).getTitle().toString());
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		tap(forced.getButton(AlertDialog.BUTTON_POSITIVE));
		// Accepting the forced update closes the settings screen while the download goes on.
		assertTrue(set.isFinishing());
		assertTrue(host.runUntil(() -> host.others.size() == 1, 15000));

		// Reset so the null check below sees only dialogs from the second check.
		ShadowAlertDialog.reset();
		installedVersion("3.1.0");
		Activity latest = host.open(AppSet.class);
		tap(latest, R.id.checkversion_layout);
		assertTrue(host.runUntil(() -> "已是最新版本".equals(toast()), 15000));
		// When the installed version is already the newest, a toast is the only response and no
		// dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoutReturnsToLoginWithoutAutoLogin() {
		AppSet set = settingsTab();
		Activity home = host.top();
		// Auto login is on because settingsTab ticked rememberCB.
		assertTrue(prefs.getAutoLogin());
		set.findViewById(R.id.logout).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AppLogin, 5000));
		// settle returns the top activity once the wait is over.
		Activity login = host.settle(5000);
		assertTrue(login instanceof AppLogin);
		assertTrue(home.isDestroyed());
		// Logging out turns auto login off, clears the password field and unticks remember.
		assertFalse(prefs.getAutoLogin());
		assertEquals("", ((EditText) login.findViewById(R.id.passwordET)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.rememberCB)).isChecked());
	}
}
