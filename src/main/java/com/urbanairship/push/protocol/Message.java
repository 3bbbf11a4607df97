/*
 * Holds one protocol message with three fields, each paired with a flag that says whether it was
 * set: a required MessageType (field 1), a required byte payload (field 2) and an optional string
 * tag (field 3). MessageBuilder sets the package-private fields. parseFrom decodes a byte array
 * through the builder and fails unless both type and payload are present. Serialization writes
 * only the fields that are set and caches the computed size.
 */
package com.urbanairship.push.protocol;

import java.io.IOException;

public final class Message extends com.google.protobuf.GeneratedMessageLite {
  private Message(boolean noInit) {}
  
  /**
   * Built with the constructor that skips initFields. The static block below gives it its REGISTER
   * type, so getType does not return null on it.
   */
  private static final Message defaultInstance = new Message(true);
  public static Message getDefaultInstance() { return defaultInstance; }
  public Message getDefaultInstanceForType() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    MessageProto.forceInit();
    defaultInstance.initFields();
  }
  
  Message() {
    initFields();
  }
  
  public static Message parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static MessageBuilder newBuilder() { return MessageBuilder.create(); }
  public MessageBuilder newBuilderForType() { return newBuilder(); }
  public MessageBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  /**
   * The has flags separate unset from set-to-default. When unset, getType returns REGISTER and
   * getTag returns an empty string, yet such a field is not written.
   */
  boolean hasType;
  MessageType type;
  public boolean hasType() { return hasType; }
  public MessageType getType() { return type; }
  
  boolean hasPayload;
  com.google.protobuf.ByteString payload = com.google.protobuf.ByteString.EMPTY;
  public boolean hasPayload() { return hasPayload; }
  public com.google.protobuf.ByteString getPayload() { return payload; }
  
  boolean hasTag;
  String tag = "";
  public boolean hasTag() { return hasTag; }
  public String getTag() { return tag; }
  
  private void initFields() {
    type = MessageType.REGISTER;
  }
  /**
   * The tag is optional, so only the type and payload flags are checked.
   */
  public final boolean isInitialized() {
    if (!hasType) return false;
    if (!hasPayload) return false;
    return true;
  }
  
  // Writes the set fields; the size is computed first so it is cached.
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    getSerializedSize();
    if (hasType()) {
      output.writeEnum(1, getType().getNumber());
    }
    if (hasPayload()) {
      output.writeBytes(2, getPayload());
    }
    if (hasTag()) {
      output.writeString(3, getTag());
    }
  }
  
  /**
   * -1 means the size has not been computed; the cached value is never cleared.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    // For example, type ECHO (3) and a 2-byte payload give 2 bytes for the enum field (tag and
    // varint) plus 4 for the bytes field (tag, length and data), 6 in all.
    size = 0;
    if (hasType()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(1, getType().getNumber());
    }
    if (hasPayload()) {
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(2, getPayload());
    }
    if (hasTag()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getTag());
    }
    memoizedSerializedSize = size;
    return size;
  }
}
