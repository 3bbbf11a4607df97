package com.urbanairship.push.protocol;

import java.io.IOException;

public final class Reply extends com.google.a.r {
  private Reply(boolean noInit) {}
  
  private static final Reply defaultInstance = new Reply(true);
  public static Reply getDefaultInstance() { return defaultInstance; }
  
  Reply() {
    initFields();
  }
  
  boolean hasName;
  String name = "";
  public boolean hasName() { return hasName; }
  public String getName() { return name; }
  
  boolean hasData;
  com.google.a.h data = com.google.a.h.a;
  public boolean hasData() { return hasData; }
  public com.google.a.h getData() { return data; }
  
  private void initFields() {
  }
  public final boolean isInitialized() {
    if (!hasName) return false;
    if (!hasData) return false;
    return true;
  }
  
  @Override
  public void a(com.google.a.m output)
      throws IOException {
    g();
    if (hasName()) {
      output.a(1, getName());
    }
    if (hasData()) {
      output.a(2, getData());
    }
  }
  
  private int memoizedSerializedSize = -1;
  @Override
  public int g() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    if (hasName()) {
      size += com.google.a.m
        .b(1, getName());
    }
    if (hasData()) {
      size += com.google.a.m
        .b(2, getData());
    }
    memoizedSerializedSize = size;
    return size;
  }
  
  public static ReplyBuilder newBuilder() { return ReplyBuilder.create(); }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    BatchProto.forceInit();
    defaultInstance.initFields();
  }
}
