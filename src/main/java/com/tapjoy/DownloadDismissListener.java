/*
 * Clears the static DownloadAdapter.dialogShowing flag whenever the dialog it is attached to is
 * dismissed, whatever caused the dismissal.
 */
package com.tapjoy;

import android.content.DialogInterface;

class DownloadDismissListener implements android.content.DialogInterface.OnDismissListener{
	
	final DownloadAdapter adapter;
	
	DownloadDismissListener(DownloadAdapter downloadadapter){
		adapter = downloadadapter;
	}
	
	public void onDismiss(DialogInterface dialog) {
 	   DownloadAdapter.dialogShowing = false;
	}
}
