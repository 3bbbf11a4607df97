/*
 * Retry button handler that asks the screen to reload first and only then clears its
 * dialog-showing flag.
 */
package com.tapjoy;

import android.content.DialogInterface;

class ReloadDialogListener implements android.content.DialogInterface.OnClickListener {

	final TJCVirtualGoods goods;
	
	ReloadDialogListener(TJCVirtualGoods goods2) {
		goods = goods2;
	}
	    
	public void onClick(DialogInterface dialog, int id){
		goods.reload();
		goods.dialogState.setDialogShowing(false);
	}
}
