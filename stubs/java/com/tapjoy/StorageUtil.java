/* Stand-in for the Tapjoy SDK's storage helper: free bytes from StatFs, as on a device; -1 when no card is mounted. */
package com.tapjoy;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
	public static long getAvailableInternalMemorySize() {
		return available(Environment.getDataDirectory());
	}

	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return -1;
		return available(Environment.getExternalStorageDirectory());
	}

	static long available(File path) {
		StatFs stat = new StatFs(path.getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
