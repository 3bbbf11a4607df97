// Stand-in for a Tapjoy connect SDK listener (obfuscated name com.tapjoy.ar) that receives an aq.
package com.tapjoy;

public interface ar
{
	void a(aq event);
}
