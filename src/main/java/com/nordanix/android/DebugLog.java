/*
 * Provides logging hooks and a startup check that the checksum of the package name matches the one
 * stored last time. checkDebugMode calls verifyChecksum, which hashes
 * GameLet.instance.packageName, compares the hash with the int stored in file "d" under the etc
 * directory, and rewrites that file. A mismatch leaves a message in debugMessage for
 * showDebugDialog to display. The static fields dataMismatch, releaseBuild and debugMessage carry
 * results between these calls, so checkDebugMode must run before showDebugDialog.
 */
package com.nordanix.android;

import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;

import com.nordanix.android.bugvillage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

/* -- Logging hooks (mostly stubbed out) and debug/release switch checks -- */
public class DebugLog {
    
    private static File debugFile = null;
    
    public static char[] buildBuffer = new char[80];
        
    protected static boolean dataMismatch = false;
    protected static boolean releaseBuild = false;
    protected static String debugMessage = null;

    public static DebugConsoleView handler = null;

    @SuppressWarnings("unused")
    public static void logTouch(String func, MotionEvent event) {
    }
    
    /**
     * Only a release build ends the app from the dialog button; otherwise nothing happens here.
     */
    public static void onDebugDialogButton(int button) {
      if(releaseBuild) {
        GameLet.instance.finishApp();
      }
    }

    /**
     * The log methods below have empty bodies, so calls to them have no effect; logSerious and
     * fail are the ones that act.
     */
    public static void logInfo(String str) {
    }

    public static void logWarning(String str) {
    }

    public static void logDebug(String str) {
    }

    public static void logMapOnly(Map map) {
    }

    public static void logMap(String desc, Map map) {
    }

    public static void logStats(String desc, StatFs stat) {
    }

    public static void logPair(String key, String value) {
    }

    public static void logChars(char[] buffer) {
    }

    public static void logException(String key, Throwable e) {
    }

    public static void logError(String tag, String msg, Throwable e) {
    }

    /**
     * Parallel to eglAttribNames: entry i here pairs with name i there, so both arrays must keep
     * the same length and order.
     */
    public static final int[] eglAttribIds = {
        12320,
        12321,
        12322,
        12323,
        12324,
        12325,
        12326,
        12327,
        12328,
        12329,
        12330,
        12331,
        12332,
        12333,
        12334,
        12335,
        12336,
        12337,
        12338,
        12339,
        12340,
        12343,
        12342,
        12341,
        12345,
        12346,
        12347,
        12348,
        12349,
        12350,
        12351,
        12352,
        12354
    };

    public static final String[] eglAttribNames = {
        "EGL_BUFFER_SIZE",
        "EGL_ALPHA_SIZE",
        "EGL_BLUE_SIZE",
        "EGL_GREEN_SIZE",
        "EGL_RED_SIZE",
        "EGL_DEPTH_SIZE",
        "EGL_STENCIL_SIZE",
        "EGL_CONFIG_CAVEAT",
        "EGL_CONFIG_ID",
        "EGL_LEVEL",
        "EGL_MAX_PBUFFER_HEIGHT",
        "EGL_MAX_PBUFFER_PIXELS",
        "EGL_MAX_PBUFFER_WIDTH",
        "EGL_NATIVE_RENDERABLE",
        "EGL_NATIVE_VISUAL_ID",
        "EGL_NATIVE_VISUAL_TYPE",
        "EGL_PRESERVED_RESOURCES",
        "EGL_SAMPLES",
        "EGL_SAMPLE_BUFFERS",
        "EGL_SURFACE_TYPE",
        "EGL_TRANSPARENT_TYPE",
        "EGL_TRANSPARENT_RED_VALUE",
        "EGL_TRANSPARENT_GREEN_VALUE",
        "EGL_TRANSPARENT_BLUE_VALUE",
        "EGL_BIND_TO_TEXTURE_RGB",
        "EGL_BIND_TO_TEXTURE_RGBA",
        "EGL_MIN_SWAP_INTERVAL",
        "EGL_MAX_SWAP_INTERVAL",
        "EGL_LUMINANCE_SIZE",
        "EGL_ALPHA_MASK_SIZE",
        "EGL_COLOR_BUFFER_TYPE",
        "EGL_RENDERABLE_TYPE",
        "EGL_CONFORMANT"
    };
    
