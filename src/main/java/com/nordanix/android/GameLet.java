/*
 * Android activity that hosts the native game engine. onCreate gathers device and locale details,
 * loads the properties table and creates the component singletons. initNativeGame builds the
 * native library path, links it through GluJNI, passes a fixed list of device flags and shows the
 * download view group. Lifecycle callbacks drive the engine through numbered system events, gated
 * by the flags that isShuttingDown combines, and onDestroy sends its final events only after any
 * event deferred by the renderer's tick has gone out. Other work is queued as numbered messages on
 * handler by the post methods rather than run directly.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Main activity. Holds the app state and links to the native game library.
 */
public class GameLet extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, SensorEventListener
{
    /**
     * Runs once when the class is initialized, so glujni is loaded before any method of this
     * activity, including the initJNILink call in initNativeGame, can reach native code.
     */
    static
    {
        System.loadLibrary("glujni");
    }

    // JNI library name.
    public static String libraryName = "libbugginout.so";
    
    // Name of the primary download file.
    public static String bigFileName = "bugginout.big";

        // Alternate big files, indexed by display bucket.
        public static final String[] bigFileNames = new String[]{
                                 "bugginout.big",
                                 "bugginout_wvga.big",
                                 "bugginout_xga.big",
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null,
                             };

    // Download related keys.
    public static String resFileUrlKey = "Glu-Res-File-URL";
    // Expected checksum and size of the resource file.
    public static long resFileChecksum = 103616019845L;
    /**
     * resFileChecksum and resFileSize are replaced by chooseLibrary when a library variant is
     * taken, and again by selectLibraryVariant when AssetConfig.fileSetChecksums is set.
     */
    public static long resFileSize =      24776494L;

    // The current app instance -- used by the callback system.
    public static GameLet instance = null;

    /**
     * Filled by selectLibraryVariant from the AssetConfig.specialFileNames row for the chosen file
     * index; stays null when AssetConfig has no special files.
     */
    public static String[] specialFileNames = null;
    
    /**
     * Sizes matching specialFileNames, taken from the same AssetConfig row.
     */
    public static int[] specialFileSizes = null;
    // Where to download the special files from.
    public static String specialFileUrl = null;
    public static long[] specialFileChecksums = null;

    // Engine stuff
    public ResDownloadViewGroup gameView = null;
    /**
     * Tested by isShuttingDown: until it is true, pause, resume, sensor input and onDestroy's
     * native shutdown all skip the engine.
     */
    public boolean nativeReady = false;
    /**
     * Set by queueDestroy; from then on isShuttingDown reports true.
     */
    public boolean destroyQueued = false;
    /**
     * Set by onDestroy just before it sends the final native events, so a second pass and
     * postShowDialog skip them.
     */
    public boolean destroying = false;
    /**
     * Set by onNativeDestroyed; it also blocks postShowDialog and onDestroy's native shutdown.
     */
    public boolean nativeDestroyed = false;
    /** If this is true, the engine is paused. */
    public boolean nativePaused = false;
    /** If this is true, *Java* is paused. */
    public boolean activityPaused = false;

    /**
     * Starts at -1 so that the first updateKeyboardState call sees a change and reports the state;
     * Configuration.hardKeyboardHidden is never negative.
     */
    public int hardKeyboardState = -1;
    /**
     * Debug surface set by initOverlay in non-release builds; initNativeGame drops it once the
     * download view group replaces it.
     */
    public GameSurfaceView fallbackView = null;

    // Texture compression support and screen size class.
    public boolean atiTcSupported = false;
    public boolean etcSupported = false;
    public boolean dxtSupported = false;
    public boolean smallScreen = false;

    // Miscellaneous.
    public CaseInsensitiveTable gameProperties = null;
    public PowerManager.WakeLock wakeLock = null;
    /** If false, the WakeLock will not be applied. */
    public boolean wakeLockAllowed = true;

    // Current screen statistics.
    public int screenWidth = 1;
    public int screenHeight = 1;

    // Drawables loaded by GluUtil.getCachedDrawable, by resource id.
    public Hashtable drawableCache = new Hashtable();

    // Dialogs.
    public AlertDialog dialog = null;

    // Contents of the modal dialog that message 14 builds (set by GluUtil.setDialog).
    public String dialogTitle = null;
    public String dialogMessage = null;
    public String dialogPositiveText = null;
    public String dialogNegativeText = null;

    // The dialog callback method.
    public Method dialogCallback = null;
    
    /**
     * Starts far in the past; onCreate, dialog cancel, the default dialog click path and
     * markResumeTime set it to System.currentTimeMillis().
     */
    public long lastResumeTime = -9223372036854775807L;


    public boolean dpadEnabled = true;
    public boolean trackballEnabled = true;
    public boolean multiTouch = false;
    public boolean keyboardPresent = false;

    /**
     * Wake lock state (externally controlled).
     * While true, no wake lock is held regardless of "wakeLockAllowed".
     */
    public boolean wakeLockOff = true;
    
    public boolean overlayVisible = false;

    /** Set by native (system event 14) when the game offers an upsell. */
    public boolean hasUpsell = false;

    /** True while DeviceMovieActivity plays a movie (legacy video path). */
    public boolean moviePlaying = false;

    public boolean shutdownRequested = false;

    public boolean pauseRequested = false;
    /** While true, resumeNative() does nothing. */
    public boolean ignoreNativePause = false;
    /**
     * Set by clearCache when it stops the surface view; onDestroy then ends the process with
     * System.exit(0) after super.onDestroy().
     */
    public boolean exitRequested = false;
    
