/*
 * Each of the three outcomes, allow, error and don't allow, only logs and sets
 * GpkDownloader.licenseResolved, so the flag says a result arrived but not which one.
 */
package com.nordanix.android;

/**
 * Google LVL resource downloader callback handler
 */
class LicenseCheckCallback implements com.android.vending.licensing.e {
    /**
     * Stored by the constructor; no callback reads it.
     */
    final GpkDownloader manager;

    LicenseCheckCallback(GpkDownloader manager) {
    	this.manager = manager;
    }
    
	@Override
	public void a() {
        DebugLog.logPair("GluGame/GoogleLicense", "license allow");
        GpkDownloader.licenseResolved = true;
	}

	// license errors still mark the license check as resolved
	@Override
	public void a(com.android.vending.licensing.w error) {
        DebugLog.logPair("GluGame/GoogleLicense", "license applicationError(" + error + ")");
        GpkDownloader.licenseResolved = true;
	}

	@Override
	public void b() {
        DebugLog.logPair("GluGame/GoogleLicense", "license dontAllow");
        GpkDownloader.licenseResolved = true;
	}	
	
}
