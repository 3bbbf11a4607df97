/*
 * Connects the native game's in-app purchases to the Market billing service, acting both as an
 * Android Service and as the PaymentProvider that PaymentManager drives. All state is static and
 * is reset by initStatics when the class is built with a PaymentManager; the system-created
 * instance touches none of it. Billing requests wait in pendingRequests and are run from tick,
 * which binds to the billing service when a request cannot run yet. Results come back as intents
 * through onStart and handleCommand2, which set purchaseResult under lock; tick polls it every
 * frame to report success, failure, cancellation or timeout to native code. Two
 * PendingPurchaseQueue files hold purchases and requests that tick retries on 60-second timers.
 */
package com.nordanix.android;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.nordanix.googleiap.PurchaseVerifier;
import com.nordanix.googleiap.ResponseCode;
import com.nordanix.googleiap.ResponseHandler;
import com.nordanix.googleiap.VerifiedPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

public class GluGoogleIAP extends Service implements ServiceConnection, PaymentProvider {
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected, so it is
     * null until a bind completes.
     */
    static com.android.vending.a.b billingService;
    /**
     * FIFO of BillingRequest objects; the head is removed only after it has run, so a request that
     * could not run stays first.
     */
    static LinkedList pendingRequests;
    /**
     * Maps a request id to its BillingRequest; onRequestResponse removes the entry once the
     * response is handled, and unknown ids are ignored.
     */
    static HashMap requestsById;
    private static Handler handler;
    private static GoogleIapObserver billingObserver;
    /**
     * Must be true, together with billingSupported, before tick starts restoring transactions.
     */
    static boolean started;
    static boolean billingSupported;
    private static int billingRetryMillis;
    /**
     * Milliseconds left for the current purchase, or the inactive sentinel when no purchase is
     * running; hasPendingPurchase tests only this.
     */
    private static int purchaseTimeLeft;
    private static int restoreTimeLeft;
    private static int pendingTimeLeft;
    /**
     * Outcome polled by tick: 0 none yet, 1 success, 2 failure, 3 cancelled; each purchase handler
     * resets it to 0.
     */
    static int purchaseResult;
    private static boolean restored;
    private static boolean restoreInProgress;
    static String currentProductId;
    private static boolean initDone;
    static Thread purchaseThread;
    public static GluGoogleIAP instance = null;
    /**
     * Guards purchaseResult and the timers between billing callbacks and tick.
     */
    static final Object lock = new Object();
    /**
     * Backed by giapa.dat; holds purchases still to be granted, drained by grantPendingPurchases
     * and the restore timer.
     */
    private static PendingPurchaseQueue purchaseDb;
    /**
     * Backed by giapr.dat; holds request entries that the pending timer removes.
     */
    private static PendingPurchaseQueue requestDb;

    /**
     * Used when the system creates the service; since statics stay untouched, onStart forwards
     * intents only once the intentional instance exists.
     */
    public GluGoogleIAP() {
        log("ggiap instantiated by system. (don\'t initialize anything)");
    }

    /**
     * initStatics runs first so everything after sees fresh state; attaching the game activity as
     * base context lets this object call bindService and stopSelf without being started by the
     * system.
     */
    public GluGoogleIAP(PaymentManager _pm) {
        super();
        initStatics();
        log("ggiap instantiated intentionally");
        PaymentManager.provider = this;
        GluGoogleIAP.instance = this;
        attachBaseContext(GameLet.instance);
    }

    private boolean isBillingAvailable() {
        return new CheckBillingSupported().runRequest();
    }

    private boolean restoreTransactions() {
        BillingRequest request = new RestoreRequest();
        return request.runRequest();
    }

