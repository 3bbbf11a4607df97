/*
 * The global-nav overlay: a full-screen view group laid over the game with a soft-key bar on top
 * (SoftKeyView: "resume" closes the overlay, the upsell icon opens the upsell page), the page in
 * the middle (GlobalNavMainView: the hand-drawn about/settings page on the first tab, web pages on
 * the others) and the tab bar at the bottom (GlobalNavTabView). GameLet creates it in onCreate and
 * keeps it hidden; message 11 shows it and pauses the game, message 12 (or closeMenu) hides it.
 * Native code fills it through the GNS events: the enabled tabs, the selected tab, the about text
 * and, through addEntry, the web address of each tab after the first.
 */
package com.nordanix.android;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.nordanix.android.bugvillage.R;

import java.util.Vector;

public class GameView extends ViewGroup
{
	public static GameView instance = null;
	/** The overlay while it is shown; null while it is hidden. */
	public static GameView activeView = null;
	
	public static int screenWidth = 320;
	public static int headerHeight = 40;
	public static int footerHeight = 48;
	
	/** Soft-key bar background. */
	public static final int[] gradientColors = {0xFF5A5A5A, 0xFF3C3C3C, 0xFF2E2E2E, 0xFF1A1A1A};
	/** Tab backgrounds: plain, pressed and selected. */
	public static final int[] tabColorsPlain = {0xFF4A4A4A, 0xFF333333, 0xFF2A2A2A, 0xFF151515};
	public static final int[] tabColorsPressed = {0xFF6F6F6F, 0xFF585858, 0xFF4C4C4C, 0xFF363636};
	public static final int[] tabColorsSelected = {0xFF7DC7ED, 0xFF5AA8DA, 0xFF4A98CE, 0xFF3488C2};
	
	public SoftKeyView softKeyView = null;
	public GlobalNavMainView webView = null;
	public GlobalNavTabView tabView = null;
	
	/** Only [8], the page background tile, is used. */
	public Drawable[] drawables = new Drawable[9];
	public Drawable[] tabIcons = null;
	public String[] tabLabels = {"Home", "News", "Games", "Friends"};
	/** [1] is the resume button of the soft-key bar. */
	public Drawable[] buttonIcons = null;
	/** Non-null while an upsell page can be opened from the soft-key bar. */
	public Drawable pendingIcon = null;
	
	/** Set when a tab loads its first page, so that BACK does not lead into the previous tab. */
	public boolean clearNavHistory = false;
	/** Web addresses of the tabs after the first, in tab order (GNS event 6). */
	public Vector tabUrls = new Vector();
	
	public final UpsellTracker upsellTracker = new UpsellTracker();
	
	/** Tells message 11 whether the game asked for its upsell page (system event 14). */
	public static final class UpsellTracker
	{
		public boolean isRequested()
		{
			return GameLet.instance != null && GameLet.instance.hasUpsell;
		}
	}
	
	public GameView()
	{
		super(GameLet.instance);
		instance = this;
	}
	
	public void init()
	{
		screenWidth = GluUtil.getScreenWidth();
		headerHeight = GluUtil.scaleTo320(40);
		footerHeight = GluUtil.scaleTo320(48);
		
		GradientDrawable tile = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFE4E4E4, 0xFFCFCFCF});
		tile.setSize(32, 32);
		drawables[8] = tile;
		tabIcons = new Drawable[] {loadIcon(R.drawable.gns_about), loadIcon(R.drawable.icon), loadIcon(R.drawable.gns_glu_button1), loadIcon(R.drawable.hchome)};
		buttonIcons = new Drawable[] {loadIcon(R.drawable.hchome), loadIcon(R.drawable.hcback)};
		pendingIcon = GameLet.instance.hasUpsellUrl() ? GluUtil.getCachedDrawable(R.drawable.gns_glu_button1) : null;
		
		softKeyView = new SoftKeyView(this);
		tabView = new GlobalNavTabView(this);
		webView = new GlobalNavMainView();
		addView(softKeyView);
		addView(webView);
		addView(tabView);
		setFocusable(true);
	}
	
	/** Own copies, because the tab bar tints its icons. */
	private Drawable loadIcon(int id)
	{
		return GameLet.instance.getResources().getDrawable(id).mutate();
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		activeView = (visibility == View.VISIBLE) ? this : null;
	}
	
	/** Closes the overlay and resumes the game. */
	public void closeMenu()
	{
		GameLet.instance.postHideGameView();
	}
	
	/**
	 * Shows the tab at the given position among the enabled tabs. The first tab is the hand-drawn
	 * page; any other tab loads its web address, if native code has given one.
	 */
	public void selectTab(int pos)
	{
		tabView.setSelectedTab(pos);
		int tab = (tabView.enabledIndices != null && pos >= 0 && pos < tabView.enabledIndices.length) ? tabView.enabledIndices[pos] : pos;
		if (tab > 0 && tab <= tabUrls.size())
		{
			clearNavHistory = true;
			webView.navigating = true;
			webView.loadUrl((String) tabUrls.elementAt(tab - 1));
		}
		webView.invalidate();
	}
	
	public void addEntry(String url)
	{
		tabUrls.addElement(url);
	}
	
	public String getButtonLabel()
	{
		return GluUtil.getStringResource(R.string.IDS_RESUME);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		int w = MeasureSpec.getSize(widthSpec);
		int h = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(w, h);
		softKeyView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
		webView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(0, h - headerHeight - footerHeight), MeasureSpec.EXACTLY));
		tabView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int w = r - l;
		int h = b - t;
		softKeyView.layout(0, 0, w, headerHeight);
		webView.layout(0, headerHeight, w, h - footerHeight);
		tabView.layout(0, h - footerHeight, w, h);
	}
}
