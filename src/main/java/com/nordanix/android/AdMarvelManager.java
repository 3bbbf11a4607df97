/*
 * Drives banner and full-screen ads built on AdMarvelView through a numeric ad state that the game
 * loop advances. The constructor fills the request parameter map once, and createAdViews must run
 * before showBannerAd or setState can act on a view. onStart and onStop bracket the analytics
 * session and the SDK initialize and uninitialize calls, both using the same networkKeys map.
 * advanceTime counts down the inherited stateTimer and applies queuedState through setState.
 * setState moves overlay slot 1 for the banner, and for states 6 and 7 it passes the full-screen
 * view to the handler through pendingView.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAnalytics;
import com.admarvel.android.ads.AdMarvelUtils.ErrorReason;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;
import com.admarvel.android.ads.AdMarvelView;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelManager extends AdStateBase implements com.admarvel.android.ads.h {
	private final static String BILLBOARD_KEY = "YOUR_BILLBOARD_PARTNER_ID";
	private final static String FULLSCREEN_KEY = "YOUR_FULLSCREEN_PARTNER_ID";
	private final static String FULLSCREEN_SITE_ID = "YOUR_FULLSCREEN_SITE_ID"; // Put the correct Admarvel site id here
	private final static String BILLBOARD_SITE_ID = "YOUR_BANNER_SITE_ID"; // non-largescreen, 320x50 only
	/**
	 * Milliseconds. setState(3) arms hideTimer with this value, and advanceTime re-arms it after
	 * each expiry, so a refresh is posted every 30000 ms while the state stays 3.
	 */
	private final static int SWITCH_BACK_TIME = 30000;
	
	/**
	 * Message codes for the handler. Code 0 carries no object, so the view to show must already be
	 * in pendingView.
	 */
	final static int MSG_DISPLAY_INTERSTIAL_DIALOG = 1;
	final static int MSG_DISPLAY_INTERSTIAL_VIEW = 0;
	
	private static String keywords = null;
	
	private int hideTimer = 0;
	
	/**
	 * Starts at -1 so that the first setState call always differs from it and runs the transition
	 * switch.
	 */
	private int adState = -1;
	private int stateFlags = 0;
	
	private AdMarvelView bannerAdView = null;
	private AdMarvelView smallAdView = null;
	private AdMarvelView fullscreenAdView = null;
	
	/**
	 * Filled once in the constructor and sent unchanged with every ad request.
	 */
	private Map requestParams = new HashMap();
	/**
	 * Maps SDKAdNetwork values to id strings. onStart passes this map to initialize and onStop
	 * passes the same map to uninitialize.
	 */
	private Map networkKeys = new HashMap();
	
	private boolean adReady = false;
	private boolean resetPending = false;
	private String interstitialKey = null;
	private SDKAdNetwork adNetwork = SDKAdNetwork.MILLENNIAL;
	/**
	 * Written just before message 0 is sent. A second call before that message is handled
	 * overwrites the first view.
	 */
	AdMarvelView pendingView = null;
	
	private Handler handler = new AdMessageHandler(this);
	
	/**
	 * A value of -1 means no banner position has been set yet, so setState(3) keeps the view where
	 * it is until both offsets are set.
	 */
	private int offsetX = -1;
	private int offsetY = -1;

	public AdMarvelManager() {
		initRequestParams();
		adType = 2;
	}
		
	private void requestAd(AdMarvelView view, Map params, String key, String siteId) {
		view.requestNewAd(params, key, siteId);
	}

	private void showBanner(AdMarvelView view) {
		if (view != null) {
			if (BILLBOARD_SITE_ID == null) {
				DebugLog.fail("Turn off ModuleSettings.ADMARVEL_BANNER_SITE_ID_NOT_CONFIGURED_YET before release. (and make sure banner site ID configured)");
				requestAd(view, requestParams, FULLSCREEN_KEY, "YOUR_TEST_SITE_ID");
			} else {
				// Large screens use their own site id, and all other screens use the 320x50 banner
				// site id.
				requestAd(view, requestParams, BILLBOARD_KEY, GluUtil.isLargeScreen() ? "YOUR_LARGE_BANNER_SITE_ID" : BILLBOARD_SITE_ID);			
			}
		}

	}
	
	private void showInterstitialView(AdMarvelView view) {
		pendingView = view;
		handler.sendEmptyMessage(MSG_DISPLAY_INTERSTIAL_VIEW);
	}

	void showFullscreenAd(AdMarvelView view) {		
		DebugLog.logPair("GluGame-AdMarvel", "Requesting fullscreen ad");
		if (view != null) {
			if (FULLSCREEN_SITE_ID == null)
				DebugLog.fail("Turn off ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID_NOT_CONFIGURED_YET before release. (and make sure fullscreen site ID configured)");
			requestAd(view, requestParams, FULLSCREEN_KEY, FULLSCREEN_SITE_ID);	
		}		
	}
	
	/**
	 * Returns the interstitial fields to their defaults. advanceTime calls this when resetPending
	 * is set, so the reset happens on a game-loop tick.
	 */
	private void resetState() {
		adReady = false;
		resetPending = false;
		interstitialKey = null;
		adNetwork = SDKAdNetwork.MILLENNIAL;
	}
	
	private void showInterstitialAd() {
		// A null key only logs, and no message reaches the handler.
		if (interstitialKey == null) {
			DebugLog.logSerious("displayInterstitialAd() with key null.");
		} else {
			handler.sendEmptyMessage(MSG_DISPLAY_INTERSTIAL_DIALOG);
		}
	}
		
	private void initRequestParams() {
		// An empty keyword string leaves KEYWORDS out of the request entirely.
		keywords = AdHelper.joinKeywords();		
		if (!keywords.equals("")) {
			requestParams.put("KEYWORDS", keywords);
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)GameLet.instance.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to serialNumber when the telephony service or its id is missing. If both are
		// null, no IMEI_ID entry is added.
		String deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;
		if (deviceId == null) {
			deviceId = GameLet.instance.serialNumber;
		}
		if (deviceId != null) {
			requestParams.put("IMEI_ID", deviceId.toLowerCase());
		}
		
		// Uses the same density-scaled size that setState(3) gives to overlay slot 1, so the
		// requested ad and the slot agree.
		requestParams.put("WIDTH", Integer.toString(getBannerWidth()));
		requestParams.put("HEIGHT", Integer.toString(getBannerHeight()));

		networkKeys.put(SDKAdNetwork.ADMOB, "YOUR_ADMOB_PUBLISHER_ID");
		networkKeys.put(SDKAdNetwork.GREYSTRIPE, "YOUR_GREYSTRIPE_APP_ID");		
	}
	
	private AdMarvelView createAdView() {
		AdMarvelView view = null;
		try {
			view = new AdMarvelView(GameLet.instance);
			view.setAdMarvelBackgroundColor(Color.TRANSPARENT);
			view.setTextBackgroundColor(0x726D6D);
			view.setTextBorderColor(Color.TRANSPARENT);
			view.setTextFontColor(Color.TRANSPARENT);
			view.setVisibility(View.GONE);
			view.setListener(this);
		} catch (Exception e) {
			view = null;
			DebugLog.logSerious("createBasicAdMarvelView() AdMarvel tossed exception. Need to handle it if this happens.");
		}
		return view;
	}	
	
	@Override
	public int getState(int state) {
		// Ignores its argument and reports the current state.
		return adState;
	}
	
	@Override
	public void onStart() {
		if (AppInfo.analyticsTag != null) {
			try {
				// The session name joins BILLBOARD_KEY, an underscore and the analytics tag. A
				// failure here is logged and does not stop the SDK initialize call below.
				AdMarvelAnalytics.onStartSession(GameLet.instance, BILLBOARD_KEY + "_" + AppInfo.analyticsTag);
			} catch (Exception ex) {
				DebugLog.logException("AdMarvel Analytics fail onStart()", ex);
			}
		}
		
		AdMarvelView.initialize(GameLet.instance, networkKeys, null);
	}

	@Override
	public void a(AdMarvelView view) {
		DebugLog.logPair("admarvel/AdMarvelViewListener", "onReceiveAd");
		
	}

	@Override
	public void a(AdMarvelView view, int errorCode, ErrorReason reason) {
		DebugLog.logPair("admarvel/AdMarvelViewListener", "onFailedToReceiveAd; errorCode: " + errorCode + " errorReason: " + reason.toString());
	}

	@Override
	public void a(AdMarvelView view, String url) {
		DebugLog.logPair("admarvel/AdMarvelViewListener", "onClickAd " + url);
	}	

	@Override
	public int advanceTime(int deltaMs) {
		// Nothing advances while GameSurfaceView2.instance is null, and the method returns 1 in
		// every case.
		if (GameSurfaceView2.instance != null) {
			if (resetPending) {
				resetState();
			}			
			tickCount++;
			elapsedTime += deltaMs;
			// A queued state is applied once the timer crosses zero. For example, stateTimer 100
			// with 16 ms ticks reaches -12 on the seventh tick, and queuedState is applied then.
			if (stateTimer > 0) {
				stateTimer -= deltaMs;
				if (stateTimer <= 0) {
					// A queuedState of 0 is treated as never set and draws a warning, but it is
					// still applied.
					if (queuedState == 0) {
						DebugLog.logWarning("===========================================================================\n" +
										"AD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n" +
										"===========================================================================");							
					}
					// stateTimer is now at or below zero, so setState performs the transition
					// instead of queuing it again.
					setState(queuedState);
					queuedState = 0;
				}
			}
			
			if (cooldownTimer > 0) {
				cooldownTimer -= deltaMs;
			}	
			
			// The countdown only runs while the banner state is 3. State 1 clears hideTimer, which
			// stops the refreshes.
			if (hideTimer > 0 && adState == 3) {
				hideTimer -= deltaMs;	
				if (hideTimer <= 0) {					
					GluCanvasOverlayGroup.instance.postRefresh();
					hideTimer = SWITCH_BACK_TIME;
				}
			}
		}
		return 1;
	}

	@Override
	public void onStop() {
		if (AppInfo.analyticsTag != null) {
			try {
				AdMarvelAnalytics.onEndSession(GameLet.instance);
			} catch (Exception ex) {
				DebugLog.logException("AdMarvel Analytics fail onStop()", ex);
			}
		}
		
		AdMarvelView.uninitialize(GameLet.instance, networkKeys);
	}

	@Override
	public void b(AdMarvelView view) {
		DebugLog.logPair("admarvel/AdMarvelViewListener", "onRequestAd");
	}

	@Override
	public void createResViewAds() {
		DebugLog.logSerious("createResViewAds() AdMarvel");
	}

	@Override
	public void q() {
		DebugLog.logPair("admarvel/AdMarvelViewListener", "onClose");		
	}

	@Override
	public void r() {
		DebugLog.logPair("admarvel/AdMarvelViewListener", "onExpand");		
	}

	@Override
	public void setState(int newAdState) {
		// With ads disabled, the state is forced to 1 whatever was requested, and the overlay is
		// left alone.
		if (!BuildFlags.adsEnabled) {
			adState = 1;
			stateFlags = 0;
			return;
		}
		
		if (adState != newAdState) {
			DebugLog.logPair("GluGame-AdMarvel", "Changing ad state from " + AdHelper.adStateName(adState) + " to " + AdHelper.adStateName(newAdState));;
		}
		
		if (GameSurfaceView2.instance != null) {
			// While a timer runs, the request only replaces queuedState, so the last request wins
			// and advanceTime applies it later.
			if (stateTimer > 0) {
				queuedState = newAdState;
			} else if (adState != newAdState) {
				switch (newAdState) {					
					case 1:
						// Parks slot 1 off screen at one and a half times the screen size, for
						// example (720, 1200) on a 480x800 screen.
						GluCanvasOverlayGroup.instance.moveView(1, GluUtil.getScreenWidth() * 3 / 2, GluUtil.getScreenHeight() * 3 / 2);
						hideTimer = 0;						
						break;
					case 3:
						GluCanvasOverlayGroup.instance.setViewVisible(1, true);
						if (offsetX != -1 && offsetY != -1) {
							GluCanvasOverlayGroup.instance.moveView(1, offsetX, offsetY);
						}
						GluCanvasOverlayGroup.instance.setViewSize(1, getBannerWidth(), getBannerHeight());
						GluCanvasOverlayGroup.instance.postRefresh();
						hideTimer = SWITCH_BACK_TIME;
						break;
					case 4:
					case 5:
						DebugLog.logWarning("Expandable not implemented yet.");
						break;
					case 6:
						// State 6 requests the full-screen view only when no interstitial is
						// ready.
						if (!adReady) {
							showInterstitialView(fullscreenAdView);		
						}
						break;
					case 7:
						if (adReady) {
							showInterstitialAd();					
						} else {
							showInterstitialView(fullscreenAdView);		
						}						
						break;
				}			
				// Values the switch does not list, such as 2, are still recorded here.
				adState = newAdState;										
			}		
		} else {
			DebugLog.logSerious("setAdState() AdMarvel in download view.");
		}
	}
	
	@Override
	public void createAdViews() {			
		smallAdView = createAdView();
		smallAdView.setId(4342345);
		
		fullscreenAdView = createAdView();
		fullscreenAdView.setId(4342346);
		
		if (!BuildFlags.adsEnabled) {
			smallAdView.setVisibility(View.GONE);
			fullscreenAdView.setVisibility(View.GONE);	
		}
	}
	
	@Override
	public final void setBannerPosition(int xy) {
		// x in the high 16 bits, y in the low 16 bits
		offsetX = xy >> 16;
		// The shift is arithmetic, so x keeps its sign, while y is masked to 0..65535. For
		// example, (100 << 16) | 200 gives x 100 and y 200.
		offsetY = xy & 0xFFFF;
		// In state 1 the view is parked off screen, so the position is only stored and is applied
		// by the next setState(3).
		if (adState != 1) {
			GluCanvasOverlayGroup.instance.moveView(1, offsetX, offsetY);
		}
	}	
	
	@Override
	public View getAdView() {
		return smallAdView;
	}

	@Override
	public View getFillerView() {
		return fullscreenAdView;
	}

	@Override
	public View getResourceView() {
		DebugLog.logSerious("getResDLAdView() AdMarvel");
		return null;
	}

	@Override
	public int getResViewAdWidth() {
		DebugLog.logSerious("getResDLAdViewWidth() AdMarvel");
		return -1;
	}

	@Override
	public int getResViewAdHeight() {
		DebugLog.logSerious("getResDLAdViewHeight() AdMarvel");
		return -1;
	}

	@Override
	public void showBannerAd() {
		DebugLog.logPair("GluGame-AdMarvel", "Showing small ad...");
		showBanner(smallAdView);		
	}

	@Override
	public void showLargeAd() {
	}

	@Override
	public int getBannerWidth() {
		// Shared by the WIDTH request parameter and the slot size set in setState(3).
		return GluUtil.scaleForDensity(320);
	}
	
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean isFailed() {
		return true;
	}

	@Override
	public int getBannerHeight() {
		return GluUtil.scaleForDensity(50);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
