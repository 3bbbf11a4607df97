/*
 * Stand-in for the Tapjoy SDK's HTTP helper: a plain GET of base + path + params that returns the body.
 * The Tapjoy host the code names is replaced by the setting `host` (system property tapjoy.host), which
 * tests point at the loopback stand-in of the web service.
 */
package com.tapjoy;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpRequester {
	static final String TAPJOY = "https://ws.tapjoyads.com/";
	public static String host = System.getProperty("tapjoy.host", TAPJOY);

	public static InputStream request(Context context, String base, String path, String params) throws TapjoyException {
		String url = base + path + params;
		if (url.startsWith(TAPJOY))
			url = host + url.substring(TAPJOY.length());
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new TapjoyException("HTTP " + connection.getResponseCode() + " for " + url, 12);
			return connection.getInputStream();
		} catch (MalformedURLException e) {
			throw new TapjoyException(e.toString(), 11);
		} catch (SocketTimeoutException e) {
			throw new TapjoyException(e.toString(), 12);
		} catch (IOException e) {
			throw new TapjoyException(e.toString(), 13);
		}
	}
}
