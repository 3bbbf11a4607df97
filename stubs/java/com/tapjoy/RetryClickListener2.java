/* Stand-in for the Tapjoy SDK's "Retry" button of the failed-purchase dialog: buys goods.retryItem again. */
package com.tapjoy;

import android.content.DialogInterface;

class RetryClickListener2 implements DialogInterface.OnClickListener {
	final VirtualGoodPurchaseTask task;

	RetryClickListener2(VirtualGoodPurchaseTask task) {
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		task.goods.dialogState.setErrorShowing(false);
		TJCVirtualGoods.selectedProduct = task.goods.retryItem;
		PurchaseHandler.getInstance(TJCVirtualGoods.purchaseKey).purchase(task.goods, task.goods.retryItem.getId());
	}
}
