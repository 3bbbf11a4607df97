/*
 * Tests the embedded Helium push client against a loopback push server. setUp points BoxOfficeUrls
 * at the server and calls UAirship.takeOff. Each test then starts EmbeddedPush, or opens a raw
 * HeliumClient, and checks what the server receives or what the client throws. tearDown tears down
 * EmbeddedPush and closes the server. The tests cover registration content, de-duplicated
 * notifications, reconnection on connectivity and heartbeat, opt-out, and client failures on bad
 * keys, bad frames and a package mismatch.
 */
package com.urbanairship.push.helium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushService;
import com.urbanairship.push.protocol.PushItem;
import com.urbanairship.push.protocol.RegisterMessage;
import com.urbanairship.util.Codec;

import java.net.Socket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import pushservice.PushServiceStandIn;

/** Jobs 2-4: the embedded Helium client against the loopback push-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmbeddedPushTest {
    private Application app;
    private PushServiceStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushServiceStandIn(app.getPackageName());
        // Set before EmbeddedPush.init runs, so the client reaches this server.
        BoxOfficeUrls.url = server.url();
        UAirship.takeOff(app, new AirshipConfigOptions("push-key"));
    }

    @After
    public void tearDown() throws Exception {
        EmbeddedPush.getInstance().teardown();
        server.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all. It then checks once more, so a
        // condition that is still false fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void connectivity(boolean connected) {
        // EXTRA_NO_CONNECTIVITY set to true reports the network as lost. Idling the main looper
        // delivers the broadcast before the caller checks any state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As on a device: the network is up (a sticky broadcast), then push is initialised. */
    private RegisterMessage startAndRegister() throws Exception {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        EmbeddedPush.init(app, "push-key");
        shadowOf(Looper.getMainLooper()).idle();
        // Registration happens off the test thread, so the server is polled for up to 5 s instead
        // of being checked at once.
        RegisterMessage register = server.awaitRegistration(5000);
        assertNotNull("no registration", register);
        return register;
    }

    private HeliumClient client(String key) throws Exception {
        PushSession session = new PushSession();
        session.setKey(key);
        // Opens a raw socket to the server's Helium port without going through EmbeddedPush, so
        // each error path can be triggered on its own client. awaitClient confirms the server
        // accepted the connection.
        HeliumClient client = new HeliumClient(new Socket("127.0.0.1", server.heliumPort()), session);
        assertNotNull(server.awaitClient(5000));
        return client;
    }

    @Test
    public void initConnectsLooksUpAndRegisters() throws Exception {
        RegisterMessage register = startAndRegister();
        PushItem tag = (PushItem) register.getTagsList().get(0);
        assertEquals(app.getPackageName(), tag.getAirshipKey());
        assertEquals("push-key", tag.getPushKey());
        assertEquals(PushManager.shared().getPreferences().getDeviceId(), register.getDeviceId());
        assertEquals(PushManager.shared().getPreferences().getDeviceSecret(), register.getDeviceSecret());
        // isValid is polled rather than asserted at once, because the registration response
        // arrives asynchronously.
        await(() -> PushManager.shared().isValid());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void pushBecomesNotificationOnceById() throws Exception {
        startAndRegister();
        await(() -> PushManager.shared().isValid());
        // The first two pushes share message id m1, so only two notifications should appear: m1
        // once and m2 once.
        server.push("Bugs are back", "m1", "", Collections.singletonMap("level", "7"));
        server.push("Bugs are back", "m1", "", Collections.singletonMap("level", "7"));
        server.push("Second", "m2", "payload", Collections.<String, String>emptyMap());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).size() == 2);
        // Waits a little longer so a late duplicate of m1 would have time to appear before the
        // count is checked again.
        Thread.sleep(200);
        assertEquals(2, shadowOf(nm).size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            // The notifications are told apart by the push id in their content intent. m1's intent
            // carries its level pair, and m2's carries its payload string.
            if ("m1".equals(open.getStringExtra(PushManager.EXTRA_PUSH_ID))) {
                assertEquals("Bugs are back", shadowOf(n).getContentText());
                assertEquals("7", open.getStringExtra("level"));
            } else {
                assertEquals("Second", shadowOf(n).getContentText());
                assertEquals("payload", open.getStringExtra("com.urbanairship.push.STRING_EXTRA"));
            }
        }
    }

    @Test
    public void connectivityAndHeartbeatReconnectAndOptOutStops() throws Exception {
        startAndRegister();
        connectivity(false);
        // The broadcast was delivered on the idled main looper, so the dropped connection can be
        // checked at once without polling.
        assertNull(EmbeddedPush.getInstance().connection);
        connectivity(true);
        assertNotNull("reconnect on connectivity", server.awaitRegistration(5000));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Takes the intent the next alarm would fire and delivers it to PushService by hand, as
        // the alarm manager would.
        Intent heartbeat = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.urbanairship.push.HEARTBEAT", heartbeat.getAction());
        Robolectric.buildService(PushService.class, heartbeat).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("reconnect on heartbeat", server.awaitRegistration(5000));

        // Opting out closes the connection, cancels the heartbeat alarm and clears the enabled
        // preference. A heartbeat delivered afterwards must not reconnect.
        PushManager.disablePush();
        assertNull(EmbeddedPush.getInstance().connection);
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(PushManager.shared().getPreferences().isPushEnabled());
        Robolectric.buildService(PushService.class, heartbeat).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.awaitRegistration(500));
    }

    @Test
    public void errorPaths() throws Exception {
        // no session key: a frame cannot be read
        HeliumClient noKey = client(null);
        // The push puts a frame on the socket, so readResponse has something to fail on.
        server.push("x", "m1", "", Collections.<String, String>emptyMap());
        assertThrows(MissingKeyException.class, noKey::readResponse);

        // the wrong key
        HeliumClient wrongKey = client(new String(Codec.encode(new byte[16]), "US-ASCII"));
        server.push("x", "m1", "", Collections.<String, String>emptyMap());
        assertThrows(ProtocolException.class, wrongKey::readResponse);

        // a frame that is sealed right but holds no message
        HeliumClient badFrame = client(server.key);
        // The frame is sealed with the server's own key, so decryption succeeds and only parsing
        // fails. The protobuf parse error is an IOException.
        server.sendFrame(Codec.encode(new KeyCipher(server.key).encrypt(new byte[] { 0x08, 0x02 })));
        assertThrows(java.io.IOException.class, badFrame::readResponse);

        // the servers know the app under another package: only invalid items
        server.close();
        // A new server is needed because its package is fixed when it is constructed.
        server = new PushServiceStandIn("com.example.other");
        HeliumClient refused = client(server.key);
        refused.register();
        refused.readResponse(); // keepalive
        assertThrows(PackageMismatchException.class, refused::readResponse);
    }
}
