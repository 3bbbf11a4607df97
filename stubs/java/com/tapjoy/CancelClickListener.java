/* Stand-in for the Tapjoy SDK's "Cancel" button of the failed-purchase dialog: gives the purchase up. */
package com.tapjoy;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final VirtualGoodPurchaseTask task;

	CancelClickListener(VirtualGoodPurchaseTask task) {
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		task.goods.dialogState.setErrorShowing(false);
		TJCVirtualGoods.purchaseInProgress = false;
		TJCVirtualGoods.canceled = true;
	}
}
