// Stand-in for the push client library's com.galnovex.push.smack.packet.IQ (an <iq> packet around one child element).
package com.galnovex.push.smack.packet;

public abstract class IQ extends Packet {

	private String type = "set";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The child element (e.g. <notification xmlns="...">...</notification>). */
	public abstract String getChildElementXML();

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<iq type=\"").append(escape(type)).append('"');
		if (getPacketID() != null) {
			buf.append(" id=\"").append(escape(getPacketID())).append('"');
		}
		return buf.append('>').append(getChildElementXML()).append("</iq>").toString();
	}
}
