package com.urbanairship.push.helium;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.urbanairship.UAirship;
import com.urbanairship.UALog;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;
import com.urbanairship.push.PushService;
import com.urbanairship.push.protocol.KeyValue;
import com.urbanairship.push.protocol.PushNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main class for interacting with the embedded version of the push service (Helium)
 */
public class EmbeddedPush {

    private static BroadcastReceiver connectivityReceiver;

    /**
     * A reference a single instance of this class
     */
    public final static EmbeddedPush instance = new EmbeddedPush();

    /**
     * The last good IP address of this device
     */
    private String lastIp = null;
    HeliumConnection connection = null;

    private volatile boolean active = false;

    private PushSession session = new PushSession();

    /**
     * Constructor: It is non-public to ensure that only one instance is ever
     * created.
     */
    private EmbeddedPush() {
    }

    /**
     * Get an instance of this class
     *
     * @return the EmbeddedPush instance
     */
    public static EmbeddedPush getInstance() {
        return instance;
    }

    /**
     * Sets up the airship to use the embedded push service
     *
     * @param context The application context
     * @param pushKey The push key
     */
    public static void init(Context context, String pushKey) {
        UALog.verbose("Embedded Push Initializing...");

        Intent wakeIntent = new Intent(context, PushService.class);
        wakeIntent.setAction("com.urbanairship.push.HEARTBEAT");
        PendingIntent wakePendingIntent =
                PendingIntent.getService(context, 0, wakeIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, wakePendingIntent);

        EmbeddedPush embeddedPush = EmbeddedPush.getInstance();

        if (embeddedPush.shouldHoldOff()) {
            long retryTime = PushManager.shared().getPreferences().getRetryAfter();
            UALog.info("In holding pattern. Will retry after " + retryTime);
            UALog.error("This application is in a holding pattern, most likely because " +
                    "your account does not have Helium access. To sign up for a free trial, " +
                    "visit https://portal.example/apps/free-trial/.  Once granted " +
                    "permission, you" +
                    "should fully uninstall the app before testing again, " +
                    "in order to clear this flag.");

            PushManager.stopService();
        } else {
            embeddedPush.disconnect();
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
                context.registerReceiver(connectivityReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            UALog.debug("Embedded Push initialization complete.");
        }

    }

    /**
     * Helper method to notify the user of messages.
     *
     * @param message The payload from the message.
     */
    public static void deliverPush(PushNotification message) {
        UALog.info("Received Helium Push.");

        String alert = message.getAlert();

        // Key/value pairs become extras; otherwise a non-empty payload
        // string is passed along as a single string extra.
        String payload = message.getPayload();
        Map extras = new HashMap();
        if (message.getItemsCount() > 0)  {
            for (KeyValue pair : (List<KeyValue>) message.getItemsList()) {
                extras.put(pair.getKey(), pair.getValue());
            }
        } else if(payload != null && payload.length() > 0) {
            extras.put("com.urbanairship.push.STRING_EXTRA", payload);
        }

        PushManager.deliverPush(alert, message.getMessageId(), extras);
    }

    /**
     * Mark the airship as valid on PushManager
     * @param valid
     */
    protected static void setValid(boolean valid) {
        UALog.info("sending valid: " + UAirship.getPackageName() + ", " + valid);
        PushManager.shared().setValid(valid);
    }

    /*
     * Creates and starts a new connection, telling the Helium Connection class to
     * use the object's existing reconnection interval rather than using the default.
     */
    final void reconnect() {
        // If we are already connected, the old connection is shut down and its
        // reconnection interval is passed on to the new connection.
        if (connection != null) {
            UALog.verbose("Reconnecting to Helium");
            long reconnectInterval = connection.getReconnectInterval();
            connection.shutdown();
            connection = new HeliumConnection(this, session);
            connection.setReconnectInterval(reconnectInterval);
        } else {
            UALog.verbose("Starting new Helium connection");
            connection = new HeliumConnection(this, session);
        }
        connection.start();
    }

    /*
     * Compares the previous known IP address to the current one. Returns
     * true if the IP address has changed. Note that being null is a valid IP
     * address in this context.
     */
    final boolean ipChanged() {
        String currentIp = IpAddress.getCurrentIp();
        UALog.debug(String.format("Current IP: %s. Previous IP: %s", currentIp, lastIp));

        // "lastIp" is null once the connection has been terminated. A change is
        // reported if "lastIp" is null and "currentIp" is not, or if both are
        // non-null and differ. Everything else (both null, or the current IP
        // missing) returns false.
        boolean retval = (lastIp == null && currentIp != null) ||
                (!(lastIp == null || currentIp == null) && !lastIp.equals(currentIp));
        UALog.debug("IP Changed: " + retval);

        return retval;
    }

    /**
     * Update the lastIp value.
     *
     * @param ipAddress
     *            The string representation of the IP address to be saved.
     */
    public synchronized void setLastIp(String ipAddress) {
        lastIp = ipAddress;
    }

    /**
     * Binds retry_after to system time. If the time given is too far in the future
     * it is capped; a time in the past is ignored.
     *
     * @param retryAfter The time to attempt to retry a connection.
     * @return true if successfully scheduled, otherwise false.
     */
    public boolean scheduleRetry(long retryAfter) {
        // Get a timestamp for now
        long currentTime = System.currentTimeMillis() / 1000L;

        // If we are being told "retry sometime in the past", ignore it.
        if (currentTime >= retryAfter) {
            UALog.info("BoxOffice retry_after response is in the past. Ignoring.");
            return false;
        }

        // 604800 is the number of seconds in a week. If the server responds with
        // a retry value that exceeds a week, change it to one week. And send a log.
        else if ((retryAfter - currentTime) > 604800) {
            UALog.info("BoxOffice retry_after response of " + retryAfter +
                    " exceeds our maximum retry delay. Setting to max delay.");
            retryAfter = currentTime + 604800;
        }

        UALog.info("Received BoxOffice response to reconnect after: " + retryAfter +
                ". Currently: " + currentTime + ". " + "Shutting down" +
                "for " + (retryAfter - currentTime) + " seconds.");

        // Store retryAfter in the push preferences and report whether that worked.
        return PushManager.shared().getPreferences().setRetryAfter(retryAfter);
    }

    /**
     * Disconnects from the Helium service.
     */
    public void disconnect() {
        setLastIp(null);
        if (connection != null) {
            connection.shutdown();
            connection = null;
        }
    }

    /**
     * Shuts down Helium completely.
     */
    public void teardown() {
        UALog.debug("Embedded Push teardown!");
        Context context = UAirship.shared().getApplicationContext();

        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        disconnect();
    }

    public synchronized boolean isActive() {
        return active;
    }

    public void stopHeartbeat() {
        Context context = UAirship.shared().getApplicationContext();

        UALog.info("stopping heart beat");
        Intent wakeIntent = new Intent(context, PushService.class);
        wakeIntent.setAction("com.urbanairship.push.HEARTBEAT");
        PendingIntent wakePendingIntent =
                PendingIntent.getService(context, 0, wakeIntent, PendingIntent.FLAG_NO_CREATE);
        if (wakePendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(wakePendingIntent);
        }
    }

    /**
     * Figures out if this instance of UA should be holding off all Helium and LCB connections.
     */
    public boolean shouldHoldOff() {
        PushPreferences pushPrefs = com.urbanairship.push.PushManager.shared().getPreferences();
        long currentTime = System.currentTimeMillis() / 1000L;
        long retryAfter = pushPrefs.getRetryAfter();

        // We won't lock someone out for more than a week.
        // If retry_after lies more than a week in the future, reset it.
        if ((retryAfter - currentTime) > 604800) {
            retryAfter = 0;
            pushPrefs.setRetryAfter(0);
        }

        // Are you in a holding pattern?
        return (retryAfter > currentTime);
    }

}