    /**
     * selectLibraryVariant first stores a screen bucket 0–3 here, then a slot with 4, 8 or 12
     * added for texture compression, and finally the file index read from
     * AssetConfig.resolutionIndex.
     */
    public int displayBucket = -1;

    /** The language text found for the device. */
    public String languageCode = null;
    public String languageName = null;
    public String countryCode = null;

    /** Device and version information. */
    public String deviceId = null;
    public String serialNumber = null;
    public String versionString = null;
    public String versionMajor = null;
    public String versionMinor = null;
    public String versionPatch = null;
    public String sdkVersionString = null;
    public String releaseString = null;
    public String timeZoneId = null;
    public String deviceModel = null;
    public String packageName = null;
    public int sdkVersion = 0;
    
    /** The game's main view. */
    public GameFrame glView = null;
    
    public String lastError = null;
    
    /**
     * Receives the bare message codes sent by the post methods; it is created along with this
     * activity.
     */
    public Handler handler = new GameMessageHandler(this);

    /** Picks the native library variant and builds its path in the app's lib directory. */
    public static final void chooseLibrary()
    {
        // Variant 0 is taken when ATITC is supported and 1 when the screen is small; otherwise -1
        // leaves the defaults alone. Reads instance's atiTcSupported and smallScreen, so instance
        // and those flags must be set first. A taken variant replaces libraryName and takes its
        // checksum and size, and appends -variant to resFileUrlKey, so variant 0 gives
        // Glu-Res-File-URL-0.
        int variant = 1;
        if(AssetConfig.libraryNames != null)
        {
            if(instance.atiTcSupported && AssetConfig.libraryNames.length >= 0)
            {
                DebugLog.logWarning("Loading library: ATITC supported.");
                variant = 0;
            }
            else if(instance.smallScreen && AssetConfig.libraryNames.length >= 2)
                DebugLog.logWarning("Loading library: HVGA");
            else
            {
                DebugLog.logWarning("Loading default library.");
                variant = -1;
            }
            if(variant != -1)
            {
                libraryName = new String(AssetConfig.libraryNames[variant]);
                resFileUrlKey = resFileUrlKey + "-" + variant;
                resFileChecksum = AssetConfig.variantChecksums[variant];
                resFileSize = AssetConfig.variantSizes[variant];
            }
        }
        // Whatever name was chosen, only its file name is kept and placed in the lib directory
        // beside the cache directory: the cache path gets a trailing slash and its /cache part
        // becomes /lib.
        libraryName = GluUtil.replaceAll(GluUtil.withTrailingSlash(instance.getCacheDir().getAbsolutePath()), "/cache", "/lib") + GluUtil.getFileName(libraryName);
    }
    
    /**
     * Device class passed to native through setJavaGeneratedConstants: 2 when
     * DeviceQuirks.isPrimaryDeviceType() holds, else 1 when DeviceQuirks.needsCompat() holds, else
     * 0.
     */
    public int getDeviceType()
    {
        return DeviceQuirks.isPrimaryDeviceType() ? 2 : DeviceQuirks.needsCompat() ? 1 : 0;
    }
    
    /**
     * Called each frame through runFrame; sends system event 10 only when the state read differs
     * from hardKeyboardState, with 1 when the new state is 1 and 0 otherwise.
     */
    public void updateKeyboardState()
    {
        int state = 0;
        // When DeviceQuirks.isSonyR800() holds and sdkVersion is 5 or more, the state comes from
        // the configuration's navigation-hidden value instead; sdkVersion is 0 until logDeviceInfo
        // sets it, so this branch is not taken before then.
        if(DeviceQuirks.isSonyR800() && sdkVersion >= 5)
        {
            state = GluUtil.getNavigationHidden(getResources().getConfiguration());
            boolean dirty = hardKeyboardState != state;
            hardKeyboardState = state;
            if(dirty)
                GluJNI.systemEvent(10, hardKeyboardState == 1 ? 1 : 0, null);
        }
        else    // Default case.
        {
            // For hardKeyboardHidden, 1 is Configuration.HARDKEYBOARDHIDDEN_NO, so the event
            // carries 1 when a hardware keyboard is exposed.
            state = getResources().getConfiguration().hardKeyboardHidden;
            boolean dirty = hardKeyboardState != state;
            hardKeyboardState = state;
            if(dirty)
                GluJNI.systemEvent(10, hardKeyboardState == 1 ? 1 : 0, null);
        }
    }
    
    /** Per-tick hook, run on the GL thread before each native tick: reports keyboard open/close changes. */
    public void runFrame()
    {
        updateKeyboardState();
    }
    
    /**
     * Both branches apply the same test, and the answer is only as fresh as the last
     * updateKeyboardState call.
     */
    public boolean isKeyboardOpen()
    {
        boolean open = false;
        if(DeviceQuirks.isSonyR800() && sdkVersion >= 5)
            open = hardKeyboardState == 1;
        else
            open = hardKeyboardState == 1;
        return open;
    }
    
    
    /**
    * Opens the upgrade URL. A type 0 update also quits the app after opening the URL.
    */
    public void openForcedUpgrade(int type)
    {
        // Both kinds use an external viewer because forceExternal is true; a missing
        // Glu-Forced-Upgrade-URL property makes handleUrl do nothing.
        handleUrl((String) instance.gameProperties.get("Glu-Forced-Upgrade-URL"), type == 0, true);
    }
    
    
    public void openUpsell()
    {
        handleUrl((String) instance.gameProperties.get("Glu-Upsell-URL"), false, true);
    }
    
    /**
     * True when the properties table has a Glu-Upsell-URL entry.
     */
    public boolean hasUpsellUrl()
    {
        return instance.gameProperties.get("Glu-Upsell-URL") != null;
    }

