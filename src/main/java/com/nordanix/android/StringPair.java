/*
 * Label and value strings, null until set; constructible only within the package or by a subclass.
 */
package com.nordanix.android;

public class StringPair
{
    public String label  = null;
    public String value  = null;

    protected StringPair() { }
}
