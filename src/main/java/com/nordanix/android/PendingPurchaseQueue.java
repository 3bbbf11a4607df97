/*
 * A first-in first-out list of product ids kept in a private file: giapa.dat holds verified
 * purchases not yet granted to the game, giapr.dat refunds not yet revoked. Every change is
 * written at once; a missing file is an empty queue. An item is dropped only once the native
 * side has taken it (sendIapEvent answered non-zero).
 */
package com.nordanix.android;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

class PendingPurchaseQueue
{
	private final String fileName;
	private final Vector items = new Vector();
	private boolean saveOk = true;

	PendingPurchaseQueue(String fileName)
	{
		this.fileName = fileName;
		load();
	}

	synchronized void addItem(String sku, long time)
	{
		PurchaseItem item = new PurchaseItem(this);
		item.value = sku;
		item.time = time;
		item.ready = true;
		items.addElement(item);
		save();
	}

	synchronized boolean hasPending()
	{
		return !items.isEmpty();
	}

	/** Grants the first queued item with this product id (event 5) and drops it. */
	synchronized boolean consumeItem(String sku)
	{
		for (int i = 0; i < items.size(); i++)
		{
			PurchaseItem item = (PurchaseItem) items.elementAt(i);
			if (item.value.equals(sku))
			{
				return dropIf(i, GluGoogleIAP.instance.notifyNativeEvent(sku, true));
			}
		}
		GluGoogleIAP.log("consumeItem: " + sku + " is not queued in " + fileName);
		return false;
	}

	/** Grants the first item (event 5, with flag as its parameter). */
	synchronized boolean grantTop(boolean flag)
	{
		if (items.isEmpty())
		{
			return false;
		}
		return dropIf(0, GluGoogleIAP.instance.notifyNativeEvent(((PurchaseItem) items.firstElement()).value, flag));
	}

	/** Revokes the first item (event 6). */
	synchronized boolean removeTop()
	{
		if (items.isEmpty())
		{
			return false;
		}
		return dropIf(0, GluGoogleIAP.instance.consumeNativeItem(((PurchaseItem) items.firstElement()).value));
	}

	/** Whether the last write of the file worked. */
	boolean isSaveOk()
	{
		return saveOk;
	}

	private boolean dropIf(int index, boolean taken)
	{
		if (taken)
		{
			items.removeElementAt(index);
			save();
		}
		return taken;
	}

	private void load()
	{
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(GameLet.instance.openFileInput(fileName));
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				PurchaseItem item = new PurchaseItem(this);
				item.value = in.readUTF();
				item.time = in.readLong();
				in.readFully(item.data);
				item.ready = true;
				items.addElement(item);
			}
		}
		catch (FileNotFoundException e)
		{
			// nothing queued yet
		}
		catch (IOException e)
		{
			DebugLog.logException("Failed to read " + fileName, e);
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private void save()
	{
		try
		{
			DataOutputStream out = new DataOutputStream(GameLet.instance.openFileOutput(fileName, Context.MODE_PRIVATE));
			try
			{
				out.writeInt(items.size());
				for (int i = 0; i < items.size(); i++)
				{
					PurchaseItem item = (PurchaseItem) items.elementAt(i);
					out.writeUTF(item.value);
					out.writeLong(item.time);
					out.write(item.data);
				}
			}
			finally
			{
				out.close();
			}
			saveOk = true;
		}
		catch (IOException e)
		{
			saveOk = false;
			DebugLog.logException("Failed to write " + fileName, e);
		}
	}
}
