/*
 * Mutable holder for two strings, both public and settable after construction.
 */
package com.nordanix.android;

public class StringPair2
{
	public String first = null;
	public String second = null;
	
	public StringPair2(String one, String two)
	{
		this.first = one;
		this.second = two;
	}
}
