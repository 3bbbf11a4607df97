/*
 * Stand-in for PayPal's MEP invoice item (obfuscated as com.paypal.android.MEP.k): name, total,
 * unit price and quantity. It keeps nothing.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class k
{
	public void a(String name)
	{
	}

	public void a(BigDecimal totalPrice)
	{
	}

	public void b(BigDecimal unitPrice)
	{
	}

	public void a(int quantity)
	{
	}
}
