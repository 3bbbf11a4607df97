package com.nordanix.android;

class UnpackThread extends Thread {
    final GpkDownloader manager;

    /**
     * Creates new split thread with the gpk downloader as its manager.
     * 
     * @param manager
     */
    UnpackThread(GpkDownloader manager) {
        this.manager = manager;
    }

    /**
     * Splits the gpk file.
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {

        if (manager.splitGpkFile()) {
            DebugLog.logWarning("Successfully split GPK file.");
        } else {
            DebugLog.logWarning("Split GPK file failed.");
        }
        manager.unpackThread = null;

    }

}
