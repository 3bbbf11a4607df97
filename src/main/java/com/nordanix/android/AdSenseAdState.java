/*
 * Shows AdSense ads in one of two layouts. With no GameSurfaceView2 instance it drives a single
 * resource view, bannerView, that shows the large spec; otherwise it switches overlay views 1-4 of
 * GluCanvasOverlayGroup by ad state. createResViewAds builds the specs and createAdViews the
 * overlay views, and setState ignores states while the views it needs are null. advanceTime is the
 * clock: it counts down a queued state change, the periodic refresh and relayout timers, and the
 * resource banner's display time. adState is the one state both paths share, and getState and
 * isReady read it.
 */
package com.nordanix.android;

import android.view.View;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

public class AdSenseAdState extends AdStateBase {

    /**
     * Source of the keywords; copyKeywords copies it into keywords, which buildSpec reads.
     */
    private static final String[] defaultKeywords = AppInfo.categoryTags;

    /**
     * Static and null until copyKeywords runs, so buildSpec must not run before createResViewAds.
     */
    private static String[] keywords = null;

    /**
     * Millisecond countdowns run by advanceTime: expandTimer repeats a refresh every 30 s in state
     * 3, fullTimer a relayout every 45 s in state 7, and bannerTimer ends the resource banner 25 s
     * after it is shown.
     */
    private int expandTimer = 0;
    private int fullTimer = 0;
    private int bannerTimer = 0;
    /**
     * Starts at -1, so the first setState with any state passes the equality checks.
     */
    private int adState = -1;
    private int bannerHeight = 0;

    /**
     * Both stay null when ads are disabled, as createResViewAds returns before building them.
     */
    private AdSenseSpec smallSpec = null;
    private AdSenseSpec largeSpec = null;

    /**
     * bannerView serves the path without a surface; smallAdView and largeAdView serve the overlay
     * path.
     */
    private GoogleAdView bannerView = null;
    private GoogleAdView smallAdView = null;
    private GoogleAdView largeAdView = null;

    public AdSenseAdState() {
        adType = 1;
    }

    @Override
    public void onStart() {
    }

    /**
     * Chains the fixed account fields, picks one keyword entry at random, then sets each colour
     * only when it is non-null, leaving the spec's own colour in place for a null.
     */
    private AdSenseSpec buildSpec(AdSenseSpec.AdFormat adFormat, String colorBorder, String colorBackground, String colorText, String colorLink, String colorUrl) {
        AdSenseSpec sc = 
            new AdSenseSpec("ca-mb-app-pub-XXXXXXXXXXXXXXXX")
                .setCompanyName("Example Games")
                .setAppName("Bug Village Free")
                .setAdFormat(adFormat)
                .setChannel("YOUR_CHANNEL_ID")
                .setKeywords(keywords[GluUtil.randomUpTo(keywords.length)])
                .setAdTestEnabled(false);
        if (colorBorder != null) {
            sc.setColorBorder(colorBorder);
        }
        if (colorBackground != null) {
            sc.setColorBackground(colorBackground);
        }
        if (colorLink != null) {
            sc.setColorLink(colorLink);
        }
        if (colorText != null) {
            sc.setColorText(colorText);
        }
        if (colorUrl != null) {
            sc.setColorUrl(colorUrl);
        }
        return sc;
    }

    /**
     * Copies element by element into a fresh array, so later writes to keywords leave
     * AppInfo.categoryTags alone.
     */
    private void copyKeywords() {
        keywords = new String[defaultKeywords.length];
        for (int i = 0; i < defaultKeywords.length; ++i) {
            keywords[i] = defaultKeywords[i];
        }
    }

