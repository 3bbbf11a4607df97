/*
 * Static constants of this game that the shared code reads: the ad keywords, the share of each ad
 * network, and the tag of the ad network's analytics session.
 */
package com.nordanix.android;

import java.util.Hashtable;

public final class AppInfo
{
	/**
	 * Ad keywords, each entry a comma-separated list. AdSense picks one entry at random, AdMarvel
	 * joins them all with spaces; there must be at least one.
	 */
	public static final String[] categoryTags = {
		"games,casual,simulation",
		"bugs,insects,village",
		"building,town,kids",
	};

	/**
	 * Network index (0 none, 1 AdSense, 2 AdMarvel, 3 AdMob, 4 Tapjoy banner) to IntFlagPair(share in
	 * percent, preferred). AdHelper.setupNetworkSpecs copies it; an empty table means no switching.
	 */
	public static final Hashtable placements = new Hashtable();
	static
	{
		placements.put(new Integer(2), new IntFlagPair(60, true));
		placements.put(new Integer(4), new IntFlagPair(40, false));
	}

	/**
	 * Native product name to Long mask of the payment providers that sell it (1 Google, 2 PayPal).
	 * The game's product list is not in the tree, so it starts empty.
	 */
	public static final Hashtable productFeatureMasks = new Hashtable();

	/**
	 * Tag of the AdMarvel analytics session; null turns that session off.
	 */
	public static final String analyticsTag = "bugvillage";

	/**
	 * Button background colours for ButtonBackgroundFactory: buttonGradient is the base, in ARGB
	 * pairs (start, end) as GluUtil.drawGradientRect takes them, top to bottom; highlightGradient
	 * is the lit region right of the split, from its edge row to the middle.
	 */
	public static final int[] buttonGradient = { 0xFF5C8FD6, 0xFF2A5EA8 };
	public static final int[] highlightGradient = { 0xFF7AAAE6, 0xFF4577C0 };
}
