/*
 * A small JSON-like table (GluUtil.parseMixedHash / mixedHashToJson): String keys mapped to an
 * Integer, a String, a nested ConfigTable or a Vector of ConfigTables, kept in insertion order.
 * Putting an existing key replaces its value and keeps its place. A getter returns null (0 for
 * getInt) when the key is absent or holds another kind of value.
 */
package com.nordanix.android;

import java.util.Hashtable;
import java.util.Vector;

public class ConfigTable
{
	private Hashtable values = new Hashtable();
	private Vector order = new Vector();
	
	public ConfigTable()
	{
	}
	
	/** The keys in insertion order. */
	public Vector keys()
	{
		return order;
	}
	
	private void put(String key, Object value)
	{
		if (!values.containsKey(key))
			order.addElement(key);
		values.put(key, value);
	}
	
	public void putInt(String key, int value)
	{
		put(key, new Integer(value));
	}
	
	public void putString(String key, String value)
	{
		put(key, value);
	}
	
	public void putTable(String key, ConfigTable value)
	{
		put(key, value);
	}
	
	public void putList(String key, Vector value)
	{
		put(key, value);
	}
	
	public boolean hasInt(String key)
	{
		return values.get(key) instanceof Integer;
	}
	
	public boolean hasString(String key)
	{
		return values.get(key) instanceof String;
	}
	
	public boolean hasTable(String key)
	{
		return values.get(key) instanceof ConfigTable;
	}
	
	public boolean hasList(String key)
	{
		return values.get(key) instanceof Vector;
	}
	
	public int getInt(String key)
	{
		return hasInt(key) ? ((Integer) values.get(key)).intValue() : 0;
	}
	
	public String getString(String key)
	{
		return hasString(key) ? (String) values.get(key) : null;
	}
	
	public ConfigTable getTable(String key)
	{
		return hasTable(key) ? (ConfigTable) values.get(key) : null;
	}
	
	public Vector getList(String key)
	{
		return hasList(key) ? (Vector) values.get(key) : null;
	}
}
