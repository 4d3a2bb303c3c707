// Stand-in for net.deepos.android.common.AppShow (outside framework, not served by any registry):
// toasts.
package net.deepos.android.common;

import android.content.Context;
import android.widget.Toast;

public class AppShow {

	/**
	 * Shows text; a duration over 2000 ms gives a long toast.
	 */
	public static void showToast(Context context, String text, int durationMs) {
		Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
