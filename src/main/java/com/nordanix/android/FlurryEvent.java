package com.nordanix.android;

/**
 * One analytics event queued by FlurryAnalytics until its session starts.
 */
public class FlurryEvent
{
	public String name;
	public long value;
	public String text;

	public FlurryEvent(String name, long value, String text)
	{
		this.name = name;
		this.value = value;
		this.text = text;
	}
}
