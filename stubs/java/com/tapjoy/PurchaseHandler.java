/*
 * Stand-in for the Tapjoy SDK's purchase handler: one instance, which starts a VirtualGoodPurchaseTask with the
 * store's views, reads spend answers, and holds the listeners the store reports to.
 */
package com.tapjoy;

import android.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PurchaseHandler {
	public interface DownloadListener { void onDownloadComplete(ProductItem item); }
	public interface SpendPointsListener { void onSpendPointsFailed(String error); }

	/** GET of url + params; the body, or null when the service cannot be reached. */
	public static class Connection {
		public String connectToURL(String url, String params) {
			try {
				InputStream in = HttpRequester.request(null, url, "", params);
				return new String(in.readAllBytes(), "UTF-8");
			} catch (Exception e) {
				TapjoyLog.e("Tapjoy", "connectToURL failed: " + e);
				return null;
			}
		}
	}

	static PurchaseHandler instance;
	public static DownloadListener downloadListener;
	public static SpendPointsListener spendPointsListener;
	static Connection connection = new Connection();
	String urlParams = TJCVirtualGoods.urlParams;
	int tapPoints;

	/** The key is the purchase key or a Context; both forms give the one handler. */
	public static PurchaseHandler getInstance(Object key) {
		if (instance == null)
			instance = new PurchaseHandler();
		return instance;
	}

	void purchase(TJCVirtualGoods goods, String id) {
		VirtualGoodPurchaseTask task = new VirtualGoodPurchaseTask(goods);
		task.progressDialog = goods.progressDialog;
		task.purchaseDialog = goods.purchaseDialog;
		task.fetchDialog = goods.fetchDialog;
		task.balanceTable = goods.purchasedItemsTable;
		task.storeTable = goods.storeItemsTable;
		task.progressBar = goods.progressBar;
		task.goodsButton = TJCVirtualGoods.goodsButton;
		task.secondaryButton = goods.secondaryButton;
		task.titleText = goods.titleText;
		task.goodsImage = goods.goodsImage;
		task.errorDialog = goods.errorDialog;
		goods.pendingTask = task;
		goods.progressDialog.show();
		goods.dialogState.setProgressShowing(true);
		task.execute(new ProductItem[] { TJCVirtualGoods.selectedProduct });
	}

	void handleMissingProduct(TJCVirtualGoods goods) {
		TJCVirtualGoods.purchaseInProgress = false;
		new AlertDialog.Builder(goods).setMessage("No item is selected.").setPositiveButton("OK", null).show();
	}

	/** True when the spend answer reports success. */
	boolean handleSpendPointsResponse(String response) {
		ArrayList result = PurchaseResponseParser.parse(new ByteArrayInputStream(response.getBytes()), null);
		return result != null && "true".equals(result.get(1));
	}
}
