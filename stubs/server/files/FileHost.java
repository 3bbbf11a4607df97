/*
 * Loopback stand-in for the file host that serves the game's resource files (the URLs under the properties keys
 * Glu-Res-File-URL and the special pack's key), for tests. Binds 127.0.0.1 on a free port; a test points the
 * properties value at url(path). Each file goes out with its Content-Length (a wrong size is a file of another
 * length put there); "Range: bytes=N-" is honoured with 206 (416 past the end) unless ignoreRange is set. It can
 * drop a body midway (the connection is reset, as a lost network does), hold a body midway until release(), be
 * stopped, and be started again on the same port. Every request is noted in requests.
 */
package files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FileHost implements Runnable {
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** "GET /path" plus " bytes=N-" when the request asked for a range. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, Integer> cuts = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Integer> holds = new ConcurrentHashMap<String, Integer>();
	/** The next body of any path pauses at this file offset until release(); -1 = off. */
	public volatile int holdAt = -1;
	/** Answer every request with the whole file and 200, as a host without resume support does. */
	public volatile boolean ignoreRange = false;
	private volatile CountDownLatch held = new CountDownLatch(1);
	private ServerSocket server;
	private int port = 0;

	public FileHost() throws IOException {
		start();
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		port = server.getLocalPort();
		Thread thread = new Thread(this, "FileHost");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		release();
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	public void put(String path, byte[] content) {
		files.put(path, content);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	/** The next body of this path is dropped (connection reset) once the file offset is sent. */
	public void cut(String path, int offset) {
		cuts.put(path, offset);
	}

	/** The next body of this path pauses at the file offset until release(). */
	public void hold(String path, int offset) {
		held = new CountDownLatch(1);
		holds.put(path, offset);
	}

	public void release() {
		held.countDown();
	}

	public void run() {
		ServerSocket listening = server;
		while (!listening.isClosed()) {
			try {
				final Socket socket = listening.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String[] request = in.readLine().split(" ");
			String range = null;
			for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
				if (line.toLowerCase().startsWith("range:"))
					range = line.substring(6).trim();
			requests.add(request[0] + " " + request[1] + (range == null ? "" : " " + range));
			byte[] body = files.get(request[1]);
			int from = 0;
			if (body != null && range != null && !ignoreRange && range.startsWith("bytes=") && range.endsWith("-"))
				from = Integer.parseInt(range.substring(6, range.length() - 1));
			OutputStream out = socket.getOutputStream();
			String head;
			if (body == null)
				head = "404 Not Found\r\nContent-Length: 0";
			else if (from >= body.length && from > 0)
				head = "416 Requested Range Not Satisfiable\r\nContent-Range: bytes */" + body.length + "\r\nContent-Length: 0";
			else if (from > 0)
				head = "206 Partial Content\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length
					+ "\r\nContent-Length: " + (body.length - from);
			else
				head = "200 OK\r\nContent-Length: " + body.length;
			out.write(("HTTP/1.1 " + head + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			if (body != null && !head.contains("Content-Length: 0")) {
				Integer c = cuts.remove(request[1]), h = holds.remove(request[1]);
				int cut = c == null ? -1 : c, hold = h == null ? holdAt : h;
				holdAt = -1;
				if (hold > from) {
					out.write(body, from, hold - from);
					out.flush();
					held.await(20, TimeUnit.SECONDS);
					from = hold;
				}
				if (cut > from) {
					out.write(body, from, cut - from);
					out.flush();
					Thread.sleep(300);
					socket.setSoLinger(true, 0); // closing now resets the connection
					socket.close();
					return;
				}
				out.write(body, from, body.length - from);
			}
			out.flush();
			socket.close();
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
		}
	}
}
