/* Stand-in for the Tapjoy SDK's "Get More" button of the low-balance dialog; the offer wall it opens is not here, so it closes the dialog. */
package com.tapjoy;

import android.content.DialogInterface;

class GetMoreClickListener implements DialogInterface.OnClickListener {
	final VirtualGoodPurchaseTask task;

	GetMoreClickListener(VirtualGoodPurchaseTask task) {
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		task.goods.dialogState.setPurchaseDialogShowing(false);
	}
}
