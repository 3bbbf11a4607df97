package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.annotation.GraphicsMode;

/** Provider choice and Google billing v2 through the billing stand-in, driven by the engine's iapEvent calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentGoogleTest
{
	/** The engine's call GluJNICallback.iapEvent(type, param, text). */
	static int iap(int type, int param, String text)
	{
		return GluJNICallback.iapEvent(type, param, text == null ? null : text.getBytes());
	}

	/** Starts the game with one product on sale at Google and PayPal (AppInfo), then Glu-IAP-Type if given. */
	static GameHost start(String iapType) throws Exception
	{
		AppInfo.productFeatureMasks.put("COINS_10", Long.valueOf(3));
		GameHost host = GameHost.started();
		if (iapType != null)
			choose(host, "Glu-IAP-Type", iapType);
		EngineProbe.drain();
		return host;
	}

	/** Sets a property and starts payments again, as a start with that property would. */
	static void choose(GameHost host, String key, String value)
	{
		host.game.gameProperties.put(key, value);
		BuildFlags.loadSettings();
		PaymentManager.init();
	}

	/** The engine inits Google billing and ticks once: the check runs once the service is bound. */
	static void initGoogle(GameHost host)
	{
		iap(3, 0, null);
		host.idle();
		iap(11, 16, null);
		host.idle();
	}

	@After
	public void tearDown()
	{
		com.android.vending.a.c.paid = false;
		AppInfo.productFeatureMasks.clear();
	}

	@Test
	public void picksTheProviderFromTheProperties() throws Exception
	{
		GameHost host = start(null);
		assertTrue(PaymentManager.provider instanceof GluGoogleIAP);
		assertEquals("COINS_10", PaymentManager.productNames.get("coins_10"));
		assertEquals(1, iap(14, 0, "COINS_10"));
		assertEquals(0, iap(14, 0, "GEMS_5"));
		assertEquals(0, iap(9, 0, null));
		choose(host, "Glu-IAP-Type", "paypal");
		assertTrue(PaymentManager.provider instanceof PayPalPayments);
		assertEquals(1, iap(9, 0, null));
		choose(host, "Glu-Boku-Enabled", "true");
		choose(host, "Glu-IAP-Type", "boku");
		assertTrue(PaymentManager.provider instanceof ActivityResultHandler);
		assertEquals(0, iap(1, 0, null));
		choose(host, "Glu-IAP-Type", "bango");
		assertNull(PaymentManager.provider);
		choose(host, "Glu-IAP-Type", "google");
		assertTrue(PaymentManager.provider instanceof GluGoogleIAP);
		choose(host, "Glu-No-IAP", "true");
		assertNull(PaymentManager.provider);
		assertEquals(0, iap(1, 0, null));
		assertEquals("@", new String(GluJNICallback.iapGetter(104, "COINS_10".getBytes())));
	}

	@Test
	public void unpaidBillingFailsThePurchase() throws Exception
	{
		GameHost host = start(null);
		assertEquals(1, iap(1, 0, null));
		initGoogle(host);
		assertEquals(0, iap(1, 0, null));
		iap(2, 0, "COINS_10");
		assertEquals("iapCallbackEvent 4 0 COINS_10", EngineProbe.drain().trim());
		assertEquals("~", new String(GluJNICallback.iapGetter(102, "COINS_10".getBytes())));
		assertEquals("$", new String(GluJNICallback.iapGetter(105, null)));
	}

	@Test
	public void paidPurchaseTimesOutAndItsNoticeStopsAtVerification() throws Exception
	{
		com.android.vending.a.c.paid = true;
		GameHost host = start(null);
		initGoogle(host);
		assertEquals(1, iap(1, 0, null));
		iap(2, 0, "COINS_10");
		Thread request = GluGoogleIAP.purchaseThread;
		if (request != null)
			request.join();
		assertEquals(1, iap(16, 0, null));
		iap(11, 30000, null);
		assertEquals("", EngineProbe.drain().trim());
		iap(11, 30000, null);
		assertEquals("iapCallbackEvent 8 0 COINS_10", EngineProbe.drain().trim());
		// the Market's notice of the order reaches the service; its data is not signed with the game's key
		Intent notice = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
			.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"coins_10\","
				+ "\"purchaseState\":0,\"purchaseTime\":1}]}")
			.putExtra("inapp_signature", "c2lnbmF0dXJl");
		Robolectric.buildService(GluGoogleIAP.class, notice).create().startCommand(0, 1);
		host.idle();
		iap(11, 60000, null);
		assertFalse(EngineProbe.drain().contains("iapCallbackEvent"));
		assertFalse(new PendingPurchaseQueue("giapa.dat").hasPending());
	}

	/** The Market broadcasts to the game's package; the service is started with what handleCommand2 reads. */
	static Intent broadcast(GameHost host, Intent intent)
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();
		host.game.sendBroadcast(intent.setPackage(host.game.getPackageName()));
		host.idle();
		Intent command = app.getNextStartedService();
		assertEquals(GluGoogleIAP.class.getName(), command.getComponent().getClassName());
		return command;
	}

	@Test
	public void theMarketsBroadcastsReachTheService() throws Exception
	{
		com.android.vending.a.c.paid = true;
		GameHost host = start(null);
		initGoogle(host);
		iap(11, 16, null);
		Long restore = null;
		for (Object id : GluGoogleIAP.requestsById.keySet())
			if (GluGoogleIAP.requestsById.get(id) instanceof RestoreRequest)
				restore = (Long)id;
		assertNotNull(restore);
		assertFalse(host.game.getPreferences(0).getBoolean("db_initialized", false));
		Intent command = broadcast(host, new Intent("com.android.vending.billing.RESPONSE_CODE")
			.putExtra("request_id", restore.longValue()).putExtra("response_code", 0));
		Robolectric.buildService(GluGoogleIAP.class, command).create().startCommand(0, 1);
		assertTrue(host.game.getPreferences(0).getBoolean("db_initialized", false));

		command = broadcast(host, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));
		assertEquals("com.nordanix.googleiap.GET_PURCHASE_INFORMATION", command.getAction());
		assertEquals("n1", command.getStringExtra("notification_id"));
	}

	@Test
	public void queuedGrantsAndRefundsStayQueuedUntilTheEngineTakesThem() throws Exception
	{
		com.android.vending.a.c.paid = true;
		GameHost host = start(null);
		// a verified purchase and a refund left in the queue files by an earlier session
		new PendingPurchaseQueue("giapa.dat").addItem("coins_10", 1L);
		new PendingPurchaseQueue("giapr.dat").addItem("coins_10", 2L);
		PaymentManager.init();
		initGoogle(host);
		EngineProbe.drain();
		iap(11, 60000, null);
		// the engine stand-in answers 0: it takes neither, so both stay queued and no 9 follows
		assertEquals("iapCallbackEvent 5 0 COINS_10\niapCallbackEvent 6 0 COINS_10", EngineProbe.drain().trim());
		assertTrue(new PendingPurchaseQueue("giapa.dat").hasPending());
		assertTrue(new PendingPurchaseQueue("giapr.dat").hasPending());
		// the next purchase grants what is queued instead of buying
		iap(2, 0, "COINS_10");
		assertEquals("iapCallbackEvent 5 1 COINS_10\niapCallbackEvent 9 0", EngineProbe.drain().trim());
		assertNull(GluGoogleIAP.purchaseThread);
		assertTrue(new PendingPurchaseQueue("giapa.dat").hasPending());
		// once the engine takes them, a tick grants and revokes them for good
		EngineProbe.setIapResult(1);
		try
		{
			iap(11, 60000, null);
			assertEquals("iapCallbackEvent 5 0 COINS_10\niapCallbackEvent 9 0 \niapCallbackEvent 6 0 COINS_10",
				EngineProbe.drain().trim());
			assertFalse(new PendingPurchaseQueue("giapa.dat").hasPending());
			assertFalse(new PendingPurchaseQueue("giapr.dat").hasPending());
		}
		finally
		{
			EngineProbe.setIapResult(0);
		}
	}
}
