/*
 * Buys one virtual good in the background and shows the outcome on the UI thread. doInBackground
 * sends the item's id with the shared URL parameters, reads the reply as message, status and error
 * text, and stores the message and a failure flag on the goods screen. onPostExecute copies this
 * task's view and dialog fields onto the goods screen, closes the progress dialog, then shows a
 * retry dialog on error, a refusal dialog with a Get More button, or the success path with a
 * balance refresh. Without an error it then reloads the store list from offset 0 with a new fetch
 * task.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

class VirtualGoodPurchaseTask extends AsyncTask {
	public ProgressDialog progressDialog;
	public Dialog purchaseDialog;
	public Dialog fetchDialog;
	public TableLayout balanceTable;
	public TableLayout storeTable;
	public ProgressBar progressBar;
	public Button goodsButton;
	public Button secondaryButton;
	public TextView titleText;
	public ImageView goodsImage;
	public Dialog errorDialog;
	/**
	 * Holds the request exception, or one built for a non-empty error text or a missing reply;
	 * when set, the UI step offers a retry instead of a result.
	 */
	private Exception error;
	final TJCVirtualGoods goods;
	
	VirtualGoodPurchaseTask(TJCVirtualGoods tjcvirtualgoods) {
		super();
		error = null;
		progressDialog = null;
		purchaseDialog = null;
		fetchDialog = null;
		balanceTable = null;
		storeTable = null;
		progressBar = null;
		goodsButton = null;
		secondaryButton = null;
		titleText = null;
		goodsImage = null;
		errorDialog = null;
		goods = tjcvirtualgoods;
	}

	/**
	 * Only the first item is used, and it is returned unchanged so the UI step knows which item
	 * the result belongs to.
	 */
	protected ProductItem purchaseItem(ProductItem... aproductitem) {
		ArrayList arraylist = null;
		
		try {
			TapjoyLog.info("Virtual Goods", (new StringBuilder()).append("virtual_good_id: ").append(aproductitem[0].getId()).toString());
			InputStream inputstream = HttpRequester.request(TJCVirtualGoods.appContext, "https://ws.tapjoyads.com/", "purchase_vg?", (new StringBuilder()).append(TJCVirtualGoods.urlParams).append("&virtual_good_id=").append(aproductitem[0].getId()).toString());
			if(null != inputstream) {
				arraylist = PurchaseResponseParser.parse(inputstream, goods);
				if(null != arraylist && arraylist.size() > 0)
				{
					// The reply is read by position: index 0 is the message, index 1 the status,
					// index 2 an error text that becomes an error when non-empty.
					if(!((String)arraylist.get(2)).equals(""))
						error = new TapjoyException("Error Message", 12);
					goods.purchaseMessage = (String)arraylist.get(0);
					// The server answers "false" when the purchase did not go through
					if(arraylist.get(1).equals("false"))
						goods.purchaseFailed = true;
					else
						goods.purchaseFailed = false;
				}
			}
			// A null stream, null list or empty list all count as no answer and become an error.
			if(null == arraylist || arraylist.size() == 0)
				error = new TapjoyException("No purchase answer", 12);
		} catch(TapjoyException tapjoyexception) {
			TapjoyLog.error("Tapjoy", (new StringBuilder()).append("Failed to purchase item.  e: ").append(tapjoyexception.toString()).toString());
			error = tapjoyexception;
		}
		return aproductitem[0];
	}
	
	protected void showPurchaseResult(ProductItem productitem) {
		// progressDialog is copied here and cancelled two lines below, so the caller must have set
		// it before execute.
		goods.progressDialog = progressDialog;
		goods.purchaseDialog = purchaseDialog;
		goods.fetchDialog = fetchDialog;
		goods.storeItemsTable = storeTable;
		goods.purchasedItemsTable = balanceTable;
		goods.progressBar = progressBar;
		TJCVirtualGoods.goodsButton = goodsButton;
		goods.goodsImage = goodsImage;
		goods.titleText = titleText;
		goods.secondaryButton = secondaryButton;
		goods.errorDialog = errorDialog;
		goods.progressDialog.cancel();
		goods.dialogState.setProgressShowing(false);
		if(null != error)
		{
			// The failed item is stored as the retry item before the dialog is built with
			// listeners bound to this task.
			goods.retryItem = productitem;
			// The new dialog is kept only on this task; goods.errorDialog still holds the value
			// copied above.
			errorDialog = (new AlertDialog.Builder(goods)).setMessage("Service is unreachable.\nDo you want to try again?").setNegativeButton("Cancel", new CancelClickListener(this)).setPositiveButton("Retry", new RetryClickListener2(this)).create();
			try {
				// If show throws BadTokenException the state flags below are never set, and the
				// exception is swallowed.
				if(null != errorDialog && null != goods.dialogState)
				{
					errorDialog.show();
					goods.dialogState.setErrorShowing(true);
					goods.dialogState.setErrorMessage("Service is unreachable.\nDo you want to try again?");
				}
			} catch(WindowManager.BadTokenException ex) {}
		}
		else
		{
			
			productitem.getId();
			if(goods.purchaseFailed)
			{
				goods.confirmDialog.cancel();
				// The server text "Balance too low", in any letter case, is replaced by a full
				// sentence before display.
				if(goods.purchaseMessage.equalsIgnoreCase("Balance too low"))
					goods.purchaseMessage = "You do not have enough balance to purchase this item.";
				goods.purchaseDialog = (new AlertDialog.Builder(goods)).setTitle("").setMessage(goods.purchaseMessage).setPositiveButton("OK", new DismissClickListener(this)).setNegativeButton("Get More", new GetMoreClickListener(this)).create();
				try {
					goods.purchaseDialog.show();
					goods.dialogState.setPurchaseMessage(goods.purchaseMessage);
					goods.dialogState.setPurchaseDialogShowing(true);
				} catch(WindowManager.BadTokenException ex) {}
			} else
			if(!goods.purchaseFailed)
			{
				goods.refreshBalance(goods);
				goods.showPurchaseSuccess(goods.purchaseMessage, productitem);
			}
		}
		// The last item is recorded on both the error and the result paths.
		if(productitem != null && goods.dialogState != null)
			goods.dialogState.setLastItem(productitem);
		// Error is null for both accepted and refused purchases, so either one reloads the store
		// list.
		if(null == error)
		{
			TapjoyLog.info("Virtual Goods", "Now fetch store items again...");
			// Short busy-wait before the store items are fetched again
			long l = 0L;
			// Counts to 900000 on the UI thread, a delay whose length depends on the device,
			// before the refetch starts.
			while(l < 900000L)
				l++;
			// A new task is needed because an AsyncTask runs only once; the offset, table and item
			// list are reset so the first page replaces the old list, and its views and context
			// are set before execute.
			goods.storeItemsStart = 0;
			goods.storeItemsTask = new StoreItemsTask(goods);
			goods.storeItemsTable.removeAllViews();
			goods.storeItemsTask.table = goods.storeItemsTable;
			goods.storeItemsTask.statusView = goods.storeStatusView;
			goods.storeItemsTask.footerView = goods.storeFooterView;
			goods.storeItemsTask.context = goods;
			goods.storeItems.clear();
			goods.storeItemsTask.execute(new Void[0]);
		}
	}

	@Override
	protected Object doInBackground(Object aobj[]) {
		// Only the first argument is used, cast to ProductItem.
		return purchaseItem((ProductItem)aobj[0]);
	}

	@Override
	protected void onPostExecute(Object obj) {
		showPurchaseResult((ProductItem)obj);
	}
}
