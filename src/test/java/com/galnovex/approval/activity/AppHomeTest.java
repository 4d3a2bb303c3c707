package com.galnovex.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.menu.Menu;
import com.galnovex.approval.menu.MenuView;
import com.galnovex.contact.activity.SearchPersonList;
import com.jalvario.special.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * The main screen after login: its tabs follow the saved menu order (settings last) and each tab
 * shows its screen; the menu order is changed in settings and the next start's tabs follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHomeTest {

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		StandInServers.reset();
	}

	/** The labels of the tab bar, left to right. */
	static List<String> tabs(TabActivity home) {
		List<String> out = new ArrayList<>();
		TabWidget w = home.getTabHost().getTabWidget();
		for (int i = 0; i < w.getTabCount(); i++) {
			ViewGroup tab = (ViewGroup) w.getChildTabViewAt(i);
			out.add(((TextView) tab.getChildAt(1)).getText().toString());
		}
		return out;
	}

	/** A tap (or, with a pause between, a long press) on the middle of a grid cell. */
	private static void touch(View grid, int action, View cell) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, cell.getLeft() + cell.getWidth() / 2f,
				cell.getTop() + cell.getHeight() / 2f, 0);
		grid.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private static void tap(View grid, View cell) {
		touch(grid, MotionEvent.ACTION_DOWN, cell);
		touch(grid, MotionEvent.ACTION_UP, cell);
	}

	private static List<String> names(GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((Menu) grid.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	@Test
	public void tabsInMenuOrderEachShowsItsScreen() throws Exception {
		Host host = new Host();
		TabActivity home = host.login("zhangsan");
		// this version's default menus, then settings
		assertEquals(Arrays.asList("任务", "单据", "找人", "设置"), tabs(home));
		assertTrue(home.getCurrentActivity() instanceof TaskList);
		Class<?>[] screens = {TaskList.class, BillList.class, SearchPersonList.class, AppSet.class};
		String[] shown = {"未处理", "待审批", "常用电话", "频道管理"};
		for (int i = 3; i >= 0; i--) {
			home.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
			host.settle(3000);
			assertEquals(screens[i], home.getCurrentActivity().getClass());
			assertTrue(Host.texts(home).contains(shown[i]));
		}
	}

	@Test
	public void menuOrderMovedAndDraggedInSettingsGivesNextStartsTabs() throws Exception {
		Host host = new Host();
		TabActivity home = host.login("zhangsan");
		home.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		host.settle(3000);
		home.getCurrentActivity().findViewById(R.id.channel_change_layout).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AppSetMenuActivity, 10000));
		Activity set = host.top();
		MenuView mine = (MenuView) set.findViewById(R.id.gridview_all);
		GridView more = (GridView) set.findViewById(R.id.gridview);
		assertEquals(Arrays.asList("任务", "单据", "找人"), names(mine));
		assertEquals(0, more.getCount());

		// long press 任务 and drag it onto the last cell
		touch(mine, MotionEvent.ACTION_DOWN, mine.getChildAt(0));
		assertTrue(host.runUntil(mine::getIsDrag, 5000));
		touch(mine, MotionEvent.ACTION_MOVE, mine.getChildAt(2));
		touch(mine, MotionEvent.ACTION_UP, mine.getChildAt(2));
		host.settle(2000);
		assertEquals(Arrays.asList("单据", "找人", "任务"), names(mine));
		// 找人 out, then in again (at the end)
		tap(mine, mine.getChildAt(1));
		host.settle(2000);
		assertEquals(Arrays.asList("单据", "任务"), names(mine));
		assertEquals(Arrays.asList("找人"), names(more));
		tap(more, more.getChildAt(0));
		host.settle(2000);
		assertEquals(Arrays.asList("单据", "任务", "找人"), names(mine));
		assertEquals(0, more.getCount());
		set.findViewById(R.id.back).performClick();
		assertEquals("重启客户端功能排序生效", ShadowToast.getTextOfLatestToast());
		host.closeAll();

		Host next = new Host();
		assertEquals(Arrays.asList("单据", "任务", "找人", "设置"), tabs(next.login("zhangsan")));
	}

	@Test
	public void channelChangeOpensWithItsGrids() throws Exception {
		// nothing in the app starts it: started here as the system would
		Activity a = Robolectric.buildActivity(ChannelChangeActivity.class).setup().get();
		assertTrue(Host.texts(a).containsAll(Arrays.asList("频道管理", "已选频道（拖动排序）", "全部频道")));
		GridView all = (GridView) a.findViewById(R.id.gridview);
		GridView chosen = (GridView) a.findViewById(R.id.gridview_all);
		assertEquals(5, all.getCount());
		assertEquals(3, chosen.getCount()); // this version's 任务, 单据, 找人
		tap(all, all.getChildAt(2)); // 查询 joins the chosen
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(4, chosen.getCount());
	}
}
