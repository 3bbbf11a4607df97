/*
 * Plays a single video full screen and closes when it ends, fails or is tapped. Callers run
 * prepareVideo first, which stores the resolved path in a static field that onCreate hands to a
 * new DMAVideoView. finishApp and onDestroy both clear the game's moviePlaying flag, and onDestroy
 * also drops the static instances and any temp video file.
 */
package com.nordanix.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.File;

public class DeviceMovieActivity extends Activity implements
MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener
{
	public static String videoPath = null;
	public static File tmpFile = null;

	public static DeviceMovieActivity instance = null;

	///////////////////////////////////////////////////////////////////////////

	public static boolean prepareVideo(String path)
	{
		// resolveFile gives null when no downloader instance exists, and then false is returned.
		File file = resolveFile(path);
		if (file == null) return false;
		// Files in app-private storage are passed to GluUtil.playLocalVideo and, on success,
		// replaced by its temp file.
		if (file.getAbsolutePath().startsWith("/data/data/"))
		{
			if (GluUtil.playLocalVideo(file))
			{
				file = GluUtil.getTempVideoFile();
			}
			else
			{
				return false;
			}
		}
		videoPath = file.getAbsolutePath();
		return true;
	}

	public static File resolveFile(String path)
	{
		if (GpkDownloader.instance != null)
			return GpkDownloader.instance.getResourceFile(path);
		return null;
	}

	public void finishApp()
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.finishApp() called");
		if (GameLet.instance != null) GameLet.instance.moviePlaying = false;
		finish();
	}
	
	///////////////////////////////////////////////////////////////////////////

	public void onCompletion(MediaPlayer mp)
	{
		finishApp();
	}

	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		finishApp();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.onCreate");

		super.onCreate(savedInstanceState);
		// Set before building the view, since DMAVideoView's init registers this instance as its
		// listeners.
		instance = this;

		GluUtil.setFullscreen(this);

		GameFrame glContainer = new GameFrame(this);
		DMAVideoView videoView = new DMAVideoView(this);
		glContainer.addView(videoView);
		setContentView(glContainer);
		// DMAVideoView.instance is the view created just above.
		DMAVideoView.instance.setVideoPath(videoPath);
		DMAVideoView.instance.start();
	}

	public void onDestroy()
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.onDestroy");

		DMAVideoView.instance = null;
		instance = null;

		if (GameLet.instance != null) GameLet.instance.moviePlaying = false;

		if (tmpFile != null && tmpFile.exists())
		{
			DebugLog.logWarning("DMA: Deleting tmp video file");
			tmpFile.delete();
			tmpFile = null;
		}

		super.onDestroy();
	}

	public void onPause()
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.onPause");
		super.onPause();
	}
	
	public void onRestart()
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.onRestart");
		super.onRestart();
	}
	
	public void onResume()
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.onResume");
		super.onResume();
	}

	public void onStart()
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.onStart");
		super.onStart();
	}

	public void onStop()
	{
		DebugLog.logWarning("~~ DeviceMovieActivity.onStop");
		super.onStop();
	}
	
	///////////////////////////////////////////////////////////////////////////
}
