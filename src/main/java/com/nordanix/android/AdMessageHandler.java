/*
 * Handler callback for interstitial ads: on MSG_DISPLAY_INTERSTIAL_VIEW it shows the manager's
 * pendingView full screen and then clears it, and on MSG_DISPLAY_INTERSTIAL_DIALOG it only logs a
 * warning.
 */
package com.nordanix.android;

import android.os.Handler;
import android.os.Message;

class AdMessageHandler extends Handler {

    final AdMarvelManager adManager;

    AdMessageHandler(AdMarvelManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == AdMarvelManager.MSG_DISPLAY_INTERSTIAL_VIEW) {
            adManager.showFullscreenAd(adManager.pendingView);
            // Clearing after the show means the same view is never displayed twice by a repeated
            // message.
            adManager.pendingView = null;
        } else if (msg.what == AdMarvelManager.MSG_DISPLAY_INTERSTIAL_DIALOG) {
            DebugLog.logWarning("ADMARVEL: Cannot display interstitial ad.");
        }
    }
}
