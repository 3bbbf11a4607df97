/*
 * Drives push start-up through the game host. The push server's URL is put in the app properties
 * and connectivity is broadcast. No PushService start is requested until the engine's push event
 * opts the player in. The started service then registers with the server under the app's package.
 * Opting out disables push, so a later service start sends no registration. Teardown quits the
 * host, tears down EmbeddedPush and closes the server.
 */
package com.urbanairship.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.nordanix.android.GameHost;
import com.nordanix.android.GluApplication;
import com.nordanix.android.GluJNICallback;
import com.urbanairship.push.helium.EmbeddedPush;
import com.urbanairship.push.protocol.PushItem;
import com.urbanairship.push.protocol.RegisterMessage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pushservice.PushServiceStandIn;

/** Job 2 from the start: the game runs with Glu-Push-Enabled, the player opts in, push registers. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest
{
	final Context app = RuntimeEnvironment.getApplication();
	PushServiceStandIn server;
	GameHost host;

	@After
	public void tearDown() throws Exception
	{
		if (host != null)
			host.quit();
		EmbeddedPush.getInstance().teardown();
		server.close();
	}

	/** As the host does with a started service: runs PushService from the next start request. */
	boolean runStartedPushService()
	{
		// Drains the queue of start requests and skips other services. It creates and starts
		// PushService for the first request that names it, and returns false when none does.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(PushService.class.getName()))
			{
				Robolectric.buildService(PushService.class, i).create().startCommand(0, 1);
				return true;
			}
		return false;
	}

	@Test
	public void optedInPlayerRegisters() throws Exception
	{
		server = new PushServiceStandIn(app.getPackageName());
		GluApplication.instance.properties.put("Glu-Push-URL", server.url());
		// The broadcast is sticky, so receivers registered later still see the network as up.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host = GameHost.started();
		assertFalse("not opted in yet", runStartedPushService());

		GluJNICallback.pushEvent(3, 1, null);    // the engine: the player opts in
		assertTrue(runStartedPushService());
		host.idle();
		RegisterMessage register = server.awaitRegistration(5000);
		assertNotNull("no registration", register);
		assertEquals(app.getPackageName(), ((PushItem)register.getTagsList().get(0)).getAirshipKey());

		GluJNICallback.pushEvent(3, 0, null);    // and out again
		assertFalse(PushManager.shared().getPreferences().isPushEnabled());
		Robolectric.buildService(PushService.class).create().startCommand(0, 2);
		// Waits 500 ms for a registration that should not come; null means none arrived.
		assertNull(server.awaitRegistration(500));
	}
}
