/*
 * Declares a key-value store contract: opening and closing, loading from a table of defaults,
 * reading strings and ints by key, removing keys, and committing or flushing changes.
 */
package com.nordanix.android;

import java.util.Hashtable;

public interface PaymentProvider 
{
	boolean isOpen();
	int size();
	void open();
	boolean isEmpty();
	void close();
	void clear();
	boolean isReady();
	boolean isLoaded();
	boolean isDirty();
	void reset();
	void setVersion(int version);
	void setCount(int count);
	void setLimit(int max);
	void setPath(String path);
	String getName();
	void flush();
	String lookupString(int index, String defaultString);
	void load(Hashtable defaults);
	void commit();
	String readString(String key);
	int readInt(String key);	
	boolean hasKey(String key);
	void remove(String key);
	boolean containsKey(String key);
}
