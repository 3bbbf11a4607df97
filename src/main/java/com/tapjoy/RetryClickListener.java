/*
 * Restarts a product's download when a list row's retry button is clicked. The row's index is read
 * from its "Index" TextView, the product's existing DownloadTask is looked up in
 * adapter.downloadTasks by product id, and that task's widgets are moved onto a new DownloadTask
 * and reset to a pending look. The old task is cancelled if running and replaced in the map before
 * DownloadAdapter.startDownload runs the new one; if starting fails, the row is switched to its
 * failed look.
 */
package com.tapjoy;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

class RetryClickListener implements android.view.View.OnClickListener {
	
	final DownloadAdapter adapter;
	
	RetryClickListener(DownloadAdapter downloadadapter)
    {
        adapter = downloadadapter;
    }
	
	public void onClick(View v) {
		TapjoyLog.debug("Virtual Goods", "retryClick");

		// The row layout is taken to be the button's grandparent and the view id is resolved by
		// name in the client package; if the row has no such view, indexText is null and reading
		// it throws.
		final TextView indexText = (TextView) ((LinearLayout) v.getParent().getParent()).findViewById(adapter.context.getResources().getIdentifier("Index", "id", TJCVirtualGoods.clientPackage));
		DownloadTask asyncTask = new DownloadTask(adapter);
		// The text must parse as an index into productItems, e.g. "3" selects productItems.get(3);
		// other text throws NumberFormatException.
		int index = Integer.parseInt(indexText.getText().toString());
		TapjoyLog.debug("Virtual Goods", "retry index: " + index);

		// Each widget reference is copied from the product's current task so the new task updates
		// the same row; a task must already be mapped for this product id.
		asyncTask.progressBar = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).progressBar;
		asyncTask.progressBar.setVisibility(View.GONE);
		asyncTask.progressBar.setProgress(0);
		asyncTask.warningIcon = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).warningIcon;
	    asyncTask.statusText = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).statusText;
	    asyncTask.retryButton = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).retryButton;
	    asyncTask.cancelButton = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).cancelButton;
	    asyncTask.secondaryStatusText = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).secondaryStatusText;
	    asyncTask.secondaryProgressBar = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).secondaryProgressBar;
	    asyncTask.failureIcon = adapter.downloadTasks.get(adapter.productItems.get(index).getId()).failureIcon;
		asyncTask.statusText.setText("Download Pending");
		
		asyncTask.retryButton.setVisibility(View.GONE);
		asyncTask.warningIcon.setVisibility(View.GONE);
	    
    	try{
    		// From here retryButton refers to the cancel button, so later calls on retryButton,
    		// including in the failure branch, act on the cancel button.
    		asyncTask.retryButton = asyncTask.cancelButton;
    	}
    	catch(Resources.NotFoundException e){
    		e.printStackTrace();
    	}
		
		ProductItem product = adapter.productItems.get(index);
        // Status is read from the old task before it is replaced, and only a RUNNING task is
        // cancelled.
        if (adapter.downloadTasks.get(product.getId()).getStatus() == AsyncTask.Status.RUNNING) {
        	adapter.downloadTasks.get(product.getId()).cancel(true);
        }
        
        // Replacing the entry under the same id makes later lookups for this product reach the new
        // task.
        adapter.downloadTasks.remove(product.getId());
        adapter.downloadTasks.put(product.getId(), asyncTask);
	
        try
        {
	    	DownloadAdapter.startDownload(adapter.downloadTasks.get(product.getId()), product);
        }
        catch(RejectedExecutionException | IllegalStateException e){
        	asyncTask.secondaryStatusText.setText("Download Failed");
        	asyncTask.statusText.setText("Download Failed");
        	asyncTask.downloadState = TJCVirtualGoods.DOWNLOAD_FAILED;
      		asyncTask.progressBar.setVisibility(View.GONE);
      		asyncTask.secondaryProgressBar.setVisibility(View.GONE);
      		asyncTask.failureIcon.setVisibility(View.VISIBLE);
      		asyncTask.warningIcon.setVisibility(View.VISIBLE);
      		asyncTask.cancelButton.setVisibility(View.VISIBLE);
      		asyncTask.retryButton.setVisibility(View.VISIBLE);
        }
	}
}
