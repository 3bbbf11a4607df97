/*
 * Dialog button handler that ignores which button was pressed and asks TJCVirtualGoods to cancel
 * the download of the held product item.
 */
package com.tapjoy;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener{
	
	final TJCVirtualGoods goods;
	final ProductItem item;
	
	ConfirmCancelListener(TJCVirtualGoods goods2, ProductItem item2){
		goods = goods2;
		item = item2;
	}
    	
    public void onClick(DialogInterface dialog, int id) { 
		TJCVirtualGoods.cancelDownload(goods, item);
   }
}
