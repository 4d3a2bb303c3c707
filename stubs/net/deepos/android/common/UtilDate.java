// Stand-in for net.deepos.android.common.UtilDate (outside framework, not served by any registry):
// date helpers.
package net.deepos.android.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilDate {

	/**
	 * The day-group label of date seen from today: 今天, 昨天, else the date as yyyy-MM-dd.
	 */
	public static String getDayTitle(Date today, Date date) {
		Calendar t = Calendar.getInstance();
		t.setTime(today);
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		if (sameDay(t, d)) {
			return "今天";
		}
		t.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(t, d)) {
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
