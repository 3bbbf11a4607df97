/*
 * Checks buying an item for points: the confirm dialog, the low-balance dialog, the retry dialog
 * when the service can't be reached, and the download that follows a purchase. buy() answers the
 * confirm dialog with OK and returns whichever dialog is shown next.
 */
package com.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

public class PurchaseTest extends StoreTest {
	/** Asks to buy the item and answers OK; returns the dialog that follows. */
	AlertDialog buy(ProductItem item) {
		TJCVirtualGoods.selectedProduct = item;
		new PurchaseConfirmDialogListener(goods, item.getName(), item.getPrice()).onClick(null);
		AlertDialog confirm = dialog();
		assertEquals("Are you sure you want  \n" + item.getName() + " for " + item.getPrice() + " Points?", message(confirm));
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		return dialog();
	}

	@Test
	public void buyingNeedsTheBalanceThenDownloadsTheItem() {
		ProductItem sword = storeItem("sword");
		AlertDialog low = buy(sword);
		assertEquals("You do not have enough balance to purchase this item.", message(low));
		assertEquals("OK", low.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Get More", low.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(low, AlertDialog.BUTTON_POSITIVE);
		assertFalse(low.isShowing());

		// With 150 points the purchase leaves 50, so the sword costs 100. The item is downloaded
		// straight away.
		service.setBalance(150);
		assertEquals("You bought Hero's Sword.", message(buy(sword)));
		assertEquals(50, service.balance());
		assertEquals("Download Completed", text(goods.downloads.downloadTasks.get("sword").statusText));
		assertTrue(itemFolder("sword").isDirectory());
	}

	@Test
	public void unreachableServiceOffersRetryAndCancel() throws Exception {
		ProductItem shield = storeItem("shield");
		// deadBase sends requests to a host that doesn't answer. Pressing retry after switching
		// back to the live service completes the purchase, and 50 points minus the shield's 50
		// leaves 0.
		HttpRequester.host = deadBase();
		AlertDialog error = buy(shield);
		assertEquals("Service is unreachable.\nDo you want to try again?", message(error));
		HttpRequester.host = service.base();
		service.setBalance(50);
		click(error, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, service.balance());
		assertEquals("You bought Shield.", message(dialog()));

		HttpRequester.host = deadBase();
		error = buy(shield);
		click(error, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(error.isShowing());
		assertTrue(TJCVirtualGoods.canceled);
		assertFalse(goods.dialogState.errorShowing);
	}

	@Test
	public void brokenOffAnswerOffersRetryNotTheLastResult() {
		ProductItem sword = storeItem("sword");
		assertEquals("You do not have enough balance to purchase this item.", message(buy(sword)));
		// cutPurchaseAnswers breaks the reply off. The dialog must then offer a retry rather than
		// repeat the earlier low-balance result.
		service.cutPurchaseAnswers = true;
		assertEquals("Service is unreachable.\nDo you want to try again?", message(buy(sword)));
	}
}
