/*
 * Application subclass whose onCreate runs before any activity: it records itself in the static
 * instance, copies default resources, loads its own properties table and build settings, and
 * initializes LicenseStore. onTerminate clears instance again.
 */
package com.nordanix.android;

import android.app.Application;

public class GluApplication extends Application
{
    public static GluApplication instance = null;
    public CaseInsensitiveTable properties = null;
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        instance = this;
        DebugLog.logInfo("GluApplication.onCreate()");
        GluUtil.copyDefaultResources();
        properties = GluUtil.loadProperties();
        BuildFlags.loadSettings();
        
        LicenseStore.initialize();
    }
    
    @Override
    public void onLowMemory()
    {
        DebugLog.logWarning("GluApplication.onLowMemory() called");
    }
    
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        DebugLog.logWarning("GluApplication.onTerminate() called");
        instance = null;
    }
}
