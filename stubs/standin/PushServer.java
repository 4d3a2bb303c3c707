// Part of the stand-in servers (see StandInServers): stands in for the push server the push client
// library connects to (push.example:8080). Wire: UTF-8 lines;
// the client says "HELLO <token>" or "HELLO", the server answers "TOKEN <token>" (a new one when
// none was given), then sends one <iq> notification line per push; the client's reply line
// carrying notificationId="..." is recorded as delivered. A push to a token that is not connected
// is dropped.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PushServer implements Approval.Pusher {

	private static final Pattern ACK = Pattern.compile("notificationId=\"([^\"]*)\"");

	private final ServerSocket server;
	private final Map<String, Writer> online = new HashMap<String, Writer>();
	final List<String> delivered = new ArrayList<String>();
	private int seq;

	PushServer(InetSocketAddress address) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(address);
		StandInServers.daemon("push-accept", new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						StandInServers.daemon("push-client", new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	void close() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		String token = null;
		Writer out = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String hello = in.readLine();
			if (hello == null || !hello.trim().startsWith("HELLO")) {
				return;
			}
			token = hello.trim().substring(5).trim();
			if (token.isEmpty()) {
				token = UUID.randomUUID().toString().replace("-", "");
			}
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			synchronized (this) {
				out.write("TOKEN " + token + "\n");
				online.put(token, out);
				out.flush();
			}
			String line;
			while ((line = in.readLine()) != null) {
				Matcher m = ACK.matcher(line);
				if (m.find()) {
					synchronized (this) {
						delivered.add(m.group(1));
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (this) {
				if (token != null && online.get(token) == out) {
					online.remove(token);
				}
			}
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public synchronized void push(String token, String title, String message, String uri, String pkWork,
			String pkBilltype) {
		String id = "N" + (1000 + ++seq);
		String line = "<iq type=\"set\" id=\"" + id + "\"><notification xmlns=\"androidpn:iq:notification\"><id>" + id
				+ "</id><apiKey>standin</apiKey><title>" + Approval.escape(title) + "</title><message>" + Approval.escape(message)
				+ "</message><uri>" + Approval.escape(uri) + "</uri><pkWork>" + Approval.escape(pkWork) + "</pkWork><pkBilltype>"
				+ Approval.escape(pkBilltype) + "</pkBilltype></notification></iq>";
		Writer out = online.get(token);
		if (out != null) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				online.remove(token);
			}
		}
	}

	synchronized List<String> delivered() {
		return new ArrayList<String>(delivered);
	}

	/** Forgets the delivery records (connections stay). */
	synchronized void reset() {
		delivered.clear();
	}
}
