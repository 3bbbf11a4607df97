/*
 * Holds the static callbacks that native code calls back into Java. Each takes a numeric event
 * code and dispatches on it to one manager: sound, movies, licensing, payments, ads, game views,
 * offers or notifications. Boolean answers come back as 1 or 0, and data queries return byte or
 * char arrays. Most handlers return 0 for codes they do not match. Many dereference static
 * singletons such as GameLet.instance or SoundManager.instance without a check, so those must be
 * set before native code raises the matching events.
 */
package com.nordanix.android;

public class GluJNICallback {

   // Reused buffer for the strings returned to native code by tapjoyGetString().
   public static char[] eventBuffer = new char[2001];

   /**
    * Returns null when no sound manager exists; otherwise returns whatever getPcmBuffer yields for
    * bufferSize.
    */
   public static byte[] getAudioDataArray(int bufferSize) {
      if (SoundManager.instance == null) {
         DebugLog.logWarning("getAudioDataArray(" + bufferSize + ") called with DeviceSound instance null.");
         return null;
      }
      return SoundManager.instance.getPcmBuffer(bufferSize);
   }

   /**
    * Any nonzero event turns vibration on and 0 passes false; the call is dropped with a warning
    * when no sound manager exists.
    */
   public static void vibrationEvent(int event, int numMilliseconds) {
      if (SoundManager.instance == null) {
         DebugLog.logWarning("vibrationEvent() called with DeviceSound instance null.");
      } else {
         SoundManager.instance.vibrate(event != 0, numMilliseconds);
      }
   }

   /**
    * Returns 0 without acting when movies are disallowed. Only the file-name part of the native
    * path is kept, decoded with the platform default charset. The call then goes to the legacy or
    * the current player depending on isLegacyVideo.
    */
   public static int movieEvent(int event, int eventParam, byte[] moviePathArray) {
      if (!GluUtil.areMoviesAllowed()) {
         return 0;
      }
      String moviePath = null;
      if (moviePathArray != null) {
         moviePath = GluUtil.getFileName(new String(moviePathArray));
      }

      if (GluUtil.isLegacyVideo()) {
         return legacyMovieEvent(event, eventParam, moviePath);
      } else {
         return movieEvent(event, eventParam, moviePath);
      }
   }

   /**
    * Event 1 returns 1 only when prepareVideo succeeds. On success, moviePlaying is set before the
    * start is posted, and event 5 reads that flag.
    */
   private static int legacyMovieEvent(int event, int eventParam, String moviePath) {
      if (event == 1) {
         final boolean started = DeviceMovieActivity.prepareVideo(moviePath);
         if (started) {
            GameLet.instance.moviePlaying = true;
            GameLet.instance.postStartMovie();
         }
         return started ? 1 : 0;
      } else if (event == 5) {
         return GameLet.instance.moviePlaying ? 1 : 0;
      } else if (event == 2 || event == 3) {
         // Pause/resume not currently supported on legacy platform.
         return 0;
      } else if (event == 4) {
         GameLet.instance.postReleaseMovie();
         return 0;
      }

      return 0;
   }

   /**
    * Event 1 needs VideoPlayerView.current and returns 0 without posting when there is none. Codes
    * 2 and 3 map to resume and pause respectively.
    */
   private static int movieEvent(int event, int eventParam, String moviePath) {
      if (event == 1) {
         final boolean started = VideoPlayerView.current != null && VideoPlayerView.current.playMovie(moviePath);
         if (started) {
            GameLet.instance.postStartMovie();
         }
         return started ? 1 : 0;
      } else if (VideoPlayerView.current == null) {
         return 0;
      } else if (event == 2) {
         VideoPlayerView.current.resumeMovie();
      } else if (event == 3) {
         VideoPlayerView.current.pauseMovie();
      } else if (event == 4) {
         GameLet.instance.postReleaseMovie();
      } else if (event == 5) {
         return VideoPlayerView.current.isMovieActive() ? 1 : 0;
      } else if (event == 6) {
         // Only eventParam 1 enables dismissal on input; any other value, such as 0 or 2, disables
         // it.
         VideoPlayerView.current.dismissOnInput = (eventParam == 1);
      }
      return 0;
   }

