/*
 * Runnable that builds and shows a dialog saying the service is unreachable, with Retry handled by
 * ReloadDialogListener and Cancel by DismissDialogListener. The dialog is kept in
 * goods.serviceDialog, and a BadTokenException from show() is swallowed.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.view.WindowManager;

class ServiceUnreachableDialog implements Runnable {
	
	final TJCVirtualGoods goods;
	
	ServiceUnreachableDialog(TJCVirtualGoods goods2) {
		goods = goods2;
	}
	
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(goods);
		builder.setNegativeButton("Cancel", 
				new DismissDialogListener(goods));
		builder.setPositiveButton("Retry", 
				new ReloadDialogListener(goods));
		builder.setMessage("Service is unreachable.\nDo you want to try again?");
		goods.serviceDialog = builder.create();
		goods.serviceDialog.setOnDismissListener(new ServiceUnreachableDismissListener(this));
		try{
			goods.serviceDialog.show();
		}
		catch(WindowManager.BadTokenException e){
			// the window is no longer valid; the dialog is not shown
		}
	}
}
