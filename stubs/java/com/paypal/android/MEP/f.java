/*
 * Stand-in for PayPal's MEP library payment listener (obfuscated as com.paypal.android.MEP.f):
 * failed (status, correlation id, pay key, error id, error message), succeeded (pay key, payment
 * type) and cancelled (correlation id).
 */
package com.paypal.android.MEP;

public interface f
{
	void a(String status, String correlationID, String payKey, String errorID, String errorMessage);

	void a(String payKey, String paymentType);

	void a(String correlationID);
}
