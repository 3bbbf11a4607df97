package com.nordanix.android;

import static org.junit.Assert.*;

import com.admarvel.android.ads.AdMarvelView;
import com.google.ads.GoogleAdView;
import com.tapjoy.ab;
import com.tapjoy.bv;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which ad network the game uses (AdHelper.init from the Game.properties flags) and how it switches (updateAds). */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest
{
	private boolean[] flags;

	@Before
	public void saveFlags()
	{
		flags = new boolean[] { BuildFlags.adsEnabled, BuildFlags.adsenseEnabled, BuildFlags.admarvelEnabled,
			BuildFlags.admobEnabled, BuildFlags.tapjoyEnabled };
	}

	@After
	public void restoreFlags()
	{
		BuildFlags.adsEnabled = flags[0];
		BuildFlags.adsenseEnabled = flags[1];
		BuildFlags.admarvelEnabled = flags[2];
		BuildFlags.admobEnabled = flags[3];
		BuildFlags.tapjoyEnabled = flags[4];
		ab.featuredApp = null;
	}

	/**
	 * Launches the game as GameHost.started() does, but with Game.properties saying otherwise for the given keys: the
	 * shipped file is what onCreate read, so the flags are loaded again and the ads set up again with them, as
	 * onCreate (AdHelper.init) and onStart (AdHelper.startAds) do, before the download screen and the game are built.
	 */
	static GameHost startWith(String... properties) throws Exception
	{
		GameHost.placeResourcePack();
		GameHost host = new GameHost();
		for (int i = 0; i < properties.length; i += 2)
			host.game.gameProperties.put(properties[i], properties[i + 1]);
		BuildFlags.loadSettings();
		AdHelper.cleanup();
		AdHelper.init();
		AdHelper.startAds();
		return host.runToGame();
	}

	static AdViewSlot slot(int vid)
	{
		return (AdViewSlot)GluCanvasOverlayGroup.instance.views.elementAt(vid);
	}

	static int ad(int event, int param)
	{
		return GluJNICallback.adEvent(event, param, null);
	}

	@Test
	public void shippedFlagsGiveAdSenseOnTheDownloadScreenAndAdMarvelInGame() throws Exception
	{
		GameHost host = GameHost.started();
		assertTrue(ResDownloadViewGroup.instance.getChildAt(1) instanceof GoogleAdView);
		assertEquals(GluUtil.scaleForDensity(300), ad(16, 0));
		assertTrue(slot(1).view instanceof AdMarvelView);
		assertTrue(slot(3).view instanceof AdMarvelView);
		assertSame(slot(1).view, GluCanvasOverlayGroup.instance.getChildAt(1));
		assertEquals("YOUR_BANNER_SITE_ID", ((AdMarvelView)slot(1).view).siteId);

		// AdMarvel's large ad is a fullscreen request (AdMessageHandler), which finds no ad
		ad(18, 7);
		host.idle();
		assertEquals(7, ad(6, 0));
		assertFalse(slot(2).visible || slot(3).visible);
	}

	@Test
	public void adSenseServesTheGameWhenAdMarvelIsOff() throws Exception
	{
		startWith("Glu-Admarvel", "false");
		assertTrue(slot(1).view instanceof GoogleAdView);
		assertTrue(slot(3).view instanceof GoogleAdView);
		assertNotSame(slot(1).view, ResDownloadViewGroup.instance.getChildAt(1));
		assertNotNull(((GoogleAdView)slot(1).view).spec);
		assertNotNull(((GoogleAdView)slot(3).view).spec);
	}

	@Test
	public void withNoNetworkAdsAreOff() throws Exception
	{
		startWith("Glu-Adsense", "false", "Glu-Admarvel", "false", "Glu-Tapjoy-Enabled", "false");
		assertFalse(BuildFlags.adsEnabled);
		assertEquals(1, ad(15, 0));
		assertEquals(0, ad(9, 0));
		assertEquals(0, ad(3, 0));
		assertEquals(0, ad(16, 0));
	}

	@Test
	public void adsTurnedOffInThePropertiesAskNoNetworkForAds() throws Exception
	{
		startWith("Glu-Ads-Enabled", "false");
		assertFalse(BuildFlags.adsEnabled);
		assertTrue(slot(1).view instanceof AdMarvelView);
		assertNull(((AdMarvelView)slot(1).view).siteId);
		assertNull(((GoogleAdView)ResDownloadViewGroup.instance.getChildAt(1)).spec);
		assertFalse(slot(1).visible);
	}

	@Test
	public void switchesToThePreferredNetworkOnceItIsAvailable() throws Exception
	{
		// AdMob (no ad from it) comes before AdMarvel in game; AdMarvel is the preferred network (AppInfo)
		GameHost host = startWith("Glu-Admob", "true");
		assertFalse(slot(1).view instanceof AdMarvelView);
		ad(8, 16);
		host.idle();
		assertTrue(slot(1).view instanceof AdMarvelView);
		assertSame(slot(1).view, GluCanvasOverlayGroup.instance.getChildAt(1));
		assertEquals("YOUR_BANNER_SITE_ID", ((AdMarvelView)slot(1).view).siteId);
		ad(18, 3);
		host.idle();
		assertEquals(3, ad(6, 0));
		assertTrue(slot(1).visible);
	}

	@Test
	public void fallsBackToANetworkWithAShareOnceItHasAnAd() throws Exception
	{
		GameHost host = startWith("Glu-Admob", "true", "Glu-Adsense", "false", "Glu-Admarvel", "false");
		for (int i = 0; i < 5; i++)
			GluJNICallback.tapjoyEvent(5, 16, null, null);
		host.idle();
		ad(8, 16);
		host.idle();
		assertFalse("Tapjoy has no ad yet", slot(1).view instanceof TapjoyAdView);

		ab.featuredApp = app("Bug Racer");
		GluJNICallback.tapjoyEvent(5, 10000, null, null); // the featured app's retry
		ad(8, 16);
		ad(18, 3);
		host.idle();
		assertTrue(slot(1).view instanceof TapjoyAdView);
		assertTrue(slot(1).visible);

		// Reading the featured app asks for it once more; the banner then keeps it for its two 30 s turns
		assertEquals("Bug Racer", featuredName());
		ad(8, 16);
		ab.featuredApp = app("Ant Farm");
		ad(8, 16);
		ad(8, 30000);
		assertEquals("Bug Racer", TapjoyAdState.instance.tapjoyView.getName());
		ad(8, 30000);
		assertEquals("Ant Farm", TapjoyAdState.instance.tapjoyView.getName());
	}

	static bv app(String name)
	{
		bv app = new bv();
		app.a = 25;
		app.c = name;
		app.h = 2;
		return app;
	}

	static String featuredName()
	{
		String text = new String(GluJNICallback.tapjoyGetString(202));
		return text.substring(0, text.indexOf('\0'));
	}

	@Test
	public void sharesAreCappedAtAHundredAndOneNetworkIsPreferred()
	{
		Hashtable table = new Hashtable();
		table.put(1, new IntFlagPair(60, true));
		table.put(2, new IntFlagPair(30, true));
		table.put(4, new IntFlagPair(30, false));
		AdHelper.setupNetworkSpecs(table);
		int[] shares = { 0, 60, 30, 0, 10 };
		for (int i = 0; i < 5; i++)
		{
			IntFlagPair spec = (IntFlagPair)AdHelper.networkSpecs.get(i);
			assertEquals(shares[i], spec.count);
			assertEquals(i == 1, spec.flag);
		}
		assertEquals(30, ((IntFlagPair)table.get(4)).count);
	}
}
