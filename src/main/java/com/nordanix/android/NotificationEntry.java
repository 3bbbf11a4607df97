/*
 * One scheduled offline notification of OfflineNotificationManager: when to show it, when it
 * expires (both in ms since the epoch), its text and its tag.
 */
package com.nordanix.android;

class NotificationEntry
{
	long displayTime;
	long expireTime;
	String message;
	String tag;
	
	NotificationEntry(long displayTime, long expireTime, String message, String tag)
	{
		this.displayTime = displayTime;
		this.expireTime = expireTime;
		this.message = message;
		this.tag = tag;
	}
}
