package com.urbanairship.push.protocol;

// Outer class of the batch protocol file (Batch, PushItem, EncryptedMessage); lite messages need no descriptors.
public final class BatchProto {
  private BatchProto() {}
  
  public static void forceInit() {}
}
