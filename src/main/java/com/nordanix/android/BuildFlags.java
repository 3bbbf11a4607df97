package com.nordanix.android;

import java.util.Hashtable;

public class BuildFlags {

    public static int variant = 0;
    
    /** Variant constant for Android Market builds */
    public static final int VARIANT_MARKET  = 0;
    /** Variant constant for Verizon-branded builds */
    public static final int VARIANT_VERIZON = 1;
    /** Variant constant for Amazon Android Market builds. */
    public static final int VARIANT_AMAZON  = 2;

    /* --------------------- Feature Flags --------------------- */
    /**
     * Determines whether Tapjoy services are enabled. Overridable in Game.properties by
     * Glu-Tapjoy-Enabled.
     */
    public static boolean tapjoyEnabled     = true;
    /**
     * Determines whether market integration is enabled. Overridable in Game.properties by
     * Glu-Market-Enabled.
     */
    public static boolean marketEnabled     = true;
    /**
     * Determines whether ads are enabled. Overridable in Game.properties by Glu-Ads-Enabled.
     */
    public static boolean adsEnabled        = true;

    /**
     * Determines whether this is a demo build. Overridable in Game.properties by Glu-Demo-Enabled.
     */
    public static boolean demoEnabled       = false;

    /**
     * Determines whether this is a Verizon-branded build. Overridable in Game.properties by
     * Glu-Verizon-Build. Setting to true will set variant to VARIANT_VERIZON.
     */
    public static boolean verizonBuild      = false;

    /**
     * Determines whether this is an Amazon Android Market release. Overridable in Game.properties
     * by Glu-Amazon-Build. Setting to true will set variant to VARIANT_AMAZON.
     */
    public static boolean amazonBuild       = false;

    /**
     * Disables all game online capabilities. ONLY Overridable in Game.properties by
     * Glu-Online-Play-Disabled.
     */
    public static boolean onlinePlayDisabled        = false;

    /** Determines if the current build is for telecom AT&T, overridable in Game.properties */
    public static boolean attBuild          = false;

    /** Determines if the current build is for telecom Sprint, overridable in Game.properties */
    public static boolean sprintBuild       = false;

    /** Determines if the current build is for telecom T-Mobile, overridable in Game.properties */
    public static boolean tmobileBuild      = false;
    
    /** Determines if the current build is for telecom TELUS, overridable in Game.properties */
    public static boolean telusBuild = false;
    
    /** Determines if boku billing is enabled Overridable in Game.properties by Glu-Boku-Enabled */
    public static boolean bokuEnabled = false;
    
    /** Determines if bango billing is enabled Overridable in Game.properties by Glu-Bango-Enabled */
    public static boolean bangoEnabled = false;
    
    /** Determines if Verizon IAP is enabled Overridable in Game.properties by Glu-Verizon-Iap-Enabled */
    public static boolean verizonIapEnabled = false;
    
    /** Determines if Vodafone IAP is enabled Overridable in Game.properties by Glu-Vodafone-Iap-Enabled */
    public static boolean vodafoneIapEnabled = false;
    
    /** Not loaded from Game.properties, disabled by default. */    
    public static boolean reservedFlag = false;
    
    /** Not loaded from Game.properties, disabled by default. */    
    public static boolean extraFlag = false;
    
    /** Debug build: skips the SD card backup, restore and their notices; passed to native. Not loaded from Game.properties, disabled by default. */
    public static boolean debugBuild = false;
    
    /** Logo flag handed to native with the start-up constants. Not loaded from Game.properties, disabled by default. */
    public static boolean logoEnabled = false;
    
    /** Determines if paypal integration is enabled. Overridable in Game.properties by Glu-Paypal-Enabled */
    public static boolean paypalEnabled = true;
    
    /** Determines if openfeint integration is enabled. Overridable in Game.properties by Glu-Openfeint */
    public static boolean openfeintEnabled = true;

    /** Determines if  push notification integration is enabled. Overridable in Game.properties by Glu-Push-Enabled */
    public static boolean pushEnabled = true;

    /** Determines if adsense integration is enabled. Overridable in Game.properties by Glu-Adsense */
    public static boolean adsenseEnabled = true;

    /** Determines if admarvel integration is enabled. Overridable in Game.properties by Glu-Admarvel */
    public static boolean admarvelEnabled = true;

    /** Determines if admob integration is enabled. Overridable in Game.properties by Glu-Admob */
    public static boolean admobEnabled = false;

    /** Determines if the global navigation tabs are disabled. Overridable in Game.properties by Glu-Globalnav-Disabled */
    public static boolean globalNavDisabled = true;

