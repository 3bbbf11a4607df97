/*
 * Dialog button handler that clears the static DownloadAdapter.dialogShowing flag shared by all
 * adapters, then cancels the dialog, which also fires any cancel listener set on it.
 */
package com.tapjoy;

import android.content.DialogInterface;

class DownloadCancelListener implements android.content.DialogInterface.OnClickListener{
	
	final DownloadAdapter adapter;
	
	DownloadCancelListener(DownloadAdapter downloadadapter){
		adapter = downloadadapter;
	}
	
    public void onClick(DialogInterface dialog, int id) {
 	   DownloadAdapter.dialogShowing = false;
        dialog.cancel();
   }
}
