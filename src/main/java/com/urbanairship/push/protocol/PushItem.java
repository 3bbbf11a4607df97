/*
 * Holds an airshipKey and a pushKey string, and only airshipKey is required. PushItemBuilder fills
 * an instance by writing its package-private fields directly. The message serializes itself as
 * protobuf fields 1 and 2 and caches its encoded size after the first computation.
 */
package com.urbanairship.push.protocol;

import java.io.IOException;

public final class PushItem extends com.google.protobuf.GeneratedMessageLite {
  private PushItem(boolean noInit) {}
  
  /**
   * Made with the no-init constructor, so its field setup waits for the static block below.
   */
  private static final PushItem defaultInstance = new PushItem(true);
  public static PushItem getDefaultInstance() { return defaultInstance; }
  public PushItem getDefaultInstanceForType() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    BatchProto.forceInit();
    defaultInstance.initFields();
  }
  
  PushItem() {
    initFields();
  }
  
  public static PushItemBuilder newBuilder() { return PushItemBuilder.create(); }
  public PushItemBuilder newBuilderForType() { return newBuilder(); }
  public PushItemBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  /**
   * Presence flag: false means the field was never set, even though the getter returns the empty
   * string.
   */
  boolean hasAirshipKey;
  String airshipKey = "";
  public boolean hasAirshipKey() { return hasAirshipKey; }
  public String getAirshipKey() { return airshipKey; }
  
  boolean hasPushKey;
  String pushKey = "";
  public boolean hasPushKey() { return hasPushKey; }
  public String getPushKey() { return pushKey; }
  
  private void initFields() {
  }
  public final boolean isInitialized() {
    // Only airshipKey is required; a missing pushKey still passes.
    if (!hasAirshipKey) return false;
    return true;
  }
  
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    // Fills the size cache before writing; an enclosing message that writes this one as a nested
    // field reads that cached size.
    getSerializedSize();
    if (hasAirshipKey()) {
      output.writeString(1, getAirshipKey());
    }
    if (hasPushKey()) {
      output.writeString(2, getPushKey());
    }
  }
  
  /**
   * -1 means not yet computed; a real size is never negative, so the two cannot be confused.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    // computeStringSize counts the tag, the length prefix and the UTF-8 bytes: an airshipKey of
    // "abc" adds 1 + 1 + 3 = 5.
    if (hasAirshipKey()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getAirshipKey());
    }
    if (hasPushKey()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, getPushKey());
    }
    memoizedSerializedSize = size;
    return size;
  }
}
