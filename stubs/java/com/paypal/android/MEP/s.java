/*
 * Stand-in for PayPal's MEP simple payment (obfuscated as com.paypal.android.MEP.s): amount,
 * currency, recipient, memo and details. It keeps nothing: the stand-in library never pays.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class s
{
	public void a(BigDecimal subtotal)
	{
	}

	public void a(String currency)
	{
	}

	public void b(String recipient)
	{
	}

	public void c(String customId)
	{
	}

	public void d(String merchantName)
	{
	}

	public void e(String senderEmail)
	{
	}

	public void f(String memo)
	{
	}

	public void a(int paymentType)
	{
	}

	public void a(j invoice)
	{
	}
}