   /**
    * Codes 1 to 11, 15 and 16 go to the sound manager, and only code 16 can return nonzero (1
    * while an MP3 plays). SoundManager.instance is dereferenced without a null check, so a call
    * before it is set throws NullPointerException.
    */
   public static int mp3Event(int eventType, int param, byte[] mp3PathArray) {
      if (eventType == 1) {
         // Any nonzero param becomes true for playMp3's flag.
         SoundManager.instance.playMp3(GluUtil.bytesToCString(mp3PathArray), (param != 0));
      } else if (eventType == 2) {
         SoundManager.instance.pauseMp3();
      } else if (eventType == 3) {
         SoundManager.instance.resumeMp3();
      } else if (eventType == 4) {
         SoundManager.instance.seekMp3(param);
      } else if (eventType == 5) {
         SoundManager.instance.stopMp3();
      } else if (eventType == 6) {
         SoundManager.instance.stopAndDisable();
      } else if (eventType == 7) {
         SoundManager.instance.enableAndResume();
      } else if (eventType == 8) {
         SoundManager.instance.increaseVolume(param);
      } else if (eventType == 9) {
         SoundManager.instance.decreaseVolume(param);
      } else if (eventType == 10) {
         SoundManager.instance.muteVolume(param);
      } else if (eventType == 11) {
         SoundManager.instance.maxVolume(param);
      } else if (eventType == 15) {
         SoundManager.instance.setVolumeLevel(param);
      } else if (eventType == 16) {
         return SoundManager.instance.isMp3Playing() ? 1 : 0;
      }
      return 0;
   }

   /**
    * Codes 5 and 6 return the key or signature bytes directly. The other codes compute an int,
    * which is returned as a one-byte array, or as null when it is 0. A setter code such as 3 or 7,
    * a false answer and a state of 0 all therefore give null.
    */
   public static byte[] pushEvent(int eventType, int event, byte[] data) {
      int result = 0;
      if (eventType == 3) {
         LicenseStore.setLicenseStatus(event);
      } else if (eventType == 2) {
         result = LicenseStore.isUnlicensed() ? 1 : 0;
      } else if (eventType == 4) {
         result = LicenseStore.getLicenseState();
      } else if (eventType == 7) {
         LicenseStore.clearKeys();
      } else if (eventType == 8) {
         result = LicenseStore.isEnabled() ? 1 : 0;
      } else {
         if (eventType == 5) {
            return LicenseStore.getLicenseKeyBytes();
         } else if (eventType == 6) {
            return LicenseStore.getLicenseSignatureBytes();
         }
      }

      // The int is narrowed to a byte, so a state of 2 gives {2}, while a state of 300 would give
      // {44} (300 minus 256).
      return result == 0 ? null : new byte[] { (byte)result };
   }

   /**
    * Hands all three arguments to queryValue and returns its result.
    */
   public static char[] communityEvent(int event, int eventParam, byte[] tokenBytes) {
      return OpenFeintBridge.instance.queryValue(event, eventParam, tokenBytes);
   }

   /**
    * valueBytes takes precedence over value; when both are null, the value string stays null and
    * is still passed to the logger.
    */
   public static int analyticsEvent(byte[] eventIdBytes, long longValue, byte[] valueBytes, char[] value) {
      String valueString = null;
      if (valueBytes != null) {
         valueString = new String(valueBytes);
      } else {
         if (value != null) {
            valueString = new String(value);
         } else {
            valueString = null;
         }
      }
      String eventId = null;
      // The value string is built before this check, but a null event id returns 0 before anything
      // is logged.
      if (eventIdBytes == null) {
         DebugLog.logWarning("analyticsEvent() with null event! Ignoring...");
         return 0;
      } else {
         eventId = new String(eventIdBytes);
      }
      return FlurryAnalytics.logEventWithValue(eventId, longValue, valueString);
   }

