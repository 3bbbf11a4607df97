/*
 * Builds a RegisterMessage from setters, from another RegisterMessage, or from protobuf wire data,
 * with each nested tag decoded through a PushItemBuilder. The builder owns one mutable message:
 * setters write fields and presence flags, and addTag or addAllTags swap the shared empty list for
 * an ArrayList before appending. buildPartial wraps the tag list as unmodifiable, hands the
 * message over and nulls the reference, so each builder yields one message. build and buildParsed
 * check the required fields first and differ in the exception they throw.
 */
package com.urbanairship.push.protocol;

import java.util.ArrayList;
import java.util.Collections;

public final class RegisterMessageBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<RegisterMessage, RegisterMessageBuilder> {
        private RegisterMessageBuilder() {}
        
        /**
         * The message being filled; null after buildPartial, which makes any later clear, build or
         * buildPartial throw.
         */
        private RegisterMessage message;
        
        /**
         * Builders are made only here, because the private constructor leaves message null.
         */
        static RegisterMessageBuilder create() {
            RegisterMessageBuilder builder = new RegisterMessageBuilder();
            builder.message = new RegisterMessage();
            return builder;
        }
        
        protected RegisterMessage internalGetResult() {
            return message;
        }
        
        public RegisterMessageBuilder clear() {
            if (message == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            // The fresh message starts with the immutable empty tag list again.
            message = new RegisterMessage();
            return this;
        }
        
        public RegisterMessage getDefaultInstanceForType() {
            return RegisterMessage.getDefaultInstance();
        }
        
        /**
         * Used after decoding: an incomplete message is reported as the checked
         * InvalidProtocolBufferException that parseFrom declares, not the unchecked exception
         * build throws.
         */
        final RegisterMessage buildParsed()
                throws com.google.protobuf.InvalidProtocolBufferException {
            if (!isInitialized()) {
                throw newUninitializedMessageException(message)
                .asInvalidProtocolBufferException();
            }
            return buildPartial();
        }
        
        @Override
        public RegisterMessageBuilder clone() {
            return create().mergeFrom(message);
        }
        
        /**
         * Fields set in other overwrite this builder's values; the default instance is skipped by
         * identity.
         */
        public RegisterMessageBuilder mergeFrom(RegisterMessage other) {
            if (other != RegisterMessage.getDefaultInstance()) {
                if (other.hasDeviceId()) {
                    setDeviceId(other.getDeviceId());
                }
                if (other.hasDeviceType()) {
                    setDeviceType(other.getDeviceType());
                }
                if (other.hasOsVersion()) {
                    setOsVersion(other.getOsVersion());
                }
                if (other.hasLibraryVersion()) {
                    setLibraryVersion(other.getLibraryVersion());
                }
                if (other.hasDeviceSecret()) {
                    setDeviceSecret(other.getDeviceSecret());
                }
                // Tags are appended to any already present, not replaced, so merging twice doubles
                // them.
                if (!other.tags.isEmpty()) {
                    addAllTags(other.tags);
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public RegisterMessageBuilder mergeFrom(
                                                com.google.protobuf.CodedInputStream input,
                                                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // Tag = (field << 3) | wire type: 10, 26, 34 and 42 are string fields 1, 3, 4 and 5
            // (wire type 2), 16 is field 2 as a varint ((2 << 3) | 0), and 50 is field 6, a nested
            // PushItem. Tag 0 ends the input.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // If the library cannot skip an unknown tag, it returns false and decoding
                        // stops with the fields read so far.
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setDeviceId(input.readString());
                        break;
                    }
                    case 16: {
                        DeviceType value = DeviceType.forNumber(input.readEnum());
                        // A number with no DeviceType is dropped, so the field keeps its earlier
                        // value or stays unset.
                        if (value != null) {
                            setDeviceType(value);
                        }
                        break;
                    }
                    case 26: {
                        setOsVersion(input.readString());
                        break;
                    }
                    case 34: {
                        setLibraryVersion(input.readString());
                        break;
                    }
                    case 42: {
                        setDeviceSecret(input.readString());
                        break;
                    }
                    case 50: {
                        PushItemBuilder subBuilder =
                        PushItem.newBuilder();
                        // Reads the length-prefixed bytes into the sub-builder.
                        input.readMessage(subBuilder, extensionRegistry);
                        // buildPartial accepts a PushItem without airshipKey here; such an entry
                        // is caught only when isInitialized runs, for example in buildParsed.
                        addTag(subBuilder.buildPartial());
                        break;
                    }
                }
            }
        }
        
        public RegisterMessageBuilder setDeviceId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasDeviceId = true;
            message.deviceId = value;
            return this;
        }
        
        /**
         * Null is refused so a set flag always comes with a real enum value.
         */
        public RegisterMessageBuilder setDeviceType(DeviceType value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasDeviceType = true;
            message.deviceType = value;
            return this;
        }
        
        public RegisterMessageBuilder setOsVersion(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasOsVersion = true;
            message.osVersion = value;
            return this;
        }
        
        public RegisterMessageBuilder setLibraryVersion(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasLibraryVersion = true;
            message.libraryVersion = value;
            return this;
        }
        
        public RegisterMessageBuilder setDeviceSecret(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasDeviceSecret = true;
            message.deviceSecret = value;
            return this;
        }
        
        /**
         * Null entries are refused, so isInitialized and writeTo never meet a null tag.
         */
        public RegisterMessageBuilder addTag(PushItem value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // The starting list is the immutable shared empty list and cannot be added to, so the
            // first tag swaps in an ArrayList.
            if (message.tags.isEmpty()) {
                message.tags =
                new ArrayList<PushItem>();
            }
            message.tags.add(value);
            return this;
        }
        
        public RegisterMessageBuilder addAllTags(
                                                 Iterable<? extends PushItem> values) {
            // The same swap is needed before a bulk append, for the same reason.
            if (message.tags.isEmpty()) {
                message.tags =
                new ArrayList<PushItem>();
            }
            // A library helper that appends each value in iteration order to message.tags.
            addAll(values, message.tags);
            return this;
        }
        
        public boolean isInitialized() {
            return message.isInitialized();
        }
        
        public RegisterMessage build() {
            // When message is already null the check is skipped, so buildPartial reports the reuse
            // instead.
            if (message != null && !isInitialized()) {
                throw newUninitializedMessageException(message);
            }
            return buildPartial();
        }
        
        public RegisterMessage buildPartial() {
            if (message == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            // The shared empty list is compared by identity and left as is, since it is already
            // immutable; any other list is wrapped, so the built message cannot gain or lose tags.
            if (message.tags != Collections.EMPTY_LIST) {
                message.tags =
                Collections.unmodifiableList(message.tags);
            }
            RegisterMessage returnMe = message;
            // From here the builder holds nothing; a later addTag would reach a null message.
            message = null;
            return returnMe;
        }
    }
