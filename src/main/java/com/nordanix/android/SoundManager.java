/*
 * Shared audio state for the game: a streaming PCM track fed by writePcm, one MediaPlayer for
 * MP3s, the vibrator, and a flag recording whether other music was playing at startup. The
 * constructor publishes itself as instance before initVolume, which reads through instance. While
 * that flag is set and musicOverride is false, PCM writes are swapped for the silence buffer and
 * playMp3 refuses to start. The paused and disabled flags decide whether the MP3 pause, resume,
 * seek and stop calls restart the player.
 */
package com.nordanix.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// /////////////////////////////////
// Sound Management
public class SoundManager
{
	/**
	 * Set by the constructor. The static helpers read it, so one instance must exist before they
	 * are used.
	 */
	public static SoundManager instance = null;
	private SilentAudioTrack au = null;
	
	public Vibrator vibrator = null;

	private int bytesWritten = 0;
	public byte[] pcmBuffer = null;
	public byte[] silenceBuffer = null;
	
	public AudioManager audioManager = null;
	public boolean musicOverride = false;
	public boolean oemMusicActive = false;
	/**
	 * Music-stream volume captured by initVolume, only when other music was already active.
	 */
	public int savedVolume = 0;
	
	private int bitDepth = -1;
	private int channelConfig = -1;
	private int sampleRate = -1;

	/**
	 * Expected on a 0–10 scale (see setVolume) and applied when the PCM track is created. The
	 * default 5 gives half the track's maximum.
	 */
	private int volumeLevel = 5;

	private MediaPlayer myMediaPlayer = null;
	private String lastMp3 = null;
	private boolean paused = false;
	private boolean disabled = false;
	
	/**
	 * MP3 channel gains, kept within 0..1 by applyVolume.
	 */
	private float gainLeft = 0.5f;
	private float gainRight = 0.5f;

