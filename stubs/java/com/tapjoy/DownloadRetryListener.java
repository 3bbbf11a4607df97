/* Stand-in for the Tapjoy SDK's "Retry" button of the failed-download dialog: a new task on the same row downloads the item again. */
package com.tapjoy;

import android.content.DialogInterface;

import java.util.concurrent.RejectedExecutionException;

class DownloadRetryListener implements DialogInterface.OnClickListener {
	final DownloadTask task;

	DownloadRetryListener(DownloadTask task) {
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int id) {
		DownloadAdapter.dialogShowing = false;
		DownloadTask retry = new DownloadTask(task.manager);
		retry.progressBar = task.progressBar;
		retry.statusText = task.statusText;
		retry.secondaryProgressBar = task.secondaryProgressBar;
		retry.secondaryStatusText = task.secondaryStatusText;
		retry.retryButton = task.retryButton;
		retry.cancelButton = task.cancelButton;
		retry.warningIcon = task.warningIcon;
		retry.failureIcon = task.failureIcon;
		prepare(retry);
		task.manager.downloadTasks.put(task.currentItem.getId(), retry);
		try {
			DownloadAdapter.startDownload(retry, task.currentItem);
		} catch (RejectedExecutionException | IllegalStateException e) {
			retry.statusText.setText("Download Failed");
		}
	}

	/** Sets where the new task starts. */
	void prepare(DownloadTask retry) {
	}
}
