// Stand-in for the drag grid library's com.lele.drag.util.Configure: screen metrics recorded from an activity.
package com.lele.drag.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Configure {

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float screenDensity = 0;

	public static void init(Activity context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
	}
}
