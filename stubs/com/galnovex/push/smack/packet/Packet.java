// Stand-in for the push client library's com.galnovex.push.smack.packet.Packet (the XMPP-style packet base class).
package com.galnovex.push.smack.packet;

import android.text.TextUtils;

public abstract class Packet {

	private String packetID;

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	/** The packet as one XML element; the connection sends it as one line. */
	public abstract String toXML();

	static String escape(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
}
