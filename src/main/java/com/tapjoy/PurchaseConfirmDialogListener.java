/*
 * On a view click, builds a dialog asking whether to buy the held item at the held price in the
 * screen's currency, with OK handled by PurchaseConfirmListener and Cancel by
 * DismissDialogListener. The dialog is stored in goods.confirmDialog, and once shown its message
 * and showing flag are copied into goods.dialogState.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

class PurchaseConfirmDialogListener implements View.OnClickListener {
	
	final TJCVirtualGoods goods;
	final String price;
	final String itemName;
	
	PurchaseConfirmDialogListener(TJCVirtualGoods goods2, String itemName2, String price2){
		goods = goods2;
		itemName = itemName2;
		price = price2;
	}
	
	public void onClick(View v) {
         goods.confirmDialog = new AlertDialog.Builder(goods)
         .setTitle("")
         .setMessage("Are you sure you want  \n" + itemName + " for " + price + " " + goods.currencyName + "?" )
         .setPositiveButton("OK", new PurchaseConfirmListener(goods))
         .setNegativeButton("Cancel", new DismissDialogListener(goods))
         .create();
		 
	     try{
	    	 goods.confirmDialog.show();
	    	 // These run only after show() returns, so with an invalid window token the recorded
	    	 // dialog state is left unchanged.
	    	 goods.dialogState.setDialogMessage("Are you sure you want  \n" + itemName + " for " + price + " " + goods.currencyName + "?");
	    	 goods.dialogState.setDialogShowing(true);
	     }
	     catch(WindowManager.BadTokenException e){
	    	 // the window is no longer valid; the dialog is not shown
	     }
	}	
}
