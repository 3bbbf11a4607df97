package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Offline notifications (jobs 5-8): scheduled by the engine through GluJNICallback.notificationEvent. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	final Context app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
	GameHost host;

	@After
	public void tearDown()
	{
		if (host != null)
			host.quit();
		OfflineNotificationManager.stop();
		OfflineNotificationManager.enabledState = -1;
	}

	/** The engine's call. */
	static int event(int cmd, long time, long expire, String message, String tag)
	{
		return GluJNICallback.notificationEvent(cmd, time, expire, message == null ? null : message.toCharArray(),
			tag == null ? null : tag.toCharArray());
	}

	/** As the host does with a started service: creates it from the next start request; null if none was made. */
	OfflineNotificationManager startedService()
	{
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(OfflineNotificationManager.class.getName()))
				return Robolectric.buildService(OfflineNotificationManager.class, i).create().startCommand(0, 1).get();
		return null;
	}

	/** The saved on/off flag (etc/onm_on), -1 if none is saved. */
	static int flag() throws Exception
	{
		File f = new File(OfflineNotificationManager.getEnabledFilePath());
		if (!f.exists())
			return -1;
		try (FileInputStream in = new FileInputStream(f))
		{
			return GluUtil.readInt(in);
		}
	}

	/** The process ends and the service comes back: it reloads etc/onm. */
	static List<String> messagesAfterRestart()
	{
		OfflineNotificationManager.stop();
		OfflineNotificationManager.enabledState = -1;
		OfflineNotificationManager onm = Robolectric.buildService(OfflineNotificationManager.class).create().get();
		List<String> messages = new ArrayList<>();
		for (Object o : onm.notifications)
			messages.add(((NotificationEntry)o).message);
		return messages;
	}

	/** Job 5: events 11 and 10 save the flag and stop or start the service; boot follows the saved flag. */
	@Test
	public void enableAndDisable() throws Exception
	{
		host = GameHost.started();
		assertNotNull("the launch starts the service", startedService());
		event(11, 0, 0, null, null);
		assertEquals(0, flag());
		assertNull(OfflineNotificationManager.instance);
		new GluOfflineNotify().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull("off: boot schedules nothing", startedService());

		event(10, 0, 0, null, null);
		assertEquals(1, flag());
		assertSame(startedService(), OfflineNotificationManager.instance);
	}

	/** Job 6: add at a time or after a delay, remove one or by tag, clear, show now; etc/onm persists. */
	@Test
	public void commandsPersist() throws Exception
	{
		host = GameHost.started();
		startedService();
		long at = System.currentTimeMillis() + 3600000;
		assertEquals(1, event(1, at, 0, "Bugs hatched", "hatch"));
		assertEquals(0, event(1, at, 0, "Bugs hatched", "hatch"));
		assertEquals(1, event(5, 7200000, 0, "Come back", "back"));
		assertEquals(1, event(5, 9000000, 0, "Come back soon", "back"));
		assertEquals(1, event(1, at, 0, "Gone", null));
		assertEquals(1, event(2, at, 0, "Gone", null));
		assertEquals(0, event(2, at, 0, "Gone", null));
		event(9, 0, 0, null, "back");
		assertEquals(1, event(4, 0, 0, "Right now", "now"));
		assertEquals("Right now", shadowOf(shadowOf(nm).getNotification(123)).getContentText());

		assertEquals(Arrays.asList("Bugs hatched"), messagesAfterRestart());
		assertEquals(1, event(3, 0, 0, null, null));
		assertEquals(Arrays.asList(), messagesAfterRestart());
	}

	/** Job 7: due entries are dropped while the game is in front, shown while it is paused; a tap hands the tag on. */
	@Test
	public void dueShownOnlyWhenGameAwayAndTapHandsTag() throws Exception
	{
		host = GameHost.started();
		OfflineNotificationManager onm = startedService();
		long now = System.currentTimeMillis();
		event(1, now + 60000, 0, "In game", "ingame");
		onm.tick(now + 60000);    // as the poller does
		assertEquals(0, shadowOf(nm).size());
		assertEquals(1, event(6, 0, 0, null, null));

		host.controller.pause();
		event(1, now + 120000, 0, "Bugs miss you", "miss");
		onm.tick(now + 120000);
		Notification shown = shadowOf(nm).getNotification((int)(now + 120000));
		assertEquals("Bugs miss you", shadowOf(shown).getContentText());
		assertTrue(onm.notifications.isEmpty());

		host.quit();
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(GameLet.class.getName(), tap.getComponent().getClassName());
		ActivityController<GameLet> opened = Robolectric.buildActivity(GameLet.class, tap).setup();
		assertEquals("taken down on start", 0, shadowOf(nm).size());
		EngineProbe.drain();
		assertEquals(1, event(6, 0, 0, null, null));
		event(7, 0, 0, null, null);
		assertTrue(EngineProbe.drain().contains("systemEvent 11 0 miss"));
		event(8, 0, 0, null, null);
		assertEquals(0, event(6, 0, 0, null, null));
		opened.pause().stop().destroy();
	}

	/** Job 8: shutdown cancels; quitting the game saves the flag and schedules; boot schedules. */
	@Test
	public void bootShutdownAndQuit() throws Exception
	{
		host = GameHost.started();
		startedService();
		new GluOfflineNotify().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
		assertNull(OfflineNotificationManager.instance);

		host.quit();
		assertEquals(1, flag());
		assertNotNull("quit schedules", startedService());
		OfflineNotificationManager.stop();    // the device goes down
		new GluOfflineNotify().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull("boot schedules", startedService());
	}

	/** Expired entries go in one tick, unshown, and stay gone. */
	@Test
	public void expiredEntriesDropped() throws Exception
	{
		host = GameHost.started();
		OfflineNotificationManager onm = startedService();
		long now = System.currentTimeMillis();
		event(1, now + 600000, now + 1000, "Late", "a");
		event(1, now + 600000, now + 2000, "Later", "b");
		event(1, now + 600000, 0, "Kept", "c");
		onm.tick(now + 5000);
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, event(6, 0, 0, null, null));
		assertEquals(Arrays.asList("Kept"), messagesAfterRestart());
	}
}
