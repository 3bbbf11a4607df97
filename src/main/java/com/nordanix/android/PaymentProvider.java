/*
 * Declares the payment provider contract that PaymentManager and the native IAP events call:
 * ticking and initialising the provider, buying a product, answering product queries, keeping
 * the inventory, and pausing or resuming its observer. GluGoogleIAP, PayPalPayments and
 * ActivityPaymentProvider implement it.
 */
package com.nordanix.android;

import java.util.Hashtable;

public interface PaymentProvider 
{
	String getProductInfo(int piece, String name);
	void tick(int millis);
	void purchase(String productId);
	void buy(String productId);
	void setProducts(Hashtable products);
	boolean isAvailable();
	boolean isBillingSupported();
	boolean isSupported();
	boolean isReady();
	boolean grantPendingPurchases();
	boolean hasPendingPurchase();
	String toSkuId(String productId);
	void refresh();
	void init();
	void shutdown();
	void registerObserver();
	void unregisterObserver();
	void clear();
	void setMode(int mode);
	void onEvents(int events);
	int getQuantity(String productId);
	boolean canPurchase(String productId);
	boolean isProductKnown(String productId);
	String getLocaleString();
	int getProviderType();
}