    /** Determines if flurry is disabled. Overridable in Game.properties by Glu-Flurry-Disabled */
    public static boolean flurryDisabled = false;

    /**
     * Determines whether Online Play is enabled. Based on gameProperty Glu-Online-Play-Disabled.
     */
    public static boolean onlinePlayEnabled = true;

    /**
     * Returns easily human-readable name of this build variant.
     * 
     * @return The variant name as a string.
     */
    public static String getVariantName() {
        final String result;
        switch (variant) {
        default:
            result = "UNKNOWN (" + variant + ")";
            break;
        case VARIANT_MARKET:
            result = "VARIANT_MARKET";
            break;
        case VARIANT_VERIZON:
            result = "VARIANT_VERIZON";
            break;
        case VARIANT_AMAZON:
            result = "VARIANT_AMAZON";
            break;
        }
        return result;
    }
    
    public static void loadSettings() {
        //Game Properties
        Hashtable gameProperties = null;
        if (GameLet.instance != null) {
            gameProperties = GameLet.instance.gameProperties;
        } else if (GluApplication.instance != null) {
            gameProperties = GluApplication.instance.properties;
        }
        if (gameProperties == null) {
            DebugLog.logInfo("No context for settings.");
            return;
        }

        // Tapjoy Enabled. Only override if property is set.
        String strVal = (String)gameProperties.get("Glu-Tapjoy-Enabled");
        if (strVal != null)
            tapjoyEnabled = strVal.equals("true");

        // Market Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Market-Enabled");
        if (strVal != null)
            marketEnabled = strVal.equals("true");
        
        // Ads Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Ads-Enabled");
        if (strVal != null)
            adsEnabled = strVal.equals("true");

        // Demo Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Demo-Enabled");
        if (strVal != null)
            demoEnabled = strVal.equals("true");

        // Verizon Build. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Verizon-Build");
        if (strVal != null)
            verizonBuild = strVal.equals("true");
        if (verizonBuild) variant = VARIANT_VERIZON;

        // Amazon Build. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Amazon-Build");
        if (strVal != null)
            amazonBuild = strVal.equals("true");
        if (amazonBuild) variant = VARIANT_AMAZON;

        // Online Play Disabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Online-Play-Disabled");
        if (strVal != null)
            onlinePlayDisabled = strVal.equals("true");

        // AT&T Build. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Att-Build");
        if (strVal != null)
            attBuild = strVal.equals("true");

        // Sprint Build. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Sprint-Build");
        if (strVal != null)
            sprintBuild = strVal.equals("true");

        // T-Mobile Build. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Tmobile-Build");
        if (strVal != null)
            tmobileBuild = strVal.equals("true");
        
        // Telus Build. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Telus-Build");
        if (strVal != null)
            telusBuild = strVal.equals("true");

        // Boku Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Boku-Enabled");
        if (strVal != null)
            bokuEnabled = strVal.equals("true");

        // Bango Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Bango-Enabled");
        if (strVal != null)
            bangoEnabled = strVal.equals("true");

        // Verizon IAP Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Verizon-Iap-Enabled");
        if (strVal != null)
            verizonIapEnabled = strVal.equals("true");

        // Vodafone IAP Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Vodafone-Iap-Enabled");
        if (strVal != null)
            vodafoneIapEnabled = strVal.equals("true");

        // Paypal Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Paypal-Enabled");
        if (strVal != null)
            paypalEnabled = strVal.equals("true");
        
        // Openfeint Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Openfeint");
        if (strVal != null)
            openfeintEnabled = strVal.equals("true");

        // Push Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Push-Enabled");
        if (strVal != null)
            pushEnabled = strVal.equals("true");

        // Adsense Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Adsense");
        if (strVal != null)
            adsenseEnabled = strVal.equals("true");

        // Admarvel Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Admarvel");
        if (strVal != null)
            admarvelEnabled = strVal.equals("true");

        // Admob Enabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Admob");
        if (strVal != null)
            admobEnabled = strVal.equals("true");

        // Flurry Disabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Flurry-Disabled");
        if (strVal != null)
            flurryDisabled = strVal.equals("true");

        // Globalnav Disabled. Only override if property is set.
        strVal = (String)gameProperties.get("Glu-Globalnav-Disabled");
        if (strVal != null)
            globalNavDisabled = strVal.equals("true");

        // Online Play Disabled Settings
        if (onlinePlayDisabled) {
            onlinePlayEnabled = false;
        }
        
        PaymentManager.disableOtherVariants((String)gameProperties.get("Glu-IAP-Type"));

        DebugLog.logInfo("Build variant (for push, other extended features): "+getVariantName());

    }


}