    public void openDemoUrl()
    {
        // quit is true, so a non-payment demo URL always goes to an external viewer and the
        // activity then finishes.
        openUrl((String) instance.gameProperties.get("Glu-Demo-URL"), true);
    }
    
    
    public void openUrl(String url, boolean quit)
    {
        // With forceExternal false, handleUrl may use the embedded web view when quit is also
        // false.
        handleUrl(url, quit, false);
    }
    
    /**
     * Null URLs are ignored. URLs containing the payment marker string become the payment
     * selection dialog's serviceUrl. Others open with ACTION_VIEW in a new task when quitting,
     * when forced or when no GameSurfaceView2 exists; otherwise they load in GluWebView.current
     * with overlay view 5 shown.
     */
    public void handleUrl(String url, boolean quit, boolean forceExternal)
    {
        if(url != null)
        {
            if(url.contains("iap.example"))
            {
                DebugLog.logWarning("IAP url found: " + url);
                PaymentSelectionDialog.instance.serviceUrl = url;
                instance.postShowPaymentSelection();
            }
            else
            {
                DebugLog.logWarning("calling platorm request");
                boolean useExternal = quit || (GameSurfaceView2.instance == null || forceExternal);
                if(useExternal)
                {
                    // If startActivity throws, the exception is only logged and finishApp is never
                    // reached, so a failed launch does not quit.
                    try
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        if(quit)
                            finishApp();
                    }
                    catch(Exception ex)
                    {
                        DebugLog.logWarning("" + ex);
                    }
                }
                else
                {
                    // Load the URL in the embedded browser.
                    if(GluWebView.current == null)
                        DebugLog.logWarning("Internal web view is null...");
                    else
                    {
                        GluWebView.current.loadUrl(url);
                        showOverlay();
                    }
                }
            }
        }
    }
    
    
    /**
    * Deletes the cache files and clears the static references of the app's components.
    */
    public void clearCache(boolean clearNotifications)
    {
        // Runs only when the activity has been stopped and a surface view remains: rendering stops
        // and exitRequested makes onDestroy exit the process.
        if(pendingStop && GameSurfaceView2.instance != null)
        {
            GameSurfaceView2.instance.stopRendering();
            GameSurfaceView2.instance = null;
            pendingStop = false;
            exitRequested = true;
        }
        
        DebugLog.logWarning("Deleting cache files. (i.e. web history)");
        
        // Removes the whole cache directory tree; a true argument also tells
        // OfflineNotificationManager that the game quit.
        GluUtil.deleteRecursively(getCacheDir());
        if(clearNotifications)
            OfflineNotificationManager.notifyGameQuit();
        TapjoyManager.destroy();
        OpenFeintBridge.instance = null;
        ResFileDownloadView.activeInstance = null;
        ResDownloadViewGroup.instance = null;
        GameRenderer2.instance = null;
        VideoPlayerView.current = null;
        CursorView.instance = null;
        GameSurfaceView2.instance = null;
        GluWebView.current = null;
        GluCanvasOverlayGroup.instance = null;
		AdHelper.cleanup();
		DMAVideoView.instance = null;
		DeviceMovieActivity.instance = null;
		SoundManager.instance = null;
		PayPalPayments.instance = null;
		PaymentSelectionDialog.instance = null;
		FacebookBridge.instance = null;
		GameConfig.instance = null;
		GameView.instance = null;
		GpkDownloader.instance = null;
		PaymentManager.shutdown();
		SoundManager2.instance = null;
		// Must stay last and must run before onCreate assigns instance, or the new activity's
		// reference would be cleared.
		instance = null;
    }

    /**
     * True before the engine is linked (nativeReady false) and after any destroy flag is set;
     * pause, resume, sensor input and onAccuracyChanged all return early on it.
     */
    public boolean isShuttingDown()
    {
        return destroyQueued || nativeDestroyed || destroying || !nativeReady;
    }

    /**
     * The screen counts as small when its shorter side is at most 320, provided AssetConfig lists
     * at least one library. For example, 320x480 gives true and 480x800 false. The
     * DeviceQuirks.isAdr6300 flag forces it on regardless.
     */
    public void updateSmallScreenFlag()
    {
        if(AssetConfig.libraryNames == null)
            smallScreen = false;
        else if(AssetConfig.libraryNames.length >= 1)
        {
            int screenWidth = GluUtil.getScreenWidth();
            int screenHeight = GluUtil.getScreenHeight();
            int screenMin = Math.min(screenWidth, screenHeight);
            smallScreen = screenMin <= 320;
        }
        else
            smallScreen = false;
        
        if(DeviceQuirks.isAdr6300)
            smallScreen = true;
    }

    /**
     * Folds the stored file index into 0–3, e.g. 6 gives 2 and 13 gives 1.
     */
    public int getDisplayBucket()
    {
        return displayBucket % 4;
    }
    
    /**
     * Chooses the resource file set: a screen bucket from the shorter side, shifted up for texture
     * compression when AssetConfig has such a slot. The result is then mapped through
     * AssetConfig.resolutionIndex to the index used for file names, checksums, sizes and URLs.
     */
    public void selectLibraryVariant() {

        int variantA = 1; // Stays 1 until a texture compression variant is taken.
        
        // Buckets by shorter side: at least 1280 gives 3, over 540 gives 2, over 320 gives 1, else
        // 0; e.g. 720 gives 2 and 320 gives 0.
        int minScreenSide = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
        
        // First get the display bucket.
        if(minScreenSide >= 1280)
            displayBucket = 3;
        else if(minScreenSide > 540)
            displayBucket = 2;
        else if(minScreenSide > 320)
            displayBucket = 1;
        else
            displayBucket = 0;
        
        // When resolutionIndex holds 0 for bucket 3 it drops to 2, and because the next check runs
        // afterwards it can fall on to 1.
        if(AssetConfig.resolutionIndex[displayBucket] == 0 && displayBucket == 3)
            displayBucket = 2;
        if(AssetConfig.resolutionIndex[displayBucket] == 0 && displayBucket == 2)
            displayBucket = 1;
        
        // Problem devices.
        if(DeviceQuirks.hasLegacyDeviceQuirk())
            displayBucket = 0;
        else if(DeviceQuirks.forcesMiddleBucket())
            displayBucket = 1;
        
        // Texture compression variants take priority over plain texture resolution.
        if(atiTcSupported)
        {
            // ATITC slots sit at 4–7 and are kept only when their resolutionIndex is at least 4;
            // e.g. bucket 1 tries slot 5 and reverts to 1 when resolutionIndex[5] is below 4.
            displayBucket += 4;
            
            if(AssetConfig.resolutionIndex[displayBucket] < 4)
                displayBucket -= 4;
            else
                variantA = 4;
        }
        // ETC1 slots at 8–11 are tried only when no ATITC slot was kept, and need a
        // resolutionIndex of at least 8.
        if(variantA == 1 && etcSupported)    // ETC1
        {
            displayBucket += 8;
            
            if(AssetConfig.resolutionIndex[displayBucket] < 8)
                displayBucket -= 8;
            else
                variantA = 4;
        }
        // DXT slots at 12–15 are tried last and need a resolutionIndex of at least 12.
        if(variantA == 1 && dxtSupported)    // DXT
        {
            displayBucket += 12;
            
            if(AssetConfig.resolutionIndex[displayBucket] < 12)
                displayBucket -= 12;
        }

        // Map the chosen slot to its file index.
        displayBucket = AssetConfig.resolutionIndex[displayBucket];

        // From here displayBucket is a file index, which also selects the bigFileNames entry;
        // getDisplayBucket later folds it back into 0–3.
        if(AssetConfig.fileSetChecksums != null)
        {
            // Name, expected sizes and URL key of the primary file.
            bigFileName = bigFileNames[displayBucket];
            resFileChecksum = AssetConfig.fileSetChecksums[displayBucket];
            resFileSize = AssetConfig.fileSetSizes[displayBucket];
            resFileUrlKey = AssetConfig.primaryFileUrls[displayBucket];
        }

        // Special file data is replaced only when AssetConfig defines special files; otherwise the
        // static fields keep their earlier values.
        if(AssetConfig.specialFileNames != null)
        {
            specialFileUrl = AssetConfig.specialFileUrls[displayBucket];
            DebugLog.logWarning("Special file URL for this device: " + specialFileUrl);

            specialFileNames = AssetConfig.specialFileNames[displayBucket];

            specialFileSizes = AssetConfig.specialFileSizes[displayBucket];
        }
    }
    
    /**
     * Nothing moves unless the new save directory already exists, since this method does not
     * create it. A missing or unreadable old directory gives null from listFiles and counts as
     * empty.
     */
    public void moveSaveFiles()
    {
        File dirOld = new File(GluUtil.getCacheDirPath());
        File dirNew = new File(GluUtil.getSaveDirPath());
        
        DebugLog.logWarning("Save dir: " + GluUtil.getSaveDirPath());
        boolean ready = dirNew.exists() == true;
        
        if(!ready)
            DebugLog.logWarning("Serious error: Cannot create a local save directory!");
        else
        {
            // Inspect the contents of the old save data dir.
            File[] directoryContents = dirOld.listFiles();
            if(directoryContents == null)
                directoryContents = new File[0];
            boolean hadStuff = directoryContents.length > 0;
            if(hadStuff)
                DebugLog.logWarning("Old location for save files found. Moving...");
            
            // Big files are deleted, the other files are moved over.
            for(int i = 0; i < directoryContents.length; i++)
            {
                // Subdirectories stay in place and .big files are deleted outright. Every other
                // file is copied to the save directory, and its original is deleted only when the
                // copy succeeds.
                File cur = directoryContents[i];
                if(cur.isDirectory() == false)
                {
                    if(cur.getAbsolutePath().endsWith(".big"))
                        cur.delete();
                    else
                    {
                        String fileName = GluUtil.getFileName(cur.getAbsolutePath());
                        File destFile = new File(GluUtil.withTrailingSlash(GluUtil.getSaveDirPath()) + fileName);
                        if(GluUtil.copyFile(cur, destFile))
                            cur.delete();
                        else
                            DebugLog.logWarning(fileName + " copy failed somehow...");
                    }
                }
            }
        }
    }
    
    /**
     * Besides logging, sets the language, device, version and SDK fields and calls
     * DeviceQuirks.detectDevice and GluUtil.initDeviceFlags, so onCreate runs it before anything
     * that reads sdkVersion or DeviceQuirks.
     */
    public void logDeviceInfo()
    {
        // For language pt with country BR the code becomes ptbr, while pt with any other country
        // stays pt.
        String localeStr = Locale.getDefault().getLanguage().toLowerCase();
        
        // Brazilian Portuguese gets its own code.
        if(localeStr.equals("pt") && Locale.getDefault().getCountry().toLowerCase().equals("br"))
            localeStr = "ptbr";
        
        DebugLog.logWarning("Locale found: " + localeStr + "   country=" + Locale.getDefault().getCountry());
        languageCode = localeStr;
        languageName = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
               countryCode = Locale.getDefault().getCountry();
        
        // Allocate the UDID string.
        deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, in which case the literal unknown is used.
        if(deviceId == null)
            deviceId = "unknown";
        DebugLog.logWarning("UDID: " + deviceId);
        
        // Build.SERIAL is read by reflection, as it may not exist.
        try
        {
            // Any Throwable from the reflective lookup leaves serialNumber null.
            serialNumber = (String) GluUtil.findField("android.os.Build", "SERIAL").get(null);
            DebugLog.logWarning("Serial found: " + serialNumber);
        }
        catch(Throwable ex) {    serialNumber = null; DebugLog.logException("Could not get serial.", ex); }
        
        // Defaults in case the version string can't be parsed.
        versionMajor = "1";
        versionMinor = "0";
        versionPatch = "0";
        
        try
        {
            versionString = GluUtil.getBaseVersion();
            DebugLog.logWarning("Filtered version string: " + versionString);
            
            // Parts are assigned one by one, so a short version such as 2.5 sets major 2 and minor
            // 5. It then throws on the third part, leaving patch at its default 0.
            Vector versionParts = GluUtil.splitString(versionString, ".");
            versionMajor = (String) versionParts.elementAt(0);
            versionMinor = (String) versionParts.elementAt(1);
            versionPatch = (String) versionParts.elementAt(2);
            
            DebugLog.logWarning("Version is: " + versionMajor + "." + versionMinor + "." + versionPatch);
        }
        catch(Exception ex)
        {
            DebugLog.logWarning("Warning: Version string unexpected format. Version is: " + versionMajor + "." + versionMinor + "." + versionPatch);
        }
        
        long now = System.currentTimeMillis();
        DebugLog.logWarning("NOW is: " + now);
        
        DebugLog.logWarning("Platform version codename: " + Build.VERSION.CODENAME);
        DebugLog.logWarning("Platform version incremental: " + Build.VERSION.INCREMENTAL);
        DebugLog.logWarning("Platform version release: " + Build.VERSION.RELEASE);
        DebugLog.logWarning("Platform version SDK: " + Build.VERSION.SDK);
        DebugLog.logWarning("Platform version SDK (int): " + Build.VERSION.SDK_INT);
        
        DebugLog.logWarning("Device model: " + Build.MODEL);
        DebugLog.logWarning("Device manufacturer: " + Build.MANUFACTURER);
        DebugLog.logWarning("Device \"name of industrial design\": " + Build.DEVICE);
        DebugLog.logWarning("Device product name: " + Build.PRODUCT);
        DebugLog.logWarning("Device fingerprint: " + Build.FINGERPRINT);
        DebugLog.logWarning("Device CPU: " + Build.CPU_ABI);
        DebugLog.logWarning("Device Brand/Carrier: " + Build.BRAND);
        DebugLog.logWarning("Device Board: " + Build.BOARD);
        
        DebugLog.logWarning("Build Host: " + Build.HOST);
        DebugLog.logWarning("Build Identifier: " + Build.ID);
        DebugLog.logWarning("Build Tags: " + Build.TAGS);
        DebugLog.logWarning("Build Time: " + Build.TIME);
        DebugLog.logWarning("Build Type: " + Build.TYPE);
        DebugLog.logWarning("Build User: " + Build.USER);
        
        // Save a few.
        sdkVersionString = "" + Build.VERSION.SDK_INT;
        // Read by updateKeyboardState and isKeyboardOpen for the R800 check.
        sdkVersion = Build.VERSION.SDK_INT;
        // Each saved value passes through GluUtil.truncateString with a limit of 19, 99 or 49.
        releaseString = GluUtil.truncateString(Build.VERSION.RELEASE, 19);
        timeZoneId = GluUtil.truncateString(TimeZone.getDefault().getID(), 99);
        DebugLog.logWarning("Time zone is: " + timeZoneId);
        deviceModel = GluUtil.truncateString(android.os.Build.MODEL, 49);
        DebugLog.logWarning("Passing as device model: " + deviceModel);
        
        // Must run after deviceModel is set; later steps in onCreate, such as
        // updateSmallScreenFlag, query DeviceQuirks.
        DeviceQuirks.detectDevice(deviceModel, Build.MANUFACTURER, Build.DEVICE);
        packageName = getPackageName();
        
        GluUtil.initDeviceFlags(sdkVersion, deviceModel);
        
        DebugLog.logWarning("Printing out system properties, k=v pairs...");
        // Property names are gathered into a Vector before printing, and a missing value prints as
        // null.
        Properties store = System.getProperties();
        Enumeration iter = store.propertyNames();
        Vector tmp = new Vector();
        while(iter.hasMoreElements())
            tmp.addElement((String) iter.nextElement());
        for(int i = 0; i < tmp.size(); i++)
            DebugLog.logWarning((String) tmp.elementAt(i) + "=" + store.getProperty((String) tmp.elementAt(i), "null"));
    }
    
    /**
     * Constructs a SoundManager, then makes a GameFrame the content view and gives it focus.
     */
    public void initCanvas()
    {
        FlurryAnalytics.logEvent("EVENT_NATIVE_START");
        new SoundManager();
        DebugLog.noopVoid();
        
        glView = new GameFrame(this);
        glView.initViews();
        setContentView(glView);
        glView.requestFocus();
    }
    
    /**
     * Always calls DebugLog.showDebugDialog; only non-release builds show a GameSurfaceView as
     * content.
     */
    public void initOverlay()
    {
        DebugLog.showDebugDialog();
        if(!DebugLog.releaseBuild)
        {
            fallbackView = new GameSurfaceView(this);
            setContentView(fallbackView);
        }
    }
    
    /**
     * Movies are allowed when the shorter screen side is at least 480. secondRoundCreate must come
     * before initJNILink because chooseLibrary sets the libraryName path passed to it. A nonzero
     * link status aborts with a RuntimeException.
     */
    public void initNativeGame()
    {
        FlurryAnalytics.logEvent("EVENT_JAVA_START");
        GluUtil.moviesAllowed = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) >= 480;
        DebugLog.logWarning("~~ loadResourceMenu()");
        
        secondRoundCreate();
        
        getWindow().getWindowManager().getDefaultDisplay();
        
        // Load the native game engine.
        int statusCode = 0;
        byte[] lnameutf8 = GluUtil.stringToBytes(libraryName);
        
        if((statusCode = GluJNI.initJNILink(lnameutf8, 0)) != 0)
            throw new RuntimeException("JNI link failed: " + statusCode);

        keyboardPresent = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
        DebugLog.logWarning("Keyboard: " + keyboardPresent);
        
        // The arguments are positional, mostly 0 or 1 flags, so their order must match the native
        // side; the second and fourteenth are fixed at 0 and 1.
        GluJNI.setJavaGeneratedConstants(BuildFlags.debugBuild ? 1 : 0,
                                       0,
                                       smallScreen ? 1 : 0,
                                       displayBucket,
                                       keyboardPresent ? 1 : 0,
                                       dpadEnabled ? 1 : 0,
                                       trackballEnabled ? 1 : 0,
                                       multiTouch ? 1 : 0,
                                       DeviceQuirks.hasLte ? 1 : 0,
                                       PaymentManager.provider == null ? 1 : 0,
                                       DeviceQuirks.hasDroidQuirk() ? 1 : 0,
                                       BuildFlags.logoEnabled ? 1 : 0,
                                       getDeviceType(),
                                       1,
                                       DeviceQuirks.isSonyR800() ? 1 : 0,
                                       DeviceQuirks.isPantech() ? 1 : 0);
        
        // The download view group replaces the earlier content view and takes focus, after which
        // fallbackView is dropped.
        gameView = new ResDownloadViewGroup(instance);
        gameView.initViews();
        setContentView(gameView);
        gameView.requestFocus();
        
        fallbackView = null;
    }

    /**
     * Sets the library path, creates the GpkDownloader, then shows a restore notice if files came
     * back from the SD card, or the backup disclosure otherwise.
     */
    public void secondRoundCreate()
    {
        DebugLog.logWarning("~~ secondRoundCreate()");
        
        chooseLibrary();
        new GpkDownloader();
        
        if(GluUtil.restoreFilesFromSdCard())
            GluUtil.showRestoreNotice();
        else
            GluUtil.showBackupDisclosure();
    }
    
    /**
     * View 5 of GluCanvasOverlayGroup is the one handleUrl shows after loading a page in the
     * embedded web view, so the group instance must exist.
     */
    public void showOverlay()
    {
        GluCanvasOverlayGroup.instance.setViewVisible(5, true);
    }
    
    public void hideOverlay()
    {
        GluCanvasOverlayGroup.instance.setViewVisible(5, false);
    }
    
    /**
     * Each post method queues a bare message code on handler instead of doing the work itself: 1
     * here, 2 and 3 for the movie messages.
     */
    public void postInitCanvas()
    {
        handler.sendEmptyMessage(1);
    }
    public void postStartMovie()
    {
        handler.sendEmptyMessage(2);
    }
    public void postReleaseMovie()
    {
        handler.sendEmptyMessage(3);
    }



    /**
     * Only the shutdown check runs; accuracy changes are otherwise ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if(GameLet.instance.isShuttingDown())
            return;
    }

    /**
     * Each recognized request code goes to its own component's onActivityResult. Two codes are
     * accepted with no action, and code 0 is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.logWarning("onActivityResult(" + requestCode + ", " + resultCode + ", data)");

        if(requestCode == 0)
            DebugLog.logWarning("Request code 0 -- assuming onActivityResult not configured.");
        else if(requestCode == -87368190)
        {
            // The provider is called only when it is an ActivityPaymentProvider.
            if(PaymentManager.provider != null && PaymentManager.provider instanceof ActivityPaymentProvider)
                ((ActivityPaymentProvider) PaymentManager.provider).onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == -87368191)
            PayPalPayments.onActivityResult(requestCode, resultCode, data);
        else if(requestCode == -87368189 || requestCode == -87368188)
        {
            // Nothing to do for these request codes.
        }
        else if(requestCode == -87368187)
            FacebookBridge.instance.client.onActivityResult(requestCode, resultCode, data);
        else
            DebugLog.logWarning("Unhandled onActivityResult()");
    }
    


    /**
     * Cancelling a dialog resets lastResumeTime, as the default click path does.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        markResumeTime();
    }


    /**
     * dialogCallback is invoked as a static method with the button index. If it is unset or
     * throws, the dialog is dismissed and lastResumeTime reset here; on success this method does
     * neither.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int button)
    {
        boolean useDefaultHandler = false;
        
        // Invoke the callback if we can.
        if(dialogCallback != null)
        {
            try { dialogCallback.invoke(null, button); }
            catch (Exception e) { DebugLog.logException("Error: Exception with the modal dialog callback.", e); useDefaultHandler = true; }
        }
        else
            useDefaultHandler = true;
        
        // Without a usable callback, just close the dialog.
        if(useDefaultHandler)
        {
            DebugLog.logWarning("No callback provided (or usable) for this dialog. This onClick action will close the dialog.");
            markResumeTime();
            dialog.dismiss();
        }
    }



    /**
     * Order matters: clearCache runs before instance is assigned, and save files move before
     * device info is logged. logDeviceInfo precedes updateSmallScreenFlag and the quirk checks,
     * and a missing properties table aborts with a RuntimeException.
     */
    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        
        // Clear all the states left from a previous run.
        clearCache(false);
        GameLet.instance = this;
        
        DebugLog.logWarning("~~ onCreate");
        if(OfflineNotificationManager.hasPendingNotification())
            OfflineNotificationManager.handlePendingNotification(this);
        if(OfflineNotificationManager.isEnabled())    // the engine's notification commands need the service
            OfflineNotificationManager.start(this);
        lastResumeTime = System.currentTimeMillis();

        // The size is read once here; these fields are not refreshed elsewhere in this class.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        
        moveSaveFiles();
        logDeviceInfo();
        
        DebugLog.checkDebugMode();
        
        GluUtil.initRandom();
        
        GluUtil.setFullscreen(this);
        GluUtil.copyDefaultResources();
        
        gameProperties = GluUtil.loadProperties();
        if(gameProperties == null)
            throw new RuntimeException("No properties file!");
        
        BuildFlags.loadSettings();
        
        PaymentManager.init();

        new FacebookBridge();
        new PaymentSelectionDialog();
        new TapjoyManager();
        
        updateSmallScreenFlag();
        
        AdHelper.init();
        
        // GameView is created and initialized but starts invisible.
        new GameView();
        GameView.instance.init();
        GameView.instance.setVisibility(View.INVISIBLE);
        
         DebugLog.logWarning("calling flurry init");
         FlurryAnalytics.initFlurry(this);
        
        new OpenFeintBridge();
        
        new SoundManager2();

        this.multiTouch = GluUtil.hasMultiTouch();


        // In non-release builds this leaves GameSurfaceView as the content view.
        initOverlay();
    }

    /**
     * pendingStop is cleared first so the clearCache(true) call below skips its surface-stop
     * branch.
     */
    @Override
    public void onDestroy()
    {
        DebugLog.logWarning("~~ onDestroy");
        pendingStop = false;
        
        FlurryAnalytics.destroyFlurry();
        
        pauseWakeLock();
        
        if(GpkDownloader.instance != null)
            GpkDownloader.instance.writeStatus();
        
        // Tell the native side to shut down.
        if(GameLet.instance.nativeReady && !nativeDestroyed && !destroying)
        {
            // Setting destroying first makes isShuttingDown true, so pauseNative can no longer
            // defer a new event. The loop then polls every 10 ms until the renderer has sent the
            // one it holds.
            destroying = true;
            
            // Wait until no native event is pending.
            while(GameRenderer2.instance.pendingNativeEvent)
                GluUtil.sleepMillis(10L);

            // Sent in this order after the wait, so no deferred event from pauseNative can arrive
            // after them.
            GluJNI.sendSystemEvent(9);

            GluJNI.sendSystemEvent(3);
        }

        // Files are backed up to the SD card before the cache is deleted and the statics are
        // nulled.
        GluUtil.backupFilesToSdCard();

        GluUtil.hideKeyboard();
        
        clearCache(true);
        
        super.onDestroy();
        // exitRequested comes from clearCache when it ran with pendingStop set; the process then
        // exits after the framework's destroy.
        if(exitRequested)
            System.exit(0);
    }


    /**
     * Keys go to GameSurfaceView2 when it exists; returning false otherwise leaves them to the
     * system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (GameSurfaceView2.instance != null) { return GameSurfaceView2.instance.onKeyDown(keyCode, event); }
        return false;
    }

    /**
     * Same forwarding for key releases.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (GameSurfaceView2.instance != null) { return GameSurfaceView2.instance.onKeyUp(keyCode, event); }
        return false;
    }


    /**
     * The wake lock is released even while shutting down; only the engine pause depends on
     * isShuttingDown.
     */
    @Override
    public void onPause()
    {
        DebugLog.logWarning("~~ onPause");
        super.onPause();

        pauseWakeLock();
        
        activityPaused = true;
        if(!isShuttingDown())
            pauseNative();
    }



    @Override
    public void onRestart()
    {
        DebugLog.logWarning("~~ onRestart");
        super.onRestart();
    }



    /**
     * The engine is not resumed here, since resumeNative is a separate call; this only restores
     * the wake lock and clears activityPaused.
     */
    @Override
    public void onResume()
    {
        DebugLog.logWarning("~~ onResume");
        super.onResume();
        
        resumeWakeLock();
        
        activityPaused = false;
        if(isShuttingDown())
        {
        }
    }

    /**
     * Resumes payments, starts ads and opens an analytics session; onStop undoes each of these.
     */
    @Override
    public void onStart()
    {
        DebugLog.logWarning("~~ onStart");
        super.onStart();
        PaymentManager.resumePayments();
        AdHelper.startAds();
        FlurryAnalytics.startSession();
    }

    @Override
    public void onStop()
    {
        DebugLog.logWarning("~~ onStop");
        // Set before the stop is passed on; it is static, so it outlives this instance and is read
        // by clearCache.
        pendingStop = true;
        super.onStop();
        FlurryAnalytics.endSession();
        PaymentManager.pausePayments();
        AdHelper.pauseAds();
    }
    
    
    
    /**
     * Only accelerometer events are used, and each one pushes three values in X, Y, Z order.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(instance.isShuttingDown())
            return;

        int sensorIndex = event.sensor.getType();
        final float vals[] = event.values;

        if(sensorIndex == Sensor.TYPE_ACCELEROMETER)
        {
            // A reported range of zero or less falls back to standard gravity, 9.80665.
            float range = event.sensor.getMaximumRange();
            if(range <= 0.0)
                range = SensorManager.GRAVITY_EARTH;

            // The Y axis is scaled by standard gravity, X and Z by the sensor range.
            GluUtil.pushAccelerometerValue(-vals[0] / range);
            // E.g. with a range of 19.6, an X reading of 9.8 pushes -0.5, while a Y reading of 9.8
            // pushes about 0.999 whatever the range.
            GluUtil.pushAccelerometerValue(vals[1] / SensorManager.GRAVITY_EARTH);
            GluUtil.pushAccelerometerValue(-vals[2] / range);
        }
    }
    
    /** Set while the activity is stopped; clearCache() then releases the surface view and requests an exit. */
    public static boolean pendingStop = false;
    
    /**
     * Queues message 9; handleUrl calls this after storing the payment URL.
     */
    public void postShowPaymentSelection()
    {
        handler.sendEmptyMessage(9);
    }
    
    /**
     * Messages 11 and 12 are the show and hide requests for the game view.
     */
    public void postShowGameView()
    {
        handler.sendEmptyMessage(11);
    }
    public void postHideGameView()
    {
        handler.sendEmptyMessage(12);
    }
    /**
     * Below SDK 8 the fallback surface is paused before message 13 is queued, so fallbackView must
     * be set at that point.
     */
    public void postInitNativeGame()
    {
        if(Build.VERSION.SDK_INT < 8)
            fallbackView.onPause();
        handler.sendEmptyMessage(13);
    }
    
    /**
     * Dropped once native destruction has begun or finished, so no dialog is requested during
     * teardown.
     */
    public void postShowDialog()
    {
        if(!nativeDestroyed && !destroying)
            handler.sendEmptyMessage(14);
    }
    
    public void postDismissDialog()
    {
        handler.sendEmptyMessage(15);
    }
    
    public void postTapjoyInit()
    {
        handler.sendEmptyMessage(16);
    }
    
    public void postTapjoyCloseAd()
    {
        handler.sendEmptyMessage(17);
    }
    
    public void postGoHome()
    {
        handler.sendEmptyMessage(19);
    }
    
    public void postBackKey()
    {
        handler.sendEmptyMessage(20);
    }

