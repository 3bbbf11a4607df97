/*
 * Downloads a product item's zip data file on a background thread, unpacks it into a per-item
 * folder on internal storage or the SD card, and records the item in local SQLite tables.
 * doInBackground hands the item to executeDownload, which runs downloadVirtualGood. That method
 * drives the integer downloadState through connecting, stream open, written, extracted and saved,
 * calling openDownloadStream, writeResponseToFile, extractVirtualGood and saveItemToDatabase in
 * turn. Byte progress goes through publishProgress to updateProgressViews, and onPostExecute
 * passes the item, or null on failure, to handleResult, which reads downloadState and
 * lastException to choose views, dialogs and listener calls. downloadVirtualGood also reads
 * downloadState and reopenStream as they were when it started, so that starting state decides which
 * branch it takes.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DownloadTask extends AsyncTask<ProductItem, Integer, ProductItem> {
    /**
     * Holds the exception that ended the background run; executeDownload sets it, onPreExecute
     * clears it, and handleResult uses it to pick the failure path.
     */
    private Exception lastException = null;
    /**
     * The adapter supplies the Context and the file-name helper, and receives errorMessage,
     * finishedCount and the task's removal when the task ends.
     */
    final DownloadAdapter manager;
    public ProgressBar progressBar;
    public TextView statusText;
    /**
     * Optional second set of views mirroring progressBar and statusText; the failure branches
     * write secondaryStatusText whenever secondaryProgressBar is set, so both must be set
     * together.
     */
    public ProgressBar secondaryProgressBar = null;
    public TextView secondaryStatusText;
    ProductItem currentItem = null;
    public int retryCount = 0;
    public boolean finished = false;
    public Button retryButton = null;
    public Button cancelButton = null;
    public ImageView warningIcon = null;
    public ImageView failureIcon = null;
    /**
     * Content length reported by the server, 0 while unknown; it drives the percent math in
     * writeResponseToFile and decides whether updateProgressViews touches the status text.
     */
    long totalBytes = 0;
    long downloadedBytes = 0;
    private String downloadPath = null;
    /**
     * Current step of the download, compared with TJCVirtualGoods constants and sometimes advanced
     * with ++; its value also chooses internal or SD-card paths in several methods.
     */
    int downloadState = TJCVirtualGoods.DOWNLOAD_NOT_STARTED;
    int storageLocation = -1;
    /**
     * Body stream opened by openDownloadStream; writeResponseToFile consumes it and closes it on
     * every path, and a pass that does not write it closes it at once.
     */
    InputStream responseStream = null;
    /**
     * Becomes true after any write attempt, whether it succeeds or fails. While it is true,
     * downloadVirtualGood opens a new stream even when the state is past DOWNLOAD_CONNECTING, and
     * it leaves the state as it is instead of moving it to DOWNLOAD_STREAM_OPEN.
     */
    boolean reopenStream = false;
    /**
     * Folder the item was unpacked into, without a trailing slash; it stays empty for items with
     * no data file and is handed to the download listener as the data file location.
     */
    String targetDirectory = "";
    
    /**
     * Each task serves one adapter; handleResult removes the task from that adapter when it ends.
     */
    public DownloadTask(DownloadAdapter manager) {
        this.manager = manager;
    }
    
    
    
    //This writes the InputStream to a temporary zip file
    private void writeResponseToFile(File targetFile) throws TapjoyException, IOException{
    
        // Copies responseStream into targetFile in 1 KB chunks and publishes whole-percent
        // progress; both streams are closed on success and on failure, and any failure is
        // rethrown.
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(targetFile);
            byte bytes[] = new byte[1024];
            int len=0;
            int lastProgress = 0;        
            // With totalBytes 0 or less no bytes are copied and the file is left empty; the
            // STREAM_OPEN path in downloadVirtualGood refuses a totalBytes of 0 before getting
            // here.
            if(this.totalBytes > 0){
                // totalBytes/100 is integer division done before the float conversion: 2,000 bytes
                // gives 20.0, so after 1,024 bytes progress is 51. Under 100 bytes the interval is
                // 0.0, the quotient is infinite and the int cast yields Integer.MAX_VALUE, which
                // the cap below turns into 100.
                final float interval = this.totalBytes/100;
                progressBar.setMax(100);
                if(secondaryProgressBar != null){
                    secondaryProgressBar.setMax(100);
                }
                    
                while ((len = responseStream.read(bytes, 0, 1024)) > -1) {
                    // A zero-length read or a cancellation aborts the copy with code 13, and the
                    // catch blocks below close both streams.
                    if (len == 0 || this.isCancelled() == true) {
                        throw new TapjoyException("fail to read", 13);
                    }
                    fos.write(bytes, 0, len);
                    downloadedBytes += len;
                    int progress = (int) (downloadedBytes/interval);
                    // Progress is published only when the whole percent rises, so at most about
                    // 100 updates reach the UI thread whatever the file size.
                    if (progress > lastProgress) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        lastProgress = progress;
                        this.publishProgress(progress);
                    }
                }
                // A stream that ends before progress reaches 100 counts as a short read: with
                // 2,000 bytes expected, an end at 1,900 leaves lastProgress at 95 and throws.
                if (len==-1 && lastProgress < 100) {
                    throw new TapjoyException("fail to read", 13);
                }
                fos.flush();
            }
            fos.close();
            responseStream.close();
        }catch(FileNotFoundException e){
            if (fos != null) {
                fos.close();
            }
            if (responseStream != null) {
                responseStream.close();
            }
            throw e;
        }catch(Exception e){
            if (fos != null) {
                fos.close();
            }
            if (responseStream != null) {
                responseStream.close();
            }
            throw e;
        }
    }

    
    
    
    
    
    
    //This method extracts the downloaded zip file
    private void extractVirtualGood(File vgFile, ProductItem vgItem) throws IOException {
        // Unpacks vgFile into vgDownloads/<zip name without extension>/, on the SD card when the
        // state is DOWNLOADED_TO_SDCARD and under the internal data path otherwise, and records
        // that folder in targetDirectory. A ZipException deletes the zip itself, while any other
        // failure deletes the output folder; both are rethrown for downloadVirtualGood and then
        // handleResult.
        TapjoyLog.i("DownloadVirtualGood", "extractDownloadedVirtualGood file: " + vgFile.getName() + ", size: " + vgFile.length() + ", vgitem: " + vgItem.getName() + ", owned: " + vgItem.getNumberOwned());
        String fileName = DownloadAdapter.getFileName(manager, vgItem.getDatafileUrl());
        // Drops the last four characters, the extension, so "sword.zip" becomes "sword"; a name
        // shorter than four characters throws StringIndexOutOfBoundsException.
        String tempName = fileName.substring(0, fileName.length()-4);
        if(tempName != null && !tempName.equals("")){
            
            /*
            *    The folder path includes the ZIP file name, so the
            *    contents of the ZIP file are added to a folder of their
            *    own having the same name as the ZIP file itself.
            */
            //Creating the path for the folder to hold the extracted contents
            String pathName = null;
            // The target follows the state, not where the zip was found: DOWNLOADED_TO_SDCARD
            // unpacks to the card, and every other state unpacks internally.
            if (this.downloadState == TJCVirtualGoods.DOWNLOADED_TO_SDCARD) {
                pathName = "/sdcard/" + TJCVirtualGoods.clientPackage + "/vgDownloads/" + tempName +"/";
                TJCVirtualGoods.setSdCardUsed(true);
            } else {
                pathName = TJCVirtualGoods.dataPath + TJCVirtualGoods.clientPackage + "/vgDownloads/" + tempName + "/";
            }
            // Strips the trailing slash, so ".../vgDownloads/sword/" is stored as
            // ".../vgDownloads/sword".
            this.targetDirectory = pathName.substring(0, pathName.length()-1);
            
            
            File outputFileDirectory = new File(pathName);
            TapjoyLog.i("DownloadVirtualGood", "File saving to: " + outputFileDirectory.getPath());
            TapjoyLog.i("DownloadVirtualGood", "File saving to: " + outputFileDirectory.getName());
            
            
            
            
            //output some info on the storage available on the device
            File path = Environment.getDataDirectory();
            // Free space is logged as available blocks times block size, in KB: 1,000 blocks of
            // 4,096 bytes log 4000 KB. The figures are only logged and never checked here.
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            TapjoyLog.i("File System", "FREE INTERNAL MEMORY: " + ((availableBlocks * blockSize) / 1024) + " KB");
            
            
            path = Environment.getExternalStorageDirectory();
            stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            TapjoyLog.i("File System", "FREE EXTERNAL MEMORY: " + ((availableBlocks * blockSize) / 1024) + " KB");
            
            

            //Check to see if directory exists.
            //If it does not, then create the directory first.
            if(outputFileDirectory.mkdirs()){
                TapjoyLog.i("DownloadVirtualGood", "Created directory: " + outputFileDirectory.getPath());
            }
            
            
            
            //attempt to extract the ZIP file
            try {
                // Opening the ZipFile throws ZipException for an unreadable archive, which the
                // first catch below handles by deleting vgFile.
                ZipFile zipFile = new ZipFile(vgFile);
                
                 if(zipFile != null){
                    for (Enumeration<?> enumeration = zipFile.entries(); enumeration.hasMoreElements();) {
                        // Cancellation marks the state DOWNLOAD_FAILED and stops after the entries
                        // already written; the method then closes the zip and returns normally.
                        if (this.isCancelled()) {
                            this.downloadState = TJCVirtualGoods.DOWNLOAD_FAILED;
                            break;
                        }
                        ZipEntry entry = (ZipEntry) enumeration.nextElement();
                        if(entry != null){
                            try {
                                 this.extractEntry(pathName, entry, zipFile);
                            } catch(Exception e) {
                                 //throw exception back to onPostExecute to handle
                                 TapjoyLog.e("DownloadVirtualGood", "Error trying to create files and folders e: " + e.toString());
                                 // Rethrown so that the outer catches clean up: a ZipException
                                 // deletes the zip, and anything else deletes the output folder.
                                 zipFile.close();
                                 throw (e);
                            }
                        }
                    }
                    zipFile.close();
                 }
            } catch(ZipException ze) {
                //This means the zip download was corrupted.
                TapjoyLog.e("DownloadVirtualGood", "ZipException e: " + ze.toString());
                //Delete downloaded zip file here
                vgFile.delete();
                //throw exception back to onPostExecute to handle
                throw(ze);
            } catch (Exception e) {
                // Deleting the directory in case of error.
                TapjoyLog.e("DownloadVirtualGood", "Extraction failed e: " + e.toString());
                // The partly extracted folder is removed so that a later attempt starts from an
                // empty directory.
                deleteDirectory(outputFileDirectory);
                // throw exception back to onPostExecute to handle
                throw e;
            }
        }            
    }

    /**
     * Writes one zip entry under pathName: directories are created, and files get their parent
     * folders first and are then copied in 1 KB chunks. Spaces in paths become "%20", and file
     * names starting with a dot get a "DOT" prefix instead, so "a b/.cfg" is written as
     * "a%20b/DOTcfg".
     */
    private void extractEntry(String pathName, ZipEntry entry, ZipFile zipFile) throws IOException {
        byte[] buffer;
        File subDir = null;
        FileOutputStream outputStream = null;
        String name = entry.getName();
        String rootDirName = "";
        // The raw entry name is checked before any rewriting. An entry like "../x" resolves
        // outside pathName and is rejected with a ZipException, which extractVirtualGood treats
        // like a corrupt archive.
        if (!isInsideDirectory(new File(pathName), new File(pathName, name))) {
            throw new ZipException("Entry is outside of the target directory: " + name);
        }
        if (entry.isDirectory()) {
            name = pathName + name;
            // The %20 rewrite happens only after the containment check above, which used the
            // unchanged name.
            subDir = new File(name.replaceAll(" ", "%20"));
            if(!subDir.exists() && subDir.mkdirs()){
                TapjoyLog.i("DownloadVirtualGood", "Created directory");
            }
        } else {
            try {
                int x = name.indexOf('/');
                if (x > -1) {
                    // rootDirName is the part before the last slash, so "img/ui/a.png" gives
                    // "img/ui"; it stays empty for entries at the top level.
                    rootDirName = name.substring(0, name.lastIndexOf("/"));
                    String rootPath = pathName + rootDirName;
                    rootPath = rootPath.replaceAll(" ", "%20");
                    File rootPathDir = new File(rootPath);
                    if (!rootPathDir.exists()) {
                        if (rootPathDir.mkdirs()){
                            TapjoyLog.i("DownloadVirtualGood", "Created directory");
                        }
                    }
                }       

                String fileOnlyName = name.substring(name.lastIndexOf("/") + 1, name.length());
                //filenames starting with . are stored with a DOT prefix instead
                if (fileOnlyName.startsWith(".")) {
                    // A top-level ".cfg" has an empty rootDirName, so name becomes "/DOTcfg" and
                    // is then joined with pathName below.
                    String newFileName = "DOT" + fileOnlyName.substring(1, fileOnlyName.length());
                    name = rootDirName + "/" + newFileName;
                }
                name = name.replaceAll(" ", "%20");
                
                File outputFile = new File(pathName, name);
                
                // createNewFile returns false for an existing file, so a file left by an earlier
                // run keeps its content and the entry is not copied again.
                if(outputFile.createNewFile()){
                    buffer = new byte[1024];
                    outputStream = new FileOutputStream(outputFile);
                    InputStream in = null;
                    try {
                        in = zipFile.getInputStream(entry);
                        int bytesread=0;
                        while ((bytesread = in.read(buffer, 0, 1024)) > -1) {
                            outputStream.write(buffer, 0, bytesread);
                        }
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        outputStream.close();
                    }
                }
                
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                //throw exception back to onPostExecute to handle
                throw (fnfe);
            } catch (IOException ioe){
                ioe.printStackTrace();
                //throw exception back to onPostExecute to handle
                throw (ioe);
            } catch (Exception e){
                e.printStackTrace();
                //throw exception back to onPostExecute to handle
                throw (e);
            }           
        }                   
    } 

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. Appending the
     * separator keeps "/data/x/vg" from matching a sibling such as "/data/x/vgOther", and the base
     * itself also counts as inside.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }
    
     
    
    
    
    //This methods gets called by the doInBackground method to execute the downloading process
    private boolean downloadVirtualGood(ProductItem vgItem) throws Exception {
        // Runs one pass of the download state machine for vgItem and returns true only when the
        // item was saved to the database. False means the pass stopped in a state that still needs
        // another step. Failures set downloadState, sometimes manager.errorMessage, clean up
        // files, and are rethrown to executeDownload.
        TapjoyLog.i("DownloadVirtualGood", "downloadVirtualGood: " + vgItem.getName() + ", owned: " + vgItem.getNumberOwned());
        boolean downloadComplete = true;
        String path;
        // The base path follows the state on entry. A fresh task uses the TJCVirtualGoods.dataPath prefix
        // ("data/data/" by default), any state at or above DOWNLOAD_TO_SDCARD uses the SD card, and other states use
        // an empty prefix, which makes the folders below relative to the working directory.
        if (this.downloadState == TJCVirtualGoods.DOWNLOAD_NOT_STARTED) {
            path = TJCVirtualGoods.dataPath;
        }else if (this.downloadState >= TJCVirtualGoods.DOWNLOAD_TO_SDCARD) {
            //This means the virtual good will download from the SD Card
            path = "/sdcard/";
            TJCVirtualGoods.setSdCardUsed(true);
        }else {
            path = "";
        }
        
        //Create a temp folder if it does not exist
        File tempZipFileDirDevice = new File(path + TJCVirtualGoods.clientPackage + "/tempZipDownloads/");
        if (!tempZipFileDirDevice.exists() && tempZipFileDirDevice.mkdirs()) {
            TapjoyLog.i("DownloadVirtualGood", "Temp directory [" + path + TJCVirtualGoods.clientPackage + "/tempZipDownloads/"  + "] created in temp download folder.");
        }
        
        String fileName = DownloadAdapter.getFileName(manager, vgItem.getDatafileUrl());
        
        //No downloadable content for this item
        if (fileName == null || fileName.equals("")) {
            TapjoyLog.i("DownloadVirtualGood", vgItem.getName() + " do not have any attched file to download");
            vgItem.setDataFileLocation("");
            this.saveItemToDatabase(vgItem);
            this.downloadState = TJCVirtualGoods.DOWNLOAD_COMPLETED_ON_DEVICE;
            return downloadComplete;
        }
        
        //Fetching the filename
        String tempName = fileName.substring(0, fileName.length()-4);
        //Set up directory to unpack download later
        String vgDirectory =  path + TJCVirtualGoods.clientPackage + "/vgDownloads/" + tempName + "/";
        File vgDirectoryFile = new File(vgDirectory);
        this.downloadPath = vgDirectory;
        if (!vgDirectoryFile.exists() && vgDirectoryFile.mkdirs()) {
            TapjoyLog.i("DownloadVirtualGood", "Directory [" + tempName + "] created.");
        }
        
        //Starting value of the simulated progress loop
        int percent = 10;
        if(this.downloadState == TJCVirtualGoods.DOWNLOAD_NOT_STARTED) {
            this.downloadState = TJCVirtualGoods.DOWNLOAD_CONNECTING;
        }
        // A stream is opened on a first pass, and again whenever an earlier write attempt set
        // reopenStream. In the second case the state is left alone, so a pass that started in
        // DOWNLOAD_TO_SDCARD reaches its own branch below.
        if (this.downloadState == TJCVirtualGoods.DOWNLOAD_CONNECTING || this.reopenStream) {
            try {
                ArrayList<Object> retValArray = this.openDownloadStream(vgItem);
                // Index 1 holds the content length only when the server sent a positive one;
                // otherwise totalBytes keeps its previous value.
                if (retValArray.size() > 1) {
                    this.totalBytes = ((Integer) retValArray.get(1)).intValue();
                }
                if (retValArray.size() > 0) {
                    this.responseStream = (InputStream) retValArray.get(0);
                    if (!this.reopenStream) {
                        this.downloadState = TJCVirtualGoods.DOWNLOAD_STREAM_OPEN;
                    }
                }
            } catch (Exception e) {
                // On a connection failure the half-made item folder is removed and the state
                // becomes DOWNLOAD_FAILED, which handleResult shows as a failed download.
                this.downloadState = TJCVirtualGoods.DOWNLOAD_FAILED;
                // Deleting the directory in case of error.
                deleteDirectory(vgDirectoryFile);
                throw e;
            }
        }
        
        File vgFile = null;
        boolean provideProgress = true;
        // In the stream-open state, a temp zip already on internal storage or the SD card is
        // reused without downloading. Otherwise a new internal temp zip is made if there is enough
        // space.
        if (this.downloadState == TJCVirtualGoods.DOWNLOAD_STREAM_OPEN) {
            vgFile = new File(TJCVirtualGoods.dataPath + TJCVirtualGoods.clientPackage +"/tempZipDownloads/", tempName + ".zip");
            //check to see if file exists in device memory
            boolean zipAlreadyPresent = false;
            if (vgFile.exists()) {
                TapjoyLog.i("DownloadVirtualGood", "Creating empty zip file for" + vgItem.getName() + " at device.");
                this.reopenStream = false;
                this.downloadState = TJCVirtualGoods.DOWNLOADED_TO_DEVICE;
                zipAlreadyPresent = true;
            } else {
                vgFile = new File("/sdcard/" + TJCVirtualGoods.clientPackage +"/tempZipDownloads/", tempName + ".zip");
                TJCVirtualGoods.setSdCardUsed(true);
                if (vgFile.exists()) {
                    //If files exists in sd card
                    TapjoyLog.i("DownloadVirtualGood", vgItem.getName() + " already downloaded at SD card.");
                    // Reports 10, 20, …, 100, so the bars jump to full for a zip already on the
                    // card.
                    for (int i=1;i<=10;i++) {
                        this.publishProgress(i*10);
                    }
                    this.reopenStream = false;
                    this.downloadState = TJCVirtualGoods.DOWNLOADED_TO_SDCARD;
                    zipAlreadyPresent = true;
                } else {
                    //Checking to see if we are give an invalid InputStream.
                    if (this.totalBytes == 0) {
                        // Deleting the directory in case of error.
                        if (vgDirectoryFile.exists()) {
                            vgDirectoryFile.delete();
                        }
                        this.downloadState = TJCVirtualGoods.DOWNLOAD_FAILED;
                        this.responseStream.close();
                        String errorMsg = "Network is very slow or down. Please check network proxy settings.";
                        // Sending errorMsg to the attached Adapter
                        this.manager.errorMessage = errorMsg;
                        throw new Exception(errorMsg);
                    }        
                    
                    //check enough space to download into device
                    if (StorageUtil.getAvailableInternalMemorySize() > this.totalBytes) {
                        //If files not exist in device memory and the free space is enough
                        tempZipFileDirDevice = new File(tempZipFileDirDevice, tempName + ".zip");
                        // If the file appeared since the exists check, createNewFile fails and the
                        // existing file is treated as already downloaded to the device.
                        if (tempZipFileDirDevice.createNewFile()) {
                            //creates temporary zip file on device for download 
                            vgFile = tempZipFileDirDevice;
                            TapjoyLog.i("DownloadVirtualGood", "Creating empty zip file for" +vgItem.getName() + " in temp folder.");
                        }else {
                            this.downloadState = TJCVirtualGoods.DOWNLOADED_TO_DEVICE;
                            this.reopenStream = false;
                            zipAlreadyPresent = true;
                        }
                    }else {
                        // Not enough internal space: the internal item folder is removed and the
                        // state becomes DOWNLOAD_TO_SDCARD, which makes handleResult offer the SD
                        // card if it has room.
                        deleteDirectory(new File(TJCVirtualGoods.dataPath + TJCVirtualGoods.clientPackage + "/vgDownloads/" + tempName + "/"));
                        this.downloadState = TJCVirtualGoods.DOWNLOAD_TO_SDCARD;
                        this.reopenStream = false;
                        this.responseStream.close();
                        throw (new Exception("No more space is available on Device."));
                    }

                }
            }
            
            // Only a freshly created temp zip is written; reused files go straight to extraction
            // with simulated progress.
            if (!zipAlreadyPresent) {
                try {
                    this.writeResponseToFile(vgFile);
                    // reopenStream also turns true on success, so any later pass opens a new
                    // stream.
                    this.reopenStream = true;
                    this.downloadState = TJCVirtualGoods.DOWNLOADED_TO_DEVICE;
                } catch (FileNotFoundException fnf) {
                    vgFile.delete();
                    // A failed write deletes the partial zip and resets to DOWNLOAD_NOT_STARTED,
                    // with reopenStream true so that the next pass reconnects.
                    this.downloadState = TJCVirtualGoods.DOWNLOAD_NOT_STARTED;
                    this.reopenStream = true;
                    fnf.printStackTrace();
                    throw (fnf);
                } catch (Exception e) {
                    vgFile.delete();
                    this.downloadState = TJCVirtualGoods.DOWNLOAD_NOT_STARTED;
                    this.reopenStream = true;
                    e.printStackTrace();
                    throw (e);
                }
            } else {
                this.responseStream.close();
                provideProgress = false;
            }
        } else if (this.downloadState == TJCVirtualGoods.DOWNLOAD_TO_SDCARD) {
            try {
                vgFile = new File(tempZipFileDirDevice, tempName + ".zip");
                this.writeResponseToFile(vgFile);
                this.reopenStream = true;
                this.downloadState = TJCVirtualGoods.DOWNLOADED_TO_SDCARD;
            } catch (FileNotFoundException fnf) {
                vgFile.delete();
                // On failure the state stays DOWNLOAD_TO_SDCARD, so handleResult can offer the SD
                // card again.
                this.downloadState = TJCVirtualGoods.DOWNLOAD_TO_SDCARD;
                this.reopenStream = true;
                fnf.printStackTrace();
                throw (fnf);
            } catch (Exception e) {
                vgFile.delete();
                this.downloadState = TJCVirtualGoods.DOWNLOAD_TO_SDCARD;
                this.reopenStream = true;
                e.printStackTrace();
                throw (e);
            }
        } else {
            provideProgress = false;
        }
        
        if (!provideProgress) {
            // Now we mock increment the progress up to 100%
            for (int i=percent; i<1009; i++) {
                this.publishProgress(i/10);
            }
        }
        
        // Extraction looks for the temp zip internally first and then on the SD card, whichever
        // state named the location.
        if (this.downloadState == TJCVirtualGoods.DOWNLOADED_TO_DEVICE || this.downloadState == TJCVirtualGoods.DOWNLOADED_TO_SDCARD) {
            try {
                vgFile = new File(TJCVirtualGoods.dataPath + TJCVirtualGoods.clientPackage +"/tempZipDownloads/", tempName + ".zip");
                if (!vgFile.exists()) {
                    vgFile = new File("/sdcard/" +TJCVirtualGoods.clientPackage + "/tempZipDownloads/", tempName + ".zip");
                    TJCVirtualGoods.setSdCardUsed(true);
                }
                this.extractVirtualGood(vgFile, vgItem);
                // The item is saved only if the state after this increment equals
                // EXTRACTED_ON_DEVICE or EXTRACTED_ON_SDCARD, so those constants must directly
                // follow DOWNLOADED_TO_DEVICE and DOWNLOADED_TO_SDCARD.
                this.downloadState++;
            } catch (Exception e) {
                // A failure after an SD-card download ends in DOWNLOAD_FAILED with a no-space
                // message. A failure after an internal download moves to DOWNLOADED_TO_SDCARD, so
                // handleResult considers the card. A state already set to DOWNLOAD_FAILED is kept.
                deleteDirectory(vgDirectoryFile);
                if (this.downloadState != TJCVirtualGoods.DOWNLOAD_FAILED) {
                    if (this.downloadState == TJCVirtualGoods.DOWNLOADED_TO_SDCARD) {
                        this.manager.errorMessage = "No more space is available on Device and SD Card";
                        this.downloadState = TJCVirtualGoods.DOWNLOAD_FAILED;
                    }else {
                        this.downloadState = TJCVirtualGoods.DOWNLOADED_TO_SDCARD;
                    }
                }
                throw e;
            }
        }
        
        // After saving, the temp zip is deleted and the state advances once more to its completed
        // value.
        if (this.downloadState == TJCVirtualGoods.EXTRACTED_ON_DEVICE || this.downloadState == TJCVirtualGoods.EXTRACTED_ON_SDCARD) {
            
            try {
                this.saveItemToDatabase(vgItem);
                // vgFile is the temp zip located before extraction, so the zip is deleted here,
                // not the extracted folder.
                String loc = vgFile.getAbsolutePath();
                
                if (vgFile.delete()) {
                    TapjoyLog.i("Virtual Goods", "Temp File [" + loc + "] deleted.");
                }else {
                    TapjoyLog.i("Virtual Goods", "Temp File [" + loc + "] not deleted.");
                }
                this.downloadState++;
                downloadComplete = true;
            } catch (Exception e) {
                this.downloadState = TJCVirtualGoods.DOWNLOAD_FAILED;
                throw e;
            }
        }else {
            // Any other state means the pass stopped short; executeDownload turns false into a
            // null result.
            downloadComplete = false;
        }
        
        return downloadComplete;
    }
    
    
    
    
    
    //Deletes a directory if it exists
    private boolean deleteDirectory(File dir) {
        // Deletes dir and everything under it depth first, stopping at the first child that can't
        // be removed. It returns false when dir does not exist or any deletion fails, and true
        // only when dir itself was deleted.
        TapjoyLog.i("File System", "deleting directory: " + dir.getPath());
        boolean done = false;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    if (!deleteDirectory(new File(dir, children[i]))) {
                        return done;
                    }
                }
            }
            done = dir.delete();
        }
        return done;
    }
    
    
    
    //Saves the virtual good item to the database
    private void saveItemToDatabase(ProductItem item) {
        // Inserts the item into tapjoy_VGStoreItems and, only if that insert succeeds, one
        // tapjoy_VGStoreItemAttribute row per attribute. The stored path is the item's extracted
        // folder: internal for states up to EXTRACTED_ON_DEVICE, on the SD card above that, or
        // empty when the item has no data file.
        TapjoyLog.i("Database", "saveInfo: " + item.getName());
        TapjoyLog.i("Database", "vgDownloadState: " + downloadState);
        String itemFolderPath = "";
        boolean inserted = false;
        
        //Setting up virtual good's proper directory
        String fileName = item.getDatafileUrl();
        if (fileName != null && !fileName.equals("")) {
            // Takes the last URL segment minus four characters, so ".../files/sword.zip" gives
            // "sword".
            String tempName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()-4);
            if(this.downloadState <= TJCVirtualGoods.EXTRACTED_ON_DEVICE){
                itemFolderPath = TJCVirtualGoods.dataPath + TJCVirtualGoods.clientPackage +"/vgDownloads/";
            }else {
                itemFolderPath = "/sdcard/" + TJCVirtualGoods.clientPackage + "/vgDownloads/";
            }
            itemFolderPath = itemFolderPath + tempName;
        }
        
        //Write value to the Item Table
        if (item != null) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(this.manager.context);
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO tapjoy_VGStoreItems (VGStoreItemID, AppleProductID, Price, Name");
            sql.append(",Description , ItemTypeName , ItemsOwned , ThumbImageName , FullImageName , DataFileName )");
            sql.append(" VALUES (");
            sql.append("?,");
            sql.append("?,");
            // Price goes into the SQL text unquoted with commas removed, so "1,200" becomes 1200.
            // Name, description and type go in as quoted literals through escapeQuotes, and the
            // remaining columns are bound with placeholders.
            String tempStr = "" + item.getPrice();
            if (tempStr != null) {
                if(tempStr.indexOf(",")>-1) {
                    tempStr = tempStr.replaceAll(",","");
                }
                sql.append(tempStr + ",");
            }
            sql.append("'" + StringEscapes.escapeQuotes(item.getName()) + "',");
            sql.append("'" + StringEscapes.escapeQuotes(item.getDescription()) + "',");
            sql.append("'" + StringEscapes.escapeQuotes(item.getItemTypeName()) + "',");
            sql.append(item.getNumberOwned() + ",");
            sql.append("?,");
            sql.append("?,");
            sql.append("?)");

            try {
                // Bound values pass through String.valueOf, so a null thumbnail or full image name
                // is stored as the text "null".
                db.execSQL(sql.toString(), new Object[] {
                        String.valueOf(item.getId()),
                        String.valueOf(item.getAppleProductID()),
                        String.valueOf(item.getThumbImageName()),
                        String.valueOf(item.getFullImageName()),
                        itemFolderPath });
                inserted = true;
            } catch (SQLiteConstraintException e)
            {
                TapjoyLog.i("Database", "Row already exists");
            }
            
            if (inserted) {
                //Write values to the Attribute Table
                List<VirtualGoodAttribute> attributes = item.getAttributes();
                for (int i=0; i<attributes.size(); i++) {
                    VirtualGoodAttribute attribute = attributes.get(i);
                    StringBuilder insert = new StringBuilder(); 
                    insert.append("INSERT INTO tapjoy_VGStoreItemAttribute ( VGStoreItemID, AttributeName, AttributeValue)");
                    insert.append(" Values (");
                    insert.append("?,");
                    insert.append("'" + StringEscapes.escapeQuotes(attribute.getAttributeName()) + "',");
                    insert.append("'" + StringEscapes.escapeQuotes(attribute.getAttributeValue()) + "')");
                    
                    try {
                        db.execSQL(insert.toString(), new Object[] { String.valueOf(item.getId()) });
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                    
                }

            }

        }
    }    
    
    
    
    
    //Called by downloadVirtualGood() to open the stream to the file
    private ArrayList<Object> openDownloadStream(ProductItem vgItem) throws TapjoyException {
        // Opens the data file URL and returns a list holding the buffered body stream, plus the
        // length as an Integer at index 1 only when the server reports a positive length. Spaces
        // become "%20" first, the connect and read timeouts are 15 seconds, and failures are rethrown as
        // TapjoyException with code 12, 11 or 13 by cause.
        ArrayList<Object> ret = new ArrayList<Object>();
        try {
            String fileUrl = vgItem.getDatafileUrl();
            fileUrl = fileUrl.replaceAll(" ", "%20");
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            int rawLength = connection.getContentLength();
            InputStream input = connection.getInputStream();
            input = new BufferedInputStream(input);
            ret.add(input);
            if (rawLength > 0) {
                ret.add(new Integer(rawLength));
            }
        } catch (SocketTimeoutException ste) {
            TapjoyLog.e("Tapjoy", "Network request time out.");
            throw new TapjoyException(ste.getMessage(), 12);
        } catch (MalformedURLException me) {
            TapjoyLog.e("Virtual Goods", "Fail to access URL.");
            throw new TapjoyException(me.getMessage(), 11);
        }catch (IOException e) {
            TapjoyLog.e("Virtual Goods", "Fail to access URL.");
            throw new TapjoyException(e.getMessage(), 13);
        }
     
        return ret;
    }

    


    
    /*-------------------------------------------------------------------------------------------------------------
     *                                            EVENT METHODS
     -------------------------------------------------------------------------------------------------------------*/
    
    //This method does the actual downloading on a background thread. 
    protected ProductItem executeDownload(ProductItem... params) {
        // Returns the item only when downloadVirtualGood reports completion. An exception or an
        // incomplete pass both give null, and only an exception is kept in lastException.
        ProductItem result = null;
        try {
            this.currentItem = params[0];
            boolean downloadComplete = downloadVirtualGood(this.currentItem);
            if (downloadComplete == false) { 
            }else {
               result = this.currentItem;
               this.finished = true;
            }
        }catch (Exception e) {
            result = null;
            this.lastException = e;
        }
             
        return result;
    }
    
    /**
     * Runs on the UI thread before the download; statusText and progressBar are used without null
     * checks, so they must be set beforehand.
     */
    protected void onPreExecute() {
        this.lastException = null;
        statusText.setText("Downloading... 0%");
        progressBar.setVisibility(View.VISIBLE);
        if (this.secondaryProgressBar != null) {
            this.secondaryProgressBar.setVisibility(View.VISIBLE);
        }
        if (this.secondaryProgressBar != null) {
            this.secondaryProgressBar.setProgress(0);
        }
        if (this.secondaryStatusText != null) {
            this.secondaryStatusText.setText("Downloading... 0%");
        }
    }
    
    /**
     * Status text changes only when totalBytes is known; while it is 0, only the bars move.
     */
    protected void updateProgressViews(Integer... progress) {
        int percent = progress[0].intValue();
        if (this.totalBytes != 0 && this.statusText != null) {
            this.statusText.setText("Downloading... " + percent + "%");
        }
        if (this.totalBytes != 0 && this.secondaryStatusText != null) {
            this.secondaryStatusText.setText("Downloading... " + percent + "%");
        }
        
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
        }
        
        if (this.secondaryProgressBar != null) {
            this.secondaryProgressBar.setVisibility(View.VISIBLE);
            this.secondaryProgressBar.setProgress(percent);
        }
    }
    
    /**
     * Detaches the task from the adapter, then picks the UI by priority. An exception comes first:
     * a corrupt zip, then the SD-card space checks, then the plain failure states. A null result
     * without an exception comes next, with a retry dialog, then DOWNLOAD_FAILED, then the
     * completed states. Only the completed branch notifies the activity and the download listener.
     */
    protected void handleResult(ProductItem result) {
        this.manager.removeTask(this);
        this.manager.finishedCount += 1;
        
        // Only a successful result clears its entry from downloadingItems; failed items stay
        // listed.
        if (this.manager.downloadingItems != null) {
            if (result != null && this.manager.downloadingItems.containsKey(result.getId())) {
                this.manager.downloadingItems.remove(result.getId());
            }
        }
        
        if (this.lastException != null) {
            TapjoyLog.i("DownloadVirtualGood", "onPostExecute e: " + lastException.toString());
        }
        
        //Checking for different possible error scenarios in order to update the UI accordingly
        if (this.lastException != null) {
            // A ZipException always shows the failed views, whatever the state, and sets the
            // adapter's error message.
            if (this.lastException instanceof ZipException) {
                //This means the zip file being downloaded was corrupt.
                //If it is a retry, then the downloaded zip must have been deleted in extractVirtualGood().
                progressBar.setVisibility(View.GONE);
                if (statusText != null) {
                    statusText.setText("Download Failed");
                }
                if (secondaryProgressBar != null) {
                    secondaryProgressBar.setVisibility(View.GONE);
                    secondaryStatusText.setText("Download Failed");
                }
                if (failureIcon != null) {
                    failureIcon.setVisibility(View.VISIBLE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (retryButton != null) {
                    retryButton.setVisibility(View.VISIBLE);
                }
                if (warningIcon != null) {
                    warningIcon.setVisibility(View.VISIBLE);
                }
                this.manager.errorMessage = "Download Failed";
                
                    
            }else {
               //This means we may display the prompt for extra space
                boolean cancelAndPrompt = false;
                boolean cancelAndMessage = false;
               // Space states after an exception consult the SD card. A result of -1 from
               // getAvailableExternalMemorySize gives a device no-space message, more free bytes
               // than totalBytes gives the SD-card prompt, and anything else gives a
               // device-and-card message.
               if (this.downloadState == TJCVirtualGoods.DOWNLOAD_TO_SDCARD
                     || this.downloadState == TJCVirtualGoods.DOWNLOADED_TO_SDCARD) {
                  if(StorageUtil.getAvailableExternalMemorySize() == -1) {
                     this.manager.errorMessage = "No more space is available on Device.";
                     cancelAndMessage = true;
                  }else {
                     //Ok give the user the ability to download the another directory on the SD Card
                     if(StorageUtil.getAvailableExternalMemorySize() > this.totalBytes) {
                        cancelAndPrompt = true;
                     }else {
                        this.manager.errorMessage = "No more space is available on Device and SD Card.";
                        cancelAndMessage = true;
                     }
                  }
               }   
               
                  if (cancelAndPrompt) {
                     if (getStatus() == Status.RUNNING) {
                        cancel(true);
                     }
                     if(this.manager.purchaseHandler == null){
                        this.manager.purchaseHandler = PurchaseHandler.getInstance(this.manager.context);
                     }
                     AlertDialog.Builder builder = new AlertDialog.Builder(this.manager.context);
                     // The Yes listener receives this task, so it acts on its state and
                     // currentItem.
                     builder.setMessage("Not enough space on the device. Would you like to download Item '" + this.currentItem.getName() + "' on SD card?");
                     builder.setNegativeButton("No", new DownloadCancelListener(this.manager));
                     builder.setPositiveButton("Yes", new DownloadConfirmListener(this));
                     AlertDialog downloadAlert = builder.create();
                     
                     try {
                        downloadAlert.show();
                     }catch(WindowManager.BadTokenException e) {
                        // cannot show dialog
                     }
                     
                  }else if ( cancelAndMessage || (this.downloadState == TJCVirtualGoods.DOWNLOAD_FAILED || this.downloadState == TJCVirtualGoods.DOWNLOAD_NOT_STARTED) ) {
                     String title = "Download Failed";
                     progressBar.setVisibility(View.GONE);
                     if (statusText != null) {
                        statusText.setText(title);
                     }
                     if (this.secondaryProgressBar != null) {
                        this.secondaryProgressBar.setVisibility(View.GONE);
                        this.secondaryStatusText.setText(title);
                     }
                     if (failureIcon != null) {
                        failureIcon.setVisibility(View.VISIBLE);
                     }
                     if (cancelButton != null) {
                        cancelButton.setVisibility(View.VISIBLE);
                     }
                     if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                     }
                     if (warningIcon != null) {
                        warningIcon.setVisibility(View.VISIBLE);
                     }
                  }
            }
        }else if (result == null ) {
            //The download ended without an exception but did not complete
            progressBar.setVisibility(View.GONE);
            if (statusText != null) {
                statusText.setText("Download Failed");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.manager.context);
            builder.setTitle(this.currentItem.getName() + " fail to download. Would you like to download again?");
            builder.setNegativeButton("Cancel", new DownloadCancelListener(this.manager));
            builder.setPositiveButton("Retry", new DownloadRetryListener(this));
            AlertDialog retryAlert = builder.create();
            
            try {
               retryAlert.show();
            }catch(WindowManager.BadTokenException e) {
               // cannot show dialog
            }
        }else if (this.downloadState == TJCVirtualGoods.DOWNLOAD_FAILED) {
            //This means a vgitem failed to download for some reason
            progressBar.setVisibility(View.GONE);
            if (statusText != null) {
                statusText.setText("Download Failed");
            }
            if (this.secondaryProgressBar != null) {
                this.secondaryProgressBar.setVisibility(View.GONE);
                this.secondaryStatusText.setText("Download Failed");
            }
            if (failureIcon != null) {
                failureIcon.setVisibility(View.VISIBLE);
            }
            if (cancelButton != null) {
                cancelButton.setVisibility(View.VISIBLE);
            }
            if (retryButton != null) {
                retryButton.setVisibility(View.VISIBLE);
            }
            if (warningIcon != null) {
                warningIcon.setVisibility(View.VISIBLE);
            }
            
        }else if ( this.downloadState == TJCVirtualGoods.DOWNLOAD_COMPLETED_ON_DEVICE 
                ||   this.downloadState == 34 ) {
            if (retryButton != null) {
                retryButton.setVisibility(View.GONE);
            }
            
            if (warningIcon != null) {
                warningIcon.setVisibility(View.GONE);
            }
            
            //This means no errors occurred and download completed
            progressBar.setVisibility(View.GONE);
            if (this.secondaryProgressBar != null) {
                this.secondaryProgressBar.setVisibility(View.GONE);
            }
            if (this.secondaryStatusText != null) {
                this.secondaryStatusText.setText("Download Completed");
            }
            statusText.setText("Download Completed");
            
            // The activity is told that downloads finished only when the shared queue is empty.
            if (DownloadAdapter.downloadQueue.size() == 0) {
                ((TJCVirtualGoods)TJCVirtualGoods.virtualGoodsActivity).onDownloadsFinished();            
            }                       
            
            TapjoyLog.i("DownloadVirtualGood", "*** Download completed! ***");
            
            // Notifying the download listener, if one is set
            if (PurchaseHandler.downloadListener != null) {
                // The listener receives the item with its location set to targetDirectory, which
                // is empty for items without a data file.
                result.setDataFileLocation(this.targetDirectory);
                PurchaseHandler.downloadListener.onDownloadComplete(result);
            }
        }
     }
    
    /**
     * Runs on the UI thread with the value returned by doInBackground.
     */
    protected void onPostExecute(ProductItem result) {
       this.handleResult(result);
    }

    /**
     * Receives the publishProgress values on the UI thread.
     */
    protected void onProgressUpdate(Integer... progress) {
       this.updateProgressViews(progress);
    }

    
    /**
     * Removes the tree at downloadPath only when the task had not finished and a path was
     * recorded.
     */
    protected void onCancelled() {
        super.onCancelled();
        if (!this.finished && this.downloadPath != null) {
            File downloadDir = new File(this.downloadPath);
            deleteDirectory(downloadDir);
        }
    }
    
    
    /**
     * Runs off the UI thread; every outcome, failures included, returns through executeDownload
     * instead of throwing.
     */
    @Override
    protected ProductItem doInBackground(ProductItem... objects)
    {
        return executeDownload(objects);
    }    
}
