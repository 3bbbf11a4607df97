/*
 * Ad state machine with two handled states: 1, in which all ad overlays are hidden, and 3, in
 * which only the banner overlay is shown and sized to the ad view. advanceTime drives it on every
 * frame: it counts down the state and cooldown timers, applies a queued state when the state timer
 * expires, and sends any requested reload. In state 3 it also runs a 30 s refresh timer that
 * either spends featured-app cycles or rotates the display ad. The constructor publishes itself as
 * the static instance and builds the ad view, so GameLet.instance must exist before it runs.
 */
package com.nordanix.android;

import android.view.View;

public class TapjoyAdState extends AdStateBase
{
    public static TapjoyAdState instance      = null;

    int refreshTimer   = 0;
    /**
     * -1 matches no requested state, so the first setState call that gets past its checks is
     * applied.
     */
    private int currentState = -1;
    private int slotIndex    = 0;
    private boolean pendingReload = false;

    public TapjoyAdView tapjoyView = null;
    private View fillerView   = null;

    public TapjoyAdState()
    {
        instance = this;
        tapjoyView = new TapjoyAdView(GameLet.instance);

        adType = 4;
    }

    public int getState(int desiredState)
    {
        return currentState;
    }

    public void     onStart()
    {
    }

    public int advanceTime(int deltaMS)
    {
        if (GameSurfaceView2.instance == null)
        {
            // Without the surface view nothing advances, timers included.
            return 1;
        }

        ++tickCount;
        elapsedTime += deltaMS;

        if (stateTimer > 0)
        {
            stateTimer -= deltaMS;
            // Once the timer crosses zero, the queued state is applied. A queuedState of 0 is
            // logged as a flow problem and still passed to setState, which then records state 0
            // without changing any view.
            if (stateTimer <= 0)
            {
                if (queuedState == 0)
                {
                    DebugLog.logWarning("===========================================================================\n"
                                      + "AD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n"
                                      + "===========================================================================");
                }

                setState(queuedState);
                queuedState = 0;
            }
        }

        if (cooldownTimer > 0)
        {
            cooldownTimer -= deltaMS;
        }

        // A reload requested through requestReload is sent on the next tick rather than at once.
        if (pendingReload)
        {
            TapjoyManager.instance.requestFeaturedApp();
            pendingReload = false;
        }

        if ((refreshTimer > 0) && (currentState == 3))
        {
            refreshTimer -= deltaMS;

            if (refreshTimer <= 0)
            {
                // While a featured app is shown, each 30 s period spends one cycle. Reaching zero
                // requests a new featured app without restarting the timer; with 3 cycles, that
                // request comes after 90 s.
                if (tapjoyView.showsFeaturedApp())
                {
                    --tapjoyView.featuredAppCycles;
                    if (tapjoyView.featuredAppCycles == 0)
                    {
                        TapjoyManager.instance.requestFeaturedApp();
                    }
                    else
                    {
                        startRefreshTimer();
                    }
                }
                else if (tapjoyView.showsDisplayAd())
                {
                    DebugLog.logWarning("Rotating TJ ad...");
                    // If a display ad request is already outstanding, the cached ad data is
                    // cleared and the timer is not restarted. Otherwise a new request is sent and
                    // another 30 s period begins.
                    if (tapjoyView.displayAdRequested)
                    {
                        tapjoyView.displayAdReady = false;
                        tapjoyView.displayAdData = null;
                        tapjoyView.displayAdInfo = null;
                    }
                    else
                    {
                        tapjoyView.displayAdRequested = true;
                        TapjoyManager.instance.requestDisplayAd();
                        startRefreshTimer();
                    }
                }
            }
        }

        return 1;
    }

    public void     onStop()
    {
    }

    public void     createResViewAds()
    {
    }


    public void     setState(int desiredState)
    {
        // With ads disabled, the state is forced to 1 without touching any view, and no change is
        // logged.
        if (!BuildFlags.adsEnabled)
        {
            currentState = 1;
            slotIndex    = 0;
            return;
        }

        if (currentState != desiredState)
        {
            DebugLog.logWarning("Changing ad state from " + AdHelper.adStateName(currentState) + " to " + AdHelper.adStateName(desiredState));
        }

        // The log above runs before this check, so a change can be logged and then not applied.
        if (GameSurfaceView2.instance == null)
        {
            return;
        }

        // While the state timer runs, the request is only remembered; a later call during the same
        // wait replaces an earlier one.
        if (stateTimer > 0)
        {
            queuedState = desiredState;
        }
        else if (currentState != desiredState)
        {
            // Only states 1 and 3 change views; any other value is still stored as currentState.
            switch(desiredState)
            {
            case 1:
                GluCanvasOverlayGroup.instance.setViewVisible(1, false); // banner ad
                GluCanvasOverlayGroup.instance.setViewVisible(2, false); // large ad background
                GluCanvasOverlayGroup.instance.setViewVisible(4, false); // large ad close button
                GluCanvasOverlayGroup.instance.setViewVisible(3, false); // interstitial ad
                refreshTimer = 0;
                break;
            case 3:
                GluCanvasOverlayGroup.instance.setViewVisible (2, false);
                GluCanvasOverlayGroup.instance.setViewVisible (4, false);
                GluCanvasOverlayGroup.instance.setViewVisible (3, false);
                GluCanvasOverlayGroup.instance.setViewVisible (1, true);
                GluCanvasOverlayGroup.instance.setViewSize    (1, getBannerWidth(), getBannerHeight());
                GluCanvasOverlayGroup.instance.postRefresh();

                // State 1 resets refreshTimer, so entering state 3 from 1 always starts a fresh 30
                // s period; otherwise a running countdown is kept.
                if (refreshTimer <= 0)
                {
                    startRefreshTimer();
                }
                break;
            }

            currentState = desiredState;
        }
    }

    public void     createAdViews()
    {
    }



    public View getAdView()
    {
        return tapjoyView;
    }

    public View getFillerView()
    {
        if (fillerView == null)
        {
            // Created on first request and reused afterwards.
            fillerView = new View(GameLet.instance);
        }
        return fillerView;
    }

    public View getResourceView()
    {
        DebugLog.logSerious("no res view for tapjoy feature");
        return null;
    }

    public int getResViewAdWidth()
    {
        // A 1x1 size, matching the absence of a resource view here.
        return 1;
    }

    public int getResViewAdHeight()
    {
        return 1;
    }

    public void     showBannerAd()
    {
    }

    public void     showLargeAd()
    {
    }



    public int getBannerWidth()
    {
        return tapjoyView.getAdWidth();
    }

    public boolean isReady()
    {
        return true;
    }

    public boolean isFailed()
    {
        return false;
    }

    public int getBannerHeight()
    {
        return tapjoyView.getAdHeight();
    }

    public boolean isAvailable()
    {
        return tapjoyView.hasAd();
    }



    public void requestReload()
    {
        pendingReload = true;
    }

    public void startRefreshTimer()
    {
        // 30,000 ms, or 30 s, counted down by advanceTime only while the state is 3.
        refreshTimer = 30000;
    }

}
