/*
 * Starts the game, sends message 21 to the activity's handler, then calls each community callback
 * and checks that it answers as for a player who is not signed in, an empty one-char string or
 * zero, after which the engine must still tick twice.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community bridge: the engine's achievements, scores and queries answer as not signed in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest
{
	@Test
	public void answersNotSignedIn() throws Exception
	{
		GameHost host = GameHost.started();
		host.game.handler.sendEmptyMessage(21);
		host.idle();
		assertArrayEquals(new char[1], GluJNICallback.communityEvent(1, 0, GluUtil.stringToBytes("player")));
		assertEquals(0, GluJNICallback.achievementEvent(1, 3, 100, 0));
		assertEquals(0, GluJNICallback.leaderboardEvent(1, 4200L, 0f));
		assertEquals(0, GluJNICallback.gameCenterEvent(1, 0, 0));
		assertTrue(host.awaitTicks(2));
	}
}
