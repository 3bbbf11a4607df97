/*
 * Stand-in for the Tapjoy SDK's download list: one row per item with the views its DownloadTask drives,
 * the queue of running downloads, and the items saved in the local tables.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter {
	static boolean dialogShowing;
	/** Tasks started and not yet finished. */
	static final Collection<DownloadTask> downloadQueue = new ArrayList<DownloadTask>();
	final Context context;
	final Map<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
	final List<ProductItem> productItems = new ArrayList<ProductItem>();
	final Map<String, ProductItem> downloadingItems = new HashMap<String, ProductItem>();
	int selectedIndex;
	int finishedCount;
	String errorMessage;
	PurchaseHandler purchaseHandler;
	final LinearLayout list;

	DownloadAdapter(Context activity) {
		context = activity;
		list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
	}

	/** Runs the task; a rejected start throws RejectedExecutionException or IllegalStateException. */
	static void startDownload(DownloadTask task, ProductItem item) {
		task.execute(item);
		downloadQueue.add(task);
		task.manager.downloadingItems.put(item.getId(), item);
	}

	void removeTask(DownloadTask task) {
		downloadQueue.remove(task);
	}

	/** The last segment of the data file's URL, or "" when the item has none. */
	static String getFileName(DownloadAdapter adapter, String url) {
		return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
	}

	static ArrayList<ProductItem> getSavedItems(Context context) {
		ArrayList<ProductItem> items = new ArrayList<ProductItem>();
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);
		Cursor c = db.rawQuery("SELECT VGStoreItemID, AppleProductID, Price, Name, Description, ItemTypeName, ItemsOwned,"
				+ " ThumbImageName, FullImageName, DataFileName FROM tapjoy_VGStoreItems", null);
		while (c.moveToNext()) {
			ProductItem item = new ProductItem();
			item.id = c.getString(0);
			item.appleProductID = c.getString(1);
			item.price = c.getString(2);
			item.name = StringEscapes.unescapeQuotes(c.getString(3));
			item.description = StringEscapes.unescapeQuotes(c.getString(4));
			item.itemTypeName = StringEscapes.unescapeQuotes(c.getString(5));
			item.numberOwned = c.getInt(6);
			item.thumbImageName = c.getString(7);
			item.fullImageName = c.getString(8);
			item.dataFileLocation = c.getString(9);
			Cursor a = db.rawQuery("SELECT AttributeName, AttributeValue FROM tapjoy_VGStoreItemAttribute WHERE VGStoreItemID = ?", new String[] { item.id });
			while (a.moveToNext())
				item.attributes.add(new VirtualGoodAttribute(StringEscapes.unescapeQuotes(a.getString(0)), StringEscapes.unescapeQuotes(a.getString(1))));
			a.close();
			items.add(item);
		}
		c.close();
		db.close();
		return items;
	}

	/** Adds the item's row (index, name, status, bars, icons, retry and cancel buttons) and its unstarted task. */
	DownloadTask addRow(final ProductItem item) {
		final TJCVirtualGoods goods = (TJCVirtualGoods) context;
		DownloadTask task = new DownloadTask(this);
		LinearLayout row = new LinearLayout(context);
		TextView index = new TextView(context);
		index.setId(context.getResources().getIdentifier("Index", "id", TJCVirtualGoods.clientPackage));
		index.setText("" + productItems.size());
		row.addView(index);
		row.addView(task.statusText = new TextView(context));
		row.addView(task.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal));
		row.addView(task.secondaryStatusText = new TextView(context));
		row.addView(task.secondaryProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal));
		row.addView(task.failureIcon = new ImageView(context));
		row.addView(task.warningIcon = new ImageView(context));
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(task.retryButton = new Button(context));
		buttons.addView(task.cancelButton = new Button(context));
		row.addView(buttons);
		task.retryButton.setText("Retry");
		task.retryButton.setOnClickListener(new RetryClickListener(this));
		task.cancelButton.setText("Cancel");
		task.cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(context).setMessage("Cancel the download of " + item.getName() + "?")
						.setPositiveButton("Yes", new ConfirmCancelListener(goods, item)).setNegativeButton("No", null).show();
			}
		});
		for (View v : new View[] { task.failureIcon, task.warningIcon, task.retryButton, task.cancelButton })
			v.setVisibility(View.GONE);
		list.addView(row);
		productItems.add(item);
		downloadTasks.put(item.getId(), task);
		return task;
	}
}
