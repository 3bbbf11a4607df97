/*
 * Starts a purchase directly from a view click, with no confirm dialog, through the
 * PurchaseHandler looked up by TJCVirtualGoods.purchaseKey.
 */
package com.tapjoy;

import android.view.View;

class PurchaseClickListener implements android.view.View.OnClickListener {
	
	final TJCVirtualGoods goods;
	
	PurchaseClickListener(TJCVirtualGoods goods2) {
		goods = goods2;
	}

	public void onClick(View v)  
	{
		final PurchaseHandler ph = PurchaseHandler.getInstance(TJCVirtualGoods.purchaseKey);
		// These static flags are set before the handler check, so they change even when no handler
		// is found and nothing else happens.
		TJCVirtualGoods.purchaseInProgress = true;
		TJCVirtualGoods.purchaseConfirmed = true;
		TJCVirtualGoods.canceled = false;
		
		if (ph != null && TJCVirtualGoods.selectedProduct != null) {
			// Start the purchase for the selected product
			ph.purchase(goods, TJCVirtualGoods.selectedProduct.getId());
		} 
		else if (ph != null) {
			ph.handleMissingProduct(goods);
		}
	}
}
