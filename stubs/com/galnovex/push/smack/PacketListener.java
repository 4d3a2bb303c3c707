// Stand-in for the push client library's com.galnovex.push.smack.PacketListener.
package com.galnovex.push.smack;

import com.galnovex.push.smack.packet.Packet;

public interface PacketListener {

	/** Called on the connection's reader thread for each packet received. */
	void processPacket(Packet packet);
}
