/*
 * OK handler of the purchase confirm dialog: sets the static purchase flags, starts the selected
 * product's purchase through the PurchaseHandler for purchaseKey or reports a missing product,
 * then marks the purchase dialog as not showing.
 */
package com.tapjoy;

import android.content.DialogInterface;

class PurchaseConfirmListener implements DialogInterface.OnClickListener{
	
	final TJCVirtualGoods goods;
	
	PurchaseConfirmListener(TJCVirtualGoods goods2){
		goods = goods2;
	}
		
	public void onClick(DialogInterface dialog, int id){
		final PurchaseHandler ph = PurchaseHandler.getInstance(TJCVirtualGoods.purchaseKey);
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
        
		goods.dialogState.setPurchaseDialogShowing(false);
	}
}
