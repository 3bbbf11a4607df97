package com.nordanix.android;

/**
 * Static callbacks called from the native side.
 */
public class GluCallbacks
{
    
    // Callback method for the "quit game" method.
    public static void quitGameCallback(int outcomeId) { GluUtil.onQuitCallback(outcomeId); }
    
    // Forwards the SD card dialog choice.
    public static void sdDialogCallback(int choice) { GameRenderer2.sdDialogCallback(choice); }

    /**
     * Forwards the button prompt response.
     */
    public static void buttonPromptCallback(int response) {
        GameConfig.buttonPromptCallback(response);
        return;
    };
    
    /** Forwards the button of the debug/release switch dialog (DebugLog.showDebugDialog). */
    public static void iCallback(int button) { DebugLog.onDebugDialogButton(button); }
}
