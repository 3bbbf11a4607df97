/*
 * Static helpers for the game activity, grouped by job. Save files are backed up to and restored
 * from external storage. Small binary formats are read and written: big-endian ints and longs,
 * one-byte flags, NUL-terminated strings, and files headed by a 4-byte checksum. Other helpers
 * reach newer platform APIs by reflection only when the API level allows, wrap and draw text and
 * stretchable buttons on a Canvas, parse a JSON-like text into a ConfigTable, and download over
 * HTTP. Many methods read shared state from GameLet.instance (sdkVersion, screen size, drawable
 * cache, dialog fields) or GluApplication.instance, so one of them must exist before the call.
 * initRandom must run before the random helpers, and initDeviceFlags sets the video and device
 * flags that the getters report.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.nordanix.android.bugvillage.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class GluUtil {
	// reusable line rendering paint
	public static Paint paint = null;
	// constants for the small red tint filter
	public final static LightingColorFilter redColorFilter = new LightingColorFilter(0xffffff, 0xd38100);
	// constants for the small gray tint filter
	public final static LightingColorFilter grayColorFilter	= new LightingColorFilter(0xffffff, 0xa0a0a0);
	// constants for the small dark tint filter
	public final static LightingColorFilter darkColorFilter	= new LightingColorFilter(0xffffff, 0x464646);

	public static int expectedFileSize = 100;

	// various reflected parameter type names
	public final static Class[] singleIntParamTypes		= { Integer.TYPE };
	/**
	 * Same single-int signature as singleIntParamTypes; the reflective MotionEvent and View
	 * lookups pass this array, while findMethodIntParam passes the other.
	 */
	public final static Class[] intParamTypes				= { Integer.TYPE };
	/**
	 * Signature used by setPositionEvents for its one boolean argument.
	 */
	public final static Class[] booleanParamTypes		= { Boolean.TYPE };

	// filenames to be skipped by copy routines
	public final static String[] skippedFileNames = new String[] {
		"dlstatus.dat",
		"properties.dat",
		"backupnotify.dat",
		"events.dat",
		"events-test.dat",
		"events_test.dat",
		"save_default.dat",
		"save_friend.dat",
		GameLet.bigFileName,
		"tapjoy.dat",
		"debug.txt",
		"messages.txt",
		"priority.dat",
		"servers.txt",
		"session.dat",
		"crashcheck.dat",
		"alertbin.dat",
		"alertstr.txt",
	};
	
	/**
	 * Set to true only by initDeviceFlags and read through isConfigured.
	 */
	private static boolean configured			= false;
	public static boolean moviesAllowed				= false;

	/** Last accelerometer axes (x, y, z), filled in turn by GameLet.onSensorChanged. */
	public static float[] accelerometerValues = new float[3];
	/**
	 * Slot the next pushed value fills, cycling 0, 1, 2; callers must push x, y, z in that order,
	 * three per reading, or the axes shift.
	 */
	private static int accelerometerIndex = 0;

	public static void pushAccelerometerValue(float value) {
		accelerometerValues[accelerometerIndex] = value;
		// Wraps after the third value, e.g. index 2 becomes 0, so the fourth push overwrites x.
		accelerometerIndex = (accelerometerIndex + 1) % 3;
	}

	// TODO : MOVE THIS
	public static boolean hasMultiTouch() {
		// Below API level 5 the feature check is skipped and the answer is false.
		if (GameLet.instance.sdkVersion < 5) {
			DebugLog.logWarning("API level too low for multi-touch.");
			return false;
		}
		
		boolean multiTouchPossible = false;
		
		PackageManager pm = GameLet.instance.getPackageManager();
		
		try {
			// hasSystemFeature is looked up by name; if findMethod returns null, the invoke throws
			// and the catch leaves the result false.
			Method method = findMethod("android.content.pm.PackageManager", "hasSystemFeature", new Class[] {Class.forName("java.lang.String")});
			String feature = "android.hardware.touchscreen.multitouch";
			multiTouchPossible = (Boolean)method.invoke(pm, feature);
			DebugLog.logWarning("Multi touch possible = " + multiTouchPossible);
		} catch (Exception e) {
			DebugLog.logException("Error with determineMultiTouchPossible", e);
		}
		
		return multiTouchPossible;
	}

	// TODO : MOVE THIS
	/** Returns true if the device lacks distinct multi touch. */
	public static boolean hasDistinctMultiTouch() {
	    // Below API 8 this returns false, which in this method's terms means distinct multi-touch
	    // is assumed present.
	    if (GameLet.instance.sdkVersion < 8) {
			DebugLog.logWarning("API level too low to check for distinct(broken, i.e. Nexus One) multi-touch.");
			return false;
	    }

		boolean multiTouchPossible = false;

		PackageManager pm = GameLet.instance.getPackageManager();

		try {
			Method method = findMethod("android.content.pm.PackageManager", "hasSystemFeature", new Class[] {Class.forName("java.lang.String")});
			String feature = "android.hardware.touchscreen.multitouch.distinct";
			multiTouchPossible = (Boolean)method.invoke(pm, feature);
			DebugLog.logWarning("Distinct Multi touch possible = " + multiTouchPossible);
			// Inverted so that true means the distinct feature is missing; on any failure the
			// result stays false.
			multiTouchPossible = !multiTouchPossible;
		} catch (Exception e) {
			DebugLog.logException("Error with determineDistinctMultiTouchPossible", e);
		}

		return multiTouchPossible;
	}

	// TODO : MOVE THIS
	public static final boolean isGameActive() {
		// Reads the activity's nativeReady flag, so GameLet.instance must already exist.
		return GameLet.instance.nativeReady;
	}

	// TODO : MOVE THIS
	/** Hides the keyboard (if it is active) */
	public static void hideKeyboard() {
		// If the app isn't loaded, we don't care about hiding the keyboard.
		if (GameLet.instance == null || GameSurfaceView2.instance == null) {
			return;
		}

		// Get a reference to the input method manager.
		InputMethodManager imm = (InputMethodManager)GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hide the input method
		imm.hideSoftInputFromWindow(GameSurfaceView2.instance.getWindowToken(), 0);
	}

	// TODO : MOVE THIS
	/** Shows the quit prompt */
	public static void showQuitPrompt() {
		// Yes/no prompt whose callback comes from findMethodIntParam, which prefixes the app
		// package to the bare class name and needs a public method taking one int; a null lookup
		// is passed on to setDialog unchanged.
		GluUtil.setDialog(
			GluUtil.getStringResource(R.string.app_name),
			GluUtil.getStringResource(R.string.IDS_QUIT_PROMPT),
			GluUtil.getStringResource(R.string.IDS_YES),
			GluUtil.getStringResource(R.string.IDS_NO),
			findMethodIntParam("GluCallbacks", "quitGameCallback")
		);
	}

	// TODO : MOVE THIS
	/** Backs up local game files to SD card dir. Skips huge and system files. */
	public static void backupFilesToSdCard() {
		// Debug builds never back up.
		if (BuildFlags.debugBuild) {
			return;
		}

		File folder = new File(GluUtil.getSaveDirPath());
		// listFiles returns null for a missing or unreadable folder, and the next check catches
		// that together with non-directories.
		File[] files = folder.listFiles();

		if (!folder.isDirectory() || files == null) {
			DebugLog.logWarning("No game files to back up.");
			return;
		}

		// Prepares a separate fixed folder; the copy target below comes from getExternalFilesDir,
		// which creates its own directories level by level.
		GluUtil.prepareSdCardDir();
		File savedir = GluUtil.getExternalFilesDir();

		if (savedir == null) {
			DebugLog.logWarning("Error: Could not determine SD card dir.");
			return;
		}

		// Each copy lands directly in this dir under its bare file name, so the backup is flat.
		String saveDirPath = GluUtil.withTrailingSlash(savedir.getAbsolutePath());

		// Every file is tested against all three name lists, matched as suffixes of its absolute
		// path; any match marks it skipped.
		for (int i = 0; i < files.length; i++)
		{
			boolean skip = false;

			// step 1: check non res files first
			for (int j = 0; j < GluUtil.skippedFileNames.length; j++)
			{
				// Suffix match, so any name ending with a listed entry, such as myevents.dat for
				// events.dat, is skipped too.
				if (files[i].getAbsolutePath().endsWith(GluUtil.skippedFileNames[j]))
				{
					DebugLog.logWarning("Backup: Skipping file: " + GluUtil.skippedFileNames[j]);
					skip = true;
					break;
				}
			}

			// step 2: now check if this file is a known res file
			if (GameLet.specialFileNames != null)
			{
				// specialFileNames may be null, in which case only the other two lists apply.
				for (int j = 0; j < GameLet.specialFileNames.length; j++)
				{
					if (files[i].getAbsolutePath().endsWith(GameLet.specialFileNames[j]))
					{
						DebugLog.logWarning("Backup: Skipping special res file: " + GameLet.specialFileNames[j]);
						skip = true;
						break;
					}
				}
			}


			// step 3: now check if this file is a known NGS file
			for (int j = 0; j < NgsFiles.names.length; j++)
			{
				if (files[i].getAbsolutePath().endsWith(NgsFiles.names[j]))
				{
					DebugLog.logWarning("Backup: Skipping NGS file: " + NgsFiles.names[j]);
					skip = true;
					break;
				}
			}

			// step 4: skip the file and don't copy if it's too big
			if (!skip && !GluUtil.shouldSkipBackup(files[i], true))
			{
				// Reached only when no name list matched and shouldSkipBackup also passed it,
				// which rejects files over 100 KB, .png, .gpk and directories.
				String filename = GluUtil.getFileName(files[i].getAbsolutePath());
				File copy = new File(saveDirPath + filename);

				// A failed copy is only logged inside copyFile; the loop moves on to the next
				// file.
				GluUtil.copyFile(files[i], copy);
			}
		}
	}

	// TODO : MOVE THIS
	/** Restores local game files from SD card dir. Returns true if it actually restored anything. */
	public static boolean restoreFilesFromSdCard() {
		boolean restored = false;

		// Debug builds return false straight away.
		if (BuildFlags.debugBuild) {
			return restored;
		}

		DebugLog.logWarning("~~restoreFilesFromSDCard");

		if (!isSaveDirEmpty()) {																		// there's files here, exit without doing anything.
			return restored;
		}

		DebugLog.logWarning("Data dir is empty. Restoring SD card backup. (if applicable)");

		// Reads from the same external files dir that backupFilesToSdCard writes to.
		File folder3 = getExternalFilesDir();
		if (folder3 == null) {
			DebugLog.logWarning("Error: Could not determine SD card dir.");
			return restored;
		}

		File[] files = folder3.listFiles();

		if (files == null) {
			DebugLog.logWarning("No files to back up.");
			return restored;
		}

		String saveDirPath = GluUtil.withTrailingSlash(GluUtil.getSaveDirPath());
		File lfolder = new File(saveDirPath);

		if (!lfolder.exists())																			// save dir needs to exist
		{
			lfolder.mkdir();
		}

		// Uses the same filters as backup, so a listed or oversized file placed in the external
		// dir is still not copied back.
		for (int i = 0; i < files.length; i++)
		{
			boolean skip = false;

			// step 1: check non res files first
			for (int j = 0; j < GluUtil.skippedFileNames.length; j++)
			{
				if (files[i].getAbsolutePath().endsWith(GluUtil.skippedFileNames[j]))
				{
					DebugLog.logWarning("Restore: Skipping file: " + GluUtil.skippedFileNames[j] + " (us3r h4x0r phail?)");
					skip = true;
					break;
				}
			}

			// step 2: now check if this file is a known res file
			if (GameLet.specialFileNames != null)
			{
				for (int j = 0; j < GameLet.specialFileNames.length; j++)
				{
					if (files[i].getAbsolutePath().endsWith(GameLet.specialFileNames[j]))
					{
						DebugLog.logWarning("Restore: Skipping file: " + GameLet.specialFileNames[j]);
						skip = true;
						break;
					}
				}
			}

			// step 3: now check if this file is a known NGS file
			for (int j = 0; j < NgsFiles.names.length; j++)
			{
				if (files[i].getAbsolutePath().endsWith(NgsFiles.names[j]))
				{
					DebugLog.logWarning("Restore: Skipping NGS file: " + NgsFiles.names[j]);
					skip = true;
					break;
				}
			}

			// step 4: do the actual restore copy if skip hasn't been set by previous steps
			if (!skip && !GluUtil.shouldSkipBackup(files[i], true))
			{
				String filename = GluUtil.getFileName(files[i].getAbsolutePath());
				File copy = new File(saveDirPath + filename);

				GluUtil.copyFile(files[i], copy);
				// Set after each attempted copy whatever copyFile returned, so true means at least
				// one file passed every filter.
				restored = true;
			}
		}

		return restored;
	}

	/** Returns true if there are no significant files in the save dir */
	public static boolean isSaveDirEmpty() {
		// A missing dir, an empty dir, and a dir holding only ignored files all count as empty.
		File lfolder = new File(GluUtil.getSaveDirPath());

		if (!lfolder.isDirectory()) {
			DebugLog.logWarning("Local save dir doesn't exist.");
			return true;
		} else {
			File[] lfiles = lfolder.listFiles();

			int ignored = 0;

			if (lfiles != null && lfiles.length != 0) {
				for (int i = 0; i < lfiles.length; i++) {
					// Files rejected by size, extension or type count as ignored without logging;
					// skippedFileNames matches count too, but specialFileNames and NGS names are
					// not checked here.
					if (GluUtil.shouldSkipBackup(lfiles[i], false)) {
						ignored++;
						continue;
					}

					for (int j = 0; j < GluUtil.skippedFileNames.length; j++) {
						if (lfiles[i].getAbsolutePath().endsWith(GluUtil.skippedFileNames[j])) {
							ignored++;
							break;
						}
					}
				}

				// Example: properties.dat, a .png and save1.dat give two ignored files; 2 is not
				// 3, so the dir is not empty.
				if (ignored == lfiles.length) {
					return true;
				}
			} else {
				DebugLog.logWarning("Local save dir has no files.");
				return true;
			}
		}

		return false;
	}

	// TODO : MOVE THIS
	public static void showBackupDisclosure() {
		if (BuildFlags.debugBuild) {
			return;
		}

		// Same flag file that writeBackupNotifyFlag writes; exactly one byte of length marks the
		// disclosure as shown.
		File notify = new File(withTrailingSlash(getSaveDirPath()) + "backupnotify.dat");

		// only opens the dialog once per installation.
		if (notify.exists() && notify.length() == 1L) {
			return;
		}

		// The format receives the app name twice and then the external files path, in placeholder
		// order.
		showDialog(
			null,
			String.format(
				getStringResource(R.string.IDS_BACKUP_DISCLOSURE),
				getStringResource(R.string.app_name),
				getStringResource(R.string.app_name),
				getExternalFilesPath()
			),
			getStringResource(R.string.IDS_OK)
		);

		// Written right after setDialog hands the dialog to the activity, without waiting for the
		// user to dismiss it.
		writeBackupNotifyFlag();
	}

	// TODO : move this
	public static void showRestoreNotice() {
		if (BuildFlags.debugBuild) {
			return;
		}

		showDialog(
			null,
			String.format(
				getStringResource(R.string.IDS_RESTORE_OCCURED),
				getStringResource(R.string.app_name)
			),
			getStringResource(R.string.IDS_OK)
		);

		// Also sets the flag, so after a restore notice the backup disclosure is not shown later.
		writeBackupNotifyFlag();
	}

	public static boolean isLegacyVideo() {
		return legacyVideo;
	}

	public static boolean isModernVideo() {
		return modernVideo;
	}

	public static boolean isFallbackVideo() {
		return fallbackVideo;
	}

	public static boolean isConfigured() {
		return configured;
	}

	public static boolean isPendingReset() {
		return pendingReset;
	}

	public static boolean isNotSch500() {
		return notSch500;
	}

	public static boolean areMoviesAllowed() {
		return moviesAllowed;
	}

	private static boolean pendingReset = false;
	/**
	 * legacyVideo, modernVideo and fallbackVideo are set together only by initDeviceFlags, from
	 * the API level alone.
	 */
	private static boolean legacyVideo = false;
	private static boolean modernVideo = false;
	private static boolean fallbackVideo = false;

	// TODO : MOVE THIS
	/** Returns a file where the temp video (from assets or sd card) can be copied to for playback. */
	public static File getTempVideoFile() {
		// Null when the external files dir can't be created; playLocalVideo checks this before
		// copying.
		File etc = getExternalFilesDir();

		if (etc == null) {
			return null;
		}

		return new File(withTrailingSlash(etc.getAbsolutePath()) + "tmp.3gp");
	}
	
	/** Returns XML screen density. Note: This isn't the same as actual DPI constants. */
	public static final int getBaseDensity() {
		return DisplayMetrics.DENSITY_DEFAULT;
	}

	private static boolean notSch500 = false;
	
	/** Load wake lock enable/disable data from etc/ dir */
	public static void loadWakeLock() {
		// One-byte file in the etc dir that saveWakeLock writes with writeBoolean.
		File wl = new File(getEtcDirPath() + "wl");

		if (!wl.exists())
		{
			// assume wake lock allowed if file not created yet.
			GameLet.instance.wakeLockAllowed = true;
		}
		else
		{
			try
			{
				FileInputStream fis = new FileInputStream(wl);
	
				// readBoolean is true only for a byte equal to 1, so an empty file, where read
				// gives -1, disables the wake lock.
				GameLet.instance.wakeLockAllowed = readBoolean(fis);
	
				fis.close();
			}
			catch (Exception e)
			{
				DebugLog.logException("Failed to read wake lock file.", e);
				GameLet.instance.wakeLockAllowed = true;														// assume true on failure
			}
		}
	}

	// TODO: MOVE THIS
	/** Returns whether the wake lock is allowed. */
	public static boolean isWakeLockAllowed() {
		return GameLet.instance.wakeLockAllowed;
	}

	// TODO: MOVE THIS
	public static boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager)GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Any active network counts; whether it is actually connected is not asked.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		return (activeNetworkInfo != null);		
	}

	public static boolean isOnWifi() {
		boolean connected = false;

		ConnectivityManager connectivityManager = (ConnectivityManager)GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo != null) {
			DebugLog.logWarning("WiFi check, "+activeNetworkInfo.getType() + " ?= "+ ConnectivityManager.TYPE_WIFI);
			// Only the network type is compared, so a mobile connection reports false even when
			// online.
			connected = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}

		return connected;
	}

	/** Returns true if the current network type is LTE **/
	public static boolean isOnLte() {
		TelephonyManager manager = (TelephonyManager)GameLet.instance.getSystemService(Context.TELEPHONY_SERVICE);
		// The type is read and compared even below API 11; the only difference there is the log
		// line.
		int type = manager.getNetworkType();

		if (GameLet.instance.sdkVersion<11) {
			DebugLog.logWarning("Probably cannot determine if device is on 4G LTE: On android OS below 3.0. Network type: " + type);
		}

		return type == TelephonyManager.NETWORK_TYPE_LTE;
	}

	private static void writeBackupNotifyFlag()
	{
		File notify = new File(withTrailingSlash(getSaveDirPath()) + "backupnotify.dat");

		// Skips the write when the one-byte flag is already present.
		if (notify.exists() && notify.length() == 1L)
		{
			return;
		}

		try
		{
			// false opens for overwrite rather than append, keeping the file exactly one byte
			// long.
			FileOutputStream fos = new FileOutputStream(notify, false);
			fos.write(1);
			fos.close();
		}
		catch (Exception e)
		{
			DebugLog.logException("Cannot write the one byte file backupnotify.dat. That's not good.", e);
		}
	}

	// TODO: MOVE THIS
	private static void saveWakeLock() {
		File wl = new File(getEtcDirPath() + "wl");

		try
		{
			FileOutputStream fos = new FileOutputStream(wl, false);
			writeBoolean(fos, GameLet.instance.wakeLockAllowed);			// writes one byte file. Do not prepend.
			fos.close();
		}
		catch (Exception e)
		{
			DebugLog.logException("Failed to write wake lock file.", e);
		}
	}

	public static float measureText(String text, Paint paint)
	{
		return paint.measureText(text);
	}

	// TODO : MOVE THIS
	public static int toUnsigned(byte value)
	{
		// Maps a signed byte to 0..255, e.g. -1 becomes 255 and -128 becomes 128.
		return value < 0 ? value + 256 : value;
	}

	public static int toFixed(float x)
	{
		// Converts to 16.16 fixed point, e.g. 1.5f gives 98304, with the fraction truncated toward
		// zero.
		return (int)(x * 65536.0f);
	}

	public static int lerpColor(int x, int x1, int x2, int c2, int c1)
	{
		// l places x between x1 and x2 on a 0..128 scale, e.g. x1 0, x2 100 and x 25 give 32; x2
		// must differ from x1.
		int l =((x - x1)<<7) / (x2 - x1);
		// c1 gets weight l and c2 gets 128 - l, so the colour is c2 at x1 and c1 at x2; note the
		// argument order, c2 before c1.
		int c = scaleColorRgb(c1, l) + ((scaleColorRgb(c2, 128 - l)) - 0x1000000);

		return c;
	}

	// TODO : MOVE THIS
	public static int getNavigationHidden(Configuration c) {
		int navigationHidden = 0;

		// Configuration.navigationHidden is read by reflection from API 5 on; earlier levels and
		// any failure give 0.
		if (GameLet.instance.sdkVersion < 5) {
			return navigationHidden;
		}

		try {
			Field field = findField("android.content.res.Configuration", "navigationHidden");

			navigationHidden = field.getInt(c);
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedConfigurationNavigationHidden", e);
		}

		return navigationHidden;
	}

	// TODO : MOVE THIS
	public static int getPointerCount(MotionEvent event){
		if (GameLet.instance.sdkVersion<5) {
			DebugLog.logWarning("API level too low for getPointerCount()");
			return 0;
		}

		int pointerCount = 0;

		try {
			// Reached by reflection; below API 5, or when the call fails, the count is 0.
			Method method = findMethod( "android.view.MotionEvent", "getPointerCount", null );
			pointerCount = ((Integer)method.invoke(event)).intValue();
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedMotionEventGetPointerCount", e);
		}

		return pointerCount;
	}

	// TODO : MOVE THIS
	public static int getPointerId(MotionEvent event, int pointerIndex){
		if (GameLet.instance.sdkVersion<5) {
			DebugLog.logWarning("API level too low for getPointerId()");
			return 0;
		}

		int pointerId = 0;

		try {
			Method method = findMethod( "android.view.MotionEvent", "getPointerId", intParamTypes );
			// The index is boxed for the reflective call; the fallback 0 on old API levels or
			// failure is also a valid pointer id.
			pointerId = ((Integer)method.invoke(event, new Integer(pointerIndex))).intValue();
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedMotionEventGetPointerId", e);
		}

		return pointerId;
	}

	// TODO : MOVE THIS
	public static int getSystemUiVisibility(View v){
		// The same fallback value 8 is returned below API 11 and when the reflective call fails.
		if (GameLet.instance.sdkVersion<11) {
			return 8;
		}

		int method_int = 8;

		try {
			Method method = findMethod("android.view.View", "getSystemUiVisibility", null);
			method_int = ((Integer)method.invoke(v)).intValue();
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedViewGetSystemUiVisibility", e);
		}

		return method_int;
	}

	public static int getContentLength(HttpURLConnection urlConnection){
		// This variant logs the full header map on every call.
		return getContentLengthLogged(urlConnection, true);
	}

	public static int getContentLengthLogged(HttpURLConnection urlConnection, boolean log)
	{
		try
		{
			// Asking for header fields makes the connection fetch the response if it hasn't
			// already.
			Map<String, List<String>> headers = urlConnection.getHeaderFields();

			if (log)
			{
				DebugLog.logMap("Header fields", headers);
			}

			// header names are not case-sensitive
			String size = urlConnection.getHeaderField("content-length");
			// The single header value is wrapped in a list so a missing header and an empty one
			// both end at size 0.
			List<String> sizes = size == null ? null : java.util.Collections.singletonList(size);

			if (sizes != null && sizes.size() > 0)
			{
				try
				{
					// A value that isn't an int, e.g. one above 2147483647, is logged and falls
					// through to 0.
					return Integer.parseInt(sizes.get(0));
				}
				catch (Exception e)
				{
					DebugLog.logException("Couldn't get content-length, but the property exists.", e);
				}
			}
		}
		catch (Exception e)
		{
			// missing headers count as unknown length
		}

		// 0 means unknown length; downloadBytes then reads in chunks instead of preallocating.
		return 0;
	}

	public static int sumArray(int[] array)
	{
		int sum = 0;

		// The sum is an int and wraps past Integer.MAX_VALUE.
		for (int i = 0; i < array.length; i++)
		{
			sum += array[i];
		}

		return sum;
	}

	// TODO: MOVE THIS
	/** Reads a long value from file. */
	public static long readLong(FileInputStream fis) throws IOException
	{
		long ret;

		// Big endian over eight read calls, matching writeLong; each read gives 0..255, or -1 at
		// end of file.
		ret =  ((long)fis.read() << 56l);
		ret |= ((long)fis.read() << 48l);
		ret |= ((long)fis.read() << 40l);
		ret |= ((long)fis.read() << 32l);
		ret |= ((long)fis.read() << 24l);
		ret |= ((long)fis.read() << 16l);
		ret |= ((long)fis.read() << 8l);
		ret |= (long)fis.read();

		return ret;
	}

	// TODO : MOVE THIS
	public static MotionEvent obtainMotionEvent(int action, int x, int y){
		// Down time is a fixed value, event time is the current wall clock, and meta state is 0;
		// the event comes from MotionEvent's pool.
		return MotionEvent.obtain(20L, System.currentTimeMillis(), action, x, y, 0);
	}

	// TODO : MOVE THIS
	/** Opens the file past its one integer header. */
	public static FileInputStream openSkippingHeader(File inFile) throws IOException
	{
		FileInputStream fis = new FileInputStream(inFile);
		fis.skip(4);													// always skip the 4byte checksum

		// The stream is returned open, positioned after the header that writeChecksummedFile
		// writes; the caller must close it.
		return fis;
	}

	public static String getBaseVersion() throws PackageManager.NameNotFoundException
	{
		String base = "";

		PackageManager pm = GameLet.instance.getPackageManager();

		// getPackageInfo throws NameNotFoundException, which is passed on to the caller.
		String fullVersion = pm.getPackageInfo(GameLet.instance.getPackageName(), -1).versionName;

		DebugLog.logWarning("Base version string: " + fullVersion);

		if(fullVersion.length() == 0)
		{
			return base;							// invalid version.
		}

		char[] versionChars		= fullVersion.toCharArray();
		int i = 0;

		// i stops at the first char that is neither a digit nor a dot, e.g. 1.2.3b gives 1.2.3 and
		// beta gives an empty string.
		for(i = 0; i < versionChars.length; i++)
		{
			if(versionChars[i] != '.' && (versionChars[i] < '0' || versionChars[i] > '9'))
			{
				break;
			}
		}
		
		if (i == 0)
		{
			// version string with no leading numeric part
			return base;
		}

		base = fullVersion.substring(0, i);

		return base;
	}

	// TODO : MOVE THIS
	public static String formatHex(int value) {
		String hex = Integer.toHexString(value);

		// Pads to eight hex digits, e.g. 255 gives 0x000000ff; negative values already have eight
		// digits.
		while (hex.length() < 8) {
			hex = "0" + hex;
		}

		return "0x" + hex;
	}

	public static String formatDigits(int num, int nDigits) {
		String s = "";
		// Writes the last nDigits decimal digits with leading zeros, e.g. 42 with 4 gives 0042;
		// higher digits are dropped, and nDigits above 10 behaves like 10.
		if (nDigits >= 10) s = s + (char)(num / 1000000000 + '0');
		if (nDigits >= 9) s = s + (char)(num % 1000000000 / 100000000 + '0');
		if (nDigits >= 8) s = s + (char)(num % 100000000 / 10000000 + '0');
		if (nDigits >= 7) s = s + (char)(num % 10000000 / 1000000 + '0');
		if (nDigits >= 6) s = s + (char)(num % 1000000 / 100000 + '0');
		if (nDigits >= 5) s = s + (char)(num % 100000 / 10000 + '0');
		if (nDigits >= 4) s = s + (char)(num % 10000 / 1000 + '0');
		if (nDigits >= 3) s = s + (char)(num % 1000 / 100 + '0');
		if (nDigits >= 2) s = s + (char)(num % 100 / 10 + '0');
		if (nDigits >= 1) s = s + (char)(num % 10 + '0');
		return s;
	}

	// TODO : MOVE THIS
	public static String formatLong(long value) {
		// The long is cast to int before formatting.
		return formatWithCommas((int)value);
	}

	// TODO : MOVE THIS
	public static String mixedHashToJson(ConfigTable hash) {
		// good enough for debugging, but not 100% accurate
		StringBuilder sb = new StringBuilder();

		try {
			sb.append("{ ");
			// keys() yields String keys; each value is tried as int, string, table and then list,
			// in that order.
			Vector entries = hash.keys();

			for (int i = 0; i < entries.size(); i++) {
				String key = (String)entries.elementAt(i);

				if (hash.hasInt(key)) {
					sb.append("\"" + key + "\": " + hash.getInt(key));
				} else if (hash.hasString(key)) {
					// String values are written between quotes as they are, without escaping.
					sb.append("\"" + key + "\": " + "\"" + hash.getString(key) + "\"");
				} else if (hash.hasTable(key)) {
					sb.append("\"" + key + "\": " + GluUtil.mixedHashToJson(hash.getTable(key)));
				} else if (hash.hasList(key)) {
					sb.append("\"" + key + "\": ");

					sb.append("[ ");
					Vector list = hash.getList(key);
					for (int j = 0; j < list.size(); j++) {
						// List elements are cast to ConfigTable, so a list holding anything else
						// throws and the whole result becomes { }.
						sb.append(GluUtil.mixedHashToJson((ConfigTable)list.elementAt(j)));

						if (j != list.size() - 1) {
							sb.append(", ");
						}
					}
					sb.append(" ]");
				} else {
					DebugLog.logWarning("Unknown object mixedhash->json: " + key);
					// The continue also skips this entry's separator, so an unknown entry leaves
					// nothing in the output.
					continue;
				}


				if (i != entries.size() - 1) {
					sb.append(", ");
				}
			}
			sb.append(" }");
		} catch (Exception e) {
			DebugLog.logException("Failed to parse mixed hash as JSON.", e);
			// Any exception replaces the partial text with an empty object.
			sb = new StringBuilder("{ }");
		}


		return sb.toString();
	}

	/** Validates the size and checksum of the file. If everything checks out, return null, otherwise return a string describing the error. */
	public static String verifyChecksum(File gameFile, long expectedFileSizeA, long expectedFileSizeB) {
		// Missing files and directories throw an unchecked exception before the try, so they never
		// become an error string.
		if (!gameFile.exists() || gameFile.isDirectory()) {
			DebugLog.logWarning("performChecksum() to engineer: Stop passing me bad files!!");
			DebugLog.logWarning(gameFile.getAbsolutePath());
			throw new RuntimeException();
		}

		try {
			long fileSizeActual = gameFile.length();

			// Size is compared with GameLet.resFileSize first, so the native checksum only runs on
			// a file of the expected length.
			if (fileSizeActual != GameLet.resFileSize) {
				DebugLog.logWarning("File size check failed. Is " + fileSizeActual + ", expected " + GameLet.resFileSize);
				return String.format(GluUtil.getStringResource(R.string.IDS_CHECKSUM_FAILED_SIZE), fileSizeActual, GameLet.resFileSize);
			}

			// The native checksum takes the path and the size cast to int; its result is compared
			// with GameLet.resFileChecksum.
			long fileChecksum = GluJNI.computeChecksum(gameFile.getAbsolutePath(), (int)fileSizeActual, 1024, 128 * 1024);
			DebugLog.logWarning("Checksum result: " + fileChecksum + "   expected: " + GameLet.resFileChecksum);
			if (fileChecksum != GameLet.resFileChecksum) {
				return String.format(GluUtil.getStringResource(R.string.IDS_CHECKSUM_FAILED_CHECKSUM), fileChecksum);
			}
		} catch (Exception e) {
			DebugLog.logWarning("Checksum failed: " + e);
			// Exceptions become the generic download-failure text with the exception text
			// appended.
			return GluUtil.getStringResource(R.string.IDS_DOWNLOAD_FAILED_GENERIC) + e.toString();
		}

		DebugLog.logWarning("Checksum passed.");
		// null means the file passed both the size and checksum checks.
		return null;
	}

	public static String readLine(FileReader reader) throws IOException {
		StringBuffer output = new StringBuffer("");

		while(true) {
			// Reads one char at a time up to '\n'; the trim also drops a trailing '\r' and
			// surrounding spaces.
			int c = reader.read();

			if (c == -1) {
				// null only at end of file with nothing read; an empty line in mid-file gives an
				// empty string, so callers loop until null.
				if (output.toString().equals("")) {
					return null;		// end of file with nothing read
				}

				return output.toString().trim();
			}

			if ((char)c == '\n') {
				break;
			}
			
			output.append((char)c);
		}
		
		return output.toString().trim();
	}

	public static String replaceAll(String source, String find, String replace) {
		int offset = 0;

		while (true) {
			int index = source.indexOf(find, offset);
			
			if (index == -1) {
				break;
			}

			// String.replace swaps every occurrence at once; offset then moves past the first
			// replaced text before the next search.
			source = source.replace(find, replace);
			offset = index + replace.length();
		}

		return source;
	}

	// TODO : MOVE THIS
	public static String formatIntAt(byte[] bytes, int offset) {
		// Needs four bytes from offset, packed big endian, e.g. 12 34 56 78 gives 0x12345678; the
		// first byte needs no mask because the shift by 24 drops its sign bits.
		return (bytes == null || bytes.length <= offset + 3) ? "invalid" : "0x" + Integer.toHexString(bytes[offset + 0] << 24 |
																									  (bytes[offset + 1] & 0xff) << 16 |
																									  (bytes[offset + 2] & 0xff) << 8 |
																									  (bytes[offset + 3] & 0xff)
																									 );
	}

	// TODO : MOVE THIS
	/** Returns null if the method can't be found */
	public static Method findMethod( String className, String methodName, Class[] params ) {
		try {
			// Names without a dot get the app package prefix; getMethod finds public methods only,
			// inherited ones included.
			return Class.forName((className.indexOf(".") == -1 ? "com.nordanix.android." : "") + className).getMethod( methodName, params );
		} catch (ClassNotFoundException cnfe) {
			DebugLog.logException("Error getting method (class): "+className+"."+methodName+"()", cnfe);
		} catch (NoSuchMethodException nsme) {
			DebugLog.logException("Error getting method (method): "+className+"."+methodName+"()", nsme);
		}
		// Callers that invoke the result do so inside catch-all blocks, so a null here ends as a
		// caught NullPointerException.
		return null;
	}

	// TODO : MOVE THIS
	public static Vector wrapText(String text, int maxWidth, Paint paint) {
		// With a 99999999 px height limit, the paint's text size changes only if line count times
		// text size exceeds it.
		return wrapText(text, maxWidth, paint, 99999999);
	}

	// TODO : MOVE THIS
	public static Vector wrapText(String text, int maxWidth, Paint paint, int heightLimitPx) {
		return wrapTextToFit(text, maxWidth, paint, heightLimitPx, null);
	}

	// TODO : MOVE THIS
	public static Vector wrapTextToFit(String text, int maxWidth, Paint paint, int heightLimitPx, Vector lines) {
		if (lines == null)
		{
			lines = null;
		}

		while (true)
		{
			// wrapLines appends to lines; after a retry the vector was emptied below, but on the
			// first pass any entries the caller passed in count toward the height.
			lines = wrapLines(text, maxWidth, paint, lines);

			// Height is line count times text size, e.g. 5 lines at 16 px give 80 px.
			float height = lines.size() * paint.getTextSize();

			if(height > heightLimitPx)
			{
				// Gives up at 6 px or below and returns lines that are still too tall.
				if(paint.getTextSize() <= 6.0f)
				{
					DebugLog.logWarning("Warning: Cannot scale down wrapped text -- already down to size 6 or below. Your text will not fit.");
					DebugLog.logWarning(text);
					break;
				}

				// Shrinks 2 px per step above 12 px and 1 px at or below, e.g. 16, 14, 12, 11; the
				// caller's paint keeps the reduced size.
				if(paint.getTextSize() > 12.0f)
				{
					paint.setTextSize(paint.getTextSize() - 2.0f);
				}
				else
				{
					paint.setTextSize(paint.getTextSize() - 1.0f);
				}

				// Emptied so the next pass wraps from scratch at the new size.
				lines.removeAllElements();
			}
			else
			{
				break;
			}
		}

		return lines;
	}

	// TODO : MOVE THIS
	private static Vector wrapLines(String text, int maxWidth, Paint paint, Vector output) {
		// Splits into paragraphs on \n and words on single spaces, with a \n token between
		// paragraphs so wrapping knows where to force a break.
		Vector paragraphs = GluUtil.splitString(text, "\n");
		Vector splitText = new Vector();

		for (int i = 0; i < paragraphs.size(); i++) {
			// Double spaces give empty words, which still take a slot and a separating space.
			GluUtil.splitString((String)paragraphs.elementAt(i), " ", splitText);
			if (i+1 != paragraphs.size()) {
				splitText.addElement("\n");
			}
		}

		if (output == null) {
			output = new Vector();
		}

		float maxWidthf = maxWidth * 1.0f;
		int i = 0;

		// Each outer pass builds one output line; j counts the words already on it.
		while (i < splitText.size())
		{
			String line		= "";
			float lineLength	= 0.0f;
			int j			= 0;

			while (i < splitText.size())
			{
				// A paragraph marker ends the line and is consumed; two newlines in a row give an
				// empty line.
				if (((String)splitText.elementAt(i)).equals("\n"))
				{
					i++;
					break;
				}

				// The measured width includes the leading space for every word except the first on
				// the line.
				float wordLength = GluUtil.measureText((String)splitText.elementAt(i) + ((j == 0) ? "" : " "), paint);

				// A line is broken only once it holds a word, so the first word of a line is
				// always placed.
				if (lineLength + wordLength > maxWidthf && j > 0)
				{
					break;
				}
				else if (wordLength > maxWidthf)
				{
					// word alone is too wide: split it at the widest fitting prefix
					String word			= (String)splitText.elementAt(i);
					// The first guess scales the char count by the width ratio, e.g. 30 chars
					// measuring 300 px against a 100 px limit gives 10.
					int targetSize		= (int)(word.length() * (maxWidthf / wordLength));
					targetSize			= targetSize < 1 ? 1 : targetSize;

					// Stops at one char even if that still doesn't fit, so every split makes
					// progress.
					while (targetSize != 1 && GluUtil.measureText(word.substring(0, targetSize), paint) > maxWidthf)
					{
						targetSize--;
					}

					// The prefix takes slot i and the rest moves to i+1; because lineLength still
					// grows by the full word width, the remainder starts the next line.
					splitText.insertElementAt(word.substring(0, targetSize), i);
					splitText.setElementAt(word.substring(targetSize), i + 1);
				}

				lineLength += wordLength;
				line += ((j == 0) ? "" : " ") + splitText.elementAt(i);
				i++;
				j++;
			}

			// Lines are added even when empty, e.g. for an empty paragraph.
			output.addElement(line);
		}

		return output;
	}

	public static Vector splitString(String s, String delim) {
		return splitString(s, delim, null);
	}

	public static Vector splitString(String s, String delim, Vector output)
	{
		if (output == null)
		{
			output = new Vector();
		}

		// Starting at minus the delimiter length makes the first search begin at 0; delim must not
		// be empty, or the search never advances.
		int index	= -delim.length();
		int last	= 0;

		while ((index = s.indexOf(delim, index + delim.length())) != -1)
		{
			output.addElement(s.substring(last, index));
			last = index + delim.length();
		}

		// Empty pieces are kept anywhere, e.g. splitting "a,,b," on "," gives a, an empty string,
		// b, and a trailing empty string.
		output.addElement(s.substring(last));		// always get last part

		return output;
	}

	/**
	 * Unpacks the given raw resource and saves it to the app's save directory with the given name.
	 *
	 * Note that this will overwrite existing files without comparing.
	 */
	public static void copyRawResource(int resid, String targetFile) {
		copyRawResource(resid, targetFile, false);
	}

	// TODO: MOVE THIS
	/** See other copyRawResource */
	public static void copyRawResource(int resid, String targetFile, boolean absolutePath) {
		InputStream is			= null;
		FileOutputStream fos	= null;

		try
		{
			DebugLog.logWarning("Copying raw resource: " + GluUtil.formatHex(resid) + "   to " + targetFile);

			// The application object is preferred so this works before the activity exists.
			Context context = (GluApplication.instance == null) ? GameLet.instance : GluApplication.instance;
			byte[] arr		= new byte[8192];															// 8kb at a time
			is				= context.getResources().openRawResource(resid);
			// Relative names resolve in the save dir through getSaveFile; the target is truncated
			// and overwritten.
			File outFile	= absolutePath ? new File(targetFile) : GluUtil.getSaveFile(targetFile);
			fos				= new FileOutputStream(outFile, false);

			while (true)
			{
				int i = is.read(arr);

				if (i == -1)
				{
					break;
				}

				if (i > 0)
				{
					fos.write(arr, 0, i);
				}
			}
		}
		catch (Exception e)
		{
			// Errors are only logged; a partly written target may remain.
			DebugLog.logException("Error: Could not copy file: " + targetFile, e);
		}
		finally
		{
			// Output is closed before input, and close errors are ignored.
			try
			{
				if (fos != null)
				{
					fos.close();
				}

				if (is != null)
				{
					is.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * requestWindowFeature must run before the activity sets its content view, so this belongs
	 * early in onCreate.
	 */
	public static void setFullscreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);																// always hide title bar

		// The mask equals the flags, so both bits are forced on and no other window flag changes.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		if (GameLet.instance.sdkVersion >= 11 && GameLet.instance.sdkVersion < 14) {
			activity.getWindow().clearFlags(0x700);
		}
	}

	// TODO : MOVE THIS
	/** Renders a crosshair at x,y with prongs in the direction given by flags 0x4 and 0x8. */
	public static void drawCrosshair(Canvas canvas, Paint paint, int x, int y, int size) {
		canvas.drawPoint(x, y, paint);											// cut through center

		// size is read only as direction flags: bit 0x8 sends the arms left and 0x4 sends them up;
		// with a bit clear they go right or down.
		canvas.drawPoint(x + ((size & 0x8) != 0 ? -1 : 1), y + ((size & 0x4) == 0 ? 1 : -1), paint);			// do prong in direction specified by flags

		int minx = 0;
		int miny = 0;
		int maxx = 0;
		int maxy = 0;

		// Example with no flags at (10, 10): points at (10,10) and (11,11), a horizontal arm at x
		// 11..13 and a vertical arm at y 11..13.
		if ((size & 0x4) != 0) {
			miny = y - 3;
			maxy = y - 1;
		} else {
			miny = y + 1;
			maxy = y + 3;
		}

		if ((size & 0x8) != 0) {
			minx = x - 3;
			maxx = x - 1;
		} else {
			minx = x + 1;
			maxx = x + 3;
		}

		for (int i = minx; i <= maxx; i++) {
			canvas.drawPoint(i, y, paint);
		}

		for (int i = miny; i <= maxy; i++) {
			canvas.drawPoint(x, i, paint);
		}
	}


	// TODO : MOVE THIS
	/** Fills bounds with a stretchable button */
	private static void drawButtonBackground(Canvas canvas, Rect bounds, ColorFilter colorFilter) {
		// These come from the shared cache, so the colour filter set here stays on them for every
		// later user of the same ids.
		Drawable leftEnd	= GluUtil.getCachedDrawable(R.drawable.buttonl);
		Drawable mid	= GluUtil.getCachedDrawable(R.drawable.buttonc);
		Drawable rightEnd	= GluUtil.getCachedDrawable(R.drawable.buttonr);

		if (colorFilter == null) {
			colorFilter = grayColorFilter;
		}

		leftEnd.setColorFilter(colorFilter);
		mid.setColorFilter(colorFilter);
		rightEnd.setColorFilter(colorFilter);

		// scale height to fit
		float hscale			= (float)(bounds.bottom - bounds.top) / leftEnd.getIntrinsicHeight();
		// Caps are scaled to the bounds height, keeping their aspect; e.g. height 40 with 20x20
		// images gives hscale 2 and endWidth 40.
		int endWidth			= (int)(leftEnd.getIntrinsicWidth() * hscale);
		int endHeight			= (int)(leftEnd.getIntrinsicHeight() * hscale);

		// Middle tiles step by three quarters of endWidth and so overlap by a quarter; endWidth 40
		// gives midstep 30 and midavail 10.
		int midstep				= endWidth - (endWidth >> 2);
		int midavail			= endWidth - midstep;

		GluUtil.drawDrawableArea(canvas, leftEnd, bounds.left, bounds.top, bounds.left + endWidth, bounds.bottom);

		// Tiling stops while there is still room for the right cap plus midavail, and the right
		// cap drawn last covers any overlap.
		for (int drawPos = bounds.left + endWidth; drawPos + endWidth + midavail < bounds.right; drawPos += midstep) {
			GluUtil.drawDrawableArea(canvas, mid, drawPos, bounds.top, drawPos + endWidth, bounds.bottom);
		}

		GluUtil.drawDrawableArea(canvas, rightEnd, bounds.right - endWidth, bounds.top, bounds.right, bounds.bottom);
	}

	// TODO : MOVE THIS
	/** Fills bounds with a stretchable button, then centers icon at bounds. Fills 85%.*/
	public static void drawCenteredIcon(Canvas canvas, Rect bounds, ColorFilter colorFilter, Drawable icon) {
		drawButtonBackground(canvas, bounds, colorFilter);

		float hscale			= (float)(bounds.bottom - bounds.top) / icon.getIntrinsicHeight();
		float wscale			= (float)(bounds.right - bounds.left) / icon.getIntrinsicWidth();
		// Fits 85% of the tighter axis while keeping the icon's aspect; 100x50 bounds and a 20x20
		// icon give min(2.125, 4.25) = 2.125, so the icon is 42x42.
		float scale				= Math.min(hscale * 0.85f, wscale * 0.85f);
		int ww					= (int)(icon.getIntrinsicWidth() * scale);
		int hh					= (int)(icon.getIntrinsicHeight() * scale);

		// Shift binds looser than +, so this is (right + left) / 2 minus half the icon width.
		int xx = (bounds.right + bounds.left >> 1) - (ww >> 1);
		int yy = (bounds.bottom + bounds.top >> 1) - (hh >> 1);

		GluUtil.drawDrawableArea(canvas, icon, xx, yy, xx + ww, yy + hh);
	}

	// TODO : MOVE THIS
	/** Fills bounds with a stretchable button, then centers text at bounds. */
	public static void drawCenteredText(Canvas canvas, Rect bounds, ColorFilter colorFilter, String text, Paint paint) {
		drawButtonBackground(canvas, bounds, colorFilter);

		// x is the middle of bounds, so the text is centred only if the paint aligns to centre;
		// the baseline sits half the text size below the middle.
		canvas.drawText(
			text,
			bounds.left + (bounds.right - bounds.left >> 1),
			bounds.top + (bounds.bottom - bounds.top >> 1) + (paint.getTextSize() / 2),
			paint
		);
	}

	// TODO : MOVE THIS
	/** Fills bounds with a stretchable button, then draws lines starting at the vertical center of bounds. */
	public static void drawCenteredLines(Canvas canvas, Rect bounds, ColorFilter colorFilter, Vector text, Paint paint) {
		drawButtonBackground(canvas, bounds, colorFilter);

		float lineHeight	= paint.getTextSize();
		int lines			= text.size();
		// The first baseline sits half a line below the vertical middle and later lines go
		// downward, so the block hangs from the middle rather than being centred.
		float y				= bounds.top + (bounds.bottom - bounds.top) / 2;

		for (int i = 0; i < lines; i++) {
			canvas.drawText(
				(String)text.elementAt(i),
				bounds.left + (bounds.right - bounds.left) / 2,
				y + i * lineHeight + (lineHeight / 2),
				paint
			);
		}

	}

	public static void drawDrawable(Canvas canvas, Drawable drawable, int xx, int yy) {
		GluUtil.drawDrawableAt(canvas, drawable, xx, yy, false);
	}

	public static void drawTiledArea(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
		// The intrinsic sizes are also the loop steps, so both must be positive.
		int tileWidth	= drawable.getIntrinsicWidth();
		int tileHeight	= drawable.getIntrinsicHeight();
		int xx			= left;
		int yy			= top;

		// The clip trims the last row and column to the area; save and restore undo it for later
		// drawing.
		canvas.save();

		canvas.clipRect(left, top, right, bottom);

		while (xx < right) {
			yy = top;

			while (yy < bottom) {
				drawable.setBounds(xx, yy, xx + tileWidth, yy + tileHeight);
				drawable.draw(canvas);
				yy += tileHeight;
			}

			xx += tileWidth;
		}

		canvas.restore();
	}

	// TODO : MOVE THIS
	public static void drawDrawableBounds(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom, boolean mirror) {
		if (mirror) {
			// Mirroring only moves left back by width - 1; right is unchanged and the canvas is
			// not flipped.
			left -= drawable.getIntrinsicWidth() - 1;
		}

		drawable.setBounds(left, top, right, bottom);
		drawable.draw(canvas);
	}

	/** Draws drawable at exactly xx and yy, sized by the drawable's intrinsic size. */
	public static void drawDrawableAt(Canvas canvas, Drawable drawable, int xx, int yy, boolean mirror) {
		// right and bottom are xx + width - 1 and yy + height - 1, so the box is one pixel smaller
		// than the intrinsic size on each axis.
		GluUtil.drawDrawableBounds(canvas, drawable, xx, yy, xx + drawable.getIntrinsicWidth() - 1, yy + drawable.getIntrinsicHeight() - 1, mirror);
	}

	public static void drawGradientRect(Canvas canvas, int[] gradient, boolean vert, int edge0, int min, int edge1, int max) {
		// Defaults to a 1 px stroke and square corners.
		drawGradientRect(canvas, gradient, vert, edge0, min, edge1, max, 1);
	}

	public static void drawGradientRect(Canvas canvas, int[] gradient, boolean vert, int edge0, int min, int edge1, int max, int strokeWidth) {
		GluUtil.drawGradientRect(canvas, gradient, vert, edge0, min, edge1, max, 0, strokeWidth);
	}

	public static void drawGradientRect(Canvas canvas, int[] gradient, boolean vert, int edge0, int min, int edge1, int max, int radius, int strokeWidth) {
		// gradient holds colour pairs, a start and an end per band, so its length should be even.
		if ((gradient.length & 0x1) != 0) {
			DebugLog.logWarning("Drawing a gradient rect with an odd number of colors. This could crash...");
		}

		// One shared static paint, created on first use; stroke width, antialias and colour are
		// reset on each call, so calls must not overlap across threads.
		if (GluUtil.paint == null) {
			GluUtil.paint = new Paint();
		}

		GluUtil.paint.setStrokeWidth(strokeWidth);

		if (radius == 0) {
			GluUtil.paint.setAntiAlias(false);
		} else {
			GluUtil.paint.setAntiAlias(true);
		}

		// For horizontal gradients the arguments are swapped so min..max is always the stepped
		// axis: afterwards min and max span x and edge0 and edge1 span y.
		if (!vert) {
			int temp	= max;
			max			= edge1;
			edge1		= temp;
			temp		= min;
			min			= edge0;
			edge0		= temp;
		}

		int numBreakPoints			= gradient.length >> 1;				// divide by 2 because 2 ARGB colors are the separator defs
		int[] points				= new int[numBreakPoints + 1];
		// len counts pixels including both ends and is used only for rounded corners.
		int len						= max - min + 1;

		points[0]					= min;								// first and last points are provided so we can loop across other points without index bounds checking
		points[points.length - 1]	= max;

		for(int i = 1; i < points.length - 1; i++)
		{
			// Bands are equal; e.g. 4 colours with min 0 and max 100 give points 0, 50, 100.
			points[i] = (max - min) * i / numBreakPoints + min;
		}

		for (int i = 0; i < numBreakPoints; i++)
		{
			int breakPointMin	= points[i];
			int breakPointMax	= points[i + 1];

			// Each band runs from its start up to but not including its end, stepping by
			// strokeWidth, so no line is drawn at max itself.
			for (int j = breakPointMin; j < breakPointMax; j += strokeWidth)
			{
				// Passing the band's first colour as c2 makes lerpColor start at gradient[2i] at
				// breakPointMin and move toward gradient[2i+1].
				int color	= GluUtil.lerpColor(j, breakPointMin, breakPointMax, gradient[i << 1], gradient[i << 1 | 1]);

				// Uses the static GluUtil.paint, since this method has no paint parameter.
				paint.setColor(color);

				float draw				= 0;

				if (radius == 0)
				{
					draw = 0;
				}
				else
				{
					// Each line is inset at both ends to curve the corners, with the inset
					// measured from min along the stepped axis.
					draw	= calcRoundRectReduction(j - min, len, radius);
				}

				if (vert)
				{
					canvas.drawLine(edge0 + draw, j, edge1 - draw, j, paint);
				}
				else
				{
					canvas.drawLine(j, edge0 + draw, j, edge1 - draw, paint);
				}
			}
		}
	}

	public static void setSystemUiVisibility(View view, int visibility) {
		try {
			// No API level check here; prepareRootView calls it only from API 11 on, and any
			// failure is logged.
			Method method = findMethod("android.view.View", "setSystemUiVisibility", intParamTypes);
			method.invoke(view, new Integer(visibility));
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedViewSetSystemUiVisibility", e);
		}
	}

	/** Makes the view focusable and visible, and requests low profile system UI on API 11+. */
	public static void prepareRootView(ViewGroup group) {
		group.setFocusable(true);
		group.setFocusableInTouchMode(true);
		group.setVisibility(View.VISIBLE);

		if (GameLet.instance.sdkVersion >= 11) {
			DebugLog.logWarning("Before system UI view visibility: " + visibilityName(getSystemUiVisibility(group)));
			// Low profile is requested by reflection; the before and after values are only logged.
			setSystemUiVisibility(group, View.SYSTEM_UI_FLAG_LOW_PROFILE);
			DebugLog.logWarning("After system UI view visibility: " + visibilityName(getSystemUiVisibility(group)));
		}
	}

	public static void readBytes(FileInputStream fis, byte[] bytes) throws IOException {
		// Returns after a single read call, which can fill fewer bytes than the array holds.
		fis.read(bytes);
	}

	/** Writes an integer value to file, big endian. */
	public static void writeInt(FileOutputStream fos, int value) throws IOException {
		// Big endian, e.g. 0x01020304 is written as 01 02 03 04, which readInt reads back.
		fos.write(value >> 24 & 0xff);
		fos.write(value >> 16 & 0xff);
		fos.write(value >> 8 & 0xff);
		fos.write(value & 0xff);
	}

	/** Writes a long value to file, big endian. */
	public static void writeLong(FileOutputStream fos, long value) throws IOException {
		// Same big-endian order that readLong expects.
		fos.write((int)(value >> 56 & 0xffL));
		fos.write((int)(value >> 48 & 0xffL));
		fos.write((int)(value >> 40 & 0xffL));
		fos.write((int)(value >> 32 & 0xffL));
		fos.write((int)(value >> 24 & 0xffL));
		fos.write((int)(value >> 16 & 0xffL));
		fos.write((int)(value >> 8 & 0xffL));
		fos.write((int)(value & 0xffL));
	}

	/** Writes a string as little endian utf16 followed by a two byte null terminator. */
	public static void writeNullTerminatedUtf16(FileOutputStream fos, String str) throws IOException {
		if (str != null) {
			char[] chars = str.toCharArray();
			byte[] bytes = new byte[chars.length << 1];

			for (int i = 0; i < chars.length; i++) {
				// Low byte first, e.g. AB becomes 41 00 42 00 before the 00 00 terminator;
				// readNullTerminatedUtf16 reads this format.
				bytes[i << 1] = (byte)(chars[i] & 0xff);
				bytes[i << 1 | 1] = (byte)(chars[i] >> 8);
			}

			writeBytes(fos, bytes);
		}

		// The terminator is written even for a null string, which then reads back as null.
		fos.write(0);
		fos.write(0);
	}

	public static void writeBoolean(FileOutputStream fos, boolean value) throws IOException {
		// One byte, 1 for true and 0 for false, as readBoolean expects.
		fos.write(value ? 1 : 0);
	}

	public static void writeBytes(FileOutputStream fos, byte[] bytes) throws IOException {
		fos.write(bytes);
	}

	/** Shrinks the paint's text size until text fits in maxWidth, down to size 6. */
	public static void scaleTextToWidth(String text, Paint paint, int maxWidth) {
		// Shrinks the caller's paint 2 px at a time above 12 px and 1 px below, e.g. 16, 14, 12,
		// 11, 10, until the text fits or 6 is reached.
		while (paint.getTextSize() > 6.0f && measureText(text, paint) > maxWidth) {
			if (paint.getTextSize() > 12.0f) {
				paint.setTextSize(paint.getTextSize() - 2.0f);
				continue;
			}

			paint.setTextSize(paint.getTextSize() - 1.0f);
		}

		// The warning is logged whenever the size ends at 6 or below, even if the text fits there.
		if (paint.getTextSize() <= 6.0f) {
			DebugLog.logWarning("Warning: Cannot scale down wrapped text (single line) -- already down to size 6 or below. Your text will not fit: " + text);
		}
	}

	public static void sendNotification(String text, String ticker, int id) {
		DebugLog.logWarning("Sending user notification id#" + id + ": " + text);
		DebugLog.logWarning("Ticker: " + text);

		// The activity is preferred here, unlike copyRawResource, which prefers the application.
		Context context = GameLet.instance;

		if (context == null) {
			context = GluApplication.instance;
		}

		if (context != null) {
			// The timestamp is half a second ahead of now; tapping opens GameLet through the
			// pending intent.
			Notification notification = new Notification(R.drawable.icon, ticker, System.currentTimeMillis() + 500L);
			PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, GameLet.class), 0);
			notification.setLatestEventInfo(context, getStringResource(R.string.app_name), text, intent);
			// Auto-cancel removes the notification once tapped; posting again with the same id
			// replaces it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
		}
	}

	/** Stores the dialog contents on the game activity and shows it. */
	public static void setDialog(String title, String message, String positiveText, String negativeText, Method callback) {
		// All fields are filled before postShowDialog so the activity reads a complete set; a null
		// title becomes the app name and a null message becomes the text null.
		GameLet.instance.dialogTitle = (title == null) ? getStringResource(R.string.app_name) : title;
		GameLet.instance.dialogMessage = nullToLiteral(message);
		GameLet.instance.dialogPositiveText = positiveText;
		GameLet.instance.dialogNegativeText = negativeText;
		GameLet.instance.dialogCallback = callback;
		GameLet.instance.postShowDialog();
	}

	public static void setDialog(String title, String message, String positiveText, Method callback) {
		setDialog(title, message, positiveText, null, callback);
	}

	// TODO : MOVE THIS
	private final static float calcRoundRectReduction(int x, int len, int radius) {
		// z is the distance to the nearer end of the line, with the first pixel counted as 1; e.g.
		// len 10 gives 1 for both x 0 and x 9.
		float z		= Math.min(x + 1, len - x);

		if (z >= radius)
		{
			return 0.0f;
		}

		// A quarter sine curve: radius 4 and z 1 give (1 - sin(pi/8)) * 4, about 2.47 px of inset,
		// and z reaching radius gives 0.
		float ret	= (float)(1.0 - Math.sin(z / radius * 1.5707964f)) * radius;

		if (ret > radius)
		{
			DebugLog.logWarning("Math error with calcRoundRectLineReduction. ret=" + ret + "   radius=" + radius);
		}

		return ret;
	}

	// TODO : MOVE THIS
	// a = 0-128
	public static final int scaleColorRgb(int c, int a) {
		// Each RGB channel is multiplied by a/128 and alpha is dropped, e.g. 0xFF804020 with a 64
		// gives 0x402010.
		return (((c & 0xff0000) >> 16) * a >> 7) << 16 | (((c & 0xff00) >> 8) * a >> 7) << 8 | ((c & 0xff) * a >> 7);
	}

	// TODO : MOVE THIS
	/** Blends c1 into c2 per ARGB channel, based on where elapsedTime lies between startTime and endTime. */
	public static int lerpColorChannels(int elapsedTime, int startTime, int endTime, int c1, int c2) {
		// deltaTime runs 0..128 from startTime to endTime; start 0, end 100 and elapsed 25 give
		// 32, so color2Amount is 96. endTime must differ from startTime.
		int deltaTime			= (elapsedTime - startTime << 7) / (endTime - startTime);
		int color2Amount		= 0x80 - deltaTime;

		int color				= scaleColorArgb(c1, color2Amount);
		// With those numbers the result is 96/128 of c1 plus 32/128 of c2 in each channel.
		color					+= scaleColorArgb(c2, deltaTime);

		return color;
	}

	public static int getSource(MotionEvent event) {
		// Touchscreen is the fallback below API 9 and when the reflective call fails.
		int source = InputDevice.SOURCE_TOUCHSCREEN;

	 	if (GameLet.instance.sdkVersion < 9) {
			return source;
		}

		try {
			Method method = findMethod("android.view.MotionEvent", "getSource", null);

			source = ((Integer)method.invoke(event)).intValue();
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedMotionEventGetSource", e);
		}

		return source;
	}

	// TODO : MOVE THIS
	public static int getX(MotionEvent motionEvent, int pointerIndex){
		if (GameLet.instance.sdkVersion<5) {
			DebugLog.logWarning("API level too low for getX()");
			return 0;
		}
		
		float x = 0;

		try {
			Method method = findMethod("android.view.MotionEvent", "getX", intParamTypes);
			// The float coordinate is truncated to int; 0 is returned below API 5 or on failure.
			x = (Float)method.invoke(motionEvent, new Integer(pointerIndex));
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedMotionEventGetX", e);
		}

		return (int)x;
	}

	/** Reads an integer value from file. */
	public static int readInt(FileInputStream fis) throws IOException
	{
		int ret;

		// Big endian, matching writeInt; each read gives 0..255, or -1 at end of file.
		ret =  (fis.read() << 24);
		ret |= (fis.read() << 16);
		ret |= (fis.read() << 8);
		ret |= fis.read();

		return ret;
	}

	public static ConfigTable parseMixedHash(char[] jsonText, boolean isNormalized) throws Exception {
		ConfigTable configTable = new ConfigTable();

		// Whitespace runs are collapsed first; recursive calls pass true because their slice is
		// already normalized.
		if (!isNormalized) {
			jsonText = GluUtil.normalizeWhitespace(jsonText);
		}

		DebugLog.logWarning("Parsing JSON as MixedHash:"); 
		DebugLog.logChars(jsonText);

		String key = null;						// place to hold key temporarily until we know value.
		boolean waitingForValue = false;		// key has been found, and value hasn't been found yet.
		boolean inArrayDef = false;				// true in between '[' and ']' chars
		Vector array = null;					// used for json tables, arrays
		int startIndex = -1;					// start of the current quoted token or nested table
		int quoteStart = -1;					// one past the ':' where an unquoted value begins
		boolean quoted = false;					// true between quotes
		int depth = 0;							// how many curly braces deep into hash
		boolean escaped = false;				// escape char will temporarily toggle this if hit

		for (int i = 0; i < jsonText.length; i++) {
			// Depth 1 is the outer object; at depth 2 every char except } is skipped, so the
			// nested object's text is taken whole from startIndex.
			if (depth == 2) {
				// nested tables are parsed recursively once their closing brace is reached
				if (jsonText[i] == '}')
				{
					depth--;
					// The slice runs from the nested { to this }, both included, and is parsed as
					// a table of its own.
					char[] substr = new char[i - startIndex + 1];
					System.arraycopy(jsonText, startIndex, substr, 0, substr.length);

					ConfigTable layerDeepTable = GluUtil.parseMixedHash(substr, true);

					// Inside [ ] the table joins the pending list; otherwise it becomes the value
					// of the waiting key.
					if (inArrayDef) {
						array.addElement(layerDeepTable);
					} else {
						if (!waitingForValue) {
							throw new Exception("Freak error at char " + i + ". Out of second level curvy brace but not a value.");
						}

						configTable.putTable(key, layerDeepTable);
						waitingForValue = false;
						key = null;
					}
				}
			} else {
				// A backslash escapes only the next char, and it stays in any string cut from the
				// text.
				if (jsonText[i] == '\\' && !escaped) {
					escaped = true;
					continue;
				}

				if (jsonText[i] == '"' && !escaped) {
					if (!quoted)
					{
						startIndex = i + 1;
					}
					else
					{
						// A closing quote gives a key if no : has come yet, and otherwise the
						// string value for the held key.
						if (!waitingForValue)
						{
							key					= new String(jsonText, startIndex, i - startIndex);
						}
						else
						{
							configTable.putString(key, new String(jsonText, startIndex, i - startIndex));
							key					= null;
							waitingForValue		= false;
						}

						startIndex = -1;
					}

					quoted = !quoted;
				} else if (jsonText[i] == ':' && !quoted) {
					// quoteStart marks where a bare value starts; it is read when the next , or }
					// arrives.
					waitingForValue = true;
					quoteStart = i + 1;
				} else if (jsonText[i] == '{' && !quoted) {
					depth++;

					// Only this second level is tracked; startIndex now points at the { that opens
					// the slice.
					if (depth == 2) {
						if (!waitingForValue) {
							throw new Exception("Failed to parse JSON, bad second level curvy brace with no key at " + i + "...");
						}

						startIndex = i;
					}
				} else if (jsonText[i] == '[' && !quoted) {
					if (!waitingForValue) {
						throw new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + i + "...");
					}

					// Lists collect nested tables, each added when its } arrives.
					inArrayDef = true;
					array = new Vector();
				} else if (jsonText[i] == ']' && !quoted) {
					if (!waitingForValue) {
						throw new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + i + "...");
					}

					inArrayDef = false;
					// The list is stored under the key held since its colon.
					configTable.putList(key, array);
					waitingForValue = false;
					key = null;
					array = null;
				} else if ((jsonText[i] == ',' || jsonText[i] == '}') && !quoted && key != null && !inArrayDef) {
					// an unquoted value must be an integer
					String value = new String(jsonText, quoteStart, i - quoteStart).trim();

					try
					{
						// Example: {"a": 5, "b": "x"} stores a as int 5 at the comma and b as
						// string x at its closing quote; the final } finds no held key and does
						// nothing.
						configTable.putInt(key, Integer.parseInt(value));
						key = null;
						waitingForValue = false;
					}
					catch (Exception e)
					{
						// A bare value that isn't an int, e.g. true, aborts the whole parse.
						throw new Exception("Error at " + i + " could not parse assumed integer: " + value);
					}
				}
			}

			// Reset after every char, so an escape covers exactly one char.
			escaped = false;
		}

		return configTable;
	}

	// TODO : MOVE THIS
	public static String formatWithCommas(int value) {
		String formatted = "" + value;

		if(formatted.length() > 6)
		{
			// Inserts at most two commas, e.g. 1234567 gives 1,234,567 and 12345 gives 12,345.
			formatted = formatted.substring(0, formatted.length() - 6) + "," +
				formatted.substring(formatted.length() - 6, formatted.length() - 3) + "," +
				formatted.substring(formatted.length() - 3);
		}
		else if(formatted.length() > 3)
		{
			formatted = formatted.substring(0, formatted.length() - 3) + "," +
				formatted.substring(formatted.length() - 3);
		}

		return formatted;
	}

	// TODO : MOVE THIS
	public static String truncateString(String input, int maxLength) {
		if (input.length() > maxLength) {
			return input.substring(0, maxLength);
		}

		return input;
	}

	public static String bytesToCString(byte[] cString) {
		int terminate = 0;

		// Stops at the first zero byte or the array end; bytes are sign-extended, so 0x80 and
		// above map to chars from 0xFF80.
		while (terminate < cString.length && cString[terminate] != 0x0) {
			terminate++;
		}

		char[] name = new char[terminate];

		for (int i = 0; i < name.length; i++) {
			name[i] = (char)cString[i];
		}

		return new String(name);
	}

	// TODO : MOVE THIS
	public static Method findMethodIntParam( String className, String methodName ) {
		return findMethod( className, methodName, singleIntParamTypes );
	}

	/** Copies the default data files from raw resources into the save dir. */
	public static void copyDefaultResources() {
		// Each call overwrites its target; events_test is written under two names.
		copyRawResource(R.raw.properties, "properties.dat");
		copyRawResource(R.raw.events, "events.dat");
		copyRawResource(R.raw.events_test, "events-test.dat");
		copyRawResource(R.raw.events_test, "events_test.dat");
		copyRawResource(R.raw.save_default, "save_default.dat");
		copyRawResource(R.raw.save_friend, "save_friend.dat");
	}

	/** Sets the device specific flags from the API level and device model. */
	public static void initDeviceFlags(int sdkVersion, String model) {
		// Only this model check sets a flag: notSch500 is true unless the model string contains
		// it.
		boolean isSchI500 = model.indexOf("SCH-I500") != -1;

		// these models get no special handling
		if (model.indexOf("SGH-I897") != -1) {
		}

		if (model.indexOf("SCH-I800") != -1) {
		}

		configured = true;
		pendingReset = false;
		notSch500 = !isSchI500;
		// Example: API 7 gives legacyVideo false, modernVideo false and fallbackVideo true; API 8
		// and up give modernVideo true and fallbackVideo false.
		legacyVideo = sdkVersion < 7;

		if (sdkVersion <= 7) {
			modernVideo = false;
			fallbackVideo = true;
		} else if (sdkVersion >= 8) {
			if (sdkVersion >= 9) {
				DebugLog.logWarning("*** WARNING: Video playback behavior not verified on Android 2.3 and above. Defaulting to Android 2.2 behavior. Please test thoroughly.");
			}

			modernVideo = true;
			fallbackVideo = false;
		}
	}

	public static void sleepMillis(long interval) {
		try {
			Thread.sleep(interval);
		} catch (Exception e) {
			// Interruption is logged and swallowed, and catching it clears the thread's
			// interrupted status.
			DebugLog.logException("Sleep for "+interval+"ms interrupted...somehow.", e);
		}
	}

	// TODO : MOVE THIS
	public static void drawDrawableArea(Canvas canvas, Drawable drawable, int xx, int yy, int ww, int hh) {
		GluUtil.drawDrawableBounds(canvas, drawable, xx, yy, ww, hh, false);
	}

	/** Deletes the contents of dir recursively; dir itself is kept. */
	public static void deleteRecursively(File dir)
	{
		DebugLog.logWarning("rmrf(" + dir.getAbsolutePath() + ")");

		// A path that isn't a directory is left alone.
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();

			if (files == null)
			{
				DebugLog.logWarning("Dir is empty...");
			}
			else
			{
				for (int i=0; i< files.length; i++)
				{
					boolean isDir = files[i].isDirectory();

					if (isDir)
					{
						// Subdirectories are emptied first because File.delete fails on a
						// directory that still has entries.
						deleteRecursively(files[i]);
					}

					if (files[i].delete())
					{
						DebugLog.logWarning("Deleted " + (isDir ? "directory" : "file") + " successfully: " + files[i].getAbsolutePath());
					}
					else
					{
						DebugLog.logWarning("!!!CANNOT DELETE " + (isDir ? "DIRECTORY" : "FILE") + "!!!: " + files[i].getAbsolutePath());
					}
				}
			}

		}
	}

	public static void writeEncodedString(FileOutputStream fos, String str) throws IOException {
		// Writes the low byte of each char followed by one zero byte.
		GluUtil.writeBytes(fos, GluUtil.charsToBytes(str.toCharArray(), true));
	}

	public static void showDialog(String title, String message, String btn) {
		GluUtil.setDialog(title, message, btn, null, null);
	}

	/** Shows the keyboard unless the game is active in landscape, or if forced. */
	public static void showKeyboard(boolean force) {
		// Shown when the game isn't ready, when in portrait, or when forced; otherwise nothing
		// happens.
		if (GameLet.instance != null && GameSurfaceView2.instance != null && (!isGameActive() || isPortrait() || force)) {
			InputMethodManager imm = (InputMethodManager)GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(GameSurfaceView2.instance, InputMethodManager.SHOW_FORCED);
		}
	}

	// TODO : MOVE THIS
	public static byte[] downloadBytes(String url, boolean logHeaderProperties) {
		byte[] gameFileBytes = null;
		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			// Range 0 sends no Range header, so the whole resource is requested.
			conn = GluUtil.openConnection(url, 0);

			// getResponseCode opens the connection; any code other than 200 gives a null result.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int fileSize = GluUtil.getContentLengthLogged(conn, logHeaderProperties);

				is = conn.getInputStream();

				if (fileSize > 0)
				{
					// With a known length the body goes straight into one array; readFully throws
					// if the stream ends early, and the catch then returns null.
					byte[] buffer = new byte[fileSize];											// preallocated faster
					new DataInputStream(is).readFully(buffer);
					gameFileBytes = buffer;
				}
				else
				{
					byte[] arr = new byte[8192];											// 8kb at a time
					byte[] collected = null;

					// With an unknown length each chunk copies the collected bytes into a new,
					// longer array, so the body is copied once per chunk.
					while (true)
					{
						int i = is.read(arr);

						if (i == -1)
						{
							break;
						}

						if (i > 0)
						{
							if (collected == null)
							{
								collected = new byte[i];
								System.arraycopy(arr, 0, collected, 0, i);
							}
							else
							{
								byte[] gameFileBytes2 = new byte[collected.length + i];
								System.arraycopy(collected, 0, gameFileBytes2, 0, collected.length);
								System.arraycopy(arr, 0, gameFileBytes2, collected.length, i);
								collected = gameFileBytes2;
							}
						}
					}

					// An empty body leaves the result null.
					gameFileBytes = collected;
				}
			} else {
				DebugLog.logWarning("Bad response code: " + conn.getResponseCode());
			}
		} catch (Exception e) {
			DebugLog.logException("Error: Could not download " + url, e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return gameFileBytes;
	}

	public static final char[] stringToCharsNul(String string) {
		char[] utf16		= string.toCharArray();							// utf 16
		char[] utf16b		= new char[utf16.length + 1];

		for (int i = 0; i < utf16.length; i++) {
			utf16b[i] = utf16[i];
		}

		// The array is one char longer than the string, ending in NUL.
		utf16b[utf16.length] = 0x0000;

		return utf16b;
	}

	public static char[] normalizeWhitespace(char[] parameters) {
		char[] answer;

		// Null or empty input gives an empty array.
		if (parameters == null || parameters.length == 0) {
			answer = new char[0];
		} else {
			Vector cxList = new Vector();
			boolean seenSpace = false;
			int breakIndex = 0;

			for (int i = 0; i < parameters.length; i++) {
				// A whitespace run ends the current token at its first char only; a leading run
				// adds an empty token, which becomes one leading space.
				if (isWhitespace(parameters[i])) {
					if (!seenSpace) {
						cxList.addElement(new String(parameters, breakIndex, i - breakIndex));
					}
					seenSpace = true;
				} else {
					if (seenSpace) {
						breakIndex = i;
					}

					seenSpace = false;
				}
			}

			// The last token is added only if the text doesn't end in whitespace, so trailing runs
			// vanish; e.g. "  a  b " becomes " a b".
			if (!isWhitespace(parameters[parameters.length - 1])) {
				cxList.addElement(new String(parameters, breakIndex, parameters.length - breakIndex));
			}

			String output = "";

			for (int i = 0; i < cxList.size(); i++) {
				if (i == 0) {
					output = (String)cxList.elementAt(i);
				} else {
					output += " " + cxList.elementAt(i);
				}
			}

			answer = output.toCharArray();
		}

		return answer;
	}

	// a = 0-128
	public static final int scaleColorArgb(int c, int a) {
		// Like scaleColorRgb but alpha is scaled too; a 128 keeps every channel and 64 halves
		// them.
		return (((c & 0xff000000) >> 24) * a >> 7) << 24 |
			(((c & 0xff0000) >> 16) * a >> 7) << 16 |
			(((c & 0xff00) >> 8) * a >> 7) << 8 |
			(c & 0xff) * a >> 7;
	}

	// TODO : MOVE THIS
	public static int getY(MotionEvent motionEvent, int pointerIndex){
		if (GameLet.instance.sdkVersion<5) {
			DebugLog.logWarning("API level too low for getY()");
			return 0;
		}

		float y = 0;

		try {
			Method method = findMethod( "android.view.MotionEvent", "getY", intParamTypes );
			y = (Float)method.invoke(motionEvent, new Integer(pointerIndex));
		} catch (Exception e) {
			DebugLog.logException("Error with reflectedMotionEventGetY", e);
		}

		return (int)y;
	}

	public static ConfigTable parseMixedHash(char[] jsonText) throws Exception {
		return GluUtil.parseMixedHash(jsonText, false);
	}

	/** Loads key=value properties from properties.dat in the save dir. Returns null on failure. */
	public static CaseInsensitiveTable loadProperties() {
		FileReader fr = null;
		String filename = null;

		try {
			CaseInsensitiveTable props = new CaseInsensitiveTable();

			// getSaveDirPath already ends with a slash.
			filename = GluUtil.getSaveDirPath()+"properties.dat";

			// A missing file throws into the catch, so the result is null rather than an empty
			// table.
			fr = new FileReader(new File(filename));

			while (true) {
				String line = readLine(fr);

				if (line == null) {
					break;
				}

				// Lines starting with # are comments, and lines without = are ignored.
				if (line.startsWith("#")) {
					continue;
				}

				int ind = line.indexOf("=");

				if (ind != -1) {
					// Splits at the first =, so values may contain more; both sides are trimmed,
					// e.g. " a = b=c " gives key a and value b=c.
					props.put(line.substring(0, ind).trim(), line.substring(ind + "=".length()).trim());
				}
			}

			return props;
		} catch (Exception e) {
			DebugLog.logWarning("Failed to get properties file.");
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	public static String formatKilobytes(int byteSize) {
		// Kilobytes rounded down, e.g. 1536000 bytes gives 1,500KB.
		return formatWithCommas(byteSize >> 10) + "KB";
	}

	public static String nullToLiteral(String string) {
		if (string == null) string = "null";
		return string;
	}

	public static String formatCurrency(String localCurrency, int nGCMultiplier) throws Exception {
		// Requires at least one digit, a dot, and exactly two cent digits.
		if (localCurrency.length() < 4) {
			throw new Exception("Currency string must be formatted Dollars.CC (c = cents)");
		}

		if (localCurrency.charAt(localCurrency.length() - 3) != '.') {
			throw new Exception("Currency string must have exactly two digits for cents, and must contain cents.");
		}

		// Example: 1.99 with multiplier 3 gives 199, then 19900, then 59700, then 597 after
		// dividing by 100, printed as 0.0597.
		int perEntry = Integer.parseInt(localCurrency.substring(0, localCurrency.length() - 3) + localCurrency.substring(localCurrency.length() - 2));									// rip out . and lessen digit count
		perEntry *= 100;
		perEntry *= nGCMultiplier;
		perEntry /= 100;

		// The result always shows four decimal places.
		return "" + perEntry / 10000 + "." + formatDigits(perEntry % 10000, 4);
	}

	// TODO : MOVE THIS
	/** Returns null if the field can't be found */
	public static Field findField( String className, String fieldName ) {
		try {
			// Same name resolution as findMethod; getField finds public fields only.
			return Class.forName((className.indexOf(".") == -1 ? "com.nordanix.android." : "") + className).getField(fieldName);
		} catch (ClassNotFoundException cnfe) {
			DebugLog.logException("Error getting field (class): "+className+"."+fieldName+"()", cnfe);
		} catch (NoSuchFieldException nfe) {
			DebugLog.logException("Error getting field (field): "+className+"."+fieldName+"()", nfe);
		} catch (SecurityException se) {
			DebugLog.logException("Error getting field (security): "+className+"."+fieldName+"()", se);
		}
		return null;
	}

	/** Sets the wake lock enabled/disabled, and saves the state to etc dir. */
	public static void setWakeLock(boolean enabled) {
		// The flag is set, written to the etc file, then applied, so a failed write still changes
		// the running state.
		GameLet.instance.wakeLockAllowed = enabled;

		GluUtil.saveWakeLock();
		GameLet.instance.updateWakeLock();
	}

	/** Overwrites bytes with 0s */
	public static void clearBytes(byte[] bytes) {
		for (int i=0; i<bytes.length; i++)
		{
			bytes[i] = (byte)0;
		}

	}

	// TODO : MOVE THIS
	public static boolean readBoolean(FileInputStream fis) throws IOException {
		// Any byte other than 1, including -1 at end of file, reads as false.
		return fis.read() == 1;
	}

	// TODO : MOVE THIS
	/** Reads all bytes of the file. */
	public static byte[] readFileBytes(File f) throws IOException {
		return GluUtil.readFileBytes(f, 0);
	}

	public static int shiftLeft16(int i)
	{
		return i << 16;
	}

	// TODO : MOVE THIS
	public static int randomInRange(int low, int high)
	{
		// Inclusive of both bounds, e.g. 3..5 gives 3, 4 or 5; random must be set by initRandom
		// first, and high must be at least low.
		return random.nextInt(high - low + 1) + low;
	}

	public static int detectImageType(byte[] imageData) {
		int magic = -1;
		// The returned code is the checked signature bytes packed into an int, which
		// imageExtension maps back to an extension; -1 means no match, and the array needs at
		// least two bytes.
		if (imageData[0] == (byte)0xff && imageData[1] == (byte)0xd8) magic = 0xffd8;
		else if (imageData[0] == (byte)0x89 && imageData[1] == 'P' && imageData[2] == 'N' && imageData[3] == 'G') magic = 0x89504e47;
		else if (imageData[0] == 'G' && imageData[1] == 'I' && imageData[2] == 'F' && imageData[3] == '8') magic = 0x47494638;
		else if (imageData[0] == 'B' && imageData[1] == 'M') magic = 0x424d;

		return magic;
	}

	public static String getCacheDirPath()
	{
		File folder = GameLet.instance.getCacheDir();

		// Null when the platform reports no cache dir; otherwise the path ends with a slash.
		return ((folder == null) ? null : withTrailingSlash(folder.getAbsolutePath()));
	}

	/**
	 * Reads null terminated utf16 string as little endian from file
	 * @throws IOException 
	 */
	public static String readNullTerminatedUtf16(FileInputStream fis) throws IOException
	{
		char[] temp		= new char[100];
		int cxOffset	= 0;
		String output	= "";

		while (true)
		{
			// Code units are read as little-endian byte pairs; an odd trailing byte is dropped.
			int c1 = fis.read();

			if (c1 == -1)
			{
				break;
			}

			int c2 = fis.read();

			if (c2 == -1)
			{
				break;
			}

			int c = c1 | (c2 << 8);						// read as little endian

			temp[cxOffset]		= (char)c;
			
			// The terminator is stored but not counted, so it never reaches the output.
			if (c == (char)0)
			{
				break;
			}

			cxOffset++;

			// A full 100-char buffer is flushed whole, then refilled from the start.
			if (cxOffset == temp.length)
			{
				output += new String(temp);
				cxOffset = 0;
			}
		}

		if (cxOffset != 0)
		{
			output += new String(temp, 0, cxOffset);
		}

		// Both an empty string and end of file before any char give null.
		if (output.equals(""))
		{
			return null;
		}

		return output;
	}

	/** Opens and returns an HTTP connection pointing at urlStr, with the given range header if range>0 */
	public static HttpURLConnection openConnection(String urlStr, int range) throws IOException {
		URL url = new URL(urlStr);

		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		conn.setIfModifiedSince(0L);

		if (range > 0 ) {
			// Asks for bytes from range to the end, e.g. range 1024 sends bytes=1024-, so a
			// download can resume.
			conn.addRequestProperty("Range", "bytes=" + range + "-");
		}

		// 60 s read timeout; the connection isn't opened here, only when a response is first
		// requested.
		conn.setReadTimeout(60 * 1000);

		return conn;
	}

	/** Overwrites chars with '\0's */
	public static void clearChars(char[] letters) {
		for (int i = 0; i < letters.length; i++) {
			letters[i] = '\0';
		}
	}

	/** Writes the tmp file to targetFile prefixed with its checksum, then deletes the tmp file. */
	public static boolean writeChecksummedFile(File targetFile) {
		File gameFile = getTmpFile();

		if (!gameFile.exists()) {
			DebugLog.logWarning("No file to copy...");
			return false;
		}

		try {
			File saveFile		= targetFile;

			// File layout is a 4-byte big-endian checksum followed by the tmp file's bytes;
			// verifyFileHeader and openSkippingHeader rely on it.
			byte[] gameFileBytes = GluUtil.readFileBytes(gameFile);

			// The native call's int result is stored as the checksum.
			int checksum = GluJNI.systemEvent(7, gameFileBytes.length, gameFileBytes);

			FileOutputStream fos		= new FileOutputStream(saveFile, false);
			GluUtil.writeInt(fos, checksum);
			GluUtil.writeBytes(fos, gameFileBytes);

			fos.close();
			// The tmp file is deleted only after the target is fully written and closed.
			gameFile.delete();

			return true;
		}
		catch (Exception e) {
			DebugLog.logException("Error saving file... ", e);
			return false;
		}
	}

	// TODO : MOVE THIS
	/** Returns true if the string is null or "null". */
	public static boolean isNullString(String normalString) {
		return (normalString == null || normalString.equals("null"));
	}

	public static int shiftRight16(int i)
	{
		return i >> 16;
	}

	public static String getSaveDirPath() {
		// Prefers the application context; getDir creates the private save dir if needed.
		File folder = (GluApplication.instance == null) ? GameLet.instance.getDir("save", 0) : GluApplication.instance.getDir("save", 0);

		return withTrailingSlash(folder.getAbsolutePath());
	}

	// TODO : MOVE THIS
	/** Reads 8 bit string from file until NUL or EOF. */
	public static String readStringUntilNull(FileInputStream fis) throws IOException
	{
		byte[] temp		= new byte[256];
		int cxOffset	= 0;
		String output	= "";

		while (true)
		{
			int c = fis.read();

			// Stops at a zero byte or end of file; bytes become chars through the platform default
			// charset.
			if (c == -1 || c == (int)0)
			{
				if (cxOffset != 0)
				{
					output += new String(temp, 0, cxOffset);
				}

				return output;
			}

			temp[cxOffset]		= (byte)c;
			
			// Once the last slot is filled, the whole 256-byte buffer is appended and filling
			// restarts at 0.
			if (cxOffset == temp.length - 1)
			{
				output += new String(temp);
				cxOffset = 0;
				continue;
			}

			cxOffset++;
		}
	}

	/** Returns the part of a class name after the last '.'. */
	public static String stripPackage(String classString) {
		if (classString == null) {
			classString = "";
		} else if (classString.lastIndexOf(".") != -1) {
			// Example: a.b.Clazz gives Clazz, and null gives an empty string.
			classString = classString.substring(classString.lastIndexOf(".") + 1);
		}

		return classString;
	}

	// TODO : MOVE THIS
	/** Returns true if the checksum header of the file matches its contents. */
	public static boolean verifyFileHeader(File inFile) {
		if (!inFile.exists())
		{
			DebugLog.logWarning("No file to check...");
			return false;
		}

		try
		{
			File saveFile		= inFile;
			// The checksum covers everything after the 4-byte header, the same span
			// writeChecksummedFile summed.
			byte[] gameFileBytes = GluUtil.readFileBytes(inFile, 4);

			int checksum = GluJNI.systemEvent(7, gameFileBytes.length, gameFileBytes);

			// compare calculated and stored checksums
			int storedChecksum = 0;

			FileInputStream fis = new FileInputStream(saveFile);
			// The header is read big endian with readInt, matching writeInt.
			storedChecksum = GluUtil.readInt(fis);

			fis.close();

			return (checksum == storedChecksum);
		}
		catch (Exception e)
		{
			DebugLog.logException("Error with something...", e);
		}

		return false;
	}


	// TODO : MOVE THIS
	public static int shiftLeft8(int i)
	{
		return i << 8;
	}

	public static String getFbDirPath() {
		File folder = (GluApplication.instance == null) ? GameLet.instance.getDir("fb", 0) : GluApplication.instance.getDir("fb", 0);

		return withTrailingSlash(folder.getAbsolutePath());
	}

	// TODO : MOVE THIS
	/** Returns null if the file matches the expected res file size and checksum, otherwise the error string. */
	public static String verifyFileChecksum(File inFile) {
		return verifyChecksum(inFile, GameLet.resFileChecksum, GameLet.resFileSize);
	}

	// TODO : MOVE THIS
	public static String parseHexString(String hexStringOriginal) {
		if (hexStringOriginal == null) {
			return null;
		}

		// More than 16 digits can't fit in a long, so the result is null.
		if (hexStringOriginal.length() > 16)
		{
			return null;
		}

		String hexString = hexStringOriginal.toLowerCase();

		for (int i = 0; i < hexString.length(); i++)
		{
			if ((hexString.charAt(i) < '0' || hexString.charAt(i) > '9') &&
			(hexString.charAt(i) < 'a' || hexString.charAt(i) > 'f'))
			{
				return null;      // unexpected char in parse
			}
		}

		// Returned as decimal text, e.g. ff gives 255; 16 digits with the top bit set give a
		// negative number.
		return "" + parseHexLong(hexString);
	}

	// TODO : MOVE THIS
	public static int getTopNibble(int packedInt) {
		// Bits 28..31; the mask removes sign extension, e.g. 0xA0000000 gives 0xA.
		return (packedInt >> 28) & 0xf;
	}

	// TODO : MOVE THIS
	public static long parseHexLong(String hexString)
	{
		long value = 0;

		for (int i = 0; i < hexString.length(); i++)
		{
			// Digits are read from the right, each shifted four bits per position, e.g. 1a gives
			// 10 + 16 = 26; input must already be lower-case hex.
			int digit = hexString.charAt(hexString.length() - i - 1);

			if (digit >= '0' && digit <= '9')
			{
				digit = digit - '0';
			}
			else
			{
				digit = digit - 'a';
				digit = digit + 0xa;      // a -> 0xa, b -> 0xb, c -> 0xc, ...
			}

			value += ((long)digit << (i << 2));
		}

		return value;
	}

	public static String getEtcDirPath() {
		File folder = (GluApplication.instance == null) ? GameLet.instance.getDir("etc", 0) : GluApplication.instance.getDir("etc", 0);

		return withTrailingSlash(folder.getAbsolutePath());
	}

	public static boolean playLocalVideo(File inFile) {
		DebugLog.logWarning("Attempting to play local file video... " + inFile);

		boolean ret = false;

		if (GluUtil.getExternalFilesDir() != null)
		{
			File outFile = GluUtil.getTempVideoFile();

			// Any stale temp copy is deleted first; the result is copyFile's size check.
			if (outFile != null && inFile.exists()) {
				if (outFile.exists()) {
					outFile.delete();
				}

				ret = GluUtil.copyFile(inFile, outFile);
			}
		}

		return ret;
	}

	public static int extractBits14(int packedInt) {
		// Bits 14..27, e.g. 0x8001 gives 2.
		return (packedInt >> 14) & 0x3fff;
	}

	// TODO : MOVE THIS
	/** Returns the tmp file in the etc dir. */
	public static File getTmpFile() {
		return new File(getEtcDirPath() + "tmp");
	}

	public static final String stripTrailingSlash(String path) {
		// Null or empty becomes ., and so does / once its slash is removed; only one trailing
		// slash goes, e.g. a// gives a/.
		if (path == null || path.equals("")) {
			path = ".";
		} else if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}

		if (path == null || path.equals("")) {
			path = ".";
		}

		return path;
	}

	public static int getLow14(int packedInt) {
		// Bits 0..13.
		return packedInt & 0x3fff;
	}

	public static final String withTrailingSlash(String path) {
		// Gives exactly one trailing slash for normal paths, e.g. /data/x/ stays /data/x/.
		return stripTrailingSlash(path) + "/";
	}

	public static boolean prepareSdCardDir()
	{
		boolean ret = false;															// return true if we can read/write to the dir, false otherwise.
		// A read-only card is only logged and the mkdir attempts below still run; any state other
		// than mounted returns false.
		String mountStateString = Environment.getExternalStorageState();

		if (mountStateString.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			DebugLog.logWarning("Warning: SD card is read only. If res file isn't found, sd card will be unusable.");
		}
		else if (!mountStateString.equals(Environment.MEDIA_MOUNTED))
		{
			return ret;
		}

		// Fixed folder under /sdcard, created one level at a time; true only if both levels exist
		// afterwards.
		File rootDir	= new File("/sdcard/glu/");
		File subDir		= new File("/sdcard/glu/bugginout");

		if (rootDir.exists() || rootDir.mkdir())
		{
			if (subDir.exists() || subDir.mkdir())
			{
				ret = true;
			}
		}

		return ret;
	}

	public static String getStringResource(int id) {
		Context context = (GameLet.instance == null) ? GluApplication.instance : GameLet.instance;

		if (context == null) {
			// With no context the literal text null is returned.
			return "null";
		}

		return context.getResources().getString(id);
	}

	public static String getFileName(String path) {
		String normalizedPath = GluUtil.stripTrailingSlash(path);

		// Example: /a/b/c.dat gives c.dat, and /a/b/ gives b.
		return (normalizedPath.lastIndexOf('/') == -1) ? normalizedPath : normalizedPath.substring(normalizedPath.lastIndexOf('/') + 1);
	}

	public static boolean cleanupOldSdDir() {
		DebugLog.logWarning("Cleaning up old SD dir. (if applicable)");

		boolean oldDirCleared = false;
		String dstFolder = GluUtil.withTrailingSlash("/sdcard/glu/bugginout");					// old location

		if (!new File(dstFolder).exists()) {
			// Inserts sd/ after the first 8 chars, so /sdcard/ becomes /sdcard/sd/.
			dstFolder = dstFolder.substring(0, 8) + "sd/" + dstFolder.substring(8);
		}

		if (new File(dstFolder).exists()) {
			// Only the big file for the current display bucket is deleted, along with each special
			// file found.
			if (GameLet.bigFileNames[GameLet.instance.displayBucket] != null) {
				File resFile = new File(dstFolder + GameLet.bigFileNames[GameLet.instance.displayBucket]);
				if (resFile.exists()) {
					DebugLog.logWarning("deleting: " + resFile.getAbsolutePath());
					resFile.delete();
					oldDirCleared = true;
				}
			}

			if (GameLet.specialFileNames != null) {
				for (int i = 0; i < GameLet.specialFileNames.length; i++) {
					File specialFile = new File(dstFolder + GameLet.specialFileNames[i]);

					if (specialFile.exists()) {
						DebugLog.logWarning("deleting: " + specialFile.getAbsolutePath());
						specialFile.delete();
						oldDirCleared = true;
					}
				}
			}
		}

		return oldDirCleared;
	}

	public static Drawable getCachedDrawable(int id) {
		Integer key = new Integer(id);
		// Cached on the activity by id; the same Drawable object comes back each time, so filters
		// and bounds set on it are shared.
		Drawable drawable = (Drawable)GameLet.instance.drawableCache.get(key);

		if (drawable == null) {
			drawable = GameLet.instance.getResources().getDrawable(id);
			GameLet.instance.drawableCache.put(key, drawable);
		}

		return drawable;
	}

	public static String getExternalFilesPath() {
		// Only builds the path; getExternalFilesDir is the variant that creates the folders.
		String externalFilesPath = stripTrailingSlash(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/data/";
		externalFilesPath += GameLet.instance.packageName + "/files/";

		return externalFilesPath;
	}

	public static String getParentDir(String path) {
		String normalizedPath = GluUtil.stripTrailingSlash(path);
		// Example: /a/b/c gives /a/b/, and a name with no slash gives /.
		return (normalizedPath.lastIndexOf('/') == -1) ? "/" : normalizedPath.substring(0, normalizedPath.lastIndexOf('/') + 1);
	}

	/** Returns the external Android/data/<package>/files/ dir, creating it if needed, or null if that fails. */
	public static File getExternalFilesDir() {
		File ret = null;

		// Android, data, the package folder and files are ensured in turn; any failure leaves the
		// result null.
		String dstFolder = stripTrailingSlash(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/";

		if ( GluUtil.ensureDirectory(dstFolder) )
		{
			dstFolder +=  "data/";

			if ( GluUtil.ensureDirectory(dstFolder) )
			{
				dstFolder += GameLet.instance.packageName + "/";

				if ( GluUtil.ensureDirectory(dstFolder) )
				{
					dstFolder += "files/";

					if ( GluUtil.ensureDirectory(dstFolder) )
					{
						ret = new File(dstFolder);
					}
				}
			}
		}

		return ret;
	}

	public static File getSaveFile(String filename)
	{
		return new File(GluUtil.getSaveDirPath() + filename);
	}

	public static String visibilityName(int visibility)
	{
		if (visibility == View.VISIBLE)
		{
			return "VISIBLE";
		}
		else if (visibility == View.INVISIBLE)
		{
			return "INVISIBLE";
		}
		else if (visibility == View.GONE)
		{
			return "GONE";
		}

		return "UNKNOWN (" + visibility + ")";
	}

	public static int scaleTo320(int x) {
		// Scales by the shorter screen side against a 320 base, e.g. side 480 and x 10 give 15;
		// multiplying first keeps precision.
		return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) * x / 320;
	}

	public static File findSdCardDir() {
		File folder = new File("/sdcard/glu/bugginout");

		if (!folder.exists())
		{
			// Falls back to the same path under /sdcard/sd/.
			folder = new File(GluUtil.replaceAll(folder.getAbsolutePath(), "/sdcard/", "/sdcard/sd/"));
		}

		if (!folder.exists())
		{
			folder = null;
		} else {
			// A found folder also gets a .nomedia file.
			createNoMediaFile(folder.getAbsolutePath());
		}

		return folder;
	}

	/** Creates a .nomedia entry in dir, hiding the dir from media scanning */
	public static void createNoMediaFile(String dirPath) {
		String newPath = GluUtil.withTrailingSlash(dirPath) + ".nomedia";

		File nomedia = new File(GluUtil.withTrailingSlash(newPath));

		if (!nomedia.exists())
		{
			try
			{
				DebugLog.logWarning("Creating .nomedia file...");

				FileOutputStream fos = new FileOutputStream(nomedia, false);

				// Content is a single byte; only the file's presence matters.
				fos.write((int)'0');

				fos.close();
			} catch (Exception e)
			{
				DebugLog.logException("Failed to create .nomedia file for some reason.", e);
			}
		}
	}

	public static int scaleForDensity(int x) {
		// Without an activity x is returned unchanged.
		if (GameLet.instance != null) {

			int displayBucket = GameLet.instance.getDisplayBucket();
			int screenSize = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());

			// Buckets 3, 2 and 1 use fixed sizes 1280, 640 and 480 when the shorter side reaches
			// them, otherwise the side itself; e.g. bucket 2 on a 720 px side gives x * 640 / 320,
			// double x.
			if (screenSize >= 1280 && displayBucket == 3) {
				x *= 1280;
				x /= 320;
			} else if (screenSize >= 640 && displayBucket == 2) {
				x *= 640;
				x /= 320;
			} else if (screenSize >= 480 && displayBucket == 1) {
				x *= 480;
				x /= 320;
			} else {
				x *= screenSize;
				x /= 320;
			}
		}

		return x;
	}

	public static String getSaveFilePath() {
		return GluUtil.getSaveDirPath() + GameLet.bigFileName;
	}

	public static boolean ensureDirectory(String dstFolder)
	{
		File probe			= new File(dstFolder);
		boolean folderExists = false;

		// An existing directory passes; an existing file of that name fails without trying mkdir.
		if (probe.exists() && probe.isDirectory())
		{
			folderExists = true;
		}
		else if (probe.exists() && !probe.isDirectory())
		{
			return false;
		}
		else
		{
			// mkdir makes one level only, so the parent must exist; the result is checked again
			// rather than trusting mkdir's return.
			probe.mkdir();

			if (probe.exists() && probe.isDirectory())
			{
				folderExists = true;
			}
		}

		return folderExists;
	}

	public static int scaleTo480(int x_320) {
		// Same scaling against a 480 base, e.g. side 960 and x 10 give 20.
		return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) * x_320 / 480;
	}

	public static File findSaveFileIn(String saveFileName) {
		// 1: save dir
		// 2: external files dir
		// 3: external files dir under /sdcard/sd/
		File resFile1	= new File(GluUtil.getSaveDirPath() + saveFileName);
		File finalResFile = resFile1;

		if (!resFile1.exists())
		{
			String resPath2	= GluUtil.getExternalFilesPath();
			File resFile2	= new File(resPath2 + "/" + saveFileName);
			finalResFile	= resFile2;

			if (!resFile2.exists())
			{
				// The third place differs only when the external path contains /sdcard/.
				String resPath3 = GluUtil.replaceAll(resPath2, "/sdcard/", "/sdcard/sd/");

				File resFile3	= new File(resPath3 + "/" + saveFileName);
				finalResFile	= resFile3;

				if (!resFile3.exists())
				{
					finalResFile = null;
				}
			}
		}

		return finalResFile;
	}

	public static String getSdCardFilePath() {
		return GluUtil.withTrailingSlash(GluUtil.getExternalFilesPath()) + GameLet.bigFileName;
	}

	public static int scaleTo800(int x_320) {
		return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) * x_320 / 800;
	}

	public static String getTempDirPath() {
		return GluUtil.getSaveDirPath() + "bugvillage_temp";
	}

	public static boolean isLargeOrSpecialFile(String inFilePath) {
		String inFileName = GluUtil.getFileName(inFilePath);

		// Names are compared exactly here, unlike the suffix matching in backup and restore.
		if (inFileName.endsWith(".big")) {
			return true;
		} else {
			if (GameLet.specialFileNames != null) {
				for (int i = 0; i < GameLet.specialFileNames.length; i++) {
					if (GameLet.specialFileNames[i].equals(inFileName)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static int randomUpTo(int max) {
		// Gives 0..max-1, so max must be at least 1.
		return randomInRange(0, max - 1);
	}

	public static String getSdCardTempPath() {
		return GluUtil.withTrailingSlash(GluUtil.getExternalFilesPath()) + "bugvillage_temp";
	}

	public static void onQuitCallback(int result) {
		DebugLog.logWarning("quitGameCallback: " + result);

		// The dialog is dismissed for every button; only the positive one queues the shutdown.
		GameLet.instance.postDismissDialog();

		if (result == DialogInterface.BUTTON_POSITIVE) {
			GameLet.instance.queueDestroy();
		}
	}

	public static boolean hasSaveFile() {
		File resFile3 = GluUtil.findDefaultSaveFile();

		return (resFile3 != null);
	}
	
	public static File findDefaultSaveFile() {
		// 1: save dir
		// 2: external files dir
		File resFile1	= new File(GluUtil.getSaveFilePath());
		// Looks first in the save dir, then at the big file name under the external files path,
		// and returns null if neither exists.
		File finalResFile = resFile1;

		if (!resFile1.exists())
		{
			String resPath2	= GluUtil.getSdCardFilePath();
			File resFile2	= new File(resPath2);
			finalResFile	= resFile2;

			if (!resFile2.exists())
			{
				finalResFile = null;
			}
		}

		return finalResFile;
	}

	public static final String imageExtension(int type)
	{
		String extension = "";

		if (type == 0xffd8) extension = ".jpg";
		else if (type ==  0x89504e47) extension = ".png";
		else if (type == 0x47494638) extension = ".gif";
		else if (type == 0x424d) extension = ".bmp";

		return extension;
	}

	public static final boolean isPortrait() {
		return GluUtil.getScreenWidth() < GluUtil.getScreenHeight();
	}
	
	public static final boolean isLargeScreen() {
		// Large means a shorter side of at least 640 px.
		return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) >= 640;
	}
	
	public static final int getScreenWidth() {
		return GameLet.instance.screenWidth;
	}
	
	public static final int getScreenHeight() {
		return GameLet.instance.screenHeight;
	}

	public static boolean isDialogShowing() {
		return (GameLet.instance.dialog != null && GameLet.instance.dialog.isShowing());
	}

	// TODO : MOVE THIS
	/** Sets whether the root view processes position events. */
	public static void setPositionEvents(boolean enabled)
	{
		try
		{
			// The view root class is found by name and invoked on the decor view's root parent;
			// any failure, a null method included, is logged.
			Method method = GluUtil.findMethod("android.view.ViewRoot", "setProcessPositionEvents", GluUtil.booleanParamTypes);
			method.invoke(GameLet.instance.getWindow().getDecorView().getRootView().getParent(), new Boolean(enabled));
		}
		catch (Exception e)
		{
			DebugLog.logException("Error with reflectedViewRootProcessPositionEvents", e);
		}
	}

	/**
	 * Null until initRandom runs.
	 */
	public static Random random = null;

	public static void initRandom()
	{
		// Seeded from the clock; must run before randomInRange or randomUpTo.
		random = new Random(System.currentTimeMillis());
	}

	// TODO : MOVE THIS
	public static void clearBooleans(boolean[] arr)
	{
		for(int i = 0; i < arr.length; i++)
		{
			arr[i] = false;
		}
	}

	// TODO : MOVE THIS
	public static boolean isWhitespace(char c)
	{
		// The NUL char counts as whitespace, so normalizeWhitespace drops it too.
		return (c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\0');
	}

	public static final boolean isGameUnavailable() {
		// True with no activity, or while the activity is paused.
		return (GameLet.instance == null || (GameLet.instance != null && GameLet.instance.activityPaused));
	}

	public static final boolean containsPoint(Rect first, int x, int y)
	{
		// Inclusive on all four edges, unlike Rect.contains, which excludes right and bottom.
		return (x >= first.left && x <= first.right && y >= first.top && y <= first.bottom);
	}

	public static final boolean containsPoint(Rect first, float x, float y)
	{
		// Floats are truncated toward zero, e.g. -0.5 becomes 0 and tests inside a rect starting
		// at 0.
		return (GluUtil.containsPoint(first, (int)x, (int)y));
	}

	// TODO : MOVE THIS
	/** Copies fromFile to toFile. Returns true if toFile exists afterwards with the same size. */
	public static boolean copyFile(File fromFile, File toFile)
	{
		return copyFile(fromFile, toFile, 0);
	}

	/** Copies fromFile to toFile, skipping startOffset bytes. Returns true if toFile exists afterwards with the size of fromFile less the skipped bytes. */
	public static boolean copyFile(File fromFile, File toFile, int startOffset)
	{
		// 32 KB per read.
		byte[] arr = new byte[32768];
		boolean ret = false;

		DebugLog.logWarning("Copying " + fromFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			fis = new FileInputStream(fromFile);
			// The target is truncated and overwritten.
			fos = new FileOutputStream(toFile, false);

			if (startOffset > 0)
			{
				// Leading bytes are dropped, e.g. a 4-byte checksum header.
				fis.skip(startOffset);
			}

			while (true)
			{
				int i = fis.read(arr);

				if (i <= 0)
				{
					break;
				}

				fos.write(arr, 0, i);
			}

			ret = true;

			// Success needs the target to exist with exactly the source length minus the offset,
			// e.g. 1000 bytes with offset 4 must give 996.
			if (!toFile.exists() || fromFile.length() - startOffset != toFile.length())
			{
				ret = false;
			}
		}
		catch (Exception e)
		{
			DebugLog.logException("Warning: Cannot copy " + GluUtil.getFileName(fromFile.getAbsolutePath()) + ": " + e, e);
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}

				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		return ret;
	}

	private static boolean shouldSkipBackup(File file, boolean logWarning)
	{
		String lfileName = file.getAbsolutePath();
		boolean skip = true;

		// 100 << 10 is 102400 bytes.
		int maxBytes = 100 << 10;

		// Checks run in order: size, .png, .gpk, then directory; the first match decides, and the
		// reason is logged only when asked.
		if (file.length() > maxBytes)
		{
			if (logWarning)
			{
				DebugLog.logWarning("Skipping large file(" + file.length() + " bytes): " + lfileName);
			}
		}
		else if (lfileName.endsWith(".png"))
		{
			if (logWarning)
			{
				DebugLog.logWarning("Skipping png file (only used by features like NetAlert): " + lfileName);
			}
		}
		else if (lfileName.endsWith(".gpk"))
		{
			if (logWarning)
			{
				DebugLog.logWarning("Skipping resource pack: " + lfileName);
			}
		}
		else if (file.isDirectory())
		{
			if (logWarning)
			{
				DebugLog.logWarning("Skipping directory (we don't back up those): " + lfileName);
			}
		}
		else
		{
			skip = false;
		}

		return skip;
	}

	/** Reads all bytes from the file past offset and returns them. */
	public static byte[] readFileBytes(File f, int offset) throws IOException
	{
		// Only a warning; the file is still read whole into one array sized length minus offset.
		if (f.length() - offset > 8192)
		{
			DebugLog.logWarning("Warning: Trying to get BA file contents of excessively large file may fail.");
		}

		FileInputStream fis = new FileInputStream(f);
		byte[] ret = new byte[(int)f.length() - offset];

		if (offset != 0)
		{
			fis.skip(offset);
		}

		fis.read(ret);
		fis.close();

		return ret;
	}

	// TODO : MOVE THIS
	public final static byte[] stringToBytes(String s)
	{
		// Low byte of each char, plus a closing zero byte.
		return GluUtil.charsToBytes(s.toCharArray(), true);
	}

	// TODO : MOVE THIS
	public static byte[] utf8Encode(String unicodeString, boolean addNull)
	{
		char[] cxString		= unicodeString.toCharArray();
		int cxList			= 0;											// list size

		for (int i = 0; i < cxString.length; i++) 
		{
			char charAt = cxString[i];

			// The first pass sizes the output: 1 unit below 0x80, 2 up to 0x7ff, 3 above; é at
			// 0xe9 takes 2.
			if (charAt >= 0x80 && charAt <= 0x7ff)				// 2 bytes
			{
				cxList += 2;
			}
			else if (charAt >= 0x800 || charAt < 0)				// 3 bytes
			{
				cxList += 3;
			}
			else							// 1 byte
			{
				cxList++;
			}
		}

		char[] utf8		= new char[cxList];

		// i walks the output and j the input; the inner i++ steps cover the extra units of
		// multi-byte chars.
		for (int i= 0, j = 0; i < cxList; i++, j++)
		{
			char c1		= cxString[j];

			if (c1 >= 0x80 && c1 <= 0x7ff)				// 2 bytes
			{
				// Example é (0xe9): 0xe9 >> 6 | 0xc0 is 0xc3, and 0xe9 & 0x3f | 0x80 is 0xa9.
				char val = (char)(c1 >> 6 | 0xc0);

				utf8[i]		= val;

				i++;
				
				if (i >= cxList)
				{
					break;
				}

				val = (char)(c1 & 0x3f | 0x80);
				utf8[i]		= val;
			}
			else if (c1 >= 0x800 || c1 < 0)				// 3 bytes
			{
				// Three units from bits 12..15, 6..11 and 0..5, e.g. U+20AC gives e2 82 ac.
				char val = (char)(c1 >> 12 | 0xe0);

				utf8[i]		= val;
				i++;

				if (i >= cxList)
				{
					break;
				}

				utf8[i]		= (char)((c1 >> 6 & 0x3f) | 0x80);
				i++;

				if (i >= cxList)
				{
					break;
				}

				utf8[i]		= (char)((c1 & 0x3f) | 0x80);
			}
			else							// 1 byte
			{
				utf8[i]		= c1;

				// A zero char ends the encoding early, and the rest of the array stays zero.
				if (c1 == 0)
				{
					break;
				}
			}
		}

		// Every unit here is below 0x100, so charsToBytes keeps it exactly.
		return charsToBytes( utf8, addNull );
	}

	// TODO : MOVE THIS
	public final static byte[] charsToBytes(char[] chars)
	{
		return charsToBytes(chars, false);
	}

	// TODO : MOVE THIS
	public final static byte[] charsToBytes(char[] chars, boolean addNull)
	{
		// Keeps only the low byte of each char, e.g. U+0141 becomes 0x41.
		byte[] arr = new byte[chars.length + (addNull ? 1 : 0)];

		for (int i=0; i<chars.length; i++)
		{
			arr[i] = (byte)chars[i];
		}

		if (addNull)
		{
			arr[chars.length] = (byte)0x0;
		}

		return arr;
	}

	// TODO : MOVE THIS
	/** Truncates the string up to maxLength long, saving room for a null char so the string can be converted to a native string. */
	public final static char[] truncateToChars(String valueString, int maxLength)
	{
		char[] chars = valueString.toCharArray();
		// Example: hello with maxLength 3 gives h, e, l and a NUL; the array is always one longer
		// than the kept text.
		int valueLength = Math.min(chars.length, maxLength);
		char[] result = new char[valueLength + 1];

		for (int i = 0; i < valueLength; i++)
		{
			result[i] = chars[i];
		}

		result[result.length - 1] = '\0';

		return result;
	}

	// TODO : MOVE THIS
	public final static boolean[] bytesToBooleans(byte[] bytes)
	{
		boolean[] bools = new boolean[bytes.length];

		for (int i = 0; i < bools.length; i++)
		{
			// Bytes are signed, so 0x80..0xff read as false, along with 0.
			bools[i] = (bytes[i] > 0);
		}

		return bools;
	}

	// TODO : MOVE THIS
	public final static byte[][] stringsToBytes(String[] strings)
	{
		// One extra slot holds the null that ends the list, and stringToBytes NUL-terminates each
		// string.
		byte[][] mbzArray = new byte[strings.length + 1][];

		for (int i = 0; i < strings.length; i++)
		{
			mbzArray[i] = GluUtil.stringToBytes( strings[i] );
		}

		mbzArray[mbzArray.length - 1] = null;					// always null terminate

		return mbzArray;
	}

}
