package com.nordanix.android;

/**
 * One named secret of the points save (EntryStore): name and version, then a fixed-length key.
 */
public class SecretRecord {
	public String name = null;
	public int version = 0;
	public byte[] secretKey = new byte[32];

	public SecretRecord(String name, int version) {
		this.name = name;
		this.version = version;
	}
}
