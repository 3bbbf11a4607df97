/*
 * Worker thread that logs a warning and, when it finishes, sets AdHelper.adThread back to null.
 */
package com.nordanix.android;

final class AdSpecThread extends Thread {

  @Override
  public void run() {
    DebugLog.logWarning("TODO: Ad provider spec from server?");

    if(AdHelper.networkSpecs != null && false) {
      DebugLog.logWarning("Setting up the remote ad provider spec.");
      AdHelper.setupNetworkSpecs(null);
    }

    AdHelper.adThread = null;
  }
}
