/*
 * Dialog button handler that closes the dialog whose button was pressed, keeping a reference to
 * the purchase task that built it.
 */
package com.tapjoy;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final VirtualGoodPurchaseTask owner;
	
	DismissClickListener(VirtualGoodPurchaseTask virtualgoodsdialogowner)
	{
		super();
		owner = virtualgoodsdialogowner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		dialogInterface.dismiss();
	}
}
