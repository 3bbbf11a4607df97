package com.nordanix.android;

import android.opengl.GLSurfaceView;

public class GameSurfaceView extends GLSurfaceView {
	final GameLet game;
	public GameSurfaceView(GameLet context) {
		super(GameLet.instance);
		game = context;

		// Hook render services together
		setRenderer(new GameRenderer(this, context));  // Use a surface renderer

		// Set focus appropriately
		setFocusable(true);  // Make sure we get key events
		setFocusableInTouchMode(true);  // Touch focus mode
	}

}
