// Stand-in for the push client library's com.galnovex.push.service.XmppManager: holds the current push connection.
// The app's push service (SpiritNotificationService) hands it its connection with setConnection.
package com.galnovex.push.service;

import com.galnovex.push.smack.XMPPConnection;

public class XmppManager {

	private volatile XMPPConnection connection;

	XmppManager() {
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}
}
