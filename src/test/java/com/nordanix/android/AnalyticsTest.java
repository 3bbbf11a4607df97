/*
 * Sends the engine's analytics events through GluJNICallback.analyticsEvent and reads back what
 * FlurryAnalytics handed to Flurry or queued, across activity stops and restarts driven by the
 * Robolectric controller. A return of 1 means the event went out at once, 0 that it was queued.
 * The queue and the disabled flag are statics shared between tests, so the @After hook empties and
 * resets them.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's analytics events (FlurryAnalytics): handed to Flurry during a session, queued outside one. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	@After
	public void flurryOn()
	{
		BuildFlags.flurryDisabled = false;
		FlurryAnalytics.queue.clear();
	}

	/**
	 * Converts the name to bytes and the text to chars, the forms analyticsEvent takes.
	 */
	static int event(String name, long value, String text)
	{
		return GluJNICallback.analyticsEvent(name.getBytes(), value, null, text.toCharArray());
	}

	@Test
	public void eventsWaitForASessionWhichFollowsTheActivity() throws Exception
	{
		GameHost host = GameHost.started();
		assertEquals(1, event("EVENT_LEVEL", 3, "forest"));
		assertEquals("forest", FlurryAnalytics.events.get("string"));

		host.controller.pause().stop(); // onStop ends the session
		assertEquals(0, event("EVENT_QUIT", 4, "menu"));
		assertEquals(1, FlurryAnalytics.queue.size());
		assertEquals("forest", FlurryAnalytics.events.get("string"));

		host.controller.restart(); // onStart: a new session, the queue goes to Flurry
		assertTrue(FlurryAnalytics.queue.isEmpty());
		assertEquals("menu", FlurryAnalytics.events.get("string"));
		assertEquals("4", FlurryAnalytics.events.get("long"));
		host.controller.resume();
	}

	@Test
	public void offWhenGameSettingsDisableFlurry() throws Exception
	{
		GameHost host = GameHost.started();
		host.game.gameProperties.put("Glu-Flurry-Disabled", "true");
		// Reloading the settings after changing the properties is what makes the disabled flag
		// take effect; the stop and restart after it then open no session.
		BuildFlags.loadSettings();
		host.controller.pause().stop();
		host.controller.restart();
		assertEquals(0, event("EVENT_LEVEL", 3, "forest"));
		host.controller.pause().stop();
		host.controller.restart(); // no session: the events stay queued
		assertFalse(FlurryAnalytics.enabled);
		assertEquals(1, FlurryAnalytics.queue.size());
		host.controller.resume();
	}
}
