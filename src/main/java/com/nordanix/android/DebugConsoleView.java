/*
 * A debug console view that registers itself as DebugLog's handler when built. It holds the
 * console's command keywords, panel geometry, drawing colours and test product ids. It draws
 * nothing, handles no key and ignores tick times.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;

import java.util.Vector;

public class DebugConsoleView extends View {
    /**
     * Two thirds of the screen height; integer division rounds down, so a height of 800 gives 533.
     */
    public static int panelHeight() {
        return GluUtil.getScreenHeight() * 2 / 3;
    }

    public static int panelWidth() {
        return GluUtil.getScreenWidth() * 2 / 3;
    }

    /**
     * Two thirds of the spare width goes on the left: for width 480 the panel is 320 wide and x =
     * 160*2/3 = 106.
     */
    public static int panelX() {
        return (GluUtil.getScreenWidth() - panelWidth()) * 2 / 3;
    }

    /**
     * One third of the spare height goes above the panel: for height 800, y = (800-533)/3 = 89.
     */
    public static int panelY() {
        return (GluUtil.getScreenHeight() - panelHeight()) / 3;
    }

    private final int frameLimit = 50;

    private final int minDelay = 10;

    private final int sleepDelay = 30;

    private final String fpsKey = "fps";
    private final String setAdatKey = "setadat";
    private final String delayKey = "delay";
    private final String stopTickKey = "stoptick";
    private final String oemPauseKey = "oempause";
    private final String oemResumeKey = "oemresume";
    private final String globalNavKey = "globalnav";
    private final String phoneKey = "phone";
    private final String tpKey = "tp";
    private final String tmKey = "tm";
    private final String trKey = "tr";
    private final String iapAsyncKey = "iapasync";
    private final String iapAsync2Key = "iapasync2";
    private final String iapRandAsyncKey = "iaprandasync";
    private final String iapResultKey = "iapresult";
    private final String iapRestoreKey = "iaprestore";
    private final String iapCfgKey = "iapcfg";
    private final String giapResultKey = "giapresult";
    private final String voipRecKey = "voiprec";
    private final String voipConnKey = "voipconn";
    private final String voipDcKey = "voipdc";
    private final String helpKey = "help";
    private final String runKey = "run";
    private final String waitKey = "wait";

    private final int noValue = -1;
    private final int opaqueBlack = 0xFF000000;
    /**
     * ARGB colour with alpha 0xC0, about three quarters opaque.
     */
    private final int translucentColor = 0xC0000040;

    private Vector pendingList = new Vector();
    private Vector entryList = new Vector();
    private Vector itemList = new Vector();
    private Vector eventList = new Vector();

    private boolean enabled = false;
    private char[] textBuffer = new char[80];

    private Paint paint = null;
    private Paint strokePaint = null;

    private boolean active = false;
    private int state = 0;

    private boolean loading = false;
    private boolean ready = false;

    public DebugConsoleView(Context context) {
        super(context);
        // DebugLog.handler is a static hook, so the most recently constructed console replaces any
        // earlier one.
        DebugLog.handler = this;
    }

    public int getState() {
        return state;
    }

    public void setTickTime(long time) {
    }

    public boolean handleKey(KeyEvent msg) {
        // Always false, so callers keep handling every key themselves.
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }

    public Vector queue = null;

    // Reserved Google Play test product ids
    public final String purchasedSku = "android.test.purchased";
    public final String canceledSku = "android.test.canceled";
    public final String refundedSku = "android.test.refunded";
    public final String unavailableSku = "android.test.item_unavailable";
    /**
     * Starts null; it is public, and no method of this class sets it.
     */
    public String pendingSku = null;
}
