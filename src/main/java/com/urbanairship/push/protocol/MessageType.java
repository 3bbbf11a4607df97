/*
 * Lists the five message kinds with wire numbers 0 to 4, each index equal to its number, and maps
 * numbers back to constants. forNumber returns null for any other number, which MessageBuilder
 * relies on to drop unknown types while parsing.
 */
package com.urbanairship.push.protocol;

public enum MessageType implements com.google.protobuf.Internal.EnumLite {
    REGISTER(0, 0),
    DEVICE_CONNECT(1, 1),
    PUSH_NOTIFICATION(2, 2),
    ECHO(3, 3),
    HELLO(4, 4),
    ;
    
    private final int index;
    private final int value;
    private MessageType(int index, int value) {
        this.index = index;
        this.value = value;
    }
    
    private static com.google.protobuf.Internal.EnumLiteMap<MessageType>
    internalValueMap = new MessageTypeMap();
    
    public static MessageType forNumber(int value) {
        switch (value) {
            case 0: return REGISTER;
            case 1: return DEVICE_CONNECT;
            case 2: return PUSH_NOTIFICATION;
            case 3: return ECHO;
            case 4: return HELLO;
            default: return null;
        }
    }
    
    public final int getNumber() { return value; }
}
