/*
 * Registration message for a device: required deviceId and deviceType, optional osVersion,
 * libraryVersion and deviceSecret strings, and a repeated list of PushItem entries called tags.
 * RegisterMessageBuilder fills its package-private fields, and parseFrom decodes raw bytes through
 * that builder. The message serializes as protobuf fields 1 to 6, writes the enum as its number,
 * and caches its encoded size.
 */
package com.urbanairship.push.protocol;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class RegisterMessage extends com.google.protobuf.GeneratedMessageLite {
  private RegisterMessage(boolean noInit) {}
  
  /**
   * Created without initFields, so deviceType stays null until the static block below runs
   * initFields on it.
   */
  private static final RegisterMessage defaultInstance = new RegisterMessage(true);
  public static RegisterMessage getDefaultInstance() { return defaultInstance; }
  public RegisterMessage getDefaultInstanceForType() { return defaultInstance; }
  
  // The protocol class is set up before the default instance gets its field defaults.
  static {
    MessageProto.forceInit();
    defaultInstance.initFields();
  }
  
  RegisterMessage() {
    initFields();
  }
  
  public static RegisterMessage parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Decoding failures and missing required fields both surface as InvalidProtocolBufferException
    // through buildParsed.
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static RegisterMessageBuilder newBuilder() { return RegisterMessageBuilder.create(); }
  public RegisterMessageBuilder newBuilderForType() { return newBuilder(); }
  public RegisterMessageBuilder toBuilder() { return newBuilder().mergeFrom(this); }
  
  boolean hasDeviceId;
  String deviceId = "";
  public boolean hasDeviceId() { return hasDeviceId; }
  public String getDeviceId() { return deviceId; }
  
  boolean hasDeviceType;
  /**
   * There is no initializer here; initFields sets ANDROID, so the getter returns ANDROID even when
   * hasDeviceType is false.
   */
  DeviceType deviceType;
  public boolean hasDeviceType() { return hasDeviceType; }
  public DeviceType getDeviceType() { return deviceType; }
  
  boolean hasOsVersion;
  String osVersion = "";
  public boolean hasOsVersion() { return hasOsVersion; }
  public String getOsVersion() { return osVersion; }
  
  boolean hasLibraryVersion;
  String libraryVersion = "";
  public boolean hasLibraryVersion() { return hasLibraryVersion; }
  public String getLibraryVersion() { return libraryVersion; }
  
  boolean hasDeviceSecret;
  String deviceSecret = "";
  public boolean hasDeviceSecret() { return hasDeviceSecret; }
  public String getDeviceSecret() { return deviceSecret; }
  
  /**
   * Holds PushItem entries in a raw list; until a tag is added it is the shared immutable empty
   * list.
   */
  List tags = Collections.emptyList();
  public List getTagsList() { return tags; }
  public int getTagsCount() { return tags.size(); }
  
  private void initFields() {
    // Gives the enum its default value, so getDeviceType does not return null on an ordinary
    // instance.
    deviceType = DeviceType.ANDROID;
  }
  public final boolean isInitialized() {
    if (!hasDeviceId) return false;
    // deviceType counts as present only when a setter raised the flag; the ANDROID default alone
    // does not satisfy it.
    if (!hasDeviceType) return false;
    // Every nested PushItem must also have its airshipKey, or the whole registration is
    // incomplete.
    for (PushItem element : (List<PushItem>) getTagsList()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    // Computes and caches the size, including each tag entry's size, before anything is written.
    getSerializedSize();
    if (hasDeviceId()) {
      output.writeString(1, getDeviceId());
    }
    if (hasDeviceType()) {
      // The enum goes on the wire as its number; the builder maps it back with
      // DeviceType.forNumber.
      output.writeEnum(2, getDeviceType().getNumber());
    }
    if (hasOsVersion()) {
      output.writeString(3, getOsVersion());
    }
    if (hasLibraryVersion()) {
      output.writeString(4, getLibraryVersion());
    }
    if (hasDeviceSecret()) {
      output.writeString(5, getDeviceSecret());
    }
    for (PushItem element : (List<PushItem>) getTagsList()) {
      output.writeMessage(6, element);
    }
  }
  
  /**
   * -1 stands for not yet computed; any real size is zero or more.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    
    size = 0;
    if (hasDeviceId()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getDeviceId());
    }
    if (hasDeviceType()) {
      // computeEnumSize counts the tag plus the varint of the enum number.
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(2, getDeviceType().getNumber());
    }
    if (hasOsVersion()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getOsVersion());
    }
    if (hasLibraryVersion()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(4, getLibraryVersion());
    }
    if (hasDeviceSecret()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(5, getDeviceSecret());
    }
    // Each PushItem adds its tag, its length prefix and its own cached size.
    for (PushItem element : (List<PushItem>) getTagsList()) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, element);
    }
    memoizedSerializedSize = size;
    return size;
  }
}
