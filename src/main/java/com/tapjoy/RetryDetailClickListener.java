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
            downloadtask.progressBar = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).progressBar;
            downloadtask.progressBar.setVisibility(8);
            downloadtask.progressBar.setProgress(0);
            downloadtask.otherProgressBar = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).otherProgressBar;
            downloadtask.otherProgressBar.setProgress(0);
            downloadtask.otherProgressBar.setVisibility(8);
            downloadtask.actionViewPending = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).actionViewPending;
            downloadtask.titleView = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).titleView;
            downloadtask.actionView = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).actionView;
            downloadtask.statusView = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).statusView;
            downloadtask.titleView = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).titleView;
            downloadtask.primaryView = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).primaryView;
            downloadtask.primaryView.setVisibility(8);
            downloadtask.secondaryView = ((DownloadTask)adapter.downloadTasks.get(((ProductItem)adapter.productItems.get(adapter.selectedIndex)).getId())).secondaryView;
            downloadtask.secondaryView.setVisibility(8);
            downloadtask.titleView.setText("Download Pending");
            downloadtask.statusView.setText("Download Pending");
            if(downloadtask.actionView != null)
            {
           		downloadtask.actionView.setVisibility(8);
            }
            downloadtask.actionViewPending.setVisibility(8);
            downloadtask.actionView = downloadtask.actionViewPending;
            ProductItem productitem1 = (ProductItem)adapter.items.get(adapter.selectedIndex);
            if(((DownloadTask)adapter.downloadTasks.get(productitem1.getId())).getStatus() == AsyncTask.Status.RUNNING)
            {
                ((DownloadTask)adapter.downloadTasks.get(productitem1.getId())).cancel(true);
            }
            adapter.downloadTasks.remove(productitem1.getId());
            adapter.downloadTasks.put(productitem1.getId(), downloadtask);
            try
            {
                DownloadTask downloadtask1 = (DownloadTask)adapter.downloadTasks.get(productitem1.getId());
                DownloadAdapter.startDownload(downloadtask1, productitem1);
            }
            catch (RejectedExecutionException | IllegalStateException rejectedexecutionexception)
            {
                downloadtask.statusView.setText("Download Failed");
                downloadtask.titleView.setText("Download Failed");
                downloadtask.failed = true;
                downloadtask.progressBar.setVisibility(8);
                downloadtask.otherProgressBar.setVisibility(8);
                downloadtask.primaryView.setVisibility(0);
                downloadtask.secondaryView.setVisibility(0);
                downloadtask.actionViewPending.setVisibility(0);
                downloadtask.actionView.setVisibility(0);
            }
        }
        catch (Exception exception)
        {
            TapjoyLog.error("Virtual Goods", (new StringBuilder()).append("RETRY DETAIl EXCEPTION: ").append(exception.toString()).toString());
        }
    }
}
