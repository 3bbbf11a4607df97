// Stand-in for the Tapjoy connect SDK's event object (obfuscated name com.tapjoy.aq) passed to ar. Holds nothing.
package com.tapjoy;

public class aq
{
}
