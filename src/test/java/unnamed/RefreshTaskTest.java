package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** AdMob's refresh timer task (unnamed.RefreshTask). */
@RunWith(RobolectricTestRunner.class)
public class RefreshTaskTest
{
	@Test
	public void refreshesItsAdViewOrLogsThatItIsGone()
	{
		int[] refreshes = { 0 };
		AdView view = new AdView()
		{
			@Override
			public void refresh()
			{
				refreshes[0]++;
			}
		};
		new RefreshTask(view).run();
		assertEquals(1, refreshes[0]);

		new RefreshTask(null).run(); // what it holds is only a weak reference: the view can be gone
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("gone"));
	}
}
