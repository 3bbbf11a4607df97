package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the Android host's part for the game: lifecycle, GL and surface callbacks, focus, looper idling. */
public final class GameHost
{
	public static final GL10 gl = (GL10)Proxy.newProxyInstance(GameHost.class.getClassLoader(),
		new Class[] { GL10.class }, (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

	public final ActivityController<GameLet> controller;
	public final GameLet game;

	public GameHost()
	{
		controller = Robolectric.buildActivity(GameLet.class).setup();
		game = controller.get();
		controller.windowFocusChanged(true);
	}

	/** The window gains or loses input focus. */
	public void focus(boolean hasFocus)
	{
		controller.windowFocusChanged(hasFocus);
		idle();
	}

	public void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The GL probe's surface comes up, as on a device: GameRenderer.onSurfaceCreated on the fallback view. */
	public void probeSurfaceCreated() throws Exception
	{
		Field field = android.opengl.GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		((GameRenderer)field.get(game.fallbackView)).onSurfaceCreated(gl, null);
		idle();
	}

	/** Places the game's packed resource file (GPK) where GpkDownloader looks, as an installed game has it. */
	public void placeResourcePack() throws Exception
	{
		java.io.File dir = new java.io.File(GluUtil.getExternalFilesPath());
		dir.mkdirs();
		int size = GameLet.specialFileSizes == null ? 0 : GluUtil.sumArray(GameLet.specialFileSizes);
		try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(new java.io.File(dir, "bugginout.gpk"), "rw"))
		{
			file.setLength(size);
		}
	}

	/** Draws what the activity shows, as the screen would (this also runs views' onDraw-driven ticks). */
	public android.graphics.Bitmap draw()
	{
		android.view.View view = game.getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
			Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		idle();
		return bitmap;
	}

	/** GameSurfaceView2's surface is created and sized by the window. */
	public void gameSurfaceReady(int width, int height)
	{
		SurfaceHolder holder = GameSurfaceView2.instance.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(GameSurfaceView2.instance).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 4, width, height);
		}
		idle();
	}
}
