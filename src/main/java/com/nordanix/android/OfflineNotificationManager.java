/*
 * Runs an Android Service that keeps a list of scheduled notifications, saved to the "onm" file in
 * the etc directory, plus a separate on/off flag in "onm_on". processCommand is the entry point
 * that adds, removes, clears, fires, queries and toggles; tick is called with the current time,
 * drops expired entries and posts due ones. Both are synchronized on the service because they
 * share the notifications vector and pendingText. onCreate publishes the static instance, loads
 * the list and then starts the poller thread, so the vector exists before the first tick.
 */
package com.nordanix.android;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class OfflineNotificationManager extends Service {
	public static OfflineNotificationManager instance = null;
	/**
	 * -1 means not yet known; commands 10 and 11 set it to 1 and 0.
	 */
	public static int enabledState = -1;
	
	private String pendingText = null;
	Vector notifications = null;
	Thread tickThread = new NotificationPoller(this);
	
	/**
	 * True when a due notification has left its tag for native code (commands 6, 7 and 8).
	 */
	public static boolean hasPendingNotification() {
		return instance != null && instance.pendingText != null;
	}
	
	/**
	 * Called when the game starts with a tag pending, e.g. after the user tapped a notification:
	 * the shown notifications are taken down; the tag stays until native code fetches it.
	 */
	public static void handlePendingNotification(Context c) {
		DebugLog.logWarning("Game started with pending notification: " + instance.pendingText);
		((NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
	
	public static void notifyGameQuit() {
		GluOfflineNotify.handleIntent(GluApplication.instance, new Intent("com.nordanix.android.GAME_QUIT"));
	}
	
	/**
	 * Starts the service only when no instance is running; the instance is published later by
	 * onCreate.
	 */
	public static void start(Context c) {
		if (instance == null) {
			Intent ss = new Intent(c, OfflineNotificationManager.class);
			c.startService(ss);
		}
	}
		
	
	private void logNotification(NotificationEntry i, String msg) {
	}
	
	
	/**
	 * Clears the tick thread reference, stops the service and drops the static instance, so a
	 * later start() can create a new one.
	 */
	public static void stop() {
		if (instance != null) {
			instance.stopTicking();
			instance.stopSelf();
			instance = null;
		}
	}
	
	
	public static String getEnabledFilePath() {
		return GluUtil.getEtcDirPath() + "onm_on";
	}	
	
	
	/**
	 * Uses the cached flag only while the service runs and the flag is known. A missing or empty
	 * file counts as enabled, a read failure counts as disabled, and the value read is cached only
	 * when a service instance exists.
	 */
	public static boolean isEnabled() {
		if (instance != null && enabledState != -1)
			return (enabledState != 0);
		
		File f = new File(getEnabledFilePath());
		if (!f.exists() || f.length() == 0)
			return true;
		
		try {
			FileInputStream fis = new FileInputStream(f);
			try {
				int state = GluUtil.readInt(fis);
				if (instance != null) {
					enabledState = state;
				}
				return (state != 0);
			}
			finally {
				fis.close();
			}
		}
		catch (Exception e)  {
			DebugLog.logException("Exception reading onm enabled file.", e);
			return false;
		}		
	}
	
	
	
	public static void saveEnabledState() {
		// Saving needs a known state (the service may not be up yet); the file is overwritten with
		// the single int.
		if (enabledState == -1) {
			DebugLog.logWarning("Invalid call to saveONMEnabled()");
			return;
		}
		
		File f = new File(getEnabledFilePath());
		
		try {
			FileOutputStream fos = new FileOutputStream(f, false);
			try {
				GluUtil.writeInt(fos, enabledState);
			}
			finally {
				fos.close();
			}
		}
		catch (Exception e) {
			DebugLog.logException("Exception saving onm enabled file.", e);
		}
	}
	
	
	
	
	private void loadNotifications() {
		File f = new File(GluUtil.getEtcDirPath() + "onm");
		// The list is replaced with an empty vector even when the file is missing, so later code
		// can rely on it being non-null.
		notifications = new Vector();
		
		DebugLog.logInfo("Loading notification file...");

		if (!f.exists()) {
			DebugLog.logInfo("...is what this would say if the file existed.");
			return;
		}
				
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(f);
			
			// Each record is two longs, display time then expiry time, followed by the message and
			// tag as null-terminated UTF-16 strings, read until no bytes remain. A read error
			// keeps the records already loaded.
			while (fin.available() > 0) {
		  		long displayTime = GluUtil.readLong(fin);
		  		long expireTime = GluUtil.readLong(fin);
		  		String message = GluUtil.readNullTerminatedUtf16(fin);
		  		String tag = GluUtil.readNullTerminatedUtf16(fin);
		  		NotificationEntry ne = new NotificationEntry(displayTime, expireTime, message, tag);
		  		notifications.addElement(ne);	
			}
		}
		catch (Exception e) {
			DebugLog.logException("Exception reading onm: " + e, e);
			return;
		}
		finally {
			try {
				if (fin != null)
					fin.close();
			}
			catch (Exception e) {}
		}
	}
	
	
	private void saveNotifications() {
		FileOutputStream fout = null;
		File f = new File(GluUtil.getEtcDirPath() + "onm");
		
		DebugLog.logInfo("Saving notification file...");

		try {
			// Rewrites the whole file from the in-memory list in the field order loadNotifications
			// reads.
			fout = new FileOutputStream(f, false);
			
			int i;
			for (i = 0;  i < notifications.size();  i++) {
		  		NotificationEntry ne = (NotificationEntry)notifications.elementAt(i);
		  		GluUtil.writeLong(fout, ne.displayTime);
		  		GluUtil.writeLong(fout, ne.expireTime);
		  		GluUtil.writeNullTerminatedUtf16(fout, ne.message);
		  		GluUtil.writeNullTerminatedUtf16(fout, ne.tag);
			}			
		}
		catch (Exception e) {
			DebugLog.logException("Exception writing onm: " + e, e);
			return;
		}
		finally {
			try {
				if (fout != null)
					fout.close();
			}
			catch (Exception e) {}
		}
	}	
	
	
	public synchronized int processCommand(int cmd, long time, long expireTime, char[] message, char[] tag) {		
		String msgStr = (message == null) ? "" : new String(message);
		// An expiry of 0 means never expire, and a null tag falls back to the message text.
		if (expireTime == 0) expireTime = Long.MAX_VALUE;
		String tagStr = (tag == null) ? msgStr : new String(tag);
		// Command 5 is a relative add: time is an offset from now, so 60000 becomes the current
		// time plus one minute, and the request then continues as command 1.
		if (cmd == 5) {
			cmd = 1;
			time += System.currentTimeMillis();			
		}
		
		
		// Command 9 removes every entry whose tag matches and saves the list; the i-- keeps the
		// loop on the same index after a removal. It returns 0 even when entries are removed.
		if (cmd == 9) {
			// iterate and find notifications with the same tag, and remove them
			int i;
			for (i = 0;  i < notifications.size();  i++) {
				NotificationEntry existingNE = (NotificationEntry)notifications.elementAt(i);
				if (existingNE.tag.equals(tagStr)) {
					notifications.removeElementAt(i);
					i--;
				}
			}
			saveNotifications();
		}
		
		
	    else if (cmd == 1 || cmd == 2) {
	    	// Add and remove both need a message; without one they return 0 and change nothing.
	    	if (message == null) {
	          DebugLog.logWarning("Null message when adding/removing notification. " +
	                                          " e=" + cmd);
	    		return 0;
	    	}
	    	
	    	
	    	// Entries match on message, display time and expiry time only, not tag, so two adds
	    	// that differ only in tag count as duplicates.
	    	int i;
	    	for (i = 0;  i < notifications.size();  i++) {
	    		NotificationEntry ne = (NotificationEntry)notifications.elementAt(i);
	    		if (ne.message.equals(msgStr) && time == ne.displayTime && expireTime == ne.expireTime)
	    			break;
	    	}
	    	
	    	// Removal succeeds only for an existing match; adding only when no match was found.
	    	// Every change is saved at once and returns 1, and the remaining cases return 0.
	    	if (i != notifications.size() && cmd == 2) {
	            // remove notification
	            DebugLog.logWarning("Removing a notification..." + msgStr);
	            notifications.removeElementAt(i);
	            saveNotifications();
	    		return 1;
	    	}
	    	if (i == notifications.size() && cmd == 1){
	      		// add notification
	               DebugLog.logWarning("Adding a notification..." + msgStr);          
	    		NotificationEntry ne = new NotificationEntry(time, expireTime, msgStr, tagStr);
	    		notifications.addElement(ne);
	            saveNotifications();
	    		return 1;	    		
	    	} else if (cmd == 2) {
	           DebugLog.logWarning("Attempting to remove notification that doesn't exist.");
	           return 0;
	        } else {
	           DebugLog.logWarning("Attempting to add a duplicate notification.");
	           return 0;
	        }
	    }	
		else if (cmd == 3) {
			// clear all notifications
			if (notifications.size() > 0) {					
				// Clearing returns 1 only if there was something to remove; an empty list falls
				// through to return 0.
				notifications.removeAllElements();
				saveNotifications();
				return 1;
			}
		}
		
		else if (cmd == 4) {
			// Command 4 shows a notification right away with id 123 and does not touch the stored
			// list.
			if (message == null) {
				DebugLog.logWarning("Null message when attempting instant notification.");
				return 0;
			}
			
			GluUtil.sendNotification(msgStr, tagStr, 123);
			return 1;
		}
	
		else if (cmd == 6) {
			// Command 6 reports whether a notification tag is waiting in pendingText.
			if (pendingText == null)
				return 0;
			return 1;
		}
		
		else if (cmd == 7) {
			if (pendingText != null) {
				// Command 7 hands the pending tag to the native layer as system event 11 and
				// returns its result; with nothing pending it returns 0.
				return GluJNI.systemEvent(11, 0, GluUtil.stringToBytes(pendingText));
			}
		}
		
		else if (cmd == 8) {
			pendingText = null;
		}
		
		else if (cmd == 10 || cmd == 11) {
			// Command 10 enables and 11 disables; the choice is saved to the flag file and an
			// ONM_TOGGLED_BY_USER intent is raised.
			enabledState = (cmd == 10) ? 1 : 0;
			saveEnabledState();
			GluOfflineNotify.handleIntent(GluApplication.instance, new Intent("com.nordanix.android.ONM_TOGGLED_BY_USER"));
		}
		
	    else if (cmd == 12) {
	          // Command 12 returns 1 only for a positive state, so an unknown (-1) state reads as
	          // 0 here while isEnabled treats a missing file as enabled.
	          return (enabledState <= 0) ? 0 : 1;
	    }
		return 0;
	}
	
	
	public synchronized void tick(long now) {		
		DebugLog.logWarning("ONM ticking..." + "now=" + now);
		
		boolean saveIt = false;
		
		// Expired entries are removed without being shown. Due entries are shown when the game is
		// absent or shutting down, or when its activity is paused. They are dropped silently when
		// NonmodalAlertView.current or GameSurfaceView2.instance is null, or while the user is in
		// the game.
		for (int i = 0;  i < notifications.size();  i++) {
			NotificationEntry ne = (NotificationEntry)notifications.elementAt(i);
			
			if (ne.expireTime <= now) {
				logNotification(ne, "Notification expired. Removing...");
				notifications.removeElementAt(i);
				i--;
				saveIt = true;
			}
			else if (ne.displayTime <= now) {
				if (GameLet.instance == null || GameLet.instance.isShuttingDown()) {
					logNotification(ne, "Ready to display notification...");
					// The notification id is the display time cast to int.
					GluUtil.sendNotification(ne.message, ne.tag, (int)ne.displayTime);
				}
				else if (NonmodalAlertView.current == null || GameSurfaceView2.instance == null) {
					logNotification(ne, "Tossing out notification...");
				}
				else if (GameLet.instance.activityPaused) {
					logNotification(ne, "Ready to display notification...");
					GluUtil.sendNotification(ne.message, ne.tag, (int)ne.displayTime);
				}
				else {
					logNotification(ne, "Tossing out notification while user in game...");
				}
				// Every due entry, shown or not, becomes the pending tag and leaves the list; the
				// last one handled in a tick wins.
				pendingText = ne.tag;
				notifications.removeElementAt(i);
				i--;
				saveIt = true;
			}
		}
		
		// The file is written at most once per tick, and only when something changed.
		if (saveIt)
			saveNotifications();
	}
	
	
	
	
	public synchronized void stopTicking() {
		// Only drops the reference held in the field; the thread itself is not interrupted here.
		tickThread = null;
	}

    @Override
	public IBinder onBind(Intent arg0) {
		// The service is started, not bound, so binding returns no interface.
		return null;
	}
    
    @Override
	public void onCreate() {
    	instance = this;
    	loadNotifications();
    	tickThread.start();
    }
    
    @Override
    public void onDestroy() {
    	instance = null;
    }
}
