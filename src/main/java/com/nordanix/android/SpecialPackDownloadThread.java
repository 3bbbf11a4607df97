package com.nordanix.android;

import com.nordanix.android.bugvillage.R;

class SpecialPackDownloadThread extends Thread {
    final GpkDownloader manager;

    /**
     * Creates new SpecialPackDownloadThread with the gpk downloader as its manager.
     * 
     * @param manager
     */
    SpecialPackDownloadThread(GpkDownloader manager) {
        this.manager = manager;
    }

    /**
     * Issues a download request for the special gpk pack, and handles updating
     * the UI based on a result.
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        ResFileDownloadView view = ResFileDownloadView.activeInstance;
        if (view != null) {

            try {
                if ((manager.needsRecheck) && (manager.pendingQueue.size() > 0)
                        && (!manager.isResumeSupported())) {
                    //Without resume support, download the pending files part by part.
                    for (int i = manager.pendingQueue.size() - 1; i >= 0; i--) {
                        final DownloadedFile df = (DownloadedFile) manager.pendingQueue.elementAt(i);
                        DebugLog.logWarning("Downloading a file in part, offset=" + df.retryCount
                                + "   length=" + df.expectedSize);
                        String resp = manager.downloadPack((byte) 2, null,
                                df.filePath, df.retryCount, df.expectedSize);
                        view.errorMessage = resp;
                        if (resp != null) {
                            break; // On failure, stop and keep the rest of the
                                   // pending queue
                        }
                        manager.pendingBytes += df.expectedSize;
                        ResFileDownloadView.activeInstance.downloadedBytes = 0;
                        //Verify the file; on success drop it from the pending queue.
                        if (df.verify()) {
                            manager.pendingQueue.removeElementAt(i);
                        } else {
                            //toss up an error
                            view.errorMessage = GluUtil
                                    .getStringResource(R.string.IDS_DOWNLOAD_FAILED_GENERIC);
                            break;
                        }
                    }
                } else {
                    view.errorMessage = manager.startDownload((byte) 1, null,
                            null);
                }
            } catch (Exception e) {
                view.errorMessage = GluUtil
                        .getStringResource(R.string.IDS_DOWNLOAD_FAILED_GENERIC);
            }
            view.downloadFailed = (view.errorMessage != null);
            if (!view.downloadFailed) {
                manager.reset();
            }
            view.downloadDone = true;
            if (GluUtil.isGameUnavailable()) {
                //We also need to send a status bar message if the app was backgrounded.
                if (view.downloadFailed) {
                    DebugLog
                            .logWarning("===============================================================\n= !!!!!!!!!!!!!!!!!!!!! DOWNLOAD FAILED !!!!!!!!!!!!!!!!!!!!! =\n===============================================================");
                    GluUtil.sendNotification(GluUtil
                            .getStringResource(R.string.IDS_NOTIFICATION_DOWNLOAD_FAILURE_SHORT),
                            GluUtil
                                    .getStringResource(R.string.IDS_NOTIFICATION_DOWNLOAD_FAILURE_TICKER),
                            1);

                } else {
                    DebugLog
                            .logWarning("***************************************************************\n********************** DOWNLOAD IS DONE ***********************\n***************************************************************");
                    GluUtil.sendNotification(GluUtil
                            .getStringResource(R.string.IDS_NOTIFICATION_DOWNLOAD_SUCCESS_SHORT),
                            GluUtil
                                    .getStringResource(R.string.IDS_NOTIFICATION_DOWNLOAD_SUCCESS_TICKER),
                            1);
                }
            }
            manager.downloadThread = null;
        }
    }
}
