/*
 * Stand-in for PayPal's MEP payment to several receivers (obfuscated as
 * com.paypal.android.MEP.e): currency, sender and the receivers (l). It keeps nothing.
 */
package com.paypal.android.MEP;

import java.util.ArrayList;

public class e
{
	public void a(String currency)
	{
	}

	public void b(String senderEmail)
	{
	}

	public void a(ArrayList receivers)
	{
	}
}
