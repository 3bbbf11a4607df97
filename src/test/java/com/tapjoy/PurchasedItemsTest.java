/*
 * Checks the purchased-items list in three states. With no purchases it shows the empty view.
 * Otherwise it shows one row per purchased item. When the service can't be reached, it lists the
 * items saved by a finished download.
 */
package com.tapjoy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

public class PurchasedItemsTest extends StoreTest {
	String firstRow() {
		return text((TextView) ((TableRow) goods.purchasedItemsTable.getChildAt(0)).getChildAt(0));
	}

	@Test
	public void listsNoneThenTheItemsThenTheSavedOnesWhenUnreachable() throws Exception {
		goods.loadPurchasedItems();
		idle();
		assertEquals(View.VISIBLE, TJCVirtualGoods.noPurchasedItemsView.getVisibility());

		service.purchased.add("shield");
		goods.loadPurchasedItems();
		idle();
		assertEquals(View.GONE, TJCVirtualGoods.noPurchasedItemsView.getVisibility());
		assertEquals(1, goods.purchasedItems.size());
		assertEquals("Shield", firstRow());

		ProductItem sword = storeItem("sword");
		DownloadAdapter.startDownload(goods.downloads.addRow(sword), sword);
		idle();
		// Offline, the list holds only the downloaded sword, not the shield the service reported
		// earlier.
		HttpRequester.host = deadBase();
		goods.loadPurchasedItems();
		idle();
		assertEquals(1, goods.purchasedItems.size());
		assertEquals("Hero's Sword", firstRow());
	}
}