   /**
    * String.trim strips leading and trailing chars at or below U+0020, so zero bytes padding a
    * native buffer are removed from data.
    */
   public static int iapEvent(int eventType, int eventParam, byte[] eventData) {
      String data = null;
      if (eventData != null) {
         data = new String(eventData).trim();
      }
      // Code 1 is answered even without a provider; every other code returns 0 when
      // PaymentManager.provider is null. Action codes fall through to return 0.
      if (eventType == 1) {
         return PaymentManager.isAvailable() ? 1 : 0;
      }
      if (PaymentManager.provider == null) {
         return 0;
      }
      if (eventType == 2) {
         PaymentManager.provider.purchase(data);
      } else if (eventType == 3) {
         PaymentManager.provider.init();
      } else if (eventType == 4) {
         PaymentManager.provider.clear();
      } else if (eventType == 5) {
         return PaymentManager.getSelectedVariant();
      } else if (eventType == 6) {
         PaymentManager.provider.setMode(eventParam);
      } else if (eventType == 7) {
         return PaymentManager.provider.getQuantity(data);
      } else if (eventType == 8) {
         return PaymentManager.provider.canPurchase(data) ? 1 : 0;
      } else if (eventType == 9) {
         return PaymentManager.isPayPal() ? 1 : 0;
      } else if (eventType == 10) {
         PaymentManager.provider.onEvents(eventParam);
      } else if (eventType == 11) {
         PaymentManager.provider.tick(eventParam);
      } else if (eventType == 12) {
         return PaymentManager.provider.isReady() ? 1 : 0;
      } else if (eventType == 13) {
         PaymentManager.provider.buy(data);
      } else if (eventType == 14) {
         return PaymentManager.hasFeature(data) ? 1 : 0;
      } else if (eventType == 15) {
         return PaymentManager.isPending() ? 1 : 0;
      } else if (eventType == 16) {
         return PaymentManager.hasPendingPurchase() ? 1 : 0;
      } else if (eventType == 17) {
         PaymentManager.provider.refresh();
      }
      return 0;
   }

   /**
    * Returns "@" as chars when no provider exists. Code 105 returns the locale string and ignores
    * arg. Any other code first maps arg to a SKU id, then asks for product info under that code. A
    * null arg throws NullPointerException in the String constructor.
    */
   public static char[] iapGetter(int eventType, byte[] arg) {
      String data = "@";
      if (PaymentManager.provider == null) {
         DebugLog.logWarning("Warning: Called iapGetter() when IAP null");
         return data.toCharArray();
      }

      if (eventType == 105) {
         data = PaymentManager.provider.getLocaleString();
      } else {
         String key = new String(arg);
         key = PaymentManager.provider.toSkuId(key);
         data = PaymentManager.provider.getProductInfo(eventType, key);
      }

      return data.toCharArray();
   }

   /**
    * With ads disabled at build time, code 15 returns 1 and every other code returns 0. With ads
    * enabled, code 15 asks isAdReady, exactly as code 9 does.
    */
   public static int adEvent(int eventType, int adParam, byte[] data) {
      if (!BuildFlags.adsEnabled) {
         if (eventType == 15) {
            return 1;
         }
         return 0;
      }

      // Setter codes break out and return 0; query codes return their answer directly.
      switch (eventType) {
      case 1:
         AdHelper.setAdsEnabled(adParam);
         break;
      case 2:
         AdHelper.setDefaultState(adParam);
         break;
      case 3:
         return AdHelper.getBannerHeight();
      case 4:
         AdHelper.pauseAds();
         break;
      case 5:
         // Nothing to do.
         break;
      case 6:
         return AdHelper.getAdValue(adParam);
      case 7:
         AdHelper.setLargeAdPosition(adParam);
         break;
      case 8:
         return AdHelper.updateAds(adParam);
      case 9:
         return AdHelper.isAdReady() ? 1 : 0;
      case 10:
         return AdHelper.isAdShowing() ? 1 : 0;
      case 11:
         return AdHelper.isTimeoutExpired() ? 1 : 0;
      case 12:
         AdHelper.setBannerPosition(adParam);
         break;
      case 13:
         return AdHelper.isAdEnabled() ? 1 : 0;
      case 14:
         AdHelper.setStateTimer(adParam);
         break;
      case 15:
         return AdHelper.isAdReady() ? 1 : 0;
      case 16:
         return AdHelper.getResViewAdWidth();
      case 17:
         AdHelper.setAdTimeout(adParam);
         break;
      case 18:
         AdHelper.setAdPosition(adParam);
         break;
      case 19:
         AdHelper.setCooldownTimer(adParam);
         break;
      default:
         break;
      }
      return 0;
   }

