/*
 * Drives the game's launch through GameHost under Robolectric and checks two things: what the
 * engine is told, read from the call record EngineProbe.drain returns, and whether frames are
 * ticked. Each test starts a GameHost, some after changing a static switch or a file the launch
 * reads. The tests that change EngineProbe.setInitResults or AssetConfig.libraryNames restore them
 * in a finally block, so later tests in the same process see the default.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsAndTicksTheEngine() throws Exception
	{
		// Drains first so the record checked below holds only what the start itself sent to the
		// engine.
		EngineProbe.drain();
		GameHost host = GameHost.started();
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("initJNILink"));
		assertTrue(record, record.contains("initNativeLibrary 320 470"));
		assertTrue(host.game.glView instanceof GameFrame);
		assertTrue(host.awaitTicks(5));
	}

	@Test
	public void pausesResumesAndQuits() throws Exception
	{
		GameHost host = GameHost.started();
		EngineProbe.drain();
		host.controller.pause();
		host.focus(false);
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("systemEvent 1 0"));
		assertTrue(host.game.nativePaused);
		host.controller.resume();
		host.focus(true);
		record = EngineProbe.drain();
		assertTrue(record, record.contains("systemEvent 2 0"));
		assertTrue(host.awaitTicks(3));
		host.quit();
		record = EngineProbe.drain();
		// endsWith fixes the order after quit: systemEvent 9 must come just before systemEvent 3,
		// and nothing may follow them.
		assertTrue(record, record.endsWith("systemEvent 9 0 \nsystemEvent 3 0 \n"));
		assertTrue(host.game.isDestroyed());
	}

	@Test
	public void aMissingPropertiesFileStopsTheLaunch() throws Exception
	{
		File properties = new File(GluUtil.getSaveDirPath() + "properties.dat");
		properties.delete();
		properties.mkdirs();    // the copy from res/raw cannot be written
		try
		{
			// The launch must fail in the GameHost constructor itself, before any surface is
			// created.
			new GameHost();
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("No properties file!", e.getMessage());
		}
	}

	@Test
	public void aFailedEngineLinkStopsTheStart() throws Exception
	{
		// A first result of -1 makes the link fail, so the start stops when the surface is created
		// and the message carries that result.
		EngineProbe.setInitResults(-1, 0);
		try
		{
			GameHost host = new GameHost();
			host.probeSurfaceCreated();
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("JNI link failed: -1", e.getMessage());
		}
		finally
		{
			EngineProbe.setInitResults(0, 0);
		}
	}

	@Test
	public void aFailedEngineInitIsNotTicked() throws Exception
	{
		// A failing init result leaves nativeReady false, and then not a single frame may be
		// ticked.
		EngineProbe.setInitResults(0, -505);
		try
		{
			GameHost host = GameHost.started();
			assertFalse(host.game.nativeReady);
			assertFalse(host.awaitTicks(1));
		}
		finally
		{
			EngineProbe.setInitResults(0, 0);
		}
	}

	@Test
	public void aLongDeviceModelIsCutToTheEngineLimit() throws Exception
	{
		// The model is 66 characters long; the expected value keeps the first 49, the six of the
		// prefix plus 43 digits.
		org.robolectric.shadows.ShadowBuild.setModel("Model-" + "0123456789".repeat(6));
		GameHost host = GameHost.started();
		assertEquals("Model-" + "0123456789".repeat(4) + "012", host.game.deviceModel);
	}

	@Test
	public void aSmallScreenWithOneLibraryInTheTableLoadsTheDefault() throws Exception
	{
		AssetConfig.libraryNames = new String[] { "libbugginout-atitc.so" };   // 320 px wide: a small screen
		try
		{
			GameHost host = GameHost.started();
			assertTrue(GameLet.libraryName, GameLet.libraryName.endsWith("-dataDir/lib/libbugginout.so"));
			assertTrue(host.awaitTicks(3));
		}
		finally
		{
			AssetConfig.libraryNames = null;
		}
	}

	@Test
	public void anUnlistableOldSaveFolderIsSkipped() throws Exception
	{
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		GluUtil.deleteRecursively(cache);
		cache.delete();
		cache.createNewFile();   // the old save folder cannot be listed
		try
		{
			GameHost host = GameHost.started();
			assertTrue(host.awaitTicks(3));
		}
		finally
		{
			cache.delete();
			cache.mkdirs();
		}
	}

	@Test
	public void aRelaunchInTheSameProcessLinksTheSameLibrary() throws Exception
	{
		// A full launch and quit come first, so the second start runs in a process where the
		// library was already chosen, and GameLet.libraryName must stay the same.
		GameHost.started().quit();
		String library = GameLet.libraryName;
		GameHost.started();
		assertEquals(library, GameLet.libraryName);
	}
}
