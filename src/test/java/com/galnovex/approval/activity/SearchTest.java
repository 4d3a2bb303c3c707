package com.galnovex.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.menu.MenuManager;
import com.galnovex.approval.menu.Menu;
import com.galnovex.approval.model.Work;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.approval.server.UtilReq;
import com.jalvario.special.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Search and its results (issue 11): the filter screen from the task list, the bill list and as a
 * tab; the results of worklist / reg_querybill with those filters.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * A new test instance is made for each test, so each test drives its own Host.
	 */
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		StandInServers.reset();
	}

	@Test
	public void fromTheTaskListSearchesTasksWithTheChosenFilters() throws IOException {
		// login returns the home TabActivity; its current local activity is the task list tab,
		// whose right button opens Search.
		Activity tasks = host.login("zhangsan").getLocalActivityManager().getCurrentActivity();
		tasks.findViewById(R.id.right).performClick();
		Activity search = search();
		// The back button is shown when Search is opened from a list; as a tab it is hidden (see
		// fromTheBillListAndAsATab).
		assertTrue(search.findViewById(R.id.left).isShown());
		// 全部 plus three bill types sent by the server; search() has already waited for this count
		// of four.
		assertEquals(List.of("全部", "费用报销单", "付款单", "请假单"), items(search.findViewById(R.id.billtype)));
		assertEquals(List.of("一周内", "一个月内", "两个月内", "三个月内"), items(search.findViewById(R.id.billdate)));
		assertTrue(((RadioButton) search.findViewById(R.id.no)).isChecked());

		// 一周内, 付款单, 未处理
		pick(search, R.id.billtype, "付款单");
		Activity result = result(search);
		// WORK_TYPE 1 is unprocessed tasks, datetype "0" is the first date entry 一周内, and "F3" is
		// the bill type code sent for 付款单.
		assertExtras(result, 1, "0", "F3");
		assertEquals("任务结果列表", ((TextView) result.findViewById(R.id.center)).getText().toString());
		assertEquals(List.of("FK-2024-0001"), codes(result));
		assertTrue(ShadowToast.showedToast("成功更新1条单据！"));

		// zhangsan approves it on another phone: pulled again, the result is empty
		assertTrue(TaskListTest.xpad(UtilReq.billApproval("B1003", "F3", "U001", null, "Y", "同意", "")).contains("<tranflag>0<"));
		// Reset so that only a toast from this pull can satisfy the wait below.
		ShadowToast.reset();
		// The task is no longer unprocessed, so the refreshed query returns nothing and the list
		// empties.
		Host.pull(result.findViewById(R.id.listview));
		assertTrue(host.runUntil(() -> ShadowToast.showedToast("暂无更新，休息一下吧！"), 20000));
		assertEquals(List.of(), codes(result));

		// back, then 一个月内, 全部, 已处理
		result.findViewById(R.id.left).performClick();
		// Going back returns to the same Search instance, which keeps its spinner selections.
		assertTrue(host.runUntil(() -> host.top() == search, 10000));
		pick(search, R.id.billdate, "一个月内");
		pick(search, R.id.billtype, "全部");
		search.findViewById(R.id.yes).performClick();
		result = result(search);
		// 已处理 gives WORK_TYPE 2, the second date entry gives datetype "1", and 全部 sends an empty
		// billtype.
		assertExtras(result, 2, "1", "");
		assertEquals(List.of("FK-2024-0001", "BX-2024-0003"), codes(result));
	}

	@Test
	public void fromTheBillListAndAsATab() {
		// the menu order screen saved 任务, 单据, 查询, 找人 (shenpi's default has no 查询)
		List<Menu> menus = MenuManager.queryMyMenu(RuntimeEnvironment.getApplication());
		// Inserted at index 2 and saved before login, so the home screen builds its tabs from this
		// list with 查询 third.
		menus.add(2, new Menu(3, 2, "查询", true, R.drawable.tab_search_pressed));
		MenuManager.saveMyMenu(RuntimeEnvironment.getApplication(), menus);
		TabActivity home = host.login("zhangsan");
		assertEquals(List.of("任务", "单据", "查询", "找人", "设置"), AppHomeTest.tabs(home));

		// the tab: no back, tasks, not done
		home.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		Activity search = home.getLocalActivityManager().getCurrentActivity();
		assertTrue(search instanceof Search);
		// As a tab, Search also has to fetch its bill types before the spinner reaches four
		// entries.
		assertTrue(host.runUntil(() -> ((Spinner) search.findViewById(R.id.billtype)).getCount() == 4, 20000));
		assertFalse(search.findViewById(R.id.left).isShown());
		assertEquals("未处理", ((RadioButton) search.findViewById(R.id.no)).getText().toString());
		// 单据 switches to bills (待审批/已审批); 已审批 within a week finds nothing
		search.findViewById(R.id.center2).performClick();
		assertEquals("待审批", ((RadioButton) search.findViewById(R.id.no)).getText().toString());
		search.findViewById(R.id.yes).performClick();
		Activity result = result(search);
		// Approved bills are WORK_TYPE 4; the week range still sends datetype "0".
		assertExtras(result, 4, "0", "");
		assertEquals("单据结果列表", ((TextView) result.findViewById(R.id.center)).getText().toString());
		assertEquals(List.of(), codes(result));
		assertTrue(ShadowToast.showedToast("暂无更新，休息一下吧！"));
		// emtip is the empty-list hint, shown when the reply has no rows.
		assertTrue(result.findViewById(R.id.emtip).isShown());
		result.findViewById(R.id.left).performClick();
		// Settle so the result screen has closed before switching tabs.
		host.settle(1000);

		// from the bill list: back, bills, pending; the search finds zhangsan's own pending bill
		home.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		Activity bills = home.getLocalActivityManager().getCurrentActivity();
		host.settle(1000);
		// The bill list's right button opens Search already in bill mode with 待审批 checked.
		bills.findViewById(R.id.right).performClick();
		Activity fromBills = search();
		assertTrue(fromBills.findViewById(R.id.left).isShown());
		assertTrue(((RadioButton) fromBills.findViewById(R.id.no)).isChecked());
		assertEquals("待审批", ((RadioButton) fromBills.findViewById(R.id.no)).getText().toString());
		result = result(fromBills);
		// Pending bills are WORK_TYPE 3.
		assertExtras(result, 3, "0", "");
		assertEquals(List.of("QJ-2024-0001"), codes(result));
	}

	@Test
	public void resultsLeaveOutDeletedRowsRefreshOnPullAndOpenTheDetail() throws IOException {
		TaskListTest.takenBack(); // lisi's task B1001 is withdrawn
		// The raw task query for U002 now carries a delete operation for the withdrawn task.
		assertTrue(TaskListTest.xpad(UtilReq.taskQuery("", "U002", "0", "0", "", "")).contains("<operatype>delete</operatype>"));

		Activity tasks = host.login("lisi").getLocalActivityManager().getCurrentActivity();
		tasks.findViewById(R.id.right).performClick();
		Activity result = result(search());
		// The withdrawn B1001 is left out, so two of lisi's bills remain.
		assertEquals(List.of("FK-2024-0002", "BX-2024-0003"), codes(result));
		assertTrue(ShadowToast.showedToast("成功更新2条单据！"));

		// a new task reaches lisi; pulling the list asks again
		String workid = StandInServers.newTask("lisi");
		ShadowToast.reset();
		Host.pull(result.findViewById(R.id.listview));
		assertTrue(host.runUntil(() -> ShadowToast.showedToast("成功更新3条单据！"), 20000));
		host.settle(1000);
		// The deleted row stays out after the refresh: two old rows plus the new one make 3.
		assertEquals(3, codes(result).size());

		// the new task's row opens its detail
		ListView list = result.findViewById(R.id.listview);
		// The scan starts at position 1 and casts each item to Work. It stops at the new task's
		// row; codes() likewise skips adapter items that are not Work.
		int pos = 1;
		while (!workid.equals(((Work) list.getAdapter().getItem(pos)).getWorkid())) {
			pos++;
		}
		// The child at the same index is passed as the clicked view, and its position doubles as
		// the id.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetail, 10000));
		Intent detail = host.top().getIntent();
		assertEquals(workid, detail.getStringExtra("workid"));
		assertEquals(1, detail.getIntExtra("WORK_TYPE", 0));
		// The detail finds the bill through its bill type; getBill stays null until that reply
		// arrives.
		assertTrue(host.runUntil(() -> ((BillDetail) host.top()).getBill() != null, 20000)); // found with its bill type
		assertTrue(host.top().findViewById(R.id.tool_centerBtn).isShown()); // approvable
	}

	@Test
	public void withoutTheBillTypesTheSearchCoversAllTypes() {
		Activity tasks = host.login("zhangsan").getLocalActivityManager().getCurrentActivity();
		// Port 9 is set after login, so only the Search screen's own bill-type request fails.
		new NCMobileApprovalSharedPreferences(tasks).putIpPort("server.example:9"); // the server out of reach from now
		tasks.findViewById(R.id.right).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof Search, 20000));
		// awaitDialog waits for the error alert and dismisses it so the search button can be
		// pressed.
		RegisterTest.awaitDialog(host); // the bill types could not be had
		host.top().findViewById(R.id.search).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof SearchResult, 10000));
		// With no bill types loaded, billtype is sent empty, the same value as 全部; the other
		// values stay at their defaults, 1 and "0".
		assertExtras(host.top(), 1, "0", "");
	}

	// ---------------------------------------------------------------- helpers

	/** The Search screen just started, once its bill types have come. */
	private Activity search() {
		assertTrue(host.runUntil(() -> host.top() instanceof Search, 10000));
		Activity search = host.top();
		// The bill-type spinner has 4 entries only after the server's bill types have been added
		// to 全部.
		assertTrue(host.runUntil(() -> ((Spinner) search.findViewById(R.id.billtype)).getCount() == 4, 20000));
		return search;
	}

	/** Presses 查询 and waits for the results (the list gets its adapter with the first reply). */
	private Activity result(Activity search) {
		// Reset so that toasts checked by callers come from this query only.
		ShadowToast.reset();
		search.findViewById(R.id.search).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof SearchResult, 10000));
		Activity result = host.top();
		// The adapter is set only when the first reply is handled, so a non-null adapter means the
		// query was answered; the settle then lets the toast and rows appear.
		assertTrue(host.runUntil(() -> ((ListView) result.findViewById(R.id.listview)).getAdapter() != null, 20000));
		host.settle(1000);
		return result;
	}

	private static void assertExtras(Activity result, int workType, String datetype, String billtype) {
		Intent i = result.getIntent();
		// getIntExtra defaults to 0, so a missing WORK_TYPE fails against every expected type used
		// here (1 to 4).
		assertEquals(workType, i.getIntExtra("WORK_TYPE", 0));
		assertEquals(datetype, i.getStringExtra("datetype"));
		assertEquals(billtype, i.getStringExtra("billtype"));
	}

	private static void pick(Activity a, int spinner, String item) {
		Spinner s = a.findViewById(spinner);
		// The item must be among the spinner's entries; indexOf gives -1 otherwise.
		s.setSelection(items(s).indexOf(item));
	}

	private static List<String> items(Spinner s) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++) {
			// String.valueOf turns each adapter item into its display string, whatever the item's
			// type.
			out.add(String.valueOf(s.getItemAtPosition(i)));
		}
		return out;
	}

	/** The bill codes of the result rows, top first. */
	private static List<String> codes(Activity result) {
		ListView list = result.findViewById(R.id.listview);
		List<String> out = new ArrayList<>();
		// The adapter is checked on every pass, so a list that has not been answered yet gives an
		// empty result rather than failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Work) {
				out.add(((Work) list.getAdapter().getItem(i)).getBillcode());
			}
		}
		return out;
	}
}
