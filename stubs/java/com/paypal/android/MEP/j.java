/*
 * Stand-in for PayPal's MEP invoice (obfuscated as com.paypal.android.MEP.j): tax, shipping and
 * items (k). It keeps nothing.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

public class j
{
	public void a(BigDecimal tax)
	{
	}

	public void b(BigDecimal shipping)
	{
	}

	public void a(ArrayList items)
	{
	}
}
