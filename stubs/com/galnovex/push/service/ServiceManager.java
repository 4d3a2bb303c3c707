// Stand-in for the push client library's com.galnovex.push.service.ServiceManager: starts and stops the app's
// push service (the Intent given names it) and hands it the push settings as Intent extras (keys below).
package com.galnovex.push.service;

import android.content.Context;
import android.content.Intent;

public class ServiceManager {

	public static final String MSG_IP = "com.galnovex.push.MSG_IP";
	public static final String MSG_PORT = "com.galnovex.push.MSG_PORT";
	public static final String MANG_IP = "com.galnovex.push.MANG_IP";
	public static final String MANG_PORT = "com.galnovex.push.MANG_PORT";
	public static final String PARAM5 = "com.galnovex.push.PARAM5";
	public static final String PARAM6 = "com.galnovex.push.PARAM6";
	public static final String PARAM7 = "com.galnovex.push.PARAM7";
	public static final String NOTIFICATION_ICON = "com.galnovex.push.NOTIFICATION_ICON";

	private final Context context;
	private final Intent serviceIntent;

	public ServiceManager(Context context, Intent serviceIntent) {
		this.context = context;
		this.serviceIntent = serviceIntent;
	}

	/** msgIp/msgPort: the push connection; mangIp/mangPort: the push management server; the rest passed on as given. */
	public void init(String msgIp, String msgPort, String mangIp, String mangPort, String param5, String param6,
			String param7) {
		serviceIntent.putExtra(MSG_IP, msgIp);
		serviceIntent.putExtra(MSG_PORT, msgPort);
		serviceIntent.putExtra(MANG_IP, mangIp);
		serviceIntent.putExtra(MANG_PORT, mangPort);
		serviceIntent.putExtra(PARAM5, param5);
		serviceIntent.putExtra(PARAM6, param6);
		serviceIntent.putExtra(PARAM7, param7);
	}

	public void setNotificationIcon(int iconId) {
		serviceIntent.putExtra(NOTIFICATION_ICON, iconId);
	}

	public void startService() {
		context.startService(serviceIntent);
	}

	public void stopService() {
		context.stopService(serviceIntent);
	}
}
