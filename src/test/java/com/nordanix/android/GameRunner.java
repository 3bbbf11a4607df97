package com.nordanix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the game as a device would, from launch to frames ticking the engine, then pauses, resumes and
 * quits it. It plays the host's part only (GameHost), prints what the app logged and what reached the engine after
 * each step, and saves a screenshot of what shows after each step under target/screens/. Run by the README's start
 * command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner
{
	private GameHost host;
	private int step;

	private void step(String name, String title) throws Exception
	{
		step++;
		System.out.println("== " + step + ". " + title);
		System.out.print(EngineProbe.drain());
		System.out.println("   engine frames so far: " + EngineProbe.ticks());
		if (host != null && !host.game.isDestroyed())
			System.out.println("   screenshot: " + host.screenshot(step + "-" + name));
	}

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		GameHost.placeResourcePack();
		host = new GameHost();
		step("launched", "launched: GluApplication and GameLet created, GL probe shown");
		host.probeSurfaceCreated();
		step("download", "GL probe surface created: engine linked, download screen shown");
		for (int i = 0; i < 10 && host.game.glView == null; i++)
			host.draw();
		step("game", "download screen at state 17: game view (GameFrame) shown");
		host.gameSurfaceReady(320, 470);
		host.awaitTicks(30);
		step("running", "game surface created and sized: engine initialised, frames ticking");
		host.controller.pause();
		host.focus(false);
		step("paused", "paused");
		host.controller.resume();
		host.focus(true);
		host.awaitTicks(10);
		step("resumed", "window focus back: resumed");
		host.quit();
		step("quit", "quit: activity destroyed");
	}
}
