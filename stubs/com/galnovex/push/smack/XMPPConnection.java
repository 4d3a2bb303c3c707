// Stand-in for the push client library's com.galnovex.push.smack.XMPPConnection: the connection to the push server.
// Wire: plain UTF-8 lines over TCP. On connect the client sends
// "HELLO <stored token>" (or "HELLO"); the server answers "TOKEN <token>", which is stored through PushManger;
// each "<iq ...><child xmlns=...>...</child></iq>" line is parsed by the IQ provider registered for the child's
// element name and namespace and handed to every registered PacketListener (on the reader thread);
// sendPacket writes packet.toXML() as one line. A dropped connection is opened again after a short pause.
// Hook for the app: its push service (SpiritNotificationService) registers its notification parser with
// addIQProvider("notification", "androidpn:iq:notification", provider) and its listener with addPacketListener.
package com.galnovex.push.smack;

import android.util.Log;

import com.galnovex.push.service.PushManger;
import com.galnovex.push.smack.packet.IQ;
import com.galnovex.push.smack.packet.Packet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XMPPConnection {

	/** Builds the app's IQ from the parser placed on the child element's start tag; reads up to its end tag. */
	public interface IQProvider {
		IQ parseIQ(XmlPullParser parser) throws Exception;
	}

	private static final String TAG = "XMPPConnection";
	private static final int RECONNECT_DELAY_MS = 2000;
	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final String host;
	private final int port;
	private final List<PacketListener> listeners = new CopyOnWriteArrayList<PacketListener>();
	private final Map<String, IQProvider> providers = new ConcurrentHashMap<String, IQProvider>();
	private volatile boolean running;
	private Thread reader;
	private Socket socket;
	private Writer writer;

	public XMPPConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void addPacketListener(PacketListener listener) {
		listeners.add(listener);
	}

	public void addIQProvider(String elementName, String namespace, IQProvider provider) {
		providers.put(elementName + " " + namespace, provider);
	}

	/** Opens the connection on its own reader thread and keeps it open until disconnect(). */
	public synchronized void connect() {
		if (running) {
			return;
		}
		running = true;
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "push-connection");
		reader.setDaemon(true);
		reader.start();
	}

	public void disconnect() {
		Thread t;
		synchronized (this) {
			running = false;
			t = reader;
			reader = null;
			closeSocket();
		}
		if (t != null) {
			t.interrupt();
		}
	}

	/** Writes the packet as one line; dropped (logged) while not connected. */
	public void sendPacket(Packet packet) {
		String line = packet.toXML().replace('\r', ' ').replace('\n', ' ');
		synchronized (this) {
			if (writer == null) {
				Log.w(TAG, "not connected, packet dropped: " + line);
				return;
			}
			try {
				writer.write(line + "\n");
				writer.flush();
			} catch (IOException e) {
				Log.w(TAG, "send failed: " + e);
				closeSocket();
			}
		}
	}

	private void readLoop() {
		while (running) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				synchronized (this) {
					if (!running) {
						s.close();
						return;
					}
					socket = s;
					writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
					String stored = PushManger.getStoredToken();
					writer.write((stored == null || stored.length() == 0 ? "HELLO" : "HELLO " + stored) + "\n");
					writer.flush();
				}
				String line;
				while ((line = in.readLine()) != null) {
					handleLine(line.trim());
				}
			} catch (IOException e) {
				if (running) {
					Log.w(TAG, "push connection to " + host + ":" + port + " lost: " + e);
				}
			} finally {
				synchronized (this) {
					if (socket == s) {
						closeSocket();
					}
				}
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			if (running) {
				try {
					Thread.sleep(RECONNECT_DELAY_MS);
				} catch (InterruptedException e) {
					// disconnect() interrupts; the loop condition decides
				}
			}
		}
	}

	private void handleLine(String line) {
		if (line.startsWith("TOKEN ")) {
			PushManger.setToken(line.substring("TOKEN ".length()).trim());
		} else if (line.startsWith("<")) {
			try {
				Packet packet = parse(line);
				if (packet != null) {
					for (PacketListener l : listeners) {
						l.processPacket(packet);
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "bad packet " + line, e);
			}
		}
	}

	private IQ parse(String line) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(line));
		parser.nextTag();
		if (!"iq".equals(parser.getName())) {
			return null;
		}
		String type = parser.getAttributeValue(null, "type");
		String id = parser.getAttributeValue(null, "id");
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return null;
		}
		IQProvider provider = providers.get(parser.getName() + " " + parser.getNamespace());
		if (provider == null) {
			Log.w(TAG, "no provider for " + parser.getName() + " " + parser.getNamespace());
			return null;
		}
		IQ iq = provider.parseIQ(parser);
		if (iq != null) {
			iq.setPacketID(id);
			if (type != null) {
				iq.setType(type);
			}
		}
		return iq;
	}

	private void closeSocket() {
		writer = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
		}
	}
}
