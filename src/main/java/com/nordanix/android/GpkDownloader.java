/*
 * Downloads, finds and unpacks the game's resource packs, and records their state in a small
 * status file. downloadPack streams a main file, a special pack split over several files, or one
 * named file over HTTP. It checks free space and the total size first and resumes from bytes
 * already on disk, while the shared ResFileDownloadView.activeInstance holds progress and the
 * cancel flag. A single GPK found on storage is split by unpackGpk into the special pack files,
 * truncating the pack as each window is consumed. readStatus and writeStatus keep mainDownloaded,
 * specialReady, fileStatusBytes and useSdCard in that order, and the constructor loads or creates
 * that file.
 */
package com.nordanix.android;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.nordanix.android.bugvillage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.Vector;

public class GpkDownloader {
	/**
	 * Set by the constructor, so it points to the most recently built downloader.
	 */
	public static GpkDownloader instance = null;
	
	private static final byte[] saltBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public boolean	mainDownloaded = false;
	public boolean	specialReady = false;
	/**
	 * Cleared by resetStatus but not part of the status file that writeStatus writes.
	 */
	public byte		headerBytes[] = new byte[4];
	/**
	 * Persisted as 255 raw bytes right after the two flag bytes of the status file.
	 */
	public byte		fileStatusBytes[] = new byte[255];
	// the main file was last downloaded to the SD card (persisted after fileStatusBytes)
	public boolean	useSdCard = false;

	public Thread downloadThread = null;
	public String currentFileName = null;

	/**
	 * The queue, needsRecheck, verified, fileIndex and pendingBytes are all cleared together by
	 * reset.
	 */
	Vector	pendingQueue = new Vector();
	boolean	needsRecheck = false;
	private boolean verified;

	int		pendingBytes = 0;
	private int fileIndex;

	private Thread workerThread = null;
	Thread unpackThread = null;

	public static String currentGpkPath = null;

	/**
	 * Percentage from 0 to 100 set by unpackGpk while it runs and read through getProgress.
	 */
	private int progress;

	private com.android.vending.licensing.v licenseChecker;
	private boolean licenseTimedOut = false;
	private com.android.vending.licensing.e licenseCallback;
	/**
	 * getSpecialUrl prefers this over the property URL unless the license check timed out.
	 */
	static String	overrideUrl = null;
	/**
	 * Static, so checkLicense does its work at most once per process.
	 */
	private static boolean licenseChecked = false;
	private com.android.vending.licensing.u licenseStatusCallback;
	static boolean	licenseResolved = false;

	/**
	 * The status file is read if present, otherwise a zeroed one is written at once, so the flags
	 * always match the file after construction.
	 */
	public GpkDownloader() {
		progress = 0;
		verified = false;
		fileIndex = 0;
		licenseCallback = new LicenseCheckCallback(this);
		licenseStatusCallback = new LicenseTimeoutCallback(this);

		instance = this;

		if (statusFileExists()) {
			readStatus();
		} else {
			initializeStatus();
		}
	}
	
	private File findGpkIn(File path) {
		return findGpkInDir(path, false);
	}

