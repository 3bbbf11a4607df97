/*
 * Keeps one static flag per recognised handset, set by detectDevice from the model, manufacturer
 * and device strings, and answers device questions by OR-ing flags together. The query methods
 * only read the flags, so before detectDevice runs they see the false defaults and hasLte is
 * false. The groupings overlap: isHtcVision and isHtcSupersonic count both in isDesireHdLike and
 * in hasLegacyDeviceQuirk, and one model string can set both isHtcDesire and isDesireHd through
 * the substring checks.
 */
package com.nordanix.android;

public class DeviceQuirks {
	public static boolean enabled = true;
	public static boolean isHtcDesire = false;
	public static boolean isDesireHd = false;
	public static boolean isHtcSupersonic = false;
	public static boolean isHtcSpeedy = false;
    public static boolean isAdr6300 = false;
    public static boolean isNexusOne = false;
    public static boolean isHtcMecha = false;
    public static boolean isHtcVision = false;
    public static boolean isHtcGlacier = false;
    public static boolean isC710h = false;
    public static boolean isLgAloha = false;
    public static boolean isDroid = false;
    public static boolean isDroidX = false;
    public static boolean isMotorolaOlympus = false;
    public static boolean isAries = false;
    public static boolean isSonyEricssonR800 = false;
    public static boolean isPantechP4100 = false;
    public static boolean hasLte = false;
    
    /**
     * All three arguments are dereferenced, so none may be null. Model checks are case-sensitive
     * substring tests, except isDroid, which needs one of two exact names. The device checks
     * lowercase both device and manufacturer, so "Vision" matches whatever the letter case. The
     * LTE probe runs here once and its answer is cached in hasLte.
     */
    public static void detectDevice(String model, String manufacturer, String device) {
		isHtcDesire = model.indexOf("HTC Desire") != -1;
		isDesireHd = model.indexOf("Desire HD") != -1;
		
		isAdr6300 = model.indexOf("ADR6300") != -1;
		isNexusOne = model.indexOf("Nexus One") != -1;
		
		isDroid = model.equals("Droid") || model.equals("Milestone");
		isDroidX = (model.indexOf("MB810") != -1) || (model.indexOf("DROIDX") != -1);
	    isAries = model.indexOf("aries") != -1;
	    isC710h = model.indexOf("C710h") != -1;
	    isLgAloha = device.toLowerCase().equals("aloha") && (manufacturer.toLowerCase().indexOf("lg") != -1);
	    isMotorolaOlympus = device.toLowerCase().equals("olympus") && (manufacturer.toLowerCase().indexOf("motorola") != -1);
	    isHtcVision = device.toLowerCase().equals("vision") && (manufacturer.toLowerCase().indexOf("htc") != -1);
	    isHtcSupersonic = device.toLowerCase().equals("supersonic") && (manufacturer.toLowerCase().indexOf("htc") != -1);
	    isHtcSpeedy = device.toLowerCase().equals("speedy") && (manufacturer.toLowerCase().indexOf("htc") != -1);
	    isHtcMecha = device.toLowerCase().equals("mecha") && (manufacturer.toLowerCase().indexOf("htc") != -1);
	    isHtcGlacier = device.toLowerCase().equals("glacier") && (manufacturer.toLowerCase().indexOf("htc") != -1);
	    
	    // Here the manufacturer must match exactly, letter case included, while the device only
	    // needs the prefix.
	    isSonyEricssonR800 = manufacturer.equals("Sony Ericsson") && device.startsWith("R800");
	    
	    isPantechP4100 = (model.indexOf("PantechP4100") != -1);
	    
	    // logic to test lte at startup.
	    hasLte = GluUtil.isOnLte();
	    DebugLog.logWarning("device... lte=" + hasLte);
	}
    
    public static boolean isDesireHdLike() {
    	return false
    			|| isDesireHd
    			|| isHtcSpeedy
    			|| isHtcVision
    			|| isHtcSupersonic
    	;
    }
    
    /**
     * True when the platform reports distinct multi-touch, or for two models treated as having it
     * regardless.
     */
    public static boolean hasMultiTouch() {
    	return false
    			|| GluUtil.hasDistinctMultiTouch()
    			|| isNexusOne
    			|| isHtcDesire
    	;
    }
    
    // always true, whatever the device
    public static boolean hasDroidQuirk() {
    	if (!isDroid && !isLgAloha) {
    	}
    	return true;
    }
    
    public static boolean isAriesDevice() {
    	return false
    			|| isAries
    	;
    }
    
    /**
     * isDesireHd is not among these eight flags, though isHtcVision and isHtcSupersonic are.
     */
    public static boolean hasLegacyDeviceQuirk() {
    	return false
    			|| isNexusOne
    			|| isHtcDesire
    			|| isAdr6300
    			|| isC710h
    			|| isLgAloha
    			|| isHtcVision
        		|| isHtcSupersonic
        		|| isHtcMecha
    	;
    }
    
    /**
     * Reports false for every device, as do isNoAccelerationDevice and isNoSaveDevice.
     */
    public static boolean isAdQuirkDevice() {
    	return false;
    }
    
    public static boolean isSonyR800() {
    	return false
    			|| isSonyEricssonR800
    	;
    }
    
    public static boolean isNoAccelerationDevice() {
    	return false;
    }
    
    public static boolean isNoSaveDevice() {
    	return false;
    }
    
    public static boolean isPantech() {
    	return isPantechP4100;
    }
    
    public static boolean isMecha() {
    	return isHtcMecha;
    }
    
    // no device in this build is forced to the middle display bucket
    public static boolean forcesMiddleBucket() {
    	return false;
    }
    
    // device type 2 for native (GameLet.getDeviceType): no device in this build
    public static boolean isPrimaryDeviceType() {
    	return false;
    }
    
    // device type 1 for native (GameLet.getDeviceType): no device in this build
    public static boolean needsCompat() {
    	return false;
    }
}