/**
 * Does nothing while shutting down, while ignoreNativePause is set, or when the engine is not
 * paused, so repeated calls send system event 2 at most once per pause. The surface view resumes
 * before the event goes out.
 */
public void resumeNative()
{
            if(!isShuttingDown() && !ignoreNativePause && nativePaused)
            {
                if(GameSurfaceView2.instance != null)
                    GameSurfaceView2.instance.onResume();
                nativePaused = false;
                GluJNI.sendSystemEvent(2);
            }
}

/**
 * Unlike resumeNative, this ignores ignoreNativePause. Event 9 goes out at once unless a tick is
 * running, in which case the renderer is flagged to send it later. The check and the flag are both
 * made while holding the renderer's tickLock.
 */
public void pauseNative()
{
        if(!isShuttingDown() && !nativePaused)
        {
            synchronized(GameRenderer2.instance.tickLock)
            {
            if(GameRenderer2.instance.tickInProgress)    // Sent once the tick is done.
                GameRenderer2.instance.pendingNativeEvent = true;
            else
                GluJNI.sendSystemEvent(9);
            }

            // Audio and the keyboard are stopped and the surface view paused before system event 1
            // goes out; nativePaused makes a second call a no-op.
            SoundManager.instance.pausePcm();
            SoundManager.instance.pauseMp3();
            
            GluUtil.hideKeyboard();
                
            if(GameSurfaceView2.instance != null)
                GameSurfaceView2.instance.onPause();
            nativePaused = true;

            GluJNI.sendSystemEvent(1);
        }
}



    /**
     * Sets nativeDestroyed, which stops further native events from pause, resume and onDestroy,
     * then stops PCM audio and finishes the activity.
     */
    public void onNativeDestroyed()
{
    DebugLog.logWarning("~~ onNativeDestroyed");
    nativeDestroyed = true;
    SoundManager.instance.stopPcm();
    finishApp();
}

