/*
 * Runs the game on the GL render thread. The first resize initialises the native library once with
 * the surface size and device details. Each drawFrame first checks for a queued destroy or a lost
 * context, then waits out native pauses and loading, paces and clamps the elapsed time, and hands
 * it to native to tick and draw. createSurface and drawFrame share contextReady, lastTickTime
 * carries timing between frames, and tickInProgress, guarded by tickLock, marks the span of the
 * native tick.
 */
package com.nordanix.android;

import android.content.DialogInterface;

import com.nordanix.android.bugvillage.R;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer2 implements GlRenderer
{
	public long lastTickTime = 0L;
	public int surfaceWidth = 480;
	public int surfaceHeight = 320;
	public boolean finished = false;
	public int frameCount = 0;
	public static GameRenderer2 instance = null;
	
	public boolean contextReady = false;

	public final Object tickLock = new Object();
	/**
	 * Set only while runFrame and the native tick run, and always written under tickLock.
	 */
	public boolean tickInProgress = false;
	/**
	 * Delivered to native as system event 9 once the current tick has finished.
	 */
	public boolean pendingNativeEvent = false;
	
	public GameRenderer2()
	{
		instance = this;
	}
	
	static public void sdDialogCallback(int button)
	{
		DebugLog.logWarning("sdDialogCallback: "+button);
		// BUTTON1 and BUTTON3 both dismiss the dialog; BUTTON2 quits the app.
		if(button == DialogInterface.BUTTON1)
			GameLet.instance.postDismissDialog();
		else if(button == DialogInterface.BUTTON2)
			GameLet.instance.finishApp();
		else if(button == DialogInterface.BUTTON3)
			GameLet.instance.postDismissDialog();
		else
			DebugLog.logWarning("Magical button pressed! wtf");
		
	}

	@Override
	public void release()
	{
		if(GameLet.instance == null || GameLet.instance.isShuttingDown())
		{
			DebugLog.logWarning("Surface lost, probably initial.");
			return;
		}
		
		// On devices with the Droid quirk the destroy is only queued; drawFrame carries it out on
		// its next call.
		if(DeviceQuirks.hasDroidQuirk())
		{
			DebugLog.logWarning("Surface lost. Queueing destroy.");
			GameLet.instance.queueDestroy();
		}
		else
		{
			final String bar = "+++++++++++++++++++++++++++++++++++++++++++++++++++";
			DebugLog.logWarning(bar+"\nSurface lost. Native will need to restore textures.\n"+bar+"\n");
			GluJNI.sendSystemEvent(4);
		}
	}
	
	/**
	 * Sleeps out what is left of currentTime since the last tick, then reports the larger of
	 * currentTime and the real elapsed time: with 50 and 20 ms already gone it sleeps 30 ms and
	 * reports about 50. Zero or negative does nothing.
	 */
	public void updateTime(int currentTime)
	{
		DebugLog.logWarning("~~ updateTime("+currentTime+")");
		if(currentTime > 0)
		{
			final long now = System.currentTimeMillis();
			final int elapsed = (int)(now - this.lastTickTime);

			int remaining = currentTime - elapsed;
			DebugLog.logWarning("sleeping for "+remaining+"ms     at:"+now);
			if(remaining > 0)
				GluUtil.sleepMillis(remaining);

			final long finished = System.currentTimeMillis();
			DebugLog.logWarning("done sleeping at:"+finished);

			remaining = (int) (finished - this.lastTickTime);
			GluJNI.updateTime(Math.max(currentTime, remaining));

			this.lastTickTime = finished;
		}
	}
	
	@Override
	public void drawFrame(GL10 gl)
	{
		if(this.finished)
			return;
		
		if(GameLet.instance.destroyQueued)
		{
			// Sends system event 3 and finishes the app, then finished makes every later frame
			// return at once.
			GameLet.instance.destroying = true;
			
			GluJNI.sendSystemEvent(3);
			GameLet.instance.finishApp();
			
			this.finished = true;
			return;
		}
		
		EGL10 egl = (EGL10) EGLContext.getEGL();
		final int eglError = egl.eglGetError();
		// Only createSurface sets contextReady back to true, so after a lost context frames are
		// skipped until a new surface exists.
		if(eglError == EGL11.EGL_CONTEXT_LOST || !contextReady)
		{
			DebugLog.logWarning("Context lost OR surface unavavilable.");
			this.contextReady = false;
			return;
		}
		
		if(GameLet.instance.nativePaused)
		{
			// Waits at most six 333 ms steps, about two seconds; if native is still paused the
			// frame is dropped without ticking or counting.
			final int maxWaitCount = 6;
			int waitCount = 0;
			while(GameLet.instance.nativePaused)
			{
				if(waitCount == maxWaitCount)
					return;
				final long massiveDelay = 333;
				GluUtil.sleepMillis(massiveDelay);
				waitCount++;
			}
		}
		
		// Native gets flag 0 while a movie is active or overlay view 3 is visible.
		final boolean isVideoActive =
			(VideoPlayerView.current != null && VideoPlayerView.current.isMovieActive()) ||
			(GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.isViewVisible(3));
		final boolean enableNative = !isVideoActive;
		
		if(GameLet.instance.nativeReady)
		{
			long now = System.currentTimeMillis();
			long elapsed = now - this.lastTickTime;
			DebugLog.handler.setTickTime(elapsed);
			
			// ticks never run faster than ~30 fps; a short frame is reported as a full minimum tick
			final long minTickTime = 1000 / 30;
			// With 10 ms elapsed this sleeps 23 ms and reports 33, since 1000 / 30 is 33 in
			// integer math.
			if(elapsed < minTickTime)
			{
				GluUtil.sleepMillis(minTickTime - elapsed);
				now = System.currentTimeMillis();
				elapsed = minTickTime;
			}
			
			// getState is treated as milliseconds still to wait, slept in steps of at most 500 ms:
			// 1200 gives 500, 500 and 200 unless the state drops sooner.
			int pausePending = DebugLog.handler.getState();
			while(pausePending > 0)
			{
				int toSleep = pausePending;
				final int maxSleep = 500;
				if(toSleep > maxSleep)
					toSleep = maxSleep;

				GluUtil.sleepMillis(toSleep);
				
				pausePending -= toSleep;
				if(pausePending > DebugLog.handler.getState())
					pausePending = DebugLog.handler.getState();
			}
			
			if(DebugLog.handler.isLoading())
			{
				while(DebugLog.handler.isLoading())
				{
					GluUtil.sleepMillis(100);
				}
			}
			
			final long maxTickTime = 1000 / 3;
			// The clamp comes after the sleeps, so a long stall reaches native as at most 333 ms.
			if(elapsed > maxTickTime)
			{
				DebugLog.logWarning("Excessive tick "+elapsed+"ms culled to "+maxTickTime+"ms");
				elapsed = maxTickTime;
			}
			
			if(GameLet.instance == null)
				return;
			
			// Without a save file no tick runs, and the retry/quit dialog is only set when no
			// dialog is already showing.
			if (!GluUtil.hasSaveFile()) 
			{
				if(!GluUtil.isDialogShowing()) 
				{
					String noSdTitle = GluUtil.getStringResource(R.string.app_name); 
					String noSdMessage = GluUtil.getStringResource(R.string.IDS_SD_EJECTED_PROMPT); 
					String noSdRetry = GluUtil.getStringResource(R.string.IDS_SD_EJECTED_RETRY); 
					String noSdQuit = GluUtil.getStringResource(R.string.IDS_SD_EJECTED_QUIT); 
					
					GluUtil.setDialog(noSdTitle, noSdMessage, noSdRetry, noSdQuit,
						GluUtil.findMethodIntParam("GluCallbacks", "sdDialogCallback")); 
				}
			}
			else
			{
				synchronized(tickLock)
				{
					this.tickInProgress = true;
				}
				
				GameLet.instance.runFrame();
				
				int videoFlag = enableNative ? 1 : 0;
				GluJNI.tickAndDraw((int)elapsed, videoFlag);
				
				synchronized(tickLock)
				{
					this.tickInProgress = false;
				}
				if(pendingNativeEvent)
				{
					pendingNativeEvent = false;
					GluJNI.sendSystemEvent(9);
				}
			}

			// now was taken before the pause and loading waits, so time spent in them counts
			// toward the next frame's elapsed, which the 333 ms clamp then caps.
			this.lastTickTime = now;
		}

		this.frameCount++;
	}
	
	@Override
	public void resize(GL10 gl, int width, int height)
	{
		DebugLog.logWarning("~~ onSurfaceChanged(gl, "+width+", "+height+")");
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		
		if(!GameLet.instance.nativeReady)
		{
			// Set before initialising so later resizes skip this block; a nonzero error clears it
			// again so the next resize retries.
			GameLet.instance.nativeReady = true;
			
			int error = 0;
			int maxBytes = 1024 * 2;
			
			try
			{
				DebugLog.logWarning("Resource file offset: "+GluJNI.initResFileJ());
				
				DebugLog.logWarning("width="+this.surfaceWidth+"   height="+this.surfaceHeight);
				FacebookBridge.instance.initialize();
				PaymentSelectionDialog.instance.createLayout();

				DebugLog.logDebug("before init");
				error = GluJNI.initNativeLibrary(
						this.surfaceWidth,
						this.surfaceHeight,
						maxBytes,
						GluUtil.charsToBytes(GameLet.instance.languageCode.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.languageName.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.deviceId.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.versionMajor.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.versionMinor.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.versionPatch.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.sdkVersionString.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.timeZoneId.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.deviceModel.toCharArray(), true),
						GluUtil.charsToBytes(GluUtil.stripPackage(GameLet.instance.packageName).toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.countryCode.toCharArray(), true),
						GluUtil.charsToBytes(GameLet.instance.releaseString.toCharArray(), true));
				DebugLog.logDebug("after init");
				
				// Only -506 and -505 have their own messages; any other value, 0 included, goes to
				// the generic line.
				if(error == -506)
				{
					DebugLog.logWarning("ERROR: Could not create applet instance.");
				}
				else if(error == -505)
				{
					DebugLog.logWarning("ERROR: Could not load mspace.");
				}
				else
				{
					DebugLog.logWarning("Native error: "+error);
				}
				
				if (error != 0)
				{
					GameLet.instance.nativeReady = false;
					return;
				}
				
				DebugLog.logWarning("Native library loaded successfully!");
			}
			catch(Exception e)
			{
				DebugLog.logException("Exception: "+e, e);
				throw new RuntimeException("Failed to load native libraries!");
			}
			
			this.lastTickTime = System.currentTimeMillis();
		}
	}

	@Override
	public void createSurface(GL10 gl, EGLConfig config)
	{
		this.contextReady = true;
	}
}