   /**
    * Codes 1 and 2 post showing or hiding the game view; in a demo build, code 1 opens the upsell
    * instead. Codes 3 to 6 update tabs, web text and entries, and 7 and 8 do nothing. Codes 9 to
    * 15 build and edit GameConfig widgets, returning what the add methods give.
    */
   public static int gnsEvent(int eventType, int param1, byte[] param2, char[] param3) {
      if (eventType == 1) {
         if (BuildFlags.demoEnabled) {
            GameLet.instance.openUpsell();
         } else {
            GameLet.instance.postShowGameView();
         }
      } else if (eventType == 2) {
         GameLet.instance.postHideGameView();
      } else if (eventType == 3) {
         // Writes into the caller's array, replacing whatever native code sent at index 3 with 0
         // before conversion. An array shorter than four bytes throws
         // ArrayIndexOutOfBoundsException.
         param2[3] = 0;
         GameView.instance.tabView.setEnabledTabs(GluUtil.bytesToBooleans(param2));
      } else if (eventType == 4) {
         // Tab index 3 is remapped to 0; for example, param1 3 selects tab 0, while 2 stays 2.
         if (param1 == 3) {
            param1 = 0;
         }
         GameView.instance.tabView.setSelectedTab(param1);
      } else if (eventType == 5) {
         GameView.instance.webView.setText(new String(param3));
         return 0;
      } else if (eventType == 6) {
         GameView.instance.addEntry(new String(param2));
      } else if (eventType == 7
               || eventType == 8) {
         return 0; // no-op
      } else if (eventType == 9) {
         return GameConfig.instance.addButton(new String(param3));
      } else if (eventType == 10) {
         return GameConfig.instance.addOption(new String(param3), param1);
      } else if (eventType == 11) {
         return GameConfig.instance.addSelector(new String(param3));
      } else if (eventType == 12) {
         return GameConfig.instance.addToggle(new String(param3), param1 == 1);
      } else if (eventType == 13) {
         GameConfig.instance.setWidgetText(param1, new String(param3));
      } else if (eventType == 14) {
         GameConfig.instance.setSelectorDefaultOption(param1);
      } else if (eventType == 15) {
         GameConfig.instance.addSelectorOption(param1, new String(param3));
      }
      return 0;
   }

   /**
    * When the manager is disabled, only code 5 still runs its tick; all other codes return 0.
    */
   public static int tapjoyEvent(int event, int arg, byte[] data, char[] name) {
      if (!TapjoyManager.instance.isEnabled()
               && event != 5) {
         return 0;
      }

      switch (event) {
      case 3:
         return TapjoyManager.instance.getPoints();
      case 4:
         return TapjoyManager.instance.spendPoints(arg) ? 1 : 0;
      case 8:
         return TapjoyManager.instance.getSpentPoints();
      case 6:
         return TapjoyManager.instance.hasFeaturedApp() ? 1 : 0;
      case -1:
         TapjoyManager.instance.onFeatureEvent(arg);
         break;
      case 1:
         GameLet.instance.postTapjoyCloseAd();
         break;
      case 7:
         return TapjoyManager.instance.canShowAd() ? 1 : 0;
      case 5:
         TapjoyManager.instance.tick(arg);
         break;
      case 15:
         return TapjoyManager.instance.getTotalCurrency();
      case 14:
         return TapjoyManager.instance.isEnabled() ? 1 : 0;
      case 9:
         TapjoyManager.instance.refreshData(arg != 0);
         break;
      case 2:
         TapjoyManager.instance.pause();
         break;
      case 16:
         TapjoyManager.instance.resume();
         break;
      case 17:
         return TapjoyManager.instance.isAvailable() ? 1 : 0;
      default:
         // Unmatched codes from 100 to 199 are passed unchanged to getFeaturedInt; any other
         // unmatched code returns 0.
         if (event >= 100
                  && event <= 199) {
            return TapjoyManager.instance.getFeaturedInt(event);
         }
         break;
      }

      return 0;
   }

