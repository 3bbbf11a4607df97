package com.nordanix.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The game's main view, shown by message 1 once the resources are in place. Its children fill the
 * screen; from bottom to top: the GL surface, the video view, the overlay group and the nav
 * overlay (GameView). The (Context) constructor adds nothing, so other activities can use it as a
 * plain full-screen container.
 */
public class GameFrame extends FrameLayout
{
	public GameFrame(Context context)
	{
		super(context);
	}

	/**
	 * Builds the game's views. VideoPlayerView comes after the surface and the overlay group,
	 * because its constructor hides the video and so reaches for both (and GameLet.glView).
	 */
	public void initViews()
	{
		GameSurfaceView2 surface = new GameSurfaceView2(getContext());
		surface.initialize();
		addView(surface);

		// The ad network builds its banner and large-ad views, which the overlay group places, and is asked for its ads
		// when ads are on.
		AdHelper.createAdViews();
		if (BuildFlags.adsEnabled) {
			AdHelper.showBannerAd();
			AdHelper.showLargeAd();
		}
		GluCanvasOverlayGroup overlays = new GluCanvasOverlayGroup(getContext());
		overlays.initViews();
		addView(overlays);

		// Just above the surface, below the overlays.
		addView(new VideoPlayerView(getContext()), 1);

		addView(GameView.instance);
	}
}
