// Stand-in for the Tapjoy connect SDK's featured-app record (obfuscated name com.tapjoy.bv).
package com.tapjoy;

public class bv
{
	public int a;		// cost
	public String b;	// store id
	public String c;	// name
	public String d;	// description
	public int e;		// amount
	public String f;	// icon URL
	public String g;	// redirect URL
	public int h;		// times to show it
	public String i;	// full-screen ad URL
}
