// Stand-in for the push client library's com.galnovex.push.smack.packet.Response (the reply packet
// <response a="v" .../> by which the client acknowledges a notification).
package com.galnovex.push.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

public class Response extends Packet {

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<response");
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			buf.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		}
		return buf.append("/>").toString();
	}
}