	/**
	 * Returns the first file whose length equals getSpecialSize, records its path in
	 * currentGpkPath and drops a marker and no-media file into the external files dir. With cef
	 * true every file counts as a candidate whatever its extension. A candidate of any other size
	 * is deleted unless its name ends in tmpgpk.gpk. When no special pack is configured the
	 * expected size is 0, so only an empty file matches. Returns null when nothing matches or the
	 * path is not a directory.
	 */
	private File findGpkInDir(File path, boolean cef) {
		File result = null;
		DebugLog.logWarning("Searching for GPK in: " + path.getAbsolutePath() + "    cef=" + cef);
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File child : files) {
					// a candidate only counts if it has exactly the special pack size;
					// other candidates are deleted unless they are the incomplete temp file
					if( child.getAbsolutePath().endsWith(".gpk") || cef
							|| child.getAbsolutePath().endsWith(".obb")) {
						if(child.length() == getSpecialSize())
						{
							currentGpkPath = child.getAbsolutePath();
							String tempPath = GluUtil.withTrailingSlash(GluUtil.getExternalFilesPath());
							new File(tempPath).mkdirs();
							createMarkerFile(tempPath + GameLet.bigFileName);
							GluUtil.createNoMediaFile(tempPath);
							return child;
						}
						else if(child.getAbsolutePath().endsWith("tmpgpk.gpk"))
							DebugLog.logWarning("Incomplete plan B GPK detected.");
						else
						{
							DebugLog.logWarning("WARNING: Bad .gpk file detected. (could be from an SD card moved from phone to tablet, etc.)");
							DebugLog.logWarning("Deleting: " + child.getAbsolutePath());
							child.delete();
						} 
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Only used for the log line, so type 2 shows as unknown.
	 */
	private String describeType(byte iType) {
		switch(iType) {
		case 0:		return "main";
		case 1:		return "special";
		case 3:		return "DLC";
		default:	return "unknown";
		}
	}

	/**
	 * Passes -1 for offset and length.
	 */
	final String startDownload(byte iType, String url, String name)
	{
		return downloadPack(iType, url, name, -1, -1);
	}

	// iType: 0 = main pack, 1 = special pack, 2 = file at the given path, 3 = DLC
	final String downloadPack(byte iType, String url, String name, int offset, int length)
	{
		// Returns null on success, otherwise a user-facing message. The type picks the URL, target
		// file and start offset, then the code checks space, opens the connection, checks the
		// total size, streams the body and finally records the outcome in the status file.
		final boolean MAIN_DOWNLOAD = (iType == 0);
		String tempFilePath = null;
		String errorMessage = null;
		// Filled by computeSpecialStats: total bytes on disk, index of the file to continue, and
		// bytes already in that file.
		final int stats[] = new int[3];
		int[] fileSizes = GameLet.specialFileSizes;
		String[] fileNames = GameLet.specialFileNames;
		int currentFileByteStart = 0;
		int currentFileIdx = 0;
		int currentIdxFileBytesSoFar = 0;
		
		ResFileDownloadView activeInstance = ResFileDownloadView.activeInstance;
		// Without a live download view there is nowhere to report progress, so nothing is touched
		// on disk.
		if(activeInstance == null) {
			errorMessage = "app done";
			return errorMessage;
		}
		
		File resFile = null;
		long bytesNeeded = 0;
		String downloadUrl = null;
		
		if( iType == 1 )
		{
			computeSpecialStats(stats);

			// Returns false in this class, so the special pack always takes the multi-file branch
			// below.
			if(isResumeSupported())
			{
				fileSizes = new int[] { getSpecialSize() };
				fileNames = new String[] { "tmpgpk.gpk"};
				currentFileName = fileNames[0];
				resFile = getResourceFile(currentFileName);
				
				activeInstance.downloadedBytes = resFile.exists() ? (int)resFile.length() : 0;
			}
			else
			{
				// Example: sizes {100, 200, 300} with file 0 complete and 50 bytes in file 1 give
				// stats {150, 1, 50}. getFileNameAtOffset(150) then names file 1, because 100 +
				// 200 = 300 is the first running sum above 150.
				currentFileByteStart 	= stats[SPECIAL_STAT_BYTE_START];
				currentFileIdx 			= stats[SPECIAL_STAT_NTH_FILE_START];
				currentIdxFileBytesSoFar= stats[SPECIAL_STAT_SINGLE_FILE_BYTE_START];
	
				currentFileName = getFileNameAtOffset(currentFileByteStart);
				
				activeInstance.downloadedBytes = currentFileByteStart;
				resFile = getResourceFile(currentFileName);
			}
			
			downloadUrl = getSpecialUrl();
		}
		else if( iType == 2 ) {
			downloadUrl = getSpecialUrl();
			// A type 2 file always starts from byte 0 at the exact path given.
			currentFileName = name;
			resFile = new File(name);
			
			ResFileDownloadView.activeInstance.downloadedBytes = 0;
		}
		else
		{
			// Main (and DLC) downloads take the URL from the game properties and the path from the
			// view, resuming from the view's downloadedBytes.
			downloadUrl = (String)(GameLet.instance.gameProperties.get(GameLet.resFileUrlKey));
			
			name = activeInstance.downloadPath;
			resFile = new File(name);
		}
		
		tempFilePath = activeInstance.tempPath;
		
		File tempFile = new File(tempFilePath);
		
		DebugLog.logWarning("Downloading " + describeType(iType) + " file from URL: " + downloadUrl);
		boolean resuming = (activeInstance.downloadedBytes != 0);
		
		int alreadyDownloadedBytes = activeInstance.downloadedBytes;
		
		// The special pack appends whenever its current file has data; other types append only
		// when resuming.
		boolean usePreviousFile = (iType == 1) ?	resFile.exists() && (resFile.length() > 0) :
			resuming;
			
		HttpURLConnection connection = null;
		int responseCode = -1;
		InputStream input = null;
		FileOutputStream output = null;

		StatFs statSave = null;
		StatFs statRoot = null;
		StatFs statSdCard = null;
		
		try {
			
			final String sdcardPath = "/sdcard/";
			
			DebugLog.logWarning(resFile.getAbsolutePath());
			// Free space is measured on /sdcard/ when the target path contains it, otherwise on
			// the data directory.
			String rootPath = resFile.getAbsolutePath().indexOf(sdcardPath) == -1 ? Environment.getDataDirectory().getAbsolutePath() : sdcardPath;
			statSave = new StatFs(rootPath);
			statRoot = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			statSdCard = new StatFs(sdcardPath);
			
			DebugLog.logStats("root FS", statRoot);
			DebugLog.logStats("sdcard FS", statSdCard);
			DebugLog.logStats("target FS", statSave);

			byte[] buffer = new byte[4092];
			// -1 marks unknown space. The product is taken in long because, for example, 4096-byte
			// blocks times 1,000,000 free blocks is 4,096,000,000, past the int range.
			long spaceAvailable = statSave.getBlockCount() == 0 ? -1L: ((long)statSave.getBlockSize() * statSave.getAvailableBlocks());
			
			// Only the remaining bytes are needed, for example a 5,000,000-byte main file with
			// 1,000,000 already on disk needs 4,000,000.
			bytesNeeded = (iType == 1) ? getSpecialSize() - alreadyDownloadedBytes : (GameLet.resFileSize - alreadyDownloadedBytes);
			
			if(spaceAvailable != -1)
			{
				DebugLog.logWarning("Space available: " + spaceAvailable);
				if(bytesNeeded > spaceAvailable)
				{
					DebugLog.logWarning("Insufficient storage. bailing...");
					errorMessage = String.format(
							GluUtil.getStringResource(
									R.string.IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE_DETAILED),
									GluUtil.formatLong(bytesNeeded),
									GluUtil.formatLong(spaceAvailable));
					
					throw new Exception();
				}
			}
			else
			{
				DebugLog.logWarning("Could not determine space available. Doing it the old fashioned way.");
				output = new FileOutputStream(tempFile, false);
			
				tempFile.delete();
				tempFile.createNewFile();
				// Fallback probe: filling a temp file until a write fails shows whether the needed
				// space exists. A cancel through waiting ends it early.
				int bytesWritten = 0;
			
				// probe the free space by filling a temp file of the needed size
				while ((bytesWritten < bytesNeeded) && (!activeInstance.waiting))
				{
					try
					{
						// Whole buffers are written, so the probe can overshoot; a need of 10,000
						// bytes writes three 4092-byte blocks, 12,276 bytes.
						output.write(buffer, 0, buffer.length);
						bytesWritten += buffer.length;
					}
					catch (IOException e)
					{
						DebugLog.logWarning("Could not create temp file. Insufficient storage. bailing...");
						errorMessage = String.format(
							GluUtil.getStringResource(
							R.string.IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE),
							GluUtil.formatLong(bytesNeeded));
						break;
					}
				}
				
				try { output.close(); output = null; } catch( Exception e ) { };
				// The probe file is removed whether or not it succeeded, so its space is free
				// again for the real download.
				try { if (tempFile.exists()) tempFile.delete(); } catch( Exception e ) { };

				if( errorMessage != null )
				{
					throw new Exception();
				}
			}

			try
			{
				// The count already on disk is passed so the request can start there; a 206 answer
				// below means it did.
				connection = GluUtil.openConnection(downloadUrl, alreadyDownloadedBytes);
				responseCode = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();
				
				DebugLog.logWarning("Response message: " + responseMessage);
				DebugLog.logWarning("Response method: " + connection.getRequestMethod());				
				
				int contentLength = GluUtil.getContentLength(connection);
				
				if( contentLength == 0 ) {
					DebugLog.logWarning("Will not do file size check.");
				} else {
					DebugLog.logWarning("Will do file size check, content-length=" + contentLength);
				}
				
				boolean fileSizeMatches = true;
				
				if( iType == 1 )
				{
					// Example: a 206 answer with 1,000 bytes already on disk and a content length
					// of 4,000 gives 5,000, which must equal the full pack size. With a 200 answer
					// the content length alone must match. Type 2 skips this check.
					int actualTotalContentLength = contentLength + (responseCode == HttpURLConnection.HTTP_PARTIAL ? alreadyDownloadedBytes:0);
					fileSizeMatches = (actualTotalContentLength == getSpecialSize());
				}
				else if( MAIN_DOWNLOAD )
				{
					int actualTotalContentLength = contentLength + (responseCode == HttpURLConnection.HTTP_PARTIAL ? alreadyDownloadedBytes:0);					
					fileSizeMatches = (actualTotalContentLength == GameLet.resFileSize);
				}
				
				if( fileSizeMatches ) {
					if( responseCode == HttpURLConnection.HTTP_OK )
					{
						// if not downloading from beginning of file, but server supplied a 200 status code,
						// they probably do not support resume!
						if( alreadyDownloadedBytes != 0 )
						{
							DebugLog.logWarning("Resume not supported.");
							// the main download restarts from zero, the special pack from its first file
							if( MAIN_DOWNLOAD )
							{
								ResFileDownloadView.activeInstance.downloadedBytes = 0;
								usePreviousFile = false;
							}
							else if( iType == 1 )
							{
								ResFileDownloadView.activeInstance.downloadedBytes = 0;
								currentFileByteStart = currentFileIdx = currentIdxFileBytesSoFar = 0;
								// The special pack restarts at its first file and its write
								// position is reset to the first byte.
								currentFileName = fileNames[0];
								resFile = getResourceFile(currentFileName);
								usePreviousFile = false;
							}
						}
					}
					else if( responseCode == 416 ) {
						DebugLog.logWarning("416: Requested range not satisfiable. The optional resource file is probably fine.");
						// Turned into a ProtocolException, which the outer catch reports as a
						// connection failure.
						throw new ProtocolException("Everything's fine.");
					}
					else if( responseCode != HttpURLConnection.HTTP_PARTIAL) {
						throw new IOException("Response code: " + responseCode);
					}
					else
					{
						DebugLog.logWarning("Resume successful.");
					}
					
					input = connection.getInputStream();
				}
				else
				{
					// The size mismatch message names the app and its version.
					errorMessage = String.format(GluUtil.getStringResource(R.string.IDS_DOWNLOAD_FAILED_BAD_SIZE), GluUtil.getStringResource(R.string.app_name), GameLet.instance.versionString);
					
					throw new Exception();
				}
			}
			catch(UnknownHostException uke)
			{
				DebugLog.logException(uke.getMessage(), uke);
				throw new ProtocolException(uke.getMessage());
			}
			catch(IOException iox)
			{
				DebugLog.logException(iox.getMessage(), iox);
				throw new ProtocolException(iox.getMessage());
			}

			// Appends when resuming, otherwise truncates the target file.
			output = new FileOutputStream(resFile, usePreviousFile);
			
			int count = -1;

			// Reading stops at end of stream or as soon as the user cancels through waiting.
			while (((count = input.read(buffer)) != -1) && (!ResFileDownloadView.activeInstance.waiting)) {
				try
				{
					if( iType == 1 && !isResumeSupported())
					{
						// Each buffer is spread across the pack files. Example: sizes {100, 200},
						// 90 bytes in file 0 and a read of 50: 10 bytes finish file 0, file 1 is
						// opened, and the other 40 land there, leaving currentIdxFileBytesSoFar at
						// 40.
						for(int srcOffset = 0; count > 0; )
						{	
							int bytesRemainingInCurrentFile = fileSizes[currentFileIdx] -
							currentIdxFileBytesSoFar;
							
							if( bytesRemainingInCurrentFile == count ) {
								// just write whole ya ho buffa
								output.write(buffer, srcOffset, count);
								currentFileIdx++;
								currentIdxFileBytesSoFar = 0;
								currentFileByteStart += count;
		
								count = 0;
							} else if( bytesRemainingInCurrentFile > count ) {
								// our entire buffa falls within this file's remaining bytes
								output.write(buffer, srcOffset, count);
		
								currentIdxFileBytesSoFar += count;
								currentFileByteStart += count;
								count = 0;
							} else {
								// write the necessary lead count of bytes
								output.write(buffer, srcOffset, bytesRemainingInCurrentFile);
								
								currentFileIdx++;
								currentIdxFileBytesSoFar = 0;
								currentFileByteStart += bytesRemainingInCurrentFile;
								srcOffset += bytesRemainingInCurrentFile;
								count -= bytesRemainingInCurrentFile;
							}
		
							// check if we need to roll over to next file
							if( (currentIdxFileBytesSoFar == 0) && (currentFileIdx < GameLet.specialFileSizes.length) ) {
								output.close();
								currentFileName = GameLet.specialFileNames[currentFileIdx];
								resFile = getResourceFile(currentFileName);
								output = new FileOutputStream(resFile, false);
							}
						}
						
						// downloadedBytes tracks the offset across all pack files, so a later
						// attempt resumes from it.
						activeInstance.downloadedBytes = currentFileByteStart;
					} else if( iType != 1 || isResumeSupported() ) {
						output.write(buffer, 0, count);
						// DLC bytes are written but do not advance downloadedBytes.
						if ((iType == 0) || (iType == 2) || isResumeSupported()) {
							activeInstance.downloadedBytes += count;
						}
					}
				}
				catch( IOException e )
				{
					DebugLog.logException("Download failed.", e);
					// A failed write is reported as a lack of storage, quoting the main file's
					// size.
					errorMessage = String.format(GluUtil.getStringResource(R.string.IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE), GluUtil.formatLong(GameLet.resFileSize));
					break;
				}
			}

			// only a failed write sets the message inside the loop
			if( errorMessage != null )
			{
				try
				{
					output.close();
					output = null;
					if( resFile.exists() && MAIN_DOWNLOAD )
					{
						ResFileDownloadView.activeInstance.downloadedBytes = (int)resFile.length();
					}
				}
				catch( Exception e ) { };
				throw new Exception();
			}

			output.close();
			output = null;

			// A cancel is reported as an error message even though the bytes so far are kept.
			if(activeInstance.waiting)
			{
				errorMessage = GluUtil.getStringResource(R.string.IDS_DOWNLOAD_CANCELLED_BY_USER);
			}
			else
			{
				errorMessage = null;
			}
		} catch( ProtocolException e ) {
			// With resume support the partial temp file and any override URL are dropped so the
			// next try starts clean.
			if(isResumeSupported())
			{
				overrideUrl = null;
				resFile.delete();
			}
			
			DebugLog.logException("Connection failed, error: " + responseCode + "  " + e, e);
			errorMessage = GluUtil.getStringResource(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_FAILED);
		} catch( IOException e ) {
			DebugLog.logException("Filename: " + resFile.getAbsolutePath(), e);
			errorMessage = GluUtil.getStringResource(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED);
		} catch( ArrayIndexOutOfBoundsException e ) {
			DebugLog.logException("Logic error: " + e, e);
			// For the special pack more data than the summed sizes is fatal; other types keep
			// whatever message was set before.
			if(iType == 1) {
				throw new RuntimeException("Your special *.gpk resource pack is the wrong URL. (filesize larger than expected) Fix it in the properties file.");
			}
		} catch (Exception e) {
			// The bare throws above land here with their message already set, so it is only filled
			// in when still null.
			if( errorMessage == null ) {
				DebugLog.logException("Unknown download error.", e);
				errorMessage = GluUtil.getStringResource(R.string.IDS_DOWNLOAD_FAILED_UNKNOWN_REASON) + " (" + e.toString() + ")";
			}
		}
		finally
		{
			// Streams and the connection are closed on every path, including the early throws.
			if( output != null ) {
				try { output.close(); } catch( Exception e ) { };
			}
			if( input != null ) {
				try { input.close(); } catch( Exception e ) { };
			}
			if( connection != null ) {
				try { connection.disconnect(); } catch( Exception e ) { };
			}
		}

		boolean fileSuccessfullyDownloaded = false;
		
		// An empty file is removed; any non-empty file counts as downloaded, even if incomplete.
		if(resFile.exists())
		{
			if(resFile.length() == 0)
			{
				resFile.delete();
			}
			else
			{
				fileSuccessfullyDownloaded = true;
			}
		}

		// nothing downloaded: discard the main or special file
		if( activeInstance.downloadedBytes == 0 )
		{
			if(iType == 0 || iType == 1)
			{
				fileSuccessfullyDownloaded = false;
				if(resFile.exists())
					resFile.delete();
			}
		}

		// A missing target file with no other error still fails the call.
		if( (!resFile.exists()) && (errorMessage == null) ) {
			errorMessage = GluUtil.getStringResource(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
		}

		// Records whether the main file went somewhere other than the default save path.
		if(iType == 0 && fileSuccessfullyDownloaded)
			useSdCard = !name.equals(GluUtil.getSaveFilePath());

		if( errorMessage == null ) {
			if(iType == 0)
			{
				mainDownloaded = false;
				writeStatus();
			}
			else if(iType == 3)
			{
				throw new RuntimeException("implement me!!!");
			}
		}
		else
		{
			if(iType == 0)
			{
				// A failed main download keeps mainDownloaded true once any attempt has left a
				// non-empty file.
				mainDownloaded = mainDownloaded || fileSuccessfullyDownloaded;
				writeStatus();
			}	
		}
		
		return errorMessage;
	}

	/**
	 * names and sizes are parallel arrays and fileSizeTotal is the pack length; every byte lands
	 * in a file only when the sizes sum to that length. Returns false after closing both files on
	 * any exception.
	 */
	private boolean unpackGpk(File gpkFile, String names[], int sizes[], int fileSizeTotal) {
		DebugLog.logWarning("Unpacking GPK...");
		// the pack is stored reversed; it is read window by window from its end,
		// and each consumed window is truncated off the pack
		int bytesFromEnd = 0x20000;
		int bytesInBuffer = 0x20000;
		final int WINDOW_SIZE = 0x20000;
		byte[] buffer = new byte[WINDOW_SIZE];
		int totalBytes = fileSizeTotal;
		// Bytes already written to the current output file.
		int bytesWrittenToCurrentFile = 0;
		int fileIdx = 0;
		int currFileSize = sizes[fileIdx];
		byte[] reverseBuffer = new byte[WINDOW_SIZE];
		String itemName = names[fileIdx];

		RandomAccessFile inputStream = null;
		FileOutputStream output = null;
		try {
			inputStream = new RandomAccessFile(gpkFile, "rw");
			FileChannel fileChannel = inputStream.getChannel();
			File fileName = new File(itemName);
			output = new FileOutputStream(fileName, false);
			
			while (true) {
				// handle a window at a time
				if (bytesFromEnd > totalBytes) {
					// Example with a 300,000-byte pack: windows start at 168,928 and 37,856. The
					// third pass has bytesFromEnd 393,216, so 131,072 - 93,216 = 37,856 bytes
					// remain, read from offset 0.
					bytesInBuffer = WINDOW_SIZE - (bytesFromEnd - totalBytes);
					
					// A pack that is an exact multiple of the window, such as 262,144 bytes,
					// leaves 0 here after its last full window.
					if( bytesInBuffer <= 0x0 ) {
						DebugLog.logWarning("Finished packing GPK exactly divisible by 131072 bytes...crazy!");
						break;
					}

					bytesFromEnd = totalBytes;
				}
				
				fileChannel.position(totalBytes - bytesFromEnd);
				
				inputStream.readFully(buffer, 0, bytesInBuffer);
				
				// Each window is reversed into reverseBuffer, so the end of the pack becomes the
				// start of the first file.
				if (bytesInBuffer == WINDOW_SIZE) {
					for (int i = 0; i < bytesInBuffer; i++) {
						reverseBuffer[(bytesInBuffer - 1) - i] = buffer[i];
					}
				} else {
					DebugLog.logWarning("About finished with the unpacking...");
					for (int i = 0; i < bytesInBuffer; i++)
						reverseBuffer[bytesInBuffer - i - 1] = buffer[i];
				}
				
				// the lead segment of the buffer that currently has unwritten information in it
				int bytesLeftInBufferToWrite = bytesInBuffer;
				
				while (bytesLeftInBufferToWrite > 0) {
					// will either be the amount required to fill out the file byte size, or the entire buffer
				   	int bytesToWriteToCurrentFile = Math.min(bytesLeftInBufferToWrite, currFileSize - bytesWrittenToCurrentFile);
				   	
				   	// Zero means the current file is full: the next file is opened and the loop
				   	// runs again without consuming bytes.
				   	if (bytesToWriteToCurrentFile == 0) {
				   		DebugLog.logWarning("Finished writing file (" + currFileSize + ", " + fileIdx  + "): " + itemName);

				   		fileIdx++;
						bytesWrittenToCurrentFile = 0;

						try { output.close(); } catch( Exception e ) { };

						if( fileIdx < names.length ) {
							currFileSize = sizes[fileIdx];
							itemName = names[fileIdx];
							fileName = new File(itemName);
							output = new FileOutputStream(fileName, false);
						}
				   	}
				   	else
				   	{
					   	// Unwritten bytes start at bytesInBuffer - bytesLeftInBufferToWrite in the
					   	// reversed buffer.
					   	output.write(reverseBuffer, bytesInBuffer - bytesLeftInBufferToWrite, bytesToWriteToCurrentFile);
					   	bytesWrittenToCurrentFile += bytesToWriteToCurrentFile;
					   	bytesLeftInBufferToWrite -= bytesToWriteToCurrentFile;
				   	}
				}

				// The consumed window is cut off the pack, so the pack shrinks as the output files
				// grow.
				fileChannel.truncate(totalBytes - bytesFromEnd);
				// Both sides are shifted by 7 so the product by 100 stays within int for large
				// packs. Example: 300,000 bytes after one window gives 1024 * 100 / 2343 = 43.
				progress = (((bytesFromEnd >> 0x7) * 100) / (totalBytes >> 0x7));
				if (progress > 100) progress = 100;
				
				bytesFromEnd += WINDOW_SIZE;
				
				// A short window was the start of the pack, so unpacking is complete.
				if( bytesInBuffer != WINDOW_SIZE) {
					break;
				};
			}
			
			try
			{
				inputStream.close();
			}
			catch(Exception e)
			{
			}

			try
			{
				output.close();
			}
			catch(Exception e)
			{
			}

			DebugLog.logWarning("Done unpacking GPK.");
		} catch (Exception e) {
			DebugLog.logException("Failed to unpack GPK.", e);
			if( inputStream != null ) {
				try { inputStream.close(); } catch( Exception e2 ) { };
			}
			if( output != null ) {
				try { output.close(); } catch( Exception e2 ) { };
			}
			return false;
		}

		return true;
	}

	/**
	 * Clears only the in-memory counters; the status file is left as is.
	 */
	final void reset()
	{
		pendingQueue.removeAllElements();

		needsRecheck = false;
		verified = false;
		fileIndex = 0;
		pendingBytes = 0;
	}

	private File findGpkFile() {
		// also need to check the /Android/obb/[package name]/ folder.
		File file = findGpkIn(new File(GluUtil.getExternalFilesPath()));
		
		// Search order: the external files dir (.gpk and .obb only), then the obb folder under
		// external storage where any file counts, and finally the app's private dir.
		if(file == null)
		{
			final String pathFormat = "/Android/obb/%s/";
			String obbPath = GluUtil.stripTrailingSlash(
					Environment.getExternalStorageDirectory().getAbsolutePath()) +
					String.format(pathFormat, GluApplication.instance.getPackageName());
			
			file = findGpkInDir(new File(obbPath), true);

			if(file == null)
			{
				obbPath = GluUtil.stripTrailingSlash(
					Environment.getExternalStorageDirectory().getAbsolutePath()) +
					String.format(pathFormat, GluApplication.instance.getPackageName());
				file = findGpkInDir(new File(obbPath), true);
			}
		
			if( file == null )
			{
				file = findGpkIn(GluApplication.instance.getDir("fixme", Context.MODE_PRIVATE));
			}
		}
		
		return file;
	}

	/**
	 * Finds a GPK of the exact special size, unpacks it into the pack files and deletes it.
	 * Returns false with no pack, no configured size or a failed unpack.
	 */
	final boolean splitGpkFile() {
		DebugLog.logWarning("splitGPKFile()");

		File gpkFile = findGpkFile();
		if( gpkFile == null )
		{
			DebugLog.logWarning("Split failed: No GPK file.");
			return false;
		}

		int specialFileSize = getSpecialSize();

		if( specialFileSize <= 0 )
		{
			DebugLog.logWarning("Split failed: Special file size <= 0.");
			return false;
		}

		String filePaths[] = new String[GameLet.specialFileNames.length];
		int[] fileSizes = GameLet.specialFileSizes;
		String gpkPath = gpkFile.getAbsolutePath();
		int pathEndIndex = gpkPath.lastIndexOf('/') + 1;
		String gpkFileDirName = gpkPath.substring(0, pathEndIndex);

		// A pack found in the obb folder is unpacked into the external files dir, which is created
		// first.
		if( gpkFileDirName.contains("/Android/obb/") ) {
			gpkFileDirName = GluUtil.withTrailingSlash(GluUtil.getExternalFilesPath());
		
			new File(gpkFileDirName).mkdirs();
		}

		for( int n = 0; n < GameLet.specialFileNames.length; n++ ) {
			String name = gpkFileDirName + GameLet.specialFileNames[n];
		    filePaths[n] = name;
		}

		GluUtil.stringsToBytes(filePaths);

		if(!unpackGpk(gpkFile, filePaths, fileSizes, specialFileSize))
		{
			DebugLog.logWarning("Split failed: Failed in native.");
			return false;
		}
		
		// The marker and no-media files go next to the outputs, and the pack is deleted only after
		// a successful unpack.
		createMarkerFile(gpkFileDirName + GameLet.bigFileName);
		GluUtil.createNoMediaFile(gpkFileDirName);
		gpkFile.delete();

		return true;
	}

	/**
	 * Places the name in the same directory as the default save file; returns null when no save
	 * file is found or its path has no slash.
	 */
	public File getResourceFile(String theFileName)
	{
		File file = null;
		File defaultSaveFile = GluUtil.findDefaultSaveFile();
		
		if( defaultSaveFile != null ) {
			String path = defaultSaveFile.getAbsolutePath();
			int needle = path.lastIndexOf("/");
			if( needle != -1 )
				file = new File(path.substring(0, path.lastIndexOf("/") + 1) + theFileName);
		}
		
		return file;
	}

	/**
	 * Example with sizes {100, 200}: offset 99 names file 0, offset 100 names file 1 because 100 >
	 * 100 is false. Offsets past the total name the last file.
	 */
	public String getFileNameAtOffset(int iStart) {
		int byteCount = 0;

		for( int i = 0; i < GameLet.specialFileNames.length; i++) {
			byteCount += GameLet.specialFileSizes[i];
			// > not >=
			if(byteCount > iStart ) {
				return GameLet.specialFileNames[i];
			}
		}

		return GameLet.specialFileNames[GameLet.specialFileNames.length - 1];
	}

	// resets all files to unready
	public void resetStatus(boolean writeToFile)
	{
		GluUtil.clearBytes(headerBytes);
		for (int i = 0; i < fileStatusBytes.length; i++)
			fileStatusBytes[i] = 0;
		
		// readStatus passes false because it reloads the file right after.
		if(writeToFile)
			writeStatus();
	}

	/**
	 * Indexes into the array filled by computeSpecialStats.
	 */
	private static final int SPECIAL_STAT_BYTE_START = 0;
	private static final int SPECIAL_STAT_NTH_FILE_START = 1;
	private static final int SPECIAL_STAT_SINGLE_FILE_BYTE_START = 2;

	// compute special resource stats -- where to download on
	public void computeSpecialStats(int stats[])
	{
		int totalBytes = 0;
		int numFiles = 0;
		int currentFileSize = 0;
		
		File resFile = GluUtil.findDefaultSaveFile();
		if( resFile != null ) {
			String basePath = GluUtil.getParentDir(resFile.getAbsolutePath());
			for(int n = 0; n < GameLet.specialFileNames.length; n++)
			{
				String name = GameLet.specialFileNames[n];
				File file = new File(basePath + name);
				// Files are scanned in order and the scan stops at the first missing one.
				if(!file.exists())
				{
					// give up!!!
					break;
				}
				
				int fileSize = (int)file.length();
				
				// A wrong-size file is not counted as complete and its length becomes the offset
				// within it; a non-zero length there also ends the scan.
				if(fileSize != GameLet.specialFileSizes[n]) {
					numFiles--;
					currentFileSize = fileSize;
				}
				
				numFiles++;
				totalBytes += fileSize;
				
				if(currentFileSize != 0)
				{
					// if some of the files are correct, but idx n is not the right size
					break;
				}
			}
		}

		stats[SPECIAL_STAT_BYTE_START] = totalBytes;
		stats[SPECIAL_STAT_NTH_FILE_START] = numFiles;
		stats[SPECIAL_STAT_SINGLE_FILE_BYTE_START] = currentFileSize;
		
		DebugLog.logWarning("stats[SPECIAL_STAT_BYTE_START] = " + totalBytes);
		DebugLog.logWarning("stats[SPECIAL_STAT_NTH_FILE_START] = " + numFiles);
		DebugLog.logWarning("stats[SPECIAL_STAT_SINGLE_FILE_BYTE_START] = " + currentFileSize);
	}
	
	public boolean isVerified() {
		return verified;
	}

	public boolean statusFileExists()
	{
		return getStatusFile().exists();
	}

	public void initializeStatus()
	{
		resetStatus(true);
	}
	
  /**
   * Writes a single zero byte; failures are only logged.
   */
  public void createMarkerFile(String filename)
  {
     try {
        File flagFile = new File(filename);
        FileOutputStream output = new FileOutputStream(flagFile, false);
        
        output.write(0);

        output.close();
     }
     catch( Exception e ) {
           DebugLog.logException("Cannot create a 1 byte file. That's not good. Filename=" + filename, e);
     }
  }
	/**
	 * The flag is persisted at once.
	 */
	public void setSpecialReady(boolean b)
	{
		specialReady = b;
		writeStatus();
	}

	public void readStatus()
	{
		try
		{
			File statusFile = getStatusFile();
			// A one-byte file is the older layout. Its second read hits end of file and returns
			// -1, so specialReady reads false, and the file is rewritten in the full layout below.
			boolean oldTemplateFormat = statusFile.exists() && (statusFile.length() == 1L);
			resetStatus(false);
			
			FileInputStream input = new FileInputStream(getStatusFile());
			mainDownloaded = (input.read() == 1);
			specialReady = (input.read() == 1);
			
			if(!oldTemplateFormat)
			{
				input.read(fileStatusBytes);
				useSdCard = (input.read() == 1);
			}
			
			input.close();

			DebugLog.logWarning("Read resource download data file.");
			
			if(oldTemplateFormat)
			{
				DebugLog.logWarning("Updating old template dlstatus.dat");
				writeStatus();
			}
		}
		catch(Exception e)
		{
			DebugLog.logException("Error reading resource download data file. Will initialize.", e);
			// Any read error replaces the file with zeroed defaults.
			initializeStatus();
		}
	}

	/**
	 * Layout: mainDownloaded, specialReady, 255 status bytes, useSdCard, 258 bytes in all.
	 * Failures are only logged.
	 */
	public void writeStatus()
	{
		try
		{
			FileOutputStream output = new FileOutputStream(getStatusFile(), false);
			output.write(mainDownloaded  ? 1 : 0);
			output.write(specialReady ? 1 : 0);
			output.write(fileStatusBytes);
			output.write(useSdCard ? 1 : 0);
			output.close();

			DebugLog.logWarning("Wrote resource download data file.");
		}
		catch( Exception e ) {
			DebugLog.logException("Error writing resource download data file.", e);
		}
	}

	public File getStatusFile() 
	{
		// The name is appended directly, so the directory path must end in a separator.
		return new File(GluUtil.getSaveDirPath() + "dlstatus.dat");
	}

	public boolean hasSpecialPack()
	{
		return GameLet.specialFileNames != null;
	}

	public int getSpecialSize()
	{
		// Zero when no special pack is configured.
		return !hasSpecialPack() ? 0 : GluUtil.sumArray(GameLet.specialFileSizes);
	}

	public void deleteSpecialFiles() 
	{
		if( GameLet.specialFileNames == null ) return;

		File resFile = GluUtil.findDefaultSaveFile();
		if( resFile != null ) {
			DebugLog.logWarning("Deleting special resource files.");

			String basePath = GluUtil.getParentDir(resFile.getAbsolutePath());
			
			int n;
			for(n = 0; n < GameLet.specialFileNames.length; n++)
			{
				String name = GameLet.specialFileNames[n];
				File file = new File(basePath + name);
				if(file.exists()) file.delete();
			}
		}
	}

	/**
	 * True when there is no special pack. A missing file returns false at once; an oversized file
	 * is deleted and an undersized one kept so a download can continue it. No save file also means
	 * false.
	 */
	public boolean checkSpecialIntegrity()
	{
		boolean fileSizesMatch = true;
		
		if( GameLet.specialFileNames == null ) return fileSizesMatch;

		int n;
		
		File resFile = GluUtil.findDefaultSaveFile();
		if( resFile != null )
		{
			String basePath = GluUtil.getParentDir(resFile.getAbsolutePath());
			
			for(n = 0; n < GameLet.specialFileNames.length; n++)
			{
				String name = GameLet.specialFileNames[n];
				File file = new File(basePath + name);
				
				if(!file.exists() || (file.length() != GameLet.specialFileSizes[n]))
				{
					DebugLog.logWarning("File " + name + " failed. f.exists()=" + file.exists());
					if(file.exists())
					{
						DebugLog.logWarning("length=" + file.length() + "  expected=" + GameLet.specialFileSizes[n]);
						if( file.length() > GameLet.specialFileSizes[n] )
						{
							// delete it if it is larger than the expected file
							file.delete();
						}
						fileSizesMatch = false;
					}
					else
					{
						return false;
					}
				}
			}
		}
		else
		{
			fileSizesMatch = false;
			DebugLog.logWarning("Special files integrity assumed failed. Not even the resource is file downloaded yet.");
		}

		return fileSizesMatch;
	}

	public void startSpecialPackDownload()
	{
		// Each start replaces downloadThread.
		downloadThread = new SpecialPackDownloadThread(this);
		downloadThread.start();
	}

	public void startMainPackDownload()
	{
		downloadThread = new MainPackDownloadThread(this);
		downloadThread.start();
	}

	public boolean hasGpkFile() {
		return findGpkFile() != null;
	}
	
	public boolean isUnpackDone() {
		// Counts as done when no unpack thread was started or when DeviceQuirks.enabled is set.
		return (unpackThread == null) || DeviceQuirks.enabled;
	}
	
	public void startUnpackThread() {
		// With DeviceQuirks.enabled no unpack thread is started.
		if( DeviceQuirks.enabled == false ) {
			unpackThread = new UnpackThread(this);
			unpackThread.start();
		}
	}
	
	public int getProgress() {
		return progress;
	}
	
	public boolean isResumeSupported()
	{
		// Fixed at false, so the single temp file branches of downloadPack do not run.
		return false;
	}

	public void checkLicense()
	{
		DebugLog.logPair("GluGame/GoogleLicense", "checking download status");

		if(licenseChecked)
		{
			DebugLog.logPair("GluGame/GoogleLicense", "checked already");
			return;
		}
		
		// Set before any further call, so a later call returns early even if this one throws.
		licenseChecked = true;

		com.android.vending.licensing.i.a(licenseStatusCallback);

		licenseChecker = new com.android.vending.licensing.v(
				GameLet.instance,
				new com.android.vending.licensing.i(
						GameLet.instance,
						new com.android.vending.licensing.g(saltBytes,
								GameLet.instance.getPackageName(),
								GameLet.instance.deviceId)),
								"BASE64_PUBLIC_KEY_PLACEHOLDER");
		licenseChecker.a(licenseCallback);
	}

	public boolean isLicenseResolved()
	{
		return licenseResolved;
	}
	
	public String getSpecialUrl()
	{
		// After a timeout the property URL is used; otherwise overrideUrl wins when set.
		return licenseTimedOut ? (String) GameLet.instance.gameProperties.get(GameLet.specialFileUrl) : (overrideUrl != null ? overrideUrl : (String) GameLet.instance.gameProperties.get(GameLet.specialFileUrl));
	}

	public void onLicenseTimeout() {
		DebugLog.logPair("GluGame/GoogleLicense", "license check timed out");
		// A timeout also counts as resolved, so waiters on isLicenseResolved can go on.
		licenseTimedOut = true;
		licenseResolved = true;
	}
	
	// no checksum runs in the background; only the unpacking of a GPK does
	public boolean isChecksumRunning()
	{
		return !isUnpackDone();
	}

	// cursor[0]: bytes on disk of the special pack (see computeSpecialStats for [1] and [2]),
	// plus the main file's size once it is complete
	public void getDownloadStatus(int cursor[])
	{
		if(hasSpecialPack())
			computeSpecialStats(cursor);

		File resFile = GluUtil.findDefaultSaveFile();
		// The main file adds to the count only once it has exactly its full size.
		if(resFile != null && resFile.length() == GameLet.resFileSize)
			cursor[0] += (int)resFile.length();
	}

	// getDownloadStatus holds nothing open
	public void releaseDownloadStatus()
	{
	}

	public boolean hasTempFile()
	{
		// False when no default save file exists or the temp pack is empty.
		File tempGpkFile = getResourceFile("tmpgpk.gpk");
		return tempGpkFile != null && tempGpkFile.length() > 0;
	}
}
