/*
 * Ticks OfflineNotificationManager about once a minute for as long as it is the manager's tick
 * thread; stopTicking ends it by clearing that field. A daemon, so it never holds the process.
 */
package com.nordanix.android;

class NotificationPoller extends Thread
{
	final OfflineNotificationManager owner;
	
	NotificationPoller(OfflineNotificationManager owner)
	{
		this.owner = owner;
		setDaemon(true);
	}
	
	@Override
	public void run()
	{
		while (owner.tickThread == this)
		{
			owner.tick(System.currentTimeMillis());
			try
			{
				Thread.sleep(60000);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
