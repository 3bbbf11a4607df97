/*
 * Robolectric tests for ad code: AdInfo is read from a hand-built binary record, both whole and
 * cut one byte short, and an AdListView is given two AdItemView children and folded and unfolded.
 * The helper record writes fields in the order and format the AdInfo constructor is expected to
 * read. The list test checks the child count after each step and the events recorded on the first
 * item's ad.
 */
package com.flurry.android;

import static org.junit.Assert.*;

import android.content.Context;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pieces of Flurry's ad catalog in the tree: an ad record (AdInfo) and the list of ad views (AdListView). */
@RunWith(RobolectricTestRunner.class)
public class AdCatalogTest
{
	/**
	 * Writes two longs, two writeUTF strings (each a 2-byte length plus its bytes), two more
	 * longs, one length byte, and then that many zero bytes.
	 */
	static byte[] record(int dataLength) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(42);
		out.writeLong(1000);
		out.writeUTF("Bug Racer");
		out.writeUTF("http://127.0.0.1/ad");
		out.writeLong(2048);
		out.writeLong(5000);
		// writeByte keeps only the low 8 bits, so 200 goes out as one byte, and readsAnAdRecord's
		// expected length of 200 checks that it is read back unsigned; lengths above 255 would not
		// round-trip.
		out.writeByte(dataLength);
		out.write(new byte[dataLength]);
		return bytes.toByteArray();
	}

	@Test
	public void readsAnAdRecord() throws Exception
	{
		AdInfo ad = new AdInfo(new DataInputStream(new ByteArrayInputStream(record(200))));
		assertEquals(42, ad.adId);
		assertEquals(1000, ad.updatedAt);
		assertEquals("http://127.0.0.1/ad", ad.url);
		assertEquals(2048, ad.size);
		assertEquals(Long.valueOf(5000), ad.expiresAt);
		// The record's trailing zero bytes become the data array, so its length equals the value
		// passed to record.
		assertEquals(200, ad.data.length);
		assertEquals("ad {id=42, name='Bug Racer'}", ad.toString());
	}

	@Test(expected = EOFException.class)
	public void aCutRecordFails() throws Exception
	{
		byte[] bytes = record(10);
		// Dropping the last payload byte leaves the declared 10 bytes one short, so reading runs
		// past the end of the stream.
		new AdInfo(new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 1))));
	}

	@Test
	public void listsAdViewsUnderItsHeaderAndFolds()
	{
		Context context = RuntimeEnvironment.getApplication();
		CatalogActivity catalog = new CatalogActivity();
		AdListView list = new AdListView(catalog, context);
		// Before refresh the list holds a single child, its header.
		assertEquals(1, list.getChildCount());
		assertEquals(0x2712, list.getChildAt(0).getId());

		AdItemView first = new AdItemView(context), second = new AdItemView(context);
		// The header stays at index 0 and the items follow in the given order, which puts second
		// at index 2.
		list.refresh(Arrays.asList(first, second));
		assertEquals(3, list.getChildCount());
		assertSame(second, list.getChildAt(2));
		assertEquals(3, ((AdEvent)first.getAd().events.get(0)).type);

		// Folding leaves only the header; unfolding restores both items, and the first ad then has
		// a second recorded event.
		list.toggleExpanded();
		assertEquals(1, list.getChildCount());
		list.toggleExpanded();
		assertEquals(3, list.getChildCount());
		assertEquals(2, first.getAd().events.size());
	}
}