/**
 * Only sets the flag: isShuttingDown then reports true, but the activity is not finished here.
 */
public void queueDestroy()
{
    DebugLog.logWarning("~~ queueDestroy");
    destroyQueued = true;
}

/**
 * finish() starts the normal activity teardown, ending in onDestroy.
 */
public void finishApp()
{
    DebugLog.logWarning("finishApp() called");
    finish();
}

/**
 * wakeLockOff starts true, so no lock is taken until allowWakeLock; a held SCREEN_BRIGHT_WAKE_LOCK
 * keeps the screen on and bright.
 */
public void startWakeLock()
{
        // Nothing happens if disabled or already held.
        if(wakeLock == null && !wakeLockOff && wakeLockAllowed)
        {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GameWakeLock");
            wakeLock.acquire();
        }
}

/**
 * Re-applies the current flags: releases the lock when disabled, otherwise takes one if none is
 * held.
 */
public void updateWakeLock()
{
    if(wakeLockOff || !wakeLockAllowed)
        stopWakeLock();
    else
        startWakeLock();
}

/**
 * Once released, the lock is nulled, so further calls do nothing.
 */
public void stopWakeLock()
{
        if(wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
}

/**
 * onPause and onDestroy release the lock through this; the flags are untouched, so resumeWakeLock
 * can take it again.
 */
public void pauseWakeLock()
{
    stopWakeLock();
}

public void resumeWakeLock()
{
    startWakeLock();
}

/**
 * Clears wakeLockOff and applies it at once; blockWakeLock does the reverse.
 */
public void allowWakeLock()
{
    wakeLockOff = false;
    updateWakeLock();
}

public void blockWakeLock()
{
    wakeLockOff = true;
    updateWakeLock();
}
/**
 * Same update that onCreate, onCancel and the default dialog click path perform.
 */
public void markResumeTime()
{
    lastResumeTime = System.currentTimeMillis();
}
}
