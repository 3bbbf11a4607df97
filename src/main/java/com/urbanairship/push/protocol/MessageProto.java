package com.urbanairship.push.protocol;

// Outer class of the message protocol file (Message, RegisterMessage, PushNotification, KeyValue); lite messages need no descriptors.
public final class MessageProto {
  private MessageProto() {}
  
  public static void forceInit() {}
}
