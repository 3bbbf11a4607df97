/*
 * Runs a startup screen that checks storage, verifies or downloads the game's resource pack and an
 * optional special pack, and offers resume, restart, delete and retry choices before handing over
 * to the game. Each redraw in onDraw calls onTick with the elapsed milliseconds. onTick reads the
 * widget stored by setDialog and the back and touch flags, picks a next state, clears those inputs
 * and passes the result to changeState. changeState rebuilds the widget list for the new state
 * (header, message or two-button prompt, optional info icon), starts downloads, deletions or
 * unpacking, and records the previous and current state. The heavy work lives in the shared
 * GpkDownloader.instance, whose flags onTick polls every tick.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.bugvillage.R;

import java.io.File;
import java.util.Vector;

/**
 * States are plain ints matched between onTick and changeState: -1 as a newState means no change,
 * and 100 is the storage error screen.
 */
public class ResFileDownloadView
extends View {

	/**
	 * Layout sizes in pixels, shared through static fields; init overwrites the defaults through
	 * initSizes.
	 */
	public static int TEXT_SIZE = 24;
	public static int PADDING = 6;
	public static int TOOLTIP_MARGIN = 20;

	/**
	 * Set by init, giving static access to the view that was initialised most recently.
	 */
	public static ResFileDownloadView activeInstance = null;
	public int screenWidth;
	public int screenHeight;

	/**
	 * Stays -1 until the first stored state; onTick treats -1 and 0 alike as the start of the
	 * storage check.
	 */
	public int state = -1;
	/**
	 * onTick states 3 and 9 and changeState state 4 read this to tell how the current state was
	 * reached.
	 */
	public int previousState = -1;
	/**
	 * Input flags set by the key and touch handlers and cleared at the end of every onTick, so
	 * each press is seen for one tick only.
	 */
	public boolean backPressed = false;
	public boolean touchDown = false;
	/**
	 * Polled by onTick in states 5 and 7 and reset to false by changeState before each download
	 * starts; nothing in this class sets them to true.
	 */
	public boolean downloadDone = false;
	public boolean downloadFailed = false;
	/**
	 * True selects the phone memory paths and false the SD card paths; chosen by init from
	 * existing files or by the location prompt.
	 */
	public boolean useInternalStorage = false;
	/**
	 * Set when back is pressed during a download; it swaps the percentage for a please-wait text,
	 * and this class does not stop the download.
	 */
	public boolean waiting = false;
	/**
	 * Bytes counted as done for the percentage; changeState state 5 seeds it from the partial file
	 * size when the main pack is marked downloaded.
	 */
	public int downloadedBytes = 0;
	public String downloadPath = null;
	public String tempPath = null;
	/**
	 * Results of checkExistingFile: fileFound means a file passed the checksum, resumable is the
	 * special pack integrity result, and fileChecked lets onTick state 3 act on them.
	 */
	public boolean checkingFile = false;
	public boolean fileFound = false;
	public boolean resumable = false;
	public boolean fileChecked = false;
    public boolean fileCorrupt = false;

	/**
	 * Widgets drawn in order and hit-tested on touch; index 0 is normally the header bar, which
	 * changeState keeps between states.
	 */
	public Vector<TextWidget> elements = new Vector<TextWidget>();
	/**
	 * Widget stored by setDialog; its id becomes the event for the next onTick, after which it is
	 * cleared.
	 */
	public TextWidget dialog = null;

	public android.graphics.drawable.Drawable logoDrawable = null;
	public Paint titlePaint = null;
	public Paint darkCenterPaint = null;
	public Paint centerPaint = null;
	public Paint leftPaint = null;
	public String fileErrorMessage = null;
	public String errorMessage = null;
	public String deleteMessage = null;
	public Drawable aboutDrawable = null;

	public LightingColorFilter colorFilter = null;
	/**
	 * Countdown in milliseconds for state 8, set to 10000 when that state is entered.
	 */
	public int restartTimer = 0;
	public boolean enabled = true;
	public int retryCount = 0;
	/**
	 * Makes state 17 call postInitCanvas only once, on the first tick the window has focus.
	 */
	private boolean focusShown = false;

	/**
	 * Text and button ids for the storage error prompt in state 100, chosen in onTick state 0; ids
	 * 17 to 19 get their labels from buttonLabel.
	 */
	private String sdErrorMessage = null;
	private int buttonIdYes = -2;
	private int buttonIdNo = -2;

    /**
     * Ensures the network check and its dialog run at most once per view, although both download
     * states call showWifiWarning.
     */
    private boolean wifiWarningShown = false;

	public ResFileDownloadView(final Context context) {
		super(context);
	}

	/**
	 * Returns the bytes done for the percentage. In state 7 with a special pack, the main pack
	 * size is added unless fileFound, which matches getTotalSize, where the main pack counts under
	 * the same condition. For example, with a main pack of 800, a special pack of 200 and
	 * downloadedBytes at 50, progress is 850 of 1000, which is 85%.
	 */
	private int getProgressBytes(int state) {
		int progress = downloadedBytes;
		if (GpkDownloader.instance.hasSpecialPack() && state == 7) {
			// the main file, counted in getTotalSize, is already down
			if (!fileFound)
				progress += (int) GameLet.resFileSize;
		}

		return progress;
	}

	/**
	 * State 5 names the big main file. Other states use the downloader's current file name, or a
	 * filler string while that name is null, as it is right after changeState(7) clears it.
	 */
	private String fileNameFor(int state) {

		if (state == 5) {
			return GameLet.bigFileName;
		}

		if (GpkDownloader.instance.currentFileName == null)
			return GluUtil.getStringResource(R.string.IDS_SPECIAL_FILLER_FILENAME);
		else
			return GpkDownloader.instance.currentFileName;
	}

	/**
	 * Maps the storage prompt ids to labels: 17 is override, 18 retry and 19 quit; any other id
	 * yields the literal text null.
	 */
	private String buttonLabel(final int id) {
		if (id == 17)
			return GluUtil.getStringResource(R.string.IDS_SD_STARTUP_OVERRIDE);
		else if (id == 18)
			return GluUtil.getStringResource(R.string.IDS_SD_STARTUP_RETRY);
		else if (id == 19)
			return GluUtil.getStringResource(R.string.IDS_SD_STARTUP_QUIT);
		else
			return "null";
	}

    /**
     * States 5, 7 and 8 show the progress view group and, in ads builds, leave the header tile out
     * of the tooltip offset.
     */
    private boolean isDownloadState(int state) {
        return (state == 5)  || (state == 8) || (state == 7);
    }

	/**
	 * Scales the base sizes through scaleTo480; the tooltip margin starts from 39, not the field
	 * default of 20.
	 */
	private void initSizes() {
		TEXT_SIZE = GluUtil.scaleTo480(24);
		PADDING = GluUtil.scaleTo480(6);
		TOOLTIP_MARGIN = GluUtil.scaleTo480(39);
	}

	/**
	 * Total bytes for percentages and size prompts: the main pack size unless a valid file was
	 * already found, plus the special pack size when there is one. For example, fileFound true and
	 * a special pack of 300 gives 300.
	 */
	private int getTotalSize() {
		int size = fileFound ? 0 : (int) GameLet.resFileSize;

		if (GpkDownloader.instance.hasSpecialPack()) {
			size += GpkDownloader.instance.getSpecialSize();
		}

		return size;
	}

    /**
     * Logs which network the download starts on and shows a warning dialog when not on wifi; the
     * flag is set first, so the check runs once.
     */
    private void showWifiWarning() {
        if (! wifiWarningShown) {
            wifiWarningShown = true;
            if (! GluUtil.isOnWifi()) {
                GluUtil.showDialog(GluUtil.getStringResource(R.string.IDS_DOWNLOAD_WIFI_POPUP_TITLE), GluUtil.getStringResource(R.string.IDS_DOWNLOAD_WIFI_WARNING), GluUtil.getStringResource(R.string.IDS_OK));
                FlurryAnalytics.logEventWithValue("EVENT_DOWNLOAD_NETWORK",-1L,"3G");
            } else {
                FlurryAnalytics.logEventWithValue("EVENT_DOWNLOAD_NETWORK",-1L,"Wifi");
            }
        }
    }

	/**
	 * Advances the state machine by one frame: it updates the widgets, computes newState from the
	 * current state and inputs, clears the inputs and hands newState to changeState. newState
	 * starts at 5, so a branch that assigns nothing starts the main download. This happens when
	 * the SD card is picked in state 4 with no file found, or when resume is picked in state 10
	 * without fileFound.
	 */
	public void onTick(final int delta) {

		int newState = 5;
		// Button ids and states are separate number spaces; -2 matches no case.
		int event = -2; // no button event
		if (dialog != null) {
			event = dialog.getId();
		}

		// Ticks every widget so animated ones, such as the scrolling label, advance by delta
		// milliseconds.
		if (elements != null)
		{
			for (int i = 0; i < elements.size(); ++i)
			{
				TextWidget w = elements.elementAt(i);
				if (w != null)
				{
					w.update(delta);
				}
			}
		}

		switch (state) {
		case -1:
        case 0:
        {
            // The storage check runs only when no old directory was cleared, the SD card is in use
            // and no save file exists in phone memory.
            boolean oldDirCleared = GluUtil.cleanupOldSdDir();

            sdErrorMessage = null;
            File savedFile = new File(GluUtil.getSaveFilePath());

            if (!oldDirCleared && GpkDownloader.instance.useSdCard && !savedFile.exists())
            {
                String sdState = Environment.getExternalStorageState();
                DebugLog.logWarning("SD storage state: " + sdState);
                // Each storage condition picks a message and two buttons: a shared or checking
                // card offers retry or quit, while a missing or unmountable card offers override
                // or quit.
                if (sdState.equals(Environment.MEDIA_SHARED))
                {
                    sdErrorMessage = String.format(GluUtil.getStringResource(R.string.IDS_SD_STARTUP_COMPUTER_ACCESSING), GluUtil.getStringResource(R.string.app_name));
                    buttonIdYes = 18; // retry
                    buttonIdNo = 19; // quit
                }
                else if (sdState.equals(Environment.MEDIA_CHECKING))
                {
                    sdErrorMessage = String.format(GluUtil.getStringResource(R.string.IDS_SD_STARTUP_CHECKING), GluUtil.getStringResource(R.string.app_name));
                    buttonIdYes = 18;
                    buttonIdNo = 19;
                }
                else if (sdState.equals(Environment.MEDIA_REMOVED) ||
                        sdState.equals(Environment.MEDIA_BAD_REMOVAL))
                {
                    sdErrorMessage = String.format(GluUtil.getStringResource(R.string.IDS_SD_STARTUP_NO_SD_CARD), GluUtil.getStringResource(R.string.app_name));
                    buttonIdYes = 17; // override
                    buttonIdNo = 19;
                }
                else if (sdState.equals(Environment.MEDIA_NOFS) ||
                        sdState.equals(Environment.MEDIA_UNMOUNTABLE) ||
                        sdState.equals(Environment.MEDIA_UNMOUNTED))
                {
                    sdErrorMessage = String.format(GluUtil.getStringResource(R.string.IDS_SD_STARTUP_GENERIC_UNMOUNTED), GluUtil.getStringResource(R.string.app_name));
                    buttonIdYes = 17;
                    buttonIdNo = 19;
                }
                else
                {
                    // Any other storage state counts as mounted; an error is raised only when the
                    // game file is absent from the card.
                    File sdCardFile = new File(GluUtil.getSdCardFilePath());

                    // SD card is mounted but the game file is not on it
                    if (!sdCardFile.exists())
                    {
                        sdErrorMessage = String.format(GluUtil.getStringResource(R.string.IDS_SD_STARTUP_WRONG_SD_CARD), GluUtil.getStringResource(R.string.app_name));
                        buttonIdYes = 17;
                        buttonIdNo = 19;
                    }
                }
            }

            // Without an error the flow goes to 1; otherwise it shows the storage prompt in 100.
            newState = (sdErrorMessage == null) ? 1 : 100;
            break;
        }
		case 1:
			// Waits for the unpack thread started by changeState(1) and updates the message with
			// the unpack progress on each tick.
			if (GpkDownloader.instance.isUnpackDone()) {
				newState = 2;
			} else {
				if (elements.size() > 0) {
					TextWidget e = (elements.elementAt(0));
					// Element 0 is usually the header, so the message widget is looked for at
					// index 1.
					if (!(e instanceof TextElement) && elements.size() > 1)
						e = (elements.elementAt(1));
					if (e instanceof TextElement) {
						((TextElement) e).setText(String.format(
								GluUtil.getStringResource(R.string.IDS_PREPARING_PRELOADED_GPK), GpkDownloader.instance.getProgress()));
					}
				}
				// pre-loaded gpk file
				newState = -1;
			}
			break;
		case 2:
			// Quirk devices go straight to 17; other devices wait for the checksum run before the
			// file check in 3.
			if (DeviceQuirks.enabled) {
				newState = 17;
			} else if (GpkDownloader.instance.isChecksumRunning()) {
				newState = -1;
			} else {
				newState = 3;
			}
			break;
		case 3:
			// While fileChecked is false the first tick runs checkExistingFile synchronously,
			// which sets fileChecked, so the decision is made on the following tick.
			if (fileChecked) {
				// A found file with an intact special pack goes to the play-or-delete prompt on
				// first entry when the main file is in phone memory, and otherwise straight to 15.
				// A found file whose special pack failed the integrity check goes to the resume
				// prompt.
				if (fileFound && resumable) {
					newState = (previousState == -1) ? (hasPrimaryFile() ? 12
							: 15) : 15;
				} else if (fileFound && GpkDownloader.instance.hasSpecialPack()) {
					newState = 10;
				} else {
					// On first entry, a positive first status value from the downloader means a
					// saved download exists, so the resume prompt is shown; otherwise the location
					// prompt is shown.
					if (previousState == -1) {
						int[] cursor = new int[3];
						GpkDownloader.instance.getDownloadStatus(cursor);
						newState = (cursor[0] > 0) ? 10 : 4;
						GpkDownloader.instance.releaseDownloadStatus();
					} else if (previousState == 2 || previousState == 5 || previousState == 7
							|| previousState == 8) {
						if (fileFound) {
							if (errorMessage == null) {
								errorMessage = GluUtil
										.getStringResource(R.string.IDS_SPECIAL_DOWNLOAD_FAILED_CHECK);
							}
						} else {
							if (fileErrorMessage == null) {
								fileErrorMessage = GluUtil
										.getStringResource(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
							}
							errorMessage = fileErrorMessage;
						}
						newState = 9; // STATE_DOWNLOAD_FAILED
					} else {
						newState = -1;
					}
				}
			} else if (checkingFile == false) {
				checkExistingFile();
				newState = -1;
			} else {
				newState = -1;
			}
			break;
		case 4:
			// Button 0 picks phone memory and button 1 the SD card; a found file skips the main
			// download and goes to 6.
			if (backPressed) {
				newState = 18;
			} else if (event == 0) { // phone memory
				useInternalStorage = true;
				newState = fileFound ? 6 : 5; // STATE_PRELOAD : STATE_DOWNLOAD
			} else if (event == 1) { // SD card
				// A null external files directory means no usable SD card.
				if (GluUtil.getExternalFilesDir() == null) {
					errorMessage = GluUtil
							.getStringResource(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD);
					newState = 9; // STATE_DOWNLOAD_FAILED
				} else {
					if (fileFound)
						newState = 6; // STATE_PRELOAD
					useInternalStorage = false;
				}
			} else {
				newState = -1;
			}
			break;
		// The percentage is bytes done over total bytes, truncated; for example, 250 of 1000 shows
		// 25%. State 5 without a special pack uses the plain text, and every other case uses the
		// special pack text.
		case 5: // downloading
		case 7: // downloading secondary (special) file
			if (elements.size() > 0) {
				TextWidget e = (elements.elementAt(0));
				if (!(e instanceof TextElement) && elements.size() > 1)
					e = (elements.elementAt(1));
				if (e instanceof TextElement) {
					String txt = "";
					if (waiting) {
						txt = GluUtil
								.getStringResource(R.string.IDS_PLEASE_WAIT);
					} else if ((state == 5)
							&& (!GpkDownloader.instance.hasSpecialPack())) {
						txt = String.format(
								GluUtil.getStringResource(R.string.IDS_DOWNLOADING),
								(int) ((double) getProgressBytes(state)
										/ (double) getTotalSize() * 100)
										+ "%");
					} else if ((state == 7)
							|| (state == 5)) {
						txt = String
								.format(GluUtil
										.getStringResource(R.string.IDS_SPECIAL_DOWNLOADING_PART_1),
										(int) ((double) getProgressBytes(state)
												/ (double) getTotalSize() * 100)
												+ "%");
					}
					((TextElement) e).setText(txt);
				}
			}

			// A failure takes precedence over completion. When a special pack exists, finishing
			// the main pack does not leave state 5 through this branch. Otherwise a GPK file goes
			// to unpacking in 1, ads builds wait in 8, and all other builds recheck in 3.
			if (downloadFailed) {
				newState = 9; // STATE_DOWNLOAD_FAILED
			} else if (downloadDone
					&& !(state == 5 && GpkDownloader.instance
							.hasSpecialPack())) {
				if (GpkDownloader.instance.hasGpkFile())
					newState = 1;
				else if (BuildFlags.adsEnabled) {
					newState = 8;
				} else {
					newState = 3;
				}
			} else if (backPressed) {
				waiting = true;
				newState = -1;
			} else {
				newState = -1;
			}
			break;
		case 6:
			// Waits for the license result, counting elapsedMs from its reset in changeState(6).
			// After 15000 ms it reports a timeout and starts the special download anyway.
			if (GpkDownloader.instance.isLicenseResolved()) {
				newState = 7; // STATE_DOWNLOAD_SPECIAL
			} else {
				elapsedMs += delta;
				if (elapsedMs >= 15000) {
					// give up waiting for download after 15 seconds
					GpkDownloader.instance.onLicenseTimeout();
					newState = 7;
				} else {
					newState = -1;
				}
			}
			break;
		case 8:
			// restartTimer counts down from 10000 only while the game is available, and back
			// during the countdown exits the app. When the timer reaches zero the flow goes to 3.
			if (restartTimer > 0) {
				if (!GluUtil.isGameUnavailable()) {
					restartTimer -= delta;
					if (backPressed) {
						// wait window. Exit game.
						GameLet.instance.finishApp();
						newState = -1;
						break;
					}
				}
				newState = -1;
			} else {
				newState = 3;
			}
			break;
		case 9:
			// Retry goes to the resume prompt when the main pack is down, back to 3 after a
			// special download failure, and otherwise to the location prompt again. Exit or back
			// go to 18.
			if (backPressed) {
				newState = 18;
			} else if (event == 6) { // retry
				if (GpkDownloader.instance.mainDownloaded) {
					newState = 10;
				} else if (previousState == 7) {
					newState = 3; // STATE_DOWNLOAD_SPECIAL_PREP
				} else {
					newState = 4; // STATE_ASK_DOWNLOAD_LOCATION
				}
			} else if (event == 7) { // exit
				newState = 18;
			} else {
				newState = -1;
			}
			break;
		case 10:
			// Resume checks that the SD card is available when it is the chosen location. It goes
			// to 6 only with fileFound; otherwise newState stays 5 and the main download starts.
			if (backPressed) {
				newState = 18;
			} else if (event == 10) { // resume
				if (!(useInternalStorage)
						&& GluUtil.getExternalFilesDir() == null) {
					errorMessage = GluUtil
							.getStringResource(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD);
					newState = 9; // STATE_DOWNLOAD_FAILED
				} else {
					if (fileFound)
						newState = 6; // STATE_PRELOAD
				}
			} else if (event == 11) { // restart
				newState = 11; // STATE_DOWNLOAD_CONFIRM_RESTART
			} else {
				newState = -1;
			}
			break;
		case 11:
			// A confirmed restart clears the special pack and the main file and saves that status
			// before asking for a location; back or no returns to the resume prompt.
			if (backPressed) {
				newState = 10;
			} else if (event == 8) { // yes
				GpkDownloader.instance.setSpecialReady(false);
				GpkDownloader.instance.deleteSpecialFiles();
				deleteDownloadedFile();
				GpkDownloader.instance.mainDownloaded = false;
				GpkDownloader.instance.writeStatus();
				newState = 4; // STATE_ASK_DOWNLOAD_LOCATION
			} else if (event == 9) { // no
				newState = 10;
			} else {
				newState = -1;
			}
			break;
		case 12:
			// Play continues to 15; delete asks for confirmation first.
			if (backPressed) {
				newState = 18;
			} else if (event == 2) { // play
				newState = 15;
			} else if (event == 3) { // delete
				newState = 13; // STATE_CONFIRM_DELETE
			} else {
				newState = -1;
			}
			break;
		case 13:
			if (backPressed) {
				newState = 12;
			} else if (event == 4) { // yes
				newState = 14; // STATE_DELETE_GPK
			} else if (event == 5) { // no
				newState = 12;
			} else {
				newState = -1;
			}
			break;
		case 14:
			// After a deletion, any tap or back exits.
			if (backPressed || touchDown) {
				newState = 18;
			} else {
				newState = -1;
			}
			break;
		case 15:
			newState = -1;
			break;
		case 16:
			// Back or button 16 stores license status 0 and button 15 stores 1; both continue to
			// 17.
			if (backPressed || event == 16) {
				LicenseStore.setLicenseStatus(0);
				newState = 17;
			} else if (event == 15) {
				LicenseStore.setLicenseStatus(1);
				newState = 17;
			} else {
				newState = -1;
			}
			break;
		case 17:
			// Waits until the window has focus, then calls postInitCanvas once; the state machine
			// then stays in 17.
			if (focusShown == false && hasWindowFocus()) {
				focusShown = true;
				GameLet.instance.postInitCanvas();
				newState = -1;
			} else {
				newState = -1;
			}
			break;
		case 100:
			// Override drops everything downloaded and restarts the storage check from 0, retry
			// reruns the check unchanged, and quit or back exits.
			if (event == 17) { // override
				GpkDownloader.instance.setSpecialReady(false);
				GpkDownloader.instance.deleteSpecialFiles();
				deleteDownloadedFile();
				GpkDownloader.instance.mainDownloaded = false;
				GpkDownloader.instance.writeStatus();
				newState = 0; // STATE_INIT
			} else if (event == 18) { // retry
				newState = 0; // STATE_INIT
			} else if (event == 19 || backPressed) { // quit
				newState = 18;
			} else {
				newState = -1;
			}
			break;
		default:
			DebugLog.logWarning("onTick() unhandled state: " + -1);
			newState = -1;
			break;

		}

		// a tapped info element shows its text in a dialog
		if (event == 12) {
			// Relies on only the info element carrying id 12, because a ButtonElement with that id
			// would fail the cast.
			GluUtil.showDialog(
					((MessageElement) dialog).getTitle(),
					((MessageElement) dialog).getMessage(),
					GluUtil.getStringResource(R.string.IDS_OK));
		}

		// Inputs are cleared before changeState, so the widgets it builds start with no pending
		// event.
		touchDown = false;
		backPressed = false;
		dialog = null;
		if (ResDownloadViewGroup.instance != null) {
			// Passes the frame delta to the progress view group when that group exists.
			ResDownloadViewGroup.instance.setProgress(delta);
		}
		// Called on every tick; -1 leaves the screen untouched.
		changeState(newState);
	}

	/**
	 * Must run before the first draw. It sets the static instance and the sizes, picks the storage
	 * from existing files, and loads the drawables and paints that onDraw and changeState use;
	 * aboutDrawable gives the size of the info icon.
	 */
	public void init(final int width, final int height) {
		DebugLog.logWarning("~~ init(" + width + ", " + height + ")");

		initSizes();
		activeInstance = this;
		screenWidth = width;
		screenHeight = height;

		if (GpkDownloader.instance.mainDownloaded == false) {

		}

		// A file in phone memory takes precedence over one on the SD card; with neither, the main
		// pack is marked as not downloaded.
		if (hasPrimaryFile()) {
			useInternalStorage = true;
		} else if (hasSecondaryFile()) {
			useInternalStorage = false;
		} else {
			GpkDownloader.instance.mainDownloaded = false;
		}

		logoDrawable = GluUtil
				.getCachedDrawable(R.drawable.glu_logo_muted);
		aboutDrawable = GluUtil
				.getCachedDrawable(R.drawable.gns_about);

		colorFilter = new LightingColorFilter(0xFF000000, 0xFFFFF716);

		// The four paints share TEXT_SIZE and differ only in color, alignment and bolding.
		titlePaint = new Paint();
		titlePaint
				.setFlags(android.graphics.Paint.FAKE_BOLD_TEXT_FLAG);
		titlePaint.setColor(0xFFFFFFFF);
		titlePaint.setTextSize(TEXT_SIZE);
		titlePaint.setTextAlign(android.graphics.Paint.Align.LEFT);
		titlePaint.setFilterBitmap(true);
		titlePaint.setAntiAlias(true);

		darkCenterPaint = new Paint();
		darkCenterPaint.setColor(0xFF000000);
		darkCenterPaint.setTextSize(TEXT_SIZE);
		darkCenterPaint
				.setTextAlign(android.graphics.Paint.Align.CENTER);
		darkCenterPaint.setFilterBitmap(true);
		darkCenterPaint.setAntiAlias(true);

		centerPaint = new Paint();
		centerPaint.setColor(0xFFFFFFFF);
		centerPaint.setTextSize(TEXT_SIZE);
		centerPaint
				.setTextAlign(android.graphics.Paint.Align.CENTER);
		centerPaint.setFilterBitmap(true);
		centerPaint.setAntiAlias(true);

		leftPaint = new Paint();
		leftPaint.setColor(0xFFFFFFFF);
		leftPaint.setTextSize(TEXT_SIZE);
		leftPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
		leftPaint.setFilterBitmap(true);
		leftPaint.setAntiAlias(true);

		// Focus is needed to receive the back key in onKeyUp.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * Stores only buttons and info elements, so presses on other widgets produce no event; the
	 * last call before a tick wins.
	 */
	public void setDialog(final TextWidget dlg) {
		if (dlg instanceof ButtonElement || dlg instanceof MessageElement) {
			dialog = dlg;
		}
	}

	/**
	 * Places a text widget under the top bar, spanning the width less the padding on both sides
	 * and the rest of the height.
	 */
	public void addMessage(final String text) {
		int y = getTopBarHeight();
		TextElement message = new TextElement(text);
		message.setBounds(PADDING, y, screenWidth - (PADDING << 1),
				screenHeight - y);
		elements.addElement(message);
	}

	/**
	 * Puts the message in the top two thirds of the space under the top bar, with two buttons side
	 * by side beneath it: i0 on the left and i1 on the right. For example, on a 480x800 screen
	 * with a 100 px bar and PADDING 6, the message is 466 tall, the buttons start at y 566 and x 6
	 * and 246, and each button is 228 wide.
	 */
	public void addPrompt(final String prompt, final int i0,
			final String s0, final int i1, final String s1) {
		int y = getTopBarHeight();
		int height = (screenHeight - y) * 2 / 3;
		int y1 = y + height;
		int halfWidth = screenWidth >> 1;
		int buttonH = 0;

		TextElement message = new TextElement(prompt);
		message.setBounds(PADDING, y, screenWidth - (PADDING << 1), y1
				- y);
		elements.addElement(message);

		ButtonElement choice0 = new ButtonElement(s0, i0);
		choice0.setBounds(PADDING, y1, halfWidth - (PADDING << 1), buttonH);
		elements.addElement(choice0);

		ButtonElement choice1 = new ButtonElement(s1, i1);
		choice1.setBounds(PADDING + halfWidth, y1, halfWidth
				- (PADDING << 1), buttonH);
		elements.addElement(choice1);
	}

	/**
	 * True only for a regular file at the phone memory path.
	 */
	public boolean hasPrimaryFile() {
		File f = new File(GluUtil.getSaveFilePath());
		return f.exists() && f.isDirectory() == false;
	}

	/**
	 * True only for a regular file at the SD card path.
	 */
	public boolean hasSecondaryFile() {
		File f = new File(GluUtil.getSdCardFilePath());
		return f.exists() && f.isDirectory() == false;
	}

	/**
	 * Clears the SD flag and fileFound, then deletes the phone memory file if it exists and
	 * otherwise the SD card file, so only one file is removed.
	 */
	public void deleteDownloadedFile() {
		GpkDownloader.instance.useSdCard = false;
		fileFound = false;
		File f = new File(GluUtil.getSaveFilePath());
		if (f.exists()) {
			f.delete();
		} else {
			f = new File(GluUtil.getSdCardFilePath());
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * Returns the size of the existing partial main file, looking in phone memory first and then
	 * on the SD card, or 0 if neither exists.
	 */
	public int getDownloadedBytes() {
		int downloadedBytes = 0;

		File f = new File(GluUtil.getSaveFilePath());
		if (f.exists()) {
			downloadedBytes = (int) f.length();
		} else {
			f = new File(GluUtil.getSdCardFilePath());
			if (f.exists())
				downloadedBytes = (int) f.length();
		}

		return downloadedBytes;
	}

	/**
	 * Returns the height of whatever widget is at index 0, or 0 when the list is empty.
	 */
	public int getTopBarHeight() {
		return (elements.size() == 0) ? 0 : (elements
				.elementAt(0)).height;
	}

	/**
	 * In ads builds, moves the message to the top, giving it the full height above the banner in
	 * portrait or one text line in landscape. It then removes element 0, the header, and adds a
	 * scrolling notice just above the banner. For example, a height of 800, a banner of 100 and
	 * TEXT_SIZE 24 give y 676. With the header gone, the next changeState rebuilds the whole list.
	 */
	public void layoutMessages() {
		if (BuildFlags.adsEnabled && elements.size() >= 2
				&& elements.elementAt(1) instanceof TextElement) {
			TextElement messageElement = (TextElement) elements
					.elementAt(1);
			if (GluUtil.isPortrait()) {
				messageElement.setBounds(0, 0,
						screenWidth, screenHeight - AdHelper.getResViewAdHeight());
			} else {
				messageElement.setBounds(0, 0,
						screenWidth, TEXT_SIZE);
			}

			int bannerHeight = AdHelper.getResViewAdHeight();
			elements.removeElementAt(0);

			int y = GluUtil.getScreenHeight() - bannerHeight - TEXT_SIZE;

			ScrollingLabel tickerElement = new ScrollingLabel(
					GluUtil.getStringResource(R.string.IDS_ADS_TAPPING_IS_SAFE));
			tickerElement.setBounds(0, y,
					GluUtil.getScreenWidth(), y + TEXT_SIZE);
			elements.addElement(tickerElement);
		}
	}

	/**
	 * Rebuilds the widgets and runs the entry actions of newState. Some states forward to another
	 * state through a recursive call and return, so the tooltip and the state update run only in
	 * the innermost call. For example, 15 goes to 16 and then 17, and previousState becomes the
	 * state held before 15.
	 */
	public void changeState(int newState) {
		if (newState != -1) {
			// Entering the location or resume prompt starts a license check, so a forward from 4
			// to 10 starts it twice.
			if ((newState == 4) || (newState == 10)) {
				DebugLog
						.logWarning("checking download from google...");
				GpkDownloader.instance.checkLicense();
			}

			DebugLog.logWarning("newState=" + newState);
			// The header is kept when it is first, and everything after it is removed; any other
			// first widget clears the list, and a new header is created.
			if (elements.size() > 0) {
				if (! (elements.elementAt(0) instanceof HeaderElement)) {
					elements.removeAllElements();
				}
			}

			if (elements.size() == 0) {
				HeaderElement logoBar = new HeaderElement(
						GluUtil.getStringResource(R.string.app_name));
				logoBar.setBounds(0, 0, screenWidth, 0);
				elements.addElement(logoBar);
			} else {
				while (elements.size() > 1) {
					elements.removeElementAt(1);
				}
			}

			switch (newState) {
			case 1:
				// With a GPK file, unpacking starts under a preparing message. Without one, quirks
				// are disabled and the flow goes to the resume prompt if the main pack was
				// downloaded, or to the checksum wait otherwise.
				if (GpkDownloader.instance.hasGpkFile() == true) {
					if (DeviceQuirks.enabled) {
						changeState(17);
						return;
					}

					addMessage(GluUtil
							.getStringResource(R.string.IDS_PREPARING));
					GpkDownloader.instance.startUnpackThread();
					// pre-loaded gpk file
				} else {
					if (GpkDownloader.instance.mainDownloaded) {
						DeviceQuirks.enabled = false;
						DebugLog
								.logWarning("Resuming. GPK file doesn't exist on device.");
						changeState(10);
						return;
					} else {
						DeviceQuirks.enabled = false;
						DebugLog
								.logWarning("Checksumming. GPK file doesn't exist on device.");
						changeState(2);
						return;
					}
				}
				break;
			case 2:
				if (DeviceQuirks.enabled) {
					changeState(17);
					return;
				}

				break;

			case 3: // STATE_DOWNLOAD_SPECIAL_PREP
				{
					// Resets the check flags so onTick runs checkExistingFile again. With no saved
					// download status the flow goes straight to the location prompt. Otherwise the
					// special pack integrity decides whether the pack is marked ready, and on the
					// SD card a failed pack is deleted.
					fileChecked = false;
					resumable = false;

					if (resumable == false) {
						int[] cursor = new int[3];
						GpkDownloader.instance.getDownloadStatus(cursor);
						if (cursor[0] <= 0) {
							changeState(4); // STATE_ASK_DOWNLOAD_LOCATION
							return;
						}

						resumable = GpkDownloader.instance.checkSpecialIntegrity();
						if (resumable) {
							GpkDownloader.instance.setSpecialReady(resumable);
						} else {
							if (resumable == false
									&& GpkDownloader.instance.useSdCard) {
								GpkDownloader.instance.setSpecialReady(false);
								GpkDownloader.instance.deleteSpecialFiles();
							}
						}
					} else {
						int[] cursor = new int[3];
						GpkDownloader.instance.getDownloadStatus(cursor);
						if (cursor[0] <= 0) {
							resumable = false;
							if (GpkDownloader.instance.useSdCard) {
								GpkDownloader.instance.deleteSpecialFiles();
							}
							GpkDownloader.instance.setSpecialReady(false);
						}
					}
				}
				break;

			case 4: // STATE_ASK_DOWNLOAD_LOCATION
				// A temp file means a partial download exists, so the resume prompt is shown
				// instead.
				if (GpkDownloader.instance.hasTempFile()) {
					changeState(10); // ask for resume in private storage
					return;
				} else {
					String msg = "";
					// A checksum error found in state 3 is shown above the size prompt.
					if (previousState == 3 && fileErrorMessage != null) {
						msg += fileErrorMessage + "\n";
					}

					if (fileFound) {
						msg += String
								.format(GluUtil
										.getStringResource(R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL),
										GluUtil
												.formatKilobytes(getTotalSize()));
					} else {
						int promptId = GpkDownloader.instance.hasSpecialPack() ? R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL
								: R.string.IDS_DOWNLOAD_PROMPT;
						msg += String.format(
								GluUtil.getStringResource(promptId),
								GluUtil.formatKilobytes(getTotalSize()));
					}

					addPrompt(
							msg,
							0,
							GluUtil
									.getStringResource(R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY),
							1,
							GluUtil
									.getStringResource(R.string.IDS_DOWNLOAD_OPTION_SD_CARD));
				}
				break;

			case 5: // STATE_DOWNLOAD
			{
                showWifiWarning();

				// Progress resumes from the partial file size only when the main pack is marked
				// downloaded.
				if (GpkDownloader.instance.mainDownloaded) {
					downloadedBytes = getDownloadedBytes();
				} else {
					downloadedBytes = 0;
				}

				// state still holds the previous state here, because it is updated only at the end
				// of changeState.
				String txt = String
						.format(GluUtil
								.getStringResource(R.string.IDS_DOWNLOADING),
								(int) ((double) getProgressBytes(state)
										/ (double) getTotalSize() * 100)
										+ "%");
				if (GpkDownloader.instance.hasSpecialPack()) {
					txt += String
							.format(GluUtil
									.getStringResource(R.string.IDS_SPECIAL_DOWNLOADING_PART_2),
									fileNameFor(newState));
				}
				addMessage(txt);

				// The storage choice fixes both the target file and the temp directory used by the
				// download.
				if (useInternalStorage) {
					downloadPath = GluUtil.getSaveFilePath();
					tempPath = GluUtil.getTempDirPath();
				} else {
					downloadPath = GluUtil.getSdCardFilePath();
					tempPath = GluUtil.getSdCardTempPath();
				}
				// The flags are reset before the download starts, so onTick does not see results
				// from an earlier run.
				errorMessage = null;
				downloadDone = false;
				downloadFailed = false;
				waiting = false;

				GpkDownloader.instance.startMainPackDownload();
			}
				break;

			case 6: // STATE_PRELOAD
				// When the license is already resolved the wait is skipped; otherwise the 15
				// second timer checked by onTick starts.
				if (GpkDownloader.instance.isLicenseResolved()) {
					changeState(7);
					return;
				}
				addMessage(GluUtil
						.getStringResource(R.string.IDS_PREPARING));
				elapsedMs = 0;
				break;

			case 8: // STATE_DOWNLOAD_SPECIAL_PREP_WAIT
				restartTimer = 10 * 1000;
				addMessage(GluUtil.getStringResource(R.string.IDS_PREPARING));
				break;

			case 7: // STATE_DOWNLOAD_SPECIAL
			{
                showWifiWarning();

                // Cleared so that fileNameFor shows the filler name until the downloader sets a
                // real one.
                GpkDownloader.instance.currentFileName = null;

				addMessage(String
						.format(GluUtil
								.getStringResource(R.string.IDS_SPECIAL_DOWNLOADING_PART_1),
								(int) ((double) getProgressBytes(state)
										/ (double) getTotalSize() * 100)
										+ "%"));

                File otherPathFile;

				if (useInternalStorage) {
					downloadPath = GluUtil.getSaveFilePath();
					tempPath = GluUtil.getTempDirPath();
					otherPathFile = new File(GluUtil.getSdCardFilePath());
				} else {
					downloadPath = GluUtil.getSdCardFilePath();
					tempPath = GluUtil.getSdCardTempPath();
					otherPathFile = new File(GluUtil.getSaveFilePath());
				}
				DebugLog
						.logWarning("Download filename is: "
								+ downloadPath);

				// The copy at the other location is deleted so that only the chosen location holds
				// the file.
				if (otherPathFile.exists()) {
					otherPathFile.delete();
				}

				errorMessage = null;
				downloadDone = false;
				downloadFailed = false;
				waiting = false;

				GpkDownloader.instance.startSpecialPackDownload();
			}
				break;

			case 9: // STATE_DOWNLOAD_FAILED
				// Retry is id 6 and exit is id 7, both handled in onTick state 9.
				addPrompt(errorMessage, 6,
						GluUtil.getStringResource(R.string.IDS_RETRY),
						7,
						GluUtil.getStringResource(R.string.IDS_EXIT));
				break;

			case 10: // STATE_RESUME_DOWNLOAD
				// Names the stored location in the prompt; resume is id 10 and restart is id 11.
				String locationText = useInternalStorage ? GluUtil
						.getStringResource(R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY)
						: GluUtil
								.getStringResource(R.string.IDS_DOWNLOAD_OPTION_SD_CARD);
				addPrompt(
						String
								.format(
										GluUtil
												.getStringResource(R.string.IDS_DOWNLOAD_RESUME_PROMPT),
										locationText),
						10,
						GluUtil.getStringResource(R.string.IDS_RESUME),
						11,
						GluUtil.getStringResource(R.string.IDS_RESTART));
				break;

			case 11: // STATE_DOWNLOAD_CONFIRM_RESTART
				addPrompt(GluUtil
						.getStringResource(R.string.IDS_RESTART_CONFIRM),
						8, GluUtil
								.getStringResource(R.string.IDS_YES),
						9, GluUtil
								.getStringResource(R.string.IDS_NO));
				break;

			case 12: // STATE_PLAY_OR_DELETE
				addPrompt(GluUtil
						.getStringResource(R.string.IDS_PLAY_OR_DELETE_PROMPT),
						2, GluUtil
								.getStringResource(R.string.IDS_PLAY),
						3, GluUtil
								.getStringResource(R.string.IDS_DELETE));
				break;

			case 13: // STATE_CONFIRM_DELETE
				addPrompt(
						""
								+ String
										.format(
												GluUtil
														.getStringResource(R.string.IDS_DELETE_CONFIRM),
												GluUtil
														.formatKilobytes(getTotalSize())),
						4,
						GluUtil.getStringResource(R.string.IDS_YES),
						5, GluUtil
								.getStringResource(R.string.IDS_NO));
				break;

			case 14: // STATE_DELETE_GPK
				// Deletes the special files and only the phone memory copy of the main file, and
				// reports whether that deletion succeeded.
				GpkDownloader.instance.setSpecialReady(false);
				GpkDownloader.instance.deleteSpecialFiles();
				File f = new File(GluUtil.getSaveFilePath());
				DebugLog.logWarning("Deleting " + f.getAbsolutePath());
				if (f.delete())
					deleteMessage = GluUtil
							.getStringResource(R.string.IDS_DELETE_SUCCESS);
				else
					deleteMessage = GluUtil
							.getStringResource(R.string.IDS_DELETE_FAILED);
				addMessage(deleteMessage);
				break;

			case 15:
				changeState(16);
				return;

			case 16:

				changeState(17);
				return;

			case 17:
				break;

			case 18: // STATE_EXIT
				GameLet.instance.finishApp();
				break;

			case 100: // SD card error
				// The text and buttons were chosen in onTick state 0.
				addPrompt(sdErrorMessage, buttonIdYes, buttonLabel(buttonIdYes), buttonIdNo, buttonLabel(buttonIdNo));
				break;

			default:
				DebugLog.logWarning("newState() unhandled state: "
						+ newState);
			}

			String msg;
			// The location and download states get an info icon with a tooltip text; sdk versions
			// below 5 get the alternative text with no addendum.
			if (newState == 4) { // STATE_ASK_DOWNLOAD_LOCATION
				if (GameLet.instance.sdkVersion < 5) {
					msg = GluUtil
							.getStringResource(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16);
				} else {
					msg = GluUtil
							.getStringResource(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP);
				}
			} else if (newState == 5 || newState == 7) { // STATE_DOWNLOAD || STATE_DOWNLOAD_SPECIAL
				if (GameLet.instance.sdkVersion < 5) {
					msg = GluUtil
							.getStringResource(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16);
				} else {
					msg = GluUtil
							.getStringResource(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP)
							+ " "
							+ GluUtil
									.getStringResource(R.string.IDS_DOWNLOADING_TOOLTIP_ADDENDUM);
				}
			} else {
				msg = null;
			}
			if (msg != null) {
				int topBar;
				// The icon sits below the header tile, except in the download states of ads
				// builds, where layoutMessages removes the header and half the margin is used
				// instead.
				if (!isDownloadState(newState) || !BuildFlags.adsEnabled) {
					topBar = HeaderElement.getTileHeight();
				} else {
					topBar = 0;
				}

				int my = (topBar == 0) ? (TOOLTIP_MARGIN >> 1)
						: TOOLTIP_MARGIN;
				int mw = TOOLTIP_MARGIN;
				MessageElement info = new MessageElement(msg);
				// Right-aligned with the margin; for example, a width of 480, an icon of 48 and a
				// margin of 39 give x 393.
				info.setBounds(GluUtil.getScreenWidth()
						- aboutDrawable.getIntrinsicWidth() - mw,
						my + topBar,
						aboutDrawable.getIntrinsicWidth(),
						aboutDrawable.getIntrinsicHeight());

				elements.addElement(info);
			}

			// onTick reads previousState on the following ticks to learn how the state was
			// entered.
			previousState = state;
			state = newState;
			// Download states show the progress view group and rearrange the messages for ads; all
			// other states hide it.
			if (isDownloadState(state)) {
				ResDownloadViewGroup.instance.show();

				layoutMessages();
			} else {
				ResDownloadViewGroup.instance.hide();
			}
		}
	}

	/**
	 * Time of the last draw, used to give onTick the elapsed milliseconds.
	 */
	public long lastFrameTime = System.currentTimeMillis();
	/**
	 * Milliseconds spent in state 6 waiting for the license.
	 */
	private int elapsedMs = 0;

	/**
	 * Drives the whole screen. Each frame first ticks the state machine, then draws the logo and
	 * the widgets, and schedules the next frame after 100 ms while a download thread exists, or
	 * after 10 ms otherwise.
	 */
	@Override
	public void onDraw(final Canvas canvas) {
		long currentTime = System.currentTimeMillis();
		this.onTick((int) (currentTime - lastFrameTime));
		lastFrameTime = currentTime;

		// Portrait fits the logo to the width and centres it vertically; for example, a 480x800
		// screen and a 400x200 logo give 480x240 at y 280. Landscape fits the logo to the height
		// less 60 and centres it both ways.
		if (screenHeight > screenWidth) {
			int logoWidth = screenWidth;
			int logoHeight = logoWidth
					* logoDrawable.getIntrinsicHeight()
					/ logoDrawable.getIntrinsicWidth();
			int logoX = 0;
			int logoY = (screenHeight - logoHeight) >> 1;
			logoDrawable.setBounds(logoX, logoY, logoX + logoWidth,
					logoY + logoHeight);
		} else {
			int logoHeight = screenHeight - 60;
			int logoWidth = logoHeight
					* logoDrawable.getIntrinsicWidth()
					/ logoDrawable.getIntrinsicHeight();
			int logoX = (screenWidth - logoWidth) >> 1;
			int logoY = (screenHeight - logoHeight) >> 1;
			logoDrawable.setBounds(logoX, logoY, logoX + logoWidth,
					logoY + logoHeight);
		}
		logoDrawable.draw(canvas);

		for (int i = 0; i < elements.size(); ++i) {
			elements.elementAt(i).draw(canvas);
		}

		if (GpkDownloader.instance.downloadThread != null) {
			this.postInvalidateDelayed(100);
		} else {
			this.postInvalidateDelayed(10);
		}
	}

	/**
	 * Consumes every key press so the system back action does not run; the key is acted on in
	 * onKeyUp.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		DebugLog.logWarning("ResFileDownloadView.onKeyDown("
				+ keyCode + ")");
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		DebugLog.logWarning("ResFileDownloadView.onKeyUp("
				+ keyCode + ")");
		// Back only sets a flag, which onTick acts on and then clears.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
		}

		return true;
	}

	/**
	 * A press reaches every widget under the finger, and a release completes the press for widgets
	 * under the finger and cancels it for the rest. The event is always consumed, and touchDown
	 * lets state 14 exit on any tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown = true;
			for (int i = 0; i < elements.size(); ++i) {
				if ((elements.elementAt(i)).containsPoint(x, y)) {
					(elements.elementAt(i)).onPress(x, y);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
			for (int i = 0; i < elements.size(); ++i) {
				if ((elements.elementAt(i)).containsPoint(x, y)) {
					(elements.elementAt(i)).onRelease(x, y);
				} else {
					(elements.elementAt(i)).cancelPress();
				}
			}

			break;
		}

		return true;
	}

	/**
	 * Verifies the main pack by checksum, looking in phone memory first and on the SD card only
	 * when nothing is there. A null result from verifyFileChecksum counts as valid; any other
	 * result is kept as fileErrorMessage. It also records the special pack integrity and then sets
	 * fileChecked for onTick state 3.
	 */
	public void checkExistingFile() {
		fileErrorMessage = null;
		checkingFile = true;

        boolean bFileFound = false;
        String savePath = GluUtil.getSaveFilePath();
        File testPath = new File(savePath);

        DebugLog.logWarning("testing: " + savePath + "   exists=" + testPath.exists());
        if (testPath.exists()) {
            fileErrorMessage = GluUtil.verifyFileChecksum(testPath);
            if (fileErrorMessage == null) {
                bFileFound = true;
            }
        }
        else
        {
            // Not found there; check the SD card location as well
            savePath = GluUtil.getSdCardFilePath();
            testPath = new File(savePath);

            DebugLog.logWarning("testing: " + savePath + "   exists=" + testPath.exists());
            if (testPath.exists())
            {
                fileErrorMessage = GluUtil.verifyFileChecksum(testPath);
                if (fileErrorMessage == null) {
                    bFileFound = true;
                }

                if (bFileFound) {
                    fileCorrupt = true;
                }
            }
        }

        fileFound = bFileFound;
		resumable = GpkDownloader.instance.checkSpecialIntegrity();
		fileChecked = true;

		checkingFile = false;
	}

} // end of class
