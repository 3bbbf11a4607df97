package com.nordanix.android;

import com.nordanix.android.bugvillage.R;

class MainPackDownloadThread extends Thread {
    final GpkDownloader manager;

    /**
     * Creates new MainPackDownloadThread with the gpk downloader as its manager.
     * 
     * @param manager
     */
    MainPackDownloadThread(GpkDownloader manager) {
        this.manager = manager;
    }

    /**
     * Issues a download request for the main gpk pack, and handles updating
     * the UI based on a result.
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        final boolean hasSpecial = manager.hasSpecialPack() && !manager.checkSpecialIntegrity();
        ResFileDownloadView view = ResFileDownloadView.activeInstance;
        if (view != null) {
            try {
                view.errorMessage = manager.startDownload((byte) 0, null,
                        null);
            } catch (Exception e) {
                view.errorMessage = GluUtil
                        .getStringResource(R.string.IDS_DOWNLOAD_FAILED_GENERIC);
            }
            view.downloadFailed = (view.errorMessage != null);
            view.downloadDone = true;
            if (GluUtil.isGameUnavailable()) {
                //We also need to send a status bar message if the app was backgrounded.
                //No notification yet if the special pack was needed and downloaded successfully.
                if ((!hasSpecial) || (view.downloadFailed)) {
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
            }
            manager.downloadThread = null;
            if (!view.downloadFailed) {
                if (hasSpecial) {
                    view.changeState(6);

                } else if (GpkDownloader.instance.hasSpecialPack()) {
                    view.changeState(3);
                }
            }
        }
    }
}
