/*
 * Tests the social bridge, sending facebookEvent calls and checking the "facebook ..." lines it
 * sends back to the engine, along with the static user, friends and posts of class b. Before each
 * test those statics are reset, a local PictureHost is started and FacebookBridge.pictureUrl is
 * pointed at it; after each test the host is stopped. Sign-in succeeds only when b.localUser is
 * set beforehand. Work done off the main thread is awaited by polling with await(), which idles
 * the host and collects the engine lines.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import com.a.a.b;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import social.PictureHost;

/** The social bridge: the engine's fb events through FacebookBridge to the sign-in stand-in and the picture host. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	GameHost host;
	PictureHost pictures;

	@Before
	public void start() throws Exception
	{
		// These fields are static, so each test sets them again from scratch.
		b.localUser = null;
		b.localFriends = new JSONArray();
		b.posts.clear();
		pictures = new PictureHost();
		FacebookBridge.pictureUrl = pictures.base();
		host = GameHost.started();
	}

	@After
	public void stop()
	{
		pictures.stop();
		b.localUser = null;
	}

	/** The engine's call; text goes as NUL-terminated bytes. */
	static int event(int event, int count, String text)
	{
		// Returns the event's int result, which event 7 uses as a status.
		return GluJNICallback.facebookEvent(event, count, text == null ? null : GluUtil.stringToBytes(text), null);
	}

	/** What reaches the engine until LINE does (or ms pass). */
	String await(String line, int ms) throws Exception
	{
		StringBuilder seen = new StringBuilder();
		// Polls every 10 ms for at most ms / 10 rounds (300 rounds for 3000 ms), idling the main
		// looper each time, and stops early once LINE has been seen.
		for (int i = 0; i < ms / 10 && seen.indexOf(line) < 0; i++)
		{
			Thread.sleep(10);
			host.idle();
			seen.append(EngineProbe.drain());
		}
		// Everything collected is returned so that a failing assertion shows the whole log.
		return seen.toString();
	}

	void signIn() throws Exception
	{
		// With a user set, event 1 signs in and the engine gets the user id line, then event 8,
		// then event 4 with 1.
		b.localUser = new JSONObject("{\"id\":\"1001\",\"name\":\"Ada\"}");
		EngineProbe.drain();
		event(1, 0, null);
		String seen = await("facebook 4 1 ", 3000);
		// The three lines must arrive next to each other and in this order.
		assertTrue(seen, seen.contains("facebook 6 0 1001\nfacebook 8 0 \nfacebook 4 1 "));
	}

	@Test
	public void connectsDisconnectsAndConnectsAgain() throws Exception
	{
		signIn();
		assertTrue(FacebookBridge.instance.client.isSessionValid());
		// Event 2 signs out, which makes the session invalid at once after an idle.
		event(2, 0, null);
		host.idle();
		assertFalse(FacebookBridge.instance.client.isSessionValid());
		signIn();
		// Event 7 reads a status: 0 after a successful sign-in or post, 5 after a refused sign-in
		// or a post made while signed out.
		assertEquals(0, event(7, 0, null));
	}

	@Test
	public void refusedSignInReportsFailure() throws Exception
	{
		EngineProbe.drain();
		event(1, 0, null);
		// With no user set, sign-in ends in event 4 with 3.
		String seen = await("facebook 4 3 ", 3000);
		assertTrue(seen, seen.contains("facebook 4 3 "));
		assertEquals(5, event(7, 0, null));
		event(3, 0, null);
		// The friend list request is still answered while signed out, with a count of 0.
		seen = await("facebook 9 ", 3000);
		assertTrue(seen, seen.contains("facebook 9 0 "));
	}

	@Test
	public void friendListReachesTheEngine() throws Exception
	{
		b.localFriends = new JSONArray("[{\"id\":\"7\",\"name\":\"Bo\"},{\"id\":\"8\",\"name\":\"Cy\"}]");
		signIn();
		event(3, 0, null);
		String seen = await("facebook 9 ", 3000);
		assertTrue(seen, seen.contains("facebook 9 2 "));
		// friendData holds id and name pairs in list order, and friendNames maps each id to its
		// name.
		assertArrayEquals(new String[] { "7", "Bo", "8", "Cy" }, FacebookBridge.instance.friendData);
		assertEquals("Cy", FacebookBridge.instance.friendNames.get("8"));
	}

	@Test
	public void friendPicturesAreSavedAndReused() throws Exception
	{
		pictures.put("7", PictureHost.PNG);
		pictures.put("8", PictureHost.JPEG);
		pictures.put("9", PictureHost.GIF);
		pictures.gate = new CountDownLatch(1);
		EngineProbe.drain();
		event(8, 0, "7");
		// A "_large" suffix becomes a type=large request, while the file is saved under the bare
		// id.
		event(8, 0, "8_large");
		event(8, 0, "9");
		pictures.gate.countDown();
		String seen = await("facebook 11 ", 5000);
		assertTrue(seen, seen.contains("facebook 11 0 "));
		String fb = GluUtil.getFbDirPath();
		String saved = java.util.Arrays.toString(new File(fb).list());
		// A PNG is saved as .png and a JPEG as .jpg, byte for byte; the GIF is replaced and saved
		// as .png.
		assertEquals(saved, PictureHost.PNG.length, new File(fb + "7.png").length());
		assertEquals(PictureHost.JPEG.length, new File(fb + "8.jpg").length());
		assertTrue(new File(fb + "9.png").length() > PictureHost.GIF.length);   // the fbdefault filler
		assertTrue(pictures.requests.toString(), pictures.requests.contains("/8/picture?type=large"));
		// a fresh copy is answered at once, without asking the host
		int asked = pictures.requests.size();
		event(8, 0, "7");
		seen = await("facebook 11 ", 1000);
		assertTrue(seen, seen.contains("facebook 11 0 "));
		// The request count is unchanged, so the saved copy was used without a new fetch.
		assertEquals(asked, pictures.requests.size());
	}

	@Test
	public void pictureHostFailingFiveTimesLeavesNoPicture() throws Exception
	{
		pictures.put("7", PictureHost.PNG);
		// With five failing answers in a row the bridge stops trying after five requests, still
		// sends event 11 with 0, saves no file and clears picLoaderRunning.
		pictures.failures = 5;
		EngineProbe.drain();
		event(8, 0, "7_small");
		String seen = await("facebook 11 ", 40000);
		assertTrue(seen, seen.contains("facebook 11 0 "));
		assertEquals(5, pictures.requests.size());
		assertEquals(0, new File(GluUtil.getFbDirPath()).list().length);
		assertFalse(FacebookBridge.instance.picLoaderRunning);
	}

	@Test
	public void feedAndRequestPostsArePublished() throws Exception
	{
		signIn();
		// Event 6 fills a post field chosen by its count: 0 the picture, 1 the caption, 2 the
		// message, 6 the link address and 7 the link text.
		event(6, 0, "http://pics.example/hat.png");
		event(6, 1, "New hat");
		event(6, 2, "I found a hat");
		// Event 4 publishes the post to the given target, and the link field ends with the game's
		// package name.
		event(4, 0, "7");
		host.idle();
		assertEquals(1, b.posts.size());
		Bundle post = (Bundle)b.posts.elementAt(0);
		assertEquals("7", post.getString("target_id"));
		assertEquals("http://pics.example/hat.png", post.getString("picture"));
		assertEquals("New hat", post.getString("caption"));
		assertTrue(post.getString("link").endsWith("com.nordanix.android.bugvillage"));
		assertEquals(0, event(7, 0, null));

		event(6, 0, "http://pics.example/gift.png");
		event(6, 2, "Send me a gift");
		event(6, 6, "http://game.example/gift");
		event(6, 7, "Give");
		// Event 5 with empty text publishes a post without a target, with the link as action_links
		// JSON and the picture as the first media item of attachment JSON.
		event(5, 0, "");
		host.idle();
		post = (Bundle)b.posts.elementAt(1);
		assertNull(post.getString("target_id"));
		assertEquals("Send me a gift", post.getString("message"));
		JSONObject link = new JSONObject(post.getString("action_links"));
		assertEquals("Give", link.getString("text"));
		assertEquals("http://game.example/gift", link.getString("href"));
		JSONObject media = new JSONObject(post.getString("attachment")).getJSONArray("media").getJSONObject(0);
		assertEquals("http://pics.example/gift.png", media.getString("src"));
		assertEquals(0, event(7, 0, null));

		event(2, 0, null);
		// Signed out, event 4 adds no post, so the count stays at 2 and the status becomes 5.
		event(4, 0, "");
		host.idle();
		assertEquals(2, b.posts.size());
		assertEquals(5, event(7, 0, null));
	}

	@Test
	public void socialActivityResultReachesTheClient() throws Exception
	{
		final int[] got = { 0 };
		// This subclass records the request code it gets, showing whether the activity result was
		// passed on.
		FacebookBridge.instance.client = new b()
		{
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				got[0] = requestCode;
			}
		};
		// Request code 0 is not passed on, while the fixed code below is.
		host.game.onActivityResult(0, -1, null);
		assertEquals(0, got[0]);
		host.game.onActivityResult(-87368187, -1, new Intent());
		assertEquals(-87368187, got[0]);
	}

	@Test
	public void aPictureArrivingInPartsIsSavedWhole() throws Exception
	{
		com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(
			new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		// Declares twice the PNG length but sends one copy, flushes, waits 300 ms and sends the
		// second, so the bytes arrive in two parts.
		slow.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2 * PictureHost.PNG.length);
			exchange.getResponseBody().write(PictureHost.PNG);
			exchange.getResponseBody().flush();
			GluUtil.sleepMillis(300);
			exchange.getResponseBody().write(PictureHost.PNG);
			exchange.close();
		});
		slow.start();
		// Port 0 let the system pick a free port, which is read back here.
		FacebookBridge.pictureUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		EngineProbe.drain();
		event(8, 0, "7");
		String seen = await("facebook 11 ", 5000);
		slow.stop(0);
		assertTrue(seen, seen.contains("facebook 11 0 "));
		byte[] twice = new byte[2 * PictureHost.PNG.length];
		System.arraycopy(PictureHost.PNG, 0, twice, 0, PictureHost.PNG.length);
		System.arraycopy(PictureHost.PNG, 0, twice, PictureHost.PNG.length, PictureHost.PNG.length);
		// The saved file must hold both parts, so the reader keeps reading until the declared
		// length has arrived.
		assertArrayEquals(twice, java.nio.file.Files.readAllBytes(new File(GluUtil.getFbDirPath() + "7.png").toPath()));
	}
}
