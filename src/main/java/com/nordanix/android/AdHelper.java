/*
 * Static front for ad networks held in five slots indexed by network number. Slots whose build
 * flag is off share one placeholder object. init fills the slots, picks a default and an active
 * provider, copies the placement shares into networkSpecs and starts a spec thread. Most other
 * methods forward to one of those two providers. updateAds advances every timer, switches to the
 * preferred network once it is available, and otherwise falls back to the first available network
 * with a share. init must run before any other call.
 */
package com.nordanix.android;

import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

public class AdHelper
{
	/**
	 * Holds exactly five entries after init, one per network index 0 to 4.
	 */
	private static Vector providers = null;
	/**
	 * Used for full-screen and status queries. While GameSurfaceView2.instance is null, it also
	 * receives state and message calls.
	 */
	private static AdStateBase defaultProvider = null;
	private static AdStateBase activeProvider = null;
	public static Hashtable networkSpecs = null;
	public static Thread adThread = null;
	/**
	 * Milliseconds left; setAdTimeout sets it and updateAds reduces it.
	 */
	private static int pauseTimeout = 0;
	
	/**
	 * Joins category tags with spaces, with each tag's commas also turned into spaces; e.g. "a,b"
	 * and "c" give "a b c". Returns an empty string when there are no tags.
	 */
	public static String joinKeywords()
	{
		String description = "";
		
		if(AppInfo.categoryTags == null)
			return description;
		
		for(int i = 0; i < AppInfo.categoryTags.length; i++)
		{
			if(i > 0)
				description += " " + GluUtil.replaceAll(AppInfo.categoryTags[i], ",", " ");
			else
				description = GluUtil.replaceAll(AppInfo.categoryTags[i], ",", " ");
		}
		
		return description;
	}
	
	public static String adStateName(int state)
	{
		switch(state)
		{
			case 1:    return "AD_STATE_HIDE";
			case 0:    return "AD_STATE_INIT";
			case 2:    return "AD_STATE_FETCH_BANNER";
			case 3:    return "AD_STATE_SHOW_BANNER";
			case 4:    return "AD_STATE_FETCH_EXPANDABLE";
			case 5:    return "AD_STATE_SHOW_EXPANDABLE";
			case 6:    return "AD_STATE_FETCH_FULLSCREEN";
			case 7:    return "AD_STATE_SHOW_FULLSCREEN";
			default:   return "UNKNOWN ("+state+")";
		}
	}
	
	/**
	 * Keeps only the first preferred flag and caps cumulative shares at 100. E.g. shares 60, 30,
	 * 30 become 60, 30, 10, and every later network gets 0.
	 */
	public static void setupNetworkSpecs(Hashtable networkTable)
	{
		networkSpecs = new Hashtable();
		
		int totalShare = 0;
		boolean anyPreference = false;
		
		for(int i = 0; i < 5; i++)
		{
			// Keys are Integer network indices; values pair a percentage share (count) with a
			// preferred flag (flag).
			IntFlagPair netSpec = (IntFlagPair)(networkTable.get(new Integer(i)));
			
			// If the network isn't even in the hash, consider it disabled (0 percentage)
			if(netSpec == null)
			{
				netSpec = new IntFlagPair(0, false);
			}
			else
			{
				// Make a deep copy in case the input data gets cleared out later or used elsewhere
				netSpec = new IntFlagPair(netSpec.count, netSpec.flag);
			}
			
			// Ensure that no more than one network is marked as preferred
			if(netSpec.flag && anyPreference)
			{
				netSpec.flag = false;
				DebugLog.logWarning(adNetworkName(i) + " cannot be a preferred network. Something else already is.");
			}
			anyPreference = anyPreference || netSpec.flag;
			
			// Ensure that no more than 100% total utility is used by the giving percentages
			if(totalShare + netSpec.count > 100)
			{
				int remaining = 100 - totalShare;
				DebugLog.logWarning("Percentages add up to more than 100. " + adNetworkName(i) + " (" + netSpec.count + ") will be cut to " + remaining);
				netSpec.count = remaining;
			}
			totalShare += netSpec.count;
			
			// Finally, add that spec to the list
			networkSpecs.put(new Integer(i), netSpec);
		}
	}
	
	public static String adNetworkName(int network)
	{
		switch(network)
		{
		case 5:     return "AD_NETWORK_COUNT (problem!)";
		case 0:     return "AD_NETWORK_NONE";
		case 1:     return "AD_NETWORK_ADSENSE";
		case 2:     return "AD_NETWORK_ADMARVEL";
		case 3:     return "AD_NETWORK_ADMOB";
		case 4:     return "AD_NETWORK_TAPJOY_BANNER";
		default:    return "UNKNOWN (" + network + ")";
		}
	}
	
