/*
 * Loopback stand-in for the Tapjoy virtual-goods web service (ws.tapjoyads.com), for tests: binds 127.0.0.1
 * on a free port, keeps a few goods with their data zips, a balance that starts at zero and the purchased
 * items, and answers the store's calls from that state. It has no call that raises the balance; only test
 * code does, through setBalance.
 */
package com.tapjoy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VirtualGoodsService implements HttpHandler {
	static class Good {
		String id, name;
		int price;
		byte[] zip;
	}

	final HttpServer server;
	final Map<String, Good> goods = new LinkedHashMap<String, Good>();
	final List<String> purchased = new ArrayList<String>();
	private int balance;
	/** Set by a test: the purchase answer breaks off halfway, as when the network drops. */
	public volatile boolean cutPurchaseAnswers;

	public VirtualGoodsService() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		add("sword", "Hero's Sword", 100, zip("maps/level 1.txt", "lava", ".cfg", "hard=1"));
		add("shield", "Shield", 50, zip("shield.txt", "wood"));
	}

	/** The base URL that stands for https://ws.tapjoyads.com/. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void add(String id, String name, int price, byte[] zip) {
		Good g = new Good();
		g.id = id;
		g.name = name;
		g.price = price;
		g.zip = zip;
		goods.put(id, g);
	}

	public synchronized void setBalance(int points) {
		balance = points;
	}

	public synchronized int balance() {
		return balance;
	}

	/** A zip of the given name/content pairs. */
	public static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getQuery();
		for (String pair : (query == null ? "" : query).split("&"))
			q.put(pair.substring(0, Math.max(pair.indexOf('='), 0)), pair.substring(pair.indexOf('=') + 1));
		byte[] body = null;
		boolean cut = false;
		if (path.equals("/get_vg_store_items/all") || path.equals("/get_vg_store_items/purchased")) {
			StringBuilder xml = new StringBuilder("<VGStoreItems>");
			int n = 0, start = Integer.parseInt(q.getOrDefault("start", "0"));
			for (Good g : goods.values())
				if ((path.endsWith("all") || purchased.contains(g.id)) && n++ >= start)
					xml.append(item(g));
			body = xml.append("</VGStoreItems>").toString().getBytes("UTF-8");
		} else if (path.equals("/purchase_vg")) {
			Good g = goods.get(q.get("virtual_good_id"));
			String message = g == null ? "Item not found" : balance < g.price ? "Balance too low" : "You bought " + g.name + ".";
			boolean ok = g != null && balance >= g.price;
			if (ok) {
				balance -= g.price;
				purchased.add(g.id);
			}
			body = answer("PurchaseResponse", ok, message);
			cut = cutPurchaseAnswers;
		} else if (path.equals("/purchase_vg/spend")) {
			int points = Integer.parseInt(q.getOrDefault("tap_points", "0"));
			boolean ok = points >= 0 && balance >= points;
			if (ok)
				balance -= points;
			body = answer("SpendResponse", ok, ok ? "Spent " + points + " points." : "Balance too low");
		} else if (path.startsWith("/files/") && goods.containsKey(path.substring(7).replace(".zip", ""))) {
			body = goods.get(path.substring(7).replace(".zip", "")).zip;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, cut ? body.length / 2 : body.length);
			out.close();
		}
		exchange.close();
	}

	String item(Good g) {
		return "<VGStoreItem><VGStoreItemID>" + g.id + "</VGStoreItemID><AppleProductID>" + g.id + "</AppleProductID><Name>" + g.name
				+ "</Name><Description>" + g.name + "</Description><ItemTypeName>Gear</ItemTypeName><Price>" + g.price + "</Price><NumberOwned>"
				+ (purchased.contains(g.id) ? 1 : 0) + "</NumberOwned><DatafileURL>" + base() + "files/" + g.id + ".zip</DatafileURL>"
				+ "<Attributes><Attribute><AttributeName>power</AttributeName><AttributeValue>" + g.price / 10 + "</AttributeValue></Attribute></Attributes></VGStoreItem>";
	}

	static byte[] answer(String root, boolean success, String message) throws IOException {
		return ("<" + root + "><Success>" + success + "</Success><Message>" + message + "</Message><ErrorMessage></ErrorMessage></" + root + ">").getBytes("UTF-8");
	}
}
