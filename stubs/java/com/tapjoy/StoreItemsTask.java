/*
 * Stand-in for the Tapjoy SDK's store-tab loader, the twin of PurchasedItemsTask: fetches the store's items
 * (path get_vg_store_items/all, chosen here) and lists them; when the service cannot be reached it shows
 * the ServiceUnreachableDialog.
 */
package com.tapjoy;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TableLayout;

import java.util.ArrayList;

class StoreItemsTask extends AsyncTask<Void, Void, ArrayList> {
	TableLayout table;
	View statusView, footerView;
	Context context;
	final TJCVirtualGoods goods;

	StoreItemsTask(TJCVirtualGoods goods) {
		this.goods = goods;
	}

	@Override
	protected ArrayList doInBackground(Void... none) {
		try {
			return PurchasedItemsParser.parse(HttpRequester.request(context, "https://ws.tapjoyads.com/", "get_vg_store_items/all?",
					TJCVirtualGoods.urlParams + "&start=" + goods.storeItemsStart + "&max=25"), 0, goods);
		} catch (TapjoyException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList items) {
		statusView.setVisibility(items == null ? View.VISIBLE : View.GONE);
		if (items == null) {
			new ServiceUnreachableDialog(goods).run();
			return;
		}
		goods.storeItems.addAll(items);
		for (Object item : items)
			table.addView(TJCVirtualGoods.itemRow(context, (ProductItem) item));
	}
}
