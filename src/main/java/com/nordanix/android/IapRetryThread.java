/*
 * Waits one second, asks for the current product's purchase again, then clears the shared purchase
 * thread.
 */
package com.nordanix.android;

class IapRetryThread extends Thread {
    final GluGoogleIAP iap;

    IapRetryThread(GluGoogleIAP iap) {
        this.iap = iap;
    }

    @Override
    public void run() {
        GluUtil.sleepMillis(1000L);
        iap.requestPurchase(GluGoogleIAP.currentProductId);
        GluGoogleIAP.purchaseThread = null;
    }
}
