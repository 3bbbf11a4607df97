/*
 * Cancel-button handler for the purchase-confirm and service-unreachable dialogs; it only clears
 * the screen's general dialog-showing flag.
 */
package com.tapjoy;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener{
	
	final TJCVirtualGoods goods;
	
	DismissDialogListener(TJCVirtualGoods goods2){
		goods = goods2;
	}
		
	public void onClick(DialogInterface dialog, int id){
		goods.dialogState.setDialogShowing(false);
	}
}
