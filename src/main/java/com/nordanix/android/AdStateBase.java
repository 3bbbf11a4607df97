/*
 * Abstract base for an ad state machine: subclasses supply the timing, state, view and size
 * methods, and the shared protected fields hold counters and timers that a subclass's advanceTime
 * counts down. Ad positions arrive packed into one int and are split before being handed to
 * GluCanvasOverlayGroup. postMessage passes a message code to a MessageRelay built with this
 * object.
 */
package com.nordanix.android;

import android.os.Handler;
import android.view.View;

public abstract class AdStateBase
{
    /**
     * Every postMessage call goes through this one relay, which receives this object when it is
     * constructed.
     */
    private final Handler messageHandler = new MessageRelay(this);
    protected int adType          = 0;
    protected int tickCount       = 0;
    protected int elapsedTime     = 0;
    /**
     * TapjoyAdState counts this down in advanceTime and, while it is above zero, queues setState
     * requests into queuedState instead of applying them.
     */
    protected int stateTimer      = 0;
    protected int queuedState     = 0;
    protected int cooldownTimer   = 0;
    protected int defaultState    = 1;

    public AdStateBase() { }

    public abstract int      advanceTime(int timeMs);
    public abstract void     onStart();
    public abstract void     onStop();
    public abstract void     showBannerAd();
    public abstract void     showLargeAd();
    public abstract void     createResViewAds();
    public abstract void     setState(int newState);
    public abstract int      getState(int desiredState);
    public abstract View     getAdView();
    public abstract View     getResourceView();
    public abstract View     getFillerView();
    public abstract int      getResViewAdWidth();
    public abstract int      getResViewAdHeight();
    public abstract boolean  isReady();
    public abstract boolean  isFailed();
    public abstract void     createAdViews();
    public abstract boolean  isAvailable();

    public abstract int      getBannerWidth();
    public abstract int      getBannerHeight();

    // The position is packed: high 16 bits first coordinate, low 16 bits second coordinate
    public void     setBannerPosition(int AdPosition)
    {
        // Example: 0x00640032 unpacks to 100 and 50. The shift is arithmetic, so a packed value
        // with its top bit set gives a negative first coordinate, while the mask always yields 0
        // to 65535.
        GluCanvasOverlayGroup.instance.moveView(1, (AdPosition)>>16, (AdPosition)&0xffff);
    }

    public final void setLargeAdPosition(int AdPosition)
    {
        // Same packing as the banner, but applied to overlay view 3 instead of 1.
        GluCanvasOverlayGroup.instance.moveView(3, (AdPosition)>>16, (AdPosition)&0xffff);
    }

    public final boolean isSupported() { return false; }

    public final void setAdsEnabled(int desiredState)
    {
        // The timer is cleared first so that the setState(1) below is applied at once rather than
        // queued. The flag is written afterwards, so setState still sees the previous enabled
        // value.
        stateTimer = 0;
        setState(1);
        BuildFlags.adsEnabled = (desiredState == 1);
    }

    public final void clearPending() { }

    public final void postMessage(int what)
    {
        messageHandler.sendEmptyMessage(what);
    }

    public final void setStateTimer(int msec)
    {
        stateTimer = msec;
    }

    public final void setCooldownTimer(int msec)
    {
        cooldownTimer = msec;
    }

    public final void setDefaultState(int defaultState)
    {
        this.defaultState = defaultState;
    }
}
