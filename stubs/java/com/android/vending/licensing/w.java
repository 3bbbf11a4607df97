/*
 * Stand-in for the licence checker's application error code (obfuscated as
 * com.android.vending.licensing.w). The game only passes it on and logs it.
 */
package com.android.vending.licensing;

public class w
{
}