	public static void init()
	{
		providers = new Vector();
		// Slot 0 never matches a branch, so it always holds this shared placeholder; comparing
		// against slot 0 therefore detects the absence of a real network.
		PlaceholderAdState sharedPlaceholder = new PlaceholderAdState();
		int placeholderCount = 0;
		
		for(int i = 0; i < 5; i++)
		{
			if(i == 1 && BuildFlags.adsenseEnabled)
			{
				providers.addElement(new AdSenseAdState());
			}
			else if(i == 2 && BuildFlags.admarvelEnabled)
			{
				providers.addElement(new AdMarvelManager());
			}
			else if(i == 3 && BuildFlags.admobEnabled)
			{
				providers.addElement(new AdMobAdState());
			}
			else if(i == 4 && BuildFlags.tapjoyEnabled)
			{
				providers.addElement(new TapjoyAdState());
			}
			else
			{
				placeholderCount++;
				providers.addElement(sharedPlaceholder);
			}
		}
		
		// The default prefers slot 3, then slot 1, and otherwise the placeholder.
		if(BuildFlags.admobEnabled)
			defaultProvider = (AdStateBase)providers.elementAt(3);
		else if(BuildFlags.adsenseEnabled)
			defaultProvider = (AdStateBase)providers.elementAt(1);
		else
			defaultProvider = (AdStateBase)providers.elementAt(0);
		
		// The active order differs: slot 1 wins only when slot 2 is off, followed by slots 3, 2
		// and 4.
		if(BuildFlags.adsenseEnabled && !BuildFlags.admarvelEnabled)
			activeProvider = (AdStateBase)providers.elementAt(1);
		else if(BuildFlags.admobEnabled)
			activeProvider = (AdStateBase)providers.elementAt(3);
		else if(BuildFlags.admarvelEnabled)
			activeProvider = (AdStateBase)providers.elementAt(2);
		else if(BuildFlags.tapjoyEnabled)
			activeProvider = (AdStateBase)providers.elementAt(4);
		else
			activeProvider = (AdStateBase)providers.elementAt(0);
		
		// When both providers are the placeholder, no network was built in, so ads are turned off
		// globally.
		if(activeProvider == providers.elementAt(0) &&
		   defaultProvider == providers.elementAt(0))
		{
			// no ad network available
			BuildFlags.adsEnabled = false;
		}

		DebugLog.logWarning("Setting up the default ad provider spec.");
		setupNetworkSpecs(AppInfo.placements);
		adThread = new AdSpecThread();
		adThread.start();
	}
	
	/**
	 * After this, every forwarding method needs init to run again before it is called.
	 */
	public static void cleanup()
	{
		if (providers != null)
			providers.removeAllElements();
		
		providers = null;
		TapjoyAdState.instance = null;
		defaultProvider = null;
		activeProvider = null;
		networkSpecs = null;
		adThread = null;
	}
	
	/**
	 * Forwarders map to differently named provider methods; e.g. startAds calls
	 * onStart and pauseAds calls onStop.
	 */
	public static void setBannerPosition(int position)
	{
		activeProvider.setBannerPosition(position);
	}
	
	public static void startAds()
	{
		activeProvider.onStart();
	}

	public static void setLargeAdPosition(int position)
	{
		activeProvider.setLargeAdPosition(position);
	}
	
	public static int getAdValue(int key)
	{
		return activeProvider.getState(key);
	}
	
	public static void pauseAds()
	{
		activeProvider.onStop();
	}
	
	/**
	 * Only the default provider builds its download-screen ad; the slots are left in place.
	 */
	public static void createResViewAds()
	{
		defaultProvider.createResViewAds();
	}
	
	public static void setAdsEnabled(int state)
	{
		activeProvider.setAdsEnabled(state);
	}
	
	public static void createAdViews()
	{
		activeProvider.createAdViews();
	}
	
	public static void setStateTimer(int msec)
	{
		activeProvider.setStateTimer(msec);
	}
	
	public static View getAdView()
	{
		return activeProvider.getAdView();
	}
	
	public static void setCooldownTimer(int refresh)
	{
		activeProvider.setCooldownTimer(refresh);
	}
	
	public static View getOverlayView()
	{
		return activeProvider.getFillerView();
	}
	
	public static void setDefaultState(int state)
	{
		activeProvider.setDefaultState(state);
	}
	
