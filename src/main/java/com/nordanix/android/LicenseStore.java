/*
 * Holds the license status and the key and signature pair in static fields. It persists only the
 * licensed flag followed by a 255-byte buffer to a file in the etc directory. initialize clears
 * the buffer and then reads the file, and setLicenseStatus rewrites the file at once. The key and
 * signature stay in memory only, and getLicenseState reports 1 only when licensed is true and both
 * strings are set.
 */
package com.nordanix.android;

import com.urbanairship.push.IntentReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LicenseStore {	
	private static String licenseKey = null;
	private static String licenseSignature = null;
	public static boolean licensed = false;	
	/**
	 * Written after the flag and read back in the same order. It is cleared in initialize before
	 * the read, so a missing file leaves it cleared.
	 */
	private static byte[] fileBuffer = new byte[255];
	private static String extraKey = null;
	private static boolean checked = false;
	public static Class receiverClass = null;
	
	public static void initialize() {
		GluUtil.clearBytes(fileBuffer);
		readLicenseFile();
		IntentReceiver.a();
	}
	
	public static void setLicenseStatus(int status) {
		// Any status other than 1 counts as unlicensed.
		licensed = status == 1;					
		writeLicenseFile();
		IntentReceiver.b();
	}
	
	public static void setExtraKey(String value) {
		extraKey = value;
	}
	
	public static void setKeys(String _key, String _signature) {
		licenseKey = _key;
		licenseSignature = _signature;
	}
	
	public static void setChecked(boolean _checked) {
		checked = _checked;
	}
	
	public static int getLicenseState() {
		// For example, licensed true with a null signature still yields 0.
		return (licensed && licenseKey != null && licenseSignature != null) ? 1 : 0;
	}
	
	public static byte[] getLicenseKeyBytes() {
		return licenseKey == null ? null : GluUtil.utf8Encode(licenseKey, true);
	}
	
	public static byte[] getLicenseSignatureBytes() {
		return licenseSignature == null ? null : GluUtil.utf8Encode(licenseSignature, true);
	}
	
	public static void clearKeys() {
		licenseKey = null;
		licenseSignature = null;
	}
	
	public static boolean isUnlicensed() {
		return !licensed;
	}
	
	public static void readLicenseFile() {
		File file = getLicenseFile();
		// A missing file leaves licensed at its current value. Read errors are logged and not
		// thrown.
		if (!file.exists()) return;
		try {			
			FileInputStream fis = new FileInputStream(file);
			licensed = GluUtil.readBoolean(fis);
			GluUtil.readBytes(fis, fileBuffer);
			fis.close();
		} catch (Exception ex) {
			DebugLog.logWarning("Failed to read file for some reason: " + file.getAbsolutePath());
		}
	}
	
	public static void writeLicenseFile() {
		File file = getLicenseFile();
		try {
			// The false argument truncates the file instead of appending. The write order, boolean
			// then buffer, must match readLicenseFile.
			FileOutputStream fos = new FileOutputStream(file, false);
			GluUtil.writeBoolean(fos, licensed);
			GluUtil.writeBytes(fos, fileBuffer);
			fos.close();
		} catch (Exception ex) {
			DebugLog.logWarning("Failed to write file for some reason: " + file.getAbsolutePath());
		}
	}

	public static boolean isEnabled() {
		// Reports the push build flag, not the license state.
		return BuildFlags.pushEnabled;
	}	

	private static File getLicenseFile() {		
		return new File(GluUtil.getEtcDirPath() + "ep");
	}
	
}
