/*
 * Runs the owning PayPalPayments' doInit on this separate thread when started.
 */
package com.nordanix.android;

class PayPalInitThread extends Thread {
	final PayPalPayments owner;
	PayPalInitThread(PayPalPayments parent)
	{
		owner = parent;
	}
	@Override
	public void run() {
		owner.doInit();
	}
}
