// Stand-in for the Flurry SDK's internal ad-catalog event (AppCircle): an event type and its time.
package com.flurry.android;

final class AdEvent
{
	final byte type;
	final long time;

	AdEvent(byte type, long time)
	{
		this.type = type;
		this.time = time;
	}
}
