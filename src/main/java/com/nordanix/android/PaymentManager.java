/*
 * Static holder for the active payment provider and its product catalog. init resets state, picks
 * at most one provider from the build flags (unless the game properties turn IAP off), and maps
 * each feature key's SKU id back to the key in productNames. loadLocalData then unpacks the
 * bundled title.dat asset into chars, parses them as a config table, validates it with sanityCheck
 * and passes a product map to the provider through setProducts. Most other methods forward to
 * provider and return false or do nothing when it is null. shutdown clears the provider so a later
 * init starts fresh.
 */
package com.nordanix.android;

import com.nordanix.android.bugvillage.R;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PaymentManager
{
    /**
     * Null when IAP is switched off, when no supported flag is set, or after shutdown; the
     * wrappers below test for this before forwarding.
     */
    public static PaymentProvider provider = null;

    /**
     * init and shutdown reset this to -1, and getSelectedVariant returns it.
     */
    public static int selectedVariant = -1;

    /**
     * Maps the provider's SKU id to the feature key it came from. addProductKey fills it.
     */
    public static Hashtable productNames = new Hashtable();

    private static Thread loadThread = null;

    /**
     * Config keys: game, market and products are top-level entries; product, price_us and name are
     * read from each entry of the products list.
     */
    private static String gameKey = "game";
    private static String marketKey = "market";
    private static String productsKey = "products";
    private static String productKey = "product";
    private static String priceKey = "price_us";
    private static String nameKey = "name";

    /**
     * The returned string is compared against the config's market entry in sanityCheck and against
     * the chosen name in disableOtherVariants. An id outside 0–6 is logged and yields null.
     */
    public static final String getVariantName(int id)
    {
        String result = null;
        switch (id)
        {
            case 0:
                result = "test";
                break;
            case 1:
                result = "google";
                break;
            case 2:
                result = "paypal";
                break;
            case 3:
                result = "boku";
                break;
            case 4:
                result = "bango";
                break;
            case 5:
                result = "vodafone";
                break;
            case 6:
                result = "verizon";
                break;
            default:
                DebugLog.logSerious("Failed to get variant: " + id);
                break;
        }
        return result;
    }

    /**
     * Returns null on success, otherwise a message naming the first failed check. The checks run
     * in order, so each later check can rely on the fields tested before it. With an unknown
     * branch, getVariantName returns null, equals(null) is false, and the message reads "expected
     * null".
     */
    private static String sanityCheck(ConfigTable props, int branch)
    {
        if (props == null)
        {
            return "props is null";
        }
        if (props.getString(gameKey) == null)
        {
            return gameKey + " prop is null";
        }
        else if (!props.getString(gameKey).equals("bugvillage")) 
        {
            return gameKey + " is wrong. expected bugvillage got " + props.getString(gameKey);
        }
        else if (props.getString(marketKey) == null)
        {
            return marketKey + " prop is null";
        }
        else if (!props.getString(marketKey).equals(getVariantName(branch)))
        {
            return marketKey + " is wrong. expected " + getVariantName(branch) + " got " + props.getString(marketKey);
        }

        Vector products = props.getList(productsKey);

        if (products == null)
        {
            return productsKey + " prop is null";
        }
        if (products.size() == 0)
        {
            return "no " + productsKey + " on array";
        }
        else if (((ConfigTable) products.elementAt(0)).getString(productKey) == null)
        {
            return "first product property \"" + productKey + "\" is null";
        }
        else if (((ConfigTable) products.elementAt(0)).getString(priceKey) == null)
        {
            return "first product property \"" + priceKey + "\" is null";
        }
        else if (((ConfigTable) products.elementAt(0)).getString(nameKey) == null)
        {
            return "first product property \"" + nameKey + "\" is null";
        }

        // Rejects any product whose price text starts with '-', such as "-0.99". The price is
        // compared as text and is never parsed as a number.
        for (int z = 0; z < products.size(); ++z)
        {
            final String value = ((ConfigTable)products.elementAt(z)).getString(priceKey);
            if (value.startsWith("-"))
                return "product " + z + " has negative value.";
        }

        return null;
    }

    public static final String formatPrice(String price, String currency)
    {
        return "$";
    }

    /**
     * For each provider flag whose variant name differs from chosen, sets that flag to false.
     * Flags that are already false stay false, and a null chosen changes nothing. For example, the
     * name of variant 2 leaves paypalEnabled as it was and clears the other five flags. Variant
     * 0's name matches none of the tested ids, so it clears all six flags.
     */
    public static void disableOtherVariants(String chosen)
    {
        if (chosen != null)
        {
            if (!chosen.equals(getVariantName(1)))
            {
                BuildFlags.marketEnabled = false;
            }
            if (!chosen.equals(getVariantName(2)))
            {
                BuildFlags.paypalEnabled = false;
            }
            if (!chosen.equals(getVariantName(3)))
            {
                BuildFlags.bokuEnabled = false;
            }
            if (!chosen.equals(getVariantName(4)))
            {
                BuildFlags.bangoEnabled = false;
            }
            if (!chosen.equals(getVariantName(5)))
            {
                BuildFlags.vodafoneIapEnabled = false;
            }
            if (!chosen.equals(getVariantName(6)))
            {
                BuildFlags.verizonIapEnabled = false;
            }
        }
    }

    /**
     * Throws on null input or a failed sanity check. loadLocalData catches both cases.
     */
    private static void parseProducts(char[] chars, int variant) throws Exception
    {
        if (chars == null)
            throw new Exception("Something went wrong.");
        
        ConfigTable props = GluUtil.parseMixedHash(chars);

        String sanityResult = sanityCheck(props, variant);
        if (sanityResult != null)
        {
            throw new Exception("Sanity test failed: " + sanityResult);
        }

        DebugLog.logWarning("Successful get from server.");
        
        // Keyed by product id. The StringPair label holds the price and the value holds the
        // display name. When two products share an id, the later entry replaces the earlier one.
        Hashtable inv = new Hashtable();
        Vector prodV = props.getList(productsKey);

        for (int x = 0; x < prodV.size(); ++x)
        {
            StringPair prodPair = new StringPair();
            prodPair.label = ((ConfigTable)prodV.elementAt(x)).getString(priceKey);
            prodPair.value = ((ConfigTable)prodV.elementAt(x)).getString(nameKey);
            inv.put(((ConfigTable)prodV.elementAt(x)).getString(productKey), prodPair);
        }

        // provider must be set by this point, because the result is handed straight to it.
        provider.setProducts(inv);
    }

    public static boolean isAvailable()
    {
        if(provider == null){
            return false;
        }
        else{
            return provider.isAvailable();
        }
    }

    /**
     * True only when three things hold: the name has a mask in AppInfo.productFeatureMasks, the
     * mask shares at least one bit with the provider type, and the provider knows the product. For
     * example, mask 6 (binary 110) with type 2 shares a bit, so isProductKnown decides. Type 8
     * shares no bit and gives false.
     */
    public static boolean isFeatureEnabled(PaymentProvider pp, String name)
    {
        boolean result;
        if (name == null)
            return false;
        Long l1 = ((Long)AppInfo.productFeatureMasks.get(name));
        if (l1 != null && pp != null)
        {
            result = ((pp.getProviderType() & l1.longValue()) != 0);
            if (result)
                result = pp.isProductKnown(name);
        }
        else
            result = false;
        return result;
    }

    public static void loadLocalData(int variant)
    {
        DebugLog.logWarning("Getting local data...");
        try
        {
            // The whole asset is read into one array, with available() taken as its length.
            InputStream inStream = GameLet.instance.getAssets().open("title.dat");
            int len = inStream.available();
            byte data[] = new byte[len];
            inStream.read(data);
            inStream.close();

            // Each output char is built from two bytes, high byte first, so 10 bytes give 5 chars.
            // A trailing odd byte is dropped.
            char unp[] = new char[len >> 1];

            // Each char is recovered from its byte pair using values computed from the fixed
            // constant, index % 3 and the index itself. The transform must match the way title.dat
            // was produced; changing any term breaks parsing.
            for (int index = 0; index < unp.length; ++index)
            {
                //extract data
                int toConv = (GluUtil.toUnsigned(data[(index << 1)]) << 8) | GluUtil.toUnsigned(data[(index << 1) | 1]);
                //calculate seed
                int seed = (((1240715562 >> ((3 - (index % 3)) << 3)) * index) & 0xFF) << 8;
                //reverse seed
                int reduced = toConv - (char)(((1240715562 >> ((index % 3) << 3)) * index) & 0xFF);
                
                //"decrypt"
                unp[index] = (char) ((reduced - (seed > reduced ? '\0' : (char) seed)) >> (((1240715562 >> ((3 - (index % 3)) << 3)) + index) & 7));
            }
            parseProducts(unp, variant);
        }
        catch (Exception e)
        {
            // Any failure, whether I/O, a null input or a failed sanity check, is logged, and the
            // provider is then asked to refresh. This needs a non-null provider.
            DebugLog.logException("Failed to parse inventory: " + e, e);
            provider.refresh();
        }
    }

    /**
     * Needs provider to be set. init calls this only after choosing one.
     */
    public static void addProductKey(String key)
    {
        String newKey = provider.toSkuId(key);
        productNames.put(newKey, key);
        DebugLog.logWarning("added... " + newKey + " / " + (String)productNames.get(newKey) + " ...to hash");
    }

    public static boolean isPending()
    {
        if(provider == null){
            return false;
        }
        else{
            return provider.grantPendingPurchases();
        }
    }

    /**
     * The reset comes first, so a disabled or unsupported setup leaves no provider behind. The
     * first enabled flag in the order tested wins, and marketEnabled also needs sdkVersion 4 or
     * higher. The three middle branches only log, so provider stays null there.
     */
    public static void init()
    {
        provider = null;
        selectedVariant = -1; //reset to default/failed
        String noIAP;
        noIAP = (String)GameLet.instance.gameProperties.get("Glu-No-IAP");
        if(noIAP != null && noIAP.equals("true"))
            return;
        if (BuildFlags.marketEnabled && GameLet.instance.sdkVersion >= 4)
        {
            DebugLog.logWarning("payment: Google");
            provider = new GluGoogleIAP(null);
        }
        else if (BuildFlags.bokuEnabled)
        {
            DebugLog.logWarning("payment: BOKU");
            provider = new ActivityResultHandler();
        }
        else if (BuildFlags.bangoEnabled)
        {
            DebugLog.logWarning("payment: Bongo [TODO]");
        }
        else if (BuildFlags.verizonIapEnabled)
        {
              DebugLog.logWarning("payment: Verizon IAP [TODO]");
        }
        else if (BuildFlags.vodafoneIapEnabled)
        {
              DebugLog.logWarning("payment: Verizon IAP [TODO]");
        }
        else if(BuildFlags.paypalEnabled)
        {
            DebugLog.logWarning("payment: PayPal");
            provider = new PayPalPayments();
        }
        else
        {
            DebugLog.logWarning("payment not supported");
        }
        // Registers every feature key, so that productNames covers each entry in
        // productFeatureMasks.
        if (provider != null)
        {
            Enumeration e = AppInfo.productFeatureMasks.keys();
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                addProductKey(key);
            }
        }
    }

    public static boolean hasFeature(String n)
    {
        return isFeatureEnabled(provider, n);
    }

    /**
     * Also clears the static instance of the market provider class and loadThread, so the next
     * init builds everything again.
     */
    public static void shutdown()
    {
        selectedVariant = -1; //reset to default/failed
        if (provider != null)
            provider.shutdown();
        provider = null;
        GluGoogleIAP.instance = null;
        loadThread = null;
    }

    /**
     * pausePayments and resumePayments are counterparts; each does nothing without a provider.
     */
    public static void pausePayments()
    {
        if(provider != null)
            provider.unregisterObserver();
    }

    public static void resumePayments()
    {
        if(provider != null)
            provider.registerObserver();
    }

    public static boolean hasPendingPurchase()
    {
        if(provider != null)
            return provider.hasPendingPurchase();
        return false;
    }

    public static boolean isPayPal()
    {
        return provider instanceof PayPalPayments && provider != null;
    }

    public static int getSelectedVariant()
    {
        return selectedVariant;
    }

    /**
     * Casts the view in the first overlay slot. This throws if there is no slot or if that view is
     * a different type.
     */
    public static TimedPromptView getPurchaseHandler()
    {
        return (TimedPromptView) ((AdViewSlot)GluCanvasOverlayGroup.instance.views.elementAt(0)).view;
    }

    public static void notifyAsyncSuccess()
    {
        // Both notifications queue a nonmodal alert with the same 10000 argument; they differ only
        // in the string resource.
        NonmodalAlertView.enqueue(GluUtil.getStringResource(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS), 10000);
    }

    public static void notifyAsyncFailure()
    {
        NonmodalAlertView.enqueue(GluUtil.getStringResource(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE), 10000);
    }
    
}
