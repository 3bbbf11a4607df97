/*
 * Lists a single device type, ANDROID with wire number 0, and maps wire numbers back to constants.
 * Any other number maps to null.
 */
package com.urbanairship.push.protocol;

public enum DeviceType implements com.google.protobuf.Internal.EnumLite {
    ANDROID(0, 0),
    ;
    
    private final int index;
    private final int value;
    private DeviceType(int index, int value) {
        this.index = index;
        this.value = value;
    }
    
    private static com.google.protobuf.Internal.EnumLiteMap<DeviceType>
    internalValueMap = new DeviceTypeMap();
    
    public static DeviceType forNumber(int value) {
        switch (value) {
            case 0: return ANDROID;
            default: return null;
        }
    }
    
    public final int getNumber() { return value; }
}