	/**
	 * Always returns 1. Every slot is advanced, so the shared placeholder advances once for each
	 * slot it fills.
	 */
	public static int updateAds(int millis)
	{
		if (pauseTimeout > 0)
			pauseTimeout -= millis;
		
		for(int i = 0; i < 5; i++)
			((AdStateBase)providers.elementAt(i)).advanceTime(millis);
		
		// Without a game surface, only the timers advance and no switch happens.
		if(GameSurfaceView2.instance == null)
			return 1;
		
		int preferred = -1;
		int current = -1;
		for(int i = 0; i < 5; i++)
		{
			// The current slot is found by identity and the last match wins. When the active
			// provider is the placeholder, current is therefore the highest placeholder slot.
			if(((IntFlagPair)networkSpecs.get(new Integer(i))).flag)
				preferred = i;
			
			if(providers.elementAt(i) == activeProvider)
				current = i;
		}
		if(preferred != current && preferred != -1)
		{
			if(((AdStateBase)providers.elementAt(preferred)).isAvailable())
			{
				switchToAdProvider(preferred);
				current = preferred;
			}
		}
		
		if(current == -1)
		{
			DebugLog.logWarning("Sanity issue: Current ad provider ID is -1");
		}
		else if(!((AdStateBase)providers.elementAt(current)).isAvailable())
		{
			// fall back to the first available network with a share
			for(int i = 0; i < 5; i++)
			{
				// Networks with a zero share are skipped. If none is available, the current
				// provider stays.
				if(((IntFlagPair)networkSpecs.get(new Integer(i))).count > 0)
				{
					if(((AdStateBase)providers.elementAt(i)).isAvailable())
					{
						// switch ads
						switchToAdProvider(i);
						return 1;
					}
				}
			}
			
			return 1;
		}
		
		return 1;
	}
	
	public static View getFullscreenView()
	{
		return defaultProvider.getResourceView();
	}
	
	public static int getResViewAdWidth()
	{
		return defaultProvider.getResViewAdWidth();
	}
	
	public static void setAdPosition(int position)
	{
		if(GameSurfaceView2.instance == null)
			defaultProvider.setState(position);
		else
			activeProvider.setState(position);
	}
	
	public static int getResViewAdHeight()
	{
		return defaultProvider.getResViewAdHeight();
	}
	
	public static void setAdLayer(int layer)
	{
		if(GameSurfaceView2.instance == null)
			defaultProvider.postMessage(layer);
		else
			activeProvider.postMessage(layer);
	}
	
	public static void showBannerAd()
	{
		activeProvider.showBannerAd();
	}
	
	/**
	 * A zero or negative value falls back to 7000 ms.
	 */
	public static void setAdTimeout(int millis)
	{
		if (millis <= 0)
			millis = 7000;
		
		pauseTimeout = millis;
	}
	
	public static void showLargeAd()
	{
		activeProvider.showLargeAd();
	}

	/**
	 * Slot 4 starts its refresh timer first. The new provider then builds its views (createAdViews
	 * built only the first active provider's), and overlay view 1 is replaced and resized from the
	 * new provider's banner width and height. Finally state 0, the state and cooldown timers, and the
	 * queued and default states carry over from the old provider, and the new provider is asked for its ads.
	 */
	private static void switchToAdProvider(int network)
	{
		DebugLog.logWarning("switchToAdProvider " + adNetworkName(network));
		if (network == 4)
			TapjoyAdState.instance.startRefreshTimer();
		
		AdStateBase old = activeProvider;
		AdStateBase newProvider = (AdStateBase)providers.elementAt(network);
		newProvider.createAdViews();
		GluCanvasOverlayGroup.instance.replaceView(1, newProvider.getAdView());
		GluCanvasOverlayGroup.instance.setViewSize(1, newProvider.getBannerWidth(), newProvider.getBannerHeight());

		activeProvider = newProvider;
		newProvider.setState(old.getState(0));
		newProvider.stateTimer = old.stateTimer;
		newProvider.queuedState = old.queuedState;
		newProvider.cooldownTimer = old.cooldownTimer;
		newProvider.defaultState = old.defaultState;
		showBannerAd();
		showLargeAd();
	}

	public static int getBannerWidth()
	{
		return activeProvider.getBannerWidth();
	}

    public static void showAds()
    {
        activeProvider.clearPending();
    }

    public static boolean isAdReady()
    {
        return activeProvider.isReady();
    }

    public static boolean isAdShowing()
    {
        return activeProvider.isFailed();
    }

    public static boolean isAdEnabled()
    {
        return activeProvider.isSupported();
    }

    public static int getBannerHeight()
    {
        return activeProvider.getBannerHeight();
    }

	/**
	 * Also true before any setAdTimeout call, since the timeout starts at 0.
	 */
	public static boolean isTimeoutExpired()
	{
		return pauseTimeout<=0;
	}
	
}
