/*
 * Handles incoming push packets. For a MyNotificationIQ whose child XML contains the notification
 * namespace, it sends a Response carrying the notificationId back over the current XMPP connection
 * as an acknowledgement. It then rebroadcasts the notification's fields as an
 * ACTION_SHOW_NOTIFICATION intent. Other packets are only logged.
 */
package com.galnovex.ma.push.ncapproval.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnovex.push.service.PushManger;
import com.galnovex.push.service.XmppManager;
import com.galnovex.push.smack.PacketListener;
import com.galnovex.push.smack.XMPPConnection;
import com.galnovex.push.smack.packet.Packet;
import com.galnovex.push.smack.packet.Response;

public class SpiritNotificationPacketListener implements PacketListener {

	private static final String LOGTAG = "SpiritNotificationPacketListener.class";

	@Override
	public void processPacket(Packet packet) {
		Log.d(LOGTAG, "NotificationPacketListener.processPacket()...");
		Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());

		if (packet instanceof MyNotificationIQ) {
			MyNotificationIQ notification = (MyNotificationIQ) packet;
			// A substring match on the child element XML, not an exact namespace comparison.
			if (notification.getChildElementXML().contains("androidpn:iq:notification")) {
				String notificationId = notification.getId();

				XmppManager manager = PushManger.getXmppManager();

				XMPPConnection connnect = manager.getConnection();
				Response res = new Response();
				res.addAttribute("notificationId", notificationId);
				// The acknowledgement goes out before the local broadcast, so it is sent even if
				// processPacketLocal throws.
				connnect.sendPacket(res);
				processPacketLocal(notification);
			}
		}
	}

	public void processPacketLocal(MyNotificationIQ notification) {
		String msg = notification.getMessage();
		Log.i("-msg-", msg);
		Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
		// The broadcast is sent from the context held by the PushManger instance.
		Context myContext = PushManger.getInstence(null).getContext();
		// Each field uses a Constants key, and SpriteNotificationReceiver reads the same keys
		// back.
		intent.putExtra(Constants.NOTIFICATION_ID, notification.getId());
		intent.putExtra(Constants.NOTIFICATION_API_KEY, notification.getApiKey());
		intent.putExtra(Constants.NOTIFICATION_TITLE, notification.getTitle());
		intent.putExtra(Constants.NOTIFICATION_MESSAGE, msg);
		intent.putExtra(Constants.NOTIFICATION_URI, notification.getUri());
		intent.putExtra(Constants.NOTIFICATION_PK_WORK, notification.getPkWork());
		intent.putExtra(Constants.NOTIFICATION_PK_BILLTYPE, notification.getPkBilltype());
		myContext.sendBroadcast(intent);
	}

}
