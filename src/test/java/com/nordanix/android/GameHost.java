package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Android host's part for the game, and nothing more: the activity's lifecycle, the GL probe's and the game
 * surface's callbacks that a device's window system would fire, window focus, and idling the main looper.
 * Typical use: {@code GameHost host = GameHost.started();} launches the game with its resource pack in place and
 * runs it until the engine ticks.
 */
public final class GameHost
{
	static final GL10 gl = (GL10)Proxy.newProxyInstance(GameHost.class.getClassLoader(), new Class[] { GL10.class },
		(proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

	private static GameHost running;
	public final ActivityController<GameLet> controller;
	public final GameLet game;
	private boolean quit;

	/**
	 * Launches GameLet (GluApplication is made by the host first): create, start, resume, visible, focus. A game that
	 * an earlier test left running is quit first, as only one can own the display.
	 */
	public GameHost()
	{
		if (running != null)
			running.quit();
		controller = Robolectric.buildActivity(GameLet.class).setup();
		running = this;
		game = controller.get();
		focus(true);
	}

	/** Launches the game with its resource pack in place and runs it to the game loop (frames ticking). */
	public static GameHost started() throws Exception
	{
		placeResourcePack();
		return new GameHost().runToGame();
	}

	/** From the launched activity on: the GL probe's surface, the download screen, the game view, frames ticking. */
	public GameHost runToGame() throws Exception
	{
		probeSurfaceCreated();
		for (int i = 0; i < 10 && game.glView == null; i++)
			draw();
		gameSurfaceReady(320, 470);
		awaitTicks(3);
		return this;
	}

	/** Places the game's packed resource file (GPK) where GpkDownloader looks for it, as an installed game has it. */
	public static void placeResourcePack() throws Exception
	{
		File dir = new File(android.os.Environment.getExternalStorageDirectory(),
			"Android/data/com.nordanix.android.bugvillage/files");
		dir.mkdirs();
		int size = GameLet.specialFileSizes == null ? 0 : GluUtil.sumArray(GameLet.specialFileSizes);
		try (RandomAccessFile file = new RandomAccessFile(new File(dir, "bugginout.gpk"), "rw"))
		{
			file.setLength(size);
		}
	}

	/**
	 * The player leaves the game for good: the activity is paused, stopped and destroyed, its surface goes away and
	 * its window is removed, which ends the render thread.
	 */
	public void quit()
	{
		if (quit)
			return;
		quit = true;
		if (!game.isFinishing())
			controller.pause().stop();
		if (GameSurfaceView2.instance != null)
			for (SurfaceHolder.Callback callback : shadowOf(GameSurfaceView2.instance).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceDestroyed(GameSurfaceView2.instance.getHolder());
		View decor = game.getWindow().getDecorView();
		controller.destroy();
		if (decor.isAttachedToWindow())
			game.getWindowManager().removeViewImmediate(decor);
		idle();
	}

	/** Quits the game that is running, if any (for a test's @After, so that nothing it left runs into the next). */
	public static void quitRunning()
	{
		if (running != null)
			running.quit();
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

	/** Draws what the activity shows, as the screen would (this also runs the views' onDraw-driven ticks). */
	public Bitmap draw()
	{
		View view = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
			Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		idle();
		return bitmap;
	}

	/** Draws the screen and saves it as target/screens/NAME.png. */
	public File screenshot(String name) throws Exception
	{
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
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

	/** Waits (5 s at most) until the engine has drawn COUNT more frames; false if it has not. */
	public boolean awaitTicks(int count) throws InterruptedException
	{
		long target = EngineProbe.ticks() + count;
		for (int i = 0; i < 500 && EngineProbe.ticks() < target; i++)
		{
			Thread.sleep(10);
			idle();
		}
		return EngineProbe.ticks() >= target;
	}
}
