/*
 * Keeps a locally saved balance of Tapjoy points and drives requests to the Tapjoy SDK, receiving
 * its callbacks through the listener interfaces it implements. init creates SaveData, loads or
 * migrates the save file and starts a TapjoyInitThread fetch. tick, called with elapsed
 * milliseconds, sends the first featured-app and display-ad requests on its fifth call and counts
 * down the retry timers armed by the failure callbacks. Success callbacks copy results into
 * TapjoyAdState.instance.tapjoyView, and the getFeatured methods read them back from there. Many
 * entry points do nothing unless BuildFlags.tapjoyEnabled is set.
 */
package com.nordanix.android;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TapjoyManager
implements com.tapjoy.bq, com.tapjoy.bs, com.tapjoy.d, com.tapjoy.ar {

    /**
     * Last constructed manager; destroy clears it.
     */
    public static TapjoyManager instance = null;
    /**
     * Amount of the last successful spendPoints call, returned by getSpentPoints.
     */
    public int lastSpent = 0;
    /**
     * Counts tick calls so the first requests are sent on the fifth one.
     */
    public int callCounter = 0;
    public boolean enabled = false;
    public SaveData data = null;
    
    /**
     * Retry countdowns in milliseconds. The value 0x00FACADE marks a timer as idle, and tick only
     * counts down timers holding any other value.
     */
    private int pointsRetryTimer = 0x00FACADE;
    private int featuredRetryTimer = 0x00FACADE;
    private int displayAdRetryTimer = 0x00FACADE;
    /**
     * Set when migrating the old file fails; it makes getSaveFile keep using the old location.
     */
    private boolean legacyFallback = false;
    
    /**
     * Non-null once a fetch thread has been started; while it is set, fetchServerData only logs
     * instead of starting another thread.
     */
    Thread updateThread = null;
    
    public TapjoyManager() {
        TapjoyManager.instance = this;
        
        if (BuildFlags.tapjoyEnabled) {
            com.tapjoy.ab.a(GameLet.instance);
            com.tapjoy.ab.a(GameLet.instance).a(0);
        }
    }
  
    public static void destroy()
    {
        // Cleanup needs both this manager and GameLet.instance; if either is null, nothing
        // happens.
        if (instance != null && GameLet.instance != null) {
            if (BuildFlags.tapjoyEnabled) {
                com.tapjoy.ab.a(GameLet.instance).finalize();
            }
            
            instance.data = null;
            TapjoyManager.instance = null;
        }
    }
    
    private void migrateOldSaveFile() {
        File oldFile = getOldSaveFile();
        
        // Copies the old file into the temp file, then writes the checksummed file at the new
        // path, the same temp-file sequence saveData uses. The old file is deleted only after a
        // successful copy.
        if (oldFile.exists()) {
            File newFile = getSaveFile();
            File tempFile = GluUtil.getTmpFile();
            
            if (GluUtil.copyFile(oldFile, tempFile, 4)) {
                GluUtil.writeChecksummedFile(newFile);
                DebugLog.logWarning("Copied old Tapjoy file to new location.");
                oldFile.delete();
            }
            else {
                DebugLog.logWarning("Error: Could not copy old Tapjoy file for some reason.");
                legacyFallback = true;
            }
        }        
    }
  
    private File getOldSaveFile() {
        return new File(GluUtil.getSaveDirPath() + "tapjoy.dat");
    }
    
    private File getSaveFile() {
        // Save files live under the etc directory unless migration failed.
        return legacyFallback ? getOldSaveFile() : new File(GluUtil.getEtcDirPath() + "tapjoy.dat");
    }

    private void loadData() {
        migrateOldSaveFile();
        
        boolean loadedGood = false;
        
        try {
            File file = getSaveFile();
            
            // load existing save
            if (file.exists()) {
                DebugLog.logWarning("Reading Tapjoy save file.");
                // The file is read past its header and its header is checked afterwards; a failed
                // check deletes the file and resets the data.
                FileInputStream stream = GluUtil.openSkippingHeader(file);
                try {
                    loadedGood = data.readFrom(stream);
                }
                finally {
                    stream.close();
                }
                
                if (!GluUtil.verifyFileHeader(file)) {
                    DebugLog.logWarning("File " + file.getAbsolutePath() + " integrity failed.");
                    file.delete();
                    data.resetAll();
                }
            }
            else {
                DebugLog.logWarning("Tapjoy data file not present.");
            }
        }
        catch (Exception ex) {
            DebugLog.logException("GluTapjoy.loadData() failed.", ex);
        }
        
        // save new file
        if (!loadedGood) {
            // Any failure to read (missing file, exception, or readFrom returning false) writes a
            // fresh save from the current data, so a file exists afterwards.
            saveData();
        }
    }

    private void saveData() {
        try {
            DebugLog.logWarning("Writing Tapjoy save file.");
            // Data goes to the temp file first, and writeChecksummedFile then produces the real
            // save file. Exceptions are logged, not thrown, so callers carry on with the in-memory
            // data.
            File tempFile = GluUtil.getTmpFile();
            File savedFile = getSaveFile();
            FileOutputStream stream = new FileOutputStream(tempFile);
            
            try {
                data.writeTo(stream);
            }
            finally {
                stream.close();
            }
            
            GluUtil.writeChecksummedFile(savedFile);
        }
        catch (Exception ex) {
            DebugLog.logException("GluTapjoy.saveData() failed.", ex);
        }
    }
    
    private void fetchServerData() {
        DebugLog.logWarning("Getting TJ data from server...");
        
        if (updateThread == null) {
            updateThread = new TapjoyInitThread(this);
            updateThread.start();
        }
        else {
            DebugLog.logWarning("Attempted to update TJ data from server while it's already being done...");
        }
        
    }
    
    public void refreshData(boolean showLoadingUi) {
        if (BuildFlags.tapjoyEnabled) {
            fetchServerData();
        }
    }
    
    /* -- Spends points only if enough of them are saved -- */
    public boolean spendPoints(int count) {
        boolean result = false;
        
        if (BuildFlags.tapjoyEnabled) {
            // Refuses when the balance is short: with 30 points, spending 50 returns false and
            // changes nothing, while spending 20 leaves 10, records 20 in lastSpent and saves.
            // When Tapjoy is disabled it returns false.
            if (count <= data.count) {
                data.count -= count;
                lastSpent = count;
                saveData();
                result = true;
            }
        }
        
        return result;
    }
    
    /* -- Constructs new SaveData object, loads it from disk and fetches server data -- */
    public void init() {
        // Runs only once, because later calls see data already set. Methods that read data, such
        // as getPoints and spendPoints, need init to have run first.
        if (data == null) {
            data = new SaveData();
            loadData();
            fetchServerData();
        }
    }
    
    /* -- Per-frame update: first requests and timed retries -- */
    public void tick(int deltaMs) {
        if (BuildFlags.tapjoyEnabled) {
            ++callCounter;
        
            // callCounter only increases, so these first requests go out on the fifth tick.
            if (callCounter == 5)
            {
                this.requestFeaturedApp();
                this.requestDisplayAd();
                GameLet.instance.postTapjoyInit();
            }
            
            if (featuredRetryTimer != 0x00FACADE) {
                // A 10000 ms timer ticked every 16 ms reaches zero on the 625th tick. It is set
                // back to idle before the request, so a new failure can arm it again.
                featuredRetryTimer -= deltaMs;
                
                if (featuredRetryTimer <= 0) {
                    featuredRetryTimer = 0x00FACADE;
                    requestFeaturedApp();
                }
            }
            
            if (displayAdRetryTimer != 0x00FACADE) {
                displayAdRetryTimer -= deltaMs;
                
                if (displayAdRetryTimer <= 0) {
                    displayAdRetryTimer = 0x00FACADE;
                    requestDisplayAd();
                }
            }
            
            if (pointsRetryTimer != 0x00FACADE) {
                pointsRetryTimer -= deltaMs;
                
                if (pointsRetryTimer <= 0) {
                    pointsRetryTimer = 0x00FACADE;
                    fetchServerData();
                }
            }
        }
    }
    
    public int getPoints() {
        return data.count;
    }

    public boolean isAvailable() {
        return BuildFlags.tapjoyEnabled && GameSurfaceView2.instance != null;
    }

    public int getSpentPoints() {
        return lastSpent;
    }

    public void onFeatureEvent(int type) {
        
    }

    public void pause() {
        
    }

    public void resume() {
        
    }

    public void toggleDebug() {
        if(!BuildFlags.tapjoyEnabled) {
            
        }
    }

    public boolean isEnabled() {
        return BuildFlags.tapjoyEnabled && data != null;
    }

    public boolean canShowAd() {
        return false;
    }

    public int getTotalCurrency() {
        return data.serverTotal;
    }    
    
    public void closeAd()
    {
        if(BuildFlags.tapjoyEnabled) {
            com.tapjoy.ab.a(GameLet.instance).b(GameLet.instance);
        }
    }
    
    public boolean hasFeaturedApp()
    {
        // Needs TapjoyAdState.instance to be set, since it reads that object's view directly.
        return TapjoyAdState.instance.tapjoyView.hasFeaturedApp();
    }
    
    private boolean fetchingFeatured = false;
    private int featuredFailCount = 0;
    
    public void requestFeaturedApp()
    {
        // fetchingFeatured blocks overlapping requests until the success or failure callback
        // clears it.
        if(BuildFlags.tapjoyEnabled && !fetchingFeatured) {
            fetchingFeatured = true;
            com.tapjoy.ab.a(GameLet.instance).a((Context) GameLet.instance, (com.tapjoy.d) this);
        }
    }
    
    public void requestDisplayAd() {
        // Unlike requestFeaturedApp, this has no enabled check and no in-flight guard.
        com.tapjoy.ab.a(GameLet.instance).a((Context) GameLet.instance, (com.tapjoy.bq) this);
    }

    /* -- Callbacks for various Tapjoy events -- */
    @Override
    public void a(com.tapjoy.bv result) {
        // Success of a featured-app request: clears the in-flight flag and, when TapjoyAdState
        // exists, copies each result field into its view.
        fetchingFeatured = false;
        DebugLog.logWarning("Get featured app success.");
        DebugLog.logWarning("cost="+result.a);
        DebugLog.logWarning("storeID="+result.b);
        DebugLog.logWarning("name="+result.c);
        DebugLog.logWarning("description="+result.d);
        DebugLog.logWarning("amount="+result.e);
        DebugLog.logWarning("iconURL="+result.f);
        DebugLog.logWarning("redirectURL="+result.g);
        DebugLog.logWarning("maxTimesToDisplayThisApp="+result.h);
        DebugLog.logWarning("fullScreenAdURL="+result.i);
        
        if(TapjoyAdState.instance != null) {
            TapjoyAdState.instance.tapjoyView.setCost(result.a);
            TapjoyAdState.instance.tapjoyView.setStoreId(result.b);
            TapjoyAdState.instance.tapjoyView.setName(result.c);
            TapjoyAdState.instance.tapjoyView.setDescription(result.d);
            TapjoyAdState.instance.tapjoyView.setAmount(result.e);
            TapjoyAdState.instance.tapjoyView.setIconUrl(result.f);
            TapjoyAdState.instance.tapjoyView.setRedirectUrl(result.g);
            // A zero for the maximum display count is replaced by 5.
            TapjoyAdState.instance.tapjoyView.setMaxTimes((result.h == 0) ? 5 : result.h);
            TapjoyAdState.instance.tapjoyView.setFullScreenAdUrl(result.i);
        }
    }

    @Override
    public void a(String error) {
        fetchingFeatured = false;
        DebugLog.logWarning("getFeaturedAppResponseFailed(" + error + ")");
        
        ++featuredFailCount;
        
        // Retry in 10 seconds, except on the tenth failure
        if(featuredFailCount!=10) {
            // featuredFailCount is never reset here, so the tenth failure leaves the timer idle
            // and tick sends no further automatic request after it.
            featuredRetryTimer = 10 * 1000;
        }
        
        if(featuredFailCount==5) {
        }
    }
    
    // Tapjoy callback: points were updated
    @Override
    public void a(String currency, int total) {
        if (GameLet.instance != null) {
            DebugLog.logWarning("getUpdatePoints got currency=" + currency + " points=" + total);
            // Applies only the change in the server total, so local spending is kept: with
            // serverTotal 100 and count 40, a report of 130 gives count 70 and serverTotal 130.
            int delta = total - data.serverTotal;
            data.count += delta;
            data.serverTotal = total;
            saveData();

            if(TapjoyAdState.instance != null) {
                TapjoyAdState.instance.tapjoyView.setCurrencyName(currency);
            }
        }
    }
    
    // Tapjoy callback: points update failed
    @Override
    public void b(String error) {
        if (GameLet.instance != null) {
            DebugLog.logWarning("getUpdatePointsFailed " + error);
            // A failed points update retries the server fetch after 60 seconds through tick's
            // pointsRetryTimer.
            pointsRetryTimer = 60 * 1000;
        }
    }

    @Override
    public void c(String error) {
        DebugLog.logWarning("getDisplayAdResponseFailed(" + error + ")");
        // A failed display-ad request retries after 10 seconds through tick.
        displayAdRetryTimer = 10 * 1000;
    }
    
    @Override
    public void a(View view) {
        DebugLog.logWarning("getDisplayAdResponse()");
        TapjoyAdState.instance.tapjoyView.setDisplayAdInfo(com.tapjoy.b.b, com.tapjoy.b.a);
    }
    
    @Override
    public void a(com.tapjoy.aq aq) {
    }

    public int getFeaturedInt(int event)
    {
        int result = 0;
        // Each query first calls requestReload, then reads the value cached by the success
        // callback; codes other than 100 and 101 are logged and give 0.
        TapjoyAdState.instance.requestReload();
        
        switch(event) {
          case 100:
            result = TapjoyAdState.instance.tapjoyView.getCost();
            break;
          
          case 101:
            result = TapjoyAdState.instance.tapjoyView.getMaxTimes();
            break;
            
          default:
            DebugLog.logWarning("Invalid featured app event: " + event);
            break;
        }
        
        return result;
    }
    
    public String getFeaturedString(int event)
    {
        String result = null;
        // Codes 200 to 207 select a cached string; any other code is logged and gives null.
        TapjoyAdState.instance.requestReload();
        
        switch(event) {
          case 207:
            result = TapjoyAdState.instance.tapjoyView.getAllInfo();
            break;
            
          case 200:
            result = TapjoyAdState.instance.tapjoyView.getIconUrl();
            break;
            
          case 201:
            result = TapjoyAdState.instance.tapjoyView.getStoreId();
            break;
            
          case 202:
            result = TapjoyAdState.instance.tapjoyView.getName();
            break;
            
          case 203:
            result = TapjoyAdState.instance.tapjoyView.getDescription();
            break;
            
          case 204:
            result = TapjoyAdState.instance.tapjoyView.getCurrencyName();
            break;
            
          case 205:
            result = TapjoyAdState.instance.tapjoyView.getRedirectUrl();
            break;
            
          case 206:
            result = TapjoyAdState.instance.tapjoyView.getFullScreenAdUrl();
            break;
            
          default:
            DebugLog.logWarning("Invalid featured app event: " + event);
            break;
        }
        
        return result;
    }
    
}
