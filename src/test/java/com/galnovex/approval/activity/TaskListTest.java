package com.galnovex.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.model.Work;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.widget.adapter.BillListAdapter;
import com.jalvario.special.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.view.pullview.PullListView;
import net.deepos.android.view.sliding.SlidingTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * The work lists on the main screen against the stand-in approval server: the task list (to-do /
 * done), my bills (pending / approved) and batch approval on the to-do page.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	private final Host host = new Host();

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		StandInServers.reset();
	}

	/** The pull lists of the screen in view order: the pager's first page first. */
	private static List<PullListView> lists(View v) {
		List<PullListView> out = new ArrayList<>();
		if (v instanceof PullListView) {
			out.add((PullListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(lists(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static int rows(PullListView list) {
		return Math.max(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	private static Work row(PullListView list, int i) {
		return (Work) list.getItemAtPosition(i + list.getHeaderViewsCount());
	}

	/** The row's view as laid out (the list's first child is its pull header). */
	private static View rowView(PullListView list, int i) {
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A view of the list's page (batch toggle, batch title bar, empty tip). */
	private static View page(PullListView list, int id) {
		return ((View) list.getParent().getParent()).findViewById(id);
	}

	private static boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The alert with this message shown after the first {@code from} dialogs (progress dialogs come between), or null. */
	private static AlertDialog alert(String message, int from) {
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= from; i--) {
			if (shown.get(i) instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage()))) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** An XPAD request to the approval server, as another phone sends it; the decoded reply. */
	static String xpad(String xml) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("MAVersion", "3.0");
		c.getOutputStream().write(GZip.gZip(xml.getBytes(StandardCharsets.UTF_8)));
		try (InputStream in = c.getInputStream()) {
			return URLDecoder.decode(new String(GZip.unGZip(in.readAllBytes()), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}
	}

	/** zhangsan, on his phone, approves B1001 on to lisi, then takes it back: the server lists lisi's task as deleted. */
	static void takenBack() throws IOException {
		assertTrue(xpad(UtilReq.billApproval("B1001", "2641", "U001", null, "Y", "同意", "")).contains("<tranflag>0<"));
		assertTrue(xpad(UtilReq.billAntiApproval("B1001", "2641", "U001")).contains("<tranflag>0<"));
	}

	/** Logs in and waits for the task list's to-do and done pages. */
	private List<PullListView> taskPages(String user, int todo, int done) {
		TabActivity home = host.login(user);
		List<PullListView> pages = lists(home.getCurrentActivity().getWindow().getDecorView());
		assertTrue(host.runUntil(() -> rows(pages.get(0)) == todo && rows(pages.get(1)) == done, 30000));
		return pages;
	}

	/** 批量 → 批量模式: the batch title bar and the rows' check boxes show. */
	private void batchMode(PullListView todo) {
		page(todo, R.id.closed).performClick();
		page(todo, R.id.mode).performClick();
		assertEquals("普通模式", ((TextView) page(todo, R.id.mode)).getText().toString());
		assertEquals(View.VISIBLE, page(todo, R.id.titlelayout).getVisibility());
		assertTrue(host.runUntil(() -> rowView(todo, 0).findViewById(R.id.checkbox).isShown(), 5000));
	}

	/** 审批 → the action dialog: comment, then the action's button, then 确认. */
	private void approve(PullListView todo, String comment, int button) {
		page(todo, R.id.right).performClick();
		AlertDialog d = dialog();
		if (comment != null) {
			editText(d.getWindow().getDecorView()).setText(comment);
		}
		int from = ShadowDialog.getShownDialogs().size();
		d.getButton(button).performClick();
		assertTrue(host.runUntil(() -> alert("确认提交审批结果？", from) != null, 5000));
		alert("确认提交审批结果？", from).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void toDoAndDonePagesTenAtATimeRefreshAndOpenDetail() throws Exception {
		Host.clearOfMidnight(); // the new tasks are today's
		for (int i = 0; i < 8; i++) {
			StandInServers.newTask("zhangsan"); // 4 + 8 to-do tasks
		}
		List<PullListView> pages = taskPages("zhangsan", 10, 1);
		PullListView todo = pages.get(0);
		assertTrue(toast("成功加载10条单据") && toast("成功加载1条单据"));
		// newest first, each day's run headed by the day
		TextView heading = (TextView) rowView(todo, 0).findViewById(R.id.title);
		assertEquals("今天", heading.getText().toString());
		assertEquals(View.VISIBLE, heading.getVisibility());
		assertEquals(View.GONE, rowView(todo, 1).findViewById(R.id.title).getVisibility());

		// load more: the other 2 of the 12, then nothing more
		todo.getFooterView().performClick();
		assertTrue(host.runUntil(() -> rows(todo) == 12 && toast("成功加载12条单据"), 10000));
		todo.getFooterView().performClick();
		assertTrue(host.runUntil(() -> toast("已全部加载，休息一下吧！"), 10000));

		// pull to refresh asks the server again: a new task comes first
		String fresh = StandInServers.newTask("zhangsan");
		Host.pull(todo);
		assertTrue(host.runUntil(() -> rows(todo) == 10 && fresh.equals(row(todo, 0).getWorkid()), 10000));

		// the app's refresh broadcast (sent after an approval) reloads the lists
		String pushed = StandInServers.newTask("zhangsan");
		todo.getContext().sendBroadcast(new Intent("com.galnovex.approval.ncapp"));
		assertTrue(host.runUntil(() -> rows(todo) == 14, 10000)); // what was shown and a page more: all 14
		assertTrue(pushed.equals(row(todo, 0).getWorkid()) || pushed.equals(row(todo, 1).getWorkid()));

		// a row opens its bill's detail
		Work w = row(todo, 2);
		todo.performItemClick(rowView(todo, 2), 2 + todo.getHeaderViewsCount(), 2);
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetail, 10000));
		Intent open = host.top().getIntent();
		assertEquals(w.getWorkid(), open.getStringExtra("workid"));
		assertEquals(w.getBilltype(), open.getStringExtra("billtype"));
		assertEquals(1, open.getIntExtra("WORK_TYPE", 0));
	}

	@Test
	public void leftWhileTheListLoadsTheListHearsNoMore() {
		List<PullListView> pages = taskPages("zhangsan", 4, 1);
		Host.pull(pages.get(0)); // asks the server again, and the app is closed before the reply
		host.closeAll();
		host.runUntil(() -> false, 3000);
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.galnovex.approval.ncapp")).size());
	}

	@Test
	public void aRowReusedForAMemoRowShowsNoTypeOfTheRowBefore() {
		Work plain = new Work();
		plain.title = "今天";
		plain.show3 = "付款单";
		Work memo = new Work();
		memo.title = "今天";
		memo.show3 = "MAMEMO";
		memo.show4 = "请假单：3天，年假";
		BillListAdapter adapter = new BillListAdapter(RuntimeEnvironment.getApplication(), R.layout.ma_bill_list_item,
				List.of(plain, memo), 1);
		View row = adapter.getView(0, null, null);
		assertEquals(row, adapter.getView(1, row, null));
		assertEquals("", ((TextView) row.findViewById(R.id.show3)).getText().toString());
		assertEquals("请假单：3天，年假", ((TextView) row.findViewById(R.id.show4)).getText().toString());
	}

	@Test
	public void tasksTakenBackAreLeftOut() throws Exception {
		takenBack();
		List<PullListView> pages = taskPages("lisi", 2, 1);
		assertEquals("FK-2024-0002", row(pages.get(0), 0).billcode);
		assertEquals("BX-2024-0003", row(pages.get(0), 1).billcode);
	}

	@Test
	public void myBillsPendingAndApprovedWithoutBatch() throws Exception {
		// zhaoliu made six bills still in approval and none finished; he may not batch-approve
		List<PullListView> tasks = taskPages("zhaoliu", 1, 0);
		assertEquals(View.GONE, page(tasks.get(0), R.id.closed).getVisibility());
		TabActivity home = (TabActivity) host.top();
		home.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		Activity bills = home.getCurrentActivity();
		assertTrue(bills instanceof BillList);
		assertTrue(host.runUntil(() -> lists(bills.getWindow().getDecorView()).size() == 2, 10000));
		PullListView pending = lists(bills.getWindow().getDecorView()).get(0);
		PullListView approved = lists(bills.getWindow().getDecorView()).get(1);
		assertTrue(host.runUntil(() -> rows(pending) == 6 && toast("暂无更新，休息一下吧！"), 30000));
		assertEquals("赵六", row(pending, 0).sendman);
		assertEquals("BX-2024-0001", row(pending, 0).billcode);
		assertEquals(0, rows(approved));
		assertEquals(View.GONE, page(pending, R.id.closed).getVisibility());
		bills.findViewById(R.id.center2).performClick(); // 已审批
		host.settle(2000);
		assertEquals(1, ((SlidingTabView) bills.findViewById(R.id.slidingTabView)).getViewPager().getCurrentItem());
		assertEquals(View.VISIBLE, page(approved, R.id.emtip).getVisibility());
		bills.findViewById(R.id.center1).performClick();
		host.settle(2000);

		pending.performItemClick(rowView(pending, 0), pending.getHeaderViewsCount(), 0);
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetail, 10000));
		assertEquals("B1001", host.top().getIntent().getStringExtra("workid"));
		assertEquals(3, host.top().getIntent().getIntExtra("WORK_TYPE", 0));
	}

	@Test
	public void batchApprovalSendsTheTypedCommentAndReloads() throws Exception {
		List<PullListView> pages = taskPages("zhangsan", 4, 1);
		PullListView todo = pages.get(0);
		batchMode(todo);
		page(todo, R.id.right).performClick();
		assertEquals("请先选择单据！", ShadowToast.getTextOfLatestToast());

		Work first = row(todo, 0);
		Work second = row(todo, 1);
		rowView(todo, 0).findViewById(R.id.checkbox).performClick();
		rowView(todo, 1).findViewById(R.id.checkbox).performClick();
		page(todo, R.id.right).performClick();
		assertEquals("批量审批  [2条单据]", shadowOf(dialog()).getTitle().toString());
		dialog().dismiss();
		approve(todo, "同意，月底前付款", DialogInterface.BUTTON_POSITIVE); // 批准
		assertTrue(host.runUntil(() -> toast("成功审批 2 张单据!") && rows(todo) == 2 && rows(pages.get(1)) == 3, 20000));
		assertTrue(xpad(UtilReq.taskDetailQuery(first.getWorkid(), "", first.getBilltype())).contains("同意，月底前付款（来自移动端）"));
		assertTrue(xpad(UtilReq.taskDetailQuery(second.getWorkid(), "", second.getBilltype())).contains("同意，月底前付款（来自移动端）"));
	}

	@Test
	public void batchOfAnAppUserAsksForTheLoginPassword() throws Exception {
		List<PullListView> pages = taskPages("sunqi", 2, 0);
		PullListView todo = pages.get(0);
		batchMode(todo);
		page(todo, R.id.left).performClick(); // 全选
		for (String pwd : new String[] {"", "000000", "123456"}) {
			page(todo, R.id.right).performClick();
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 批准
			assertTrue(host.runUntil(() -> "请输入登录密码：".equals(String.valueOf(shadowOf(dialog()).getTitle())), 5000));
			editText(dialog().getWindow().getDecorView()).setText(pwd);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确定
			host.settle(2000);
		}
		assertTrue(toast("密码不能为空"));
		assertTrue(alert("错误信息编码5: 密码错误，审批未提交", 0) != null);
		assertTrue(host.runUntil(() -> toast("成功审批 2 张单据!") && rows(todo) == 0 && rows(pages.get(1)) == 2, 20000));
	}

	@Test
	public void batchOfTasksTakenBackFailsOrPartlySucceeds() throws Exception {
		StandInServers.newTask("zhangsan");
		List<PullListView> pages = taskPages("zhangsan", 5, 1);
		PullListView todo = pages.get(0);
		StandInServers.reset(); // the server no longer has the newest task
		batchMode(todo);

		rowView(todo, 0).findViewById(R.id.checkbox).performClick();
		approve(todo, "已核对", DialogInterface.BUTTON_NEUTRAL); // 驳回
		assertTrue(host.runUntil(() -> alert("错误信息编码5: 没有审批成功的单据", 0) != null, 10000));
		alert("错误信息编码5: 没有审批成功的单据", 0).dismiss();

		page(todo, R.id.left).performClick(); // 全选
		assertEquals("您选择了5条数据", ShadowToast.getTextOfLatestToast());
		assertEquals("取消全选", ((TextView) page(todo, R.id.left)).getText().toString());
		page(todo, R.id.right).performClick();
		// the comment typed last time is still there
		assertEquals("已核对", editText(dialog().getWindow().getDecorView()).getText().toString());
		dialog().dismiss();
		approve(todo, null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> alert("此次批量审批 5 张单据，成功 4 张，失败 1 张，审核失败单据请切换到普通模式重新审批。", 0) != null, 10000));
		assertTrue(host.runUntil(() -> rows(todo) == 0 && rows(pages.get(1)) == 5, 10000));
		assertEquals("批准", row(pages.get(1), 0).getApprovalinfo());
		assertEquals(View.VISIBLE, page(todo, R.id.emtip).getVisibility());
	}
}
