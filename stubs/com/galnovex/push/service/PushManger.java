// Stand-in for the push client library's com.galnovex.push.service.PushManger (sic): the client's shared state:
// the context (given by the running push service through getInstence(Context)), the XmppManager and the token
// the push server assigned (stored in the library's preferences and offered again on the next connect).
package com.galnovex.push.service;

import android.content.Context;

public class PushManger {

	private static final String PREFS = "galnovex_push";
	private static final String KEY_TOKEN = "token";

	private static PushManger instance;
	private static final XmppManager xmppManager = new XmppManager();
	private static volatile String token;

	private volatile Context context;

	private PushManger() {
	}

	/** The one instance; a non-null context replaces the one kept (null just returns the instance). */
	public static synchronized PushManger getInstence(Context context) {
		if (instance == null) {
			instance = new PushManger();
		}
		if (context != null) {
			instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public static XmppManager getXmppManager() {
		return xmppManager;
	}

	/** The token the push server gave in this run; null until it has answered. */
	public static String getToken() {
		return token;
	}

	/** Called by the connection when the server sends its TOKEN line. */
	public static void setToken(String newToken) {
		token = newToken;
		Context c = getInstence(null).getContext();
		if (c != null) {
			c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, newToken).apply();
		}
	}

	/** The token kept from an earlier connection (sent in HELLO), or null. */
	public static String getStoredToken() {
		if (token != null) {
			return token;
		}
		Context c = getInstence(null).getContext();
		return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
	}
}
