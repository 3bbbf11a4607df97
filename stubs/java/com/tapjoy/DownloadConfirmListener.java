/* Stand-in for the Tapjoy SDK's "Yes" button of the no-space dialog: downloads the item again onto the SD card. */
package com.tapjoy;

class DownloadConfirmListener extends DownloadRetryListener {
	DownloadConfirmListener(DownloadTask task) {
		super(task);
	}

	@Override
	void prepare(DownloadTask retry) {
		retry.downloadState = TJCVirtualGoods.DOWNLOAD_TO_SDCARD;
		retry.reopenStream = true;
	}
}