    /**
     * Drains the queue in order, tracking the highest start id, and calls stopSelf with it so the
     * service stops only after every handled command up to that id; for example ids 3, 7 and 5
     * give stopSelf(7). If any request cannot run, binding starts and the rest wait for a later
     * tick.
     */
    private void runPendingRequests() {
        int maxStartId;
        int startId;

        log("runPendingRequests()");
        BillingRequest request;

        maxStartId = -1;
        for (;;) {
            request = ((BillingRequest) GluGoogleIAP.pendingRequests.peek());
            if (request == null) {
                break;
            }
            if (!request.runIfConnected()) {
                log("short circuited out");
                bindToMarketBillingService();
                return;
            }

            GluGoogleIAP.pendingRequests.remove();
            startId = request.getStartId();
            if (maxStartId < startId) {
                maxStartId = startId;
            }
        }

        // When no drained request has a start id of zero or more, the service is left running.
        if (maxStartId >= 0) {
            log("stopping service, startId: " + maxStartId);
            stopSelf(maxStartId);
        }
        log("end runPendingRequests()");
    }

    /**
     * Returns true only when bindService accepts the request; the connection itself arrives later
     * in onServiceConnected. Needs GameLet.instance because the base context comes from it.
     */
    final boolean bindToMarketBillingService() {
        boolean result;

        result = false;

        if(GameLet.instance == null) {
            log("bindToMarketBillingService() before activity instantiated.");
            return false;
        }
        else {
            try {
                log("binding to Market billing service");
                Intent i = new Intent("com.android.vending.billing.MarketBillingService.BIND");
                // Pins the intent to the Market package so only that service can answer the bind.
                i.setPackage("com.android.vending");
                if(i == null) {
                    log("Could not create market billing service intent...");
                }
                else if(bindService(i, this, Context.BIND_AUTO_CREATE)) {
                    result = true;
                }
                else {
                    log("Could not bind to service.");
                }
            }
            catch(SecurityException e) {
                log("Security exception: " + e);
            }
            return result;
        }
    }

    /**
     * verifyPurchase returns null for data it rejects, and then nothing is granted or confirmed.
     * Notification ids are confirmed only when handling succeeded and purchaseDb can save, so
     * unconfirmed notifications are sent again later.
     */
    private void onPurchaseStateChanged(int startId, String signedData, String signature) {
        ArrayList notifyList;
        boolean success;
        ArrayList array;

        log("purchaseStateChanged(" + startId + ", " + signedData + ", " + signature + ")");
        array = PurchaseVerifier.verifyPurchase(signedData, signature);
        if (array != null) {
            notifyList = new ArrayList();
            success = false;

            for(VerifiedPurchase ct : (ArrayList<VerifiedPurchase>) array) {
                if (ct.notificationId != null) {
                    notifyList.add(ct.notificationId);
                }
                // success is overwritten on each pass, so the confirmation gate below follows the
                // result of the last purchase in the list.
                success = ResponseHandler.handlePurchase(this, ct.purchaseState, ct.productId, ct.orderId, ct.purchaseTime, ct.developerPayload);
            }

            if (!notifyList.isEmpty() && success) {
                String[] notifyIds = (String[]) notifyList.toArray(new String[notifyList.size()]);
                if (purchaseDb.isSaveOk()) {
                    confirmNotifications(startId, (String[]) notifyIds);
                }
            }
            else if(!success) {
                log("Ignored reported purchase while out game of scope. API will try again later.");
            }
        }
    }

    /**
     * Only a non-OK response to a Purchase request sets purchaseResult here; an OK response leaves
     * it to the purchase-state path. The write is under lock because tick reads the value.
     */
    private void onRequestResponse(long requestId, ResponseCode responseCode) {
        log("received response for request " + requestId + ": " + responseCode);
        BillingRequest request = (BillingRequest) requestsById.get(requestId);
        if (request != null) {
            synchronized(lock) {
                if((request instanceof Purchase) && (responseCode != ResponseCode.RESULT_OK)) {
                    if(responseCode == ResponseCode.RESULT_USER_CANCELED) {
                        purchaseResult = 3;
                    }
                    else {
                        purchaseResult = 2;
                    }
                }
            }
            request.responseCodeReceived(responseCode);
            requestsById.remove(requestId);
        }
    }