   public static char[] tapjoyGetString(int event) {
      if (event < 200
               || event > 299) {
         if (event == 9999) {
            return new char[1];
         }
         DebugLog.logWarning("Warning: Invalid event " + event);
      }

      // The buffer is recreated and cleared only when it is null.
      if (eventBuffer == null) {
         eventBuffer = new char[2001];
         GluUtil.clearChars(eventBuffer);
      }
      // The featured string is cut to at most 2000 chars and copied in from index 0. The same
      // eventBuffer array is returned from every call, so a caller holding it sees later writes.
      char[] data = GluUtil.truncateToChars(TapjoyManager.instance.getFeaturedString(event), 2000);
      System.arraycopy(data, 0, eventBuffer, 0, data.length);
      return eventBuffer;
   }

   /**
    * Forwards the format to initPcm; the call is logged and ignored when no sound manager exists.
    */
   public static void initAudioPlayback(int bitDepth, int channels, int sampleRate) {
      DebugLog.logWarning("java initAudioPlayback()");
      if (SoundManager.instance == null) {
         DebugLog.logWarning("initAudioPlayback() called with DeviceSound instance null.");
      } else {
         SoundManager.instance.initPcm(bitDepth, channels, sampleRate);
      }
   }

   public static int soundEvent(int event, int param, byte[] data) {
      // With no manager, every code, including 7, returns 0 after this warning.
      if (SoundManager.instance == null) {
         DebugLog.logWarning("javaSoundEvent() called with DeviceSound instance null.");
      } else if (event == 6) {
         if (SoundManager.instance == null) {
            DebugLog.logWarning("writeAudioData() called with DeviceSound instance null.");
         } else {
            SoundManager.instance.writePcm(data, param);
         }
      } else if (event == 1) {
         SoundManager.instance.pausePcm();
      } else if (event == 2) {
         SoundManager.instance.playPcm();
      } else if (event == 3) {
         SoundManager.instance.stopPcm();
      } else if (event == 4) {
         // musicOverride is set only while OEM music is playing; this code never resets it.
         if (SoundManager.isOemMusicPlaying()) {
            SoundManager.instance.musicOverride = true;
         }
      } else if (event == 5) {
         SoundManager.instance.setVolume(param);
      } else if (event == 7) {
         return SoundManager.isOemMusicPlaying() ? 1 : 0;
      }
      return 0;
   }

   /**
    * Dispatches wake-lock, keyboard, navigation, overlay and file-size requests. Codes that only
    * act return 0, and code 99 always returns 1.
    */
   public static int systemEvent(int event, int param1, byte[] param2) {
      if (event == 1) {
         GameLet.instance.onNativeDestroyed();
      } else if (event == 2) {
         GameLet.instance.queueDestroy();
      } else if (event == 3) {
         GameLet.instance.allowWakeLock();
      } else if (event == 4) {
         GameLet.instance.blockWakeLock();
      } else if (event == 5) {
         GameRenderer2.instance.updateTime(param1);
      } else if (event == 6) {
         GluUtil.showKeyboard(param1 == 1);
      } else if (event == 7) {
         GluUtil.hideKeyboard();
      } else if (event == 8) {
         return GluUtil.isLargeOrSpecialFile(new String(param2)) ? 1 : 0;
      } else if (event == 9) {
         GluUtil.showQuitPrompt();
      } else if (event == 10) {
         GameLet.instance.openDemoUrl();
      } else if (event == 15) {
         GameLet.instance.openForcedUpgrade(param1);
      } else if (event == 11) {
         GameLet.instance.openUpsell();
      } else if (event == 12) {
         GameLet.instance.handleUrl(new String(param2), false, true);
      } else if (event == 13) {
         // Returns wall-clock seconds truncated toward zero; for example, 12,345 ms gives 12.
         return (int)(System.currentTimeMillis() / 1000L);
      } else if (event == 14) {
         GameLet.instance.hasUpsell = (param1 == 1);
      } else if (event == 16) {
         // Codes 16 and 17 lay out overlay view 10 or 11 using the gravity in param1, then make
         // that view visible.
         GluCanvasOverlayGroup.instance.layoutByGravity(10,
                  param1);
         GluCanvasOverlayGroup.instance.setViewVisible(10, true);
      } else if (event == 17) {
         GluCanvasOverlayGroup.instance.layoutByGravity(11,
                  param1);
         GluCanvasOverlayGroup.instance.setViewVisible(11, true);
      } else if (event == 18) {
         return GluUtil.isWakeLockAllowed() ? 1 : 0;
      } else if (event == 19) {
         GluUtil.setWakeLock(param1 == 1);
      } else if (event == 20) {
         CursorView.instance.setCursorActive(param1 == 1);
      } else if (event == 21) {
         return GameLet.instance.hasUpsellUrl() ? 1 : 0;
      } else if (event == 23) {
         return GluUtil.isNetworkConnected() ? 1 : 0;
      } else if (event == 99) {
         return 1;
      } else if (event >= 100
               && event <= 103) {
         if (param2 == null) {
            // Thrown into the native caller when codes 100 to 103 arrive without a name.
            throw new RuntimeException("Bad filename.");
         }
         String requestedFileName = new String(param2);
         // Only the part after the last slash is matched, so "a/b/c.dat" becomes "c.dat"; a name
         // without a slash is kept whole.
         final int slashIndex = requestedFileName.lastIndexOf('/');
         if (slashIndex != -1) {
            requestedFileName = requestedFileName.substring(slashIndex + 1);
         }
         DebugLog.logWarning(event + "... " + requestedFileName);
         if (GameLet.specialFileNames == null) {
            return 0;
         }
         // Names not in the list map to its last entry.
         int specialIndex = 0;
         while (specialIndex < GameLet.specialFileNames.length - 1) {
            if (requestedFileName.equals(GameLet.specialFileNames[specialIndex])) {
               break;
            }
            specialIndex++;
         }
         // With sizes {10, 20, 30}, a name matching index 1 gives 10 for code 100 (sizes before
         // it), 30 for code 101 (including it) and 20 for code 102. An unknown name resolves to
         // index 2 and gives 30, 60 and 30. specialFileSizes must be at least as long as
         // specialFileNames.
         if (event == 100) {
            int fileSizeSum = 0;
            for (int i = 0; i < specialIndex; i++) {
               fileSizeSum += GameLet.specialFileSizes[i];
            }
            return fileSizeSum;
         } else if (event == 101) {
            int fileSizeSum = 0;
            for (int i = 0; i <= specialIndex; i++) {
               fileSizeSum += GameLet.specialFileSizes[i];
            }
            return fileSizeSum;
         } else if (event == 102) {
            return GameLet.specialFileSizes[specialIndex];
         } else if (event == 103) {
            DebugLog.logWarning("TODO media file: ");
            return 0;
         }
      }

      return 0;
   }

