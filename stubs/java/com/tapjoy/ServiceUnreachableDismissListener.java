/* Stand-in for the Tapjoy SDK's dismiss listener of the "Service is unreachable" dialog: clears the dialog flag. */
package com.tapjoy;

import android.content.DialogInterface;

class ServiceUnreachableDismissListener implements DialogInterface.OnDismissListener {
	final ServiceUnreachableDialog owner;

	ServiceUnreachableDismissListener(ServiceUnreachableDialog owner) {
		this.owner = owner;
	}

	public void onDismiss(DialogInterface dialog) {
		owner.goods.dialogState.setDialogShowing(false);
	}
}
