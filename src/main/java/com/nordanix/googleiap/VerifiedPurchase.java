/*
 * One order read from signed purchase data whose signature was verified.
 */
package com.nordanix.googleiap;

/**
 * Plain holder filled by PurchaseVerifier.verifyPurchase; its public fields can still be changed
 * after construction.
 */
public class VerifiedPurchase
{
	public PurchaseState purchaseState;
	/**
	 * Null when the order JSON has no notificationId, and developerPayload is null the same way,
	 * while a missing orderId becomes an empty string.
	 */
	public String notificationId;
	public String productId;
	public String orderId;
	public long purchaseTime;
	public String developerPayload;

	public VerifiedPurchase(PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime, String developerPayload)
	{
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
