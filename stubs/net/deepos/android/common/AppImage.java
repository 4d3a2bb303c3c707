// Stand-in for net.deepos.android.common.AppImage (outside framework, not served by any registry):
// bitmap scaling and screen size.
package net.deepos.android.common;

import android.content.Context;
import android.graphics.Bitmap;

public class AppImage {

	/**
	 * A copy of bitmap scaled to width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
