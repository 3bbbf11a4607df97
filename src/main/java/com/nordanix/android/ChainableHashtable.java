/*
 * Hashtable whose putIfNotNull skips null values, which Hashtable rejects, and returns itself so
 * calls chain.
 */
package com.nordanix.android;

import java.util.Hashtable;

public class ChainableHashtable extends Hashtable {

    public ChainableHashtable putIfNotNull(Object key, Object value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }
}
