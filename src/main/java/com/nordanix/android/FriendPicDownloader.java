/*
 * Worker that walks the owner's picQueue of friend picture requests, always taking the head entry.
 * For each entry it reuses a cached picture newer than three days or downloads a new one. Each
 * finished picture is renamed from its uid_type name to a uid-only name; for the last entry, the
 * rename is handed to a FileRenameTask posted on the owner's UI handler, and the thread then
 * returns. The loop also ends when GameLet.instance becomes null.
 */
package com.nordanix.android;

import com.nordanix.android.bugvillage.R;

import java.io.File;
import java.io.FileOutputStream;

class FriendPicDownloader implements Runnable
{
    final FacebookBridge owner;

    FriendPicDownloader(FacebookBridge facebookBridge)
    {
        this.owner = facebookBridge;
    }

    public void run()
    {
        if (GameLet.instance == null) return;
        String fbDirPath = GluUtil.getFbDirPath();
        fbDirPath = GluUtil.withTrailingSlash(fbDirPath);
        int     numPics  = owner.friendData.length / 2;
        File file    = null;
        String  suf      = null;
        long    now      = System.currentTimeMillis();
        // Cutoff for the cache lookup: 3 * 86,400,000 ms = 259,200,000 ms before now, computed
        // once for the whole run.
        long    threeDaysAgo   = now - ( 3 * (24*60*60*1000));
        synchronized (owner.picQueue)
        {
            owner.picLoaderRunning = !owner.picQueue.isEmpty();
            DebugLog.logWarning("LOADING FRIEND THREAD: " + owner.picQueue.size() + " (running)" + owner.picLoaderRunning);
        }

        while (GameLet.instance != null)
        {
            FriendPicRequest info = (FriendPicRequest) owner.picQueue.elementAt(0);
            String uid    = info.uid;
            String type   = info.picType;
            String prefix = uid + "_" + type;

            // A non-null suffix skips the download for this entry entirely.
            suf = owner.findCachedPicSuffix(fbDirPath, prefix, threeDaysAgo);
            if (suf == null)
            {
                int retries = 5;
                while (retries > 0)
                {
                    // Download Pic
                    String url = FacebookBridge.pictureUrl + uid + "/picture?type=" + type;
                    DebugLog.logWarning("Checking URL: " + url);
                    byte[] data = GluUtil.downloadBytes(url, false);

                    // Null data or fewer than 4 bytes counts as a failure. Each failure waits 5 s,
                    // so five failures cost about 25 s before the entry is dropped with suf still
                    // null.
                    if ((data == null) || (data.length < 4))
                    {
                        DebugLog.logWarning("Failed, will retry in 5sec: " + url);
                        GluUtil.sleepMillis(5000);
                        --retries;
                        continue;
                    }

                    // URL is good, lets see what type of file we got
                    int fileType = GluUtil.detectImageType(data);
                    // Only these two type codes are saved under their own extension. Any other
                    // type copies the bundled default picture to the uid-only name instead and
                    // leaves suf unchanged.
                    if ((fileType == 0x89504E47) || (fileType == 0xFFD8))
                    {
                        suf = GluUtil.imageExtension(fileType);
                        file = new File(fbDirPath + prefix + suf);
                    }
                    else
                    {
                        file = null;
                        if (fileType == 0x47494638)
                        {
                            DebugLog.logWarning("gif file found, but not supported. using filler pic.");
                        }
                        else if (fileType == 0x424D)
                        {
                            DebugLog.logWarning("bitmap file found, but not supported. using filler pic.");
                        }
                        else
                        {
                            DebugLog.logWarning("Unknown file type..." + GluUtil.formatIntAt(data, 0) + " ...using filler pic.");
                        }
                        GluUtil.copyRawResource(R.raw.fbdefault, fbDirPath + uid + ".png", true);
                    }

                    // If we got something resembling a picture, then try to save it
                    if (file != null)
                    {
                        try
                        {
                            // Older pictures for this uid are removed before the new one is
                            // written. The stream is closed even if the write fails, and save
                            // errors are only logged.
                            owner.removeOldPics(fbDirPath, uid);
                            FileOutputStream fos = new FileOutputStream(file);
                            try
                            {
                                GluUtil.writeBytes(fos, data);
                            }
                            finally
                            {
                                fos.close();
                            }
                            DebugLog.logWarning("Successfully changed: " + file.getAbsolutePath());
                        }
                        catch (Exception e)
                        {
                            DebugLog.logException("Failed to save file: " + file.getAbsolutePath(), e);
                        }
                    }


                    // All done
                    retries = 0;
                }
            }

            // file is the uid-only name and xFile the uid_type name written above; the rename
            // moves xFile onto file.
            file = new File(fbDirPath + uid + suf);
            File xFile = new File(fbDirPath + prefix + suf);

            // Are we done?
            synchronized (owner.picQueue)
            {
                // Removal and the emptiness test share the lock used at startup, so
                // picLoaderRunning only turns false when the queue is empty at that moment.
                owner.picQueue.removeElementAt(0);
                owner.picLoaderRunning = !owner.picQueue.isEmpty();
                if (! owner.picLoaderRunning)
                {
                    // For the last entry, the rename is left to the posted task, which receives
                    // this runnable along with the suffix and both files.
                    owner.uiHandler.post(new FileRenameTask(this, suf, xFile, file));
                    return;
                }
            }

            // More to come: rename this one for native now
            if (suf != null)
                xFile.renameTo(file);
        } // While
    }
}