	public SoundManager()
	{
		// Must come before initVolume, which reads instance.audioManager.
		instance = this;
		
		if (vibrator == null) {
			vibrator = (Vibrator)GameLet.instance.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		initVolume(); //Gain Initial Volume Levels
	}

	/**
	 * Reports the flag captured at construction until resetOemFlag clears it.
	 */
	public static boolean isOemMusicPlaying() {
		return instance.oemMusicActive;
	}
	/**
	 * True when there is no instance or no PCM track.
	 */
	public static boolean isAudioDisabled()
	{
		if (instance == null) {
			DebugLog.logWarning("Audio assumed disabled, DS is null");
			return true;
		}
		else if(instance.au == null){
			DebugLog.logWarning("Audio assumed disabled, PCM track is null");
			return true;
		}
		else{
			DebugLog.logWarning("Audio is not disabled.");
			return false;
		}
	}
	
	private void initVolume() {
		if (audioManager == null)
            audioManager = (AudioManager)GameLet.instance.getSystemService(Context.AUDIO_SERVICE);

        oemMusicActive = instance.audioManager.isMusicActive();		
		if (oemMusicActive) {
			savedVolume = instance.audioManager.getStreamVolume (AudioManager.STREAM_MUSIC); 
		}
	}
	private void applyVolume(){
		// Clamps after stepping. For example, 0.95 + 0.1 = 1.05 becomes 1.0, and a negative gain
		// becomes 0.
		if(gainLeft<0)gainLeft=0.0f;else if(gainLeft>1)gainLeft=1.0f;
		if(gainRight<0)gainRight=0.0f;else if(gainRight>1)gainRight=1.0f;
		
		if(myMediaPlayer!=null)myMediaPlayer.setVolume(gainLeft, gainRight);
	}
	public void resetOemFlag() {
		oemMusicActive = false;
	}
	/**
	 * Builds the track only once; later calls are ignored until stopPcm releases it. A channel
	 * count of 2 gives stereo and any other value mono; 16 gives 16-bit PCM and anything else
	 * 8-bit. The buffer is eight times the platform minimum.
	 */
	public void initPcm(int type, int channels, int samplerate)
	{
		if (au == null)
		{
			// Setup for all instances, so not reinitialized constantly
			bitDepth = type;
			channelConfig = channels;
			sampleRate = samplerate;
			
			int channelConfigLocal = 0;
			switch (channels)
			{
				case 2:
					channelConfigLocal = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
					break;
				default:
					channelConfigLocal = AudioFormat.CHANNEL_CONFIGURATION_MONO;
					break;
			}
			int bitDepthLocal = 0;
			switch (type)
			{
				case 16:
					bitDepthLocal = AudioFormat.ENCODING_PCM_16BIT;
					break;
				default:
					bitDepthLocal = AudioFormat.ENCODING_PCM_8BIT;
					break;
			}
			final int buffSizeBytes = AudioTrack.getMinBufferSize(sampleRate, channelConfigLocal, bitDepthLocal)*8;
			au = new SilentAudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfigLocal, bitDepthLocal, buffSizeBytes, AudioTrack.MODE_STREAM);
			
			// Runs after the track exists so that the stored level reaches it. enableAndResume
			// then clears disabled.
			setVolume(volumeLevel);
			
			enableAndResume();
			
			au.setPlaybackPositionUpdateListener(new AudioRequestListener(this));
			// Requests a position callback every 2048 frames.
			au.setPositionNotificationPeriod(512<<2);
		}
	}
	public void playMp3(String fn, boolean looping)
	{
		if (!isOemMusicPlaying() || musicOverride) {

            // With DeviceQuirks.enabled, lastMp3 holds the bare file name, so the comparison uses
            // the bare name too. The same file that is still playing returns early; the same file
            // after it has stopped is restarted, even when disabled. A different file is refused
            // while disabled.
            if (GluUtil.nullToLiteral(lastMp3).equals(DeviceQuirks.enabled ? GluUtil.getFileName(fn) : fn) && myMediaPlayer != null) {
                if (myMediaPlayer.isPlaying()) {
                    DebugLog.logWarning("Attempted to play an MP3 already playing.");
                    return;
                }
            } else if (disabled) {
                return;
            }
            stopMp3();
			
			File file = GluUtil.findSaveFileIn(fn);
			
			int startPos = 0;
			int length = 0;
			// Here the MP3 is a slice of the single archive at currentGpkPath, and its start is
			// the sum of the earlier entries' sizes. For sizes {100, 250, 400} and index 2, the
			// start is 350 and the length 400.
			if (DeviceQuirks.enabled) {
				fn = GluUtil.getFileName(fn);
				
				// Find
				int zipIdx = -1;
				for (int x = 0; GameLet.specialFileNames != null && x < GameLet.specialFileNames.length; ++x) {
					if (GameLet.specialFileNames[x].equals(fn)) {
						zipIdx = x;
						break;
					}
				}
				if (zipIdx == -1) {
					DebugLog.logWarning("WARNING: Movie " + fn + " doesn't exist in GPK!");
					return;
				}
				for (int x = 0; x < zipIdx; ++x) {
					startPos += GameLet.specialFileSizes[x];
				}
				length = GameLet.specialFileSizes[zipIdx];
				file = new File(GpkDownloader.currentGpkPath);
			}
			
			if (file == null) {
				DebugLog.logWarning("Sound file not found on any of the potential paths. (local and SD)");
				return;
			}
			
			FileInputStream fin = null;
			try {

				fin = new FileInputStream(file);
				myMediaPlayer = new MediaPlayer();
				
				// A positive length means only the slice is read; otherwise the whole file is
				// used.
				if (length > 0) {
					myMediaPlayer.setDataSource(fin.getFD(), startPos, length);
				} else {
					myMediaPlayer.setDataSource(fin.getFD());
				}
				
				myMediaPlayer.prepare();
				myMediaPlayer.setLooping(looping);
				myMediaPlayer.setVolume(gainLeft, gainRight);
				myMediaPlayer.start();
				// Recorded only after a successful start, so the duplicate check above sees only
				// tracks that actually began.
				lastMp3 = fn;
			}
			catch(Exception e){				
				DebugLog.logException("MP3 playing failed. Maybe file's corrupt? TODO: Should delete file, have user re-download?\nExists: " + file.exists() + " Filename: " + file.getAbsolutePath(), e);
				// Releases the partly set-up player and forgets the name, so the next call tries
				// again from scratch.
				if (myMediaPlayer != null) myMediaPlayer.release();
				myMediaPlayer = null;
				lastMp3 = null;
			}
			finally {
				// The stream is closed after both success and failure; errors on close are
				// ignored.
				if (fin != null) try { fin.close(); } catch (IOException e) {}
			}
		} else {
			DebugLog.logWarning("Attempted to play an MP3 while OEM music playing.");
		}


	}

	public void vibrate(boolean on, int millis)
	{
		if (on) {
			vibrator.vibrate(millis);				
		} else {
			vibrator.cancel();
		}
	}

	/**
	 * The first array written is kept as pcmBuffer if none exists yet. When silence is
	 * substituted, the same length is written from silenceBuffer, which only getPcmBuffer
	 * allocates.
	 */
	public void writePcm(byte[] data, int length)
	{
		if (pcmBuffer == null)
			pcmBuffer = data;
		
		if (au != null)
		{
			
			if (isOemMusicPlaying() && !musicOverride) {
				data = silenceBuffer;
			}
			
			bytesWritten += au.write(data, 0, length);
		}
	}

