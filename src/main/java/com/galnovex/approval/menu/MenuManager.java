/*
 * Builds menu lists from comma-separated id strings and saves the user's chosen menus as such a
 * string in MenuSharedPreferences. The default string depends on the user version from UtilData,
 * and queryMyMenu and queryMyMenuStr fall back to it only when nothing is stored. Each id maps to
 * one fixed Menu through getInitMenu.
 */
package com.galnovex.approval.menu;

import android.content.Context;

import com.jalvario.special.R;
import com.galnovex.approval.common.UtilConstant;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.preferences.MenuSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单管理类，负责菜单的查询、保存
 */
public class MenuManager implements UtilConstant {

	public static List<Menu> queryMenu(Context context) {
		List<Menu> list = new ArrayList<Menu>();
		String str = getInitMenuOrder(context);
		// split drops the trailing empty token, so "1,2,3," yields three ids; an id outside 1–5
		// would add a null entry here.
		String[] strs = str.split(",");
		for (String string : strs) {
			int index = Integer.parseInt(string);
			list.add(getInitMenu(index));
		}
		return list;
	}

	public static List<Menu> queryMyMenu(Context context) {
		List<Menu> list = new ArrayList<Menu>();
		MenuSharedPreferences menu = new MenuSharedPreferences(context);
		String ms = menu.getMyMenu();
		System.out.println("+-------" + ms);
		// Only null triggers the default; a stored empty string gives an empty list because blank
		// tokens are skipped below.
		if (ms == null) {
			ms = getInitMenuOrder(context);
		}
		String[] strs = ms.split(",");
		for (String string : strs) {
			if (string != null && string.trim().length() > 0) {
				int index = Integer.parseInt(string);
				Menu m = getInitMenu(index);
				// Unknown ids are dropped rather than added as null.
				if (m != null) {
					// 排序号取列表位置（MenuAdapter.exchange 和 AppSetMenuActivity.exchange 依此排序）
					m.setOrder(list.size());
					list.add(m);
				}
			}
		}
		return list;
	}

	public static String queryMyMenuStr(Context context) {
		MenuSharedPreferences menu = new MenuSharedPreferences(context);
		String ms = menu.getMyMenu();
		if (ms == null) {
			ms = getInitMenuOrder(context);
		}

		return ms;
	}

	public static void saveMyMenu(Context context, List<Menu> list) {
		MenuSharedPreferences menu = new MenuSharedPreferences(context);
		StringBuffer str = new StringBuffer();
		StringBuffer c = new StringBuffer();
		for (Menu m : list) {
			// Items with a false flag are left out, so they disappear from queryMyMenu on the next
			// load.
			if (m.getFlag()) {
				// Each id is followed by a comma, e.g. ids 2 then 5 give "2,5,", the same shape as
				// the defaults.
				str.append(m.getId() + ",");
				c.append(m.getName() + ",");
			}
		}
		menu.putMyMenu(str.toString());
		System.out.println("--------" + c);
		System.out.println("--------" + str);
	}

	private static Menu getInitMenu(int menuid) {
		Menu m = null;
		// Ids 1 to 5 map to fixed menus whose id and order equal the id; anything else returns
		// null.
		switch (menuid) {
		case 1:
			m = new Menu(1, 1, "任务", true, R.drawable.tab_myjob_pressed);
			break;
		case 2:
			m = new Menu(2, 2, "单据", true, R.drawable.tab_mybill_pressed);
			break;
		case 3:
			m = new Menu(3, 3, "查询", true, R.drawable.tab_search_pressed);
			break;
		case 4:
			m = new Menu(4, 4, "设置", true, R.drawable.tab_setting_pressed);
			break;
		case 5:
			m = new Menu(5, 5, "找人", true, R.drawable.tab_searchman_pressed);
			break;
		default:
			break;
		}
		return m;
	}

	private static List<Menu> getInitMenuList() {
		List<Menu> datalist = new ArrayList<Menu>();
		datalist.add(new Menu(1, 1, "任务", true, R.drawable.tab_myjob_pressed));
		datalist.add(new Menu(2, 2, "单据", true, R.drawable.tab_mybill_pressed));
		datalist.add(new Menu(3, 3, "查询", true, R.drawable.tab_search_pressed));
		datalist.add(new Menu(4, 4, "设置", true, R.drawable.tab_setting_pressed));
		datalist.add(new Menu(5, 5, "找人", true, R.drawable.tab_searchman_pressed));
		return datalist;
	}

	/**
	 * Any version not listed, including null, gets the "1,2,3," default; equals is called on the
	 * literal, so a null version is tolerated.
	 */
	private static String getInitMenuOrder(Context c) {
		String v = UtilData.getUserVersion(c);
		// 任务+单据+查询
		if ("cons".equals(v)) {
			return "1,2,3,";
		} else if ("shenpi".equals(v)) {// 任务+单据+找人
			return "1,2,5,";
		} else if ("shenpi1".equals(v)) {// 任务+单据+找人
			return "1,2,5,";
		} else if ("dev".equals(v)) {// 任务+单据+查询+找人
			return "1,2,3,5,";
		}
		return "1,2,3,";
	}
}
