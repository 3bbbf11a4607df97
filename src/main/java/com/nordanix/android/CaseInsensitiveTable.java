/*
 * Hashtable whose String keys are lower-cased on put and on get, so "Key" and "KEY" reach the same
 * entry; keys of other types are used unchanged.
 */
package com.nordanix.android;

import java.util.Hashtable;

public class CaseInsensitiveTable extends Hashtable
{
    @Override
    public Object get(Object key)
    {
        if (key instanceof String) key = ((String) key).toLowerCase();
        return super.get(key);
    }

    @Override
    public Object put(Object key, Object value)
    {
        if (key instanceof String) key = ((String) key).toLowerCase();
        return super.put(key, value);
    }
}