   /**
    * This and the next two callbacks forward their arguments unchanged to OpenFeintBridge.instance
    * and return its result.
    */
   public static int achievementEvent(int event, int param1, int param2, int param3) {
      return OpenFeintBridge.instance.reportAchievement(event, param1, param2, param3);
   }

   public static int leaderboardEvent(int event, long param1, float param2) {
      return OpenFeintBridge.instance.submitScore(event, param1, param2);
   }

   public static int gameCenterEvent(int event, int param1, int param2) {
      return OpenFeintBridge.instance.runCommand(event, param1, param2);
   }

   public static int notificationEvent(int event, long sendTime, long expirationDate, char[] message, char[] tag) {
      // Code 11 saves state 0 and then stops. Code 10 sets state 1, starts with GameLet.instance
      // and only then saves. Other codes go to the manager instance, or return 0 when it is null.
      if (event == 11) {
         OfflineNotificationManager.enabledState = 0;
         OfflineNotificationManager.saveEnabledState();
         OfflineNotificationManager.stop();
      } else if (event == 10) {
         OfflineNotificationManager.enabledState = 1;
         OfflineNotificationManager.start(GameLet.instance);
         OfflineNotificationManager.saveEnabledState();
      } else {
         if (OfflineNotificationManager.instance == null) {
            DebugLog.logWarning("Notification mgr null.");
         } else {
            return OfflineNotificationManager.instance.processCommand(event, sendTime, expirationDate, message, tag);
         }
      }
      return 0;
   }

   public static int facebookEvent(int event, int stringCount, byte[] stringBytes, char[] stringChars) {
      return FacebookBridge.handleEvent(event, stringCount, stringBytes, stringChars);
   }

   public static int gameSpecificEvent(int eventType, int param, byte[] data) {
      // Only code 8 is handled, reporting DeviceQuirks.isDesireHdLike as 1 or 0.
      if (eventType == 8) {
         return DeviceQuirks.isDesireHdLike() ? 1 : 0;
      }
      return 0;
   }
}
