/*
 * Checks the signed purchase data that the Market sends with PURCHASE_STATE_CHANGED against the
 * game's public key and reads its orders. The data must carry a nonce that this process handed
 * out, so old data cannot be replayed. The game's public key is not in the tree: without it every
 * purchase is refused.
 */
package com.nordanix.googleiap;

import android.util.Base64;

import com.nordanix.android.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

public class PurchaseVerifier
{
	// Base64 X.509 RSA public key of the game's Market account (not in the tree)
	private static final String PUBLIC_KEY = null;

	private static final SecureRandom random = new SecureRandom();
	private static final HashSet knownNonces = new HashSet();

	public static synchronized long generateNonce()
	{
		long nonce = random.nextLong();
		knownNonces.add(Long.valueOf(nonce));
		return nonce;
	}

	/**
	 * Returns the orders (VerifiedPurchase) of signedData, or null when the data is missing, the
	 * signature does not verify or the nonce is unknown.
	 */
	public static ArrayList verifyPurchase(String signedData, String signature)
	{
		if (signedData == null)
		{
			DebugLog.logWarning("verifyPurchase: data is null");
			return null;
		}
		if (PUBLIC_KEY == null || signature == null || signature.length() == 0)
		{
			DebugLog.logWarning("verifyPurchase: no public key or signature, purchase refused");
			return null;
		}
		if (!verify(PUBLIC_KEY, signedData, signature))
		{
			DebugLog.logWarning("verifyPurchase: signature does not match data");
			return null;
		}

		ArrayList purchases = new ArrayList();
		try
		{
			JSONObject json = new JSONObject(signedData);
			synchronized (PurchaseVerifier.class)
			{
				if (!knownNonces.remove(Long.valueOf(json.optLong("nonce"))))
				{
					DebugLog.logWarning("verifyPurchase: unknown nonce");
					return null;
				}
			}
			JSONArray orders = json.optJSONArray("orders");
			int count = (orders == null) ? 0 : orders.length();
			for (int i = 0; i < count; i++)
			{
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new VerifiedPurchase(
						PurchaseState.fromCode(order.getInt("purchaseState")),
						order.has("notificationId") ? order.getString("notificationId") : null,
						order.getString("productId"),
						order.optString("orderId", ""),
						order.getLong("purchaseTime"),
						order.has("developerPayload") ? order.getString("developerPayload") : null));
			}
		}
		catch (JSONException e)
		{
			DebugLog.logException("verifyPurchase: bad JSON", e);
			return null;
		}
		return purchases;
	}

	private static boolean verify(String key, String signedData, String signature)
	{
		try
		{
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			DebugLog.logException("verifyPurchase: verification failed", e);
			return false;
		}
	}
}