	/**
	 * Allocates both buffers once. Later calls ignore bufferSize and return the existing array.
	 */
	public byte[] getPcmBuffer(int bufferSize)
	{
		if (pcmBuffer == null)
		{
			pcmBuffer = new byte[bufferSize];
			silenceBuffer = new byte[bufferSize];
			GluUtil.clearBytes(silenceBuffer);
		}
		
		return pcmBuffer;
	}

	/**
	 * Pauses the MP3 as well, but only when a PCM track exists.
	 */
	public void pausePcm()
	{
		if (au != null)
		{
			au.pause();
			pauseMp3();
		}
	}
	public void setVolume(int vol) {
		volumeLevel = vol;
        ModifiedVideoView.setVolume(vol);
		if (au != null)
		{
			
			// Maps 0–10 onto the track's range. With a maximum of 1.0, vol 5 gives 0.5, and vol 12
			// gives 1.2, which is logged and clamped to 1.0.
			float val = vol * au.getMaxVolume() / 10.0f;
			if (val > au.getMaxVolume()) {
				DebugLog.logWarning("WARNING: Volume higher than max. Either a floating point error or game doesn't represent volume between 0 and 10.");
				DebugLog.logWarning("val=" + val + "    max=" + au.getMaxVolume());
				val = au.getMaxVolume();
			}
			au.setStereoVolume(val, val);
		}
	}

	public void playPcm()
	{
		if (au != null)
		{
			au.play();
			resumeMp3();
		}
	}
	/**
	 * After seeking, playback restarts unless the player is paused.
	 */
	public void seekMp3(int posMs) {
		if (myMediaPlayer != null)
		{
			myMediaPlayer.seekTo(posMs);
			if (!paused) {
				myMediaPlayer.start();
			}
		}
	}
	
	/**
	 * disableMp3 pauses the MP3 rather than releasing it. Clearing au lets the next initPcm build
	 * a new track.
	 */
	public void stopPcm()
	{
		disableMp3();
		if (au != null)
		{
			au.stop();
			au.release();
			au = null;
		}	
	}

	/**
	 * Channel 0 changes both gains, 1 only the left, 2 only the right. Other values change
	 * neither, but applyVolume still runs.
	 */
	public void increaseVolume(int channel){
		if(channel==0 || channel==1)gainLeft += 0.1f;
		if(channel==0 || channel==2)gainRight += 0.1f;
		applyVolume();
	}
	public void decreaseVolume(int channel){
		if(channel==0 || channel==1)gainLeft -= 0.1f;
		if(channel==0 || channel==2)gainRight -= 0.1f;
		applyVolume();
	}
	public void muteVolume(int channel){
		if(channel==0 || channel==1)gainLeft = 0.0f;
		if(channel==0 || channel==2)gainRight = 0.0f;		
		
		applyVolume();
	}
	public void maxVolume(int channel){
		if(channel==0 || channel==1)gainLeft = 1.0f;
		if(channel==0 || channel==2)gainRight = 1.0f;
		
		applyVolume();
	}

	/**
	 * With no player, just clears paused, so the next player starts unpaused. A disabled player
	 * stays paused.
	 */
	public void resumeMp3()
	{
		if (myMediaPlayer != null)
		{
			if (!disabled && paused)
			{
				myMediaPlayer.start();
				paused = false;
			}
		} else {
			paused = false;
		}
	}
	public void pauseMp3()
	{
		if (myMediaPlayer != null)
		{
			if (!paused)
			{
				myMediaPlayer.pause();
				paused = true;
			}
		}
	}
	/**
	 * Takes a percentage. For example, 40 gives 0.4 on both channels, and 150 gives 1.5, which is
	 * clamped to 1.0.
	 */
	public void setVolumeLevel(int level) {
		gainRight = level / 100.0f;
		gainLeft = level / 100.0f;
		
		applyVolume();
	}
	/**
	 * Keeps the player paused and able to resume, whereas stopAndDisable releases it.
	 */
	public void disableMp3() {
		pauseMp3();
		disabled = true;
	}
	public void stopMp3() {
		
		if (myMediaPlayer != null)
		{
			myMediaPlayer.stop();
			myMediaPlayer.release();
			myMediaPlayer = null;
			paused = false;
		} else {
			paused = false;
		}
	}
	public void stopAndDisable()
	{
		disabled = true;
		stopMp3();
		
	}
	public void enableAndResume()
	{
		disabled = false;
		resumeMp3();
		
	}
	public boolean isMp3Playing()
	{
		
		if (myMediaPlayer == null) return false;
		return myMediaPlayer.isPlaying();
	}
}
