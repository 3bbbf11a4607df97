/*
 * Runs game requests on the thread of the Looper this handler is bound to, choosing the action by
 * msg.what. The actions are canvas setup, video start and release, Facebook calls, the payment
 * dialog, Tapjoy, showing and hiding the overlay, native game start, alert dialogs, the home
 * screen, a synthetic back press and OpenFeint setup. Messages 7 and 8 need a String in msg.obj.
 * Unknown codes are ignored apart from the log line.
 */
package com.nordanix.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

class GameMessageHandler extends Handler {

    final GameLet game;

    GameMessageHandler(GameLet game) {
        this.game = game;
    }

    @Override
    public void handleMessage(Message msg) {
        int message = msg.what;
        DebugLog.logWarning("~~ handleMessage(" + message + ")");
        if (message == 1) {
            game.initCanvas();
        } else if (message == 2) {
            // Legacy devices play video in a separate DeviceMovieActivity. The others play inside
            // VideoPlayerView.current, which has to be set before message 2 arrives.
            if (GluUtil.isLegacyVideo()) {
                Intent intent = new Intent(GameLet.instance, DeviceMovieActivity.class);
                GameLet.instance.startActivityForResult(intent, -87368188);
            }
            else {
                VideoPlayerView.current.startPlayback();
            }
        } else if (message == 3) {
            // Only the in-view player holds a movie to release, so legacy playback is left alone.
            if (!GluUtil.isLegacyVideo()) {
                VideoPlayerView.current.releaseMovie();
            }
        } else if (message == 4) {
            FacebookBridge.instance.connect();
        } else if (message == 5) {
            FacebookBridge.instance.disconnect();
        } else if (message == 6) {
            FacebookBridge.instance.refresh();
        } else if (message == 7) {
            FacebookBridge.instance.publish((String)msg.obj);
        } else if (message == 8) {
            FacebookBridge.instance.request((String)msg.obj);
        } else if (message == 9) {
            PaymentSelectionDialog.instance.showPaymentSelectionDialog();
        } else if (message == 10) {
            PaymentSelectionDialog.instance.hide();
        } else if (message == 11) {
            // overlayVisible guards both message 11 and message 12, so a repeated show or hide
            // does nothing and pauseNative and resumeNative stay paired. Showing gives GameView
            // focus, pauses native code, then opens the upsell if one was requested.
            if (!game.overlayVisible) {
                game.overlayVisible = true;
                GameView.instance.setVisibility(View.VISIBLE);
                GameView.instance.requestFocus();
                game.pauseNative();
                if (GameView.instance.upsellTracker.isRequested()) {
                    GameLet.instance.openUpsell();
                }
            }
        } else if (message == 12) {
            if (game.overlayVisible) {
                // Hiding hands focus back to the GL view before native code resumes.
                game.overlayVisible = false;
                GameView.instance.setVisibility(View.INVISIBLE);
                GameSurfaceView2.instance.requestFocus();
                game.resumeNative();
            }
        } else if (message == 13) {
            GameLet.instance.initNativeGame();
        } else if (message == 14) {
            // Skips the request while a dialog is already showing. Otherwise the dialog appears no
            // sooner than one second after lastResumeTime: if the game resumed 300 ms ago, deltaMs
            // is 300 and the handler thread sleeps 700 ms before building it.
            if (game.dialog == null || !game.dialog.isShowing()) {
                int deltaMs = (int)(System.currentTimeMillis() - game.lastResumeTime);
                if (deltaMs < 1000) {
                    GluUtil.sleepMillis(1000 - deltaMs);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(GameLet.instance);
                builder.setCancelable(true);
                builder.setOnCancelListener(GameLet.instance);
                game.dialog = builder.create();
                game.dialog.setTitle(game.dialogTitle);
                game.dialog.setMessage(game.dialogMessage);
                // With no negative text, one neutral button carries the positive text.
                // GameLet.instance receives both the clicks and the cancel.
                if (game.dialogNegativeText == null) {
                    game.dialog.setButton(AlertDialog.BUTTON_NEUTRAL, game.dialogPositiveText, GameLet.instance);
                } else {
                    game.dialog.setButton(AlertDialog.BUTTON_POSITIVE, game.dialogPositiveText, GameLet.instance);
                    game.dialog.setButton(AlertDialog.BUTTON_NEGATIVE, game.dialogNegativeText, GameLet.instance);
                }
                game.dialog.show();
            }
        } else if (message == 15) {
            if (game.dialog != null && game.dialog.isShowing()) {
                // Dismissing records a resume time, so a dialog requested right afterwards waits
                // out the one-second gap.
                game.markResumeTime();
                game.dialog.dismiss();
            }
        } else if (message == 16) {
            TapjoyManager.instance.init();
        } else if (message == 17) {
            TapjoyManager.instance.closeAd();
        } else if (message == 18) {
            TapjoyManager.instance.toggleDebug();
        } else if (message == 19) {
            // The HOME intent brings up the launcher, moving the game to the background.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            GameLet.instance.startActivity(intent);
        } else if (message == 20) {
            // Sends a back down and a back up through this view's own key handlers, so the press
            // goes through the same chain as a real key.
            if (GameSurfaceView2.instance != null) {
                GameSurfaceView2.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                GameSurfaceView2.instance.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (message == 21) {
            OpenFeintBridge.instance.initOpenFeint();
        }
    }
}
