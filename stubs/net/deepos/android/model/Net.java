// Stand-in for net.deepos.android.model.Net (outside framework, not served by any registry):
// the kind of the active network.
package net.deepos.android.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Net {

	/**
	 * "WIFI" on Wi-Fi, "MOBILE" on the phone network (the network's type name); null when offline.
	 */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
	}
}
