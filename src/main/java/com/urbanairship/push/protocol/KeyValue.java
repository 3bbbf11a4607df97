/*
 * Protobuf-lite pair of two required strings, key as field 1 and value as field 2, written in that
 * order. The shared default instance holds empty strings, isInitialized demands both fields, and
 * the serialized size is computed once and then cached.
 */
package com.urbanairship.push.protocol;

import java.io.IOException;

public final class KeyValue extends com.google.protobuf.GeneratedMessageLite {
  private KeyValue(boolean noInit) {}
  
  private static final KeyValue defaultInstance = new KeyValue(true);
  public static KeyValue getDefaultInstance() { return defaultInstance; }
  public KeyValue getDefaultInstanceForType() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    MessageProto.forceInit();
    defaultInstance.initFields();
  }
  
  KeyValue() {
    initFields();
  }
  
  public static KeyValueBuilder newBuilder() { return KeyValueBuilder.create(); }
  public KeyValueBuilder newBuilderForType() { return newBuilder(); }
  public KeyValueBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  boolean hasKey;
  /**
   * Package-private so code in this package can set a value together with its has-flag.
   */
  String key = "";
  public boolean hasKey() { return hasKey; }
  public String getKey() { return key; }
  
  boolean hasValue;
  String value = "";
  public boolean hasValue() { return hasValue; }
  public String getValue() { return value; }
  
  private void initFields() {
  }
  public final boolean isInitialized() {
    if (!hasKey) return false;
    if (!hasValue) return false;
    return true;
  }
  
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    // The size is computed first so the cached value exists; only fields whose has-flag is set are
    // then written.
    getSerializedSize();
    if (hasKey()) {
      output.writeString(1, getKey());
    }
    if (hasValue()) {
      output.writeString(2, getValue());
    }
  }
  
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    if (hasKey()) {
      // For key "a", computeStringSize gives 1 tag byte + 1 length byte + 1 character byte = 3.
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getKey());
    }
    if (hasValue()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, getValue());
    }
    memoizedSerializedSize = size;
    return size;
  }
}
