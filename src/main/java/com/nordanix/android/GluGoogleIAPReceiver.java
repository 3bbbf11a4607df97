/*
 * Takes the Market's billing broadcasts and hands them to GluGoogleIAP as the service intents that
 * its handleCommand2 reads: RESPONSE_CODE and PURCHASE_STATE_CHANGED with their extras as they
 * come, IN_APP_NOTIFY as GET_PURCHASE_INFORMATION with its notification_id.
 */
package com.nordanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GluGoogleIAPReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent command = new Intent(intent);
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intent.getAction())) {
            command = new Intent("com.nordanix.googleiap.GET_PURCHASE_INFORMATION");
            command.putExtra("notification_id", intent.getStringExtra("notification_id"));
        }
        command.setClass(context, GluGoogleIAP.class);
        context.startService(command);
    }
}
