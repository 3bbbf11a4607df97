/*
 * Starts, stops or ticks the offline notification manager in response to boot, shutdown, screen-on
 * and two app-defined broadcast actions. onReceive delegates to the static handleIntent, so the
 * same handling can also be run directly with any context and intent. A null intent is ignored.
 */
package com.nordanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GluOfflineNotify extends BroadcastReceiver {
   public static void handleIntent(Context context, Intent intent) {
      DebugLog.logInfo("GluOfflineNotify.onReceive()");
      if (intent == null) {
         return;
      }
      String action = intent.getAction();
      DebugLog.logInfo("GluOfflineNotify action=" + action);
      if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
         DebugLog.logInfo("GluOfflineNotify.onReceive(BOOT_COMPLETED)");
         // After boot, the manager starts only when its enabled check passes.
         if (OfflineNotificationManager.isEnabled()) {
            OfflineNotificationManager.start(context);
         }
      } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
         DebugLog.logInfo("GluOfflineNotify.onReceive(ACTION_SHUTDOWN)");
         OfflineNotificationManager.stop();
      } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
         DebugLog.logInfo("GluOfflineNotify.onReceive(SCREEN_ON)");
         // Screen-on ticks the live manager with the current wall-clock time; nothing happens when
         // no instance exists.
         if (OfflineNotificationManager.instance != null) {
            OfflineNotificationManager.instance
                     .tick(System.currentTimeMillis());
         }
      } else if (action.equals("com.nordanix.android.ONM_TOGGLED_BY_USER")) {
         DebugLog.logWarning("GluOfflineNotify.onReceive(com.nordanix.android.ONM_TOGGLED_BY_USER)");
         // The user-toggle and game-quit actions run identical code. The enabled check picks
         // either state 1, save and start, or state 0, save and stop, so the saved state always
         // follows isEnabled().
         if (OfflineNotificationManager.isEnabled()) {
            OfflineNotificationManager.enabledState = 1;
            OfflineNotificationManager.saveEnabledState();
            OfflineNotificationManager.start(context);
         } else {
            OfflineNotificationManager.enabledState = 0;
            OfflineNotificationManager.saveEnabledState();
            OfflineNotificationManager.stop();
         }
      } else if (action.equals("com.nordanix.android.GAME_QUIT")) {
         if (OfflineNotificationManager.isEnabled()) {
            OfflineNotificationManager.enabledState = 1;
            OfflineNotificationManager.saveEnabledState();
            OfflineNotificationManager.start(context);
         } else {
            OfflineNotificationManager.enabledState = 0;
            OfflineNotificationManager.saveEnabledState();
            OfflineNotificationManager.stop();
         }
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      handleIntent(context, intent);
   }
}
