/*
 * Stand-in for PayPal's MEP receiver of a payment to several receivers (obfuscated as
 * com.paypal.android.MEP.l). It keeps nothing.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class l
{
	public void a(String recipient)
	{
	}

	public void a(BigDecimal subtotal)
	{
	}

	public void a(boolean primary)
	{
	}

	public void a(int paymentType)
	{
	}

	public void a(j invoice)
	{
	}

	public void c(String customId)
	{
	}

	public void d(String merchantName)
	{
	}
}
