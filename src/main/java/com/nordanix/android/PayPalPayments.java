/*
 * Implements PaymentProvider with the PayPal mobile checkout library. purchase checks the item
 * against the inventory from setProducts, startPayment builds a single- or split-receiver checkout
 * and launches it from GameLet, and the static onActivityResult passes the outcome to the one
 * instance. handlePurchaseResult and tick share pendingItem, pendingTimeout and pendingState: a
 * success is reported to native code at once, while a cancel or failure is recorded and reported
 * on the next tick, which also ages the purchase and product-reload timers. Library setup runs on
 * a thread started by init.
 */
package com.nordanix.android;

import android.content.Intent;

import com.nordanix.android.bugvillage.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public class PayPalPayments implements PaymentProvider {
    /**
     * Set by the constructor; the static onActivityResult uses it, so an instance must exist
     * before a checkout result comes back.
     */
    public static PayPalPayments instance = null;
    /**
     * Button area in scaled pixels from initSizes; onEvents centres the touch rectangle with it.
     */
    private static int heightDp = 1, widthDp = 1;
    private String pendingItem = null;
    /**
     * Running while a checkout is outstanding; when tick brings it to zero, event 1 is sent, the
     * same as a failure.
     */
    private int pendingTimeout = NO_TIMEOUT;
    private int idleTimeout = NO_TIMEOUT;
    private int pendingState = PAY_STATUS_NONE;
    /**
     * Item id to StringPair, label holding the price and value the product name; null until
     * setProducts, which keeps isAvailable and isBillingSupported false.
     */
    private Hashtable inventory = null;
    public int testMode = 0;
    public String specName = null;
    public String thirdPartyEmail = null;
    /**
     * -1 means no third-party share.
     */
    public int thirdPartyPercent = -1;

    private com.paypal.android.MEP.r paypalInstance = null;
    private com.paypal.android.MEP.m paymentSettings = null;
    private boolean initialized = false;
    private Thread auxThread = null;

    // marks a timer as not running
    private static final int NO_TIMEOUT = 16435934;
    private static final String PAYPAL_APP_ID = "YOUR_PAYPAL_APP_ID";

    private static final int PAY_STATUS_NONE = 0;
    private static final int PAY_STATUS_SUCCESS = 2;
    private static final int PAY_STATUS_FAILURE = 3;

    /**
     * A store build fixes the spec; otherwise it is read from the payment spec game property, and
     * if that is absent the constructor returns early with specName null. Past that point spec is
     * non-null.
     */
    public PayPalPayments() {
        if (PAYPAL_APP_ID == null) {
            DebugLog.fail("You need a live PayPal app ID.");
        }

        instance = this;

        // what size is our widget?
        initSizes();

        String spec = null;

        // check if this is amazon
        boolean isAmazon = BuildFlags.amazonBuild;

        if (isAmazon)
            spec = "Amazon.com, LLC";

        // handle spec loading
        String manifestSpec = null;
        if (spec == null) {
            manifestSpec = (String) GameLet.instance.gameProperties.get("Glu-Payment-Spec");
            if (manifestSpec == null)
                return;
        }

        if (manifestSpec != null)
            spec = manifestSpec;
        
        // A spec of "test", in any letter case, sets testMode and a 20 percent third-party share
        // before DebugLog.fail is called.
        if ((spec != null ? spec.toLowerCase() : null).equals("test")) {
        	testMode=1;
        	specName = spec;
        	thirdPartyPercent = 20;
        	thirdPartyEmail = "fake@test.com";
        	DebugLog.fail("don't ship with test spec.");
        }

        specName = spec;
    }

    /**
     * With an empty replacement intent each getStringExtra returns null rather than throwing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (i == null) // a cancelled checkout returns no data
            i = new Intent();
        String payKey = i.getStringExtra("com.paypal.android.PAY_KEY");
        String errorID = i.getStringExtra("com.paypal.android.ERROR_ID");
        String errorMsg = i.getStringExtra("com.paypal.android.ERROR_MESSAGE");
        instance.handlePurchaseResult(resultCode, payKey, errorID, errorMsg);
    }

    /**
     * Results with no pending item are ignored, for example after tick has timed the purchase out;
     * otherwise the timeout always stops. RESULT_OK (-1) sends event 2 at once and clears the
     * item; RESULT_CANCELED (0) and code 2 set the failure state for tick; other codes only stop
     * the timer.
     */
    synchronized final void handlePurchaseResult(int resultCode, String payKey, String errorID, String errorMessage) {
        if (pendingItem == null)
            return;

        pendingTimeout = NO_TIMEOUT;

        switch (resultCode) {
        
        case -1:
            DebugLog.logWarning("Purchase succeeded (immediate award): " + GluUtil.nullToLiteral(payKey));
            GluJNI.sendIapEvent(2, 0, pendingItem);
            pendingState = PAY_STATUS_NONE;
            pendingItem = null;
            break;
        
        case 0:
            DebugLog.logWarning("Purchase cancelled by user.");
            pendingState = PAY_STATUS_FAILURE;
            break;
        
        case 2:
            DebugLog.logWarning("Purchase failed: " + GluUtil.nullToLiteral(errorID) + " / " + GluUtil.nullToLiteral(errorMessage));
            pendingState = PAY_STATUS_FAILURE;
            break;
        
        default:
            break;
	    }
	}

    /**
     * Requires an inventory entry for item, which purchase checks first. The 5000 timeout starts
     * before anything can throw. metadata reads UDID=<id>;ITEM=<item>, with ;SPEC=<spec> only when
     * a spec is set. A price that does not parse as a BigDecimal throws back to purchase, which
     * reports event 4.
     */
    private void startPayment(String item) throws Exception {
        pendingTimeout = 5000;
        String deviceID = GluUtil.parseHexString(GameLet.instance.deviceId);
        String price = ((StringPair) inventory.get(item)).label;
        String productName = ((StringPair) inventory.get(item)).value;
        String metadata = "UDID=" + GameLet.instance.deviceId + ";ITEM=" + item + (specName == null ? "" : ";SPEC=" + specName);
        String gameName = GluUtil.getStringResource(R.string.app_name);
        String memNote = productName + " | for " + gameName + (specName == null ? "" : " | via " + specName) + (deviceID == null ? "" : " | Customer #" + deviceID);
        DebugLog.logWarning("metadata=" + metadata);
        
        com.paypal.android.MEP.j payload = new com.paypal.android.MEP.j();
        payload.a(new BigDecimal("0.00"));
        payload.b(new BigDecimal("0.00"));
        
        com.paypal.android.MEP.k payment = new com.paypal.android.MEP.k();
        payment.a(productName);
        payment.a(new BigDecimal(price));
        payment.b(new BigDecimal(price));
        payment.a(1);

        ArrayList payments = new ArrayList();
        payments.add(payment);
        payload.a(payments);

        // now then, determine where the money will be going
        if ((thirdPartyEmail == null) || (thirdPartyPercent == -1)) {

            // no third-party here, so a simple payment
            DebugLog.logWarning("Simple payment.");
            // Reached when thirdPartyEmail is null or thirdPartyPercent is -1; the split path
            // below needs both set.
            com.paypal.android.MEP.s simplePayment = new com.paypal.android.MEP.s();
            simplePayment.a(new BigDecimal(price));
            
            simplePayment.b("revenue@studio.example");
            
            // USD only
            simplePayment.a("USD");
            
            simplePayment.d(gameName);
            
            simplePayment.c(metadata);
            
            simplePayment.f(memNote);
            
            String sSenderEmail = getThirdPartyAddress();
            if (sSenderEmail != null)
                simplePayment.e(sSenderEmail);

            simplePayment.a(1);
            simplePayment.a(payload);

            Intent checkoutIntent = com.paypal.android.MEP.r.a().a(simplePayment, GameLet.instance, new PaymentCallback());

            GameLet.instance.startActivityForResult(checkoutIntent, -87368191);
        } 
        else {

            DebugLog.logWarning("Advanced payment.");

            com.paypal.android.MEP.e setup = new com.paypal.android.MEP.e();
            setup.a("USD");

            String addr = getThirdPartyAddress();
            if (addr != null) {
                setup.b(addr);
            }

            // formatCurrency receives the price with complementary percentages, e.g. 80 and 20
            // when thirdPartyPercent is 20; the third-party string must parse as a BigDecimal
            // below.
            String sGluShare = GluUtil.formatCurrency(price, 100 - thirdPartyPercent);
            String sThirdPartyShare = GluUtil.formatCurrency(price, thirdPartyPercent);
            DebugLog.logWarning("glu=" + sGluShare + "   thirdParty=" + sThirdPartyShare);

            // Both receivers carry the same payload, metadata and game name; this one is passed
            // the whole price, the other the third-party share.
            com.paypal.android.MEP.l glu_piece = new com.paypal.android.MEP.l();
            glu_piece.a("revenue@studio.example");
            glu_piece.a(new BigDecimal(price));
            glu_piece.a(true);
            glu_piece.a(1);
            glu_piece.a(payload);
            glu_piece.c(metadata);
            glu_piece.d(gameName);

            com.paypal.android.MEP.l other_piece = new com.paypal.android.MEP.l();
            other_piece.a(thirdPartyEmail);
            other_piece.a(new BigDecimal(sThirdPartyShare));
            other_piece.a(false);
            other_piece.a(1);
            other_piece.a(payload);
            other_piece.c(metadata);
            other_piece.d(gameName);

            ArrayList paymentss = new ArrayList();
            paymentss.add(glu_piece);
            paymentss.add(other_piece);

            setup.a(paymentss);

            Intent checkoutIntent = com.paypal.android.MEP.r.a().a(setup, GameLet.instance, new PaymentCallback());
            GameLet.instance.startActivityForResult(checkoutIntent, -87368191);
        }
    }

    private void initSizes() {
        widthDp = 194;
        heightDp = 37;
        widthDp = GluUtil.scaleTo320(widthDp);
        heightDp = GluUtil.scaleTo320(heightDp);
    }
    
    private String getThirdPartyAddress() {
        return null;
    }

    private void loadProducts() {
        PaymentManager.loadLocalData(getProviderType());
    }

    /**
     * If the three-argument r.a call throws, the no-argument r.a() is tried and a null from it
     * counts as failure. Any failure is logged and skips the rest of the setup, loadProducts
     * included. initThread is cleared at the end in every case, so a later init() can start a new
     * thread.
     */
    final void doInit() {
        DebugLog.logWarning("doInit (PayPal)");
        try {
            if (paypalInstance == null) {
                DebugLog.logWarning("Creating PayPal instance...");
                DebugLog.logWarning("Language=" + "en_US");
                try {
                    paypalInstance = com.paypal.android.MEP.r.a(GameLet.instance, PAYPAL_APP_ID, 1);
                } catch (Exception e) {
                    try {
                        DebugLog.logException("Init failure...lets try loading the instance instead.", e);
                        paypalInstance = com.paypal.android.MEP.r.a();
                        if (paypalInstance == null) {
                            throw new NullPointerException("Failure. (null)");
                        }
                        DebugLog.logWarning("Success.");
                    } catch (Exception e2) {
                        throw new Exception(e2);
                    }
                }
                paypalInstance.a("en_US");
                paypalInstance.b(false);
            }
            loadProducts();
        } catch (Exception e) {
            DebugLog.logException("Init failure...lets try loading the instance instead.", e);
        }
        initThread = null;
    }

    @Override
    public void unregisterObserver() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void registerObserver() {
    }

    @Override
    public void setMode(int enabled) {
        PaymentManager.getPurchaseHandler().setTouchEnabled(0, enabled != 0);
    }

    // touchData packs x in the high 16 bits and y in the low 16 bits
    @Override
    public void onEvents(int touchData) {
        TimedPromptView item = PaymentManager.getPurchaseHandler();
        // Centres the rectangle on the point: with widthDp 194, heightDp 37 and touchData (200 <<
        // 16) | 100, x = 200 - 97 = 103 and y = 100 - 18 = 82, giving 103,82 to 297,119. The
        // arithmetic shift makes an x of 32768 or more negative.
        int x = (touchData >> 16) - (widthDp >> 1);
        int y = (touchData & 0xFFFF) - (heightDp >> 1);
        item.setTouchRect(0, x, y, x + widthDp, y + heightDp);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    private Thread initThread;
    
    @Override
    public void init() {
        // Starts at most one setup thread while initThread is set.
        if (initThread == null) {
            this.initThread = new PayPalInitThread(this);
            initThread.start();
        }
    }
    
    @Override
    public void purchase(String itemName) {
        pendingItem = itemName;
        String internalName = toSkuId(itemName);
        if (inventory == null) {
            // Event 4 covers a missing inventory or a checkout that fails to open, event 7 an item
            // with no inventory entry.
            GluJNI.iapCallbackEvent(4, 0, null);
        } else if (inventory.get(internalName) == null) {
            GluJNI.iapCallbackEvent(7, 0, null);
        } else {
            try {
                startPayment(internalName);
            } catch (Exception e) {
                DebugLog.logException("Failed to open dialog: " + e.getMessage(), e);
                GluJNI.iapCallbackEvent(4, 0, null);
            }
        }
    }

    @Override
    public int getQuantity(String itemName) {
        toSkuId(itemName);
        return -1;
    }

    @Override
    public boolean canPurchase(String itemName) {
        toSkuId(itemName);
        return true;
    }

    @Override
    public void buy(String itemName) {
        purchase(itemName);
    }

    @Override
    public boolean isProductKnown(String itemName) {
        // Before an inventory is loaded every item counts as known; afterwards only items with an
        // entry.
        boolean result = true;
        String inventoryName = toSkuId(itemName);
        if (inventory != null && inventory.get(inventoryName) == null) {
            result = false;
        }
        return result;
    }

    @Override
    public void refresh() {
        // tick reloads products once 10000 has elapsed; calling again restarts the count.
        idleTimeout = 10000;
    }

    @Override
    public String toSkuId(String itemID) {
        return itemID;
    }

    @Override
    public final int getProviderType() {
        return 2;
    }

    @Override
    public boolean isBillingSupported() {
        return inventory != null;
    }

    @Override
    public final boolean isReady() {
        return true;
    }
    
    @Override
    public final boolean isAvailable() {
        return inventory != null;
    }

    @Override
    public final void setProducts(Hashtable ht) {
        DebugLog.logWarning("PayPal inventory set.");
        inventory = ht;
    }

    @Override
    public String getLocaleString() {
        return PaymentManager.formatPrice("en", "US");
    }
    
    @Override
    public String getProductInfo(int cmd, String itemName) {
        // Command 101 returns the id, 102 the product name, 104 the price string, 105
        // getLocaleString and 103 "0"; a missing entry or other command gives "0".
        String inventoryName = toSkuId(itemName);
        StringPair p = inventory == null ? null : (StringPair) inventory.get(inventoryName);
        String result = "0";
        // without an inventory entry only command 101 can be answered
        if (p != null || cmd == 101) {
            switch (cmd) {
            	case 101:
                    result = inventoryName;
                    break;
                    
            	case 102:
                    result = p.value;
                    break;
                    
            	case 103:
                    result = "0";
                    break;
                    
            	case 104:
                    result = p.label;
                    break;
                    
            	case 105:
            		result = getLocaleString();
            		break;
                
            	default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void tick(int time) {
        // Each running timer loses time: with pendingTimeout 5000 and ticks of 2000 the third tick
        // leaves -1000, sends event 1 and clears the purchase. The reload timer likewise calls
        // loadProducts once when it runs out.
        if (pendingTimeout != NO_TIMEOUT) {
            pendingTimeout = pendingTimeout - time;
            if (pendingTimeout <= 0) {
                GluJNI.iapCallbackEvent(1, 0, null);
                pendingTimeout = NO_TIMEOUT;
    	        pendingState = PAY_STATUS_NONE;
    	        pendingItem = null;
            }
        }
        if (idleTimeout != NO_TIMEOUT) {
            idleTimeout = idleTimeout - time;
            if (idleTimeout <= 0) {
                idleTimeout = NO_TIMEOUT;
                loadProducts();
            }
        }
        // The recorded outcome becomes one native callback, event 4 for success or 1 for failure,
        // and is then cleared with the item.
        if (pendingState == PAY_STATUS_SUCCESS) {
            GluJNI.iapCallbackEvent(4, 0, null);
            pendingState = PAY_STATUS_NONE;
            pendingItem = null;
        } else if (pendingState == PAY_STATUS_FAILURE) {
            GluJNI.iapCallbackEvent(1, 0, null);
            pendingState = PAY_STATUS_NONE;
            pendingItem = null;
        }
    }
    
    @Override
    public final boolean grantPendingPurchases() {
        return false;
    }

    @Override
    public boolean hasPendingPurchase() {
        // True from startPayment until a result arrives or the timeout fires.
        return pendingTimeout != NO_TIMEOUT;
    }
}
