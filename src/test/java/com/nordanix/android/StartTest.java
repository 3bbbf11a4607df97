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
		EngineProbe.drain();
		GameHost host = GameHost.started();
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("initJNILink"));
		assertTrue(record, record.contains("initNativeLibrary 320 470"));
		assertTrue(host.game.glView instanceof GameFrame);
		assertTrue(host.awaitTicks(5));
	}
}
