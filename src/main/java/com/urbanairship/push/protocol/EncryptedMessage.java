/*
 * Protobuf-lite message with two required fields: a string name as field 1 and bytes data as field
 * 2. Values are set only by EncryptedMessageBuilder, which writes the package-private fields
 * together with their has-flags. parseFrom runs that builder over wire bytes and rejects input
 * lacking either field.
 */
package com.urbanairship.push.protocol;

import java.io.IOException;

public final class EncryptedMessage extends com.google.protobuf.GeneratedMessageLite {
  private EncryptedMessage(boolean noInit) {}
  
  /**
   * Made through the no-init constructor, yet the field initializers still give it an empty name
   * and data; mergeFrom recognises and skips it by identity.
   */
  private static final EncryptedMessage defaultInstance = new EncryptedMessage(true);
  public static EncryptedMessage getDefaultInstance() { return defaultInstance; }
  public EncryptedMessage getDefaultInstanceForType() { return defaultInstance; }
  
  EncryptedMessage() {
    initFields();
  }
  
  boolean hasName;
  String name = "";
  public boolean hasName() { return hasName; }
  public String getName() { return name; }
  
  boolean hasData;
  com.google.protobuf.ByteString data = com.google.protobuf.ByteString.EMPTY;
  public boolean hasData() { return hasData; }
  public com.google.protobuf.ByteString getData() { return data; }
  
  private void initFields() {
  }
  public final boolean isInitialized() {
    // Both fields are required, so a message missing either one fails build and parseFrom.
    if (!hasName) return false;
    if (!hasData) return false;
    return true;
  }
  
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    getSerializedSize();
    if (hasName()) {
      output.writeString(1, getName());
    }
    if (hasData()) {
      output.writeBytes(2, getData());
    }
  }
  
  /**
   * -1 marks the size as not yet computed. Caching holds because a built message can no longer be
   * reached through its builder's setters.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    if (hasName()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getName());
    }
    if (hasData()) {
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(2, getData());
    }
    memoizedSerializedSize = size;
    return size;
  }
  
  public static EncryptedMessage parseFrom(com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // For bytes 0A 01 61 12 00, tag 10 sets name to "a" and tag 18 sets data to empty. Both fields
    // are then present and parsing succeeds.
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static EncryptedMessageBuilder newBuilder() { return EncryptedMessageBuilder.create(); }
  public EncryptedMessageBuilder newBuilderForType() { return newBuilder(); }
  public EncryptedMessageBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    BatchProto.forceInit();
    defaultInstance.initFields();
  }
}
