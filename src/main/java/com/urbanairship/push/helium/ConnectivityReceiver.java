package com.urbanairship.push.helium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.urbanairship.UALog;

/**
 * Follows the network: reconnects to Helium when the device's address has
 * changed, and drops the connection when the network is gone.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        UALog.debug("Connectivity changed, connected: " + connected);

        EmbeddedPush push = EmbeddedPush.getInstance();
        if (!connected) {
            push.disconnect();
        } else if (push.ipChanged()) {
            push.reconnect();
        }
    }
}
