/*
 * Stand-in for the Tapjoy SDK's store activity that hosts the virtual-goods screens: the purchased and store
 * tables, the dialogs, the download list, and the static settings and flags the store code shares.
 */
package com.tapjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class TJCVirtualGoods extends Activity {
	/** Download states; each "extracted" state directly follows its "downloaded" state, and the completed one follows that. */
	static final int DOWNLOAD_NOT_STARTED = 0, DOWNLOAD_FAILED = 10, DOWNLOAD_CONNECTING = 20, DOWNLOAD_STREAM_OPEN = 21,
			DOWNLOADED_TO_DEVICE = 22, EXTRACTED_ON_DEVICE = 23, DOWNLOAD_COMPLETED_ON_DEVICE = 24,
			DOWNLOAD_TO_SDCARD = 31, DOWNLOADED_TO_SDCARD = 32, EXTRACTED_ON_SDCARD = 33;

	/** Records what the store's dialogs show, so that they can be restored. */
	static class DialogState {
		boolean dialogShowing, purchaseDialogShowing, progressShowing, errorShowing;
		String dialogMessage, purchaseMessage, errorMessage;
		ProductItem lastItem;
		void setDialogShowing(boolean b) { dialogShowing = b; }
		void setDialogMessage(String s) { dialogMessage = s; }
		void setPurchaseDialogShowing(boolean b) { purchaseDialogShowing = b; }
		void setPurchaseMessage(String s) { purchaseMessage = s; }
		void setProgressShowing(boolean b) { progressShowing = b; }
		void setErrorShowing(boolean b) { errorShowing = b; }
		void setErrorMessage(String s) { errorMessage = s; }
		void setLastItem(ProductItem item) { lastItem = item; }
	}

	/** Loads item images; this stand-in has no image host, so nothing is ever pending. */
	static class ItemDownloader {
		final Collection pending = new ArrayList();
	}

	static String clientPackage, purchaseKey;
	static String urlParams = "";
	/** Where the relative "data/data/" item folders go; a device resolves it from "/", tests point it under target/. */
	static String dataPath = "data/data/";
	static Context appContext;
	static Activity virtualGoodsActivity;
	static boolean purchaseInProgress, purchaseConfirmed, canceled, sdCardUsed;
	static ProductItem selectedProduct;
	static View noPurchasedItemsView;
	static Button goodsButton;

	final DialogState dialogState = new DialogState();
	final ItemDownloader itemDownloader = new ItemDownloader();
	VirtualGoodPurchaseTask pendingTask;
	AlertDialog confirmDialog, serviceDialog;
	ProgressDialog progressDialog;
	Dialog purchaseDialog, fetchDialog, errorDialog;
	String currencyName = "Points", purchaseMessage;
	boolean purchaseFailed, purchasedItemsLoaded;
	int purchasedItemsStart, storeItemsStart;
	final ArrayList purchasedItems = new ArrayList(), storeItems = new ArrayList();
	View purchasedLoadingView, storeStatusView, storeFooterView;
	TableLayout purchasedItemsTable, storeItemsTable;
	Button purchasedItemsButton, secondaryButton;
	ProgressBar progressBar;
	ImageView goodsImage;
	TextView titleText;
	ProductItem retryItem;
	StoreItemsTask storeItemsTask;
	DownloadAdapter downloads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientPackage = getPackageName();
		appContext = getApplicationContext();
		virtualGoodsActivity = this;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleText = add(root, new TextView(this));
		goodsImage = add(root, new ImageView(this));
		goodsButton = add(root, new Button(this));
		purchasedItemsButton = add(root, new Button(this));
		secondaryButton = add(root, new Button(this));
		progressBar = add(root, new ProgressBar(this));
		purchasedLoadingView = add(root, new ProgressBar(this));
		TextView none = add(root, new TextView(this));
		none.setText("No purchased items.");
		noPurchasedItemsView = none;
		purchasedItemsTable = add(root, new TableLayout(this));
		storeStatusView = add(root, new TextView(this));
		storeItemsTable = add(root, new TableLayout(this));
		storeFooterView = add(root, new TextView(this));
		downloads = new DownloadAdapter(this);
		root.addView(downloads.list);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		setContentView(root);
	}

	static <T extends View> T add(ViewGroup parent, T view) {
		parent.addView(view);
		return view;
	}

	/** Starts the purchased-items tab. */
	void loadPurchasedItems() {
		PurchasedItemsTask task = new PurchasedItemsTask(this);
		task.table = purchasedItemsTable;
		task.progressBar = progressBar;
		task.context = this;
		task.execute(new Void[0]);
	}

	/** Fetches the store again. */
	void reload() {
		storeItemsStart = 0;
		storeItemsTask = new StoreItemsTask(this);
		storeItemsTable.removeAllViews();
		storeItemsTask.table = storeItemsTable;
		storeItemsTask.statusView = storeStatusView;
		storeItemsTask.footerView = storeFooterView;
		storeItemsTask.context = this;
		storeItems.clear();
		storeItemsTask.execute(new Void[0]);
	}

	void resetPurchasedItems() {
		purchasedItemsStart = 0;
		purchasedItemsLoaded = false;
	}

	void addPurchasedItemRows(int from, Context context) {
		for (int i = from; i < purchasedItems.size(); i++)
			purchasedItemsTable.addView(itemRow(context, (ProductItem) purchasedItems.get(i)));
	}

	static TableRow itemRow(Context context, ProductItem item) {
		TableRow row = new TableRow(context);
		TextView name = new TextView(context);
		name.setText(item.getName());
		row.addView(name);
		return row;
	}

	void loadPurchasedImages(int from, Context context) {
		ProductItem.imageLoadIndex = purchasedItems.size();
	}

	/** No balance call exists in this store's code, so there is nothing to refresh. */
	void refreshBalance(TJCVirtualGoods goods) {
	}

	void showPurchaseSuccess(String message, ProductItem item) {
		purchaseDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).create();
		purchaseDialog.show();
		DownloadAdapter.startDownload(downloads.addRow(item), item);
	}

	void onDownloadsFinished() {
		TapjoyLog.i("Virtual Goods", "All downloads finished");
	}

	static void setSdCardUsed(boolean used) {
		sdCardUsed = used;
	}

	static void cancelDownload(TJCVirtualGoods goods, ProductItem item) {
		DownloadTask task = goods.downloads.downloadTasks.get(item.getId());
		if (task == null)
			return;
		task.cancel(true);
		DownloadAdapter.downloadQueue.remove(task);
		goods.downloads.downloadingItems.remove(item.getId());
		task.statusText.setText("Download Canceled");
		task.progressBar.setVisibility(View.GONE);
		task.retryButton.setVisibility(View.VISIBLE);
	}
}
