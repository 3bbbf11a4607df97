package com.urbanairship.push.protocol;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class PushNotification extends com.google.protobuf.GeneratedMessageLite {
  private PushNotification(boolean noInit) {}
  
  private static final PushNotification defaultInstance = new PushNotification(true);
  public static PushNotification getDefaultInstance() { return defaultInstance; }
  public PushNotification getDefaultInstanceForType() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    MessageProto.forceInit();
    defaultInstance.initFields();
  }
  
  PushNotification() {
    initFields();
  }
  
  public static PushNotification parseFrom(com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static PushNotificationBuilder newBuilder() { return PushNotificationBuilder.create(); }
  public PushNotificationBuilder newBuilderForType() { return newBuilder(); }
  public PushNotificationBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  // The application the push is for
  boolean hasName;
  String name = "";
  public boolean hasName() { return hasName; }
  public String getName() { return name; }
  
  // The message id
  boolean hasTitle;
  String title = "";
  public boolean hasTitle() { return hasTitle; }
  public String getTitle() { return title; }
  
  // The alert text
  boolean hasBody;
  String body = "";
  public boolean hasBody() { return hasBody; }
  public String getBody() { return body; }
  
  // The payload string
  boolean hasSound;
  String sound = "";
  public boolean hasSound() { return hasSound; }
  public String getSound() { return sound; }
  
  // Key/value pairs
  List items = Collections.emptyList();
  public List getItemsList() { return items; }
  public int getItemsCount() { return items.size(); }
  
  private void initFields() {
  }
  public final boolean isInitialized() {
    if (!hasName) return false;
    if (!hasTitle) return false;
    for (Channel element : (List<Channel>) getItemsList()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    getSerializedSize();
    if (hasName()) {
      output.writeString(1, getName());
    }
    if (hasTitle()) {
      output.writeString(2, getTitle());
    }
    if (hasBody()) {
      output.writeString(3, getBody());
    }
    if (hasSound()) {
      output.writeString(4, getSound());
    }
    for (Channel element : (List<Channel>) getItemsList()) {
      output.writeMessage(5, element);
    }
  }
  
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
    if (hasTitle()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, getTitle());
    }
    if (hasBody()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getBody());
    }
    if (hasSound()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(4, getSound());
    }
    for (Channel element : (List<Channel>) getItemsList()) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, element);
    }
    memoizedSerializedSize = size;
    return size;
  }
}
