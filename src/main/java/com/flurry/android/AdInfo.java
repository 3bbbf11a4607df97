/*
 * Holds one ad record's fields and fills them from a binary DataInput stream, either in the
 * constructor or later through readFrom, which both use the same reader.
 */
package com.flurry.android;

import java.io.DataInput;
import java.io.IOException;

final class AdInfo extends AdBase
{
	long adId;
	long updatedAt;
	String name;
	String url;
	long size;
	Long expiresAt;
	AdPayload payload;
	byte[] data;

	AdInfo()
	{
	}

	AdInfo(DataInput dataIn)
		throws IOException
	{
		readFields(dataIn);
	}

	private void readFields(DataInput dataIn)
		throws IOException
	{
		adId = dataIn.readLong();
		updatedAt = dataIn.readLong();
		name = dataIn.readUTF();
		url = dataIn.readUTF();
		size = dataIn.readLong();
		expiresAt = Long.valueOf(dataIn.readLong());
		// The one-byte length is masked to 0–255, so a stored -1 yields 255 data bytes.
		byte len = dataIn.readByte();
		data = new byte[len&0xFF];
		dataIn.readFully(data);
	}
	
	final void readFrom(DataInput in)
		throws IOException
	{
		readFields(in);
	}

	public final String toString()
	{
		return "ad {id=" + adId + ", name='" + name + "'}";
	}
}
