/*
 * Loopback stand-in for the social network's picture host (graph.facebook.com/<uid>/picture?type=<type>),
 * for tests: binds 127.0.0.1 on a free port and answers each uid's picture from a small table. It answers
 * 503 to the next `failures` requests, and to any uid it has no picture for; while `gate` is set it holds
 * each answer until the gate opens. Point FacebookBridge.pictureUrl at base().
 */
package social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PictureHost implements HttpHandler {
	public static final byte[] PNG = { (byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R' };
	public static final byte[] JPEG = { (byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xe0, 0, 16, 'J', 'F', 'I', 'F', 0 };
	public static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0 };

	final HttpServer server;
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** The paths asked for, with their queries ("/7/picture?type=square"). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public volatile int failures;
	public volatile CountDownLatch gate;

	public PictureHost() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The base URL that stands for http://graph.facebook.com/. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void put(String uid, byte[] picture) {
		pictures.put(uid, picture);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path + "?" + exchange.getRequestURI().getQuery());
		try {
			CountDownLatch g = gate;
			if (g != null)
				g.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		String[] parts = path.split("/");
		byte[] body;
		synchronized (this) {
			body = (parts.length == 3 && parts[2].equals("picture")) ? pictures.get(parts[1]) : null;
			if (failures > 0) {
				failures--;
				body = null;
			}
		}
		exchange.sendResponseHeaders(body == null ? 503 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}
}
