/*
 * Base for a payment provider that completes its purchases in another activity (Boku): GameLet
 * hands it the results for request code -87368190 through onActivityResult. By itself it offers
 * nothing: it answers "unavailable" (false, no products, no-ops), and a product id maps to itself.
 */
package com.nordanix.android;

import android.content.Intent;

import java.util.Hashtable;

public abstract class ActivityPaymentProvider implements PaymentProvider
{
	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public String getProductInfo(int piece, String name)
	{
		return "";
	}

	public void tick(int millis)
	{
	}

	public void purchase(String productId)
	{
	}

	public void buy(String productId)
	{
	}

	public void setProducts(Hashtable products)
	{
	}

	public boolean isAvailable()
	{
		return false;
	}

	public boolean isBillingSupported()
	{
		return false;
	}

	public boolean isSupported()
	{
		return false;
	}

	public boolean isReady()
	{
		return false;
	}

	public boolean grantPendingPurchases()
	{
		return false;
	}

	public boolean hasPendingPurchase()
	{
		return false;
	}

	public String toSkuId(String productId)
	{
		return productId;
	}

	public void refresh()
	{
	}

	public void init()
	{
	}

	public void shutdown()
	{
	}

	public void registerObserver()
	{
	}

	public void unregisterObserver()
	{
	}

	public void clear()
	{
	}

	public void setMode(int mode)
	{
	}

	public void onEvents(int events)
	{
	}

	public int getQuantity(String productId)
	{
		return 0;
	}

	public boolean canPurchase(String productId)
	{
		return false;
	}

	public boolean isProductKnown(String productId)
	{
		return false;
	}

	public String getLocaleString()
	{
		return PaymentManager.formatPrice("en", "US");
	}

	public int getProviderType()
	{
		return 0;
	}
}
