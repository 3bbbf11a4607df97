/*
 * Declares the entry points into the native game library, plus a few Java wrappers that turn
 * strings into byte arrays before calling them. Input, timing, purchase, social and system events
 * travel from Java into native code through the static native methods. initResFileJ collects the
 * storage paths and passes them through initResPaths. It then sends system event 30 carrying
 * either the packed content path or an empty path. The native library must be loaded before any of
 * these methods is called; nothing in this class loads it.
 */
package com.nordanix.android;

public class GluJNI {
   public static native void tickAndDraw(int timeDeltaMs, int forceRedraw);

   public static native void updateTime(int timeDeltaMs);

   public static native void keyReleased(int param);

   public static native void keyPressed(int param);

   public static native void pointerDragged(int inputType, int x, int y);

   public static native void pointerReleased(int inputType, int x, int y);

   public static native void pointerPressed(int inputType, int x, int y);

   public static native void javaToNativeFacebook(int code, int param, byte[] data, char[][] strings);

   public static native void gnsCallbackEvent(int type, int param, byte[] data);

   public static native int iapCallbackEvent(int type, int param, byte[] data);

   public static native void setJavaGeneratedConstants(int eventId, int logDebug, int logError, int systemTypeTickFull,
            int systemTypeTickSim, int systemTypeTickDraw, int systemTypeKillThread, int systemTypeSuspend,
            int systemTypeResume, int systemTypeAudioBufferMax, int osAndroid, int gameIdGnsChat,
            int movieFinishedMessageCode, int movieStartMessageCode, int fbLogEvent, int fbSetAppId);

   public static native int initJNILink(byte[] vmStartState, int apiLevel);

   public static native int initNativeLibrary(int imeiLength, int serverType, int debugFlags, byte[] path,
            byte[] saveDirPath, byte[] tempPath, byte[] manufacturer, byte[] model, byte[] os, byte[] imei,
            byte[] androidId, byte[] brand, byte[] locale, byte[] timezone, byte[] packageName);

   public static native void initGLAttributes(int redBits, int greenBits, int blueBits, int alphaBits, int depthBits);

   public static native void initResPaths(byte[] resPath, byte[] savePath, byte[] fbPath);

   // Hands the resource, save and Facebook paths to native code and tells it whether packed GPK content is used.
   public static int initResFileJ() {
      final GameLet game = GameLet.instance;
      DebugLog.logWarning("initResFileJ");
      String externalFilesPath = GluUtil.stripTrailingSlash(GluUtil.getExternalFilesPath());
      GluUtil.createNoMediaFile(externalFilesPath);
      String saveFilePath = GluUtil.getSaveDirPath();
      String fbPath = GluUtil.getFbDirPath();

      // The resource and save paths are passed without a trailing slash and the fb path is passed
      // with one, so changing either form changes the strings native code receives.
      byte[] externalFilesPathBytes = GluUtil.stringToBytes(externalFilesPath);
      byte[] saveFilePathBytes = GluUtil.stringToBytes(GluUtil.stripTrailingSlash(saveFilePath));
      byte[] fbPathBytes = GluUtil.stringToBytes(GluUtil.withTrailingSlash(fbPath));
      initResPaths(externalFilesPathBytes, saveFilePathBytes, fbPathBytes);

      DebugLog.logWarning("Packed GPK?");
      // Event 30 is sent in both branches and only its payload differs: the current GPK path when
      // DeviceQuirks.enabled is set, otherwise an empty path.
      if (DeviceQuirks.enabled) {
         DebugLog.logWarning("Yes!");
         byte[] gpkPathBytes = GluUtil.stringToBytes(GpkDownloader.currentGpkPath);
         systemEvent(30, 0, gpkPathBytes);
      } else {
         DebugLog.logWarning("No!");
         byte[] gpkPathBytes = GluUtil.stringToBytes("");
         systemEvent(30, 0, gpkPathBytes);
      }

      // Returns 0 unconditionally; nothing from initResPaths or systemEvent is reported back to
      // the caller.
      return 0;
   }

   public static int sendSystemEvent(int event) {
      // Passes 0 and null, so the event carries no payload; the native result is returned
      // unchanged.
      return systemEvent(event, 0, null);
   }

   public static int sendIapEvent(int event, int param, String txnId) {
      // A null txnId throws NullPointerException here, before native code is reached.
      char[] txnIdChars = txnId.toCharArray();
      byte[] txnIdBytes = GluUtil.charsToBytes(txnIdChars, true);
      return iapCallbackEvent(event, param, txnIdBytes);
   }

   public static long computeChecksum(String path, int offset, int chunkSize, int seed) {
      char[] pathChars = path.toCharArray();
      byte[] pathBytes = GluUtil.charsToBytes(pathChars);
      // The length passed is that of the converted byte array, not of the string; offset,
      // chunkSize and seed pass through untouched.
      return nativeChecksum(pathBytes, pathBytes.length, offset, chunkSize, seed);
   }

   public static void sendFacebookEvent(int event, int param, byte[] bytesParam) {
      // The string-array argument is always null on this path.
      javaToNativeFacebook(event, param, bytesParam, null);
   }

   public static native long nativeChecksum(byte[] pathBytes, int length, int offset, int chunkSize, int seed);

   public static native int systemEvent(int event, int param, byte[] bytesParam);

   public static native void requestAudioData();
}