    @Override
    public int advanceTime(int deltaTime) {
        // Without the surface only the resource banner's timer runs; the shared counters and the
        // other timers stay untouched.
        if (GameSurfaceView2.instance == null) {
            if (bannerTimer > 0 && adState == 7) {
                bannerTimer -= deltaTime;
                // Example: bannerTimer 25000 with frames of 40 ms posts messages 1 then 7 on the
                // 625th frame; the timer is not reset here.
                if (bannerTimer <= 0) {
                    postMessage(1);
                    postMessage(7);
                }
            }
            return 1;
        }
        ++tickCount;
        elapsedTime += deltaTime;

        // setState queues its state while stateTimer is positive, and the queued state is applied
        // when the timer runs out; stateTimer 500 and deltaTime 600 leave -100 and apply it.
        if (stateTimer > 0) {
            stateTimer -= deltaTime;
            if (stateTimer <= 0) {
                // A queue still at 0 means no state was queued before the timer ran out;
                // setState(0) follows the warning anyway.
                if (queuedState == 0) {
                    DebugLog.logWarning("===========================================================================\nAD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n===========================================================================");
                }
                setState(queuedState);
                queuedState = 0;
            }
        }

        if (cooldownTimer > 0) {
            cooldownTimer -= deltaTime;
        }

        if (expandTimer > 0 && adState == 3) {
            expandTimer -= deltaTime;
            // On expiry the timer restarts at the full 30 s rather than carrying the overshoot.
            if (expandTimer <= 0) {
                GluCanvasOverlayGroup.instance.postRefresh();
                expandTimer = 30*1000;
            }
        }
        if (fullTimer > 0 && adState == 7) {
            fullTimer -= deltaTime;
            if (fullTimer <= 0) {
                GluCanvasOverlayGroup.instance.postLayout();
                fullTimer = 45*1000;
            }
        }
        return 1;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void createResViewAds() {
        DebugLog.logWarning("~~ createAds()");
        // Must precede buildSpec, which indexes keywords.
        copyKeywords();
        bannerView = new GoogleAdView(GameLet.instance);
        // The view is created even with ads off, so getResourceView returns a view, just hidden.
        if (!BuildFlags.adsEnabled) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        // Arguments follow buildSpec's order: border, background, text, link, URL.
        smallSpec = buildSpec(AdSenseSpec.AdFormat.FORMAT_320x50, "ddbb55", "ddbb55", "333333", "000000", "666666");
        largeSpec = buildSpec(AdSenseSpec.AdFormat.FORMAT_300x250, "cccccc", "000000", "ece284", "ffffff", "999999");
    }

    @Override
    public void setState(int state) {
        // With ads off every call pins the state to 1 and returns before any view is touched.
        if (!BuildFlags.adsEnabled) {
            adState = 1;
            bannerHeight = 0;
            return;
        }
        // Logged before the checks below, so a change that is then ignored or queued is still
        // logged.
        if (adState != state) {
            DebugLog.logWarning("Changing ad state from " + AdHelper.adStateName(adState) + " to " + AdHelper.adStateName(state));
        }
        // Path without a surface: only states 0, 1 and 7 change the banner; any other state is
        // recorded with no visible change.
        if (GameSurfaceView2.instance == null) {
            if (bannerView == null) {
                return;
            }
            if (adState == state) {
                return;
            }
            switch (state) {
                case 0:
                case 1:
                    bannerView.setVisibility(View.INVISIBLE);
                    bannerHeight = 0;
                    break;
                case 7:
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.showAds(largeSpec);
                    // Height of the 300x250 format scaled for density; bannerTimer starts the 25 s
                    // display countdown.
                    bannerHeight = GluUtil.scaleForDensity(250);
                    bannerTimer = 25*1000;
                    break;
                default:
                    break;
            }
            adState = state;
            return;
        }
        // A pending stateTimer defers the change, and advanceTime applies the queued state when it
        // expires, so a later call overwrites an earlier one.
        if (stateTimer > 0) {
            queuedState = state;
            return;
        }
        // Before createAdViews the state is not recorded at all, so a later call with the same
        // state still acts.
        if (smallAdView == null || largeAdView == null) {
            return;
        }
        GameSurfaceView2 realView = GameSurfaceView2.instance;
        GoogleAdView smallView = smallAdView;
        GoogleAdView largeView = largeAdView;
        if (adState == state) {
            return;
        }
        switch (state) {
            // Hides all four overlay views and stops both periodic timers.
            case 1:
                GluCanvasOverlayGroup.instance.setViewVisible(1, false);
                GluCanvasOverlayGroup.instance.setViewVisible(2, false);
                GluCanvasOverlayGroup.instance.setViewVisible(4, false);
                GluCanvasOverlayGroup.instance.setViewVisible(3, false);
                expandTimer = 0;
                fullTimer = 0;
                break;
            // Shows only view 1, sized to the scaled 320x50 banner, and starts the 30 s refresh
            // cycle.
            case 3:
                GluCanvasOverlayGroup.instance.setViewVisible(2, false);
                GluCanvasOverlayGroup.instance.setViewVisible(4, false);
                GluCanvasOverlayGroup.instance.setViewVisible(3, false);
                GluCanvasOverlayGroup.instance.setViewVisible(1, true);
                GluCanvasOverlayGroup.instance.setViewSize(1, getBannerWidth(), getBannerHeight());
                GluCanvasOverlayGroup.instance.postRefresh();
                expandTimer = 30*1000;
                break;
            // Still recorded as the current state below, though no view changes.
            case 4:
            case 5:
                DebugLog.logWarning("Expandable not implemented yet.");
                break;
            // Hides view 1, shows views 2-4 with view 3 sized to the banner width by 250 scaled,
            // and starts the 45 s relayout cycle.
            case 7:
                GluCanvasOverlayGroup.instance.setViewVisible(1, false);
                GluCanvasOverlayGroup.instance.setViewVisible(2, true);
                GluCanvasOverlayGroup.instance.setViewVisible(4, true);
                GluCanvasOverlayGroup.instance.setViewVisible(3, true);
                GluCanvasOverlayGroup.instance.setViewSize(3, getBannerWidth(), GluUtil.scaleForDensity(250));
                GluCanvasOverlayGroup.instance.postLayout();
                fullTimer = 45*1000;
                break;
            default:
                break;
        }
        adState = state;
    }

    @Override
    public void createAdViews() {
        // Needed before setState's overlay path and before showBannerAd or showLargeAd.
        smallAdView = new GoogleAdView(GameLet.instance);
        largeAdView = new GoogleAdView(GameLet.instance);
        if (!BuildFlags.adsEnabled) {
            smallAdView.setVisibility(View.GONE);
            largeAdView.setVisibility(View.GONE);
        }
    }


    @Override
    public View getFillerView() {
        return largeAdView;
    }

    @Override
    public View getResourceView() {
        return bannerView;
    }

    @Override
    public View getAdView() {
        return smallAdView;
    }

    /**
     * Needs createAdViews for the view, and createResViewAds with ads on for smallSpec.
     */
    @Override
    public void showBannerAd() {
        DebugLog.logWarning("Showing small ad...");
        smallAdView.showAds(smallSpec);
    }

    @Override
    public void showLargeAd() {
        DebugLog.logWarning("Showing large ad...");
        largeAdView.showAds(largeSpec);
    }

    @Override
    public int getBannerWidth() {
        return GluUtil.scaleForDensity(320);
    }

    @Override
    public int getBannerHeight() {
        return GluUtil.scaleForDensity(50);
    }

    @Override
    public int getResViewAdHeight() {
        return GluUtil.scaleForDensity(250);
    }

    /**
     * forWhat is ignored; both paths share one state.
     */
    @Override
    public int getState(int forWhat) {
        return adState;
    }

    @Override
    public int getResViewAdWidth() {
        return GluUtil.scaleForDensity(300);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isFailed() {
        return true;
    }

    @Override
    public boolean isReady() {
        // Not ready only while the large ad of state 7 is up.
        return adState != 7;
    }
}