    /**
     * Dispatches a billing intent by its action string; a null intent and any unknown action are
     * dropped.
     */
    private void handleCommand2(Intent intent, int startId) {
        if (intent == null) {
            if(GameLet.instance != null) {
                log("Why the hell are we getting null intents here? GAH...");
            }
            return;
        }
        else {
            String action = intent.getAction();

            log("handleCommand() action: " + action);

            if ("com.nordanix.googleiap.CONFIRM_NOTIFICATION".equals(action)) {
                String[] notifyIdArray = intent.getStringArrayExtra("notification_id");
                confirmNotifications(startId, (String[]) notifyIdArray);
            }
            else if ("com.nordanix.googleiap.GET_PURCHASE_INFORMATION".equals(action)) {
                String notifyId = intent.getStringExtra("notification_id");
                requestPurchaseInfo(startId, notifyId);
            }
            else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                String signedData = intent.getStringExtra("inapp_signed_data");
                String signature = intent.getStringExtra("inapp_signature");
                onPurchaseStateChanged(startId, signedData, signature);
            }
            else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                // A missing request id becomes -1 and a missing code becomes RESULT_ERROR, so
                // malformed intents still go through the normal lookup.
                long requestId = intent.getLongExtra("request_id", -1L);
                int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
                ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
                onRequestResponse(requestId, responseCode);
            }
        }
    }

    /**
     * Records a product and its purchase time in giapa.dat so it can be granted later if it is not
     * applied now.
     */
    void savePurchase(String productId, long purchaseTime) {
        purchaseDb.addItem(productId, purchaseTime);
    }

    private boolean confirmNotifications(int startId, String[] notifiedIds) {
        BillingRequest request = new ConfirmNotifications(startId, notifiedIds);
        return request.runRequest();
    }

    /**
     * Translates the sku to the native product name through PaymentManager.productNames; true when
     * native code returns nonzero.
     */
    final boolean notifyNativeEvent(String skuId, boolean b) {
        int r = GluJNI.sendIapEvent(5, b?1:0, (String) PaymentManager.productNames.get(skuId));
        return r != 0;
    }

    private static final void logError(String msg, Exception e) {
        DebugLog.logError("GluGame/GluGoogleIAP", msg, e);
    }

    void saveRequest(String productId, long callbackId) {
        requestDb.addItem(productId, callbackId);
    }

    private boolean requestPurchaseInfo(int startId, String notifyId) {
        BillingRequest request = new GetPurchaseInformation(startId, new String[] { notifyId });
        return request.runRequest();
    }

    /**
     * If the request cannot be sent, purchaseResult becomes 2, so the next tick reports a failure.
     */
    final void requestPurchase(String skuId) {
        log("Requesting purchase for " + skuId);

        if(DebugLog.handler.pendingSku != null) {
            DebugLog.fail("No hack for you!");
            skuId = DebugLog.handler.pendingSku;
        }

        if(!sendPurchaseRequest(skuId)) {
            log("Request purchase failed for some reason. (probably bad connection)");
            purchaseResult = 2;
        }
    }

    final boolean consumeNativeItem(String skuId) {
        int r = GluJNI.sendIapEvent(6, 0, (String) PaymentManager.productNames.get(skuId));
        return r != 0;
    }

    private boolean sendPurchaseRequest(String skuId) {
        BillingRequest request = new Purchase(skuId);
        return request.runRequest();
    }

    static final void log(String s) {
        DebugLog.logPair("GluGame/GluGoogleIAP", s);
    }

    /**
     * Every timer except restore starts at the inactive sentinel; restore first fires after 60
     * seconds.
     */
    private void initStatics() {
        log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\ninitializing statics\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        GluGoogleIAP.billingService = null;
        GluGoogleIAP.pendingRequests = new LinkedList();
        GluGoogleIAP.requestsById = new HashMap();
        GluGoogleIAP.handler = new Handler();
        GluGoogleIAP.billingObserver = null;
        GluGoogleIAP.started = false;
        GluGoogleIAP.billingSupported = true;
        // 16435934 marks a timer as inactive
        GluGoogleIAP.billingRetryMillis = 16435934;
        GluGoogleIAP.purchaseTimeLeft = 16435934;
        GluGoogleIAP.restoreTimeLeft = 60 * 1000; // every 60 seconds
        GluGoogleIAP.pendingTimeLeft = 16435934;
        GluGoogleIAP.purchaseResult = 0;
        GluGoogleIAP.restored = false;
        GluGoogleIAP.restoreInProgress = false;
        GluGoogleIAP.currentProductId = null;
        GluGoogleIAP.initDone = false;
        GluGoogleIAP.purchaseThread = null;
        GluGoogleIAP.purchaseDb = new PendingPurchaseQueue("giapa.dat");
        GluGoogleIAP.requestDb = new PendingPurchaseQueue("giapr.dat");
    }

    /**
     * Removes the granted product from giapa.dat and clears the purchase state; unlike the other
     * outcomes it sends no native event.
     */
    private void onPurchaseSuccess() {
        purchaseDb.consumeItem(currentProductId);
        currentProductId = null;
        purchaseTimeLeft = 16435934;
        purchaseResult = 0;
    }

    /**
     * Each outcome handler sends its own event code for the current product and then clears the
     * same three fields, ending the purchase timer.
     */
    private void onPurchaseCancelled() {
        GluJNI.sendIapEvent(1, 0, (String) PaymentManager.productNames.get(currentProductId));
        currentProductId = null;
        purchaseTimeLeft = 16435934;
        purchaseResult = 0;
    }

    final void onPurchaseFailed() {
        GluJNI.sendIapEvent(4, 0, (String) PaymentManager.productNames.get(GluGoogleIAP.currentProductId));
        currentProductId = null;
        purchaseTimeLeft = 16435934;
        purchaseResult = 0;
    }

    private void onPurchaseTimedOut() {
        GluJNI.sendIapEvent(8, 0, (String) PaymentManager.productNames.get(GluGoogleIAP.currentProductId));
        currentProductId = null;
        purchaseTimeLeft = 16435934;
        purchaseResult = 0;
    }

    /**
     * True from the moment purchase arms the timer until an outcome handler resets it.
     */
    public final boolean hasPendingPurchase() {
        if(purchaseTimeLeft != 16435934) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Restores at most once at a time: if the db_initialized preference is set it counts as
     * restored, otherwise restored takes the result of a RestoreRequest and restoreInProgress
     * stays true.
     */
    private void managedRestoreTransactions() {
        SharedPreferences prefs;

        if (!restoreInProgress) {
            log("managedCallRestoreTransactions() [FIXME: this is not complete]");
            restoreInProgress = true;
            prefs = GameLet.instance.getPreferences(Context.MODE_PRIVATE);
            if (!prefs.getBoolean("db_initialized", false)) {
                restored = restoreTransactions();
            }
            else {
                restored = true;
                restoreInProgress = false;
            }
        }
    }

    // ~ END METHODS ~ BEGIN INTERFACE IMPLEMENTATION

    @Override
    public String getProductInfo(int piece, String name) {
        // Returns "~" for every piece and name.
        return "~";
    }

    /**
     * Called with the elapsed milliseconds; queued requests run first, then the three timers
     * advance under lock.
     */
    @Override
    public void tick(int millis) {
        boolean wroteAnyPurchases;

        // run queued billing requests, or restore transactions once
        if(pendingRequests.peek() != null) {
            runPendingRequests();
        }
        else if(!restored && billingSupported && started) {
            managedRestoreTransactions();
        }

        synchronized(lock) {
            // A stored result is checked before expiry, so a result arriving on the tick the timer
            // runs out still wins. With 60000 ms and 16 ms ticks the timeout fires after about
            // 3750 ticks.
            if(purchaseTimeLeft != 16435934) {
                purchaseTimeLeft -= millis;
                if(purchaseResult == 1) {
                    log("GIAP Success. " + currentProductId + " / " + GluUtil.nullToLiteral((String)PaymentManager.productNames.get(currentProductId)));
                    onPurchaseSuccess();
                }
                else if(purchaseResult == 2) {
                    log("GIAP Failure. " + currentProductId + " / " + GluUtil.nullToLiteral((String)PaymentManager.productNames.get(currentProductId)));
                    onPurchaseFailed();
                }
                else if(purchaseResult == 3) {
                    log("GIAP Cancelled. " + currentProductId + " / " + GluUtil.nullToLiteral((String)PaymentManager.productNames.get(currentProductId)));
                    onPurchaseCancelled();
                }
                else if(purchaseTimeLeft <= 0) {
                    log("Purchase timed out. Will need to apply items asynchronously later if applicable. " + currentProductId + " / " + GluUtil.nullToLiteral((String)PaymentManager.productNames.get(currentProductId)));
                    onPurchaseTimedOut();
                }
            }

            if(restoreTimeLeft != 16435934) {
                restoreTimeLeft -= millis;
                if(restoreTimeLeft <= 0) {
                    wroteAnyPurchases = false;

                    // Grants queued purchases until the queue empties or grantTop refuses one; the
                    // timer is then re-armed for 60 seconds whatever happened, and native code
                    // hears event 9 only if something was granted.
                    while(purchaseDb.hasPending()) {
                        if(purchaseDb.grantTop(false)) {
                            wroteAnyPurchases = true;
                        }
                        else {
                            break;
                        }
                    }
                    restoreTimeLeft = 60 * 1000; // every 60 seconds

                    if(wroteAnyPurchases) {
                        GluJNI.iapCallbackEvent(9, 0, null);
                    }
                }
            }

            if(pendingTimeLeft != 16435934) {
                pendingTimeLeft -= millis;

                if(pendingTimeLeft <= 0) {
                    // Removes stored requests until one fails, which re-arms the timer for 60
                    // seconds; if all are removed the timer is still expired below and goes
                    // inactive.
                    while(requestDb.hasPending()) {
                        if(!requestDb.removeTop()) {
                            pendingTimeLeft = 60 * 1000; // stop here and retry in 60 seconds
                            break;
                        }
                    }
                }

                if(pendingTimeLeft <= 0) {
                    pendingTimeLeft = 16435934;
                }
            }
        }
    }

    /**
     * Allows one purchase at a time through purchaseThread. Without billing support it reports
     * event 4, the same code onPurchaseFailed sends. If pending purchases were granted, no new
     * purchase starts on this call; otherwise a 60-second timer is armed and IapRetryThread
     * started.
     */
    @Override
    public void purchase(String productId) {
        String skuId = toSkuId(productId);

        if(purchaseThread != null) {
            log("Attempted to buy product while purchase in progress.");

        }
        else if(!billingSupported) {
            GluJNI.sendIapEvent(4, 0, productId);
        }
        else if(!grantPendingPurchases()) {
            currentProductId = skuId;
            purchaseTimeLeft = 60*1000;
            purchaseResult = 0;
            purchaseThread = new IapRetryThread(this);
            purchaseThread.start();
        }
    }

    @Override
    public final void setProducts(Hashtable products) {
    }

    @Override
    public boolean isAvailable() {
        // Devices reporting an sdkVersion below 4 never offer billing.
        if(GameLet.instance.sdkVersion < 4) {
            return false;
        }

        return GluGoogleIAP.billingSupported;
    }

    /**
     * Lowercases with the default locale, so "Gems_100" becomes "gems_100"; currentProductId and
     * productNames lookups use this form.
     */
    @Override
    public String toSkuId(String skuId) {
        return skuId.toLowerCase();
    }

    @Override
    public void refresh() {
        ;
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public int getQuantity(String productId) {
        productId = toSkuId(productId);
        log("this getting called? hope not...");
        return 1;
    }

    /**
     * The observer, its registration and the two queue timers are set only on the first call,
     * while the billing check repeats on every call; a failed check turns billingSupported off and
     * sets billingRetryMillis to 10000.
     */
    @Override
    public void init() {
        log("init (google)");

        if (!GluGoogleIAP.initDone) {
            GluGoogleIAP.billingObserver = new GoogleIapObserver(GluGoogleIAP.handler);
            ResponseHandler.register(GluGoogleIAP.billingObserver);
            if (GluGoogleIAP.purchaseDb.hasPending()) {
                GluGoogleIAP.restoreTimeLeft = 1000 * 60 * 1;
            }
            if (GluGoogleIAP.requestDb.hasPending()) {
                GluGoogleIAP.pendingTimeLeft = 1000 * 60 * 1;
            }
        }
        if (!isBillingAvailable()) {
            GluGoogleIAP.billingSupported = false;
            GluGoogleIAP.billingRetryMillis = 10000;
        }
        GluGoogleIAP.initDone = true;
    }

    @Override
    public void onEvents(int events) {
        ;
    }

    /**
     * Unregisters from ResponseHandler and unbinds; unbinding when not bound is tolerated.
     */
    @Override
    public void shutdown() {
        ResponseHandler.unregister(null);
        unbindFromService();
    }

    @Override
    public boolean canPurchase(String productId) {
        productId = toSkuId(productId);
        log("or is this getting called? still hope not...");
        return true;
    }

    /**
     * Waits for init because billingObserver is null until then.
     */
    @Override
    public void registerObserver() {
        if(initDone) {
            ResponseHandler.register(GluGoogleIAP.billingObserver);
        }
    }

    @Override
    public void buy(String productId) {
        toSkuId(productId);
        purchase(productId);
    }

    @Override
    public void unregisterObserver() {
        if(initDone) {
            ResponseHandler.unregister(GluGoogleIAP.billingObserver);
        }
    }

    @Override
    public final boolean isProductKnown(String productId) {
        return true;
    }

    @Override
    public String getLocaleString() {
        return PaymentManager.formatPrice("en", "US");
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public final int getProviderType() {
        return 1;
    }

    @Override
    public boolean isBillingSupported() {
        return GluGoogleIAP.billingSupported;
    }

    @Override
    public final void clear() {

    }

    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Grants queued purchases with grantTop(true) until the queue is empty or one is refused.
     * Event 9 is sent and true returned whenever the queue was non-empty at the start, even if the
     * first grant was refused.
     */
    @Override
    public final boolean grantPendingPurchases() {
        if (GluGoogleIAP.purchaseDb.hasPending()) {
            do {
                if (!GluGoogleIAP.purchaseDb.grantTop(true))
                    break; // native code refused it: it stays queued
            } while (GluGoogleIAP.purchaseDb.hasPending());
            GluJNI.iapCallbackEvent(9, 0, null);
            return true;
        }
        return false;
    }

    /**
     * unbindService throws IllegalArgumentException when nothing is bound, which is swallowed.
     */
    public void unbindFromService() {
        try {
            unbindService(this);
        }
        catch(IllegalArgumentException ie) {
            // thrown when the service is not bound
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        log("on service bind");
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        log("on service connected");
        GluGoogleIAP.billingService = com.android.vending.a.c.a(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        log("on service disconnected");
        GluGoogleIAP.billingService = null;
    }

    /**
     * Forwards intents only when both the provider and the game exist; a service the system starts
     * before the game has built the provider drops the intent.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        log("ggi ~~ onstart");

        if(GluGoogleIAP.instance != null && GameLet.instance != null) {
            handleCommand2(intent, startId);
        }
        else if(GameLet.instance != null) {
            log("Unauthorized GluGoogleIAP service creation blocked.");
        }

        return;
    }
}
