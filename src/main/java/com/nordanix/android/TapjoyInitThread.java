/*
 * Background thread that runs the Tapjoy library setup against the shared TapjoyManager. It then
 * sets the owner's updateThread to null.
 */
package com.nordanix.android;

class TapjoyInitThread extends Thread {

    final TapjoyManager owner;

    TapjoyInitThread(TapjoyManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        com.tapjoy.ab.a(GameLet.instance).a(TapjoyManager.instance);
        // Clearing this reference is the only sign, visible here, that the setup call has
        // returned.
        owner.updateThread = null;
    }
}
