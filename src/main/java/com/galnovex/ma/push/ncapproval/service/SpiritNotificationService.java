/*
 * Started, unbound service that owns one push connection. The first start command carrying a host
 * and port builds an XMPPConnection and registers the notification parser and packet listener on
 * it. It then hands the connection to PushManger's XMPP manager and connects, and onDestroy
 * disconnects it. Later start commands leave the open connection alone.
 */
package com.galnovex.ma.push.ncapproval.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galnovex.push.service.PushManger;
import com.galnovex.push.service.ServiceManager;
import com.galnovex.push.smack.XMPPConnection;
import com.galnovex.push.smack.packet.IQ;

import org.xmlpull.v1.XmlPullParser;

/**
 * 推送服务：按 ServiceManager 传来的设置连接推送服务器，通知包解析为 MyNotificationIQ 后交给
 * SpiritNotificationPacketListener 处理。
 */
public class SpiritNotificationService extends Service {

	private static final String LOGTAG = "SpiritNotificationService";

	private XMPPConnection connection;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started again while connected: the open connection is kept.
		if (connection == null && intent != null && intent.getStringExtra(ServiceManager.MSG_IP) != null) {
			String host = intent.getStringExtra(ServiceManager.MSG_IP);
			// A missing or non-numeric port extra makes parseInt throw NumberFormatException out
			// of onStartCommand.
			int port = Integer.parseInt(intent.getStringExtra(ServiceManager.MSG_PORT));
			Log.d(LOGTAG, "connect " + host + ":" + port);
			PushManger.getInstence(this);
			connection = new XMPPConnection(host, port);
			// The parser and listener are added before connect(), so they are in place for the
			// first packets received.
			connection.addIQProvider(MyNotificationIQ.ELEMENT_NAME, MyNotificationIQ.NAMESPACE,
					new NotificationIQProvider());
			connection.addPacketListener(new SpiritNotificationPacketListener());
			PushManger.getXmppManager().setConnection(connection);
			connection.connect();
		}
		// START_REDELIVER_INTENT makes the system restart a killed service with the last intent,
		// which carries the host and port again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		super.onDestroy();
	}

	/**
	 * 解析 &lt;notification&gt; 的子元素。
	 */
	static class NotificationIQProvider implements XMPPConnection.IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			MyNotificationIQ notification = new MyNotificationIQ();
			// Reads events until the closing notification tag. nextText moves past each child's
			// end tag, and children with other names are skipped. A child that contains elements
			// makes nextText throw, and parseIQ passes that exception on.
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					String text = parser.nextText();
					if ("id".equals(name)) {
						notification.setId(text);
					} else if ("apiKey".equals(name)) {
						notification.setApiKey(text);
					} else if ("title".equals(name)) {
						notification.setTitle(text);
					} else if ("message".equals(name)) {
						notification.setMessage(text);
					} else if ("uri".equals(name)) {
						notification.setUri(text);
					} else if ("pkWork".equals(name)) {
						notification.setPkWork(text);
					} else if ("pkBilltype".equals(name)) {
						notification.setPkBilltype(text);
					}
				} else if (eventType == XmlPullParser.END_TAG && MyNotificationIQ.ELEMENT_NAME.equals(parser.getName())) {
					return notification;
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					return notification;
				}
			}
		}
	}
}
