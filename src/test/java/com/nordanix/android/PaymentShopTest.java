/*
 * Tests the vendor selection dialog that the game opens for a shop URL, tapping its buttons with
 * real touch events sent into its window and checking which vendor id ends up in the URL the web
 * view loads. A second test queues a success and a failure notice for async purchases, then
 * shortens the shown notice's remainingMs to step it from one message to the next and off screen.
 * Screenshots are PNG files written under target/screens. The product feature masks are static, so
 * tearDown clears them after each test.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The vendor dialog opened by an "iap.example" URL, and the non-modal notices of async purchases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentShopTest
{
	/**
	 * The tests check the vendor choice by comparing the loaded URL with this one after its "Id=0"
	 * is replaced.
	 */
	static final String SHOP = "http://127.0.0.1:8080/iap.example/shop?paymentVendorId=0&sku=coins_10";

	@After
	public void tearDown()
	{
		AppInfo.productFeatureMasks.clear();
	}

	/** Draws the game and the dialog's window over it, centred as the window manager places it. */
	static File screenshot(GameHost host, PaymentSelectionDialog menu, String name) throws Exception
	{
		Bitmap screen = host.draw();
		View dialog = menu.getWindow().getDecorView();
		Canvas canvas = new Canvas(screen);
		// Integer centring offset: a 480x800 screen under a 300x200 window gives a shift of (90,
		// 300).
		canvas.translate((screen.getWidth() - dialog.getWidth()) / 2, (screen.getHeight() - dialog.getHeight()) / 2);
		dialog.draw(canvas);
		File file = new File("target/screens/" + name + ".png");
		// Creates the screenshot folder on first use; its result is ignored because the folder may
		// already exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument is ignored.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps the middle of button cell INDEX (a column, or a row on a tall screen), through the dialog's window. */
	static void tap(GameHost host, PaymentSelectionDialog menu, int index)
	{
		int[] at = new int[2];
		// The container's position within the window, so the tap points are in the decor view's
		// coordinates.
		menu.buttonContainer.getLocationInWindow(at);
		boolean rows = GluUtil.isPortrait();
		// Landscape puts the cells side by side, content width apart, and portrait stacks them,
		// getOffsetY apart; for landscape with the container at (40, 100), width 200, offset 80
		// and index 1, the tap lands at (340, 140).
		int x = at[0] + (rows ? 0 : menu.getContentWidth() * index) + menu.getContentWidth() / 2;
		int y = at[1] + (rows ? menu.getOffsetY() * index : 0) + menu.getOffsetY() / 2;
		View window = menu.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, make a tap; idling afterwards runs the click
		// handlers and any work they post.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.idle();
	}

	@Test
	public void vendorDialogLoadsTheGatewayWithTheChosenVendor() throws Exception
	{
		GameHost host = PaymentGoogleTest.start("paypal");
		PaymentSelectionDialog menu = PaymentSelectionDialog.instance;
		host.game.handleUrl(SHOP, false, false);
		host.idle();
		assertTrue(menu.isShowing());
		for (int i = 0; i < 3; i++)
			screenshot(host, menu, "vendor-dialog");
		// The first cell closes the dialog, shows overlay view 5 and loads the URL with vendor id
		// 2, while the second cell gives vendor id 1.
		tap(host, menu, 0);
		assertFalse(menu.isShowing());
		assertTrue(GluCanvasOverlayGroup.instance.isViewVisible(5));
		assertEquals(SHOP.replace("Id=0", "Id=2"), shadowOf(GluWebView.current).getLastLoadedUrl());

		// Overlay view 5 is hidden first, so the dialog opens again over the game.
		GluCanvasOverlayGroup.instance.setViewVisible(5, false);
		host.game.handleUrl(SHOP, false, false);
		host.idle();
		// The reopened window is drawn once into a 1x1 bitmap before the tap, as the first part
		// drew it through screenshot().
		menu.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		tap(host, menu, 1);
		assertFalse(menu.isShowing());
		assertEquals(SHOP.replace("Id=0", "Id=1"), shadowOf(GluWebView.current).getLastLoadedUrl());
	}

	@Test
	public void asyncPurchaseNoticesShowForTheirTimeThenFade() throws Exception
	{
		GameHost host = PaymentGoogleTest.start(null);
		// Both notices are queued; the success one shows first and the failure one takes its place
		// once its time is up.
		PaymentManager.notifyAsyncSuccess();
		PaymentManager.notifyAsyncFailure();
		host.idle();
		NonmodalAlertView alert = NonmodalAlertView.current;
		assertTrue(GluCanvasOverlayGroup.instance.isViewVisible(7));
		assertEquals(GluUtil.getStringResource(com.nordanix.android.bugvillage.R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS),
			String.join(" ", alert.lines));
		// After the idle the notice has just under 10000 ms left, so each notice shows for about
		// 10 s.
		assertTrue(alert.remainingMs > 9000 && alert.remainingMs <= 10000);
		host.screenshot("iap-async-notice");
		alert.remainingMs = 300; // as if 9.7 of its 10 s had gone
		// Sleeping past the 300 ms left and then drawing moves on to the failure notice, whose
		// text is checked by prefix only.
		Thread.sleep(400);
		host.draw();
		assertTrue(String.join(" ", alert.lines).startsWith(
			GluUtil.getStringResource(com.nordanix.android.bugvillage.R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE)));
		// With no time left and nothing queued, a draw and an idle hide overlay view 7.
		alert.remainingMs = 0;
		host.draw();
		host.idle();
		assertFalse(GluCanvasOverlayGroup.instance.isViewVisible(7));
	}
}
