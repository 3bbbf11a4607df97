package com.nordanix.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsAndTicksTheEngine() throws Exception
	{
		GameHost host = new GameHost();
		host.placeResourcePack();
		System.out.println("after create: " + EngineProbe.drain());
		host.probeSurfaceCreated();
		System.out.println("after 13: " + EngineProbe.drain() + " content=" + host.game.gameView);
		for (int i = 0; i < 5 && host.game.glView == null; i++)
		{
			android.graphics.Bitmap b = host.draw();
			android.view.View v = AdManager.instance.getChildAt(0);
			System.out.println("draw " + b.getWidth() + "x" + b.getHeight() + " child=" + v + " state=" + ((ResFileDownloadView)v).state);
		}
		System.out.println("after draws: " + EngineProbe.drain() + " glView=" + host.game.glView);
		host.gameSurfaceReady(320, 470);
		Thread.sleep(500);
		host.idle();
		System.out.println("after surface: " + EngineProbe.drain() + " ticks=" + EngineProbe.ticks());
	}
}
