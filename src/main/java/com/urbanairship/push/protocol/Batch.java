package com.urbanairship.push.protocol;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class Batch extends com.google.a.r {
  private Batch(boolean noInit) {}
  
  private static final Batch defaultInstance = new Batch(true);
  public static Batch getDefaultInstance() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    BatchProto.forceInit();
    defaultInstance.initFields();
  }
  
  Batch() {
    initFields();
  }
  
  public static Batch parseFrom(com.google.a.h data)
      throws com.google.a.p {
    return ((BatchBuilder) newBuilder().b(data)).buildParsed();
  }
  
  public static BatchBuilder newBuilder() { return BatchBuilder.create(); }
  
  List items = Collections.emptyList();
  public List getItems() { return items; }
  
  List entries = Collections.emptyList();
  public List getEntries() { return entries; }
  
  private void initFields() {
  }
  public final boolean isInitialized() {
    for (PushItem element : (List<PushItem>) getItems()) {
      if (!element.isInitialized()) return false;
    }
    for (PushItem element : (List<PushItem>) getEntries()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  @Override
  public void a(com.google.a.m output)
      throws IOException {
    g();
    for (PushItem element : (List<PushItem>) getItems()) {
      output.a(1, element);
    }
    for (PushItem element : (List<PushItem>) getEntries()) {
      output.a(2, element);
    }
  }
  
  private int memoizedSerializedSize = -1;
  @Override
  public int g() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    for (PushItem element : (List<PushItem>) getItems()) {
      size += com.google.a.m
        .b(1, element);
    }
    for (PushItem element : (List<PushItem>) getEntries()) {
      size += com.google.a.m
        .b(2, element);
    }
    memoizedSerializedSize = size;
    return size;
  }
}
