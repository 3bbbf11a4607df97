/*
 * Holds save totals, a 216-byte payload and two entry stores, written and read in a fixed order,
 * with a 32-byte signature derived from the device id that readFrom checks before accepting a
 * load.
 */
package com.nordanix.android;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveData {
	public int serverTotal = 0;
	public int count = 0;
	public byte[] signature = new byte[32];
	public byte[] payload = new byte[216];
	public EntryStore primaryStore = new EntryStore();
	public EntryStore backupStore = new EntryStore();

	public SaveData() {
		clearState();
	}

	// derives the signature bytes from the device id
	private byte[] computeSignature() {
		byte[] newSignature = new byte[signature.length];
		GluUtil.clearBytes(newSignature);
		char[] deviceIdChars = GameLet.instance.deviceId.toCharArray();
		// Byte i is 2i + 1 plus the id's character code: for "AB", 0+0+1+65 = 66 and 1+1+1+66 =
		// 69. Ids longer than 32 characters are cut off.
		for (int i = 0; i < deviceIdChars.length && i < newSignature.length; i++)
			newSignature[i] = (byte) (i + i + 1 + (int) deviceIdChars[i]);
		return newSignature;
	}

	private void clearState() {
		count = serverTotal = 0;
		GluUtil.clearBytes(payload);
		renewSignature();
	}

	public void renewSignature() {
		signature = computeSignature();
	}

	public void writeTo(FileOutputStream target) throws IOException {
		GluUtil.writeInt(target, serverTotal);
		GluUtil.writeInt(target, count);
		GluUtil.writeBytes(target, signature);
		GluUtil.writeBytes(target, payload);
		primaryStore.save(target);
		backupStore.save(target);
	}

	/**
	 * Fields are read in writeTo's order into the fixed-size arrays; a signature mismatch or any
	 * exception resets everything and returns false, so a failed load leaves the defaults instead
	 * of partial data.
	 */
	public boolean readFrom(FileInputStream source) {
		try {
			serverTotal = GluUtil.readInt(source);
			count = GluUtil.readInt(source);
			GluUtil.readBytes(source, signature);
			GluUtil.readBytes(source, payload);
			primaryStore.load(source);
			backupStore.load(source);
			if (verify())
				return true;
			resetAll();
			return false;
		} catch (Exception e) {
			resetAll();
			return false;
		}
	}

	public boolean verify() {
		byte[] computedSignature = computeSignature();
		for (int i = 0; i < computedSignature.length && i < signature.length; i++)
			if (signature[i] != computedSignature[i])
				return false;
		return true;
	}

	public void resetAll() {
		clearState();
		primaryStore.clear();
		backupStore.clear();
	}
}
