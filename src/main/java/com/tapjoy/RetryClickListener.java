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

		final TextView retry_text = (TextView) ((LinearLayout) v.getParent().getParent()).findViewById(adapter.context.getResources().getIdentifier("Index", "id", TJCVirtualGoods.packageName));
		DownloadTask asyncTask = new DownloadTask(adapter);
		int index = Integer.parseInt(retry_text.getText().toString());
		TapjoyLog.debug("Virtual Goods", "retry index: " + index);

		asyncTask.progressBar = adapter.downloadTasks.get(((ProductItem) adapter.productItems.get(index)).getId()).progressBar;
		asyncTask.progressBar.setVisibility(View.GONE);
		asyncTask.progressBar.setProgress(0);
		asyncTask.secondaryView = adapter.downloadTasks.get(((ProductItem) adapter.productItems.get(index)).getId()).secondaryView;
	    asyncTask.titleView = adapter.downloadTasks.get(((ProductItem) adapter.productItems.get(index)).getId()).titleView;
	    asyncTask.actionView = adapter.downloadTasks.get(((ProductItem) adapter.productItems.get(index)).getId()).actionView;
	    asyncTask.titleView = adapter.downloadTasks.get(((ProductItem) adapter.productItems.get(index)).getId()).titleView;
		asyncTask.titleView.setText("Download Pending");
		
		asyncTask.actionView.setVisibility(View.GONE);
		asyncTask.secondaryView.setVisibility(View.GONE);
	    
    	try{
    		asyncTask.actionView = asyncTask.actionViewPending;
    	}
    	catch(Resources.NotFoundException e){
    		e.printStackTrace();
    	}
		
		ProductItem product = (ProductItem) adapter.items.get(index);
        if (adapter.downloadTasks.get(product.getId()).getStatus() == AsyncTask.Status.RUNNING) {
        	adapter.downloadTasks.get(product.getId()).cancel(true);
        }
        
        adapter.downloadTasks.remove(product.getId());
        adapter.downloadTasks.put(product.getId(), asyncTask);
	
        try
        {
	        DownloadTask asyncTask2 = adapter.downloadTasks.get(product.getId());
	    	DownloadAdapter.startDownload(asyncTask2, product);
        }
        catch(RejectedExecutionException | IllegalStateException e){
        	asyncTask.statusView.setText("Download Failed");
        	asyncTask.titleView.setText("Download Failed");
        	asyncTask.failed = true;
      		asyncTask.progressBar.setVisibility(View.GONE);
      		asyncTask.otherProgressBar.setVisibility(View.GONE);
      		asyncTask.primaryView.setVisibility(View.VISIBLE);
      		asyncTask.secondaryView.setVisibility(View.VISIBLE);
      		asyncTask.actionViewPending.setVisibility(View.VISIBLE);
      		asyncTask.actionView.setVisibility(View.VISIBLE);
        }
	}
}
