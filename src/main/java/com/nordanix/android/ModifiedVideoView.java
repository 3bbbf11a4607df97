/*
 * Plays video in a SurfaceView through a MediaPlayer while tracking the actual state in state and
 * the requested state in targetState. The values the code uses are 0 idle, 1 preparing after
 * prepareAsync, 3 started, 4 paused and -1 error. The listener objects built in the constructors
 * take this view and react to the player's asynchronous callbacks. A source set through
 * setVideoURI, setVideoFileDescriptor or setVideoPath is opened only when a surface holder also
 * exists; start, pause and seekTo act at once in a playback state and otherwise only record what
 * was asked.
 */
package com.nordanix.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ModifiedVideoView extends SurfaceView {
  String tag;
  protected int dataOffset;
  protected int dataLength;
  int state;
  int targetState;
  SurfaceHolder surfaceHolder;
  MediaPlayer mediaPlayer;
  private boolean usingFileDescriptor;
  private FileDescriptor fileDescriptor;
  private boolean silent;
  int videoWidth;
  int videoHeight;
  MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnPreparedListener preparedCallback;
  private MediaPlayer.OnCompletionListener completionHandler;
  private MediaPlayer.OnErrorListener errorHandler;
  private MediaPlayer.OnBufferingUpdateListener bufferingHandler;
  SurfaceHolder.Callback surfaceCallback;
  int duration;
  int surfaceWidth;
  int surfaceHeight;
  int bufferPercent;
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnErrorListener errorListener;
  int currentSeek;
  private int seekOnPrepare;
  int seekWhenReady;
  boolean canPause;
  boolean canSeek;
  private Uri uri;
  private Context context;
  public static float volume = 0.3F;
  
  public ModifiedVideoView(Context p_context) {
    super(p_context);
    tag = "VideoView";
    dataOffset = 0;
    dataLength = 0;
    state = 0;
    targetState = 0;
    surfaceHolder = null;
    mediaPlayer = null;
    usingFileDescriptor = false;
    fileDescriptor = null;
    silent = false;
    videoSizeListener = new VideoSizeListener(this);
    preparedListener = new VideoPreparedListener(this);
    completionHandler = new VideoCompletionListener(this);
    errorHandler = new VideoErrorListener(this);
    bufferingHandler = new VideoBufferingListener(this);
    surfaceCallback = new VideoSurfaceCallback(this);
    context = p_context;
    initVideoView();
  }

  public ModifiedVideoView(Context p_context, AttributeSet p_attrs) {
    this(p_context, p_attrs, 0);
    context = p_context;
    initVideoView();
  }

  public ModifiedVideoView(Context p_context, AttributeSet p_attrs, int p_defStyle) {
    super(p_context, p_attrs, p_defStyle);
    tag = "VideoView";
    dataOffset = 0;
    dataLength = 0;
    state = 0;
    targetState = 0;
    surfaceHolder = null;
    mediaPlayer = null;
    usingFileDescriptor = false;
    fileDescriptor = null;
    silent = false;
    videoSizeListener = new VideoSizeListener(this);
    preparedListener = new VideoPreparedListener(this);
    completionHandler = new VideoCompletionListener(this);
    errorHandler = new VideoErrorListener(this);
    bufferingHandler = new VideoBufferingListener(this);
    surfaceCallback = new VideoSurfaceCallback(this);
    context = p_context;
    initVideoView();
  }

  private void initVideoView() {
    videoWidth = 0;
    videoHeight = 0;
    getHolder().addCallback(surfaceCallback);
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
    state = 0;
    targetState = 0;
  }

  /**
   * Resets before releasing and always returns state to idle; targetState is cleared only on
   * request, and openVideo passes false so a start or pause asked for earlier survives a reopen.
   */
  void releaseMediaPlayer(boolean p_resetTargetState) {
    if(mediaPlayer != null) {
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
      state = 0;
      if(p_resetTargetState)
        targetState = 0;
    }
  }

  void openVideo() {
    // Needs both a source and a surface; when either is missing nothing happens and uri or
    // fileDescriptor stay set for a later attempt.
    if((uri != null || fileDescriptor != null) && surfaceHolder != null) {
      // Broadcasts a pause command to the platform music service before this player takes over
      // audio.
      Intent i = new Intent("com.android.music.musicservicecommand");
      i.putExtra("command", "pause");
      context.sendBroadcast(i);
      releaseMediaPlayer(false);
      try {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        seekOnPrepare = -1;
        mediaPlayer.setOnCompletionListener(completionHandler);
        mediaPlayer.setOnErrorListener(errorHandler);
        mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
        currentSeek = 0;
        if(usingFileDescriptor)
          mediaPlayer.setDataSource(fileDescriptor, dataOffset, dataLength);
        else
          mediaPlayer.setDataSource(context, uri);
        mediaPlayer.setDisplay(surfaceHolder);
        // silent records whether OEM music was playing before SoundManager's flag is reset on the
        // following lines.
        silent = SoundManager.isOemMusicPlaying();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        SoundManager.instance.resetOemFlag();
        mediaPlayer.setScreenOnWhilePlaying(true);
        // prepareAsync returns at once; state 1 marks preparing until the prepared listener moves
        // it on, and isInPlaybackState stays false until then.
        mediaPlayer.prepareAsync();
        state = 1;
        onOpenComplete();
      } catch(IOException ex) {
        Log.w(tag, "Unable to open content: " + uri, ex);
        // On a failed open both states become -1 and the error handler is called directly with
        // what=1, the same path a player-reported error takes.
        state = -1;
        targetState = -1;
        errorHandler.onError(mediaPlayer, 1, 0);
      } catch(IllegalArgumentException ex) {
        Log.w(tag, "Unable to open content: " + uri, ex);
        state = -1;
        targetState = -1;
        errorHandler.onError(mediaPlayer, 1, 0);
      }
      finally {
        // The source is cleared whether opening worked or not, so each setter call opens at most
        // once.
        uri = null;
        fileDescriptor = null;
      }
    }
  }

  public static void setVolume(int level) {
    // Maps a 0–10 level to a player gain: level 3 gives 0.3, matching the default. The new value
    // takes effect only on the next start().
    volume = (float)level / 10;
  }

  private void onOpenComplete() {}

  private boolean isInPlaybackState() {
    // True only once a player exists and has left the idle, preparing and error states.
    return mediaPlayer != null && state != -1 && state != 0 && state != 1;
  }

  private static float getVolume() {
    // Returns 0 whenever SoundManager reports audio disabled, whatever the stored volume.
    return SoundManager.isAudioDisabled() ? 0.0f : volume;
  }


  /**
   * Before the player is ready, the position is kept in seekWhenReady for later use; once in
   * playback state it seeks at once and clears the pending value to 0.
   */
  public void seekTo(int p_millis) {
    if(isInPlaybackState()) {
      mediaPlayer.seekTo(p_millis);
      seekWhenReady = 0;
    } else {
      seekWhenReady = p_millis;
    }
  }


  public void setOnCompletionListener(MediaPlayer.OnCompletionListener p_l) {
    completionListener = p_l;
  }


  public void setOnErrorListener(MediaPlayer.OnErrorListener p_l) {
    errorListener = p_l;
  }

  public void setVideoURI(Uri p_uri) {
    usingFileDescriptor = false;
    uri = p_uri;
    seekWhenReady = 0;
    openVideo();
    requestLayout();
    invalidate();
  }

  public void setVideoFileDescriptor(FileDescriptor p_fd) {
    usingFileDescriptor = true;
    fileDescriptor = p_fd;
    seekWhenReady = 0;
    openVideo();
    requestLayout();
    invalidate();
  }

  /**
   * A positive dataLength (a slice of the GPK) selects the file-descriptor path. If opening the
   * file fails, the exception is logged and no video is opened.
   */
  public void setVideoPath(String p_path) {
    if(dataLength > 0)
      try {
        setVideoFileDescriptor((new FileInputStream(new File(p_path))).getFD());
      } catch(Exception ex) {
        DebugLog.logException("Failed to open GPK fd.", ex);
      }
    else
      setVideoURI(Uri.parse(p_path));
  }


  /**
   * Unlike releaseMediaPlayer, this stops rather than resets before releasing, and it always
   * clears targetState.
   */
  public void stopPlayback() {
    if(mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
      state = 0;
      targetState = 0;
    }
  }

  public void start() {
    if(isInPlaybackState()) {
      // Volume is reapplied on every start, so changes from setVolume or the audio-disabled
      // setting apply when playback resumes.
      mediaPlayer.setVolume(getVolume(), getVolume());
      mediaPlayer.start();
      state = 3;
    }
    // targetState is recorded even when the player is not ready, which is how a start requested
    // during preparation is remembered.
    targetState = 3;
  }

  public void pause() {
    // Pauses only a player that is actually playing; otherwise only targetState changes.
    if(isInPlaybackState() && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      state = 4;
    }
    targetState = 4;
  }

  public int getCurrentPosition() {
    return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
  }

  public int getDuration() {
    return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
  }

  /** False after an error; before onPrepared a start is still recorded in targetState. */
  public boolean canResume() {
    return state != -1;
  }

  public boolean isPlaying() {
    return isInPlaybackState() && mediaPlayer.isPlaying();
  }

  public boolean onKeyDown(int p_keyCode, KeyEvent p_event) {
    boolean isKeyCodeSupported = p_keyCode != KeyEvent.KEYCODE_BACK && p_keyCode != KeyEvent.KEYCODE_VOLUME_UP && p_keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && p_keyCode != KeyEvent.KEYCODE_MENU && p_keyCode != KeyEvent.KEYCODE_CALL && p_keyCode != KeyEvent.KEYCODE_ENDCALL;
    if(isInPlaybackState() && isKeyCodeSupported) {
    }
    // Every key, whatever its code or the playback state, ends up with the SurfaceView default
    // handling.
    return super.onKeyDown(p_keyCode, p_event);
  }


  protected void onMeasure(int p_widthMeasureSpec, int p_heightMeasureSpec) {
    // Fits the video into the offered space while keeping its aspect ratio. For example, a 640x360
    // video in a 480x480 space gives 640*480 > 360*480, so height becomes 360*480/640 = 270 and
    // the view measures 480x270.
    int width = getDefaultSize(videoWidth, p_widthMeasureSpec);
    int height = getDefaultSize(videoHeight, p_heightMeasureSpec);
    if(videoWidth > 0 && videoHeight > 0)
      if(videoWidth * height > videoHeight * width)
        height = videoHeight * width / videoWidth;
      else if(videoWidth * height < videoHeight * width)
        width = videoWidth * height / videoHeight;
    setMeasuredDimension(width, height);
  }


  public boolean onTouchEvent(MotionEvent p_ev) {
    // Returns false on both paths, so touches are never consumed here.
    if(isInPlaybackState())
      return false;
    return false;
  }



  public boolean onTrackballEvent(MotionEvent p_ev) {
    if(isInPlaybackState())
      return false;
    return false;
  }


}
