/*
 * Logs that a dialog was cancelled and passes the held virtual-goods screen and product item to
 * TJCVirtualGoods.cancelDownload.
 */
package com.tapjoy;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnCancelListener{
	
	final TJCVirtualGoods goods;
	final ProductItem item;
	
	CancelDownloadListener(TJCVirtualGoods goods2, ProductItem item2){
		goods = goods2;
		item = item2;
	}
		
	public void onCancel(DialogInterface dialog){
		TapjoyLog.debug("Virtual Goods", "onCANCEL");

		TJCVirtualGoods.cancelDownload(goods, item);
	}
}
