// Stand-in for net.deepos.android.model.Device (outside framework, not served by any registry):
// device identifiers. Phone ids are not readable by ordinary apps on current Android, so they come
// from ANDROID_ID, or are random when there is none (the caller stores the first answer); none
// of these methods throws.
package net.deepos.android.model;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class Device {

	public static String getImei(Context context) {
		return androidId(context);
	}

	public static String getImsi(Context context) {
		return androidId(context);
	}

	public static String getSim(Context context) {
		return androidId(context);
	}

	/**
	 * A new random device code on every call; the caller stores the first one.
	 */
	public static String getDeviceCode() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String androidId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id == null || id.length() == 0 ? getDeviceCode() : id;
	}
}
