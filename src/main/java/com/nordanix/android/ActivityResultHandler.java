package com.nordanix.android;

import android.content.Intent;

public class ActivityResultHandler extends ActivityResultBase {
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	    return false;
	}
}
