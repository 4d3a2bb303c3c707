// Stand-in for the servers the app talks to (outside services that can't be had here), as one
// program: the approval server (Approval), the people directory, person icons, cloud login, time
// service, reachability probe and the vendor's services (Services), and the push server
// (PushServer). The app's URLs stay as written; stubs/hosts (-Djdk.net.hosts.file) points their
// host names here, and the servers listen on the ports the URLs name: HTTP on 127.0.0.1:80 and
// :8080, HTTPS on 127.0.0.1:443 and on mob.example:8080 (127.0.0.3; key store target/standin.p12,
// made by the build), push on push.example:8080 (127.0.0.2). Every path is served on every HTTP port.
//
// Start: java -cp target/classes -Djdk.net.hosts.file=stubs/hosts standin.StandInServers
// In-process: StandInServers.start() (once per JVM is enough; more calls, also from other class
// loaders such as Robolectric's, find the running servers). The small API below (reset, newTask,
// attach, captcha, feedback, delivered) reaches the state through /standin/* on port 8080, so it works
// from any class loader or process.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

	public static final int[] HTTP_PORTS = {80, 8080};
	public static final int HTTPS_PORT = 443;
	public static final int PUSH_PORT = 8080;
	public static final String PUSH_HOST = "push.example";
	/** The people directory the caller pop screen asks, over HTTPS on port 8080. */
	public static final String DIRECTORY_HOST = "mob.example";
	public static final String KEYSTORE_PASSWORD = "standin";

	/** One HTTP reply. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(int status, String text) {
			return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static boolean started;

	private final Services services = new Services();
	private final PushServer push;
	private final Approval approval;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	private StandInServers() throws IOException {
		InetAddress pushAddress;
		try {
			pushAddress = InetAddress.getByName(PUSH_HOST);
		} catch (UnknownHostException e) {
			throw new IOException(PUSH_HOST + " does not resolve: run with -Djdk.net.hosts.file=stubs/hosts", e);
		}
		push = new PushServer(new InetSocketAddress(pushAddress, PUSH_PORT));
		approval = new Approval(push, services.privateKey());
		boolean listening = false;
		try {
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			});
			HttpHandler handler = this::handle;
			for (int port : HTTP_PORTS) {
				servers.add(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50));
			}
			HttpsConfigurator tls = new HttpsConfigurator(sslContext());
			for (InetSocketAddress a : new InetSocketAddress[] {new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT),
					new InetSocketAddress(InetAddress.getByName(DIRECTORY_HOST), 8080)}) {
				HttpsServer https = HttpsServer.create(a, 50);
				https.setHttpsConfigurator(tls);
				servers.add(https);
			}
			for (HttpServer s : servers) {
				s.createContext("/", handler);
				s.setExecutor(pool);
				s.start();
			}
			listening = true;
		} finally {
			if (!listening) {
				for (HttpServer s : servers) {
					s.stop(0);
				}
				push.close();
			}
		}
	}

	/** The key store: -Dstandin.keystore, else the trust store the JVM was given, else target/standin.p12. */
	private static SSLContext sslContext() throws IOException {
		String path = System.getProperty("standin.keystore",
				System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"));
		if (!new File(path).isFile()) {
			throw new IOException("key store " + path + " is missing: build with mvn (it runs keytool) or pass -Dstandin.keystore");
		}
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("key store " + path + ": " + e, e);
		}
	}

	/** Starts the servers unless they already answer; returns once they listen. */
	public static synchronized void start() throws IOException {
		if (started || ping()) {
			started = true;
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		// Made on a daemon thread, so the servers' threads are daemons and don't hold a test JVM open.
		final Exception[] failure = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				new StandInServers();
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "standin-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new InterruptedIOException("interrupted while starting the stand-in servers");
		}
		if (failure[0] != null && !ping()) {
			throw failure[0] instanceof IOException ? (IOException) failure[0] : new IOException(failure[0]);
		}
		started = true;
	}

	public static void main(String[] args) throws IOException {
		if (ping()) {
			System.out.println("stand-in servers already running");
			return;
		}
		start();
		System.out.println("stand-in servers: HTTP 127.0.0.1:80 and :8080, HTTPS :443 and " + DIRECTORY_HOST + ":8080, push "
				+ PUSH_HOST + ":" + PUSH_PORT);
		System.out.println("users (password 123456): zhangsan (batch), lisi (password before approval), wangwu (cloud), zhaoliu, sunqi (batch, password), zhangwei (cloud, refused)");
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Restores the seed data (users, bills, tasks, captcha state), forgets feedback and delivery records. */
	public static void reset() {
		admin("reset");
	}

	/** Hands a new bill to the user (login name) as a to-do task; its push goes out. Returns the workid. */
	public static String newTask(String usercode) {
		return admin("task?user=" + URLEncoder.encode(usercode, StandardCharsets.UTF_8));
	}

	/** Adds an attachment of size bytes to the bill (e.g. "B1003"); returns its fileid. */
	public static String attach(String billid, String name, int size) {
		return admin("attach?bill=" + URLEncoder.encode(billid, StandardCharsets.UTF_8) + "&name="
				+ URLEncoder.encode(name, StandardCharsets.UTF_8) + "&size=" + size);
	}

	/** The text of the captcha last sent ("" when none is pending). */
	public static String captcha() {
		return admin("captcha");
	}

	/** The feedback JSON texts received, oldest first. */
	public static List<String> feedback() {
		return lines(admin("feedback"));
	}

	/** The notification ids the push clients acknowledged, oldest first. */
	public static List<String> delivered() {
		return lines(admin("delivered"));
	}

	private static List<String> lines(String text) {
		return text.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\n")));
	}

	private static boolean ping() {
		try {
			return "standin".equals(get("ping", 1000));
		} catch (IOException e) {
			return false;
		}
	}

	private static String admin(String path) {
		try {
			return get(path, 10000);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String get(String path, int timeout) throws IOException {
		URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), HTTP_PORTS[1], "/standin/" + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			if (c.getResponseCode() != 200) {
				throw new IOException("/standin/" + path + ": HTTP " + c.getResponseCode());
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			c.disconnect();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			r = route(ex);
		} catch (Exception e) {
			e.printStackTrace();
			r = Reply.text(500, String.valueOf(e));
		}
		for (Map.Entry<String, String> h : r.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(r.status, r.body.length == 0 || head ? -1 : r.body.length);
		if (r.body.length > 0 && !head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body);
			}
		}
		ex.close();
	}

	private Reply route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "localhost:" + ex.getLocalAddress().getPort();
		}
		if ("/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv".equals(path)) {
			if (!"POST".equals(ex.getRequestMethod())) {
				return Reply.text(405, "POST only");
			}
			String xml = approval.serve(body, host);
			return new Reply(200, "application/octet-stream",
					gzip(URLEncoder.encode(xml, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
		}
		if (path.startsWith("/ncfile/") || path.startsWith("/welcome/")) {
			byte[] data = approval.download(path);
			return data == null ? Reply.text(404, "no such file") : new Reply(200, type(path), data);
		}
		if (path.matches("/personicon/[^/]+\\.jpg")) {
			return services.icon(path.substring("/personicon/".length(), path.length() - 4));
		}
		switch (path) {
			case "/UFService/findman2/list": return services.people(body);
			case "/pubbase/maserverlogin": return services.cloud(ex.getRequestHeaders().getFirst("enterprisecode"), body);
			case "/timeserver/time": return services.time();
			case "/mob_platform/store/productfb": return services.feedback(body);
			case "/uf_mob_platform/yyzxstore/moreplist": return services.moreApps(body);
			case "/mob_platform/update": return services.update(query(ex, "appkey"));
			case "/shenpiInfoCons": case "/shenpiInfoGalnovex": return services.intro(path.substring(1));
			case "/": return new Reply(200, "text/html; charset=UTF-8",
					"<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
			default: break;
		}
		if (path.startsWith("/download/")) {
			return services.apk(path.substring("/download/".length()));
		}
		if (path.startsWith("/standin/")) {
			return admin(path.substring("/standin/".length()), ex);
		}
		return Reply.text(404, "not found: " + path);
	}

	private Reply admin(String what, HttpExchange ex) {
		switch (what) {
			case "ping":
				return Reply.text(200, "standin");
			case "reset":
				approval.seed();
				synchronized (services.feedback) {
					services.feedback.clear();
				}
				push.reset();
				return Reply.text(200, "ok");
			case "task":
				String workid = approval.newTask(query(ex, "user"));
				return workid == null ? Reply.text(404, "no such user") : Reply.text(200, workid);
			case "attach":
				String fileid = approval.attach(query(ex, "bill"), query(ex, "name"), Integer.parseInt(query(ex, "size")));
				return fileid == null ? Reply.text(404, "no such bill") : Reply.text(200, fileid);
			case "captcha":
				return Reply.text(200, approval.captcha());
			case "feedback":
				synchronized (services.feedback) {
					return Reply.text(200, String.join("\n", services.feedback));
				}
			case "delivered":
				return Reply.text(200, String.join("\n", push.delivered()));
			default:
				return Reply.text(404, "not found: /standin/" + what);
		}
	}

	private static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String type(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "txt": return "text/plain; charset=UTF-8";
			case "html": case "htm": return "text/html; charset=UTF-8";
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			default: return "application/octet-stream";
		}
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	/** Gunzips data that starts with the gzip magic; other data is returned as it is. */
	static byte[] gunzipIfZipped(byte[] data) {
		if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
			return data;
		}
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
