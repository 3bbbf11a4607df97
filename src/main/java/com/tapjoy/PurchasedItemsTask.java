/*
 * Loads one page of purchased virtual goods in the background and merges it into the shared goods
 * screen. onPreExecute shows the loading view, hides the empty view and clears the error.
 * doInBackground builds the query from the shared URL parameters, the goods' current start offset
 * and a page size of 25, then parses the reply. onPostExecute hides the loader and appends the new
 * rows, but after a failed request it first rebuilds the list from locally saved items. The caller
 * sets context and table before execute, since both are read later.
 */
package com.tapjoy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import java.io.InputStream;
import java.util.ArrayList;

class PurchasedItemsTask extends AsyncTask {
	public TableLayout table;
	public ProgressBar progressBar;
	public Context context;
	/**
	 * Set only when the request throws; read on the UI thread to choose the saved-items fallback.
	 */
	private TapjoyException error;
	final TJCVirtualGoods goods;
	
	PurchasedItemsTask(TJCVirtualGoods tjcvirtualgoods) {
		super();
		error = null;
		table = null;
		progressBar = null;
		context = null;
		goods = tjcvirtualgoods;
	}

	protected ArrayList fetchPurchasedItems(Void... avoid) {
		InputStream inputstream;
		TapjoyLog.info("Virtual Goods", "Fetching All Purchased Items");
		// With a start of 50 the query ends in "&start=50&max=25".
		String s = (new StringBuilder()).append(TJCVirtualGoods.urlParams).append("&start=").append(goods.purchasedItemsStart).append("&max=").append(25).toString();
		
		try {
			inputstream = HttpRequester.request(context, "https://ws.tapjoyads.com/", "get_vg_store_items/purchased?", s);
			TapjoyLog.info("Virtual Goods", (new StringBuilder()).append("Getting purchased virtual good items from https://ws.tapjoyads.com/get_vg_store_items/purchased?").append(s).toString());
			if(null != inputstream) {
				// A null stream skips parsing and falls through to return null, which the UI step
				// treats as no new page.
				return PurchasedItemsParser.parse(inputstream, 1, goods);
			}
		} catch(TapjoyException tapjoyexception) {
			tapjoyexception.printStackTrace();
			error = tapjoyexception;
		}
		return null;
	}

	protected void showPurchasedItems(ArrayList arraylist) {
		// Runs on the UI thread and publishes the table given to this task as the goods' purchased
		// table, which the fallback below clears.
		goods.purchasedLoadingView.setVisibility(View.GONE);
		goods.purchasedItemsTable = table;
		goods.purchasedItemsButton.setEnabled(true);
		if(null != error)
		{
			TapjoyLog.info("Virtual Goods", (new StringBuilder()).append("postExecute e: ").append(error.toString()).toString());
			TapjoyLog.error("Virtual Goods", (new StringBuilder()).append("Exception [").append(error.toString()).append("]").toString());
			// Fall back to the locally saved items
			goods.purchasedItemsTable.removeAllViews();
			goods.purchasedItems.clear();
			// The list is replaced by saved items, pending downloads and the shared image index
			// are reset, and rows are redrawn from position 0.
			goods.purchasedItems.addAll(DownloadAdapter.getSavedItems(context));
			goods.itemDownloader.pending.clear();
			ProductItem.imageLoadIndex = 0;
			goods.resetPurchasedItems();
			goods.addPurchasedItemRows(0, context);
		}
		if(null != arraylist)
		{
			// The size before appending is the start position for new rows; with 25 shown and 10
			// fetched it is 25.
			int size = goods.purchasedItems.size();
			goods.purchasedItems.addAll(arraylist);
			goods.addPurchasedItemRows(size, context);
			if(arraylist.size() > 0)
			{
				// Only a non-empty page marks the list loaded and starts image loading from the
				// shared index.
				goods.purchasedItemsLoaded = true;
				goods.loadPurchasedImages(ProductItem.imageLoadIndex, context);
			}
			if(goods.purchasedItems.size() < 1)
				TJCVirtualGoods.noPurchasedItemsView.setVisibility(View.VISIBLE);
		} else
		if(null == arraylist && goods.purchasedItems.size() < 1)
			TJCVirtualGoods.noPurchasedItemsView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object doInBackground(Object[] aobj) {
		return fetchPurchasedItems();
	}

	@Override
	protected void onCancelled()
	{
		// Each non-null item image is cast to BitmapDrawable and its bitmap recycled; any other
		// Drawable type would throw ClassCastException.
		int i = 0;
		int j = goods.purchasedItems.size();
		while(i < j) 
		{
			if(((ProductItem)goods.purchasedItems.get(i)).getImage() != null)
				((BitmapDrawable)((ProductItem)goods.purchasedItems.get(i)).getImage()).getBitmap().recycle();
			i++;
		}
	}

	@Override
	protected void onPostExecute(Object obj) {
		showPurchasedItems((ArrayList)obj);
	}

	@Override
	protected void onPreExecute()
	{
		error = null;
		goods.purchasedLoadingView.bringToFront();
		goods.purchasedLoadingView.setVisibility(View.VISIBLE);
		TJCVirtualGoods.noPurchasedItemsView.setVisibility(View.GONE);
	}
}
