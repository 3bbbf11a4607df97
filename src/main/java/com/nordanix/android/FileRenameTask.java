/*
 * Runnable that renames the downloaded friend picture file to its new name only when a picture key
 * was given, logs both paths, and then always sends Facebook event 11 to native code.
 */
package com.nordanix.android;

import java.io.File;

class FileRenameTask implements Runnable {
	final FriendPicDownloader owner;
	final String pictureKey;
	final File oldFile;
	final File newFile;

	FileRenameTask(FriendPicDownloader owner, String pictureKey, File oldFile, File newFile) {
		this.owner = owner;
		this.pictureKey = pictureKey;
		this.oldFile = oldFile;
		this.newFile = newFile;
	}

	@Override
	public void run() {
		DebugLog.logWarning("facebook: Load Friends pic done");
		if (pictureKey != null)
			oldFile.renameTo(newFile);
		DebugLog.logWarning("Renamed successfully for native. OLD=" +
				oldFile.getAbsolutePath() + "  NEW=" + newFile.getAbsolutePath());
		GluJNI.sendFacebookEvent(11, 0, (byte[]) null);
	}
}
