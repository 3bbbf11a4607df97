/*
 * Reads the download address from the FILE_URL1 entry of the license extras into
 * GpkDownloader.overrideUrl, logging what was found, and then marks the license check as resolved.
 */
package com.nordanix.android;

import java.util.Map;

/**
 * Google LVL resource downloader callback handler
 */
class LicenseTimeoutCallback extends com.android.vending.licensing.u {

    final GpkDownloader manager;
 
    LicenseTimeoutCallback(GpkDownloader manager) {
        this.manager = manager;
    }
    
    /**
     * Receives the license extras. Grabs the override URL and sets the license as resolved.
     */
    @Override
    public void a(Map extras) {
        DebugLog.logPair("GluGame/GoogleLicense", "Got extras...");
        DebugLog.logMapOnly(extras);
        if (extras!=null) {
            // A missing key stores null, which replaces any earlier override URL.
            GpkDownloader.overrideUrl = (String)extras.get("FILE_URL1");
            if (GpkDownloader.overrideUrl != null)
                DebugLog.logPair("GluGame/GoogleLicense", "Google License -- Found URL: " + GpkDownloader.overrideUrl);
            else
                DebugLog.logPair("GluGame/GoogleLicense", "FILE_URL1 in Google License JSON not found or invalid.");
        } else {
            DebugLog.logPair("GluGame/GoogleLicense", "Extras is null...");
        }
        // Set even when extras are null, so resolution does not wait for a URL to be found.
        GpkDownloader.licenseResolved = true;
    }
    
}
