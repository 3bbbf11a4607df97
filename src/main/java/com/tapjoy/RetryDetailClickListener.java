/*
 * Restarts the download of the product at adapter.selectedIndex. It follows the same sequence as
 * RetryClickListener: copy the existing task's widgets onto a new DownloadTask, reset them to a
 * pending look, cancel the old task if running, store the new task under the product id and start
 * it through DownloadAdapter.startDownload, showing a failed look if starting throws. It also
 * resets and hides the secondary progress bar and failure icon, sets both status texts, hides the
 * cancel button, and wraps everything in a catch-all that only logs.
 */
package com.tapjoy;

import android.os.AsyncTask;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

class RetryDetailClickListener implements android.view.View.OnClickListener {
	
	final DownloadAdapter adapter;

	RetryDetailClickListener(DownloadAdapter downloadadapter)
    {
        adapter = downloadadapter;
    }
	
	public void onClick(View view)
    {
        TapjoyLog.debug("Virtual Goods", "RETRY DETAIL CLICK");
        DownloadTask downloadtask;
        try
        {
            downloadtask = new DownloadTask(adapter);
            // Every widget comes from the task currently mapped to the selected product's id; if
            // selectedIndex is out of range or no task is mapped, the outer catch only logs the
            // error, and widget changes already made stay in place.
            downloadtask.progressBar = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).progressBar;
            downloadtask.progressBar.setVisibility(View.GONE);
            downloadtask.progressBar.setProgress(0);
            downloadtask.secondaryProgressBar = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).secondaryProgressBar;
            downloadtask.secondaryProgressBar.setProgress(0);
            downloadtask.secondaryProgressBar.setVisibility(View.GONE);
            downloadtask.cancelButton = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).cancelButton;
            downloadtask.statusText = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).statusText;
            downloadtask.retryButton = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).retryButton;
            downloadtask.secondaryStatusText = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).secondaryStatusText;
            downloadtask.statusText = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).statusText;
            downloadtask.failureIcon = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).failureIcon;
            downloadtask.failureIcon.setVisibility(View.GONE);
            downloadtask.warningIcon = adapter.downloadTasks.get(adapter.productItems.get(adapter.selectedIndex).getId()).warningIcon;
            downloadtask.warningIcon.setVisibility(View.GONE);
            downloadtask.statusText.setText("Download Pending");
            downloadtask.secondaryStatusText.setText("Download Pending");
            // Only retryButton is null-checked here; a null cancelButton or other widget throws
            // into the outer catch.
            if(downloadtask.retryButton != null)
            {
           		downloadtask.retryButton.setVisibility(View.GONE);
            }
            downloadtask.cancelButton.setVisibility(View.GONE);
            // From here retryButton refers to the cancel button, so the failure branch's
            // retryButton call makes the cancel button visible again.
            downloadtask.retryButton = downloadtask.cancelButton;
            ProductItem productitem1 = adapter.productItems.get(adapter.selectedIndex);
            // Status is read from the old task before it is replaced, and cancel(true) is called
            // only when it is RUNNING.
            if(adapter.downloadTasks.get(productitem1.getId()).getStatus() == AsyncTask.Status.RUNNING)
            {
                adapter.downloadTasks.get(productitem1.getId()).cancel(true);
            }
            adapter.downloadTasks.remove(productitem1.getId());
            // Replacing the entry under the same id makes later lookups for this product reach the
            // new task.
            adapter.downloadTasks.put(productitem1.getId(), downloadtask);
            try
            {
                DownloadAdapter.startDownload(adapter.downloadTasks.get(productitem1.getId()), productitem1);
            }
            catch (RejectedExecutionException | IllegalStateException rejectedexecutionexception)
            {
                downloadtask.secondaryStatusText.setText("Download Failed");
                downloadtask.statusText.setText("Download Failed");
                downloadtask.downloadState = TJCVirtualGoods.DOWNLOAD_FAILED;
                downloadtask.progressBar.setVisibility(View.GONE);
                downloadtask.secondaryProgressBar.setVisibility(View.GONE);
                downloadtask.failureIcon.setVisibility(View.VISIBLE);
                downloadtask.warningIcon.setVisibility(View.VISIBLE);
                downloadtask.cancelButton.setVisibility(View.VISIBLE);
                downloadtask.retryButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception exception)
        {
            // Exceptions from the steps above are logged and do not propagate from the click,
            // though widgets may be left partly reset.
            TapjoyLog.error("Virtual Goods", (new StringBuilder()).append("RETRY DETAIl EXCEPTION: ").append(exception.toString()).toString());
        }
    }
}
