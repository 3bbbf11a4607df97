/*
 * Keeps a push connection alive in the background. The run loop alternates a BoxOffice HTTP
 * lookup, a socket connect, and a read loop through HeliumClient, sleeping between failed
 * attempts. The shared PushSession carries each lookup's key and the registration flag that resets
 * the backoff. shutdown may come from any thread and works through the volatile running flag, an
 * interrupt and closing the socket. EmbeddedPush decides when to hold off and receives the
 * server's retry time and the connected address.
 */
package com.urbanairship.push.helium;

import com.urbanairship.UAirship;
import com.urbanairship.UALog;
import com.urbanairship.push.PushManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One connection to Helium, run on its own thread: asks BoxOffice for a
 * server and a session key, connects, registers and then reads pushes until
 * it is shut down. A failed attempt is retried after the reconnect interval,
 * which doubles up to a maximum and is reset once a registration is accepted.
 */
class HeliumConnection extends Thread {

    /**
     * Successive waits run 10 s, 20 s, 40 s, 80 s, 160 s, 320 s, 640 s, then 900 s, because 1280 s
     * is capped at MAX_RECONNECT_INTERVAL.
     */
    static final long MIN_RECONNECT_INTERVAL = 10 * 1000L;
    static final long MAX_RECONNECT_INTERVAL = 15 * 60 * 1000L;
    static final int HTTP_TIMEOUT = 30 * 1000;
    // The servers send keepalives well inside this time.
    static final int READ_TIMEOUT = 10 * 60 * 1000;

    private final EmbeddedPush push;
    private final PushSession session;
    private volatile boolean running = true;
    private volatile long reconnectInterval = MIN_RECONNECT_INTERVAL;
    /**
     * Guarded by this object's lock so that shutdown can close whatever socket connect is
     * currently working on.
     */
    private Socket socket;

    HeliumConnection(EmbeddedPush push, PushSession session) {
        super("HeliumConnection");
        setDaemon(true);
        this.push = push;
        this.session = session;
    }

    public long getReconnectInterval() {
        return reconnectInterval;
    }

    public void setReconnectInterval(long interval) {
        reconnectInterval = interval;
    }

    /**
     * Stops the thread and closes its socket.
     */
    public void shutdown() {
        running = false;
        // The interrupt wakes a sleeping backoff, and closing the socket makes a blocked connect
        // or read throw; running being false keeps that from being logged as a failure.
        interrupt();
        closeSocket();
    }

    @Override
    public void run() {
        while (running) {
            // A hold-off ends the thread outright, and this object makes no later attempt.
            if (push.shouldHoldOff()) {
                UALog.info("Helium connection holding off.");
                return;
            }
            try {
                String[] servers = lookup();
                if (servers != null) {
                    // A null server list means BoxOffice set a retry time that EmbeddedPush
                    // accepted, so no connection is made this round.
                    HeliumClient client = new HeliumClient(connect(servers), session);
                    client.register();
                    while (running) {
                        client.readResponse();
                        // lookup's setKey cleared this flag, so the backoff resets only once this
                        // connection's registration is accepted, and after that on every read.
                        if (session.isRegistered()) {
                            reconnectInterval = MIN_RECONNECT_INTERVAL;
                        }
                    }
                }
            } catch (Exception e) {
                if (running) {
                    UALog.error("Helium connection failed: " + e);
                }
            } finally {
                closeSocket();
            }
            // Skipping the sleep lets the loop head end the thread: it exits when running is
            // false, or returns at the hold-off check.
            if (!running || push.shouldHoldOff()) {
                continue;
            }
            UALog.info("Reconnecting to Helium in " + reconnectInterval + " ms");
            try {
                sleep(reconnectInterval);
            } catch (InterruptedException e) {
                return;
            }
            reconnectInterval = Math.min(reconnectInterval * 2, MAX_RECONNECT_INTERVAL);
        }
    }

    /**
     * Asks BoxOffice where to connect. The answer is JSON:
     * {"servers":["host:port",...],"key":"Base64 session key","retry_after":seconds since the epoch}.
     *
     * @return the servers, or null when BoxOffice asks us to hold off
     */
    private String[] lookup() throws IOException, JSONException {
        String deviceId = PushManager.shared().getPreferences().getDeviceId();
        URL url = new URL(BoxOfficeUrls.url + "/lookup?apid=" + URLEncoder.encode(deviceId, "UTF-8")
                + "&package=" + URLEncoder.encode(UAirship.getPackageName(), "UTF-8"));
        UALog.debug("BoxOffice lookup: " + url);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setConnectTimeout(HTTP_TIMEOUT);
        http.setReadTimeout(HTTP_TIMEOUT);
        JSONObject answer;
        try {
            // Any answer other than 200 becomes an IOException, which run treats as a failed
            // attempt and backs off from.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("BoxOffice answered " + http.getResponseCode());
            }
            answer = new JSONObject(readAll(http.getInputStream()));
        } finally {
            http.disconnect();
        }

        long retryAfter = answer.optLong("retry_after", 0);
        if (retryAfter > 0 && push.scheduleRetry(retryAfter)) {
            return null;
        }
        // isNull is true for a missing key as well as a JSON null, so either case leaves the
        // session without a key; setKey also clears the registered flag.
        session.setKey(answer.isNull("key") ? null : answer.getString("key"));

        JSONArray list = answer.getJSONArray("servers");
        String[] servers = new String[list.length()];
        for (int i = 0; i < servers.length; i++) {
            servers[i] = list.getString(i);
        }
        return servers;
    }

    /**
     * Connects to the first server that answers.
     */
    private Socket connect(String[] servers) throws IOException {
        IOException failure = new IOException("BoxOffice gave no Helium server");
        for (String server : servers) {
            // The address is split at its last colon, so "h:5223" gives host h and port 5223.
            int colon = server.lastIndexOf(':');
            Socket s = new Socket();
            // The running check and publishing the socket share closeSocket's lock. A shutdown
            // that already ran makes this throw, and a later one finds the socket and closes it.
            synchronized (this) {
                if (!running) {
                    throw new IOException("connection shut down");
                }
                socket = s;
            }
            try {
                s.connect(new InetSocketAddress(server.substring(0, colon),
                        Integer.parseInt(server.substring(colon + 1))), HTTP_TIMEOUT);
                // A read that sees nothing for ten minutes throws, which ends the read loop so
                // that run reconnects.
                s.setSoTimeout(READ_TIMEOUT);
                UALog.info("Connected to Helium at " + server);
                push.setLastIp(IpAddress.getCurrentIp());
                return s;
            } catch (IOException e) {
                failure = e;
                closeSocket();
            }
        }
        throw failure;
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
