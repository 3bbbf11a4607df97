/*
 * Holds a message of two repeated PushItem lists on the lite protobuf runtime: valid items as
 * field 1 and invalid items as field 2. BatchBuilder fills the package-private list fields.
 * parseFrom decodes bytes through the builder and rejects a batch whose items are not all
 * initialized. The wire size is computed once and cached for writeTo.
 */
package com.urbanairship.push.protocol;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class Batch extends com.google.protobuf.GeneratedMessageLite {
  private Batch(boolean noInit) {}
  
  /**
   * This shared empty batch is made with the constructor that skips initFields. Builders treat it
   * as a no-op source in mergeFrom.
   */
  private static final Batch defaultInstance = new Batch(true);
  public static Batch getDefaultInstance() { return defaultInstance; }
  public Batch getDefaultInstanceForType() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    BatchProto.forceInit();
    defaultInstance.initFields();
  }
  
  Batch() {
    initFields();
  }
  
  public static Batch parseFrom(com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static BatchBuilder newBuilder() { return BatchBuilder.create(); }
  public BatchBuilder newBuilderForType() { return newBuilder(); }
  public BatchBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  /**
   * Both lists start as the shared immutable empty list. The builder swaps in an ArrayList on the
   * first add and wraps it unmodifiable in buildPartial.
   */
  List validItems = Collections.emptyList();
  public List getValidItems() { return validItems; }
  
  List invalidItems = Collections.emptyList();
  public List getInvalidItems() { return invalidItems; }
  
  private void initFields() {
  }
  /**
   * True only when every item in both lists is initialized, so an empty batch counts as
   * initialized.
   */
  public final boolean isInitialized() {
    for (PushItem element : (List<PushItem>) getValidItems()) {
      if (!element.isInitialized()) return false;
    }
    for (PushItem element : (List<PushItem>) getInvalidItems()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    // Called first so this batch's size is cached before the nested messages are written.
    getSerializedSize();
    for (PushItem element : (List<PushItem>) getValidItems()) {
      output.writeMessage(1, element);
    }
    for (PushItem element : (List<PushItem>) getInvalidItems()) {
      output.writeMessage(2, element);
    }
  }
  
  /**
   * -1 marks the size as not yet computed; once set, it is never recomputed.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    for (PushItem element : (List<PushItem>) getValidItems()) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, element);
    }
    for (PushItem element : (List<PushItem>) getInvalidItems()) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, element);
    }
    memoizedSerializedSize = size;
    return size;
  }
}
