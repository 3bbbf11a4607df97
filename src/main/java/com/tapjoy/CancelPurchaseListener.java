/*
 * On a dialog button press, whichever button was pressed, calls cancel(true) on the screen's
 * pending task and marks the purchase dialog as no longer showing.
 */
package com.tapjoy;

import android.content.DialogInterface;

class CancelPurchaseListener implements android.content.DialogInterface.OnClickListener{
	
	final TJCVirtualGoods goods;
	
	CancelPurchaseListener(TJCVirtualGoods goods2){
		goods = goods2;
	}
	
	public void onClick(DialogInterface dialog, int id){
		goods.pendingTask.cancel(true);
		goods.dialogState.setPurchaseDialogShowing(false);
	}
}
