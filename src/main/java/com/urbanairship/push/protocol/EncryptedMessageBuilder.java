/*
 * Fills one EncryptedMessage in place and hands that same object out on build, after which the
 * builder is spent. Fields come in through the setters, a merge from another message, or the tag
 * loop that parses wire data. build checks both required fields, while buildParsed turns the same
 * failure into InvalidProtocolBufferException for parseFrom.
 */
package com.urbanairship.push.protocol;

public final class EncryptedMessageBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<EncryptedMessage, EncryptedMessageBuilder> {
        private EncryptedMessageBuilder() {}
        
        /**
         * Null once buildPartial has handed the message out; clear, build and buildPartial then
         * refuse to continue.
         */
        private EncryptedMessage message;
        
        static EncryptedMessageBuilder create() {
            EncryptedMessageBuilder builder = new EncryptedMessageBuilder();
            builder.message = new EncryptedMessage();
            return builder;
        }
        
        /**
         * Used by parseFrom so that missing fields in wire data surface as a parse error instead
         * of an unchecked exception.
         */
        final EncryptedMessage buildParsed()
                throws com.google.protobuf.InvalidProtocolBufferException {
            if (!isInitialized()) {
                throw newUninitializedMessageException(message)
                .asInvalidProtocolBufferException();
            }
            return buildPartial();
        }
        
        protected EncryptedMessage internalGetResult() {
            return message;
        }
        
        public EncryptedMessageBuilder clear() {
            if (message == null) {
                throw new IllegalStateException(
                                                "Cannot call clear() after build().");
            }
            message = new EncryptedMessage();
            return this;
        }
        
        public EncryptedMessage getDefaultInstanceForType() {
            return EncryptedMessage.getDefaultInstance();
        }
        
        @Override
        public EncryptedMessageBuilder clone() {
            // Copies only the set fields into a new builder, so the clone and this builder change
            // independently afterwards.
            return create().mergeFrom(message);
        }
        
        public EncryptedMessageBuilder mergeFrom(EncryptedMessage other) {
            // The shared default instance has nothing set and is skipped by identity. Otherwise
            // only set fields overwrite, and unset ones leave this builder's values.
            if (other != EncryptedMessage.getDefaultInstance()) {
                if (other.hasName()) {
                    setName(other.getName());
                }
                if (other.hasData()) {
                    setData(other.getData());
                }
            }
            return this;
        }
        
        // Reads tagged fields until the end of input or a tag that cannot be handled.
        @Override
        public EncryptedMessageBuilder mergeFrom(
                                         com.google.protobuf.CodedInputStream input,
                                         com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                // A tag is the field number shifted left three bits plus the wire type, so 10 is
                // field 1 and 18 is field 2, both length-delimited; 0 means the input ended.
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Unknown fields are skipped so extra fields are tolerated. A false from
                        // parseUnknownField, as for an end-group tag, stops the loop.
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        setName(input.readString());
                        break;
                    }
                    case 18: {
                        setData(input.readBytes());
                        break;
                    }
                }
            }
        }
        
        public EncryptedMessageBuilder setName(String value) {
            // Rejecting null keeps a set has-flag from ever pairing with a null value.
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasName = true;
            message.name = value;
            return this;
        }
        
        public EncryptedMessageBuilder setData(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.hasData = true;
            message.data = value;
            return this;
        }
        
        public boolean isInitialized() {
            return message.isInitialized();
        }
        
        public EncryptedMessage build() {
            if (message != null && !isInitialized()) {
                throw newUninitializedMessageException(message);
            }
            return buildPartial();
        }
        
        public EncryptedMessage buildPartial() {
            if (message == null) {
                throw new IllegalStateException(
                                                "build() has already been called on this Builder.");
            }
            EncryptedMessage returnMe = message;
            // Dropping the reference hands the message to the caller, so later setter calls on
            // this builder cannot change it or its cached size.
            message = null;
            return returnMe;
        }
    }
