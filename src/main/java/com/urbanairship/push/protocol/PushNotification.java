/*
 * Carries one push: appId, messageId, alert and payload strings plus a repeated list of KeyValue
 * items. It is decoded from a ByteString through PushNotificationBuilder and counts as complete
 * only with appId, messageId and every item initialized. It serializes as protobuf fields 1 to 5
 * and caches its encoded size.
 */
package com.urbanairship.push.protocol;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class PushNotification extends com.google.protobuf.GeneratedMessageLite {
  private PushNotification(boolean noInit) {}
  
  /**
   * Created with the no-init constructor; the static block below runs its initFields after the
   * protocol class is loaded.
   */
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
    // Decodes through a fresh builder and finishes with its buildParsed.
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static PushNotificationBuilder newBuilder() { return PushNotificationBuilder.create(); }
  public PushNotificationBuilder newBuilderForType() { return newBuilder(); }
  public PushNotificationBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  // The application the push is for
  boolean hasAppId;
  /**
   * Starts as the empty string; hasAppId, not the value, tells whether the field was present.
   */
  String appId = "";
  public boolean hasAppId() { return hasAppId; }
  public String getAppId() { return appId; }
  
  // The message id
  boolean hasMessageId;
  String messageId = "";
  public boolean hasMessageId() { return hasMessageId; }
  public String getMessageId() { return messageId; }
  
  // The alert text
  boolean hasAlert;
  String alert = "";
  public boolean hasAlert() { return hasAlert; }
  public String getAlert() { return alert; }
  
  // The payload string
  boolean hasPayload;
  String payload = "";
  public boolean hasPayload() { return hasPayload; }
  public String getPayload() { return payload; }
  
  // Key/value pairs
  List items = Collections.emptyList();
  public List getItemsList() { return items; }
  public int getItemsCount() { return items.size(); }
  
  private void initFields() {
  }
  /**
   * appId and messageId are required, while alert, payload and an empty item list are all allowed;
   * a single uninitialized KeyValue fails the whole message.
   */
  public final boolean isInitialized() {
    if (!hasAppId) return false;
    if (!hasMessageId) return false;
    for (KeyValue element : (List<KeyValue>) getItemsList()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    // Computing the size first caches it, including nested item sizes used when each item is
    // written as a nested message.
    getSerializedSize();
    if (hasAppId()) {
      output.writeString(1, getAppId());
    }
    if (hasMessageId()) {
      output.writeString(2, getMessageId());
    }
    if (hasAlert()) {
      output.writeString(3, getAlert());
    }
    if (hasPayload()) {
      output.writeString(4, getPayload());
    }
    // Each item becomes its own field-5 entry, in list order.
    for (KeyValue element : (List<KeyValue>) getItemsList()) {
      output.writeMessage(5, element);
    }
  }
  
  /**
   * -1 marks the size as not yet computed.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // Once cached, the size is not recomputed, so it reflects the fields as they were at the first
    // call.
    if (size != -1) return size;
    
    size = 0;
    if (hasAppId()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getAppId());
    }
    if (hasMessageId()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, getMessageId());
    }
    if (hasAlert()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getAlert());
    }
    if (hasPayload()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(4, getPayload());
    }
    // computeMessageSize adds the tag, the length prefix and the nested size, so a KeyValue of 10
    // encoded bytes adds 1 + 1 + 10 = 12.
    for (KeyValue element : (List<KeyValue>) getItemsList()) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, element);
    }
    memoizedSerializedSize = size;
    return size;
  }
}
