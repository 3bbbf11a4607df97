/*
 * Tests the PayPal purchase provider through the engine's iap entry points, reading product fields
 * back through iapGetter and callback events through EngineProbe.drain(). Each test starts the
 * host with the "paypal" provider, waits for PayPal init to end, then fills the provider's product
 * table directly with stock() so that there is something to buy. Event 11 passes elapsed
 * milliseconds, and the tests use it to let pending results and timeouts come due. The product
 * feature masks are static, so tearDown clears them after each test.
 */
package com.nordanix.android;

import static com.nordanix.android.PaymentGoogleTest.iap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** PayPal as the provider (Glu-IAP-Type=paypal): inventory, checkout results, timeout, button area, product queries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentPayPalTest
{
	/**
	 * Sends the product id as bytes in the platform charset and decodes the answer the same way;
	 * TYPE selects the field, as traced in the first test: with the COINS_10 item, 102 gives "10
	 * Coins" and 104 gives "0.99".
	 */
	static String getter(int type, String product)
	{
		return new String(GluJNICallback.iapGetter(type, product.getBytes()));
	}

	/** The engine inits PayPal; the init thread tries to load title.dat. */
	static void initPayPal() throws InterruptedException
	{
		// Init runs on a PayPalInitThread, so every such thread still alive is joined before
		// returning; a thread that has already ended is not listed and needs no join.
		iap(3, 0, null);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof PayPalInitThread)
				thread.join();
	}

	/** The products that title.dat would give: COINS_10 at 0.99. */
	static void stock()
	{
		// The label holds the price and the value holds the title, as getters 104 and 102 read
		// them back.
		StringPair coins = new StringPair();
		coins.label = "0.99";
		coins.value = "10 Coins";
		Hashtable products = new Hashtable();
		products.put("COINS_10", coins);
		PaymentManager.provider.setProducts(products);
	}

	@After
	public void tearDown()
	{
		// The masks are static and would otherwise carry over into the next test.
		AppInfo.productFeatureMasks.clear();
	}

	@Test
	public void withoutInventoryPurchasesFail() throws Exception
	{
		PaymentGoogleTest.start("paypal");
		// Before init and stock the price query answers "0", not an empty string.
		assertEquals("0", getter(104, "COINS_10"));
		initPayPal();
		assertNotNull(com.paypal.android.MEP.r.a());
		iap(11, 10000, null);
		// Query 1 answers 0 while the product table is empty and 1 once stock() has filled it.
		assertEquals(0, iap(1, 0, null));
		// Buying with no inventory reports event 4; buying an unknown id with inventory reports
		// event 7 instead.
		iap(2, 0, "COINS_10");
		assertEquals("iapCallbackEvent 4 0", EngineProbe.drain().trim());
		stock();
		assertEquals(1, iap(1, 0, null));
		iap(2, 0, "GEMS_5");
		assertEquals("iapCallbackEvent 7 0", EngineProbe.drain().trim());
		// Fields 101 to 105 of a known product give its id, title, 0, price and "$"; for an
		// unknown id, 101 still echoes the id and 104 gives "0".
		assertEquals("COINS_10|10 Coins|0|0.99|$", getter(101, "COINS_10") + "|" + getter(102, "COINS_10") + "|"
			+ getter(103, "COINS_10") + "|" + getter(104, "COINS_10") + "|" + getter(105, "COINS_10"));
		assertEquals("GEMS_5|0", getter(101, "GEMS_5") + "|" + getter(104, "GEMS_5"));
	}

	@Test
	public void checkoutResultsAndTimeoutReachTheEngine() throws Exception
	{
		GameHost host = PaymentGoogleTest.start("paypal");
		initPayPal();
		stock();
		ShadowActivity game = shadowOf((Activity)host.game);
		iap(2, 0, "COINS_10");
		ShadowActivity.IntentForResult checkout = game.getNextStartedActivityForResult();
		// The checkout activity is started for a result with this fixed request code.
		assertEquals(-87368191, checkout.requestCode);
		// Query 16 answers 1 while a checkout is open and 0 once its result has come back.
		assertEquals(1, iap(16, 0, null));
		game.receiveResult(checkout.intent, Activity.RESULT_OK, new Intent().putExtra("com.paypal.android.PAY_KEY", "AP-1"));
		assertEquals("iapCallbackEvent 2 0 COINS_10", EngineProbe.drain().trim());
		assertEquals(0, iap(16, 0, null));

		iap(2, 0, "COINS_10");
		// A cancel and an error result both reach the engine as failure event 1; each is followed
		// by a 16 ms tick before draining.
		game.receiveResult(game.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		iap(11, 16, null);
		assertEquals("iapCallbackEvent 1 0", EngineProbe.drain().trim());

		iap(2, 0, "COINS_10");
		game.receiveResult(game.getNextStartedActivityForResult().intent, 2,
			new Intent().putExtra("com.paypal.android.ERROR_ID", "580022").putExtra("com.paypal.android.ERROR_MESSAGE", "declined"));
		iap(11, 16, null);
		assertEquals("iapCallbackEvent 1 0", EngineProbe.drain().trim());

		iap(2, 0, "COINS_10");
		// A checkout left open gets no event after 4000 ms but gets failure event 1 after 1000
		// more, so the timeout is above 4000 ms and at most 5000 ms.
		iap(11, 4000, null);
		assertEquals("", EngineProbe.drain().trim());
		iap(11, 1000, null);
		assertEquals("iapCallbackEvent 1 0", EngineProbe.drain().trim());
	}

	@Test
	public void engineEnablesAndPlacesTheButtonArea() throws Exception
	{
		GameHost host = PaymentGoogleTest.start("paypal");
		AdViewSlot slot = (AdViewSlot)GluCanvasOverlayGroup.instance.views.elementAt(0);
		assertSame(PaymentManager.getPurchaseHandler(), slot.view);
		iap(6, 1, null);
		// The point is packed as x in the high 16 bits and y in the low 16, here x 160 and y 400.
		iap(10, 160 << 16 | 400, null);
		// Idling the main looper lets the show and the placement take effect before the slot is
		// checked.
		host.idle();
		assertTrue(slot.visible);
		int width = GluUtil.scaleTo320(194), height = GluUtil.scaleTo320(37);
		// The area is centred on the point; if scaleTo320 left 194 and 37 unchanged, the rect
		// would be (63, 382, 257, 419), with 37 / 2 rounding down to 18.
		assertEquals(new Rect(160 - width / 2, 400 - height / 2, 160 - width / 2 + width, 400 - height / 2 + height), slot.bounds);
		iap(6, 0, null);
		host.idle();
		assertFalse(slot.visible);
	}
}
