package com.urbanairship.push.protocol;

import java.io.IOException;

public final class Message extends com.google.a.r {
  private Message(boolean noInit) {}
  
  private static final Message defaultInstance = new Message(true);
  public static Message getDefaultInstance() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    MessageProto.forceInit();
    defaultInstance.initFields();
  }
  
  Message() {
    initFields();
  }
  
  public static Message parseFrom(byte[] data)
      throws com.google.a.p {
    return ((MessageBuilder) newBuilder().a(data)).buildParsed();
  }
  
  public static MessageBuilder newBuilder() { return MessageBuilder.create(); }
  
  boolean hasType;
  MessageType type;
  public boolean hasType() { return hasType; }
  public MessageType getType() { return type; }
  
  boolean hasPayload;
  com.google.a.h payload = com.google.a.h.a;
  public boolean hasPayload() { return hasPayload; }
  public com.google.a.h getPayload() { return payload; }
  
  boolean hasTag;
  String tag = "";
  public boolean hasTag() { return hasTag; }
  public String getTag() { return tag; }
  
  private void initFields() {
    type = MessageType.REGISTER;
  }
  public final boolean isInitialized() {
    if (!hasType) return false;
    if (!hasPayload) return false;
    return true;
  }
  
  // Writes the set fields; the size is computed first so it is cached.
  @Override
  public void a(com.google.a.m output)
      throws IOException {
    g();
    if (hasType()) {
      output.a(1, getType().getNumber());
    }
    if (hasPayload()) {
      output.a(2, getPayload());
    }
    if (hasTag()) {
      output.a(3, getTag());
    }
  }
  
  private int memoizedSerializedSize = -1;
  @Override
  public int g() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    if (hasType()) {
      size += com.google.a.m
        .b(1, getType().getNumber());
    }
    if (hasPayload()) {
      size += com.google.a.m
        .b(2, getPayload());
    }
    if (hasTag()) {
      size += com.google.a.m
        .b(3, getTag());
    }
    memoizedSerializedSize = size;
    return size;
  }
}
