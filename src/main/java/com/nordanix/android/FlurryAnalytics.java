/*
 * Forwards named analytics events to FlurryAgent once a session has started, and holds them in a
 * static queue until then. Each event carries a long and an optional string value. startSession
 * starts the agent through initFlurry and then replays the queue in arrival order through
 * logEventWithValue. endSession ends the agent session and clears enabled, so later events queue
 * again. All state is static and shared by every caller.
 */
package com.nordanix.android;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FlurryAnalytics
{
    /**
     * One map is reused by every logged event. Each call overwrites its "long" and "string" keys
     * before handing it to FlurryAgent, so it only ever carries those two parameters.
     */
    public static final Map events = new HashMap();
    public static boolean enabled = false;
    public static Vector queue = new Vector();

    public static int logEvent(String eventName)
    {
        return logEventWithValue(eventName, 0L, null);
    }

    /**
     * Returns 1 when the event is sent now and 0 when it is queued. A null valueStr is sent as an
     * empty string, e.g. ("level_end", 5, null) sends long="5" and string="".
     */
    public static int logEventWithValue(String eventName, long value, String valueStr)
    {
        int code = 0;
        if (enabled)
        {
            DebugLog.logInfo("Logging Flurry event: " + eventName + "   long: " + value + "   string: " + GluUtil.nullToLiteral(valueStr));
            events.put("long", "" + value);
            events.put("string", valueStr == null ? "" : valueStr);
            FlurryAgent.logEvent(eventName, events);
            code = 1;
        }
        else
        {
            queueEvent(eventName, value, valueStr);
        }
        return code;
    }

    public static void startSession()
    {
        initFlurry(GameLet.instance);
        flushQueue();
    }

    public static void initFlurry(Context context)
    {
        DebugLog.logInfo("Flurry init?");
        String packageName = context.getPackageName();
        // The enabled check makes a repeated start call a no-op, and BuildFlags.flurryDisabled
        // keeps the agent off so that events stay queued.
        if ("YOUR_FLURRY_API_KEY" != null && !enabled && !BuildFlags.flurryDisabled)
        {
            DebugLog.logInfo("Yep, enabled! YOUR_FLURRY_API_KEY    package=" + packageName);
            FlurryAgent.a(false);
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
            enabled = true;
        }
        else
        {
        	DebugLog.logInfo("Flurry disabled... YOUR_FLURRY_API_KEY (" + enabled + ") set(" + BuildFlags.flurryDisabled + ")");
            DebugLog.logInfo("No flurry key for... " + packageName);
        }
    }

    public static void endSession()
    {
        destroyFlurry();
    }

    public static void queueEvent(String eventName, long value, String valueStr)
    {
        DebugLog.logWarning("Not init: Queueing Flurry event.");
        queue.addElement(new FlurryEvent(eventName, value, valueStr));
    }

    public static void destroyFlurry()
    {
        DebugLog.logInfo("Flurry destroy?");
        if (enabled)
        {
            DebugLog.logInfo("Yep, Flurry destroy!");
            FlurryAgent.onEndSession(GameLet.instance);
            enabled = false;
        }
    }

    public static void flushQueue()
    {
        DebugLog.logWarning("Flushing Flurry event queue, size=" + queue.size());
        // The loop stops as soon as enabled is false and leaves the rest queued. Taking element 0
        // keeps the original order. Since enabled is true here, each replayed event is sent rather
        // than queued again.
        while (enabled && queue.size() > 0)
        {
            FlurryEvent flurryEvent = (FlurryEvent)queue.elementAt(0);
            queue.removeElementAt(0);
            logEventWithValue(flurryEvent.name, flurryEvent.value, flurryEvent.text);
        }
    }
}
