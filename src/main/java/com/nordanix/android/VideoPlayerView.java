/*
 * Plays a movie over the game and tears it down again. prepareMovie picks the file, either the GPK
 * with an offset and length or a standalone resource, and sets movieReady and activeFilename;
 * startPlayback shows this view and loads the path; releaseMovie stops playback, hides the view,
 * deletes any temp file and clears movieReady. The static current lets other code ask whether a
 * movie is active. Completion, errors and a hidden window always release the movie; dismiss keys
 * and a touch release do so when dismissOnInput is set.
 */
package com.nordanix.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

public class VideoPlayerView extends ModifiedVideoView implements MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener
{
	public static VideoPlayerView current = null;
	
	/**
	 * Pairs a down with the following up, so only a release that began with a press dismisses.
	 */
	public boolean touchHeld = false;
	public boolean movieReady = false;

	public String activeFilename = null;
	
	public boolean dismissOnInput = true;
	public File tempFile = null;
	public boolean layoutPending = false;
	
	public VideoPlayerView(Context context)
	{
		super(context);
		
		initView();
	}
	
	private boolean handleDismissKey(int keyCode)
	{
		// These keys are consumed whether or not dismissOnInput lets them release the movie; other
		// keys return false.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ||
			keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			if(this.dismissOnInput)
			{
				releaseMovie();
			}
			return true;
		}
		
		return false;
	}
	
	private void initView()
	{
		DebugLog.logWarning("Creating the video view...");
		current = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnCompletionListener(this);
		setOnErrorListener(this);
		
		hideVideo();
	}
	
	private void showVideo()
	{
		if(GluUtil.isLegacyVideo())
		{
			GameSurfaceView2.instance.setVisibility(View.INVISIBLE);
		}
		else if(GluUtil.isFallbackVideo())
		{
			this.layoutPending = true;
			GameSurfaceView2.instance.requestLayout();
		}
		
		GluCanvasOverlayGroup.instance.setVisibility(View.INVISIBLE);
		
		setVisibility(View.VISIBLE);
		DebugLog.logWarning("setViewVisible");
		this.requestFocus();
	}
	
	private void hideVideo()
	{
		setVisibility(View.INVISIBLE);
		// Also runs from initView, when the game surface may not exist yet.
		if(GameSurfaceView2.instance != null)
		{
			DebugLog.logWarning("setViewGone");
			
			if(GluUtil.isLegacyVideo())
			{
				GameSurfaceView2.instance.setVisibility(View.VISIBLE);
			}
			else if(GluUtil.isFallbackVideo())
			{
				this.layoutPending = false;
				GameSurfaceView2.instance.requestLayout();
			}
			
			if(GluCanvasOverlayGroup.instance != null)
			{
				GluCanvasOverlayGroup.instance.setVisibility(View.VISIBLE);
				GameLet.instance.glView.bringChildToFront(GluCanvasOverlayGroup.instance);
				// GameView is brought forward last, so it ends on top of the overlay.
				GameLet.instance.glView.bringChildToFront(GameView.instance);
			}
			
			GameSurfaceView2.instance.requestFocus();
		}
	}
	
	public boolean startPlayback()
	{
		if(!this.movieReady)
		{
			return false;
		}

		showVideo();
		setVideoPath(this.activeFilename);
		
		// The movie is loaded but left paused; resumeMovie starts it.
		pause();
		return true;
	}
	
	public boolean playMovie(String filename)
	{
		boolean success = false;
		
		if(DeviceQuirks.enabled)
		{
			String c = GluUtil.getFileName(filename);
			int foundId = -1;
			// A null name table counts as not found.
			for(int i = 0; GameLet.specialFileNames != null && i < GameLet.specialFileNames.length; i++)
			{
				if(GameLet.specialFileNames[i].equals(c))
				{
					foundId = i;
					break;
				}
			}
			
			if(foundId == -1)
			{
				DebugLog.logWarning("WARNING: Movie "+c+" doesn't exist in GPK!");
				return false;
			}
			
			// the movie's offset inside the GPK is the sum of the sizes stored before it
			int videoStart = 0;
			// With sizes 100, 200 and 300 and the movie at index 2, it starts at byte 300 and is
			// 300 bytes long.
			for(int i = 0; i < foundId; i++)
			{
				videoStart += GameLet.specialFileSizes[i];
			}
			
			int videoSize = GameLet.specialFileSizes[foundId];
			success = prepareMovie(GpkDownloader.currentGpkPath, videoStart, videoSize, true);
		}
		else
		{
			success = prepareMovie(filename, 0, 0, false);
		}
		
		return success;
	}
	
	public boolean prepareMovie(String filename, int videoStart, int videoSize, boolean isFromGpk)
	{
		boolean success = false;
		// Standalone files get offset and length 0.
		this.dataOffset = videoStart;
		this.dataLength = videoSize;
		
		File file = null;
		
		if(isFromGpk)
		{
			DebugLog.logWarning("Getting movie from GPK.");
			file = new File(filename);
		}
		else
		{
			DebugLog.logWarning("Movie is standalone file.");
			
			file = GpkDownloader.instance.getResourceFile(filename);
			if(file.getAbsolutePath().startsWith("/data/data/"))
			{
				// If playLocalVideo fails this returns false and leaves movieReady as it was.
				if(!GluUtil.playLocalVideo(file))
					return success;
				
				// The temp file is recorded so releaseMovie can delete it.
				file = GluUtil.getTempVideoFile();
				this.tempFile = file;
			}
		}
		
		if(file != null && file.exists())
		{
			this.movieReady = true;
			this.activeFilename = file.getAbsolutePath();
			DebugLog.logWarning("Active movie filename: " + this.activeFilename);
		}
		else
		{
			this.movieReady = false;
			this.activeFilename = null;
		}
		
		success = this.movieReady;
		return success;
	}
	
	public void releaseMovie()
	{
		// Does nothing unless a movie is ready, so the several release triggers act only once per
		// movie.
		if(this.movieReady)
		{
			stopPlayback();
			hideVideo();
			
			if(this.tempFile != null && this.tempFile.exists())
			{
				DebugLog.logWarning("GVV: Deleting tmp video file");
				this.tempFile.delete();
				this.tempFile = null;
			}
			
			this.movieReady = false;
		}
	}
	
	public void resumeMovie()
	{
		if(canResume() && this.movieReady)
		{
			start();
		}
	}
	
	public void pauseMovie()
	{
		if(this.movieReady)
		{
			pause();
		}
	}
	
	public boolean isMovieActive()
	{
		return this.movieReady;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		DebugLog.logWarning("Video playback completed normally.");
		releaseMovie();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err)
	{
		DebugLog.logWarning("Video playback failed with error: framework_err=" + framework_err + "  impl_err=" + impl_err);
		releaseMovie();
		// Returning true reports the error as handled.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		return handleDismissKey(keyCode);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e)
	{
		return handleDismissKey(keyCode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if(e.getAction() == MotionEvent.ACTION_DOWN && !this.touchHeld)
		{
			this.touchHeld = true;
		}
		else if(e.getAction() == MotionEvent.ACTION_UP && this.touchHeld)
		{
			this.touchHeld = false;
			if(this.dismissOnInput)
			{
				releaseMovie();
			}
		}
		// Every touch is consumed, so none reach views underneath.
		return true;
	}
	
	@Override
	public void onWindowVisibilityChanged (int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		
		if(visibility == View.GONE || visibility == View.INVISIBLE)
		{
			releaseMovie();
		}
	}
}
