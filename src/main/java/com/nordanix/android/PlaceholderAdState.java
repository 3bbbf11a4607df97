/*
 * An ad state whose display calls do nothing and whose queries give fixed answers. The constructor
 * builds three blank views once, and the three view getters return those same objects on every
 * call.
 */
package com.nordanix.android;

import android.view.View;

public class PlaceholderAdState extends AdStateBase {
    private View viewA = null;
    private View viewB = null;
    private View viewC = null;

    public PlaceholderAdState() {
        adType = 0;
        // The views are built from GameLet.instance, so that activity must exist before this
        // constructor runs.
        viewA = new View(GameLet.instance);
        viewB = new View(GameLet.instance);
        viewC = new View(GameLet.instance);
    }

    @Override
    public int getState(int operation) {
        return 1;
    }

    @Override
    public void onStart() {
    }

    @Override
    public int advanceTime(int time) {
        return 0;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void createResViewAds() {
    }

    @Override
    public void setState(int server_ad_type) {
    }

    @Override
    public void createAdViews() {
    }

    @Override
    public View getAdView() {
        return viewA;
    }
    
    @Override
    public View getFillerView() {
        return viewB;
    }
    
    @Override
    public View getResourceView() {
        return viewC;
    }

    @Override
    public int getResViewAdWidth() {
        return 1;
    }

    @Override
    public int getResViewAdHeight() {
        return 1;
    }

    @Override
    public void showBannerAd() {
    }

    @Override
    public void showLargeAd() {
    }

    @Override
    public int getBannerWidth() {
        return 1;
    }

    /**
     * Reports failed and ready at once, while isAvailable reports false; every call returns the
     * same answers.
     */
    @Override
    public boolean isFailed() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getBannerHeight() {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
