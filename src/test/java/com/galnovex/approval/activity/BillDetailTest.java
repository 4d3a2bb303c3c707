package com.galnovex.approval.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.model.Work;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.push.ncapproval.PushDialog;
import com.jalvario.special.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * The bill detail opened from a task list row (and from a push), its flow picture, and approve,
 * disapprove, reject and anti-approval against the stand-in approval server.
 */
@RunWith(RobolectricTestRunner.class)
public class BillDetailTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Host.
	 */
	private final Host host = new Host();
	/**
	 * Set only by login(); page() dereferences it, so page() before login() throws a
	 * NullPointerException.
	 */
	private TaskList tasks;

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		// The tests change server state, for example approving B1002 moves it to the done list,
		// yet each expects the starting lists, so the reset runs before every test.
		StandInServers.reset();
	}

	@After
	public void stop() {
		// Pairs with host.withServices() in pushedTaskOpensWithItsBillType; tests that never
		// started services call it too.
		host.stopServices();
	}

	/** Registers server.example and logs in through the app's screens; leaves the task tab in tasks. */
	private void login(String user) {
		AppHome home = host.login("server.example", user);
		// Gives the home screen's tabs time to load before its current activity is read.
		host.settle(3000);
		// The first tab is the task list, and it is current right after login.
		tasks = (TaskList) home.getLocalActivityManager().getCurrentActivity();
	}

	/** The to-do (0) or done (1) list of the task tab. */
	private ListView page(int n) {
		// The view pager's child 0 is the to-do page and child 1 the done page; each has its own
		// listview.
		return (ListView) tasks.mSlidingTabView.getViewPager().getChildAt(n).findViewById(R.id.listview);
	}

	static List<String> bills(ListView list) {
		List<String> ids = new ArrayList<>();
		// The null check in the loop condition yields an empty list while no adapter is set, so
		// runUntil can poll this early. Items that are not Work, such as the header, are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Work) {
				ids.add(((Work) o).getBillid());
			}
		}
		return ids;
	}

	/** Taps the bill's row and returns the detail once it has loaded. */
	static BillDetail open(Host host, ListView list, String billid) {
		// indexOf gives -1 for a missing bill, which becomes 0 and fails the next assert. With
		// bills ["B1001", "B1002"], B1002 is index 1 and so row 2. getChildAt assumes the list is
		// scrolled to the top.
		int row = bills(list).indexOf(billid) + 1; // after the list's header row
		assertTrue(billid + " in " + bills(list), row > 0);
		list.performItemClick(list.getChildAt(row), row, row);
		// The detail loads its bill after it opens, so the check also waits for getBill() to be
		// non-null.
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetail && ((BillDetail) host.top()).getBill() != null, 30000));
		return (BillDetail) host.top();
	}

	private static String html(BillDetail d) {
		// Only the page from the latest loadDataWithBaseURL call is returned.
		return shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	private static boolean shown(Activity a, int id) {
		// isShown also needs every ancestor visible, so views inside a hidden title or toolbar
		// count as not shown.
		return a.findViewById(id).isShown();
	}

	private void back(Activity a) {
		// Only the key-down event is sent. The settle lets fragment pops and finishing run.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle(500);
	}

	private static AlertDialog dialog() {
		// Returns the latest alert dialog of the test, which may be one from an earlier step that
		// is already closed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Commits the approval pane; a confirmation (or the password, if given) is answered with OK. */
	private void commit(View pane, String password) {
		pane.findViewById(R.id.commitBtn).performClick();
		// Gives the confirmation or password dialog time to appear.
		host.settle(300);
		// An empty string is still typed in, which leads to the 密码不能为空 toast. A null password
		// leaves a plain confirmation dialog untouched.
		if (password != null) {
			((EditText) shadowOf(dialog()).getView()).setText(password);
		}
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the server's answer to the commit.
		host.settle(3000);
	}

	@Test
	public void detailOfTaskAndBillWithFlowAndFullScreen() throws Exception {
		login("zhangsan");
		BillDetail d = open(host, page(0), "B1002");
		// The html is the assertion message, so a failure prints the page.
		assertTrue(html(d), html(d).contains("BX-2024-0002") && html(d).contains("客户招待费"));
		assertEquals("附件(1)", ((TextView) d.findViewById(R.id.right1)).getText().toString());
		// A to-do task shows attachments and the approve toolbar but not anti-approval.
		assertTrue(shown(d, R.id.right1) && shown(d, R.id.tool_right1) && !shown(d, R.id.anti_approval));

		// full screen (title button or long press on the center button) and back
		d.findViewById(R.id.right3).performClick();
		// Full screen hides the title and toolbar and shows only the close button.
		assertTrue(!shown(d, R.id.titlelayout) && !shown(d, R.id.toolbarLL) && shown(d, R.id.close));
		d.findViewById(R.id.close).performClick();
		assertTrue(shown(d, R.id.titlelayout) && shown(d, R.id.toolbarLL) && !shown(d, R.id.close));
		d.findViewById(R.id.tool_centerBtn).performLongClick();
		assertFalse(shown(d, R.id.titlelayout));
		d.findViewById(R.id.close).performClick();

		// the flow picture: reg_workflow's PNG in the cache, shown in the fragment's web view
		d.findViewById(R.id.right2).performClick();
		File png = new File(d.getCacheDir(), "flow.png");
		assertTrue(host.runUntil(() -> d.mFlowFragment.getView() != null
				&& shadowOf((WebView) d.mFlowFragment.getView().findViewById(R.id.webview)).getLastLoadedUrl() != null, 20000));
		assertEquals("file://" + png.getAbsolutePath(),
				shadowOf((WebView) d.mFlowFragment.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		// The file must start with the PNG signature bytes.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));
		assertTrue(Host.texts(d).contains("关闭流程图"));
		// BACK hides the flow first, then closes the detail
		back(d);
		// The first BACK only hides the flow fragment, and the detail stays on top.
		assertTrue(d.mFlowFragment.isHidden() && host.top() == d);
		back(d);
		assertTrue(host.top() instanceof AppHome);

		// one of my bills (单据 tab) loads through req_bill, with no toolbar
		((AppHome) host.top()).getTabHost().setCurrentTab(1);
		host.settle(3000);
		BillList mine = (BillList) ((AppHome) host.top()).getLocalActivityManager().getCurrentActivity();
		BillDetail bill = open(host, (ListView) mine.findViewById(R.id.listview), "B1004");
		assertTrue(html(bill).contains("QJ-2024-0001") && html(bill).contains("年假"));
		// A bill from the 单据 tab has neither the approval toolbar nor anti-approval.
		assertTrue(!shown(bill, R.id.toolbarLL) && !shown(bill, R.id.anti_approval));
	}

	@Test
	public void approveWithAssigneeLeavesTheToDoList() {
		login("zhangsan");
		BillDetail d = open(host, page(0), "B1002");
		d.findViewById(R.id.tool_right1).performClick();
		host.settle(500);
		View pane = d.mApprovalFragment.getView();
		// Approve opens the pane with 批准 as the default opinion.
		assertEquals("批准", ((TextView) pane.findViewById(R.id.ideaET)).getText().toString());
		assertTrue(pane.findViewById(R.id.persons).isShown());

		// the bill offers assignees: none chosen gives the toast and sends nothing
		pane.findViewById(R.id.commitBtn).performClick();
		assertEquals("请先选择指派人!", ShadowToast.getTextOfLatestToast());
		// No confirmation dialog may be showing. A closed dialog from an earlier step is allowed.
		assertTrue(dialog() == null || !dialog().isShowing());

		// the assignee list: BACK closes it and keeps the pane; then pick 李四 and save
		pane.findViewById(R.id.click).performClick();
		host.settle(500);
		assertTrue(Host.texts(d).containsAll(Arrays.asList("选择指派人", "王五", "李四")));
		back(d);
		// BACK drops the person list fragment to null but keeps the approval pane.
		assertTrue(d.mPersonListFragment == null && d.mApprovalFragment != null);
		pane.findViewById(R.id.click).performClick();
		host.settle(500);
		ListView people = (ListView) d.mPersonListFragment.getView().findViewById(R.id.listview);
		// Position 2 is the row for 李四, as the text checked below confirms.
		people.performItemClick(people.getChildAt(2), 2, 2);
		d.mPersonListFragment.getView().findViewById(R.id.right).performClick();
		host.settle(500);
		assertEquals("李四; ", ((TextView) pane.findViewById(R.id.person)).getText().toString());

		pane.findViewById(R.id.commitBtn).performClick();
		host.settle(300);
		assertEquals("确认提交审批结果？", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Success means back on home with B1002 gone from the to-do list and present in the done
		// list.
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome && !bills(page(0)).contains("B1002")
				&& bills(page(1)).contains("B1002"), 20000));
		assertTrue(ShadowToast.showedToast("单据审批成功!"));
		d = open(host, page(1), "B1002");
		// The done detail's history row holds the user, the action, and the opinion with the 来自移动端
		// suffix.
		assertTrue(html(d), html(d).contains("张三</td><td>批准</td><td>批准（来自移动端）"));
	}

	@Test
	public void disapproveAsksAnAppUserForThePassword() {
		login("lisi");
		BillDetail d = open(host, page(0), "B1005");
		d.findViewById(R.id.tool_left1).performClick();
		host.settle(500);
		View pane = d.mApprovalFragment.getView();
		assertFalse(pane.findViewById(R.id.persons).isShown()); // no assignees offered
		((EditText) pane.findViewById(R.id.ideaET)).setText("金额不对");

		commit(pane, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		commit(pane, "654321");
		// A wrong password gives a dialog titled with code 5, and the bill stays in the to-do
		// list.
		assertEquals("5", shadowOf(dialog()).getTitle().toString());
		assertEquals("密码错误，审批未提交", shadowOf(dialog()).getMessage().toString());
		assertTrue(host.top() == d && bills(page(0)).contains("B1005"));

		commit(pane, "123456");
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome && !bills(page(0)).contains("B1005"), 20000));
		assertTrue(ShadowToast.showedToast("单据审批成功!"));
		d = open(host, page(1), "B1005");
		assertTrue(html(d), html(d).contains("李四</td><td>不批准</td><td>金额不对（来自移动端）"));
	}

	@Test
	public void rejectOffersTheChoicesOfTheBill() {
		login("zhangsan");
		// B1003 offers only 驳回到上一步 (opertypelist 0000100)
		BillDetail d = open(host, page(0), "B1003");
		d.findViewById(R.id.tool_left2).performClick();
		host.settle(500);
		View pane = d.mApprovalFragment.getView();
		// Only the reject-to-previous-step choice is shown, matching opertypelist 0000100.
		assertTrue(pane.findViewById(R.id.reject).isShown() && !pane.findViewById(R.id.no_reject).isShown());
		back(d);
		// BACK removes the approval pane and clears the field; the second BACK leaves the detail.
		assertNull(d.mApprovalFragment);
		back(d);

		// B1001 offers both; 驳回到制单人 sends R2
		d = open(host, page(0), "B1001");
		d.findViewById(R.id.tool_left2).performClick();
		host.settle(500);
		pane = d.mApprovalFragment.getView();
		assertTrue(Host.texts(d).containsAll(Arrays.asList("驳回到上一步", "驳回到制单人")));
		// The no_reject choice is 驳回到制单人, which then needs only a confirmation, so no password is
		// passed.
		pane.findViewById(R.id.no_reject).performClick();
		commit(pane, null);
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome && bills(page(1)).contains("B1001"), 20000));
		d = open(host, page(1), "B1001");
		assertTrue(html(d), html(d).contains("已驳回") && html(d).contains("张三</td><td>驳回制单人</td>"));
	}

	@Test
	public void antiApprovalBringsADoneTaskBack() {
		login("zhangsan");
		BillDetail d = open(host, page(1), "B1006");
		// A done task offers anti-approval instead of the toolbar.
		assertTrue(shown(d, R.id.anti_approval) && !shown(d, R.id.toolbarLL));
		d.findViewById(R.id.anti_approval).performClick();
		// Anti-approval moves B1006 back into the to-do list.
		assertTrue(host.runUntil(() -> host.top() instanceof AppHome && bills(page(0)).contains("B1006"), 20000));
		assertTrue(ShadowToast.showedToast("单据反审成功!"));
	}

	@Test
	public void withoutItsBillTheDetailsButtonsDoNothingAndTheFlowMayComeAfterLeaving() {
		login("zhangsan");
		// a task the server no longer has: the detail is left without its bill
		for (int type : new int[] {BillDetail.WORK_TYPE_TASK_UNDO, BillDetail.WORK_TYPE_TASK_DONE}) {
			// W0 is unknown to the server; both task types are tried, so each ends with the 任务不存在
			// dialog.
			tasks.startActivity(new Intent(tasks, BillDetail.class).putExtra("workid", "W0").putExtra("WORK_TYPE", type));
			assertTrue(host.runUntil(() -> host.top() instanceof BillDetail, 20000));
			assertEquals("3|任务不存在或已被收回", RegisterTest.awaitDialog(host));
			BillDetail d = (BillDetail) host.top();
			// Only visible buttons are tapped, as a user could, and none may open a fragment or
			// leave the screen.
			for (int id : new int[] {R.id.right2, R.id.tool_right1, R.id.tool_left1, R.id.tool_left2, R.id.anti_approval}) {
				if (d.findViewById(id).isShown()) {
					d.findViewById(id).performClick();
				}
			}
			host.settle(1000);
			assertTrue(host.top() == d && d.mFlowFragment == null && d.mApprovalFragment == null);
			// Leaves this detail before the next type is tried.
			back(d);
		}

		// the flow picture asked for, and the detail left before it came
		BillDetail d = open(host, page(0), "B1002");
		d.findViewById(R.id.right2).performClick();
		// Makes sure the flow fragment exists and its request has started before the detail is
		// left.
		d.getSupportFragmentManager().executePendingTransactions();
		host.leave();
		// The flow answer arrives after the detail is gone, and the app must still be on its home
		// screen.
		host.settle(3000);
		assertTrue(host.top() instanceof AppHome);
	}

	@Test
	public void pushedTaskOpensWithItsBillType() {
		host.withServices(); // the timer alert off: only the push opens PushDialog
		login("zhangsan");
		// With the app in the background, the push shows PushDialog.
		host.home();
		String workid = StandInServers.newTask("zhangsan");
		assertTrue(host.runUntil(() -> host.top() instanceof PushDialog, 20000));
		host.top().findViewById(R.id.start_app).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetail && ((BillDetail) host.top()).getBill() != null, 20000));
		BillDetail d = (BillDetail) host.top();
		// The detail opened from the push carries the workid of the task just created.
		assertEquals(workid, d.mWorkid);
		assertEquals("2641", d.mBillType); // sent as pk_billtype, read under the same name
		assertTrue(html(d).contains("加班餐费") && shown(d, R.id.tool_right1));
	}

	@Test
	public void unstartedRejectScreenAndDetailFragmentOpenWithTheirLayouts() {
		// The screens read the server address from the preferences, and no login runs here.
		new NCMobileApprovalSharedPreferences(RuntimeEnvironment.getApplication()).putIpPort("server.example");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RejectActivity.class)
				.putExtra("action", "R").putExtra("workid", "W1001").putExtra("billid", "B1001")
				.putExtra("billtype", "2641").putExtra("opertypelist", "0000100");
		// An opertypelist of 0000100 shows only the reject-to-previous-step choice.
		Activity reject = Robolectric.buildActivity(RejectActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("返回", "驳回方式", "驳回到上一步", "确定"), Host.texts(reject));

		ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class).setup();
		// as a bill: its task query sends no bill type, which the server needs to find a task's bill
		BillDetailFragment fragment = new BillDetailFragment(BillDetailFragment.WORK_TYPE_BILL_UNDO, "B1002");
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		screen.get().getSupportFragmentManager().executePendingTransactions();
		// the screen made anew (as after a rotation) before the bill came: the system restores the fragment
		FragmentActivity activity = screen.recreate().get();
		// The restored fragment is a new instance that the system makes from the saved state,
		// found by its container id.
		BillDetailFragment restored = (BillDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		WebView web = (WebView) restored.getView().findViewById(R.id.webview);
		// The restored fragment must still load the bill into its own web view.
		assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20000));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("BX-2024-0002"));
	}
}