    /* -- Prepares the message shown when the stored checksum does not match -- */
    protected static void checkDebugMode()
    {
      verifyChecksum();

      if(dataMismatch) {
        if(releaseBuild) {
          // The release message is formatted with the game's version string.
          debugMessage = String.format(GluUtil.getStringResource(R.string.DEBUG_FROM_RELEASE_TO_DEBUG), GameLet.instance.versionString);
        }
        else {
          // A non-release mismatch wipes the etc and save directories before setting its message.
          GluUtil.deleteRecursively(new File(GluUtil.getEtcDirPath()));
          GluUtil.deleteRecursively(new File(GluUtil.getSaveDirPath()));

          debugMessage = GluUtil.getStringResource(R.string.DEBUG_FROM_DEBUG_TO_RELEASE);
        }
      }
    }

    protected static void showDebugDialog()
    {
      // Nothing is shown unless checkDebugMode found a mismatch; the button reads exit in a
      // release build and OK otherwise.
      if(debugMessage != null) {
        GluUtil.setDialog(
          GluUtil.getStringResource(R.string.app_name),
          debugMessage,
          GluUtil.getStringResource(releaseBuild ? R.string.IDS_EXIT : R.string.IDS_OK),
          GluUtil.findMethodIntParam("GluCallbacks", "iCallback")
        );
      }
    }

    /* -- Compares the stored checksum with the current one and rewrites it -- */
    private static void verifyChecksum()
    {
      // The flags are reset first, so each call reports only this run's result.
      dataMismatch = false;
      releaseBuild = false;
      debugMessage = null;

      int checksum = computeChecksum();
      String saveName = GluUtil.getEtcDirPath() + "d";
      File f = new File(saveName);

      // A missing file counts as a match and is created with the current checksum.
      if(!f.exists()) {
        writeChecksum();
      }
      else {
        try {
          FileInputStream fs = new FileInputStream(f);
          try {
            int stored = GluUtil.readInt(fs);
            dataMismatch = (checksum != stored);
          }
          finally {
            fs.close();
          }
        }
        catch (Exception ex) {
          // A file that cannot be read, or is too short, counts as a mismatch rather than an
          // error.
          logWarning("Content of file is wrong. Counting file invalid.");
          dataMismatch = true;
        }

        if(dataMismatch) {
        }

        releaseBuild = false;

        // The file is rewritten after the comparison, so a mismatch is reported once and the next
        // start matches.
        if(!releaseBuild) {
          writeChecksum();
        }
      }
    }

    /* -- Dump checksum -- */
    private static void writeChecksum()
    {
      int checksum = computeChecksum();
      String saveName = GluUtil.getEtcDirPath() + "d";
      File f = new File(saveName);

      try {
        FileOutputStream outStream = new FileOutputStream(f);
        try {
          GluUtil.writeInt(outStream, checksum);
        }
        finally {
          outStream.close();
        }
      }
      catch (Exception ex) {
        // A failed write deletes any partial file, so the next check finds no file instead of
        // reporting a mismatch.
        logWarning("Couldn't write file...");
        if(f.exists()) {
          f.delete();
        }
      }
    }

    /* -- Simple hash of the key string -- */
    private static int computeChecksum()
    {
      int result = 0;

      if(GameLet.instance.packageName == null) {
        logSerious("Critical file saved or loaded with key null." );
      }

      // A null package name is logged first, and then toCharArray throws NullPointerException.
      char[] temp = GameLet.instance.packageName.toCharArray();

      // Each char is shifted left by its index mod 24 and summed with int wraparound; for "ab" the
      // result is 97 + (98 << 1) = 293.
      for(int i = 0; i < temp.length; i++) {
        int delta = temp[i] << (i % 24);
        result += delta;
      }

      return result;
    }

    public static void noopVoid() {
    }

    public static void logSerious(String str) {
      // Unlike the other log methods, this writes to the Android error log under the tag GluGame.
      Log.e("GluGame", "SERIOUS ISSUE: " + str);
    }

    public static void fail(String message) {
      // Always throws, so the caller stops here with the message wrapped in a RuntimeException.
      throw new RuntimeException("Post-sterilization FAILURE: " + message);
    }
}
