// Loopback stand-in for the Urban Airship push service that the embedded Helium client talks to:
// a BoxOffice lookup (HTTP, answering the Helium address and a session key) and a Helium socket
// that takes a registration and sends pushes. Frames, messages and the cipher are the project's
// own (com.urbanairship.push.protocol, KeyCipher, Codec). Binds 127.0.0.1 on free ports; point
// BoxOfficeUrls.url at url().
package pushservice;

import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpServer;
import com.urbanairship.push.helium.KeyCipher;
import com.urbanairship.push.protocol.Batch;
import com.urbanairship.push.protocol.BatchBuilder;
import com.urbanairship.push.protocol.KeyValue;
import com.urbanairship.push.protocol.Message;
import com.urbanairship.push.protocol.MessageType;
import com.urbanairship.push.protocol.PushItem;
import com.urbanairship.push.protocol.PushNotificationBuilder;
import com.urbanairship.push.protocol.PushNotification;
import com.urbanairship.push.protocol.RegisterMessage;
import com.urbanairship.push.protocol.EncryptedMessage;
import com.urbanairship.util.Codec;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PushServiceStandIn implements Closeable {
    /** The package the service knows the app by; a registration for another one is refused. */
    public final String packageName;
    /** The session key handed out by the lookup and used for every frame (Base64 of 16 bytes). */
    public volatile String key;
    /** Registrations received, in order. */
    public final BlockingQueue<RegisterMessage> registrations = new LinkedBlockingQueue<RegisterMessage>();

    private final HttpServer boxOffice;
    private final ServerSocket helium;
    private final Timer keepalive = new Timer("helium-keepalive", true);
    private final BlockingQueue<Socket> accepted = new LinkedBlockingQueue<Socket>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
    private volatile Socket client;

    public PushServiceStandIn(String packageName) throws IOException {
        this.packageName = packageName;
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        key = new String(Codec.encode(raw), "US-ASCII");

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        helium = new ServerSocket(0, 50, loopback);
        boxOffice = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        boxOffice.createContext("/lookup", exchange -> {
            byte[] answer = ("{\"servers\":[\"127.0.0.1:" + helium.getLocalPort() + "\"],\"key\":\"" + key
                    + "\",\"retry_after\":0}").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        boxOffice.start();

        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = helium.accept();
                    client = socket;
                    sockets.add(socket);
                    accepted.add(socket);
                    Thread reader = new Thread(() -> serve(socket), "helium-standin-reader");
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "helium-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        keepalive.schedule(new TimerTask() {
            public void run() {
                try {
                    sendFrame(new byte[0]);
                } catch (IOException e) {
                    // no client
                }
            }
        }, 60000, 60000);
    }

    /** The BoxOffice base URL. */
    public String url() {
        return "http://127.0.0.1:" + boxOffice.getAddress().getPort();
    }

    public int heliumPort() {
        return helium.getLocalPort();
    }

    /** Takes a client's registration and answers it: valid when its package is ours, else invalid. */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] body = new byte[in.readShort()];
                in.readFully(body);
                if (body.length == 0) continue;
                Message message = Message.parseFrom(body);
                if (message.getType() != MessageType.REGISTER) continue;
                EncryptedMessage reply = EncryptedMessage.parseFrom(message.getPayload());
                RegisterMessage register = RegisterMessage.parseFrom(
                        new KeyCipher(key).decrypt(Codec.decode(reply.getData().toByteArray())));
                registrations.add(register);
                String airshipKey = ((PushItem) register.getTagsList().get(0)).getAirshipKey();
                PushItem item = PushItem.newBuilder().setAirshipKey(airshipKey).build();
                BatchBuilder batch = Batch.newBuilder();
                if (airshipKey.equals(packageName)) {
                    batch.addValidItem(item);
                } else {
                    batch.addInvalidItem(item);
                }
                sendFrame(new byte[0]);
                send(MessageType.REGISTER, batch.build().toByteString());
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Sends a push to the connected client: alert, message id, payload string and key/values. */
    public void push(String alert, String messageId, String payload, Map<String, String> channels)
            throws IOException {
        PushNotificationBuilder push = PushNotification.newBuilder()
                .setAppId(packageName).setMessageId(messageId).setAlert(alert).setPayload(payload);
        for (Map.Entry<String, String> e : channels.entrySet()) {
            push.addItem(KeyValue.newBuilder().setKey(e.getKey()).setValue(e.getValue()).build());
        }
        send(MessageType.PUSH_NOTIFICATION, push.build().toByteString());
    }

    private void send(MessageType type, ByteString payload) throws IOException {
        byte[] message = Message.newBuilder().setType(type).setPayload(payload).build().toByteArray();
        try {
            sendFrame(Codec.encode(new KeyCipher(key).encrypt(message)));
        } catch (com.urbanairship.push.helium.ProtocolException e) {
            throw new IOException(e);
        }
    }

    /** Writes one frame, [2-byte length][body], to the connected client. */
    public synchronized void sendFrame(byte[] body) throws IOException {
        if (client == null) throw new IOException("no client");
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeShort(body.length);
        out.write(body);
        out.flush();
    }

    /** Waits for the next client connection. */
    public Socket awaitClient(long millis) throws InterruptedException {
        return accepted.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the next registration. */
    public RegisterMessage awaitRegistration(long millis) throws InterruptedException {
        return registrations.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void close() throws IOException {
        keepalive.cancel();
        boxOffice.stop(0);
        helium.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }
}
