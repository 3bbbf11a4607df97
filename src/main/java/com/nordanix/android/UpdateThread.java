package com.nordanix.android;

class UpdateThread extends Thread {
	final PayPalPayments owner;
	UpdateThread(PayPalPayments parent)
	{
		owner = parent;
	}
	@Override
	public void run() {
		owner.doInit();
	}
}
