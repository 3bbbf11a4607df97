/*
 * Checks where web links go. GameView's tab page and the GluWebView overlay load site links in
 * place. Store links, vnd.youtube links and URLs the engine sends through systemEvent open as
 * ACTION_VIEW intents instead. The static helpers read the next activity the application started
 * and compare its action and data.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Web pages in the nav overlay's tabs and in the web overlay (slot 5), and the URLs the engine opens. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest
{
	static final String SITE = "http://127.0.0.1:8080/";

	static Intent nextIntent()
	{
		// Each call takes the next started intent off the queue, so null means nothing was
		// launched since the last call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void assertView(String url, Intent intent)
	{
		assertNotNull(url, intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void tabPagesLoadLinksInsideAndSendStoreAndVideoLinksOut() throws Exception
	{
		GameHost host = GameHost.started();
		// host.idle runs the UI work these gnsEvent calls post before GameView.instance is read.
		GluJNICallback.gnsEvent(3, 0, new byte[] {1, 1, 1, 1}, null);
		GluJNICallback.gnsEvent(6, 0, (SITE + "news").getBytes(), null);
		GluJNICallback.gnsEvent(1, 0, null, null);
		host.idle();
		GlobalNavMainView page = GameView.instance.webView;
		ShadowWebView web = shadowOf(page);
		NavOverlayTest.tap(GameView.instance.tabView, GameView.instance.tabView.getWidth() / 2, 10);
		assertEquals(1, GameView.instance.tabView.getSelectedTab());
		assertEquals(SITE + "news", web.getLastLoadedUrl());
		assertTrue(page.navigating);
		web.getWebViewClient().onPageFinished(page, SITE + "news");
		// Finishing the first page load clears the web history and resets both clearNavHistory and
		// navigating.
		assertTrue(web.wasClearHistoryCalled());
		assertFalse(GameView.instance.clearNavHistory);
		assertFalse(page.navigating);

		WebViewClient client = web.getWebViewClient();
		// A site link loads in the same view and returns true with no intent. The store and
		// vnd.youtube links below also return true, but they go out as intents and leave the
		// loaded URL unchanged.
		assertTrue(client.shouldOverrideUrlLoading(page, SITE + "news/2"));
		assertEquals(SITE + "news/2", web.getLastLoadedUrl());
		assertTrue(page.navigating);
		assertNull(nextIntent());
		String store = "http://market.android.com/details?id=com.nordanix.android.bugvillage";
		assertTrue(client.shouldOverrideUrlLoading(page, store));
		assertView(store, nextIntent());
		assertTrue(client.shouldOverrideUrlLoading(page, "vnd.youtube:trailer"));
		assertView("vnd.youtube:trailer", nextIntent());
		assertEquals(SITE + "news/2", web.getLastLoadedUrl());
	}

	@Test
	public void theEngineOpensUrlsOutsideAndInTheWebOverlay() throws Exception
	{
		GameHost host = GameHost.started();
		// Event 12 opens its URL outside the game. Event 15 opens the store page without
		// finishing, while event 10 below also finishes the activity.
		assertEquals(1, GluJNICallback.systemEvent(21, 0, null));
		GluJNICallback.systemEvent(12, 0, (SITE + "help").getBytes());
		assertView(SITE + "help", nextIntent());
		GluJNICallback.systemEvent(15, 1, null);
		assertView("market://details?id=com.nordanix.android.bugvillage", nextIntent());
		assertFalse(host.game.isFinishing());
		GluJNICallback.systemEvent(11, 0, null);
		host.idle();
		assertEquals(SITE + "iap.example/shop?paymentVendorId=0", PaymentSelectionDialog.instance.serviceUrl);

		GluCanvasOverlayGroup overlays = GluCanvasOverlayGroup.instance;
		GluWebView view = GluWebView.current;
		ShadowWebView web = shadowOf(view);
		// With both flags false, handleUrl loads the page into the web overlay in slot 5 rather
		// than starting an activity.
		host.game.handleUrl(SITE + "page", false, false);
		assertNull(nextIntent());
		assertEquals(SITE + "page", web.getLastLoadedUrl());
		assertTrue(overlays.isViewVisible(5));
		WebViewClient client = web.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(view, SITE + "page/2"));
		assertEquals(SITE + "page/2", web.getLastLoadedUrl());
		assertTrue(view.navigating);
		client.onPageFinished(view, SITE + "page/2");
		assertFalse(view.navigating);

		EngineProbe.drain();
		// Back on the game view must not reach the engine as keyPressed. Back on the web view goes
		// back in its history while it can, and hides slot 5 once it cannot.
		GameSurfaceView2.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(EngineProbe.drain().contains("keyPressed"));
		web.setCanGoBack(true);
		NavOverlayTest.back(view);
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(overlays.isViewVisible(5));
		web.setCanGoBack(false);
		NavOverlayTest.back(view);
		assertFalse(overlays.isViewVisible(5));

		GluJNICallback.systemEvent(10, 0, null);
		assertView("market://details?id=com.nordanix.android.bugvillage", nextIntent());
		assertTrue(host.game.isFinishing());
	}
}
