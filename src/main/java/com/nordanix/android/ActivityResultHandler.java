/*
 * Extends ActivityPaymentProvider so that onActivityResult returns false whatever request, result
 * code or intent it gets.
 */
package com.nordanix.android;

import android.content.Intent;

public class ActivityResultHandler extends ActivityPaymentProvider {
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	    return false;
	}
}
